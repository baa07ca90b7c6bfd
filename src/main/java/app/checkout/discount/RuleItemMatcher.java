/*
 * Builds the promotion groups for a basket query through one shared instance. It fetches the
 * product scopes for the query's normalized date and version, then drops scopes whose date rule
 * fails the basket's creation time or that isAllowed rejects. Each remaining scope becomes a group
 * of the basket items ExcludeRuleFilter selects for it. Scopes that select no item give no group,
 * and the result is an empty PromotionGroups rather than null when nothing matches.
 */
package app.checkout.discount;

import app.api.ApiProvider;
import app.checkout.discount3.ExcludeRuleFilter;
import app.checkout.discount3.TimeExpression;
import app.checkout.promotion.BasketQuery;
import app.checkout.promotion.ProductScope;
import app.checkout.promotion.PromotionGroups;

import cn.garravan.valririo.checkout.vo.BasketItem;

import java.util.Iterator;
import java.util.List;

public class RuleItemMatcher {
    private static RuleItemMatcher instance = new RuleItemMatcher();

    // A scope with a non-zero mode does not apply to a basket that carries tags.
    private boolean isAllowed(BasketQuery basket, ProductScope productScope) {
        if (productScope.getMode() != null && productScope.getMode() != 0) {
            List<String> tags = basket.getTags();
            if (tags != null && !tags.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private RuleItemMatcher() {
    }

    public static RuleItemMatcher getInstance() {
        return instance;
    }

    public PromotionGroups match(BasketQuery basket) {
        PromotionGroups promotionGroups = new PromotionGroups();
        List<ProductScope> scopes = ApiProvider.getInstance().getProductScopes(basket.getNormalizedDate(), basket.getVersion());

        // Walking backwards lets scopes be removed by index from the fetched list without skipping
        // the next one.
        for(int i = scopes.size() - 1; i >= 0; --i) {
            ProductScope scope = scopes.get(i);
            if (!TimeExpression.matchesDateRule(basket.getCreatedAt(), scope.getName(), scope.getCode())) {
                scopes.remove(i);
            } else if (!this.isAllowed(basket, scope)) {
                scopes.remove(i);
            }
        }

        if (scopes.size() <= 0) {
            return promotionGroups;
        }

        Iterator scopeIterator = scopes.iterator();

        while(scopeIterator.hasNext()) {
            ProductScope scope = (ProductScope)scopeIterator.next();
            // Groups are added in the fetched scope order, and one item can appear in the groups
            // of several scopes.
            List<BasketItem> targetItems = ExcludeRuleFilter.selectItems(basket.getItems(), scope);
            if (targetItems.size() > 0) {
                PromotionGroups.BasketGroup group = new PromotionGroups.BasketGroup();
                group.setItems(targetItems);
                group.setRule(scope);
                promotionGroups.getGroups().add(group);
            }
        }

        return promotionGroups;
    }
}
