package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table promotioncoupon.
 */
public class SyncPromotionCoupon extends Entity {

    private static final long serialVersionUID = 1L;

    private int userId;
    private long uid;
    // the members the promotion queries (checkout.promotion.query) read from promotioncoupon
    private int enable;
    private int avaliableQuantity;
    private int canUseJustInTime;
    private int codeLength;
    private int printable;
    private java.math.BigDecimal printingRequireAmount;
    private int printingRequireCustomer;
    private java.math.BigDecimal requiredAmount;
    private java.math.BigDecimal usageLimitAmount;
    private int usageLimitAmountType;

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
