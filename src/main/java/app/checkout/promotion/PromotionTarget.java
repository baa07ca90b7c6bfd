package app.checkout.promotion;

/**
 * One entry of a PromotionScope. The scope collects targetId by type, mode 2 into its plain lists
 * and mode 1 into its Excluded lists.
 */
public class PromotionTarget {
    private long targetId;
    private String targetType;
    private int mode;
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

    public void setTargetId(long j) {
        this.targetId = j;
    }

    public void setTargetType(String str) {
        this.targetType = str;
    }

    public void setQuantity(Integer num) {
        this.quantity = num;
    }

    public void setMode(int i) {
        this.mode = i;
    }

    public void discardValue(long value) {
    }
}
