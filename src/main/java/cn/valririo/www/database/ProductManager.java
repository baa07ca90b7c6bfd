/*
 * Stores and reads product rows in the local WCDB SQLite database for the selling, stock-taking
 * and promotion screens. A lazily created singleton holds the database handle and a CategoryDao.
 * Its synchronized write methods look up an existing row by uid or barcode before inserting or
 * updating, and can also save product images through ProductImageDao. Read methods either map rows
 * to SdkProduct through readProduct and readProducts by fixed column position, or return raw
 * Cursors whose extra computed columns (lowPrice, highPrice, itemCnt, passProductUid)
 * fillProductModel turns into Product view models. The cachedCategory field is shared between
 * readProduct calls, and readProducts clears it after each list.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.RamState;
import app.log.Logger;
import app.checkout.sale.SellingManager;
import cn.valririo.www.mo.Product;
import app.util.DateUtil;
import cn.valririo.www.util.IndustryChecks;
import app.util.NumberUtils;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.vo.SdkSupplier;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ProductManager {

    /**
     * Built on the first getInstance call; the constructor is protected, so subclasses can still
     * create further instances.
     */
    private static ProductManager instance;

    /**
     * Used by readProduct and searchOneProduct to resolve each row's categoryUid into an
     * SdkCategory.
     */
    CategoryDao categoryDao;
    /**
     * Last category resolved by readProduct, reused for the next row when readCategory is true and
     * the uid matches, and reset to null by readProducts after each list; being an instance field
     * of the singleton, it is shared by every caller.
     */
    private SdkCategory cachedCategory = null;

    /**
     * Set in the constructor and again by createTable; searchProducts, searchProductCursorDetailed
     * and queryPassProductCursor instead fetch DatabaseHolder.getDatabase() at call time.
     */
    private SQLiteDatabase database;

    // 用于在查询未开启批次商品时返回NULL
    private String batchJoinSql = " LEFT JOIN (SELECT productUid AS batchProductUid, batchNo FROM productBatch WHERE enabled=1 GROUP BY batchProductUid) ON (pca.enableBatch=1 AND product.uid=batchProductUid) ";

    /**
     * Captures the CategoryDao singleton and whatever database handle DatabaseHolder has at the
     * moment of the first getInstance call.
     */
    protected ProductManager() {
        categoryDao = CategoryDao.getInstance();
        database = DatabaseHolder.getDatabase();
    }

    /**
     * Synchronized on the class, so concurrent first calls still produce a single instance.
     */
    public synchronized static ProductManager getInstance() {
        if (instance == null) {
            instance = new ProductManager();
        }

        return instance;
    }

    /**
     * Re-reads the handle from DatabaseHolder so later queries use the current database, then
     * creates the table and its indexes; every statement uses IF NOT EXISTS, so repeated calls
     * leave existing data untouched, and the method returns true whenever no statement throws.
     */
    public boolean createTable() {
        database = DatabaseHolder.getDatabase();

        // The column order here is a contract: readProduct and searchOneProduct read product.* by
        // position 0 to 37 (id, userId, name, barcode, ... attribute10). UNIQUE(uid) makes the
        // database reject a second row with the same uid. The productOrder default 9999999 is the
        // same number the ORDER BY clauses below use as the fallback for a missing
        // productoption.productOrder.
        database.execSQL("CREATE TABLE IF NOT EXISTS product (id INTEGER PRIMARY KEY AUTOINCREMENT,userId INTEGER,name TEXT,barcode TEXT,buyPrice decimal(10,5),sellPrice decimal(10,5),stock decimal(10,5),maxStock decimal(10,5),minStock decimal(10,5),pinyin TEXT,sellPrice2 decimal(10,5),customerPrice TEXT,productionDate TEXT,shelfLife INTEGER,attribute1 TEXT,attribute2 TEXT,attribute3 TEXT,attribute4 TEXT,isPoint INTEGER,isCustomerDiscount INTEGER,enable INTEGER,description TEXT,createdDatetime TEXT,updatedDatetime TEXT,isGift INTEGER,uid INTEGER,categoryUid INTEGER,supplierUid INTEGER,productOrder INTEGER default 9999999,iscaseproduct INTEGER default 0,quickTick INTEGER default 0,noStock INTEGER default 0,attribute5 TEXT,attribute6 TEXT,attribute7 TEXT,attribute8 TEXT,attribute9 TEXT,attribute10 TEXT,UNIQUE(uid));");

        // These indexes cover the columns this class filters or searches on: category, name,
        // barcode, pinyin and attribute4.
        database.execSQL("CREATE INDEX IF NOT EXISTS `categoryUidIdx` ON `product` (`categoryUid`);");

        database.execSQL("CREATE INDEX IF NOT EXISTS `nameIdx` ON `product` (`name`);");

        database.execSQL("CREATE INDEX IF NOT EXISTS `barcodeIdx` ON `product` (`barcode`);");

        database.execSQL("CREATE INDEX IF NOT EXISTS `pinyinIdx` ON `product` (`pinyin`);");

        database.execSQL("CREATE INDEX IF NOT EXISTS `attribute4Idx` ON `product` (`attribute4`);");

        return true;
    }

    // 插入
    public synchronized void insertProduct(SdkProduct sdkProduct, int searchType, boolean saveImage) {
        // Rows without a uid are never written, because every later lookup, update and image link
        // here keys on uid.
        if (sdkProduct.getUid() == 0) {
            return;
        }

        // searchType 0 skips the insert when a row with the same uid exists, and 1 skips it when
        // the barcode exists. Any other value inserts straight away and leaves duplicates to the
        // UNIQUE(uid) constraint. Example: uid 42 already stored and searchType 0, so the method
        // returns before building any values.
        if (searchType == 0) {
            List<SdkProduct> sdkProducts = queryProducts("uid=?", new String[]{sdkProduct.getUid() + ""});
            if (sdkProducts.size() > 0) {
                return;
            }
        } else if (searchType == 1) {
            List<SdkProduct> sdkProducts = queryProducts("barcode=?", new String[]{sdkProduct.getBarcode()});
            if (sdkProducts.size() > 0) {
                return;
            }
        }

        // Fills every column except id and productOrder, so new rows get the table default 9999999
        // for productOrder; userId is written as 0.
        ContentValues values = new ContentValues();
        values.put("userId", 0);

        values.put("name", sdkProduct.getName());

        Logger.debug("KKKKK barcode = " + sdkProduct.getBarcode());
        values.put("barcode", sdkProduct.getBarcode());
        // Prices and stock go through NumberUtils.formatForDb before storage; readProduct later
        // reads these columns back with getFloat.
        values.put("buyPrice", NumberUtils.formatForDb(sdkProduct.getBuyPrice()));

        values.put("sellPrice", NumberUtils.formatForDb(sdkProduct.getSellPrice()));
        values.put("stock", NumberUtils.formatForDb(sdkProduct.getStock()));
        values.put("maxStock", NumberUtils.formatForDb(sdkProduct.getMaxStock()));
        values.put("minStock", NumberUtils.formatForDb(sdkProduct.getMinStock()));

        values.put("pinyin", sdkProduct.getPinyin());
        values.put("sellPrice2", NumberUtils.formatForDb(sdkProduct.getSellPrice2()));
        values.put("customerPrice", NumberUtils.formatForDb(sdkProduct.getCustomerPrice()));

        values.put("productionDate", sdkProduct.getProductionDate());
        values.put("shelfLife", sdkProduct.getShelfLife());
        values.put("attribute1", sdkProduct.getAttribute1());
        values.put("attribute2", sdkProduct.getAttribute2());
        values.put("attribute3", sdkProduct.getAttribute3());
        values.put("attribute4", sdkProduct.getAttribute4());
        values.put("isPoint", sdkProduct.getIsPoint());
        values.put("isCustomerDiscount", sdkProduct.getIsCustomerDiscount());
        values.put("enable", sdkProduct.getEnable());
        values.put("description", sdkProduct.getDescription());
        values.put("createdDatetime", sdkProduct.getCreatedDatetime());
        values.put("updatedDatetime", sdkProduct.getUpdatedDatetime());
        values.put("isGift", sdkProduct.getIsGift());

        values.put("uid", sdkProduct.getUid());
        // An attached SdkCategory wins over the plain categoryUid field, so callers that set only
        // the object still get the right foreign key.
        long categoryUid = sdkProduct.getSdkCategory() == null ? sdkProduct.getCategoryUid() : sdkProduct.getSdkCategory().getUid();
        values.put("categoryUid", categoryUid);

        // A missing supplier is stored as 0, which readProduct maps back to a null SdkSupplier.
        long supplierUid = 0;
        SdkSupplier supplier = sdkProduct.getSdkSupplier();
        if (supplier != null) {
            supplierUid = supplier.getUid();
        }

        values.put("supplierUid", supplierUid);

        values.put("iscaseproduct", sdkProduct.getIsCaseProduct());
        values.put("quickTick", sdkProduct.getQuickTick());
        values.put("noStock", sdkProduct.getNoStock());
        values.put("attribute5", sdkProduct.getAttribute5());
        values.put("attribute6", sdkProduct.getAttribute6());
        values.put("attribute7", sdkProduct.getAttribute7());
        values.put("attribute8", sdkProduct.getAttribute8());
        values.put("attribute9", sdkProduct.getAttribute9());
        values.put("attribute10", sdkProduct.getAttribute10());

        // The insert result is not checked, so image handling below still runs even if the
        // database rejected the row.
        database.insert("product", null, values);

        // Images are replaced, not merged: every stored image for this uid is deleted first, then
        // each image on the product is linked back to it and saved. A null or empty image list
        // therefore leaves the product with no images at all.
        if (saveImage) {
            // 保存图片
            ProductImageDao productImageDao = ProductImageDao.getInstance();
            List<SdkProductImage> sdkProductImages = productImageDao.queryImages("productUid=?", new String[]{sdkProduct.getUid() + ""});
            for (SdkProductImage sdkProductImage : sdkProductImages) {
                productImageDao.delete(sdkProductImage);
            }

            sdkProductImages = sdkProduct.getSdkProductImages();
            Logger.debug("QQQQQQQ sdkProductImages = " + sdkProductImages);
            if (sdkProductImages != null && sdkProductImages.size() > 0) {
                for (SdkProductImage sdkProductImage : sdkProductImages) {
                    sdkProductImage.setSdkProduct(sdkProduct);
                    productImageDao.save(sdkProductImage);
                }
            }
        }
    }

    /**
     * Shorthand for insertProduct with image replacement turned on.
     */
    public synchronized void insertProductWithImages(SdkProduct sdkProduct, int searchType) {
        insertProduct(sdkProduct, searchType, true);
    }

    /**
     * A null or empty array returns before any transaction is opened.
     */
    public synchronized void insertProducts(SdkProduct[] sdkProducts, int searchType, boolean saveImage) {
        if (sdkProducts == null || sdkProducts.length == 0) {
            return;
        }

        // One transaction covers the whole batch; endTransaction in finally rolls it back unless
        // setTransactionSuccessful was reached, so an exception on any product discards all rows
        // inserted earlier in the same call.
        database.beginTransaction();
        try {
            for (SdkProduct sdkProduct : sdkProducts) {
                insertProduct(sdkProduct, searchType, saveImage);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Works on the stored row, not on the argument, so any unsaved field changes on the passed
     * product are neither used nor written.
     */
    public synchronized void toggleEnable(SdkProduct sdkProduct, int searchType) {
        if (sdkProduct.getUid() == 0) {
            return;
        }

        List<SdkProduct> sdkProducts = queryProducts("uid=?", new String[]{sdkProduct.getUid() + ""});
        if (sdkProducts.size() == 0) {
            return;
        }

        sdkProduct = sdkProducts.get(0);
        // -1 becomes 1 and any other value, including 0, becomes -1; the result is written back by
        // uid through updateProduct without images.
        sdkProduct.setEnable(sdkProduct.getEnable() == -1 ? 1 : -1);
        updateProduct(sdkProduct, 0);
    }

    // 更新
    public synchronized void updateProduct(SdkProduct sdkProduct, int searchType) {
        // Same as updateProductValues with image saving turned off.
        updateProductValues(sdkProduct, searchType, false);
    }

    // 更新
    public synchronized void updateProductValues(SdkProduct sdkProduct, int searchType, boolean saveImage) {
        // A uid of 0 is ignored, matching insertProduct.
        if (sdkProduct.getUid() == 0) {
            return;
        }

        // The existence check and the final UPDATE use the same key: uid for searchType 0, barcode
        // for 1. For any other searchType no row is updated, although images are still saved when
        // saveImage is true.
        if (searchType == 0) {
            List<SdkProduct> sdkProducts = queryProducts("uid=?", new String[]{sdkProduct.getUid() + ""});
            if (sdkProducts.size() == 0) {
                return;
            }
        } else if (searchType == 1) {
            List<SdkProduct> sdkProducts = queryProducts("barcode=?", new String[]{sdkProduct.getBarcode()});
            if (sdkProducts.size() == 0) {
                return;
            }
        }

        // Rewrites all columns except id, uid and productOrder, so the caller must pass a fully
        // populated product; any null field overwrites the stored value with NULL, and
        // createdDatetime is overwritten too.
        ContentValues values = new ContentValues();
        values.put("userId", 0);

        values.put("name", sdkProduct.getName());

        values.put("barcode", sdkProduct.getBarcode());
        values.put("buyPrice", NumberUtils.formatForDb(sdkProduct.getBuyPrice()));

        values.put("sellPrice", NumberUtils.formatForDb(sdkProduct.getSellPrice()));
        values.put("stock", NumberUtils.formatForDb(sdkProduct.getStock()));
        values.put("maxStock", NumberUtils.formatForDb(sdkProduct.getMaxStock()));
        values.put("minStock", NumberUtils.formatForDb(sdkProduct.getMinStock()));

        values.put("pinyin", sdkProduct.getPinyin());
        values.put("sellPrice2", NumberUtils.formatForDb(sdkProduct.getSellPrice2()));
        values.put("customerPrice", NumberUtils.formatForDb(sdkProduct.getCustomerPrice()));

        values.put("productionDate", sdkProduct.getProductionDate());
        values.put("shelfLife", sdkProduct.getShelfLife());
        values.put("attribute1", sdkProduct.getAttribute1());
        values.put("attribute2", sdkProduct.getAttribute2());
        values.put("attribute3", sdkProduct.getAttribute3());
        values.put("attribute4", sdkProduct.getAttribute4());
        values.put("isPoint", sdkProduct.getIsPoint());
        values.put("isCustomerDiscount", sdkProduct.getIsCustomerDiscount());
        values.put("enable", sdkProduct.getEnable());
        values.put("description", sdkProduct.getDescription());
        values.put("createdDatetime", sdkProduct.getCreatedDatetime());
        values.put("updatedDatetime", sdkProduct.getUpdatedDatetime());
        values.put("isGift", sdkProduct.getIsGift());
        long categoryUid = sdkProduct.getSdkCategory() == null ? sdkProduct.getCategoryUid() : sdkProduct.getSdkCategory().getUid();
        values.put("categoryUid", categoryUid);

        long supplierUid = 0;
        SdkSupplier supplier = sdkProduct.getSdkSupplier();
        if (supplier != null) {
            supplierUid = supplier.getUid();
        }

        values.put("supplierUid", supplierUid);
        values.put("iscaseproduct", sdkProduct.getIsCaseProduct());

        values.put("quickTick", sdkProduct.getQuickTick());
        values.put("noStock", sdkProduct.getNoStock());

        values.put("attribute5", sdkProduct.getAttribute5());
        values.put("attribute6", sdkProduct.getAttribute6());
        values.put("attribute7", sdkProduct.getAttribute7());
        values.put("attribute8", sdkProduct.getAttribute8());
        values.put("attribute9", sdkProduct.getAttribute9());
        values.put("attribute10", sdkProduct.getAttribute10());

        Logger.debug("FFFFFF222 getIsCaseProduct = " + sdkProduct.getIsCaseProduct());
        // With searchType 1 every row sharing the barcode receives the same values, because
        // barcode has no unique constraint.
        if (searchType == 0) {
            Logger.debug("DDDDDD SEARCH_TYPE_UID = " + sdkProduct.getUid());
            database.update("product", values, "uid=?", new String[]{sdkProduct.getUid() + ""});
        } else if (searchType == 1) {
            Logger.debug("DDDDDD SEARCH_TYPE_BARCODE = " + sdkProduct.getBarcode());
            database.update("product", values, "barcode=?", new String[]{sdkProduct.getBarcode()});
        }

        // Unlike insertProduct, existing images are not deleted first; each image on the product
        // is saved again with its link set back to this product.
        if (saveImage) {
            // 保存图片
            ProductImageDao productImageDao = ProductImageDao.getInstance();
            List<SdkProductImage> sdkProductImages = sdkProduct.getSdkProductImages();
            Logger.debug("QQQQQQQ sdkProductImages = " + sdkProductImages);
            if (sdkProductImages != null && sdkProductImages.size() > 0) {
                for (SdkProductImage sdkProductImage : sdkProductImages) {
                    sdkProductImage.setSdkProduct(sdkProduct);
                    productImageDao.save(sdkProductImage);
                }
            }
        }
    }

    /**
     * Maps the cursor's current row by position, so the first 38 columns must be product.* in
     * table order; queries that select product.* first and add joined or computed columns after it
     * work unchanged. maxStock and minStock turn NULL into null; the other prices are read through
     * getFloat and its decimal string, for example a stored 9.5 becomes BigDecimal 9.5.
     */
    public SdkProduct readProduct(Cursor cursor, boolean readCategory) {
        // Column 0 (id) is not read at all, and column 1 (userId) is read and discarded.
        cursor.getLong(1);
        String name = cursor.getString(2);
        String barcode = cursor.getString(3);
        BigDecimal buyPrice = new BigDecimal("" + cursor.getFloat(4));
        BigDecimal sellPrice = new BigDecimal("" + cursor.getFloat(5));
        BigDecimal stock = new BigDecimal("" + cursor.getFloat(6));
        BigDecimal maxStock = cursor.isNull(7) ? null : new BigDecimal("" + cursor.getFloat(7));
        BigDecimal minStock = cursor.isNull(8) ? null : new BigDecimal("" + cursor.getFloat(8));
        String pinyin = cursor.getString(9);
        BigDecimal sellPrice2 = new BigDecimal("" + cursor.getFloat(10));
        BigDecimal customerPrice = new BigDecimal("" + cursor.getFloat(11));
        String productionDate = cursor.getString(12);
        int shelfLife = cursor.getInt(13);
        String attribute1 = cursor.getString(14);
        String attribute2 = cursor.getString(15);
        String attribute3 = cursor.getString(16);
        String attribute4 = cursor.getString(17);
        // isPoint keeps NULL as null, while the other integer flags are read directly with getInt.
        Integer isPoint = cursor.isNull(18) ? null : cursor.getInt(18);
        int isCustomerDiscount = cursor.getInt(19);
        int enable = cursor.getInt(20);
        // A NULL description becomes an empty string, so callers never see null here.
        String description = cursor.getString(21) == null ? "" : cursor.getString(21);
        String createdDatetime = cursor.getString(22);
        String updatedDatetime = cursor.getString(23);
        int isGift = cursor.getInt(24);

        long uid = cursor.getLong(25);
        long categoryUid = cursor.getLong(26);
        long supplierUid = cursor.getLong(27);
        // productOrder
        cursor.getInt(28);
        int isCaseProduct = cursor.getInt(29);
        int quickTick = cursor.getInt(30);
        int noStock = cursor.getInt(31);
        String attribute5 = cursor.getString(32);
        String attribute6 = cursor.getString(33);
        String attribute7 = cursor.getString(34);
        String attribute8 = cursor.getString(35);
        String attribute9 = cursor.getString(36);
        String attribute10 = cursor.getString(37);
        Long brandUid = null;
        // brandUid is taken only when the query joined a column with that name; getColumnIndex
        // gives -1 when it is absent, and position 0 is always the id column of product.*.
        if (cursor.getColumnIndex("brandUid") > 0) {
            brandUid = cursor.getLong(cursor.getColumnIndex("brandUid"));
        }

        // When readCategory is false every row queries CategoryDao. When it is true the lookup is
        // skipped if cachedCategory already has this uid, and consecutive products then share one
        // SdkCategory instance. Example: rows with categoryUid 5, 5, 7 cost two lookups with true
        // and three with false.
        if (!readCategory || readCategory && (cachedCategory == null || cachedCategory.getUid() != categoryUid)) {
            List<SdkCategory> sdkCategories = categoryDao.queryCategories("uid=?", new String[]{categoryUid + ""});
            if (sdkCategories.size() > 0) {
                cachedCategory = sdkCategories.get(0);
            } else {
                // A category with no stored row falls back to the default category, with its uid
                // overwritten so the product still reports its own categoryUid.
                cachedCategory = AppConstants.getDefaultCategory();
                cachedCategory.setUid(categoryUid);
            }
        }

        // A supplierUid of 0 (as written by insertProduct for no supplier) becomes null rather
        // than an empty supplier object.
        SdkSupplier sdkSupplier = supplierUid != 0 ? new SdkSupplier(supplierUid) : null;

        // The constructor arguments are positional, so their order must match the SdkProduct
        // constructor exactly; the attributes, flags and brand that it does not take are set
        // afterwards.
        SdkProduct sdkProduct = new SdkProduct(uid, cachedCategory, sdkSupplier, null, name, barcode, buyPrice, sellPrice, stock, maxStock, minStock, pinyin, sellPrice2, customerPrice, productionDate, shelfLife, attribute1, attribute2, attribute3, attribute4, isPoint, isCustomerDiscount, isGift, description, enable, createdDatetime, updatedDatetime);

        // The raw categoryUid is set separately so it survives even when the attached category
        // came from the cache or the default.
        sdkProduct.setCategoryUid(categoryUid);
        sdkProduct.setIsCaseProduct(isCaseProduct);

        sdkProduct.setQuickTick(quickTick);
        sdkProduct.setNoStock(noStock);
        sdkProduct.setAttribute5(attribute5);
        sdkProduct.setAttribute6(attribute6);
        sdkProduct.setAttribute7(attribute7);
        sdkProduct.setAttribute8(attribute8);
        sdkProduct.setAttribute9(attribute9);
        sdkProduct.setAttribute10(attribute10);
        sdkProduct.setBrandUid(brandUid);

        return sdkProduct;
    }

    public SdkProduct readProductDefault(Cursor cursor) {
        return readProduct(cursor, true);
    }

    /**
     * Returns an empty list for a null or empty cursor, and closes every non-null cursor it is
     * given, so callers must not use the cursor afterwards.
     */
    public List<SdkProduct> readProducts(Cursor cursor, boolean readCategory) {
        List<SdkProduct> list = new LinkedList<>();

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    SdkProduct sdkProduct = readProduct(cursor, readCategory);
                    list.add(sdkProduct);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        // Clearing the cache here stops a category read for one list from leaking into the next,
        // even if the category changed in between.
        cachedCategory = null;

        return list;
    }

    /**
     * The selection uses bound arguments, and rows are ordered by createdDatetime; with
     * readCategory false, each row gets a fresh category lookup.
     */
    public List<SdkProduct> queryProducts(String selection, String[] selectionArgs) {
        Cursor cursor = database.query("product", null, selection, selectionArgs, null, null, "createdDatetime");
        return readProducts(cursor, false);
    }

    /**
     * Same as queryProducts, with the caller's ORDER BY clause in place of createdDatetime.
     */
    public List<SdkProduct> queryProductsOrdered(String selection, String[] selectionArgs, String orderBy) {
        Cursor cursor = database.query("product", null, selection, selectionArgs, null, null, orderBy);
        return readProducts(cursor, false);
    }

    /**
     * enableRestriction is spliced in just before keyWhere, so it must end with "AND ";
     * searchProductsFiltered builds it that way.
     */
    public List<SdkProduct> searchProducts(String key, int productSearchType, String enableRestriction, int limit, int channelType) {
        // Single quotes are doubled before the key is put into the SQL text, for example O'Neil
        // becomes O''Neil; % and _ still act as LIKE wildcards inside keyStr.
        key = escapeSql(key);
        String keyStr = "'%" + key + "%'";
        String secondKeyStr = "(select productUid from productextbarcodes where extBarcode='" + key + "')";

        String keyWhere = null;
        // Type 0 matches barcode, name or pinyin and, when attribute4 search is on or this is the
        // main edition, also attribute4. Type 1 matches barcode (plus attribute4 in the same
        // cases), 2 matches name only, 4 an exact barcode, and 5 an exact attribute5. Types 0, 1
        // and 4 also match any product whose extra barcode in productextbarcodes equals the key
        // exactly.
        if (productSearchType == 0) {
            if (!AppSettings.enableAttribute4Search && !IndustryChecks.isMainEdition()) {
                keyWhere = "(product.barcode LIKE " + keyStr + " OR product.name LIKE " + keyStr + " OR product.pinyin LIKE " + keyStr + " OR product.uid in " + secondKeyStr + ")";
            } else {
                keyWhere = "(product.barcode LIKE " + keyStr + " OR product.name LIKE " + keyStr + " OR product.pinyin LIKE " + keyStr + " OR product.attribute4 LIKE " + keyStr + " OR product.uid in " + secondKeyStr + ")";
            }
        } else if (productSearchType == 1) {
            if (!AppSettings.enableAttribute4Search && !IndustryChecks.isMainEdition()) {
                keyWhere = "product.barcode LIKE " + keyStr + " OR product.uid in " + secondKeyStr;
            } else {
                keyWhere = "(product.barcode LIKE " + keyStr + " OR product.attribute4 LIKE " + keyStr + " OR product.uid in " + secondKeyStr + ")";
            }
        } else if (productSearchType == 2) {
            keyWhere = "product.name LIKE " + keyStr;
        } else if (productSearchType == 4) {
            keyWhere = "product.barcode ='" + key + "' OR product.uid in " + secondKeyStr;
        } else if (productSearchType == 5) {
            keyWhere = "product.attribute5 = '" + key + "'";
        }

        // When AppSettings.terminalType is 4, products flagged hideFromSelfService are left out; a
        // missing productoption row counts as visible.
        String hideFromSelfServiceStr = "";
        if (AppSettings.terminalType == 4) {
            hideFromSelfServiceStr = " AND (productoption.hideFromSelfService=0 OR productoption.hideFromSelfService is null) ";
        }

        // hideFromEShop depends on the sales channel and adds a hideFromEShop filter of the same
        // NULL-is-visible form.
        boolean hideFromEShop = SellingManager.hideFromEShop(channelType);
        // product.* comes first so readProduct's positions hold; category.* and passProductUid
        // follow it. The LEFT JOINs keep products that have no option, category or promotion row,
        // but a product linked to several promotions appears once per link. Products without a
        // productoption row sort after those that have one, then by creation time, and a limit of
        // 0 adds no LIMIT.
        String sellSql = "select product.*,category.*,passProductPromotion.passProductUid " +
                "from product" +
                " LEFT JOIN category ON product.categoryUid=category.uid" +
                " LEFT JOIN productoption ON product.uid=productoption.productUid" +
                " LEFT JOIN passProductPromotion ON product.uid=passProductPromotion.productUid" +
                " LEFT JOIN categoryOption ON category.uid=categoryOption.sdkCategoryUid" +
                " WHERE product.enable=1 " + (hideFromEShop ? " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0) " : "") + hideFromSelfServiceStr + "AND " + enableRestriction + keyWhere +
                "ORDER BY IFNULL(productoption.productOrder,9999999), createdDatetime" + (limit != 0 ? " LIMIT " + limit : "");

        // Runs on the handle fetched from DatabaseHolder now rather than on the cached field.
        Cursor cursor = DatabaseHolder.getDatabase().rawQuery(sellSql, null);
        return readProducts(cursor, false);
    }

    /**
     * The caller asks for no stock exclusion, though searchProductsFiltered may still turn it on
     * from the selling config.
     */
    public List<SdkProduct> searchProductsDefault(String key, int productSearchType, int limit, int channelType) {
        return searchProductsFiltered(key, false, productSearchType, limit, channelType);
    }

    /**
     * Builds the enableRestriction fragment that searchProducts expects, always ending in "AND ".
     */
    public List<SdkProduct> searchProductsFiltered(String key, boolean excludeNoStock, int productSearchType, int limit, int channelType) {
        String enableRestriction = "product.enable=1 ";
        // In RShop mode, products tied to a disabled promotion or to a pass product hidden from
        // RShop are excluded, and so are products in hidden categories unless
        // AppSettings.showHiddenCategories is set.
        if (SellingManager.isRShopMode()) {
            enableRestriction += " AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) ";
            enableRestriction += (AppSettings.showHiddenCategories ? "" : "  AND (categoryOption.hideFromClient IS NULL OR categoryOption.hideFromClient=0) ");
        }
        enableRestriction += "AND ";

        // The selling config can force stock exclusion even when the caller passed false; a NULL
        // noStock counts as stocked.
        excludeNoStock = excludeNoStock || RamState.sellingConfig.excludeNoStockProducts();
        if (excludeNoStock) {
            enableRestriction += "(product.noStock=0 OR product.noStock is null) AND ";
        }

        return searchProducts(key, productSearchType, enableRestriction, limit, channelType);
    }

    /**
     * Category uids are written as quoted literals, for example 3 and 8 become '3','8'. An empty
     * varargs list gives IN (), which SQLite treats as matching nothing.
     */
    public List<SdkProduct> queryProductsByCategories(int channelType, boolean excludeNoStock, long... categories) {
        StringBuilder categoryStr = new StringBuilder(64);
        for (long category : categories) {
            categoryStr.append("'");
            categoryStr.append(category);
            categoryStr.append("',");
        }

        // Drops the trailing comma left by the loop.
        if (categoryStr.length() > 0) {
            categoryStr.deleteCharAt(categoryStr.length() - 1);
        }

        // Three variants: AppSettings.isComboATE, terminalType other than 4, and terminalType 4,
        // which also hides hideFromSelfService products. When hideFromEShop is false,
        // productcommonattribute is joined and timed products (isTiming) are excluded instead of
        // EShop-hidden ones.
        boolean hideFromEShop = SellingManager.hideFromEShop(channelType);
        boolean isComboATE = AppSettings.isComboATE;

        Cursor cursor = isComboATE ? database.query("product LEFT JOIN productoption ON product.uid=productoption.productUid JOIN productcommonattribute ON product.uid=productcommonattribute.productUid" + (hideFromEShop ? "" : " LEFT JOIN productcommonattribute ON product.uid=productcommonattribute.productUid "),
                new String[]{"product.*"},
                "product.categoryUid IN (" + categoryStr + ") AND product.enable=1" + (hideFromEShop ? " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0) " : " AND (isTiming IS NULL OR isTiming=0) ") + (excludeNoStock ? " AND (product.noStock=0 OR product.noStock is null)" : ""),
                new String[]{},
                null,
                null,
                "IFNULL(productoption.productOrder,9999999), createdDatetime") : AppSettings.terminalType != 4 ? database.query("product LEFT JOIN productoption ON product.uid=productoption.productUid" + (hideFromEShop ? "" : " LEFT JOIN productcommonattribute ON product.uid=productcommonattribute.productUid "),
                new String[]{"product.*"},
                "product.categoryUid IN (" + categoryStr + ") AND product.enable=1" + (hideFromEShop ? " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0) " : " AND (isTiming IS NULL OR isTiming=0) ") + (excludeNoStock ? " AND (product.noStock=0 OR product.noStock is null)" : ""),
                new String[]{},
                null,
                null,
                "IFNULL(productoption.productOrder,9999999), createdDatetime") : database.query("product LEFT JOIN productoption ON product.uid=productoption.productUid" + (hideFromEShop ? "" : " LEFT JOIN productcommonattribute ON product.uid=productcommonattribute.productUid "),
                new String[]{"product.*"},
                "product.categoryUid IN (" + categoryStr + ") AND product.enable=1 AND (productoption.hideFromSelfService=0 OR productoption.hideFromSelfService is null)" + (hideFromEShop ? " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0) " : " AND (isTiming IS NULL OR isTiming=0) ") + (excludeNoStock ? " AND (product.noStock=0 OR product.noStock is null)" : ""),
                new String[]{},
                null,
                null,
                "IFNULL(productoption.productOrder,9999999), createdDatetime");

        // Only product.* is selected, so readProduct's positions hold; readCategory true lets
        // consecutive rows of one category share a single lookup.
        return readProducts(cursor, true);
    }

    /**
     * Returns up to 100 enabled products whose categoryUid is not 0, in display order, under the
     * same terminal and channel filters as queryProductsByCategories but without a stock filter.
     */
    public List<SdkProduct> queryTopProducts(int channelType) {
        boolean hideFromEShop = SellingManager.hideFromEShop(channelType);

        Cursor cursor = AppSettings.terminalType != 4 ? database.query("product LEFT JOIN productoption ON product.uid=productoption.productUid" + (hideFromEShop ? "" : " LEFT JOIN productcommonattribute ON product.uid=productcommonattribute.productUid "),
                new String[]{"product.*"},
                "product.categoryUid<>? AND product.enable=1 " + (hideFromEShop ? "" : " AND (isTiming IS NULL OR isTiming=0) "),
                new String[]{"0"},
                null,
                null,
                "IFNULL(productoption.productOrder,9999999), createdDatetime", "100") : database.query("product LEFT JOIN productoption ON product.uid=productoption.productUid" + (hideFromEShop ? "" : " LEFT JOIN productcommonattribute ON product.uid=productcommonattribute.productUid "),
                new String[]{"product.*"},
                "product.categoryUid<>? AND product.enable=1 AND (productoption.hideFromSelfService=0 OR productoption.hideFromSelfService is null)" + (hideFromEShop
                        ? "" : " AND (isTiming IS NULL OR isTiming=0) "),
                new String[]{"0"},
                null,
                null,
                "IFNULL(productoption.productOrder,9999999), createdDatetime", "100");

        return readProducts(cursor, true);
    }

    /**
     * Returns the earliest-created row matching the bound selection, or null when nothing matches
     * or the cursor is null. Unlike readProduct it reads price columns as strings through
     * NumberUtils.toBigDecimal, always queries the category without the cache, and does not set
     * categoryUid or brandUid separately.
     */
    public SdkProduct searchOneProduct(String selection, String[] selectionArgs) {
        Cursor cursor = database.query("product", null, selection, selectionArgs, null, null, "createdDatetime", "1");
        Logger.debug("searchOneData cursor = " + cursor);
        SdkProduct sdkProduct = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                CategoryDao categoryDao = CategoryDao.getInstance();
                if (!cursor.isAfterLast()) {
                    cursor.getLong(1);
                    String name = cursor.getString(2);
                    String barcode = cursor.getString(3);
                    // The string form keeps the stored decimal text as it is; the getFloat path in
                    // readProduct does not.
                    BigDecimal buyPrice = NumberUtils.toBigDecimal(cursor.getString(4));
                    BigDecimal sellPrice = NumberUtils.toBigDecimal(cursor.getString(5));
                    BigDecimal stock = NumberUtils.toBigDecimal(cursor.getString(6));
                    BigDecimal maxStock = NumberUtils.toBigDecimal(cursor.getString(7));
                    BigDecimal minStock = NumberUtils.toBigDecimal(cursor.getString(8));
                    String pinyin = cursor.getString(9);
                    BigDecimal sellPrice2 = NumberUtils.toBigDecimal(cursor.getString(10));
                    BigDecimal customerPrice = NumberUtils.toBigDecimal(cursor.getString(11));
                    String productionDate = cursor.getString(12);
                    int shelfLife = cursor.getInt(13);
                    String attribute1 = cursor.getString(14);
                    String attribute2 = cursor.getString(15);
                    String attribute3 = cursor.getString(16);
                    String attribute4 = cursor.getString(17);
                    Integer isPoint = cursor.isNull(18) ? null : cursor.getInt(18);
                    int isCustomerDiscount = cursor.getInt(19);
                    int enable = cursor.getInt(20);
                    String description = cursor.getString(21) == null ? "" : cursor.getString(21);
                    String createdDatetime = cursor.getString(22);
                    String updatedDatetime = cursor.getString(23);
                    int isGift = cursor.getInt(24);

                    long uid = cursor.getLong(25);
                    long categoryUid = cursor.getLong(26);
                    long supplierUid = cursor.getLong(27);
                    // productOrder
                    cursor.getInt(28);
                    int isCaseProduct = cursor.getInt(29);
                    int quickTick = cursor.getInt(30);
                    int noStock = cursor.getInt(31);
                    String attribute5 = cursor.getString(32);
                    String attribute6 = cursor.getString(33);
                    String attribute7 = cursor.getString(34);
                    String attribute8 = cursor.getString(35);
                    String attribute9 = cursor.getString(36);
                    String attribute10 = cursor.getString(37);

                    Logger.debug("searchOneData name = " + name);

                    List<SdkCategory> sdkCategories = categoryDao.queryCategories("uid=?", new String[]{categoryUid + ""});
                    Logger.debug("searchOneData sdkCategories.size = " + sdkCategories.size());
                    SdkCategory sdkCategory;
                    if (sdkCategories.size() > 0) {
                        sdkCategory = sdkCategories.get(0);
                    } else {
                        sdkCategory = AppConstants.getDefaultCategory();
                        sdkCategory.setUid(categoryUid);
                    }

                    // A supplier object is created even for supplierUid 0, whereas readProduct
                    // returns null in that case.
                    SdkSupplier sdkSupplier = new SdkSupplier(supplierUid);

                    sdkProduct = new SdkProduct(uid, sdkCategory, sdkSupplier, null, name, barcode, buyPrice, sellPrice, stock, maxStock, minStock, pinyin, sellPrice2, customerPrice, productionDate, shelfLife, attribute1, attribute2, attribute3, attribute4, isPoint, isCustomerDiscount, isGift, description, enable, createdDatetime, updatedDatetime);
                    sdkProduct.setIsCaseProduct(isCaseProduct);

                    sdkProduct.setQuickTick(quickTick);
                    sdkProduct.setNoStock(noStock);
                    sdkProduct.setAttribute5(attribute5);
                    sdkProduct.setAttribute6(attribute6);
                    sdkProduct.setAttribute7(attribute7);
                    sdkProduct.setAttribute8(attribute8);
                    sdkProduct.setAttribute9(attribute9);
                    sdkProduct.setAttribute10(attribute10);

                    cursor.moveToNext();
                }
            } else {
                Logger.debug("searchOneData cursor.getCount() = 0");
            }
            cursor.close();
        } else {
            Logger.debug("searchOneData cursor = null");
        }

        return sdkProduct;
    }

    /**
     * Compares lowercased barcodes on both sides, so ABC and abc collide, and only enabled rows
     * count. A null barcode throws NullPointerException in toLowerCase.
     */
    public boolean existsBarcode(String barcode) {
        return DatabaseHolder.countRows("product", "enable=1 AND lower(barcode)=?", new String[]{barcode.toLowerCase()}) > 0;
    }


    // 获取有分类可用商品
    public SdkProduct getProductWithCategory(long productUid) {
        // category.enable=1 in the WHERE clause drops products with no category row despite the
        // LEFT JOIN. SELECT * lists product columns before category columns, so readProduct's
        // positions still hold.
        List<SdkProduct> products = readProducts(database.query(
                "product LEFT JOIN category ON product.categoryUid=category.uid ",
                null,
                "category.enable=1 AND product.enable=1 AND product.uid=?",
                new String[]{productUid + ""},
                null,
                null,
                "createdDatetime",
                "1"), false);
        if (products.size() > 0) {
            return products.get(0);
        }

        return null;
    }

    // 获取可用商品
    public SdkProduct getEnabledProductByUid(long productUid) {
        // The category join does not filter here: any enabled product is returned, whatever the
        // state of its category.
        List<SdkProduct> products = readProducts(database.query(
                "product LEFT JOIN category ON product.categoryUid=category.uid ",
                null,
                "product.enable=1 AND product.uid=?",
                new String[]{productUid + ""},
                null,
                null,
                "createdDatetime",
                "1"), false);
        if (products.size() > 0) {
            return products.get(0);
        }

        return null;
    }

    // 根据uid获取商品
    public SdkProduct getProductByUid(long productUid) {
        // Ignores enable, so disabled products are returned too.
        List<SdkProduct> products = readProducts(database.query(
                "product",
                null,
                "product.uid=?",
                new String[]{productUid + ""},
                null,
                null,
                "createdDatetime",
                "1"), false);
        if (products.size() > 0) {
            return products.get(0);
        }

        return null;
    }

    /**
     * 根据 Uids 获取列表（SdkProduct）
     */
    public List<SdkProduct> queryProductsByUids(List<Long> productUids) {
        // Uids become quoted literals; an empty list gives IN () and so an empty result, and only
        // enabled products are returned.
        StringBuilder productUidStr = new StringBuilder();
        for (long productUid : productUids) {
            productUidStr.append("'");
            productUidStr.append(productUid);
            productUidStr.append("',");
        }

        if (productUidStr.length() > 0) {
            productUidStr.deleteCharAt(productUidStr.length() - 1);
        }

        Cursor cursor = database.query("product LEFT JOIN category ON product.categoryUid=category.uid ",
                null,
                "product.enable=1 AND product.uid IN (" + productUidStr + ")",
                null,
                null,
                null,
                "createdDatetime");

        return readProducts(cursor, false);
    }

    /**
     * Upsert keyed on uid: an existing row gets a full update with its images appended, and a
     * missing one is inserted with its images replaced; uid 0 is ignored.
     */
    public synchronized void saveProduct(SdkProduct product) {
        if (product.getUid() == 0) {
            return;
        }

        List<SdkProduct> sdkProducts = queryProducts("uid=?", new String[]{product.getUid() + ""});
        if (sdkProducts.size() > 0) {
            updateProductValues(product, 0, true);
        } else {
            insertProductWithImages(product, 0);
        }
    }

    // 获取商品数量
    public long countProducts(boolean needEnableStatus, boolean freezedNoStock) {
        // Counts enabled rows; unless freezedNoStock is true, rows with categoryUid 0 are left out
        // of the count.
        return DatabaseHolder.countRows("product", "enable=1" + (freezedNoStock ? "" : " AND categoryUid <> 0") + (needEnableStatus ? "" : "  "), null);
    }

    public long countProductsFiltered(boolean needEnableStatus) {
        return countProducts(needEnableStatus, false);
    }

    public long countAllProducts() {
        return countProductsFiltered(true);
    }

    // 获取品类下商品数量
    public long countProductsByCategory(long categoryUid, boolean needEnableStatus) {
        // Counts enabled rows in one category, with the uid bound as an argument.
        return DatabaseHolder.countRows("product", "enable=1 AND categoryUid=?" + (needEnableStatus ? "" : "  "), new String[]{categoryUid + ""});
    }

    public long countProductsInCategory(long categoryUid) {
        return countProductsByCategory(categoryUid, true);
    }

    // 获取品类下商品数量
    public long countProductsForCategory(long categoryUid) {
        // The value -999 counts enabled products across every category except 0, through
        // countProductsFiltered(false); any other uid counts that single category.
        if (categoryUid == -999) {
            return countProductsFiltered(false);
        } else {
            return countProductsByCategory(categoryUid, false);
        }
    }

    // 获取品类下商品数量
    public long countProductsByCategories(boolean needEnableStatus, long... categories) {
        // Same quoted-list construction as queryProductsByCategories; an empty list gives IN ()
        // and a count of 0.
        StringBuilder categoryStr = new StringBuilder(256);
        for (long category : categories) {
            categoryStr.append("'");
            categoryStr.append(category);
            categoryStr.append("'");
            categoryStr.append(',');
        }

        if (categoryStr.length() > 0) {
            categoryStr.deleteCharAt(categoryStr.length() - 1);
        }

        return DatabaseHolder.countRows("product", "enable=1 AND categoryUid IN (" + categoryStr + ")" + (needEnableStatus ? "" : "  "), null);
    }

    // 修改商品库存
    public synchronized int updateStock(long productUid, BigDecimal stock) {
        // Returns -1 when no row has this uid; otherwise it returns the number of rows updated,
        // which UNIQUE(uid) limits to 1. Only the stock column is written.
        List<SdkProduct> sdkProducts = queryProducts("uid=?", new String[]{productUid + ""});
        if (sdkProducts.size() == 0) {
            return -1;
        }

        ContentValues values = new ContentValues();
        values.put("stock", NumberUtils.formatForDb(stock));
        return database.update("product", values, "uid=?", new String[]{productUid + ""});
    }

    private static String sellPriceColumn() {
        // Wholesale editions show sellPrice2 and all others show sellPrice. The cast makes the
        // value arrive as text, which fillProductModel parses with NumberUtils.
        return "CAST(" + (IndustryChecks.isWholesale() ? "product.sellPrice2" : "product.sellPrice") + " AS TEXT)";
    }

    /**
     * For a GROUP BY query. _id aliases uid for adapters that need that column name, and
     * prebarcode is the 1-based position of the first '-' in the barcode (0 when none). lowPrice
     * and highPrice are the MIN and MAX of the shown price within the group, and itemCnt is its
     * row count. Example: a group with prices 10 and 12 gives lowPrice 10, highPrice 12 and
     * itemCnt 2.
     */
    public String productColumnsWithPriceRange() {
        return "product.*" + ",product.uid _id" + ",INSTR(barcode, '-') prebarcode"
                + ",MIN(" + sellPriceColumn() + ") lowPrice"
                + ", MAX(" + sellPriceColumn() + ") highPrice"
                + ", COUNT(*) itemCnt";
    }

    /**
     * The same aliases for a query without grouping: lowPrice equals highPrice, and no itemCnt
     * column exists, so fillProductModel leaves hasMore unset.
     */
    public String productColumnsWithPrice() {
        return "product.*" + ",product.uid _id" + ",INSTR(barcode, '-') prebarcode"
                + "," + sellPriceColumn() + " lowPrice"
                + ", " + sellPriceColumn() + " highPrice";
    }

    /**
     * For stock-taking joins; it requires product_check and the productUnit alias pu in the FROM
     * clause. newStock comes from tempSummaryStockTaking only when withUpdateStock is true (that
     * table must then be joined), otherwise it is NULL. nullBatchNo replaces batchNo with NULL for
     * queries that do not include batchJoinSql, as queryBrandProductCursor does.
     */
    public String productColumnsWithStock(boolean withUpdateStock, boolean nullBatchNo) {
        String returnStock = withUpdateStock ? "newStock" : "NULL AS newStock";

        return "product.*"
                + ",product.uid _id"
                + "," + sellPriceColumn() + " lowPrice"
                + ", " + sellPriceColumn() + " highPrice"
                + ", updateStock"
                + ", remarks"
                + ", product_check.productUnitUid"
                + ", productUnitName"
                + ", planUid"
                + ", participantUid"
                + ", " + returnStock
                + ", " + (nullBatchNo ? "NULL AS " : "") + "batchNo"
                + ", pu.name AS baseUnitName";
    }

    /**
     * Keeps the real batchNo column, so the query must include batchJoinSql.
     */
    public String productColumns(boolean withUpdateStock) {
        return productColumnsWithStock(withUpdateStock, false);
    }

    // 获取可用商品
    public Cursor queryProductCursor(List<Long> categoryUids) {
        // Returns an open cursor that the caller must close. Rows are grouped into display items:
        // by attribute5 when it is non-empty, otherwise by the barcode prefix up to and including
        // the first '-', otherwise by _id alone. Example: barcodes 100-S and 100-M with empty
        // attribute5 both give prebarcode 4 and group under 100-, so itemCnt is 2 and the price
        // range spans both.
        StringBuilder categoryStr = new StringBuilder(64);
        for (long category : categoryUids) {
            categoryStr.append("'");
            categoryStr.append(category);
            categoryStr.append("',");
        }

        if (categoryStr.length() > 0) {
            categoryStr.deleteCharAt(categoryStr.length() - 1);
        }

        Cursor cursor;
        // Outside terminalType 4, the sort follows AppSettings.productOrder and terminalType 4
        // uses the default order; both branches hide EShop-hidden products whatever the channel,
        // and products tied to disabled promotions or to pass products hidden from RShop.
        if (AppSettings.terminalType != 4) {
            String productOrderColumn;
            // The sort column follows AppSettings.productOrder; any value other than 1 to 4 uses
            // productOrder and then createdDatetime. The terminalType 4 branch always uses that
            // default order.
            switch (AppSettings.productOrder) {
                case 1:
                    productOrderColumn = "IFNULL(product.attribute4,product.attribute5)";
                    break;
                case 2:
                    productOrderColumn = "LOWER(product.pinyin)";
                    break;
                case 3:
                    productOrderColumn = "product.sellPrice";
                    break;
                case 4:
                    productOrderColumn = "product.barcode";
                    break;
                default:
                    productOrderColumn = "IFNULL(productoption.productOrder,9999999), createdDatetime";
                    break;
            }

            // The GROUP BY expression refers to the aliases prebarcode and _id, which exist only
            // because productColumnsWithPriceRange defines them.
            cursor = database.query("product LEFT JOIN productoption ON product.uid=productoption.productUid",
                    new String[]{productColumnsWithPriceRange()},
                    "product.categoryUid IN (" + categoryStr + ") AND product.enable=1  AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0)  AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) ",
                    new String[]{},
                    "CASE WHEN attribute5 IS NOT NULL AND attribute5 != '' THEN attribute5 WHEN prebarcode IS NOT NULL AND prebarcode>0 THEN SUBSTR(barcode, 1, prebarcode) ELSE _id END",
                    null,
                    productOrderColumn);
        } else {
            // Adds the hideFromSelfService filter and keeps the fixed product-order sort.
            cursor = database.query("product LEFT JOIN productoption ON product.uid=productoption.productUid",
                    new String[]{productColumnsWithPriceRange()},
                    "product.categoryUid IN (" + categoryStr + ") AND product.enable=1 AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0)  AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0))  AND (productoption.hideFromSelfService=0 OR productoption.hideFromSelfService is null)",
                    new String[]{},
                    "CASE WHEN attribute5 IS NOT NULL AND attribute5 != '' THEN attribute5 WHEN prebarcode IS NOT NULL AND prebarcode>0 THEN SUBSTR(barcode, 1, prebarcode) ELSE _id END",
                    null,
                    "IFNULL(productoption.productOrder,9999999), createdDatetime");
        }

        return cursor;
    }

    // 获取可用商品
    public Cursor queryProductCursorBrief(List<Long> categoryUids) {
        // A flat, ungrouped list with a single price per row and none of the EShop or promotion
        // filters; the caller closes the returned cursor.
        StringBuilder categoryStr = new StringBuilder(64);
        for (long category : categoryUids) {
            categoryStr.append("'");
            categoryStr.append(category);
            categoryStr.append("',");
        }

        if (categoryStr.length() > 0) {
            categoryStr.deleteCharAt(categoryStr.length() - 1);
        }

        Cursor cursor;
        if (AppSettings.terminalType != 4) {
            cursor = database.query("product LEFT JOIN productoption ON product.uid=productoption.productUid",
                    new String[]{productColumnsWithPrice()},
                    "product.categoryUid IN (" + categoryStr + ") AND product.enable=1",
                    new String[]{},
                    null,
                    null,
                    "IFNULL(productoption.productOrder,9999999), createdDatetime");
        } else {
            cursor = database.query("product LEFT JOIN productoption ON product.uid=productoption.productUid",
                    new String[]{productColumnsWithPrice()},
                    "product.categoryUid IN (" + categoryStr + ") AND product.enable=1 AND (productoption.hideFromSelfService=0 OR productoption.hideFromSelfService is null)",
                    new String[]{},
                    null,
                    null,
                    "IFNULL(productoption.productOrder,9999999), createdDatetime");
        }

        return cursor;
    }

    public Cursor queryProductPlanCursor(Long planUid, Long participantUid, boolean queryUpdateStock, List<Long> productUids) {
        return queryProductPlanCursorFull(planUid, participantUid, queryUpdateStock, productUids, false);
    }

    /**
     * The ids passed as productUids are matched against product.categoryUid. Products flagged
     * noStock are always excluded, and checkStockPositive also drops rows whose stock is not above
     * 0. The cursor carries productColumns, so batchJoinSql and the base-unit joins are part of
     * the FROM clause.
     */
    public Cursor queryProductPlanCursorFull(Long planUid, Long participantUid, boolean queryUpdateStock, List<Long> productUids, boolean checkStockPositive) {
        StringBuilder productStr = new StringBuilder(64);
        for (long productUid : productUids) {
            productStr.append("'");
            productStr.append(productUid);
            productStr.append("',");
        }

        if (productStr.length() > 0) {
            productStr.deleteCharAt(productStr.length() - 1);
        }

        // With a non-zero planUid the product_check rows are those of that plan and participant;
        // otherwise only rows with no plan and no participant are joined.
        String planCondition = planUid != null && planUid != 0 ? "AND planUid=" + planUid + " AND participantUid=" + participantUid : "AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0)";
        // tempSummaryStockTaking is joined only when queryUpdateStock is true, which is exactly
        // when productColumns selects its newStock column.
        String statisticStr = queryUpdateStock ? "LEFT JOIN tempSummaryStockTaking ON (product.uid=tempSummaryStockTaking.productUid)" : "";
        String checkStockPositiveStr = checkStockPositive ? "AND product.stock > 0" : "";
        String freezedNoStock = " AND (product.noStock IS NULL OR product.noStock == 0) ";
        return database.query(
                "product LEFT JOIN productoption ON product.uid=productoption.productUid LEFT JOIN product_check ON (product.uid=product_check.uid " + planCondition + ")" + statisticStr + " LEFT JOIN productcommonattribute pca ON pca.productUid=product.uid" + batchJoinSql + " LEFT JOIN productUnitExchange ex ON (product.uid=ex.productUid AND ex.isBase=1 AND ex.enable = 1) LEFT JOIN productUnit pu ON pu.uid=ex.productUnitUid",
                new String[]{productColumns(queryUpdateStock)},
                "product.categoryUid IN (" + productStr + ") AND product.enable=1" + freezedNoStock + checkStockPositiveStr + "  ",
                new String[]{},
                null,
                null,
                "IFNULL(productoption.productOrder,9999999), createdDatetime");
    }

    /**
     * Searches barcode, name, pinyin, attribute4 and exact extra barcodes with the escaped key.
     * The categories are written unquoted and, when the array is null or empty, no id filter is
     * applied.
     */
    public Cursor searchProductCursor(Long planUid, Long participantUid, String key, int type, long... categories) {
        key = escapeSql(key);
        StringBuilder categoryStr = new StringBuilder(64);
        if (categories != null && categories.length > 0) {
            for (long category : categories) {
                categoryStr.append(category).append(",");
            }

            if (categoryStr.length() > 0) {
                categoryStr.deleteCharAt(categoryStr.length() - 1);
            }
        }

        String planCondition = planUid != null && planUid != 0 ? "AND planUid=" + planUid + " AND participantUid=" + participantUid : "AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0)";
        String keyStr = "'%" + key + "%'";
        String secondKeyStr = "(select productUid from productextbarcodes where extBarcode='" + key + "')";
        String keyWhere = "(product.barcode LIKE " + keyStr + " OR product.name LIKE " + keyStr + " OR product.pinyin LIKE " + keyStr + " OR product.attribute4 LIKE " + keyStr + " OR product.uid in " + secondKeyStr + ")";

        String categoryWhere = "";
        if (categoryStr.length() > 0) {
            // type 0 filters on product.categoryUid and any other type on pca.brandUid; the
            // trailing AND joins onto the enable condition.
            categoryWhere = (type == 0 ? "product.categoryUid" : "pca.brandUid") + " IN (" + categoryStr + ") AND";
        }

        Cursor cursor = database.query(
                "product LEFT JOIN productoption ON product.uid=productoption.productUid LEFT JOIN product_check ON (product.uid=product_check.uid " + planCondition + ") LEFT JOIN productcommonattribute pca ON pca.productUid=product.uid " + batchJoinSql + " LEFT JOIN productUnitExchange ex ON (product.uid=ex.productUid AND ex.isBase=1 AND ex.enable=1) LEFT JOIN productUnit pu ON pu.uid=ex.productUnitUid",
                new String[]{productColumns(false)},
                categoryWhere + " product.enable=1 AND " + keyWhere,
                new String[]{},
                null,
                null,
                "IFNULL(productoption.productOrder,9999999), createdDatetime");

        // DatabaseUtils.dumpCursor prints every row to System.out and restores the cursor
        // position, so logging does not move the caller's starting row.
        if (Logger.enabled) {
            DatabaseUtils.dumpCursor(cursor);
        }

        return cursor;
    }

    public Cursor searchProductCursorByType(Long planUid, Long participantUid, String key, long... categories) {
        // When planUid and participantUid both equal -9998 the ids are treated as brand uids,
        // otherwise as category uids. A null planUid throws NullPointerException when unboxed for
        // the comparison; participantUid is unboxed only if planUid matched.
        if (planUid == -9998 && participantUid == -9998) {
            return searchProductCursor(planUid, participantUid, key, 1, categories);
        } else {
            return searchProductCursor(planUid, participantUid, key, 0, categories);
        }
    }

    /**
     * Uses readCategory true without a following readProducts call, so cachedCategory stays set
     * after this call until some readProducts call clears it. The Product's second argument comes
     * from RamState.getQuantityStep.
     */
    public Product readProductModel(Cursor cursor) {
        SdkProduct sdkProduct = readProduct(cursor, true);
        BigDecimal price = RamState.getQuantityStep(sdkProduct);

        return fillProductModel(cursor, sdkProduct, price);
    }

    public Product readProductWithPrice(Cursor cursor, BigDecimal price) {
        SdkProduct sdkProduct = readProduct(cursor, true);
        return fillProductModel(cursor, sdkProduct, price);
    }

    /**
     * Optional columns are looked up by name and skipped when getColumnIndex gives -1, so the same
     * method serves grouped, flat and promotion cursors.
     */
    private Product fillProductModel(Cursor cursor, SdkProduct sdkProduct, BigDecimal price) {
        Product product = new Product(sdkProduct, price);

        int columnIndex = cursor.getColumnIndex("lowPrice");
        if (columnIndex > -1) {
            product.setShowMinPrice(NumberUtils.toBigDecimal(cursor.getString(columnIndex)));
        }
        columnIndex = cursor.getColumnIndex("highPrice");
        if (columnIndex > -1) {
            product.setShowMaxPrice(NumberUtils.toBigDecimal(cursor.getString(columnIndex)));
        }
        columnIndex = cursor.getColumnIndex("itemCnt");
        if (columnIndex > -1) {
            long itemCnt = cursor.getInt(columnIndex);
            // hasMore is set only when the group holds more than one row, for example itemCnt 2
            // gives true and 1 gives false.
            product.setHasMore(itemCnt > 1);
        }
        columnIndex = cursor.getColumnIndex("passProductUid");
        if (columnIndex > -1) {
            long passProductUid = cursor.getLong(columnIndex);
            product.setPromotionPassProductUid(passProductUid);
        }
        columnIndex = cursor.getColumnIndex("pluCode");
        int isCountingIndex = cursor.getColumnIndex("isCounting");
        int hotKeyIndex = cursor.getColumnIndex("key");
        int hkPluCodeIndex = cursor.getColumnIndex("hkPluCode");
        if (columnIndex > -1) {
            product.setPluCode(cursor.getString(columnIndex));
        }
        if (isCountingIndex > -1) {
            product.setIsCounting(cursor.getInt(isCountingIndex));
        }
        if (hotKeyIndex > -1) {
            product.setHotKey(cursor.getInt(hotKeyIndex));
        }
        // A non-null hkPluCode marks the product for transfer; a NULL value leaves the flag
        // untouched.
        if (hkPluCodeIndex > -1 && cursor.getString(hkPluCodeIndex) != null) {
            product.setTransfer(true);
        }

        String barcode = sdkProduct.getBarcode();
        // Grouped items show the shared prefix, for example barcode 100-S in a group of two shows
        // as 100-; single items and barcodes without a dash show in full.
        if (product.isHasMore() && barcode.contains("-")) {
            product.setShowBarcode(barcode.substring(0, barcode.indexOf("-") + 1));
        } else {
            product.setShowBarcode(barcode);
        }

        return product;
    }

    /**
     * Returns a cursor already moved to its first row. Types 0 to 5 match those of searchProducts,
     * except that type 5 also accepts an exact attribute4. Type 6 needs an exact attribute5 with
     * attribute8 equal to 1, 7 adds extra-barcode and brand-name LIKE matches, 8 an exact extra
     * barcode, and 9 an exact uid.
     */
    public Cursor searchProductCursorDetailed(String key, int productSearchType, String enableRestriction, int limit, int channelType) {
        key = escapeSql(key);
        String keyStr = "'%" + key + "%'";
        String secondKeyStr = "(select productUid from productextbarcodes where extBarcode='" + key + "')";

        String keyWhere;
        // As in searchProducts, enableRestriction must end with "AND " because keyWhere follows it
        // directly.
        if (productSearchType == 0) {
            if (!AppSettings.enableAttribute4Search && !IndustryChecks.isMainEdition()) {
                keyWhere = "(product.barcode LIKE " + keyStr + " OR product.name LIKE " + keyStr + " OR product.pinyin LIKE " + keyStr + " OR product.uid in " + secondKeyStr + ")";
            } else {
                keyWhere = "(product.barcode LIKE " + keyStr + " OR product.name LIKE " + keyStr + " OR product.pinyin LIKE " + keyStr + " OR product.attribute4 LIKE " + keyStr + " OR product.uid in " + secondKeyStr + ")";
            }
        } else if (productSearchType == 1) {
            if (!AppSettings.enableAttribute4Search && !IndustryChecks.isMainEdition()) {
                keyWhere = "(product.barcode LIKE " + keyStr + " OR product.uid in " + secondKeyStr + ")";
            } else {
                keyWhere = "(product.barcode LIKE " + keyStr + " OR product.attribute4 LIKE " + keyStr + " OR product.uid in " + secondKeyStr + ")";
            }
        } else if (productSearchType == 2) {
            keyWhere = "product.name LIKE " + keyStr;
        } else if (productSearchType == 4) {
            keyWhere = "(product.barcode='" + key + "' OR product.uid in " + secondKeyStr + ")";
        } else if (productSearchType == 5) {
            keyWhere = "(product.attribute5 = '" + key + "' OR product.attribute4 = '" + key + "')";
        } else if (productSearchType == 6) {
            keyWhere = "product.attribute5 = '" + key + "' AND product.attribute8=1";
        } else if (productSearchType == 7) {
            keyWhere = "(product.name LIKE " + keyStr + " OR product.pinyin LIKE " + keyStr + " OR product.attribute4 LIKE " + keyStr + " OR productextbarcodes.extBarcode LIKE " + keyStr + " OR productBrand.name LIKE " + keyStr + ")";
        } else if (productSearchType == 8) {
            // Types 7 and 8 refer to productextbarcodes, which is joined only when
            // AppSettings.isComboATE is set; type 7 also needs productBrand, joined only in that
            // mode.
            keyWhere = "productextbarcodes.extBarcode ='" + key + "'";
        } else if (productSearchType == 9) {
            keyWhere = "product.uid = '" + key + "'";
        } else {
            keyWhere = null;
        }

        String hideFromSelfServiceStr = "";
        if (AppSettings.terminalType == 4) {
            hideFromSelfServiceStr = " AND (productoption.hideFromSelfService=0 OR productoption.hideFromSelfService is null) ";
        }

        String passProductSql = "";
        String leftJoinBrand = "";
        // The same grouping expression as queryProductCursor; it and the extra-barcode join are
        // dropped when isComboATE is off.
        String groupBy = " GROUP BY CASE WHEN attribute5 IS NOT NULL AND attribute5 != '' THEN attribute5 WHEN prebarcode IS NOT NULL AND prebarcode>0 THEN SUBSTR(barcode, 1, prebarcode) ELSE _id END";
        String externalBarcodeTable = "LEFT JOIN productextbarcodes ON product.uid=productextbarcodes.productUid ";
        // The brand table is looked up through the product's brandUid in productcommonattribute,
        // and only type 7 needs it.
        if (AppSettings.isComboATE) {
            if (productSearchType == 7) {
                leftJoinBrand = "LEFT JOIN productBrand ON productBrand.uid=(select productcommonattribute.brandUid FROM productcommonattribute WHERE " +
                        "product.uid=productcommonattribute.productUid) ";
            }
        } else {
            groupBy = "";
            externalBarcodeTable = "";
        }

        boolean hideFromEShop = SellingManager.hideFromEShop(channelType);

        // Grouped queries need the MIN, MAX and COUNT columns, while flat queries take the
        // single-price columns.
        String column = AppSettings.isComboATE ? productColumnsWithPriceRange() : productColumnsWithPrice();

        // passProductSql is empty, so with a limit of 0 the statement simply ends after ORDER BY.
        String sellSql = "select " + column + ",passProductPromotion.passProductUid " +
                "from product" +
                " LEFT JOIN category ON product.categoryUid=category.uid" +
                " LEFT JOIN productoption ON product.uid=productoption.productUid" +
                " LEFT JOIN passProductPromotion ON product.uid=passProductPromotion.productUid" +
                " LEFT JOIN categoryOption ON category.uid=categoryOption.sdkCategoryUid " +
                externalBarcodeTable +
                leftJoinBrand +
                "WHERE product.enable=1 " + (hideFromEShop ? " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0) " : "") + hideFromSelfServiceStr + "AND " + enableRestriction + keyWhere + groupBy +
                " ORDER BY IFNULL(productoption.productOrder,9999999), createdDatetime" + (limit != 0 ? " LIMIT " + limit : passProductSql);

        Cursor cursor = DatabaseHolder.getDatabase().rawQuery(sellSql, null);

        if (cursor != null) {
            if (Logger.enabled) {
                DatabaseUtils.dumpCursor(cursor);
            }

            // Positioned on the first row before returning; an empty result leaves the cursor past
            // the end.
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor queryCategoryProductCursor(String key, int productSearchType, int channelType) {
        // category.enable=1 in the WHERE clause excludes products with no category row. In RShop
        // mode, hidden categories and products tied to disabled promotions or to pass products
        // hidden from RShop are excluded as well.
        String enableRestriction = (SellingManager.isRShopMode() ? " (category.enable=1 AND (categoryOption.hideFromClient IS NULL OR categoryOption.hideFromClient=0)) " : "category.enable=1 ");
        enableRestriction += " AND product.enable=1 " + (RamState.sellingConfig.filterMode != 3 ? "" : "  ") + (SellingManager.isRShopMode() ? " AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) " : "");
        enableRestriction += "AND ";

        return searchProductCursorDetailed(key, productSearchType, enableRestriction, 0, channelType);
    }

    public Cursor queryProductCursorByCategory(String key, int productSearchType, long categoryUid, int channelType) {
        // For -999 the filter depends on the channel: when hideFromEShop is true it requires an
        // enabled, client-visible category and excludes disabled promotions; otherwise only
        // product.enable is applied. Any other uid restricts the search to that category, with the
        // promotion filter added only in RShop mode.
        if (categoryUid == -999) {
            return searchProductCursorDetailed(key, productSearchType, SellingManager.hideFromEShop(channelType) ? " (category.enable=1 AND (categoryOption.hideFromClient IS NULL OR categoryOption.hideFromClient=0))  AND product.enable=1  AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) AND " : " product.enable=1 AND ", 0, channelType);
        } else {
            return searchProductCursorDetailed(key, productSearchType, "product.enable=1 " + (RamState.sellingConfig.filterMode != 3 ? "" : "  ") + (SellingManager.isRShopMode() ? " AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) " : "") + " AND product.categoryUid=" + categoryUid + (" AND "), 0, channelType);
        }
    }

    /**
     * For each row, copies its updateStock text into stock for every product with the same
     * barcode. The loop returns at the first barcode that has no stored product, so later rows
     * stay untouched; the cursor is not closed here.
     */
    public void updateStockFromCursor(Cursor cursor) {
        if (cursor == null) {
            return;
        }

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String barCode = cursor.getString(cursor.getColumnIndex("barcode"));
                List<SdkProduct> sdkProducts = queryProducts("barcode=?", new String[]{barCode});
                // Rows already processed before this point keep their new stock, because no
                // transaction wraps the loop.
                if (sdkProducts.size() == 0) {
                    return;
                }

                String stock = cursor.getString(cursor.getColumnIndex("updateStock"));

                ContentValues values = new ContentValues();
                // The value is stored as read from the cursor, without NumberUtils.formatForDb.
                values.put("stock", stock);
                Logger.debug("DDDDDD editStock barCode = " + barCode + "stock = " + stock);
                database.update("product", values, "barcode=?", new String[]{barCode});

                cursor.moveToNext();
            }
        }
    }

    /**
     * With no ORDER BY, a barcode shared by several enabled rows returns whichever row SQLite
     * reads first.
     */
    public SdkProduct getProductByBarcode(String barcode) {
        List<SdkProduct> products = readProducts(database.query(
                "product",
                null,
                "enable=1 AND barcode=?",
                new String[]{barcode},
                null,
                null,
                null,
                "1"), false);
        if (products.size() > 0) {
            return products.get(0);
        }

        return null;
    }

    /**
     * Ignores enable and returns BigDecimal.ZERO when the uid has no row, so a missing product is
     * indistinguishable from empty stock.
     */
    public BigDecimal getStock(long productUid) {
        Cursor cursor = database.query(
                "product",
                new String[]{"stock"},
                "uid=?",
                new String[]{productUid + ""},
                null,
                null,
                null);

        BigDecimal stock = BigDecimal.ZERO;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                stock = NumberUtils.toBigDecimal(cursor.getString(0));
            }
            cursor.close();
        }

        return stock;
    }

    /**
     * All enabled products, flat with one price per row, in display order; the caller closes the
     * cursor.
     */
    public Cursor queryAllProductCursor(boolean queryUpdateStock) {
        return database.query("product LEFT JOIN productoption ON product.uid=productoption.productUid",
                new String[]{productColumnsWithPrice()},
                "product.enable=1 " + (queryUpdateStock ? "" : "  "),
                new String[]{},
                null,
                null,
                "IFNULL(productoption.productOrder,9999999), createdDatetime");
    }

    /**
     * Both bounds are exclusive and compared as text, so startTime and endTime must use the same
     * format as createdDatetime.
     */
    public Cursor queryProductsCreatedBetween(String startTime, String endTime) {
        return database.query(
                "product LEFT JOIN category ON product.categoryUid=category.uid ",
                null,
                "product.enable=1 AND product.createdDatetime>? AND product.createdDatetime<?",
                new String[]{startTime, endTime},
                null,
                null,
                "createdDatetime", null);
    }


    /**
     * Overwrites only the in-memory stock with the stored value, which becomes zero if the row is
     * gone.
     */
    public void refreshModelStock(Product product) {
        long productUid = product.getSdkProduct().getUid();
        product.getSdkProduct().setStock(getStock(productUid));
    }

    public void refreshProductStock(SdkProduct sdkProduct) {
        long productUid = sdkProduct.getUid();
        sdkProduct.setStock(getStock(productUid));
    }

    /**
     * Depth-first: each child is added before its own descendants, and the root itself is
     * excluded. Example: root 1 with children 2 and 3, where 2 has child 4, gives [2, 4, 3]; a
     * cycle in the parent links would recurse without end.
     */
    public List<Long> getAllChildCategoryUids(long rootUid) {
        List<Long> categoryUids = new ArrayList<>();
        List<SdkCategoryOption> sdkCategoryOptions = CategoryDao.getInstance().queryChildOptionsForClient(rootUid);
        for (SdkCategoryOption sdkCategoryOption : sdkCategoryOptions) {
            long categoryUid = sdkCategoryOption.getSdkCategory().getUid();
            categoryUids.add(categoryUid);
            // The recursion creates one list per visited category and merges it into its parent's
            // list.
            categoryUids.addAll(getAllChildCategoryUids(categoryUid));
        }

        return categoryUids;
    }

    /**
     * Same flip as toggleEnable, taking the uid directly: -1 becomes 1 and anything else becomes
     * -1.
     */
    public synchronized void toggleEnableByUid(long uid) {
        if (uid == 0) {
            return;
        }

        List<SdkProduct> sdkProducts = queryProducts("uid=?", new String[]{uid + ""});
        if (sdkProducts.size() == 0) {
            return;
        }

        SdkProduct sdkProduct = sdkProducts.get(0);
        sdkProduct.setEnable(sdkProduct.getEnable() == -1 ? 1 : -1);
        updateProduct(sdkProduct, 0);
    }

    /**
     * SELECT * puts product columns first; the brandUid column from productcommonattribute is then
     * picked up by name in readProduct.
     */
    public SdkProduct getProductWithJoins(long productUid) {
        List<SdkProduct> products = readProducts(database.query(
                "product LEFT JOIN category ON product.categoryUid=category.uid " +
                        " LEFT JOIN productcommonattribute ON product.uid=productcommonattribute.productUid ",
                null,
                "product.enable=1 AND product.uid=?",
                new String[]{productUid + ""},
                null,
                null,
                "createdDatetime",
                "1"), false);
        if (products.size() > 0) {
            return products.get(0);
        }

        return null;
    }

    /**
     * Both lists empty returns every enabled product, one non-empty list filters by it, and both
     * together combine the two filters with UNION, which also removes duplicate rows. With no
     * ORDER BY, page contents follow SQLite's row order; offset 20 with size 10 returns rows 21 to
     * 30 of that order.
     */
    public List<SdkProduct> searchProductsPaged(int offset, int size, List<Long> productUids, List<Long> categoryUids) {
        List<String> args = new ArrayList<>();

        StringBuffer sql = new StringBuffer("select t.* from (");
        // The uid filter is always appended before the category filter, so the bound arguments
        // line up with the placeholders.
        if (productUids.isEmpty() && categoryUids.isEmpty()) {
            appendBaseSelect(sql, args);
        } else if (productUids.isEmpty() || categoryUids.isEmpty()) {
            if (!productUids.isEmpty()) {
                appendUidFilter(sql, args, productUids);
            } else {
                appendCategoryFilter(sql, args, categoryUids);
            }
        } else {
            appendUidFilter(sql, args, productUids);
            sql.append(" union ");
            appendCategoryFilter(sql, args, categoryUids);
        }

        sql.append(") t");
        // size and offset are written into the SQL text as numbers, not bound.
        sql.append(" limit " + size + " offset " + offset);

        Cursor cursor = database.rawQuery(sql.toString(), args.toArray(new String[args.size()]));

        return readProducts(cursor, false);
    }

    /**
     * Adds one placeholder per uid and the matching bound argument in the same order; the callers
     * only use it with a non-empty list.
     */
    private void appendCategoryFilter(StringBuffer stringBuffer, List<String> args, List<Long> categoryUids) {
        appendBaseSelect(stringBuffer, args);

        stringBuffer.append(" and p.categoryUid in (");
        int i = 0;
        for (Long value : categoryUids) {
            if (i > 0) {
                stringBuffer.append(",");
            }

            stringBuffer.append("?");

            args.add(value.toString());
            i += 1;
        }

        stringBuffer.append(")");
    }

    /**
     * Same placeholder pattern as appendCategoryFilter, filtering on p.uid.
     */
    private void appendUidFilter(StringBuffer stringBuffer, List<String> args, List<Long> productUids) {
        appendBaseSelect(stringBuffer, args);

        stringBuffer.append(" and p.uid in (");
        int i = 0;
        for (Long value : productUids) {
            if (i > 0) {
                stringBuffer.append(",");
            }

            stringBuffer.append("?");

            args.add(value.toString());
            i += 1;
        }

        stringBuffer.append(")");
    }

    /**
     * The trailing space lets the filter helpers append " and ..." directly.
     */
    private void appendBaseSelect(StringBuffer stringBuffer, List<String> args) {
        stringBuffer.append("select p.* from product p where p.enable=1 ");
    }

    /**
     * 根据品牌获取列表（SdkProduct）
     */
    public List<SdkProduct> queryProductsWithBrand(List<Long> brandUids) {
        // Brand uids become quoted literals; brandUid is selected after productColumnsWithPrice,
        // so readProduct's positions hold and it also finds brandUid by name.
        StringBuilder brandUidStr = new StringBuilder(64);
        for (long brandUid : brandUids) {
            brandUidStr.append("'");
            brandUidStr.append(brandUid);
            brandUidStr.append("',");
        }

        if (brandUidStr.length() > 0) {
            brandUidStr.deleteCharAt(brandUidStr.length() - 1);
        }

        Cursor cursor = database.query("product LEFT JOIN productoption ON product.uid=productoption.productUid"
                        + " LEFT JOIN productcommonattribute ON product.uid=productcommonattribute.productUid",
                new String[]{productColumnsWithPrice() + ", productcommonattribute.brandUid"},
                "productcommonattribute.brandUid IN (" + brandUidStr + ") AND product.enable=1 ",
                new String[]{},
                null,
                null,
                "IFNULL(productoption.productOrder,9999999), createdDatetime");

        return readProducts(cursor, false);
    }

    /**
     * Lists products in enabled promotions whose pass product is shown in RShop (NULL counts as
     * shown) and has not ended. End times are compared as text with the current time string, and a
     * product in two such promotions appears twice.
     */
    public Cursor queryPassProductCursor() {
        String query = "select product.*, product.uid _id, product.sellPrice lowPrice, product.sellPrice highPrice, passProductPromotion.passProductUid " +
                "from passProductPromotion " +
                "INNER JOIN passproduct ON passProductPromotion.passProductUid=passproduct.uid " +
                "INNER JOIN product ON product.uid=passProductPromotion.productUid " +
                "where passProductPromotion.enable=1 AND (passproduct.showInRshop IS NULL OR passproduct.showInRshop=1) AND product.enable=1 AND (passproduct.limitEndDateTime IS NULL OR passproduct.limitEndDateTime>'" + DateUtil.getNowDateTimeStr() + "')";
        return DatabaseHolder.getDatabase().rawQuery(query, null);
    }

    /**
     * Builds Product models with a fixed second argument of one and the sell price as both ends of
     * the shown range. Each row still runs a category lookup, whose result is then discarded by
     * setSdkCategory(null); cachedCategory is not reset here.
     */
    public List<Product> getPassProductList() {
        List<Product> products = new ArrayList<>();

        Cursor cursor = queryPassProductCursor();

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    SdkProduct sdkProduct = getInstance().readProduct(cursor, false);
                    long passProductUid = cursor.getLong(cursor.getColumnIndex("passProductUid"));
                    if (sdkProduct != null) {
                        sdkProduct.setSdkCategory(null);
                        // These rows carry no itemCnt, so hasMore is set to false directly and the
                        // barcode is shown in full.
                        Product product = new Product(sdkProduct, BigDecimal.ONE);

                        BigDecimal sellPrice = sdkProduct.getSellPrice();
                        product.setShowMinPrice(sellPrice);
                        product.setShowMaxPrice(sellPrice);
                        product.setShowBarcode(sdkProduct.getBarcode());
                        product.setHasMore(false);
                        product.setPromotionPassProductUid(passProductUid);

                        products.add(product);
                    }
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return products;
    }

    /**
     * Stricter than existsBarcode: any row, including disabled ones, makes the barcode
     * unavailable, and the comparison is case-sensitive.
     */
    public boolean isBarcodeAvailable(String barcode) {
        boolean barcodeAvailable = true;
        Cursor cursor = database.query(
                "product",
                new String[]{"barcode"},
                "barcode=?",
                new String[]{barcode},
                null,
                null,
                "createdDatetime",
                "1");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                barcodeAvailable = false;
            }
            cursor.close();
        }

        return barcodeAvailable;
    }

    /**
     * Items come back in insertion order (cpi.id); through the LEFT JOIN an item whose product row
     * is missing still yields a row, with NULL product columns.
     */
    public List<SdkProduct> getCustomerPassProducts(long customerPassProductUid) {
        Cursor cursor = database.query(
                "customerPassProductItem cpi LEFT JOIN product ON cpi.productUid = product.uid",
                new String[]{"product.*"},
                "cpi.customerPassProductUid=?",
                new String[]{customerPassProductUid + ""},
                null,
                null,
                "cpi.id");
        return readProducts(cursor, false);
    }

    // 修改商品库存（只修改数据库）
    public void updateStockInDb(SdkProduct product) {
        ContentValues values = new ContentValues();
        values.put("stock", NumberUtils.formatForDb(product.getStock()));
        database.update("product", values, "uid=?", new String[]{product.getUid() + ""});
    }

    // 只获取商品的属性，其它属性一概不获取
    public SdkProduct getProductAttributes(long productUid) {
        String[] columns = {
                "attribute1", "attribute2",
                "attribute3", "attribute4",
                "attribute5", "attribute6",
        };
        Cursor cursor = database.query(
                "product",
                columns,
                "product.enable=1 AND product.uid=?",
                new String[]{productUid + ""},
                null,
                null,
                "createdDatetime",
                "1");
        SdkProduct product = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                product = new SdkProduct(productUid);
                product.setAttribute1(cursor.getString(0));
                product.setAttribute2(cursor.getString(1));
                product.setAttribute3(cursor.getString(2));
                product.setAttribute4(cursor.getString(3));
                product.setAttribute5(cursor.getString(4));
                product.setAttribute6(cursor.getString(5));
            }
            cursor.close();
        }

        return product;
    }

    // 获取品牌下商品列表
    public Cursor queryBrandProductCursor(long brandUid, boolean positiveStock) {
        // product_check is joined for plan and participant -9998, the same pair that
        // searchProductCursorByType treats as brand mode. No batch join is included, so batchNo is
        // selected as NULL.
        String joinTable = "product"
                + " LEFT JOIN productoption ON product.uid=productoption.productUid"
                + " LEFT JOIN product_check ON (product.uid=product_check.uid "
                + "AND planUid=-9998 AND participantUid=-9998" + ")"
                + " LEFT JOIN productcommonattribute pca ON pca.productUid=product.uid"
                + " LEFT JOIN productUnitExchange ex ON (product.uid=ex.productUid AND ex.isBase=1 AND ex.enable = 1)"
                + " LEFT JOIN productUnit pu ON pu.uid=ex.productUnitUid";

        String withPositiveStock = "";
        if (positiveStock) {
            withPositiveStock = "AND product.stock > 0";
        }

        String freezedNoStock = " AND (product.noStock IS NULL OR product.noStock == 0) ";
        return database.query(joinTable,
                new String[]{productColumnsWithStock(false, true)},
                "pca.brandUid=" + brandUid + " AND product.enable=1" + freezedNoStock + withPositiveStock,
                new String[]{},
                null,
                null,
                "IFNULL(productoption.productOrder,9999999), createdDatetime");
    }

    /**
     * Quoted-list construction as in countProductsByCategories, counting enabled products whose
     * common attributes carry one of the brands.
     */
    public long countProductsByBrands(long... brands) {
        StringBuilder brandStr = new StringBuilder(256);
        for (long brand : brands) {
            brandStr.append("'");
            brandStr.append(brand);
            brandStr.append("'");
            brandStr.append(',');
        }

        if (brandStr.length() > 0) {
            brandStr.deleteCharAt(brandStr.length() - 1);
        }

        return DatabaseHolder.countRows("product LEFT JOIN productcommonattribute pca ON pca.productUid=product.uid", "enable=1 AND pca.brandUid IN (" + brandStr + ")", null);
    }

    /**
     * Returns null when the product is missing or disabled, or when its customerPrice text is
     * empty.
     */
    public BigDecimal getCustomerPrice(long productUid) {
        String[] columns = {"customerPrice"};
        Cursor cursor = database.query(
                "product",
                columns,
                "product.enable=1 AND product.uid=?",
                new String[]{productUid + ""},
                null,
                null,
                "createdDatetime",
                "1");
        BigDecimal price = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String priceStr = cursor.getString(0);
                if (!TextUtils.isEmpty(priceStr)) {
                    price = NumberUtils.toBigDecimal(priceStr);
                }
            }
            cursor.close();
        }
        return price;
    }

    /**
     * Returns BigDecimal.ZERO when the product is missing or disabled; otherwise it parses the
     * stored text. The cursor is closed on both paths.
     */
    public BigDecimal getSellPrice(long productUid) {
        Cursor cursor = database.query(
                "product",
                new String[]{"sellPrice"},
                "product.enable=1 AND product.uid=?",
                new String[]{productUid + ""},
                null,
                null,
                null,
                "1");
        BigDecimal price;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                price = NumberUtils.toBigDecimal(cursor.getString(0));
                cursor.close();
                return price;
            }
            cursor.close();
        }
        return BigDecimal.ZERO;
    }

    // 转义单引号，避免关键字中的引号破坏SQL语句
    private static String escapeSql(String value) {
        // Doubles every single quote, for example it's becomes it''s; a null value is passed
        // through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /** Earliest-created product matching the selection, or null (see searchOneProduct). */
    public SdkProduct queryProduct(String selection, String[] selectionArgs) {
        return searchOneProduct(selection, selectionArgs);
    }
}
