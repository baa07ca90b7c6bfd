/*
 * Creates the producer table and reads producers into SdkProducer objects; no writes happen here.
 * queryEnabledProducers narrows queryProducers to rows whose enable flag is 1. A singleton
 * instance holds the database handle, which createTable refreshes.
 */
package app.data.dao;

import android.database.Cursor;

import cn.valririo.www.vo.SdkProducer;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

import app.log.Logger;

public class ProducerDao {
    private SQLiteDatabase database;
    private static ProducerDao instance;

    private ProducerDao() {
        database = DatabaseHelper.getDatabase();
    }

    public static synchronized ProducerDao getInstance() {
        if (instance == null) {
            instance = new ProducerDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // uid, role and enable are NOT NULL and uid is unique. queryProducers reads by position
        // (id 0, userId 1 through createdDatetime 8), so this column order must stay in step with
        // it.
        String sql = "CREATE TABLE IF NOT EXISTS producer (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INT(10)," +
                "uid INT(19) NOT NULL," +
                "number TEXT," +
                "name TEXT," +
                "tel TEXT," +
                "role TINYINT(4) NOT NULL," +
                "enable TINYINT(4) NOT NULL," +
                "createdDatetime TEXT," +
                "UNIQUE(uid));";
        database.execSQL(sql);
        return true;
    }

    public ArrayList<SdkProducer> queryEnabledProducers() {
        // The bound text "1" still matches a stored integer 1, because SQLite applies the column's
        // INTEGER affinity (from TINYINT) to the compared value.
        return queryProducers("enable=?", new String[]{"1"});
    }

    /**
     * A null selection returns every producer.
     */
    public ArrayList<SdkProducer> queryProducers(String selection, String[] values) {
        ArrayList<SdkProducer> ret = new ArrayList<>();
        // The values array is concatenated directly, so the log shows its type and hash rather
        // than its elements.
        Logger.printChunked("GGG database = " + database + ", tbname = producer, searchKeywords = " + selection + ", values = " + values);
        Cursor cursor = database.query("producer", null, selection, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Starts at index 1, skipping the autoincrement id, which SdkProducer never
                    // receives.
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    String number = cursor.getString(3);
                    String name = cursor.getString(4);
                    String tel = cursor.getString(5);
                    int role = cursor.getInt(6);
                    int enable = cursor.getInt(7);
                    String createdDatetime = cursor.getString(8);

                    SdkProducer r = new SdkProducer();
                    r.setUserId(userId);
                    r.setUid(uid);
                    r.setNumber(number);
                    r.setName(name);
                    r.setTel(tel);
                    r.setRole(role);
                    r.setEnable(enable);
                    r.setCreatedDatetime(createdDatetime);

                    ret.add(r);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return ret;
    }
}
