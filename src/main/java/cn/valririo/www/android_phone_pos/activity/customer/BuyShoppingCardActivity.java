/*
 * Lets a cashier pick a charge rule (an amount to pay plus a gift amount) for a customer, take
 * payment for it, and return the customer's updated shopping cards. Charge rules are read from the
 * local database on first focus, and tapping a row selects or clears a rule and mints a fresh
 * paymentId. Confirm opens a pay-info screen; its result sets payMethod, guiders and needPrint,
 * then either launches an external payment device or calls submitRecharge, which posts a direct
 * recharge or an online-payment request tagged customerRecharge. Replies arrive on the event bus
 * in onHttpRespond: success queries shopping cards, books the money into cashier totals, queues a
 * receipt and reports through payHelper, whose loading events finish the activity with the result.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.common.Defaults;
import app.common.util.ActivityNavigator;
import app.common.util.ViewUtil;
import app.data.dao.ChargeRuleDao;
import app.data.dao.DatabaseHelper;
import app.data.dao.ShoppingCardDao;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import app.log.Logger;
import app.customer.CustomerHelper;
import app.customer.OnlinePayApi;
import app.print.receipt.EmptyPrintJob;
import app.print.receipt.RechargeReceipt;
import app.util.DateUtil;
import app.util.DeviceUtil;
import app.json.JsonHelper;
import app.util.ListUtils;
import app.util.NumberUtils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.OnlinePayResultHandler;
import cn.valririo.www.android_phone_pos.activity.checkout.ExtPayLauncher;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetworkErrorHandler;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hardware.payment_equipment.PayResultData;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.ChargeRule;
import cn.valririo.www.mo.CommissionRuleSourceType;
import cn.valririo.www.mo.SaleGuiderType;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.SdkSchemeCommission;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.service.hang.BusService;
import cn.valririo.www.service.log.LogService;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkOnlinePayCancelResult;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkTicketPayment;

import com.android.volley.DefaultRetryPolicy;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

public class BuyShoppingCardActivity extends BaseActivity {
    @Bind(R.id.card_ls)
    ListView cardLs;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.buy_tv)
    TextView buyTv;
    @Bind(R.id.confirm_ll)
    LinearLayout confirmLl;

    /**
     * Taken from the launching intent in onCreate; loadChargeRules, the recharge params and the
     * card queries all read it.
     */
    private SdkCustomer customer;
    // 可充值的List
    private List<ChargeRule> chargeRules;
    private RechargeRuleAdapter rechargeRuleAdapter;
    // 充值的List
    private List<SdkShoppingCard> shoppingCards;
    /**
     * Null when no row is selected; onClick opens payment only when it is set, and later steps
     * take their amounts from it.
     */
    private ChargeRule selectedChargeRule;

    // 结账界面返回的信息
    private boolean needPrint;
    private List<SdkGuider> guiders;
    private SdkCustomerPayMethod payMethod;

    private OnlinePayResultHandler payHelper;
    /**
     * Sent as uid and paymentId for the current attempt. It is regenerated on each row tap, after
     * a failed device payment, after a business failure reply and after callback 1 on a cancel, so
     * a resubmission after those points goes out under a new id.
     */
    private long paymentId;

    /**
     * Last scanned payment code, kept so retryQuery can resubmit with the same code; it is cleared
     * before submissions that pass no scanned code.
     */
    private String authCode = null;

    // 充值时间
    private String rechargeTime;

    /**
     * payMethod starts as the first entry of RamState.payMethods, so that list must be non-empty
     * before this activity is built; payment results replace it later.
     */
    public BuyShoppingCardActivity() {
        RamState.userOption.getCustomerRechargeToHeadquarter();
        payMethod = RamState.payMethods.get(0);
    }

    @Override
    protected boolean onFirstFocus() {
        // The adapter gets the same list instance that the row click listener indexes by position,
        // so rows and selections stay aligned.
        chargeRules = loadChargeRules();
        rechargeRuleAdapter = new RechargeRuleAdapter(chargeRules, cardLs, activeInstance);
        cardLs.setAdapter(rechargeRuleAdapter);
        return super.onFirstFocus();
    }

    /**
     * 需要条件加载
     *
     * @return 已经加载好的List
     */
    private List<ChargeRule> loadChargeRules() {
        List<ChargeRule> chargeRules = new ArrayList<>();

        ChargeRuleDao chargeRuleDao = ChargeRuleDao.getInstance();

        // 查询条件
        // 客户品类
        SdkCustomerCategory sdkCustomerCategory = customer.getSdkCustomerCategory();
        // 0 means no category, and the query then matches only rules whose customerCategoryUid is
        // 0. A category object takes precedence over the bare uid field.
        long categoryUid = 0;
        if (sdkCustomerCategory != null) {
            categoryUid = customer.getSdkCustomerCategory().getUid();
        } else if (customer.getCustomerCategoryUid() != 0) {
            categoryUid = customer.getCustomerCategoryUid();
        }
        // Keeps rules that have no expiry or have not yet expired, are enabled, have chargeType 1,
        // and are either for category 0 or for this customer's category. Rows are ordered largest
        // requireAmount first, which is the order they appear in the list.
        Cursor cursor = DatabaseHelper.getDatabase()
                .query("chargerule AS cr", null,
                        "(expiredDate IS NULL OR expiredDate>=?) AND cr.enable=1 AND cr.chargeType=? AND (cr.customerCategoryUid=0 OR cr.customerCategoryUid=?)",
                        new String[]{DateUtil.getDateTimeStr(), "1", categoryUid + ""}, null, null, "requireAmount DESC");

        Logger.printChunked("cursor = " + cursor.getCount());
        chargeRules = chargeRuleDao.cursorToList(cursor);

        return chargeRules;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 结账界面返回
        if (requestCode == 39) {
            // On OK the returned extras replace payMethod, guiders and needPrint; any other result
            // starts nothing and leaves them as they were.
            if (resultCode == RESULT_OK) {
                payMethod = (SdkCustomerPayMethod) data.getSerializableExtra("payType");
                // With ticket tails on, the full guider list is taken. Otherwise a single guider
                // is wrapped in a one-item list, and a missing guider or one with uid 0 clears
                // guiders.
                if (AppSettings.ticketTailEnabled) {
                    guiders = (List<SdkGuider>) data.getSerializableExtra("sdkGuiders");
                } else {
                    SdkGuider sdkGuider = (SdkGuider) data.getSerializableExtra("singleGuider");
                    if (sdkGuider != null && sdkGuider.getUid() != 0) {
                        guiders = new ArrayList<>(1);
                        guiders.add(sdkGuider);
                    } else {
                        guiders = null;
                    }
                }
                // Printing defaults to on when the extra is absent.
                needPrint = data.getBooleanExtra("have2Print", true);

                // 外接支付设备支付
                Integer payMethodCode = payMethod.getCode();
                // The external device path is taken when the code is 3 and the app name differs
                // from the one compared here, or when the code is in rechargeExcludedCodes, and in
                // both cases only while the Defaults flag is true. When ensureLoggedIn fails,
                // nothing is started.
                if (((payMethodCode == 3 && !AppSettings.appName.equals("sunmi")) || RamState.rechargeExcludedCodes.contains(payMethodCode)) && Defaults.ALIAS_FALSE_FLAG) {
                    // 启动外接支付设备进行支付
                    if (ensureLoggedIn()) {
                        // 前往支付
                        ExtPayLauncher.startPayment(this, paymentId, selectedChargeRule.getRequireAmount(), payMethod, null, null, 16845);
                    }
                } else {
                    // No scanned code yet: submitRecharge opens the scan screen for codes 11, 13
                    // and general open-pay, and otherwise posts the recharge at once. Polling is
                    // switched on so the pay dialog appears.
                    authCode = null;
                    payHelper.pollingEnabled = true;
                    submitRecharge(null);
                }
            }
            return;
        }

        // 返回的付款码
        if (requestCode == 220 || requestCode == 221) {
            // A scanned payment code came back under either request code. It is remembered for
            // retryQuery and passed on, which makes submitRecharge post the online payment instead
            // of opening the scan screen again.
            if (resultCode == RESULT_OK) {
                String code = data.getStringExtra("data");
                authCode = code;
                payHelper.pollingEnabled = true;
                submitRecharge(code);
            }

            return;
        }

        if (requestCode == 16841) {
            Logger.printChunked("resultCode = " + resultCode);
            // Read before the result check because the failure branch shows its message.
            PayResultData payResultData = (PayResultData) data.getSerializableExtra("payResultData");

            if (resultCode == RESULT_OK) {
                showToastRes(R.string.pay_success);
                // 支付成功更新支付方式
                SdkTicketPayment sdkTicketPayment = (SdkTicketPayment) data.getSerializableExtra("pay_type");
                // 更改默认的支付方式
                applyPayMethod(sdkTicketPayment);

                // The device has already reported success, so the recharge is submitted with no
                // scanned code.
                authCode = null;
                payHelper.pollingEnabled = true;
                submitRecharge(null);
            } else {
                showToastText(payResultData.getMessage());
                paymentId = NumberUtils.generateTimestampId();//支付失败，更新单号
            }

            return;
        }
    }

    /**
     * 更改收银使用的支付方式
     *
     * @param sdkTicketPayment 支付成功返回的支付信息
     */
    private void applyPayMethod(SdkTicketPayment sdkTicketPayment) {
        // A null argument keeps the current method. The loop does not stop at a match, so when
        // several methods share the code the last one in RamState.payMethods wins.
        if (sdkTicketPayment != null) {
            int payCode = sdkTicketPayment.getPayMethodCode();
            List<SdkCustomerPayMethod> payMethods = RamState.payMethods;
            for (SdkCustomerPayMethod sdkCustomerPayMethod : payMethods) {
                if (payCode == sdkCustomerPayMethod.getCode().intValue()) {
                    payMethod = sdkCustomerPayMethod;
                    Logger.error("chl", " sdkCustomerPayMethod name = " + payMethod.getName());
                }
            }
        }
    }

    @OnClick(R.id.confirm_ll)
    public void onClick() {
        // With no rule selected, only a toast is shown. Rapid repeat taps are dropped before the
        // pay-info screen opens with the rule's amount and current guiders; the fourth argument is
        // true when ticket tails are off.
        if (selectedChargeRule != null) {
            if (DeviceUtil.isFastClick()) {
                return;
            }

            ActivityNavigator.openPayInfo(this, selectedChargeRule.getRequireAmount(), 2, !AppSettings.ticketTailEnabled, guiders);
        } else {
            showToastRes(R.string.select_shopping_card_first);
        }
    }

    private void showPayDialog(int payStatus) {
        // Codes 11 and 13 give type 1 and every other code keeps 0; for example, payStatus 13
        // gives 1 and 3 gives 0.
        int type = 0;
        switch (payStatus) {
            case 11:
            case 13: {
                type = 1;
            }
        }
        String content = ViewUtil.getString2(R.string.customer_recharge);

        // The dialog is stored on payHelper so the handlers and the network-error path can dismiss
        // it. Its tag contains customerRecharge, the string onLoadingEvent checks for.
        payHelper.progressDialog = LoadingDialog.newPayInstance(logTag + "customerRecharge", content, type, 10);
        payHelper.progressDialog.showFromActivity(this);
    }

    /**
     * @param authCode 付款码
     * @return 是否已提交充值请求
     */
    private boolean submitRecharge(final String authCode) {
        // Codes 11, 13 and general open-pay methods need a scanned code. Without one, the checkout
        // payment screen opens and nothing is posted, which is what the false return signals.
        Integer payCode = payMethod.getCode();
        if ((payCode == 11 || payCode == 13 || payMethod.isGeneralOpenPay()) && authCode == null) {
            // 前往支付
            ActivityNavigator.openCheckoutPayment(this, payMethod, selectedChargeRule.getRequireAmount(), false);
            return false;
        }

        String tag = logTag + "customerRecharge";
        // Copying the cached values means the additions below leave ApiUrls.CachedValues itself
        // unchanged.
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);

        String rechargeMoney = NumberUtils.formatDefault(selectedChargeRule.getRequireAmount());
        String giftMoney = NumberUtils.formatDefault(selectedChargeRule.getGiftAmount());
        // With ticket tails, each guider becomes a sale guider with one commission entry for
        // shopping-card recharge, and saleGuiderList is null when there are no guiders. Without
        // ticket tails, only the first guider's uid is sent, and only when a guider exists.
        if (AppSettings.ticketTailEnabled) {
            List<SdkSaleGuider> sdkSaleGuiders = null;
            if (ListUtils.isNotEmpty(guiders)) {
                sdkSaleGuiders = new ArrayList<>(guiders.size());
                for (SdkGuider guider : guiders) {
                    SdkSaleGuider sdkSaleGuider = new SdkSaleGuider();
                    sdkSaleGuider.setGuiderUid(guider.getUid());
                    sdkSaleGuider.setGuiderName(guider.getName());
                    sdkSaleGuider.setGuiderJobNumber(guider.getJobNumber());
                    sdkSaleGuider.setGuiderType(SaleGuiderType.RANDOM.toString());
                    sdkSaleGuider.setAppendMode(0);
                    SdkSchemeCommission commission = new SdkSchemeCommission();
                    commission.setGuiderType(SaleGuiderType.RANDOM.toString());
                    commission.setCommissionRuleSourceType(CommissionRuleSourceType.SHOPPINGCARD_RECHARGE.toString());
                    ArrayList<SdkSchemeCommission> sdkSchemeCommissions = new ArrayList<>(1);
                    sdkSchemeCommissions.add(commission);
                    sdkSaleGuider.setSdkSchemeCommissions(sdkSchemeCommissions);
                    sdkSaleGuiders.add(sdkSaleGuider);
                }
            }
            params.put("saleGuiderList", sdkSaleGuiders);
        } else if (ListUtils.isNotEmpty(guiders)) {
            params.put("guiderUid", guiders.get(0).getUid());
        }
        String apiName = payMethod.getApiName();
        // For code 13 the API name from the pay method is replaced by a fixed name.
        if (payMethod.getCode() == 13) {
            apiName = "微信";
        }
        // Stamped on every submission, so a resubmission carries a new time that the receipt later
        // prints.
        rechargeTime = DateUtil.getDateTimeStr();
        params.put("customerUid", customer.getUid());
        params.put("rechargeMoney", rechargeMoney);
        params.put("giftMoney", giftMoney);
        params.put("cashierUid", RamState.cashierData.getLoginCashier().getUid());
        params.put("payMethod", apiName);
        params.put("datetime", rechargeTime);

        params.put("chargeRuleUid", selectedChargeRule == null ? 0L : selectedChargeRule.getUid());

        params.put("uid", paymentId);
        params.put("payMethodCode", payCode);
        params.put("rechargeChannelCode", SdkCustomerPayMethod.getRechargeChannelCode());

        // Online codes go either to the unified scan-payment endpoint, with the recharge params
        // embedded as JSON in extraData, or, when pointExchangeEnabled is set, through
        // OnlinePayApi with a different retry policy. Other methods post the plain recharge. All
        // three share the customerRecharge tag, so onHttpRespond routes their replies the same
        // way.
        if (payCode == 11 || payCode == 13 || payMethod.isGeneralOpenPay()) {
            if (!AppSettings.pointExchangeEnabled) {
                // 充值开放支付
                String payMethodName = payMethod.getName();
                String url = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "pos/v1/UnifiedPayment/PosScanClient");
                Logger.printChunked("DDDDDD url = " + url);

                Map<String, Object> payParams = new HashMap<>(ApiUrls.CachedValues);
                // This local string shadows the field and holds the field's value as text.
                String paymentId = this.paymentId + "";
                payParams.put("totalAmount", rechargeMoney);
                payParams.put("paymentId", paymentId);
                payParams.put("paymethod", payMethodName);
                payParams.put("code", authCode);
                payParams.put("extraData", JsonHelper.getGson().toJson(params));
                payParams.put("businessType", "customerrecharge");

                CashierData cashierData = RamState.cashierData;
                // The cashier number is added only when a login cashier exists.
                if (cashierData != null && cashierData.getLoginCashier() != null) {
                    payParams.put("cashierNumber", RamState.cashierData.getLoginCashier().getJobNumber());
                }

                ApiRequest paymentRequest = new ApiRequest<>(url, payParams, null, tag);
                paymentRequest.setRetryPolicy(ApiRequest.retryPolicy30s5());

                ManagerApp.getRequestQueue().add(paymentRequest);
            } else {
                String paramsJson = JsonHelper.getGson().toJson(params);
                DefaultRetryPolicy retryPolicy = ApiRequest.retryPolicy10s17();
                OnlinePayApi.payOnlineWithExtra(paymentId, authCode, NumberUtils.parseDecimal(rechargeMoney), payCode, null, "customerrecharge", paramsJson, tag, retryPolicy);
            }
        } else {
            String url = ApiUrls.buildApiUrl("auth/pad/customer/recharge/");
            Logger.printChunked("DDDDDD url = " + url);

            ApiRequest rechargeRequest = new ApiRequest<>(url, params, null, tag);
            rechargeRequest.setRetryPolicy(ApiRequest.retryPolicy60sTwice());
            ManagerApp.getRequestQueue().add(rechargeRequest);
        }
        // onHttpRespond ignores replies whose tags were never registered, so this step is what
        // lets the reply through.
        addRequestTag(tag);
        // The pay dialog opens only while polling is on. retryQuery turns polling off before
        // resubmitting, so a retry posts again without opening another dialog.
        if (payHelper.pollingEnabled) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showPayDialog(payCode);
                }
            });
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_buy_shopping_card);
        ButterKnife.bind(this);
        registerBus();

        // 设置标题信息
        titleTv.setText(R.string.customer_detail_buy_shopping_card);

        // Must be read here, because loadChargeRules on first focus and every request after it
        // dereference the customer.
        customer = (SdkCustomer) getIntent().getSerializableExtra("sdkCustomer");

        // 列表项点击
        cardLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes chargeRules directly, matching the adapter's list. When
                // toggleSelected returns false, the selection is cleared and the amount shown
                // drops to 0.00.
                selectedChargeRule = chargeRules.get(position);
                amountTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(selectedChargeRule.getRequireAmount()));

                boolean selected = rechargeRuleAdapter.toggleSelected(selectedChargeRule);
                if (!selected) {
                    selectedChargeRule = null;
                    amountTv.setText(AppConstants.currencySymbol + "0.00");
                }

                // A new paymentId is minted on every tap, whether it selects or clears a rule.
                paymentId = NumberUtils.generateTimestampId();
            }
        });

        // 付款状态处理
        payHelper = new OnlinePayResultHandler(this) {
            @Override
            public void onPaymentConfirmed(String tag) {
                String tagGetShoppingCard = logTag + "getShoppingCard";
                // 查询充值的结果
                CustomerHelper.queryShoppingCards(customer.getUid(), tagGetShoppingCard);
                addRequestTag(tagGetShoppingCard);
            }

            @Override
            public void retryQuery(String tag) {
                pollingEnabled = false;
                submitRecharge(authCode);
            }
        };
    }

    @com.squareup.otto.Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        String tag = respondData.getTag();
        // Only replies whose tags this activity registered are handled.
        if (!requestTags.contains(tag)) {
            return;
        }

        if (respondData.isSuccess()) {
            if (tag.contains("customerRecharge")) {
                Integer payCode = payMethod.getCode();
                // With pointExchangeEnabled, the online-pay reply is a payment status and is
                // handed to payHelper with code 0 instead of starting the card query here.
                if (AppSettings.pointExchangeEnabled && (payCode == 11 || payCode == 13 || payMethod.isGeneralOpenPay())) {
                    // 开放支付的结果交给 payHelper 处理
                    payHelper.dispatchPayStatus(respondData, tag, 0);
                    return;
                }

                // 接口调用成功
                String tagGetShoppingCard = logTag + "getShoppingCard";
                // 查询充值的结果
                CustomerHelper.queryShoppingCards(customer.getUid(), tagGetShoppingCard);
                addRequestTag(tagGetShoppingCard);
            } else if (tag.contains("getShoppingCard")) {
                dismissLoading();

                // Each returned card is kept only if a local enabled shopping card row has a uid
                // equal to the card's shoppingCardRuleUid. A null or empty result gives an empty
                // list.
                SdkShoppingCard[] rechargeShoppingCards = (SdkShoppingCard[]) respondData.getResult();
                List<SdkShoppingCard> sdkShoppingCardList;
                if (rechargeShoppingCards == null || rechargeShoppingCards.length <= 0) {
                    sdkShoppingCardList = new ArrayList<>(0);
                } else {
                    sdkShoppingCardList = new ArrayList<>(rechargeShoppingCards.length);
                    List<?> shoppingCardList = null;
                    ShoppingCardDao shoppingCardDao = ShoppingCardDao.getInstance();
                    for (SdkShoppingCard sdkShoppingCard : rechargeShoppingCards) {
                        shoppingCardList = shoppingCardDao.query("uid=? AND enable=1", new String[]{sdkShoppingCard.getShoppingCardRuleUid() + ""});
                        if (shoppingCardList.size() > 0) {
                            sdkShoppingCardList.add(sdkShoppingCard);
                        }
                    }
                }

                CustomerHelper.sortShoppingCards(sdkShoppingCardList);

                shoppingCards = sdkShoppingCardList;
                // 组转收银账务
                BigDecimal rechargeMoney = selectedChargeRule.getRequireAmount();
                BigDecimal giftMoney = selectedChargeRule.getGiftAmount();
                RamState.cashierData.chargeCustomerMoney(rechargeMoney, giftMoney, payMethod);

                // 打印结账回执
                if (needPrint) {
                    // The receipt shows the customer's money as held on the customer object,
                    // together with guiders, rule, filtered cards and pay type. When not printing,
                    // code 1 still queues an empty print job.
                    RechargeReceipt rechargeReceipt = new RechargeReceipt(RamState.cashierData, customer, customer.getMoney(), rechargeMoney, giftMoney, rechargeTime);
                    rechargeReceipt.setGuiders(guiders);
                    rechargeReceipt.setChargeRule(selectedChargeRule);
                    rechargeReceipt.setShoppingCards(sdkShoppingCardList);
                    rechargeReceipt.setPayType(payMethod.getDisplayName());
                    BusService.getInstance().addJob(rechargeReceipt);
                } else if (payMethod.getCode() == 1) {
                    EmptyPrintJob emptyPrintJob = EmptyPrintJob.getInstance();
                    BusService.getInstance().addJob(emptyPrintJob);
                }

                // 调用第三方支付方式接口
                CustomerHelper.callThirdPayment(selectedChargeRule.getRequireAmount(), payMethod, paymentId, "购物卡购买");
                // The activity finishes later in onLoadingEvent, when a customerRecharge event
                // with callback code 1 arrives.
                payHelper.postSuccess(logTag + "customerRecharge", R.string.customer_recharge_success);
            } else if (tag.equals(logTag + "onlinePayCancel")) {
                // The cancel tag is removed first, so any later reply under it is ignored.
                requestTags.remove(tag);
                if (AppSettings.pointExchangeEnabled) {
                    payHelper.dispatchPayStatus(respondData, tag, 1);
                    return;
                }

                // A null result counts as cancelled; a paid result gets a warning instead of a
                // cancel confirmation.
                SdkOnlinePayCancelResult result = (SdkOnlinePayCancelResult) respondData.getResult();
                Logger.printChunked("cancelResult = " + result);

                // 如果支付成功了，提示无法直接取消
                if (result != null) {
                    LogService.getInstance().log("取消支付的结果：" + JsonHelper.getGson().toJson(result));
                    if (result.isPayed()) {
                        payHelper.postWarning(tag, ViewUtil.getString2(R.string.pay_success_already));
                    } else {
                        payHelper.postSuccess(tag, R.string.pay_cancel_already);
                    }
                } else {
                    LogService.getInstance().log("取消支付的结果：" + getString(R.string.pay_cancel_already));
                    payHelper.postSuccess(tag, R.string.pay_cancel_already);
                }
            }
        } else {
            // 网络异常
            if (respondData.getVolleyError() != null) {
                // Transport failures close both the loading and pay dialogs, then show the error
                // dialog if the screen is resumed or a toast if not. paymentId is left unchanged
                // on this path.
                dismissLoading();
                payHelper.progressDialog.dismissAllowingStateLoss();
                if (resumed) {
                    BaseDialogFragment errorDialog = NetworkErrorHandler.newInstance();
                    errorDialog.setListener(new BaseDialogFragment.DialogListener() {
                        @Override
                        public void onResult(Intent data) {

                        }

                        @Override
                        public void onOpened() {

                        }

                        @Override
                        public void onCancelled() {

                        }
                    });
                    errorDialog.showFromActivity(this);
                } else {
                    showToastRes(R.string.net_error_warning);
                }
                return;
            }

            // A failed card query is reported under the recharge tag, so payHelper treats it as a
            // failed recharge. Every business failure also mints a new paymentId.
            String failureTag = tag;
            if (tag.contains("getShoppingCard")) {
                failureTag = logTag + "customerRecharge";
            }

            paymentId = NumberUtils.generateTimestampId();
            payHelper.postFailure(failureTag, respondData.getAllErrorMessage());
        }
    }

    @com.squareup.otto.Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        String tag = event.getTag();
        // Callback 1 returns the customer and shopping cards to the caller and finishes. Action 1
        // cancels pending recharge requests, swaps in a cancel dialog, queries the pay status for
        // this paymentId and registers the cancel tag, whose reply onHttpRespond handles.
        if (tag.contains("customerRecharge")) {
            if (event.getCallBackCode() == 1) {
                Intent data = new Intent();
                data.putExtra("sdkCustomer", customer);
                data.putExtra("shoppingCard", (Serializable) shoppingCards);
                setResult(RESULT_OK, data);
                finish();
            }
            if (event.getActionCode() == 1) {
                ManagerApp.getRequestQueue().cancelAll(logTag + "customerRecharge");
                payHelper.progressDialog = LoadingDialog.newInstance(logTag + "onlinePayCancel", ViewUtil.getString2(R.string.cancel));
                payHelper.progressDialog.showFromActivity(this);
                payHelper.queryPayStatus(paymentId, payMethod.getCode());
                addRequestTag(logTag + "onlinePayCancel");
            }
        } else if (tag.equals(logTag + "onlinePayCancel")) {
            Logger.printChunked("TAG_ONLINE_PAY_CANCEL = " + event);
            // Callback 1 mints a new paymentId and 2 does nothing. Callback 4 reopens the pay
            // dialog with status 1, which showPayDialog maps to type 0, then queries the cards
            // again to resume the success path. Any other code is ignored.
            switch (event.getCallBackCode()) {
                case 1: {
                    // 重新生成 paymentId
                    paymentId = NumberUtils.generateTimestampId();
                    break;
                }
                case 2: {
                    break;
                }
                case 4: {
                    showPayDialog(1);
                    String tagGetShoppingCard = logTag + "getShoppingCard";
                    // 查询充值的结果
                    CustomerHelper.queryShoppingCards(customer.getUid(), tagGetShoppingCard);
                    addRequestTag(tagGetShoppingCard);
                    break;
                }
            }
        }
    }
}
