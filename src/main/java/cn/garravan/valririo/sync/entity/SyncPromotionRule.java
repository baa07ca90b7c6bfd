package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table promotionrule.
 */
public class SyncPromotionRule extends Entity {

    private static final long serialVersionUID = 1L;

    private int userId;
    private long uid;
    // the members the promotion queries (checkout.promotion.query) read from promotionrule
    private String type;
    private String name;
    private int useType;
    private long shoppingCardRuleUid;
    private String paymethods;
    private String modes;
    private java.math.BigDecimal maxDiscountableQuantity;
    private int discountHighPriceProductFirst;
    // the coupon screens (CustomerCouponSelectActivity, PopCouponDetailActivity) count rules by it
    private int forRShop;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
