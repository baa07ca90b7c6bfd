/*
 * Creates the customergroupcateext table, which links a customer uid to a hashed phone number,
 * white-list and resident-card statuses and a resident card uid, along with owning user ids and
 * timestamps.
 */
package app.data.dao;

import com.tencent.wcdb.database.SQLiteDatabase;

public class CustomerGroupCateExtDb {

    private static CustomerGroupCateExtDb instance;
    private SQLiteDatabase database;

    private CustomerGroupCateExtDb() {
        database = ApiConfig.getDatabase();
    }

    public static synchronized CustomerGroupCateExtDb getInstance() {
        if (instance == null) {
            instance = new CustomerGroupCateExtDb();
        }
        return instance;
    }


    public boolean createTable() {
        database = ApiConfig.getDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS customergroupcateext (");
        sb.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("userId INTEGER,");
        sb.append("customerUid INTEGER,");
        sb.append("md5Tel TEXT,");
        sb.append("whiteListStatus INT,");
        sb.append("residentCardStatus INT,");
        sb.append("createdDatetime TEXT,");
        sb.append("updatedDatetime TEXT,");
        sb.append("belongUserId INTEGER,");
        // This table has no UNIQUE constraint, so storing the same customerUid twice gives two
        // rows that differ only by id.
        sb.append("residentCardUid VARCHAR(50));");
        String sql = sb.toString();
        database.execSQL(sql);
        return true;
    }
}
