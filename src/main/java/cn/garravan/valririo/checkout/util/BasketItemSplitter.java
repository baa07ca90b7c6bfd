package cn.garravan.valririo.checkout.util;

import cn.garravan.valririo.checkout.discount.DiscountedBasket;
import cn.garravan.valririo.checkout.vo.AdditionalPriceItem;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountMode;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.ShoppingCard;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 购物车商品工具: splitting lines off basket items, copying item lists for trial runs, filtering and
 * summing. Both engines (DiscountedBasket and DiscountSession) use it.
 *
 * Splitting takes a quantity off an item into a new line placed right after it in the basket's
 * live list; BasketItem.splitByQuantity shares the item's composites between the two lines.
 */
public class BasketItemSplitter {

	private BasketItemSplitter() {
	}

	// ===================== split =====================

	/**
	 * Takes quantity off the item into its own line of the basket and returns that line. When the
	 * quantity covers the whole item (or more), the item itself is returned and nothing is split.
	 */
	public static BasketItem split(DiscountedBasket basket, BasketItem basketItem, BigDecimal quantity) {
		return splitInto(basket == null ? null : basket.getBasketItems2(), basketItem, quantity);
	}

	/**
	 * The same for another owner of basket lines (the app.checkout DiscountSession): its
	 * getBasketItems() list is the live list.
	 */
	public static BasketItem split(Object session, BasketItem basketItem, BigDecimal quantity) {
		return splitInto(itemsOf(session), basketItem, quantity);
	}

	public static BasketItem splitItem(DiscountedBasket basket, BasketItem basketItem, BigDecimal quantity) {
		return split(basket, basketItem, quantity);
	}

	public static BasketItem splitItem(Object session, BasketItem basketItem, BigDecimal quantity) {
		return split(session, basketItem, quantity);
	}

	public static BasketItem splitBasketItem(Object session, BasketItem basketItem, BigDecimal quantity) {
		return split(session, basketItem, quantity);
	}

	/**
	 * The new line goes right after the item it came from, so the basket keeps its order. A line
	 * that is not in the list (a copy) is split all the same, and the new line is not listed.
	 */
	private static BasketItem splitInto(List<BasketItem> items, BasketItem basketItem, BigDecimal quantity) {
		if (quantity == null || quantity.compareTo(basketItem.getQuantity()) >= 0) {
			return basketItem;
		}
		if (quantity.compareTo(BigDecimal.ZERO) <= 0) {
			throw new IllegalArgumentException("split quantity must be positive: " + quantity);
		}
		BasketItem newItem = basketItem.splitByQuantity(quantity);
		if (items != null) {
			int index = indexOfSame(items, basketItem);
			if (index >= 0) {
				items.add(index + 1, newItem);
			}
		}
		return newItem;
	}

	/**
	 * The live line list of an owner: a DiscountedBasket's working lines, a list itself, or the
	 * getBasketItems() of any other owner (the app.checkout DiscountSession). Null gives null.
	 */
	@SuppressWarnings("unchecked")
	private static List<BasketItem> itemsOf(Object owner) {
		if (owner == null) {
			return null;
		}
		if (owner instanceof DiscountedBasket) {
			return ((DiscountedBasket) owner).getBasketItems2();
		}
		if (owner instanceof List) {
			return (List<BasketItem>) owner;
		}
		try {
			return (List<BasketItem>) owner.getClass().getMethod("getBasketItems").invoke(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("no basket lines in " + owner.getClass().getName(), e);
		}
	}

	private static int indexOfSame(List<BasketItem> items, BasketItem basketItem) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i) == basketItem) {
				return i;
			}
		}
		return -1;
	}

	// ===================== copies =====================

	/**
	 * Copies of the items, in order, for a trial calculation: each copy has its own fee items and
	 * its own copies of the discount composites, replayed on it. The copies' composites are not
	 * bound to their groups, so nothing done to the copies reaches the originals or the groups.
	 */
	public static List<BasketItem> splitItems(List<BasketItem> basketItems) {
		List<BasketItem> result = new ArrayList<BasketItem>();
		if (basketItems == null) {
			return result;
		}
		for (BasketItem basketItem : basketItems) {
			result.add(copyItem(basketItem));
		}
		return result;
	}

	public static List<BasketItem> split(List<BasketItem> basketItems) {
		return splitItems(basketItems);
	}

	public static List<BasketItem> copyItems(List<BasketItem> basketItems) {
		return splitItems(basketItems);
	}

	public static List<BasketItem> splitBasketItems(List<BasketItem> basketItems) {
		return splitItems(basketItems);
	}

	public static BasketItem copyItem(BasketItem basketItem) {
		BasketItem copy = basketItem.clone();
		copy.setProductTagUids(new ArrayList<Long>(basketItem.getProductTagUids()));
		copy.setProductBrandUids(new ArrayList<Long>(basketItem.getProductBrandUids()));
		List<AdditionalPriceItem> additionalPriceItems = new ArrayList<AdditionalPriceItem>();
		for (AdditionalPriceItem additionalPriceItem : basketItem.getAdditionalPriceItems()) {
			additionalPriceItems.add(additionalPriceItem.clone());
		}
		copy.setAdditionalPriceItems(additionalPriceItems);
		List<DiscountComposite> composites = new ArrayList<DiscountComposite>();
		for (DiscountComposite composite : basketItem.getDiscountComposites()) {
			DiscountComposite compositeCopy = composite.clone();
			compositeCopy.setBasketItem(copy);
			composites.add(compositeCopy);
		}
		copy.setDiscountComposites(composites);
		if (basketItem.getSellPrice() != null && basketItem.getQuantity() != null) {
			copy.initDiscounted();
		}
		return copy;
	}

	/**
	 * Readies the basket's working lines: a line without a batch uid gets a fresh one, so that
	 * lines are never grouped under a shared batch by accident. The list itself is returned.
	 */
	public static List<BasketItem> prepareItems(DiscountedBasket basket, List<BasketItem> basketItems) {
		return prepare(basketItems);
	}

	public static List<BasketItem> attachSession(Object session, List<BasketItem> basketItems) {
		return prepare(basketItems);
	}

	private static List<BasketItem> prepare(List<BasketItem> basketItems) {
		if (basketItems == null) {
			return new ArrayList<BasketItem>();
		}
		for (BasketItem basketItem : basketItems) {
			if (basketItem.getBatchUid() == null) {
				basketItem.setBatchUid(DecimalUtil.nextUid());
			}
		}
		return basketItems;
	}

	// ===================== composites over several lines =====================

	/**
	 * Puts the composites of an item exchange on the basket: the exchanged quantity is split off
	 * the basket lines of the same product (the exchange's own line first), and each piece takes
	 * its share of the composites.
	 */
	public static void applyDiscountComposite(DiscountedBasket basket, List<BasketItem> basketItems, BasketItemDiscountComposite itemComposite) {
		applyComposite(basket == null ? null : basket.getBasketItems2(), basketItems, itemComposite);
	}

	public static void applyComposite(DiscountedBasket basket, List<BasketItem> basketItems, BasketItemDiscountComposite itemComposite) {
		applyDiscountComposite(basket, basketItems, itemComposite);
	}

	public static void attachComposite(Object session, List<BasketItem> basketItems, BasketItemDiscountComposite itemComposite) {
		applyComposite(itemsOf(session), basketItems, itemComposite);
	}

	private static void applyComposite(List<BasketItem> holder, List<BasketItem> basketItems, BasketItemDiscountComposite itemComposite) {
		BasketItem target = itemComposite.getBasketItem();
		BigDecimal remaining = itemComposite.getQuantity();
		if (target == null || remaining == null || remaining.compareTo(BigDecimal.ZERO) <= 0) {
			return;
		}
		List<BasketItem> candidates = new ArrayList<BasketItem>();
		List<BasketItem> source = holder != null ? holder : basketItems;
		if (source != null && indexOfSame(source, target) >= 0) {
			candidates.add(target);
		}
		if (source != null) {
			for (BasketItem item : source) {
				if (item != target && item.getProductUid() == target.getProductUid()) {
					candidates.add(item);
				}
			}
		}
		if (candidates.isEmpty()) {
			candidates.add(target);
		}

		List<BasketItem> pieces = new ArrayList<BasketItem>();
		for (BasketItem candidate : candidates) {
			if (remaining.compareTo(BigDecimal.ZERO) <= 0) {
				break;
			}
			BigDecimal take = candidate.getQuantity().min(remaining);
			if (take.compareTo(BigDecimal.ZERO) <= 0) {
				continue;
			}
			pieces.add(splitInto(source, candidate, take));
			remaining = remaining.subtract(take);
		}

		BigDecimal total = itemComposite.getQuantity();
		BigDecimal given = BigDecimal.ZERO;
		List<DiscountComposite> composites = itemComposite.getDiscountComposites();
		for (int p = 0; p < pieces.size(); p++) {
			BasketItem piece = pieces.get(p);
			boolean last = p == pieces.size() - 1;
			for (DiscountComposite composite : composites) {
				DiscountComposite share = pieces.size() == 1 ? composite : shareOf(composite, piece.getQuantity(), total, given, last);
				share.setQuantity(piece.getQuantity());
				piece.addDiscountComposite(share);
			}
			given = given.add(piece.getQuantity());
		}
	}

	/**
	 * The part of a composite that belongs to quantity of the total: money and points by ratio,
	 * prices unchanged. The last piece takes what the others left, so the parts add up.
	 */
	private static DiscountComposite shareOf(DiscountComposite composite, BigDecimal quantity, BigDecimal total, BigDecimal given, boolean last) {
		DiscountComposite share = composite.clone();
		BigDecimal rate = given.add(quantity).divide(total, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP);
		BigDecimal givenRate = given.divide(total, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP);
		share.setDiscountMoney(part(composite.getDiscountMoney(), rate, givenRate, last, true));
		share.setCredentialMoney(part(composite.getCredentialMoney(), rate, givenRate, last, true));
		share.setMoneyFromCustomerPoint(part(composite.getMoneyFromCustomerPoint(), rate, givenRate, last, true));
		share.setCustomerPoint(part(composite.getCustomerPoint(), rate, givenRate, last, false));
		return share;
	}

	private static BigDecimal part(BigDecimal value, BigDecimal rate, BigDecimal givenRate, boolean last, boolean money) {
		if (value == null) {
			return null;
		}
		BigDecimal given = value.multiply(givenRate);
		given = money ? DecimalUtil.roundMoney(given) : DecimalUtil.roundPoint(given);
		if (last) {
			return value.subtract(given);
		}
		BigDecimal result = value.multiply(rate);
		return (money ? DecimalUtil.roundMoney(result) : DecimalUtil.roundPoint(result)).subtract(given);
	}

	// ===================== filters =====================

	/**
	 * Lines that may still take the given model: those not yet carrying a composite of it.
	 */
	public static List<BasketItem> filterByModel(List<BasketItem> basketItems, DiscountModel discountModel) {
		List<BasketItem> result = new ArrayList<BasketItem>();
		for (BasketItem basketItem : basketItems) {
			if (!basketItem.hasDiscountModel(discountModel)) {
				result.add(basketItem);
			}
		}
		return result;
	}

	/**
	 * Lines that carry none of the given models (the model itself and the ones combined with it).
	 */
	public static List<BasketItem> filterByModels(List<BasketItem> basketItems, DiscountModel discountModel, List<DiscountModel> discountModels) {
		List<BasketItem> result = new ArrayList<BasketItem>();
		for (BasketItem basketItem : basketItems) {
			if (discountModel != null && basketItem.hasDiscountModel(discountModel)) {
				continue;
			}
			boolean carries = false;
			if (discountModels != null) {
				for (DiscountModel model : discountModels) {
					if (basketItem.hasDiscountModel(model)) {
						carries = true;
						break;
					}
				}
			}
			if (!carries) {
				result.add(basketItem);
			}
		}
		return result;
	}

	/**
	 * Lines that already carry a composite of the given model.
	 */
	public static List<BasketItem> filterItemsWithModel(List<BasketItem> basketItems, DiscountModel discountModel) {
		List<BasketItem> result = new ArrayList<BasketItem>();
		for (BasketItem basketItem : basketItems) {
			if (basketItem.hasDiscountModel(discountModel)) {
				result.add(basketItem);
			}
		}
		return result;
	}

	/**
	 * Lines the shopping card may pay for (its category bases and product selection rule).
	 */
	public static List<BasketItem> filterByCard(List<BasketItem> basketItems, ShoppingCard shoppingCard) {
		List<BasketItem> result = new ArrayList<BasketItem>();
		for (BasketItem basketItem : basketItems) {
			if (shoppingCard.canPayFor(basketItem)) {
				result.add(basketItem);
			}
		}
		return result;
	}

	public static List<BasketItem> getCardItems(List<BasketItem> basketItems, ShoppingCard shoppingCard) {
		return filterByCard(basketItems, shoppingCard);
	}

	public static List<BasketItem> filterByShoppingCard(List<BasketItem> basketItems, ShoppingCard shoppingCard) {
		return filterByCard(basketItems, shoppingCard);
	}

	public static List<BasketItem> filterByProductUid(List<BasketItem> basketItems, long productUid) {
		List<BasketItem> result = new ArrayList<BasketItem>();
		for (BasketItem basketItem : basketItems) {
			if (basketItem.getProductUid() == productUid) {
				result.add(basketItem);
			}
		}
		return result;
	}

	public static List<BasketItem> getItemsByProductUid(List<BasketItem> basketItems, long productUid) {
		return filterByProductUid(basketItems, productUid);
	}

	public static List<BasketItem> filterBySerial(List<BasketItem> basketItems, long productUid) {
		return filterByProductUid(basketItems, productUid);
	}

	public static List<BasketItem> findItems(List<BasketItem> basketItems, long productUid) {
		return filterByProductUid(basketItems, productUid);
	}

	/**
	 * The first line of the product, or null.
	 */
	public static BasketItem findByProductUid(List<BasketItem> basketItems, long productUid) {
		for (BasketItem basketItem : basketItems) {
			if (basketItem.getProductUid() == productUid) {
				return basketItem;
			}
		}
		return null;
	}

	public static BasketItem findItem(List<BasketItem> basketItems, long productUid) {
		return findByProductUid(basketItems, productUid);
	}

	/**
	 * The product uids of the lines, each once, in basket order.
	 */
	public static List<Long> getProductUids(List<BasketItem> basketItems) {
		List<Long> result = new ArrayList<Long>();
		for (BasketItem basketItem : basketItems) {
			if (!result.contains(basketItem.getProductUid())) {
				result.add(basketItem.getProductUid());
			}
		}
		return result;
	}

	public static List<Long> collectProductUids(List<BasketItem> basketItems) {
		return getProductUids(basketItems);
	}

	/**
	 * Each product uid of the lines mapped to itself, for quick "is it in the basket" checks.
	 */
	public static Map<Long, Long> mapProductUids(List<BasketItem> basketItems) {
		Map<Long, Long> result = new LinkedHashMap<Long, Long>();
		for (BasketItem basketItem : basketItems) {
			result.put(basketItem.getProductUid(), basketItem.getProductUid());
		}
		return result;
	}

	/**
	 * The lines grouped by product uid, groups in order of first appearance.
	 */
	public static Map<Long, List<BasketItem>> groupByProductUid(List<BasketItem> basketItems) {
		Map<Long, List<BasketItem>> result = new LinkedHashMap<Long, List<BasketItem>>();
		for (BasketItem basketItem : basketItems) {
			List<BasketItem> list = result.get(basketItem.getProductUid());
			if (list == null) {
				list = new ArrayList<BasketItem>();
				result.put(basketItem.getProductUid(), list);
			}
			list.add(basketItem);
		}
		return result;
	}

	// ===================== sums =====================

	public static BigDecimal sumQuantity(List<BasketItem> basketItems) {
		BigDecimal total = BigDecimal.ZERO;
		for (BasketItem basketItem : basketItems) {
			total = total.add(basketItem.getQuantity());
		}
		return total;
	}

	/**
	 * The quantity of each product over its lines.
	 */
	public static Map<Long, BigDecimal> sumQuantityByProductUid(List<BasketItem> basketItems) {
		Map<Long, BigDecimal> result = new LinkedHashMap<Long, BigDecimal>();
		for (BasketItem basketItem : basketItems) {
			BigDecimal quantity = result.get(basketItem.getProductUid());
			result.put(basketItem.getProductUid(), quantity == null ? basketItem.getQuantity() : quantity.add(basketItem.getQuantity()));
		}
		return result;
	}

	/** 折后金额 (without service fee) of the lines in the mode; null counts goods and every fee. */
	public static BigDecimal getTotalMoney(DiscountMode discountMode, List<BasketItem> basketItems) {
		BigDecimal total = BigDecimal.ZERO;
		for (BasketItem basketItem : basketItems) {
			total = total.add(basketItem.getTotalMoney(discountMode));
		}
		return total;
	}

	public static BigDecimal getTotalMoneyWithTax(DiscountMode discountMode, List<BasketItem> basketItems) {
		BigDecimal total = BigDecimal.ZERO;
		for (BasketItem basketItem : basketItems) {
			total = total.add(basketItem.getTotalMoneyWithTax(discountMode));
		}
		return total;
	}

	public static BigDecimal getTotalMoneyWithoutTax(DiscountMode discountMode, List<BasketItem> basketItems) {
		BigDecimal total = BigDecimal.ZERO;
		for (BasketItem basketItem : basketItems) {
			total = total.add(basketItem.getTotalMoneyWithoutTax(discountMode));
		}
		return total;
	}

	public static BigDecimal getTotalOriginalMoneyWithTax(DiscountMode discountMode, List<BasketItem> basketItems) {
		BigDecimal total = BigDecimal.ZERO;
		for (BasketItem basketItem : basketItems) {
			total = total.add(basketItem.getTotalOriginalMoneyWithTax(discountMode));
		}
		return total;
	}

	public static BigDecimal getTotalOriginalMoneyWithoutTax(DiscountMode discountMode, List<BasketItem> basketItems) {
		BigDecimal total = BigDecimal.ZERO;
		for (BasketItem basketItem : basketItems) {
			total = total.add(basketItem.getTotalOriginalMoneyWithoutTax(discountMode));
		}
		return total;
	}

	public static BigDecimal getTotalTaxMoney(DiscountMode discountMode, List<BasketItem> basketItems) {
		BigDecimal total = BigDecimal.ZERO;
		for (BasketItem basketItem : basketItems) {
			total = total.add(basketItem.getTotalTaxMoney(discountMode));
		}
		return total;
	}

	/** Money that takes part in promotions. */
	public static BigDecimal getTotalAmount(List<BasketItem> basketItems) {
		return getTotalMoney(DiscountMode.Enjoy_Promotion, basketItems);
	}

	public static BigDecimal sumAllMoney(List<BasketItem> basketItems) {
		return getTotalMoney(DiscountMode.Enjoy_Promotion, basketItems);
	}

	/** Goods and every fee, whatever their promotion flag. */
	public static BigDecimal sumMoney(List<BasketItem> basketItems) {
		return getTotalMoney(null, basketItems);
	}

	public static BigDecimal sumMoney(DiscountMode discountMode, List<BasketItem> basketItems) {
		return getTotalMoney(discountMode, basketItems);
	}

	public static BigDecimal sumMoneyByMode(DiscountMode discountMode, List<BasketItem> basketItems) {
		return getTotalMoney(discountMode, basketItems);
	}

	public static BigDecimal sumAmount(DiscountMode discountMode, List<BasketItem> basketItems) {
		return getTotalMoney(discountMode, basketItems);
	}

	public static BigDecimal sumTotalMoney(DiscountMode discountMode, List<BasketItem> basketItems) {
		return getTotalMoney(discountMode, basketItems);
	}

	/** Discounted money, as DiscountedBasket.getTotalMoney. */
	public static BigDecimal sumGross(DiscountMode discountMode, List<BasketItem> basketItems) {
		return getTotalMoney(discountMode, basketItems);
	}

	/** Discounted money with the tax that is collected on top. */
	public static BigDecimal sumSubtotal(DiscountMode discountMode, List<BasketItem> basketItems) {
		return getTotalMoneyWithTax(discountMode, basketItems);
	}

	/** Discounted money without tax: the service fee base when the fee follows the discount result. */
	public static BigDecimal sumNet(DiscountMode discountMode, List<BasketItem> basketItems) {
		return getTotalMoneyWithoutTax(discountMode, basketItems);
	}

	/** Original money without tax: the service fee base otherwise. */
	public static BigDecimal sumAfterDiscount(DiscountMode discountMode, List<BasketItem> basketItems) {
		return getTotalOriginalMoneyWithoutTax(discountMode, basketItems);
	}

	/** Tax on the discounted lines. */
	public static BigDecimal sumDiscount(DiscountMode discountMode, List<BasketItem> basketItems) {
		return getTotalTaxMoney(discountMode, basketItems);
	}

	/**
	 * The discounted sell money of the lines that can carry a rounding or fee difference: lines
	 * with money left, fixed-price lines excepted.
	 */
	public static BigDecimal sumRoundableSellMoney(List<BasketItem> basketItems) {
		BigDecimal total = BigDecimal.ZERO;
		for (BasketItem basketItem : basketItems) {
			BigDecimal money = basketItem.getSellMoneyAfterDiscount();
			if (money == null || money.compareTo(BigDecimal.ZERO) <= 0 || basketItem.isFixPrice()) {
				continue;
			}
			total = total.add(money);
		}
		return total;
	}

	// ===================== text =====================

	/**
	 * Reads "productUid:quantity" entries separated by ';' or ',' (also '|'), as the promotion
	 * tables store them, into lines holding only product uid and quantity. Blank text gives none.
	 */
	public static List<BasketItem> splitProductsAndCount(String productsAndCount) {
		List<BasketItem> result = new ArrayList<BasketItem>();
		for (Map.Entry<Long, BigDecimal> entry : parseDecimalMap(productsAndCount).entrySet()) {
			BasketItem basketItem = new BasketItem();
			basketItem.setProductUid(entry.getKey());
			basketItem.setQuantity(entry.getValue());
			result.add(basketItem);
		}
		return result;
	}

	public static List<BasketItem> parseBasketItems(String text) {
		return splitProductsAndCount(text);
	}

	/**
	 * "key:value" entries (':' or '=' inside, ';' ',' or '|' between) into an ordered map. A
	 * repeated key adds up. Entries that do not parse are skipped.
	 */
	public static Map<Long, BigDecimal> parseDecimalMap(String text) {
		Map<Long, BigDecimal> result = new LinkedHashMap<Long, BigDecimal>();
		if (text == null || text.trim().isEmpty()) {
			return result;
		}
		String[] entries = text.trim().split("[;,|]");
		for (String entry : entries) {
			String[] pair = entry.trim().split("[:=]");
			if (pair.length != 2) {
				continue;
			}
			try {
				Long key = Long.valueOf(pair[0].trim());
				BigDecimal value = new BigDecimal(pair[1].trim());
				BigDecimal old = result.get(key);
				result.put(key, old == null ? value : old.add(value));
			} catch (NumberFormatException e) {
				// not a number pair: skipped
			}
		}
		return result;
	}
}
