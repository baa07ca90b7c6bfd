/*
 * Creates the productPrice table, which records the last purchase price per user, product and
 * supplier. It also creates an index on userId and productUid for lookups by those two columns.
 * The connection and the table name are fields inherited from BaseDao and are set by the
 * constructor.
 */
package cn.valririo.www.database;

public class ProductPriceDao extends BaseDao {
    /**
     * 子类保存一个实例
     */
    private static ProductPriceDao instance;

    /**
     * The constructor is public, so instances other than the one from getInstance can exist; each
     * one uses the same table name.
     */
    public ProductPriceDao() {
        database = DatabaseHolder.getDatabase();
        tableName = "productPrice";
    }

    public static synchronized ProductPriceDao getInstance() {
        if (instance == null) {
            instance = new ProductPriceDao();
        }
        return instance;
    }

    /**
     * 创建表
     */
    public boolean createTable() {
        StringBuilder sBuilder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        sBuilder.append(tableName).append(" (");
        sBuilder.append("`id` INTEGER PRIMARY KEY AUTOINCREMENT,");
        // 用户id
        sBuilder.append("`userId` INT(10) NOT NULL,");
        // 商品uid
        sBuilder.append("`productUid` BIGINT(19) NOT NULL,");
        // 最后一次进价
        sBuilder.append("`lastBuyPrice` DECIMAL(10,3) NULL DEFAULT NULL,");
        // 供应商的uid
        sBuilder.append("`supplierUid` BIGINT(19) NOT NULL DEFAULT '0',");
        // 供应商名
        sBuilder.append("`supplierName` VARCHAR(255) NOT NULL DEFAULT '未知供应商'");
        sBuilder.append(");");

        String sql = sBuilder.toString();
        // No UNIQUE constraint is declared, so several rows for the same user and product can
        // coexist; the index only speeds up lookups.
        database.execSQL(sql);

        StringBuilder indexSb = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
        indexSb.append("`").append(tableName).append("_index` on `");
        indexSb.append(tableName).append("` (`userId`, `productUid`);");
        sql = indexSb.toString();
        database.execSQL(sql);

        return true;
    }
}
