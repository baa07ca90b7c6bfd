package app.data.dao;

import cn.valririo.www.vo.PackageLabelMode;
import java.util.ArrayList;

/**
 * Package label modes (packageLabelMode table).
 */
public class PackageLabelModeDb extends EntityTableDao<PackageLabelMode> {

    private static PackageLabelModeDb instance;

    private PackageLabelModeDb() {
        super("packageLabelMode", PackageLabelMode.class);
    }

    public static synchronized PackageLabelModeDb getInstance() {
        if (instance == null) {
            instance = new PackageLabelModeDb();
        }
        return instance;
    }

    /**
     * Writes the stock label layouts, numbered 0.. in index_; DatabaseHelper calls it once, when
     * it has just created the table. Sizes are width x height in mm, with a 2 mm gap.
     */
    public void initDefaultData() {
        int[][] sizes = {{40, 30}, {50, 30}, {60, 40}, {70, 50}};
        com.tencent.wcdb.database.SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (int i = 0; i < sizes.length; i++) {
                PackageLabelMode mode = new PackageLabelMode(i + 1, sizes[i][0] + "*" + sizes[i][1],
                        sizes[i][0], sizes[i][1], 2, 0, false);
                android.content.ContentValues values = toValues(mode);
                values.put("index_", i);
                db.insertWithOnConflict(tableName, null, values,
                        com.tencent.wcdb.database.SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The mode's position in the selection list; the app setting stores the chosen one. */
    @Override
    protected String[][] extraColumnDefs() {
        return new String[][]{{"index_", "INTEGER"}};
    }
}
