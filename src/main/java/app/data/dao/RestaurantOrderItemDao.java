/*
 * Gives one shared access object for the restaurantOrderItem table, built on ColumnsTableDao. The
 * object is created on the first getInstance call and then reused.
 */
package app.data.dao;

/**
 * DAO of the restaurantOrderItem table.
 */
public class RestaurantOrderItemDao extends ColumnsTableDao {

    private static RestaurantOrderItemDao instance;

    private RestaurantOrderItemDao() {
        super("restaurantOrderItem", "");
    }

    public static synchronized RestaurantOrderItemDao getInstance() {
        if (instance == null) {
            instance = new RestaurantOrderItemDao();
        }
        return instance;
    }
}
