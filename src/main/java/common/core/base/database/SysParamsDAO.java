package common.core.base.database;

import android.database.Cursor;

import app.data.dao.DatabaseHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * System parameters of the terminal kept in the local database (table sysparams: name, value),
 * loaded into memory once the database is open.
 */
public class SysParamsDAO {

    private static final String TABLE = "sysparams";
    private static final Map<String, String> PARAMS = new HashMap<>();

    /** Reloads all parameters; with no such table the set stays empty. */
    public void querySysParams() {
        synchronized (PARAMS) {
            PARAMS.clear();
            if (!DatabaseHelper.tableExists(TABLE)) {
                return;
            }
            Cursor c = DatabaseHelper.getDatabase().rawQuery("SELECT name, value FROM " + TABLE, null);
            try {
                while (c.moveToNext()) {
                    PARAMS.put(c.getString(0), c.getString(1));
                }
            } finally {
                c.close();
            }
        }
    }

    public static String get(String name) {
        synchronized (PARAMS) {
            return PARAMS.get(name);
        }
    }
}
