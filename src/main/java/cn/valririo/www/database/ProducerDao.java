/*
 * Reads producer records from the producer table into SdkProducer objects through a lazily created
 * singleton. queryEnabled is a fixed filter built on query. createTable refreshes the shared
 * database handle before creating the table if it is absent.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import app.log.Logger;
import cn.valririo.www.vo.SdkProducer;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * @Description 生产商数据表操作封装类
 */
public class ProducerDao {

    private static ProducerDao instance;

    private SQLiteDatabase database;

    private ProducerDao(){
        database = DatabaseProvider.getDatabase();
    }

    public static synchronized ProducerDao getInstance(){
        if(instance == null){
            instance = new ProducerDao();
            return instance;
        }else{
            return instance;
        }
    }

    /**
     * uid, role and enable are NOT NULL, and uid is unique. The INT sizes are type names only,
     * since SQLite stores integers by affinity. Returns true every time.
     */
    public boolean createTable(){
        database = DatabaseProvider.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS producer " +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INT(10)," +
                "uid INT(19) NOT NULL," +
                "number TEXT," +
                "name TEXT," +
                "tel TEXT," +
                "role TINYINT(4) NOT NULL," +
                "enable TINYINT(4) NOT NULL," +
                "createdDatetime TEXT," +
                "UNIQUE(uid));");

        return true;
    }

    /**
     * enable is compared with the string "1", which the column's integer affinity converts, so
     * rows with enable 1 match and rows with 0 do not.
     */
    public ArrayList<SdkProducer> queryEnabled(){

        return query("enable=?", new String[]{"1"});
    }


    /**
     * selection is a where clause whose ? placeholders come from values in order. A null
     * cursor or no matches gives an empty list.
     */
    public ArrayList<SdkProducer> query(String selection, String[] values){

        ArrayList<SdkProducer> results = new ArrayList<>();

        // Logs the reference of the values array, not its contents.
        Logger.info("GGG database = " + database + ", tbname = " + "producer" + ", searchKeywords = " + selection + ", values = " + values);

        // No ordering is requested, so rows come in whatever order the database returns.
        Cursor cursor = database.query("producer", null, selection, values, null, null, null);
        if(cursor != null){
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                while(!cursor.isAfterLast()){
                    // Index 0 is the row id and is skipped; indexes 1 to 8 follow the CREATE
                    // order.
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    String number = cursor.getString(3);
                    String name = cursor.getString(4);
                    String tel = cursor.getString(5);
                    int role = cursor.getInt(6);
                    int enable = cursor.getInt(7);
                    String createdDatetime = cursor.getString(8);

                    SdkProducer producer = new SdkProducer();
                    producer.setUserId(userId);
                    producer.setUid(uid);
                    producer.setNumber(number);
                    producer.setName(name);
                    producer.setTel(tel);
                    producer.setRole(role);
                    producer.setEnable(enable);
                    producer.setCreatedDatetime(createdDatetime);

                    results.add(producer);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return results;
    }

}
