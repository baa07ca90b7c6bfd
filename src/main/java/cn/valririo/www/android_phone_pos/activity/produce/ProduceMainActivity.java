/*
 * Lets a cashier build and submit a production order. On creation it requests the semi-finished
 * product configuration. The response arrives on the event bus in onHttpRespond and fills
 * semiFinishedProducts and semiFinishedUids, which both adding products and submitting require.
 * Order lines live in RamState.getProduceProducts(), which other screens edit, so onResume re-runs
 * refreshView to redraw the list and recompute the total. Submitting goes through a confirm screen
 * whose result calls submitProduce, and a successful response clears the lines and the chosen
 * producer.
 */
package cn.valririo.www.android_phone_pos.activity.produce;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.garravan.valririo.sync.entity.SyncSemiFinishedProduct;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hardware.receipt.ProduceRequestEvent;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.service.hardware.HardwareService;
import app.util.DateUtil;
import app.util.ListUtils;
import app.util.NumberUtils;
import cn.valririo.www.view.CommonAdapter.CommonAdapter;
import cn.valririo.www.view.CommonAdapter.ViewHolder;
import cn.valririo.www.vo.ProduceProductVo;
import cn.valririo.www.vo.SdkProduceItem;
import cn.valririo.www.vo.SdkProducer;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

/**
 * Screen for building a production order. The order lines live in the shared list from
 * RamState.getProduceProducts(), which other screens also change, so the list is cleared only on
 * confirmed exit or after a successful submit.
 */
public class ProduceMainActivity extends BaseActivity {

    /**
     * View fields filled by ProduceMainActivity$$ViewBinder during ButterKnife.bind and nulled
     * again on unbind.
     */
    AutofitTextView titleTv;
    LinearLayout selectProducerLl;
    TextView selectProducerTv;
    LinearLayout listNoDataLl;
    ListView produceProductLv;
    TextView addProductTv;
    TextView produceTotalAmountTv;
    TextView produceActionTv;

    /**
     * 生产单列表适配器
     */
    private CommonAdapter productAdapter;

    /**
     * Configuration rows from the queryProduceConfig response, which submitProduce searches to
     * link each order line to a configuration uid. Stays null until a successful response with a
     * non-null result.
     */
    private List<SyncSemiFinishedProduct> semiFinishedProducts;
    /**
     * Rebuilt from scratch on every submit and sent as the produceItems request parameter.
     */
    private List<SdkProduceItem> produceItems;
    /**
     * 选择生产员工
     */
    private SdkProducer selectedProducer;
    /**
     * The semiFinishedProductUid of each configuration row, in response order. These are the
     * products the add screen is given, and a null or empty list blocks adding.
     */
    private List<Long> semiFinishedUids;
    /**
     * Progress dialog for the submit request, created with the same tag that onHttpRespond later
     * puts on its LoadingEvent.
     */
    private LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produce_main);
        // Must come after setContentView, because the binder looks views up in the inflated
        // layout.
        ButterKnife.bind(this);
        titleTv.setText(R.string.produce_main);
        // Registering here lets onHttpRespond receive ApiRespondData posts, including the config
        // response requested at the end of this method.
        registerBus();

        // 生产单列表
        productAdapter = new CommonAdapter<ProduceProductVo>(this.activityRef, RamState.getProduceProducts(), R.layout.adapter_produce_product) {
            @Override
            public void convert(ViewHolder viewHolder, ProduceProductVo item, int position) {
                bindProduceItem(viewHolder, item, position);
            }

            public void bindProduceItem(ViewHolder viewHolder, ProduceProductVo item, int position) {
                viewHolder.setText(R.id.product_name_tv, item.getProduct().getName());
                viewHolder.setText(R.id.price_tv, AppConstants.currencySymbol + NumberUtils.format(item.getProduct().getSellPrice()));
                viewHolder.setText(R.id.produce_qty_tv, item.getProduceQty().toString());
            }
        };
        produceProductLv.setAdapter(productAdapter);
        produceProductLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is passed on as the index of the line to edit in the shared
                // list the adapter shows.
                ActivityNavigator.toProduceProductEdit(activityRef, position);
            }
        });
        // 请求生产单配置
        requestProduceConfig();
    }

    /**
     * Target of all three click listeners set by the view binder; the case is chosen by the
     * clicked view's id.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.select_producer_ll:// 选择生产员工
                ActivityNavigator.toProducerSelect(this.activityRef);
                break;
            case R.id.add_product_tv:// 添加商品
                // semiFinishedUids is filled only once the config response arrives. Tapping before
                // then, or after a failed or empty response, shows the empty-product message
                // instead.
                if (ListUtils.isNotEmpty(semiFinishedUids)) {
                    ActivityNavigator.toProduceProductAdd(this.activityRef, semiFinishedUids);
                } else {
                    showShortMessage(R.string.produce_product_empty);
                }
                break;
            case R.id.produce_action_tv:// 生产
                // Nothing is submitted here; the confirm screen's result comes back through
                // onActivityResult, which calls submitProduce.
                ActivityNavigator.toConfirm(this.activityRef, AndroidUtil.getString(R.string.produce_product_sure_commit));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选择生产员工
        if (requestCode == 209 && resultCode == RESULT_OK) {
            // Reads the same "producer" extra that ProducerSelectActivity puts on its RESULT_OK
            // intent. The label shows the name and the number separated by a space.
            selectedProducer = (SdkProducer) data.getSerializableExtra("producer");
            if (selectedProducer != null) {
                selectProducerTv.setText(selectedProducer.getName() + " " + selectedProducer.getNumber());
            }
        }

        // 确认提交生产
        if (requestCode == 195 && resultCode == RESULT_OK) {
            // The confirm result's "checked" extra becomes the print flag, and it defaults to true
            // when the extra is absent.
            submitProduce(data.getBooleanExtra("checked", true));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is routed through finishWithCancel, so pending lines trigger the exit
                // warning rather than the screen closing with them still in the shared list.
                finishWithCancel();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void finishWithCancel() {
        // With lines pending, leaving needs confirmation; with an empty list the screen closes
        // straight away as cancelled.
        if (ListUtils.isNotEmpty(RamState.getProduceProducts())) {
            ConfirmDialog2 confirmDialog = ConfirmDialog2.newInstance(R.string.produce_exit_warn);
            confirmDialog.setActionListener(new BaseDialogFragment.ActionListener() {
                @Override
                public void onOpenSettings(Intent intent) {
                    RamState.getProduceProducts().clear();
                    setResult(RESULT_CANCELED);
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
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }

    }

    /**
     * Called from onResume and after a successful submit. The produce button is enabled only while
     * the list has lines, which backs up the empty check in submitProduce.
     */
    private void refreshView() {
        // 刷新列表
        if (ListUtils.isNotEmpty(RamState.getProduceProducts())) {
            listNoDataLl.setVisibility(View.GONE);
            produceProductLv.setVisibility(View.VISIBLE);
            if (productAdapter != null) {
                productAdapter.notifyDataSetChanged();
            }
            produceActionTv.setEnabled(true);
        } else {
            listNoDataLl.setVisibility(View.VISIBLE);
            produceProductLv.setVisibility(View.GONE);
            produceActionTv.setEnabled(false);
        }

        // 计算总金额
        BigDecimal produceAmount = BigDecimal.ZERO;
        // The total is the sum of sellPrice × produceQty over all lines. For example, lines at
        // 2.50 × 3 and 1.00 × 2 give 9.50, and an empty list shows zero.
        for (ProduceProductVo vo : RamState.getProduceProducts()) {
            produceAmount = produceAmount.add(vo.getProduct().getSellPrice().multiply(vo.getProduceQty()));
        }
        produceTotalAmountTv.setText(String.format(AndroidUtil.getString(R.string.produce_total_amount), AppConstants.currencySymbol + NumberUtils.format(produceAmount)));
    }

    /**
     * Called only after a successful submit. It empties the shared list, redraws, and forgets the
     * producer so the next order starts fresh.
     */
    private void resetProduceState() {
        RamState.getProduceProducts().clear();
        refreshView();
        selectedProducer = null;
        selectProducerTv.setText("");
    }

    private void requestProduceConfig() {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/product/queryProduceConfig");
        HashMap<String, Object> params = new HashMap<String, Object>(ApiUrls.CachedValues);
        ApiRequest request = new ApiRequest<SyncSemiFinishedProduct[]>(url, params, SyncSemiFinishedProduct[].class, tag + "getProduceConf");
        ManagerApp.getRequestQueue().add(request);
        // Registering the tag lets onHttpRespond accept this response; responses whose tag was
        // never added are ignored.
        addTag(tag + "getProduceConf");
        showLoadingDefault();
    }

    /**
     * Returns silently if there are no lines or the configuration has not loaded, in which case
     * the request, the loading dialog and the print job are all skipped.
     */
    private void submitProduce(boolean print) {
        if (!ListUtils.isNotEmpty(RamState.getProduceProducts())) {
            return;
        }

        if (!ListUtils.isNotEmpty(semiFinishedProducts)) {
            return;
        }

        // Each item gets a new uid, the current time and the logged-in cashier's uid. Producer
        // fields are set only when a producer was chosen.
        produceItems = new ArrayList<>();

        for (ProduceProductVo vo : RamState.getProduceProducts()) {
            SdkProduceItem produceItem = new SdkProduceItem();
            produceItem.setUid(NumberUtils.generateUid());
            produceItem.setProduceTime(DateUtil.getDateTime());
            produceItem.setCashierUid(RamState.cashierData.getLoginCashier().getUid());
            produceItem.setQuantity(vo.getProduceQty());
            if (selectedProducer != null) {
                produceItem.setOperationStaffType(SdkProduceItem.OperationStaffType.PRODUCER);
                produceItem.setProducerUid(selectedProducer.getUid());
            }

            // 关联商品对应的半成品配置
            for (SyncSemiFinishedProduct semiFinishedProduct : semiFinishedProducts) {
                if (semiFinishedProduct.getSemiFinishedProductUid().longValue() == vo.getProductUid()) {
                    produceItem.setSemiFinishedProductUid(semiFinishedProduct.getUid());
                    break;
                }
            }

            produceItems.add(produceItem);
        }


        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/product/produce");
        // params.put writes into this copy, so ApiUrls.CachedValues itself never gains
        // produceItems.
        Map<String, Object> params = new HashMap<String, Object>(ApiUrls.CachedValues);
        params.put("produceItems", produceItems);
        ApiRequest request = new ApiRequest(url, params, null, tag + "produce");
        ManagerApp.getRequestQueue().add(request);
        addTag(tag + "produce");

        progressDialog = LoadingDialog.newInstance(tag + "produce", AndroidUtil.getString(R.string.produce_product_ing));
        progressDialog.show(this);
        // The print job is queued as soon as the request is sent, not after the server answers.
        // The lines are first copied into a new list, so when resetProduceState clears the shared
        // list after success, the job's list stays intact.
        if (print) {
            List<ProduceProductVo> productVoList= new ArrayList<>();
            productVoList.addAll(RamState.getProduceProducts());
            ProduceRequestEvent event = new ProduceRequestEvent(selectedProducer, productVoList);
            HardwareService.getInstance().addJob(event);
        }
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        String tag = respondData.getTag();
        // The bus is shared, so responses for requests this screen never tagged are dropped before
        // the loading indicator is touched.
        if (!tags.contains(tag)) {
            return;
        }

        dismissLoading();
        if (respondData.isSuccess()) {
            // 获取生产单配置
            if (tag.contains("getProduceConf")) {
                SyncSemiFinishedProduct[] semiFinishedProduct = (SyncSemiFinishedProduct[]) respondData.getResult();
                // A null result leaves both lists as they were, so adding products stays blocked.
                if (semiFinishedProduct != null) {
                    semiFinishedProducts = Arrays.asList(semiFinishedProduct);
                    semiFinishedUids = new ArrayList<>(semiFinishedProduct.length);
                    for (SyncSemiFinishedProduct product : semiFinishedProduct) {
                        semiFinishedUids.add(product.getSemiFinishedProductUid());
                    }
                }

            } else if (tag.contains("produce")) {
                LoadingEvent event = new LoadingEvent();
                event.setTag(tag);
                // Status 1 here and 2 in the failure branch mark the outcome on the event carrying
                // the submit tag, with the message set next.
                event.setStatus(1);
                event.setMsg(AndroidUtil.getString(R.string.produce_product_success));
                BusProvider.getInstance().post(event);

                resetProduceState();
            }
        } else if (tag.contains("produce")) {
            LoadingEvent event = new LoadingEvent();
            event.setTag(tag);
            event.setStatus(2);
            event.setMsg(respondData.getAllErrorMessage());
            BusProvider.getInstance().post(event);
        }
    }
}
