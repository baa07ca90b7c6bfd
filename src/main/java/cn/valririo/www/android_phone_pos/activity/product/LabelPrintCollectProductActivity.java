/*
 * Collects products for label printing in a locally stored list and uploads their uids, with an
 * optional remark, to the server. Products come in as scanned barcodes looked up in the local
 * product table, or as a product returned from another screen. Each insert or delete writes
 * through LabelCollectManager and then reloads the whole list from it, so that store, not the
 * in-memory list, decides what is shown. Confirming opens a remark editor whose result starts the
 * upload; the HTTP reply becomes a LoadingEvent on the bus, and a code-1 event for the upload tag
 * clears the store and closes the screen.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.LabelCollectManager;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.LabelPrintCollectProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.LoadingEvent;
import app.util.ListUtils;
import app.util.StringUtil;
import cn.valririo.www.view.CommonAdapter.CommonAdapter;
import cn.valririo.www.view.CommonAdapter.ViewHolder;
import cn.valririo.www.vo.SdkProduct;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

/**
 * 待打印商品列表
 */
public class LabelPrintCollectProductActivity extends BaseActivity {
    AutofitTextView titleTv;
    ImageView rightIv;

    ListView productLv;
    TextView numberTv;

    /**
     * The same list object is handed to the adapter; reloadProducts refills it in place, and it
     * stays null until the first focus.
     */
    private List<LabelPrintCollectProduct> products;

    /**
     * Remark from the editor screen, passed back as the starting text on the next confirm and sent
     * with the upload only when non-empty.
     */
    private String remark;
    private CommonAdapter<LabelPrintCollectProduct> productAdapter;
    private LoadingDialog commitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_label_collect_product);
        ButterKnife.bind(this);
        registerBus();

        initViews();
    }

    private void initViews() {
        titleTv.setText(R.string.collect_product_for_label_print);
        rightIv.setImageResource(R.drawable.icon_main_search);
        rightIv.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected boolean onFirstFocus() {
        // The session sale mode stays 8 while this screen is open, and onDestroy sets it back to
        // 1.
        RamState.sessionData.saleMode = 8;
        // The rows loaded here become the shared list that the adapter and the count label both
        // read.
        products = LabelCollectManager.getInstance().query(null, null);
        productAdapter = new CommonAdapter<LabelPrintCollectProduct>(activityRef, products, R.layout.label_collect_product_item) {
            @Override
            public void convert(ViewHolder vh, LabelPrintCollectProduct item, int position) {
                // Only the row at position 0 is marked activated; setting the state on every bind
                // also clears it on recycled rows that now sit at other positions.
                vh.getConvertView().setActivated(position == 0);
                vh.setText(R.id.barcode_tv, item.getBarcode());
                vh.setText(R.id.name_tv, item.getName());
                vh.setText(R.id.price_tv, AppConstants.currencySymbol + item.getPrice());
            }
        };
        productLv.setAdapter(productAdapter);
        // The count label is formatted with the row count; for example, three collected products
        // pass 3 into the takeout_total_qty text.
        numberTv.setText(getString(R.string.takeout_total_qty, products.size()));
        // A long press asks for confirmation, then deletes the row at the pressed position from
        // the store and schedules a reload; returning false leaves the long press unconsumed.
        productLv.setOnItemLongClickListener((parent, view, position, id) -> {
            ConfirmDialog2 confirmDialog = ConfirmDialog2.create(R.string.adjust_price_product_delete_warning);
            confirmDialog.setListener(new BaseDialogFragment.ActionListener() {
                @Override
                public void onOpenSettings(Intent intent) {
                    LabelCollectManager.getInstance().deleteProduct(products.get(position));
                    refreshList();
                }

                @Override
                public void onCancel2() {

                }

                @Override
                public void onQuit() {

                }
            });
            confirmDialog.show(activityRef);
            return false;
        });
        return super.onFirstFocus();
    }

    /**
     * Clearing empties the whole store after confirmation, shows a message and closes the screen.
     * Confirming with no rows only shows a warning; otherwise it opens the remark editor with the
     * last remark. The upload itself starts only from a successful code 42 result in
     * onActivityResult.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_tv:
                ConfirmDialog2 confirmDialog = ConfirmDialog2.create(R.string.clear_product_warning);
                confirmDialog.setListener(new BaseDialogFragment.ActionListener() {
                    @Override
                    public void onOpenSettings(Intent intent) {
                        LabelCollectManager.getInstance().clear();
                        showShortMessage(R.string.clear_success);
                        finish();
                    }

                    @Override
                    public void onCancel2() {

                    }

                    @Override
                    public void onQuit() {

                    }
                });
                confirmDialog.show(activityRef);
                break;
            case R.id.ok_btn:
                if (ListUtils.hasItems(products)) {
                    ActivityNavigator.openRemarkEdit(activityRef, remark);
                } else {
                    showShortMessage(R.string.collect_product_for_label_print_null);
                }
                break;
        }
    }

    @Override
    public void onTitleRightClick(View button) {
        ActivityNavigator.openSearch(this, -999L, 1000);
    }

    @Override
    protected void onDestroy() {
        // Restores the sale mode that onFirstFocus set to 8.
        RamState.sessionData.saleMode = 1;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful code 19 result carries a Product under "product", and its SdkProduct is
        // added. A successful code 42 result carries the remark and starts the upload. Cancelled
        // results and other codes change nothing here before the base class handles them.
        if (requestCode == 19) {
            if (resultCode == RESULT_OK) {
                Product searchProduct = (Product) data.getSerializableExtra("product");
                if (searchProduct != null) {
                    addProduct(searchProduct.getSdkProduct());
                }
            }
        } else if (requestCode == 42) {
            if (resultCode == RESULT_OK) {
                remark = data.getStringExtra("remark");
                commitCollectProducts();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe
    public void onInputEvent(InputEvent eventObj) {
        // Only input events of type 0 are handled, and only while this screen is active. Strings
        // that isBarcode rejects are dropped silently, and a valid barcode with no match in the
        // local product table shows a not-found message.
        if (eventObj.getType() == 0 && isActive) {
            String code = eventObj.getData();
            if (StringUtil.isBarcode(code)) {
                String barcode = StringUtil.toBarcode(code);
                SdkProduct product = ProductDao.getInstance().getProductByBarcode(barcode);
                if (product != null) {
                    addProduct(product);
                } else {
                    showShortMessage(R.string.search_product_null);
                }
            }
        }
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        String tag = event.getTag();
        // Acts only on tags this screen registered. A callback code of 1 for the upload tag clears
        // the collected store and closes the screen; any other code leaves both untouched.
        if (tags.contains(tag)) {
            int callBackCode = event.getCallBackCode();
            if (tag.contains("upload-collect-product") && callBackCode == 1) {
                LabelCollectManager.getInstance().clear();
                finish();
            }
        }
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        // Turns the upload's HTTP reply into a LoadingEvent carrying the same tag as the loading
        // dialog. Success gives status 1 with the committed text, and failure gives status 2 with
        // the server's combined error messages. Replies for other registered tags are ignored.
        String tag = apiRespondData.getTag();
        if (!tags.contains(tag)) {
            return;
        }

        if (apiRespondData.isSuccess()) {
            if (tag.equals(this.tag + "upload-collect-product")) {
                LoadingEvent loadingEvent = new LoadingEvent();
                loadingEvent.setTag(tag);
                loadingEvent.setStatus(1);
                loadingEvent.setMsg(getString(R.string.commited));
                BusProvider.getInstance().post(loadingEvent);
            }
        } else if (tag.equals(this.tag + "upload-collect-product")) {
            LoadingEvent loadingEvent = new LoadingEvent();
            loadingEvent.setTag(tag);
            loadingEvent.setStatus(2);
            loadingEvent.setMsg(apiRespondData.getAllErrorMessage());
            BusProvider.getInstance().post(loadingEvent);
        }
    }

    /**
     * Copies the uid, barcode, name and sell price into a new collect row, inserts it and
     * schedules a reload; a null product does nothing.
     */
    private void addProduct(SdkProduct sdkProduct) {
        if (sdkProduct != null) {
            LabelPrintCollectProduct product = new LabelPrintCollectProduct();
            product.setProductUid(sdkProduct.getUid());
            product.setBarcode(sdkProduct.getBarcode());
            product.setName(sdkProduct.getName());
            product.setPrice(sdkProduct.getSellPrice());
            LabelCollectManager.getInstance().insert(product);
            refreshList();
        }
    }

    private void refreshList() {
        // The reload runs 150 ms later on the UI thread through the list view's message queue, so
        // the shown rows and count catch up only after that delay.
        productLv.postDelayed(this::reloadProducts, 150);
    }

    private void reloadProducts() {
        // Clears and refills the list object the adapter was built with instead of assigning a new
        // one, then notifies the adapter and updates the count.
        products.clear();
        products.addAll(LabelCollectManager.getInstance().query(null, null));
        productAdapter.notifyDataSetChanged();
        numberTv.setText(getString(R.string.takeout_total_qty, products.size()));
    }

    /**
     * Builds the upload body from a copy of the shared cached request values, so the keys added
     * here do not touch that map. For example, rows with uids 5 and 9 send productUidList [5, 9]
     * with the cashier uid, and the remark is omitted when null or empty.
     */
    public void commitCollectProducts() {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/product/productCollect");
        Map<String, Object> data = new HashMap<>(ApiUrls.CachedValues);

        List<Long> productUidList = new ArrayList<>();
        for (LabelPrintCollectProduct product : products) {
            productUidList.add(product.getProductUid());
        }

        data.put("cashierUid", RamState.getCashierUid());
        data.put("productUidList", productUidList);

        if (!TextUtils.isEmpty(remark)) {
            data.put("remark", remark);
        }

        // 添加请求至队列
        String uploadTag = tag + "upload-collect-product";
        ApiRequest request = new ApiRequest(url, data, null, uploadTag);
        ManagerApp.getRequestQueue().add(request);
        // Registering the tag lets onHttpRespond and onLoadingEvent accept events that carry it,
        // and the loading dialog is given the same tag so its events match.
        tags.add(uploadTag);

        // 显示提交中的对话框
        commitDialog = LoadingDialog.create(uploadTag, AndroidUtil.getString(R.string.commit_ing));
        commitDialog.show(this);
    }
}
