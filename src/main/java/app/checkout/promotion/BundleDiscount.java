/*
 * A SaleContainer variant for a bundle: it holds an amount, a sequence number and a list of
 * PromotionItem entries. It reports a fixed kind.
 */
package app.checkout.promotion;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BundleDiscount extends SaleContainer {

    private long sequence;
    private BigDecimal amount;
    private List<PromotionItem> items;

    public BundleDiscount() {
        new ArrayList<>();
        // The items list starts empty and mutable, so callers can add to getItems() directly.
        // setItems swaps in the caller's own list object.
        this.items = new ArrayList<>();
    }


    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setItems(List<PromotionItem> items) {
        this.items = items;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public BigDecimal getAmount() {
        return this.amount;
    }

    public List<PromotionItem> getItems() {
        return this.items;
    }

    public long getSequence() {
        return this.sequence;
    }

    @Override
    public int getKind() {
        // Integer.MAX_VALUE is returned whatever the state. LevelPriceDiscount uses the same value
        // as its fallback when it has no priority.
        return Integer.MAX_VALUE;
    }

    public void setExtraText(String param) {
    }
}
