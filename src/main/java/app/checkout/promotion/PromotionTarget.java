/*
 * Holds one entry of a PromotionScope: target id, target type, an int mode (2 included, 1 excluded
 * as the scope's getters read it) and an optional quantity.
 */
package app.checkout.promotion;

public class PromotionTarget {
    private long targetId;
    private String targetType;
    private int mode;
    /**
     * Boxed; PromotionScope.hasSpecificTarget only counts mode-1 targets where this is non-null.
     */
    private Integer quantity;

    public long getTargetId() {
        return this.targetId;
    }

    public String getTargetType() {
        return this.targetType;
    }

    public Integer getQuantity() {
        return this.quantity;
    }

    public int getMode() {
        return this.mode;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void discardValue(long value) {
    }
}
