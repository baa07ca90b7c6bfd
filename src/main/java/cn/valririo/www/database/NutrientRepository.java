/*
 * Reads the nutrient rows linked to a product and scales each stored amount by a quantity the
 * caller gives. A lazily created single instance holds a database handle from DatabaseProvider.
 * createTable sets up the productNutrient table and refreshes that handle. queryNutrients joins
 * productNutrient to the nutrient table to add each nutrient's name, unit and standard quantity.
 */
package cn.valririo.www.database;

import cn.valririo.www.mo.SdkProductNutrient;
import app.util.NumberUtils;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class NutrientRepository {

    private SQLiteDatabase database;

    private static NutrientRepository instance;

    protected NutrientRepository() {
        database = DatabaseProvider.getDatabase();
    }

    public static NutrientRepository getInstance() {
        if (instance == null) {
            instance = new NutrientRepository();
        }

        return instance;
    }

    /**
     * Re-reads the handle from DatabaseProvider before running the DDL, so this call and later
     * queries use the database the provider returns now rather than the one captured in the
     * constructor. UNIQUE(uid) lets at most one row hold a given uid.
     */
    public boolean createTable() {

        database = DatabaseProvider.getDatabase();

        String sql = "CREATE TABLE IF NOT EXISTS productNutrient (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER," +
                "userId INTEGER," +
                "productUid INTEGER," +
                "nutrientUid INTEGER," +
                "quantity decimal(10,5)," +
                "UNIQUE(uid));";

        database.execSQL(sql);

        return true;
    }

    public List<SdkProductNutrient> queryNutrients(long productUid, BigDecimal quantity) {

        List<SdkProductNutrient> nutrients = new ArrayList<>();

        // The projection puts productNutrient.* first, so indexes 0 to 5 follow its CREATE TABLE
        // order (id, uid, userId, productUid, nutrientUid, quantity) and indexes 6 to 8 are the
        // joined name, unitName and standardQuantity. Adding a column to productNutrient shifts
        // the joined ones.
        Cursor cursor = database.query("productNutrient inner join nutrient on productNutrient.nutrientUid=nutrient.uid",
                new String[]{"productNutrient.*, nutrient.name, nutrient.unitName, nutrient.standardQuantity"},
                "productNutrient.productUid=?", new String[]{productUid + ""},
                null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int id = cursor.getInt(0);
                long uid = cursor.getLong(1);
                int userId = cursor.getInt(2);
                productUid = cursor.getLong(3);
                long nutrientUid = cursor.getLong(4);
                BigDecimal quantityPerUnit = NumberUtils.parse(cursor.getString(5));
                // The stored quantity is per unit of product; for example, 0.25 stored with a
                // quantity of 4 gives 1.00.
                BigDecimal scaledQuantity = quantityPerUnit.multiply(quantity);


                String name = cursor.getString(6);
                String unitName = cursor.getString(7);
                BigDecimal standardQuantity = NumberUtils.parse(cursor.getString(8));

                SdkProductNutrient nutrient = new SdkProductNutrient();
                nutrient.setId(id);
                nutrient.setUid(uid);
                nutrient.setUserId(userId);
                nutrient.setProductUid(productUid);
                nutrient.setNutrientUid(nutrientUid);
                nutrient.setQuantity(scaledQuantity);
                nutrient.setNutrientName(name);
                nutrient.setNutrientUnitName(unitName);
                nutrient.setStandardQuantity(standardQuantity);

                nutrients.add(nutrient);

                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return nutrients;
    }
}
