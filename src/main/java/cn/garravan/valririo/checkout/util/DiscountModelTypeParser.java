package cn.garravan.valririo.checkout.util;

import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountModelType;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the promotion type codes the promotion tables carry into DiscountModelType. A code may be
 * the model type's own name in any case ("PROMOTION_GIFT", "promotion_gift"), the same without
 * separators ("promotionGift"), or the name of the promotion's table
 * ("promotionSecondProductHalfPrice"). Anything else is NONE.
 */
public class DiscountModelTypeParser {

	private static final Map<String, DiscountModelType> ALIASES = new HashMap<String, DiscountModelType>();

	static {
		for (DiscountModelType type : DiscountModelType.values()) {
			ALIASES.put(normalize(type.name()), type);
		}
		// promotion table names
		ALIASES.put("promotiongift", DiscountModelType.PROMOTION_GIFT);
		ALIASES.put("promotionproductdiscount", DiscountModelType.PROMOTION_PRODUCT_DISCOUNT);
		ALIASES.put("promotionsecondproducthalfprice", DiscountModelType.PROMOTION_PRODUCT_HALF_PRICE);
		ALIASES.put("promotionhalfprice", DiscountModelType.PROMOTION_PRODUCT_HALF_PRICE);
		ALIASES.put("promotionproductredemption", DiscountModelType.PROMOTION_PRODUCT_REDEMPTION);
		ALIASES.put("promotionredemption", DiscountModelType.PROMOTION_PRODUCT_REDEMPTION);
		ALIASES.put("promotioncombo", DiscountModelType.PROMOTION_COMBO);
		ALIASES.put("promotioncashback", DiscountModelType.PROMOTION_CASH_BACK);
		ALIASES.put("promotiongradientdiscount", DiscountModelType.PROMOTION_GRADIENT_DISCOUNT);
		ALIASES.put("customerpassproduct", DiscountModelType.CUSTOMER_PASS_PRODUCT_DISCOUNT);
		ALIASES.put("shoppingcardrule", DiscountModelType.SHOPPING_CARD);
		ALIASES.put("entirediscount", DiscountModelType.ENTIRE_DISCOUNT);
	}

	private DiscountModelTypeParser() {
	}

	private static String normalize(String code) {
		StringBuilder sb = new StringBuilder();
		for (char c : code.toCharArray()) {
			if (Character.isLetterOrDigit(c)) {
				sb.append(c);
			}
		}
		return sb.toString().toLowerCase(Locale.US);
	}

	/**
	 * Null, blank or unknown codes give NONE.
	 */
	public static DiscountModelType parse(String code) {
		if (code == null || code.trim().isEmpty()) {
			return DiscountModelType.NONE;
		}
		DiscountModelType type = ALIASES.get(normalize(code));
		return type == null ? DiscountModelType.NONE : type;
	}

	/**
	 * Whether the code names the given model type.
	 */
	public static boolean matchesType(DiscountModelType type, String code) {
		return type != null && type == parse(code);
	}

	/**
	 * Whether the line already carries a composite of the model type.
	 */
	public static boolean matches(BasketItem basketItem, DiscountModelType type) {
		return basketItem.getDiscountModelTypes().contains(type);
	}
}
