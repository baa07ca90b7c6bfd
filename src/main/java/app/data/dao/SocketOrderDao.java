/*
 * Only sets up storage: it holds a database handle and creates the "socketorder" table on request,
 * with no read or write methods. The same lazily built single instance is returned by getInstance.
 */
package app.data.dao;

import com.tencent.wcdb.database.SQLiteDatabase;

public class SocketOrderDao {
    private static SocketOrderDao instance;
    //数据库
    private SQLiteDatabase database;

    private SocketOrderDao() {
        database = DatabaseHelper.getDatabase();
    }

    public static synchronized SocketOrderDao getInstance() {
        if (instance == null) {
            instance = new SocketOrderDao();
        }
        return instance;
    }

    //创建数据库表
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        //执行建表语句
        final String socketorderSql = "CREATE TABLE IF NOT EXISTS socketorder (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER," +
                "datetime TEXT," +
                "customerNumber TEXT," +
                "customerName TEXT," +
                "customerTel TEXT," +
                "customerAddress TEXT," +
                "discount decimal(10,5) DEFAULT 100," +
                "totalAmount decimal(10,5)," +
                "totalProfit decimal(10,5)," +
                "totalQuantity decimal(10,5)," +
                "orderNo TEXT," +
                "savedSn TEXT," +
                "state INTEGER," +
                "paymentMethod TEXT," +
                "comment TEXT," +
                "deliveryType INTEGER DEFAULT 0," +
                "reservationTime CHAR(19) DEFAULT ''," +
                "UNIQUE(id)" +
                ");";
        database.execSQL(socketorderSql);

        return true;
    }

}
