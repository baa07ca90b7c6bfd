package app.checkout.promotion;

/**
 * Entry of a ProductScope. The scope collects productId, not targetId, by target type and mode.
 * discardValue ignores its argument.
 */
public class ProductTarget {
    private long targetId;
    private String targetType;
    private long productId;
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

    public void setProductId(long j) {
        this.productId = j;
    }

    public void setTargetType(String str) {
        this.targetType = str;
    }

    public void setMode(int i) {
        this.mode = i;
    }

    public void setTargetId(long j) {
        this.targetId = j;
    }

    public void discardValue(long value) {
    }
}
