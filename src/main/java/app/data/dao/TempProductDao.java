/*
 * Single shared ColumnsTableDao for the tempProduct table, built lazily with its column
 * definitions.
 */
package app.data.dao;

/**
 * DAO of the tempProduct table.
 */
public class TempProductDao extends ColumnsTableDao {

    private static TempProductDao instance;

    /**
     * Stock and both prices are DECIMAL(20,6), allowing up to 20 digits with 6 after the decimal
     * point.
     */
    private TempProductDao() {
        super("tempProduct", "`categoryUid` INTEGER, `barcode` TEXT, `name` TEXT, `stock` DECIMAL(20,6), `buyPrice` DECIMAL(20,6), `sellPrice` DECIMAL(20,6), `attribute1` TEXT, `attribute2` TEXT, `attribute4` TEXT, `enable` INTEGER");
    }

    public static synchronized TempProductDao getInstance() {
        if (instance == null) {
            instance = new TempProductDao();
        }
        return instance;
    }
}
