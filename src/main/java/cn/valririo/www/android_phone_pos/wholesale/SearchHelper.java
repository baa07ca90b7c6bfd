package cn.valririo.www.android_phone_pos.wholesale;

import android.database.Cursor;

import java.math.BigDecimal;

import app.common.util.ScaleBarcodeParser;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.database.ProductDao;

/**
 * Product lookup of a scanned or typed code. A scale barcode (weight/quantity in the code, see
 * {@link ScaleBarcodeParser}) is split first; otherwise the code is searched as barcode or name.
 * The caller owns (and must close) the result's cursor.
 */
public final class SearchHelper {

    /** productSearchType of a barcode/keyword search over the shown categories. */
    private static final int SEARCH_BY_CODE = 1;
    private static final int CHANNEL_ALL = 0;

    private SearchHelper() {
    }

    /** The products found for a code, with the quantity and amount a scale barcode carried. */
    public static class SearchResult {
        public Cursor cursor;
        /** The product code looked up (the product part of a scale barcode). */
        public String barcode;
        /** Quantity from a scale barcode, else null. */
        public BigDecimal barcodeQty;
        /** Weight or amount from a scale barcode, else null. */
        public BigDecimal barcodeAmount;
        public BigDecimal parsedQuantity;
        public BigDecimal parsedAmount;
        public BigDecimal attrIndex1;
        public BigDecimal attrIndex2;

        SearchResult(Cursor cursor, String barcode, BigDecimal qty, BigDecimal amount) {
            this.cursor = cursor;
            this.barcode = barcode;
            this.barcodeQty = qty;
            this.barcodeAmount = amount;
            this.parsedQuantity = qty;
            this.parsedAmount = amount;
            this.attrIndex1 = qty;
            this.attrIndex2 = amount;
        }
    }

    /** @return the result, or null for an empty code */
    public static SearchResult search(String code, BaseActivity activity) {
        if (code == null || code.trim().isEmpty()) {
            return null;
        }
        String key = code.trim();
        ScaleBarcodeParser.ParsedBarcode parsed = ScaleBarcodeParser.parseBarcode(key, activity);
        if (parsed != null && parsed.cursor != null) {
            String realBarcode = parsed.realBarcode != null ? parsed.realBarcode : key;
            return new SearchResult(parsed.cursor, realBarcode, parsed.quantity, parsed.weight);
        }
        Cursor cursor = ProductDao.getInstance().searchByBarcode(key, SEARCH_BY_CODE, CHANNEL_ALL);
        return new SearchResult(cursor, key, null, null);
    }

    public static SearchResult searchBarcode(String barcode, BaseActivity activity) {
        return search(barcode, activity);
    }
}
