/*
 * Lets the user pick a destination store for a stock flow-out of the session's products and submit
 * that flow-out. onCreate binds the views, registers on the event bus, requests the store list and
 * sets up a delayed keyword search. Each response arrives in onHttpRespond and is matched by its
 * request tag. The loaded stores, without the current account, are kept in allStores; shownStores
 * holds the filtered subset, and both the adapter and the item click listener index into it.
 * Commit needs a selected store and a confirmation, then posts the flow-out; on success it posts a
 * print job and finishes with RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.common.util.ActivityNavigator;
import app.common.util.ViewUtil;
import app.log.Logger;
import app.print.receipt.StockFlowPrintJob;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cn.garravan.valririo.sync.entity.SyncUser;
import cn.valririo.www.android_phone_pos.activity.comm.CommDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.CommRemarkInputActivity;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetworkErrorHandler;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.StockFlowsInItem;
import cn.valririo.www.service.hang.BusService;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkSupplier;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class StoreSelectorActivity extends PopBaseActivity {
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.store_ls)
    ListView storeLs;
    @Bind(R.id.null_tv)
    TextView nullTv;
    @Bind(R.id.null_ll)
    LinearLayout nullLl;
    @Bind(R.id.tv_add_remark)
    TextView tvAddRemark;
    @Bind(R.id.tv_commit)
    TextView tvCommit;
    @Bind(R.id.keyword_et)
    EditText keywordEt;

    /**
     * Full store list after the current account is removed; search filters from it, so clearing
     * shownStores loses nothing.
     */
    private List<SyncUser> allStores;
    /**
     * Adapter positions and list clicks index into this list; a load replaces it with a new list,
     * while search clears and refills it in place.
     */
    private List<SyncUser> shownStores = new ArrayList<>();
    private StoreAdapter storeAdapter;
    /**
     * Compared by reference in the adapter and the click listener, so a row is highlighted only
     * while the same object is in shownStores.
     */
    private SyncUser selectedStore;
    private LoadingDialog flowOutDialog;
    /**
     * 出库请求使用的 uid
     */
    private long currentUid;
    /**
     * Filled from the remark input screen's result and sent with the flow-out.
     */
    String remark = "";
    /**
     * Kept from submit so the success handler can put the store name on the print job.
     */
    private String storeName;
    /**
     * 门店搜索输入的延时定时器
     */
    private Timer searchTimer;


    private void loadStores() {
        showLoading();

        // The params map is copied from the shared cached values, so adding request keys does not
        // change the shared map.
        String url = ApiUrls.buildApiUrl("auth/pad/usergroups/users/get/");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        ApiRequest apiRequest = new ApiRequest<>(url, params, SyncUser[].class, logTag + "get-stores");
        ManagerApp.getRequestQueue().add(apiRequest);
        // Recording the tag is what makes onHttpRespond accept this response.
        addRequestTag(logTag + "get-stores");
    }

    private void setupSearch(){
        this.searchTimer = new Timer("timer-search");
        this.keywordEt.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // With an empty keyword the adapter is detached here and then reattached below
                // with shownStores cleared, so no stores are listed.
                if (s.length() == 0) {
                    storeLs.setAdapter(null);
                }

                // A cancelled Timer cannot schedule again, so every edit cancels the pending
                // search and starts a fresh timer; only an edit followed by 500 ms without typing
                // runs a filter.
                searchTimer.cancel();
                searchTimer = new Timer("timer-search");

                if (keywordEt.length() > 0) {
                    searchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the timer's thread, and filtering changes the list
                            // view, so it is posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    filterStores();
                                }
                            });

                        }
                    }, 500);
                } else {
                    if (storeAdapter == null) {
                        storeAdapter = new StoreAdapter();
                    }
                    shownStores.clear();
                    storeLs.setAdapter(storeAdapter);
                }
            }
        });
    }

    private void filterStores() {
        // Filtering needs the loaded store list; otherwise shownStores is left as it is.
        if (ListUtils.isNotEmpty(allStores)) {
            shownStores.clear();
            String key = keywordEt.getText().toString();
            for (int i = 0; i < allStores.size(); i++) {
                // An exact company match ends the scan. With stores "A Shop", "A", "AB" and key
                // "A", "A Shop" is added as a partial match, "A" is added and the loop returns, so
                // "AB" is never checked.
                if (key.equals(allStores.get(i).getCompany())) {
                    // 完全匹配门店名称
                    shownStores.add(allStores.get(i));
                    storeLs.setAdapter(storeAdapter);
                    return;
                }
                if (allStores.get(i).getCompany().contains(key)) {
                    shownStores.add(allStores.get(i));
                }
            }
            storeLs.setAdapter(storeAdapter);
        }
    }

    private void showStoreList() {
        // A new adapter is created on each load, and the item click listener reads the field, so
        // both refer to the adapter that is current.
        storeAdapter = new StoreAdapter();
        storeLs.setAdapter(storeAdapter);
    }

    public void submitFlowOut(String remark, boolean needAffirm, SyncUser toSdkUser) {
        storeName = toSdkUser.getCompany();

        List<StockFlowsInItem> stockFlowsInItems = new ArrayList<>();
        BigDecimal totalPrice = BigDecimal.ZERO;
        // One item per session product; a missing category gives uid 0, and a missing supplier
        // gives uid 0 and a null name.
        for (Product product : RamState.sessionData.funProducts) {
            SdkProduct sdkProduct = product.getSdkProduct();
            SdkSupplier sdkSupplier = sdkProduct.getSdkSupplier();
            StockFlowsInItem inItem = new StockFlowsInItem(sdkProduct.getUid(), sdkProduct.getName(), sdkProduct.getSdkCategory() == null ? 0 : sdkProduct.getSdkCategory().getUid(), product.getQty(), sdkProduct.getBuyPrice(), sdkSupplier != null ? sdkSupplier.getUid() : 0, sdkSupplier != null ? sdkSupplier.getName() : null, sdkProduct.getBarcode(), sdkProduct.getSellPrice());
            inItem.setProductUnitUid(product.getProductUnitUid());
            inItem.setProductUnitName(product.getProductUnitName());
            stockFlowsInItems.add(inItem);

            // Sums sell price times quantity: qty 2 at 3.50 plus qty 1 at 10 gives 17.00.
            totalPrice = totalPrice.add(sdkProduct.getSellPrice().multiply(product.getQty()));
        }

        String url = ApiUrls.buildApiUrl("auth/pad/stockflows/in/");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        // The commit path always passes true here.
        params.put("confirmationRequired", needAffirm);
        params.put("stockFlowsInItems", stockFlowsInItems);
        params.put("toSdkUser", toSdkUser);
        params.put("remark", remark);
        params.put("cashierUid", RamState.cashierData.getLoginCashier().getUid());
        // Reusing the onCreate uid means a retry after a failure sends the same uid again.
        params.put("uid", currentUid);
        String tag = logTag + "flow-out";
        ApiRequest apiRequest = new ApiRequest<>(url, params, null, tag);
        ManagerApp.getRequestQueue().add(apiRequest);
        addRequestTag(tag);
        // The dialog carries the request tag and is dismissed in onHttpRespond on success and on
        // failure.
        flowOutDialog = LoadingDialog.create(tag, ViewUtil.getString2(R.string.flow_out_ing));
        flowOutDialog.show(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 107 is the request code used by startIntentRequest107 in onViewClicked; a cancelled
        // result with no data leaves remark unchanged.
        if (requestCode == 107 && data != null) {
            remark = data.getStringExtra("remark");
            if (!TextUtils.isEmpty(remark)) {
                remark = StringUtil.defaultIfEmpty(remark, "");
                // The label shows whether a remark is attached; an empty remark switches it back
                // to the prompt to add one.
                tvAddRemark.setText(getString(R.string.flow_out_remark_added));
            } else {
                tvAddRemark.setText(getString(R.string.flow_out_remark_add));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_selector);
        ButterKnife.bind(this);
        registerBus();

        storeLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicking the already selected store does not refresh the list.
                if (selectedStore != shownStores.get(position)) {
                    selectedStore = shownStores.get(position);
                    storeAdapter.notifyDataSetChanged();
                }
            }
        });

        loadStores();
        // Created here, once per screen, and not on each submit.
        this.currentUid = NumberUtils.generateTimestampId();

        // Runs after ButterKnife.bind because the watcher is added to keywordEt.
        setupSearch();
    }

    @Override
    protected void onDestroy() {
        if (searchTimer != null) {
            // Cancelling stops a pending search from touching views after the activity is
            // destroyed.
            searchTimer.cancel();
        }
        super.onDestroy();
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String tag = apiRespondData.getTag();

        // The bus delivers every response to every subscriber; tags this activity did not add are
        // ignored.
        if (!requestTags.contains(tag)) {
            return;
        }

        // Runs for both owned requests before either branch, so the loading indicator is closed
        // whatever the result.
        dismissLoading();

        if (tag.equals(logTag + "get-stores")) {
            if (apiRespondData.isSuccess()) {
                SyncUser[] stores = (SyncUser[]) apiRespondData.getResult();
                shownStores = new ArrayList<>(stores.length);
                for (SyncUser store : stores) {
                    // The logged-in account is compared case-insensitively and left out, so the
                    // user cannot pick their own store.
                    if (!store.getAccount().equalsIgnoreCase(RamState.account.getAccount())) {
                        shownStores.add(store);
                    }
                }

                // The copy keeps a separate full list, because search clears shownStores.
                allStores = new ArrayList<>(shownStores.size());
                allStores.addAll(shownStores);

                showStoreList();
            } else {
                if (apiRespondData.getVolleyError() != null) {
                    NetworkErrorHandler.getInstance().handle(this);
                } else {
                    showToastText(apiRespondData.getAllErrorMessage());
                }
            }
        }

        if (tag.equals(logTag + "flow-out")) {
            if (apiRespondData.isSuccess()) {
                // The print job is built from the session products and the store name kept at
                // submit, before the screen finishes.
                StockFlowPrintJob stockFlowPrintJob = new StockFlowPrintJob(storeName, RamState.sessionData.funProducts, "", 0);
                BusService.getInstance().post(stockFlowPrintJob);

                showToastRes(R.string.flow_out_success);
                flowOutDialog.dismissAllowingStateLoss();
                storeName = null;
                setResult(Activity.RESULT_OK);
                finish();
                return;
            }
            if (apiRespondData.getVolleyError() != null) {
                // When the screen is not in the foreground, only a toast is shown instead of the
                // network error handler.
                if (resumed) {
                    NetworkErrorHandler.getInstance().handle(this);
                } else {
                    showToastRes(R.string.net_error_warning);
                }
            } else {
                showToastText(getString(R.string.flow_out_failed) + apiRespondData.getAllErrorMessage());
            }
            // Closing the dialog on failure leaves the screen open, so the user can commit again.
            flowOutDialog.dismissAllowingStateLoss();
        }
    }


    @OnClick({R.id.tv_add_remark, R.id.tv_commit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_add_remark:
                Intent remarkIntent = new Intent(this, CommRemarkInputActivity.class);
                remarkIntent.putExtra("title", getResources().getString(R.string.flow_out_remark_enter));
                remarkIntent.putExtra("remark", remark);
                // The result comes back in onActivityResult under code 107.
                ActivityNavigator.startIntentRequest107(this, remarkIntent);
                break;
            case R.id.tv_commit:
                if (selectedStore == null) {
                    showToastRes(R.string.flow_out_store_select_please);
                    return;
                }
                // 再次让用户确定正确操作
                BaseDialogFragment confirmDialog = CommDialogFragment.newMessageDialog(getString(R.string.flow_out_commit_affirm, RamState.sessionData.funProducts.size(), RamState.sessionData.getTotalAmount(), selectedStore.getCompany()));
                confirmDialog.setListener(new BaseDialogFragment.DialogListener() {
                    @Override
                    public void onResult(Intent it) {
                        // Only confirming submits the flow-out; cancelling does nothing.
                        submitFlowOut(remark, true, selectedStore);
                    }

                    @Override
                    public void onOpened() {

                    }

                    @Override
                    public void onCancelled() {

                    }
                });
                confirmDialog.showFromActivity(this);
                break;
        }
    }

    class StoreAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list shows no rows.
            return shownStores == null ? 0 : shownStores.size();
        }

        @Override
        public Object getItem(int position) {
            return shownStores.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_single_radio_50, null);
            }
            // The holder travels in the view's tag, so recycled views reuse their holder.
            StoreViewHolder holder = (StoreViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new StoreViewHolder(convertView);
            }
            // A new holder starts at position -1, so its first use always binds; a recycled view
            // is rebound only when its position differs.
            if (holder.position != position) {
                holder.bindPosition(position);
                convertView.setTag(holder);
            }

            // The highlight is reset on every call because recycled views keep the activated state
            // of their last row.
            if (selectedStore == shownStores.get(position)) {
                holder.rootLayout.setActivated(true);
            } else {
                holder.rootLayout.setActivated(false);
            }

            return convertView;
        }

        class StoreViewHolder {
            LinearLayout rootLayout;
            TextView nameText;
            int position = -1;

            StoreViewHolder(View view) {
                rootLayout = (LinearLayout) view.findViewById(R.id.root_ll);
                nameText = (TextView) view.findViewById(R.id.name_tv);
                ImageView checkIv = (ImageView) view.findViewById(R.id.check_iv);
            }

            void bindPosition(int position) {
                Logger.printChunked("bindView position = " + position);

                // Reads the activity's current shownStores, so it shows whatever list is set at
                // the time of binding.
                SyncUser store = shownStores.get(position);
                nameText.setText(store.getCompany());

                this.position = position;
            }
        }
    }

}
