/*
 * Holds one recommendation criterion as four bare values set after the no-arg constructor. It has
 * the same entityKey, entityType and includeType shape as the shopping card selection rule item,
 * but no code links the two types.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkRecommenDationCriteria implements Serializable {
    private static final long serialVersionUID = 1L;

    private long entityKey;
    private String entityType;
    /**
     * includeType is a raw int with no range check, and an unset criterion reads 0.
     */
    private int includeType;
    private long ruleUid;

    public SdkRecommenDationCriteria() {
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

    public long getRuleUid() {
        return ruleUid;
    }

    public void setRuleUid(long ruleUid) {
        this.ruleUid = ruleUid;
    }
}
