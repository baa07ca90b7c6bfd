/*
 * Stores product specification attributes in the productSpecificationAttribute table of the
 * database that DatabaseHolder supplies, and maps rows back into SdkProductSpecificationAttribute
 * objects. One lazily built instance is shared. Every write first runs query with uid=? to decide
 * whether a row exists, so uid serves as the lookup key even though the table's UNIQUE constraint
 * covers specificationUid, uid and name together. save picks insertIfAbsent or update from that
 * lookup, and all of these read the columns that createTable declares, in that order.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.vo.SdkProductSpecificationAttribute;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class ProductSpecificationAttributeDao {
    /**
     * Lazily created shared instance; getInstance is synchronized, so concurrent first calls build
     * only one.
     */
    private static ProductSpecificationAttributeDao instance;
    /**
     * Taken from DatabaseHolder at construction, then replaced by whatever DatabaseHolder returns
     * each time createTable runs.
     */
    private SQLiteDatabase database;

    private ProductSpecificationAttributeDao() {
        this.database = DatabaseHolder.getDatabase();
    }

    public static synchronized ProductSpecificationAttributeDao getInstance() {
        if (instance == null) {
            instance = new ProductSpecificationAttributeDao();
        }
        return instance;
    }

    public boolean createTable() {
        this.database = DatabaseHolder.getDatabase();
        // IF NOT EXISTS makes repeated calls harmless, but an existing table keeps its old
        // columns. query reads by position, with id at 0 and userId through createdDateTime at 1
        // to 5, so this column order must not change.
        this.database.execSQL("CREATE TABLE IF NOT EXISTS productSpecificationAttribute (id INTEGER PRIMARY KEY AUTOINCREMENT,userId INTEGER unsigned NOT NULL,specificationUid bigint(19) NOT NULL,uid bigint(19) NOT NULL,name varchar(50) not null,createdDateTime datetime not null,UNIQUE(specificationUid,uid,name));");
        return true;
    }

    /**
     * Inserts only when no row has this uid. If one exists the call returns without touching it,
     * even when the other fields differ. Being synchronized keeps the check and the insert
     * together against other synchronized writes on this instance.
     */
    public synchronized void insertIfAbsent(SdkProductSpecificationAttribute productSpecificationAttribute) {
        ArrayList<SdkProductSpecificationAttribute> list = query("uid=?", new String[]{productSpecificationAttribute.getUid() + ""});
        if (list.size() > 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("userId", Integer.valueOf(productSpecificationAttribute.getUserId()));
        values.put("specificationUid", Long.valueOf(productSpecificationAttribute.getSpecificationUid()));
        values.put("uid", Long.valueOf(productSpecificationAttribute.getUid()));
        values.put("name", productSpecificationAttribute.getName());
        values.put("createdDateTime", productSpecificationAttribute.getCreatedDateTime());
        // id is left out so AUTOINCREMENT assigns it.
        this.database.insert("productSpecificationAttribute", null, values);
    }

    /**
     * Only the uid of the argument is used, and every row with that uid is deleted. The lookup
     * just skips the delete when nothing matches.
     */
    public synchronized void delete(SdkProductSpecificationAttribute productSpecificationAttribute) {
        ArrayList<SdkProductSpecificationAttribute> list = query("uid=?", new String[]{productSpecificationAttribute.getUid() + ""});
        if (list.size() == 0) {
            return;
        }
        this.database.delete("productSpecificationAttribute", "uid=?", new String[]{productSpecificationAttribute.getUid() + ""});
    }

    /**
     * Rewrites every column of the rows with this uid, writing uid back unchanged. When no row
     * matches, nothing is inserted.
     */
    public synchronized void update(SdkProductSpecificationAttribute productSpecificationAttribute) {
        ArrayList<SdkProductSpecificationAttribute> list = query("uid=?", new String[]{productSpecificationAttribute.getUid() + ""});
        if (list.size() == 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("userId", Integer.valueOf(productSpecificationAttribute.getUserId()));
        values.put("specificationUid", Long.valueOf(productSpecificationAttribute.getSpecificationUid()));
        values.put("uid", Long.valueOf(productSpecificationAttribute.getUid()));
        values.put("name", productSpecificationAttribute.getName());
        values.put("createdDateTime", productSpecificationAttribute.getCreatedDateTime());
        this.database.update("productSpecificationAttribute", values, "uid=?", new String[]{productSpecificationAttribute.getUid() + ""});
    }

    /**
     * Selects all columns. selection uses ? placeholders filled from values in order, and a null
     * selection returns every row. With no ORDER BY, rows come in the database's own order. No
     * match gives an empty list, not null, and the cursor is closed after reading.
     */
    public ArrayList<SdkProductSpecificationAttribute> query(String selection, String[] values) {
        ArrayList<SdkProductSpecificationAttribute> list = new ArrayList<>();
        Cursor cursor = this.database.query("productSpecificationAttribute", null, selection, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Reads by position, skipping id at 0, so it relies on the column order in
                    // createTable.
                    int userId = cursor.getInt(1);
                    long specificationUid = cursor.getLong(2);
                    long uid = cursor.getLong(3);
                    String name = cursor.getString(4);
                    String createdDateTime = cursor.getString(5);
                    SdkProductSpecificationAttribute productSpecificationAttribute = new SdkProductSpecificationAttribute();
                    productSpecificationAttribute.setUserId(userId);
                    productSpecificationAttribute.setSpecificationUid(specificationUid);
                    productSpecificationAttribute.setUid(uid);
                    productSpecificationAttribute.setName(name);
                    productSpecificationAttribute.setCreatedDateTime(createdDateTime);
                    list.add(productSpecificationAttribute);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Upsert keyed by uid. It is synchronized, so the lookup and the insertIfAbsent or update call
     * it makes run under one lock.
     */
    public synchronized void save(SdkProductSpecificationAttribute productSpecificationAttribute) {
        // When no row exists, insertIfAbsent repeats this same uid lookup, so an insert through
        // save queries twice before writing.
        ArrayList<SdkProductSpecificationAttribute> list = query("uid=?", new String[]{productSpecificationAttribute.getUid() + ""});
        if (list.size() == 0) {
            insertIfAbsent(productSpecificationAttribute);
        } else {
            update(productSpecificationAttribute);
        }
    }
}
