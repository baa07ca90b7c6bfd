/*
 * A SaleContainer holding a value, a ratio, a target id, an optional target group id and a list of
 * PromotionItem. It reports a fixed kind of Integer.MAX_VALUE.
 */
package app.checkout.promotion;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProportionalDiscount extends SaleContainer {

    private BigDecimal value;
    private BigDecimal ratio;
    private List<PromotionItem> items;
    /**
     * targetId is a primitive and defaults to 0. targetGroupId is boxed, so null there means no
     * group was set.
     */
    private long targetId;
    private Long targetGroupId;

    public ProportionalDiscount() {
        // The items list starts empty and mutable. setItems replaces it with the caller's own list
        // object.
        this.items = new ArrayList();
    }

    public BigDecimal getRatio() {
        return this.ratio;
    }

    public long getTargetId() {
        return this.targetId;
    }

    public void setItems(List<PromotionItem> items) {
        this.items = items;
    }

    public void setTargetGroupId(Long targetGroupId) {
        this.targetGroupId = targetGroupId;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public void setRatio(BigDecimal ratio) {
        this.ratio = ratio;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public List<PromotionItem> getItems() {
        return this.items;
    }

    public Long getTargetGroupId() {
        return this.targetGroupId;
    }

    public BigDecimal getValue() {
        return this.value;
    }

    @Override
    public int getKind() {
        return Integer.MAX_VALUE;
    }
}
