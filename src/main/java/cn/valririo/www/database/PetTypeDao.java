/*
 * Defines the petType table, where _id is the local row key and each pet-type id may appear only
 * once. The constructor leaves db unset, so db stays null until createTable fetches it from
 * DatabaseProvider and runs the CREATE statement.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class PetTypeDao {
    private static PetTypeDao sInstance;
    private SQLiteDatabase db;

    private PetTypeDao() {
    }

    public static PetTypeDao getInstance() {
        if (sInstance == null) {
            sInstance = new PetTypeDao();
        }

        return sInstance;
    }

    /**
     * 创建宠类表
     *
     * @return true 建表成功
     */
    public boolean createTable() {
        db = DatabaseProvider.getDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS petType (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +  // id
                "id INTEGER DEFAULT 0," +   //宠类ID
                "parentId INTEGER DEFAULT 0," +   //宠类父ID
                "typeName TEXT," +   //宠类名称
                "pinyin TEXT," +   //拼音
                "UNIQUE(id)" +
                ");");

        return true;
    }
}
