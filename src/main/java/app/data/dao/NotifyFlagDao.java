/*
 * Keeps one NotifyFlag row per push message type through EntityTableDao. queryByMessageTypes reads
 * several types in one IN query and adds a fresh flag for each type with no row. saveAll writes
 * flags back in one transaction, deleting any row of the same type before inserting.
 */
package app.data.dao;

import cn.valririo.www.vo.notification.NotifyFlag;
import java.util.ArrayList;

/**
 * Last-seen stamp of each push message type (notifyFlag table).
 */
public class NotifyFlagDao extends EntityTableDao<NotifyFlag> {

    private static NotifyFlagDao instance;

    private NotifyFlagDao() {
        super("notifyFlag", NotifyFlag.class);
    }

    public static synchronized NotifyFlagDao getInstance() {
        if (instance == null) {
            instance = new NotifyFlagDao();
        }
        return instance;
    }

    /**
     * Both this and searchFlags pass straight through to EntityTableDao.query.
     */
    public ArrayList<NotifyFlag> queryList(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }

    public ArrayList<NotifyFlag> searchFlags(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }

    /** The flags of these message types: the stored one of each, or a new one (no stamp yet) where none is stored. */
    public ArrayList<NotifyFlag> queryByMessageTypes(int[] messageTypes) {
        // Returning early also avoids building an invalid empty IN () clause.
        if (messageTypes == null || messageTypes.length == 0) {
            return new ArrayList<>();
        }
        StringBuilder in = new StringBuilder();
        String[] args = new String[messageTypes.length];
        // One placeholder per type, e.g. {3, 5} gives messageType IN (?,?) with args {"3","5"}.
        for (int i = 0; i < messageTypes.length; i++) {
            in.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(messageTypes[i]);
        }
        ArrayList<NotifyFlag> flags = query("messageType IN (" + in + ")", args);
        // Stored rows come first, then new flags in input order; added flags join the searched
        // list, so a repeated input type gets only one new flag.
        for (int messageType : messageTypes) {
            boolean stored = false;
            for (NotifyFlag flag : flags) {
                stored |= flag.getMessageType() == messageType;
            }
            if (!stored) {
                NotifyFlag flag = new NotifyFlag();
                flag.setMessageType(messageType);
                flags.add(flag);
            }
        }
        return flags;
    }

    /** Stores the flags, one row per message type (an older row of the type is replaced). */
    public void saveAll(java.util.List<NotifyFlag> flags) {
        com.tencent.wcdb.database.SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // Two flags of one type in the same call leave only the last stored.
            for (NotifyFlag flag : flags) {
                android.content.ContentValues values = toValues(flag);
                String type = values.getAsString("messageType");
                if (type != null) {
                    db.delete(tableName, "messageType=?", new String[]{type});
                }
                db.insert(tableName, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            // If an insert throws before setTransactionSuccessful, endTransaction rolls back the
            // whole call.
            db.endTransaction();
        }
    }
}
