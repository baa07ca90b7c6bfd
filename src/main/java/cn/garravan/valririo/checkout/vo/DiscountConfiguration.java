/*
 * Holds the composite groups one promotion configuration produced during a discount run and turns
 * their discount totals into per-credential amounts. getUsedDiscountMoney sums the groups on every
 * call. The promotion, cash coupon, coupon and shopping card getters compute once and cache in
 * their fields, so groups added or replaced after the first call do not change those results. The
 * credential getters read coupons and cards from the shared DiscountContext and take only those
 * tied to this configuration's cash coupon rule, promotion coupon or shopping card rule. Each
 * getter returns zero or an empty map when the configuration lacks the matching rule.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.discount.DiscountedBasket;
import cn.garravan.valririo.checkout.discount.request.PromotionSnapshot;
import cn.garravan.valririo.checkout.util.DecimalUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 优惠折扣配置
public class DiscountConfiguration {

    private DiscountContext discountContext;
    private DiscountedBasket discountResult;

    private DiscountModelType discountModelType;
    private PromotionSnapshot configuration;

    private int usedCount = 0;

    /**
     * Lazily built caches: null means not yet computed, and once set the same map or value is
     * returned on every later call.
     */
    private Map<CashCoupon, BigDecimal> usedCashCouponDiscountMoneys;
    private Map<Coupon, BigDecimal> usedCouponDiscountMoneys;
    private Map<ShoppingCard, BigDecimal> usedShoppingCardUnpayMoneys;
    private BigDecimal usedPromotionDiscountMoney;

    /**
     * Groups are summed and split in list order, so this order decides which coupons and cards get
     * shares first.
     */
    private List<DiscountCompositeGroup> discountCompositeGroups = new ArrayList<>();

    public DiscountConfiguration(DiscountContext discountContext,
                                 DiscountedBasket discountResult,
                                 DiscountModelType discountModelType,
                                 PromotionSnapshot configuration) {
        this.discountContext = discountContext;
        this.discountResult = discountResult;
        this.discountModelType = discountModelType;
        this.configuration = configuration;
    }

    /**
     * Not cached: sums every group's total discount when dmt is null or equals this
     * configuration's model type, otherwise returns zero; groups of 5 and 3 give 8.
     */
    public BigDecimal getUsedDiscountMoney(DiscountModelType dmt) {
        BigDecimal totalMoney = BigDecimal.ZERO;
        if ((dmt == null) || (discountModelType == dmt)) {
            for (DiscountCompositeGroup group : discountCompositeGroups) {
                totalMoney = totalMoney.add(group.getTotalDiscountMoney());
            }
        }

        return totalMoney;
    }

    public BigDecimal getUsedPromotionDiscountMoney() {
        // Later calls return the first result even if the groups list has changed since.
        if (usedPromotionDiscountMoney != null) return usedPromotionDiscountMoney;
        usedPromotionDiscountMoney = BigDecimal.ZERO;

        // Caches zero when the configuration carries no promotion rule.
        if (!configuration.hasPromotionRule()) return usedPromotionDiscountMoney;

        for (DiscountCompositeGroup group : discountCompositeGroups) {
            usedPromotionDiscountMoney = usedPromotionDiscountMoney.add(group.getTotalDiscountMoney());
        }

        return usedPromotionDiscountMoney;
    }

    public Map<CashCoupon, BigDecimal> getUsedCashCouponDiscountMoneys() {
        if (usedCashCouponDiscountMoneys != null) return usedCashCouponDiscountMoneys;
        usedCashCouponDiscountMoneys = new HashMap<>();

        if (!configuration.hasCashCouponRule()) return usedCashCouponDiscountMoneys;

        // Each group is split on its own across its useCount cash coupons.
        for (DiscountCompositeGroup group : discountCompositeGroups) {
            BigDecimal totalMultiDiscount = group.getTotalDiscountMoney();
            // Average share per coupon, divided at DecimalUtil.SCALE with HALF_UP and then passed
            // through DecimalUtil.round.
            BigDecimal averageMultiDiscount = totalMultiDiscount.divide(new BigDecimal(group.getUseCount()),
                    DecimalUtil.SCALE, RoundingMode.HALF_UP);
            averageMultiDiscount = DecimalUtil.round(averageMultiDiscount);

            int i = 0;
            BigDecimal summaryDiscount = BigDecimal.ZERO;
            // Coupons are taken in credential order; ones of another cash coupon rule, or already
            // given a share by an earlier group, are skipped so no coupon is counted twice.
            for (CashCoupon cashCoupon : discountContext.getDiscountCredential().getCashCoupons()) {
                if (cashCoupon.getCashCouponRuleUid() != configuration.getCashCouponRule().getUid()) continue;
                if (usedCashCouponDiscountMoneys.containsKey(cashCoupon)) continue;
                i++;
                // The group's last coupon gets the remainder instead of the average, so the shares
                // add up exactly to the group total; a total of 10 over 3 coupons with an average
                // rounded to 3.33 gives 3.33, 3.33 and 3.34.
                if (group.getUseCount() == i) {
                    usedCashCouponDiscountMoneys.put(cashCoupon, totalMultiDiscount.subtract(summaryDiscount));
                    break;
                } else {
                    usedCashCouponDiscountMoneys.put(cashCoupon, averageMultiDiscount);
                    summaryDiscount = summaryDiscount.add(averageMultiDiscount);
                }
            }
        }

        return usedCashCouponDiscountMoneys;
    }

    public Map<Coupon, BigDecimal> getUsedCouponDiscountMoneys() {
        if (usedCouponDiscountMoneys != null) return usedCouponDiscountMoneys;
        usedCouponDiscountMoneys = new HashMap<>();

        if (!configuration.hasPromotionCoupon()) return usedCouponDiscountMoneys;

        // Unlike cash coupons, coupon shares come from the totals of all groups taken together.
        BigDecimal totalMultiDiscount = BigDecimal.ZERO;

        int totalUseCount = 0;
        for (DiscountCompositeGroup group : discountCompositeGroups) {
            totalUseCount += group.getUseCount();
            totalMultiDiscount = totalMultiDiscount.add(group.getTotalDiscountMoney());
        }

        // Returning here means the count below is never derived from zero uses.
        if (totalUseCount == 0) return usedCouponDiscountMoneys;

        // Coupon count is totalUseCount divided by the configuration priority, rounded up: 5 uses
        // with priority 2 gives 2 plus one for the remainder, so 3 coupons.
        int couponCount = totalUseCount / configuration.getPriority();
        if (totalUseCount % configuration.getPriority() != 0) {
            couponCount++;
        }

        // The average share is computed over couponCount the same way as for cash coupons.
        BigDecimal averageMultiDiscount = totalMultiDiscount.divide(new BigDecimal(couponCount), DecimalUtil.SCALE, RoundingMode.HALF_UP);
        averageMultiDiscount = DecimalUtil.round(averageMultiDiscount);

        int i = 0;
        BigDecimal summaryDiscount = BigDecimal.ZERO;
        // Matching coupons in credential order get the average until the couponCount-th, which
        // takes the total minus what was already handed out; a total of 9 over 3 coupons gives 3,
        // 3 and 3.
        for (Coupon coupon : discountContext.getDiscountCredential().getCoupons()) {
            if (coupon.getPromotionCouponUid() != configuration.getPromotionCoupon().getUid()) continue;
            if (usedCouponDiscountMoneys.containsKey(coupon)) continue;
            i++;
            if (couponCount == i) {
                usedCouponDiscountMoneys.put(coupon, totalMultiDiscount.subtract(summaryDiscount));
                break;
            } else {
                usedCouponDiscountMoneys.put(coupon, averageMultiDiscount);
                summaryDiscount = summaryDiscount.add(averageMultiDiscount);
            }
        }

        return usedCouponDiscountMoneys;
    }

    public Map<ShoppingCard, BigDecimal> getUsedShoppingCardUnpayMoneys() {
        if (usedShoppingCardUnpayMoneys != null) return usedShoppingCardUnpayMoneys;
        usedShoppingCardUnpayMoneys = new HashMap<>();

        if (!configuration.hasShoppingCardRule()) return usedShoppingCardUnpayMoneys;

        // Each group's unpaid part is its credential money minus its discount, drawn from this
        // rule's shopping cards in credential order.
        for (DiscountCompositeGroup group : discountCompositeGroups) {
            BigDecimal discountMoney = group.getTotalDiscountMoney();
            BigDecimal unpayMoney = group.getTotalCredentialMoney().subtract(discountMoney);

            for (ShoppingCard sc : discountContext.getDiscountCredential().getShoppingCards()) {
                if (sc.getShoppingCardRuleUid() != configuration.getShoppingCardRule().getUid()) continue;

                // The map holds what each card has already given to earlier groups, so a card's
                // available amount is its balance minus that.
                BigDecimal usedMoney = usedShoppingCardUnpayMoneys.get(sc);
                if (usedMoney == null) {
                    usedMoney = BigDecimal.ZERO;
                }

                BigDecimal leftMoney = sc.getBalance().subtract(usedMoney);
                // Cards with nothing left are skipped.
                if (leftMoney.compareTo(BigDecimal.ZERO) <= 0) continue;

                // A card gives the smaller of its remaining balance and the still-unpaid amount:
                // with balances 50 and 100 and 80 unpaid, the first card gives 50 and the second
                // 30, leaving 70 on it for the next group.
                if (unpayMoney.compareTo(leftMoney) < 0) leftMoney = unpayMoney;

                usedMoney = usedMoney.add(leftMoney);
                usedShoppingCardUnpayMoneys.put(sc, usedMoney);

                unpayMoney = unpayMoney.subtract(leftMoney);
                // Stops once the group is covered, so later cards give nothing to this group.
                if (unpayMoney.compareTo(BigDecimal.ZERO) <= 0) {
                    break;
                }
            }
        }

        return usedShoppingCardUnpayMoneys;
    }

    public DiscountModelType getDiscountModelType() {
        return discountModelType;
    }

    public void setDiscountModelType(DiscountModelType discountModelType) {
        this.discountModelType = discountModelType;
    }

    public PromotionSnapshot getConfiguration() {
        return configuration;
    }

    public void setConfiguration(PromotionSnapshot configuration) {
        this.configuration = configuration;
    }

    public int getUsedCount() {
        return usedCount;
    }

    public void setUsedCount(int usedCount) {
        this.usedCount = usedCount;
    }

    public List<DiscountCompositeGroup> getDiscountCompositeGroups() {
        return discountCompositeGroups;
    }

    public void setDiscountCompositeGroups(List<DiscountCompositeGroup> discountCompositeGroups) {
        this.discountCompositeGroups = discountCompositeGroups;
    }

}
