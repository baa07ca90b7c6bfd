/*
 * Carries further printer templates for a user beside those in SyncUserOption: pre-ticket and
 * delivery templates, each as a plain variant and an 80 variant. They are keyed by the same
 * userId. Every field is a plain string stored and returned unchanged.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table useroptionext.
 */
public class SyncUserOptionExt extends Entity {

    private static final long serialVersionUID = 1L;

    /**
     * Only userId identifies this record; unlike most sync records here, it has no uid field.
     */
    private int userId;
    /**
     * Null until set; this class provides no fallback between the 80 variant and the plain one.
     */
    private String preTicketPrinterTemplate;
    private String preTicketPrinterTemplate80;
    private String deliveryPrinterTemplate;
    private String deliveryPrinterTemplate80;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getPreTicketPrinterTemplate() {
        return preTicketPrinterTemplate;
    }

    public void setPreTicketPrinterTemplate(String preTicketPrinterTemplate) {
        this.preTicketPrinterTemplate = preTicketPrinterTemplate;
    }

    public String getPreTicketPrinterTemplate80() {
        return preTicketPrinterTemplate80;
    }

    public void setPreTicketPrinterTemplate80(String preTicketPrinterTemplate80) {
        this.preTicketPrinterTemplate80 = preTicketPrinterTemplate80;
    }

    public String getDeliveryPrinterTemplate() {
        return deliveryPrinterTemplate;
    }

    public void setDeliveryPrinterTemplate(String deliveryPrinterTemplate) {
        this.deliveryPrinterTemplate = deliveryPrinterTemplate;
    }

    public String getDeliveryPrinterTemplate80() {
        return deliveryPrinterTemplate80;
    }

    public void setDeliveryPrinterTemplate80(String deliveryPrinterTemplate80) {
        this.deliveryPrinterTemplate80 = deliveryPrinterTemplate80;
    }
}
