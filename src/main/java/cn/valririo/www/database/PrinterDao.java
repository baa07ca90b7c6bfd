/*
 * Keeps known USB printers in the printer table. In practice each row is matched by vendor id,
 * product id, vendor name and product name. save looks a device up by those four values and then
 * inserts or updates it; delete and update match on the same four, while the table's UNIQUE
 * constraint also includes protocolType. query reads rows back into SdkUsbInfo objects by column
 * position.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.mo.SdkUsbInfo;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * @Description 打印机数据表操作封装类
 */
public class PrinterDao {

    private static PrinterDao instance;

    private SQLiteDatabase database;

    protected PrinterDao(){
        database = DatabaseProvider.getDatabase();
    }

    /**
     * Synchronized, so concurrent first calls create one shared instance.
     */
    public static synchronized PrinterDao getInstance(){
        if(instance == null){
            instance = new PrinterDao();
            return instance;
        }else{
            return instance;
        }
    }

    /**
     * Refreshes the database handle from DatabaseProvider and creates the table if it is absent.
     * Repeat calls leave the schema unchanged and always return true.
     */
    public boolean createTable(){

        database = DatabaseProvider.getDatabase();

        database.execSQL("CREATE TABLE IF NOT EXISTS printer " +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "vendorId INTEGER," +
                "productId INTEGER," +
                "deviceName TEXT," +
                "protocolType TEXT," +
                "type TEXT," +
                "extraType INTEGER," +
                "vendorName TEXT," +
                "productName TEXT," +
                "UNIQUE(vendorId, productId, protocolType, vendorName, productName));");

        return true;
    }


    public synchronized void insert(SdkUsbInfo sdkUsbInfo){

        ContentValues values = new ContentValues();
        values.put("vendorId", sdkUsbInfo.getVendorId());
        values.put("productId", sdkUsbInfo.getProductId());
        values.put("deviceName", sdkUsbInfo.getDeviceName());
        values.put("protocolType", sdkUsbInfo.getProtocolType());
        values.put("type", sdkUsbInfo.getType());
        values.put("extraType", sdkUsbInfo.getExtraType());
        values.put("vendorName", sdkUsbInfo.getVendorName());
        values.put("productName", sdkUsbInfo.getProductName());

        // A row equal to an existing one on all five UNIQUE columns is rejected, not added.
        database.insert("printer", null, values);
    }


    public synchronized void delete(SdkUsbInfo sdkUsbInfo){

        // The numeric ids become strings through + "" because the arguments are a String array.
        // All four values must match for a row to be removed.
        database.delete("printer", "vendorId=? AND productId=? AND vendorName=? AND productName=?", new String[]{
                sdkUsbInfo.getVendorId() + "",
                sdkUsbInfo.getProductId() + "",
                sdkUsbInfo.getVendorName(),
                sdkUsbInfo.getProductName()
        });
    }

    public synchronized void update(SdkUsbInfo sdkUsbInfo){

        ContentValues values = new ContentValues();
        values.put("vendorId", sdkUsbInfo.getVendorId());
        values.put("productId", sdkUsbInfo.getProductId());
        values.put("deviceName", sdkUsbInfo.getDeviceName());
        values.put("protocolType", sdkUsbInfo.getProtocolType());
        values.put("type", sdkUsbInfo.getType());
        values.put("extraType", sdkUsbInfo.getExtraType());
        values.put("vendorName", sdkUsbInfo.getVendorName());
        values.put("productName", sdkUsbInfo.getProductName());

        // Writes every column, including the four it matches on, so those keep the values they
        // were matched with.
        database.update("printer", values, "vendorId=? AND productId=? AND vendorName=? AND productName=?", new String[]{
                sdkUsbInfo.getVendorId() + "",
                sdkUsbInfo.getProductId() + "",
                sdkUsbInfo.getVendorName(),
                sdkUsbInfo.getProductName()
        });
    }


    /**
     * selection is a where clause whose ? placeholders come from values in order. An empty
     * result or a null cursor gives an empty list.
     */
    public ArrayList<SdkUsbInfo> query(String selection, String[] values){

        ArrayList<SdkUsbInfo> results = new ArrayList<>();

        // No ordering is requested, so result order is whatever the database returns.
        Cursor cursor = database.query("printer", null, selection, values, null, null, null);
        if(cursor != null){
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                while(!cursor.isAfterLast()){
                    // Index 0 is the row id and is skipped; indexes 1 to 8 follow the CREATE
                    // column order, and protocolType and type are read as integers.
                    int vendorId = cursor.getInt(1);
                    int productId = cursor.getInt(2);
                    String deviceName = cursor.getString(3);
                    int protocolType = cursor.getInt(4);
                    int type = cursor.getInt(5);
                    int extraType = cursor.getInt(6);
                    String vendorName = cursor.getString(7);
                    String productName = cursor.getString(8);

                    SdkUsbInfo sdkUsbInfo = new SdkUsbInfo();
                    sdkUsbInfo.setVendorId(vendorId);
                    sdkUsbInfo.setProductId(productId);
                    sdkUsbInfo.setDeviceName(deviceName);
                    sdkUsbInfo.setProtocolType(protocolType);
                    sdkUsbInfo.setType(type);
                    sdkUsbInfo.setExtraType(extraType);
                    sdkUsbInfo.setVendorName(vendorName);
                    sdkUsbInfo.setProductName(productName);

                    results.add(sdkUsbInfo);

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return results;
    }


    /**
     * Looks the device up with the same four-value match that delete and update use. It inserts
     * when nothing matches and otherwise overwrites the matching row. For example, a device with
     * vendorId 1208 and productId 514 that is already stored under the same names takes the update
     * branch.
     */
    public void save(SdkUsbInfo sdkUsbInfo){
        ArrayList<SdkUsbInfo> queryResults = query("vendorId=? AND productId=? AND vendorName=? AND productName=?", new String[]{
                sdkUsbInfo.getVendorId() + "",
                sdkUsbInfo.getProductId() + "",
                sdkUsbInfo.getVendorName(),
                sdkUsbInfo.getProductName()
        });
        if(queryResults.size() == 0){
            insert(sdkUsbInfo);
        }else{
            update(sdkUsbInfo);
        }
    }

}
