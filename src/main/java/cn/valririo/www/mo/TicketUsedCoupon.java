/*
 * Records one coupon used on a ticket: its name, how many were used, and the discount they gave.
 * Both uid and ticketUid are primitive longs defaulting to 0. The class only stores values and
 * computes nothing.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class TicketUsedCoupon implements Serializable {
    private static final long serialVersionUID = 1L;

    private int count;
    private String name;
    private long ticketUid;
    /**
     * Nothing here derives this amount from count; it is only as right as whoever sets it.
     */
    private BigDecimal totalDiscountPrice;
    private long uid;

    public TicketUsedCoupon() {
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTicketUid() {
        return ticketUid;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public BigDecimal getTotalDiscountPrice() {
        return totalDiscountPrice;
    }

    public void setTotalDiscountPrice(BigDecimal totalDiscountPrice) {
        this.totalDiscountPrice = totalDiscountPrice;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
