package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table promotionCashBack: the
 * amount a 满减 rule (its promotionrule of type PromotionCashBack) takes off once its required
 * amount is met.
 */
public class SyncPromotionCashBack extends Entity {

    private static final long serialVersionUID = 1L;

    private int userId;
    private long uid;
    private long promotionRuleUid;
    private java.math.BigDecimal requireAmount;
    private java.math.BigDecimal backAmount;
    private long promotionProductSelectionRuleUid;
    private int stackableQuantity;
}
