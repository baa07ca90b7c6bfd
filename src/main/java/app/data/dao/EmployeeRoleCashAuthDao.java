/*
 * Provides one shared DAO for the employeeRoleCashAuth table. EntityTableDao derives its schema
 * and row mapping from SyncEmployeeRoleCashAuth fields.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncEmployeeRoleCashAuth;
import java.util.ArrayList;

/**
 * DAO of the employeeRoleCashAuth table; rows are read as SyncEmployeeRoleCashAuth.
 */
public class EmployeeRoleCashAuthDao extends EntityTableDao<SyncEmployeeRoleCashAuth> {

    private static EmployeeRoleCashAuthDao instance;

    private EmployeeRoleCashAuthDao() {
        super("employeeRoleCashAuth", SyncEmployeeRoleCashAuth.class);
    }

    /**
     * Lazily created; synchronized so concurrent first calls share one instance.
     */
    public static synchronized EmployeeRoleCashAuthDao getInstance() {
        if (instance == null) {
            instance = new EmployeeRoleCashAuthDao();
        }
        return instance;
    }
}
