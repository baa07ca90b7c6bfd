/*
 * Lazily creates one shared data-access object that builds productoption, which holds per-product
 * display name, ordering, price and visibility settings, at most one row per productUid.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class ProductOptionDao {
    /**保存一个实例*/
    private static ProductOptionDao instance;

    private SQLiteDatabase database;

    private ProductOptionDao() {
        database = DatabaseHolder.getDatabase();
    }

    public static synchronized ProductOptionDao getInstance() {
        if (instance == null) {
            instance = new ProductOptionDao();
        }
        return instance;
    }

    public boolean createTable() {
        // Refreshes the connection so the table goes into the database DatabaseHolder currently
        // returns.
        database = DatabaseHolder.getDatabase();

        StringBuilder sBuilder = new StringBuilder("CREATE TABLE IF NOT EXISTS productoption (");
        sBuilder.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sBuilder.append("userId INTEGER,");
        sBuilder.append("eShopDisplayName VARCHAR,");
        sBuilder.append("productOrder INTEGER,");
        sBuilder.append("hideFromEShop INTEGER,");
        sBuilder.append("eShopSellPrice DECIMAL,");
        sBuilder.append("productUid INT(19),");
        sBuilder.append("hideFromSelfService INTEGER,");
        sBuilder.append("UNIQUE(productUid));");

        String sql = sBuilder.toString();
        // IF NOT EXISTS keeps an existing table as it is; true is returned whenever execSQL
        // returns.
        database.execSQL(sql);
        return true;
    }
}
