/*
 * Persists per-category display options (discount, e-shop name, hide flags and order) in the
 * categoryOption table, with one row per category uid. saveOption picks insertOption or
 * updateOption depending on whether a row exists for the option's category uid, and both writers
 * check again themselves. queryOptions reads rows by position and looks up each row's category
 * through CategoryDao, so every row costs one more query.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import app.util.NumberUtils;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

public class CategoryOptionDao {

    private static CategoryOptionDao instance = null;

    private SQLiteDatabase database;

    private CategoryOptionDao() {
        database = DatabaseHolder.getDatabase();
    }

    public synchronized static CategoryOptionDao getInstance() {
        if (instance == null) {
            instance = new CategoryOptionDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = DatabaseHolder.getDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS categoryOption (");
        sql.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append("sdkCategoryUid INTEGER,");
        sql.append("discount TEXT,");
        sql.append("eShopDisplayName TEXT,");
        sql.append("hideFromEShop INTEGER,");
        sql.append("categoryOrder INTEGER DEFAULT 0,");
        sql.append("hideFromClient INTEGER DEFAULT 0,");
        // Allows one option row per category, because sdkCategoryUid is unique.
        sql.append("UNIQUE(sdkCategoryUid)");
        sql.append(");");
        database.execSQL(sql.toString());
        return true;
    }

    /**
     * Returns without writing when a row for the category uid already exists, so it never
     * overwrites. option.getSdkCategory() must be non-null, because its uid is the key.
     */
    public synchronized void insertOption(SdkCategoryOption option) {
        List<SdkCategoryOption> existing = queryOptions("sdkCategoryUid=?", new String[]{"" + option.getSdkCategory().getUid()});
        if (existing.size() > 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("sdkCategoryUid", option.getSdkCategory().getUid());
        // Stores the discount as text, with "100" passed to NumberUtils.formatWithDefault as the
        // default. queryOptions turns a null or empty stored text back into "100".
        values.put("discount", NumberUtils.formatWithDefault(option.getDiscount(), "100"));
        values.put("eShopDisplayName", option.geteShopDisplayName());
        values.put("hideFromEShop", option.getHideFromEShop());
        values.put("categoryOrder", option.getCategoryOrder());
        values.put("hideFromClient", option.getHideFromClient());
        database.insert("categoryOption", null, values);
    }

    /**
     * Counterpart to insertOption: it does nothing when there is no row for the category uid, and
     * otherwise overwrites every column.
     */
    public synchronized void updateOption(SdkCategoryOption option) {
        List<SdkCategoryOption> existing = queryOptions("sdkCategoryUid=?", new String[]{"" + option.getSdkCategory().getUid()});
        if (existing.size() == 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("sdkCategoryUid", option.getSdkCategory().getUid());
        values.put("discount", NumberUtils.formatWithDefault(option.getDiscount(), "100"));
        values.put("eShopDisplayName", option.geteShopDisplayName());
        values.put("hideFromEShop", option.getHideFromEShop());
        values.put("categoryOrder", option.getCategoryOrder());
        values.put("hideFromClient", option.getHideFromClient());
        database.update("categoryOption", values, "sdkCategoryUid=?", new String[]{"" + option.getSdkCategory().getUid()});
    }

    public List<SdkCategoryOption> queryOptions(String selection, String[] values) {
        List<SdkCategoryOption> options = new LinkedList<SdkCategoryOption>();

        String table = "categoryOption";
        // A null selection reads every option row.
        Cursor c = database.query(table, null, selection, values, null, null, null);

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                // Fetched once per query. Each row then runs its own category lookup by uid, so n
                // rows cost n+1 queries.
                CategoryDao categoryDao = CategoryDao.getInstance();

                while (!c.isAfterLast()) {
                    // Reads by position: index 0 is id, and 1 to 6 follow the CREATE TABLE order.
                    long sdkCategoryUid = c.getLong(1);
                    String discount = c.getString(2);
                    String eShopDisplayName = c.getString(3);
                    int hideFromEShop = c.getInt(4);
                    int categoryOrder = c.getInt(5);
                    int hideFromClient = c.getInt(6);

                    // A missing discount text becomes "100" before BigDecimal parsing. Any other
                    // text that is not a number makes new BigDecimal throw NumberFormatException.
                    discount = discount == null || discount.equals("") ? "100" : discount;
                    List<SdkCategory> categories = categoryDao.queryCategories("uid=?", new String[]{"" + sdkCategoryUid});
                    SdkCategoryOption option = new SdkCategoryOption();
                    SdkCategory category = null;
                    if (categories.size() > 0) {
                        category = categories.get(0);
                    }
                    option.setSdkCategory(category);
                    option.setDiscount(new BigDecimal(discount));
                    option.seteShopDisplayName(eShopDisplayName);
                    // A flag is true only when the stored value is exactly 1; 0 or any other
                    // number means false.
                    option.setHideFromEShop(hideFromEShop == 1);
                    option.setCategoryOrder(categoryOrder);
                    option.setHideFromClient(hideFromClient == 1);
                    // When the category row no longer exists, the option is still returned, with a
                    // null SdkCategory and categoryUid 0.
                    if (null != category) {
                        option.setCategoryUid(category.getUid());
                    } else {
                        option.setCategoryUid(0L);
                    }

                    options.add(option);

                    c.moveToNext();
                }
            }

            c.close();
        }

        return options;
    }

    /**
     * insertOption and updateOption repeat the existence check. All three methods are synchronized
     * on this instance, so other synchronized writers cannot slip in between the check and the
     * write.
     */
    public synchronized void saveOption(SdkCategoryOption option) {
        List<SdkCategoryOption> existing = queryOptions("sdkCategoryUid=?", new String[]{"" + option.getSdkCategory().getUid()});
        if (existing.size() == 0) {
            insertOption(option);
        } else {
            updateOption(option);
        }
    }
}
