/*
 * Creates and maintains the productBrand table and looks up brands either by uid or through
 * productcommonattribute, which ties a product uid to a brand uid. Every read goes through
 * readBrands, which copies rows into SdkProductBrand by column position, so each query must put
 * productBrand's five columns first. insertBrand, updateBrand and deleteBrand first query by uid
 * and silently return when the row already exists or is missing. The handle comes from
 * DatabaseHolder and is refreshed by createTable.
 */
package cn.valririo.www.database;

import android.content.ContentValues;

import cn.valririo.www.mo.SdkProductBrand;
import cn.valririo.www.vo.SdkProduct;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ProductBrandDao {
    private static ProductBrandDao instance;
    private SQLiteDatabase database;

    protected ProductBrandDao() {
        database = DatabaseHolder.getDatabase();
    }

    public static ProductBrandDao getInstance() {
        if (instance == null) {
            instance = new ProductBrandDao();
        }

        return instance;
    }

    public boolean createTable() {
        // Refreshes the handle so this statement and later ones use the holder's current database.
        database = DatabaseHolder.getDatabase();
        String sql = "CREATE TABLE IF NOT EXISTS productBrand "
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"
                + "uid BIGINT(19),"
                + "name TEXT,"
                + "createdDateTime TEXT,"
                + "UNIQUE(uid)"
                + ");";
        database.execSQL(sql);

        return true;
    }

    public ArrayList<SdkProductBrand> queryBrands(String selection,
                                                  String[] values) {
        // Results are ordered newest createdDateTime text first. The cursor is closed here, once
        // readBrands has copied its rows.
        Cursor cursor = database.query("productBrand", null, selection, values, null, null, "createdDateTime desc");

        ArrayList<SdkProductBrand> brands = readBrands(cursor);
        if (cursor != null) {
            cursor.close();
        }
        return brands;
    }

    /**
     * Reads columns 0 to 4 as id, userId, uid, name and createdDateTime, and leaves the cursor
     * open for the caller to close. A null or empty cursor gives an empty list.
     */
    private ArrayList<SdkProductBrand> readBrands(Cursor cursor) {
        ArrayList<SdkProductBrand> brands = new ArrayList<SdkProductBrand>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(0);

                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    String name = cursor.getString(3);
                    String createdDateTime = cursor.getString(4);

                    SdkProductBrand brand = new SdkProductBrand();
                    brand.setId(id);
                    brand.setUserId(userId);
                    brand.setUid(uid);
                    brand.setName(name);
                    brand.setCreatedDateTime(createdDateTime);

                    brands.add(brand);

                    cursor.moveToNext();
                }
            }
        }

        return brands;
    }

    public void insertBrand(SdkProductBrand model) {
        //先查询是否有，如果有不插入
        ArrayList<SdkProductBrand> existProductSortTypes = queryBrands("uid=?", new String[]{model.getUid() + ""});
        if (existProductSortTypes.size() > 0) {
            return;
        }

        // Only uid, name and createdDateTime are written. userId is not set here, and id comes
        // from AUTOINCREMENT.
        ContentValues contentValues = new ContentValues();
        contentValues.put("uid", model.getUid());
        contentValues.put("name", model.getName());
        contentValues.put("createdDateTime", model.getCreatedDateTime());

        database.insert("productBrand", null, contentValues);
    }

    public void updateBrand(SdkProductBrand model) {
        // An unknown uid returns without writing anything. Otherwise only the name column is
        // changed.
        ArrayList<SdkProductBrand> existProductSortTypes = queryBrands("uid=?", new String[]{model.getUid() + ""});
        if (existProductSortTypes.size() == 0) {
            return;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("name", model.getName());

        database.update("productBrand", contentValues, "uid=?", new String[]{model.getUid() + ""});
    }

    public void deleteBrand(SdkProductBrand model) {
        ArrayList<SdkProductBrand> existProductSortTypes = queryBrands("uid=?", new String[]{model.getUid() + ""});
        if (existProductSortTypes.size() == 0) {
            return;
        }

        database.delete("productBrand", "uid=?", new String[]{model.getUid() + ""});
    }

    public SdkProductBrand getBrandByProductUid(long productUid) {
        // With a null column list the join returns productBrand's columns first, before those of
        // productcommonattribute, so readBrands still finds the brand fields at 0 to 4.
        String table = "productBrand inner join productcommonattribute on productBrand.uid=productcommonattribute.brandUid";
        Cursor cursor = database.query(table, null,
                "productcommonattribute.productUid=?",
                new String[]{"" + productUid}, null, null, "createdDateTime desc");
        SdkProductBrand brand = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {

                ArrayList<SdkProductBrand> brands = readBrands(cursor);
                // When the product is linked to several brands, the one with the latest
                // createdDateTime text is returned. No link gives null.
                brand = brands.get(0);
            }
            cursor.close();
        }

        return brand;
    }

    public List<SdkProductBrand> getBrandsByUids(List<Long> brandUids) {
        // Builds a comma-separated list of the uids and drops the trailing comma, so [5, 9]
        // becomes "5,9" and the query reads uid in (5,9). The values are longs, so only digits,
        // minus signs and commas reach the SQL.
        StringBuilder stringBuilder = new StringBuilder(64);
        for (long uid : brandUids) {
            stringBuilder.append(uid).append(",");
        }
        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }

        String sql;
        sql = "select * from productBrand where uid in (" + stringBuilder.toString() + ")";

        Cursor cursor = database.rawQuery(sql, null);

        List<SdkProductBrand> brands = readBrands(cursor);
        if (cursor != null) {
            cursor.close();
        }
        return brands;
    }

    /**
     * 查询此品牌下的商品个数
     */
    public long countProductsByBrand(long brandUid) {
        String table = "productBrand INNER JOIN productcommonattribute ON productBrand.uid=productcommonattribute.brandUid "
                + "JOIN product ON product.uid = productcommonattribute.productUid";
        // Counts joined rows rather than running COUNT, so the result is the number of enabled
        // product rows linked to the brand through productcommonattribute.
        Cursor cursor = database.query(table, new String[]{"product.uid"},
                "productBrand.uid=? AND product.enable=1", new String[]{brandUid + ""}, null, null, "productBrand.createdDateTime desc");
        long count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * 获取此商品对应的品牌
     */
    public SdkProductBrand getBrandOfProduct(SdkProduct product) {
        String table = "productBrand INNER JOIN productcommonattribute ON productBrand.uid=productcommonattribute.brandUid";
        // productBrand.* keeps the brand columns at positions 0 to 4 for readBrands. brandUid<>0
        // skips links that hold 0 instead of a brand.
        Cursor cursor = database.query(table, new String[]{"productBrand.*"},
                "productcommonattribute.productUid = ? AND productcommonattribute.brandUid<>0",
                new String[]{product.getUid() + ""}, null, null, "productBrand.createdDateTime desc");
        SdkProductBrand brand = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                ArrayList<SdkProductBrand> brands = readBrands(cursor);
                brand = brands.get(0);
            }
            cursor.close();
        }

        return brand;
    }
}
