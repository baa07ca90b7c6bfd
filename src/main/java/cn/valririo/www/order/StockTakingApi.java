/*
 * Wraps the stock-taking server calls. Most public methods start from a new HashMap filled from
 * ApiUrls.CachedValues and add their own parameters. They build an ApiRequest tagged with the
 * caller's tag plus a fixed suffix, add it to the ManagerApp request queue and return nothing.
 * Most endpoints sit under ValririoApi2Url, while fetchStockPage and addStockTaking use
 * buildApiUrl. syncProductStocks keeps a cursor and a uid list in static fields across calls, so
 * it is called repeatedly until it returns false and then released with resetStockSync or
 * closeCursor. submitStockTaking and createCheckLackPlan build payloads from local data and the
 * logged-in cashier before passing them to the request methods.
 */
package cn.valririo.www.order;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncCategoryStockTakingStatistics;
import cn.garravan.valririo.sync.entity.SyncProductBatch;
import cn.garravan.valririo.sync.entity.SyncStockTakingItem;
import cn.garravan.valririo.sync.entity.SyncStockTakingItemAdjust;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanStockItem;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.database.DatabaseHolder;
import cn.valririo.www.database.ProductCheckDao;
import cn.valririo.www.database.ProductStockDao;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import cn.valririo.www.http.FirstApiSync;
import cn.valririo.www.http.HttpExecutor;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.mo.SdkProductCK;
import app.util.DateUtil;
import app.util.ListUtils;
import app.util.NumberUtils;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkStockTaking;
import cn.valririo.www.vo.SdkStockTakingItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockTakingApi {
    /**
     * DAO singleton, read only by syncProductStocks to open the cursor of product uids to fetch.
     */
    private static ProductStockDao productStockDb = ProductStockDao.getInstance();
    /**
     * Cursor kept open between syncProductStocks calls; null means no run is in progress, so the
     * next call makes a fresh query.
     */
    private static Cursor productCursor;
    /**
     * Batch buffer of at most 500 uids, cleared and refilled on each syncProductStocks call after
     * the first; null again after resetStockSync.
     */
    private static ArrayList<Long> pendingProductUids;
    public static long lastSyncUid;

    /**
     * Sends the current datetime from DateUtil with the request; the response is parsed as an
     * array of SyncStockTakingPlan.
     */
    public static void queryUncompletePlans(String tag) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/stockTaking/queryUnCompletePlan");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("datetime", DateUtil.getNowDatetime());
        ApiRequest request = new ApiRequest<SyncStockTakingPlan[]>(url, params, SyncStockTakingPlan[].class, tag + "queryUnCompletePlan");
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * The plan object goes into the params as it is, with enableMaxUnCompletePlan fixed to 1; no
     * response class is passed to ApiRequest.
     */
    public static void createPlan(String tag, SyncStockTakingPlan plan) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/stockTaking/createPlan");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("plan", plan);
        params.put("enableMaxUnCompletePlan", 1);
        ApiRequest request = new ApiRequest<Integer>(url, params, null, tag + "createPlan");
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * The response is parsed as a single SyncStockTakingPlanParticipant rather than an array.
     */
    public static void joinPlan(String tag, long planUid, long cashierUid) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/stockTaking/cashierJoinPlan");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("stockTakingPlanUid", planUid);
        params.put("cashierUid", cashierUid);
        ApiRequest request = new ApiRequest<SyncStockTakingPlanParticipant>(url, params, SyncStockTakingPlanParticipant.class, tag + "cashierJoinPlan");
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Sends the same four parameters as adjustStockData, but to the commitStockTakingData
     * endpoint; multipleSubmissions is passed through unchanged.
     */
    public static void commitStockData(String tag, long planUid, long participantUid, List<SyncStockTakingPlanStockItem> stockItems, int multipleSubmissions) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/stockTaking/commitStockTakingData");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("stockTakingPlanUid", planUid);
        params.put("participantUid", participantUid);
        params.put("stockItems", stockItems);
        params.put("multipleSubmissions", multipleSubmissions);
        ApiRequest request = new ApiRequest(url, params, null, tag + "commitStockTakingData");
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Pages by excludeMinId and pageSize, unlike queryAdjustItems and querySupplementItems, which
     * page by startOffset.
     */
    public static void queryStockData(String tag, long planUid, long participantUid, long excludeMinId, int pageSize) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/stockTaking/queryStockTakingData");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("stockTakingPlanUid", planUid);
        params.put("participantUid", participantUid);
        params.put("excludeMinId", excludeMinId);
        params.put("pageSize", pageSize);
        ApiRequest request = new ApiRequest<>(url, params, SyncStockTakingPlanStockItem[].class, tag + "queryStockTakingData");
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Offset-paged; its tag suffix is the same queryStockTakingData suffix used by queryStockData.
     */
    public static void queryAdjustItems(String tag, long planUid, long participantUid, long startOffset, int pageSize) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/stockTaking/queryAdjustTakingDataAsTakingItems");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("stockTakingPlanUid", planUid);
        params.put("participantUid", participantUid);
        params.put("startOffset", startOffset);
        params.put("pageSize", pageSize);
        ApiRequest request = new ApiRequest<>(url, params, SyncStockTakingItemAdjust[].class, tag + "queryStockTakingData");
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Matches queryAdjustItems in parameters, response class and tag suffix; only the endpoint
     * path differs.
     */
    public static void querySupplementItems(String tag, long planUid, long participantUid, long startOffset, int pageSize) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/stockTaking/querySupplementTakingDataAsTakingItems");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("stockTakingPlanUid", planUid);
        params.put("participantUid", participantUid);
        params.put("startOffset", startOffset);
        params.put("pageSize", pageSize);
        ApiRequest request = new ApiRequest<>(url, params, SyncStockTakingItemAdjust[].class, tag + "queryStockTakingData");
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * The only request here given retryPolicyLong; remark is put into the params as given.
     */
    public static void completePlan(String tag, long cashierUid, long planUid, int completeType, String remark) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/stockTaking/completeStockTakingPlan");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("cashierUid", cashierUid);
        params.put("stockTakingPlanUid", planUid);
        params.put("completeType", completeType);
        params.put("remark", remark);
        ApiRequest request = new ApiRequest<>(url, params, null, tag + "completeStockTakingPlan");
        request.setRetryPolicy(ApiRequest.retryPolicyLong());
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * categoryUidList is put into the params even when it is null, which is what the four-argument
     * overload passes.
     */
    public static void summarizeTakingItems(String tag, long planUid, int startOffset, int pageSize, List<Long> categoryUidList) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/stockTaking/summaryTakingDataAsTakingItems");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("stockTakingPlanUid", planUid);
        params.put("startOffset", startOffset);
        params.put("pageSize", pageSize);
        params.put("categoryUidList", categoryUidList);
        ApiRequest request = new ApiRequest<SyncStockTakingItem[]>(url, params, SyncStockTakingItem[].class, tag + "summaryTakingDataAsTakingItems");
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Sends the summary request with no category filter by passing null for categoryUidList.
     */
    public static void summarizeTakingItems(String tag, long planUid, int startOffset, int pageSize) {
        summarizeTakingItems(tag, planUid, startOffset, pageSize, null);
    }

    /**
     * Uses retryPolicyDefault, and the response is parsed as SyncStockTakingItem[].
     */
    public static void deleteExistsTakingData(String tag, long planUid, long participantUid) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/stockTaking/delExistsStockTakingData");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("stockTakingPlanUid", planUid);
        params.put("participantUid", participantUid);

        ApiRequest request = new ApiRequest<SyncStockTakingItem[]>(url, params, SyncStockTakingItem[].class, tag + "delExistsStockTakingData");
        request.setRetryPolicy(ApiRequest.retryPolicyDefault());
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Same parameters, retry policy and response class as deleteExistsTakingData, sent to the
     * participant status endpoint.
     */
    public static void markParticipantCommitted(String tag, long planUid, long participantUid) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/stockTaking/updateParticipantToCommitStatus");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("stockTakingPlanUid", planUid);
        params.put("participantUid", participantUid);

        ApiRequest request = new ApiRequest<SyncStockTakingItem[]>(url, params, SyncStockTakingItem[].class, tag + "updateParticipantToCommitStatus");
        request.setRetryPolicy(ApiRequest.retryPolicyDefault());
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Needs only the plan uid; the response is parsed as SyncCategoryStockTakingStatistics[].
     */
    public static void queryCategoryStatistics(String tag, long planUid) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/stockTaking/queryStockTakingStatisticsByCategory");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("stockTakingPlanUid", planUid);

        ApiRequest request = new ApiRequest<SyncCategoryStockTakingStatistics[]>(url, params, SyncCategoryStockTakingStatistics[].class, tag + "queryStockTakingStatisticsByCategory");
        request.setRetryPolicy(ApiRequest.retryPolicyDefault());
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Offset-paged like summarizeTakingItems; each result element is parsed as an SdkProduct.
     */
    public static void queryProductsAddedAfterPlan(String tag, long planUid, int startOffset, int pageSize) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/stockTaking/queryProductAddAfterPlanCreate");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("stockTakingPlanUid", planUid);
        params.put("startOffset", startOffset);
        params.put("pageSize", pageSize);

        ApiRequest request = new ApiRequest<SdkProduct[]>(url, params, SdkProduct[].class, tag + "queryProductAddAfterPlanCreate");
        request.setRetryPolicy(ApiRequest.retryPolicyDefault());
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Unlike the other methods, the caller's tag is used unchanged, with no suffix, and the retry
     * policy is retryPolicy10sNone.
     */
    public static void queryStockByUids(String tag, List<Long> productUids) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/product/queryStockByProductUids");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("productUids", productUids);

        ApiRequest request = new ApiRequest<>(url, params, ProductStock[].class, tag);
        request.setRetryPolicy(ApiRequest.retryPolicy10sNone());
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * participantUid is a boxed Long, so a null value is put into the params as null.
     */
    public static void exitPlan(String tag, long planUid, Long participantUid) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/stockTaking/participantExitPlan");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("stockTakingPlanUid", planUid);
        params.put("participantUid", participantUid);

        ApiRequest request = new ApiRequest<>(url, params, ProductStock[].class, tag + "PARTICIPANT_EXIT_PLAN");
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * The plan uid is sent under the key planUid, not stockTakingPlanUid as in the other plan
     * calls.
     */
    public static void deletePlan(String tag, Long planUid, Long currentCashierUid) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/stockTaking/delPlan");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("planUid", planUid);
        params.put("currentCashierUid", currentCashierUid);

        ApiRequest request = new ApiRequest<>(url, params, ProductStock[].class, tag + "DEL_CHECK_PLAN");
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Same parameters as commitStockData, sent to adjustStockTakingData, and uses the same
     * commitStockTakingData tag suffix.
     */
    public static void adjustStockData(String tag, long planUid, long participantUid, List<SyncStockTakingPlanStockItem> stockItems, int multipleSubmissions) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/stockTaking/adjustStockTakingData");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("stockTakingPlanUid", planUid);
        params.put("participantUid", participantUid);
        params.put("stockItems", stockItems);
        params.put("multipleSubmissions", multipleSubmissions);
        ApiRequest request = new ApiRequest(url, params, null, tag + "commitStockTakingData");
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Uses the buildApiUrl base rather than ValririoApi2Url. Each page holds at most 1000 stocks,
     * starting at limitStartId.
     */
    public static void fetchStockPage(String tag, int limitStartId) {
        // Nothing here tracks paging state; the caller chooses each limitStartId.
        String url = ApiUrls.buildApiUrl("auth/pad/products/get/stock/");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("limitStartId", limitStartId);
        params.put("limitSize", 1000);
        ApiRequest request = new ApiRequest<>(url, params, ProductStock[].class, tag + "update-stock");
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * The list holds only SyncProductBatch.class. It is final so the anonymous Runnable can
     * capture it, and the sync is handed to HttpExecutor's executor instead of running in this
     * method.
     */
    public static void syncProductBatches() {
        final List batchClasses = new ArrayList<>(4);
        batchClasses.add(SyncProductBatch.class);
        HttpExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Uses RamState.syncTag, not a caller-supplied tag.
                FirstApiSync.syncClasses(RamState.syncTag, batchClasses, true, null);
            }
        });

    }

    /**
     * The uids are sent under the key uidList; syncProductStocks calls this with its shared batch
     * list.
     */
    public static void queryProductsByUids(String tag, ArrayList<Long> uids) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/product/queryByUids");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("uidList", uids);
        ApiRequest request = new ApiRequest<SdkProduct[]>(url, params, SdkProduct[].class, tag + "queryProductsByUids");
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * 分批（每批最多500个）查询本地缺失的商品，已发出请求时返回true
     */
    public static boolean syncProductStocks(String tag) {
        // The first call of a run opens the cursor; later calls reuse it until closeCursor sets it
        // back to null.
        if (productCursor == null) {
            productCursor = productStockDb.queryNotExistProductUids();
            // Positions the cursor on the first row so the isAfterLast loop below starts there.
            productCursor.moveToFirst();
            if (productCursor.getCount() > 0) {
                // The list capacity is min(count, 500), for example 500 for 1200 rows and 37 for
                // 37 rows.
                if (productCursor.getCount() > 500) {
                    pendingProductUids = new ArrayList<>(500);
                } else {
                    pendingProductUids = new ArrayList<>(productCursor.getCount());
                }
            } else {
                // No rows means nothing to fetch: the tables are dropped, the state is reset and
                // no request is sent.
                resetStockSync();
                return false;
            }
        } else {
            // Later calls empty the same list before reading the next slice of the cursor.
            pendingProductUids.clear();
        }
        // Reads column 0 as a long until the cursor ends or 500 uids are collected. With 1200
        // rows, successive calls send batches of 500, 500 and 200, and a fourth call collects
        // nothing and returns false.
        while (!productCursor.isAfterLast()) {
            pendingProductUids.add(productCursor.getLong(0));
            productCursor.moveToNext();
            if (pendingProductUids.size() == 500) {
                break;
            }
        }
        if (ListUtils.isNotEmpty(pendingProductUids)) {
            // The request is given the shared list itself, which the next call clears and refills.
            StockTakingApi.queryProductsByUids(tag, pendingProductUids);
            return true;
        }
        // Reached when an earlier call used up the cursor; the cursor is still open here, and
        // resetStockSync or closeCursor releases it.
        return false;
    }

    /**
     * Calls closeCursor first, which closes the cursor and drops notExistProductUids, then clears
     * the list and drops productStocks if it exists.
     */
    public static void resetStockSync() {
        StockTakingApi.closeCursor();
        pendingProductUids = null;
        if (DatabaseHolder.tableExists("productStocks")) {
            DatabaseHolder.dropTable("productStocks");
        }
    }

    /**
     * Closing and nulling the cursor makes the next syncProductStocks call start a fresh query.
     */
    public static void closeCursor() {
        if (productCursor != null) {
            productCursor.close();
            productCursor = null;
        }
        if (DatabaseHolder.tableExists("notExistProductUids")) {
            DatabaseHolder.dropTable("notExistProductUids");
        }
    }

    /**
     * Builds a child plan of planUid with a newly generated uid, the plan name from the
     * check_lack_check string and planType 4. The start, create and end times are all nowDate. It
     * needs a logged-in cashier in RamState.cashierData.
     */
    public static void createCheckLackPlan(String tag, long planUid, Date nowDate) {
        SyncStockTakingPlan plan = new SyncStockTakingPlan();
        plan.setUid(NumberUtils.generateUid());
        plan.setPlanName(ManagerApp.getAppContext().getString(R.string.check_lack_check));
        plan.setCreateCashierUid(RamState.cashierData.getLoginCashier().getUid());
        plan.setStartTime(nowDate);
        plan.setCreateTime(nowDate);
        plan.setEndTime(nowDate);
        plan.setPlanType(4);
        plan.setParentPlanUid(planUid);
        StockTakingApi.createPlan(tag, plan);
    }

    /**
     * Turns the local check records into one SdkStockTaking, with quantities in base units,
     * optionally appends the unchecked items, and posts it via addStockTaking.
     */
    public static void submitStockTaking(String desc, int type, boolean markZeroStock, String tag, long... categories) {
        SdkStockTaking sdkStockTaking = new SdkStockTaking();
        sdkStockTaking.setCashierUid(RamState.cashierData.getLoginCashier().getUid());

        List<SdkStockTakingItem> checkItems = new ArrayList<>(256);
        // planUid is -9999 when type is -9999 and -9998 otherwise, and this value fills both the
        // planUid and participantUid placeholders of the query.
        long planUid = ((type == -9999) ? -9999L : -9998L);
        ProductCheckDao productCheckDao = ProductCheckDao.getInstance();
        List<SdkProductCK> checkRecords = productCheckDao.queryAllChecks("planUid=? AND participantUid=?"
                , new String[]{planUid + "", planUid + ""});
        for (SdkProductCK ck : checkRecords) {
            SdkStockTakingItem item = new SdkStockTakingItem();
            SdkProduct product = ck.getSdkProduct();
            item.setProductUid(product.getUid());

            //转为基本单位数量
            BigDecimal takingQuantity = product.getBaseUnitQty(ck.getUpdateStock(), ck.getProductUnitUid());
            // Sets the first base unit onto the record so that the item's unit uid and name match
            // the converted quantity; if no unit is flagged base, the record keeps its original
            // unit.
            for (SdkProductUnit unit : ck.getSdkProduct().getSdkProductUnits()) {
                if (unit.isBase()) {
                    ck.setProductUnitName(unit.getSyncProductUnit().getName());
                    ck.setProductUnitUid(unit.getSyncProductUnit().getUid());
                    break;
                }
            }
            // Writes the base-unit quantity back onto the in-memory record as well as onto the
            // item.
            ck.setUpdateStock(takingQuantity);
            item.setNewStock(takingQuantity);
            item.setTakingStockUnitUid(ck.getProductUnitUid());
            item.setProductUnitName(ck.getProductUnitName());
            checkItems.add(item);
        }
        if (markZeroStock) {
            // Items from listNotChecked for this type and these categories are appended after the
            // checked items.
            checkItems.addAll(productCheckDao.listNotChecked(type, categories));
        }
        sdkStockTaking.setSdkStockTakingItems(checkItems);
        // In zero-marking mode the remark gets the "-置0盘点" suffix appended to desc.
        sdkStockTaking.setRemark(markZeroStock ? desc + "-置0盘点" : desc);
        // operateType defaults to 2 and becomes 1 only when the cashier holds that authority id.
        int operateType = 2;
        if (RamState.hasCashierAuth(1369619075620456481L)) {
            operateType = 1;
        }
        sdkStockTaking.setOperateType(operateType);
        addStockTaking(sdkStockTaking, tag);
    }

    /**
     * Posts to the buildApiUrl stocktaking endpoint under the caller's tag plus product-check,
     * with no response class.
     */
    private static void addStockTaking(SdkStockTaking sdkStockTaking, String tag) {
        String url = ApiUrls.buildApiUrl("auth/pad/stocktaking/add/");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("sdkStockTaking", sdkStockTaking);
        String fullTag = tag + "product-check";
        ApiRequest request = new ApiRequest(url, params, null, fullTag);
        ManagerApp.getRequestQueue().add(request);
    }
}
