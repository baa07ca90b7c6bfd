/*
 * Holds one selection entry of a TimeRestrictionRule: an entity type text and key, a quantity and
 * an include type. TimeRestrictionRule filters these entries by entity type ("product", "category"
 * or "productTag") and by include type 1 or 2 to build its uid lists.
 */
package cn.garravan.valririo.checkout.discount.request;

public class ExcludeItem {
    private long uid;
    private long quantity;
    private String entityType;
    private long entityKey;

    // 1: 包含 2: 不包含
    private int includeType;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getQuantity() {
        return quantity;
    }

    public void setQuantity(long quantity) {
        this.quantity = quantity;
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
}
