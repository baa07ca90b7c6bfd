package cn.valririo.www.mo;

/**
 * State of a member's coupon as the coupon screens show it. Passed between screens as a
 * Serializable extra.
 */
public enum CustomerCouponStatus {
    VALID,
    INVALID,
    EXPIRED
}
