/*
 * Single shared EntityTableDao mapping UserCustomerAttribute rows to SyncUserCustomerAttribute
 * objects, created on first request.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncUserCustomerAttribute;
import java.util.ArrayList;

/**
 * DAO of the UserCustomerAttribute table; rows are read as SyncUserCustomerAttribute.
 */
public class UserCustomerAttributeDao extends EntityTableDao<SyncUserCustomerAttribute> {

    private static UserCustomerAttributeDao instance;

    private UserCustomerAttributeDao() {
        super("UserCustomerAttribute", SyncUserCustomerAttribute.class);
    }

    /**
     * The synchronized check-then-create stops concurrent first calls from making a second
     * instance, and the private constructor blocks any other way to build one.
     */
    public static synchronized UserCustomerAttributeDao getInstance() {
        if (instance == null) {
            instance = new UserCustomerAttributeDao();
        }
        return instance;
    }
}
