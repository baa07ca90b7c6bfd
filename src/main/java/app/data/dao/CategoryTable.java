/*
 * Reads and writes the category table of the local WCDB SQLite database and turns its rows into
 * SdkCategory objects or default SdkCategoryOption wrappers. One lazily created instance holds the
 * database handle that every query and write goes through, and createTable replaces it. The
 * synchronized writers first look a row up by uid with queryCategories and then insert or update
 * it. So saveCategory acts as an upsert, and the toggle methods flip the enable flag of a stored
 * row. The read methods join categoryOption, product and child categories only to filter and
 * order, and each option they return carries fixed defaults.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import app.log.Logger;
import app.util.NumberUtils;

import cn.garravan.valririo.sync.entity.SyncCategory;
import cn.valririo.www.app.RamState;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

public class CategoryTable {
    /**
     * Set in the constructor and replaced by createTable; every other method reads through this
     * handle.
     */
    private SQLiteDatabase db;

    private static CategoryTable instance;

    /**
     * Lazily builds the single instance; synchronized so two threads arriving first at once cannot
     * each construct one.
     */
    public static synchronized CategoryTable getInstance() {
        if (instance == null)
            instance = new CategoryTable();

        return instance;
    }

    private CategoryTable() {
        db = DatabaseHelper.getDatabase();
    }

    /**
     * 建表
     */
    public boolean createTable() {
        // Fetches the handle again, so the table is created in, and later calls use, the database
        // DatabaseHelper returns now rather than the one taken at construction.
        db = DatabaseHelper.getDatabase();

        //create table if not exists
        String sql = "CREATE TABLE IF NOT EXISTS category ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"
                + "uid INTEGER,"//商品分类Uid，长整型
                + "parentUid INTEGER,"//父类别UID，为0时表明这是一个一级分类
                + "categoryImageId INTEGER,"//类别的图标id
                + "name TEXT,"//类别的名称
                + "enable INTEGER,"//是否可用
                // 1 可用 , -1 已删除
                + "categoryOrder INTEGER DEFAULT 0,"//排序order
                + "createdDatetime TEXT,"//创建时间
                + "updatedDatetime TEXT,"//最后更新时间
                + "UNIQUE(uid)"
                + ");";
        // IF NOT EXISTS makes repeated calls harmless, and an existing table keeps its columns
        // even if this statement later changes; true comes back whenever execSQL does not throw.
        db.execSQL(sql);
        return true;
    }

    /**
     * Maps each row to an SdkCategory by column position: index 0 is the autoincrement id and is
     * skipped, and indexes 1 to 9 follow the column order in createTable. Any query passed here
     * must therefore return the category columns in that order, which is why the join queries
     * project ctg.* or ctg2.*. The cursor is closed here, and a null cursor or no rows gives an
     * empty list, never null.
     */
    private List<SdkCategory> toCategories(Cursor cursor) {
        List<SdkCategory> result = new LinkedList<>();

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    long parentUid = cursor.getLong(3);
                    long categoryImageId = cursor.getLong(4);
                    String name = cursor.getString(5);
                    int enable = cursor.getInt(6);
                    int categoryOrder = cursor.getInt(7);
                    String createdDatetime = cursor.getString(8);
                    String updatedDatetime = cursor.getString(9);

                    SdkCategory category = new SdkCategory(uid);

                    category.setUserId(userId);
                    category.setUid(uid);
                    category.setParentUid(parentUid);
                    category.setName(name);
                    category.setEnable(enable);
                    category.setCategoryOrder(categoryOrder);
                    category.setCreatedDatetime(createdDatetime);
                    category.setUpdatedDatetime(updatedDatetime);

                    result.add(category);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Writes a new row from item and returns the result of db.insert, the new row id on success.
     * userId, categoryImageId and categoryOrder are stored as 0 whatever the item holds.
     * UNIQUE(uid) stops a second row with a stored uid from being added, which is why saveCategory
     * looks the uid up first.
     */
    public synchronized long insertCategory(SdkCategory item) {
        ContentValues cv = new ContentValues();

        cv.put("userId", 0);
        cv.put("uid", item.getUid());
        cv.put("parentUid", item.getParentUid());
        cv.put("categoryImageId", 0);
        cv.put("name", item.getName());
        cv.put("enable", item.getEnable());
        cv.put("categoryOrder", 0);
        cv.put("createdDatetime", item.getCreatedDatetime());
        cv.put("updatedDatetime", item.getUpdatedDatetime());

        return db.insert("category", null, cv);
    }

    /**
     * Overwrites every column of the row with the same uid, and returns without writing when no
     * row has that uid, so it never creates rows. As in insertCategory, userId, categoryImageId
     * and categoryOrder are reset to 0 on each update.
     */
    public synchronized void updateCategory(SdkCategory updateData) {
        Logger.printChunked("XXXXXX editData = " + updateData.getEnable());

        List<SdkCategory> sdkCategories = queryCategories("uid=?",
                new String[]{updateData.getUid() + ""});

        if (sdkCategories.size() == 0) {
            return;
        }

        Logger.printChunked("XXXXXX 2222 editData = " + updateData);

        ContentValues cv = new ContentValues();

        cv.put("userId", 0);
        cv.put("uid", updateData.getUid());
        cv.put("parentUid", updateData.getParentUid());
        cv.put("categoryImageId", 0);
        cv.put("name", updateData.getName());
        cv.put("enable", updateData.getEnable());
        cv.put("categoryOrder", 0);
        cv.put("createdDatetime", updateData.getCreatedDatetime());
        cv.put("updatedDatetime", updateData.getUpdatedDatetime());

        // The uid is bound as its decimal text, e.g. 1024 becomes "1024". Because uid is unique,
        // the where clause matches at most one row.
        db.update("category", cv, "uid=?", new String[]{updateData.getUid() + ""});
    }

    /**
     * Upserts by uid: it inserts when no row has the uid and updates otherwise. All three methods
     * lock this instance, so no other synchronized write can run between the check and the write,
     * and Java's reentrant monitors let the nested calls proceed.
     */
    public synchronized void saveCategory(SdkCategory updateData) {
        List<SdkCategory> sdkCategories = queryCategories("uid=?",
                new String[]{updateData.getUid() + ""});

        if (sdkCategories.size() == 0) {
            insertCategory(updateData);
        } else {
            updateCategory(updateData);
        }
    }

    /**
     * Flips the enable flag of the stored row whose uid matches sc, reading only sc's uid. A
     * stored -1 becomes 1, and any other value becomes -1; for example 1 goes to -1 and then back
     * to 1, and 0 goes to -1. A missing row is ignored. The stored row, not sc, is written back
     * through updateCategory.
     */
    public synchronized void toggleEnable(SyncCategory sc) {
        List<SdkCategory> delSdkCategories = queryCategories("uid=?",
                new String[]{sc.getUid() + ""});

        Logger.printChunked("XXXXXX delSdkCategories = " + delSdkCategories);
        if (delSdkCategories.size() == 0) {
            return;
        }

        SdkCategory category = delSdkCategories.get(0);
        category.setEnable(category.getEnable() == -1 ? 1 : -1);
        updateCategory(category);
    }

    /**
     * Performs the same flip as toggleEnable, keyed by a bare uid instead of a SyncCategory.
     */
    public synchronized void toggleEnableByUid(long uid) {
        List<SdkCategory> delSdkCategories = queryCategories("uid=?",
                new String[]{uid + ""});

        Logger.printChunked("XXXXXX delSdkCategories = " + delSdkCategories);
        if (delSdkCategories.size() == 0) {
            return;
        }

        SdkCategory category = delSdkCategories.get(0);
        category.setEnable(category.getEnable() == -1 ? 1 : -1);
        updateCategory(category);
    }

    /**
     * selection is a WHERE clause whose ? placeholders are bound from values. A null clause
     * returns all rows.
     */
    public List<SdkCategory> queryCategories(String selection, String[] values) {
        // A null column list returns all columns in table order, which matches the positions
        // toCategories reads.
        Cursor cursor = db.query("category", null,
                selection, values, null, null, null);

        return toCategories(cursor);
    }


    /**
     * Wraps a category in an option with fixed defaults instead of reading the categoryOption
     * table. The discount is NumberUtils.DEFAULT_DISCOUNT and the display name equals the category
     * name. Neither hide flag is set, the order is -1, and categoryUid is copied from the
     * category.
     */
    @NonNull
    public static SdkCategoryOption toCategoryOption(SdkCategory category) {
        SdkCategoryOption categoryOption = new SdkCategoryOption();
        categoryOption.setSdkCategory(category);
        categoryOption.setDiscount(NumberUtils.DEFAULT_DISCOUNT);
        categoryOption.seteShopDisplayName(category.getName());
        categoryOption.setHideFromClient(false);
        categoryOption.setCategoryOrder(-1);
        categoryOption.setHideFromEShop(false);
        categoryOption.setCategoryUid(category.getUid());
        return categoryOption;
    }

    /**
     * 获取最顶层的一般分类
     *
     * @return 将数据库中的一级分类转换成顶级分类(list列表)
     */
    public List<SdkCategoryOption> getTopLevelOptions() {
        // Keeps only enabled roots; parentUid 0 marks a first-level category.
        String selection = "ctg.enable=1 AND ctg.parentUid=0";

        // The LEFT JOIN keeps categories that have no categoryOption row, whose co columns are
        // then NULL. The join only supplies the sort key co.categoryOrder. SQLite sorts NULLs
        // first in ascending order, so categories without an option row come before those with
        // one.
        Cursor cursor = db.query("category ctg LEFT JOIN categoryOption co ON ctg.uid=co.sdkCategoryUid",
                new String[]{"ctg.*"},
                selection, new String[]{}, null,
                null, "co.categoryOrder");

        List<SdkCategory> categories = toCategories(cursor);
        List<SdkCategoryOption> categoryOptions = new LinkedList<>();
        for (int i = 0, size = categories.size(); i < size; i++) {
            SdkCategory category = categories.get(i);
            if (category != null) {
                SdkCategoryOption categoryOption = toCategoryOption(category);
                categoryOptions.add(categoryOption);
            }
        }
        return categoryOptions;
    }

    /**
     * 获取下一层的非顶层节点
     *
     * @param parentUid 局部父Uid
     * @return SdkCategoryOption
     */
    public List<SdkCategoryOption> getChildOptions(long parentUid) {
        // Stays empty unless the sale mode asks for filtering, so the selection is then only the
        // enable and parent test.
        String clientFilter = "";

        // 应用类型小于3或等于6时，过滤前台隐藏的分类
        int appType = RamState.sessionData.saleMode;
        if (appType < 3 || appType == 6) {
            // A NULL hideFromClient covers categories with no categoryOption row, so those stay
            // visible.
            clientFilter = " AND (co.hideFromClient is null OR co.hideFromClient=0) ";
        }

        // The parent uid is bound as the single ? value, and the optional filter is fixed text
        // appended after it.
        String selection = "ctg.enable=1 AND ctg.parentUid=?" + clientFilter;

        Cursor cursor = db.query("category ctg LEFT JOIN categoryOption co ON ctg.uid=co.sdkCategoryUid",
                new String[]{"ctg.*"},
                selection, new String[]{parentUid + ""}, null,
                null, "co.categoryOrder");

        List<SdkCategory> categories = toCategories(cursor);

        List<SdkCategoryOption> categoryOptions = new LinkedList<>();

        for (int i = 0, size = categories.size(); i < size; i++) {
            SdkCategory category = categories.get(i);

            Logger.printChunked("XXXXXX category 999 = " + category.getName());

            if (category != null) {
                SdkCategoryOption categoryOption = toCategoryOption(category);

                categoryOptions.add(categoryOption);
            }
        }

        return categoryOptions;
    }

    /**
     * 查询所有一级分类
     */
    public List<SdkCategoryOption> getFilteredRootOptions(boolean showDisNoCommodityCategory, boolean isPureCommodityCategora) {
        // Starts from the same enabled-root test as getTopLevelOptions.
        String selection = "ctg.enable=1 AND ctg.parentUid=0";
        String discountClientFilter = " ";

        // When the first flag is true, roots whose option row marks them hidden from the client
        // are dropped, and a NULL value counts as shown.
        if (showDisNoCommodityCategory) {
            discountClientFilter = " AND (co.hideFromClient IS NULL OR co.hideFromClient=0) ";
        }

        // The second flag is spliced in as a literal. True gives 1=1, which keeps every root.
        // False gives 0=1, which keeps a root only if the joins found an enabled product in it or
        // an enabled child category under it. With false, for example, a root holding no enabled
        // products and only disabled children is excluded.
        selection += discountClientFilter + " AND (" + (isPureCommodityCategora ? 1 : 0) + "=1 OR product.uid IS NOT NULL OR ctg2.uid IS NOT NULL)";

        // Each matching product or child multiplies a root's rows. For example, a root with 3
        // enabled products and 2 enabled children gives 6 joined rows, and distinct ctg.*
        // collapses them back to one while keeping the column order toCategories expects.
        Cursor cursor = db.query("category ctg LEFT JOIN categoryOption co ON ctg.uid=co.sdkCategoryUid " +
                        "LEFT JOIN product ON (product.categoryUid=ctg.uid AND product.enable=1) " +
                        "LEFT JOIN category ctg2 ON (ctg2.parentUid=ctg.uid AND ctg2.enable=1)",
                new String[]{"distinct ctg.*"},
                selection, new String[]{}, null,
                null, "co.categoryOrder", null);

        List<SdkCategory> categories = toCategories(cursor);
        List<SdkCategoryOption> categoryOptions = new LinkedList<>();
        for (int i = 0, size = categories.size(); i < size; i++) {
            SdkCategory category = categories.get(i);

            Logger.printChunked("XXXXXX category 888 = " + category.getName());
            if (category != null) {
                SdkCategoryOption categoryOption = toCategoryOption(category);

                categoryOptions.add(categoryOption);
            }
        }
        return categoryOptions;
    }


    /**
     * Runs the same query as getChildOptions, but the caller's flag, not the session sale mode,
     * decides whether the hideFromClient filter is added.
     */
    public List<SdkCategoryOption> getFilteredChildOptions(long parentUid, boolean showDisNoCommodityCategory) {
        String clientFilter = "";
        if (showDisNoCommodityCategory) {
            clientFilter = " AND (co.hideFromClient is null OR co.hideFromClient=0) ";
        }

        String selection = "ctg.enable=1 AND ctg.parentUid=?" + clientFilter;
        Cursor cursor = db.query("category ctg LEFT JOIN categoryOption co ON ctg.uid=co.sdkCategoryUid",
                new String[]{"ctg.*"},
                selection, new String[]{parentUid + ""}, null,
                null, "co.categoryOrder");

        List<SdkCategory> categories = toCategories(cursor);
        List<SdkCategoryOption> categoryOptions = new LinkedList<>();
        for (int i = 0, size = categories.size(); i < size; i++) {
            SdkCategory category = categories.get(i);
            if (category != null) {
                SdkCategoryOption categoryOption = toCategoryOption(category);
                categoryOptions.add(categoryOption);
            }
        }
        return categoryOptions;
    }

    /**
     * Finds the parent of the category with this uid through a self-join, where ctg is the child
     * and ctg2 the row whose uid equals the child's parentUid; only ctg2's columns come back.
     * Returns null when the uid is not stored or no row has its parentUid as uid, as for a root
     * with parentUid 0 when no category has uid 0. The parent's enable flag is not checked.
     */
    public SdkCategoryOption getParentOption(long uid) {
        Cursor cursor = db.query("category ctg inner join category ctg2 on ctg.parentUid=ctg2.uid",
                new String[]{"ctg2.*"},
                "ctg.uid=?", new String[]{uid + ""}, null,
                null, null);

        List<SdkCategory> result = toCategories(cursor);
        if (result.size() > 0) {
            SdkCategory category = result.get(0);
            // Fills the same defaults as toCategoryOption.
            SdkCategoryOption categoryOption = new SdkCategoryOption();
            categoryOption.setSdkCategory(category);
            categoryOption.setDiscount(NumberUtils.DEFAULT_DISCOUNT);
            categoryOption.seteShopDisplayName(category.getName());
            categoryOption.setHideFromClient(false);
            categoryOption.setCategoryOrder(-1);
            categoryOption.setHideFromEShop(false);
            categoryOption.setCategoryUid(category.getUid());

            return categoryOption;
        } else {
            return null;
        }
    }

    /**
     * 根据UID列表查找类别
     *
     * @param uids 类别UID列表
     * @return 可用的类别
     */
    public List<SdkCategory> getCategoriesByUids(List<Long> uids) {
        // Builds a comma list of the uids as plain numbers, e.g. [12, 34] becomes 12,34 once the
        // trailing comma is removed. Each element is unboxed, so a null element throws
        // NullPointerException.
        StringBuilder uidQuery = new StringBuilder(64);
        for (Long uid : uids) {
            uidQuery.append(uid.longValue());
            uidQuery.append(",");
        }

        // Guards the trim for an empty list, where there is no trailing comma to remove.
        if (uidQuery.length() > 0) {
            uidQuery.deleteCharAt(uidQuery.length() - 1);
        }

        // Returns only enabled rows, in whatever order SQLite yields them rather than the order of
        // uids; missing or disabled uids are simply absent.
        String sql = "select * from category where uid in (" + uidQuery.toString() + ") and enable=1";

        Cursor cursor = db.rawQuery(sql, null);
        return toCategories(cursor);
    }

    /**
     * 对所有分类进行名称匹配查询
     *
     * @param searchCateName 分类名称关键字
     * @return 匹配的分类
     */
    public List<SdkCategoryOption> searchOptions(String searchCateName) {
        // Checks a permission through RamState.hasCashierAuth. When it returns true, the product
        // and child test below is bypassed, so categories with no enabled products or children are
        // found too.
        boolean updateDiscCateg = RamState.hasCashierAuth(1393235727077015344L);
        String selection = "ctg.enable=1 AND ctg.name LIKE ? " +
                "AND (" + (updateDiscCateg ? 1 : 0) + "=1 OR product.uid IS NOT NULL OR ctg2.uid IS NOT NULL)";

        // The keyword is bound as %keyword%, so it matches anywhere in the name; "tea" finds "Milk
        // Tea" because SQLite LIKE ignores case for ASCII letters. A % or _ inside the keyword
        // acts as a wildcard, and an empty keyword matches every non-null name. No parentUid test
        // applies, so roots and children are both searched, and distinct collapses the join
        // fan-out as in getFilteredRootOptions.
        Cursor cursor = db.query("category ctg LEFT JOIN categoryOption co ON ctg.uid=co.sdkCategoryUid " +
                        "LEFT JOIN product ON (product.categoryUid=ctg.uid AND product.enable=1) " +
                        "LEFT JOIN category ctg2 ON (ctg2.parentUid=ctg.uid AND ctg2.enable=1)",
                new String[]{"distinct ctg.*"},
                selection, new String[]{"%" + searchCateName + "%"}, null,
                null, "co.categoryOrder", null);

        List<SdkCategory> categories = toCategories(cursor);
        List<SdkCategoryOption> categoryOptions = new LinkedList<>();
        for (int i = 0, size = categories.size(); i < size; i++) {
            SdkCategory category = categories.get(i);

            Logger.printChunked("XXXXXX category 888 = " + category.getName());
            SdkCategoryOption categoryOption = toCategoryOption(category);
            categoryOptions.add(categoryOption);
        }
        return categoryOptions;
    }
}
