/*
 * Creates and queries the customerTagGroup table and maps its rows to SyncCustomerTagGroup
 * objects. One lazily created instance keeps the table name and database handle in fields
 * inherited from BaseDao, and createTable refreshes the handle before it runs.
 */
package app.data.dao;

import android.database.Cursor;

import app.log.Logger;

import cn.garravan.valririo.sync.entity.SyncCustomerTagGroup;

import java.util.ArrayList;

public class CustomerTagGroupTable extends BaseDao {
    private static CustomerTagGroupTable instance;

    public static synchronized CustomerTagGroupTable getInstance() {
        if (instance == null)
            instance = new CustomerTagGroupTable();

        return instance;
    }

    private CustomerTagGroupTable() {
        // tableName is set first because createTable and queryGroups both build their SQL from it.
        tableName = "customerTagGroup";
        database = DatabaseHelper.getDatabase();
    }

    /**
     * 建表
     */
    public boolean createTable() {
        // Re-fetches the handle, so this statement and later queries use the database
        // DatabaseHelper returns now.
        database = DatabaseHelper.getDatabase();

        //create table if not exists
        String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"
                + "uid INTEGER,"
                + "name VARCHAR(32),"
                + "orderIndex SMALLINT(4) DEFAULT NULL,"
                + "groupType SMALLINT(4) DEFAULT NULL,"
                + "isRequired INTEGER DEFAULT NULL,"
                + "UNIQUE(uid)"
                + ");";
        database.execSQL(sql);
        return true;
    }

    /**
     * 查询客户标签组
     */
    public ArrayList<SyncCustomerTagGroup> queryGroups(String selection, String[] values) {
        // Reads columns by position, skipping the id at index 0, and indexes 1 to 6 follow
        // createTable's column order. Callers therefore pass only a WHERE clause and its ? values,
        // never a projection.
        ArrayList<SyncCustomerTagGroup> syncCustomerTagGroups = new ArrayList<>();

        Logger.printChunked("GGG database = " + database + ", tbname = " + tableName + ", searchKeywords = " + selection + ", values = " + values);

        // A null selection returns every group.
        Cursor c = database.query(tableName, null, selection, values, null, null, null);

        // The cursor is closed before returning, and a null cursor or no matching rows gives an
        // empty list, never null. orderIndex, groupType and isRequired are read as short.
        if (c != null) {
            if (c.getCount() > 0) {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    int userId = c.getInt(1);
                    long uid = c.getLong(2);
                    String name = c.getString(3);
                    short orderIndex = c.getShort(4);
                    short groupType = c.getShort(5);
                    short isRequired = c.getShort(6);
                    SyncCustomerTagGroup syncCustomerTagGroup = new SyncCustomerTagGroup();

                    syncCustomerTagGroup.setUserId(userId);
                    syncCustomerTagGroup.setUid(uid);
                    syncCustomerTagGroup.setName(name);
                    syncCustomerTagGroup.setOrderIndex(orderIndex);
                    syncCustomerTagGroup.setGroupType(groupType);
                    syncCustomerTagGroup.setIsRequired(isRequired);

                    syncCustomerTagGroups.add(syncCustomerTagGroup);
                }
            }
            c.close();
        }

        return syncCustomerTagGroups;
    }
}
