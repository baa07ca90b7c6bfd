/*
 * Holds a gift promotion on top of PromotionSnapshot. Its product and scope lists are kept as text
 * and parsed on demand with BasketItemSplitter.parseDecimalMap. Each derived getter parses again
 * on every call, so the texts remain the only stored form and a setter's change shows up at once.
 * The selection texts are read only through their first entry: its key as a scope uid and its
 * value as a count. getQuorumQuantity sums the basket product quantities.
 */
package cn.garravan.valririo.checkout.discount.request;

import cn.garravan.valririo.checkout.util.BasketItemSplitter;
import java.math.BigDecimal;
import java.util.Map;

/**
 * 买赠促销: buying the basket products (or a count from a basket scope) gives the gift products
 * (or a count from a gift scope). The "...AndCount" texts hold productUid:quantity entries; the
 * selection texts hold scopeUid:count.
 */
public class GiftPromotionRule extends PromotionSnapshot {
	private String basketProductsAndCount;
	private String giftProductsAndCount;
	private String basketSelectionAndCount;
	private String giftSelectionAndCount;
	private BigDecimal requireItemsQuorumQuantity;
	private BigDecimal giftItemsQuorumQuantity;
	private Integer limitTimes;

	public String getBasketProductsAndCount() {
		return basketProductsAndCount;
	}

	public void setBasketProductsAndCount(String basketProductsAndCount) {
		this.basketProductsAndCount = basketProductsAndCount;
	}

	public String getGiftProductsAndCount() {
		return giftProductsAndCount;
	}

	public void setGiftProductsAndCount(String giftProductsAndCount) {
		this.giftProductsAndCount = giftProductsAndCount;
	}

	public String getBasketSelectionAndCount() {
		return basketSelectionAndCount;
	}

	public void setBasketSelectionAndCount(String basketSelectionAndCount) {
		this.basketSelectionAndCount = basketSelectionAndCount;
	}

	public String getGiftSelectionAndCount() {
		return giftSelectionAndCount;
	}

	public void setGiftSelectionAndCount(String giftSelectionAndCount) {
		this.giftSelectionAndCount = giftSelectionAndCount;
	}

	public BigDecimal getRequireItemsQuorumQuantity() {
		return requireItemsQuorumQuantity;
	}

	public void setRequireItemsQuorumQuantity(BigDecimal requireItemsQuorumQuantity) {
		this.requireItemsQuorumQuantity = requireItemsQuorumQuantity;
	}

	public BigDecimal getGiftItemsQuorumQuantity() {
		return giftItemsQuorumQuantity;
	}

	public void setGiftItemsQuorumQuantity(BigDecimal giftItemsQuorumQuantity) {
		this.giftItemsQuorumQuantity = giftItemsQuorumQuantity;
	}

	public Integer getLimitTimes() {
		return limitTimes;
	}

	public void setLimitTimes(Integer limitTimes) {
		this.limitTimes = limitTimes;
	}

	/**
	 * Lets a primitive int argument pick this overload without boxing at the call site; both
	 * overloads store the same Integer.
	 */
	public void setLimitTimes(int limitTimes) {
		this.limitTimes = limitTimes;
	}

	public Map<Long, BigDecimal> getBasketProductQuantities() {
		return BasketItemSplitter.parseDecimalMap(basketProductsAndCount);
	}

	public Map<Long, BigDecimal> getGiftProductQuantities() {
		return BasketItemSplitter.parseDecimalMap(giftProductsAndCount);
	}

	public Long getBasketScopeUid() {
		return firstKey(basketSelectionAndCount);
	}

	public BigDecimal getBasketSelectCount() {
		return firstValue(basketSelectionAndCount);
	}

	public Long getGiftScopeUid() {
		return firstKey(giftSelectionAndCount);
	}

	public BigDecimal getGiftSelectCount() {
		return firstValue(giftSelectionAndCount);
	}

	/**
	 * The units one use needs: the basket product quantities added up, or null when the rule
	 * names no basket products.
	 */
	public BigDecimal getQuorumQuantity() {
		Map<Long, BigDecimal> quantities = getBasketProductQuantities();
		// Returns null, not zero, so callers can tell a rule without basket products apart from
		// one whose quantities add up.
		if (quantities.isEmpty()) {
			return null;
		}
		BigDecimal total = BigDecimal.ZERO;
		// For example, entries with quantities 2 and 3 give a total of 5.
		for (BigDecimal quantity : quantities.values()) {
			total = total.add(quantity);
		}
		return total;
	}

	private static Long firstKey(String text) {
		Map<Long, BigDecimal> map = BasketItemSplitter.parseDecimalMap(text);
		// Which entry counts as first follows the iteration order of the map that parseDecimalMap
		// returns. An empty map yields null.
		return map.isEmpty() ? null : map.keySet().iterator().next();
	}

	private static BigDecimal firstValue(String text) {
		Map<Long, BigDecimal> map = BasketItemSplitter.parseDecimalMap(text);
		// An empty map yields ZERO rather than null, unlike firstKey. So with no selection text,
		// getBasketScopeUid reads null while getBasketSelectCount reads 0.
		return map.isEmpty() ? BigDecimal.ZERO : map.values().iterator().next();
	}
}
