/*
 * Shows one saved sale ticket, the refund tickets recorded against it, and the buttons to print,
 * query a pending payment, refund and reverse it. onCreate loads the ticket, its non-reversed
 * refund tickets and each one's items into the parallel lists tickets and itemGroups, then
 * bindOrderDetail derives the totals, discount, payment rows and which buttons are enabled. A
 * reversal starts in the reverse dialog and passes through reverseThirdPartyPayment, which may
 * send a network request answered in onHttpRespond, then handleReverse, which may cancel an
 * uploaded invoice, and ends in doReverse. Results from external payment activities come back
 * through onActivityResult. The fields reuseTicket, reverseRemark, customerSearched and
 * productOrder carry state from the dialog across these asynchronous steps.
 */
package cn.valririo.www.android_phone_pos.activity.history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.common.Defaults;
import app.common.util.ActivityNavigator;
import app.common.util.ViewUtil;
import app.customer.CustomerHelper;
import app.customer.OnlinePayApi;
import app.customer.RefundApi;
import app.customer.WebOrderHelper;
import app.data.dao.OrderCache;
import app.data.dao.SyncCateDao;
import app.data.dao.ThirdPartyPaymentTable;
import cn.valririo.www.database.TicketItemDao;
import app.data.dao.TicketRepository;
import app.log.Logger;
import app.print.receipt.ReceiptDispatcher;
import app.print.receipt.ReceiptPrinter;
import app.print.receipt.TicketLabelPrinter;
import app.print.wholesale.SupportPrintType;
import app.net.ThreadPools;
import cn.valririo.www.hangorder.TicketStockUpdater;
import app.cart.HangOrderManager;
import app.cart.NetworkUtil;
import app.checkout.sale.CheckoutTicket;
import app.checkout.sale.SellingManager;
import app.einvoice.InvoiceHttpClient;
import app.einvoice.InvoiceUploader;
import app.util.DeviceUtil;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.sync.entity.SyncCate;
import cn.valririo.www.android_phone_pos.activity.checkout.ExtPayLauncher;
import cn.valririo.www.android_phone_pos.activity.comm.CashierAuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetworkErrorHandler;
import cn.valririo.www.android_phone_pos.activity.comm.ReverseTicketDialog;
import cn.valririo.www.android_phone_pos.activity.hang.HistoryOrderItemAdapter;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hardware.payment_equipment.PayResultData;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketExt;
import cn.valririo.www.service.hang.BusService;
import cn.valririo.www.view.NonScrollListView;
import cn.valririo.www.view.StaticExpandableListView;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.Productorder;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.TaiwanReplyResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.grantland.widget.AutofitTextView;

/**
 * 历史订单内部查看界面
 */
public class HistoryOrderDetailActivity extends BaseActivity {
    /**
     * These view fields are injected by ButterKnife.bind in onCreate, so they are null until that
     * call has run.
     */
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.table_tv)
    TextView tableTv;
    @Bind(R.id.table_ll)
    LinearLayout tableLl;
    @Bind(R.id.customer_tv)
    TextView customerTv;
    @Bind(R.id.customer_ll)
    LinearLayout customerLl;
    @Bind(R.id.remark_tv)
    TextView remarkTv;
    @Bind(R.id.remark_ll)
    LinearLayout remarkLl;
    @Bind(R.id.history_order_els)
    StaticExpandableListView historyOrderEls;
    @Bind(R.id.qty_tv)
    TextView qtyTv;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.deliver_fee_tv)
    TextView deliverFeeTv;
    @Bind(R.id.discount_tv)
    TextView discountTv;
    @Bind(R.id.pay_amount_tv)
    TextView payAmountTv;
    @Bind(R.id.payments_ls)
    NonScrollListView paymentsLs;
    @Bind(R.id.real_take_tv)
    TextView realTakeTv;
    @Bind(R.id.subtotal_ll)
    LinearLayout subtotalLl;
    @Bind(R.id.data_ls)
    ScrollView dataLs;
    /**
     * Enabled or disabled only by bindOrderDetail and the successful-payment branch of
     * onActivityResult; the rules are in bindOrderDetail.
     */
    @Bind(R.id.refund_btn)
    TextView refundBtn;
    /**
     * Enablement comes from bindOrderDetail and can be turned back on after a pending payment
     * succeeds in onActivityResult.
     */
    @Bind(R.id.reverse_btn)
    TextView reverseBtn;
    @Bind(R.id.print_btn)
    TextView printBtn;
    @Bind(R.id.car_info_ll)
    LinearLayout carInfoLl;
    @Bind(R.id.refund_dv)
    View refundDv;
    @Bind(R.id.refund_qty_tv)
    TextView refundQtyTv;
    @Bind(R.id.refund_payment_tv)
    TextView refundPaymentTv;
    @Bind(R.id.refund_amount_tv)
    TextView refundAmountTv;
    /**
     * Hidden unless showRefundSummary finds refund tickets, or finds that the ticket is itself a
     * refund.
     */
    @Bind(R.id.refund_ll)
    LinearLayout refundLl;
    /**
     * Holds the payment rows, and bindOrderDetail shows it only for a sale ticket (refund flag 0).
     */
    @Bind(R.id.pay_ll)
    LinearLayout payLl;
    @Bind(R.id.deliver_fee_ll)
    LinearLayout deliverFeeLl;
    @Bind(R.id.tax_fee_ll)
    LinearLayout taxFeeLl;
    @Bind(R.id.tax_fee_tv)
    TextView taxFeeTv;
    @Bind(R.id.service_fee_ll)
    LinearLayout serviceFeeLl;
    @Bind(R.id.service_fee_tv)
    TextView serviceFeeTv;
    /**
     * Hidden on tablets in onCreate before the first bind.
     */
    @Bind(R.id.discount_ll)
    LinearLayout discountLl;
    /**
     * Visible only while the ticket's sentState is 10, meaning its payment result is still
     * unconfirmed.
     */
    @Bind(R.id.query_btn)
    TextView queryBtn;
    /**
     * Label next to the real-take amount, switched between the normal, unconfirmed and failed
     * texts by sentState.
     */
    @Bind(R.id.real_take_text)
    TextView realTakeText;
    @Bind(R.id.shipping_fee_ll)
    LinearLayout shippingFeeLl;
    @Bind(R.id.shipping_fee_tv)
    TextView shippingFeeTv;
    @Bind(R.id.surcharge_ll)
    LinearLayout surchargeLl;
    @Bind(R.id.surcharge_tv)
    TextView surchargeTv;
    @Bind(R.id.tipping_ll)
    LinearLayout tippingLl;
    @Bind(R.id.tipping_tv)
    TextView tippingTv;
    /**
     * Read from the "uid" intent extra; 0 means the extra is missing, and the screen then closes.
     */
    private long ticketUid;
    /**
     * The sale ticket being shown; it is also element 0 of tickets.
     */
    Ticket ticket;
    /**
     * Cached SdkTicket of ticket, used for sn, uid, web order number and amounts in the refund and
     * print calls.
     */
    private SdkTicket sdkTicket;
    /**
     * Items of the sale ticket; the same list as itemGroups.get(0).
     */
    private List<SdkTicketItem> ticketItems;
    /**
     * Index 0 is the sale ticket, and each later index is a non-reversed refund ticket whose
     * sellTicketUid points at it.
     */
    private List<Ticket> tickets;
    /**
     * Parallel to tickets: itemGroups.get(i) holds the items of tickets.get(i).
     */
    private List<List<SdkTicketItem>> itemGroups;
    /**
     * Total already refunded, summed by showRefundSummary and passed to the refund screen.
     */
    private BigDecimal refundAmount;
    /**
     * Cleared by bindOrderDetail when any item carries a pass-product discount; it blocks the
     * refund button and hides the reuse option of the reverse dialog.
     */
    private boolean canRefund;
    /**
     * Set to true when any payment has code 19; bindOrderDetail never sets it back to false.
     */
    private boolean hasSpecialPayment;
    /**
     * Chosen in the reverse dialog: when true, the reversed items are loaded back into the session
     * and the result code is 1 instead of RESULT_OK.
     */
    private boolean reuseTicket;
    /**
     * Becomes true once the full customer record has been fetched, so that
     * reverseThirdPartyPayment skips the lookup on its next call.
     */
    private boolean customerSearched;
    private SdkCustomer customer;
    /**
     * Cached web order that matches the sale ticket's web order number, or null. It is looked up
     * in bindOrderDetail and cleared after a mini-app refund succeeds.
     */
    private ProductOrderAndItems productOrder;
    /**
     * Remark typed in the reverse dialog; it is written onto the ticket just before the local
     * reversal.
     */
    private String reverseRemark;

    /**
     * Starts with refunding and reversal-with-reuse allowed; bindOrderDetail later narrows these
     * flags from the ticket's contents.
     */
    public HistoryOrderDetailActivity() {
        this.refundAmount = BigDecimal.ZERO;
        this.canRefund = true;
        this.hasSpecialPayment = false;
        this.reuseTicket = false;
        customerSearched = false;
        customer = null;
    }

    /**
     * Each money action checks a cashier auth code first; a cashier without it gets an auth
     * dialog, and the action runs only after another cashier authorises.
     */
    @OnClick({R.id.print_btn, R.id.query_btn, R.id.refund_btn, R.id.reverse_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.print_btn:
                // A ticket paid through an external pay method is reprinted by that external app;
                // local printing is used only when no such payment exists.
                if (!startPaymentPrint()) {
                    printWithAuth();
                }
                break;

            case R.id.query_btn:
                // The query goes to the external payment app using the ticket's sn and uid.
                ExtPayLauncher.startQuery(this, sdkTicket.getSn(), sdkTicket.getUid());
                break;
            case R.id.refund_btn:
                // hasAuth is checked against the login cashier; the same code is handed to the
                // auth dialog so that it asks for that permission.
                if (RamState.cashierData.getLoginCashier().hasAuth(1382324675028800625L)) {
                    openRefund();
                } else {
                    final CashierAuthDialog authDialog = CashierAuthDialog.newInstance(1382324675028800625L);
                    authDialog.setAuthCallback(new CashierAuthDialog.AuthCallback() {
                        @Override
                        public void onSuccess(SdkCashier loginCashier) {
                            openRefund();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    authDialog.showFromActivity(this);
                }
                break;

            case R.id.reverse_btn:
                // The reverse path uses its own auth code, and its dialog callbacks dismiss the
                // dialog on both outcomes.
                if (RamState.cashierData.getLoginCashier().hasAuth(1377242648924369935L)) {
                    reverseTicket();
                } else {
                    final CashierAuthDialog authDialog = CashierAuthDialog.newInstance(1377242648924369935L);
                    authDialog.setAuthCallback(new CashierAuthDialog.AuthCallback() {
                        @Override
                        public void onSuccess(SdkCashier loginCashier) {
                            reverseTicket();
                            authDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                            authDialog.dismiss();
                        }
                    });
                    authDialog.showFromActivity(this);
                }
                break;
        }
    }

    /**
     * Both confirm choices of the dialog run the same chain. reverseThirdPartyPayment returning
     * true means a request is in flight, and onHttpRespond finishes the job. Otherwise
     * handleReverse runs now, and the screen closes here only when it returns true; it returns
     * false while an invoice cancellation is pending, and that callback closes the screen.
     */
    private void reverseTicket() {
        // Clears any remark left from an earlier attempt, so that a closed dialog cannot leak an
        // old remark into a later reversal.
        reverseRemark = null;
        ReverseTicketDialog reverseTicketDialog = ReverseTicketDialog.newInstance(new ReverseTicketDialog.ReverseTicketListener() {
            @Override
            public void onClose() {

            }

            // Reverse-and-reuse choice: it finishes with result code 1 so the caller can tell it
            // apart from a plain reversal.
            @Override
            public void onCancelWithRemark(String remark) {
                reuseTicket = true;
                reverseRemark = remark;

                if (!reverseThirdPartyPayment()) {
                    if (handleReverse(true)) {
                        setResult(1);
                        finish();
                    }
                }
                Logger.printChunked("reverseTicket reuse");
            }

            // Plain reversal choice: it finishes with RESULT_OK.
            @Override
            public void onOk(String remark) {
                reuseTicket = false;
                reverseRemark = remark;

                if (!reverseThirdPartyPayment()) {
                    if (handleReverse(false)) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }

                Logger.printChunked("reverseTicket direct");
            }
        });

        // The reuse button is offered only when refunding is allowed, there is no code-19 payment,
        // and the ticket is not itself a refund.
        if (canRefund && !hasSpecialPayment && ticket.getSdkTicket().getRefund() != 1) {
            reverseTicketDialog.setHideCancelButton(false);
        } else {
            reverseTicketDialog.setHideCancelButton(true);
        }

        reverseTicketDialog.showFromActivity(this);
    }

    /**
     * Returns true after launching an external reprint for the first payment whose code
     * OnlinePayApi reports as an external method. An empty payment list, or one without such a
     * method, returns false.
     */
    private boolean startPaymentPrint() {
        boolean launchedPrint = false;
        Ticket currentTicket = ticket;
        List<SdkTicketPayment> sdkTicketPayments = currentTicket.getSdkTicketpayments();
        for (SdkTicketPayment sdkTicketPayment : sdkTicketPayments) {
            Integer payMethodCode = sdkTicketPayment.getPayMethodCode();
            if (OnlinePayApi.isExtPayMethod(payMethodCode)) {
                SdkTicket sdkTicket = currentTicket.getSdkTicket();
                ExtPayLauncher.startReprint(this, sdkTicket.getSn(), sdkTicket.getUid(), payMethodCode);
                launchedPrint = true;
                break;
            }
        }

        return launchedPrint;
    }

    /**
     * Code -20001 always gets the fixed online-payment label. Other codes take the display name of
     * the first RamState.payMethods entry with the same code, else the name stored on the payment;
     * for example, code 2 with a configured entry named "Card" yields "Card".
     */
    private String getRealPaymentName(SdkTicketPayment payment) {
        int code = payment.getPayMethodCode();
        Logger.printChunked("getRealPaymentName code = " + code);
        if (code == -20001) {
            return ViewUtil.getString2(R.string.takeout_order_pay_online);
        }
        String payMethodName = payment.getPayMethod();
        for (SdkCustomerPayMethod payMethod : RamState.payMethods) {
            if (payMethod.getCode() == code) {
                payMethodName = payMethod.getDisplayName();
                break;
            }
        }
        Logger.printChunked("getRealPaymentName payMethodName = " + payMethodName);
        return payMethodName;
    }

    /**
     * Prints the sale items with print mode 3; doReverse prints reversals with mode 6.
     */
    private void printReceipt() {
        SellingManager.printTicketItems(ticket, ticketItems, 3);
    }

    /**
     * Opens the refund screen with the amount already refunded, so that it can account for earlier
     * refunds.
     */
    private void openRefund() {
        ActivityNavigator.openRefundProduct(this, ticket, refundAmount);
    }

    /**
     * True as soon as any payment code appears in RamState.rechargeExcludedCodes; an empty list
     * gives false.
     */
    private boolean containsSpecialPayment(List<SdkTicketPayment> sdkTicketpayments) {
        boolean contains = false;
        for (SdkTicketPayment payment : sdkTicketpayments) {
            if (RamState.rechargeExcludedCodes.contains(payment.getPayMethodCode())) {
                contains = true;
                break;
            }
        }

        return contains;
    }

    /**
     * True only for a cached order whose source is "ZIYING_MINIAPP" and whose payment method
     * equals "Wxpay" ignoring case. Such orders are refunded through WebOrderHelper and are not
     * blocked by the coupon rule when reversing.
     */
    private boolean isZiyingWxpay() {
        return productOrder != null
                && "ZIYING_MINIAPP".equals(productOrder.getOrderSource())
                && "Wxpay".equalsIgnoreCase(productOrder.getPaymentMethod());
    }

    /**
     * Checks the print auth code; without it, the auth dialog asks another cashier and prints on
     * success.
     */
    private void printWithAuth() {
        if (RamState.cashierData.getLoginCashier().hasAuth(1369619075620792870L)) {
            printReceipt();
        } else {
            final CashierAuthDialog authDialog = CashierAuthDialog.newInstance(1369619075620792870L);
            authDialog.setAuthCallback(new CashierAuthDialog.AuthCallback() {
                @Override
                public void onSuccess(SdkCashier loginCashier) {
                    printReceipt();
                }

                @Override
                public void onCancel() {
                    authDialog.dismiss();
                }
            });
            authDialog.showFromActivity(this);
        }
    }

    /**
     * One row of the payment list: a label and the amount shown for it.
     */
    class PaymentLine {
        String label;
        BigDecimal amount;
    }

    /**
     * goon is the reuse flag. When the ticket's invoice was uploaded (flag 1), the cancellation
     * runs on the CPU pool, and this returns false at once so callers do not finish. Either
     * invoice callback then runs doReverse on the UI thread and sets the result (1 when goon,
     * otherwise RESULT_OK) and finishes by itself. Without an uploaded invoice, the outcome of
     * doReverse is returned directly.
     */
    private boolean handleReverse(final boolean goon) {
        TicketExt ticketExt = ticket.getTicketExt();
        if (ticketExt != null && ticketExt.getIsTwInvoiceUploadSuccess() == 1) {
            showLoadingText("上傳作廢發票...");
            // The upload runs off the UI thread, and every view update and doReverse call is
            // posted back through runOnUiThread.
            ThreadPools.getCpuPool().execute(new Runnable() {
                @Override
                public void run() {
                    InvoiceUploader.cancelInvoice(ticket, new InvoiceHttpClient.Callback() {
                        @Override
                        public void onSuccess(Object reply) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();

                                    // The success reply is cast to TaiwanReplyResult.Reply, and
                                    // its message is shown before the local reversal.
                                    TaiwanReplyResult.Reply cancelInvoiceReply = (TaiwanReplyResult.Reply) reply;
                                    showToastText(cancelInvoiceReply.message);

                                    if (doReverse(goon)) {
                                        setResult(goon ? 1 : RESULT_OK);
                                        finish();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(final Exception e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();

                                    // An error without a message falls back to a fixed failure
                                    // text.
                                    if (TextUtils.isEmpty(e.getMessage())) {
                                        showToastText("作廢失敗");
                                    } else {
                                        showToastText(e.getMessage());
                                    }

                                    // if fail, reverse it
                                    if (doReverse(goon)) {
                                        setResult(goon ? 1 : RESULT_OK);
                                        finish();
                                    }
                                }
                            });
                        }
                    });
                }
            });

            // false tells the caller that completion and finish() now belong to the invoice
            // callbacks.
            return false;
        } else {
            return doReverse(goon);
        }
    }

    /**
     * Scans payments for one with code 3 (unless appName is "sunmi") or a code in
     * rechargeExcludedCodes and a positive amount. When Defaults.ALIAS_FALSE_FLAG is set, it hands
     * that payment to an external reverse activity and returns false, and the operation-16843
     * branch of onActivityResult repeats the local steps below. Otherwise it writes the remark,
     * reverses the ticket in the session, prints it with mode 6, reloads it when goon is true, and
     * returns true.
     */
    final boolean doReverse(boolean goon) {
        /*
        在显示进度之前，即会跳转界面，例如支付宝或微信支付，就需要退款，那么则不会再弹出后续的逆向界面。
        */
        for (SdkTicketPayment payment : ticket.getSdkTicketpayments()) {
            Integer payCode = payment.getPayMethodCode();
            if ((payCode == 3 && !AppSettings.appName.equals("sunmi")) || RamState.rechargeExcludedCodes.contains(payCode)) {
                BigDecimal payAmount = payment.getAmount();
                if (payAmount.compareTo(BigDecimal.ZERO) > 0) {
                    if (Defaults.ALIAS_FALSE_FLAG) {
                        Logger.printChunked("ExtPay.startReverse");
                        ExtPayLauncher.startReverse(this, sdkTicket.getSn(), sdkTicket.getUid(), payAmount, payCode);
                        return false;
                    }
                }
            }
        }

        // A null remark means the dialog supplied none, so any remark already on the ticket is
        // kept.
        if (reverseRemark != null) {
            ticket.setReverRemark(reverseRemark);
        }
        RamState.sessionData.reverseTicket(ticket, ticketItems);
        SellingManager.printTicketItems(ticket, ticketItems, 6);
        // Reloading the ticket into the session is what the reuse choice of the dialog asks for.
        if (goon) {
            RamState.sessionData.loadFromTicket(ticket, ticketItems);
        }

        return true;
    }

    /**
     * Returns true when it has started a request whose answer arrives in onHttpRespond, and false
     * when the reversal can proceed locally. The checks run in a fixed order: customer lookup
     * (once), mini-app refund, prepaid refund of the whole total, then a refund chosen by payment
     * code.
     */
    private boolean reverseThirdPartyPayment() {
        customer = ticket.getSdkTicket().getSdkCustomer();

        // A customer uid of 0 counts as no customer. The lookup runs only until customerSearched
        // is set, so the repeat call from onHttpRespond moves on to the refund checks.
        if (customer != null && customer.getUid() != 0 && !customerSearched) {
            showLoading();
            String tag = logTag + "searchCustomers";
            CustomerHelper.requestCustomerFullInfo(customer.getUid() + "", tag);
            addRequestTag(tag);

            return true;
        }

        // The mini-app refund sends the login cashier's uid, the order number, the order total and
        // the constant 34.
        if (isZiyingWxpay()) {
            WebOrderHelper.requestRefund(RamState.cashierData.getLoginCashier().getUid(), productOrder.getOrderNo(),
                    productOrder.getTotalAmount(), 34,
                    logTag + "web_order_refund");
            addRequestTag(logTag + "web_order_refund");
            showLoading();
            return true;
        }

        // Prepaid tickets (prePay 1) refund the full ticket total under the generalPayReverse tag.
        if (ticket.getPrePay() == 1) {
            String tag = logTag + "generalPayReverse";
            RefundApi.refundTicket(sdkTicket.getUid(), ticket.getSdkTicket().getTotalAmount(), tag);
            addRequestTag(tag);
            showLoading();
            return true;
        }

        // 两笔支付时优先取在线支付那一笔，否则取第一笔
        List<SdkTicketPayment> payments = ticket.getSdkTicketpayments();
        // For example, payments [code 1, open-pay] pick the open-pay one. A single payment, or
        // three payments, take element 0 without searching.
        SdkTicketPayment payment = payments.get(0);
        if (payments.size() == 2) {
            for (SdkTicketPayment p : payments) {
                if (p.isGeneralOpenPay() || p.isGeneralFacePay() || p.isWxOrAliPay()) {
                    payment = p;
                    break;
                }
            }
        }

        // The web order number is used only for cached orders with payType 2, falling back to the
        // order's own number when it is null.
        String webOrderNo = null;
        if (productOrder != null && productOrder.getPayType() == 2) {
            webOrderNo = productOrder.getWebOrderNo();
            if (webOrderNo == null) {
                webOrderNo = productOrder.getOrderNo();
            }
        }

        // Because && binds tighter than ||, a face-pay payment takes this branch even when its
        // code is in rechargeExcludedCodes. Listed codes take it only when they are not excluded.
        int payCode = payment.getPayMethodCode();
        if (!RamState.rechargeExcludedCodes.contains(payCode)
                && (
                payCode == 11 || payCode == 13 || payCode == 15 || payCode == -1100 || payCode == 14 || payCode == 17 || payCode == 8)
                || payment.isGeneralFacePay()) {
            String tag = logTag + "orderReverse";
            // Uses the ticket's web order number when it differs from the sn, else the number from
            // the cached order. For example, sn "A1" with web order "W9" sends "W9", while sn
            // equal to web order sends webOrderNo, which may be null.
            String orderNo = sdkTicket != null && !sdkTicket.getSn().equals(sdkTicket.getWebOrderNo()) ? sdkTicket.getWebOrderNo() : webOrderNo;
            RefundApi.refundByPayment(null, orderNo, sdkTicket.getUid(), payment, payment.getAmount(), tag);
            addRequestTag(tag);
            showLoading();

            return true;
        } else if (payment.isGeneralOpenPay()) {
            String tag = logTag + "generalPayReverse";
            RefundApi.refundByOrderSource(sdkTicket.getLakalaOrderNo(), webOrderNo, sdkTicket.getUid(), payCode, sdkTicket.getTotalAmount(), tag);
            addRequestTag(tag);
            showLoading();

            return true;
        }

        // No online refund applies, so the caller reverses locally right away.
        return false;
    }

    /**
     * Runs only when refund tickets exist or the ticket is itself a refund. With refund tickets it
     * sums from index 1, skipping the sale; otherwise it sums index 0. For example, [sale, r1
     * total 5 qty 1, r2 total 3 qty 2] gives amount 8 and qty 3.
     */
    private void showRefundSummary() {
        if (tickets.size() > 1 || sdkTicket.getRefund() == 1) {
            BigDecimal qty = BigDecimal.ZERO;
            BigDecimal amount = BigDecimal.ZERO;
            int startIndex = tickets.size() > 1 ? 1 : 0;
            for (int i = startIndex; i < tickets.size(); i++) {
                amount = amount.add(tickets.get(i).getSdkTicket().getTotalAmount());
                for (SdkTicketItem refundItem : itemGroups.get(i)) {
                    qty = qty.add(refundItem.getQuantity());
                }
            }
            refundQtyTv.setText(getString(R.string.history_order_back_qty, NumberUtils.formatDefault(qty)));
            // The label always comes from the first payment of the sale ticket, so the list must
            // not be empty.
            SdkTicketPayment salePayment = tickets.get(0).getSdkTicketpayments().get(0);
            refundPaymentTv.setText(getRealPaymentName(salePayment) + getString(R.string.back_product_btn));
            // Saved so that openRefund can pass the amount already refunded.
            refundAmount = amount;
            refundAmountTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(amount));
            refundLl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills every view from tickets and itemGroups and sets the button states. onActivityResult
     * calls it again after a pending payment succeeds, so each local total is rebuilt from zero,
     * and canRefund and productOrder are recomputed on every call.
     */
    private void bindOrderDetail() {
        SdkTicket saleTicket = tickets.get(0).getSdkTicket();
        boolean onlineOrder = false;
        // The cached order is found by the sale ticket's web order number, and its source is
        // copied onto the current ticket and every ticket in the list.
        productOrder = OrderCache.getInstance().findByOrderNo(saleTicket.getWebOrderNo());
        if (productOrder != null) {
            ticket.setOrderSource(productOrder.getOrderSource());
            for (Ticket orderTicket : tickets) {
                orderTicket.setOrderSource(productOrder.getOrderSource());
            }
            // payType 2 marks an online order, which later blocks refunding again after a refund.
            onlineOrder = productOrder.getPayType() == 2;
        }

        // Refund flag 1 switches the title to the refund-receipt text.
        if (saleTicket.getRefund() == 1) {
            titleTv.setText(R.string.back_receipt);
        } else {
            titleTv.setText(R.string.sale_receipt);
        }

        // 堂食桌号
        List<SdkRestaurantTable> tables = ticket.getSdkRestaurantTables();
        // The first table's area name comes first, then each table name with a trailing comma that
        // is then removed. For example, area "Hall", tables "1" and "2" and 4 people give "Hall1,2
        // 4".
        if (ListUtils.isNotEmpty(tables)) {
            StringBuilder tablesSb = new StringBuilder(32);
            tablesSb.append(tables.get(0).getRestaurantAreaName());
            for (SdkRestaurantTable table : tables) {
                tablesSb.append(table.getName()).append(',');
            }
            tablesSb.deleteCharAt(tablesSb.length() - 1);
            // The people count is appended only when present and positive.
            Integer peopleNum = saleTicket.getPeopleNum();
            if (peopleNum != null && peopleNum > 0) {
                tablesSb.append(' ').append(peopleNum);
            }
            tableTv.setText(tablesSb.toString());
        } else {
            // Without tables, the mark number is shown, and an empty value or "0" shows the
            // no-table text.
            String markNo = tickets.get(0).getMarkNO();
            if (StringUtil.isEmpty(markNo) || markNo.equals("0")) {
                tableTv.setText(getString(R.string.no_table_number));
            } else {
                // 0代表无桌号
                tableTv.setText(markNo);
            }
        }

        // 客户
        SdkCustomer customer = saleTicket.getSdkCustomer();
        // As in reverseThirdPartyPayment, uid 0 is treated as no customer.
        if (customer != null && customer.getUid() != 0) {
            customerTv.setText(customer.getName());
        } else {
            customerTv.setText(R.string.no_customer);
        }

        String remark = ticket.getRemark();
        if (StringUtil.isEmpty(remark)) {
            remarkTv.setText(R.string.no_remark);
        } else {
            remarkTv.setText(remark);
        }

        // The adapter gets every ticket with its item group, so refunds are listed under the sale.
        HistoryOrderItemAdapter historyOrderItemAdapter = new HistoryOrderItemAdapter(tickets, itemGroups);
        historyOrderEls.setAdapter(historyOrderItemAdapter);

        // Every group is expanded, and the click listener below returns true to consume header
        // clicks, so no group can be collapsed.
        int groupCount = historyOrderEls.getCount();
        for (int i = 0; i < groupCount; i++) {
            historyOrderEls.expandGroup(i);
        }

        historyOrderEls.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }
        });

        // 商品数量和出售总额
        BigDecimal qty = BigDecimal.ZERO;
        // The loop sums quantity and sellPrice × quantity per item, the value of point-exchanged
        // products, positive attribute price additions, and notes any pass-product discount or
        // promotion-pass item.
        BigDecimal totalAmount = BigDecimal.ZERO;
        BigDecimal pointExProductAmount = BigDecimal.ZERO;
        BigDecimal tagsAmount = BigDecimal.ZERO;
        canRefund = true;
        boolean hasPromotionPassProduct = false;
        for (SdkTicketItem sdkTicketItem : ticketItems) {
            qty = qty.add(sdkTicketItem.getQuantity());
            totalAmount = totalAmount.add(sdkTicketItem.getSellPrice().multiply(sdkTicketItem.getQuantity()));

            // 优惠信息
            List<String> discountTypes = sdkTicketItem.getDiscountTypes();
            if (ListUtils.isNotEmpty(discountTypes)) {
                for (String type : discountTypes) {
                    Logger.printChunked("discountType = " + type);
                    // The discount type is matched by substring, so any type containing the
                    // pass-product name disables refunding.
                    if (type.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT.name())) {
                        canRefund = false;
                    }

                    // Point-exchanged items are valued at the product's own sell price times
                    // quantity; for example, price 4 × qty 2 adds 8.
                    if (type.contains(DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT.name())) {
                        BigDecimal amount = sdkTicketItem.getSdkProduct().getSellPrice().multiply(sdkTicketItem.getQuantity());
                        Logger.printChunked("amount = " + amount);
                        pointExProductAmount = pointExProductAmount.add(amount);
                    }
                }
            }

            // 标签加价部分
            List<SdkProductAttribute> attributes4Price = sdkTicketItem.getSdkProductAttributes();
            if (ListUtils.isNotEmpty(attributes4Price)) {
                for (SdkProductAttribute attribute : attributes4Price) {
                    // Each attribute's original value is parsed as an added price, and only
                    // positive values count; for example, +2 on qty 3 adds 6.
                    BigDecimal addPrice = NumberUtils.parseDecimal(attribute.getOriginalAttributeValue());
                    if (addPrice.compareTo(BigDecimal.ZERO) > 0) {
                        BigDecimal addPriceTotal = addPrice.multiply(sdkTicketItem.getQuantity());
                        tagsAmount = tagsAmount.add(addPriceTotal);
                    }
                }
            }

            // 是否步时卡商品
            if (sdkTicketItem.getPromotionPassProductUid() != 0) {
                hasPromotionPassProduct = true;
            }
        }
        // Item totals plus attribute additions make the pre-discount amount shown in amountTv.
        BigDecimal originalAmount = totalAmount.add(tagsAmount);

        Logger.printChunked("pointExProductAmount = " + pointExProductAmount);

        qtyTv.setText(NumberUtils.formatDefault(qty));
        StringBuilder amountStr = new StringBuilder(32);
        amountStr.append(AppConstants.currencySymbol).append(NumberUtils.formatDefault(originalAmount));
        // In tax-included mode, the included tax is appended to the amount text instead of getting
        // its own row.
        if (AppSettings.taxIncluded) {
            amountStr.append(", ");
            amountStr.append(getString(R.string.product_include_tax));
            amountStr.append(": ");
            amountStr.append(AppConstants.currencySymbol).append(NumberUtils.formatDefault(saleTicket.getTaxFee()));
        }
        amountTv.setText(amountStr.toString());

        // 支付方式
        List<PaymentLine> payments = new ArrayList<>(4);
        // 支付多种的时候会使用
        List<SdkTicketPayment> sdkTicketPayments = ticket.getSdkTicketpayments();
        // Each payment adds one row; for cash, the row shows the tendered amount, and the change
        // is listed in a row of its own.
        int ticketPaymentsCount = sdkTicketPayments.size();
        BigDecimal payAmount = BigDecimal.ZERO;
        BigDecimal changeAmount = ticket.getChangeMoney();
        boolean hasOnlinePayMethod = false;
        boolean hasStringCoupons = false;

        for (int i = 0; i < ticketPaymentsCount; i++) {
            SdkTicketPayment sdkTicketPayment = sdkTicketPayments.get(i);
            payAmount = payAmount.add(sdkTicketPayment.getAmount());
            String payMethodName = getRealPaymentName(sdkTicketPayment);
            int payMethodCode = sdkTicketPayment.getPayMethodCode();

            // Any of these codes, or an open-pay payment, marks the ticket as paid online, which
            // later blocks refunding after a refund and blocks reversing a refund ticket.
            if (payMethodCode == 11 || payMethodCode == 13 || payMethodCode == 12 || payMethodCode == 16 ||
                    payMethodCode == 15 || payMethodCode == -1100 || payMethodCode == 14 || sdkTicketPayment.isGeneralOpenPay()) {
                hasOnlinePayMethod = true;
            }

            // Codes 17 or 8 on a ticket with a web order number block the reverse button, unless
            // the order is the mini-app kind checked below.
            if (!StringUtil.isEmpty(saleTicket.getWebOrderNo()) && (payMethodCode == 17 || payMethodCode == 8)) {
                hasStringCoupons = true;
            }

            // Code 19 sets hasSpecialPayment, which hides the reuse option in the reverse dialog.
            if (payMethodCode == 19) {
                hasSpecialPayment = true;
            }

            BigDecimal takeMoney = sdkTicketPayment.getAmount();
            // Cash (code 1) shows amount plus change; for example, amount 18 with change 2
            // displays 20.
            if (payMethodCode == 1 && changeAmount.compareTo(BigDecimal.ZERO) != 0) {
                takeMoney = takeMoney.add(changeAmount);
            }

            PaymentLine paymentLine = new PaymentLine();
            paymentLine.label = payMethodName;
            paymentLine.amount = takeMoney;
            payments.add(paymentLine);
        }

        // Change gets a row only when it is positive.
        if (changeAmount.compareTo(BigDecimal.ZERO) > 0) {
            PaymentLine paymentLine = new PaymentLine();
            paymentLine.label = getString(R.string.change);
            paymentLine.amount = changeAmount;
            payments.add(paymentLine);
        }

        // A null point amount is treated as zero, so the discount subtraction below cannot fail.
        BigDecimal pointAmount = ticket.getAppliedMoneyFromCustomerPoint();
        if (pointAmount == null) {
            pointAmount = BigDecimal.ZERO;
        }
        BigDecimal realTakePrice = saleTicket.getTotalAmount();
        Logger.printChunked("originalAmount = " + originalAmount + ", totalAmount = " + realTakePrice + ", tagAmount = " + tagsAmount);
        Logger.printChunked("appliedMoneyFromCustomerPoint = " + pointAmount);

        // The discount is derived backwards: original minus paid minus points, plus tax (when not
        // tax-included), plus service and shipping fees, minus point-exchanged products. For
        // example, original 100, paid 85, points 5, service 3, shipping 2 and point products 4
        // give 10 + 3 + 2 − 4 = 11. Surcharge and tip are shown but do not enter it.
        BigDecimal discountAmount = originalAmount.subtract(realTakePrice).subtract(pointAmount);

        BigDecimal taxFee = saleTicket.getTaxFee();
        BigDecimal serviceFee = saleTicket.getServiceFee();
        BigDecimal deliverFee = saleTicket.getShippingFee();
        BigDecimal surchargeAmount = ticket.getSurchargeAmount();
        BigDecimal tippingAmount = saleTicket.getGratuity();
        // Each fee row appears only when the fee is non-null and nonzero after
        // NumberUtils.scaleQuantity; otherwise it is hidden, so a rebind clears any row from an
        // earlier bind.
        if (taxFee != null && NumberUtils.scaleQuantity(taxFee).compareTo(BigDecimal.ZERO) != 0) {
            //只有不是含税思维，才显示这个额外的税
            if (!AppSettings.taxIncluded) {
                discountAmount = discountAmount.add(taxFee);
                taxFeeTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(taxFee));
                taxFeeLl.setVisibility(View.VISIBLE);
            } else {
                taxFeeLl.setVisibility(View.GONE);
            }
        } else {
            taxFeeLl.setVisibility(View.GONE);
        }

        // The service fee is added to the discount whether or not taxes are included.
        if (serviceFee != null && NumberUtils.scaleQuantity(serviceFee).compareTo(BigDecimal.ZERO) != 0) {
            discountAmount = discountAmount.add(serviceFee);
            serviceFeeTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(serviceFee));
            serviceFeeLl.setVisibility(View.VISIBLE);
        } else {
            serviceFeeLl.setVisibility(View.GONE);
        }

        // The surcharge is displayed only and leaves the discount unchanged.
        if (surchargeAmount != null && NumberUtils.scaleQuantity(surchargeAmount).compareTo(BigDecimal.ZERO) != 0) {
            surchargeTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(surchargeAmount));
            surchargeLl.setVisibility(View.VISIBLE);
        } else {
            surchargeLl.setVisibility(View.GONE);
        }

        if (tippingAmount != null && NumberUtils.scaleQuantity(tippingAmount).compareTo(BigDecimal.ZERO) != 0) {
            tippingTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(tippingAmount));
            tippingLl.setVisibility(View.VISIBLE);
        } else {
            tippingLl.setVisibility(View.GONE);
        }

        // The shipping fee is added back into the discount, like the service fee.
        if (deliverFee != null && NumberUtils.scaleQuantity(deliverFee).compareTo(BigDecimal.ZERO) != 0) {
            discountAmount = discountAmount.add(deliverFee);
            shippingFeeTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(deliverFee));
            shippingFeeLl.setVisibility(View.VISIBLE);
        } else {
            shippingFeeLl.setVisibility(View.GONE);
        }

        // Point-exchanged products are taken out of the discount, and both point rows below use
        // the same label.
        discountAmount = discountAmount.subtract(pointExProductAmount);
        if (pointAmount.compareTo(BigDecimal.ZERO) > 0) {
            PaymentLine paymentLine = new PaymentLine();
            paymentLine.label = getString(R.string.point_ex_money);
            paymentLine.amount = pointAmount;
            payments.add(paymentLine);
        }

        if (pointExProductAmount.compareTo(BigDecimal.ZERO) > 0) {
            PaymentLine paymentLine = new PaymentLine();
            paymentLine.label = getString(R.string.point_ex_money);
            paymentLine.amount = pointExProductAmount;
            payments.add(paymentLine);
        }

        discountTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(discountAmount));
        payAmountTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(saleTicket.getTotalAmount()));

        // A refund ticket hides the whole payment section, including the real-take amount.
        if (saleTicket.getRefund() == 0) {
            PaymentAdapter paymentAdapter = new PaymentAdapter(payments);
            paymentsLs.setAdapter(paymentAdapter);
            realTakeTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(saleTicket.getTotalAmount()));
            payLl.setVisibility(View.VISIBLE);
        } else {
            payLl.setVisibility(View.GONE);
        }

        // 退货模块
        showRefundSummary();
        // prePay 1 blocks refunding and always enables reversing.
        int prePay = ticket.getPrePay();
        Logger.error("chl", "history prePay ===  " + prePay);
        // True when this is a refund ticket or when refunds exist against it.
        boolean refunded = saleTicket.getRefund() == 1 || tickets.size() > 1;

        // Refunding needs all of the following: appMode other than 4, a sale ticket, canRefund, at
        // most one payment, the payment-code condition under ALIAS_FALSE_FLAG, no prepay, no
        // promotion-pass item, and a non-wholesale industry. Because of short-circuiting, payment
        // element 0 is read only when ALIAS_FALSE_FLAG is set.
        if (AppSettings.appMode != 4 && saleTicket.getRefund() == 0
                && canRefund
                && ticketPaymentsCount <= 1
                && (!Defaults.ALIAS_FALSE_FLAG || ((sdkTicketPayments.get(0).getPayMethodCode() != 3 && !containsSpecialPayment(sdkTicketPayments)) || Defaults.DEFAULT_FALSE_FLAG))
                && prePay == 0
                && !hasPromotionPassProduct
                && !RamState.isWholesaleIndustry()) {
            refundBtn.setEnabled(true);
        } else {
            refundBtn.setEnabled(false);
        }

        // 含在线支付或线上订单且已退过货的，不可再退货
        if ((hasOnlinePayMethod || onlineOrder) && refunded) {
            refundBtn.setEnabled(false);
        }

        // An unconfirmed (10) or failed (11) payment state always disables refunding, whatever the
        // checks above decided.
        if (ticket.getSentState() == 10 || ticket.getSentState() == 11) {
            refundBtn.setEnabled(false);
        }

        int sentState = ticket.getSentState();
        // Mini-app orders are exempt from the coupon block on reversing.
        if (isZiyingWxpay()) {
            hasStringCoupons = false;
        }
        // Reversing needs no refund tickets, no coupon block, a settled payment state, and must
        // not be a refund ticket paid online or with a recharge-excluded code.
        if (tickets.size() <= 1 && !hasStringCoupons
                && sentState != 10 && sentState != 11
                && !(saleTicket.getRefund() == 1 && (hasOnlinePayMethod || containsSpecialPayment(sdkTicketPayments)))
                ) {
            reverseBtn.setEnabled(true);
        } else {
            reverseBtn.setEnabled(false);
        }

        // Prepaid tickets can always be reversed, overriding the rules above.
        if (prePay == 1) {
            reverseBtn.setEnabled(true);
        }

        // The payment state also controls printing: only a settled ticket can be printed, and only
        // an unconfirmed one shows the query button.
        if (sentState == 10) {
            queryBtn.setVisibility(View.VISIBLE);
            realTakeText.setText(R.string.history_order_pay_unconfirm);
            printBtn.setEnabled(false);
        } else if (sentState == 11) {
            queryBtn.setVisibility(View.GONE);
            realTakeText.setText(R.string.history_order_pay_fail);
            printBtn.setEnabled(false);
        } else {
            queryBtn.setVisibility(View.GONE);
            realTakeText.setText(R.string.product_real_take);
            printBtn.setEnabled(true);
        }
    }

    /**
     * Runs after a pending payment is confirmed. It saves receipt data, updates stock for the
     * items, links the third-party payments to the ticket's sn, saves cashier data, and then sends
     * receipt, kitchen and label print jobs through BusService.
     */
    public void saveAndDispatchReceipt(List<SdkThirdPartyPayment> sdkThirdPartyPayments) {
        RamState.cashierData.saveReceiptData(false, false, sdkTicket.getTotalAmount(), ticket.getSdkTicketpayments(), sdkTicket.getWebOrderNo(), sdkTicket.getTaxFee(), sdkTicket.getServiceFee(), CheckoutTicket.buildPassProductDataFromItems(ticketItems));

        // Each ticket item is converted to a Product, and every stock and print call below uses
        // this list.
        List<Product> products = new ArrayList<>();
        for (SdkTicketItem item : ticketItems) {
            products.add(SellingManager.toProduct(item));
        }

        // 购物车中产品列表的设置
        TicketStockUpdater.updateStock(products, true);

        // A null or empty list skips the third-party payment update.
        if (sdkThirdPartyPayments != null && sdkThirdPartyPayments.size() > 0) {
            for (SdkThirdPartyPayment partyPayment : sdkThirdPartyPayments) {
                partyPayment.setSn(ticket.getSdkTicket().getSn());
                ThirdPartyPaymentTable.getInstance().updatePayment(partyPayment);
            }
        }

        // Cashier data is saved after the receipt data and payments are stored and before any
        // printing starts.
        CashierData.saveCashierData();

        BusService busService = BusService.getInstance();

        // The full receipt is posted only when auto print is enabled; the kitchen routing and the
        // label print below run either way.
        if (AppSettings.autoPrintEnabled) {
            busService.post(new ReceiptPrinter(ticket, products, 0, null));
        }


        // The template is chosen from the alternate-template setting.
        String oPrintTemplate;
        if (AppSettings.useAltPrintTemplate) {
            oPrintTemplate = AppSettings.ticketTemplate80;
        } else {
            oPrintTemplate = AppSettings.ticketTemplate;
        }

        // Without category printing, each attribute flag (2, 3, 4 set to "y") sends a product to
        // printer index 1, 2 or 3. allKitchenProducts gets each flagged product once, for index 0.
        // Unflagged products print nowhere here.
        if (!AppSettings.printByCategory) {
            List<Product> allKitchenProducts = new ArrayList<>();
            List<Product> kitchen1Products = new ArrayList<>();
            List<Product> kitchen2Products = new ArrayList<>();
            List<Product> kitchen3Products = new ArrayList<>();
            for (Product product : products) {
                // Tracks whether the product is already in allKitchenProducts, so a product
                // flagged for several printers is added there only once.
                boolean allKitchenAdded = false;
                String attr2 = product.getSdkProduct().getAttribute2();
                if (attr2 != null && attr2.equalsIgnoreCase("y")) {
                    kitchen1Products.add(product);
                    allKitchenProducts.add(product);
                    allKitchenAdded = true;
                }

                String attr3 = product.getSdkProduct().getAttribute3();
                if (attr3 != null && attr3.equalsIgnoreCase("y")) {
                    kitchen2Products.add(product);

                    if (!allKitchenAdded) {
                        allKitchenProducts.add(product);
                        allKitchenAdded = true;
                    }
                }

                String attr4 = product.getSdkProduct().getAttribute4();
                if (attr4 != null && attr4.equalsIgnoreCase("y")) {
                    kitchen3Products.add(product);

                    if (!allKitchenAdded) {
                        allKitchenProducts.add(product);
                    }
                }
            }

            // The two capability objects are reused: setValue retargets them at index 2, 3 and
            // then 0 before each isSupported check. For example, a product with attribute 2 and 4
            // set to "y" prints at indexes 1 and 3 and once at 0.
            SupportPrintType supportReceipt = new SupportPrintType(ReceiptDispatcher.class, 1L);
            SupportPrintType supportKitchenOrder = new SupportPrintType(KitchenOrder.class, 1L);
            // At each index, a kitchen order is printed if supported, and a receipt-type dispatch
            // is also sent if supported.
            if (kitchen1Products.size() > 0) {
                if (busService.isSupported(supportKitchenOrder)) {
                    HangOrderManager.printKitchenOrder(ticket, kitchen1Products, null, 1L, 0, null, null);
                }

                if (busService.isSupported(supportReceipt)) {
                    ReceiptDispatcher dispatcher = new ReceiptDispatcher(ticket, kitchen1Products, 1L);
                    dispatcher.setReceiptType(0);
                    busService.dispatch(dispatcher, 1L);
                }
            }

            if (kitchen2Products.size() > 0) {
                supportReceipt.setValue(2L);
                supportKitchenOrder.setValue(2L);

                if (busService.isSupported(supportKitchenOrder)) {
                    HangOrderManager.printKitchenOrder(ticket, kitchen2Products, null, 2L, 0, null, null);
                }

                if (busService.isSupported(supportReceipt)) {
                    ReceiptDispatcher dispatcher = new ReceiptDispatcher(ticket, kitchen2Products, 2L);
                    dispatcher.setReceiptType(0);
                    busService.dispatch(dispatcher, 2L);
                }
            }

            if (kitchen3Products.size() > 0) {
                supportReceipt.setValue(3L);
                supportKitchenOrder.setValue(3L);

                if (busService.isSupported(supportKitchenOrder)) {
                    HangOrderManager.printKitchenOrder(ticket, kitchen3Products, null, 3L, 0, null, null);
                }

                if (busService.isSupported(supportReceipt)) {
                    ReceiptDispatcher dispatcher = new ReceiptDispatcher(ticket, kitchen3Products, 3L);
                    dispatcher.setReceiptType(0);
                    busService.dispatch(dispatcher, 3L);
                }
            }

            if (allKitchenProducts.size() > 0) {
                supportReceipt.setValue(0L);
                supportKitchenOrder.setValue(0L);

                if (busService.isSupported(supportKitchenOrder)) {
                    HangOrderManager.printKitchenOrder(ticket, allKitchenProducts, null, 0L, 0, null, null);
                }

                if (busService.isSupported(supportReceipt)) {
                    ReceiptDispatcher dispatcher = new ReceiptDispatcher(ticket, allKitchenProducts, 0L);
                    dispatcher.setReceiptType(0);
                    busService.dispatch(dispatcher, 0L);
                }
            }
        } else {
            Long userPrinterUid;
            List<Product> printProducts;
            // In category mode, each product is looked up by uid in the synced categories, and
            // every printer uid listed in a category gets the product. A product whose categories
            // share a printer is added to that printer's list once per category.
            Map<Long, List<Product>> userPrinterMap = new HashMap<>();
            SyncCateDao syncCateDao = SyncCateDao.getInstance();
            List<SyncCate> cateList;
            for (Product p : products) {
                cateList = syncCateDao.queryByProductUid("productUid=?", new String[]{p.getSdkProduct().getUid() + ""});
                if (cateList.size() > 0) {
                    for (SyncCate syncCate : cateList) {
                        String cateUserPrinters = syncCate.getPrinterUids();
                        // Categories with a null or empty printer list route nowhere.
                        if (cateUserPrinters == null || cateUserPrinters.equals("")) {
                            continue;
                        }

                        // The printer list is comma-separated, and each entry is parsed with
                        // Long.parseLong as a printer uid.
                        String[] userPrinters = cateUserPrinters.split(",");
                        for (String userPrinter : userPrinters) {
                            userPrinterUid = Long.parseLong(userPrinter);
                            printProducts = userPrinterMap.get(userPrinterUid);
                            // Get-or-create: a new list is made on the first hit, and the put
                            // stores it back.
                            if (printProducts == null) {
                                printProducts = new ArrayList<>(5);
                            }

                            printProducts.add(p);
                            userPrinterMap.put(userPrinterUid, printProducts);
                        }
                    }
                }
            }

            // Each printer uid is matched against RamState.localUserPrinters. A uid with no local
            // printer prints nothing.
            for (Long key : userPrinterMap.keySet()) {
                printProducts = userPrinterMap.get(key);
                if (printProducts == null || printProducts.size() == 0) {
                    continue;
                }

                for (LocalUserPrinter localUserPrinter : RamState.localUserPrinters) {
                    if (localUserPrinter.getSyncUserPrinter().getUid() != key) {
                        continue;
                    }

                    Logger.printChunked("localUserPrinter.getDeviceType() = " + localUserPrinter.getDeviceType());

                    // Device type 0 receives a receipt-type dispatch, and any other type gets a
                    // kitchen order.
                    if (localUserPrinter.getDeviceType() == 0) {
                        ReceiptDispatcher printerEvent = new ReceiptDispatcher(ticket, printProducts, key.longValue());
                        printerEvent.setReceiptType(0);
                        busService.dispatch(printerEvent, key);
                    } else {
                        HangOrderManager.printKitchenOrder(ticket, printProducts, null, key, 0, null, null);
                    }

                    // Only the first local printer with a matching uid is used.
                    break;
                }
            }
        }

        // A label print job for all products is posted last, in both routing modes.
        busService.post(new TicketLabelPrinter(ticket, products, 0L));
    }

    /**
     * Request 57 only closes the screen with RESULT_OK when the child succeeded. Request 16841
     * carries an external payment result, whose "operation" extra picks the branch and defaults to
     * 16843.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.printChunked("requestCode = " + requestCode + ", resultCode = " + resultCode);

        // Any non-OK result of request 57 leaves the screen open, and the method returns before
        // the payment handling.
        if (requestCode == 57) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }

            return;
        }

        if (requestCode == 16841) {
            // The data intent is read without a null check for request 16841.
            PayResultData payResultData = (PayResultData) data.getSerializableExtra("payResultData");
            int operation = data.getIntExtra("operation", 16843);
            Logger.error("chl", "operation  === " + operation);
            if (resultCode == RESULT_OK) {
                // The refund-success operation repeats the local part of doReverse: remark,
                // session reversal, print with mode 6 (skipped when appName is "ump"), and reload
                // when reuseTicket is set.
                if (operation == 16843) {
                    showToastRes(R.string.refund_success);

                    if (reverseRemark != null) {
                        ticket.setReverRemark(reverseRemark);
                    }
                    RamState.sessionData.reverseTicket(ticket, ticketItems);
                    if (!AppSettings.appName.equals("ump")) {
                        SellingManager.printTicketItems(ticket, ticketItems, 6);
                    }
                    // Result code 1 versus RESULT_OK follows the same convention as the dialog
                    // choices.
                    if (reuseTicket) {
                        RamState.sessionData.loadFromTicket(ticket, ticketItems);
                        setResult(1);
                    } else {
                        setResult(RESULT_OK);
                    }

                    finish();
                } else if (operation == 16848) {
                    showToastRes(R.string.reprint_success);
                    printWithAuth();
                } else {
                    // Any other operation is a payment query: status 0 is success, -1 is failure,
                    // and other values leave the payment unconfirmed.
                    int payStatus = payResultData.getStatus();
                    if (payStatus == 0) {
                        showToastRes(R.string.pay_success);
                        // On success, printing and reversing are turned on again; refunding is
                        // turned on again only when DEFAULT_FALSE_FLAG is set.
                        printBtn.setEnabled(true);
                        realTakeText.setText(R.string.product_real_take);
                        queryBtn.setVisibility(View.GONE);
                        if (!reverseBtn.isEnabled()) {
                            reverseBtn.setEnabled(true);
                        }
                        if (Defaults.DEFAULT_FALSE_FLAG && !refundBtn.isEnabled()) {
                            refundBtn.setEnabled(true);
                        }

                        // When appName is "ump", the first third-party payment's sn is added to
                        // the remark: a null remark becomes the sn, and "note" becomes
                        // "note(SN1)".
                        if (AppSettings.appName.equals("ump")) {
                            String thirdPaySn = ((SdkThirdPartyPayment) payResultData.getPayments().get(0)).getSn();
                            Logger.error("chl", "thirdPaySn >>> " + thirdPaySn);
                            String remark = ticket.getRemark();
                            if (remark == null) {
                                remark = thirdPaySn;
                            } else {
                                remark += "(" + thirdPaySn + ")";
                            }

                            ticket.setRemark(remark);
                        }

                        // sentState 1 replaces the unconfirmed state, so the rebind below shows
                        // the normal texts and button states.
                        ticket.setSentState(1);
                        // A "pay_type" extra replaces the payment list with that single payment
                        // and sets the total and take money to its amount before rebinding.
                        SdkTicketPayment sdkTicketPayment = (SdkTicketPayment) data.getSerializableExtra("pay_type");
                        if (sdkTicketPayment != null) {
                            List<SdkTicketPayment> payments = new ArrayList<>(1);
                            payments.add(sdkTicketPayment);
                            ticket.setSdkTicketpayments(payments);
                            ticket.getSdkTicket().setTotalAmount(sdkTicketPayment.getAmount());
                            ticket.setTakeMoney(sdkTicketPayment.getAmount());

                            bindOrderDetail();
                        }

                        // The updated ticket is persisted before the receipt and print jobs read
                        // it.
                        TicketRepository.getInstance().updateTicket(ticket);

                        saveAndDispatchReceipt(payResultData.getPayments());
                    } else if (payStatus == -1) {
                        showToastText(payResultData.getMessage());
                        printBtn.setEnabled(false);
                        realTakeText.setText(R.string.history_order_pay_fail);
                        queryBtn.setVisibility(View.GONE);
                        ticket.setSentState(11);
                        TicketRepository.getInstance().updateTicket(ticket);
                    } else {
                        // The state is still unknown, so the ticket is left unchanged.
                        showToastRes(R.string.history_order_query_unconfirm);
                    }
                }

            } else {
                // The returned message is shown, and a failed external reprint still falls back to
                // a local print.
                showToastText(payResultData.getMessage());
                if (operation == 16848) {
                    printWithAuth();
                }
            }
        }
    }

    /**
     * The order matters: views are bound before any view is touched, the bus is registered before
     * requests can answer, and all tickets and item groups are loaded before bindOrderDetail reads
     * them. A zero uid, an unknown ticket, or any ticket without items closes the screen with the
     * error toast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_order_detail);
        ButterKnife.bind(this);
        // Registering here lets onHttpRespond receive the answers to requests sent during
        // reversal.
        registerBus();

        ticketUid = getIntent().getLongExtra("uid", 0);
        if (ticketUid == 0) {
            showToastRes(R.string.error_ticket);
            finish();
            return;
        }

        // The sale ticket is looked up by uid, and only the first match is used.
        List<Ticket> tempTickets = TicketRepository.getInstance().queryTickets("uid=?", new String[]{ticketUid + ""});
        if (ListUtils.isEmpty(tempTickets)) {
            showToastRes(R.string.error_ticket);
            finish();
            return;
        }

        ticket = tempTickets.get(0);

        sdkTicket = ticket.getSdkTicket();
        //search for refund
        List<Ticket> refundTickets = TicketRepository.getInstance().queryTickets("sellTicketUid=? AND reversed=0", new String[]{ticket.getSdkTicket().getUid() + ""});
        // The sale ticket is placed at index 0, before any refund tickets.
        tickets = new ArrayList<>(refundTickets.size() + 1);
        tickets.add(0, ticket);
        if (ListUtils.isNotEmpty(refundTickets)) {
            tickets.addAll(refundTickets);
        }


        // Built in the same order as tickets, so the indexes match.
        itemGroups = new ArrayList<>(tickets.size());
        for (Ticket orderTicket : tickets) {
            // Every ticket, refunds included, must have items; a single empty one aborts the whole
            // screen.
            List<SdkTicketItem> items = TicketItemDao.getInstance().queryItems("ticketUid=?", new String[]{orderTicket.getSdkTicket().getUid() + ""});
            if (ListUtils.isNotEmpty(items)) {
                itemGroups.add(items);
            } else {
                showToastRes(R.string.error_ticket);
                finish();
                return;
            }
        }

        // The sale ticket's items are taken from index 0.
        ticketItems = itemGroups.get(0);

        // The discount row is hidden on tablets before binding; bindOrderDetail still fills its
        // text.
        if (DeviceUtil.isTabletDevice()) {
            discountLl.setVisibility(View.GONE);
        }

        // Binding runs only after every load above has succeeded.
        bindOrderDetail();
    }

    /**
     * Shows the PaymentLine rows built by bindOrderDetail; a new adapter is set on each bind.
     */
    class PaymentAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<PaymentLine> payments;

        /**
         * The inflater comes from the enclosing activity.
         */
        public PaymentAdapter(List<PaymentLine> payments) {
            this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.payments = payments;
        }

        @Override
        public int getCount() {
            return payments.size();
        }

        @Override
        public Object getItem(int position) {
            return payments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The row view is reused when one is passed in, and its holder lives in the view's tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_history_order_payment, parent, false);
            }

            // A recycled view keeps its holder, and a new view gets a fresh one that is stored in
            // the tag below.
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder(convertView);
            }

            // The holder rebinds only when its stored position differs. A new holder starts at -1,
            // so its first bind always runs; for example, a view last bound to row 2 and asked for
            // row 0 is rebound.
            if (viewHolder.position != position) {
                viewHolder.bind(position);
            }

            convertView.setTag(viewHolder);

            return convertView;
        }

        /**
         * Caches the two text views of a row and the position they currently show.
         */
        class ViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.amount_tv)
            TextView amountTv;
            int position;

            ViewHolder(View view) {
                // -1 matches no real row, so the first getView always binds.
                this.position = -1;
                ButterKnife.bind(this, view);
            }

            void bind(int position) {
                nameTv.setText(payments.get(position).label);
                amountTv.setText(NumberUtils.formatDefault(payments.get(position).amount));

                this.position = position;
            }
        }
    }

    /**
     * Receives every HTTP response posted on the bus and acts only on tags this activity
     * registered with addRequestTag.
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        String tag = respondData.getTag();
        // Responses sent for other screens are ignored here.
        if (!requestTags.contains(tag)) {
            return;
        }

        // Every registered response ends the loading indicator before its branch runs.
        dismissLoading();

        // All three refund tags share this handling: on success, the local reversal runs with the
        // reuse flag chosen in the dialog.
        if (tag.contains("orderReverse") || tag.contains("generalPayReverse") || tag.contains("web_order_refund")) {
            if (respondData.isSuccess()) {
                showToastRes(R.string.del_success);

                // Once the online refund succeeds, the local reversal runs with the flag chosen in
                // the dialog, then the screen closes once that reversal has completed. For a
                // mini-app order, the cached order is set to state 3 and dropped.
                boolean reversed = handleReverse(reuseTicket);

                // Clearing productOrder makes isZiyingWxpay false afterwards, so the mini-app
                // refund is not sent twice.
                if (productOrder != null && tag.contains("web_order_refund")) {
                    OrderCache.getInstance().updateState(productOrder.getId(), 3);
                    productOrder = null;
                }

                if (reversed) {
                    if (reuseTicket) {
                        setResult(1);
                    } else {
                        setResult(RESULT_OK);
                    }

                    finish();
                }
            } else {
                // With no Volley error, the server's message is shown. With a Volley error and no
                // network, the network dialog appears; otherwise any available message is shown.
                if (respondData.getVolleyError() == null) {
                    showToastText(respondData.getAllErrorMessage());
                } else if (!NetworkUtil.isNetworkAvailable()) {
                    NetworkErrorHandler.getInstance().showFromActivity(this);
                } else if (respondData.getAllErrorMessage() != null) {
                    showToastText(respondData.getAllErrorMessage());
                }
            }
        } else if (tag.contains("searchCustomers")) {
            // Stores the full customer on the ticket and marks the lookup as done, then runs
            // reverseThirdPartyPayment again, which now goes on to the refund checks. A false
            // answer reverses locally at once.
            if (respondData.isSuccess()) {
                SdkCustomer customer = (SdkCustomer) respondData.getResult();
                if (customer != null) {
                    ticket.getSdkTicket().setSdkCustomer(customer);
                    customerSearched = true;

                    // Here the screen closes only when handleReverse finished synchronously; a
                    // pending invoice cancellation closes it from its own callback.
                    if (!reverseThirdPartyPayment()) {
                        if (handleReverse(reuseTicket)) {
                            if (reuseTicket) {
                                setResult(1);
                            } else {
                                setResult(RESULT_OK);
                            }

                            finish();
                        }
                    }
                } else {
                    // A successful lookup with no customer stops the reversal and shows the
                    // no-customer toast.
                    dismissLoading();
                    showToastRes(R.string.search_no_customers);
                }
            } else {
                // Server errors show their message, or a default search-failure text when it is
                // empty; network errors show the generic network warning.
                if (respondData.getVolleyError() == null) {
                    String errorInfo = respondData.getAllErrorMessage();
                    showToastText(StringUtil.isEmpty(errorInfo) ? getString(R.string.http_error_search_customer) : errorInfo);
                } else {
                    showToastRes(R.string.net_error_warning);
                }
            }
        }
    }
}
