/*
 * Provides one shared DAO for customercategoryfestivalpointrule. With no extra column definitions,
 * the table holds only id, userId and a unique uid.
 */
package app.data.dao;

/**
 * DAO of the customercategoryfestivalpointrule table.
 */
public class CustomerCategoryFestivalPointRuleDao extends ColumnsTableDao {

    private static CustomerCategoryFestivalPointRuleDao instance;

    private CustomerCategoryFestivalPointRuleDao() {
        super("customercategoryfestivalpointrule", "");
    }

    public static synchronized CustomerCategoryFestivalPointRuleDao getInstance() {
        if (instance == null) {
            instance = new CustomerCategoryFestivalPointRuleDao();
        }
        return instance;
    }
}
