/*
 * Serializable link between a ticket uid and the date-time of its subsidy, the time kept as a
 * String with no parsing.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SubsidyAmount implements Serializable {
    private static final long serialVersionUID = 1L;

    private String subsidyDateTime;
    /**
     * Primitive long, so an unset ticket reads as 0.
     */
    private long ticketUid;

    public SubsidyAmount() {
    }

    public String getSubsidyDateTime() {
        return subsidyDateTime;
    }

    public void setSubsidyDateTime(String subsidyDateTime) {
        this.subsidyDateTime = subsidyDateTime;
    }

    public long getTicketUid() {
        return ticketUid;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }
}
