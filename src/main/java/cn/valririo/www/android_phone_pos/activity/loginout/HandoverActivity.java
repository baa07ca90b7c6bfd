/*
 * Shows the logged-in cashier's shift summary and carries out the handover. onCreate reads
 * RamState.cashierData, and showHandoverData turns it into six HandoverData groups with child
 * rows, shown in a list whose groups are always expanded. The OK button opens a progress dialog
 * and calls CashierHandover.handover. A LoadingEvent with callback code 1 or 4 then reaches
 * finishHandover, either directly or through an external settlement screen and onActivityResult,
 * and finishHandover logs the cashier out and closes with RESULT_OK. Print-products queues a print
 * job from a background task, and a demo account can be cleared, which finishes when an InitEvent
 * of type 6 arrives.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cart.SettingsStore;
import app.common.util.ViewUtil;
import app.customer.CashierHandover;
import app.customer.OnlinePayApi;
import app.lib.core.dao.SaleProductTable;
import app.log.Logger;
import app.print.receipt.SaleProductJob;
import app.util.DeviceUtil;
import app.util.ListUtils;
import app.util.NumberUtils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cn.valririo.www.android_phone_pos.activity.checkout.ExtPayLauncher;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog2;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hardware.payment_equipment.PayResultData;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.HandoverData;
import cn.valririo.www.mo.SdkSaleProduct;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.service.hang.BusService;
import cn.valririo.www.vo.CashierTicketPayment;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.refactor.library.SmoothCheckBox;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 收银员交班
 */
public class HandoverActivity extends BaseActivity {
    @Bind(R.id.cashier_iv)
    ImageView cashierIv;
    @Bind(R.id.back_ll)
    LinearLayout backLl;
    @Bind(R.id.name_tv)
    TextView nameTv;
    @Bind(R.id.login_time_tv)
    TextView loginTimeTv;
    /**
     * Filled by showHandoverData. Group clicks are consumed there, so the groups stay expanded.
     */
    @Bind(R.id.handover_els)
    ExpandableListView handoverEls;
    /**
     * Its checked state is read in finishHandover. It decides what is passed to logoutCashier and
     * whether the delayed close applies.
     */
    @Bind(R.id.print_scb)
    SmoothCheckBox printScb;
    @Bind(R.id.print_tv)
    TextView printTv;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.print_products_btn)
    Button printProductsBtn;

    /**
     * 交班进度框
     */
    private LoadingDialog progressDialog;

    /**
     * 当前是否正在清除账号信息中
     */
    private boolean clearingAccount = false;

    /**
     * Returns early, before any layout is set, when fromSavedState is true or when no cashier is
     * logged in. Otherwise it binds the views, registers on the event bus so onLoadingEvent and
     * onInitEvent can run, and fills the header and the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (fromSavedState) {
            return;
        }

        if (RamState.cashierData == null || RamState.cashierData.getLoginCashier() == null) {
            return;
        }

        setContentView(R.layout.activity_handover);
        ButterKnife.bind(this);
        // Registration comes after ButterKnife.bind, so an event handler that reaches
        // finishHandover and reads printScb finds it already bound.
        registerBus();

        nameTv.setText(RamState.cashierData.getLoginCashier().getName() + "(" + RamState.cashierData.getLoginCashier().getJobNumber() + ")");
        // Keeps characters 11 to 15 of the login datetime, which is the HH:mm part of a yyyy-MM-dd
        // HH:mm:ss string. The string must be at least 16 characters long, or substring throws.
        loginTimeTv.setText(RamState.cashierData.getLoginDatetime().substring(11, 16));

        // Printing is ticked by default, and the second argument turns off the check animation for
        // this first state.
        printScb.setChecked(true, false);

        showHandoverData(RamState.cashierData);
    }

    /**
     * The check runs on every resume. If the account in RamState equals the stored demo account, a
     * warning is shown whose OK result starts clearAccount. Cancelling does nothing, so the
     * warning comes back on the next resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // A null or empty stored demo account counts as no demo login, so no warning is shown.
        String demoAccount = SettingsStore.getDemoAccount();

        // 当前账号是demo账号时提示退出
        if (!TextUtils.isEmpty(demoAccount)
                && demoAccount.equals(RamState.account.getAccount())) {
            // The dialog is deferred through nameTv.post, so it is shown from a later message on
            // the UI thread rather than during onResume itself.
            nameTv.post(new Runnable() {
                @Override
                public void run() {
                    WarningDialog2 warningDialog = WarningDialog2.newInstanceByMsg(getString(R.string.demo_account_warning));
                    warningDialog.setOkText(getString(R.string.exit_demo_account));
                    warningDialog.showFromActivity(activeInstance);
                    warningDialog.setListener(new BaseDialogFragment.DialogListener() {
                        @Override
                        public void onResult(Intent intent) {
                            clearAccount();
                        }

                        @Override
                        public void onOpened() {

                        }

                        @Override
                        public void onCancelled() {

                        }
                    });
                }
            });
        }
    }

    /**
     * Takes the outcome of the handover started from the OK button. Codes 1 and 4 both continue
     * the handover. For the app name checked here, the external settlement screen is launched, and
     * onActivityResult later calls finishHandover; for any other app, finishHandover runs at once.
     * Code 2 only clears progressDialog, which lets OK and print-products be used again. The
     * event's tag is not compared with the handover tag.
     */
    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        // With no cashier data left there is nothing to log out, so the event is ignored.
        if (RamState.cashierData == null) {
            return;
        }

        int callBackCode = event.getCallBackCode();

        if (callBackCode == 1 || callBackCode == 4) {
            if (AppSettings.appName.equals("landiERP")) {
                ExtPayLauncher.startSettlement(this);
            } else {
                finishHandover();
            }
        }

        if (callBackCode == 2) {
            progressDialog = null;
        }
    }

    /**
     * Logs the cashier out through CashierHandover, passing whether printing is ticked, then
     * closes with RESULT_OK. For the app name checked here, with printing ticked, it shows a
     * printing dialog first and closes only after the delay.
     */
    private void finishHandover() {
        CashierHandover.logoutCashier(printScb.isChecked());

        // ibox打印时延迟关闭
        if (AppSettings.appName.equals("ibox") && printScb.isChecked()) {
            showLoadingRes(R.string.printing);
            // The 4000 ms delay is fixed; it does not wait for any signal from the printer before
            // dismissing the dialog and finishing.
            ManagerApp.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();

                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }, 4000);
        } else {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Handles the four views bound in the view binder, dispatched by view ID.
     */
    @OnClick({R.id.back_ll, R.id.ok_btn, R.id.print_tv, R.id.print_products_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_ll:
                // Back leaves without handing over and reports RESULT_CANCELED to the caller.
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.ok_btn:
                // Three guards block the handover: isFastClick drops double taps, isLoading (from
                // the base activity) blocks it while a loading dialog is showing, and a non-null
                // progressDialog means a handover was already started and no code 2 event has
                // cleared it yet.
                if (DeviceUtil.isFastClick() || isLoading) {
                    return;
                }

                if (progressDialog != null) {
                    return;
                }

                // The progress dialog and the handover call share one tag, built from logTag
                // followed by "handover".
                String handoverTag = logTag + "handover";
                progressDialog = LoadingDialog.newInstance(handoverTag, ViewUtil.getString2(R.string.handover_ing));
                progressDialog.showFromActivity(this);

                // The activity stays open after this call. It closes only when onLoadingEvent or
                // onActivityResult reaches finishHandover, or when the user presses back.
                CashierHandover.handover(this, null, handoverTag);
                break;
            case R.id.print_products_btn:
                // Uses the same guards as OK, so products cannot be printed while a handover
                // dialog is open.
                if (DeviceUtil.isFastClick() || isLoading) {
                    return;
                }

                if (progressDialog != null) {
                    return;
                }

                new PrintProductsTask().execute();
                break;
            case R.id.print_tv:
                // Tapping the label toggles the checkbox as if the checkbox itself had been
                // tapped.
                printScb.performClick();
                break;
            default:
                break;
        }
    }

    /**
     * 显示交班对账数据
     *
     * @param cashierData 本地最新的收银数据
     */
    private void showHandoverData(CashierData cashierData) {
        System.out.println("setCashierData data = " + cashierData);
        // Groups are added in a fixed order: receipt counts, actual turnover, all payments, cash
        // on hand, recharges, then upgrades. In each group, the sub-list becomes the children, and
        // absAmount is the base that each child's percentage circle is measured against.
        List<HandoverData> handoverDatas = new ArrayList<>(5);

        // ----------------------------------------------------------------------
        // 通用数据
        List<HandoverData> subHandoverDatas;
        HandoverData tempHandoverData;
        BigDecimal tempBigDecimal;
        // ----------------------------------------------------------------------

        // 交班信息
        // ----------------------------------------------------------------------
        // 交班信息--父节点
        HandoverData handoverDate = new HandoverData();
        subHandoverDatas = new ArrayList<>(3);
        // The group total is the store receipt count plus the online receipt count only. Returns,
        // deleted receipts and the deleted amount are shown as children but not added. For
        // example, 12 store and 3 online receipts give 15, so a child showing 2 returns fills 2 ×
        // 100 / 15 = 13.33 percent of its circle.
        int num = cashierData.getOddNum() + cashierData.getNetOddNum();
        tempBigDecimal = new BigDecimal(num);
        handoverDate.setName(ViewUtil.getString2(R.string.handover_odd));
        handoverDate.setAmount(tempBigDecimal);
        handoverDate.setAbsAmount(tempBigDecimal);
        handoverDate.setSubHandoverDatas(subHandoverDatas);

        // node 3
        tempHandoverData = new HandoverData();
        tempHandoverData.setName(ViewUtil.getString2(R.string.store));
        tempHandoverData.setAmount(new BigDecimal(cashierData.getOddNum()));
        subHandoverDatas.add(tempHandoverData);

        // node 4
        tempHandoverData = new HandoverData();
        tempHandoverData.setName(ViewUtil.getString2(R.string.estore));
        tempHandoverData.setAmount(new BigDecimal(cashierData.getNetOddNum()));
        subHandoverDatas.add(tempHandoverData);

        // node 5
        tempHandoverData = new HandoverData();
        tempHandoverData.setName(ViewUtil.getString2(R.string.return_goods));
        tempHandoverData.setAmount(new BigDecimal(cashierData.getBackOddNum()));
        subHandoverDatas.add(tempHandoverData);


        // node 6 删除单据数量
        tempHandoverData = new HandoverData();
        tempHandoverData.setName(ViewUtil.getString2(R.string.del_receipt_cnt));
        tempHandoverData.setAmount(new BigDecimal(cashierData.getDelOddNum()));
        subHandoverDatas.add(tempHandoverData);

        // node 7 删除单据总额
        tempHandoverData = new HandoverData();
        tempHandoverData.setName(ViewUtil.getString2(R.string.del_receipt_amount));
        tempHandoverData.setAmount(cashierData.getDelSaleAmount());
        subHandoverDatas.add(tempHandoverData);

        handoverDatas.add(handoverDate);
        // ----------------------------------------------------------------------

        // 实际营业额
        handoverDate = new HandoverData();
        subHandoverDatas = new ArrayList<>(4);
        // The turnover total adds five children: actual transaction amount, pass-product payments,
        // customer recharge, paid upgrades, and other income, where gift packages, prepaid cards
        // and prepayments are pooled. For example, 100 + 20 + 50 + 0 + 30 = 200, and that signed
        // sum is also used as absAmount.
        tempBigDecimal = BigDecimal.ZERO;

        handoverDate.setName(ViewUtil.getString2(R.string.business_actual_total));
        handoverDate.setSubHandoverDatas(subHandoverDatas);

        // 实际交易额
        tempHandoverData = new HandoverData();
        tempHandoverData.setName(ViewUtil.getString2(R.string.business_actual_product));
        tempHandoverData.setAmount(cashierData.getActualAmount());
        subHandoverDatas.add(tempHandoverData);
        tempBigDecimal = tempBigDecimal.add(tempHandoverData.getAmount());

        // 购票支付金额
        tempHandoverData = new HandoverData();
        tempHandoverData.setName(ViewUtil.getString2(R.string.business_actual_pass_product));
        BigDecimal buyPassProductAmount = BigDecimal.ZERO;
        List<CashierTicketPayment> buyPassProductPayments = cashierData.getBuyPassProductPayments();
        // The loop runs only when ListUtils reports the list as non-empty; otherwise the amount
        // stays zero. The same pattern applies to the other payment lists below.
        if (ListUtils.isNotEmpty(buyPassProductPayments)) {
            for (CashierTicketPayment buyPassProductPayment : buyPassProductPayments) {
                buyPassProductAmount = buyPassProductAmount.add(buyPassProductPayment.getAmount());
            }
        }
        tempHandoverData.setAmount(buyPassProductAmount);
        subHandoverDatas.add(tempHandoverData);
        tempBigDecimal = tempBigDecimal.add(buyPassProductAmount);


        // 客户充值金额
        tempHandoverData = new HandoverData();
        tempHandoverData.setName(ViewUtil.getString2(R.string.business_actual_customer_recharge));
        tempHandoverData.setAmount(cashierData.getChargeAmount());
        subHandoverDatas.add(tempHandoverData);
        tempBigDecimal = tempBigDecimal.add(tempHandoverData.getAmount());

        // 付费升级
        tempHandoverData = new HandoverData();
        // Kept in its own variable because the upgrade group at the end reuses this sum as its
        // total.
        BigDecimal customerPayUpgradePaySum = BigDecimal.ZERO;
        List<CashierTicketPayment> customerPayUpgradePayments = cashierData.getCustomerUpgradePayments();
        if (ListUtils.isNotEmpty(customerPayUpgradePayments)) {
            for (CashierTicketPayment payment : customerPayUpgradePayments) {
                customerPayUpgradePaySum = customerPayUpgradePaySum.add(payment.getAmount());
            }
        }
        tempHandoverData.setName(ViewUtil.getString2(R.string.customer_pay_upgrade));
        tempHandoverData.setAmount(customerPayUpgradePaySum);
        subHandoverDatas.add(tempHandoverData);
        tempBigDecimal = tempBigDecimal.add(tempHandoverData.getAmount());

        // 其他收款
        tempHandoverData = new HandoverData();
        tempHandoverData.setName(ViewUtil.getString2(R.string.business_actual_other));
        // The three lists below are summed into this one "other" child instead of being shown
        // separately.
        BigDecimal otherPayAmount = BigDecimal.ZERO;

        // 售卖礼包
        List<CashierTicketPayment> buyGiftPackagePayments = cashierData.getBuyGiftPackagePayments();
        if (ListUtils.isNotEmpty(buyGiftPackagePayments)) {
            for (CashierTicketPayment buyGiftPackagePayment : buyGiftPackagePayments) {
                otherPayAmount = otherPayAmount.add(buyGiftPackagePayment.getAmount());
            }
        }
        // 售卖充值卡
        List<CashierTicketPayment> prepaidCardPayments = cashierData.getPrepaidCardPayments();
        if (ListUtils.isNotEmpty(prepaidCardPayments)) {
            for (CashierTicketPayment buyPrepaidCardPayment : prepaidCardPayments) {
                otherPayAmount = otherPayAmount.add(buyPrepaidCardPayment.getAmount());
            }
        }
        // 预付款
        List<CashierTicketPayment> prepayPayment = cashierData.getPrepayPayments();
        if (ListUtils.isNotEmpty(prepayPayment)) {
            for (CashierTicketPayment buyPrepayPayment : prepayPayment) {
                otherPayAmount = otherPayAmount.add(buyPrepayPayment.getAmount());
            }
        }

        tempHandoverData.setAmount(otherPayAmount);
        subHandoverDatas.add(tempHandoverData);
        tempBigDecimal = tempBigDecimal.add(tempHandoverData.getAmount());

        handoverDate.setAmount(tempBigDecimal);
        handoverDate.setAbsAmount(tempBigDecimal);
        handoverDatas.add(handoverDate);
        // ----------------------------------------------------------------------

        // 全额数据
        // ----------------------------------------------------------------------
        // 交易额(全额--父节点)
        handoverDate = new HandoverData();
        // Each ticket payment becomes a child. A payment whose method enable value is not 0, 3 or
        // 5 is shown by display name and added to both the signed total and the sum of absolute
        // values. A payment with enable 0, 3 or 5 goes through buildPaymentData; it is shown only
        // if that returns a row, and it is never added to either total.
        subHandoverDatas = new ArrayList<>(RamState.cashierData.getCashierTicketPayments().size());
        tempBigDecimal = BigDecimal.ZERO;
        BigDecimal absAmount = BigDecimal.ZERO;

        // 显示 实际支付
        int payEnable;

        for (CashierTicketPayment ctp : RamState.cashierData.getCashierTicketPayments()) {
            payEnable = ctp.getSdkCustomerPayMethod().getEnable();

            if (payEnable != 0 && payEnable != 3 && payEnable != 5) {
                tempHandoverData = new HandoverData();
                tempHandoverData.setName(ctp.getSdkCustomerPayMethod().getDisplayName());

                int payCode = ctp.getSdkCustomerPayMethod().getCode();
                // For these six method codes, the row's amount is replaced by a sum over all
                // ticket payments. Every payment matching one of the four scan predicates is added
                // and also listed as a sub-item. For codes -10005 and -10006, payments matching
                // the corresponding sale or scan predicate are added without a sub-item.
                if (payCode == -10007 || payCode == -10001
                        || payCode == -10002 || payCode == -10005
                        || payCode == -10006 || payCode == -30001) {
                    // 合计金额
                    BigDecimal scanPayAmount = BigDecimal.ZERO;
                    List<HandoverData> subHandover = new ArrayList<>();
                    for (CashierTicketPayment payment : RamState.cashierData.getCashierTicketPayments()) {
                        SdkCustomerPayMethod payMethod = payment.getSdkCustomerPayMethod();

                        if (payMethod.isAllinPayScan() || payMethod.isUmpPayScan() || payMethod.isSxfPayScan() || payMethod.isHuiFuPayScan()) {
                            HandoverData childHandoverData = new HandoverData();
                            childHandoverData.setPayMethodCode(payMethod.getCode());
                            childHandoverData.setName(payment.getSdkCustomerPayMethod().getDisplayName());
                            childHandoverData.setAmount(payment.getAmount());
                            subHandover.add(childHandoverData);
                            scanPayAmount = scanPayAmount.add(payment.getAmount());
                        } else if ((payMethod.isOCBCSale() && payCode == -10005)
                                || (payMethod.isOCBCScan() && payCode == -10006)) {
                            scanPayAmount = scanPayAmount.add(payment.getAmount());
                        }
                    }
                    tempHandoverData.setSubHandoverDatas(subHandover);
                    // setAmount writes the merged sum into the payment object held in
                    // RamState.cashierData. The row, both totals and any later reader of that
                    // object therefore see the merged amount, not the original one.
                    ctp.setAmount(scanPayAmount);
                }

                tempHandoverData.setAmount(ctp.getAmount());
                tempBigDecimal = tempBigDecimal.add(ctp.getAmount());
                absAmount = absAmount.add(ctp.getAmount().abs());
                subHandoverDatas.add(tempHandoverData);
            } else {
                tempHandoverData = buildPaymentData(ctp);
                if (tempHandoverData != null) {
                    subHandoverDatas.add(tempHandoverData);
                }
            }
        }

        // 添加线上支付收益额
        if (RamState.cashierData.getOnlinePayAmount().compareTo(BigDecimal.ZERO) > 0) {
            tempHandoverData = new HandoverData();
            tempHandoverData.setName(ViewUtil.getString2(R.string.web_order_earning));
            tempHandoverData.setAmount(RamState.cashierData.getOnlinePayAmount());
            subHandoverDatas.add(tempHandoverData);

            tempBigDecimal = tempBigDecimal.add(RamState.cashierData.getOnlinePayAmount());
            absAmount = absAmount.add(RamState.cashierData.getOnlinePayAmount().abs());
        }

        // 外卖收益额
        if (RamState.cashierData.getTakeOutOrderAmount().compareTo(BigDecimal.ZERO) != 0) {
            tempHandoverData = new HandoverData();
            tempHandoverData.setName(ViewUtil.getString2(R.string.takeout_order_earning));
            tempHandoverData.setAmount(RamState.cashierData.getTakeOutOrderAmount());
            subHandoverDatas.add(tempHandoverData);

            tempBigDecimal = tempBigDecimal.add(RamState.cashierData.getTakeOutOrderAmount());
            absAmount = absAmount.add(RamState.cashierData.getTakeOutOrderAmount().abs());
        }

        handoverDate.setName(ViewUtil.getString2(R.string.all_amount));
        handoverDate.setAmount(tempBigDecimal);
        handoverDate.setAbsAmount(absAmount);
        handoverDate.setSubHandoverDatas(subHandoverDatas);
        handoverDatas.add(handoverDate);
        // ----------------------------------------------------------------------

        // 交班现金额
        // ----------------------------------------------------------------------
        // 交班现金额(全额--父节点)
        subHandoverDatas = new ArrayList<>(4);
        absAmount = BigDecimal.ZERO;
        tempBigDecimal = BigDecimal.ZERO;


        // 1关班时应交现金   子项
        tempHandoverData = new HandoverData();
        tempHandoverData.setName(ViewUtil.getString2(R.string.pay_by_cash));
        BigDecimal cashPayAmount = BigDecimal.ZERO;

        // sumCashPayment is called only for a non-null, non-empty list; otherwise cash payments
        // count as zero.
        if (cashierData.getCashierTicketPayments() != null && cashierData.getCashierTicketPayments().size() > 0) {
            cashPayAmount = OnlinePayApi.sumCashPayment(cashierData.getCashierTicketPayments());
        }

        tempHandoverData.setAmount(cashPayAmount);
        absAmount = absAmount.add(cashPayAmount.abs());
        subHandoverDatas.add(tempHandoverData);
        tempBigDecimal = tempBigDecimal.add(cashPayAmount);

        // 2找零金额
        tempHandoverData = new HandoverData();
        tempHandoverData.setName(ViewUtil.getString2(R.string.resolve_money));
        BigDecimal resolveMoney = cashierData.getRevolvingAmount();
        tempHandoverData.setAmount(resolveMoney);
        absAmount = absAmount.add(resolveMoney.abs());
        subHandoverDatas.add(tempHandoverData);
        tempBigDecimal = tempBigDecimal.add(resolveMoney);

        // 7充值现金（卡）金额
        HandoverData cashRecharge = new HandoverData();
        cashRecharge.setName(ViewUtil.getString2(R.string.recharge_by_cash));
        BigDecimal rechargeCashAmount = BigDecimal.ZERO;
        List<CashierTicketPayment> rechargePayments = RamState.cashierData.getRechargePayments();
        // Takes the amount of the first recharge payment whose method code is 1 and stops there.
        // If there is no such payment, the amount stays zero.
        for (CashierTicketPayment rechargePayment : rechargePayments) {
            if (rechargePayment.getSdkCustomerPayMethod().getCode() == 1) {
                rechargeCashAmount = rechargePayment.getAmount();
                break;
            }
        }
        cashRecharge.setAmount(rechargeCashAmount);
        absAmount = absAmount.add(rechargeCashAmount.abs());
        subHandoverDatas.add(cashRecharge);
        tempBigDecimal = tempBigDecimal.add(rechargeCashAmount);

        // 9.6购买票现金卡类型金额
        HandoverData buyPassProductCash = new HandoverData();
        buyPassProductCash.setName(ViewUtil.getString2(R.string.buy_pass_product));
        BigDecimal buyPassProductCashAmount = cashierData.getBuyPassProductCashAmount();
        buyPassProductCash.setAmount(buyPassProductCashAmount);
        absAmount = absAmount.add(buyPassProductCashAmount.abs());
        subHandoverDatas.add(buyPassProductCash);
        tempBigDecimal = tempBigDecimal.add(buyPassProductCashAmount);

        // 其它收支金额
        BigDecimal cashIncomeExpenseAmount = cashierData.getIncomeExpenseAmount();
        tempHandoverData = new HandoverData();
        tempHandoverData.setName(getString(R.string.cash_income_expense));
        tempHandoverData.setAmount(cashIncomeExpenseAmount);
        subHandoverDatas.add(tempHandoverData);
        tempBigDecimal = tempBigDecimal.add(cashIncomeExpenseAmount);

        // ----套餐升级 -金额
        BigDecimal customerPayUpgradeAmount = BigDecimal.ZERO;
        // Same rule as the recharge loop above: the first upgrade payment with method code 1
        // supplies the amount, and it is added to the cash total.
        for (CashierTicketPayment ctp : customerPayUpgradePayments) {
            if (ctp.getSdkCustomerPayMethod().getCode() == 1) {
                customerPayUpgradeAmount = ctp.getAmount();
                break;
            }
        }

        HandoverData customerPayUpgradeHandoverData = new HandoverData();
        customerPayUpgradeHandoverData.setName(getString(R.string.customer_pay_upgrade));
        customerPayUpgradeHandoverData.setAmount(customerPayUpgradeAmount);
        subHandoverDatas.add(customerPayUpgradeHandoverData);

        tempBigDecimal = tempBigDecimal.add(customerPayUpgradeAmount);

        // 手上现金额额(现金)
        tempHandoverData = new HandoverData();
        // This header shows the signed cash sum, and the absAmount built above serves as the base
        // for its children's circles.
        tempHandoverData.setName(ViewUtil.getString2(R.string.hand_over_cash_amount));
        tempHandoverData.setAmount(tempBigDecimal);
        tempHandoverData.setAbsAmount(absAmount);
        tempHandoverData.setSubHandoverDatas(subHandoverDatas);
        handoverDatas.add(tempHandoverData);
        // ----------------------------------------------------------------------

        // ----------------------------------------------------------------------
        // 充值金额(全额--父节点)
        subHandoverDatas = new ArrayList<>(4);
        absAmount = BigDecimal.ZERO;

        tempHandoverData = new HandoverData();
        tempHandoverData.setName(ViewUtil.getString2(R.string.hand_over_recharge_amount));
        // The recharge group's total is the stored charge amount, not a sum of the children. Its
        // children are all recharge payments by display name, and absAmount adds up their absolute
        // values.
        tempHandoverData.setAmount(cashierData.getChargeAmount());

        HandoverData child;
        for (CashierTicketPayment rechargePayment : rechargePayments) {
            child = new HandoverData();
            child.setName(rechargePayment.getSdkCustomerPayMethod().getDisplayName());
            BigDecimal amount = rechargePayment.getAmount();
            child.setAmount(amount);
            absAmount = absAmount.add(amount.abs());
            subHandoverDatas.add(child);
        }

        tempHandoverData.setAbsAmount(absAmount);
        tempHandoverData.setSubHandoverDatas(subHandoverDatas);
        handoverDatas.add(tempHandoverData);
        // ----------------------------------------------------------------------


        // 升级金额额(全额--父节点)
        // ----------------------------------------------------------------------
        subHandoverDatas = new ArrayList<>(4);
        absAmount = BigDecimal.ZERO;

        tempHandoverData = new HandoverData();
        tempHandoverData.setName(ViewUtil.getString2(R.string.customer_pay_upgrade));

        for (CashierTicketPayment ctp : RamState.cashierData.getCustomerUpgradePayments()) {
            child = new HandoverData();
            child.setName(ctp.getSdkCustomerPayMethod().getDisplayName());
            BigDecimal amount = ctp.getAmount();
            child.setAmount(amount);
            absAmount = absAmount.add(amount.abs());
            subHandoverDatas.add(child);
        }

        // Reuses the upgrade sum computed for the turnover group, so this header and the turnover
        // child always show the same figure.
        tempHandoverData.setAmount(customerPayUpgradePaySum);
        tempHandoverData.setAbsAmount(absAmount);
        tempHandoverData.setSubHandoverDatas(subHandoverDatas);
        handoverDatas.add(tempHandoverData);
        // ----------------------------------------------------------------------


        HandoverAdapter handoverAdapter = new HandoverAdapter(handoverDatas);
        handoverEls.setAdapter(handoverAdapter);

        // 展开列表
        int groupCount = handoverEls.getCount();
        for (int i = 0; i < groupCount; i++) {
            handoverEls.expandGroup(i);
        }

        handoverEls.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    /**
     * Returns a row only for method codes 39, 40, 41, -193 and -1014 with a non-zero amount,
     * labelled by the method's name rather than its display name. Any other code, or a zero
     * amount, returns null, and the caller then skips the payment.
     */
    private HandoverData buildPaymentData(CashierTicketPayment cashierTicketPayment) {
        HandoverData tempHandoverData = new HandoverData();
        int code = cashierTicketPayment.getSdkCustomerPayMethod().getCode();

        if (code == 39 || code == 40 || code == 41
                || code == -193
                || code == -1014) {

            BigDecimal payAmount = cashierTicketPayment.getAmount();
            if (payAmount.compareTo(BigDecimal.ZERO) != 0) {
                tempHandoverData.setName(cashierTicketPayment.getSdkCustomerPayMethod().getName());
                tempHandoverData.setAmount(payAmount);
                return tempHandoverData;
            }
        }

        return null;
    }

    /**
     * Serves the six groups and their sub-lists from the list passed in. Row views are recycled,
     * and each holder remembers the position it last showed. Because the list never changes for
     * the adapter's lifetime, that position alone tells whether a recycled view must be rebound.
     */
    class HandoverAdapter extends BaseExpandableListAdapter {
        private List<HandoverData> handoverDatas;
        private LayoutInflater inflater = (LayoutInflater) getSystemService(
                LAYOUT_INFLATER_SERVICE);

        public HandoverAdapter(List<HandoverData> handoverDatas) {
            this.handoverDatas = handoverDatas;
        }

        @Override
        public int getGroupCount() {
            return handoverDatas.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every group must have a non-null sub-list; showHandoverData sets one on all six.
            return handoverDatas.get(groupPosition).getSubHandoverDatas().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return handoverDatas.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return handoverDatas.get(groupPosition).getSubHandoverDatas().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // All children share id 0. hasStableIds returns false, so the list does not rely on
            // these ids.
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = inflater.inflate(R.layout.adapter_handover, viewGroup, false);
            }

            // The holder is kept in the view's tag, so a recycled view arrives with its holder
            // already attached.
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder(view);
            }

            // Binding is skipped when the holder already shows this group. A new holder starts at
            // -1, so it always binds once.
            if (holder.groupPosition != groupPosition) {
                holder.bindData(groupPosition);
            }

            view.setTag(holder);
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = inflater.inflate(R.layout.adapter_handover_sub, viewGroup, false);
            }

            ChildViewHolder holder = (ChildViewHolder) view.getTag();
            if (holder == null) {
                holder = new ChildViewHolder(view);
            }

            // Rebinds only when the group or child position differs from what the holder last
            // showed.
            if (holder.groupPosition != groupPosition || holder.childPosition != childPosition) {
                holder.bindData(groupPosition, childPosition);
            }

            // The last child of each group gets a plain white background and the others get the
            // item drawable. This runs on every call, because a recycled view may have been a last
            // child before.
            if (childPosition == handoverDatas.get(groupPosition).getSubHandoverDatas().size() - 1) {
                view.setBackgroundColor(ViewUtil.getColor2(R.color.white));
            } else {
                view.setBackgroundResource(R.drawable.setting_item_bg);
            }

            view.setTag(holder);
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        class ViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.data_tv)
            TextView dataTv;

            /**
             * -1 means nothing has been bound yet, so the first getGroupView call always binds.
             */
            int groupPosition = -1;

            ViewHolder(View itemView) {
                ButterKnife.bind(this, itemView);
            }

            void bindData(int groupPosition) {
                HandoverData mHandoverData = handoverDatas.get(groupPosition);
                nameTv.setText(mHandoverData.getName());
                dataTv.setText(NumberUtils.formatDefault(mHandoverData.getAmount()));

                this.groupPosition = groupPosition;
            }
        }

        class ChildViewHolder {
            /**
             * 求占比的组件
             */
            @Bind(R.id.progress)
            CircularProgressBar progress;
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.data_tv)
            TextView dataTv;
            @Bind(R.id.third_pay_scan_layout)
            LinearLayout thirdPayScanLayout;
            @Bind(R.id.third_pay_tv1)
            TextView thirdPayTv1;
            @Bind(R.id.third_pay_tv2)
            TextView thirdPayTv2;
            @Bind(R.id.third_pay_tv3)
            TextView thirdPayTv3;
            @Bind(R.id.third_pay_tv4)
            TextView thirdPayTv4;

            int groupPosition = -1;
            int childPosition = -1;

            /**
             * Holds the four sub-item text views in order. The constructor fills it after
             * ButterKnife has assigned them, so sub-item i goes into text view i.
             */
            List<TextView> thirdPayTvs = new ArrayList<>(4);

            ChildViewHolder(View itemView) {
                ButterKnife.bind(this, itemView);
                thirdPayTvs.add(thirdPayTv1);
                thirdPayTvs.add(thirdPayTv2);
                thirdPayTvs.add(thirdPayTv3);
                thirdPayTvs.add(thirdPayTv4);
            }

            /**
             * Name, amount and circle turn red when the amount is negative and use the normal
             * colours otherwise. The colours are set on every bind, because a recycled row may
             * still carry red from an earlier negative value.
             */
            void bindData(int groupPosition, int childPosition) {
                HandoverData handoverData = handoverDatas.get(groupPosition).getSubHandoverDatas().get(childPosition);
                String name = handoverData.getName();
                BigDecimal amount = handoverData.getAmount();

                nameTv.setText(name);
                dataTv.setText(NumberUtils.formatDefault(amount));

                if (amount.compareTo(BigDecimal.ZERO) < 0) {
                    nameTv.setTextColor(ViewUtil.getColor2(R.color.themeRed));
                    dataTv.setTextColor(ViewUtil.getColor2(R.color.themeRed));
                    progress.setColor(ViewUtil.getColor2(R.color.themeRed));
                } else {
                    nameTv.setTextColor(ViewUtil.getColor2(R.color.item_header_tv));
                    dataTv.setTextColor(ViewUtil.getColor2(R.color.item_header_tv));
                    progress.setColor(ViewUtil.getColor2(deadline.statebutton.R.color.colorPrimary));
                }

                BigDecimal absAmount = handoverDatas.get(groupPosition).getAbsAmount();
                // The circle shows |amount| as a percentage of the group's absAmount, rounded
                // half-up to two places. For example, -25 in a group with absAmount 200 gives 25 ×
                // 100 / 200 = 12.50. A zero amount, or an absAmount of zero or less, shows 0,
                // which also avoids a division by zero.
                if (absAmount.compareTo(BigDecimal.ZERO) > 0 && amount.compareTo(BigDecimal.ZERO) != 0) {
                    BigDecimal max = absAmount;
                    BigDecimal now = amount.abs();
                    BigDecimal result = now.multiply(NumberUtils.ONE_HUNDRED).divide(max, 2, BigDecimal.ROUND_HALF_UP);
                    progress.setProgress(result.floatValue());
                } else {
                    progress.setProgress(0f);
                }

                List<HandoverData> subHandoverDatas = handoverData.getSubHandoverDatas();
                // Only rows with sub-items, the merged scan payments, use this part. All four
                // lines are hidden first so that lines from a recycled row do not linger, then one
                // line is shown per sub-item as name:amount.
                if (subHandoverDatas != null && subHandoverDatas.size() > 0) {
                    for (TextView tv : thirdPayTvs) {
                        tv.setVisibility(View.GONE);
                    }
                    for (int i = 0; i < subHandoverDatas.size(); i++) {
                        handoverData = subHandoverDatas.get(i);
                        String subName = handoverData.getName();
                        BigDecimal subAmount = handoverData.getAmount();
                        TextView tv = thirdPayTvs.get(i);
                        tv.setVisibility(View.VISIBLE);
                        tv.setText(subName + ":" + NumberUtils.formatDefault(subAmount));
                    }
                    thirdPayScanLayout.setVisibility(View.VISIBLE);
                } else {
                    thirdPayScanLayout.setVisibility(View.GONE);
                }
                // Stored last, so the next request for the same position can skip rebinding.
                this.groupPosition = groupPosition;
                this.childPosition = childPosition;
            }
        }
    }

    /**
     * Handles only request code 16841. A success toast or the returned error message is shown, and
     * finishHandover runs in every case, so a settlement that did not succeed still logs the
     * cashier out.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 16841)
        {
            // data may be null for this request code when the settlement screen returns no intent.
            PayResultData payResultData = data == null ? null : (PayResultData) data.getSerializableExtra("payResultData");

            if (resultCode == RESULT_OK) {
                showToastText("结算成功");
            } else if (payResultData != null) {
                showToastText(payResultData.getErrorMsg());
            }

            finishHandover();
        }
    }

    /**
     * Starts the demo-account exit. It sets clearingAccount so that onInitEvent will act, shows a
     * loading dialog, and stops the takeout service on a separate thread. The rest of the reset
     * waits for an InitEvent of type 6.
     */
    private void clearAccount() {
        Logger.printChunked("清除账号信息中……");
        clearingAccount = true;
        showLoadingText(getString(R.string.account_clearing));

        new Thread(new Runnable() {
            @Override
            public void run() {
                AppSettings.stopTakeOutService();
            }
        }).start();
    }

    @Subscribe
    public void onInitEvent(InitEvent event) {
        // Any other event type, or any event arriving before clearAccount has run, is ignored.
        if (!clearingAccount || event.getType() != 6) {
            return;
        }

        // Settings and cashier data are reset on the thread that delivered the event, before the
        // UI work below.
        AppSettings.resetAllSettings();
        RamState.clearCashierData();

        Logger.printChunked("清除账号信息完成");

        // Otto calls subscribers on the posting thread, which may not be the UI thread, so the
        // dialog dismissal and finish are moved onto it. Result code 1 equals
        // Activity.RESULT_FIRST_USER, which is distinct from RESULT_OK and RESULT_CANCELED.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                setResult(1);
                finish();
            }
        });
    }

    /**
     * Shows a printing dialog on the UI thread and then builds the print job in the background.
     * The dialog closes once addJob has returned, not when printing ends.
     */
    class PrintProductsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showLoadingRes(R.string.printing);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The result is iterated directly, so querySaleProducts must return a list. For
            // example, products with quantities 1, 2 and 3 give a totalQty of 6.
            List<SdkSaleProduct> products = SaleProductTable.getInstance().querySaleProducts(null, null);
            BigDecimal totalQty = BigDecimal.ZERO;
            BigDecimal totalAmount = BigDecimal.ZERO;
            for (SdkSaleProduct product : products) {
                totalQty = totalQty.add(product.getQty());
                totalAmount = totalAmount.add(product.getAmount());
            }
            String flowOut2Str = getString(R.string.flow_out_2_str);

            // The summary line is the formatted total quantity, then the flow_out_2_str text, then
            // the formatted total amount.
            String qtyAmountInfo = NumberUtils.formatDefault(totalQty) + flowOut2Str + NumberUtils.formatDefault(totalAmount);
            SaleProductJob job = new SaleProductJob(products, qtyAmountInfo);
            BusService.getInstance().addJob(job);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            dismissLoading();
        }
    }
}
