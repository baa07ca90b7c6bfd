package app.util;

import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Products from scale barcodes: the barcode layouts (F flag, W product code, E amount, N weight,
 * C check digit), the code rule for scale products, and weight unit conversion.
 */
public final class ProductFactory {

    /** Index 0 turns barcode parsing off; the others are the supported layouts. */
    private static final String[] BARCODE_FORMATS = {
            "不解析",
            "FFWWWWWEEEEEC",
            "FFWWWWWNNNNNC",
            "FFWWWWWNNNNNEEEEEC",
            "FFWWWWWEEEEENNNNNC"
    };

    private static final BigDecimal GRAMS_PER_KG = new BigDecimal(1000);

    private ProductFactory() {
    }

    public static String[] getBarcodeFormats() {
        return BARCODE_FORMATS.clone();
    }

    /** The scale setting chooses one of the barcode layouts. */
    public static String[] getScaleModelNames() {
        return getBarcodeFormats();
    }

    /** A cart line of qty; a known amount (from the barcode) replaces the computed one. */
    public static Product createProduct(SdkProduct sdkProduct, BigDecimal qty, BigDecimal amount) {
        Product product = new Product(sdkProduct, qty != null ? qty : BigDecimal.ONE);
        if (amount != null) {
            product.setAmount(amount);
        }
        return product;
    }

    /**
     * Why a barcode cannot be used for a scale product (the scale sends a 5-digit product code),
     * or null when it can.
     */
    public static String getScaleBarcodeError(String barcode) {
        if (barcode == null || barcode.isEmpty()) {
            return "电子秤商品条码不能为空";
        }
        if (!barcode.matches("\\d{5}")) {
            return "电子秤商品条码必须为5位数字";
        }
        return null;
    }

    /** qty followed by its unit, e.g. "1.5斤". */
    public static String formatQtyWithUnit(String unitName, BigDecimal qty) {
        return NumberUtils.formatDefault(qty) + (unitName == null ? "" : unitName);
    }

    /** A weight in kilograms expressed in unitName (斤, 两, 克/g, 磅/lb); other units keep kg. */
    public static BigDecimal convertUnit(String unitName, BigDecimal kg) {
        if (kg == null || unitName == null) {
            return kg;
        }
        String u = unitName.trim().toLowerCase();
        switch (u) {
            case "斤":
                return kg.multiply(new BigDecimal(2));
            case "两":
                return kg.multiply(new BigDecimal(20));
            case "克":
            case "g":
                return kg.multiply(GRAMS_PER_KG);
            case "磅":
            case "lb":
                return kg.multiply(GRAMS_PER_KG).divide(NumberUtils.GRAMS_PER_POUND, 5, RoundingMode.HALF_UP);
            default:
                return kg;
        }
    }

    public static Product buildProduct(SdkProduct sdkProduct, BigDecimal qty, BigDecimal amount) {
        return createProduct(sdkProduct, qty, amount);
    }

    public static String[] getScaleBarcodeOptions() {
        return getBarcodeFormats();
    }

    /** A price per kilogram expressed per unitName (see convertUnit). */
    public static BigDecimal getUnitPrice(String unitName, BigDecimal pricePerKg) {
        if (pricePerKg == null) {
            return null;
        }
        BigDecimal unitsPerKg = convertUnit(unitName, BigDecimal.ONE);
        if (unitsPerKg == null || unitsPerKg.signum() == 0) {
            return pricePerKg;
        }
        return pricePerKg.divide(unitsPerKg, 5, RoundingMode.HALF_UP);
    }
}
