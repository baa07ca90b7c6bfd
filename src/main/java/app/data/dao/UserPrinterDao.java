package app.data.dao;

/**
 * DAO of the userprinter table.
 */
public class UserPrinterDao extends ColumnsTableDao {

    private static UserPrinterDao instance;

    private UserPrinterDao() {
        super("userprinter", "`orderPrintTypeRule` VARCHAR, `restaurantArea` VARCHAR");
    }

    public static synchronized UserPrinterDao getInstance() {
        if (instance == null) {
            instance = new UserPrinterDao();
        }
        return instance;
    }
}
