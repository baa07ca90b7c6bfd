/*
 * Describes one coupon to be issued to a member: the coupon type uid, the member uid, the linked
 * ticket uid, a code, a count and a send state that is compared against the three constants below.
 * It is a plain bean and does not implement Serializable.
 */
package cn.valririo.www.mo;

/**
 * 优惠券，用于发送优惠券等
 */

public class SdkCreateCoupon {

    /**
     * The send states are -1 for failed, 0 for inserted and 1 for success. A new object's
     * sendState is 0, so it reads as SEND_STATE_INSERTED before any setter call.
     */
    public static final int SEND_STATE_FAILED = -1;

    public static final int SEND_STATE_INSERTED = 0;

    public static final int SEND_STATE_SUCCESS = 1;
    /**
     * 验证码
     */
    private String code;
    /**
     * 会员id
     */
    private long customerUid;
    /**
     * 优惠券类型id
     */
    private long promotionCouponUid;
    /**
     * 有效数量
     */
    private short sendCnt;
    /**
     * 发送状态
     */
    private int sendState;
    /**
     * 小票id
     */
    private long ticketUid;

    public String getCode() {
        return code;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public long getPromotionCouponUid() {
        return promotionCouponUid;
    }

    public short getSendCnt() {
        return sendCnt;
    }

    public int getSendState() {
        return sendState;
    }

    public long getTicketUid() {
        return ticketUid;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public void setPromotionCouponUid(long promotionCouponUid) {
        this.promotionCouponUid = promotionCouponUid;
    }

    /**
     * Takes a short, so a caller holding an int must cast it, and a count above 32767 wraps to a
     * negative value.
     */
    public void setSendCnt(short sendCnt) {
        this.sendCnt = sendCnt;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }
}
