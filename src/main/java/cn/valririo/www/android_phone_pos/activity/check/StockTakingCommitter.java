/*
 * Sends the participant's locally recorded stock-taking counts for the current plan to the server
 * in pages of 500, then finishes the participant or the plan. Entry runs through
 * checkAuthAndCommit, which may ask for cashier authorization and then show a mode-specific
 * summary screen. confirmCommit and startCommit begin the upload, and submitPage builds and sends
 * each page. Every request tag is registered on the activity. onHttpRespond, an Otto subscriber,
 * picks the next step from each response's tag suffix: the next page, a deletion of existing
 * server data, a participant status update or plan completion. Progress and errors reach the
 * loading dialog as LoadingEvents on the bus.
 */
package cn.valririo.www.android_phone_pos.activity.check;

import android.content.Intent;

import com.squareup.otto.Subscribe;

import app.customer.StockTakingApi;
import app.data.dao.CategoryCheckCounter;
import app.data.dao.StockTakingPlanProductBatchStockItemDao;
import app.data.dao.StockQueryManager;
import app.log.Logger;
import app.print.receipt.StockCheckReceipt;
import app.common.util.ActivityNavigator;
import app.common.util.ViewUtil;
import app.util.ListUtils;

import cn.garravan.valririo.sync.entity.SyncStockTakingItem;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanProductBatchStockItem;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanStockItem;
import cn.valririo.www.android_phone_pos.activity.comm.CashierAuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetworkErrorHandler;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog2;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.service.hang.BusService;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Subclasses supply onStockTakingFinished. Paging state lives in fields shared by submitPage and
 * onHttpRespond, so calling startCommit again during a running commit resets the offset and the
 * delete flag.
 */
public abstract class StockTakingCommitter {

    /**
     * Created by startCommit, or by deleteExistingData when exiting; this class dismisses it
     * itself only on a network error.
     */
    private LoadingDialog progressDialog;
    /**
     * The current page of at most 500 local check rows. Each submitPage replaces it, and
     * onHttpRespond reads it back to build receipt products and to decide whether another page
     * follows.
     */
    private List<SdkProductCK> checkedProducts;
    /**
     * Set once existing server data has been deleted ahead of a multi-page commit. It makes
     * completeCommit mark the participant committed, and startCommit clears it.
     */
    private boolean deleteDone = false;
    /**
     * When true, each successfully sent page is also printed as a stock check receipt.
     */
    private boolean needStockSync;
    /**
     * Remembered from deleteExistingData so the delete response either ends the screen or resumes
     * the commit.
     */
    private boolean exitOnFinish;
    private BaseActivity activity;
    /**
     * Row offset of the page being sent, advanced by 500 after each full page.
     */
    private int pageOffset = 0;
    /**
     * Mode 1 shows the lack-of-check summary and uses the adjust request for plans of type 1. For
     * other plan types it sends differences instead of full counts. Other values take the default
     * paths.
     */
    private int commitMode = 0;
    private CategoryCheckCounter stockTakingDb = CategoryCheckCounter.getInstance();
    private StockQueryManager takingItemStore = StockQueryManager.getInstance();

    public StockTakingCommitter(BaseActivity activity, int commitMode) {
        this.activity = activity;
        this.commitMode = commitMode;
    }

    /**
     * Deletes the local check rows and batch rows of the current plan and participant. currentPlan
     * must be set; with no participant, the uid 0 is used in both filters.
     */
    public static void clearParticipantData() {
        CategoryCheckCounter.getInstance().deleteByWhere("planUid=? AND participantUid=?", new String[]{StockTakingManager.currentPlan.getUid() + "", StockTakingManager.getParticipantUid() + ""});
        StockTakingPlanProductBatchStockItemDao.getInstance().deleteByWhere("stockTakingPlanUid=? AND participantUid=?", new String[]{StockTakingManager.currentPlan.getUid() + "", StockTakingManager.getParticipantUid() + ""});
    }

    /**
     * Reads the product's stock for the current plan and participant: the taking stock when the
     * mode is 1, the base stock otherwise. It builds a Product from it, saves it as a local check
     * row and returns it. When no stock row exists, nothing is saved and null is returned.
     */
    public static Product createProductFromStock(SdkProduct sdkProduct, int stockTakingMode) {
        BigDecimal stock;
        if (stockTakingMode == 1) {
            stock = StockTakingPlanProductBatchStockItemDao.getInstance().queryTakingStock(StockTakingManager.currentPlan.getUid(), StockTakingManager.getParticipantUid(), sdkProduct.getUid());
        } else {
            stock = StockTakingPlanProductBatchStockItemDao.getInstance().queryBaseStock(StockTakingManager.currentPlan.getUid(), StockTakingManager.getParticipantUid(), sdkProduct.getUid());
        }
        if (stock != null) {
            Product product = new Product(sdkProduct, stock);
            SdkProductUnit baseUnit = sdkProduct.getBaseUnit();
            // The base unit name and uid are copied only when the product has a base unit with
            // sync data; otherwise they are left unset here.
            if (baseUnit != null && baseUnit.getSyncProductUnit() != null) {
                product.setProductUnitName(baseUnit.getSyncProductUnit().getName());
                product.setProductUnitUid(baseUnit.getSyncProductUnit().getUid());
            }
            SdkProductCK productCk = product.productConvert2Ck(StockTakingManager.currentPlan.getUid(), StockTakingManager.getParticipantUid());
            CategoryCheckCounter.getInstance().saveProductCk(productCk);

            return product;
        }

        return null;
    }

    /**
     * Called when the delete response arrives after deleteExistingData(true), once the loading
     * dialog has been dismissed.
     */
    public abstract void onStockTakingFinished();

    /**
     * Asks the server to drop the data already uploaded for this plan and participant, and
     * registers the delete tag so onHttpRespond acts on the reply. A loading dialog is shown only
     * when exiting, because the commit path opens its own in startCommit.
     */
    public void deleteExistingData(boolean exitOnFinish) {
        StockTakingApi.deleteExistingStockTakingData(activity.getLogTag(), StockTakingManager.currentPlan.getUid(), StockTakingManager.getParticipantUid());

        String logTag = activity.getLogTag() + "delExistsStockTakingData";
        activity.addRequestTag(logTag);
        this.exitOnFinish = exitOnFinish;
        if (exitOnFinish) {
            progressDialog = LoadingDialog.newInstance(logTag, ViewUtil.getString2(R.string.exit_current_check_ing));
            progressDialog.showFromActivity(activity);
        }
    }

    /**
     * When RamState reports the cashier auth for this permission id, a warning dialog leads to an
     * authorization dialog for the same id, and the commit starts only after authorization
     * succeeds. Otherwise the commit starts at once. Cancelling either dialog does nothing.
     */
    public void checkAuthAndCommit() {
        // cashier permission required for committing a stock taking
        if (RamState.hasCashierAuth(1473430314500210940L)) {
            WarningDialog2 dialog = WarningDialog2.newInstanceByMsgRes(R.string.check_commit_auth_warning);
            dialog.setOkText(ViewUtil.getString2(R.string.cashier_auth_title));
            dialog.setListener(new BaseDialogFragment.DialogListener() {
                @Override
                public void onOpened() {
                }

                @Override
                public void onCancelled() {
                }

                @Override
                public void onResult(Intent data) {
                    CashierAuthDialog authDialog = CashierAuthDialog.newInstance(1473430314500210940L);
                    authDialog.setCallback(new CashierAuthDialog.AuthCallback() {
                        @Override
                        public void onAuthorized(SdkCashier authCashier) {
                            commitByMode();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    authDialog.showFromActivity(activity);
                }
            });
            dialog.showFromActivity(activity);
        } else {
            commitByMode();
        }
    }

    /**
     * Mode 1 shows the summary with the unchecked count; any other mode shows the plain summary.
     */
    private void commitByMode() {
        switch (commitMode) {
            case 1:
                showLackCommitHint();
                break;
            default:
                checkBeforeCommit();
                break;
        }

    }

    /**
     * Counts the products in the check list using the same -999 uid that loadCategoryCounts gives
     * its all-category option. With none, a toast is shown and nothing opens; otherwise the commit
     * screen opens with the count in its message.
     */
    protected void checkBeforeCommit() {
        int checkQty = stockTakingDb.countProducts(
                -999L, StockTakingManager.currentPlan.getUid(), StockTakingManager.getParticipantUid(),
                2);
        if (checkQty == 0) {
            activity.showToastRes(R.string.select_product_first);
            return;
        }

        String msg = ViewUtil.getFormattedString(R.string.check_commit_hint, checkQty);
        ActivityNavigator.openCheckCommit(activity, msg);
    }

    /**
     * Applies the same zero guard as checkBeforeCommit. The message then carries the total, the
     * checked count and their difference; for example, 120 products with 90 checked gives 30 still
     * unchecked.
     */
    protected void showLackCommitHint() {
        int checkQty = stockTakingDb.countProducts(
                -999L, StockTakingManager.currentPlan.getUid(), StockTakingManager.getParticipantUid(),
                2);

        if (checkQty == 0) {
            activity.showToastRes(R.string.select_product_first);
            return;
        }

        int checkedQty = stockTakingDb.countChecked(StockTakingManager.currentPlan.getUid(), StockTakingManager.getParticipantUid());
        String msg = ViewUtil.getFormattedString(R.string.lack_check_commit_hint_1, checkQty, checkedQty, checkQty - checkedQty);
        ActivityNavigator.openCheckCommit(activity, msg);
    }

    /**
     * Re-checks that there is something to commit, then asks for final confirmation. Only the OK
     * result calls startCommit; cancelling leaves the local data as it is.
     */
    public void confirmCommit() {
        int checkQty = stockTakingDb.countProducts(
                -999L, Long.valueOf(StockTakingManager.currentPlan.getUid()),
                Long.valueOf(StockTakingManager.getParticipantUid()), 2);
        if (checkQty == 0) {
            activity.showToastRes(R.string.select_product_first);
            return;
        }

        final WarningDialog dialog = WarningDialog.newInstance(ViewUtil.getString2(R.string.lack_check_commit_hint_2));
        dialog.setOkText(ViewUtil.getString2(R.string.confirm_commit));
        dialog.setCancelText(ViewUtil.getString2(R.string.check_again));
        dialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onOpened() {
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onResult(Intent data) {
                startCommit();
            }
        });
        dialog.showFromActivity(activity);
    }

    /**
     * Read by onHttpRespond after each successful page to decide whether to print a receipt.
     */
    public void setNeedStockSync(boolean needStockSync) {
        this.needStockSync = needStockSync;
    }

    /**
     * Fills an outgoing item with the full counted quantity in the counted unit. It also attaches
     * this product's batch rows for the current plan and participant to both the item and the
     * local row, so both carry the same list.
     */
    private void fillTakingStock(SdkProductCK productCk, SyncStockTakingPlanStockItem wholesaleStockTakingPlanStock) {
        wholesaleStockTakingPlanStock.setTakingStock(productCk.getUpdateStock());
        wholesaleStockTakingPlanStock.setTakingStockUnitUid(productCk.getProductUnitUid());

        ArrayList<SyncStockTakingPlanProductBatchStockItem> batchStockList = StockTakingPlanProductBatchStockItemDao.getInstance().queryByWhere(
                "stockTakingPlanUid=? AND participantUid=? AND productUid=?",
                new String[]{StockTakingManager.currentPlan.getUid() + "", StockTakingManager.getParticipantUid() + "", productCk.getSdkProduct().getUid() + ""});
        wholesaleStockTakingPlanStock.setBatchStockTakingItems(batchStockList);
        productCk.setBatchStockItems(batchStockList);
    }

    /**
     * Batch rows here are queried by plan, participant and product uid.
     */
    private void loadBatchItems(SdkProductCK productCk, SyncStockTakingPlanStockItem wholesaleStockTakingPlanStock) {
        // Unlike fillTakingStock, this leaves the taking stock and unit already set on the item
        // untouched. It keys on the item's product uid, which submitPage set from the same
        // product.
        ArrayList<SyncStockTakingPlanProductBatchStockItem> batchStockItems = StockTakingPlanProductBatchStockItemDao.getInstance().queryByWhere(
                "stockTakingPlanUid=? AND participantUid=? AND productUid=?",
                new String[]{StockTakingManager.currentPlan.getUid() + "", StockTakingManager.getParticipantUid() + "", wholesaleStockTakingPlanStock.getProductUid() + ""});
        wholesaleStockTakingPlanStock.setBatchStockTakingItems(batchStockItems);
        productCk.setBatchStockItems(batchStockItems);
    }

    /**
     * Chooses the final request. After a deleted-then-paged commit, the participant is marked
     * committed. In a non-zero mode for plans not of type 1, the plan is completed with the login
     * cashier's uid. Otherwise success is reported straight away under the given tag.
     */
    private void completeCommit(String logTag) {
        if (deleteDone) {
            StockTakingApi.updateParticipantToCommitStatus(activity.getLogTag(), StockTakingManager.currentPlan.getUid(), StockTakingManager.getParticipantUid());
            String updateParticipantSingularTag = activity.getLogTag() + "updateParticipantToCommitStatus";
            activity.addRequestTag(updateParticipantSingularTag);
        } else {
            if (commitMode != 0 && StockTakingManager.currentPlan.getPlanType() != 1) {
                StockTakingApi.completeStockTakingPlan(activity.getLogTag(), RamState.cashierData.getLoginCashier()
                        .getUid(), StockTakingManager.currentPlan.getUid(), 1);
                String completeStockTakingPlanTag = activity.getLogTag() + "completeStockTakingPlan";
                activity.addRequestTag(completeStockTakingPlanTag);
            } else {
                postLoadingEvent(logTag);
            }
        }
    }

    /**
     * Reports success to the bus as status 1 under the given tag; callers pass the
     * commitStockTakingData tag that the loading dialog was opened with. The text depends on
     * whether stock check is enabled in the session.
     */
    public void postLoadingEvent(String logTag) {
        String msg;
        if (RamState.sessionData.stockCheckEnabled) {
            msg = ViewUtil.getString2(R.string.checked_zero_finish);
        } else {
            msg = ViewUtil.getString2(R.string.checked_commit);
        }

        LoadingEvent loadingEvent = new LoadingEvent();
        loadingEvent.setTag(logTag);
        loadingEvent.setStatus(1);
        loadingEvent.setMsg(msg);
        BusProvider.getInstance().post(loadingEvent);

        Logger.printChunked("BusProvider post " + logTag);
    }

    /**
     * Receives every API response posted on the bus. Responses whose tags the activity never
     * registered are dropped first; the tag suffix then selects the next step.
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {

        String respondTag = respondData.getTag();
        Logger.printChunked("respondTag = " + respondTag + ", isSuccess = " + respondData.isSuccess());
        if (!activity.getRequestTags().contains(respondTag)) {
            return;
        }

        if (respondData.isSuccess()) {
            // A page was accepted. Its rows are rebuilt as Products with their previous stock for
            // the optional receipt, then the commit either finishes or sends the next page.
            if (respondTag.endsWith("commitStockTakingData")) {
                List<Product> products = new LinkedList<>();
                BigDecimal oldStock;
                for (SdkProductCK sdkProductCk : checkedProducts) {
                    Product product = sdkProductCk.convertToProduct();
                    // In mode 1 for plans not of type 1, the batch rows shown on the receipt take
                    // their base unit stock as taking stock.
                    if (commitMode == 1 && StockTakingManager.currentPlan.getPlanType() != 1) {
                        for (SyncStockTakingPlanProductBatchStockItem stockTakingPlanProductBatchStockItem : product.getBatchStockItems()) {
                            stockTakingPlanProductBatchStockItem.setTakingStock(stockTakingPlanProductBatchStockItem.getBaseUnitStock());
                        }
                    }
                    oldStock = sdkProductCk.getSdkProduct().getStock();
                    product.setOldStock(oldStock);
                    products.add(product);
                }


                if (needStockSync) {
                    StockCheckReceipt receipt = new StockCheckReceipt(products, false);
                    if (commitMode == 1) {
                        receipt.setMode(1);
                    }
                    BusService.getInstance().submitPrint(receipt);
                }

                // A page shorter than 500 is the last one. For example, 1,200 rows go out at
                // offsets 0, 500 and 1000, and the 200-row page completes. With exactly 1,000
                // rows, the page at offset 1000 is empty and submitPage completes without sending,
                // except on the type 1 adjust path, which still sends the empty page.
                if (checkedProducts.size() < 500) {
                    completeCommit(respondTag);
                } else {
                    //数据分页提交
                    pageOffset += 500;
                    submitPage();
                }
            } else if (respondTag.endsWith("delExistsStockTakingData")) { //清空服务器上已有的数据
                // On exit, the screen is closed. During a commit, the flag lets the retried first
                // page go out with more data flagged instead of deleting again.
                if (exitOnFinish) {
                    activity.dismissLoading();
                    onStockTakingFinished();
                } else {
                    deleteDone = true;
                    submitPage();
                }
            } else if (respondTag.endsWith("updateParticipantToCommitStatus")) {
                // Plans of type 4 are also completed after the participant is marked committed;
                // other plan types report success.
                if (StockTakingManager.currentPlan.getPlanType() == 4) {
                    StockTakingApi.completeStockTakingPlan(activity.getLogTag(), RamState.cashierData.getLoginCashier().getUid()
                            , StockTakingManager.currentPlan.getUid(), 1);
                    String completeStockTakingPlanTag = activity.getLogTag() + "completeStockTakingPlan";
                    activity.addRequestTag(completeStockTakingPlanTag);
                } else {
                    postLoadingEvent(activity.getLogTag() + "commitStockTakingData");
                }
            } else if (respondTag.endsWith("completeStockTakingPlan")) {
                postLoadingEvent(activity.getLogTag() + "commitStockTakingData");
            }
        } else {
            // No Volley error means the server answered with an error code rather than the request
            // failing on the network.
            if (respondData.getVolleyError() == null) {
                // Error code 6015 on a commit is handled like a successful last page: mode 0
                // reports success, and other modes complete the plan.
                if (respondTag.endsWith("commitStockTakingData") && respondData.getErrorCode() != null && respondData.getErrorCode() == 6015) {
                    if (commitMode == 0) {
                        postLoadingEvent(respondTag);
                    } else {
                        StockTakingApi.completeStockTakingPlan(activity.getLogTag(), RamState.cashierData.getLoginCashier().getUid(), StockTakingManager.currentPlan.getUid(), 1);
                        String completeStockTakingPlanTag = activity.getLogTag() + "completeStockTakingPlan";
                        activity.addRequestTag(completeStockTakingPlanTag);
                    }
                    return;
                }
                // Any other server error is shown through the loading dialog as status 2 with all
                // error messages.
                LoadingEvent loadingEvent = new LoadingEvent();
                loadingEvent.setTag(activity.getLogTag() + "commitStockTakingData");
                loadingEvent.setStatus(2);
                loadingEvent.setMsg(respondData.getAllErrorMessage());
                BusProvider.getInstance().post(loadingEvent);
            } else {
                //出错
                progressDialog.dismissAllowingStateLoss();
                // The network error dialog opens only while the activity is resumed; otherwise the
                // failure ends after the progress dialog is dismissed.
                if (activity.isResumed()) {
                    NetworkErrorHandler.getInstance().showFromActivity(activity);
                }
            }
        }
    }

    /**
     * Resets paging and the delete flag, then sends the first page. The commit tag is registered
     * and the loading dialog opened right after, keyed by the same tag that postLoadingEvent and
     * the error events use.
     */
    public void startCommit() {
        pageOffset = 0;
        deleteDone = false;
        submitPage();

        String logTag = activity.getLogTag() + "commitStockTakingData";
        activity.addRequestTag(logTag);
        progressDialog = LoadingDialog.newInstance(logTag, ViewUtil.getString2(R.string.check_ing));
        progressDialog.showFromActivity(activity);
    }

    /**
     * Loads the next page of up to 500 local check rows for the current plan and participant,
     * converts each into a plan stock item and sends the page. hasMoreStock tells the server
     * whether more pages follow.
     */
    private void submitPage() {
        List<SyncStockTakingPlanStockItem> stockItems;

        checkedProducts = stockTakingDb.queryCheckCounters("planUid=? AND participantUid=?", new String[]{StockTakingManager.currentPlan.getUid() + "", StockTakingManager.getParticipantUid() + ""}, 500L, pageOffset);
        int hasMoreStock;
        // The type 1 adjust path flags more data on any later page or on a full first page, and
        // never deletes or completes here.
        if (StockTakingManager.currentPlan.getPlanType() == 1 && commitMode == 1) {
            hasMoreStock = (pageOffset != 0 || checkedProducts.size() >= 500) ? 1 : 0;
        } else {
            // On the other paths: an empty page completes the commit without a request, and any
            // later page flags more. A full first page first has existing server data deleted, and
            // onHttpRespond calls back here once that is done. A short first page is the whole
            // commit.
            if (checkedProducts.size() == 0) {
                completeCommit(activity.getLogTag() + "commitStockTakingData");
                return;
            } else if (pageOffset != 0) {
                hasMoreStock = 1;
            } else if (checkedProducts.size() >= 500) {
                if (!deleteDone) {
                    deleteExistingData(false);
                    return;
                }
                hasMoreStock = 1;
            } else {
                hasMoreStock = 0;
            }
        }

        stockItems = new ArrayList<>(checkedProducts.size());
        for (SdkProductCK sdkProductCK : checkedProducts) {
            SyncStockTakingPlanStockItem wholesaleStockTakingPlanStock = new SyncStockTakingPlanStockItem();
            wholesaleStockTakingPlanStock.setProductUid(sdkProductCK.getSdkProduct().getUid());
            // In mode 1 for plans not of type 1, when a stored taking item exists for this
            // product, the value sent is the counted quantity minus the first such item's new
            // stock.
            if (commitMode == 1 && StockTakingManager.currentPlan.getPlanType() != 1) {
                BigDecimal qty = sdkProductCK.getUpdateStock();
                BigDecimal base = null;
                SdkProductUnit baseUnit = null;

                long productUid = sdkProductCK.getSdkProduct().getUid();
                ArrayList<SyncStockTakingItem> baseStockTakingStocks = takingItemStore.queryItems("productUid=?", new String[]{productUid + ""});
                if (ListUtils.isNotEmpty(baseStockTakingStocks)) {
                    base = baseStockTakingStocks.get(0).getNewStock();
                    Long baseQtyProductUnitUid = baseStockTakingStocks.get(0).getTakingStockUnitUid();
                    Long qtyProductUnitUid = sdkProductCK.getProductUnitUid();
                    // With both units known and equal, the difference is sent in that unit; for
                    // example, 12 counted against a stored 10 sends 2.
                    if (baseQtyProductUnitUid != null && (qtyProductUnitUid != null) && baseQtyProductUnitUid.equals(qtyProductUnitUid)) {
                        wholesaleStockTakingPlanStock.setTakingStock(qty.subtract(base));
                        wholesaleStockTakingPlanStock.setTakingStockUnitUid(sdkProductCK.getProductUnitUid());
                    } else {
                        // Otherwise both quantities go through getBaseUnitQty with their own unit
                        // uid before subtracting. The unit uid becomes the base unit's, or 0 when
                        // the product has no base unit with sync data.
                        SdkProduct sdkProduct = sdkProductCK.getSdkProduct();
                        qty = sdkProduct.getBaseUnitQty(qty, qtyProductUnitUid);
                        base = sdkProduct.getBaseUnitQty(base, baseQtyProductUnitUid);
                        wholesaleStockTakingPlanStock.setTakingStock(qty.subtract(base));
                        baseUnit = sdkProductCK.getSdkProduct().getBaseUnit();
                        if (baseUnit == null || baseUnit.getSyncProductUnit() == null) {
                            wholesaleStockTakingPlanStock.setTakingStockUnitUid(0L);
                        } else {
                            wholesaleStockTakingPlanStock.setTakingStockUnitUid(baseUnit.getSyncProductUnit().getUid());
                        }
                    }

                    loadBatchItems(sdkProductCK, wholesaleStockTakingPlanStock);
                } else {
                    // Without a stored taking item, the full count is sent, as in the other modes.
                    fillTakingStock(sdkProductCK, wholesaleStockTakingPlanStock);
                }
            } else {
                fillTakingStock(sdkProductCK, wholesaleStockTakingPlanStock);
            }

            stockItems.add(wholesaleStockTakingPlanStock);
        }

        // Plans of type 1 in mode 1 use the adjust request; all others use the commit request.
        if (StockTakingManager.currentPlan.getPlanType() == 1 && commitMode == 1) {
            StockTakingApi.adjustStockTakingData(activity.getLogTag(), StockTakingManager.currentPlan.getUid(),
                    StockTakingManager.getParticipantUid(), stockItems, hasMoreStock);
        } else {
            StockTakingApi.commitStockTakingData(activity.getLogTag(), StockTakingManager.currentPlan.getUid(),
                    StockTakingManager.getParticipantUid(), stockItems, hasMoreStock);
        }
    }
}
