/*
 * Gives one shared DAO for the guider table. queryList and searchGuiders pass straight through to
 * EntityTableDao.query, and queryByUids builds the selection for a list of uids.
 */
package app.data.dao;

import cn.valririo.www.vo.SdkGuider;
import java.util.ArrayList;

/**
 * DAO of the guider table; rows are read as SdkGuider.
 */
public class GuiderDao extends EntityTableDao<SdkGuider> {

    private static GuiderDao instance;

    private GuiderDao() {
        super("guider", SdkGuider.class);
    }

    public static synchronized GuiderDao getInstance() {
        if (instance == null) {
            instance = new GuiderDao();
        }
        return instance;
    }

    public ArrayList<SdkGuider> queryList(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }

    public ArrayList<SdkGuider> searchGuiders(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }

    /** Guiders with these uids. */
    public ArrayList<SdkGuider> queryByUids(java.util.List<Long> uids) {
        ArrayList<SdkGuider> result = new ArrayList<>();
        // A null or empty list returns an empty list without querying, since "uid IN ()" would not
        // be valid SQL.
        if (uids == null || uids.isEmpty()) {
            return result;
        }
        StringBuilder in = new StringBuilder();
        String[] args = new String[uids.size()];
        for (int i = 0; i < uids.size(); i++) {
            // Adds one placeholder per uid; for example, three uids give "uid IN (?,?,?)" with the
            // uids passed as string args.
            in.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(uids.get(i));
        }
        return query("uid IN (" + in + ")", args);
    }
}
