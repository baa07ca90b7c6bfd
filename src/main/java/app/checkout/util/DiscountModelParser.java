/*
 * Forwards the rule type-code helpers to DiscountModelTypeParser; the two parse methods and the
 * first two matchesModelType overloads are the same call under different names.
 */
package app.checkout.util;

import cn.garravan.valririo.checkout.util.DiscountModelTypeParser;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountModelType;

/**
 * The promotion type codes of the app.checkout rules, read as DiscountModelTypeParser reads them.
 */
public class DiscountModelParser {

    private DiscountModelParser() {
    }

    public static DiscountModelType parseType(String code) {
        return DiscountModelTypeParser.parse(code);
    }

    public static DiscountModelType parseModelType(String code) {
        return DiscountModelTypeParser.parse(code);
    }

    public static boolean matchesModelType(BasketItem basketItem, DiscountModelType type) {
        return DiscountModelTypeParser.matches(basketItem, type);
    }

    public static boolean matchesModelType(DiscountModelType type, String code) {
        return DiscountModelTypeParser.matchesType(type, code);
    }

    /**
     * Compares by reference, and a null type never matches, even when other is also null.
     */
    public static boolean matchesModelType(DiscountModelType type, DiscountModelType other) {
        return type != null && type == other;
    }
}
