/*
 * Turns a scanned 13- or 18-character scale barcode into a product lookup plus weight and quantity
 * values, following the layout named by AppSettings.scaleModelName. parseBarcode checks the length
 * against that layout, cuts out the product code, queries ProductDao, then reads the numeric
 * fields at fixed offsets. Every rejection returns null, and any cursor already opened is closed
 * first. A non-null ParsedBarcode is the only way the cursor leaves the method, and the caller
 * then owns it and must close it.
 */
package app.common.util;

import android.database.Cursor;

import cn.valririo.www.database.ProductDao;
import app.util.NumberUtils;
import app.util.ProductFactory;

import app.log.Logger;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;

import java.math.BigDecimal;

public class ScaleBarcodeParser {

    /**
     * Result holder; cursor is still open, and weight or quantity is null when the active layout
     * carries no such field.
     */
    public static class ParsedBarcode {
        public Cursor cursor;
        public BigDecimal weight;
        public BigDecimal quantity;
        public String realBarcode;
    }

    /**
     * Returns null for a null or wrong-length barcode, a layout that forbids the length, no
     * product match, or an unparsable or non-positive number; the number failures also show the
     * scale_barcode_error toast on activity.
     */
    public static ParsedBarcode parseBarcode(String barcode, BaseActivity activity) {
        String[] formats = ProductFactory.getBarcodeFormats();
        // When the configured model equals the first entry of getBarcodeFormats, nothing is parsed
        // or looked up.
        if (formats[0].equals(AppSettings.scaleModelName)) {
            return null;
        }

        String barcodeBody;
        int barcodeLen;

        if (barcode != null && (barcode.length() == 13 || barcode.length() == 18)) {
            if ("FFWWWWWEEEEEC".equals(AppSettings.scaleModelName)
                    || "FFWWWWWNNNNNC".equals(AppSettings.scaleModelName)) {
                if (barcode.length() == 18) {
                    return null;
                }
            } else if ("FFWWWWWNNNNNEEEEEC".equals(AppSettings.scaleModelName)
                    || "FFWWWWWEEEEENNNNNC".equals(AppSettings.scaleModelName)) {
                if (barcode.length() == 13) {
                    return null;
                }
            }

            // The default product code is the five characters after the two-character prefix, e.g.
            // "2112345001505" gives "12345"; the final character is never read.
            barcodeBody = barcode.substring(2, 7);
            barcodeLen = 1;
            String printerName = AppSettings.kitchenPrinterName;
            // matches() needs the whole name to fit, so "1-07" qualifies but "A1-07" does not;
            // this branch keeps the same five characters and changes only the length flag passed
            // to the query.
            if (printerName != null && printerName.matches("1-\\d\\d$")) {
                barcodeBody = barcode.substring(2, 7);
                barcodeLen = 4;
            } else if (AppSettings.wxPayEnabled) {
                barcodeBody = barcode.substring(0, 7);
                barcodeLen = 4;
            }

            Logger.printChunked("realBarcode = " + barcodeBody);
            Cursor cursor = ProductDao.getInstance().queryCursorByBarcode(barcodeBody, barcodeLen, RamState.sessionData.saleMode);

            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }

            // Characters 7 to 11 form the first numeric field in both lengths, and 18-character
            // codes add a second at 12 to 16; for "2112345001505" this is "00150", parsed as 150.
            String weightStr = barcode.substring(7, 12);
            String quantityStr = null;
            if (barcode.length() == 18) {
                quantityStr = barcode.substring(12, 17);
            }

            BigDecimal weight;
            BigDecimal quantity;

            if ("FFWWWWWEEEEEC".equals(AppSettings.scaleModelName)) {
                try {
                    weight = new BigDecimal(weightStr);
                    quantity = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.showToastRes(R.string.scale_barcode_error);
                    cursor.close();
                    return null;
                }
            } else if ("FFWWWWWNNNNNC".equals(AppSettings.scaleModelName)
                    || "FFWWWWWNNNNNEEEEEC".equals(AppSettings.scaleModelName)) {
                try {
                    quantity = new BigDecimal(weightStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.showToastRes(R.string.scale_barcode_error);
                    cursor.close();
                    return null;
                }

                if (quantityStr != null) {
                    try {
                        weight = new BigDecimal(quantityStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.showToastRes(R.string.scale_barcode_error);
                        cursor.close();
                        return null;
                    }
                } else {
                    weight = null;
                }
            } else if ("FFWWWWWEEEEENNNNNC".equals(AppSettings.scaleModelName)) {
                try {
                    weight = new BigDecimal(weightStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.showToastRes(R.string.scale_barcode_error);
                    cursor.close();
                    return null;
                }

                if (quantityStr != null) {
                    try {
                        quantity = new BigDecimal(quantityStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.showToastRes(R.string.scale_barcode_error);
                        cursor.close();
                        return null;
                    }
                } else {
                    quantity = null;
                }
            } else {
                weight = null;
                quantity = null;
            }

            // && binds tighter than ||, so each value is tested only when present; zero, or a
            // signed field such as "-0001" that BigDecimal accepts, is rejected here on the raw
            // integers before scaling.
            if (weight != null && weight.compareTo(BigDecimal.ZERO) <= 0
                    || quantity != null && quantity.compareTo(BigDecimal.ZERO) <= 0) {
                activity.showToastRes(R.string.scale_barcode_error);
                cursor.close();
                return null;
            }

            if (weight != null) {
                weight = weight.divide(NumberUtils.ONE_HUNDRED);
            }
            if (quantity != null) {
                quantity = quantity.divide(NumberUtils.THOUSAND);
            }

            ParsedBarcode result = new ParsedBarcode();
            result.cursor = cursor;
            result.weight = weight;
            result.quantity = quantity;
            result.realBarcode = barcodeBody;
            return result;
        }

        return null;
    }
}
