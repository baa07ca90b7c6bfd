/*
 * Holds one entry of a ProductScope: a target type such as "product", "category" or "productTag",
 * a product id, and a mode that ProductScope reads as 2 for included and 1 for excluded.
 */
package app.checkout.promotion;

public class ProductTarget {
    private long targetId;
    private String targetType;
    private long productId;
    /**
     * A primitive int, so an unset mode is 0 and matches neither the included nor the excluded
     * lists of ProductScope.
     */
    private int mode;

    public long getProductId() {
        return this.productId;
    }

    public String getTargetType() {
        return this.targetType;
    }

    public int getMode() {
        return this.mode;
    }

    public long getTargetId() {
        return this.targetId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public void discardValue(long value) {
    }
}
