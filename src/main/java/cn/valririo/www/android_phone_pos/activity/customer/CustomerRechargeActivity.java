/*
 * Lets the cashier top up a customer's stored balance, or refund it, optionally matched to a
 * charge rule that adds a gift amount or a gift shopping card. Rules are loaded from the local
 * database on first focus. The cashier either types an amount on the number keyboard or, in
 * auto-order mode, taps a rule, and both paths open a pay-info screen whose result leads to
 * submitRecharge and then doRecharge. Replies come back on the event bus, tagged with logTag plus
 * customerRecharge, and on success updateCustomerMoney adjusts cashier totals, queues a receipt
 * and raises the local balance. A closing loading event then returns the updated customer and
 * cards to the caller, while rechargeId identifies one attempt and is regenerated whenever the
 * amount changes or an attempt fails.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.common.Defaults;
import app.common.util.ActivityNavigator;
import app.common.util.ViewUtil;
import app.customer.CustomerHelper;
import app.customer.OnlinePayApi;
import app.data.dao.ChargeRuleDao;
import app.data.dao.DatabaseHelper;
import app.data.dao.ShoppingCardDao;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import app.log.Logger;
import app.print.receipt.EmptyPrintJob;
import app.print.receipt.RechargeReceipt;
import app.util.DateUtil;
import app.json.JsonHelper;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cn.valririo.www.android_phone_pos.activity.OnlinePayResultHandler;
import cn.valririo.www.android_phone_pos.activity.checkout.ExtPayLauncher;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetworkErrorHandler;
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hardware.payment_equipment.PayResultData;
import cn.valririo.www.http.vo.ApiRespondData;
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

public class CustomerRechargeActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.recharge_symbol_tv)
    TextView rechargeSymbolTv;
    @Bind(R.id.money_tv)
    TextView moneyTv;
    @Bind(R.id.money_ll)
    LinearLayout moneyLl;
    @Bind(R.id.gift_name_tv)
    TextView giftNameTv;
    @Bind(R.id.gift_symbol_tv)
    TextView giftSymbolTv;
    @Bind(R.id.gift_tv)
    TextView giftTv;
    @Bind(R.id.gift_ll)
    LinearLayout giftLl;
    @Bind(R.id.manual_recharge_ll)
    LinearLayout manualRechargeLl;
    @Bind(R.id.rule_ls)
    ListView ruleLs;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;
    @Bind(R.id.no_recharge_rules_tv)
    TextView noRechargeRulesTv;

    /**
     * This is the customer passed in by the caller. Its balance is raised locally in
     * updateCustomerMoney and handed back on finish.
     */
    private SdkCustomer customer;
    /**
     * These rules are loaded in onFirstFocus. List positions match the rule list view, which
     * onItemClick and selectRuleForAmount rely on.
     */
    private List<ChargeRule> chargeRules;
    private RechargeRuleAdapter ruleAdapter;
    /**
     * Holds the rule the cashier tapped, or null. It decides the gift amount, whether a shopping
     * card reload follows, and which chargeRuleUid is sent.
     */
    private ChargeRule selectedRule;
    /**
     * This is true only while onItemClick writes the amount and gift views, so the two text
     * watchers return early instead of clearing the rule just chosen.
     */
    private boolean adapterSelect = false;
    /**
     * A value of 1 disables gift entry in onCreate.
     */
    private Integer operateWay = RamState.userOption.getCustomerRechargeToHeadquarter();
    /**
     * Stays null in auto-order mode, which is why every use is null-checked.
     */
    private NumberKeyboardFragment dialogFragment;
    /**
     * This id is sent as uid and as paymentId. It is only ever assigned by generateTimestampId, so
     * until the first edit, rule tap or failure it keeps the default zero.
     */
    private long rechargeId;
    /**
     * Set when a request is built, and later printed on the receipt.
     */
    private String submitTime = null;
    private List<SdkShoppingCard> shoppingCardList;
    /**
     * A non-null value turns the screen into a refund: a different title, a prefilled amount,
     * rechargeType 1 and refund receipt mode.
     */
    private String refundMoney;
    private SdkCustomerPayMethod sdkCustomerPayMethod;
    private List<SdkGuider> sdkGuiders;
    /**
     * Taken from the pay-info result, where it defaults to true.
     */
    private boolean printReceipt;
    private OnlinePayResultHandler onlinePayResultHandler;
    /**
     * The amount string of the attempt in progress, kept so that retryQuery can resend it together
     * with authCode.
     */
    private String rechargeMoney = null;
    private String authCode = null;

    /**
     * 查询合适的充值规则
     *
     * @param isFix        true：不管充值金额是多少，list中都有规则。false：只有匹配充值金额的规则
     * @param rechargeMoney 充值金额
     * @param giftMoney     赠送金额
     */
    private List<ChargeRule> queryChargeRules(boolean isFix, BigDecimal rechargeMoney, BigDecimal giftMoney) {
        List<ChargeRule> chargeRules = new ArrayList<>();
        // Any non-zero gift amount returns an empty list without querying the database.
        if (!NumberUtils.isZero(giftMoney)) {
            return chargeRules;
        }

        ChargeRuleDao chargeRuleDao = ChargeRuleDao.getInstance();
        String sql;
        String[] args;
        // The category uid comes from the attached category object, or else from the customer's
        // stored uid. With neither it stays 0, and then only rules whose customerCategoryUid is 0
        // match.
        SdkCustomerCategory sdkCustomerCategory = customer.getSdkCustomerCategory();
        long categoryUid = 0;
        if (sdkCustomerCategory != null) {
            categoryUid = customer.getSdkCustomerCategory().getUid();
        } else if (customer.getCustomerCategoryUid() != 0) {
            categoryUid = customer.getCustomerCategoryUid();
        }

        //查询是否同时满足条件的充值规则
        if (isFix || rechargeMoney.compareTo(BigDecimal.ZERO) == 0) {
            sql = "(expiredDate IS NULL OR expiredDate>=?) AND cr.enable=1 AND cr.chargeType=? AND (cr.customerCategoryUid=0 OR cr.customerCategoryUid=?)";
            args = new String[]{DateUtil.getNowDateTime(), "0", categoryUid + ""};
        } else {
            String rechargeMoneyStr = NumberUtils.formatDefault(rechargeMoney);
            // Otherwise only rules whose threshold is at most the amount qualify. For example, an
            // amount of 150 keeps rules requiring 100 and 50 but not one requiring 200.
            sql = "(expiredDate IS NULL OR expiredDate>=?) AND cr.requireAmount<=? AND cr.enable=1 AND cr.chargeType=? AND (cr.customerCategoryUid=0 OR cr.customerCategoryUid=?)";
            args = new String[]{DateUtil.getNowDateTime(), rechargeMoneyStr, "0", categoryUid + ""};
        }

        // Sorting by requireAmount in descending order puts the highest threshold first.
        // selectRuleForAmount depends on this when it takes the first qualifying rule.
        Cursor cursor = DatabaseHelper.getDatabase().query("chargerule AS cr", null, sql, args, null, null, "requireAmount DESC");
        Logger.debug("cursor = " + cursor.getCount());
        chargeRules = chargeRuleDao.fromCursor(cursor);

        return chargeRules;
    }

    /**
     * Replaces sdkCustomerPayMethod with the cached pay method whose code matches the returned
     * payment. A null payment, or no match, leaves the current method unchanged.
     */
    private void findPayMethod(SdkTicketPayment sdkTicketPayment) {
        if (sdkTicketPayment != null) {
            int code = sdkTicketPayment.getPayMethodCode();
            for (SdkCustomerPayMethod item : RamState.payMethods) {
                if (code == item.getCode().intValue()) {
                    sdkCustomerPayMethod = item;
                    Logger.log("dev", " sdkCustomerPayMethod name = " + sdkCustomerPayMethod.getName());
                    return;
                }
            }
        }
    }

    /**
     * Runs once the recharge reply is confirmed. A rule with giftType 1 first needs the customer's
     * shopping cards refetched, and its success message is posted later from the getShoppingCard
     * branch of onHttpRespond. Any other case updates the balance now, using the cards already
     * held.
     */
    private void onSuccess(String tag) {
        if (selectedRule != null && selectedRule.getGiftType().intValue() == 1) {
            String callBackType = logTag + "getShoppingCard";
            CustomerHelper.queryShoppingCards(customer.getUid(), callBackType);
            addRequestTag(callBackType);
        } else {
            updateCustomerMoney(shoppingCardList);
            // In refund mode the refund message is chosen instead of the recharge message.
            int tips = (refundMoney != null) ? R.string.customer_refund_success : R.string.customer_recharge_success;
            onlinePayResultHandler.postSuccess(tag, tips);
        }
    }

    @Override
    protected boolean onFirstFocus() {
        // 查询规则
        boolean isFix = AppSettings.autoOrderEnabled;
        // Both amounts are zero here, so the query skips the requireAmount filter whatever isFix
        // is, and the list shows every applicable rule.
        chargeRules = queryChargeRules(isFix, BigDecimal.ZERO, BigDecimal.ZERO);
        ruleAdapter = new RechargeRuleAdapter(chargeRules, ruleLs, activeInstance);
        ruleLs.setAdapter(ruleAdapter);

        // The empty-rules label is shown only in auto-order mode, where rules are the only way to
        // pick an amount.
        if (AppSettings.autoOrderEnabled) {
            if (ListUtils.isEmpty(chargeRules)) {
                noRechargeRulesTv.setVisibility(View.VISIBLE);
            }
        }

        // 选中充值框
        moneyLl.performClick();

        return super.onFirstFocus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes are matched by value, and each branch reads the extras that the answering
        // screen puts into its result.
        switch (requestCode) {
            case 39:
                if (resultCode == Activity.RESULT_OK) {
                    // The pay method, guiders and print flag are stored here before submitRecharge
                    // reads them.
                    sdkCustomerPayMethod = (SdkCustomerPayMethod) data.getSerializableExtra("payType");
                    // With ticket tail enabled the whole guider list is taken. Otherwise a single
                    // guider is used, and a guider whose uid is 0 counts as none.
                    if (AppSettings.ticketTailEnabled) {
                        sdkGuiders = (List<SdkGuider>) data.getSerializableExtra("sdkGuiders");
                    } else {
                        SdkGuider guider = (SdkGuider) data.getSerializableExtra("singleGuider");
                        if (guider != null && guider.getUid() != 0) {
                            sdkGuiders = new ArrayList<>(1);
                            sdkGuiders.add(guider);
                        } else {
                            sdkGuiders = null;
                        }
                    }
                    printReceipt = data.getBooleanExtra("have2Print", true);
                    submitRecharge();
                } else {
                    // On cancel in auto-order mode, the tapped rule is handed to selectRule again
                    // and then forgotten, so the next tap starts with no chosen rule.
                    if (AppSettings.autoOrderEnabled) {
                        ruleAdapter.selectRule(selectedRule);
                        selectedRule = null;
                    }
                }
                break;
            case 220:
            case 221:
                if (resultCode == Activity.RESULT_OK) {
                    // In auto-order mode the amount is the chosen rule's formatted threshold,
                    // because moneyTv is not edited there. If no rule is selected, the previous
                    // rechargeMoney is kept.
                    if (AppSettings.autoOrderEnabled) {
                        if (selectedRule != null) {
                            rechargeMoney = NumberUtils.formatDefault(selectedRule.getRequireAmount());
                        }
                    } else {
                        rechargeMoney = moneyTv.getText().toString();
                    }

                    // The returned string becomes the auth code, so this doRecharge call skips the
                    // checkout screen and sends the payment request.
                    authCode = data.getStringExtra("data");
                    onlinePayResultHandler.pollingEnabled = true;
                    doRecharge(rechargeMoney, authCode);
                } else {
                    if (AppSettings.autoOrderEnabled) {
                        ruleAdapter.selectRule(selectedRule);
                        selectedRule = null;
                    }
                }
                break;
            case 16841:
                Logger.debug("resultCode = " + resultCode);
                // data may be null here; it is read before checking the result code.
                PayResultData payResultData = data == null ? null : (PayResultData) data.getSerializableExtra("payResultData");

                // On success the pay method is replaced from the returned ticket payment when one
                // matches. The recharge is then sent without an auth code.
                if (Activity.RESULT_OK == resultCode) {
                    showToastRes(R.string.pay_success);

                    rechargeMoney = moneyTv.getText().toString();
                    SdkTicketPayment ticketPayment = data == null ? null : (SdkTicketPayment) data.getSerializableExtra("pay_type");
                    findPayMethod(ticketPayment);
                    authCode = null;
                    onlinePayResultHandler.pollingEnabled = true;
                    doRecharge(rechargeMoney, authCode);
                } else {
                    String msg = payResultData == null ? null : payResultData.getErrorMsg();
                    if (msg != null) {
                        showToastText(msg);
                    } else {
                        showToastRes(R.string.pay_fail);
                    }
                    // A failed payment gets a fresh rechargeId, so the next attempt is not sent
                    // under the same id.
                    rechargeId = NumberUtils.generateTimestampId();
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_recharge);
        ButterKnife.bind(this);
        registerBus();
        // The caller passes in the customer, its shopping cards and, for refunds, the refund
        // amount.
        customer = (SdkCustomer) getIntent().getSerializableExtra("sdkCustomer");
        shoppingCardList = (List<SdkShoppingCard>) getIntent().getSerializableExtra("shoppingCard");
        refundMoney = getIntent().getStringExtra("refundMoney");
        // Defaults to the first pay method, so RamState.payMethods must not be empty here.
        sdkCustomerPayMethod = RamState.payMethods.get(0);

        if (refundMoney == null) {
            titleTv.setText(R.string.customer_recharge);
        } else {
            titleTv.setText(R.string.customer_refund_str);
            moneyTv.setText(refundMoney);
        }
        rechargeSymbolTv.setText(AppConstants.currencySymbol);
        giftSymbolTv.setText(AppConstants.currencySymbol);

        // operateWay is read from the user options when the activity is constructed.
        if (operateWay.intValue() == 1) {
            giftLl.setEnabled(false);
        }

        // Auto-order mode hides manual entry and creates no keyboard, which leaves dialogFragment
        // null.
        if (AppSettings.autoOrderEnabled) {
            manualRechargeLl.setVisibility(View.GONE);
        } else {
            manualRechargeLl.setVisibility(View.VISIBLE);
            dialogFragment = new NumberKeyboardFragment();
            // The keyboard's input type changes only when the cashier holds this permission.
            if (RamState.hasCashierAuth(1546936769524765052L)) {
                dialogFragment.setInputType(2);
            }
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.keyboard_fl, dialogFragment, dialogFragment.getClass().getName()).commit();
            // The keyboard action opens pay info with the typed amount, passing the inverse of the
            // ticket-tail setting and the current guiders.
            dialogFragment.setListener(new NumberKeyboardFragment.KeyboardListener() {
                @Override
                public void onKeyAction(String result) {
                    ActivityNavigator.openPayInfo(CustomerRechargeActivity.this, NumberUtils.parseDecimal(moneyTv.getText().toString()), 0, !AppSettings.ticketTailEnabled, sdkGuiders);
                }
            });

            moneyTv.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // This is skipped while onItemClick is writing the views; otherwise the rule
                    // it has just chosen would be cleared at once.
                    if (adapterSelect) {
                        return;
                    }

                    // A typed amount drops any chosen rule and resets the gift to 0. Because the
                    // gift text changes, the gift watcher below also runs.
                    giftNameTv.setText(R.string.customer_recharge_gift);
                    giftTv.setText("0");
                    if (ruleAdapter != null) {
                        selectedRule = null;
                        ruleAdapter.clearSelection();
                    }

                    String rechargeMoneyStr = moneyTv.getText().toString();
                    BigDecimal rechargeMoney = NumberUtils.parseDecimal(rechargeMoneyStr);
                    // This only repositions the list at the best matching rule; selectedRule stays
                    // null until a rule is tapped.
                    selectRuleForAmount(rechargeMoney);

                    // Any change of amount starts a new attempt id.
                    rechargeId = NumberUtils.generateTimestampId();
                }
            });

            giftTv.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (adapterSelect) {
                        return;
                    }

                    giftNameTv.setText(R.string.customer_recharge_gift);
                    if (ruleAdapter != null) {
                        selectedRule = null;
                        ruleAdapter.clearSelection();
                    }

                    String giftMoneyStr = giftTv.getText().toString();
                    BigDecimal giftMoney = NumberUtils.parseDecimal(giftMoneyStr);

                    Logger.debug("giftMoneyStr = " + giftMoneyStr);
                    Logger.debug("giftMoney = " + giftMoney);

                    // A zero gift repositions the list by the current amount, as the amount
                    // watcher does. A non-zero gift moves the list to its first row instead.
                    if (giftMoney.compareTo(BigDecimal.ZERO) == 0) {
                        BigDecimal rechargeMoney = NumberUtils.parseDecimal(moneyTv.getText().toString());
                        selectRuleForAmount(rechargeMoney);
                    } else {
                        if (chargeRules.size() > 0) {
                            ruleLs.setSelection(0);
                        }
                    }

                    rechargeId = NumberUtils.generateTimestampId();
                }
            });
        }

        ruleLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes chargeRules directly, because the adapter was built from the
                // same list.
                selectedRule = chargeRules.get(position);

                // When selectRule returns true, the amount and gift are filled from the rule while
                // the watchers are muted by adapterSelect. When it returns false, the rule is
                // cleared and both views are reset to 0.00, and those resets do fire the watchers.
                if (ruleAdapter.selectRule(selectedRule)) {
                    adapterSelect = true;
                    moneyTv.setText(NumberUtils.formatDefault(selectedRule.getRequireAmount()));
                    // giftType 0 shows the generic gift label, while any other type shows the name
                    // of the gift shopping card rule.
                    if (selectedRule.getGiftType().intValue() == 0) {
                        giftNameTv.setText(R.string.customer_recharge_gift);
                    } else {
                        giftNameTv.setText(selectedRule.getGiftShoppingCardRuleName());
                    }
                    giftTv.setText(NumberUtils.formatDefault(selectedRule.getGiftAmount()));
                    adapterSelect = false;
                } else {
                    selectedRule = null;
                    moneyTv.setText("0.00");
                    giftNameTv.setText(R.string.customer_recharge_gift);
                    giftTv.setText("0.00");
                }
                rechargeId = NumberUtils.generateTimestampId();

                if (dialogFragment != null) {
                    dialogFragment.setFirstInput(true);
                }

                // In auto-order mode, tapping a rule goes straight to pay info with the rule's
                // threshold as the amount.
                if (selectedRule != null && AppSettings.autoOrderEnabled) {
                    ActivityNavigator.openPayInfo(CustomerRechargeActivity.this, selectedRule.getRequireAmount(), 0, !AppSettings.ticketTailEnabled, sdkGuiders);
                }
            }
        });

        // onPaymentConfirmed continues in onSuccess. retryQuery turns polling off before
        // resending, so doRecharge does not open a second progress dialog for the same attempt.
        onlinePayResultHandler = new OnlinePayResultHandler(this) {
            @Override
            public void onPaymentConfirmed(String tag) {
                onSuccess(tag);
            }

            @Override
            public void retryQuery(String tag) {
                pollingEnabled = false;
                doRecharge(rechargeMoney, authCode);
            }
        };
    }

    /**
     * Marks one of the two rows as the active input and points the keyboard, when present, at its
     * text view. The other row is deselected, so only one is highlighted at a time.
     */
    @OnClick({R.id.money_ll, R.id.gift_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.money_ll:
                giftLl.setSelected(false);
                moneyLl.setSelected(true);
                giftTv.setActivated(false);
                moneyTv.setActivated(true);
                if (dialogFragment != null) {
                    dialogFragment.selectInputView(moneyTv);
                }
                break;
            case R.id.gift_ll:
                moneyLl.setSelected(false);
                giftLl.setSelected(true);
                moneyTv.setActivated(false);
                giftTv.setActivated(true);
                if (dialogFragment != null) {
                    dialogFragment.selectInputView(giftTv);
                }
                break;
        }
    }

    /**
     * 选择与充值金额匹配的赠送金额，如果没有就选择第一个
     *
     * @param rechargeMoney 充值金额
     */
    private void selectRuleForAmount(BigDecimal rechargeMoney) {
        // Because rules are sorted by requireAmount in descending order, the first rule whose
        // threshold is at or below the amount is the largest one reached. With rules 500, 200 and
        // 100, an amount of 250 stops at index 1, while an amount of 50 matches none and falls
        // back to index 0. Only the list position changes; selectedRule is not touched.
        if (chargeRules.size() > 0) {
            int selectedIndex = -1;
            for (int i = 0; i < chargeRules.size(); i++) {
                ChargeRule chargeRule = chargeRules.get(i);
                if (chargeRule.getRequireAmount().compareTo(rechargeMoney) <= 0) {
                    ruleLs.setSelection(i);
                    selectedIndex = i;
                    break;
                }
            }

            if (selectedIndex == -1) {
                ruleLs.setSelection(0);
            }
        }
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData resp) {
        String tag = resp.getTag();

        // Only replies whose tag this screen registered through addRequestTag are handled; any
        // other reply on the bus is ignored.
        if (requestTags.contains(tag)) {
            if (resp.isSuccess()) {
                // Tags are matched with contains, so any registered tag holding customerRecharge
                // lands in this branch.
                if (tag.contains("customerRecharge")) {
                    Integer payCode = sdkCustomerPayMethod.getCode();
                    // With pointExchangeEnabled, methods with code 11 or 13 or general open pay
                    // get their final status through dispatchPayStatus with mode 0. Everything
                    // else counts as complete on this reply.
                    if (AppSettings.pointExchangeEnabled &&
                            (payCode == 11
                                    || payCode == 13
                                    || sdkCustomerPayMethod.isGeneralOpenPay())) {

                        onlinePayResultHandler.dispatchPayStatus(resp, tag, 0);
                    } else {
                        onSuccess(tag);
                    }
                } else if (tag.contains("getShoppingCard")) {
                    dismissLoading();
                    // A null or empty reply gives an empty list. Otherwise, cards whose rule is no
                    // longer enabled in the local database are dropped.
                    SdkShoppingCard[] shoppingCardsRef = (SdkShoppingCard[]) resp.getResult();
                    List<SdkShoppingCard> cardList;
                    if (shoppingCardsRef == null || shoppingCardsRef.length <= 0) {
                        cardList = new ArrayList<>(0);
                    } else {
                        cardList = new ArrayList<>(shoppingCardsRef.length);
                        ShoppingCardDao shoppingCardDao = ShoppingCardDao.getInstance();
                        for (SdkShoppingCard item : shoppingCardsRef) {
                            // 只保留规则仍然启用的购物卡
                            if (shoppingCardDao.queryByCondition("uid=? AND enable=1", new String[]{"" + item.getShoppingCardRuleUid()}).size() > 0) {
                                cardList.add(item);
                            }
                        }
                    }

                    // The filtered cards are sorted and stored before the balance update, so the
                    // receipt and the returned result share one list.
                    CustomerHelper.sortShoppingCards(cardList);
                    shoppingCardList = cardList;
                    updateCustomerMoney(cardList);
                    int tips = (refundMoney != null) ? R.string.customer_refund_success : R.string.customer_recharge_success;
                    // Success is posted under the customerRecharge tag so that the progress dialog
                    // opened for the recharge receives it.
                    onlinePayResultHandler.postSuccess(logTag + "customerRecharge", tips);
                } else if (tag.equals(logTag + "onlinePayCancel")) {
                    requestTags.remove(tag);

                    // For a cancel reply without pointExchangeEnabled, a result with isPayed true
                    // posts a warning. An isPayed false or a null result posts the cancelled
                    // message.
                    if (AppSettings.pointExchangeEnabled) {
                        onlinePayResultHandler.dispatchPayStatus(resp, tag, 1);
                    } else {
                        SdkOnlinePayCancelResult cancelResult = (SdkOnlinePayCancelResult) resp.getResult();
                        Logger.debug("cancelResult = " + cancelResult);
                        if (cancelResult != null) {
                            LogService.getInstance().log("取消支付的结果：" + JsonHelper.getGson().toJson(cancelResult));
                            if (cancelResult.isPayed()) {
                                onlinePayResultHandler.postWarning(tag, ViewUtil.getString2(R.string.pay_success_already));
                            } else {
                                onlinePayResultHandler.postSuccess(tag, R.string.pay_cancel_already);
                            }
                        } else {
                            LogService.getInstance().log("取消支付的结果：" + getString(R.string.pay_cancel_already));
                            onlinePayResultHandler.postSuccess(tag, R.string.pay_cancel_already);
                        }
                    }
                }
            } else if (resp.getVolleyError() != null) {
                // On a network failure both loading views are closed. An error dialog is then
                // shown if the screen is resumed, and a toast otherwise.
                dismissLoading();
                onlinePayResultHandler.progressDialog.dismissAllowingStateLoss();
                if (resumed) {
                    BaseDialogFragment dialogFragment = NetworkErrorHandler.newInstance();
                    dialogFragment.setListener(new BaseDialogFragment.DialogListener() {
                        @Override
                        public void onOpened() {

                        }

                        @Override
                        public void onResult(Intent resultData) {

                        }

                        @Override
                        public void onCancelled() {

                        }
                    });
                    dialogFragment.showFromActivity(this);
                } else {
                    showToastRes(R.string.net_error_warning);
                }
            } else {
                // A failed card refresh is reported under the recharge tag, because that dialog is
                // the one still open. Every failure also gets a new rechargeId.
                String failTag = tag.contains("getShoppingCard") ? (logTag + "customerRecharge") : tag;
                rechargeId = NumberUtils.generateTimestampId();
                onlinePayResultHandler.postFailure(failTag, resp.getAllErrorMessage());
            }
        }
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        String tag = loadingEvent.getTag();

        // Events come from the recharge progress dialog. Callback 1 returns the updated customer
        // and cards to the caller and closes the screen. Action 1 cancels the pending request and
        // queries the payment status under the cancel tag.
        if (tag.contains("customerRecharge")) {
            if (loadingEvent.getCallBackCode() == 1) {
                Intent intent = new Intent();
                intent.putExtra("sdkCustomer", customer);
                // The list is cast to Serializable for putExtra, so the runtime list object must
                // itself be serializable.
                intent.putExtra("shoppingCard", (Serializable) shoppingCardList);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            if (loadingEvent.getActionCode() == 1) {
                ManagerApp.getRequestQueue().cancelAll(logTag + "customerRecharge");

                // A new dialog tagged for the cancel flow replaces the recharge dialog.
                onlinePayResultHandler.progressDialog = LoadingDialog.getInstance(logTag + "onlinePayCancel", ViewUtil.getString2(R.string.cancel));
                onlinePayResultHandler.progressDialog.showFromActivity(this);
                // The status is queried with the same rechargeId that the payment used.
                onlinePayResultHandler.queryPayStatus(rechargeId, sdkCustomerPayMethod.getCode());
                addRequestTag(logTag + "onlinePayCancel");
            }
        } else if (tag.equals(logTag + "onlinePayCancel")) {
            Logger.debug("TAG_ONLINE_PAY_CANCEL = " + loadingEvent);

            // Callback 1 from the cancel dialog only starts a new attempt id. Callback 4 completes
            // the recharge the way onSuccess does, but first opens a fresh progress dialog and,
            // for card gifts, shows loading while the cards reload.
            switch (loadingEvent.getCallBackCode()) {
                case 1:
                    rechargeId = NumberUtils.generateTimestampId();
                    break;
                case 4:
                    Logger.debug("selectedChargeRule = " + selectedRule);
                    // Code 1 is neither 11 nor 13, so this dialog has no cancel button.
                    showOnlinePayDialog(1);
                    if (selectedRule != null && selectedRule.getGiftType().intValue() == 1) {
                        String callBackType = logTag + "getShoppingCard";
                        CustomerHelper.queryShoppingCards(customer.getUid(), callBackType);
                        addRequestTag(callBackType);
                        showLoading();
                    } else {
                        updateCustomerMoney(shoppingCardList);
                        int tips = (refundMoney != null) ? R.string.customer_refund_success : R.string.customer_recharge_success;
                        // Posting through leftIv's queue runs the success later on the UI thread,
                        // rather than inside this bus callback.
                        leftIv.post(new Runnable() {
                            @Override
                            public void run() {

                                onlinePayResultHandler.postSuccess(logTag + "customerRecharge", tips);
                            }
                        });
                    }
                    break;
            }
        }
    }

    /**
     * Sends one recharge attempt and returns whether a request was queued. Codes 11, 13 and
     * general open pay need an auth code first; without one this opens the checkout payment screen
     * and returns false.
     */
    private boolean doRecharge(String rechargeMoney, String authCode) {
        Integer payCode = sdkCustomerPayMethod.getCode();
        if ((payCode == 11
                || payCode == 13
                || sdkCustomerPayMethod.isGeneralOpenPay())
                && StringUtil.isEmpty(authCode)) {
            ActivityNavigator.openCheckoutPayment(this, sdkCustomerPayMethod, NumberUtils.parseDecimal(rechargeMoney), false);

            return false;
        }

        String callBackType = logTag + "customerRecharge";

        // A new map is seeded from ApiUrls.CachedValues, so the shared map itself is not modified.
        Map<String, Object> extMap = new HashMap<>(ApiUrls.CachedValues);
        String giftMoney = giftTv.getText().toString();

        // 这里进行区分，没有开启小票尾时，服务下单之后传的是一个服务员 给他单独传值
        // 否则尾中数据为准 给他传值sdkSaleGuiders
        if (AppSettings.ticketTailEnabled) {
            // Each guider becomes a sale guider of type RANDOM, with append mode 0 and one
            // commission entry sourced from customer recharge. With no guiders, saleGuiderList is
            // sent as null.
            List<SdkSaleGuider> sdkSaleGuiders = null;
            if (ListUtils.isNotEmpty(sdkGuiders)) {
                sdkSaleGuiders = new ArrayList<>(sdkGuiders.size());
                for (SdkGuider guider : sdkGuiders) {
                    SdkSaleGuider sdkSaleGuider = new SdkSaleGuider();
                    sdkSaleGuider.setGuiderUid(guider.getUid());
                    sdkSaleGuider.setGuiderName(guider.getName());
                    sdkSaleGuider.setGuiderJobNumber(guider.getJobNumber());
                    sdkSaleGuider.setGuiderType(SaleGuiderType.RANDOM.toString());
                    sdkSaleGuider.setAppendMode(0);

                    SdkSchemeCommission commission = new SdkSchemeCommission();
                    commission.setGuiderType(SaleGuiderType.RANDOM.toString());
                    commission.setCommissionRuleSourceType(CommissionRuleSourceType.CUSTOMER_RECHARGE.toString());
                    ArrayList<SdkSchemeCommission> commissionList = new ArrayList<>(1);
                    commissionList.add(commission);
                    sdkSaleGuider.setSdkSchemeCommissions(commissionList);

                    sdkSaleGuiders.add(sdkSaleGuider);
                }
            }

            extMap.put("saleGuiderList", sdkSaleGuiders);
        } else {
            // Without ticket tail, only the first guider's uid is sent.
            if (ListUtils.isNotEmpty(sdkGuiders)) {
                extMap.put("guiderUid", sdkGuiders.get(0).getUid());
            }
        }

        String payMethod = sdkCustomerPayMethod.getApiName();
        // Code 13 replaces the API name with a fixed label.
        if (sdkCustomerPayMethod.getCode().intValue() == 13) {
            payMethod = "微信";
        }

        // submitTime is fixed here and later printed on the receipt.
        submitTime = DateUtil.getNowDateTime();
        extMap.put("customerUid", customer.getUid());
        extMap.put("rechargeMoney", rechargeMoney);
        extMap.put("giftMoney", giftMoney);
        extMap.put("cashierUid", RamState.cashierData.getLoginCashier().getUid());
        extMap.put("payMethod", payMethod);
        extMap.put("datetime", submitTime);
        // A missing rule is sent as chargeRuleUid 0.
        extMap.put("chargeRuleUid", selectedRule == null ? 0L : selectedRule.getUid());
        // rechargeId doubles as paymentId below, so a resend of the same attempt reuses it.
        extMap.put("uid", rechargeId);
        extMap.put("payMethodCode", payCode);
        // rechargeType 1 marks a refund, and 0 marks a normal recharge.
        if (refundMoney == null) {
            extMap.put("rechargeType", 0);
        } else {
            extMap.put("rechargeType", 1);
        }
        extMap.put("rechargeChannelCode", SdkCustomerPayMethod.getRechargeChannelCode());

        // Online methods send a payment request that carries the recharge data as JSON extraData.
        // Other methods post the recharge data directly.
        if (payCode == 11
                || payCode == 13
                || sdkCustomerPayMethod.isGeneralOpenPay()) {
            if (!AppSettings.pointExchangeEnabled) {
                String payName = sdkCustomerPayMethod.getName();

                Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
                String paymentId = "" + rechargeId;
                params.put("totalAmount", rechargeMoney);
                params.put("paymentId", paymentId);
                params.put("paymethod", payName);
                params.put("code", authCode);

                String extraData = JsonHelper.getGson().toJson(extMap);
                params.put("extraData", extraData);
                params.put("businessType", "customerrecharge");
                if (RamState.cashierData != null
                        && RamState.cashierData.getLoginCashier() != null) {
                    params.put("cashierNumber", RamState.cashierData.getLoginCashier().getJobNumber());
                }

                String url = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "pos/v1/UnifiedPayment/PosScanClient");
                Logger.debug("DDDDDD url = " + url);
                ApiRequest request = new ApiRequest(url, params, null, callBackType);
                request.setRetryPolicy(ApiRequest.retryPolicy10s17());
                ManagerApp.getRequestQueue().add(request);
            } else {
                String extraData = JsonHelper.getGson().toJson(extMap);
                DefaultRetryPolicy policy = ApiRequest.onlinePayRetryPolicy();
                // With pointExchangeEnabled, the payment goes through OnlinePayApi using the
                // online-pay retry policy.
                OnlinePayApi.payOnlineWithExtra(rechargeId, authCode, NumberUtils.parseDecimal(rechargeMoney), payCode, null, "customerrecharge", extraData, callBackType, policy);
            }
        } else {
            // Offline methods post extMap itself to the recharge endpoint.
            String url = ApiUrls.buildApiUrl("auth/pad/customer/recharge/");
            Logger.debug("DDDDDD url = " + url);
            ApiRequest request = new ApiRequest(url, extMap, null, callBackType);
            request.setRetryPolicy(ApiRequest.retryPolicy60sTwice());
            ManagerApp.getRequestQueue().add(request);
        }
        // Registering the tag lets onHttpRespond accept the reply when it arrives on the bus.
        addRequestTag(callBackType);

        // The progress dialog is shown only while polling is on. retryQuery turns polling off, so
        // a resend keeps the dialog that is already open.
        if (onlinePayResultHandler.pollingEnabled) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showOnlinePayDialog(payCode);
                }
            });
        }

        return true;
    }

    private void updateCustomerMoney(List<SdkShoppingCard> cards) {
        // Falls back to moneyTv when no amount was recorded for this attempt. The local BigDecimal
        // below shadows the field, which is why the field is read through this.
        if (rechargeMoney == null) {
            rechargeMoney = moneyTv.getText().toString();
        }

        BigDecimal rechargeMoney = NumberUtils.parseDecimal(this.rechargeMoney);
        BigDecimal giftMoney;
        // The gift comes from the chosen rule when there is one, and from the gift view otherwise.
        if (selectedRule == null) {
            giftMoney = NumberUtils.parseDecimal(giftTv.getText().toString());
        } else {
            giftMoney = selectedRule.getGiftAmount();
        }


        // 充值、赠送均计入收银员的收银金额总额
        RamState.cashierData.chargeCustomerMoney(rechargeMoney, giftMoney, sdkCustomerPayMethod);

        // 打印小票
        try {
            // The clone is taken before the balance is raised below, so the receipt shows the
            // balance before the recharge.
            SdkCustomer customerBeforeRecharge = (SdkCustomer) customer.clone();
            if (printReceipt) {
                RechargeReceipt receipt = new RechargeReceipt(RamState.cashierData, customerBeforeRecharge, customerBeforeRecharge.getMoney(), rechargeMoney, giftMoney, submitTime);
                receipt.setGuiders(sdkGuiders);
                receipt.setChargeRule(selectedRule);
                receipt.setShoppingCards(cards);
                receipt.setPayType(sdkCustomerPayMethod.getDisplayName());
                if (refundMoney == null) {
                    receipt.setMode(0);
                } else {
                    receipt.setMode(1);
                }
                BusService.getInstance().addJob(receipt);
            } else {
                // When no receipt is printed, code 1 still queues an empty print job.
                if (sdkCustomerPayMethod.getCode().intValue() == 1) {
                    EmptyPrintJob emptyPrintJob = EmptyPrintJob.getInstance();
                    BusService.getInstance().addJob(emptyPrintJob);
                }
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // 更新客户充值金额
        BigDecimal customerMoney = customer.getMoney().add(rechargeMoney);
        if (selectedRule == null) {
            customerMoney = customerMoney.add(giftMoney);
        } else {
            if (selectedRule.getGiftType().intValue() == 0) {
                customerMoney = customerMoney.add(giftMoney);
            }
        }
        customer.setMoney(customerMoney);

        BigDecimal recharge = NumberUtils.parseDecimal(this.rechargeMoney);
        CustomerHelper.callThirdPayment(recharge, sdkCustomerPayMethod, rechargeId, "会员充值");
    }

    /**
     * Reads the amount from moneyTv; a zero amount shows a prompt and sends nothing.
     */
    private void submitRecharge() {
        rechargeMoney = moneyTv.getText().toString();
        BigDecimal rechargeMoney = NumberUtils.parseDecimal(this.rechargeMoney);
        //充值金额不能为0
        if (rechargeMoney.compareTo(BigDecimal.ZERO) != 0) {
            Integer payCode = sdkCustomerPayMethod.getCode();
            // The external launcher is used only when the pay method matches these codes and
            // Defaults.ALIAS_FALSE_FLAG is also true. Otherwise the recharge goes through
            // doRecharge with no auth code, which for online methods opens the checkout screen
            // first.
            if (((payCode == 3 && !AppSettings.appName.equals("sunmi"))
                    || RamState.rechargeExcludedCodes.contains(payCode))
                    && Defaults.ALIAS_FALSE_FLAG) {
                if (ensureLoggedIn()) {
                    ExtPayLauncher.startPayment(this, rechargeId, rechargeMoney, sdkCustomerPayMethod, null, null, 16845);
                }
            } else {
                authCode = null;
                onlinePayResultHandler.pollingEnabled = true;
                doRecharge(this.rechargeMoney, null);
            }
        } else {
            showToastRes(R.string.input_recharge_money);
        }
    }

    /**
     * Opens the progress dialog under the customerRecharge tag so that its events reach
     * onLoadingEvent. Only codes 11 and 13 get a cancel button, and the title follows refund or
     * recharge mode.
     */
    private void showOnlinePayDialog(int payCode) {
        int showCancelButton = 0;
        if (payCode == 11
                || payCode == 13) {
            showCancelButton = 1;
        }
        String loadingTips = ViewUtil.getString2(R.string.customer_recharge);
        if (refundMoney != null) {
            loadingTips = ViewUtil.getString2(R.string.customer_refund_str);
        }

        onlinePayResultHandler.progressDialog = LoadingDialog.getInstance(logTag + "customerRecharge", loadingTips, showCancelButton, 10);
        onlinePayResultHandler.progressDialog.showFromActivity(this);
    }
}
