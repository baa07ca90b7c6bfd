/*
 * Applies the customer discount to the request's matched items, but only when the first registered
 * customer-discount strategy is applicable and the group's product selector is enabled. In every
 * other case it just passes the request on. After the rest of the chain returns, it strips the
 * customer discount again from items that ended up with neither the group's discount nor a
 * customer discount they already had.
 */
package app.discount.chain.handlers;

import app.checkout.discount.DiscountRegistry;
import app.checkout.discount.DiscountSession;
import app.checkout.discount2.CustomerDiscountStrategy;
import app.checkout.discount2.DiscountStrategy;
import app.checkout.discount3.AbstractDiscountFilter;
import app.discount.chain.DiscountHandler;
import app.discount.chain.DiscountRequest;

import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;

import java.util.ArrayList;
import java.util.List;

public class CustomerDiscountHandler implements DiscountHandler {
    /**
     * Probe model used only to test for and remove customer-discount composites on items.
     */
    private DiscountModel customerModel = new DiscountModel(
            DiscountModelType.CUSTOMER_DISCOUNT
    );

    private void applyCustomerDiscountOnly(DiscountRequest request, AbstractDiscountFilter filter) {
        DiscountModel model = request.getGroup().getDiscountModel();
        DiscountSession session = request.getSession();
        List<BasketItem> globalMatchedItems = request.getMatchedItems();
        // Taken before applyDiscountModel, so it holds only the items that already carried a
        // customer discount. The cleanup below leaves these items alone.
        List<BasketItem> matchedCustomerDiscountedItems = filterCustomerDiscounted(globalMatchedItems);
        session.applyDiscountModel(DiscountModelType.CUSTOMER_DISCOUNT, globalMatchedItems);
        // The rest of the chain runs here, between applying the customer discount and the cleanup,
        // so downstream handlers and the filter see the discounted items.
        session.getListener().dispatch(request, filter);
        removeUnmatchedComposites(model, globalMatchedItems, matchedCustomerDiscountedItems);
    }

    private List<BasketItem> filterCustomerDiscounted(List<BasketItem> globalMatchedItems) {
        List<BasketItem> matchedCustomerDiscountedItems = new ArrayList<>();
        for (BasketItem item : globalMatchedItems) {
            if (item.hasDiscountModel(customerModel)) {
                matchedCustomerDiscountedItems.add(item);
            }
        }
        return matchedCustomerDiscountedItems;
    }

    private void removeUnmatchedComposites(DiscountModel model, List<BasketItem> globalMatchedItems,
                                           List<BasketItem> matchedCustomerDiscountedItems) {
        // match type is switched to 2 for the comparison and restored afterwards
        int matchType = model.getMatchType();
        model.setMatchType(2);
        for (BasketItem item : globalMatchedItems) {
            // Only items that lack the group's model and had no earlier customer discount lose
            // their customer composites. Items still carrying the group's discount keep theirs.
            if (!item.hasDiscountModel(model) && !matchedCustomerDiscountedItems.contains(item)) {
                item.removeDiscountComposites(customerModel);
            }
        }
        model.setMatchType(matchType);
    }

    @Override
    public void handle(DiscountRequest request, AbstractDiscountFilter filter) {
        DiscountContext context = request.getContext();
        DiscountSession session = request.getSession();

        List<DiscountStrategy> strategies = DiscountRegistry.getInstance().getDiscountsOfType(context, DiscountModelType.CUSTOMER_DISCOUNT);
        // Only the first registered customer-discount strategy is consulted, and it must be a
        // CustomerDiscountStrategy. An empty list makes get(0) throw.
        boolean applicable = ((CustomerDiscountStrategy) strategies.get(0)).isApplicable(context, session);
        if (!applicable) {
            session.getListener().dispatch(request, filter);
            return;
        }

        DiscountModel model = request.getGroup().getDiscountModel();
        if (model.getPromotionRuleConfiguration().getProductInfo().isEnabled()) {
            applyCustomerDiscountOnly(request, filter);
        } else {
            session.getListener().dispatch(request, filter);
        }
    }
}
