/*
 * Creates and reads the user's fixed payment method table and maps its rows to
 * SdkCustomerPayMethod objects sorted for display. query groups by code and orders by orderNum, so
 * callers get one method per code in ascending orderNum order.
 */
package app.data.dao;

import cn.valririo.www.vo.SdkCustomerPayMethod;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import app.util.NumberUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

public class UserFixedPayMethodDao {

    private static UserFixedPayMethodDao instance;
    private SQLiteDatabase database;

    private UserFixedPayMethodDao() {
        database = DatabaseHelper.getDatabase();
    }

    public static UserFixedPayMethodDao getInstance() {
        if (instance == null) {
            instance = new UserFixedPayMethodDao();
        }
        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // Columns read by index in query run from 1 userId to 10 datetime. useForRecharge defaults
        // to 0 and orderNum to 100, so rows without an explicit order sort after those given a
        // smaller number; UNIQUE(code) allows only one row per code.
        final String panSql = "CREATE TABLE IF NOT EXISTS userFixedPayMethod (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INT(19)," +
                "uid INT(19)," +
                "code INTEGER NOT NULL," +
                "name TEXT NOT NULL," +
                "showInClient INTEGER," + //是否客户显示
                " useForRecharge INT DEFAULT '0'," +    //仅仅用于充值
                "surcharge DECIMAL(10,5)," +   //附加费
                "orderNum INTEGER DEFAULT '100'," +
                "enable INTEGER," +
                "datetime TEXT," +
                "UNIQUE(code)" +
                ");";
        database.execSQL(panSql);

        return true;
    }

    public ArrayList<SdkCustomerPayMethod> query(String where, String[] args) {
        ArrayList<SdkCustomerPayMethod> result = new ArrayList<>();
        SdkCustomerPayMethod sdkCustomerPayMethod;
        // Grouping by code, together with UNIQUE(code), gives one row per code; sorting by
        // orderNum ascending returns values 100, 1, 5 as 1, 5, 100.
        Cursor cursor = database.query("userFixedPayMethod", null, where, args, "code", null, "orderNum ASC");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    long userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    int code = cursor.getInt(3);
                    String name = cursor.getString(4);
                    int showInClient = cursor.getInt(5);
                    int useForRecharge = cursor.getInt(6);
                    // The surcharge is read as text and parsed so the decimal column keeps its
                    // stored digits.
                    BigDecimal surcharge = NumberUtils.parseDecimal(cursor.getString(7));
                    int orderNum = cursor.getInt(8);
                    int enable = cursor.getInt(9);
                    String datetime = cursor.getString(10);

                    sdkCustomerPayMethod = new SdkCustomerPayMethod();
                    sdkCustomerPayMethod.setUid(uid);
                    sdkCustomerPayMethod.setCode(code);
                    sdkCustomerPayMethod.setName(name);
                    sdkCustomerPayMethod.setEnable(enable);
                    sdkCustomerPayMethod.setDatetime(datetime);
                    // The API name is filled from the same name column, so both fields hold the
                    // stored display name.
                    sdkCustomerPayMethod.setApiName(name);
                    sdkCustomerPayMethod.setUseForRecharge(useForRecharge);
                    sdkCustomerPayMethod.setSurcharge(surcharge);
                    sdkCustomerPayMethod.setShowInClient(showInClient);
                    sdkCustomerPayMethod.setOrderNum(orderNum);


                    result.add(sdkCustomerPayMethod);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        // An empty list when nothing matches or the cursor is null.
        return result;
    }

}
