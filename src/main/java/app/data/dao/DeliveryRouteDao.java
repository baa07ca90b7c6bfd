/*
 * Provides one shared DAO for deliveryRoute, mapped through SyncDeliveryRoute fields.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncDeliveryRoute;
import java.util.ArrayList;

/**
 * DAO of the deliveryRoute table; rows are read as SyncDeliveryRoute.
 */
public class DeliveryRouteDao extends EntityTableDao<SyncDeliveryRoute> {

    private static DeliveryRouteDao instance;

    private DeliveryRouteDao() {
        super("deliveryRoute", SyncDeliveryRoute.class);
    }

    public static synchronized DeliveryRouteDao getInstance() {
        if (instance == null) {
            instance = new DeliveryRouteDao();
        }
        return instance;
    }

    /**
     * Despite the name, this looks up the uid column, not id. It returns the first matching row in
     * id order, or null if none matches.
     */
    public SyncDeliveryRoute queryById(long uid) {
        return queryByUid(uid);
    }
}
