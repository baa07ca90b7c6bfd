package app.data.dao;

import cn.valririo.www.database.DbUpgrader;

/**
 * Brings the tables of an existing database up to the current app version (added columns,
 * rebuilt tables). Runs before DatabaseHelper creates the tables still missing; the steps live in
 * cn.valririo.www.database.DbUpgrader.
 */
public final class TableUpgrader {

    private TableUpgrader() {
    }

    public static void upgrade() {
        DbUpgrader.upgradeDatabase();
    }
}
