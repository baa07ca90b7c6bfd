package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkTicketDeliveryType implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private long id;
    private int nameResId;

    public SdkTicketDeliveryType() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getNameResId() {
        return nameResId;
    }

    public void setNameResId(int nameResId) {
        this.nameResId = nameResId;
    }
    /** A way the goods of a ticket reach the customer: id, shown name, and the name's string id. */
    public SdkTicketDeliveryType(long id, String name, int nameResId) {
        this.id = id;
        this.name = name;
        this.nameResId = nameResId;
    }

}
