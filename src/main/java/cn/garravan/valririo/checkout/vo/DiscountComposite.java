/*
 * Records one discount applied to a quantity of a basket item, and keeps that record linked both
 * to the item and to a DiscountCompositeGroup shared with the other records of the same discount.
 * Each record stores the base money and unit price from when the discount began, the amount taken
 * off each, the resulting percentage, and any customer points. bind and unbind keep the group's
 * list and the item's list in step. mergeByQuantity and splitByQuantity grow or shrink a record
 * when item quantities change. They recompute the discount by calculateType so that one figure is
 * preserved: the discount amount, the after-discount money, the after-discount unit price or the
 * percentage.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.util.DecimalUtil;

import java.math.BigDecimal;
import java.util.List;

public class DiscountComposite implements Cloneable {
    /** BasketItem */
    private BasketItem basketItem;
    /** 折扣类型 */
    private DiscountType discountType;
    /** 折扣计算方式 */
    private CalculateType calculateType;
    /** 折扣模式 */
    private DiscountMode discountMode;
    /** 折算主体 */
    private SubjectType subjectType;
    /** 记录折扣开始时候的钱 */
    private BigDecimal credentialMoney = BigDecimal.ZERO;
    /** 记录折扣开始时候的单价 */
    private BigDecimal credentialPrice = BigDecimal.ZERO;
    /** 计算数量 */
    private BigDecimal quantity = BigDecimal.ZERO;
    /** 执行折扣 */
    private BigDecimal discount = BigDecimal.ZERO;
    /** 优惠的金额 */
    private BigDecimal discountMoney = BigDecimal.ZERO;
    /** 优惠的单价 */
    private BigDecimal discountPrice = BigDecimal.ZERO;
    /** 产生的积分 */
    private BigDecimal customerPoint = BigDecimal.ZERO;
    /** 积分折算的钱 */
    private BigDecimal moneyFromCustomerPoint = BigDecimal.ZERO;
    /** 促销规则组 */
    private DiscountCompositeGroup discountCompositeGroup;

    /**
     * Cached result of getMatchKey. It stays null until first requested, and splitByQuantity
     * copies it as is into the records it creates.
     */
    private String matchKey;

    /**
     * Only stores the group. The record joins the group's list and the item's list when bind() is
     * called, and basketItem must be set first or bind() throws NullPointerException.
     */
    public DiscountComposite(DiscountCompositeGroup discountCompositeGroup) {
        this.discountCompositeGroup = discountCompositeGroup;
    }

    /**
     * 建立关联关系
     */
    public void bind() {
        List<DiscountComposite> discountCompositeList = this.discountCompositeGroup.getDiscountComposites();
        // contains relies on equals, which this class does not override, so the check is by
        // identity and a second bind() adds nothing.
        if (discountCompositeList.contains(this) == false) {
            discountCompositeList.add(this);
        }
        List<DiscountComposite> itemComposites = this.basketItem.getDiscountComposites();
        if (itemComposites.contains(this) == false) {
            itemComposites.add(this);
        }
    }
    /**
     * Removes this record from both lists by identity. A list that does not hold it is left
     * unchanged.
     */
    public void unbind() {
        List<DiscountComposite> discountCompositeList = this.discountCompositeGroup.getDiscountComposites();
        discountCompositeList.remove(this);
        List<DiscountComposite> itemComposites = this.basketItem.getDiscountComposites();
        itemComposites.remove(this);
    }

    /**
     * 合并促销组
     */
    public void mergeGroup(DiscountComposite newDiscountComposite) {
        // After the merge, mergedGroup is left empty with a use count of 0. Every composite from
        // it, newDiscountComposite included if it was bound, then points to this composite's
        // group.
        DiscountCompositeGroup keptGroup = this.discountCompositeGroup;
        DiscountCompositeGroup mergedGroup = newDiscountComposite.getDiscountCompositeGroup();

        if (keptGroup == mergedGroup) {
            // 同一个组，ignore
            return;
        }

        // The kept group takes over the merged group's use count: counts of 2 and 3 leave 5 on the
        // kept group and 0 on the merged one.
        keptGroup.addUseCount(mergedGroup.getUseCount());
        // newDiscountComposite 的组规则使用次数归0
        mergedGroup.setUseCount(0);

        List<DiscountComposite> discountCompositeList = mergedGroup.getDiscountComposites();
        // Each composite is repointed and appended without a duplicate check. The source list is
        // cleared after the loop rather than during it, which avoids
        // ConcurrentModificationException. The basket items' lists hold the same objects and need
        // no change.
        for (DiscountComposite dc : discountCompositeList) {
            dc.setDiscountCompositeGroup(keptGroup);
            keptGroup.addDiscountComposite(dc);
        }
        discountCompositeList.clear();

        List<ExpectedMatchedRuleItem> mergedRuleItems = mergedGroup.getExpectedRuleItems();
        // addExpectedRuleItem folds an item whose rule is already present into the existing entry
        // by adding counts, so merged counts are summed, not duplicated.
        for (ExpectedMatchedRuleItem ruleItem : mergedRuleItems) {
            keptGroup.addExpectedRuleItem(ruleItem);
        }
        mergedRuleItems.clear();
    }

    /**
     * 根据数量 合并 DiscountComposite (但不增加Price和Money)
     */
    public void mergeBaseByQuantity(BasketItem basketItem, DiscountComposite newDiscountComposite) {
        // Quantities add, but credential money and price are not summed; they are replaced with
        // the item's current figures. Goods subjects take the item's after-discount sell money and
        // price. Other subjects take the item's additional totals for this discountMode.
        this.quantity = this.quantity.add(newDiscountComposite.getQuantity());
        if (this.subjectType == SubjectType.Goods) {
            this.credentialMoney = basketItem.getSellMoneyAfterDiscount();
            this.credentialPrice = basketItem.getSellPriceAfterDiscount();
        } else {
            // 附加品主体
            this.credentialMoney = basketItem.getTotalAdditionalMoney(discountMode, null);
            this.credentialPrice = basketItem.getTotalAdditionalPrice(discountMode, null);
        }
        // Groups are merged last; if both records already share a group, this does nothing.
        this.mergeGroup(newDiscountComposite);
    }

    /**
     * 根据数量 合并 DiscountComposite
     */
    public void mergeByQuantity(BasketItem basketItem, DiscountComposite newDiscountComposite) {
        // 折扣价格
        BigDecimal oldDiscountCredentialPrice = this.credentialPrice.subtract(this.discountPrice);
        // 折扣金额
        BigDecimal oldDiscountCredentialMoney = this.credentialMoney.subtract(this.discountMoney)
                .add(newDiscountComposite.credentialMoney.subtract(newDiscountComposite.discountMoney));

        // Both after-discount figures above are taken before this call because it overwrites
        // credentialMoney, credentialPrice and quantity. The unit price is this record's own,
        // while the money adds both records' after-discount amounts.
        this.mergeBaseByQuantity(basketItem, newDiscountComposite);

        // Money: the two discount amounts are summed and the unit price and percentage are derived
        // from them. Example: credentialMoney 150, credentialPrice 50, quantity 3 and amounts 20
        // and 10 give discountMoney 30. That leaves 120 / 3 = 40 per unit, so discountPrice is 10
        // and discount is 120 / 150 × 100 = 80. A zero credentialMoney sets discount to 100
        // instead of dividing, and a zero merged quantity throws ArithmeticException.
        if (this.calculateType == CalculateType.Money) {
            this.discountMoney = this.discountMoney.add(newDiscountComposite.getDiscountMoney());
            this.discountPrice = this.credentialPrice.subtract(DecimalUtil.roundPrice(this.credentialMoney.subtract(this.discountMoney).divide(this.quantity, DecimalUtil.DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP)));
            if (this.credentialMoney.compareTo(BigDecimal.ZERO) == 0) {
                this.discount = DecimalUtil.HUNDRED;
            } else {
                this.discount = DecimalUtil.roundDiscount(this.credentialMoney.subtract(this.discountMoney).divide(this.credentialMoney, DecimalUtil.DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP).multiply(DecimalUtil.HUNDRED));
            }
        } else if (this.calculateType == CalculateType.MoneyAfter) {
            // MoneyAfter: the combined after-discount money is held fixed and the discount is the
            // gap to the new base. Example: after-discount amounts 60 and 30 make 90, so with a
            // new credentialMoney of 150, discountMoney becomes 60.
            this.discountMoney = this.credentialMoney.subtract(oldDiscountCredentialMoney);
            this.discountPrice = this.credentialPrice.subtract(DecimalUtil.roundPrice(this.credentialMoney.subtract(this.discountMoney).divide(this.quantity, DecimalUtil.DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP)));
            if (this.credentialMoney.compareTo(BigDecimal.ZERO) == 0) {
                this.discount = DecimalUtil.HUNDRED;
            } else {
                this.discount = DecimalUtil.roundDiscount(this.credentialMoney.subtract(this.discountMoney).divide(this.credentialMoney, DecimalUtil.DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP).multiply(DecimalUtil.HUNDRED));
            }
        } else if (this.calculateType == CalculateType.Price) {
            // Price: only this record's after-discount unit price is held fixed. Example:
            // credentialPrice 50 with discountPrice 10 keeps 40, so a new credentialPrice of 52
            // gives discountPrice 12. With quantity 3, discountMoney is credentialMoney minus 120,
            // and discount is about 76.92 before roundDiscount.
            this.discountPrice = this.credentialPrice.subtract(oldDiscountCredentialPrice);
            this.discountMoney = this.credentialMoney.subtract(DecimalUtil.roundMoney(oldDiscountCredentialPrice.multiply(this.quantity)));
            if (this.credentialPrice.compareTo(BigDecimal.ZERO) == 0) {
                this.discount = DecimalUtil.HUNDRED;
            } else {
                this.discount = DecimalUtil.roundDiscount(oldDiscountCredentialPrice.divide(this.credentialPrice, DecimalUtil.DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP).multiply(DecimalUtil.HUNDRED));
            }
        } else {
            // Any other calculateType keeps the percentage and rebuilds both amounts from it.
            // credentialPrice 50 at discount 80 gives a unit price of 40, so discountPrice is 10,
            // and 40 × quantity 3 = 120, so discountMoney is credentialMoney minus 120. The unit
            // price is rounded before multiplying, so discountMoney can differ slightly from a
            // direct percentage of credentialMoney.
            BigDecimal tempDiscountCredentialPrice = DecimalUtil.roundPrice(this.credentialPrice.multiply(this.discount).divide(DecimalUtil.HUNDRED, DecimalUtil.DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP));
            BigDecimal tempDiscountCredentialMoney = DecimalUtil.roundMoney(tempDiscountCredentialPrice.multiply(this.quantity));
            this.discountPrice = this.credentialPrice.subtract(tempDiscountCredentialPrice);
            this.discountMoney = this.credentialMoney.subtract(tempDiscountCredentialMoney);
        }
        // Points and their money value are plain sums whatever the calculateType.
        this.customerPoint = this.customerPoint.add(newDiscountComposite.getCustomerPoint());
        this.moneyFromCustomerPoint = this.moneyFromCustomerPoint.add(newDiscountComposite.getMoneyFromCustomerPoint());
    }


    /**
     * 根据商品数量进行分割拆分，缩小变更后以后的商品的促销因子信息
     * @param basketItem 目标basketItem
     * @param oldBasketItem 变更后商品之前的 basketItem
     * @return 分割出来的一个新的 DiscountComposite
     */
    public DiscountComposite splitByQuantity(BasketItem basketItem, BasketItem oldBasketItem) {
        // The new record shares this record's group but is in neither the group's list nor the
        // item's list until bind() is called on it.
        DiscountComposite discountComposite = new DiscountComposite(this.discountCompositeGroup);

        discountComposite.basketItem = basketItem;
        discountComposite.matchKey = this.matchKey;
        discountComposite.setDiscountType(this.discountType);
        discountComposite.setDiscountMode(this.discountMode);
        discountComposite.setSubjectType(this.subjectType);
        discountComposite.setCalculateType(this.calculateType);

        // 折扣价格
        BigDecimal oldDiscountCredentialPrice = this.credentialPrice.subtract(this.discountPrice);
        // 折扣金额
        BigDecimal oldDiscountCredentialMoney = this.credentialMoney.subtract(this.discountMoney);

        // division is the share that moves: basketItem's quantity over this.quantity, taken before
        // this.quantity is reduced. For example, 1 of 3 gives about 0.333. this.quantity must be
        // nonzero, and for Money and MoneyAfter the remaining quantity must be nonzero too, or the
        // later divisions throw ArithmeticException.
        BigDecimal division = basketItem.getQuantity().divide(this.quantity, DecimalUtil.DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP);
        discountComposite.setQuantity(basketItem.getQuantity());
        this.quantity = this.quantity.subtract(discountComposite.getQuantity());

        // The new record's base comes from the target item and this record's base from
        // oldBasketItem, each chosen by subjectType as in mergeBaseByQuantity.
        if (this.subjectType == SubjectType.Goods) {
            discountComposite.setCredentialMoney(basketItem.getSellMoneyAfterDiscount());
            discountComposite.setCredentialPrice(basketItem.getSellPriceAfterDiscount());

            this.credentialMoney = oldBasketItem.getSellMoneyAfterDiscount();
            this.credentialPrice = oldBasketItem.getSellPriceAfterDiscount();
        } else {
            discountComposite.setCredentialMoney(basketItem.getTotalAdditionalMoney(discountComposite.getDiscountMode(), null));
            discountComposite.setCredentialPrice(basketItem.getTotalAdditionalPrice(discountComposite.getDiscountMode(), null));

            this.credentialMoney = oldBasketItem.getTotalAdditionalMoney(discountMode, null);
            this.credentialPrice = oldBasketItem.getTotalAdditionalPrice(discountMode, null);
        }

        if (this.calculateType == CalculateType.Money) {
            // 优惠金额根据数量分摊到新的DiscountComposite上
            discountComposite.setDiscountMoney(DecimalUtil.roundMoney(this.discountMoney.multiply(division)));
            BigDecimal discountPrice = discountComposite.getCredentialPrice().subtract(DecimalUtil.roundPrice(discountComposite.getCredentialMoney().subtract(discountComposite.getDiscountMoney()).divide(discountComposite.getQuantity(), DecimalUtil.DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP)));
            discountComposite.setDiscountPrice(discountPrice);
            if (discountComposite.getCredentialMoney().compareTo(BigDecimal.ZERO) == 0) {
                discountComposite.setDiscount(DecimalUtil.HUNDRED);
            } else {
                BigDecimal discount = DecimalUtil.roundDiscount(
                        discountComposite.getCredentialMoney()
                                .subtract(discountComposite.getDiscountMoney())
                                .divide(discountComposite.getCredentialMoney(), DecimalUtil.DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP)
                                .multiply(DecimalUtil.HUNDRED));
                discountComposite.setDiscount(discount);
            }
            // This record keeps the remainder by subtraction, so the two discount amounts add back
            // exactly to the original. For example, 30 split 1 of 3 gives roughly 10 to the new
            // record and leaves 20 here, whatever roundMoney does.
            this.discountMoney = this.discountMoney.subtract(discountComposite.getDiscountMoney());
            this.discountPrice = this.credentialPrice.subtract(DecimalUtil.roundPrice(this.credentialMoney.subtract(this.discountMoney).divide(this.quantity, DecimalUtil.DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP)));
            if (this.credentialMoney.compareTo(BigDecimal.ZERO) == 0) {
                this.discount = DecimalUtil.HUNDRED;
            } else {
                this.discount = DecimalUtil.roundDiscount(this.credentialMoney.subtract(this.discountMoney).divide(this.credentialMoney, DecimalUtil.DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP).multiply(DecimalUtil.HUNDRED));
            }

        } else if (this.calculateType == CalculateType.MoneyAfter) {
            // 分摊出来的折扣后金额
            BigDecimal splitDiscountCredentialMoney = DecimalUtil.roundMoney(oldDiscountCredentialMoney.multiply(division));
            // The new record's discount is its own base minus its share of the old after-discount
            // money. For example, an after-discount total of 90 split 1 of 3 gives a share of
            // about 30, so with a new base of 50 its discountMoney is about 20.
            discountComposite.discountMoney = discountComposite.credentialMoney.subtract(splitDiscountCredentialMoney);
            discountComposite.discountPrice = discountComposite.credentialPrice.subtract(DecimalUtil.roundPrice(discountComposite.getCredentialMoney().subtract(discountComposite.getDiscountMoney()).divide(discountComposite.getQuantity(), DecimalUtil.DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP)));
            if (discountComposite.credentialMoney.compareTo(BigDecimal.ZERO) == 0) {
                discountComposite.discount = DecimalUtil.HUNDRED;
            } else {
                discountComposite.discount = DecimalUtil.roundDiscount(
                        discountComposite.getCredentialMoney()
                                .subtract(discountComposite.getDiscountMoney())
                                .divide(discountComposite.getCredentialMoney(), DecimalUtil.DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP)
                                .multiply(DecimalUtil.HUNDRED));
            }

            // This record keeps the rest of the after-discount money (90 − 30 = 60 in the
            // example), measured against its new base from oldBasketItem.
            this.discountMoney = this.credentialMoney.subtract(oldDiscountCredentialMoney.subtract(splitDiscountCredentialMoney));
            this.discountPrice = this.credentialPrice.subtract(DecimalUtil.roundPrice(this.credentialMoney.subtract(this.discountMoney).divide(this.quantity, DecimalUtil.DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP)));
            if (this.credentialMoney.compareTo(BigDecimal.ZERO) == 0) {
                this.discount = DecimalUtil.HUNDRED;
            } else {
                this.discount = DecimalUtil.roundDiscount(this.credentialMoney.subtract(this.discountMoney).divide(this.credentialMoney, DecimalUtil.DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP).multiply(DecimalUtil.HUNDRED));
            }

        } else if (this.calculateType == CalculateType.Price) {
            // Both records keep the old after-discount unit price, each against its own new
            // credential price and quantity. Unlike the money branches, the amounts are not split
            // by remainder, so they need not add back to the original.
            discountComposite.setDiscountPrice(discountComposite.getCredentialPrice().subtract(oldDiscountCredentialPrice));
            discountComposite.setDiscountMoney(discountComposite.getCredentialMoney().subtract(DecimalUtil.roundMoney(oldDiscountCredentialPrice.multiply(discountComposite.getQuantity()))));
            if (discountComposite.getCredentialPrice().compareTo(BigDecimal.ZERO) == 0) {
                discountComposite.setDiscount(DecimalUtil.HUNDRED);
            } else {
                BigDecimal discount = DecimalUtil.roundDiscount(oldDiscountCredentialPrice.divide(discountComposite.getCredentialPrice(), DecimalUtil.DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP).multiply(DecimalUtil.HUNDRED));
                discountComposite.setDiscount(discount);
            }
            this.discountPrice = this.credentialPrice.subtract(oldDiscountCredentialPrice);
            this.discountMoney = this.credentialMoney.subtract(DecimalUtil.roundMoney(oldDiscountCredentialPrice.multiply(this.quantity)));
            if (this.credentialPrice.compareTo(BigDecimal.ZERO) == 0) {
                this.discount = DecimalUtil.HUNDRED;
            } else {
                this.discount = DecimalUtil.roundDiscount(oldDiscountCredentialPrice.divide(this.credentialPrice, DecimalUtil.DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP).multiply(DecimalUtil.HUNDRED));
            }
        } else {
            // Both records keep the percentage. The new record copies it, and each rebuilds price
            // and money from its own base as in mergeByQuantity.
            discountComposite.setDiscount(this.discount);
            BigDecimal tempDiscountCredentialPrice = DecimalUtil.roundPrice(discountComposite.getCredentialPrice().multiply(discountComposite.getDiscount()).divide(DecimalUtil.HUNDRED, DecimalUtil.DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP));
            BigDecimal tempDiscountCredentialMoney = DecimalUtil.roundMoney(tempDiscountCredentialPrice.multiply(discountComposite.getQuantity()));
            discountComposite.setDiscountPrice(discountComposite.getCredentialPrice().subtract(tempDiscountCredentialPrice));
            discountComposite.setDiscountMoney(discountComposite.getCredentialMoney().subtract(tempDiscountCredentialMoney));

            tempDiscountCredentialPrice = DecimalUtil.roundPrice(this.credentialPrice.multiply(this.discount).divide(DecimalUtil.HUNDRED, DecimalUtil.DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP));
            tempDiscountCredentialMoney = DecimalUtil.roundMoney(tempDiscountCredentialPrice.multiply(this.quantity));
            this.discountPrice = this.credentialPrice.subtract(tempDiscountCredentialPrice);
            this.discountMoney = this.credentialMoney.subtract(tempDiscountCredentialMoney);
        }

        // 根据数量拆分产生的积分
        discountComposite.setCustomerPoint(DecimalUtil.roundCustomerPoint(this.customerPoint.multiply(division)));
        discountComposite.setMoneyFromCustomerPoint(DecimalUtil.roundMoney(this.moneyFromCustomerPoint.multiply(division)));

        // Points and their money value use the same ratio, and this record keeps the remainder by
        // subtraction, so both totals add back to the originals.
        this.customerPoint = this.customerPoint.subtract(discountComposite.getCustomerPoint());
        this.moneyFromCustomerPoint = this.moneyFromCustomerPoint.subtract(discountComposite.getMoneyFromCustomerPoint());

        return discountComposite;
    }

    public DiscountCompositeGroup getDiscountCompositeGroup() {
        return discountCompositeGroup;
    }

    public void setDiscountCompositeGroup(DiscountCompositeGroup discountCompositeGroup) {
        this.discountCompositeGroup = discountCompositeGroup;
    }

    public BasketItem getBasketItem() {
        return basketItem;
    }

    public void setBasketItem(BasketItem basketItem) {
        this.basketItem = basketItem;
    }

    public DiscountType getDiscountType() {
        return discountType;
    }

    public void setDiscountType(DiscountType discountType) {
        this.discountType = discountType;
    }

    public CalculateType getCalculateType() {
        return calculateType;
    }

    public void setCalculateType(CalculateType calculateType) {
        this.calculateType = calculateType;
    }

    public DiscountMode getDiscountMode() {
        return discountMode;
    }

    public void setDiscountMode(DiscountMode discountMode) {
        this.discountMode = discountMode;
    }

    public SubjectType getSubjectType() {
        return subjectType;
    }

    public void setSubjectType(SubjectType subjectType) {
        this.subjectType = subjectType;
    }

    public BigDecimal getCredentialMoney() {
        return credentialMoney;
    }

    public void setCredentialMoney(BigDecimal credentialMoney) {
        this.credentialMoney = credentialMoney;
    }

    public BigDecimal getCredentialPrice() {
        return credentialPrice;
    }

    public void setCredentialPrice(BigDecimal credentialPrice) {
        this.credentialPrice = credentialPrice;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getDiscountMoney() {
        return discountMoney;
    }

    public void setDiscountMoney(BigDecimal discountMoney) {
        this.discountMoney = discountMoney;
    }

    public BigDecimal getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(BigDecimal discountPrice) {
        this.discountPrice = discountPrice;
    }

    public BigDecimal getCustomerPoint() {
        return customerPoint;
    }

    public void setCustomerPoint(BigDecimal customerPoint) {
        this.customerPoint = customerPoint;
    }

    public BigDecimal getMoneyFromCustomerPoint() {
        return moneyFromCustomerPoint;
    }

    public void setMoneyFromCustomerPoint(BigDecimal moneyFromCustomerPoint) {
        this.moneyFromCustomerPoint = moneyFromCustomerPoint;
    }

    /**
     * super.clone makes a shallow copy. The clone shares the basket item, the group and the cached
     * matchKey, and it is in neither list until bound. The catch is not reached while the class
     * implements Cloneable, so the null result does not occur.
     */
    @Override
    public DiscountComposite clone() {
        DiscountComposite discountComposite = null;
        try {
            discountComposite = (DiscountComposite) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return discountComposite;
    }

    /**
     * A null argument matches any value. A non-null argument must equal the field, and a null
     * field meeting a non-null argument throws NullPointerException.
     */
    public boolean match(DiscountMode declareDiscountMode, SubjectType declareSubjectType) {
        if (declareDiscountMode != null) {
            if (this.discountMode.equals(declareDiscountMode) == false) {
                return false;
            }
        }
        if (declareSubjectType != null) {
            if (this.subjectType.equals(declareSubjectType) == false) {
                return false;
            }
        }
        return true;
    }

    public String getMatchKey() {
        // Built once and cached, so setters called later do not change the key. A null field
        // appears in it as the text null.
        if (this.matchKey == null) {
            // discountType + calculateType + discountMode + subjectType
            String matchKey = this.discountType + ";" + this.calculateType + ";" + this.discountMode + ";" + this.subjectType + ";" ;
            this.matchKey = matchKey;
        }
        return this.matchKey;
    }

    /**
     * 获取 会员权益物料id
     */
    public Long getCustomerPrivilegeCardItemId() {
        // The chain from group to model to configuration to the referenced object is dereferenced
        // step by step, so a null link throws NullPointerException. The three getters below follow
        // the same chain.
        return this.discountCompositeGroup.getDiscountModel().getPromotionRuleConfiguration().getCustomerPrivilegeCardItem().getId();
    }

    public Long getPromotionRuleUid() {
        return this.discountCompositeGroup.getDiscountModel().getPromotionRuleConfiguration().getPromotionRule().getUid();
    }

    public Long getPromotionCouponUid() {
        return this.discountCompositeGroup.getDiscountModel().getPromotionRuleConfiguration().getPromotionCoupon().getUid();
    }

    public Long getPointExchangeRuleUid() {
        return this.discountCompositeGroup.getDiscountModel().getPromotionRuleConfiguration().getPointExchangeRule().getUid();
    }

    public BigDecimal getAppliedCustomerPoint() {
        // Gives points per unit. For example, customerPoint 10 over quantity 4 gives 2.5 before
        // roundCustomerPoint, and a zero quantity throws ArithmeticException.
        BigDecimal avgAppliedCustomerPoint = this.customerPoint.divide(this.quantity, DecimalUtil.DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP);
        return DecimalUtil.roundCustomerPoint(avgAppliedCustomerPoint);
    }

    public BigDecimal getAppliedMoneyFromCustomerPoint() {
        // The same per-unit average for the points' money value, rounded with roundMoney.
        BigDecimal avgAppliedMoneyFromCustomerPoint = this.moneyFromCustomerPoint.divide(this.quantity, DecimalUtil.DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP);
        return DecimalUtil.roundMoney(avgAppliedMoneyFromCustomerPoint);
    }
}
