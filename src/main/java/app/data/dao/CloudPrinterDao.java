/*
 * Stores cloud printer records in a local "cloudPrinter" table and maps them to and from
 * SdkCloudPrinter objects. A printer is identified by the pair of server id and secret key, and
 * the table declares that pair unique. Insert, update and delete all select rows by that pair, and
 * insert and update first look the pair up through query to decide whether to act. createTable
 * must have run before the other calls, since they assume the table exists. One shared instance is
 * handed out through getInstance and its two aliases.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.mo.SdkCloudPrinter;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CloudPrinterDao {
    /**
     * Lazily created single instance, guarded by the synchronized getInstance.
     */
    private static CloudPrinterDao instance;
    //数据库
    private SQLiteDatabase database;

    private CloudPrinterDao() {
        // Database handle captured at construction; createTable fetches it again before creating
        // the table.
        database = DatabaseHelper.getDatabase();
    }

    public static synchronized CloudPrinterDao getInstance() {
        if (instance == null) {
            instance = new CloudPrinterDao();
        }
        return instance;
    }

    public boolean createTable() {
        // Re-reads the handle so table creation runs against the database DatabaseHelper currently
        // returns.
        database = DatabaseHelper.getDatabase();
        // Column order fixes the cursor indices read in query: 0 is the auto id, then 1 serverName
        // through 6 port. port defaults to 1 when an insert leaves it out, and UNIQUE on the
        // id/key pair stops a second row with the same pair from being stored.
        final String cloudPrinterDaoSql = "CREATE TABLE IF NOT EXISTS cloudPrinter (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "serverName VARCHAR(256)," +
                "serverId VARCHAR(256) NOT NULL," +
                "serverSecretKey VARCHAR(256) NOT NULL," +
                "model VARCHAR(256)," +
                "bindStatus TINYINT(2)," +
                "port INT(4) DEFAULT 1," +
                "UNIQUE(serverId, serverSecretKey)" +
                ");";
        database.execSQL(cloudPrinterDaoSql);
        return true;
    }

    /**
     * 删除云端打印机列表数据
     *
     * @param sdkCloudPrinter 待删除的云端打印机
     */
    public synchronized void delete(SdkCloudPrinter sdkCloudPrinter) {
        String where = "serverId=? AND serverSecretKey=?";
        // Appending "" turns each value into a string for the selection args, so a null id or key
        // is sent as the text "null" rather than as a null arg.
        database.delete("cloudPrinter", where, new String[]{sdkCloudPrinter.getServerId() + "", sdkCloudPrinter.getServerSecretKey() + ""});
    }

    /**
     * 更新云端打印机列表记录
     *
     * @param sdkCloudPrinter 待更新的云端打印机
     */
    public synchronized void update(SdkCloudPrinter sdkCloudPrinter) {
        String where = "serverId=? AND serverSecretKey=?";
        // The pair is looked up first; if no row matches, the method returns without writing
        // anything.
        List<SdkCloudPrinter> sdkCloudPrinters = query(where, new String[]{sdkCloudPrinter.getServerId() + "", sdkCloudPrinter.getServerSecretKey() + ""});
        if (sdkCloudPrinters.size() == 0) {
            return;
        }

        ContentValues sdkCloudPrinterValue = new ContentValues();
        sdkCloudPrinterValue.put("serverName", sdkCloudPrinter.getServerName());
        sdkCloudPrinterValue.put("serverId", sdkCloudPrinter.getServerId());
        sdkCloudPrinterValue.put("serverSecretKey", sdkCloudPrinter.getServerSecretKey());
        sdkCloudPrinterValue.put("model", sdkCloudPrinter.getModel());
        sdkCloudPrinterValue.put("bindStatus", sdkCloudPrinter.getBindStatus());
        sdkCloudPrinterValue.put("port", sdkCloudPrinter.getPort());
        // All six columns are overwritten, including serverId and serverSecretKey, which are set
        // to the same values they were matched on.
        database.update("cloudPrinter", sdkCloudPrinterValue, where, new String[]{sdkCloudPrinter.getServerId() + "", sdkCloudPrinter.getServerSecretKey() + ""});
    }

    /**
     * 插入云端打印机列表记录
     *
     * @param sdkCloudPrinter 待插入的云端打印机
     */
    public synchronized void insert(SdkCloudPrinter sdkCloudPrinter) {
        String where = "serverId=? AND serverSecretKey=?";
        // An existing pair means nothing is inserted, so inserting the same printer again leaves
        // the stored fields unchanged.
        List<SdkCloudPrinter> sdkCloudPrinters = query(where, new String[]{sdkCloudPrinter.getServerId() + "", sdkCloudPrinter.getServerSecretKey() + ""});
        if (sdkCloudPrinters.size() > 0) {
            return;
        }

        ContentValues sdkCloudPrinterValue = new ContentValues();
        sdkCloudPrinterValue.put("serverName", sdkCloudPrinter.getServerName());
        sdkCloudPrinterValue.put("serverId", sdkCloudPrinter.getServerId());
        sdkCloudPrinterValue.put("serverSecretKey", sdkCloudPrinter.getServerSecretKey());
        sdkCloudPrinterValue.put("model", sdkCloudPrinter.getModel());
        sdkCloudPrinterValue.put("bindStatus", sdkCloudPrinter.getBindStatus());
        sdkCloudPrinterValue.put("port", sdkCloudPrinter.getPort());
        // Plain insert with no conflict clause; the look-up above keeps a repeated pair from
        // reaching the unique constraint.
        database.insert("cloudPrinter", null, sdkCloudPrinterValue);
    }

    /**
     * 根据搜索关键字获取云端打印机列表
     *
     * @param selection 查询条件
     * @param values         搜索值
     * @return 云端打印机列表
     */
    public ArrayList<SdkCloudPrinter> query(String selection, String[] values) {
        ArrayList<SdkCloudPrinter> sdkCloudPrinters = new ArrayList<>();
        // A null column list selects every column in table order, which the fixed indices below
        // rely on; a null selection and values read every row.
        Cursor cursor = database.query("cloudPrinter", null, selection, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Index 0, the auto id, is never read, so the returned objects carry no row
                    // id.
                    String serverName = cursor.getString(1);
                    String serverId = cursor.getString(2);
                    String serverSecretKey = cursor.getString(3);
                    String model = cursor.getString(4);
                    int bindStatus = cursor.getInt(5);
                    Integer port = cursor.getInt(6);

                    SdkCloudPrinter sdkCloudPrinter = new SdkCloudPrinter();
                    sdkCloudPrinter.setServerName(serverName);
                    sdkCloudPrinter.setServerId(serverId);
                    sdkCloudPrinter.setServerSecretKey(serverSecretKey);
                    sdkCloudPrinter.setModel(model);
                    sdkCloudPrinter.setBindStatus(bindStatus);
                    sdkCloudPrinter.setPort(port);

                    sdkCloudPrinters.add(sdkCloudPrinter);

                    cursor.moveToNext();
                }
            }
            // The cursor is closed whether or not rows were found, and an empty result is an empty
            // list, never null.
            cursor.close();
        }
        return sdkCloudPrinters;
    }

    // ---- names other callers use for the methods above ----

    public static CloudPrinterDao get() {
        // Alias of getInstance; all three accessors return the same object.
        return getInstance();
    }

    public static CloudPrinterDao getDao() {
        return getInstance();
    }

    public ArrayList<SdkCloudPrinter> queryPrinters(String selection, String[] values) {
        // Alias that passes its arguments to query unchanged.
        return query(selection, values);
    }
}
