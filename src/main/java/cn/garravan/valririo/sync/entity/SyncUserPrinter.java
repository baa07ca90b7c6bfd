package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API for one of the shop's configured printers
 * (kitchen or receipt printer), as LocalUserPrinter pairs it with a printer on this device.
 */
public class SyncUserPrinter extends Entity {

    private static final long serialVersionUID = 1L;

    private long uid;
    private int userId;
    private String name;
    /** 0: prints the whole ticket; otherwise only the products routed to this printer. */
    private int printType;
    /** Which order types this printer prints, as the cloud stores the rule (JSON text). */
    private String orderPrintTypeRule;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrintType() {
        return printType;
    }

    public void setPrintType(int printType) {
        this.printType = printType;
    }

    public String getOrderPrintTypeRule() {
        return orderPrintTypeRule;
    }

    public void setOrderPrintTypeRule(String orderPrintTypeRule) {
        this.orderPrintTypeRule = orderPrintTypeRule;
    }
}
