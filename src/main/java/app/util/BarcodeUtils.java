package app.util;

/**
 * Content for the barcodes printed on receipts (between the printer's ####ABCD ... DCBA####
 * markers). CODE128 carries printable ASCII only, so other text gives "" and no barcode is printed.
 */
public final class BarcodeUtils {

    private BarcodeUtils() {
    }

    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        String t = text.trim();
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            if (c < 0x20 || c > 0x7e) {
                return "";
            }
        }
        return t;
    }

    public static String encodeBarcode(String text) {
        return encode(text);
    }
}
