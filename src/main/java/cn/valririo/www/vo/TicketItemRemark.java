/*
 * Serializable holder of a single free-text remark for a ticket item, null until set and stored
 * exactly as given.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class TicketItemRemark implements Serializable {
    private static final long serialVersionUID = 1L;

    private String remark;

    public TicketItemRemark() {
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
