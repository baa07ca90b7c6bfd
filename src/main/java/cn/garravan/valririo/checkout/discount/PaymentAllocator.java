/*
 * Splits the payable amounts of a discounted basket across shopping cards and prepaid cards. The
 * split is recorded in a PayFeeContext built from the result's items. allocate runs three steps in
 * a fixed order. Rounding and service-fee adjustments go onto the items first, so the per-item
 * remaining amounts used later include them. Shopping cards are then bound to items and that state
 * is snapshotted as the "must" amounts. Finally shopping cards, then prepaid cards, take the rest.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.util.BasketItemSplitter;
import cn.garravan.valririo.checkout.util.DecimalUtil;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.PayFeeContext;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;

public class PaymentAllocator {
	private PayFeeContext payFeeContext;
	private DiscountContext discountContext;
	private DiscountedBasket discountResult;

	private PrepaidCardAllocator prepaidCardAllocator;
	private ShoppingCardAllocator shoppingCardAllocator;

	public PaymentAllocator(DiscountContext discountContext, DiscountedBasket discountResult) {
		super();
		this.discountContext = discountContext;
		this.discountResult = discountResult;

		this.prepaidCardAllocator = new PrepaidCardAllocator(discountContext, discountResult);
		this.shoppingCardAllocator = new ShoppingCardAllocator(discountContext, discountResult);
	}

	public void allocate() {
		// A non-null context means allocation already happened, so repeated calls keep the first
		// result.
		if (payFeeContext != null)
			return;

		payFeeContext = new PayFeeContext(discountResult.getBasketItems2());
		this.allocateRounding();
		this.applyMustAmounts();
		this.allocateCardsAndItems();
	}

	/**
	 * The three maps are copied, so later allocation can grow the live maps while the must-amount
	 * maps keep this snapshot.
	 */
	private void applyMustAmounts() {
		this.shoppingCardAllocator.allocateItemsToCards(payFeeContext);
		payFeeContext.setBasketItemMustAmount(new HashMap<>(payFeeContext.getBasketItemAmount()));
		payFeeContext.setShoppingCardMustAmount(new HashMap<>(payFeeContext.getShoppingCardAmount()));
		payFeeContext.setPrepaidCardMustAmount(new HashMap<>(payFeeContext.getPrepaidCardAmount()));
	}

	private void allocateCardsAndItems() {
		this.shoppingCardAllocator.allocateShoppingCards(payFeeContext);
		// Shopping cards are allocated before prepaid cards.
		this.prepaidCardAllocator.allocatePrepaidCards(payFeeContext);
	}

	// Spreads the rounding and service fee difference over the items in proportion to their sell money;
	// the last item takes what is left.
	private void allocateRounding() {
		BigDecimal rounding = this.discountResult.getRounding();
		BigDecimal serviceFee = this.discountResult.getServiceFeeWithTax();

		// The difference is service fee minus rounding. For example, rounding 0.03 and a fee of
		// 2.00 give 1.97.
		BigDecimal paymentFeeDiff = new BigDecimal(-1).multiply(rounding).add(serviceFee);

		if (paymentFeeDiff.compareTo(BigDecimal.ZERO) == 0)
			return;

		BigDecimal basketItemsCanRoundSellMoney = BasketItemSplitter.sumRoundableSellMoney(payFeeContext.getBasketItems());

		if (basketItemsCanRoundSellMoney.compareTo(BigDecimal.ZERO) != 0) {
			BigDecimal usedMoney = paymentFeeDiff;
			BigDecimal remainingSellMoney = basketItemsCanRoundSellMoney;
			for (int i = 0; i < payFeeContext.getBasketItems().size(); i++) {
				BasketItem basketItem = payFeeContext.getBasketItems().get(i);
				BigDecimal itemRounding = BasketItemSplitter.sumRoundableSellMoney(Collections.singletonList(basketItem));
				// Items with no roundable sell money are skipped and get no adjustment entry.
				if (itemRounding.compareTo(BigDecimal.ZERO) == 0)
					continue;

				remainingSellMoney = remainingSellMoney.subtract(itemRounding);
				// Remaining roundable money reaching zero marks the last roundable item, which
				// takes the unspent difference. For example, a difference of 1.00 over items with
				// roundable money 30 and 70 gives 0.30 to the first item and the leftover 0.70 to
				// the second.
				if (remainingSellMoney.compareTo(BigDecimal.ZERO) == 0) {
					payFeeContext.getBasketItemExt().put(basketItem, usedMoney);
					break;
				}
				itemRounding = paymentFeeDiff.multiply(DecimalUtil.roundRate(itemRounding.divide(basketItemsCanRoundSellMoney, DecimalUtil.DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP)));
				itemRounding = DecimalUtil.roundMoney(itemRounding);
				usedMoney = usedMoney.subtract(itemRounding);

				payFeeContext.getBasketItemExt().put(basketItem, itemRounding);
			}
		} else {
			// When no item is roundable, the whole difference goes to the first item; an empty
			// basket gets no entry.
			if (payFeeContext.getBasketItems().size() > 0) {
				BasketItem basketItem = payFeeContext.getBasketItems().get(0);
				payFeeContext.getBasketItemExt().put(basketItem, paymentFeeDiff);
			}
		}
	}

}
