/*
 * Holds one entry of a ProductSelectionRule: an entity type text and key, an include type, and an
 * optional group number. ProductSelectionRule matches entityType against "product", "category" and
 * "productTag" and sorts the keys by include type.
 */
package cn.garravan.valririo.checkout.discount.request;

public class SelectionItem {
    private long uid;
    private String entityType;
    private long entityKey;

    // 1: 包含 2: 不含
    private int includeType;

    /**
     * Null means ungrouped. hasGroupedItem counts a group only on include entries.
     */
    private Integer group;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public long getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(long entityKey) {
        this.entityKey = entityKey;
    }

    public int getIncludeType() {
        return includeType;
    }

    public void setIncludeType(int includeType) {
        this.includeType = includeType;
    }

    public Integer getGroup() {
        return group;
    }

    public void setGroup(Integer group) {
        this.group = group;
    }
}
