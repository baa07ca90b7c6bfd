/*
 * Assigns shopping-card payments to basket items, tracked in two PayFeeContext maps: amount paid
 * per item and amount charged per card. An item's payable is its total with tax minus what it has
 * already paid, plus its entry in the ext map. There are two phases. allocateItemsToCards binds
 * items whose discounts carry a shopping-card rule to cards of that rule. allocateShoppingCards
 * then computes each card's usable amount by a simulation, spends the card's remaining capacity on
 * its eligible items, and records the card's real use. A card's cap is its use amount or balance,
 * reduced by the rule's pay limit.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.discount.request.PromotionSnapshot;
import cn.garravan.valririo.checkout.discount.request.ShoppingCardRule;
import cn.garravan.valririo.checkout.util.BasketItemSplitter;
import cn.garravan.valririo.checkout.util.DecimalUtil;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.DiscountSwitch;
import cn.garravan.valririo.checkout.vo.PayFeeContext;
import cn.garravan.valririo.checkout.vo.ShoppingCard;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingCardAllocator {
	private DiscountContext discountContext;
	private DiscountedBasket discountResult;

	public ShoppingCardAllocator(DiscountContext discountContext, DiscountedBasket discountResult) {
		super();
		this.discountContext = discountContext;
		this.discountResult = discountResult;
	}

	/**
	 * Runs only the binding phase on a fresh context over the result's items and returns the
	 * per-item amounts, leaving any other context untouched.
	 */
	public Map<BasketItem, BigDecimal> getBasketItemAmounts() {
		PayFeeContext ret = new PayFeeContext(this.discountResult.getBasketItems2());

		this.allocateItemsToCards(ret);

		return ret.getBasketItemAmount();
	}

	/**
	 * Items are visited in order, and for each item the cards of its rule are visited in list
	 * order. Each card pays the smaller of the item's payable and the card's remaining capacity,
	 * and the loop stops once the item is covered. For example, an item of 100 with card A at 60
	 * and card B at 80 gets 60 from A and 40 from B.
	 */
	public void allocateItemsToCards(PayFeeContext ret) {
		List<ShoppingCard> shoppingCards = this.discountContext.getDiscountCredential().getShoppingCards();
		if (shoppingCards.size() <= 0)
			return;

		for (BasketItem basketItem : ret.getBasketItems()) {
			BigDecimal itemCanUseAmount = this.remainingItemAmount(ret.getBasketItemExt(), ret.getBasketItemAmount(), basketItem);
			if (itemCanUseAmount.compareTo(BigDecimal.ZERO) <= 0)
				continue;

			Long shoppingCardRuleUid = this.findCardRuleId(basketItem);
			if (shoppingCardRuleUid == null)
				continue;

			for (ShoppingCard shoppingCard : shoppingCards) {
				if (!shoppingCardRuleUid.equals(shoppingCard.getShoppingCardRuleUid()))
					continue;

				// Capacity is recomputed for every card, so amounts just charged to other cards of
				// the same rule shrink the shared pay-limit cap.
				BigDecimal canUseAmount = this.remainingCardAmount(ret, shoppingCard);
				if (canUseAmount.compareTo(BigDecimal.ZERO) <= 0)
					continue;

				BigDecimal useAmount = BigDecimal.ZERO;

				if (itemCanUseAmount.compareTo(canUseAmount) > 0)
					useAmount = canUseAmount;
				else
					useAmount = itemCanUseAmount;

				this.addItemAmount(ret.getBasketItemAmount(), basketItem, useAmount);
				this.addCardAmount(ret.getShoppingCardAmount(), shoppingCard, useAmount);

				itemCanUseAmount = itemCanUseAmount.subtract(useAmount);
				canUseAmount.subtract(useAmount);

				if (itemCanUseAmount.compareTo(BigDecimal.ZERO) > 0)
					continue;
				else
					break;
			}
		}
	}

	/**
	 * The first discount composite carrying a shopping-card rule decides; null means the item is
	 * not bound to any card.
	 */
	private Long findCardRuleId(BasketItem basketItem) {
		for (DiscountComposite composite : basketItem.getDiscountComposites()) {
			PromotionSnapshot promotionRuleConfiguration = composite.getDiscountCompositeGroup().getDiscountModel().getPromotionRuleConfiguration();
			if (!promotionRuleConfiguration.hasShoppingCardRule())
				continue;

			return promotionRuleConfiguration.getShoppingCardRule().getUid();
		}
		return null;
	}

	public void allocateShoppingCards(PayFeeContext ret) {
		List<ShoppingCard> shoppingCards = discountContext.getDiscountCredential().getShoppingCards();

		if (shoppingCards.size() <= 0)
			return;

		// Cards are handled one at a time in list order, so each card sees the real amounts
		// charged by the cards before it.
		for (ShoppingCard shoppingCard : shoppingCards) {
			this.computeCanUseAmount(ret, shoppingCard);
			this.allocateCard(ret, shoppingCard);
		}
	}

	private void allocateCard(PayFeeContext ret, ShoppingCard shoppingCard) {
		BigDecimal remainingAmount = this.remainingCardAmount(ret, shoppingCard);
		if (remainingAmount.compareTo(BigDecimal.ZERO) > 0)
			distributeAmount(ret, ret.getShoppingCardAmount(), ret.getBasketItemAmount(), shoppingCard, remainingAmount);

		// The recorded real use is the card's total in the live map, including amounts from the
		// binding phase, or zero if the card paid nothing.
		BigDecimal realUseAmount = ret.getShoppingCardAmount().get(shoppingCard);
		shoppingCard.setRealUseAmount(realUseAmount != null ? realUseAmount : BigDecimal.ZERO);
	}

	/**
	 * A card whose balance limit is zero or less can use nothing. Otherwise the limit is spread
	 * over its eligible items on empty maps, so the figure measures this card alone against the
	 * items' full payable amounts.
	 */
	private void computeCanUseAmount(PayFeeContext ret, ShoppingCard shoppingCard) {
		BigDecimal minBalance = this.computeBalanceLimit(ret, shoppingCard);

		if (minBalance.compareTo(BigDecimal.ZERO) <= 0) {
			shoppingCard.setCanUseAmount(BigDecimal.ZERO);
			return;
		}

		// Simulated allocation on fresh maps, so the real amounts stay untouched
		Map<ShoppingCard, BigDecimal> useAmounts = new HashMap<ShoppingCard, BigDecimal>();
		Map<BasketItem, BigDecimal> canUseAmounts = new HashMap<BasketItem, BigDecimal>();
		this.distributeAmount(ret, useAmounts, canUseAmounts, shoppingCard, minBalance);

		BigDecimal canUseAmount = useAmounts.get(shoppingCard);
		shoppingCard.setCanUseAmount(canUseAmount != null ? canUseAmount : BigDecimal.ZERO);
	}

	/**
	 * Items come from the card's filter. When the user's switch is on, items without a
	 * SHOPPING_CARD discount model are skipped. Each item takes the smaller of the remaining
	 * amount and its payable, until nothing remains. For example, 50 over items payable 30 and 40
	 * gives 30 and then 20.
	 */
	private void distributeAmount(PayFeeContext ret, Map<ShoppingCard, BigDecimal> useAmounts, Map<BasketItem, BigDecimal> canUseAmounts,
			ShoppingCard shoppingCard, BigDecimal remaining) {
		for (BasketItem basketItem : BasketItemSplitter.filterByShoppingCard(ret.getBasketItems(), shoppingCard)) {
			if (DiscountSwitch.shoppingCardUnsuperPromotion(this.discountContext.getUserId())
					&& !basketItem.hasDiscountModel(new DiscountModel(DiscountModelType.SHOPPING_CARD)))
				continue;

		    BigDecimal itemCanUseAmount = this.remainingItemAmount(ret.getBasketItemExt(), canUseAmounts, basketItem);
            if (itemCanUseAmount.compareTo(BigDecimal.ZERO) <= 0)
                continue;

			BigDecimal useAmount = BigDecimal.ZERO;

			if (remaining.compareTo(itemCanUseAmount) > 0)
				useAmount = itemCanUseAmount;
			else
				useAmount = remaining;

			this.addItemAmount(canUseAmounts, basketItem, useAmount);
			this.addCardAmount(useAmounts, shoppingCard, useAmount);

			itemCanUseAmount.subtract(useAmount);
			remaining = remaining.subtract(useAmount);

			if (remaining.compareTo(BigDecimal.ZERO) > 0)
				continue;
			else
				break;
		}
	}

    private void addItemAmount(Map<BasketItem, BigDecimal> amounts, BasketItem basketItem, BigDecimal paidAmount) {
        BigDecimal amount = amounts.get(basketItem);
        if (amount == null)
            amount = BigDecimal.ZERO;

        amount = amount.add(paidAmount);

        amounts.put(basketItem, amount);
    }

    private void addCardAmount(Map<ShoppingCard, BigDecimal> amounts, ShoppingCard shiftInfo, BigDecimal paidAmount) {
        BigDecimal amount = amounts.get(shiftInfo);
        if (amount == null)
            amount = BigDecimal.ZERO;

        amount = amount.add(paidAmount);
        amounts.put(shiftInfo, amount);
    }

    private BigDecimal remainingCardAmount(PayFeeContext ret, ShoppingCard shoppingCard) {
        BigDecimal paidAmount = ret.getShoppingCardAmount().get(shoppingCard);
        if (paidAmount == null)
            paidAmount = BigDecimal.ZERO;

        BigDecimal maxUseAmount = computeMaxUseAmount(ret, shoppingCard);
        return maxUseAmount.subtract(paidAmount);
    }

    /**
     * Starts from the card's use amount when it is positive, otherwise from its balance. With a
     * pay limit, the cap is the eligible items' total times the limit, scaled by
     * DecimalUtil.PERCENT_BASE, minus what other cards of the same rule already carry. The lower
     * of the two values wins.
     */
    private BigDecimal computeMaxUseAmount(PayFeeContext ret, ShoppingCard shoppingCard) {
        BigDecimal maxUseAmount = shoppingCard.getUseAmount();
        if (maxUseAmount == null || maxUseAmount.compareTo(BigDecimal.ZERO) <= 0)
            maxUseAmount = shoppingCard.getBalance();

        ShoppingCardRule shoppingCardRule = shoppingCard.getShoppingCardRule();
        if (shoppingCardRule != null) {
            if (shoppingCardRule.getPayLimit() != null) {
                BigDecimal maxAllowedPay = DecimalUtil.roundMoney(BasketItemSplitter.sumAmount(null,
                        BasketItemSplitter.filterByShoppingCard(ret.getBasketItems(), shoppingCard))
                            .multiply(shoppingCardRule.getPayLimit())
                            .divide(DecimalUtil.PERCENT_BASE, DecimalUtil.DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP)
                    );

                // Other cards of the same rule share the pay limit
                for (Map.Entry<ShoppingCard, BigDecimal> item : ret.getShoppingCardAmount().entrySet()) {
                    if (item.getKey().getShoppingCardRuleUid() != shoppingCard.getShoppingCardRuleUid())
                        continue;

                    if (item.getKey().getUid() == shoppingCard.getUid())
                        continue;

                    maxAllowedPay = maxAllowedPay.subtract(item.getValue());
                }

                if (maxAllowedPay.compareTo(maxUseAmount) < 0)
                    maxUseAmount = maxAllowedPay;
            }
        }

        return maxUseAmount;
    }

	/**
	 * Like computeMaxUseAmount, but starts from the balance and ignores both the card's use amount
	 * and other cards' charges.
	 */
	private BigDecimal computeBalanceLimit(PayFeeContext ret, ShoppingCard shoppingCard) {
		BigDecimal balance = shoppingCard.getBalance();

		ShoppingCardRule shoppingCardRule = shoppingCard.getShoppingCardRule();
		if (shoppingCardRule != null) {
			if (shoppingCardRule.getPayLimit() != null) {
				BigDecimal maxAllowedPay = DecimalUtil.roundMoney(BasketItemSplitter.sumAmount(null,
						BasketItemSplitter.filterByShoppingCard(ret.getBasketItems(), shoppingCard)).multiply(shoppingCardRule.getPayLimit())
						.divide(DecimalUtil.PERCENT_BASE, DecimalUtil.DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP));

				if (maxAllowedPay.compareTo(balance) < 0)
					balance = maxAllowedPay;
			}
		}

		return balance;
	}

    /**
     * For example, a total of 10, 4 already paid and an ext of 0.5 give 6.5. The result can be
     * zero or negative, and callers skip such items.
     */
    private BigDecimal remainingItemAmount(Map<BasketItem, BigDecimal> ext, Map<BasketItem, BigDecimal> amounts, BasketItem basketItem) {
        BigDecimal paidAmount = amounts.get(basketItem);
        if (paidAmount == null)
            paidAmount = BigDecimal.ZERO;

        BigDecimal itemAmount = basketItem.getTotalMoneyWithTax(null);

        BigDecimal itemExt = ext.get(basketItem);
        if (itemExt == null)
            itemExt = BigDecimal.ZERO;

        BigDecimal itemMustAmount = itemAmount.subtract(paidAmount).add(itemExt);

        return itemMustAmount;
    }

}
