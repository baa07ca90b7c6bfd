/*
 * Applies one whole-order discount to the items that the session assigns to this strategy's model
 * type, and records the result as per-item DiscountComposite entries in one shared group. apply
 * picks a path from the context flags: a percentage rate path, a path for baskets whose selected
 * items all have the virtual fixed-price flag, and a path for everything else. The last two first
 * turn an entire price or a deduction amount into one deduction total. Each path splits that total
 * across items by a rate or a share, and the last item handled takes the remainder. The selected
 * item list is mutated, because virtual fixed-price items may be removed from it.
 */
package app.checkout.discount2;

import app.checkout.discount.DiscountSession;
import app.checkout.util.DiscountModelParser;
import app.checkout.util.MoneyUtils;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.CalculateType;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountMode;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.DiscountSwitch;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.SubjectType;

import java.math.BigDecimal;
import java.util.List;

public class EntireDiscountStrategy implements DiscountStrategy {

	/**
	 * Used through getModelType both to select the items and to build the composite group, so both
	 * refer to the same model.
	 */
	public final static DiscountModelType modelType = DiscountModelType.ENTIRE_DISCOUNT;

	/**
	 * Rate path: the deduction is the promotion-eligible money minus that money scaled by
	 * context.getEntireDiscount() over PERCENT_BASE. Items with no eligible money get no
	 * composite.
	 */
	private void applyEntireDiscount(DiscountContext context, DiscountSession session, List<BasketItem> items){

		BigDecimal total = sumMoney(items, DiscountMode.Enjoy_Promotion);

		if (total.compareTo(BigDecimal.ZERO) == 0){
			return;
		}

		// entireMoney is what stays payable and payable is the amount taken off. For example, a
		// rate of 0.8 of PERCENT_BASE on a total of 50 gives entireMoney 40 and payable 10.
		BigDecimal entireMoney = MoneyUtils.roundMoney(
				total.multiply(context.getEntireDiscount()).divide(MoneyUtils.PERCENT_BASE, MoneyUtils.ROUNDING_MODE, 4));
		BigDecimal payable = total.subtract(entireMoney);
		BigDecimal entireDiscount = context.getEntireDiscount();

		// Virtual fixed-price items drop out and the rate is recomputed over the rest
		if (payable.compareTo(sumNonVirtualMoney(items, DiscountMode.Enjoy_Promotion)) <= 0) {
			// The loop runs backwards so that removing index i does not shift items that are still
			// to be visited. Virtual fixed-price items are dropped only when the other items can
			// absorb the whole deduction.
			for (int i = items.size() - 1; i >= 0; i--) {
				BasketItem item = items.get(i);
				if (!item.isVirtualFixPrice()) {
					continue;
				}
				items.remove(i);
			}

			total = sumMoney(items, DiscountMode.Enjoy_Promotion);
			if (total.compareTo(BigDecimal.ZERO) == 0){
				return;
			}
			// The rate is recomputed so the same deduction lands on fewer items. For example, with
			// 40 of non-virtual money, 10 of virtual money and a deduction of 10, the total
			// becomes 40 and the new rate is 30/40 of PERCENT_BASE.
			entireDiscount = MoneyUtils.roundRate(total.subtract(payable).multiply(MoneyUtils.PERCENT_BASE)
					.divide(total, MoneyUtils.ROUNDING_MODE, 4));
		}


		// One group per application, counted as a single use, is shared by every composite created
		// below.
		DiscountCompositeGroup group = createGroup(context, session);
		group.addUseCount(1);

		BigDecimal handleTotal = BigDecimal.ZERO;
		BigDecimal handlePayable = BigDecimal.ZERO;
		// handleTotal accumulates the money already handled. Because the walk runs from the end of
		// the list, the final item reached is the first item in the list with non-zero money.
		for (int i = items.size() - 1; i >= 0; i--) {
			BasketItem item = items.get(i);
			BigDecimal itemMoney = getItemMoney(item, DiscountMode.Enjoy_Promotion);
			if (itemMoney.compareTo(BigDecimal.ZERO) == 0) {
				continue;
			}

			DiscountComposite composite = new DiscountComposite(group);
			composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
			composite.setCalculateType(CalculateType.Money);

			composite.setDiscountType(DiscountType.ENTIRE_DISCOUNT);
			if (item.hasDiscountType(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
				composite.setSubjectType(SubjectType.Additional);
			}

			composite.setQuantity(item.getQuantity());
			composite.setDiscount(entireDiscount);

			handleTotal = handleTotal.add(itemMoney);
			// The last item takes the remainder so the parts add up exactly
			if (handleTotal.compareTo(total) == 0) {
				// Zero-money items are skipped before this point, so handleTotal reaches total
				// only on the last paying item. That item gets the deduction minus what the others
				// already took, which absorbs rounding.
				composite.setDiscountMoney(payable.subtract(handlePayable));
			} else {
				// The item deduction is the item money minus that money scaled by the rate. A
				// money of 25 at 0.8 of PERCENT_BASE gives 5.
				composite.setDiscountMoney(
						itemMoney.subtract(MoneyUtils.roundMoney(itemMoney.multiply(composite.getDiscount()).divide(
								MoneyUtils.PERCENT_BASE, MoneyUtils.ROUNDING_MODE, 4))));
			}
			handlePayable = handlePayable.add(composite.getDiscountMoney());

			BigDecimal credentialPrice = getItemPrice(item, DiscountMode.Enjoy_Promotion);

			// The per-unit discount is the unit price minus the per-unit amount still payable.
			composite.setDiscountPrice(credentialPrice.subtract(MoneyUtils.roundPrice(
					itemMoney.subtract(composite.getDiscountMoney()).divide(composite.getQuantity(), MoneyUtils.ROUNDING_MODE, 4))));

			composite.setCredentialPrice(credentialPrice);
			composite.setCredentialMoney(itemMoney);

			item.addDiscountComposite(composite);
		}
	}

	/**
	 * Deduction path for the general case: the deduction comes from computeEntireDeduction. It is
	 * turned into one rate over all of the item money, then split first onto items outside
	 * promotions and then onto promotion items.
	 */
	private void applyMixedDiscount(DiscountContext context, DiscountSession session, List<BasketItem> items){
		BigDecimal total = sumMoney(items, null);
		BigDecimal payable = computeEntireDeduction(context, session, items);

		if (payable.compareTo(sumNonVirtualMoney(items, null)) <= 0){
			for (int i = items.size() - 1; i >= 0; i--) {
				BasketItem item = items.get(i);
				if (!item.isVirtualFixPrice()) {
					continue;
				}
				items.remove(i);
			}

			total = sumMoney(items, null);
		}

		// The rate is the share of the money left after the deduction. With a total of 100 and a
		// deduction of 20, the rate is 80/100 of PERCENT_BASE.
		BigDecimal entireDiscount = MoneyUtils.roundRate(
				total.subtract(payable).multiply(MoneyUtils.PERCENT_BASE).divide(total, MoneyUtils.ROUNDING_MODE, 4));

		DiscountCompositeGroup groupEnjoy = createGroup(context, session);
		groupEnjoy.addUseCount(1);

		// Share of the deduction for items outside promotions, proportional to their money
		BigDecimal noEnjoyMoney = sumMoney(items, DiscountMode.No_Enjoy_Promotion);
		if (noEnjoyMoney.compareTo(BigDecimal.ZERO) != 0){
			// Items outside promotions take a share of the deduction in proportion to their money.
			// With a total of 100, a deduction of 20 and 40 of no-promotion money, they get 8, and
			// the promotion items then split 12 over 60.
			BigDecimal noEnjoyPayable = MoneyUtils.roundMoney(
					payable.multiply(noEnjoyMoney).divide(total, MoneyUtils.ROUNDING_MODE, 4));

			distributeDiscount(items, groupEnjoy, noEnjoyMoney, noEnjoyPayable, entireDiscount, DiscountMode.No_Enjoy_Promotion);

			payable = payable.subtract(noEnjoyPayable);
			total = total.subtract(noEnjoyMoney);
		}

		// Skipped when all of the money was outside promotions, so no split runs with a zero
		// total.
		if (total.compareTo(BigDecimal.ZERO) != 0){
			distributeDiscount(items, groupEnjoy, total, payable, entireDiscount, DiscountMode.Enjoy_Promotion);
		}
	}

	/**
	 * Splits payable over the items' money in the given mode. Every item except the last gets its
	 * money minus its money scaled by the rate, and the last gets the remainder, so the parts sum
	 * to payable. The credential values are the item's price and money in that same mode.
	 */
	private void distributeDiscount(List<BasketItem> items, DiscountCompositeGroup group, BigDecimal total, BigDecimal payable, BigDecimal discount, DiscountMode discountMode){

		BigDecimal handleTotal = BigDecimal.ZERO;
		BigDecimal handlePayable = BigDecimal.ZERO;
		for (int i = items.size() - 1; i >= 0; i--) {
			BasketItem item = items.get(i);

			BigDecimal itemMoney = getItemMoney(item, discountMode);
			if (itemMoney.compareTo(BigDecimal.ZERO) == 0) {
				continue;
			}

			DiscountComposite composite = new DiscountComposite(group);
			composite.setDiscountMode(discountMode);
			composite.setCalculateType(CalculateType.Money);

			composite.setDiscountType(DiscountType.ENTIRE_DISCOUNT);
			if (item.hasDiscountType(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
				composite.setSubjectType(SubjectType.Additional);
			}

			composite.setQuantity(item.getQuantity());
			composite.setDiscount(discount);

			composite.setCredentialPrice(getItemPrice(item, discountMode));
			composite.setCredentialMoney(getItemMoney(item, discountMode));

			handleTotal = handleTotal.add(itemMoney);
			// The last item takes the remainder so the parts add up exactly
			if (handleTotal.compareTo(total) == 0) {
				// The remainder keeps the sum of the shares equal to payable even when the rate
				// rounding does not.
				composite.setDiscountMoney(payable.subtract(handlePayable));
			} else {
				composite.setDiscountMoney(composite.getCredentialMoney().subtract(
						MoneyUtils.roundMoney(composite.getCredentialMoney().multiply(composite.getDiscount()).divide( MoneyUtils.PERCENT_BASE, MoneyUtils.ROUNDING_MODE, 4))));
			}
			handlePayable = handlePayable.add(composite.getDiscountMoney());

			composite.setDiscountPrice(composite.getCredentialPrice().subtract(MoneyUtils.roundPrice(
					composite.getCredentialMoney().subtract(composite.getDiscountMoney()).divide(composite.getQuantity(), MoneyUtils.ROUNDING_MODE, 4))));

			item.addDiscountComposite(composite);
		}
	}

	/**
	 * Path for a basket whose selected items have no non-virtual money. Here the removal condition
	 * holds only when the deduction is zero or negative. The deduction is split by original money
	 * rather than by current money, first to items outside promotions and then to the rest.
	 */
	private void applyOriginalPriceDiscount(DiscountContext context, DiscountSession session, List<BasketItem> items){

		BigDecimal payable = computeEntireDeduction(context, session, items);
		if (payable.compareTo(sumNonVirtualMoney(items, null)) <= 0){
			for (int i = items.size() - 1; i >= 0; i--) {
				BasketItem item = items.get(i);
				if (!item.isVirtualFixPrice()) {
					continue;
				}
				items.remove(i);
			}
		}

		DiscountCompositeGroup group = createGroup(context, session);
		group.addUseCount(1);

		// Shares are weighted by original money. The current money may be zero on this path, so it
		// cannot serve as the weight.
		BigDecimal totalOriginal = sumOriginalMoney(items, null);

		BigDecimal noEnjoyOriginal = sumOriginalMoney(items, DiscountMode.No_Enjoy_Promotion);
		if (noEnjoyOriginal.compareTo(BigDecimal.ZERO) != 0){
			BigDecimal noEnjoyPayable = MoneyUtils.roundMoney(
					payable.multiply(noEnjoyOriginal).divide(totalOriginal, MoneyUtils.ROUNDING_MODE, 4));

			distributeOriginalDiscount(items, group, noEnjoyOriginal, noEnjoyPayable, DiscountMode.No_Enjoy_Promotion);

			payable = payable.subtract(noEnjoyPayable);
			totalOriginal = totalOriginal.subtract(noEnjoyOriginal);
		}

		distributeOriginalDiscount(items, group, totalOriginal, payable, DiscountMode.Enjoy_Promotion);
	}

	/**
	 * Each item gets payable scaled by its share of the original money, and the last item takes
	 * the remainder. The rate recorded is zero because the split does not use one. Items are not
	 * skipped on zero money.
	 */
	private void distributeOriginalDiscount(List<BasketItem> items, DiscountCompositeGroup group, BigDecimal total, BigDecimal payable, DiscountMode discountMode){

		BigDecimal handleTotal = BigDecimal.ZERO;
		BigDecimal handlePayable = BigDecimal.ZERO;
		for (int i = items.size() - 1; i >= 0; i--) {
			BasketItem item = items.get(i);

			BigDecimal itemOriginal = getItemOriginalMoney(item, discountMode);

			DiscountComposite composite = new DiscountComposite(group);
			composite.setDiscountMode(discountMode);
			composite.setCalculateType(CalculateType.Money);

			composite.setDiscountType(DiscountType.ENTIRE_DISCOUNT);
			if (item.hasDiscountType(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
				composite.setSubjectType(SubjectType.Additional);
			}

			composite.setQuantity(item.getQuantity());
			composite.setDiscount(BigDecimal.ZERO);

			composite.setCredentialPrice(getItemPrice(item, discountMode));
			composite.setCredentialMoney(getItemMoney(item, discountMode));

			handleTotal = handleTotal.add(itemOriginal);
			// The last item takes the remainder; the others get a share by original money
			if (handleTotal.compareTo(total) == 0) {
				composite.setDiscountMoney(payable.subtract(handlePayable));
			} else {
				// For example, with a payable of 12 over 60 of original money, an item with 15 of
				// original money takes 3.
				composite.setDiscountMoney(MoneyUtils.roundMoney(
						payable.multiply(itemOriginal).divide(total, MoneyUtils.ROUNDING_MODE, 4)));
			}
			handlePayable = handlePayable.add(composite.getDiscountMoney());

			BigDecimal creditMoney = MoneyUtils.roundPrice(
					composite.getCredentialMoney().subtract(composite.getDiscountMoney()).divide(composite.getQuantity(), MoneyUtils.ROUNDING_MODE, 4));
			composite.setDiscountPrice(composite.getCredentialPrice().subtract(creditMoney));

			item.addDiscountComposite(composite);

			// The walk stops once the full deduction has been assigned, so any items still left
			// get no composite.
			if (handlePayable.compareTo(payable) == 0) {
				break;
			}
		}
	}

	/**
	 * The context is not used. The session decides which items belong to this model type.
	 */
	private List<BasketItem> selectItems(DiscountContext context, DiscountSession session){
		DiscountModel model = new DiscountModel(getModelType());
		return session.getItemsWithModel(model);
	}

	/**
	 * Sums the money of the basket items that neither match the entire-discount model type nor
	 * appear in items. In other words, it is the money this strategy does not touch.
	 */
	private BigDecimal sumOtherMoney(DiscountSession session, DiscountMode promotionMode, List<BasketItem> items){
		BigDecimal sum = BigDecimal.ZERO;
		for (BasketItem item : session.getBasketItems2()) {
			if (DiscountModelParser.matchesModelType(item, DiscountModelType.ENTIRE_DISCOUNT)){
				continue;
			}
			if (items.contains(item)){
				continue;
			}
			sum = sum.add(getItemMoney(item, promotionMode));
		}

		return sum;
	}

	/**
	 * The same selection as sumOtherMoney, summed with tax included.
	 */
	private BigDecimal sumOtherMoneyWithTax(DiscountSession session, DiscountMode promotionMode, List<BasketItem> items){
		BigDecimal sum = BigDecimal.ZERO;
		for (BasketItem item : session.getBasketItems2()) {
			if (DiscountModelParser.matchesModelType(item, DiscountModelType.ENTIRE_DISCOUNT)){
				continue;
			}
			if (items.contains(item)){
				continue;
			}

			sum = sum.add(getItemMoneyWithTax(item, promotionMode));
		}

		return sum;
	}

	/**
	 * The entire-price flag takes precedence: when it is off, the fixed deduction amount is used.
	 */
	private BigDecimal computeEntireDeduction(DiscountContext context, DiscountSession session, List<BasketItem> items){

		if (context.isOpenEntirePrice()) {
			return computeEntirePriceDeduction(context, session, items);
		} else {
			return computeDeductAmount(context, session, items);
		}
	}

	/**
	 * The deduction is capped at the money of the whole basket. An amount of 200 on a basket of
	 * 150 yields 150.
	 */
	private BigDecimal computeDeductAmount(DiscountContext context, DiscountSession session, List<BasketItem> items) {

		BigDecimal total = sumMoney(session.getBasketItems2(), null);

		BigDecimal entireDeduct = context.getEntireDeductAmount();
		if (entireDeduct.compareTo(total) > 0) {
			entireDeduct = total;
		}

		return entireDeduct;
	}

	/**
	 * Converts a target entire price into a deduction for this strategy's items. The customer-pass
	 * amount, service fees and other items' taxed money are stripped from both the current payable
	 * and the target. The deduction is then the difference after scaling this strategy's pre-tax
	 * money by the ratio of target to current.
	 */
	private BigDecimal computeEntirePriceDeduction(DiscountContext context, DiscountSession session, List<BasketItem> items){
		BigDecimal total = sumMoney(session.getBasketItems2(), null);

		BigDecimal otherTotal = sumOtherMoney(session, null, items);
		BigDecimal payable = total.subtract(otherTotal);

		BigDecimal payableNeedTax = session.getPayable().subtract(session.getCustomerPassProductAmount());
		BigDecimal entirePrice = context.getEntirePrice().subtract(session.getCustomerPassProductAmount());

		// When the switch is off, the whole service total is removed from both figures. Otherwise
		// only the part that falls on the other items is removed, in proportion to their money.
		if (!DiscountSwitch.serviceFeeBaseOnDiscountResult(context.getUserId())) {
			BigDecimal totalWithService = session.getTotalWithService();

			payableNeedTax = payableNeedTax.subtract(totalWithService);
			entirePrice = entirePrice.subtract(totalWithService);

		} else if (total.compareTo(BigDecimal.ZERO) != 0){

			// For example, a service total of 10, with other money of 30 out of a total of 100,
			// removes 3.
			BigDecimal serviceFees = MoneyUtils.roundMoney(session.getTotalWithService().multiply(otherTotal).divide(total, MoneyUtils.ROUNDING_MODE, 4));

			payableNeedTax = payableNeedTax.subtract(serviceFees);
			entirePrice = entirePrice.subtract(serviceFees);
		}

		BigDecimal otherMoneyWithTax = sumOtherMoneyWithTax(session, null, items);

		payableNeedTax = payableNeedTax.subtract(otherMoneyWithTax);
		entirePrice = entirePrice.subtract(otherMoneyWithTax);

		// Nothing remains to scale against, so the target is converted back to a pre-fee amount by
		// dividing by one plus the fee rate. The result is negated.
		if (payableNeedTax.compareTo(BigDecimal.ZERO) == 0){
			return MoneyUtils.roundMoney(
					BigDecimal.ZERO.subtract(entirePrice).divide(BigDecimal.ONE.add(computeFeeRate(context, session)), MoneyUtils.ROUNDING_MODE, 4));
		}

		// For example, with payable 80, payableNeedTax 100 and entirePrice 90, deduction is 72 and
		// the method returns 8.
		BigDecimal deduction = MoneyUtils.roundMoney(entirePrice.multiply(payable).divide(payableNeedTax, MoneyUtils.ROUNDING_MODE, 4));

		return payable.subtract(deduction);
	}

	/**
	 * Money of the items without the virtual fixed-price flag. apply and the virtual-removal
	 * checks compare against this value.
	 */
	private BigDecimal sumNonVirtualMoney(List<BasketItem> items, DiscountMode promotionMode){
		BigDecimal sum = BigDecimal.ZERO;
		for (BasketItem item : items) {
			if (item.isVirtualFixPrice()){
				continue;
			}
			sum = sum.add(getItemMoney(item, promotionMode));
		}

		return sum;
	}

	/**
	 * Returns the combined fee as a fraction: the tax rate, plus the service rate when fees follow
	 * the discount result, plus tax on the service rate when that switch is on. For example, 0.1
	 * and 0.05 give 0.155 with the levy switch on.
	 */
	private BigDecimal computeFeeRate(DiscountContext context, DiscountSession session){
		BigDecimal feeRate = BigDecimal.ZERO;

		BigDecimal taxRate = context.getTaxFeeRate();
		// Whether tax applies is read from the first basket item alone.
		if (taxRate != null && session.getBasketItems2().get(0).needCollectTax()) {
			feeRate = feeRate.add(taxRate.divide(MoneyUtils.PERCENT_BASE, MoneyUtils.ROUNDING_MODE, 4));
		}

		BigDecimal serviceRate = context.getServiceFeeRate();
		if (serviceRate != null && DiscountSwitch.serviceFeeBaseOnDiscountResult(context.getUserId())) {
			BigDecimal serviceFeeRate = serviceRate.divide(MoneyUtils.PERCENT_BASE, MoneyUtils.ROUNDING_MODE, 4);

			feeRate = feeRate.add(serviceFeeRate);

			if (DiscountSwitch.serviceFeeLevyTax(context.getUserId())
					&& context.getTaxFeeRate() != null) {
				feeRate = feeRate.add(serviceFeeRate.multiply(
						context.getTaxFeeRate().divide(MoneyUtils.PERCENT_BASE, MoneyUtils.ROUNDING_MODE, 4)));
			}
		}

		return feeRate;
	}

	/**
	 * Customer-pass product items are valued by their additional money. The sibling getters for
	 * price, taxed money and original money follow the same rule.
	 */
	private BigDecimal getItemMoney(BasketItem item, DiscountMode discountMode){
		if (item.hasDiscountType(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)){
			return item.getTotalAdditionalMoney(discountMode, null);
		}
		return item.getTotalMoney(discountMode);
	}

	private BigDecimal sumMoney(List<BasketItem> items, DiscountMode promotionMode){
		BigDecimal sum = BigDecimal.ZERO;

		for (BasketItem item : items) {
			sum = sum.add(getItemMoney(item, promotionMode));
		}

		return sum;
	}

	private BigDecimal getItemMoneyWithTax(BasketItem item, DiscountMode discountMode){

		if (item.hasDiscountType(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)){
			return item.getTotalAdditionalMoneyWithTax(discountMode, null);
		}
		return item.getTotalMoneyWithTax(discountMode);
	}

	private BigDecimal getItemOriginalMoney(BasketItem item, DiscountMode discountMode){

		if (item.hasDiscountType(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)){
			return item.getTotalOriginalAdditionalMoney(discountMode, null);
		}
		return item.getTotalOriginalMoney(discountMode);
	}

	private BigDecimal sumOriginalMoney(List<BasketItem> items, DiscountMode discountMode){
		BigDecimal sum = BigDecimal.ZERO;
		for (BasketItem item : items) {
			sum = sum.add(getItemOriginalMoney(item, discountMode));
		}

		return sum;
	}

	private BigDecimal getItemPrice(BasketItem item, DiscountMode discountMode){
		if (item.hasDiscountType(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)){
			return item.getTotalAdditionalPrice(discountMode, null);
		}
		return item.getTotalPrice(discountMode);
	}

	@Override
	public void apply(DiscountContext context, DiscountSession session) {
		// The strategy does nothing unless at least one of the three entire-discount options is
		// on.
		if (!context.isOpenEntirePrice()
				&& !context.isOpenEntireDiscount()
				&& !context.isOpenEntireDeductAmount()) {
			return;
		}

		List<BasketItem> items = selectItems(context, session);

		if (items.size() <= 0){
			return;
		}

		// The rate option wins over price or amount options. The original-money path is taken only
		// when every selected item is virtual fixed-price by money.
		if (context.isOpenEntireDiscount()){
			applyEntireDiscount(context, session, items);
		} else if (sumNonVirtualMoney(items, null).compareTo(BigDecimal.ZERO) == 0){
			applyOriginalPriceDiscount(context, session, items);
		} else {
			applyMixedDiscount(context, session, items);
		}
	}

	@Override
	public DiscountModelType getModelType() {
		return modelType;
	}

	/**
	 * Each call creates a new group tied to this model type. Each apply path calls it once.
	 */
	public DiscountCompositeGroup createGroup(DiscountContext context, DiscountSession session) {
		DiscountModel model = new DiscountModel(getModelType());
		return new DiscountCompositeGroup(session, model);
	}

	public long getTypeId() {
		return 2000020000L;
	}
}
