/*
 * Serializable pair of an int id and a reason string, both set only through setters after the
 * no-argument constructor.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class DeliverOrderCancelReason implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String reason;

    public DeliverOrderCancelReason() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
