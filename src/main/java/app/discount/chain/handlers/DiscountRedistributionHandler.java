/*
 * Handles groups whose product selector is disabled, after the rest of the chain has run. It takes
 * the unmatched items that have no adjusting group promotion and prices the customer discount on
 * split items in a temporary session basket. If that customer discount is larger than what the
 * group's discount gave those items, it strips the group discount and moves the items back to
 * matched. When the first customer-discount strategy is not applicable, or the selector is
 * enabled, it only passes the request on.
 */
package app.discount.chain.handlers;

import cn.garravan.valririo.checkout.util.BasketItemSplitter;
import app.checkout.discount.DiscountRegistry;
import app.checkout.discount.DiscountSession;
import app.checkout.discount2.CustomerDiscountStrategy;
import app.checkout.discount2.DiscountStrategy;
import app.checkout.discount3.AbstractDiscountFilter;
import app.checkout.promotion.SaleContainer;
import app.discount.chain.DiscountHandler;
import app.discount.chain.DiscountRequest;

import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DiscountRedistributionHandler implements DiscountHandler {
    /**
     * Probe model for summing customer-discount money. sumDiscountMoney changes its match type
     * during the sum and sets it back afterwards.
     */
    private DiscountModel customerModel = new DiscountModel(
            DiscountModelType.CUSTOMER_DISCOUNT
    );

    private void removeExcessComposites(DiscountRequest request, List<BasketItem> items, List<BasketItem> items2) {
        DiscountModel model = request.getGroup().getDiscountModel();
        BigDecimal customerTotal = sumDiscountMoney(items2, customerModel);
        // A zero customer total means the re-evaluation gave nothing to compare, so the group's
        // discount stays.
        if (customerTotal.compareTo(BigDecimal.ZERO) == 0) {
            return;
        }

        BigDecimal originalTotal = sumDiscountMoney(items, model);
        // Ties and smaller customer totals keep the group's discount. For example, group 5.00
        // against customer 8.00 moves the items, but 8.00 against 8.00 does not.
        if (customerTotal.compareTo(originalTotal) <= 0) {
            return;
        }

        // Loops over the list built by filterNonPromoItems rather than the request's unmatched
        // list, so moveToMatched removing items from the latter does not disturb the loop.
        for (BasketItem item : items) {
            item.removeDiscountComposites(model);
            request.moveToMatched(item);
        }
    }

    private List<BasketItem> reevaluateItems(DiscountRequest request, List<BasketItem> items) {
        DiscountModel model = request.getGroup().getDiscountModel();
        DiscountContext context = request.getContext();
        DiscountSession session = request.getSession();

        // The list from getBasketItems2 is put back after the strategy call, so only the split
        // items are priced and the session keeps its former basket afterwards.
        List<BasketItem> oldItems = session.getBasketItems2();
        List<BasketItem> splitItems = BasketItemSplitter.splitItems(items);
        for (BasketItem item : splitItems) {
            // Group-model composites are stripped from the split items so the strategy prices them
            // as if the group discount were absent.
            item.removeDiscountComposites(model);
        }
        session.setBasketItems(splitItems);

        List<DiscountStrategy> strategies = DiscountRegistry.getInstance()
                .getDiscountsOfType(context, DiscountModelType.CUSTOMER_DISCOUNT);
        // Applies only the first registered customer strategy. Its composites on the split items
        // are what removeExcessComposites sums.
        strategies.get(0).apply(context, session);

        session.setBasketItems(oldItems);
        return splitItems;
    }

    private void tryRedistribute(DiscountRequest request, AbstractDiscountFilter filter) {
        DiscountSession session = request.getSession();
        // Downstream handlers and the filter run first, so the unmatched list examined below is
        // the one they left.
        session.getListener().dispatch(request, filter);
        List<BasketItem> matchedItems = filterNonPromoItems(request);
        if (matchedItems.size() <= 0) {
            return;
        }

        List<BasketItem> re = reevaluateItems(request, matchedItems);
        if (re.size() <= 0) {
            return;
        }

        removeExcessComposites(request, matchedItems, re);
    }

    private BigDecimal sumDiscountMoney(List<BasketItem> items, DiscountModel model) {
        // match type is switched to 2 for the comparison and restored afterwards
        int type = model.getMatchType();
        model.setMatchType(2);
        BigDecimal total = BigDecimal.ZERO;
        for (BasketItem item : items) {
            // Only composites whose group model matches the given model under match type 2 add
            // their discount money. With no items, or no such composites, the sum is zero.
            for (DiscountComposite composite : item.getDiscountComposites()) {
                DiscountModel discountModel1 = composite.getDiscountCompositeGroup().getDiscountModel();
                if (!discountModel1.isMatch(model)) {
                    continue;
                }
                total = total.add(composite.getDiscountMoney());
            }
        }
        model.setMatchType(type);

        return total;
    }

    private List<BasketItem> filterNonPromoItems(DiscountRequest request) {
        DiscountModel model = request.getGroup().getDiscountModel();
        List<BasketItem> unmatchedItems = request.getUnmatchedItems();
        int matchType = model.getMatchType();
        model.setMatchType(2);
        List<BasketItem> matchedItems = new ArrayList<>();
        for (BasketItem item : unmatchedItems) {
            List<DiscountComposite> discountComposites = item.getDiscountComposites();

            SaleContainer ruleConfig = null;
            // Scans from the last composite backwards, so the most recently added matching
            // composite supplies the rule configuration.
            for (int i = discountComposites.size() - 1; i >= 0; i--) {
                DiscountCompositeGroup group = discountComposites.get(i).getDiscountCompositeGroup();
                DiscountModel discountModel = group.getDiscountModel();
                if (discountModel.isMatch(model)) {
                    ruleConfig = discountModel.getPromotionRuleConfiguration();
                    break;
                }
            }
            // An item is kept when it has no matching composite or its rule configuration has no
            // adjustment. Only kept items are re-priced.
            if (ruleConfig == null || !ruleConfig.hasAnyAdjustment()) {
                matchedItems.add(item);
            }
        }

        model.setMatchType(matchType);
        return matchedItems;
    }

    @Override
    public void handle(DiscountRequest request, AbstractDiscountFilter filter) {
        DiscountContext context = request.getContext();
        DiscountSession session = request.getSession();

        List<DiscountStrategy> strategies = DiscountRegistry.getInstance().getDiscountsOfType(context, DiscountModelType.CUSTOMER_DISCOUNT);
        boolean applicable = ((CustomerDiscountStrategy) strategies.get(0)).isApplicable(context, session);
        if (!applicable) {
            session.getListener().dispatch(request, filter);
            return;
        }

        DiscountModel model = request.getGroup().getDiscountModel();
        // The test is inverted relative to CustomerDiscountHandler, so redistribution runs only
        // when the selector is disabled.
        if (!model.getPromotionRuleConfiguration().getProductInfo().isEnabled()) {
            tryRedistribute(request, filter);
        } else {
            session.getListener().dispatch(request, filter);
        }
    }
}
