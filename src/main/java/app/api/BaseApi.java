package app.api;

import app.checkout.promotion.BalanceRecord;
import app.checkout.promotion.SaleSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * Derives the filtered lookups from the plain list methods, so a subclass only has to supply
 * loadExchangeProducts and findExchangeRules.
 */
public abstract class BaseApi implements DataApi {
    @Override
    public List<BalanceRecord> loadExchangeProductsByIds(Long memberId,
            List<Long> orderIds, Integer shopId) {
        List<BalanceRecord> products = loadExchangeProducts(memberId, shopId);

        List<BalanceRecord> result = new ArrayList<BalanceRecord>();
        for (BalanceRecord item: products) {
            // Matches on the record's sequence, not an order id field, and List.contains scans
            // orderIds once per order.
            if (orderIds.contains(item.getSequence())) {
                result.add(item);
            }
        }
        return result;
    }

    @Override
    public List<SaleSummary> findExchangeRulesFor(Integer shopId,
            Integer page,
            List<Long> ids) {
        List<SaleSummary> rules = findExchangeRules(shopId, page);

        List<SaleSummary> result = new ArrayList<SaleSummary>();
        for (SaleSummary rule: rules) {
            // Remaining count; entries with nothing left or outside the given members are skipped
            Integer rawCount = rule.getItemCount();
            // Remaining is itemCount minus pointCount, e.g. 5-2=3 is kept and 3-3=0 is dropped; a
            // null item count passes, while a null point count beside a set item count throws.
            Integer itemCount = rawCount==null?null:rawCount.intValue()-rule.getPointCount().intValue();
            if (itemCount!=null && itemCount.intValue()<=0) {
                continue;
            }
            if (!ids.contains(rule.getMemberId())) {
                continue;
            }
            result.add(rule);
        }
        return result;
    }
}
