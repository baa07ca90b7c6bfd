/*
 * Singleton that only creates the aiUploadImages table of uploaded-image records. Each uid appears
 * once, with its user, file name, save path, upload count and two timestamps. createTable
 * re-fetches the handle from DatabaseProvider and uses IF NOT EXISTS, so calling it on every start
 * leaves an existing table and its rows untouched.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/*
    AI 上传图片记录的数据库操作类
 */
public class AiUploadImageDao {
    private static AiUploadImageDao instance;

    public static synchronized AiUploadImageDao getInstance() {
        if (instance == null) {
            instance = new AiUploadImageDao();
        }

        return instance;
    }

    private SQLiteDatabase database;

    private AiUploadImageDao() {
        database = DatabaseProvider.getDatabase();
    }

    public boolean createTable() {
        database = DatabaseProvider.getDatabase();
        String sql = "CREATE TABLE IF NOT EXISTS aiUploadImages ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INTEGER,"
                + "userId INTEGER,"
                + "fileName TEXT,"
                + "savePath TEXT,"
                + "uploadCount INT(11),"
                + "dateTime TEXT,"
                + "updateDateTime TEXT,"//最后更新时间
                + "UNIQUE(uid));";
        database.execSQL(sql);

        return true;
    }
}
