/*
 * Reads printer image records from the printerImage table through a lazily created singleton and
 * turns each row into an SdkPrinterImage. createTable refreshes the database handle and must have
 * run on a fresh database before query.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.valririo.www.vo.SdkPrinterImage;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

public class PrinterImageDao {

    private static PrinterImageDao instance;

    private SQLiteDatabase database;

    private PrinterImageDao(){
        database = DatabaseProvider.getDatabase();
    }

    public static synchronized PrinterImageDao getInstance(){
        if(instance == null){
            instance = new PrinterImageDao();
            return instance;
        }else{
            return instance;
        }
    }

    /**
     * _id is the autoincrement key, so the separate id column holds whatever value the writer of
     * the row supplies; uid is unique. Returns true every time.
     */
    public boolean createTable(){
        database = DatabaseProvider.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS printerImage " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "id INTEGER," +
                "userId INTEGER," +
                "uid INTEGER," +
                "imageName TEXT," +
                "imagePath TEXT," +
                "datetime TEXT," +
                "localImagePath TEXT," +
                "UNIQUE(uid));");

        return true;
    }

    /**
     * selection's ? marks are filled from values in order. A null cursor or no matches gives an
     * empty list.
     */
    public List<SdkPrinterImage> query(String selection, String[] values){

        List<SdkPrinterImage> printerImages = new LinkedList<>();

        Cursor cursor = database.query("printerImage", null, selection, values, null, null, null);
        if(cursor != null){
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                while(!cursor.isAfterLast()){
                    // Index 0 (_id) is skipped, and indexes 1 to 6 map to the constructor
                    // arguments; localImagePath at index 7 is not read.
                    int id = cursor.getInt(1);
                    int userId = cursor.getInt(2);
                    long uid = cursor.getLong(3);
                    String imageName = cursor.getString(4);
                    String imagePath = cursor.getString(5);
                    String datetime = cursor.getString(6);

                    SdkPrinterImage printerImage = new SdkPrinterImage(id, userId, uid, imageName, imagePath, datetime);
                    printerImages.add(printerImage);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return printerImages;
    }

}
