/*
 * Singleton that only creates the aiRecommend table. Each row holds a product name and barcode, a
 * recommended replacement barcode, a replaceCount and an update time. UNIQUE(barcode,
 * replaceBarcode) allows many recommendations per barcode but one row per pair. createTable
 * refreshes the handle from DatabaseProvider before executing.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/*
    AI推荐品记录
 */
public class AiRecommendDao {
    private static AiRecommendDao instance;

    public static synchronized AiRecommendDao getInstance() {
        if (instance == null) {
            instance = new AiRecommendDao();
        }

        return instance;
    }

    private SQLiteDatabase database;

    private AiRecommendDao() {
        database = DatabaseProvider.getDatabase();
    }

    public boolean createTable() {
        database = DatabaseProvider.getDatabase();
        String sqlForTable = "CREATE TABLE IF NOT EXISTS aiRecommend ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name TEXT,"
                + "barcode TEXT,"
                + "replaceBarcode TEXT,"//保存的是智能推荐的 商品条码
                + "replaceCount INTEGER,"
                + "updatedDatetime TEXT,"
                + "UNIQUE(barcode, replaceBarcode));";
        database.execSQL(sqlForTable);

        return true;
    }

}
