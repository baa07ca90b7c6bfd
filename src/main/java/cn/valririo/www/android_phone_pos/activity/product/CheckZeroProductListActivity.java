/*
 * Lists the products whose counted stock is waiting in the local check table, and lets the user
 * either abandon the check or confirm it. Confirming uploads the pending items to the server in
 * pages of 500. onCreate shows the pending count, onFirstFocus opens the cursor behind the list
 * adapter, and onClick starts uploadBatch behind a confirm dialog. Each successful reply submits a
 * StockCheckReceipt for that page, updates products from the cursor, and then either requests the
 * next page or posts a finished LoadingEvent; offset, stockTakingItems and the request tag carry
 * the state between those calls.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.util.ViewUtil;
import app.data.dao.CategoryCheckCounter;
import cn.valririo.www.database.ProductDao;
import app.log.Logger;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import app.print.receipt.StockCheckReceipt;
import app.util.ListUtils;
import app.util.NumberUtils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetworkErrorHandler;
import cn.valririo.www.android_phone_pos.activity.comm.NoticeDialogFragment;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CallActivityFinishEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.service.hang.BusService;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkStockTaking;
import cn.valririo.www.vo.SdkStockTakingItem;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CheckZeroProductListActivity extends BaseActivity {

    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.revoke_tv)
    TextView revokeTv;
    @Bind(R.id.title_bar)
    RelativeLayout titleBar;
    @Bind(R.id.product_ls)
    ListView productLs;
    @Bind(R.id.ok_btn)
    TextView okBtn;
    @Bind(R.id.bottom_ll)
    LinearLayout bottomLl;
    @Bind(R.id.check_zero_num)
    TextView checkZeroNum;

    /**
     * Every read here goes through this DAO with planUid and participantUid fixed at -1: the
     * count, the list cursor, the upload pages and the receipt products.
     */
    private CategoryCheckCounter stockDao = CategoryCheckCounter.getInstance();
    private ProductCheckCursorAdapter adapter;
    private Cursor cursor;
    private LoadingDialog loadingDialog;
    /**
     * Remark attached to every uploaded batch unless cleanMode is set.
     */
    private String defaultRemark = "沽清";
    private boolean cleanMode;
    /**
     * Rows of the page currently in flight; onHttpRespond reads its size to decide whether another
     * page follows, then clears it.
     */
    private List<SdkStockTakingItem> stockTakingItems;
    /**
     * 是否显示库存
     */
    private boolean showStock = false;

    /**
     * The value -999 makes uploadBatch and onHttpRespond query rows whose syncUid is not 0,
     * instead of matching one sync id exactly. The same value is passed to countItems and
     * queryCursor.
     */
    private long syncUid = -999;
    /**
     * Row offset of the next page to upload; it grows by 500 after each full page in
     * onHttpRespond.
     */
    private int offset = 0;
    private ProductDao productHelper = ProductDao.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_check_zero_list);
        ButterKnife.bind(this);
        registerBus();

        // The count uses the same arguments as the list cursor in onFirstFocus, so the header
        // number refers to the same rows that are listed.
        long total = CategoryCheckCounter.getInstance().countItems(syncUid, -1L, -1L, 2);
        checkZeroNum.setText(this.getString(R.string.check_zero_num, total + ""));

        // Rows show real stock figures only when the logged-in cashier holds this fixed authority
        // id; otherwise bindProduct prints asterisks.
        showStock = RamState.hasCashierAuth(1369619075620456481L);
    }

    @Override
    protected void onDestroy() {
        // Closing the cursor here releases it when the screen goes away.
        clearCursor();
        super.onDestroy();
    }

    private void clearCursor() {
        // The adapter is removed before the cursor is closed, so the list cannot draw rows from a
        // closed cursor.
        productLs.setAdapter(null);
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
            cursor = null;
        }

    }

    @Override
    protected boolean onFirstFocus() {
        clearCursor();
        // The cursor is opened on first focus rather than in onCreate. Any earlier cursor is
        // closed first by clearCursor, so a repeated call does not leave one open.
        cursor = stockDao.queryCursor(syncUid, -1L, -1L, 2);
        adapter = new ProductCheckCursorAdapter(this, cursor, false);
        productLs.setAdapter(adapter);

        return super.onFirstFocus();
    }

    @Subscribe
    public void onCallActivityFinishEvent(CallActivityFinishEvent event) {
        // Only finish events addressed to this screen by name close it, and they return result
        // code 1, as revoke does.
        if ("CheckZeroProductListActivity".equals(event.getType())) {
            setResult(1);
            finish();
        }
    }

    @OnClick({R.id.ok_btn, R.id.revoke_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.revoke_tv: {
                BaseDialogFragment backDialogFragment = NoticeDialogFragment.newInstance(R.string.check_zero_revoke_notice);
                backDialogFragment.setListener(new BaseDialogFragment.DialogListener() {
                    @Override
                    public void onResult(Intent intent) {
                        // Confirming the revoke notice leaves without uploading anything and
                        // returns result code 1 to the caller; cancelling does nothing.
                        CheckZeroProductListActivity.this.setResult(1);
                        finish();
                    }

                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onOpened() {

                    }
                });

                backDialogFragment.display(this);
                break;
            }
            case R.id.ok_btn: {
                Logger.printChunked("CheckProductListActivity ok_btn");
                BaseDialogFragment backDialogFragment = NoticeDialogFragment.newInstance(R.string.check_zero_ok_notice);
                backDialogFragment.setListener(new BaseDialogFragment.DialogListener() {
                    @Override
                    public void onResult(Intent intent) {
                        // The first page upload starts before the loading dialog appears. The
                        // dialog gets the same logTag + "product-check" tag that uploadStockTaking
                        // registers and that the upload's LoadingEvents carry.
                        uploadBatch();

                        String msg = ViewUtil.getString2(RamState.sessionData.stockCheckEnabled ? R.string.check_zero_ing : R.string.check_ing);

                        loadingDialog = LoadingDialog.newInstance(logTag + "product-check", msg);
                        loadingDialog.display(CheckZeroProductListActivity.this);
                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onOpened() {

                    }
                });

                backDialogFragment.display(this);
                break;
            }
        }
    }

    /**
     * Loads up to 500 pending items starting at offset and, if any exist, uploads them as one
     * stock taking under the logged-in cashier. It returns false when the page is empty, so
     * callers know nothing more was sent.
     */
    public boolean uploadBatch() {
        if (syncUid != -999) {
            // A syncUid other than -999 limits the page to that sync id; with -999, every row
            // whose syncUid is not 0 is taken.
            stockTakingItems = stockDao.queryStockTakingItems("syncUid=?  AND planUid=-1 AND participantUid=-1 ", new String[]{
                    syncUid + ""
            }, 500L, offset);
        } else {
            stockTakingItems = stockDao.queryStockTakingItems("syncUid<>?  AND planUid=-1 AND participantUid=-1 ", new String[]{
                    0 + ""
            }, 500L, offset);
        }

        if (!ListUtils.isEmpty(stockTakingItems)) {
            SdkStockTaking sdkStockTaking = new SdkStockTaking();
            sdkStockTaking.setCashierUid(RamState.cashierData.getLoginCashier().getUid());
            sdkStockTaking.setSdkStockTakingItems(stockTakingItems);
            if (cleanMode) {
                sdkStockTaking.setRemark("沽清");
            } else {
                sdkStockTaking.setRemark(defaultRemark);
            }

            uploadStockTaking(sdkStockTaking);

            return true;
        } else {
            return false;
        }
    }


    public void uploadStockTaking(SdkStockTaking sdkStockTaking) {
        String url = ApiUrls.buildApiUrl("auth/pad/stocktaking/add/");
        // The cached values are copied into a new map, so adding sdkStockTaking leaves
        // ApiUrls.CachedValues unchanged.
        Map params = new HashMap(ApiUrls.CachedValues);
        params.put("sdkStockTaking", sdkStockTaking);
        String tag = logTag + "product-check";
        ApiRequest request = new ApiRequest(url, params, null, tag);
        ManagerApp.getRequestQueue().add(request);
        // Registering the tag lets onHttpRespond accept the reply to this request.
        addRequestTag(tag);
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        String respondTag = respondData.getTag();
        Logger.printChunked("respondTag = " + respondTag + ", isSuccess = " + respondData.isSuccess());
        // Only replies whose tag was registered through addRequestTag are handled; any other tag
        // returns at once.
        if (!requestTags.contains(respondTag)) {
            return;
        }

        if (respondData.isSuccess()) {
            // Size of the page just acknowledged; stockTakingItems is then cleared so the next
            // page is loaded fresh.
            int rows = stockTakingItems.size();
            stockTakingItems = null;

            List<Product> products = new LinkedList<>();
            if (syncUid != -999) {
                // Products are read with the same filter, limit and offset as the items just
                // uploaded, because offset is not advanced until further down, so the receipt
                // covers exactly this page.
                products = stockDao.queryProducts("syncUid=?  AND planUid=-1 AND participantUid=-1 ", new String[]{
                        syncUid + ""
                }, 500L, offset);
            } else {
                products = stockDao.queryProducts("syncUid<>?  AND planUid=-1 AND participantUid=-1 ", new String[]{
                        0 + ""
                }, 500L, offset);
            }
            StockCheckReceipt receipt = new StockCheckReceipt(products, RamState.sessionData.stockCheckEnabled);
            BusService.getInstance().submit(receipt);

            // Product rows are updated from the list cursor once for each acknowledged page.
            productHelper.updateByCursor(cursor);

            // 本批未满则已全部上传，否则继续上传下一批
            if (rows < 500) {
                postLoadingEvent(respondTag);
            } else {
                // With 1200 pending rows the pages are 500 at offset 0, 500 at offset 500 and 200
                // at offset 1000, and the short third page ends the upload. With exactly 1000 rows
                // the second page is full, offset moves to 1000, uploadBatch finds nothing and
                // returns false, and the finished event is posted from here instead.
                offset += 500;
                if (!uploadBatch()) {
                    postLoadingEvent(respondTag);
                }
            }
        } else {
            // A reply with no network error is a server-side failure, so its messages are passed
            // on in a LoadingEvent with status 2. A network error instead dismisses the dialog and
            // shows the network error dialog, but only while the screen is resumed.
            if (respondData.getVolleyError() == null) {
                LoadingEvent event = new LoadingEvent();
                event.setTag(respondTag);
                event.setStatus(2);
                event.setMsg(respondData.getAllErrorMessage());
                BusProvider.getInstance().post(event);
            } else {
                loadingDialog.dismissAllowingStateLoss();
                if (resumed) {
                    NetworkErrorHandler.newInstance().display(this);
                }
            }
        }
    }

    /**
     * Posts status 1 under the upload's tag, with a finish message chosen by the session's
     * stock-check mode, to mark the whole multi-page upload as done.
     */
    private void postLoadingEvent(String respondTag) {
        String msg = "";
        if (RamState.sessionData.stockCheckEnabled) {
            msg = this.getString(R.string.checked_zero_finish);
        } else {
            msg = this.getString(R.string.checked_finish);
        }
        LoadingEvent event = new LoadingEvent();
        event.setTag(respondTag);
        event.setStatus(1);
        event.setMsg(msg);
        BusProvider.getInstance().post(event);
        Logger.printChunked("BusProvider post " + respondTag);
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        // Callback code 1 closes the screen with RESULT_OK; any other code leaves it open.
        if (event.getCallBackCode() == 1) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 列表项用
     */
    class ProductCheckCursorAdapter extends CursorAdapter {

        /**
         * onFirstFocus passes autoRequery as false, so the adapter does not requery the cursor by
         * itself when the data changes.
         */
        public ProductCheckCursorAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Each row starts from the product read at the cursor's current position.
            Product product = productHelper.readProduct(cursor);

            int updateStockIndex = cursor.getColumnIndex("updateStock");
            // A non-null updateStock column marks a counted row: its value becomes the new
            // quantity, and the unit and remarks come from the same row. Otherwise the quantity is
            // set to null, and bindProduct formats that null as the new stock.
            if (updateStockIndex > -1 && !cursor.isNull(updateStockIndex)) {
                product.setQty(NumberUtils.parseDecimal(cursor.getString(updateStockIndex)));
                product.setProductUnitName(cursor.getString(cursor.getColumnIndex("productUnitName")));
                product.setProductUnitUid(cursor.getLong(cursor.getColumnIndex("productUnitUid")));
                product.setRemarks(cursor.getString(cursor.getColumnIndex("remarks")));
                Logger.printChunked("realStock = " + cursor.getString(cursor.getColumnIndex("realStock")));
            } else {
                product.setQty(null);
            }

            ViewHolder holder = (ViewHolder) view.getTag();
            // The comparison is by reference: the row is rebound unless its holder already shows
            // this same object.
            if (holder.product != product) {
                holder.bindProduct(product);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Each row view keeps its holder in its tag, and bindView reads the holder back from
            // there instead of finding the views again.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.adapter_check_list, parent, false);
            ViewHolder holder = new ViewHolder(view);
            view.setTag(holder);
            return view;
        }

        class ViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.original_stock_tv)
            TextView originalStockTv;
            @Bind(R.id.stock_tv)
            TextView stockTv;
            /**
             * Product currently shown by this row, compared by reference in bindView.
             */
            Product product;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            void bindProduct(Product product) {
                SdkProduct sdkProduct = product.getSdkProduct();
                nameTv.setText(sdkProduct.getName());
                BigDecimal originalStock = sdkProduct.getStock();
                BigDecimal newStock = product.getQty();
                String productUnitName = product.getProductUnitName();
                // A null unit name becomes empty so that it appends nothing to the counted stock
                // text.
                if (productUnitName == null) {
                    productUnitName = "";
                }

                String baseUnitName = "";
                SdkProductUnit baseProductUnit = sdkProduct.getBaseUnit();
                // The base unit name stays empty when the product has no base unit.
                if (baseProductUnit != null) {
                    baseUnitName = baseProductUnit.getSyncProductUnit().getName();
                }

                if (showStock) {
                    // In stock-check mode both figures are shown without a unit. Otherwise the
                    // previous stock carries the base unit name and the counted stock carries the
                    // counted unit name.
                    originalStockTv.setText(getString(R.string.adapter_stock, NumberUtils.formatDefault(originalStock) + (RamState.sessionData.stockCheckEnabled ? "" : baseUnitName)));

                    if (RamState.sessionData.stockCheckEnabled && newStock != null) {
                        // For example, previous stock 5 against a count of 8 compares below zero
                        // and takes the first color, while a count of 3 or 5 takes the second. The
                        // color is set only in stock-check mode and only when a counted value
                        // exists.
                        if (originalStock.compareTo(newStock) < 0) {
                            stockTv.setTextColor(Color.parseColor("#0099CB"));
                        } else {
                            stockTv.setTextColor(Color.parseColor("#FF5556"));
                        }
                    }
                } else {
                    originalStockTv.setText(getString(R.string.adapter_stock, "***"));
                }

                // The previous stock figure always gets the del_line background, whether it is
                // shown or masked.
                originalStockTv.setBackgroundResource(R.drawable.del_line);

                stockTv.setText(getString(R.string.adapter_stock, NumberUtils.formatDefault(newStock) + (RamState.sessionData.stockCheckEnabled ? "" : productUnitName)));
                this.product = product;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Immersive mode is applied on every resume, but only when ticketFunction equals 4.
        if (AppSettings.ticketFunction == 4) {
            applyImmersiveMode();
        }
    }
}
