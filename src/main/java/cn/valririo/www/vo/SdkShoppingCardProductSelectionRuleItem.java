/*
 * Stores one selection rule item: a long entityKey, a free-text entityType, an int includeType, a
 * productSelectionRuleUid and its own uid.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkShoppingCardProductSelectionRuleItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Nothing here restricts entityType's values or checks that entityKey exists; an unset item
     * reads key 0 and type null.
     */
    private long entityKey;
    private String entityType;
    private int includeType;
    private long productSelectionRuleUid;
    private long uid;

    public SdkShoppingCardProductSelectionRuleItem() {
    }

    public long getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(long entityKey) {
        this.entityKey = entityKey;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public int getIncludeType() {
        return includeType;
    }

    public void setIncludeType(int includeType) {
        this.includeType = includeType;
    }

    public long getProductSelectionRuleUid() {
        return productSelectionRuleUid;
    }

    public void setProductSelectionRuleUid(long productSelectionRuleUid) {
        this.productSelectionRuleUid = productSelectionRuleUid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
