package app.data.dao;

/**
 * DAO of the customercategory table.
 */
public class CustomerCategoryDao extends ColumnsTableDao {

    private static CustomerCategoryDao instance;

    private CustomerCategoryDao() {
        super("customercategory", "");
    }

    public static synchronized CustomerCategoryDao getInstance() {
        if (instance == null) {
            instance = new CustomerCategoryDao();
        }
        return instance;
    }
}
