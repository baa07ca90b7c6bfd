/*
 * Links one open-table rule, named by the ruleUserId and ruleUid pair, to one product by
 * productUid. The link is stored as plain primitive fields that read 0 until set, with getters and
 * setters and no logic.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table restaurantopentableproduct.
 */
public class SyncRestaurantOpenTableProduct extends Entity {

    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * A matching rule needs both ruleUserId and ruleUid; these names differ from the userId and
     * uid used on the rule itself.
     */
    private int ruleUserId;
    private long ruleUid;
    private long productUid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRuleUserId() {
        return ruleUserId;
    }

    public void setRuleUserId(int ruleUserId) {
        this.ruleUserId = ruleUserId;
    }

    public long getRuleUid() {
        return ruleUid;
    }

    public void setRuleUid(long ruleUid) {
        this.ruleUid = ruleUid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }
}
