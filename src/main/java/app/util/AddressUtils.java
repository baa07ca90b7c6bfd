package app.util;

/**
 * A store address as printed on receipts: one line, with the separators the back office stores
 * between province, city and street ("广东省,深圳市|南山区 ...") and line breaks removed.
 */
public final class AddressUtils {

    private AddressUtils() {
    }

    public static String format(String address) {
        if (address == null) {
            return "";
        }
        return address.replaceAll("[\\r\\n]+", " ")
                .replaceAll("\\s*[,，|/]\\s*", "")
                .replaceAll("\\s{2,}", " ")
                .trim();
    }

    public static String formatAddress(String address) {
        return format(address);
    }
}
