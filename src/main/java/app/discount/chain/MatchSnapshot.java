/*
 * Holds the outcome of a rule match: the matched basket items, the expected rule items and a
 * quantity per item. A per-batch total is derived from the per-item quantities on demand. The
 * lists and map are returned directly, so callers that change them change the snapshot.
 */
package app.discount.chain;

import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MatchSnapshot {
    private List<BasketItem> items = new ArrayList<>();
    private List<ExpectedMatchingRuleItem> expectedItems = new ArrayList<>();
    private Map<BasketItem, BigDecimal> quantityByItem = new HashMap<>();
    /**
     * Null until getQuantityByBatch first runs. setQuantityByItem does not clear it, so the totals
     * reflect the per-item map as it stood on that first call.
     */
    private Map<Long, BigDecimal> quantityByBatch;

    public MatchSnapshot() {
    }

    public void recordTotal(BigDecimal total) {
    }

    public List<BasketItem> getItems() {
        return items;
    }

    public List<ExpectedMatchingRuleItem> getExpectedItems() {
        return expectedItems;
    }

    public Map<BasketItem, BigDecimal> getQuantityByItem() {
        return quantityByItem;
    }

    public Map<Long, BigDecimal> getQuantityByBatch() {
        if (quantityByBatch != null) {
            return quantityByBatch;
        }

        // computed once from the per-item quantities and cached
        quantityByBatch = new HashMap<>();
        // Adds up the quantities of items that share a batch uid. For example, items of batch 7
        // with quantities 1 and 2 give 7 -> 3.
        for (BasketItem item : quantityByItem.keySet()) {
            BigDecimal quantity = quantityByItem.get(item);
            BigDecimal oldQuantity = quantityByBatch.get(item.getBatchUid());
            if (oldQuantity == null) {
                oldQuantity = BigDecimal.ZERO;
            }

            quantityByBatch.put(item.getBatchUid(), oldQuantity.add(quantity));
        }

        return quantityByBatch;
    }

    public void setItems(List<BasketItem> items) {
        this.items = items;
    }

    public void setExpectedItems(List<ExpectedMatchingRuleItem> expectedItems) {
        this.expectedItems = expectedItems;
    }

    public void setQuantityByItem(Map<BasketItem, BigDecimal> quantityByItem) {
        this.quantityByItem = quantityByItem;
    }
}
