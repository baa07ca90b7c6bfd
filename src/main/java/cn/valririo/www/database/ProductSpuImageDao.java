/*
 * Creates the productspuimage table, holding per-uid image paths with a cover flag and order
 * index, through a shared lazily built instance; createTable first re-reads the handle from
 * DatabaseHolder and can be called again safely because of IF NOT EXISTS.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class ProductSpuImageDao {
    private static ProductSpuImageDao instance;
    private SQLiteDatabase database;

    private ProductSpuImageDao() {
        this.database = DatabaseHolder.getDatabase();
    }

    public static synchronized ProductSpuImageDao getInstance() {
        if (instance == null) {
            instance = new ProductSpuImageDao();
        }
        return instance;
    }

    public boolean createTable() {
        this.database = DatabaseHolder.getDatabase();
        this.database.execSQL("CREATE TABLE IF NOT EXISTS productspuimage (id INTEGER PRIMARY KEY AUTOINCREMENT,userId INTEGER,uid INTEGER,spu TEXT,isCover INTEGER,path TEXT,orderIndex INTEGER,createdDatetime TEXT,updatedDatetime TEXT,UNIQUE(uid));");
        return true;
    }
}
