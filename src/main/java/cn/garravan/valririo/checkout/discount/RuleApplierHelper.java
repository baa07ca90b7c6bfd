package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.discount.request.PromotionRule;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountMode;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.DiscountSwitch;
import cn.garravan.valririo.checkout.vo.DiscountType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 规则应用助手: decides which basket lines a discount group may still take, given what the lines
 * already carry (叠加规则), and sorts lines by price. One helper serves a calculation; the handler
 * context hands it out under the names the rules ask for (item matcher, selector, filters,
 * sorter).
 *
 * Stacking: a line takes a model at most once; pass-product lines take nothing more; promotions
 * do not stack on other promotions unless a switch allows it (cash back, redemption, combo over
 * product discount, or all); shopping cards may be kept off promoted lines by their switch.
 */
public class RuleApplierHelper {

    private final DiscountContext context;

    public RuleApplierHelper(DiscountContext context) {
        this.context = context;
    }

    public DiscountContext getContext() {
        return context;
    }

    // ===================== sorting =====================

    /**
     * Sorts in place by the unit price that takes part in promotions; ASC puts the cheapest first.
     * Equal prices keep their order.
     */
    public void sort(List<BasketItem> basketItems, SortOrder sortOrder) {
        final int sign = sortOrder == SortOrder.DESC ? -1 : 1;
        Collections.sort(basketItems, new Comparator<BasketItem>() {
            @Override
            public int compare(BasketItem o1, BasketItem o2) {
                return sign * o1.getTotalPrice(DiscountMode.Enjoy_Promotion).compareTo(o2.getTotalPrice(DiscountMode.Enjoy_Promotion));
            }
        });
    }

    // ===================== selection =====================

    /**
     * The lines that may take the group's model, in basket order.
     */
    public List<BasketItem> selectBasketItems(List<BasketItem> basketItems, DiscountCompositeGroup group) {
        return filterByDiscountModel(basketItems, group.getDiscountModel());
    }

    public List<BasketItem> match(List<BasketItem> basketItems, DiscountCompositeGroup group) {
        return selectBasketItems(basketItems, group);
    }

    public List<BasketItem> filter(List<BasketItem> basketItems, DiscountCompositeGroup group) {
        return selectBasketItems(basketItems, group);
    }

    public List<BasketItem> selectItems(List<BasketItem> basketItems, DiscountCompositeGroup group) {
        return selectBasketItems(basketItems, group);
    }

    public List<BasketItem> getAvailableItems(List<BasketItem> basketItems, DiscountCompositeGroup group) {
        return selectBasketItems(basketItems, group);
    }

    public List<BasketItem> filterByDiscountGroup(List<BasketItem> basketItems, DiscountCompositeGroup group) {
        return selectBasketItems(basketItems, group);
    }

    /**
     * The lines that may take every one of the models.
     */
    public List<BasketItem> filterByDiscountModels(List<BasketItem> basketItems, List<DiscountModel> discountModels) {
        List<BasketItem> result = new ArrayList<BasketItem>(basketItems);
        for (DiscountModel model : discountModels) {
            result = filterByDiscountModel(result, model);
        }
        return result;
    }

    public List<BasketItem> filterItems(List<BasketItem> basketItems, List<DiscountModel> discountModels) {
        return filterByDiscountModels(basketItems, discountModels);
    }

    public List<BasketItem> filterByDiscountModel(List<BasketItem> basketItems, DiscountModel model) {
        List<BasketItem> result = new ArrayList<BasketItem>();
        for (BasketItem basketItem : basketItems) {
            if (basketItem.getQuantity() == null || basketItem.getQuantity().compareTo(BigDecimal.ZERO) <= 0) {
                continue;
            }
            if (canTake(basketItem, model)) {
                result.add(basketItem);
            }
        }
        return result;
    }

    /**
     * Whether the line may still take the model.
     */
    public boolean canTake(BasketItem basketItem, DiscountModel model) {
        if (basketItem.hasDiscountModel(model)) {
            return false;
        }
        List<DiscountComposite> composites = basketItem.getDiscountComposites();
        if (composites.isEmpty()) {
            return true;
        }
        if (basketItem.hasDiscountType(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
            return false;
        }
        DiscountModelType type = model.getDiscountModelType();
        Integer userId = context.getUserId();
        switch (type) {
            case CUSTOMER_PASS_PRODUCT_DISCOUNT:
                return false;
            case CUSTOMER_DISCOUNT:
                return promotionsAllowCustomerDiscount(basketItem);
            case PROMOTION_CASH_BACK:
                return !hasPromotion(basketItem, null) || DiscountSwitch.cashBackSuperPromotion(userId)
                        || DiscountSwitch.openSuperPromotion(userId);
            case PROMOTION_PRODUCT_REDEMPTION:
                return !hasPromotion(basketItem, null) || DiscountSwitch.redemptionSuperPromotion(userId)
                        || DiscountSwitch.openSuperPromotion(userId);
            case PROMOTION_COMBO:
                if (!hasPromotion(basketItem, null) || DiscountSwitch.openSuperPromotion(userId)) {
                    return true;
                }
                return DiscountSwitch.comboSuperProductDiscount(userId)
                        && hasPromotion(basketItem, DiscountModelType.PROMOTION_PRODUCT_DISCOUNT);
            case PROMOTION_GIFT:
            case PROMOTION_PRODUCT_DISCOUNT:
            case PROMOTION_PRODUCT_HALF_PRICE:
            case PROMOTION_GRADIENT_DISCOUNT:
                return !hasPromotion(basketItem, null) || DiscountSwitch.openSuperPromotion(userId);
            case SHOPPING_CARD:
                return !DiscountSwitch.shoppingCardUnsuperPromotion(userId) || !hasPromotion(basketItem, null);
            case MANUAL_DISCOUNT:
                return !basketItem.getDiscountModelTypes().contains(DiscountModelType.PROMOTION_CASH_BACK)
                        || DiscountSwitch.manualSuperCashBackDiscount(userId);
            default:
                return true;
        }
    }

    /**
     * Whether the line carries a promotion (any PROMOTION_ model, or the given one only).
     */
    private boolean hasPromotion(BasketItem basketItem, DiscountModelType only) {
        for (DiscountModelType type : basketItem.getDiscountModelTypes()) {
            if (only != null) {
                if (type == only) {
                    return true;
                }
            } else if (type.name().startsWith("PROMOTION_")) {
                return true;
            }
        }
        return false;
    }

    /**
     * A customer discount joins a promoted line only when each promotion on it lets customers
     * keep their discount.
     */
    private boolean promotionsAllowCustomerDiscount(BasketItem basketItem) {
        for (DiscountComposite composite : basketItem.getDiscountComposites()) {
            DiscountModel model = composite.getDiscountCompositeGroup().getDiscountModel();
            if (!model.getDiscountModelType().name().startsWith("PROMOTION_")) {
                continue;
            }
            if (model.getPromotionRuleConfiguration() == null) {
                continue;
            }
            PromotionRule rule = model.getPromotionRuleConfiguration().getPromotionRule();
            if (rule != null && rule.getUid() > 0 && !rule.isEnjoyCustomerDiscount()) {
                return false;
            }
        }
        return true;
    }
}
