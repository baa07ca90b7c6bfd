package app.data.dao;

import cn.valririo.www.database.ProductCheckDao;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.vo.SdkStockTakingItem;

import java.util.List;

/**
 * Stock-taking check rows (product_check table) under the name the checking screens use; the
 * queries are ProductCheckDao's. In product_check, syncUid holds the category of the row, so the
 * per-category counts below are counts by syncUid.
 */
public class CategoryCheckCounter extends ProductCheckDao {

    private static CategoryCheckCounter instance;

    protected CategoryCheckCounter() {
        super();
    }

    public static synchronized CategoryCheckCounter getInstance() {
        if (instance == null) {
            instance = new CategoryCheckCounter();
        }
        return instance;
    }

    /** Creates the table if needed (called when the database is set up). */
    public void refresh() {
        createTables();
    }

    public void clearData() {
        delete(null, null);
    }

    public void clear() {
        delete(null, null);
    }

    public void deleteWhere(String whereClause, String[] whereArgs) {
        delete(whereClause, whereArgs);
    }

    public void deleteByWhere(String whereClause, String[] whereArgs) {
        delete(whereClause, whereArgs);
    }

    public void saveProductCk(SdkProductCK ck) {
        save(ck);
    }

    public List<SdkProductCK> query(String selection, String[] selectionArgs) {
        return queryAllChecks(selection, selectionArgs);
    }

    public List<SdkProductCK> queryCheckProducts(String selection, String[] selectionArgs) {
        return queryAllChecks(selection, selectionArgs);
    }

    public List<SdkProductCK> queryCheckCounters(String selection, String[] selectionArgs, long limit, long offset) {
        return queryChecks(selection, selectionArgs, limit, offset);
    }

    public List<SdkStockTakingItem> queryStockTakingItems(String selection, String[] selectionArgs, long limit, long offset) {
        return queryStockItems(selection, selectionArgs, limit, offset);
    }

    /** Check rows of the category for the plan and participant, see countChecks. */
    public long countByCategory(long categoryUid, Long planUid, Long participantUid, int mode) {
        return countChecks(categoryUid, planUid, participantUid, mode);
    }

    public long countCheckedItems(long categoryUid, Long planUid, Long participantUid, int mode) {
        return countChecks(categoryUid, planUid, participantUid, mode);
    }

    public long countItems(long categoryUid, Long planUid, Long participantUid, int mode) {
        return countChecks(categoryUid, planUid, participantUid, mode);
    }

    public int countProducts(long categoryUid, Long planUid, Long participantUid, int mode) {
        return countChecks(categoryUid, planUid, participantUid, mode);
    }

    /** Number of check rows stored for the plan and participant. */
    public int countChecked(long planUid, long participantUid) {
        return (int) DatabaseHelper.countRows("product_check", "planUid=? AND participantUid=?",
                new String[]{String.valueOf(planUid), String.valueOf(participantUid)});
    }
}
