package app.lib.core.dao;

import android.database.Cursor;

import app.data.dao.DatabaseHelper;

import cn.valririo.www.mo.SdkSaleProduct;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Products sold, summed from the local ticket items (table ticketitem; the tickets kept on this
 * terminal, i.e. those of the current shift): per product and attribute the quantity and amount,
 * with the product's barcode and category name. Refund lines carry negative quantities and
 * amounts, so they are netted out. Used by the shift handover to print its product list.
 */
public final class SaleProductTable {

    private static SaleProductTable instance;

    private SaleProductTable() {
    }

    public static synchronized SaleProductTable getInstance() {
        if (instance == null) {
            instance = new SaleProductTable();
        }
        return instance;
    }

    /**
     * The summed products, in the order they were first sold. selection/selectionArgs filter the
     * ticket items (columns of ticketitem, alias ti); null takes them all.
     */
    public List<SdkSaleProduct> querySaleProducts(String selection, String[] selectionArgs) {
        String sql = "SELECT ti.productUid, ti.name, ti.productAttribute1, ti.quantity, ti.totalAmount,"
                + " p.barcode, c.name"
                + " FROM ticketitem ti"
                + " LEFT JOIN product p ON p.uid = ti.productUid"
                + " LEFT JOIN category c ON c.uid = p.categoryUid"
                + (selection == null || selection.isEmpty() ? "" : " WHERE " + selection)
                + " ORDER BY ti.id";
        Map<String, SdkSaleProduct> byProduct = new LinkedHashMap<>();
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sql, selectionArgs);
        try {
            while (cursor.moveToNext()) {
                long productUid = cursor.getLong(0);
                String attr = cursor.getString(2);
                String key = productUid + "|" + (attr == null ? "" : attr);
                SdkSaleProduct product = byProduct.get(key);
                if (product == null) {
                    product = new SdkSaleProduct();
                    product.setProductUid(productUid);
                    product.setProductName(cursor.getString(1));
                    product.setAttr(attr);
                    product.setBarcode(cursor.getString(5));
                    product.setCategoryName(cursor.getString(6));
                    product.setQty(BigDecimal.ZERO);
                    product.setAmount(BigDecimal.ZERO);
                    byProduct.put(key, product);
                }
                product.setQty(product.getQty().add(decimal(cursor.getString(3))));
                product.setAmount(product.getAmount().add(decimal(cursor.getString(4))));
            }
        } finally {
            cursor.close();
        }
        return new ArrayList<>(byProduct.values());
    }

    private static BigDecimal decimal(String value) {
        if (value == null || value.trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }
}
