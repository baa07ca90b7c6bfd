/*
 * Creates, clears and reads the productAttr_mapping table, which links a product attribute uid to
 * a product uid with a suggest flag. The uid pair is unique, so an attribute appears at most once
 * per product. One lazily created instance holds the handle from DatabaseHolder, and createTable
 * refreshes it. query simply forwards to queryMappings.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import app.log.Logger;
import cn.valririo.www.vo.SdkProductAttributeMapping;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class ProductAttributeMappingDao {
    private static ProductAttributeMappingDao instance;
    private SQLiteDatabase database;

    private ProductAttributeMappingDao() {
        database = DatabaseHolder.getDatabase();
    }

    public static synchronized ProductAttributeMappingDao getInstance() {
        if (instance == null) {
            instance = new ProductAttributeMappingDao();
        }

        return instance;
    }

    /**
     * 创建productAttr_mapping表
     */
    public boolean createTable() {
        // Refreshes the handle so that this statement and later ones use the holder's current
        // database.
        database = DatabaseHolder.getDatabase();

        // suggest defaults to 0 when an insert omits it. IF NOT EXISTS leaves an existing table
        // and its columns as they are.
        String sql = "CREATE TABLE IF NOT EXISTS productAttr_mapping "
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "productAttributeUid INTEGER,"
                + "productUid INTEGER,"
                + "suggest smallint(4) NULL DEFAULT 0,"
                + "UNIQUE(productAttributeUid, productUid)"
                + ");";

        database.execSQL(sql);

        return true;
    }

    /**
     * A null where clause makes delete remove every row while keeping the table. The method is
     * synchronized on this instance, so two deleteAllData calls cannot overlap.
     */
    public synchronized void deleteAllData() {
        database.delete("productAttr_mapping", null, null);
    }

    /**
     * selection is a WHERE clause whose ? placeholders are filled from values in order. A
     * null clause selects every row. Returns an empty list when nothing matches.
     */
    public ArrayList<SdkProductAttributeMapping> queryMappings(String selection,
                                                               String[] values) {
        ArrayList<SdkProductAttributeMapping> mappings = new ArrayList<SdkProductAttributeMapping>();

        Logger.log("GGG database = " + database + ", tbname = "
                + "productAttr_mapping" + ", searchKeywords = " + selection + ", values = " + values);

        // All columns are fetched and read by position: 0 is id and is skipped, 1 is
        // productAttributeUid, 2 is productUid and 3 is suggest.
        Cursor cursor = database.query("productAttr_mapping", null, selection,
                values, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long productAttributeUid = cursor.getLong(1);
                    long productUid = cursor.getLong(2);
                    short suggest = cursor.getShort(3);

                    SdkProductAttributeMapping mapping = new SdkProductAttributeMapping();
                    mapping.setProductAttributeUid(productAttributeUid);
                    mapping.setProductUid(productUid);
                    mapping.setSuggest(suggest);

                    mappings.add(mapping);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return mappings;
    }


    /**
     * Alias for queryMappings with the same arguments and the same result.
     */
    public ArrayList<SdkProductAttributeMapping> query(String selection, String[] values) {
        return queryMappings(selection, values);
    }
}
