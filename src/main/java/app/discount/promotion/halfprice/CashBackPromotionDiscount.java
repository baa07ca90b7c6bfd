/*
 * Builds cash-back discounts, including ones derived from the customer's cash coupons, and applies
 * them to basket items. apply gathers candidates through findDiscountItems, which returns the base
 * list plus coupon-derived entries. It applies first the candidates tied to expected-rule results
 * and then, unless the session is recalculating, every candidate. Each application sizes a use
 * count, narrows the items to the discount's product range and hands a DiscountRequest to the
 * session listener. matchesCondition turns a request's level into a count of thresholds the
 * matched money can cover, and distributeDiscount spreads threshold × count across the items in
 * proportion to their money, marking each item as used.
 */
package app.discount.promotion.halfprice;

import app.api.ApiProvider;
import app.checkout.discount.DiscountSession;
import app.checkout.discount3.AbstractDiscountFilter;
import app.checkout.discount3.ProductRuleFilter;
import app.checkout.promotion.ProductAttributes;
import app.checkout.promotion.SaleContainer;
import app.checkout.promotion.TieredDiscount;
import app.checkout.promotion.ValidityInfo;
import cn.garravan.valririo.checkout.util.BasketItemSplitter;
import app.checkout.util.MoneyUtils;
import app.discount.chain.DiscountRequest;

import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.CalculateType;
import cn.garravan.valririo.checkout.vo.CashCoupon;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountMode;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.DiscountSwitch;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchedRuleItem;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//返现促销（含现金券）
public class CashBackPromotionDiscount extends AbstractDiscountFilter {
    public static final DiscountModelType CASH_BACK_MODEL_TYPE = DiscountModelType.PROMOTION_CASH_BACK;

    // 构建现金券折扣信息
    private List<TieredDiscount> buildCashCouponDiscounts(DiscountContext context, DiscountSession discountSession) {
        // An empty list is returned when the credential does not apply cash coupons, so
        // findDiscountItems then adds nothing.
        List<TieredDiscount> discounts = new ArrayList<>();
        if (!context.getDiscountCredential().isApplyCashCoupon()) {
            return discounts;
        }

        List<ValidityInfo> validityInfos = ApiProvider.getInstance().getValidityInfos(context.getUserId(), context.getNormalizedDiscountDate(), null);
        for (ValidityInfo validityInfo : validityInfos) {
            if (validityInfo.getLevel() == 0) {
                continue;
            }
            boolean isMatch = false;
            // 匹配现金券
            for (CashCoupon coupon : context.getDiscountCredential().getCashCoupons()) {
                // A validity entry is kept only if some held cash coupon has a rule uid equal to
                // its sequence number. Several matching coupons still produce a single entry.
                if (validityInfo.getSequenceNo() == coupon.getCashCouponRuleUid()) {
                    isMatch = true;
                    break;
                }
            }

            if (!isMatch) {
                continue;
            }
            TieredDiscount tieredDiscount = new TieredDiscount();

            ProductAttributes productAttributes = tieredDiscount.getProductInfo();

            // The created date becomes the earlier of open time and start time, falling back to
            // start time when open time is null. The updated date below is likewise the later of
            // close time and end time.
            productAttributes.setCreatedDate(validityInfo.getOpenTime());
            if (productAttributes.getCreatedDate() == null || validityInfo.getStartTime().compareTo(productAttributes.getCreatedDate()) < 0) {
                productAttributes.setCreatedDate(validityInfo.getStartTime());
            }
            productAttributes.setUpdatedDate(validityInfo.getCloseTime());
            if (productAttributes.getUpdatedDate() == null || validityInfo.getEndTime().compareTo(productAttributes.getUpdatedDate()) > 0) {
                productAttributes.setUpdatedDate(validityInfo.getEndTime());
            }

            productAttributes.setType(1);
            tieredDiscount.setApplyCount(validityInfo.getQuantity());
            tieredDiscount.setRangeId(validityInfo.getGroupId());
            tieredDiscount.getValidity().setSequenceNo(validityInfo.getSequenceNo());
            tieredDiscount.getProductInfo().setEnabled(true);
            // A zero max discount makes matchesCondition skip its max-discount cap for these
            // entries. The threshold is taken from the validity rate.
            tieredDiscount.setMaxDiscount(BigDecimal.ZERO);
            tieredDiscount.setThreshold(validityInfo.getRate());

            discounts.add(tieredDiscount);
        }
        return discounts;
    }

    private void applyExpectedRuleDiscount(DiscountContext context, DiscountSession discountSession, TieredDiscount discount, ExpectedMatchingRuleItem expectedItem) {
        // A non-positive count means the allowed uses are already spent or the expected result
        // allows none, so nothing is applied.
        int count = calculateUseCount(context, discountSession, discount, expectedItem);
        if (count <= 0) {
            return;
        }
        DiscountCompositeGroup discountGroup = createDiscountGroup(context, discountSession, discount, false);
        // Items are first narrowed to those the group's model and its combined models allow, then
        // to the discount's range rules. Either step yielding nothing ends the attempt.
        List<BasketItem> discountableItems = getDiscountableItems(context, discountSession, discountGroup);
        if (discountableItems.size() <= 0) {
            return;
        }
        List<BasketItem> validItems = ProductRuleFilter.selectItems(discountableItems, ApiProvider.getInstance().getRangeRules(discount.getRangeId(), context.getUserId()));
        if (validItems.size() <= 0) {
            return;
        }
        // This group wraps the discount itself, not a clone. matchesCondition builds its own
        // cloned group for each match.
        DiscountRequest request = new DiscountRequest(context, discountSession, discountGroup, discount, validItems, expectedItem, count);
        //执行
        discountSession.getListener().accept(request, this);
    }

    private void addBasketItemDiscount(DiscountSession discountSession, DiscountCompositeGroup discountGroup, BasketItem item, BigDecimal money) {
        BigDecimal price = item.getTotalPrice(DiscountMode.Enjoy_Promotion);
        BigDecimal total = item.getTotalMoney(DiscountMode.Enjoy_Promotion);
        DiscountComposite discountComposite = new DiscountComposite(discountGroup);
        discountComposite.setDiscountMode(DiscountMode.Enjoy_Promotion);
        discountComposite.setCalculateType(CalculateType.Money);
        discountComposite.setDiscountType(DiscountType.PROMOTION_CASH_BACK);
        discountComposite.setQuantity(item.getQuantity());
        discountComposite.setDiscountMoney(money);
        // Worked example: price 20, quantity 2, total 40 and money 10 give a per-unit share of 5
        // and an eachPrice of 15. That yields a discount price of 5 and a discount ratio of 1 −
        // 10/40 = 0.75 before rounding.
        BigDecimal eachPrice = MoneyUtils.roundPrice(price.subtract(money.divide(item.getQuantity(), MoneyUtils.ROUNDING_MODE, 4)));
        discountComposite.setDiscountPrice(price.subtract(eachPrice));
        discountComposite.setDiscount(MoneyUtils.roundDiscount(MoneyUtils.ONE.subtract(money.divide(total, MoneyUtils.ROUNDING_MODE, 4).multiply(MoneyUtils.ONE))));
        discountComposite.setCredentialMoney(total);
        discountComposite.setCredentialPrice(price);
        item.addDiscountComposite(discountComposite);
    }

    private void distributeDiscount(DiscountRequest request, DiscountCompositeGroup group, int times) {
        DiscountSession session = request.getSession();
        TieredDiscount tieredDiscount = (TieredDiscount) request.getExpectedItem();
        List<BasketItem> itemList = request.getMatchedItems();
        BigDecimal totalMoney = BasketItemSplitter.sumMoney(DiscountMode.Enjoy_Promotion, itemList);
        // times here is the apply count from matchesCondition. The money to spread is threshold ×
        // times, capped at the matched items' total so no more than their money is discounted.
        BigDecimal requiredMoney = tieredDiscount.getThreshold().multiply(new BigDecimal(times));
        if (totalMoney.compareTo(requiredMoney) < 0) {
            requiredMoney = totalMoney;
        }
        BigDecimal remainingMoney = requiredMoney;
        BigDecimal apportionableMoney = totalMoney;
        BasketItem discountItem;
        // Items are walked from the end, and each non-zero item gets requiredMoney × itemMoney /
        // totalMoney. The exception is the item that brings the unapportioned money to zero: it
        // takes whatever remains, so rounding leftovers land on it. For example, spreading 20 over
        // items of 30 and 10 (total 40) gives the 10 item 5, then the 30 item takes the remaining
        // 15.
        for (int counter = itemList.size() - 1; counter >= 0; --counter) {
            discountItem = itemList.get(counter);
            BigDecimal itemTotalMoney = discountItem.getTotalMoney(DiscountMode.Enjoy_Promotion);
            if (itemTotalMoney.compareTo(BigDecimal.ZERO) == 0) {
                // Zero-money items get no composite and are not moved out of the request's matched
                // set.
                continue;
            }
            apportionableMoney = apportionableMoney.subtract(itemTotalMoney);
            if (apportionableMoney.compareTo(BigDecimal.ZERO) == 0) {
                addBasketItemDiscount(session, group, discountItem, remainingMoney);
            } else {
                BigDecimal apportionedMoney = MoneyUtils.roundAmount(requiredMoney.multiply(itemTotalMoney).divide(totalMoney, MoneyUtils.ROUNDING_MODE, 4));
                addBasketItemDiscount(session, group, discountItem, apportionedMoney);
                remainingMoney = remainingMoney.subtract(apportionedMoney);
            }
            request.moveToUnmatched(discountItem);//从输入商品集合中移除已使用的商品
        }
    }

    private List<BasketItem> getDiscountableItems(DiscountContext context, DiscountSession discountSession, DiscountCompositeGroup discountGroup) {
        List<BasketItem> discountableItems = discountSession.getItemsForModels(discountGroup.getDiscountModel(), discountGroup.getCombinedDiscountModels());
        BasketItem item;
        for (int counter = discountableItems.size() - 1; counter >= 0; --counter) {
            item = discountableItems.get(counter);
            // Items already carrying a customer pass product discount are dropped from the
            // candidates.
            if (item.hasDiscountType(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                discountableItems.remove(item);
            }
        }
        return discountableItems;
    }

    private int calculateUseCount(DiscountContext context, DiscountSession discountSession, TieredDiscount discount, ExpectedMatchingRuleItem expectedItem) {
        // Worked example: a type-one entry with applyCount 3, no coupon and 2 cash coupons for its
        // sequence gives min(3, 2) = 2. One prior use in the session leaves 1, and an expected
        // match count of 0 would cut it to 0. With no adjustment, the base is 1 before prior uses
        // are subtracted.
        int result = 1;
        if (discount.hasAnyAdjustment()) {
            if (discount.getProductInfo().isTypeOne() && discount.getApplyCount() != null && discount.getApplyCount() > 0) {
                result = discount.getApplyCount();
            }
            int couponCount = 0;
            if (discount.hasCouponDiscount()) {
                couponCount = context.getDiscountCredential().getCouponSize(discount.getCoupon().getCouponRuleUid());
            }
            result = Math.min(result, discount.hasValidSequence() ? couponCount + context.getDiscountCredential().getCashCouponSize(discount.getValidity().getSequenceNo()) : couponCount);
        }
        result = result - discountSession.countUsesByConfig(discount);
        if (expectedItem != null && expectedItem.getMatchCount() != null) {
            result = Math.min(result, expectedItem.getMatchCount() != null ? expectedItem.getMatchCount() : 0);
        }
        return result;
    }

    private DiscountCompositeGroup createDiscountGroup(DiscountContext context, DiscountSession session, TieredDiscount discount, boolean reuse) {
        // When reuse is set, the model holds discount.clone() instead of the instance passed in.
        DiscountModel discountModel = new DiscountModel(getModelType(), reuse ? discount.clone() : discount);
        DiscountCompositeGroup group = new DiscountCompositeGroup(session, discountModel);
        // Each switch is read per user and adds model types this group may stack with.
        // getDiscountableItems passes these combined models to the session when choosing eligible
        // items.
        if (DiscountSwitch.cashBackSuperPromotion(context.getUserId())) {
            //允许与赠品叠加享受
            group.addCombinedDiscountModel(new DiscountModel(DiscountModelType.PROMOTION_GIFT));
            //允许与套餐叠加享受
            group.addCombinedDiscountModel(new DiscountModel(DiscountModelType.PROMOTION_COMBO));
            //允许与特价商品叠加享受
            group.addCombinedDiscountModel(new DiscountModel(DiscountModelType.PROMOTION_PRODUCT_HALF_PRICE));
            group.addCombinedDiscountModel(new DiscountModel(DiscountModelType.PROMOTION_PRODUCT_DISCOUNT));
            //允许与阶梯折扣叠加享受
            group.addCombinedDiscountModel(new DiscountModel(DiscountModelType.PROMOTION_GRADIENT_DISCOUNT));
            //允许与商品赠送叠加享受
            group.addCombinedDiscountModel(new DiscountModel(DiscountModelType.PROMOTION_PRODUCT_REDEMPTION));
        }
        if (DiscountSwitch.diffCashBackSuper(context.getUserId())) {
            //允许多个现金券叠加享受
            group.addCombinedDiscountModel(new DiscountModel(DiscountModelType.PROMOTION_CASH_BACK));
        }
        if (DiscountSwitch.manualSuperCashBackDiscount(context.getUserId())) {
            //允许与手工单品折扣叠加享受
            group.addCombinedDiscountModel(new DiscountModel(DiscountModelType.MANUAL_DISCOUNT));
        }
        if (discount.getProductInfo().hasProductInfoId()) {
            //允许与商品会员折扣叠加享受
            group.addCombinedDiscountModel(new DiscountModel(DiscountModelType.CUSTOMER_DISCOUNT));
        }
        return group;
    }

    @Override
    public void apply(DiscountContext context, DiscountSession discountSession) {
        List<TieredDiscount> discountList = findDiscountItems(context, discountSession);
        if (discountList == null || discountList.isEmpty()) {
            //没有有效的现金券
            return;
        }
        // These are the selected expected-rule results for this model type.
        List<ExpectedMatchedRuleItem> expectedItems = context.getExpectedRule().getSelectedExpectedMatchRuleGoodsType(this.getModelType(), discountSession.getExpectedRuleItems2());
        if (expectedItems.size() > 0) {
            //预期规则结果
            for (TieredDiscount discount : discountList) {
                // Walking expected items backwards lets remove(i) run inside the loop. Each
                // expected item is applied with the first discount whose rule uid matches and is
                // then removed, so no later discount applies it again.
                for (int i = expectedItems.size() - 1; i >= 0; i--) {
                    ExpectedMatchedRuleItem expectedItem = expectedItems.get(i);
                    ExpectedMatchingRuleItem expectedRuleItem = expectedItem.getExpectedRuleItem();
                    if (discount.getProductInfo().getRuleUid() == expectedRuleItem.getRuleUid()) {
                        //应用预期结果
                        applyExpectedRuleDiscount(context, discountSession, discount, expectedRuleItem);
                        expectedItems.remove(i);
                    }
                }
                if (expectedItems.size() <= 0) {
                    //没有需要处理的现金券了
                    break;
                }
            }
        }
        // While recalculating, only the expected-rule results are reapplied. Otherwise every
        // candidate is applied again without an expected item, including candidates handled above.
        if (discountSession.isRecalculating()) {
            return;
        }
        for (TieredDiscount newDiscount : discountList) {
            //应用优惠
            applyExpectedRuleDiscount(context, discountSession, newDiscount, null);
        }
    }

    @Override
    public DiscountModelType getModelType() {
        return CASH_BACK_MODEL_TYPE;
    }

    @Override
    protected <T extends SaleContainer> void applyFilters(List<T> discountList, DiscountSession discountSession) {
        super.applyFilters(discountList, discountSession);
        //有效商品范围
        List<BasketItem> basketItems = discountSession.getBasket().getBasketItems();
        // A discount with a null or non-positive range id is kept without a range check. One whose
        // range rules select no basket item is removed; walking backwards keeps the removal from
        // skipping entries.
        for (int i = discountList.size() - 1; i >= 0; --i) {
            TieredDiscount discount = (TieredDiscount) discountList.get(i);
            Long rangeUid = discount.getRangeId();
            if (rangeUid == null || rangeUid <= 0) {
                continue;
            }
            // 不在有效的商品范围内就移除
            List<BasketItem> validBasketItems = ProductRuleFilter.selectItems(basketItems, ApiProvider.getInstance().getRangeRules(discount.getRangeId(), discountSession.getDiscountContext().getUserId()));
            if (validBasketItems.isEmpty()) {
                discountList.remove(i);
            }
        }
    }

    @Override
    public List<TieredDiscount> loadCouponItems(Integer userId, Date discountDate, Long customerPricingUid) {
        // Candidate discounts for a user, date and customer pricing uid come straight from
        // ApiProvider.
        return ApiProvider.getInstance().getCouponItems(userId, discountDate, customerPricingUid);
    }

    @Override
    public List<TieredDiscount> findDiscountItems(DiscountContext discountContext, DiscountSession discountSession) {
        List<TieredDiscount> discountList = super.findDiscountItems(discountContext, discountSession);
        // Cash-coupon entries are appended after the base candidates, so apply reaches them last.
        discountList.addAll(this.buildCashCouponDiscounts(discountContext, discountSession));
        return discountList;
    }


    @Override
    public boolean matchesCondition(DiscountRequest request) {
        DiscountContext discountContext = request.getContext();
        DiscountSession discountSession = request.getSession();
        TieredDiscount discount = (TieredDiscount) request.getExpectedItem();
        List<BasketItem> validItems = request.getMatchedItems();
        ExpectedMatchingRuleItem expectedItem = request.getExpectedItem2();
        int times = request.getLevel();
        BigDecimal validTotal = BasketItemSplitter.sumMoney(DiscountMode.Enjoy_Promotion, validItems);
        // A request fails when the matched money is zero or negative, or when the max discount
        // exceeds it.
        if (validTotal.compareTo(BigDecimal.ZERO) <= 0 || discount.getMaxDiscount().compareTo(validTotal) > 0) {
            return false;
        }
        int saleCount = 1; //计算基本单位
        // saleCount is the number of applications per level: the entry's applyCount when that is
        // positive on a type-zero entry, otherwise 1.
        if (discount.getProductInfo().isTypeZero() && discount.getApplyCount() != null && discount.getApplyCount() > 0) {
            saleCount = discount.getApplyCount();
        }
        int applyCount = saleCount * times;
        if (discount.getMaxDiscount().compareTo(BigDecimal.ZERO) > 0) {
            // The count is capped at the whole number of max-discount amounts in validTotal, then
            // times is rounded up to cover it. For example, saleCount 2 with applyCount 3 gives
            // times 2.
            applyCount = Math.min(applyCount, validTotal.divide(discount.getMaxDiscount(), MoneyUtils.ROUNDING_MODE, 4).intValue());
            times = applyCount / saleCount;
            if (applyCount % saleCount != 0) {
                ++times;
            }
        }
        if (discount.getThreshold().compareTo(BigDecimal.ZERO) > 0) {
            // This cap is validTotal / threshold rounded up: a total of 25 with threshold 10
            // leaves remainder 5, allowing at most 3 applications. distributeDiscount then caps 10
            // × 3 = 30 down to 25.
            if (validTotal.divideAndRemainder(discount.getThreshold())[1].compareTo(BigDecimal.ZERO) > 0) {
                applyCount = Math.min(applyCount, validTotal.divide(discount.getThreshold(), MoneyUtils.ROUNDING_MODE, 4).intValue() + 1);
            } else {
                applyCount = Math.min(applyCount, validTotal.divide(discount.getThreshold(), MoneyUtils.ROUNDING_MODE, 4).intValue());
            }
            times = applyCount / saleCount;
            if (applyCount % saleCount != 0) {
                ++times;
            }
        }
        if (applyCount <= 0) {
            return false;
        }
        // The per-match group holds a clone, its use count grows by times, and any expected item
        // is recorded with that same times.
        DiscountCompositeGroup discountGroup = createDiscountGroup(discountContext, discountSession, discount, true);
        discountGroup.addUseCount(times);
        if (expectedItem != null) { // 按预期结果应用优惠
            discountGroup.addExpectedRuleItem(new ExpectedMatchedRuleItem(expectedItem, times));
        }
        // 计算优惠信息
        distributeDiscount(request, discountGroup, applyCount);
        return true;
    }

    public long getVersionCode() {
        return 1000080000L;
    }
}
