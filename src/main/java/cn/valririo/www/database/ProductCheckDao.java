/*
 * Stores and reads stock-taking count rows in the product_check table of the WCDB database held by
 * DatabaseHolder. Each row is a snapshot of a product's fields plus the counted quantity
 * (updateStock), its unit and remarks, and the syncUid, planUid and participantUid values that
 * scope it. save removes a matching earlier row before inserting, so recounting a product replaces
 * its previous count in the same scope. Readers either map rows by fixed column position
 * (readProduct, readCheck, queryProducts), which depends on the column order in createTables, or
 * return cursors built from column arrays and joins with unit-exchange, batch and summary tables.
 * A mode number selects all rows, or rows whose book stock is equal to, different from, below or
 * above the counted stock; callers close any cursor they get back.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.app.AppConstants;
import app.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCK;
import app.util.NumberUtils;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkStockTakingItem;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Singleton reached through getInstance; the constructor is protected, so other code gets the
 * shared instance rather than calling new.
 */
public class ProductCheckDao {

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static ProductCheckDao instance;
    /**
     * Taken from DatabaseHolder when the instance is built; createTables fetches it again before
     * running DDL.
     */
    private SQLiteDatabase db = DatabaseHolder.getDatabase();
    /**
     * readProduct uses it to turn each row's stored categoryUid back into a category object.
     */
    CategoryDao categoryDao = CategoryDao.getInstance();

    protected ProductCheckDao() {

    }

    /**
     * Synchronized so that two threads calling this for the first time cannot each create an
     * instance.
     */
    public synchronized static ProductCheckDao getInstance() {
        if (instance == null) {
            instance = new ProductCheckDao();
        }
        return instance;
    }

    /** Creates the product_check table, see createTables. */
    public boolean createTable() {
        return createTables();
    }

    /**
     * CREATE ... IF NOT EXISTS makes repeat calls harmless. The column order is a contract:
     * readProduct and readCheck read by index, with id 0, name 2, stock 6, uid 25, categoryUid 26,
     * supplierUid 27, syncUid 28, updateStock 29, remarks 30, productUnitUid 32, productUnitName
     * 33, planUid 34, participantUid 35, attribute5 to attribute10 at 36 to 41, and adjustType 42.
     * Adding or reordering columns shifts these indexes.
     */
    public boolean createTables() {
        db = DatabaseHolder.getDatabase();
        // The UNIQUE key rejects a second row with the same non-null syncUid, uid, planUid and
        // participantUid. That is why save deletes a matching row before it inserts.
        db.execSQL("CREATE TABLE IF NOT EXISTS product_check (id INTEGER PRIMARY KEY AUTOINCREMENT,userId INTEGER,name TEXT,barcode TEXT,buyPrice decimal(10,5),sellPrice decimal(10,5),stock decimal(10,5),maxStock decimal(10,5),minStock decimal(10,5),pinyin TEXT,sellPrice2 decimal(10,5),customerPrice TEXT,productionDate TEXT,shelfLife INTEGER,attribute1 TEXT,attribute2 TEXT,attribute3 TEXT,attribute4 TEXT,isPoint INTEGER,isCustomerDiscount INTEGER,enable INTEGER,description TEXT,createdDatetime TEXT,updatedDatetime TEXT,isGift INTEGER,uid INTEGER,categoryUid INTEGER,supplierUid INTEGER,syncUid INTEGER,updateStock TEXT,remarks TEXT,iscaseproduct INTEGER,productUnitUid INTEGER,productUnitName TEXT,planUid BIGINT(19) DEFAULT NULL,participantUid BIGINT(19) DEFAULT NULL,attribute5 TEXT,attribute6 TEXT,attribute7 TEXT,attribute8 TEXT,attribute9 TEXT,attribute10 TEXT,adjustType TINYINT DEFAULT 0,UNIQUE(syncUid, uid, planUid, participantUid));");
        // Indexes uid, the column that the joins and NOT IN subqueries in this class match on.
        db.execSQL("CREATE INDEX IF NOT EXISTS `productCheckUidIdx` ON `product_check` (`uid`);");
        return true;
    }

    /**
     * Writes one row with no duplicate check; save is the caller that clears an earlier row first.
     * Decimal fields pass through NumberUtils.format, and readers turn them back with
     * NumberUtils.parse. userId is always 0.
     */
    public synchronized void insert(SdkProductCK productCk) {
        ContentValues values = new ContentValues();
        SdkProduct product = productCk.getSdkProduct();
        values.put("userId", 0);
        values.put("name", product.getName());
        values.put("barcode", product.getBarcode());
        values.put("buyPrice", NumberUtils.format(product.getBuyPrice()));
        values.put("sellPrice", NumberUtils.format(product.getSellPrice()));
        values.put("stock", NumberUtils.format(product.getStock()));
        values.put("maxStock", NumberUtils.format(product.getMaxStock()));
        values.put("minStock", NumberUtils.format(product.getMinStock()));
        values.put("pinyin", product.getPinyin());
        values.put("sellPrice2", NumberUtils.format(product.getSellPrice2()));
        values.put("customerPrice", NumberUtils.format(product.getCustomerPrice()));
        values.put("productionDate", product.getProductionDate());
        values.put("shelfLife", product.getShelfLife());
        values.put("attribute1", product.getAttribute1());
        values.put("attribute2", product.getAttribute2());
        values.put("attribute3", product.getAttribute3());
        values.put("attribute4", product.getAttribute4());
        values.put("isPoint", product.getIsPoint());
        values.put("isCustomerDiscount", product.getIsCustomerDiscount());
        values.put("enable", product.getEnable());
        values.put("description", product.getDescription());
        values.put("createdDatetime", product.getCreatedDatetime());
        values.put("updatedDatetime", product.getUpdatedDatetime());
        values.put("isGift", product.getIsGift());
        values.put("uid", product.getUid());
        // 0 stands for a product with no category. readProduct then falls back to the default
        // category if no category row has uid 0.
        long categoryUid = 0L;
        if (product.getSdkCategory() != null) {
            categoryUid = product.getSdkCategory().getUid();
        }
        values.put("categoryUid", categoryUid);
        long sdkSupplerUid = 0L;
        if (product.getSdkSupplier() != null) {
            sdkSupplerUid = product.getSdkSupplier().getUid();
        }
        values.put("supplierUid", sdkSupplerUid);
        // These scope values are exactly what save's delete clauses and buildQuery's selections
        // match on.
        values.put("syncUid", productCk.getSyncUid());
        values.put("updateStock", NumberUtils.format(productCk.getUpdateStock()));
        values.put("remarks", productCk.getRemarks());
        values.put("iscaseproduct", product.getIsCaseProduct());
        values.put("productUnitUid", productCk.getProductUnitUid());
        values.put("productUnitName", productCk.getProductUnitName());
        values.put("planUid", productCk.getPlanUid());
        values.put("participantUid", productCk.getParticipantUid());
        values.put("attribute5", product.getAttribute5());
        values.put("attribute6", product.getAttribute6());
        values.put("attribute7", product.getAttribute7());
        values.put("attribute8", product.getAttribute8());
        values.put("attribute9", product.getAttribute9());
        values.put("attribute10", product.getAttribute10());
        values.put("adjustType", productCk.getAdjustType());
        // A plain insert, not a replace, so a row that collides with the UNIQUE key is not written
        // over.
        db.insert("product_check", null, values);
    }

    /**
     * The where clause and its args go through unchanged; Android's delete removes every row when
     * the clause is null.
     */
    public synchronized void delete(String whereClause, String[] whereArgs) {
        db.delete("product_check", whereClause, whereArgs);
    }

    /**
     * The cursor must be positioned on a row selected with all product_check columns in table
     * order, as queryChecks and queryProducts do by passing null columns. Supplier data is not
     * restored: two null arguments go into the constructor.
     */
    private SdkProduct readProduct(Cursor c) {
        // id and userId columns are read but not used
        c.getLong(0);
        c.getLong(1);
        String name = c.getString(2);
        String barcode = c.getString(3);
        BigDecimal buyPrice = NumberUtils.parse(c.getString(4));
        BigDecimal sellPrice = NumberUtils.parse(c.getString(5));
        BigDecimal stock = NumberUtils.parse(c.getString(6));
        BigDecimal maxStock = NumberUtils.parse(c.getString(7));
        BigDecimal minStock = NumberUtils.parse(c.getString(8));
        String pinyin = c.getString(9);
        BigDecimal sellPrice2 = NumberUtils.parse(c.getString(10));
        BigDecimal customerPrice = NumberUtils.parse(c.getString(11));
        String productionDate = c.getString(12);
        int shelfLife = c.getInt(13);
        String attribute1 = c.getString(14);
        String attribute2 = c.getString(15);
        String attribute3 = c.getString(16);
        String attribute4 = c.getString(17);
        // isPoint is the only field kept as null when its column is NULL; the other numeric fields
        // are read with getInt or getLong directly.
        Integer isPoint = null;
        if (!c.isNull(18)) {
            isPoint = c.getInt(18);
        }
        int isCustomerDiscount = c.getInt(19);
        int enable = c.getInt(20);
        String description = c.getString(21);
        String createdDatetime = c.getString(22);
        String updatedDatetime = c.getString(23);
        int isGift = c.getInt(24);
        long uid = c.getLong(25);
        long categoryUid = c.getLong(26);
        int isCaseProduct = c.getInt(31);
        String attribute5 = c.getString(36);
        String attribute6 = c.getString(37);
        String attribute7 = c.getString(38);
        String attribute8 = c.getString(39);
        String attribute9 = c.getString(40);
        String attribute10 = c.getString(41);

        // Runs one category query per row read. When nothing matches, the default category is used
        // with the stored uid set on it, so categoryUid survives the round trip. For example, a
        // row with categoryUid 0 and no category of uid 0 gets the default category carrying uid
        // 0.
        List<SdkCategory> categories = categoryDao.queryCategories("uid=?", new String[]{categoryUid + ""});
        SdkCategory category = null;
        if (categories.size() > 0) {
            category = categories.get(0);
        } else {
            category = AppConstants.getDefaultCategory();
            category.setUid(categoryUid);
        }
        SdkProduct product = new SdkProduct(uid, category, null, null,
                name, barcode, buyPrice, sellPrice, stock,
                maxStock, minStock, pinyin, sellPrice2,
                customerPrice, productionDate, shelfLife,
                attribute1, attribute2, attribute3, attribute4,
                isPoint, isCustomerDiscount, isGift, description, enable, createdDatetime, updatedDatetime);
        // Columns 27 to 30, 32 to 35 and 42 are the check fields; readCheck and queryProducts read
        // those themselves after calling this.
        product.setCategoryUid(categoryUid);
        product.setIsCaseProduct(isCaseProduct);
        product.setAttribute5(attribute5);
        product.setAttribute6(attribute6);
        product.setAttribute7(attribute7);
        product.setAttribute8(attribute8);
        product.setAttribute9(attribute9);
        product.setAttribute10(attribute10);
        return product;
    }

    /**
     * The limit string uses SQLite's "offset,limit" form: offset 20 and limit 10 give "20,10",
     * which returns the 21st to 30th matching rows. Null columns select every column in table
     * order, which readCheck requires. The cursor is closed here, and the list is empty when
     * nothing matches.
     */
    public List<SdkProductCK> queryChecks(String selection, String[] selectionArgs, long limit, long offset) {
        List<SdkProductCK> productCks = new LinkedList<>();
        Cursor c = db.query("product_check", null, selection, selectionArgs, null, null, null, offset + "," + limit);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    SdkProductCK productCheck = readCheck(c);
                    productCks.add(productCheck);
                    c.moveToNext();
                }
            }
            c.close();
        }

        return productCks;
    }

    /**
     * Public so that code holding its own full-column product_check cursor can map the current
     * row. The cursor is not moved. Column 27 (supplierUid) is stepped over.
     */
    public SdkProductCK readCheck(Cursor c) {
        SdkProduct product = readProduct(c);
        c.getLong(27);
        long syncUid = c.getLong(28);
        String updateStockStr = c.getString(29);
        Logger.debug("XXXXXX updateStockStr = " + updateStockStr);
        BigDecimal updateStock = NumberUtils.parse(updateStockStr);
        Logger.debug("XXXXXX updateStock = " + updateStock);
        String remarks = c.getString(30);
        long unitUid = c.getLong(32);
        String unitName = c.getString(33);
        long planUid = c.getLong(34);
        long participantUid = c.getLong(35);
        int adjustType = c.getInt(42);

        SdkProductCK productCheck = new SdkProductCK(product, syncUid);
        productCheck.setUpdateStock(updateStock);
        productCheck.setRemarks(remarks);
        productCheck.setProductUnitUid(unitUid);
        productCheck.setUpdateUnitName(unitName);
        // The same stored unit name fills both the update-unit and product-unit fields.
        productCheck.setProductUnitName(unitName);
        productCheck.setPlanUid(planUid);
        productCheck.setParticipantUid(participantUid);
        productCheck.setAdjustType(adjustType);
        return productCheck;
    }

    /**
     * Fetches at most 100000 rows, starting at the first.
     */
    public List<SdkProductCK> queryAllChecks(String selection, String[] selectionArgs) {
        return queryChecks(selection, selectionArgs, 100000L, 0L);
    }

    /**
     * Builds Product wrappers instead of check objects; planUid and participantUid are not read.
     * The limit and offset work as in queryChecks.
     */
    public List<Product> queryProducts(String selection, String[] selectionArgs, long limit, long offset) {
        List<Product> products = new LinkedList<>();
        Cursor c = db.query("product_check", null, selection, selectionArgs, null, null, null, offset + "," + limit);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    SdkProduct sdkProduct = readProduct(c);
                    c.getLong(27);
                    c.getLong(28);
                    String updateStockStr = c.getString(29);
                    Logger.debug("XXXXXX updateStockStr = " + updateStockStr);
                    BigDecimal updateStock = NumberUtils.parse(updateStockStr);
                    Logger.debug("XXXXXX updateStock = " + updateStock);
                    String remarks = c.getString(30);
                    long unitUid = c.getLong(32);
                    String unitName = c.getString(33);
                    int adjustType = c.getInt(42);

                    Product product = new Product(sdkProduct, updateStock);
                    product.setRemarks(remarks);
                    product.setProductUnitUid(unitUid);
                    product.setProductUnitName(unitName);
                    // adjustType 1 leaves oldStock null. Every other value uses the stock snapshot
                    // stored with the row as the old stock.
                    if (adjustType == 1) {
                        product.setOldStock(null);
                    } else {
                        product.setOldStock(sdkProduct.getStock());
                    }

                    products.add(product);
                    c.moveToNext();
                }
            }
            c.close();
        }
        return products;
    }

    /**
     * Delete then insert, so a new count replaces the old one in the same scope. With a plan, the
     * delete matches the exact syncUid, planUid, participantUid and product uid. Without a plan,
     * it matches only rows whose planUid and participantUid are NULL or 0. The method is
     * synchronized so that another save on this instance cannot run between the two steps.
     */
    public synchronized void save(SdkProductCK ck) {
        Long planUid = ck.getPlanUid();
        Long participantUid = ck.getParticipantUid();
        // A planUid of 0 counts as no plan, the same as null.
        if (planUid != null && planUid != 0) {
            delete("syncUid=? AND planUid=? AND participantUid=? AND uid=?", new String[]{ck.getSyncUid() + "", planUid + "", participantUid + "", ck.getSdkProduct().getUid() + ""});
            insert(ck);
        } else {
            delete("syncUid=? AND uid=?  AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ", new String[]{ck.getSyncUid() + "", ck.getSdkProduct().getUid() + ""});
            insert(ck);
        }
    }

    /**
     * Converts the Product into a check object for the given plan and participant, then saves it
     * through save's replace logic.
     */
    public synchronized void saveProduct(Product product, Long planUid, Long participantUid) {
        SdkProductCK ck = product.productConvert2Ck(planUid, participantUid);
        save(ck);
    }

    /**
     * Projection used by queryCheckCursor. "id _id" supplies the _id column that Android cursor
     * adapters need, and oldStock is the stock snapshot stored with each row.
     */
    public static final String[] baseColumns = {
            "planUid", "participantUid", "uid",
            "barcode", "name", "updateStock", "remarks", "productUnitUid", "productUnitName",
            "id _id",
            "attribute1", "attribute2",
            "stock AS oldStock",
            "attribute4"
    };

    /**
     * Needs the aliases pc, sst, ex and pu that queryModeCursor joins. realStock is the count in
     * base units: updateStock alone when there is no unit, otherwise updateStock times
     * ex.exchangeQuantity. For example, 3 counted in a unit with exchangeQuantity 12 gives 36.
     */
    public static final String[] joinedColumns = {
            "planUid", "participantUid", "pc.uid", "barcode",
            "pc.name", "updateStock", "remarks",
            "pc.productUnitUid", "pc.productUnitName", "pc.id AS _id",
            "attribute1", "attribute2",
            "sst.newStock AS oldStock",
            "(CASE WHEN (pc.productUnitUid IS NULL OR pc.productUnitUid = 0) THEN updateStock ELSE (updateStock * ex.exchangeQuantity) END) AS realStock",
            "pu.name AS baseUnitName",
    };

    /**
     * Needs the aliases from queryBatchCursor. When a batch stock item (bsi) exists, its
     * takingStock and unit replace the row's own. oldStock is the batch's current stock, or else
     * the row's snapshot. A missing exchange row counts as 1: takingStock 2 at exchangeQuantity 6
     * gives realStock 12, and with no exchange row it gives 2.
     */
    public static final String[] batchQueryColumns = {
            "planUid", "pc.participantUid", "pc.uid", "barcode",
            "pc.name", "(CASE WHEN productBatchNo IS NOT NULL THEN takingStock ELSE pc.updateStock END) AS updateStock", "pc.remarks",
            "(CASE WHEN productBatchNo IS NOT NULL THEN takingStockUnitUid ELSE pc.productUnitUid END) AS productUnitUid", "(CASE WHEN productBatchNo IS NOT NULL THEN pu.name ELSE pc.productUnitName END) AS productUnitName", "pc.id AS _id",
            "attribute1", "attribute2",
            "(CASE WHEN pb.currentStock IS NOT NULL THEN pb.currentStock ELSE pc.stock END) AS oldStock",
            "((CASE WHEN productBatchNo IS NOT NULL THEN takingStock ELSE pc.updateStock END) * (CASE WHEN ex.exchangeQuantity IS NULL THEN 1 ELSE ex.exchangeQuantity END)) AS realStock",
            "pu2.name AS baseUnitName",
            "bsi.productBatchNo AS batchNo"
    };

    /**
     * Same shape as batchQueryColumns for queryBatchSummaryCursor. The difference is oldStock: it
     * is the batch item's newStock, or else the batch-item table's newStock. The unit name is
     * taken from pu whenever pu has one.
     */
    public static final String[] batchSummaryColumns = {
            "planUid", "pc.participantUid", "pc.uid", "barcode",
            "pc.name", "(CASE WHEN bsi.productBatchNo IS NOT NULL THEN bsi.takingStock ELSE pc.updateStock END) AS updateStock",
            "pc.remarks", "(CASE WHEN bsi.productBatchNo IS NOT NULL THEN bsi.takingStockUnitUid ELSE pc.productUnitUid END) AS productUnitUid",
            "(CASE WHEN pu.name IS NOT NULL THEN pu.name ELSE pc.productUnitName END) AS productUnitName",
            "pc.id AS _id", "attribute1", "attribute2",
            "(CASE WHEN bsi.newStock IS NOT NULL THEN bsi.newStock ELSE item.newStock END) AS oldStock",
            "((CASE WHEN bsi.productBatchNo IS NOT NULL THEN bsi.takingStock ELSE pc.updateStock END) * (CASE WHEN ex.exchangeQuantity IS NULL THEN 1 ELSE ex.exchangeQuantity END)) AS realStock",
            "pu2.name AS baseUnitName",
            "bsi.productBatchNo AS batchNo"
    };

    /**
     * The bind arguments are built in placeholder order: syncUid, then planUid and participantUid
     * when a plan is given, then four search patterns. Changing either the selection text or the
     * args alone breaks the binding. syncUid -999 means every syncUid other than 0.
     */
    public CursorQuery buildQuery(long syncUid, Long planUid, Long participantUid, int mode, String search) {
        String keywordWhere = "";
        String syncWhere;
        String[] args;

        if (planUid == null || planUid == 0) {
            syncWhere = " AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ";
            // For -999 the single argument is "0", which the selection below compares with <>
            // instead of =.
            if (syncUid == -999) {
                args = new String[]{"0"};
            } else {
                args = new String[]{syncUid + ""};
            }
        } else {
            syncWhere = " AND planUid=? AND participantUid=? ";
            if (syncUid == -999) {
                args = new String[]{"0", planUid + "", participantUid + ""};
            } else {
                args = new String[]{syncUid + "", planUid + "", participantUid + ""};
            }
        }

        // The same %search% pattern is bound four times, once each for barcode, name, pinyin and
        // attribute4. For example, args ["5"] with search "milk" become
        // ["5","%milk%","%milk%","%milk%","%milk%"].
        if (search != null && search.length() > 0) {
            String pattern = "%" + search + "%";
            keywordWhere = " AND (pc.barcode LIKE ? OR pc.name LIKE ? OR pc.pinyin LIKE ? OR pc.attribute4 LIKE ?) ";
            String[] keywordArgs = Arrays.copyOf(args, args.length + 4);
            Arrays.fill(keywordArgs, args.length, keywordArgs.length, pattern);
            args = keywordArgs;
        }

        CursorQuery query = new CursorQuery();
        // mode 2 lists every row; the other modes compare recorded stock with counted stock
        if (mode == 2) {
            // No unit join here. realStock is a NULL placeholder so the cursor has the same
            // realStock column as in the comparing modes, and "pc.uid _id" provides _id.
            query.setTable("product_check pc");
            query.setColumns(new String[]{
                    "pc.*, pc.uid _id, NULL AS realStock"
            });
            if (syncUid != -999) {
                query.setSelection("syncUid=? " + syncWhere + keywordWhere);
            } else {
                query.setSelection("syncUid<>? " + syncWhere + keywordWhere);
            }
            query.setSelectionArgs(args);
        } else {
            // 0: equal, 1: different, 3: counted more than recorded, 4: counted less than recorded
            String condition = "=";
            // Any mode value not listed keeps "=" and acts like mode 0.
            if (mode == 0) {
                condition = "=";
            } else if (mode == 1) {
                condition = "<>";
            } else if (mode == 3) {
                condition = "<";
            } else if (mode == 4) {
                condition = ">";
            }

            // LEFT JOIN, so rows without an exchange match remain. If such a row has a
            // productUnitUid, its realStock is NULL, the stock comparison is not true, and the row
            // drops out of the comparing modes.
            query.setTable("product_check pc LEFT JOIN productUnitExchange ex ON (pc.uid=ex.productUid AND pc.productUnitUid=ex.productUnitUid)");
            query.setColumns(new String[]{
                    "pc.*, pc.uid _id", "(CASE WHEN (pc.productUnitUid IS NULL OR pc.productUnitUid = 0) THEN updateStock ELSE (updateStock * ex.exchangeQuantity) END) AS realStock"
            });

            if (syncUid != -999) {
                // SQLite lets WHERE refer to the realStock result alias defined in the column
                // list.
                query.setSelection("syncUid=? " + syncWhere + " AND pc.stock " + condition + " realStock" + keywordWhere);
            } else {
                query.setSelection("syncUid<>? " + syncWhere + " AND pc.stock " + condition + " realStock" + keywordWhere);
            }
            query.setSelectionArgs(args);
        }

        return query;
    }

    /**
     * No search filter is applied. The caller owns the cursor and must close it.
     */
    public Cursor queryCursor(long syncUid, Long planUid, Long participantUid, int mode) {
        CursorQuery query = buildQuery(syncUid, planUid, participantUid, mode, null);
        return query.query(db);
    }

    /**
     * Counts by running the whole query and reading getCount.
     */
    public int countChecks(long syncUid, Long planUid, Long participantUid, int mode) {
        Cursor cursor = queryCursor(syncUid, planUid, participantUid, mode);
        int count = cursor.getCount();
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * Returns [number of matching rows, sum of updateStock]. The sum is of the values as stored,
     * in each row's own unit, not converted to base units. For example, three rows with
     * updateStock 2, 3 and 5 give [3, 10]. Both values stay zero when the query returns a null
     * cursor.
     */
    public BigDecimal[] sumStats(long syncUid, Long planUid, Long participantUid, int mode, String search) {
        BigDecimal[] stats = new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO};
        CursorQuery query = buildQuery(syncUid, planUid, participantUid, mode, search);
        Cursor cursor = query.query(db);
        if (cursor != null) {
            int count = cursor.getCount();
            stats[0] = new BigDecimal(count);
            cursor.close();
        }

        // The same CursorQuery runs again with aggregate columns. In the comparing modes the
        // selection still refers to realStock, so that column has to stay in the projection for
        // the WHERE clause to resolve.
        query.setColumns(mode == 2 ? new String[]{"SUM(updateStock) AS allStock"} : new String[]{"SUM(updateStock) AS allStock", "(CASE WHEN (pc.productUnitUid IS NULL OR pc.productUnitUid = 0) THEN updateStock ELSE (updateStock * ex.exchangeQuantity) END) AS realStock"});
        cursor = query.query(db);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int allStockIndex = cursor.getColumnIndex("allStock");
                if (allStockIndex > -1) {
                    stats[1] = NumberUtils.parse(cursor.getString(allStockIndex));
                }
            }
            cursor.close();
        }
        return stats;
    }

    public BigDecimal[] summarize(long syncUid, Long planUid, Long participantUid, int mode) {
        return sumStats(syncUid, planUid, participantUid, mode, null);
    }

    /**
     * Maps rows to stock-taking items by column position: 0 uid, 1 updateStock, 2 remarks, 3 unit
     * uid, 5 realStock. newStock is the count in base units and takingStock is the raw count in
     * the counted unit. A selection that names uid or the unit columns needs the pc. prefix
     * because the exchange table has such columns too.
     */
    public List<SdkStockTakingItem> queryStockItems(String selection, String[] selectionArgs, long limit, long offset) {
        List<SdkStockTakingItem> items = new LinkedList<>();
        String table = "product_check pc LEFT JOIN productUnitExchange ex ON (pc.uid=ex.productUid AND pc.productUnitUid=ex.productUnitUid)";
        String joinCase = "(CASE WHEN (pc.productUnitUid IS NULL OR pc.productUnitUid = 0) THEN updateStock ELSE (updateStock * ex.exchangeQuantity) END)";
        Cursor c = db.query(table, new String[]{
                "pc.uid", "updateStock", "remarks", "pc.productUnitUid AS productUnitUid", "pc.productUnitName AS productUnitName", joinCase + " AS realStock"
        }, selection, selectionArgs, null, null, null, offset + "," + limit);

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    SdkStockTakingItem item = new SdkStockTakingItem();
                    item.setProductUid(c.getLong(0));
                    item.setNewStock(NumberUtils.parse(c.getString(5)));
                    item.setRemark(c.getString(2));
                    item.setTakingStockUnitUid(c.getLong(3));
                    item.setProductUnitName(null);
                    item.setTakingStock(NumberUtils.parse(c.getString(1)));
                    items.add(item);
                    c.moveToNext();
                }
            }
            c.close();
        }
        return items;
    }

    /**
     * Lists enabled products that have no non-plan count row yet, each as an item with zero
     * counts. In the category branch the subquery matches check rows whose syncUid equals the
     * category uid, so that branch reads syncUid as holding a category uid.
     */
    public List<SdkStockTakingItem> queryUncheckedItems(long categoryUid, long limit, long offset) {
        List<SdkStockTakingItem> items = new LinkedList<>();
        Cursor c;
        // -999 selects all categories except 0, and excludes products counted under any syncUid
        // other than 0.
        if (categoryUid == -999) {
            c = db.query("product LEFT JOIN product_check tpc ON product.uid = tpc.uid", new String[]{
                    "product.uid"
            }, "product.categoryUid<>? AND product.enable=1   AND product.uid NOT IN (SELECT tpc.uid FROM product_check tpc WHERE tpc.syncUid<>0 AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) )", new String[]{"0"}, null, null, null, offset + "," + limit);
        } else {
            c = db.query("product LEFT JOIN product_check tpc ON product.uid = tpc.uid", new String[]{
                    "product.uid"
            }, "product.categoryUid=? AND product.enable=1   AND product.uid NOT IN (SELECT tpc.uid FROM product_check tpc WHERE tpc.syncUid=" + categoryUid + " AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) )", new String[]{categoryUid + ""}, null, null, null, offset + "," + limit);
        }

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    SdkStockTakingItem item = new SdkStockTakingItem();
                    item.setProductUid(c.getLong(0));
                    item.setNewStock(BigDecimal.ZERO);
                    item.setRemark(null);
                    item.setTakingStockUnitUid(null);
                    item.setProductUnitName(null);
                    item.setTakingStock(BigDecimal.ZERO);
                    items.add(item);
                    c.moveToNext();
                }
            }
            c.close();
        }
        return items;
    }

    /**
     * Like queryStockItems, except that the unit uid is the product's enabled base unit (ex2) and
     * takingStock is left null. newStock holds the count converted to base units, so the two
     * values agree: 4 counted at exchangeQuantity 10 gives newStock 40 in the base unit.
     */
    public List<SdkStockTakingItem> queryStockItemsWithExchange(String selection, String[] selectionArgs, long limit, long offset) {
        List<SdkStockTakingItem> items = new LinkedList<>();
        String table = "product_check pc LEFT JOIN productUnitExchange ex ON (pc.uid=ex.productUid AND pc.productUnitUid=ex.productUnitUid) LEFT JOIN productUnitExchange ex2 ON (pc.uid=ex2.productUid AND ex2.isBase=1 AND ex2.enable=1)";
        String joinCase = "(CASE WHEN (pc.productUnitUid IS NULL OR pc.productUnitUid = 0) THEN updateStock ELSE (updateStock * ex.exchangeQuantity) END)";

        Cursor c = db.query(table, new String[]{
                "pc.uid", "updateStock", "remarks", "ex2.productUnitUid AS productUnitUid", "pc.productUnitName AS productUnitName", joinCase + " AS realStock"
        }, selection, selectionArgs, null, null, null, offset + "," + limit);

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    SdkStockTakingItem item = new SdkStockTakingItem();
                    item.setProductUid(c.getLong(0));
                    item.setNewStock(NumberUtils.parse(c.getString(5)));
                    item.setRemark(c.getString(2));
                    item.setTakingStockUnitUid(c.getLong(3));
                    item.setProductUnitName(null);
                    item.setTakingStock(null);
                    items.add(item);
                    c.moveToNext();
                }
            }
            c.close();
        }
        return items;
    }

    /**
     * Newest rows first, shaped by baseColumns; the caller closes the cursor.
     */
    public Cursor queryCheckCursor(String selection, String[] selectionArgs) {
        return db.query("product_check", baseColumns, selection, selectionArgs, null, null, "id DESC");
    }

    /** As queryAllChecks: the check rows matching selection. */
    public List<SdkProductCK> query(String selection, String[] selectionArgs) {
        return queryAllChecks(selection, selectionArgs);
    }

    /** As queryCheckCursor: newest check rows first, shaped by baseColumns; the caller closes it. */
    public Cursor queryCursor(String selection, String[] selectionArgs) {
        return queryCheckCursor(selection, selectionArgs);
    }

    /**
     * Check rows shaped by joinedColumns, for the mode that compares with the summary stock:
     * oldStock comes from tempSummaryStockTaking, realStock is the count in the base unit and
     * baseUnitName the name of that unit. Newest first; the caller closes the cursor.
     */
    public Cursor queryModeCursor(String selection, String[] selectionArgs) {
        String table = "product_check pc LEFT JOIN tempSummaryStockTaking sst ON pc.uid=sst.productUid"
                + " LEFT JOIN productUnitExchange ex ON (pc.uid=ex.productUid AND pc.productUnitUid=ex.productUnitUid)"
                + " LEFT JOIN productUnitExchange exb ON (pc.uid=exb.productUid AND exb.isBase=1 AND exb.enable=1)"
                + " LEFT JOIN productUnit pu ON (pu.uid=exb.productUnitUid)";
        return db.query(table, joinedColumns, selection, selectionArgs, null, null, "pc.id DESC");
    }

    /**
     * Returns enabled products of the given categories that are still to be counted. A first
     * element of -999 means every category except 0. An empty list throws at get(0). With a plan,
     * the plan and participant values are embedded as constant columns and the count fields are
     * NULL, so the rows have the column names of baseColumns. Without a plan, the result is
     * product.* plus a constant quickTick of 0.
     */
    public Cursor queryProductsForCheck(List<Long> categoryUids, Long planUid, Long participantUid) {
        StringBuilder sb = new StringBuilder(256);
        for (long categoryUid : categoryUids) {
            sb.append("'");
            sb.append(categoryUid);
            sb.append("'");
            sb.append(',');
        }
        // Drops the trailing comma: [3, 7] becomes "'3','7'". The same list filters both
        // product.categoryUid and the check rows' syncUid.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        if (planUid != null && participantUid != null) {
            if (categoryUids.get(0) == -999L) {
                return db.query("product", new String[]{
                        planUid + " AS planUid", participantUid + " AS participantUid", "product.uid", "product.barcode", "product.name", "NULL AS updateStock", "NULL AS remarks", "NULL AS productUnitUid", "NULL AS productUnitName", "product.uid _id",
                                "attribute1", "attribute2",
                                "attribute4"
                        }, "product.categoryUid<>? AND product.enable=1   AND product.uid NOT IN (SELECT tpc.uid FROM product_check tpc WHERE tpc.syncUid<>0 AND planUid=? AND participantUid=? )", new String[]{"0", planUid + "", participantUid + ""}, null, null, null, null);
            } else {
                return db.query("product", new String[]{
                        planUid + " AS planUid", participantUid + " AS participantUid", "product.uid", "product.barcode", "product.name", "NULL AS updateStock", "NULL AS remarks", "NULL AS productUnitUid", "NULL AS productUnitName", "product.uid _id",
                                "attribute1", "attribute2",
                                "attribute4"
                        }, "product.categoryUid IN (" + sb + ") AND product.enable=1   AND product.uid NOT IN (SELECT tpc.uid FROM product_check tpc WHERE tpc.syncUid IN (" + sb + ") AND planUid=? AND participantUid=? )", new String[]{planUid + "", participantUid + ""}, null, null, null, null);
            }
        } else {
            if (categoryUids.get(0) == -999L) {
                return db.query("product", new String[]{"product.*, 0 AS quickTick, product.uid _id"}, "product.categoryUid<>? AND product.enable=1   AND product.uid NOT IN (SELECT tpc.uid FROM product_check tpc WHERE tpc.syncUid<>0 AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) )", new String[]{"0"}, null, null, null, null);
            } else {
                return db.query("product", new String[]{"product.*, 0, product.uid _id"}, "product.categoryUid IN (" + sb + ") AND product.enable=1   AND product.uid NOT IN (SELECT tpc.uid FROM product_check tpc WHERE tpc.syncUid IN (" + sb + ") AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) )", null, null, null, null, null);
            }
        }
    }

    /**
     * True when any row exists for the plan and participant. The two ids are concatenated into the
     * SQL as numbers.
     */
    public boolean hasCheckRows(long planUid, long participantUid) {
        String sql = "SELECT updateStock FROM product_check WHERE planUid=" + planUid + " AND participantUid=" + participantUid;
        Cursor c = db.rawQuery(sql, null);
        boolean hasRows = c.getCount() > 0;
        c.close();
        return hasRows;
    }

    /**
     * The inner join counts only plan rows whose product also appears in tempSummaryStockTaking.
     */
    public int countSummaryRows(long planUid, long participantUid) {
        Cursor c = db.query("product_check pc JOIN tempSummaryStockTaking sst ON pc.uid=sst.productUid", new String[]{
                "pc.uid"
        }, "planUid=? AND participantUid=?", new String[]{planUid + "", participantUid + ""}, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Same result as countChecks: it runs the mode query and returns its row count.
     */
    public int countCursorRows(long syncUid, Long planUid, Long participantUid, int mode) {
        Cursor c = queryCursor(syncUid, planUid, participantUid, mode);
        int count = c.getCount();
        if (c != null) {
            c.close();
        }
        return count;
    }

    /**
     * Batch stock items are joined by product, plan and participant, so one check row can give one
     * cursor row per batch item. The exchange join uses the batch's unit when there is a batch and
     * the row's unit otherwise, and pu2 is the enabled base unit. Newest first; the caller closes
     * the cursor.
     */
    public Cursor queryBatchCursor(String selection, String[] selectionArgs) {
        String table = "product_check pc" + batchStockJoin + productBatchJoin + " LEFT JOIN productUnitExchange ex ON (pc.uid=ex.productUid  AND (CASE WHEN bsi.productBatchNo IS NOT NULL THEN bsi.takingStockUnitUid ELSE pc.productUnitUid END)=ex.productUnitUid) LEFT JOIN productUnit pu ON (pu.uid=(CASE WHEN bsi.productBatchNo IS NOT NULL THEN bsi.takingStockUnitUid ELSE NULL END)) LEFT JOIN productUnitExchange ex2 ON (pc.uid=ex2.productUid AND ex2.isBase=1 AND ex2.enable=1) LEFT JOIN productUnit pu2 ON (pu2.uid=ex2.productUnitUid)";
        return db.query(table, batchQueryColumns, selection, selectionArgs, null, null, "pc.id DESC");
    }

    /**
     * Adds tempSummaryStockTaking and the StockTakingProductBatchItem table to the joins of
     * queryBatchCursor, so that batchSummaryColumns can fall back to the batch item's newStock for
     * oldStock.
     */
    public Cursor queryBatchSummaryCursor(String selection, String[] selectionArgs) {
        String table = "product_check pc LEFT JOIN tempSummaryStockTaking sst ON pc.uid=sst.productUid" + batchStockJoin + productBatchJoin + " LEFT JOIN StockTakingProductBatchItem item  ON (bsi.productUid=item.productUid AND bsi.productBatchNo=item.productBatchNo) LEFT JOIN productUnitExchange ex ON (pc.uid=ex.productUid  AND (CASE WHEN bsi.productBatchNo IS NOT NULL THEN bsi.takingStockUnitUid ELSE pc.productUnitUid END)=ex.productUnitUid) LEFT JOIN productUnit pu ON (pu.uid=(CASE WHEN bsi.productBatchNo IS NOT NULL THEN bsi.takingStockUnitUid ELSE NULL END)) LEFT JOIN productUnitExchange ex2 ON (pc.uid=ex2.productUid AND ex2.isBase=1 AND ex2.enable=1) LEFT JOIN productUnit pu2 ON (pu2.uid=ex2.productUnitUid)";
        return db.query(table, batchSummaryColumns, selection, selectionArgs, null, null, "pc.id DESC");
    }

    /**
     * Filters check rows on tpc.categoryUid with a quoted IN list; null or empty uids apply no
     * filter. The base unit and batch items are joined, and runQuery groups the result back to one
     * row per product.
     */
    public com.tencent.wcdb.Cursor queryByCategory(int mode, long... categoryUids) {
        StringBuilder sb = buildCategoryClause("tpc", categoryUids);
        String table = "product_check tpc  LEFT JOIN productUnitExchange ex ON (tpc.uid=ex.productUid AND ex.isBase=1 AND ex.enable=1) LEFT JOIN productUnit pu ON pu.uid=ex.productUnitUid LEFT JOIN StockTakingProductBatchItem pbi ON tpc.uid=pbi.productUid ";
        return runQuery(mode, sb, table);
    }

    /**
     * Returns an empty builder when there are no uids, which the callers read as no filter. For
     * example, alias "tp" with [4, 9] gives " tp.categoryUid IN ('4','9')".
     */
    private StringBuilder buildCategoryClause(String alias, long[] categoryUids) {
        StringBuilder sb = new StringBuilder(256);
        if (categoryUids != null && categoryUids.length > 0) {
            sb.append(" " + alias + ".categoryUid IN (");
            for (long categoryUid : categoryUids) {
                sb.append("'");
                sb.append(categoryUid);
                sb.append("',");
            }
            sb.deleteCharAt(sb.length() - 1);
            sb.append(")");
        }
        return sb;
    }

    /**
     * Builds an unquoted list, so [2, 5] gives " pca.brandUid IN(2,5) ". brandUids must not be
     * null, because its length is read directly.
     */
    private StringBuilder buildBrandClause(long[] brandUids) {
        StringBuilder sb = new StringBuilder(256);
        if (brandUids.length > 0) {
            sb.append(" pca.brandUid IN(");
            for (long brandUid : brandUids) {
                sb.append(brandUid);
                sb.append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            sb.append(") ");
        }
        return sb;
    }

    /**
     * Despite its name, this filters by brand: the uids are matched against pca.brandUid through
     * the common-attribute join.
     */
    public com.tencent.wcdb.Cursor queryByCategoryWithAttr(int mode, long... brandUids) {
        StringBuilder sb = buildBrandClause(brandUids);
        String table = "product_check tpc  LEFT JOIN productcommonattribute pca ON pca.productUid=tpc.uid LEFT JOIN productUnitExchange ex ON (tpc.uid=ex.productUid AND ex.isBase=1 AND ex.enable=1) LEFT JOIN productUnit pu ON pu.uid=ex.productUnitUid LEFT JOIN StockTakingProductBatchItem pbi ON tpc.uid=pbi.productUid ";
        return runQuery(mode, sb, table);
    }

    /**
     * GROUP BY tpc.uid collapses the duplicate rows produced by the batch-item and attribute
     * joins, leaving one row per product in counting order (id ascending). realStock here is the
     * raw updateStock with no unit conversion. In mode 2, oldStock equals the counted value; in
     * the other modes it is the book stock.
     */
    private com.tencent.wcdb.Cursor runQuery(int mode, StringBuilder sb, String table) {
        String[] columns = {
                "tpc.*, tpc.uid _id",
                "tpc.updateStock AS realStock",
                "tpc.updateStock updateStock",
                "NULL AS remarks",
                "pu.uid productUnitUid",
                "pu.name productUnitName",
                mode == 2 ? "tpc.updateStock AS oldStock" : "tpc.stock AS oldStock",
                "productBatchNo AS batchNo",
                "attribute1",
                "attribute2",
                "attribute4"
        };

        // Mode 2 keeps every counted product and filters only by the optional category or brand
        // clause; an empty clause becomes an empty selection.
        if (mode == 2) {
            return db.query(table, columns, sb.toString(), null, "tpc.uid", null, "tpc.id ASC", null);
        } else {
            // Any mode value not listed falls back to "=", the same as mode 0.
            String condition = "=";
            if (mode == 0) {
                condition = "=";
            } else if (mode == 1) {
                condition = "<>";
            } else if (mode == 3) {
                condition = "<";
            } else if (mode == 4) {
                condition = ">";
            }
            // The category or brand clause is joined with AND only when it is not empty.
            return db.query(table, columns, " tpc.stock " + condition + " realStock" + (sb.length() == 0 ? "" : " AND " + sb), null, "tpc.uid", null, "tpc.id ASC", null);
        }
    }

    /**
     * Counts through queryByCategoryWithAttr, so the uids passed in are matched as brand uids.
     */
    public long countByCategory(int mode, long... categoryUids) {
        Cursor c = queryByCategoryWithAttr(mode, categoryUids);
        int count = c.getCount();
        if (c != null) c.close();
        return count;
    }

    /**
     * Counts through queryByCategory, so here the uids are category uids.
     */
    public long countByCategoryCursor(int mode, long... categoryUids) {
        Cursor c = queryByCategory(mode, categoryUids);
        int count = c.getCount();
        if (c != null) c.close();
        return count;
    }

    /**
     * Enabled products that have no product_check row at all, in any scope. filterByStock keeps
     * only products with stock above 0. includeAttrId true selects just tp.uid, which
     * listNotChecked reads at index 0.
     */
    public com.tencent.wcdb.Cursor queryNotCheckedByBrands(boolean filterByStock, boolean includeAttrId, long... brandUids) {
        StringBuilder sb = buildBrandClause(brandUids);
        return db.query("product tp  LEFT JOIN productcommonattribute pca ON pca.productUid=tp.uid", new String[]{
                includeAttrId ? "tp.uid" : "tp.*, tp.uid _id"
        }, "tp.enable=1 " + (filterByStock ? "AND tp.stock > 0" : "") + "  " + (sb.length() > 0 ? " AND " + sb.toString() : "") + "AND tp.uid NOT IN (SELECT tpc.uid FROM product_check tpc)", null, null, null, null, null);
    }

    /**
     * Category version of queryNotCheckedByBrands. The uids form a quoted IN list on
     * tp.categoryUid, and empty uids apply no category filter.
     */
    public com.tencent.wcdb.Cursor queryNotCheckedByCategories(boolean filterByStock, boolean includeAttrId, long... categoryUids) {
        StringBuilder sb = buildCategoryClause("tp", categoryUids);
        return db.query("product tp ", new String[]{
                includeAttrId ? "tp.uid" : "tp.*, tp.uid _id"
        }, "tp.enable=1 " + (filterByStock ? "AND tp.stock > 0" : "") + "  " + (sb.length() > 0 ? " AND " + sb.toString() : "") + "AND tp.uid NOT IN (SELECT tpc.uid FROM product_check tpc)", null, null, null, null, null);
    }

    /**
     * Every returned item has zero new stock and zero counted stock, with no remark or unit, and
     * includes only product uids.
     */
    public List<SdkStockTakingItem> listNotChecked(int type, long... uids) {
        List<SdkStockTakingItem> items = new LinkedList<>();
        Cursor c;
        // -9999 filters by category, anything else by brand
        if (type == -9999) {
            c = queryNotCheckedByCategories(false, true, uids);
        } else {
            c = queryNotCheckedByBrands(false, true, uids);
        }

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    SdkStockTakingItem item = new SdkStockTakingItem();
                    item.setProductUid(c.getLong(0));
                    item.setNewStock(BigDecimal.ZERO);
                    item.setRemark(null);
                    item.setTakingStockUnitUid(null);
                    item.setProductUnitName(null);
                    item.setTakingStock(BigDecimal.ZERO);
                    items.add(item);
                    c.moveToNext();
                }
            }
            c.close();
        }
        return items;
    }

    /**
     * Batch stock items are matched on product, plan and participant. The batch join below then
     * matches on the item's batch number, so it only finds rows when a bsi row exists.
     */
    private String batchStockJoin = " LEFT JOIN StockTakingPlanProductBatchStockItem bsi ON (pc.uid=bsi.productUid AND pc.planUid=bsi.stockTakingPlanUid AND pc.participantUid=bsi.participantUid) ";
    private String productBatchJoin = " LEFT JOIN productBatch pb ON (pc.uid=pb.productUid AND bsi.productBatchNo=pb.batchNo) ";

    // ---- category and brand stock-taking summaries: what the plan counted on this device
    // (product_check), as the commit page counts it (StockTakingPlanHelper.getPlanProductCounts)

    /**
     * Products of the categories not counted yet; with hideZeroStock only those with stock above
     * zero, with uidOnly only the uid column.
     */
    public Cursor queryLackProductsOfAll(boolean hideZeroStock, boolean uidOnly, long[] categoryUids) {
        return queryNotCheckedByCategories(hideZeroStock, uidOnly, categoryUids);
    }

    /** As queryLackProductsOfAll, for the products of the brands. */
    public Cursor queryLackProductsOfBrands(boolean hideZeroStock, boolean uidOnly, long[] brandUids) {
        return queryNotCheckedByBrands(hideZeroStock, uidOnly, brandUids);
    }

    /**
     * Counted products of the categories: type 2 all of them; 3 counted more than the book stock;
     * 4 counted less; 1 either; in the order they were counted.
     */
    public Cursor querySummaryOfAll(int type, long[] categoryUids) {
        // Type 0 keeps products whose count equals the book stock, and any type value not
        // described above also acts as 0.
        return queryByCategory(type, categoryUids);
    }

    /** As querySummaryOfAll, for the products of the brands. */
    public Cursor querySummaryOfBrands(int type, long[] brandUids) {
        return queryByCategoryWithAttr(type, brandUids);
    }
}
