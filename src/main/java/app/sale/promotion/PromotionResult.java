/*
 * Holds the stop flag and three uid lists that PromotionFilter builds up. The getters return the
 * live lists, so callers add to them directly, and queryProducts merges into tagUids in place.
 */
package app.sale.promotion;

import java.util.ArrayList;
import java.util.List;

public class PromotionResult {
    private boolean stopped;
    private List<Long> tagUids;
    private List<Long> productUids;
    private List<Long> categoryUids;

    public PromotionResult() {
        stopped = false;
        tagUids = new ArrayList<>();
        productUids = new ArrayList<>();
        categoryUids = new ArrayList<>();
    }

    public List<Long> getProductUids() {
        return productUids;
    }

    public List<Long> getTagUids() {
        return tagUids;
    }

    public List<Long> getCategoryUids() {
        return categoryUids;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean b) {
        stopped = b;
    }
}
