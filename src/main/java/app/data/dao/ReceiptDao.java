package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import app.json.JsonHelper;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;

import com.tencent.wcdb.DatabaseUtils;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The product lines of hung receipts (hangReceiptItem table), one row per line in the receipt's
 * order, the line kept as JSON. A line is known by its receipt uid, its product line uid and its
 * hang item uid (deepCopy keeps the line uid, so two lines may share it). HangDataStore keeps the
 * receipts themselves.
 */
public class ReceiptDao extends BaseDao {

    public static final String TABLE = "hangReceiptItem";

    private static ReceiptDao instance;

    private ReceiptDao() {
        this.tableName = TABLE;
    }

    public static synchronized ReceiptDao getInstance() {
        if (instance == null) {
            instance = new ReceiptDao();
        }
        return instance;
    }

    private SQLiteDatabase db() {
        database = DatabaseHelper.getDatabase();
        return database;
    }

    @Override
    public boolean createTable() {
        db().execSQL("CREATE TABLE IF NOT EXISTS `" + TABLE + "` ("
                + "`id` INTEGER PRIMARY KEY AUTOINCREMENT, `hangReceiptUid` INTEGER, `productUid` INTEGER, "
                + "`hangItemUid` INTEGER, `position` INTEGER, `data` TEXT);");
        db().execSQL("CREATE INDEX IF NOT EXISTS `hangReceiptItemReceiptIdx` ON `" + TABLE + "` (`hangReceiptUid`);");
        return true;
    }

    /** Replaces the stored lines of the receipt by its current product list. */
    public void save(HangReceipt receipt) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            db.delete(TABLE, "hangReceiptUid=?", new String[]{String.valueOf(receipt.getUid())});
            List<Product> products = receipt.getProducts();
            if (products != null) {
                for (int i = 0; i < products.size(); i++) {
                    db.insert(TABLE, null, toValues(receipt.getUid(), products.get(i), i));
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Deletes the line from the stored receipt. Returns the number of rows deleted. */
    public int deleteProduct(HangReceipt receipt, Product product) {
        return db().delete(TABLE, "hangReceiptUid=? AND productUid=? AND hangItemUid=?",
                lineArgs(receipt.getUid(), product));
    }

    /**
     * Writes the edited line over the stored one (same line uid and hang item uid); a line not
     * stored yet is added at the end.
     */
    public int updateProduct(long receiptUid, Product product) {
        ContentValues values = new ContentValues();
        values.put("data", JsonHelper.getGson().toJson(product));
        int n = db().update(TABLE, values, "hangReceiptUid=? AND productUid=? AND hangItemUid=?",
                lineArgs(receiptUid, product));
        if (n == 0) {
            long position = DatabaseUtils.longForQuery(db(), "SELECT IFNULL(MAX(position) + 1, 0) FROM " + TABLE
                    + " WHERE hangReceiptUid=?", new String[]{String.valueOf(receiptUid)});
            if (db().insert(TABLE, null, toValues(receiptUid, product, (int) position)) >= 0) {
                n = 1;
            }
        }
        return n;
    }

    /** The stored lines of the receipt, in order. */
    public List<Product> queryProducts(long receiptUid) {
        List<Product> products = new ArrayList<>();
        Cursor c = db().query(TABLE, new String[]{"data"}, "hangReceiptUid=?",
                new String[]{String.valueOf(receiptUid)}, null, null, "position, id");
        try {
            while (c.moveToNext()) {
                Product p = JsonHelper.getGson().fromJson(c.getString(0), Product.class);
                if (p != null) {
                    products.add(p);
                }
            }
        } finally {
            c.close();
        }
        return products;
    }

    /** Deletes the stored lines of the products (each under its own hangReceiptUid). */
    public int deleteProducts(java.util.Collection<Product> products) {
        int n = 0;
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (Product p : products) {
                n += db.delete(TABLE, "hangReceiptUid=? AND productUid=? AND hangItemUid=?",
                        lineArgs(p.getHangReceiptUid(), p));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return n;
    }

    public int deleteByReceipt(long receiptUid) {
        return db().delete(TABLE, "hangReceiptUid=?", new String[]{String.valueOf(receiptUid)});
    }

    public void clearData() {
        db().delete(TABLE, null, null);
    }

    private static String[] lineArgs(long receiptUid, Product product) {
        return new String[]{String.valueOf(receiptUid), String.valueOf(product.getUid()),
                String.valueOf(product.getHangItemUid())};
    }

    private static ContentValues toValues(long receiptUid, Product product, int position) {
        ContentValues values = new ContentValues();
        values.put("hangReceiptUid", receiptUid);
        values.put("productUid", product.getUid());
        values.put("hangItemUid", product.getHangItemUid());
        values.put("position", position);
        values.put("data", JsonHelper.getGson().toJson(product));
        return values;
    }
}
