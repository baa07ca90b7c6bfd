package cn.garravan.valririo.checkout.db;

import cn.garravan.valririo.checkout.discount.request.PointExchangeItem;
import cn.garravan.valririo.checkout.discount.request.PointExchangeRule2;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the two "available" lookups on top of the raw queries. Subclasses supply everything else.
 */
public abstract class AbstractCheckoutQuery implements CheckoutQuery {

    @Override
    public List<PointExchangeRule2> getAvailableGifts(Integer tenant, Integer customerUid, List<Long> giftUids) {
        // The result keeps the order of getPointExchangeRules. giftUids is only read for
        // rules that pass the limit check, so a null list fails only when such a rule exists.
        List<PointExchangeRule2> rules = getPointExchangeRules(tenant,customerUid);
        List<PointExchangeRule2> result = new ArrayList<>();
        for (PointExchangeRule2 rule : rules) {
            Integer maxQuantity = rule.getMaxQuantity();
            // a null maximum means the gift has no exchange limit
            Integer canExchangeNumber = maxQuantity == null ? null : Integer.valueOf(maxQuantity - rule.getExchangedQuantity());
            // Only exhausted limited gifts are dropped. With a maximum of 5 and 5 exchanged the
            // remainder is 0 and the rule is skipped; with 3 exchanged it is 2 and the rule is
            // kept. A negative remainder is skipped too.
            if (canExchangeNumber != null && canExchangeNumber <= 0) {
                continue;
            }
            // contains uses equals, so a uid matches only if both value and boxed type agree.
            if (giftUids.contains(rule.getGiftUid())) {
                result.add(rule);
            }
        }
        return result;
    }

    @Override
    public List<PointExchangeItem> getAvailableProducts(Long pointRuleUid, List<Long> productUids, Integer tenant){
        List<PointExchangeItem> items = getExchangeProducts(pointRuleUid,tenant);
        List<PointExchangeItem> result = new ArrayList<>();
        for (PointExchangeItem item : items) {
            // The result keeps the order of getExchangeProducts. productUids is only read when that
            // list is non-empty.
            if (productUids.contains(item.getProductUid())) {
                result.add(item);
            }
        }
        return result;
    }

}
