/*
 * Gives one shared access object for the restaurantOrder table, built on ColumnsTableDao. The
 * object is created on the first getInstance call and then reused.
 */
package app.data.dao;

/**
 * DAO of the restaurantOrder table.
 */
public class RestaurantOrderDao extends ColumnsTableDao {

    private static RestaurantOrderDao instance;

    private RestaurantOrderDao() {
        super("restaurantOrder", "");
    }

    public static synchronized RestaurantOrderDao getInstance() {
        if (instance == null) {
            instance = new RestaurantOrderDao();
        }
        return instance;
    }
}
