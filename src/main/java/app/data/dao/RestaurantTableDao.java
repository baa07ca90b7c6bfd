package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncRestaurantTable;
import cn.valririo.www.vo.SdkRestaurantTable;
import java.util.ArrayList;

/**
 * DAO of the restaurantTable table; rows are read as SdkRestaurantTable.
 */
public class RestaurantTableDao extends EntityTableDao<SdkRestaurantTable> {

    private static RestaurantTableDao instance;

    private RestaurantTableDao() {
        super("restaurantTable", SdkRestaurantTable.class, SyncRestaurantTable.class);
    }

    public static synchronized RestaurantTableDao getInstance() {
        if (instance == null) {
            instance = new RestaurantTableDao();
        }
        return instance;
    }

    public ArrayList<SdkRestaurantTable> queryList(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }

    /** Deletes the row of this record (by uid). */
    public int delete(SdkRestaurantTable entity) {
        return delete("uid=?", new String[]{String.valueOf(uidOf(entity))});
    }

    /** Rewrites the row of this record (by uid); returns the number of rows changed. */
    public int update(SdkRestaurantTable entity) {
        return update(entity, "uid=?", new String[]{String.valueOf(uidOf(entity))});
    }
}
