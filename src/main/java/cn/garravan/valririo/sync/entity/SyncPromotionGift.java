/*
 * Mutable holder for one promotiongift row. It holds a promotion rule uid; basket-side and
 * gift-side product and selection descriptions, each kept as one raw string; option quantities for
 * each side; and a limit count. Nothing here parses the strings or checks the counts. Each field
 * has a bare getter/setter, so a getter returns exactly what was set.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table promotiongift.
 */
public class SyncPromotionGift extends Entity {

    private static final long serialVersionUID = 1L;

    /**
     * A plain int, so an instance never given an id reads 0 rather than null.
     */
    private int id;
    private long uid;
    private int userId;
    /**
     * Same long type as promotionRuleUid in SyncPromotionGradientDiscount and
     * SyncPromotionProductRedemptionGroup, so gift rows can be grouped under a rule by that value.
     */
    private long promotionRuleUid;
    /**
     * A single String. Nothing in this class splits or validates it, so null, empty or malformed
     * text is kept as given. The same holds for the other three *AndCount strings.
     */
    private String basketProductsAndCount;
    private String giftProductsAndCount;
    /**
     * Plain int counts. Negative values are accepted, and an unset instance reads 0.
     */
    private int basketProductOptionQuantity;
    private int giftProductOptionQuantity;
    private String basketSelectionAndCount;
    private String giftSelectionAndCount;
    /**
     * An unset instance reads 0, which cannot be told apart here from an explicit 0.
     */
    private int limitTimes;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public String getBasketProductsAndCount() {
        return basketProductsAndCount;
    }

    public void setBasketProductsAndCount(String basketProductsAndCount) {
        this.basketProductsAndCount = basketProductsAndCount;
    }

    public String getGiftProductsAndCount() {
        return giftProductsAndCount;
    }

    public void setGiftProductsAndCount(String giftProductsAndCount) {
        this.giftProductsAndCount = giftProductsAndCount;
    }

    public int getBasketProductOptionQuantity() {
        return basketProductOptionQuantity;
    }

    public void setBasketProductOptionQuantity(int basketProductOptionQuantity) {
        this.basketProductOptionQuantity = basketProductOptionQuantity;
    }

    public int getGiftProductOptionQuantity() {
        return giftProductOptionQuantity;
    }

    public void setGiftProductOptionQuantity(int giftProductOptionQuantity) {
        this.giftProductOptionQuantity = giftProductOptionQuantity;
    }

    public String getBasketSelectionAndCount() {
        return basketSelectionAndCount;
    }

    public void setBasketSelectionAndCount(String basketSelectionAndCount) {
        this.basketSelectionAndCount = basketSelectionAndCount;
    }

    public String getGiftSelectionAndCount() {
        return giftSelectionAndCount;
    }

    public void setGiftSelectionAndCount(String giftSelectionAndCount) {
        this.giftSelectionAndCount = giftSelectionAndCount;
    }

    public int getLimitTimes() {
        return limitTimes;
    }

    public void setLimitTimes(int limitTimes) {
        this.limitTimes = limitTimes;
    }
}
