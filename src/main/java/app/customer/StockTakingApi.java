/*
 * Wraps the stock-taking server calls. Most methods fill a copy of the shared cached parameters,
 * build an ApiRequest whose tag is the caller's prefix plus a fixed suffix, and add it to the app
 * request queue, so results reach whatever code handles that tag. The one stateful part is the
 * product sync. syncProductStocks walks a local cursor of pending product uids in batches of at
 * most 500, keeping the cursor and the batch list in static fields between calls. clearCursor and
 * clearStockCache release that state and drop helper tables. createCheckPlan builds a plan and
 * sends it through createPlan, and summaryTakingData delegates to summaryTakingDataAsTakingItems
 * with no category filter.
 */
package app.customer;

import android.database.Cursor;

import app.data.dao.DatabaseHelper;
import cn.valririo.www.database.ProductStockDao;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import cn.valririo.www.http.FirstApiSync;
import app.net.ThreadPools;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.ListUtils;
import app.util.NumberUtils;

import cn.garravan.valririo.sync.entity.SyncCategoryStockTakingStatistics;
import cn.garravan.valririo.sync.entity.SyncProductBatch;
import cn.garravan.valririo.sync.entity.SyncStockTakingItem;
import cn.garravan.valririo.sync.entity.SyncStockTakingItemAdjust;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanStockItem;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.vo.SdkProduct;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 仅限盘点
 */
public class StockTakingApi {
    /**
     * Local stock table access, used here only to open the pending-uid cursor.
     */
    private static ProductStockDao stockDb = ProductStockDao.getInstance();

    /**
     * Holds the current batch of pending uids and is reused across syncProductStocks calls. It is
     * null before the first call and after clearStockCache.
     */
    private static ArrayList<Long> pendingUids;
    /**
     * Open cursor over pending uids that lives on between syncProductStocks calls. Its position
     * marks where the next batch starts; null means the next call reopens it from the first row.
     */
    private static Cursor cursor;

    public static long lastId;

    public static void adjustStockTakingData(String tag, long stockTakingPlanUid, long participantUid, List<SyncStockTakingPlanStockItem> stockItems, int multipleSubmissions) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/stockTaking/adjustStockTakingData");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("stockTakingPlanUid", stockTakingPlanUid);
        params.put("participantUid", participantUid);
        params.put("stockItems", stockItems);
        params.put("multipleSubmissions", multipleSubmissions);
        ApiRequest request = new ApiRequest(url, params, null, tag + "commitStockTakingData");
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Adds a cashier to a plan; the reply is parsed as a single participant record.
     */
    public static void cashierJoinPlan(String tag, long stockTakingPlanUid, long cashierUid) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/stockTaking/cashierJoinPlan");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("stockTakingPlanUid", stockTakingPlanUid);
        params.put("cashierUid", cashierUid);
        ApiRequest request = new ApiRequest(url, params, SyncStockTakingPlanParticipant.class, tag + "cashierJoinPlan");
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Closes and forgets the pending-uid cursor, so the next syncProductStocks runs a fresh query.
     * The notExistProductUids table is dropped whether or not a cursor was open.
     */
    public static void clearCursor() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }

        DatabaseHelper.dropTable("notExistProductUids");
    }

    /**
     * The item list is sent as given in one request; any splitting of large lists has to happen in
     * the caller.
     */
    public static void commitStockTakingData(String tag, long stockTakingPlanUid, long participantUid, List<SyncStockTakingPlanStockItem> stockItems, int multipleSubmissions) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/stockTaking/commitStockTakingData");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("stockTakingPlanUid", stockTakingPlanUid);
        params.put("participantUid", participantUid);
        params.put("stockItems", stockItems);
        params.put("multipleSubmissions", multipleSubmissions);
        ApiRequest request = new ApiRequest(url, params, null, tag + "commitStockTakingData");
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Uses retryPolicy60sTwice, the longest timeout among the requests in this class.
     */
    public static void completeStockTakingPlan(String tag, long cashierUid, long stockTakingPlanUid, int completeType) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/stockTaking/completeStockTakingPlan");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("cashierUid", cashierUid);
        params.put("stockTakingPlanUid", stockTakingPlanUid);
        params.put("completeType", completeType);
        ApiRequest request = new ApiRequest(url, params, null, tag + "completeStockTakingPlan");
        request.setRetryPolicy(ApiRequest.retryPolicy60sTwice());
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Needs a logged-in cashier in RamState, since its uid is read with no null check. The plan
     * gets an id from NumberUtils.generateTimestampId, the check_lack_check name, plan type 4 and
     * the given parent. planDate is used as its start, creation and end time.
     */
    public static void createCheckPlan(String tag, long parentUid, Date planDate) {
        SyncStockTakingPlan plan = new SyncStockTakingPlan();
        long planUid = NumberUtils.generateTimestampId();
        plan.setUid(planUid);
        String planName = ManagerApp.getInstance().getString(R.string.check_lack_check);
        plan.setPlanName(planName);
        long cashierUid = RamState.cashierData.getLoginCashier().getUid();
        plan.setCreateCashierUid(cashierUid);
        plan.setStartTime(planDate);
        plan.setCreateTime(planDate);
        plan.setEndTime(planDate);
        plan.setPlanType(4);
        plan.setParentPlanUid(parentUid);

        createPlan(tag, plan);
    }

    /**
     * enableMaxUnCompletePlan is always sent as 1 alongside the plan object.
     */
    public static void createPlan(String tag, SyncStockTakingPlan plan) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/stockTaking/createPlan");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("plan", plan);
        params.put("enableMaxUnCompletePlan", 1);
        ApiRequest request = new ApiRequest(url, params, null, tag + "createPlan");
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * The plan uid and the acting cashier's uid go out together. The reply tag is the prefix plus
     * DEL_CHECK_PLAN.
     */
    public static void deletePlan(String tag, Long planUid, Long cashierUid) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/stockTaking/delPlan");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("planUid", planUid);
        params.put("currentCashierUid", cashierUid);
        ApiRequest request = new ApiRequest<>(url, params, ProductStock[].class, tag + "DEL_CHECK_PLAN");
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Uses retryPolicy30s5, and the reply is parsed as an array of stock-taking items.
     */
    public static void deleteExistingStockTakingData(String tag, long stockTakingPlanUid, long participantUid) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/stockTaking/delExistsStockTakingData");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("stockTakingPlanUid", stockTakingPlanUid);
        params.put("participantUid", participantUid);
        ApiRequest request = new ApiRequest<>(url, params, SyncStockTakingItem[].class, tag + "delExistsStockTakingData");
        request.setRetryPolicy(ApiRequest.retryPolicy30s5());
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Fully resets the stock sync: closes the cursor, drops notExistProductUids, forgets the batch
     * list and drops the productStocks table. syncProductStocks calls it when the pending query
     * comes back empty.
     */
    public static void clearStockCache() {
        clearCursor();
        pendingUids = null;
        DatabaseHelper.dropTable("productStocks");
    }

    /**
     * Asks for at most 1000 stock rows starting at limitStartId, so paging depends on the caller's
     * start id. Replies arrive under the tag plus update-stock.
     */
    public static void queryProductStock(String tag, int limitStartId) {
        String url = ApiUrls.buildApiUrl("auth/pad/products/get/stock/");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);

        params.put("limitStartId", limitStartId);
        params.put("limitSize", 1000);

        ApiRequest request = new ApiRequest<>(url, params, ProductStock[].class, tag + "update-stock");
        ManagerApp.getRequestQueue().add(request);
    }

    public static void participantExitPlan(String tag, long stockTakingPlanUid, Long participantUid) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/stockTaking/participantExitPlan");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("stockTakingPlanUid", stockTakingPlanUid);
        params.put("participantUid", participantUid);
        ApiRequest request = new ApiRequest<>(url, params, ProductStock[].class, tag + "PARTICIPANT_EXIT_PLAN");
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Offset-based paging whose reply is parsed as SyncStockTakingItemAdjust arrays. The tag
     * suffix is queryStockTakingData, the same one queryStockTakingItems and
     * querySupplementTakingData use.
     */
    public static void queryAdjustTakingData(String tagPrefix, long stockTakingPlanUid, long participantUid, long startOffset, int pageSize) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/stockTaking/queryAdjustTakingDataAsTakingItems");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("stockTakingPlanUid", stockTakingPlanUid);
        params.put("participantUid", participantUid);
        params.put("startOffset", startOffset);
        params.put("pageSize", pageSize);

        ApiRequest request = new ApiRequest<>(url, params, SyncStockTakingItemAdjust[].class, tagPrefix + "queryStockTakingData");

        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Returns true when a batch request was sent and false when nothing is left. Example with 1200
     * pending uids: the first call opens the cursor and sends 500 uids, the second sends the next
     * 500, the third sends 200. The fourth finds the cursor past its last row, sends nothing and
     * returns false.
     */
    public static boolean syncProductStocks(String tag) {
        if (cursor == null) {
            cursor = stockDb.queryPendingUids();
            // The cursor is placed on the first row so the loop below can read from it. An empty
            // result resets everything through clearStockCache and returns false.
            cursor.moveToFirst();

            if (cursor.getCount() <= 0) {
                clearStockCache();
                return false;
            }
            // List capacity is capped at the batch size of 500.
            if (cursor.getCount() > 500) {
                pendingUids = new ArrayList<>(500);
            } else {
                pendingUids = new ArrayList<>(cursor.getCount());
            }
        } else {
            // On later calls the same list is emptied and then refilled from where the cursor
            // stopped.
            pendingUids.clear();
        }

        // 每次最多取500个
        while (!cursor.isAfterLast()) {
            pendingUids.add(cursor.getLong(0));
            cursor.moveToNext();
            // The size check comes after moveToNext. When the loop breaks, the cursor already
            // points at the first uid of the next batch.
            if (pendingUids.size() == 500) {
                break;
            }
        }

        if (ListUtils.isNotEmpty(pendingUids)) {
            queryProductsByUids(tag, pendingUids);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Offset-paged query parsed as SdkProduct arrays, with retryPolicy30s5.
     */
    public static void queryProductAddedAfterPlan(String tagPrefix, long stockTakingPlanUid, int startOffset, int pageSize) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/stockTaking/queryProductAddAfterPlanCreate");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("stockTakingPlanUid", stockTakingPlanUid);
        params.put("startOffset", startOffset);
        params.put("pageSize", pageSize);
        ApiRequest request = new ApiRequest<>(url, params, SdkProduct[].class, tagPrefix + "queryProductAddAfterPlanCreate");
        request.setRetryPolicy(ApiRequest.retryPolicy30s5());
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * syncProductStocks calls this with at most 500 uids per batch. The reply arrives under the
     * tag plus queryProductsByUids.
     */
    public static void queryProductsByUids(String tag, ArrayList<Long> uids) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/product/queryByUids");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("uidList", uids);
        ApiRequest request = new ApiRequest<>(url, params, SdkProduct[].class, tag + "queryProductsByUids");
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * The tag is used as given with no suffix added, and the request uses retryPolicy15s3.
     */
    public static void queryStockByProductUids(String tag, List<Long> productUids) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/product/queryStockByProductUids");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("productUids", productUids);
        ApiRequest request = new ApiRequest<>(url, params, ProductStock[].class, tag);
        request.setRetryPolicy(ApiRequest.retryPolicy15s3());
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Pages by an excludeMinId value instead of the start offset used by the adjust, supplement
     * and summary queries.
     */
    public static void queryStockTakingItems(String tagPrefix, long stockTakingPlanUid, long participantUid, long excludeMinId, int pageSize) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/stockTaking/queryStockTakingData");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("stockTakingPlanUid", stockTakingPlanUid);
        params.put("participantUid", participantUid);
        params.put("excludeMinId", excludeMinId);
        params.put("pageSize", pageSize);

        ApiRequest request = new ApiRequest<>(url, params, SyncStockTakingPlanStockItem[].class, tagPrefix + "queryStockTakingData");

        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Sends only the plan uid and uses retryPolicy30s5; the reply is parsed as per-category
     * statistics.
     */
    public static void queryStockTakingStatistics(String tagPrefix, long stockTakingPlanUid) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/stockTaking/queryStockTakingStatisticsByCategory");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("stockTakingPlanUid", stockTakingPlanUid);
        ApiRequest request = new ApiRequest<>(url, params, SyncCategoryStockTakingStatistics[].class, tagPrefix + "queryStockTakingStatisticsByCategory");
        request.setRetryPolicy(ApiRequest.retryPolicy30s5());

        ManagerApp.getRequestQueue().add(request);
    }

    public static void querySupplementTakingData(String tagPrefix, long stockTakingPlanUid, long participantUid, long startOffset, int pageSize) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/stockTaking/querySupplementTakingDataAsTakingItems");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("stockTakingPlanUid", stockTakingPlanUid);
        params.put("participantUid", participantUid);
        params.put("startOffset", startOffset);
        params.put("pageSize", pageSize);

        ApiRequest request = new ApiRequest<>(url, params, SyncStockTakingItemAdjust[].class, tagPrefix + "queryStockTakingData");

        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * The current datetime from DateUtil is sent with the query.
     */
    public static void queryUnCompletePlan(String tag) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/stockTaking/queryUnCompletePlan");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("datetime", app.util.DateUtil.nowDatetime());
        ApiRequest request = new ApiRequest<>(url, params, SyncStockTakingPlan[].class, tag + "queryUnCompletePlan");

        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Passes null for categoryUidList, which the next method still puts into the parameter map.
     */
    public static void summaryTakingData(String tagPrefix, long stockTakingPlanUid, int startOffset, int pageSize) {
        summaryTakingDataAsTakingItems(tagPrefix, stockTakingPlanUid, startOffset, pageSize, null);
    }

    public static void summaryTakingDataAsTakingItems(String tag, long stockTakingPlanUid, int startOffset, int pageSize, List<Long> categoryUidList) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/stockTaking/summaryTakingDataAsTakingItems");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("stockTakingPlanUid", stockTakingPlanUid);
        params.put("startOffset", startOffset);
        params.put("pageSize", pageSize);
        params.put("categoryUidList", categoryUidList);
        ApiRequest request = new ApiRequest(url, params, SyncStockTakingItem[].class, tag + "summaryTakingDataAsTakingItems");
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Uses retryPolicy30s5, and the reply is parsed as stock-taking items.
     */
    public static void updateParticipantToCommitStatus(String tag, long stockTakingPlanUid, long participantUid) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/stockTaking/updateParticipantToCommitStatus");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("stockTakingPlanUid", stockTakingPlanUid);
        params.put("participantUid", participantUid);
        ApiRequest request = new ApiRequest(url, params, SyncStockTakingItem[].class, tag + "updateParticipantToCommitStatus");
        request.setRetryPolicy(ApiRequest.retryPolicy30s5());
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Syncs only the SyncProductBatch entity for the current account. The work runs on the CPU
     * thread pool, so the caller returns before the sync finishes.
     */
    public static void syncProductBatches() {
        final List<Class> classes = new ArrayList<>(4);
        classes.add(SyncProductBatch.class);

        ThreadPools.getCpuPool().execute(new Runnable() {
            @Override
            public void run() {
                FirstApiSync.syncEntities(RamState.account, classes, true, null);
            }
        });
    }
}
