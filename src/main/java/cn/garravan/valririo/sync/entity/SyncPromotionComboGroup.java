package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table promotioncombogroup.
 */
public class SyncPromotionComboGroup extends Entity {

    private static final long serialVersionUID = 1L;

    // the table's first columns in the order SellingManager.queryComboGroups reads them by position
    // (after id): uid, userId, promotionRuleUid, comboName, comboPrice, showInCategory, defaultImagePath
    private long uid;
    private int userId;
    // the members the promotion queries (checkout.promotion.query) read from promotioncombogroup
    private long promotionRuleUid;
    private String comboName;
    private java.math.BigDecimal comboPrice;
    private int showInCategory;
    private String defaultImagePath;
    private String thirdPartySkuCode;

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
