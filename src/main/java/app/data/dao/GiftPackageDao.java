package app.data.dao;

/**
 * DAO of the giftPackage table.
 */
public class GiftPackageDao extends ColumnsTableDao {

    private static GiftPackageDao instance;

    private GiftPackageDao() {
        super("giftPackage", "");
    }

    public static synchronized GiftPackageDao getInstance() {
        if (instance == null) {
            instance = new GiftPackageDao();
        }
        return instance;
    }
}
