/*
 * Stores one row of shared attributes per product, keyed by productUid, and maps those rows to and
 * from SyncProductCommonAttribute. A lazily created, synchronized singleton holds the database
 * handle; createTable refreshes it and creates the table. save looks the product up and hands the
 * object to update or insert, and each of those repeats the lookup through query. Inserting a
 * product that already has a row, or updating one that has none, therefore does nothing. Decimal
 * fields are written as strings through NumberUtils.format and turned back into BigDecimal by
 * NumberUtils.parse.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;
import app.log.Logger;
import app.util.NumberUtils;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 商品常用属性
 */
public class ProductCommonAttributeDao {

    /**
     * Set by the constructor and replaced on each createTable call; every read and write in this
     * class goes through it.
     */
    private SQLiteDatabase database;

    private static ProductCommonAttributeDao instance;

    protected ProductCommonAttributeDao() {
        database = DatabaseProvider.getDatabase();
    }

    public static synchronized ProductCommonAttributeDao getInstance() {
        if (instance == null) {
            instance = new ProductCommonAttributeDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = DatabaseProvider.getDatabase();
        // query reads columns back by position, so this order is part of the mapping: changing it
        // means changing the indexes there. UNIQUE(productUid) is what lets insert, update and
        // save treat productUid as the row's key.
        String sql = "CREATE TABLE IF NOT EXISTS productcommonattribute (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INT(10) NOT NULL," +
                "productUid BIGINT(19) NOT NULL," +
                "commissionType INT(2) NULL DEFAULT NULL," +
                "commissionValue DECIMAL(10,2) NULL DEFAULT NULL," +
                "rewardPoint DECIMAL(10,2) NULL DEFAULT NULL," +
                "canAppointed INT(2) NULL DEFAULT NULL," +
                "isTiming INT(2) NULL DEFAULT NULL," +
                "minutesForSalePrice INT(10) NULL DEFAULT NULL," +
                "atLeastMinutes INT(10) NULL DEFAULT NULL," +
                "enableBatch INT(2) NULL DEFAULT NULL," +
                "stockDeductionType INT(2) NULL DEFAULT NULL," +
                "rewardPointType DECIMAL(10,2) NULL DEFAULT NULL," +
                "brandUid BIGINT(19) NULL DEFAULT NULL," +
                "pluCode VARCHAR(16) DEFAULT NULL," +
                "enableSN SMALLINT(2) DEFAULT NULL," +
                "isBarcodeScale SMALLINT(2) DEFAULT NULL," +
                "stockPosition VARCHAR(64) DEFAULT NULL," +
                "UNIQUE(productUid));";
        database.execSQL(sql);

        return true;
    }

    /**
     * Synchronized on the instance, so two calls to insert for the same product cannot both pass
     * the existence check. A product that already has a row is left unchanged, and the new values
     * are dropped.
     */
    public synchronized void insert(SyncProductCommonAttribute commonAttribute) {
        ArrayList<SyncProductCommonAttribute> existing = query("productUid=?", new String[]{commonAttribute.getProductUid() + ""});
        if (existing.size() > 0) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("userId", commonAttribute.getUserId());
        cv.put("productUid", commonAttribute.getProductUid());
        cv.put("commissionType", commonAttribute.getCommissionType());
        // Decimal values pass through MoneyFormatter on the way in, and query reads them back with
        // NumberUtils.parse.
        cv.put("commissionValue", NumberUtils.format(commonAttribute.getCommissionValue()));
        cv.put("rewardPoint", NumberUtils.format(commonAttribute.getRewardPoint()));
        cv.put("canAppointed", commonAttribute.getCanAppointed());
        cv.put("isTiming", commonAttribute.getIsTiming());
        cv.put("minutesForSalePrice", commonAttribute.getMinutesForSalePrice());
        cv.put("atLeastMinutes", commonAttribute.getAtLeastMinutes());
        cv.put("enableBatch", commonAttribute.getEnableBatch());
        cv.put("stockDeductionType", commonAttribute.getStockDeductionType());
        cv.put("rewardPointType", NumberUtils.format(commonAttribute.getRewardPointType()));
        cv.put("brandUid", commonAttribute.getBrandUid());
        cv.put("pluCode", commonAttribute.getPluCode());
        cv.put("enableSN", commonAttribute.getEnableSN());
        cv.put("isBarcodeScale", commonAttribute.getIsBarcodeScale());
        cv.put("stockPosition", commonAttribute.getStockPosition());

        // The returned row id is not checked, so a failed insert is not reported to the caller.
        database.insert("productcommonattribute", null, cv);
    }

    /**
     * Rewrites every column of the existing row for this product, productUid included, with the
     * object's values. When no row exists, it returns without inserting.
     */
    public synchronized void update(SyncProductCommonAttribute commonAttribute) {
        ArrayList<SyncProductCommonAttribute> existing = query("productUid=?", new String[]{commonAttribute.getProductUid() + ""});
        if (existing.size() == 0) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("userId", commonAttribute.getUserId());
        cv.put("productUid", commonAttribute.getProductUid());
        cv.put("commissionType", commonAttribute.getCommissionType());
        cv.put("commissionValue", NumberUtils.format(commonAttribute.getCommissionValue()));
        cv.put("rewardPoint", NumberUtils.format(commonAttribute.getRewardPoint()));
        cv.put("canAppointed", commonAttribute.getCanAppointed());
        cv.put("isTiming", commonAttribute.getIsTiming());
        cv.put("minutesForSalePrice", commonAttribute.getMinutesForSalePrice());
        cv.put("atLeastMinutes", commonAttribute.getAtLeastMinutes());
        cv.put("enableBatch", commonAttribute.getEnableBatch());
        cv.put("stockDeductionType", commonAttribute.getStockDeductionType());
        cv.put("rewardPointType", NumberUtils.format(commonAttribute.getRewardPointType()));
        cv.put("brandUid", commonAttribute.getBrandUid());
        cv.put("pluCode", commonAttribute.getPluCode());
        cv.put("enableSN", commonAttribute.getEnableSN());
        cv.put("isBarcodeScale", commonAttribute.getIsBarcodeScale());
        cv.put("stockPosition", commonAttribute.getStockPosition());
        database.update("productcommonattribute", cv, "productUid=?", new String[]{commonAttribute.getProductUid() + ""});
    }

    /**
     * Runs any WHERE clause with bound arguments, for example "productUid=?" with the uid as a
     * string. Returns every match in cursor order, or an empty list when nothing matches or the
     * cursor is null. The cursor is closed before returning.
     */
    public ArrayList<SyncProductCommonAttribute> query(String selection, String[] values) {
        ArrayList<SyncProductCommonAttribute> commonAttributes = new ArrayList<>();

        Logger.debug("GGG database = " + database + ", tbname = productcommonattribute, searchKeywords = " + selection + ", values = " + values);
        // Passing null for the columns selects all of them, which is what makes the positional
        // reads below depend on the table's column order.
        Cursor cursor = database.query("productcommonattribute", null, selection, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    // Index 0 (id) is skipped, so the returned objects carry no row id; indexes 1
                    // to 17 follow the CREATE TABLE order.
                    int userId = cursor.getInt(1);
                    long productUid = cursor.getLong(2);
                    int commissionType = cursor.getInt(3);
                    // Decimal columns are checked with isNull first, so an unset value comes back
                    // as null instead of being passed to NumberUtils.parse.
                    BigDecimal commissionValue = cursor.isNull(4) ? null : NumberUtils.parse(cursor.getString(4));
                    BigDecimal rewardPoint = cursor.isNull(5) ? null : NumberUtils.parse(cursor.getString(5));
                    int canAppointed = cursor.getInt(6);
                    int isTiming = cursor.getInt(7);
                    int minutesForSalePrice = cursor.getInt(8);
                    int atLeastMinutes = cursor.getInt(9);
                    int enableBatch = cursor.getInt(10);
                    int stockDeductionType = cursor.getInt(11);

                    BigDecimal rewardPointType = cursor.isNull(12) ? null : NumberUtils.parse(cursor.getString(12));

                    long brandUid = cursor.getLong(13);

                    String pluCode = cursor.getString(14);

                    // enableSN and isBarcodeScale are boxed and keep null apart from 0. The int
                    // columns above are read with getInt without a null check.
                    Integer enableSN = cursor.isNull(15) ? null : cursor.getInt(15);

                    Integer isBarcodeScale = cursor.isNull(16) ? null : cursor.getInt(16);

                    String stockPosition = cursor.isNull(17) ? null : cursor.getString(17);


                    SyncProductCommonAttribute commonAttribute = new SyncProductCommonAttribute();
                    commonAttribute.setUserId(userId);
                    commonAttribute.setProductUid(productUid);
                    commonAttribute.setCommissionType(commissionType);
                    commonAttribute.setCommissionValue(commissionValue);
                    commonAttribute.setRewardPoint(rewardPoint);
                    commonAttribute.setCanAppointed(canAppointed);
                    commonAttribute.setIsTiming(isTiming);
                    commonAttribute.setMinutesForSalePrice(minutesForSalePrice);
                    commonAttribute.setAtLeastMinutes(atLeastMinutes);
                    commonAttribute.setEnableBatch(enableBatch);
                    commonAttribute.setStockDeductionType(stockDeductionType);
                    commonAttribute.setRewardPointType(rewardPointType);
                    commonAttribute.setBrandUid(brandUid);
                    commonAttribute.setPluCode(pluCode);
                    commonAttribute.setEnableSN(enableSN);
                    commonAttribute.setIsBarcodeScale(isBarcodeScale);
                    commonAttribute.setStockPosition(stockPosition);
                    commonAttributes.add(commonAttribute);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return commonAttributes;
    }

    /**
     * Each call runs the productUid lookup twice, once here to pick the branch and once inside the
     * chosen method before it writes.
     */
    public void save(SyncProductCommonAttribute commonAttribute) {
        ArrayList<SyncProductCommonAttribute> existing = query("productUid=?", new String[]{commonAttribute.getProductUid() + ""});
        if (existing.size() > 0) {
            update(commonAttribute);
        } else {
            insert(commonAttribute);
        }
    }
}
