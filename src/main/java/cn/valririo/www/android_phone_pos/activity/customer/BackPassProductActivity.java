/*
 * Lets a cashier choose one of a customer's pass products, given through the intent, and either
 * remove it completely or refund part of its remaining uses. Tapping the confirm control checks an
 * authority, asking through CashierAuthDialog if needed, then opens an input screen. Its result
 * sets a pending flag that onResume turns into a tagged server request shown with a loading
 * dialog. Responses arrive on the bus in onHttpRespond, filtered by this activity's request tags;
 * they update the list, the local store, the cashier totals and an optional receipt. A
 * LoadingEvent with callback code 1 then finishes the activity.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.checkout.promotion.PromotionRule;
import app.common.util.ActivityNavigator;
import app.common.util.ViewUtil;
import app.customer.CustomerHelper;
import app.data.dao.PassProductDao;
import app.log.Logger;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import app.print.receipt.PassReceiptJob;
import app.util.DateUtil;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cn.valririo.www.android_phone_pos.activity.comm.CashierAuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.customer.v2.CustomerPassProductHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.HairRefundCustomerPassProductItem;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.service.hang.BusService;
import cn.valririo.www.view.CommonAdapter.CommonAdapter;
import cn.valririo.www.view.CommonAdapter.ViewHolder;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.ValidateCustomerPassProduct;

import com.android.volley.Request;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

public class BackPassProductActivity extends BaseActivity {

    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.pass_product_ls)
    ListView passProductLs;
    @Bind(R.id.ok_back_tv)
    TextView okBackBtn;
    @Bind(R.id.ok_buy_tv)
    TextView okBuyTv;

    /**
     * Read from the "sdkCustomer" intent extra; its uid goes into every request this screen sends.
     */
    private SdkCustomer customer;
    /**
     * 用户购买的限次商品
     */
    private List<CheckedPassProduct> passProducts;
    /**
     * Captured once, when the activity object is created, and compared with each product's memo on
     * item taps.
     */
    private String today = DateUtil.getCurrentDate();

    /**
     * selectedProduct is the list entry and selectedPassProduct is its rule; both are set together
     * on a valid tap. Requests, totals and receipts use the rule, while the result intent returns
     * the entry.
     */
    private CommonAdapter<CheckedPassProduct> adapter;
    private CheckedPassProduct selectedProduct;
    private PromotionRule selectedPassProduct;

    // 当前操作
    private boolean pendingBack = false;
    /**
     * Set in onActivityResult together with refundMoney, refundTimes and needPrint, and consumed
     * in onResume.
     */
    private boolean pendingRefund = false;
    private String refundMoney;
    private int refundTimes;
    private boolean needPrint;
    private LoadingDialog loadingDialog;

    /**
     * 退限次商品
     *
     * @param customerUid            会员UID
     * @param passProductUids        用户限次UID
     */
    private void deleteCustomerPassProduct(long customerUid, long passProductUids) {
        // The rule's expire-time value is sent as customerPassProductUid; the same value later
        // deletes the local copy.
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/passproduct/deleteCustomerPassProduct");
        // Copying into a new HashMap leaves the shared CachedValues map unchanged when the extra
        // keys are added.
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("customerUid", customerUid);
        params.put("customerPassProductUid", passProductUids);
        params.put("delCashierUid", RamState.cashierData.getLoginCashier().getUid());
        params.put("delDate", DateUtil.getCurrentDate());

        // Registering the tag lets onHttpRespond accept the response, which it matches with
        // contains("backPassProduct").
        String tag = logTag + "backPassProduct";
        Request request = new ApiRequest(url, params, null, tag);
        request.setRetryPolicy(ApiRequest.retryPolicy90sNone());
        ManagerApp.getRequestQueue().add(request);
        addRequestTag(tag);

        // The loading dialog takes the same tag that the LoadingEvent posted after the response
        // carries.
        loadingDialog = LoadingDialog.newInstance(tag, ViewUtil.getString2(R.string.refund_pass_product));
        loadingDialog.showFromActivity(this);
    }

    /**
     * The in-store and scan codes for the same wallet map to one localized name; for example
     * "posScanJdPay" and "jdpayInStore" both give the jdpay string. Any other code is returned
     * unchanged.
     */
    private String getPayMethodName(String payMethod) {
        String payMethodName = payMethod;

        if (payMethod.equals("alipayInStore")) {
            payMethodName = ManagerApp.getInstance().getString(R.string.alipay);
        } else if (payMethod.equals("wxpayInStore")) {
            payMethodName = ManagerApp.getInstance().getString(R.string.wxpay);
        } else if (payMethod.equals("jdpayInStore")) {
            payMethodName = ManagerApp.getInstance().getString(R.string.jdpay);
        } else if (payMethod.equals("posScanJdPay")) {
            payMethodName = ManagerApp.getInstance().getString(R.string.jdpay);
        } else if (payMethod.equals("clientScanAliPay")) {
            payMethodName = ManagerApp.getInstance().getString(R.string.alipay);
        } else if (payMethod.equals("clientScanWxPay")) {
            payMethodName = ManagerApp.getInstance().getString(R.string.wxpay);
        } else if (payMethod.equals("clientScanJdPay")) {
            payMethodName = ManagerApp.getInstance().getString(R.string.jdpay);
        }

        return payMethodName;
    }

    /**
     * 部分退限次商品
     */
    private void refundPassProduct(long customerUid, long passProductUid, String refundMoney, int refundTimes) {
        // Sends one refund item for the selected product, with the amount parsed from the entered
        // string and a timestamp-based refund uid.
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/passProduct/refundCustomerPassProduct");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("customerUid", customerUid);
        params.put("refundDate", DateUtil.getCurrentDate());
        params.put("refundCashierUid", RamState.cashierData.getLoginCashier().getUid());

        List<HairRefundCustomerPassProductItem> items = new ArrayList<>();
        HairRefundCustomerPassProductItem item = new HairRefundCustomerPassProductItem();
        item.setCustomerPassProductUid(passProductUid);
        item.setRefundAmount(NumberUtils.parseDecimal(refundMoney));
        item.setRefundPayMethodCode(1);
        item.setRefundTimes(refundTimes);
        item.setRefundUid(NumberUtils.generateTimestampId());
        items.add(item);
        params.put("refundItems", items);

        String tag = logTag + "hairRefundPassProduct";
        Request request = new ApiRequest(url, params, null, tag);
        request.setRetryPolicy(ApiRequest.retryPolicy90sNone());
        ManagerApp.getRequestQueue().add(request);
        addRequestTag(tag);

        loadingDialog = LoadingDialog.newInstance(tag, ViewUtil.getString2(R.string.refund_pass_product));
        loadingDialog.showFromActivity(this);
    }

    @OnClick(R.id.ok_back_tv)
    public void onClick() {
        // Nothing happens without a selection from the list.
        if (selectedPassProduct == null) {
            showToastRes(R.string.select_pass_product_first);
            return;
        }

        // A cashier who already has this authority goes straight to doRefund(). Otherwise the
        // dialog asks for the same authority id, and cancelling it leaves the screen as it was.
        if (RamState.cashierData.getLoginCashier().hasAuth(1369619075620298463L)) {
            doRefund();
            return;
        }

        CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(1369619075620298463L);
        cashierAuthDialog.setCallback(new CashierAuthDialog.AuthCallback() {
            @Override
            public void onSuccess(SdkCashier verifyCashier) {
                doRefund();
            }

            @Override
            public void onCancel() {

            }
        });
        cashierAuthDialog.showFromActivity(this);
    }

    private void doRefund() {
        // In the leisure food industry the input screen gets the remaining quantity when the step
        // count is null or 1, and -1 otherwise. Other industries open the back-pass-product screen
        // with the selected rule.
        if (RamState.isLeisureFoodIndustry()) {
            if (selectedPassProduct.getStepCount() == null || selectedPassProduct.getStepCount() == 1) {
                ActivityNavigator.openPassProductInput(this, selectedPassProduct.getQuantityLimit());
            } else {
                ActivityNavigator.openPassProductInput(this, -1);
            }
        } else {
            ActivityNavigator.openBackPassProduct(this, selectedPassProduct);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Of the returned extras, only have2Print (true by default) is used. The delete request
        // itself waits for onResume.
        if (requestCode == 36 && resultCode == RESULT_OK) {
            // 发送退货请求
            SdkGuider singleGuider = (SdkGuider) data.getSerializableExtra("singleGuider");
            String remark = data.getStringExtra("remark");
            needPrint = data.getBooleanExtra("have2Print", true);
            pendingBack = true;
        }

        // A returned refundTimes of -1 is replaced by the full remaining quantity; for example, a
        // limit of 5 gives 5 refunded uses.
        if (requestCode == 231 && resultCode == RESULT_OK) {
            refundMoney = data.getStringExtra("refundMoney");
            refundTimes = data.getIntExtra("refundTimes", 0);

            if (refundTimes == -1) {
                refundTimes = selectedPassProduct.getQuantityLimit();
            }

            needPrint = data.getBooleanExtra("needPrint", true);
            pendingRefund = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_buy_or_back_pass_product);
        ButterKnife.bind(this);
        // Registers with the bus so the @Subscribe methods below receive responses and loading
        // events.
        registerBus();

        customer = (SdkCustomer) getIntent().getSerializableExtra("sdkCustomer");
        passProducts = (List<CheckedPassProduct>) getIntent().getSerializableExtra("passProducts");
        titleTv.setText(R.string.refund_pass_product);
        // The buy control is hidden because this screen only refunds.
        okBuyTv.setVisibility(View.GONE);

        initAdapter();
        passProductLs.setAdapter(adapter);
        passProductLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckedPassProduct checkedPassProduct = passProducts.get(position);

                PromotionRule passProduct = checkedPassProduct.getPassProduct();
                String memo = passProduct.getMemo();
                // A product is selectable only when its mode is not 0, its quantity limit is above
                // 0, and its memo is empty or not before today in string order. A memo equal to
                // today's date string still counts as valid. Otherwise the first failed check
                // chooses the toast.
                if (passProduct.getMode() != 0
                        && passProduct.getQuantityLimit() > 0
                        && (StringUtil.isEmpty(memo) || (memo.compareTo(today) >= 0))) {
                    selectedProduct = checkedPassProduct;
                    selectedPassProduct = passProduct;
                    // Redrawing the list moves the check icon to the new selection.
                    adapter.notifyDataSetChanged();
                } else {
                    if (passProduct.getMode() == 0) {
                        showToastRes(R.string.pass_product_invalid);
                    } else if (passProduct.getQuantityLimit() == 0) {
                        showToastRes(R.string.pass_product_cnt_zero);
                    } else if (!StringUtil.isEmpty(memo) && memo.compareTo(today) < 0) {
                        showToastRes(R.string.pass_product_expired);
                    }
                }
            }
        });
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String tag = apiRespondData.getTag();
        // Responses for tags this activity did not register are ignored.
        if (!requestTags.contains(tag)) {
            return;
        }

        if (apiRespondData.isSuccess()) {
            // 退商品
            if (tag.contains("backPassProduct")) {
                passProducts.remove(selectedProduct);
                Logger.printChunked("ownPassProducts.size = " + passProducts.size());
                adapter.notifyDataSetChanged();

                // Refund amount = overrideAmount × quantityLimit ÷ overrideDays, to 9 decimals
                // rounded half-up, with a null limit counted as zero. For example, 100 × 3 ÷ 10
                // gives 30.000000000.
                Integer quantityLimit = selectedPassProduct.getQuantityLimit();
                BigDecimal consumeTimesBd = quantityLimit != null ?
                        new BigDecimal(quantityLimit) : BigDecimal.ZERO;
                BigDecimal overrideDaysBd = new BigDecimal(selectedPassProduct.getOverrideDays());
                BigDecimal refundAmountBd = selectedPassProduct.getOverrideAmount()
                        .multiply(consumeTimesBd).divide(overrideDaysBd, 9, BigDecimal.ROUND_HALF_UP);
                String productScope = selectedPassProduct.getProductScope();
                // productScope is recorded with the refund and also passed to getPayMethodName to
                // label the receipt.
                RamState.cashierData.refundPassProduct(refundAmountBd, productScope);

                // 打印小票
                if (needPrint) {
                    // The receipt uses a clone of the rule with days set to the remaining quantity
                    // and the base amount set to the computed refund. Guiders are cleared.
                    PromotionRule rule = selectedPassProduct.clone();
                    rule.setDays(quantityLimit);
                    rule.setBaseAmount(refundAmountBd);
                    PassReceiptJob job = new PassReceiptJob(RamState.cashierData.deepCopy(), customer, rule, getPayMethodName(productScope));
                    job.setRefund(true);
                    job.setGuiders(null);
                    BusService.getInstance().post(job);
                }

                PassProductDao passProductDao = PassProductDao.getInstance();
                // 本地数据源删除该商品。
                passProductDao.deleteByUid(selectedPassProduct.getExpireTime());
                // Only the rule is cleared. selectedProduct stays set so onLoadingEvent can return
                // it in the result.
                selectedPassProduct = null;

                LoadingEvent event = new LoadingEvent();
                event.setTag(logTag + "backPassProduct");
                event.setStatus(1);
                event.setType(0);
                event.setMsg(ViewUtil.getString2(R.string.refund_pass_product_success));
                BusProvider.getInstance().post(event);
            } else if (tag.equals(logTag + "hairRefundPassProduct")) {
                // 部分退商品
                // 商品剩余次数=商品剩余次数-退还次数
                int refundTime = refundTimes;
                // Remaining uses minus refunded uses; for example, 10 − 3 leaves 7, which is saved
                // locally through the DAO.
                int timeAfterCal = selectedPassProduct.getQuantityLimit() - refundTime;

                selectedPassProduct.setQuantityLimit(timeAfterCal);
                PassProductDao passProductDao = PassProductDao.getInstance();
                passProductDao.update(selectedPassProduct);

                // 退后的商品列表
                List<PromotionRule> passProductsAfterCal = new ArrayList<>(passProducts.size());
                for (CheckedPassProduct checkedPassProduct : passProducts) {
                    passProductsAfterCal.add(checkedPassProduct.getPassProduct());
                }
                // Remaining products are revalidated on the server only when CustomerHelper finds
                // valid uids; otherwise the refund finishes at once. The validation tag is
                // registered so its response passes the filter above.
                List<Long> validatePassProductUids = CustomerHelper.collectValidPassProductUids(passProductsAfterCal);

                if (ListUtils.isNotEmpty(validatePassProductUids)) {
                    CustomerHelper.validateCustomerPassProducts(logTag, customer.getUid(), validatePassProductUids);
                    addRequestTag(logTag + "VALIDATE_CUSTOMER_PASS_PRODUCT");
                } else {
                    finishRefund();
                }
            } else if (tag.equals(logTag + "VALIDATE_CUSTOMER_PASS_PRODUCT")) {
                ValidateCustomerPassProduct[] validateCustomerPassProducts = (ValidateCustomerPassProduct[]) apiRespondData.getResult();

                // 更新可用次数
                for (CheckedPassProduct checkedPassProduct : passProducts) {
                    PromotionRule passProduct = checkedPassProduct.getPassProduct();
                    Integer maxTimes = passProduct.getMaxTimes();
                    // Products with maxTimes 0 are skipped. The others take canUse, the count
                    // start time and the use count from the first response entry whose customer
                    // pass product uid equals the rule's expire-time value.
                    if (maxTimes.intValue() == 0) {
                        continue;
                    }
                    // 找到对应的用户购买限次商品
                    for (ValidateCustomerPassProduct validateCustomerPassProduct : validateCustomerPassProducts) {
                        if (validateCustomerPassProduct.getCustomerPassproductUid() == passProduct.getExpireTime()) {
                            checkedPassProduct.setCanUse(validateCustomerPassProduct.getCanUse());
                            checkedPassProduct.setCountStartTime(validateCustomerPassProduct.getCountStartTime());
                            checkedPassProduct.setUseTimesFromCountStartTime(validateCustomerPassProduct.getUseTimesFromCountStartTime());
                            break;
                        }
                    }
                }

                finishRefund();
            }
        } else {
            // A failed delete is reported under the delete tag. Refund and validation failures are
            // reported under the refund tag.
            LoadingEvent event = new LoadingEvent();
            event.setTag(tag.contains("backPassProduct") ? logTag + "backPassProduct" : logTag + "hairRefundPassProduct");
            event.setStatus(2);
            event.setType(0);
            event.setMsg(apiRespondData.getAllErrorMessage());
            BusProvider.getInstance().post(event);
        }
    }

    private void finishRefund() {
        // Reached directly or after validation; redraws the list and posts the updated list on the
        // bus.
        adapter.notifyDataSetChanged();

        CustomerEvent customerEvent = new CustomerEvent();
        customerEvent.setType(8);
        customerEvent.setPassProducts(passProducts);
        BusProvider.getInstance().post(customerEvent);
        // The cashier totals get the entered refund money with a null scope, unlike a full
        // removal, which passes productScope.
        RamState.cashierData.refundPassProduct(NumberUtils.parseDecimal(refundMoney), null);

        // 打印退款小票
        if (needPrint) {
            // The receipt uses a clone of the rule with days set to the refunded uses, the base
            // amount set to the entered money and a fixed cash label as the payment name.
            PromotionRule rule = selectedPassProduct.clone();
            rule.setDays(refundTimes);
            rule.setBaseAmount(NumberUtils.parseDecimal(refundMoney));

            PassReceiptJob job = new PassReceiptJob(RamState.cashierData.deepCopy(), customer, rule, "现金");
            job.setRefund(true);
            BusService.getInstance().post(job);
        }

        selectedPassProduct = null;

        LoadingEvent event = new LoadingEvent();
        event.setTag(logTag + "hairRefundPassProduct");
        event.setStatus(1);
        event.setType(0);
        event.setMsg(ViewUtil.getString2(R.string.refund_pass_product_success));
        BusProvider.getInstance().post(event);
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        // There is no tag check here; any LoadingEvent with callback code 1 ends the activity.
        Logger.printChunked("BackPassProductActivity onLoadingEvent");
        // 退商品成功返回
        if (loadingEvent.getCallBackCode() == 1) {
            Logger.printChunked("BackPassProductActivity RESULT_OK");
            Intent i = new Intent();
            // The selected list entry is returned under the "passProducts" extra.
            i.putExtra("passProducts", selectedProduct);
            setResult(RESULT_OK, i);
            finish();
        }
    }

    private void initAdapter() {
        adapter = new CommonAdapter<CheckedPassProduct>(activeInstance, passProducts, R.layout.adapter_pass_product_buy_or_back) {
            @Override
            public void convert(ViewHolder holder, CheckedPassProduct checkedPassProduct, int position) {
                PromotionRule passProduct = checkedPassProduct.getPassProduct();
                CustomerPassProductHelper.bindPassProductItem(activeInstance, holder, passProduct);

                // The check icon compares rule references, so only the exact object stored in
                // selectedPassProduct shows as checked.
                holder.setSelect(R.id.check_iv, passProduct == selectedPassProduct);
                holder.setText(R.id.original_price_tv, getString(R.string.original_price)
                        + AppConstants.currencySymbol + passProduct.getOverrideAmount());
                // The original price is shown with the currency symbol, and the regular price view
                // is hidden.
                holder.setVisible(R.id.price_tv, View.GONE);
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Requests start here, once the activity has resumed after the input screen returns. Each
        // flag is cleared before its request so a later resume does not send it again, and only
        // one of the two runs per resume.
        if (pendingBack) {
            // 退货
            pendingBack = false;
            deleteCustomerPassProduct(customer.getUid(), selectedPassProduct.getExpireTime());
        } else if (pendingRefund) {
            pendingRefund = false;
            refundPassProduct(customer.getUid(), selectedPassProduct.getExpireTime(), refundMoney, refundTimes);
        }
    }
}
