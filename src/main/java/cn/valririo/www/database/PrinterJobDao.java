/*
 * Persists printer jobs in the printerJob table, storing each job's list of strings as JSON text.
 * insert is synchronized and writes one row per uid. query reads at most fifty rows, oldest
 * datetime first, and parses the JSON back into a List<String>. One shared Gson both serializes
 * and parses, so the two sides agree on the format.
 */
package cn.valririo.www.database;

import android.content.ContentValues;

import app.log.Logger;
import cn.valririo.www.mo.SdkPrinterJob;
import app.json.JsonHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class PrinterJobDao {

    private static PrinterJobDao instance;

    private SQLiteDatabase database;

    /**
     * Built once per DAO by JsonHelper and used for both toJson and fromJson of the job column.
     */
    private final Gson GSON = JsonHelper.createGson();

    private PrinterJobDao(){
        database = DatabaseProvider.getDatabase();
    }

    public static synchronized PrinterJobDao getInstance(){
        if(instance == null){
            instance = new PrinterJobDao();
            return instance;
        }else{
            return instance;
        }
    }

    /**
     * Refreshes the database handle and creates the table if it is absent. datetime is a
     * 19-character text field, and printerIndex and status default to 0.
     */
    public boolean createTable(){
        database = DatabaseProvider.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS printerJob " +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER," +
                "datetime CHAR(19)," +
                "job TEXT," +
                "printerName TEXT," +
                "clazz TEXT," +
                "printerIndex INTEGER DEFAULT 0," +
                "status INTEGER DEFAULT 0," +
                "UNIQUE(uid));");

        return true;
    }

    public synchronized void insert(SdkPrinterJob printerJob){

        Logger.info("DDDDD data = " + printerJob);

        ContentValues values = new ContentValues();
        values.put("uid", printerJob.getUid());
        values.put("datetime", printerJob.getDatetime());
        values.put("job", GSON.toJson(printerJob.getJob()));
        values.put("printerName", printerJob.getPrinterName());
        values.put("clazz", printerJob.getClazz());
        values.put("printerIndex", Long.valueOf(printerJob.getIndex()));
        values.put("status", printerJob.getStatus());

        database.insert("printerJob", null, values);
    }

    public void deleteAll(){
        // A null where clause removes every row.
        database.delete("printerJob", null, null);
    }

    public List<SdkPrinterJob> query(String sql, String[] arg){
        List<SdkPrinterJob> data = new LinkedList<>();

        // Sorted by datetime ascending as text and capped by the limit string "50", so with 80
        // matching jobs only the 50 earliest come back.
        Cursor cursor = database.query("printerJob", null, sql, arg, null, null, "datetime", "50"); //最多50条
        if(cursor != null){
            if(cursor.getCount() > 0 && cursor.moveToFirst()){

                while(!cursor.isAfterLast()){
                    long uid = cursor.getLong(1);
                    String datetime = cursor.getString(2);
                    String job = cursor.getString(3);
                    String printerName = cursor.getString(4);
                    String clazz = cursor.getString(5);
                    int printerIndex = cursor.getInt(6);
                    int status = cursor.getInt(7);

                    SdkPrinterJob printerJob = new SdkPrinterJob();
                    printerJob.setUid(uid);
                    printerJob.setDatetime(datetime);
                    // The TypeToken keeps the List<String> element type at runtime, which a plain
                    // List.class could not give Gson.
                    Type type = new TypeToken<List<String>>(){}.getType();
                    printerJob.setJob(GSON.fromJson(job, type));
                    printerJob.setPrinterName(printerName);
                    printerJob.setClazz(clazz);
                    printerJob.setIndex(printerIndex);
                    printerJob.setStatus(status);

                    data.add(printerJob);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return data;
    }
}
