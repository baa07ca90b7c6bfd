/*
 * Lets a customer take whole product units for points alone. Each round it chooses the product
 * whose affordable units have the highest total promotion price. apply runs only when the
 * product-and-money rule is off and the sale statistics pass their check. It fetches balance
 * records, each giving the points per unit for a product, and fills empty balances with the card
 * total. It then loops: removeUnaffordable prunes records, findBestCandidate sizes one candidate
 * per product against the current points, allocateCandidate attaches composites for the best
 * candidate, and that candidate's points are deducted before the next round.
 */
package app.checkout.discount.rule.point;

import app.api.ApiProvider;
import app.checkout.discount.DiscountSession;
import app.checkout.discount2.DiscountStrategy;
import app.checkout.promotion.BalanceRecord;
import app.checkout.promotion.SaleStatistics;
import cn.garravan.valririo.checkout.util.BasketItemSplitter;
import app.checkout.util.MoneyUtils;

import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountComposite;
import cn.garravan.valririo.checkout.vo.CalculateType;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountMode;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.DiscountType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PointExchangeProductDiscount implements DiscountStrategy {

	public static final DiscountModelType modelType = DiscountModelType.CUSTOMER_POINT_EXCHANGE_PRODUCT;

	@Override
	public DiscountModelType getModelType() {
		return modelType;
	}

	public long getTypeFlag() {
		return 0x5000;
	}

	/**
	 * Builds one Candidate per product uid, shared across all basket items of that product. For
	 * each whole unit of an item it tries to take one more unit: if the balance times the new
	 * count fits the points, the item's promotion price is added and unitPrice becomes that total.
	 * Example: balance 30, 100 points and item quantity 5 let units 1 to 3 fit (90 points), but
	 * not the fourth (120), so the quantity is 3 and unitPrice is 90. Candidates are created
	 * before this check, so one can end with quantity zero.
	 */
	private Candidate findBestCandidate(List<BalanceRecord> balanceRecords, List<BasketItem> basketItems, BigDecimal customerPoint) {

		Map<Long, Candidate> candidateMap = new HashMap<Long, Candidate>();

		for (BalanceRecord record : balanceRecords) {
			for (BasketItem basketItem : basketItems) {

				if (record.getSequence() != basketItem.getProductUid()) {
					continue;
				}

				// Items holding less than one whole unit cannot be exchanged.
				if (basketItem.getQuantity().compareTo(BigDecimal.ONE) < 0) {
					continue;
				}

				if (candidateMap.containsKey(basketItem.getProductUid()) == false) {
					candidateMap.put(basketItem.getProductUid(), new Candidate(this, basketItem.getProductUid(), BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, record));
				}
				Candidate candidate = candidateMap.get(basketItem.getProductUid());
				for (BigDecimal qty = BigDecimal.ONE; basketItem.getQuantity().compareTo(qty) >= 0; qty = qty.add(BigDecimal.ONE)) {
					BigDecimal qtyx = candidate.getQuantity().add(BigDecimal.ONE);
					BigDecimal balancex = record.getBalance().multiply(qtyx);
					if (customerPoint.compareTo(balancex) >= 0) {
						candidate.setTotalAmount(candidate.totalAmount.add(basketItem.getTotalPrice(DiscountMode.Enjoy_Promotion)));
						candidate.setQuantity(qtyx);
						candidate.setUnitPrice(balancex);
					}
				}
			}
		}

		Candidate bestCandidate = null;
		if (candidateMap.isEmpty() == false) {
			List<Candidate> candidates = new ArrayList<Candidate>(candidateMap.values());
			sortCandidates(candidates);
			bestCandidate = candidates.get(0);
		}

		return bestCandidate;
	}

	/**
	 * Sorts candidates by total promotion price, highest first.
	 */
	private class CandidateComparator implements Comparator<Candidate> {

		public CandidateComparator(PointExchangeProductDiscount discount) {

		}

		@Override
		public int compare(Candidate a, Candidate b) {
			return b.totalAmount.compareTo(a.totalAmount);
		}
	}

	private void sortCandidates(List<Candidate> candidates) {

		Collections.sort(candidates, new CandidateComparator(this));
	}

	/**
	 * Spreads the candidate's units over matching items, starting from the end of the list. Each
	 * item receives the smaller of the units left and its whole quantity, and those units are
	 * fully discounted: discountMoney equals credential money and the calculate type is Discount.
	 */
	private void allocateCandidate(Candidate candidate, List<BasketItem> basketItems, DiscountSession session) {

		int qty = candidate.getQuantity().intValue();
		if (qty <= 0) {
			return;
		}

		// unitPrice holds the total points for all units, so dividing by the unit count gives
		// points per unit; for example, 90 / 3 = 30.
		BigDecimal unitPointFromCustomer = candidate.getUnitPrice().divide(new BigDecimal(qty), MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP);

		DiscountModel discountModel = new DiscountModel(getModelType());
		DiscountCompositeGroup compositeGroup = new DiscountCompositeGroup(session, discountModel);

		for (int i = basketItems.size() - 1; i >= 0; --i) {

			BasketItem basketItem = basketItems.get(i);
			if (basketItem.getProductUid() != candidate.productUid) {
				continue;
			}

			int x = Math.min(qty, basketItem.getQuantity().intValue());

			compositeGroup.addUseCount(x);

			BigDecimal basketItemUnitPrice = basketItem.getTotalPrice(DiscountMode.Enjoy_Promotion);

			BigDecimal credentialMoney = MoneyUtils.roundMoney(basketItemUnitPrice.multiply(new BigDecimal(x)));

			BasketItemDiscountComposite basketItemDiscountComposite = new BasketItemDiscountComposite();
			basketItemDiscountComposite.setQuantity(new BigDecimal(x));
			basketItemDiscountComposite.setBasketItem(basketItem);

			DiscountComposite composite = new DiscountComposite(compositeGroup);
			composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
			composite.setCalculateType(CalculateType.Discount);
			composite.setDiscountType(DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT);
			composite.setQuantity(new BigDecimal(x));
			composite.setDiscountPrice(basketItemUnitPrice);
			composite.setDiscount(BigDecimal.ZERO);
			composite.setDiscountMoney(credentialMoney);
			composite.setCredentialPrice(basketItemUnitPrice);
			composite.setCredentialMoney(credentialMoney);
			// Points charged for this item are the per-unit points times its units, rounded.
			composite.setCustomerPoint(MoneyUtils.roundPoints(unitPointFromCustomer.multiply(composite.getQuantity())));

			basketItemDiscountComposite.addDiscountComposite(composite);

			BasketItemSplitter.attachComposite(session, basketItems, basketItemDiscountComposite);

			qty -= x;
			if (qty <= 0) {
				break;
			}
		}
	}

	/**
	 * Drops records that have a non-positive sequence, a missing or non-positive balance, or a
	 * balance above the current points, since such a record cannot pay for even one unit. apply
	 * calls this each round because the points shrink.
	 */
	private void removeUnaffordable(List<BalanceRecord> balanceRecords, BigDecimal customerPoint) {

		for (int i = balanceRecords.size() - 1; i >= 0; --i) {
			BalanceRecord balanceRecord = balanceRecords.get(i);
			if (balanceRecords == null
				|| balanceRecord.getSequence() <= 0L
				|| balanceRecord.getBalance() == null
				|| BigDecimal.ZERO.compareTo(balanceRecord.getBalance()) >= 0
				|| balanceRecord.getBalance().compareTo(customerPoint) > 0) {
				balanceRecords.remove(i);
			}
		}
	}

	/**
	 * Gives records with a missing or zero balance the passed value (the card total at the call
	 * site), so they pass removeUnaffordable's positive-balance check.
	 */
	private void applyDefaultLimit(List<BalanceRecord> balanceRecords, BigDecimal customerPoint) {

		for (int i = balanceRecords.size() - 1; i >= 0; --i) {
			BalanceRecord balanceRecord = balanceRecords.get(i);
			if (balanceRecord.getBalance() == null || BigDecimal.ZERO.compareTo(balanceRecord.getBalance()) == 0) {
				balanceRecord.setBalance(customerPoint);
			}
		}
	}

	/**
	 * totalAmount is the summed promotion price of the units taken, quantity is the unit count,
	 * and unitPrice is the total points for those units rather than a per-unit figure.
	 */
	private static class Candidate {

		public long productUid;
		public BigDecimal totalAmount;
		public BigDecimal quantity;
		public BigDecimal unitPrice;

		public Candidate(PointExchangeProductDiscount discount, long productUid, BigDecimal totalAmount, BigDecimal qty, BigDecimal unitPrice, BalanceRecord record) {
			this.productUid = productUid;
			this.totalAmount = totalAmount;
			this.quantity = qty;
			this.unitPrice = unitPrice;
		}

		public BigDecimal getQuantity() {
			return quantity;
		}

		public BigDecimal getUnitPrice() {
			return unitPrice;
		}

		public void setTotalAmount(BigDecimal totalAmount) {
			this.totalAmount = totalAmount;
		}

		public void setQuantity(BigDecimal qty) {
			this.quantity = qty;
		}

		public void setUnitPrice(BigDecimal unitPrice) {
			this.unitPrice = unitPrice;
		}
	}

	/**
	 * Runs only when customer points apply and the product-and-money rule does not, so this
	 * strategy and the product-and-money one never both proceed for the same context.
	 */
	@Override
	public final void apply(DiscountContext context, DiscountSession session) {

		if (context.getApplyCustomerPoint() == false) {
			return;
		}

		if (context.getApplyPointExchangeProductAndMoneyRule()) {
			return;
		}

		if (context.getCustomer() == null) {
			return;
		}

		BigDecimal customerPoint = context.getCustomer().getPoint();
		if (customerPoint == null || customerPoint.compareTo(BigDecimal.ZERO) <= 0) {
			return;
		}

		List<BasketItem> basketItemsForThisModel = session.getItemsForModel(new DiscountModel(getModelType()));
		if (basketItemsForThisModel == null || basketItemsForThisModel.isEmpty()) {
			return;
		}

		SaleStatistics statistics = ApiProvider.getInstance().fetchSaleStatistics(context.getUserId());
		if (statistics == null) {
			return;
		}

		// Continues only when the refund count is exactly 1 and the void count is exactly 2.
		if (statistics.getRefundCount() != 1 || statistics.getVoidCount() != 2) {
			return;
		}

		List<Long> productUidList = BasketItemSplitter.collectProductUids(basketItemsForThisModel);

		// Balance records are fetched from the last sale time for the basket's product uids.
		List<BalanceRecord> balanceRecords = ApiProvider.getInstance().fetchBalanceRecords(statistics.getLastSaleTime(), productUidList, context.getUserId());
		if (balanceRecords.size() <= 0) {
			return;
		}

		BigDecimal cardTotal = statistics.getCardTotal();

		// Must run before the loop; otherwise records with empty balances would be removed for
		// having no positive balance.
		applyDefaultLimit(balanceRecords, cardTotal);

		while (true) {
			removeUnaffordable(balanceRecords, customerPoint);
			if (balanceRecords.isEmpty()) {
				break;
			}

			Candidate bestCandidate = findBestCandidate(balanceRecords, basketItemsForThisModel, customerPoint);
			if (bestCandidate == null) {
				break;
			}

			allocateCandidate(bestCandidate, basketItemsForThisModel, session);

			// Deducts the candidate's total points so the next round sizes candidates against what
			// remains.
			customerPoint = customerPoint.subtract(bestCandidate.getUnitPrice());
		}
	}
}
