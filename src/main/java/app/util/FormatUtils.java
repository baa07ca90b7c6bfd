package app.util;

/**
 * Quantity text on kitchen and order receipts: trailing zeros of the decimals are dropped
 * ("2.00" -> "2", "1.50" -> "1.5").
 */
public final class FormatUtils {

    private FormatUtils() {
    }

    public static String formatQuantity(String qty) {
        if (qty == null || qty.isEmpty()) {
            return "0";
        }
        return NumberUtils.trimTrailingZeros(qty.trim());
    }
}
