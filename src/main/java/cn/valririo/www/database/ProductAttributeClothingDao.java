/*
 * Creates and reads the productattributeforclothing table. Because productUid is unique, each
 * product has at most one clothing attribute row. A single lazily created instance keeps a
 * database handle taken from DatabaseHolder, and createTable refreshes that handle. queryClothing
 * maps each matching row into an SdkProductAttributeForClothing and converts the stored tag price
 * with NumberUtils.
 */
package cn.valririo.www.database;

import app.log.Logger;
import app.util.NumberUtils;
import cn.valririo.www.vo.SdkProductAttributeForClothing;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class ProductAttributeClothingDao {
    /**
     * Shared instance, created on the first getInstance call. getInstance is synchronized, so
     * concurrent first calls still build only one instance.
     */
    private static ProductAttributeClothingDao instance;
    /**
     * Handle used by every statement here. It is set in the constructor and replaced each time
     * createTable runs.
     */
    private SQLiteDatabase database;

    protected ProductAttributeClothingDao() {
        database = DatabaseHolder.getDatabase();
    }

    public static synchronized ProductAttributeClothingDao getInstance() {
        if (instance == null) {
            instance = new ProductAttributeClothingDao();
        }

        return instance;
    }

    /**
     * 创建表
     */
    public boolean createTable() {
        // Takes the holder's current database again, so the CREATE statement and later queries run
        // against it rather than the handle captured when the instance was built.
        database = DatabaseHolder.getDatabase();

        // IF NOT EXISTS makes repeated calls harmless. An existing table keeps its old columns
        // even if this definition changes.
        String sql = "CREATE TABLE IF NOT EXISTS productattributeforclothing "
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INT(10) NOT NULL,"
                + "productUid BIGINT(19) NOT NULL,"
                + "material VARCHAR(64) DEFAULT NULL,"
                + "STC VARCHAR(16) DEFAULT NULL,"
                + "performStandard VARCHAR(64) DEFAULT NULL,"
                + "tagPrice DECIMAL(10,2) DEFAULT NULL,"
                + "originalPlace VARCHAR(64) DEFAULT NULL,"
                + "UNIQUE(productUid)"
                + ");";
        database.execSQL(sql);

        return true;
    }

    /**
     * selection is a WHERE clause with ? placeholders bound from values. Null selects all
     * rows. No match gives an empty list.
     */
    public ArrayList<SdkProductAttributeForClothing> queryClothing(
            String selection,
            String[] values) {
        ArrayList<SdkProductAttributeForClothing> clothes = new ArrayList<SdkProductAttributeForClothing>();

        Logger.log("GGG database = " + database + ", tbname = "
                + "productAttr_mapping" + ", searchKeywords = " + selection + ", values = " + values);

        // A null column list returns every column in table order, and the positional reads below
        // depend on that order. Index 0 is id and is skipped, 1 is userId, and so on up to 7 for
        // originalPlace. Rows come in no guaranteed order.
        Cursor cursor = database.query("productattributeforclothing", null,
                selection, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int userId = cursor.getInt(1);
                    long productUid = cursor.getLong(2);
                    String material = cursor.getString(3);
                    String stc = cursor.getString(4);
                    String performStandard = cursor.getString(5);

                    // tagPrice is read as text and converted by NumberUtils.parseDecimal, not
                    // read through a double.
                    String tagPrice = cursor.getString(6);

                    String originalPlace = cursor.getString(7);

                    SdkProductAttributeForClothing clothing = new SdkProductAttributeForClothing();
                    clothing.setUserId(userId);
                    clothing.setProductUid(productUid);
                    clothing.setMaterial(material);
                    clothing.setSTC(stc);
                    clothing.setPerformStandard(performStandard);
                    clothing.setTagPrice(NumberUtils.parseDecimal(tagPrice));
                    clothing.setOriginalPlace(originalPlace);

                    clothes.add(clothing);

                    cursor.moveToNext();
                }
            }
            // The cursor is closed only after every row has been copied into new objects, so the
            // returned list does not depend on it.
            cursor.close();
        }

        return clothes;
    }
}
