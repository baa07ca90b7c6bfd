/*
 * Keeps restaurant areas in a "restaurantArea" table and keeps each area's tables in step through
 * RestaurantTableDao. Reading an area also loads its tables by restaurantAreaUid and stamps them
 * with the area name. Insert writes the area and then its tables, update rewrites the area and
 * replaces its stored tables with those on the object, and delete removes the area and the tables
 * listed on the object. save picks insert or update by whether the uid is already stored, and
 * areas are matched only by uid, which the table declares unique.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class RestaurantAreaDao {
    private static RestaurantAreaDao instance;
    private SQLiteDatabase database;

    private RestaurantAreaDao() {
        database = DatabaseHelper.getDatabase();
    }

    public static synchronized RestaurantAreaDao getInstance() {
        if (instance == null) {
            instance = new RestaurantAreaDao();
        }
        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // Columns read by index in query: 0 id, 1 uid, 2 name, 3 userId, 4 areaType.
        final String areaSql = "CREATE TABLE IF NOT EXISTS " + "restaurantArea" + " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER," +
                "name TEXT," +
                "userId INTEGER," +
                "areaType INTEGER," +
                "UNIQUE(uid)" +
                ");";
        database.execSQL(areaSql);

        return true;
    }

    public synchronized void delete(SdkRestaurantArea sdkRestaurantArea) {
        String where = "uid=?";
        // The existence check goes through query, which also loads each matched area's tables.
        List<SdkRestaurantArea> restaurantAreas = query(where, new String[]{sdkRestaurantArea.getUid() + ""});

        // Nothing is deleted when the uid is not stored, including the tables listed on the
        // object.
        if (restaurantAreas.size() == 0) {
            return;
        }

        database.delete("restaurantArea", where, new String[]{sdkRestaurantArea.getUid() + ""});

        // The tables removed are those on the passed object; stored tables under this uid that the
        // object does not list are not touched here.
        List<SdkRestaurantTable> sdkRestaurantTables = sdkRestaurantArea.getSdkRestaurantTables();
        if (sdkRestaurantTables != null && sdkRestaurantTables.size() > 0) {
            RestaurantTableDao sdkRestaurantTableDao = RestaurantTableDao.getInstance();
            for (SdkRestaurantTable sdkRestaurantTable : sdkRestaurantTables) {
                sdkRestaurantTableDao.delete(sdkRestaurantTable);
            }
        }
    }

    public synchronized void update(SdkRestaurantArea sdkRestaurantArea) {
        String where = "uid=?";
        List<SdkRestaurantArea> restaurantAreas = query(where, new String[]{sdkRestaurantArea.getUid() + ""});
        if (restaurantAreas.size() == 0) {
            return;
        }

        ContentValues sdkRestaurantAreaVal = new ContentValues();
        sdkRestaurantAreaVal.put("uid", sdkRestaurantArea.getUid());
        sdkRestaurantAreaVal.put("name", sdkRestaurantArea.getName());
        sdkRestaurantAreaVal.put("userId", sdkRestaurantArea.getUserId());
        sdkRestaurantAreaVal.put("areaType", sdkRestaurantArea.getAreaType());

        // The area row is rewritten in place before its tables are replaced.
        database.update("restaurantArea", sdkRestaurantAreaVal, where, new String[]{sdkRestaurantArea.getUid() + ""});

        RestaurantTableDao sdkRestaurantTableDao = RestaurantTableDao.getInstance();
        // Every stored table under this area uid is deleted first and each table on the object is
        // then inserted, so afterwards the stored tables match the object's list; a null or empty
        // list leaves the area with none.
        List<SdkRestaurantTable> sourceRestaurantTables = sdkRestaurantTableDao.query("restaurantAreaUid=?", new String[]{sdkRestaurantArea.getUid() + ""});
        if (sourceRestaurantTables != null && sourceRestaurantTables.size() > 0) {
            for (SdkRestaurantTable sdkRestaurantTable : sourceRestaurantTables) {
                sdkRestaurantTableDao.delete(sdkRestaurantTable);
            }
        }

        List<SdkRestaurantTable> sdkRestaurantTables = sdkRestaurantArea.getSdkRestaurantTables();
        if (sdkRestaurantTables != null && sdkRestaurantTables.size() > 0) {
            for (SdkRestaurantTable sdkRestaurantTable : sdkRestaurantTables) {
                sdkRestaurantTableDao.insert(sdkRestaurantTable);
            }
        }

    }

    public synchronized void insert(SdkRestaurantArea sdkRestaurantArea) {
        String where = "uid=?";
        List<SdkRestaurantArea> restaurantAreas = query(where, new String[]{sdkRestaurantArea.getUid() + ""});
        // An existing uid makes the whole call do nothing, tables included.
        if (restaurantAreas.size() > 0) {
            return;
        }

        ContentValues sdkRestaurantAreaVal = new ContentValues();
        sdkRestaurantAreaVal.put("uid", sdkRestaurantArea.getUid());
        sdkRestaurantAreaVal.put("name", sdkRestaurantArea.getName());
        sdkRestaurantAreaVal.put("userId", sdkRestaurantArea.getUserId());
        sdkRestaurantAreaVal.put("areaType", sdkRestaurantArea.getAreaType());

        database.insert("restaurantArea", null, sdkRestaurantAreaVal);

        // Tables are inserted only after the area row has been written.
        List<SdkRestaurantTable> sdkRestaurantTables = sdkRestaurantArea.getSdkRestaurantTables();
        if (sdkRestaurantTables != null && sdkRestaurantTables.size() > 0) {
            RestaurantTableDao sdkRestaurantTableDao = RestaurantTableDao.getInstance();
            for (SdkRestaurantTable sdkRestaurantTable : sdkRestaurantTables) {
                sdkRestaurantTableDao.insert(sdkRestaurantTable);
            }
        }
    }

    /**
     * Upsert by uid: a missing uid goes to insert, an existing one to update, and both repeat the
     * same look-up before writing.
     */
    public void save(SdkRestaurantArea sdkRestaurantArea) {

        String where = "uid=?";
        List<SdkRestaurantArea> restaurantAreas = query(where, new String[]{sdkRestaurantArea.getUid() + ""});

        if (restaurantAreas.size() == 0) {
            insert(sdkRestaurantArea);
        } else {
            update(sdkRestaurantArea);
        }
    }

    public ArrayList<SdkRestaurantArea> query(String where, String[] args) {
        ArrayList<SdkRestaurantArea> result = new ArrayList<>();
        Cursor cursor = database.query("restaurantArea", null, where, args, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                RestaurantTableDao sdkRestaurantTableDao = RestaurantTableDao.getInstance();

                while (!cursor.isAfterLast()) {

                    long id = cursor.getLong(0);
                    long uid = cursor.getLong(1);
                    String name = cursor.getString(2);
                    long userId = cursor.getLong(3);
                    int areaType = cursor.getInt(4);


                    // One table query per area, matched on the area's uid.
                    List<SdkRestaurantTable> restaurantTables = sdkRestaurantTableDao.query("restaurantAreaUid=?", new String[]{uid + ""});

                    for (SdkRestaurantTable rt : restaurantTables) {
                        // The area name is copied onto each table so the tables carry it without a
                        // further look-up.
                        rt.setRestaurantAreaName(name);
                    }


                    // userId is narrowed to int for the constructor, and the id read at index 0 is
                    // not passed on.
                    SdkRestaurantArea sdkRestaurantArea = new SdkRestaurantArea(uid, name, (int) userId, areaType, restaurantTables);

                    result.add(sdkRestaurantArea);
                    cursor.moveToNext();
                }

            }

            cursor.close();
        }
        return result;
    }
}
