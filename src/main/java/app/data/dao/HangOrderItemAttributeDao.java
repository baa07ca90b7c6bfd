/*
 * Stores the attributes attached to hung-order items in the hangOrderItemAttribute table and reads
 * them back as HangOrderItemAttributeRecord objects. One lazily built instance holds the database
 * handle taken from ApiConfig, and createTable must run before inserts or queries touch the table.
 * insertAll wraps repeated insertIfNotExists calls in one transaction. insertIfNotExists uses
 * queryList to skip any pair of item uid and attribute uid already stored, matching the table's
 * UNIQUE constraint.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.vo.HangOrderItemAttributeRecord;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class HangOrderItemAttributeDao {
    /**
     * Handle taken from ApiConfig at construction and again by createTable; every query and insert
     * goes through it.
     */
    private SQLiteDatabase db;
    private static HangOrderItemAttributeDao instance;

    /**
     * Synchronized so concurrent first callers share one instance instead of each building their
     * own.
     */
    synchronized public static HangOrderItemAttributeDao getInstance() {
        if(null == instance) {
            instance = new HangOrderItemAttributeDao();
        }
        return instance;
    }

    private HangOrderItemAttributeDao(){
        db = ApiConfig.getDatabase();
    }

    public boolean createTable() {
        // Fetched again so the table is created on whatever database ApiConfig returns now, and
        // later calls keep using that handle.
        db = ApiConfig.getDatabase();
        //单身产品属性表
        //hangOrderUid,hangOrderItemUid,attributeUid,attributeGroup,attributeName,attributeValue,packageUid,sortValue
        db.execSQL("CREATE TABLE IF NOT EXISTS hangOrderItemAttribute ("+
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                "`userId` int(10) NOT NULL DEFAULT '0'," +
                "`hangOrderUid` BIGINT(19) NOT NULL," +
                "`hangOrderItemUid` BIGINT(19) NOT NULL," +
                "`attributeUid` BIGINT(19) NOT NULL," +
                "`attributeGroup` VARCHAR(50) NOT NULL," +
                "`attributeName` VARCHAR(255) NOT NULL," +
                "`attributeValue` VARCHAR(255) DEFAULT NULL," +
                "`packageUid` BIGINT(19) DEFAULT NULL," +
                "`sortValue` VARCHAR(32) DEFAULT NULL," +
                "UNIQUE(hangOrderItemUid, attributeUid)" +
                ");");

        return true;
    }

    /**
     * Checks first and then inserts, so a record whose hangOrderItemUid and attributeUid pair is
     * already stored is dropped silently instead of hitting the UNIQUE constraint. For example,
     * once item 5 with attribute 9 is stored, a second record for 5 and 9 leaves the table
     * unchanged even if its name or value differ. Synchronized so two threads cannot both pass the
     * check for the same pair.
     */
    synchronized public void insertIfNotExists(HangOrderItemAttributeRecord record) {
        List<HangOrderItemAttributeRecord> list = queryList("hangOrderItemUid=? AND attributeUid=?", new String[]{record.getHangOrderItemUid() + "", record.getAttributeUid() + ""});
        if(list.size() > 0) {
            return;
        }

        ContentValues values = new ContentValues();
        // userId is written as 0 whatever the record holds.
        values.put("userId", 0);
        values.put("hangOrderUid", record.getHangOrderUid());
        values.put("hangOrderItemUid", record.getHangOrderItemUid());
        values.put("attributeUid", record.getAttributeUid());
        values.put("attributeGroup", record.getAttributeGroup());
        values.put("attributeName", record.getAttributeName());
        values.put("attributeValue", record.getAttributeValue());
        values.put("packageUid", record.getPackageUid());
        values.put("sortValue", record.getSortValue());
        db.insert("hangOrderItemAttribute", null, values);
    }

    /**
     * 批量插入
     */
    public void insertAll(List<HangOrderItemAttributeRecord> records) {
        // One transaction around all the inserts, so each check and write joins it and the batch
        // commits together at endTransaction.
        db.beginTransaction();
        for(HangOrderItemAttributeRecord record : records) {
            insertIfNotExists(record);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Maps every matching row to a record by column position. Returns an empty list, not null,
     * when nothing matches or the cursor is null; where and params go straight to the query.
     */
    public ArrayList<HangOrderItemAttributeRecord> queryList(String where, String[] params) {
        ArrayList<HangOrderItemAttributeRecord> records = new ArrayList<HangOrderItemAttributeRecord>();
        Cursor cursor = db.query("hangOrderItemAttribute", null, where, params, null, null, null);
        if (cursor != null) {
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int userId                       = cursor.getInt(1);
                    long hangOrderUid                = cursor.getLong(2);
                    long hangOrderItemUid            = cursor.getLong(3);
                    long attributeUid                = cursor.getLong(4);
                    String attributeGroup            = cursor.getString(5);
                    String attributeName             = cursor.getString(6);
                    String attributeValue            = cursor.getString(7);
                    long packageUid                  = cursor.getLong(8);
                    String sortValue                 = cursor.getString(9);

                    HangOrderItemAttributeRecord record = new HangOrderItemAttributeRecord();
                    record.setHangOrderUid(hangOrderUid);
                    record.setHangOrderItemUid(hangOrderItemUid);
                    record.setAttributeUid(attributeUid);
                    record.setAttributeGroup(attributeGroup);
                    record.setAttributeName(attributeName);
                    record.setAttributeValue(attributeValue);
                    record.setPackageUid(packageUid);
                    record.setSortValue(sortValue);

                    records.add(record);
                    cursor.moveToNext();
                }

            }
            // Closed only after the loop has copied every row into a record.
            cursor.close();
        }
        return records;
    }
}
