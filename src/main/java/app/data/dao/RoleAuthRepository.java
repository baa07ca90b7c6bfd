package app.data.dao;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * The permissions granted to each employee role (employeeRoleCashAuth table, filled by the data
 * sync, one row per role and permission key).
 */
public class RoleAuthRepository {

    private static RoleAuthRepository instance;

    private RoleAuthRepository() {
    }

    public static synchronized RoleAuthRepository getInstance() {
        if (instance == null) {
            instance = new RoleAuthRepository();
        }
        return instance;
    }

    /** Same as getInstance (the name the wholesale screens use). */
    public static RoleAuthRepository instance() {
        return getInstance();
    }

    /** The permission keys of the role, without repeats, in the order they were stored. */
    public ArrayList<String> getAuthsByRoleUid(long roleUid) {
        EmployeeRoleCashAuthDao dao = EmployeeRoleCashAuthDao.getInstance();
        ArrayList<String> auths = new ArrayList<>();
        Cursor c = DatabaseHelper.getDatabase().rawQuery(
                "SELECT DISTINCT cashAuthKey FROM " + dao.getTableName()
                        + " WHERE employeeRoleUid=? AND cashAuthKey IS NOT NULL ORDER BY id",
                new String[]{String.valueOf(roleUid)});
        try {
            while (c.moveToNext()) {
                auths.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return auths;
    }

    public ArrayList<String> queryAuths(long roleUid) {
        return getAuthsByRoleUid(roleUid);
    }
}
