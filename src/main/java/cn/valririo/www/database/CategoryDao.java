/*
 * Stores and reads the category tree in the category table, and builds SdkCategoryOption views of
 * it for the point-of-sale screens. saveCategory chooses insertCategory or updateCategory
 * depending on whether a row with the same uid exists. Deletion is soft: it sets enable to -1
 * through updateCategory. Every read goes through readCategories, which maps columns by position,
 * so each query selects either * or ctg.* from category. The option queries join categoryOption
 * for ordering and hide flags, and the client lists also join product and child categories to drop
 * empty categories.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncCategory;
import cn.valririo.www.app.RamState;
import app.log.Logger;
import app.util.NumberUtils;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CategoryDao {

    /**
     * Built on the first getInstance call. Its database handle is refreshed only by createTable.
     */
    private static CategoryDao instance = null;

    private SQLiteDatabase database;

    protected CategoryDao() {
        database = DatabaseHolder.getDatabase();
    }

    public synchronized static CategoryDao getInstance() {
        if (instance == null) {
            instance = new CategoryDao();
        }

        return instance;
    }

    /**
     * Rebinds database to the holder's current handle before creating the table. Because of IF NOT
     * EXISTS, repeated calls leave an existing table and its columns untouched.
     */
    public boolean createTable() {
        database = DatabaseHolder.getDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS category (");
        sql.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append("userId INTEGER,");
        sql.append("uid INTEGER,");
        sql.append("parentUid INTEGER,");
        sql.append("categoryImageId INTEGER,");
        sql.append("name TEXT,");
        sql.append("enable INTEGER,");
        sql.append("categoryOrder INTEGER DEFAULT 0,");
        sql.append("createdDatetime TEXT,");
        sql.append("updatedDatetime TEXT,");
        // uid is unique, so insertCategory on a uid that already exists fails at the database.
        // saveCategory checks for that case first.
        sql.append("UNIQUE(uid)");
        sql.append(");");
        database.execSQL(sql.toString());
        return true;
    }

    /**
     * Writes userId, categoryImageId and categoryOrder as 0, whatever the SdkCategory holds.
     * Returns the rowid from insert, which is -1 when the row could not be inserted, for example
     * on a duplicate uid.
     */
    public synchronized long insertCategory(SdkCategory cg) {
        ContentValues values = new ContentValues();
        values.put("userId", 0);
        values.put("uid", cg.getUid());
        values.put("parentUid", cg.getParentUid());
        values.put("categoryImageId", 0);
        values.put("name", cg.getName());
        values.put("enable", cg.getEnable());
        values.put("categoryOrder", 0);
        values.put("createdDatetime", cg.getCreatedDatetime());
        values.put("updatedDatetime", cg.getUpdatedDatetime());
        return database.insert("category", null, values);
    }

    /**
     * Sets enable to -1 instead of removing the row. A row already at -1 stays at -1. An unknown
     * uid is a no-op.
     */
    public synchronized void deleteCategory(SyncCategory category) {
        // Reads the stored row rather than the passed object, so only category.getUid() is used,
        // and the stored name, parent and dates are written back unchanged.
        List<SdkCategory> delSdkCategories = queryCategories("uid=?", new String[]{"" + category.getUid()});

        Logger.debug("XXXXXX delSdkCategories = " + delSdkCategories);

        if (delSdkCategories.size() == 0) {
            return;
        }

        // Only the first match is changed. Since uid is unique, there is at most one match.
        SdkCategory sdkCategory = delSdkCategories.get(0);

        sdkCategory.setEnable(-1);
        updateCategory(sdkCategory);

    }


    /**
     * Same as deleteCategory, keyed by a bare uid.
     */
    public synchronized void deleteCategoryByUid(long uid) {
        List<SdkCategory> delSdkCategories = queryCategories("uid=?", new String[]{"" + uid});

        Logger.debug("XXXXXX delSdkCategories = " + delSdkCategories);

        if (delSdkCategories.size() == 0) {
            return;
        }

        SdkCategory sdkCategory = delSdkCategories.get(0);

        sdkCategory.setEnable(-1);
        updateCategory(sdkCategory);

    }

    /**
     * Updates the row for editData.getUid() only when one exists; a missing uid is a no-op, so
     * this never creates a row. Every column is overwritten from editData, and userId,
     * categoryImageId and categoryOrder are reset to 0.
     */
    public synchronized void updateCategory(SdkCategory editData) {
        Logger.debug("XXXXXX editData = " + editData.getEnable());
        List<SdkCategory> existing = queryCategories("uid=?", new String[]{"" + editData.getUid()});
        if (existing.size() == 0) {
            return;
        }
        Logger.debug("XXXXXX 2222 editData = " + editData);
        ContentValues values = new ContentValues();
        values.put("userId", 0);
        values.put("uid", editData.getUid());
        values.put("parentUid", editData.getParentUid());
        values.put("categoryImageId", 0);
        values.put("name", editData.getName());
        values.put("enable", editData.getEnable());
        values.put("categoryOrder", 0);
        values.put("createdDatetime", editData.getCreatedDatetime());
        values.put("updatedDatetime", editData.getUpdatedDatetime());
        database.update("category", values, "uid=?", new String[]{"" + editData.getUid()});
    }

    /**
     * Maps each row by column position: 0 is id and is skipped, and 1 to 9 follow the CREATE TABLE
     * order. Callers must therefore select all category columns in table order. The cursor is
     * closed here, and a null or empty cursor gives an empty list.
     */
    private List<SdkCategory> readCategories(Cursor c) {
        List<SdkCategory> categories = new LinkedList<SdkCategory>();

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();

                while (!c.isAfterLast()) {
                    int userId = c.getInt(1);
                    long uid = c.getLong(2);
                    long parentUid = c.getLong(3);
                    long categoryImageId = c.getLong(4);
                    String name = c.getString(5);
                    int enable = c.getInt(6);
                    int categoryOrder = c.getInt(7);
                    String createdDatetime = c.getString(8);
                    String updatedDatetime = c.getString(9);

                    SdkCategory category = new SdkCategory(uid);
                    category.setUserId(userId);
                    category.setUid(uid);
                    category.setParentUid(parentUid);
                    category.setName(name);
                    category.setEnable(enable);
                    category.setCategoryOrder(categoryOrder);
                    category.setCreatedDatetime(createdDatetime);
                    category.setUpdatedDatetime(updatedDatetime);
                    categories.add(category);

                    c.moveToNext();
                }
            }
            c.close();
        }

        return categories;
    }

    /**
     * 从category表中获取SdkCategory列表
     *
     * @param selection 条件
     * @param values         条件值
     * @return 分类列表
     */
    public List<SdkCategory> queryCategories(String selection, String[] values) {
        String table = "category";
        // A null selection returns the whole table, including disabled rows and rows soft-deleted
        // with enable -1. Callers that want only live categories must filter on enable themselves.
        Cursor c = database.query(table, null, selection, values, null, null, null);
        return readCategories(c);
    }


    /**
     * 获取pos界面上显示的category option列表
     */
    public List<SdkCategoryOption> queryOptionsForClient(boolean hideFromClientIsZero, boolean restaurant) {
        // Keeps enabled root categories (parentUid 0). With hideFromClientIsZero, it drops roots
        // whose option row has a nonzero hideFromClient; a root with no option row counts as
        // visible. The last clause reads 1=1 when restaurant is true, which keeps every root.
        // Otherwise it reads 0=1, so a root survives only if it has an enabled product or an
        // enabled child. Example: with restaurant false, a root whose only child is disabled and
        // which has no products is dropped.
        String selection = "ctg.enable=1 AND ctg.parentUid=0"
                + (hideFromClientIsZero ? " AND (co.hideFromClient IS NULL OR co.hideFromClient=0) " : " ")
                + " AND (" + (restaurant ? 1 : 0) + "=1 OR product.uid IS NOT NULL OR ctg2.uid IS NOT NULL)";

        // The product and ctg2 joins can repeat a category once per matching product or child. The
        // distinct ctg.* in the query folds these back to one row per category.
        String table = "category ctg LEFT JOIN categoryOption co ON ctg.uid=co.sdkCategoryUid"
                + " LEFT JOIN product ON (product.categoryUid=ctg.uid AND product.enable=1)"
                + " LEFT JOIN category ctg2 ON (ctg2.parentUid=ctg.uid AND ctg2.enable=1)";

        // Ordered by the option's categoryOrder. Categories with no option row get NULL there, and
        // SQLite sorts NULL before every number in ascending order. The argument array is empty
        // because the selection has no placeholders.
        Cursor c = database.query(table, new String[]{"distinct ctg.*"}, selection, new String[]{}, null, null, "co.categoryOrder", null);
        List<SdkCategory> categories = readCategories(c);

        int size = categories.size();
        List<SdkCategoryOption> result = new LinkedList<SdkCategoryOption>();
        for (int i = 0; i < size; i++) {
            SdkCategory category = categories.get(i);
            Logger.debug("XXXXXX category 888 = " + category.getName());
            if (category != null) {
                // Options come from toCategoryOption defaults, not from the stored categoryOption
                // row; the join only affects which rows appear and their order.
                SdkCategoryOption option = toCategoryOption(category);
                result.add(option);
            }

        }
        return result;
    }

    /**
     * 根据搜索内容获取SdkCategoryOption
     */
    public List<SdkCategoryOption> searchCategoryOptions(String searchWords) {
        // Same filter shape as queryOptionsForClient, but it covers every level (there is no
        // parentUid test) and matches names by substring. The switch that keeps empty categories
        // comes from a cashier permission check instead of a parameter.
        String selection = "ctg.enable=1 AND ctg.name LIKE ?"
                + " AND (" + (RamState.hasCashierAuth(1393235727077015344L) ? 1 : 0) + "=1 OR product.uid IS NOT NULL OR ctg2.uid IS NOT NULL)";

        String sql = "category ctg LEFT JOIN categoryOption co ON ctg.uid=co.sdkCategoryUid"
                + " LEFT JOIN product ON (product.categoryUid=ctg.uid AND product.enable=1)"
                + " LEFT JOIN category ctg2 ON (ctg2.parentUid=ctg.uid AND ctg2.enable=1)";
        // searchWords is wrapped in % on both sides and bound as an argument, so any % or _ inside
        // it still acts as a wildcard. An empty searchWords matches every non-null name.
        Cursor c = database.query(sql, new String[]{"distinct ctg.*"}, selection, new String[]{"%" + searchWords + "%"}, null, null, "co.categoryOrder", null);
        List<SdkCategory> categories = readCategories(c);
        int size = categories.size();
        List<SdkCategoryOption> result = new LinkedList<SdkCategoryOption>();

        for (int i = 0; i < size; i++) {
            SdkCategory category = categories.get(i);
            Logger.debug("XXXXXX category 888 = " + category.getName());
            SdkCategoryOption option = toCategoryOption(category);
            result.add(option);
        }

        return result;
    }

    /**
     * 获取全部根类别
     */
    public List<SdkCategoryOption> getRootOptions() {
        // Joins only categoryOption, so roots are returned even when they have no products or
        // children, and hideFromClient is not applied. Selecting ctg.* keeps the column positions
        // that readCategories expects.
        String sql = "category ctg LEFT JOIN categoryOption co ON ctg.uid=co.sdkCategoryUid";
        List<SdkCategory> dataSet = readCategories(
                database.query(sql, new String[]{"ctg.*"}, "ctg.enable=1 AND ctg.parentUid=0", new String[]{}, null, null, "co.categoryOrder"));
        List<SdkCategoryOption> result = new LinkedList<SdkCategoryOption>();
        int size = dataSet.size();
        for (int i = 0; i < size; i++) {
            SdkCategory category = dataSet.get(i);
            if (category != null) {
                SdkCategoryOption option = toCategoryOption(category);
                result.add(option);
            }
        }

        return result;
    }

    /**
     * 获取一个给定分类下的所有直接子分类
     */
    public List<SdkCategoryOption> queryChildOptions(long parentUid, boolean isClient) {
        // Returns the enabled direct children of parentUid, ordered by the option's categoryOrder.
        // isClient adds the same hideFromClient filter used for the client root list. Passing
        // parentUid 0 returns the enabled roots.
        String sql = "category ctg LEFT JOIN categoryOption co ON ctg.uid=co.sdkCategoryUid";
        StringBuilder selection = new StringBuilder();
        selection.append("ctg.enable=1 AND ctg.parentUid=?");
        if (isClient) {
            selection.append(" AND (co.hideFromClient is null OR co.hideFromClient=0) ");
        }
        List<SdkCategory> dataSet = readCategories(
                database.query(sql, new String[]{"ctg.*"}, selection.toString(), new String[]{"" + parentUid}, null, null, "co.categoryOrder"));

        int size = dataSet.size();
        List<SdkCategoryOption> result = new LinkedList<SdkCategoryOption>();
        for (int i = 0; i < size; i++) {
            SdkCategory category = dataSet.get(i);
            if (category != null) {
                SdkCategoryOption option = toCategoryOption(category);
                result.add(option);
            }
        }

        return result;
    }

    /**
     * 获取一个给定分类下的所有直接子分类
     */
    public List<SdkCategoryOption> queryChildOptionsForClient(long parentUid) {
        // restaurant is true for saleMode 3 or above, except 6 (for example 3, 4, 5 or 7). Hidden
        // categories are kept only in that case, so this call behaves like
        // queryChildOptions(parentUid, !restaurant).
        boolean restaurant = RamState.sessionData.saleMode >= 3 && RamState.sessionData.saleMode != 6;
        String sql = "category ctg LEFT JOIN categoryOption co ON ctg.uid=co.sdkCategoryUid";
        StringBuilder selection = new StringBuilder();
        selection.append("ctg.enable=1 AND ctg.parentUid=?");
        if (!restaurant) {
            selection.append(" AND (co.hideFromClient is null OR co.hideFromClient=0) ");
        }
        List<SdkCategory> dataSet = readCategories(
                database.query(sql, new String[]{"ctg.*"}, selection.toString(), new String[]{"" + parentUid}, null, null, "co.categoryOrder"));

        int size = dataSet.size();
        List<SdkCategoryOption> result = new LinkedList<SdkCategoryOption>();
        for (int i = 0; i < size; i++) {
            SdkCategory category = dataSet.get(i);
            Logger.debug("XXXXXX category 999 = " + category.getName());
            if (category != null) {
                SdkCategoryOption option = toCategoryOption(category);
                result.add(option);
            }
        }
        return result;
    }

    /**
     * Fills an option from defaults only: discount NumberUtils.defaultDiscount, display name
     * copied from the category name, not hidden anywhere, and categoryOrder -1. Nothing is read
     * from the categoryOption table, so stored discounts or flags do not appear here.
     */
    public static SdkCategoryOption toCategoryOption(SdkCategory category) {
        SdkCategoryOption option = new SdkCategoryOption();
        option.setSdkCategory(category);
        option.setDiscount(NumberUtils.defaultDiscount);
        option.seteShopDisplayName(category.getName());
        option.setHideFromClient(false);
        option.setCategoryOrder(-1);
        option.setHideFromEShop(false);
        option.setCategoryUid(category.getUid());
        return option;
    }

    /**
     * Insert-or-update keyed by uid. The lookup and the write happen inside one synchronized call
     * on this instance. updateCategory repeats the existence check itself.
     */
    public synchronized void saveCategory(SdkCategory cg) {
        List<SdkCategory> existing = queryCategories("uid=?", new String[]{"" + cg.getUid()});

        if (existing.size() == 0) {
            insertCategory(cg);

        } else {
            updateCategory(cg);

        }
    }

    /**
     * Self-join: ctg is the category with the given uid and ctg2 is its parent. The result is null
     * when the uid is unknown or its parentUid matches no stored row, as for roots unless some row
     * has uid 0. The parent is returned whatever its enable value.
     */
    public SdkCategoryOption getParentOption(long uid) {
        SdkCategoryOption option = null;
        List<SdkCategory> dataSet = readCategories(
                database.query("category ctg inner join category ctg2 on ctg.parentUid=ctg2.uid", new String[]{"ctg2.*"}, "ctg.uid=?", new String[]{"" + uid}, null, null, null));
        if (dataSet.size() > 0) {
            SdkCategory category = dataSet.get(0);
            option = new SdkCategoryOption();
            option.setSdkCategory(category);
            option.setDiscount(NumberUtils.defaultDiscount);
            option.seteShopDisplayName(category.getName());
            option.setHideFromClient(false);
            option.setCategoryOrder(-1);
            option.setHideFromEShop(false);
            option.setCategoryUid(category.getUid());
        }
        return option;
    }

    /**
     * @param categoryUids 类别Uid
     * @return 类别对象列表
     */
    public List<SdkCategory> queryCategoriesByUids(List<Long> categoryUids) {
        // Joins the uids into a comma list; for example [5, 12] becomes "5,12" once the trailing
        // comma is removed. Numbers go straight into the SQL text, and a null element throws
        // NullPointerException on longValue. An empty list produces "uid in ()", which SQLite
        // accepts and which returns no rows.
        StringBuilder builder = new StringBuilder(64);
        for (Long id : categoryUids) {
            builder.append(id.longValue()).append(",");
        }

        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }

        // Only rows with enable=1 come back, so disabled or soft-deleted uids are dropped without
        // notice. The result order is not tied to the order of categoryUids.
        String sql = "select * from category where uid in (" + builder.toString() + ") and enable=1";
        return readCategories(database.rawQuery(sql, null));
    }


    /**
     * Runs the same lookup as queryCategoriesByUids, then turns each category into an option with
     * toCategoryOption defaults.
     */
    public List<SdkCategoryOption> queryOptionsByUids(List<Long> categoryUids) {

        StringBuilder builder = new StringBuilder(64);
        for (Long id : categoryUids) {
            builder.append(id.longValue()).append(",");
        }

        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }

        String sql = "select * from category where uid in (" + builder.toString() + ") and enable=1";
        List<SdkCategory> categories = readCategories(database.rawQuery(sql, null));
        List<SdkCategoryOption> options = new ArrayList<SdkCategoryOption>(categories.size());
        for (SdkCategory category : categories) {
            SdkCategoryOption option = toCategoryOption(category);
            options.add(option);
        }

        return options;
    }

}
