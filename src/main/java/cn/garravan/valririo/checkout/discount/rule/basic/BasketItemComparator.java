package cn.garravan.valririo.checkout.discount.rule.basic;

import cn.garravan.valririo.checkout.discount.request.PromotionSnapshot;
import cn.garravan.valririo.checkout.vo.DiscountContext;

import java.util.Comparator;
import java.util.List;

/**
 * Orders promotion rules for trying: the higher priority first; at equal priority, a rule bought
 * with a coupon first, then the order they were listed in. Subclasses change compareRules.
 */
public class BasketItemComparator implements Comparator<Object> {

    protected final DiscountContext discountContext;
    protected final List<? extends PromotionSnapshot> rules;

    public BasketItemComparator(DiscountContext discountContext, List<? extends PromotionSnapshot> rules) {
        this.discountContext = discountContext;
        this.rules = rules;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareRules((PromotionSnapshot) o1, (PromotionSnapshot) o2);
    }

    public int compareRules(PromotionSnapshot rule1, PromotionSnapshot rule2) {
        int result = Integer.compare(rule2.getPriority(), rule1.getPriority());
        if (result != 0) {
            return result;
        }
        boolean coupon1 = rule1.hasPromotionCoupon();
        boolean coupon2 = rule2.hasPromotionCoupon();
        if (coupon1 != coupon2) {
            return coupon1 ? -1 : 1;
        }
        // Equal rules keep their order: Collections.sort is stable.
        return 0;
    }
}
