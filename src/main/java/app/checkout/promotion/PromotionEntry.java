/*
 * A named entry with a group id and a ProductAttributes details object. It can be copied with a
 * shallow clone.
 */
package app.checkout.promotion;

public class PromotionEntry implements Cloneable {

    private long groupId;
    private String name;
    /**
     * details is set at declaration, so every new entry starts with its own non-null details
     * object.
     */
    private ProductAttributes details = new ProductAttributes();

    public PromotionEntry() {
    }

    @Override
    public PromotionEntry clone() {
        PromotionEntry entry = null;

        try {
            // Object.clone copies references. The clone shares the original's details object, so a
            // change to one entry's details shows in both.
            entry = (PromotionEntry) super.clone();

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return entry;
    }

    public String getName() {
        return this.name;
    }

    public ProductAttributes getDetails() {
        return this.details;
    }

    public long getGroupId() {
        return this.groupId;
    }

    public void setExtraNumber(Integer param) {
    }

    public void setExtraIndex(int param) {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

}
