/*
 * Lazily creates one shared data-access object that builds flow_request_item, the detail table
 * with one product line per request. Each line carries quantities, prices, supplier, unit and
 * arrival data, and points back to its request through requestUid.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class FlowRequestItemDao {
    /**保存一个实例*/
    private static FlowRequestItemDao instance;

    private SQLiteDatabase database;

    private FlowRequestItemDao() {
        database = DatabaseHolder.getDatabase();
    }

    public static synchronized FlowRequestItemDao getInstance() {
        if (instance == null) {
            instance = new FlowRequestItemDao();
        }
        return instance;
    }

    public boolean createTable() {
        // Re-reads the connection from DatabaseHolder so the table is created in the current
        // database rather than the one captured by the constructor.
        database = DatabaseHolder.getDatabase();

        StringBuilder sBuilder = new StringBuilder("CREATE TABLE IF NOT EXISTS flow_request_item (");
        sBuilder.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        // 关联采购申请的UID
        sBuilder.append("requestUid INTEGER,");
        // 商品的UID
        sBuilder.append("productUid INTEGER,");
        // 品类的数量
        sBuilder.append("quantity decimal(10,5),");
        // 供应商的UID
        sBuilder.append("supplierUid INTEGER,");
        // 商品名称
        sBuilder.append("productName TEXT,");
        // 商品的规格1
        sBuilder.append("productAttr1 TEXT,");
        // 商品的规格2
        sBuilder.append("productAttr2 TEXT,");
        // 商品的进价
        sBuilder.append("productBuyPrice decimal(10,5),");
        // 商品的标准售价
        sBuilder.append("productSellPrice decimal(10,5),");
        // 商品单位的uid
        sBuilder.append("productUnitUid INTEGER,");
        // 商品单位的名称
        sBuilder.append("productUnitName TEXT,");
        // 补货申请的uid
        sBuilder.append("productRequestId INTEGER,");
        // 补货申请明细的uid
        sBuilder.append("productRequestItemId INTEGER,");
        // 实际到货的数量
        sBuilder.append("sortingQty decimal(10,5),");
        // 实际到货的单位uid
        sBuilder.append("sortingProductUnitUid INTEGER,");
        // 用户id
        sBuilder.append("userId INTEGER,");
        // 商品单位单价
        sBuilder.append("productUnitPrice decimal(10,5) DEFAULT NULL,");
        // Allows a product at most once per request; inserting the same requestUid and productUid
        // pair again fails under default conflict handling.
        sBuilder.append("UNIQUE(requestUid, productUid));");

        String sql = sBuilder.toString();
        database.execSQL(sql);
        return true;
    }
}
