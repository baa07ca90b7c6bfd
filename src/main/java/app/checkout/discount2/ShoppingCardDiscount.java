/*
 * Reserves shopping card balances against basket items. apply, after canApply confirms that cards
 * are requested, present and allowed by DiscountSwitch, runs applyCard for each card with a
 * positive balance. applyCard narrows the items to those the card covers and sorts them by
 * promotion price. It then walks from the end of the sorted list, splitting off as much quantity
 * as the card's remaining money covers. Each split item gets a composite that records its value
 * without reducing it: type NONE, ratio BASE and zero discount money.
 */
package app.checkout.discount2;

import app.checkout.discount.DiscountSession;
import app.checkout.promotion.PromotionEntry;
import cn.garravan.valririo.checkout.util.BasketItemSplitter;
import app.checkout.util.MoneyUtils;

import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemPriceComparator;
import cn.garravan.valririo.checkout.vo.CalculateType;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountMode;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.DiscountSwitch;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.ShoppingCard;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

public class ShoppingCardDiscount implements DiscountStrategy {

	public static final DiscountModelType shoppingCardType = DiscountModelType.SHOPPING_CARD;

	@Override
	public DiscountModelType getModelType() {
		return shoppingCardType;
	}

	/**
	 * The card's rule travels in the model's rule configuration, so the group and its item lookup
	 * are tied to that card.
	 */
	public DiscountCompositeGroup createGroup(DiscountContext context, DiscountSession session, PromotionEntry pe) {
		DiscountModel dm = new DiscountModel(this.getModelType());
		dm.getPromotionRuleConfiguration().setPromotionEntry(pe);
		DiscountCompositeGroup group = new DiscountCompositeGroup(session, dm);
		return group;
	}

	private void addCardComposite(DiscountCompositeGroup group, BasketItem item) {
		BigDecimal cardPriceNew = item.getTotalPrice(DiscountMode.Enjoy_Promotion);
		BigDecimal cardMoneyNew = item.getTotalMoney(DiscountMode.Enjoy_Promotion);
		BigDecimal cardQuantity = item.getQuantity();
		DiscountComposite comp = new DiscountComposite(group);
		comp.setDiscountMode(DiscountMode.Enjoy_Promotion);
		comp.setCalculateType(CalculateType.Discount);
		comp.setDiscountType(DiscountType.NONE);
		comp.setQuantity(cardQuantity);
		comp.setDiscount(MoneyUtils.BASE);
		comp.setDiscountPrice(BigDecimal.ZERO);
		comp.setDiscountMoney(BigDecimal.ZERO);
		comp.setCredentialPrice(cardPriceNew);
		comp.setCredentialMoney(cardMoneyNew);
		item.addDiscountComposite(comp);
	}

	private void applyCard(DiscountContext context, DiscountSession session, ShoppingCard card) {
		PromotionEntry pe = card.getShoppingCardRule();
		DiscountCompositeGroup group = createGroup(context, session, pe);

		DiscountModel dm = group.getDiscountModel();
		List<BasketItem> basketItems = session.getItemsForModel(dm);
		basketItems = BasketItemSplitter.getCardItems(basketItems, card);
		if (basketItems.size() <= 0) {
			return;
		}
		// BasketItemPriceComparator sets the order, and the loop below reads the list from its
		// end.
		Collections.sort(basketItems,
				new BasketItemPriceComparator(session, DiscountMode.Enjoy_Promotion, 2));

		// 记录使用次数
		group.addUseCount(1);

		// The use is counted before this check, so a card with no money left still records one
		// use. Available money is the balance minus what the session reports as used and unpaid
		// for this card.
		BigDecimal availableMoney = card.getBalance().subtract(session.getUsedCardUnpay(card));
		if (availableMoney.compareTo(BigDecimal.ZERO) <= 0) {
			return;
		}

		for (int i = basketItems.size() - 1; i >= 0; i--) {
			BasketItem item = basketItems.get(i);
			BigDecimal tmpMoney = item.getTotalMoney(DiscountMode.Enjoy_Promotion);
			if (tmpMoney.compareTo(BigDecimal.ZERO) == 0) {
				continue;
			}
			BigDecimal usedQuantity = item.getQuantity();
			// 按照金额计算
			// 此项是对剩余金额的扣减&&不能满足整个商品支付
			if (availableMoney.compareTo(tmpMoney) < 0) {
				// Partial cover: quantity = available / unit price, rounded to the item's quantity
				// scale; 25 available at a unit price of 10 gives 2.5 before rounding.
				BigDecimal price = item.getTotalPrice(DiscountMode.Enjoy_Promotion);
				int scale = MoneyUtils.getScale(item.getQuantity());
				usedQuantity = availableMoney.divide(price, MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP);
				usedQuantity = MoneyUtils.roundQuantity(usedQuantity, scale);
			}
			// A quantity that rounds to zero skips the item, and scanning continues.
			if (usedQuantity.compareTo(BigDecimal.ZERO) > 0) {
				BasketItem newItem = BasketItemSplitter.splitItem(session, item, usedQuantity);
				addCardComposite(group, newItem);
				// The split item's money is subtracted, so any quantity rounding shows in what
				// remains.
				availableMoney = availableMoney.subtract(newItem.getTotalMoney(DiscountMode.Enjoy_Promotion));
				if (availableMoney.compareTo(BigDecimal.ZERO) <= 0) {
					break;
				}
			}
		}

	}

	@Override
	public void apply(DiscountContext context, DiscountSession session) {
		if (!canApply(context, session))
			return;
		// Cards are read from the session's context, while canApply checks the context argument.
		for (ShoppingCard card : session.getDiscountContext().getDiscountCredential().getShoppingCards()) {
			if (card.getBalance().compareTo(BigDecimal.ZERO) <= 0) {
				continue;
			}
			applyCard(context, session, card);
		}
	}

	/**
	 * Returns true only when the credential asks for cards, holds at least one, and
	 * DiscountSwitch.shoppingCardUnsuperPromotion allows it for the user.
	 */
	public boolean canApply(DiscountContext context, DiscountSession session) {

		if (context.getDiscountCredential().isApplyShoppingCard()
				&& context.getDiscountCredential().getShoppingCards().size() > 0) {
			if (!DiscountSwitch.shoppingCardUnsuperPromotion(context.getUserId())) {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	public long getId() {
		return 2000050000;
	}

}
