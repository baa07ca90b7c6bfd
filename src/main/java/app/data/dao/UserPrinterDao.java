/*
 * Single shared ColumnsTableDao for the userprinter table, built lazily with its column
 * definitions.
 */
package app.data.dao;

/**
 * DAO of the userprinter table.
 */
public class UserPrinterDao extends ColumnsTableDao {

    private static UserPrinterDao instance;

    private UserPrinterDao() {
        // printType and deviceType are stored as INTEGER; the other four columns are VARCHAR with
        // no length given.
        super("userprinter", "`name` VARCHAR, `printType` INTEGER, `orderPrintTypeRule` VARCHAR, `restaurantArea` VARCHAR, `ip` VARCHAR, `deviceType` INTEGER");
    }

    public static synchronized UserPrinterDao getInstance() {
        if (instance == null) {
            instance = new UserPrinterDao();
        }
        return instance;
    }
}
