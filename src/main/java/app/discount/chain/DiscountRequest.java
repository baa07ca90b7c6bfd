/*
 * Carries one discount-matching pass through the chain. It holds the context, session, composite
 * group, rule configuration and expected item, the basket items split into matched and unmatched
 * lists, and the chain position. Handlers read these values and move items between the two lists,
 * and the position advances by one on each nextIndex call.
 */
package app.discount.chain;

import app.checkout.discount.DiscountSession;
import app.checkout.promotion.SaleContainer;

import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;

import java.util.ArrayList;
import java.util.List;

public class DiscountRequest {
    /**
     * Starts empty and gains items only through moveToUnmatched. Handlers read and iterate this
     * same list, so they see every change made to it.
     */
    private List<BasketItem> unmatchedItems = new ArrayList<>();
    /**
     * Starts at -1 so the first nextIndex call returns 0, the first handler.
     */
    private int index = -1;
    private DiscountContext context;
    private DiscountSession session;
    private List<BasketItem> matchedItems;
    private DiscountCompositeGroup group;
    private SaleContainer config;
    private ExpectedMatchingRuleItem expectedItem;
    private int level;

    public DiscountRequest(
            DiscountContext context,
            DiscountSession session,
            DiscountCompositeGroup group,
            SaleContainer config,
            List<BasketItem> matchedItems,
            ExpectedMatchingRuleItem expectedItem,
            int level
    ) {
        this.context = context;
        this.session = session;
        this.group = group;
        this.config = config;
        // The caller's list is stored as given, so moveToMatched and moveToUnmatched change that
        // list directly.
        this.matchedItems = matchedItems;
        this.expectedItem = expectedItem;
        this.level = level;
    }

    public void setMatchedItems(List<BasketItem> matchedItems) {
        this.matchedItems = matchedItems;
    }

    public List<BasketItem> getMatchedItems() {
        return matchedItems;
    }

    public DiscountCompositeGroup getGroup() {
        return group;
    }

    public DiscountContext getContext() {
        return context;
    }

    public DiscountSession getSession() {
        return session;
    }

    public ExpectedMatchingRuleItem getExpectedItem() {
        return expectedItem;
    }

    public SaleContainer getConfig() {
        return config;
    }

    public int getLevel() {
        return level;
    }

    public List<BasketItem> getUnmatchedItems() {
        return unmatchedItems;
    }

    /**
     * List.remove drops only the first equal element and does nothing if the item is absent, so
     * moving an item that is not in the unmatched list still appends it to matched.
     */
    public void moveToMatched(BasketItem item) {
        unmatchedItems.remove(item);
        matchedItems.add(item);
    }

    public void moveToUnmatched(BasketItem item) {
        matchedItems.remove(item);
        unmatchedItems.add(item);
    }

    /**
     * Pre-increments, so successive calls return 0, 1, 2 and so on. Nothing resets the position,
     * so one request walks the chain only once.
     */
    public int nextIndex() {
        return ++index;
    }
}
