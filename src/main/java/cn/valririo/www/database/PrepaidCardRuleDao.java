/*
 * Maps the prepaidcardrule table to SdkPrepaidCardRule objects through a lazily created singleton.
 * On a fresh database, createTable must run before queryRules, and it also refreshes the shared
 * database handle from DatabaseProvider. Rows are read by column position, so the column order in
 * the CREATE statement and the indexes in queryRules must stay in step.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.valririo.www.mo.SdkPrepaidCardRule;
import app.util.NumberUtils;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PrepaidCardRuleDao{

    private static PrepaidCardRuleDao instance;

    private SQLiteDatabase database;

    private PrepaidCardRuleDao(){
        database = DatabaseProvider.getDatabase();
    }

    /**
     * Synchronized, so concurrent first calls build only one instance; every later call returns
     * that same object.
     */
    public static synchronized PrepaidCardRuleDao getInstance(){
        if(instance == null){
            instance = new PrepaidCardRuleDao();
            return instance;
        }else{
            return instance;
        }
    }

    /**
     * Reassigns database, so this singleton then uses whatever DatabaseProvider returns now. IF
     * NOT EXISTS makes repeat calls harmless, and the result is always true. UNIQUE(uid) allows
     * one row per uid.
     */
    public boolean createTable(){
        database = DatabaseProvider.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS prepaidcardrule " +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER," +
                "uid INTEGER," +
                "name TEXT," +
                "cardAmount decimal(10,5)," +
                "depositAmount decimal(10,5)," +
                "sellPrice decimal(10,5)," +
                "beginDateTime TEXT," +
                "endDateTime TEXT," +
                "enable INTEGER DEFAULT 1," +
                "datetime TEXT," +
                "UNIQUE(uid));");

        return true;
    }

    /**
     * selection is a where clause whose ? placeholders are filled from values in order; null
     * for both returns every row. An empty table or a null cursor gives an empty list, never null.
     */
    public ArrayList<SdkPrepaidCardRule> queryRules(String selection, String[] values){

        ArrayList<SdkPrepaidCardRule> results = new ArrayList<>();

        // The null groupBy, having and orderBy impose no grouping or ordering, so rows come back
        // in whatever order the database yields.
        Cursor cursor = database.query("prepaidcardrule", null, selection, values, null, null, null);
        if(cursor != null){
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                while(!cursor.isAfterLast()){
                    // Index 0 is the autoincrement id and is skipped; indexes 1 to 10 follow the
                    // CREATE column order.
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    String name = cursor.getString(3);
                    // The decimal columns are read as text and converted to BigDecimal by
                    // NumberUtils.
                    BigDecimal cardAmount = NumberUtils.stringToBigDecimal(cursor.getString(4));
                    BigDecimal depositAmount = NumberUtils.stringToBigDecimal(cursor.getString(5));
                    BigDecimal sellPrice = NumberUtils.stringToBigDecimal(cursor.getString(6));
                    String beginDateTime = cursor.getString(7);
                    String endDateTime = cursor.getString(8);
                    int enable = cursor.getInt(9);
                    String datetime = cursor.getString(10);

                    SdkPrepaidCardRule rule = new SdkPrepaidCardRule();
                    rule.setUserId(userId);
                    rule.setUid(uid);
                    rule.setName(name);
                    rule.setCardAmount(cardAmount);
                    rule.setDepositAmount(depositAmount);
                    rule.setSellPrice(sellPrice);
                    rule.setBeginDateTime(beginDateTime);
                    rule.setEndDateTime(endDateTime);
                    rule.setEnable(enable);
                    rule.setDatetime(datetime);

                    results.add(rule);

                    cursor.moveToNext();
                }
            }
            // Runs for an empty result as well, so every cursor that was opened gets closed.
            cursor.close();
        }

        return results;
    }

}
