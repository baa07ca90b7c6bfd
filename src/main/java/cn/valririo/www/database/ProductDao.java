package cn.valririo.www.database;

import android.database.Cursor;

import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

import java.util.List;

/**
 * The product table's DAO under the name most callers use. All queries are those of
 * ProductManager; the methods here are the names callers use for them, plus the scale-barcode
 * lookup.
 */
public class ProductDao extends ProductManager {

    private static ProductDao instance;

    protected ProductDao() {
        super();
    }

    public static synchronized ProductDao getInstance() {
        if (instance == null) {
            instance = new ProductDao();
        }
        return instance;
    }

    // ---- single products ----

    /** Product with this uid (enabled or not), or null. */
    public SdkProduct queryByUid(long productUid) {
        return getProductByUid(productUid);
    }

    public SdkProduct queryProductByUid(long productUid) {
        return getProductByUid(productUid);
    }

    public SdkProduct getByUid(long productUid) {
        return getProductByUid(productUid);
    }

    public SdkProduct findByUid(long productUid) {
        return getProductByUid(productUid);
    }

    /** Enabled product with this barcode, or null. */
    public SdkProduct queryByBarcode(String barcode) {
        return getProductByBarcode(barcode);
    }

    /** Earliest-created product matching the selection, or null. */
    public SdkProduct queryFirst(String selection, String[] selectionArgs) {
        return searchOneProduct(selection, selectionArgs);
    }

    public SdkProduct findFirst(String selection, String[] selectionArgs) {
        return searchOneProduct(selection, selectionArgs);
    }

    public SdkProduct querySingle(String selection, String[] selectionArgs) {
        return searchOneProduct(selection, selectionArgs);
    }

    /** Enabled product with this barcode exists (case-insensitive). */
    public boolean barcodeExists(String barcode) {
        return existsBarcode(barcode);
    }

    public boolean existsByBarcode(String barcode) {
        return existsBarcode(barcode);
    }

    // ---- lists ----

    public List<SdkProduct> query(String selection, String[] selectionArgs) {
        return queryProducts(selection, selectionArgs);
    }

    public List<SdkProduct> queryByUids(List<Long> productUids) {
        return queryProductsByUids(productUids);
    }

    /** Enabled products of the categories for the sale channel; excludeNoStock drops those out of stock. */
    public List<SdkProduct> queryByCategory(int channelType, boolean excludeNoStock, long... categoryUids) {
        return queryProductsByCategories(channelType, excludeNoStock, categoryUids);
    }

    /** Keyword search, see searchProductsDefault. */
    public List<SdkProduct> search(String key, int productSearchType, int limit, int channelType) {
        return searchProductsDefault(key, productSearchType, limit, channelType);
    }

    /** One page of enabled products, see searchProductsPaged. */
    public List<SdkProduct> searchProducts(int offset, int size, List<Long> productUids, List<Long> categoryUids) {
        return searchProductsPaged(offset, size, productUids, categoryUids);
    }

    /** Pass products shown in the shop, as sale models. */
    public List<Product> queryPassProducts() {
        return getPassProductList();
    }

    // ---- cursors ----

    public Cursor queryByCategoryUids(List<Long> categoryUids) {
        return queryProductCursor(categoryUids);
    }

    public Cursor queryCtgProductCursor(List<Long> categoryUids) {
        return queryProductCursor(categoryUids);
    }

    public Cursor queryFlowProducts(List<Long> categoryUids) {
        return queryProductCursor(categoryUids);
    }

    /** Products for stock taking, see queryProductPlanCursor. */
    public Cursor queryCheckProducts(Long planUid, Long participantUid, boolean queryUpdateStock, List<Long> uids) {
        return queryProductPlanCursor(planUid, participantUid, queryUpdateStock, uids);
    }

    /**
     * Enabled products for a scale barcode. key is the product code cut from the barcode. With
     * keyLength 1 the code must equal the product barcode; with a larger keyLength a product
     * whose barcode ends with the code matches too. Rows are whole product rows, so
     * cursorToSdkProduct can read them. user is the logged-in user (products are not
     * split by user in the local table).
     */
    public Cursor queryCursorByBarcode(String key, int keyLength, Object user) {
        if (keyLength > 1) {
            return DatabaseHolder.getDatabase().query("product", null,
                    "enable=1 AND (barcode=? OR barcode LIKE ?)",
                    new String[]{key, "%" + key}, null, null, "createdDatetime");
        }
        return DatabaseHolder.getDatabase().query("product", null, "enable=1 AND barcode=?",
                new String[]{key}, null, null, "createdDatetime");
    }

    public SdkProduct cursorToSdkProduct(Cursor cursor) {
        return readProductDefault(cursor);
    }

    /** Sale model of the cursor's current row. */
    public Product fromCursor(Cursor cursor) {
        return readProductModel(cursor);
    }

    public SdkProduct cursorToProduct(Cursor cursor, boolean readCategory) {
        return readProduct(cursor, readCategory);
    }

    // ---- categories ----

    /** Uids of every descendant category (not the category itself). */
    public List<Long> getChildCategoryUids(long categoryUid) {
        return getAllChildCategoryUids(categoryUid);
    }

    public List<Long> findChildCategoryUids(long categoryUid) {
        return getAllChildCategoryUids(categoryUid);
    }

    public List<Long> getChildUids(long categoryUid) {
        return getAllChildCategoryUids(categoryUid);
    }

    /** Number of enabled products directly in the category. */
    public long countByCategory(long categoryUid) {
        return countProductsInCategory(categoryUid);
    }

    public long countByUid(long categoryUid) {
        return countProductsInCategory(categoryUid);
    }

    // ---- writes ----

    public void saveProducts(SdkProduct[] sdkProducts, int searchType, boolean saveImage) {
        insertProducts(sdkProducts, searchType, saveImage);
    }

    /** Reloads the stock of the product model from the table. */
    public void refreshProduct(Product product) {
        refreshModelStock(product);
    }

    public void refreshProductCache(SdkProduct sdkProduct) {
        refreshProductStock(sdkProduct);
    }

    // ---- further names used by callers ----

    public SdkProduct findSdkProduct(long productUid) {
        return getProductByUid(productUid);
    }

    public List<SdkProduct> queryProducts(String selection, String[] selectionArgs, String orderBy) {
        return queryProductsOrdered(selection, selectionArgs, orderBy);
    }

    public List<SdkProduct> queryList(String selection, String[] selectionArgs) {
        return queryProducts(selection, selectionArgs);
    }

    public List<SdkProduct> queryByWhere(String selection, String[] selectionArgs) {
        return queryProducts(selection, selectionArgs);
    }

    /** Cursor of enabled products in the categories, see queryProductCursor. */
    public Cursor queryProducts(List<Long> categoryUids) {
        return queryProductCursor(categoryUids);
    }

    /** Keyword/barcode search cursor over shown categories, see queryCategoryProductCursor. */
    public Cursor searchByBarcode(String key, int productSearchType, int channelType) {
        return queryCategoryProductCursor(key, productSearchType, channelType);
    }

    public Cursor queryByBarcode(String key, int productSearchType, int channelType) {
        return queryCategoryProductCursor(key, productSearchType, channelType);
    }

    /** Sale model of the cursor's current row. */
    public Product cursorToProduct(Cursor cursor) {
        return readProductModel(cursor);
    }

    public Product readProduct(Cursor cursor) {
        return readProductModel(cursor);
    }

    public SdkProduct readSdkProduct(Cursor cursor) {
        return readProductDefault(cursor);
    }

    /** Writes the stock values of the cursor's rows into the product table. */
    public void updateByCursor(Cursor cursor) {
        updateStockFromCursor(cursor);
    }

    /** Reloads the stock of the product from the table. */
    public void refreshSdkProduct(SdkProduct sdkProduct) {
        refreshProductStock(sdkProduct);
    }

    /** Number of enabled products directly in the category. */
    public Long getCategoryAmount(Long categoryUid) {
        return countProductsInCategory(categoryUid);
    }

    /** Inserts or updates the product by uid; searchType as in updateProduct. */
    public synchronized void saveProduct(SdkProduct product, int searchType) {
        if (product.getUid() == 0) {
            return;
        }
        if (DatabaseHolder.countRows("product", "uid=?", new String[]{product.getUid() + ""}) > 0) {
            updateProductValues(product, searchType, true);
        } else {
            insertProductWithImages(product, searchType);
        }
    }

    /** Search cursor by attribute / barcode key, see queryCategoryProductCursor. */
    public Cursor queryByAttribute(String key, int productSearchType, int channelType) {
        return queryCategoryProductCursor(key, productSearchType, channelType);
    }

    /** Search cursor limited to one category (-999: all), see queryProductCursorByCategory. */
    public Cursor queryByBarcode(String key, int productSearchType, long categoryUid, int channelType) {
        return queryProductCursorByCategory(key, productSearchType, categoryUid, channelType);
    }
}
