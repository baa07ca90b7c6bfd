package app.data.dao;

import android.content.ContentValues;

import cn.valririo.www.database.ProductDao;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.vo.SdkProduct;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

/**
 * The rows of a stock flow (product_ck table, one row a product of the flow's sync): what was sent
 * and what the flow-sync screens count and take in. The product is this store's, read by its uid.
 */
public class ProductCkDao {

    private static ProductCkDao instance;
    private SQLiteDatabase database = DatabaseHelper.getDatabase();

    public static synchronized ProductCkDao getInstance() {
        if (instance == null) {
            instance = new ProductCkDao();
        }
        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS product_ck (id INTEGER PRIMARY KEY AUTOINCREMENT,syncUid INTEGER,uid INTEGER,"
                + "updateStock TEXT,giftQuantity TEXT,actualQuantity TEXT,actualGiftQuantity TEXT,updateUnitName TEXT,"
                + "varianceConfirmation INTEGER,enableSn INTEGER,UNIQUE(syncUid, uid));");
        return true;
    }

    /** The flow rows matching selection, in the order they were stored; rows of products no longer here are left out. */
    public List<SdkProductCK> query(String selection, String[] selectionArgs) {
        List<SdkProductCK> cks = new LinkedList<>();
        Cursor c = database.query("product_ck", null, selection, selectionArgs, null, null, "id");
        while (c.moveToNext()) {
            SdkProduct product = ProductDao.getInstance().queryByUid(c.getLong(2));
            if (product != null) {
                SdkProductCK ck = new SdkProductCK(product, c.getLong(1));
                ck.setUpdateStock(decimal(c, 3));
                ck.setGiftQuantity(decimal(c, 4));
                ck.setActualQuantity(decimal(c, 5));
                ck.setActualGiftQuantity(decimal(c, 6));
                ck.setUpdateUnitName(c.getString(7));
                ck.setVarianceConfirmation(c.isNull(8) ? null : c.getInt(8));
                ck.setEnableSn(c.isNull(9) ? null : c.getInt(9));
                cks.add(ck);
            }
        }
        c.close();
        return cks;
    }

    /** Saves the row, replacing the stored row of the same sync and product. */
    public synchronized void update(SdkProductCK ck) {
        ContentValues values = new ContentValues();
        values.put("syncUid", ck.getSyncUid());
        values.put("uid", ck.getSdkProduct().getUid());
        values.put("updateStock", text(ck.getUpdateStock()));
        values.put("giftQuantity", text(ck.getGiftQuantity()));
        values.put("actualQuantity", text(ck.getActualQuantity()));
        values.put("actualGiftQuantity", text(ck.getActualGiftQuantity()));
        values.put("updateUnitName", ck.getUpdateUnitName());
        values.put("varianceConfirmation", ck.getVarianceConfirmation());
        values.put("enableSn", ck.getEnableSn());
        database.replace("product_ck", null, values);
    }

    private static String text(BigDecimal value) {
        return value == null ? null : value.toPlainString();
    }

    private static BigDecimal decimal(Cursor c, int column) {
        return c.isNull(column) ? null : new BigDecimal(c.getString(column));
    }
}
