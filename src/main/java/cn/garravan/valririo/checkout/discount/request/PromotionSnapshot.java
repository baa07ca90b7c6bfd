/*
 * Bundles every promotion part a discount line can be tied to: the promotion rule, coupon, cash
 * coupon rule, shopping card rule, point exchange rule, promotion package and privilege card. Each
 * part starts as a fresh empty object, and a part counts as present only when its uid, or the
 * card's id, is above zero. clone and copy both go through copySnapshot. isSameAs compares
 * snapshots by those ids alone. Subclasses add their own fields and may override getPriority.
 */
package cn.garravan.valririo.checkout.discount.request;

import cn.garravan.valririo.checkout.vo.CustomerPrivilegeCardItem;

public class PromotionSnapshot implements Cloneable, cn.garravan.valririo.checkout.request.PromotionRuleConfiguration {
    private PromotionRule promotionRule = new PromotionRule();
    private PromotionCoupon promotionCoupon = new PromotionCoupon();
    private CashCouponRule cashCouponRule = new CashCouponRule();
    private ShoppingCardRule shoppingCardRule = new ShoppingCardRule();
    private PointExchangeRule2 promotionOption = new PointExchangeRule2();
    private PromotionPackage promotionPackage = new PromotionPackage();
    private CustomerPrivilegeCardItem privilegeCard = new CustomerPrivilegeCardItem();

    /**
     * Delegates to copySnapshot, so the result also gets its own copy of each part object, not
     * just the references that Object.clone would share.
     */
    @Override
    public Object clone() {
        return copySnapshot();
    }

    public CustomerPrivilegeCardItem getPrivilegeCard() {
        return privilegeCard;
    }

    public void setPrivilegeCard(CustomerPrivilegeCardItem privilegeCard) {
        this.privilegeCard = privilegeCard;
    }

    public PromotionRule getPromotionRule() {
        return promotionRule;
    }

    public void setPromotionRule(PromotionRule promotionRule) {
        this.promotionRule = promotionRule;
    }

    public PromotionCoupon getPromotionCoupon() {
        return promotionCoupon;
    }

    public void setPromotionCoupon(PromotionCoupon promotionCoupon) {
        this.promotionCoupon = promotionCoupon;
    }

    public CashCouponRule getCashCouponRule() {
        return cashCouponRule;
    }

    public void setCashCouponRule(CashCouponRule cashCouponRule) {
        this.cashCouponRule = cashCouponRule;
    }

    public ShoppingCardRule getShoppingCardRule() {
        return shoppingCardRule;
    }

    public void setShoppingCardRule(ShoppingCardRule shoppingCardRule) {
        this.shoppingCardRule = shoppingCardRule;
    }

    public PointExchangeRule2 getPromotionOption() {
        return promotionOption;
    }

    public void setPromotionOption(PointExchangeRule2 promotionOption) {
        this.promotionOption = promotionOption;
    }

    public PromotionPackage getPromotionPackage() {
        return promotionPackage;
    }

    public void setPromotionPackage(PromotionPackage promotionPackage) {
        this.promotionPackage = promotionPackage;
    }

    /**
     * First takes Object's field-by-field clone, which also carries over any subclass fields. It
     * then replaces each of the seven parts with a copy made by that part's own copy method.
     * Subclass fields that hold objects, such as lists, still point at the same objects as the
     * source.
     */
    public PromotionSnapshot copySnapshot() {
        PromotionSnapshot promotionSnapshot = null;
        try {
            // The class implements Cloneable, so Object.clone does not throw
            // CloneNotSupportedException here.
            promotionSnapshot = (PromotionSnapshot) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        promotionSnapshot.setPromotionRule(promotionRule.copyPromotionRule());
        promotionSnapshot.setPromotionCoupon(promotionCoupon.copyPromotionCoupon());
        promotionSnapshot.setCashCouponRule(cashCouponRule.copyCashCouponRule());
        promotionSnapshot.setShoppingCardRule(shoppingCardRule.copyShoppingCardRule());
        promotionSnapshot.setPromotionOption(promotionOption.copyPromotionOption());
        promotionSnapshot.setPromotionPackage(promotionPackage.copyPromotionPackage());
        promotionSnapshot.setPrivilegeCard(privilegeCard.clone());
        return promotionSnapshot;
    }

    /**
     * Checks the coupon, cash coupon rule, shopping card rule, package and privilege card in that
     * order and stops at the first one present. The promotion rule and the point exchange rule are
     * not checked, so a snapshot holding only a rule returns false.
     */
    public boolean hasAnyPromotion() {
        if (hasPromotionCoupon()) {
            return true;
        }
        if (hasCashCouponRule()) {
            return true;
        }
        if (hasShoppingCardRule()) {
            return true;
        }
        if (hasPromotionPackage()) {
            return true;
        }
        if (hasPrivilegeCard()) {
            return true;
        }
        return false;
    }

    /**
     * A coupon counts only when its uid is positive and its enable flag is nonzero. Uid 5 with
     * enable 0 gives false, and uid 0 gives false whatever the flag.
     */
    public boolean hasPromotionCoupon() {
        if (promotionCoupon.getUid() <= 0) {
            return false;
        }
        return promotionCoupon.getEnable() != 0;
    }

    public boolean hasPromotionRule() {
        return promotionRule.getUid() > 0;
    }

    public boolean hasCashCouponRule() {
        return cashCouponRule.getUid() > 0;
    }

    public boolean hasShoppingCardRule() {
        return shoppingCardRule.getUid() > 0;
    }

    public boolean hasPromotionPackage() {
        return promotionPackage.getUid() > 0;
    }

    /**
     * The card is keyed by getId, while every other part is keyed by getUid.
     */
    public boolean hasPrivilegeCard() {
        return privilegeCard.getId() > 0;
    }

    /**
     * Compares the uid of each of the seven parts, and the card's id, and returns false at the
     * first mismatch or on null. Names, amounts and subclass fields are not compared, so two
     * snapshots with equal ids but different settings count as the same.
     */
    public boolean isSameAs(PromotionSnapshot promotionSnapshot) {
        if (promotionSnapshot == null) {
            return false;
        }

        if (promotionSnapshot.getPromotionRule().getUid() != promotionRule.getUid()) {
            return false;
        }
        if (promotionSnapshot.getPromotionCoupon().getUid() != promotionCoupon.getUid()) {
            return false;
        }
        if (promotionSnapshot.getCashCouponRule().getUid() != cashCouponRule.getUid()) {
            return false;
        }
        if (promotionSnapshot.getShoppingCardRule().getUid() != shoppingCardRule.getUid()) {
            return false;
        }
        if (promotionSnapshot.getPromotionOption().getUid() != promotionOption.getUid()) {
            return false;
        }
        if (promotionSnapshot.getPromotionPackage().getUid() != promotionPackage.getUid()) {
            return false;
        }
        return promotionSnapshot.getPrivilegeCard().getId() == privilegeCard.getId();
    }

    /**
     * Default ordering value. PromotionLimitRule and RedemptionRule return Integer.MAX_VALUE, and
     * SecondProductRule returns its discount value.
     */
    public int getPriority() {
        return 1;
    }

    // ============ The names the rules use for the parts above ============

    /**
     * The pass product (次卡) a snapshot is tied to is kept as its promotion package.
     */
    public PromotionPackage getCustomerPassProduct() {
        return promotionPackage;
    }

    public PromotionPackage getPassProduct() {
        return promotionPackage;
    }

    /**
     * A promotion paid for with a pass product: its rule's use type is 3 (次卡) and a pass is set.
     */
    public boolean isPassProductPromotion() {
        // Both conditions must hold: use type 3 with a package uid of 0 gives false, and so does a
        // set package under any other use type.
        return promotionRule.getUseType() == 3 && promotionPackage.getUid() > 0;
    }

    public CustomerPrivilegeCardItem getCustomerPrivilegeCardItem() {
        return privilegeCard;
    }

    public PointExchangeRule2 getPointExchangeRule() {
        return promotionOption;
    }

    /**
     * Writes the same field as setPromotionOption, so either setter replaces the one point
     * exchange rule.
     */
    public void setPointExchangeRule(PointExchangeRule2 pointExchangeRule) {
        this.promotionOption = pointExchangeRule;
    }

    /**
     * The same copy as copySnapshot, typed for the caller.
     */
    @SuppressWarnings("unchecked")
    public <T extends PromotionSnapshot> T copy() {
        return (T) copySnapshot();
    }

    /**
     * Same as isSameAs.
     */
    public boolean isSame(PromotionSnapshot promotionSnapshot) {
        return isSameAs(promotionSnapshot);
    }
}
