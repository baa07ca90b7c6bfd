/*
 * Creates the productreminder table and reads reminders back as SyncProductReminder objects. query
 * and findByProductUid both pass a cursor to parseCursor, which maps columns by position in the
 * order createTable declares them and closes the cursor. findByProductUid chooses its lookup path
 * from AppSettings.industryType. Some types search a link table first, then the reminder's own
 * productUid column; other types get null.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncProductReminder;
import cn.valririo.www.app.AppSettings;
import app.util.DateUtil;
import app.util.ListUtils;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ProductReminderDao {
    /**保存一个实例*/
    private static ProductReminderDao instance;

    private SQLiteDatabase database;

    private ProductReminderDao() {
        database = DatabaseHolder.getDatabase();
    }

    /**
     * 返回单例
     *
     * @return 单例
     */
    public static synchronized ProductReminderDao getInstance() {
        if (instance == null) {
            instance = new ProductReminderDao();
        }
        return instance;
    }

    /**
     * 创建商品提醒数据表
     */
    public boolean createTable() {
        database = DatabaseHolder.getDatabase();

        StringBuilder sBuilder = new StringBuilder("CREATE TABLE IF NOT EXISTS productreminder (");
        sBuilder.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        // 所属用户
        sBuilder.append("userId INTEGER,");
        // 商品提醒的唯一表示
        sBuilder.append("uid INTEGER,");
        // 商品UID
        sBuilder.append("productUid INTEGER,");
        // 提醒周期
        sBuilder.append("cycleDays INTEGER,");
        // 发送短信提醒
        sBuilder.append("smsNotice INTEGER default 0,");
        // 短信提醒内容
        sBuilder.append("smsContent TEXT,");
        // 发送微信提醒
        sBuilder.append("wxNotice INTEGER default 0,");
        // 微信提醒内容
        sBuilder.append("wxContent TEXT,");
        // 创建时间
        sBuilder.append("datetime TEXT,");
        // 是否可用
        sBuilder.append("enable INTEGER,");
        // 双倍最近销售周期内的销售数量，可为null
        sBuilder.append("doubleCycleWithQuantity TINYINT(2),");
        // One reminder per uid; the link-table lookup in findByProductUid matches reminders
        // through this uid.
        sBuilder.append("UNIQUE(uid));");

        String sql = sBuilder.toString();
        database.execSQL(sql);
        return true;
    }

    /**
     * A null whereClause reads every reminder; the result is never null, only empty.
     */
    public List<SyncProductReminder> query(String whereClause, String[] whereArgs) {
        Cursor cursor = database.query("productreminder", null, whereClause, whereArgs,
                null, null, null);

        return parseCursor(cursor);
    }

    private List<SyncProductReminder> parseCursor(Cursor cursor) {
        List<SyncProductReminder> syncProductReminders = new ArrayList<>();

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    // Indexes 0 to 11 follow the createTable column order, so reordering or
                    // inserting columns there shifts every read. The SELECT * in findByProductUid
                    // yields the same order, which is why both paths can share this parser.
                    int id = cursor.getInt(0);
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    long productUid = cursor.getLong(3);
                    int cycleDays = cursor.getInt(4);
                    int smsNotice = cursor.getInt(5);
                    String smsContent = cursor.getString(6);
                    int wxNotice = cursor.getInt(7);
                    String wxContent = cursor.getString(8);
                    String datetime = cursor.getString(9);
                    int enable = cursor.getInt(10);

                    // Only this column keeps SQL NULL as Java null; the other numeric columns are
                    // read directly with getInt or getLong.
                    Integer doubleCycleWithQuantity = null;
                    if (!cursor.isNull(11)) {
                        doubleCycleWithQuantity = cursor.getInt(11);
                    }

                    SyncProductReminder reminder = new SyncProductReminder();
                    reminder.setId(id);
                    reminder.setUserId(userId);
                    reminder.setUid(uid);
                    reminder.setProductUid(productUid);
                    reminder.setCycleDays(cycleDays);
                    reminder.setSmsNotice(smsNotice);
                    reminder.setSmsContent(smsContent);
                    reminder.setWxNotice(wxNotice);
                    reminder.setWxContent(wxContent);
                    reminder.setDatetime(DateUtil.parseDateTime(datetime));
                    reminder.setEnable(enable);
                    reminder.setDoubleCycleWithQuantity(doubleCycleWithQuantity);
                    syncProductReminders.add(reminder);

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return syncProductReminders;
    }

    /**
     * 根据商品uid获取提醒数据
     */
    public SyncProductReminder findByProductUid(long productUid) {
        // Types 4 and 8 first look for a reminder linked to the product through
        // productreminderproduct. productUid is a long, so concatenating it puts a plain number
        // into the SQL. If no link row exists, control falls through to the next check.
        if (AppSettings.industryType == 4 || AppSettings.industryType == 8) {
            String sql = "SELECT * from productreminder WHERE uid IN (SELECT productReminderUid FROM productreminderproduct WHERE `productUid`=" + productUid + ")";
            List<SyncProductReminder> selectedReminders = parseCursor(database.rawQuery(sql, null));
            if (ListUtils.isNotEmpty(selectedReminders)) {
                return selectedReminders.get(0);
            }
        }
        // Types 4, 5 and 8 then look for a reminder whose own productUid matches. For example,
        // type 5 skips the link table and comes straight here, and type 4 with no link row also
        // lands here. Any other type, such as 1, returns null without querying. When several rows
        // match, the first one the database returns is used, with no ordering.
        if (AppSettings.industryType == 5 || AppSettings.industryType == 4 || AppSettings.industryType == 8) {
            List<SyncProductReminder> selectedReminders = query("productUid=?", new String[]{productUid + ""});
            if (selectedReminders.size() > 0) {
                return selectedReminders.get(0);
            }
        }
        return null;
    }

}
