/*
 * Runs the customer pay step of a sale. It shows one QR code per online pay method for the
 * customer to scan, takes the customer's own payment code from a keyboard-style scanner or a
 * serial reader, and offers member balance and face pay; once payment is confirmed it saves the
 * order and closes with RESULT_OK. onCreate calls restartPay, which shows placeholder codes and
 * requests real ones. Server replies come in on the event bus to onHttpRespond, which tells them
 * apart by substrings of their request tag, and every confirmed payment ends in startPay. All
 * paths share the sale in RamState.sessionData, whose externalOrderId is made new for each
 * attempt; the paying and scanBusy flags stop a second payment or scan from starting while one is
 * in progress. A 180-second countdown, restarted at each attempt, calls cancelPayment when it runs
 * out.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import android_serialport_api.SerialPort;

import butterknife.ButterKnife;

import cn.valririo.www.alipay.AlipayFacePay;
import cn.valririo.www.android_phone_pos.activity.comm.CommDialog;
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hangorder.NetworkUtil;
import cn.valririo.www.hangorder.PosSettings;
import cn.valririo.www.hardware.serialport.SerialPortHolder;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.request.ApiClient;
import cn.valririo.www.http.vo.ApiRespondData;
import app.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.order.OnlinePayRequests;
import cn.valririo.www.order.PayCallback;
import cn.valririo.www.order.PayWaitResult;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CallActivityFinishEvent;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.selling.SaleResultCallback;
import cn.valririo.www.selling.TicketUtil;
import cn.valririo.www.service.log.LogService;
import app.util.DeviceUtil;
import app.util.DateUtil;
import app.json.JsonHelper;
import app.util.ListUtils;
import app.util.NumberUtils;
import cn.valririo.www.util.SoundPlayer;
import app.util.StringUtil;
import cn.valririo.www.vo.PayCancelData;
import cn.valririo.www.vo.PayQrCodeData;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkOnlinePayCancelResult;
import cn.valririo.www.vo.SdkOnlinePayResult;
import cn.valririo.www.vo.SdkQrCodeData;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.wxfacepay.FacePayCallBack;
import cn.valririo.www.wxfacepay.WxApiHelper;
import cn.valririo.www.wxfacepay.WxFacePayCallBack;

import com.android.volley.VolleyError;
import com.google.zxing.client.android.encode.QuickQRcodeEncoder;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.InvalidParameterException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The request tag prefix tag, the list tags, addTag, isActive, registerBus and the loading and
 * message helpers used below come from PopBaseActivity.
 */
public class HysNewPayQrcodeActivity extends PopBaseActivity {

    TextView tvAmount;

    private List<String> customerPayNames;
    /**
     * This default is kept only when the intent carries no extras; otherwise onCreate replaces it
     * with the "deliveryType" extra, and startPay copies it onto the ticket.
     */
    private SdkTicketDeliveryType sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType();

    TextView remindTv;
    private List<String> payMethodNames;
    /**
     * When set, initPaymentView lists only the online pay method whose name equals this value;
     * when null, every online pay method gets a QR code.
     */
    private String choosePaymentType = null;

    /**
     * Set from the QR code response. Once it is non-null, cancelPayment asks the server to cancel
     * the unified payment, and a restored network leads to cancelling the payment rather than
     * requesting the codes again.
     */
    private String localOrderNo;
    private TicketUtil payRequest;
    /**
     * Lets startPay build and save only one ticket per attempt. It is cleared again by a failed
     * commit and by restartPay.
     */
    private boolean paying = false;
    private String extraRemark;
    /**
     * Filled from the waitForUserPaying result when that result has one, and passed to the ticket
     * as its platform order number.
     */
    private String externalOrderNo = "";
    /**
     * Becomes true only after the user taps the settings action of the network error dialog;
     * onDeviceChange ignores network events while it is false.
     */
    private boolean netErrorShowing = false;
    /**
     * Counts network dialogs still allowed. Each time the network is still down more than 90 s
     * after settings were opened, one is used; for example 3 becomes 2 and the dialog shows again,
     * and at 0 a failure message is shown instead.
     */
    private int retryLeft = 3;
    private long netErrorTime = 0;
    /**
     * Set when the network dialog is needed while the activity is not in front; onResume then
     * shows the dialog, or clears the flag if the network is back.
     */
    private boolean pendingNetRetry = false;
    /**
     * Chooses between requestOnlinePay and posScanClientPay in requestPayCheck, and which cancel
     * request cancelPayment sends. Face pay sets it to true; a scanned code takes the value from
     * AppSettings.onlinePayMode.
     */
    private boolean onlinePayMode;
    /**
     * Set only by requestPayCheck. A non-empty value tells cancelPayment that a customer-code or
     * face payment was started, and that case is checked before localOrderNo.
     */
    private String ticketUid;
    private SdkCustomerPayMethod selectedPayMethod;
    /**
     * The delayed retry posted on cancelBtn by requestOnlinePay. finish and cancelPayment remove
     * it so that it cannot start another pay request.
     */
    private Runnable retryRunnable;
    /**
     * The first method from RamState.getFacePayMethods, or null when there is none; the face-pay
     * row is made visible only when this is set.
     */
    private SdkCustomerPayMethod facePayMethod;


    /**
     * After closing, every request queued under this screen's tags, the scheduled retry and the
     * ApiClient requests tied to this activity are cancelled, so that none of them acts on a
     * screen that is going away.
     */
    @Override
    public void finish() {
        super.finish();
        for (String apiTag : tags) {
            ManagerApp.getRequestQueue().cancelAll(apiTag);
        }
        if (retryRunnable != null) {
            cancelBtn.removeCallbacks(retryRunnable);
        }
        ApiClient.cancelRequests(this);
    }

    /**
     * Returns the custom result code -212 instead of RESULT_CANCELED, so the calling screen can
     * tell a failed payment apart from other results.
     */
    private void finishWithFailure() {
        dismissLoading();
        setResult(-212);
        finish();
    }

    /**
     * Posts a finish event of type "HysCustomerPayActivity" on the bus before returning RESULT_OK,
     * so that the subscriber that reacts to that type can close as well.
     */
    private void finishWithSuccess() {
        CallActivityFinishEvent callActivityFinishEvent = new CallActivityFinishEvent();
        callActivityFinishEvent.setType("HysCustomerPayActivity");
        BusProvider.getInstance().post(callActivityFinishEvent);

        setResult(RESULT_OK);
        finish();
    }

    /**
     * Builds a ticket with a single payment of the given method name, for the session's
     * externalOrderId and totalDiscount, adds copies of the products, the mark number, delivery
     * type and fees, and saves it locally. It then either commits it to the server or finishes.
     * While paying is true, later calls do nothing; for example, a cancel response saying the
     * order was paid, arriving after a scan already succeeded, does not save a second ticket.
     */
    private void startPay(String method) {
        if (!paying) {
            paying = true;
            List<SdkTicketPayment> payments = new ArrayList<>(1);
            SdkTicketPayment sdkTicketPayment = OnlinePayRequests.buildTicketPayment(method);
            Logger.debug("XXXX payment = " + sdkTicketPayment.getPayMethod() + ", code = " + sdkTicketPayment.getPayMethodCode() + ", amount = " + sdkTicketPayment.getAmount());
            payments.add(sdkTicketPayment);
            payRequest = new TicketUtil(RamState.sessionData.externalOrderId, RamState.sessionData.saleData.totalDiscount, payments);
            List<Product> saveProducts = new ArrayList<>();

            for (Product product : RamState.sessionData.saleData.productList) {
                saveProducts.add(product.deepCopy());
            }
            payRequest.setProducts(saveProducts);
            LogService.getInstance().log("HysNewPayQrcodeActivity saveAllDataThread saveProducts size =" + saveProducts.size());

            if (extraRemark != null) {
                payRequest.setSelfServiceRemark("[" + extraRemark + "]");
            }

            payRequest.setPlatformOrderNo(externalOrderNo);

            // 设置取餐号
            String showMarkNo = RamState.sessionData.saleData.salesMode;
            // Mark number rules. With a fixed mark number, salesMode is kept as it is. With a
            // daily number, the sequence is orderSeq + 1 if the last order was today and 1
            // otherwise, printed with at least two digits: orderSeq 7 today gives "08", a last
            // order yesterday gives "01", and orderSeq 120 gives "121". When markNoType is 4,
            // markNoPrefix is put in front, for example "A" + "08" gives "A08".
            if (!AppSettings.useFixedMarkNo) {
                if (AppSettings.useDailyMarkNo) {
                    long orderSeq = 1;
                    if (RamState.lastOrderDate != null && DateUtil.getToday().equals(RamState.lastOrderDate)) {
                        orderSeq = RamState.orderSeq + 1;
                    }

                    DecimalFormat decimalFormat = new DecimalFormat("00");
                    showMarkNo = decimalFormat.format(orderSeq);
                    if (AppSettings.markNoType == 4) {
                        showMarkNo = AppSettings.markNoPrefix + showMarkNo;
                    }
                } else {
                    // Without a daily number, the settings base is used until an order has been
                    // placed today. After that, RamState.orderSeq is used.
                    int markNoBase = PosSettings.getMarkNoBase();
                    // Unlike the daily branch, orderSeq is used here without adding 1. For
                    // example, a base of 100 gives "100" before any order today, and orderSeq 37
                    // gives "37" after one.
                    showMarkNo = markNoBase + "";
                    if (RamState.lastOrderDate != null && DateUtil.getToday().equals(RamState.lastOrderDate)) {
                        showMarkNo = RamState.orderSeq + "";
                    }
                }
            }

            Logger.debugWithTag("xyz", "hys showMarkNo >> " + showMarkNo);
            payRequest.setMarkNO(showMarkNo);
            //保存配送方式
            payRequest.setSdkTicketDeliveryType(sdkTicketDeliveryType);
            // Tax, service fee and rounding are copied only when a discount result exists;
            // otherwise the ticket keeps whatever TicketUtil sets by default.
            if (RamState.sessionData.saleData.discountResult != null) {
                payRequest.setTaxFee(RamState.sessionData.saleData.discountResult.getTaxFee());
                payRequest.setServiceFee(RamState.sessionData.saleData.discountResult.getServiceFee());
                payRequest.setRounding(RamState.sessionData.saleData.discountResult.getRounding());
            }
            // The local save comes before the server commit and does not depend on its outcome, so
            // the ticket is stored even when the commit fails.
            payRequest.saveLocalOrder();

            // A ticket that is pending sync is committed and the screen waits for the result:
            // success prints and closes, and error leaves the screen open for another try. A
            // ticket that is not pending goes straight to finishWithSuccess, without calling
            // saveAndPrint in this method.
            if (payRequest.isPendingSync()) {
                showLoadingWithLog(getString(R.string.paying));
                payRequest.commitCustomerTickets(new SaleResultCallback() {
                    @Override
                    public void success() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                if (payRequest != null) {
                                    payRequest.saveAndPrint();
                                    finishWithSuccess();
                                }
                            }
                        });
                    }

                    @Override
                    public void error() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!NetworkUtil.isConnected()) {
                                    showShortMessage(R.string.net_error_warning);
                                } else {
                                    showShortMessage(R.string.pay_fail);
                                }
                                // Both guards are cleared so that the customer can scan or choose
                                // a method again after the failed commit.
                                paying = false;
                                scanBusy = false;
                                dismissLoading();
                            }
                        });
                    }
                });
            } else {
                finishWithSuccess();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks up every view it fills.
        setContentView(R.layout.hys_pay_qrcode);
        ButterKnife.bind(this);

        // Registering on the bus is what lets onHttpRespond, onRefreshEvent and onDeviceChange
        // receive posted events.
        registerBus();

        if (getIntent() != null && getIntent().getExtras() != null) {
            sdkTicketDeliveryType = (SdkTicketDeliveryType) getIntent().getExtras().getSerializable("deliveryType");
            choosePaymentType = getIntent().getStringExtra("choosePaymentType");
        }

        // 刷脸支付方式
        List<SdkCustomerPayMethod> customerPayMethods = RamState.getFacePayMethods();
        if (ListUtils.isNotEmpty(customerPayMethods)) {
            facePayMethod = customerPayMethods.get(0);
            facePayLl.setVisibility(View.VISIBLE);
            facePayTv.setText(facePayMethod.getDisplayName());
        }

        boolean zeroPayWhenDeposit = false;
        // There is nothing to collect when coupons are attached and the total is exactly zero. In
        // that case, or when the logged-in account string contains the fixed literal below, the
        // sale goes straight to startPay("现金") without showing any codes.
        if (RamState.sessionData.saleData.promotionCoupons != null && RamState.sessionData.saleData.totalDiscount.compareTo(BigDecimal.ZERO) == 0) {
            zeroPayWhenDeposit = true;
        }
        boolean shouldScanPay = RamState.account.getAccount().contains("13800000000") || zeroPayWhenDeposit;
        if (shouldScanPay) {
            startPay("现金");
        } else {
            edPay.requestFocus();
            edPay.setInputType(InputType.TYPE_NULL); // 解决扫码时输入法弹出
            // A keyboard-style scanner types the code into edPay and ends it with Enter. Only the
            // Enter key-up reads the text, clears the field for the next scan and passes the code
            // on; consuming that event stops the Enter from reaching the view.
            edPay.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            String code = edPay.getText().toString().trim();
                            edPay.setText("");
                            Logger.debug("code length===" + code.length());
                            handleScanCode(code);
                            return true;
                        }
                    }
                    return false;
                }
            });

            // When a customer is already attached, refreshCustomerPay decides whether to restart;
            // otherwise the login row appears if any of the three member or choose-type settings
            // is on, and the codes are requested right away.
            if (RamState.sessionData.saleData.customer != null) {
                refreshCustomerPay();
            } else {
                if (PosSettings.isMemberPayEnabled() || PosSettings.isCustomerPayEnabled() || PosSettings.isPayTypeChooseEnabled()) {
                    customerPayLl.setVisibility(View.VISIBLE);
                    customerPayTv.setText(R.string.hys_customer_login);
                }

                restartPay();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTimeout();
        releaseSerial();
    }

    /**
     * Only refresh events of type 19 are handled; they start a new attempt with a new order id and
     * new codes.
     */
    @Subscribe
    public void onRefreshEvent(RefreshEvent event) {
        if (event.getType() == 19) {
            restartPay();
        }
    }

    LinearLayout payLl;
    TextView cancelBtn;
    LinearLayout rootRl;
    LinearLayout customerPayLl;
    TextView customerPayTv;
    LinearLayout facePayLl;
    EditText edPay;
    GridView paymentGv;

    TextView facePayTv;

    /**
     * Shows the customer's balance on the member row. With autoUseBalance on and a total above the
     * balance, for example 50 against 30, it clears the preset amount and the member-pay flag and
     * recalculates the discount, without restarting here. With a balance that covers the total,
     * for example 20 against 30, it calls restartPay.
     */
    private void refreshCustomerPay() {
        if (RamState.sessionData.saleData.customer != null) {
            customerPayLl.setVisibility(View.VISIBLE);
            customerPayTv.setText(getString(R.string.hys_balance_pay, AppConstants.currencySymbol + NumberUtils.format(RamState.sessionData.saleData.customer.getMoney())));

            if (AppSettings.autoUseBalance && RamState.sessionData.saleData.totalDiscount.compareTo(RamState.sessionData.saleData.customer.getMoney()) > 0) {
                RamState.sessionData.saleData.presetPayAmount = NumberUtils.DEFAULT_AMOUNT;
                RamState.sessionData.saleData.memberPayFlag = false;
                RamState.sessionData.recalculateDiscount();
            } else {
                restartPay();
            }
        }
    }

    /**
     * Starts a fresh attempt: it cancels the requests under every tag, clears both guards, makes a
     * new externalOrderId, rebuilds the placeholder grid and requests the real codes. When there
     * is no online method, it hides the grid and starts the countdown here; otherwise the
     * countdown starts only after the codes arrive.
     */
    private void restartPay() {
        for (String apiTag : tags) {
            Logger.debug("showNetError tag = " + apiTag);
            ManagerApp.getRequestQueue().cancelAll(apiTag);
        }

        scanBusy = false;
        paying = false;

        RamState.sessionData.externalOrderId = NumberUtils.generateTicketUid();
        qrcodeSize = AndroidUtil.getDimenPx(R.dimen.hys_qrcode_width);
        qrcodeTextHeight = AndroidUtil.getDimenPx(R.dimen.hys_qrcode_text_height);
        initPaymentView();
        if (ListUtils.isNotEmpty(payMethodNames)) {
            String apiTag = tag + "generalGetPayCode";
            OnlinePayRequests.getCustomerPayQrCode(RamState.sessionData.externalOrderId, RamState.sessionData.saleData.totalDiscount, payMethodNames, ApiRequest.getQrCodePolicy(), apiTag);
            addTag(apiTag);
        } else {
            paymentGv.setVisibility(View.INVISIBLE);
            startTimeout();
        }

        // openSerialPort indexes this array, so it must be loaded before a serial port can be
        // opened.
        serialPortNames = getResources().getStringArray(R.array.serial_port);
    }


    /**
     * Cancels any running timer first so that only one countdown runs. 180000 ms with 1000 ms
     * ticks gives 180 seconds, and onFinish cancels the payment.
     */
    private void startTimeout() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new PayCountDownTimer(180000, 1000);
        countDownTimer.start();
    }

    private void cancelTimeout() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private PayCountDownTimer countDownTimer;


    @Override
    protected boolean onFirstFocus() {
        return super.onFirstFocus();
    }

    /**
     * 初始化收款channel
     */
    protected void initPaymentView() {
        // Builds the list of online method names and one placeholder SdkQrCodeData per name,
        // holding only the pay method. With no code data yet, the adapter shows a loading spinner
        // for each until onHttpRespond replaces the adapter.
        payMethodNames = new ArrayList<>(RamState.onlinePayMethods.size());
        customerPayNames = new ArrayList<>(RamState.payMethods.size());
        List<SdkQrCodeData> sdkQrCodeDatas = new ArrayList<>(1);
        for (int i = 0; i < RamState.onlinePayMethods.size(); i++) {
            String name = RamState.onlinePayMethods.get(i).getName();
            if (choosePaymentType != null) {
                if (choosePaymentType.equals(name)) {
                    payMethodNames.add(name);
                    SdkQrCodeData sdkQrCodeData = new SdkQrCodeData();
                    sdkQrCodeData.setPaymethod(name);
                    sdkQrCodeDatas.add(sdkQrCodeData);
                }
            } else {
                payMethodNames.add(name);
                SdkQrCodeData sdkQrCodeData = new SdkQrCodeData();
                sdkQrCodeData.setPaymethod(name);
                sdkQrCodeDatas.add(sdkQrCodeData);
            }
        }

        // Only a switch to a single column is ever made: counts 1, 2, 3 and 5 get one column,
        // while 4 or 6 keep the column count from the layout.
        if (payMethodNames.size() < 3 || payMethodNames.size() % 2 == 1) {
            paymentGv.setNumColumns(1);
        }

        QrcodeAdapter adapter = new QrcodeAdapter(sdkQrCodeDatas);
        paymentGv.setAdapter(adapter);

        for (int i = 0; i < RamState.payMethods.size(); i++) {
            customerPayNames.add(RamState.payMethods.get(i).getName());
        }

        StringBuffer buffer = new StringBuffer();
        // The remind text depends on which lists are non-empty. When only the customer-side
        // methods exist, the total is shown, the text is enlarged and a sound asks the customer to
        // show a pay code.
        if (ListUtils.isNotEmpty(payMethodNames) && ListUtils.isNotEmpty(customerPayNames)) {
            buffer.append(getString(R.string.hys_tv_remind));
            buffer.append(getString(R.string.hys_tv_remind_other));
        } else if (ListUtils.isNotEmpty(payMethodNames)) {
            buffer.append(getString(R.string.hys_tv_remind));
        } else if (ListUtils.isNotEmpty(customerPayNames)) {
            tvAmount.setText(AppConstants.currencySymbol + NumberUtils.format(RamState.sessionData.saleData.totalDiscount));
            tvAmount.setVisibility(View.VISIBLE);
            buffer.append(getString(R.string.hys_code_scann_below));
            int remindTextSize = AndroidUtil.getDimenPx(R.dimen.remind_tv_size);
            remindTv.setTextSize(remindTextSize);
            SoundPlayer.play(this, "audio/show_pay_code.mp3");
        } else if (PosSettings.isCustomerPayEnabled() || PosSettings.isPayTypeChooseEnabled()) {
            buffer.append(getString(R.string.hys_tv_pay_choose_type));
        }
        remindTv.setText(buffer.toString());
        if (ListUtils.isEmpty(payMethodNames)) {
            paymentGv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Besides serving rows, the constructor resizes the grid: more than two codes gets a fixed
     * height of 1100 px, otherwise the grid wraps its content. The margins are 57 px above and 87
     * px below in both cases.
     */
    class QrcodeAdapter extends BaseAdapter {

        private List<SdkQrCodeData> qrcodeDatas;
        private LayoutInflater inflater;

        public QrcodeAdapter(List<SdkQrCodeData> qrcodeDatas) {
            this.qrcodeDatas = qrcodeDatas;
            if (qrcodeDatas.size() > 2) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1100);
                params.setMargins(0, 57, 0, 87);
                paymentGv.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 57, 0, 87);
                paymentGv.setLayoutParams(params);
            }
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return qrcodeDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return qrcodeDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled row is bound again unless its holder has already drawn a QR code at this same
         * position. boundPosition is set only once a bitmap exists, so rows still loading are
         * bound again on every call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.hys_item_pay_qrcode, null, false);
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder();
            }
            if(viewHolder.boundPosition != position) {
                viewHolder.bindViews(convertView);
                viewHolder.setView(position);
                convertView.setTag(viewHolder);
            }
            return convertView;
        }

        class ViewHolder {
            /**
             * -1 means no code has been drawn yet, which makes the first getView always bind the
             * row.
             */
            int boundPosition = -1;

            ImageView qrcodeIv;
            TextView hintTv;
            ImageView qrcodeIcon;
            LinearLayout qrcodeLl;
            private ProgressBar progressBar;

            TextView tvAmount;

            void bindViews(View convertView) {
                qrcodeIv = (ImageView) convertView.findViewById(R.id.qrcode_iv);
                progressBar = (ProgressBar) convertView.findViewById(R.id.pb);
                hintTv = (TextView) convertView.findViewById(R.id.hint_tv);
                qrcodeIcon = (ImageView) convertView.findViewById(R.id.qrcode_icon);
                qrcodeLl = (LinearLayout) convertView.findViewById(R.id.qrcode_ll);
                tvAmount = (TextView) convertView.findViewById(R.id.tv_amount);
            }

            /**
             * Draws a QR bitmap at qrcodeSize pixels when code data is present; otherwise it shows
             * the spinner and a loading hint. It then styles the row by the method name.
             */
            void setView(int position) {
                SdkQrCodeData qrCodeData = qrcodeDatas.get(position);
                String paymethod = qrCodeData.getPaymethod();
                Bitmap bitmap = null;
                String qrCodeDataStr = qrCodeData.getQrCodeData();
                if (qrCodeDataStr != null) {
                    progressBar.setVisibility(View.GONE);
                    bitmap = QuickQRcodeEncoder.encodeAsBitmap(qrCodeDataStr, qrcodeSize);
                    boundPosition = position;
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    hintTv.setText(getString(R.string.loading));
                }

                tvAmount.setText(AppConstants.currencySymbol + NumberUtils.format(RamState.sessionData.saleData.totalDiscount));

                // Alipay and WeChat rows match the exact names or a name containing the
                // ".clientscanpos" suffix. They set the image even when the bitmap is null, which
                // leaves it empty while loading. Other methods are styled only once a bitmap
                // exists.
                if (paymethod.equals("支付宝") || paymethod.equals("alipayInStore") || paymethod.contains("支付宝.clientscanpos")) {
                    if (qrCodeDataStr != null) {
                        hintTv.setText(R.string.hys_tv_alipay);
                    }
                    qrcodeIv.setImageBitmap(bitmap);
                    qrcodeIcon.setBackgroundResource(R.drawable.hys_icon_alipay);
                    qrcodeLl.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_pay_qrcode_alipay));
                } else if (paymethod.equals("微信") || paymethod.equals("wxpayInStore") || paymethod.contains("微信.clientscanpos")) {
                    if (qrCodeDataStr != null) {
                        hintTv.setText(R.string.hys_tv_weixin);
                    }
                    qrcodeIv.setImageBitmap(bitmap);
                    qrcodeIcon.setBackgroundResource(R.drawable.hys_icon_weixin);
                    qrcodeLl.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_pay_qrcode_weixin));
                } else if (paymethod != null && bitmap != null) {
                    if (qrCodeDataStr != null) {
                        hintTv.setText("扫一扫支付");
                    }
                    qrcodeIv.setImageBitmap(bitmap);
                    qrcodeLl.setBackgroundColor(Color.parseColor("#0085c3"));
                }
            }
        }
    }

    private SerialReadThread readThread;

    /**
     * Both steps are needed to end the reader. stopReading clears the loop flag, and interrupt
     * wakes it from its 100 ms sleep. The loop catches InterruptedException, which resets the
     * interrupted state, so the cleared flag is what ends the loop.
     */
    private void releaseSerial() {
        if (serialHelper != null) {
            serialHelper.closePort();
        }

        if (readThread != null) {
            readThread.stopReading();
            readThread.interrupt();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2014 is the request code onClick uses to open the pay type chooser. The port was
        // released before that screen opened, so it is reopened here. RESULT_OK means a customer
        // is now attached; any other result starts a new attempt.
        if (requestCode == 2014) {
            openSerialPort();
            if (resultCode == RESULT_OK) {
                refreshCustomerPay();
            } else {
                restartPay();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not simply close the screen; it cancels the payment, which may first ask the
        // server whether the customer has already paid.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showLoadingWithLog(getString(R.string.cancel_payment));
            cancelPayment();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Mark number type 4 also hides the system UI each time the screen comes to the front.
        if (AppSettings.markNoType == 4) {
            hideSystemUi();
        }

        if (pendingNetRetry) {
            if (NetworkUtil.isConnected()) {
                pendingNetRetry = false;
            } else {
                showNetErrorDialog();
            }
        }

        openSerialPort();
    }

    /**
     * The flag stays false until the user opens settings. That action cancels and clears every
     * tagged request, stops the countdown, notes the time for the 90-second check in
     * onDeviceChange, and shows a network-checking state. The other two actions leave the state
     * unchanged.
     */
    private void showNetErrorDialog() {
        netErrorShowing = false;
        CommDialog commDialog = CommDialog.create(R.string.hys_net_error);
        commDialog.setCancelEnabled(true);
        commDialog.setListener(new BaseDialogFragment.ActionListener() {
            @Override
            public void onOpenSettings(Intent intent) {
                for (String apiTag : tags) {
                    Logger.debug("showNetError tag = " + apiTag);
                    ManagerApp.getRequestQueue().cancelAll(apiTag);
                }
                tags.clear();
                netErrorShowing = true;
                netErrorTime = System.currentTimeMillis();
                cancelTimeout();
                showLoadingRes(R.string.checking_network);
            }

            @Override
            public void onCancel2() {

            }

            @Override
            public void onQuit() {

            }
        });

        commDialog.show(this);
    }

    @Subscribe
    public void onDeviceChange(DeviceEvent event) {
        // 网络连接状态变化
        if (event.getDevice() == 5) {
            // Only device 5 events are handled, and only after settings were opened from the error
            // dialog. For type 1, a screen without localOrderNo requests the codes again, and one
            // that already has codes cancels the payment to learn its outcome.
            final int type = event.getType();
            if (netErrorShowing) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (type == 1) {
                            pendingNetRetry = false;

                            if (localOrderNo == null) {
                                String apiTag = tag + "generalGetPayCode";
                                OnlinePayRequests.getCustomerPayQrCode(RamState.sessionData.externalOrderId, RamState.sessionData.saleData.totalDiscount, payMethodNames, ApiRequest.getQrCodePolicy(), apiTag);
                                addTag(apiTag);
                            } else {
                                for (String apiTag : tags) {
                                    Logger.debug("onDeviceChange tag = " + apiTag);
                                    ManagerApp.getRequestQueue().cancelAll(apiTag);
                                }
                                tags.clear();
                                showLoadingWithLog(getString(R.string.cancel_payment));
                                cancelPayment();
                            }
                        } else {
                            // Other types are acted on only once more than 90000 ms have passed
                            // since settings were opened; earlier events are ignored.
                            if ((System.currentTimeMillis() - netErrorTime) > 90000) {
                                dismissLoading();
                                retryLeft--;
                                if (retryLeft == 0) {
                                    showShortMessage(R.string.online_pay_fail);
                                } else {
                                    if (isActive) {
                                        showNetErrorDialog();
                                    } else {
                                        pendingNetRetry = true;
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Member row: with no customer, the countdown and serial port are stopped and the chooser
     * opens for login with request code 2014. A disabled, expired or short-balance customer only
     * sees a message. Otherwise a new order id is made and the ticket is saved with "储值卡", with no
     * online pay request.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.customer_pay_ll:
                if (DeviceUtil.isFastClick()) {
                    return;
                }

                if (RamState.sessionData.saleData.customer == null) {
                    cancelTimeout();
                    releaseSerial();
                    HysPayNavigator.openPayTypeChooser(this, 2014, "login");
                } else if (RamState.sessionData.saleData.customer.getEnable() == 0) {
                    showShortMessage(R.string.customer_disable);
                } else {
                    String expiryDate = RamState.sessionData.saleData.customer.getExpiryDate();
                    // The expiry date and now are compared as strings, so their order holds only
                    // when both use the same fixed-width date format; an empty expiry counts as
                    // not expired.
                    if (StringUtil.isEmpty(expiryDate) || expiryDate.compareTo(DateUtil.getNow()) >= 0) {
                        if (RamState.sessionData.saleData.customer.getMoney().compareTo(RamState.sessionData.saleData.totalDiscount) < 0) {
                            showShortMessage(getString(R.string.hys_customer_balance_less) + NumberUtils.format(RamState.sessionData.saleData.customer.getMoney()));
                        } else {
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            RamState.sessionData.externalOrderId = NumberUtils.generateTicketUid();
                            startPay("储值卡");
                        }
                    } else {
                        showShortMessage(R.string.customer_expired);
                    }
                }
                break;
            case R.id.cancel_btn:
                if (DeviceUtil.isFastClick()) {
                    return;
                }

                cancelTimeout();
                showLoadingWithLog(getString(R.string.cancel_payment));
                cancelPayment();
                break;
            case R.id.face_pay_ll:
                if (DeviceUtil.isFastClick()) {
                    return;
                }
                cancelTimeout();
                // Face pay starts through the WeChat or Alipay helper, according to the method's
                // type. The payment itself is made by requestPayCheck in online mode once the face
                // code or token arrives.
                if (facePayMethod != null) {
                    showLoadingWithLog(getString(R.string.alipay_del));
                    if (facePayMethod.isWxFacePay()) {
                        WxApiHelper.goWxFacePay(true, RamState.sessionData.saleData.totalDiscount, facePayMethod, "0", new WxFacePayCallBack() {
                            @Override
                            public void goActivateDevice(HashMap params) {
                            }

                            @Override
                            public void payFail(final String errorMsg) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                        if (StringUtil.isNotEmpty(errorMsg)) {
                                            // A "code" failure restarts the countdown so that the
                                            // customer can still pay by QR code; any other
                                            // non-empty message is shown.
                                            if ("code".equals(errorMsg)) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        startTimeout();
                                                    }
                                                });
                                            } else {
                                                showShortMessage(errorMsg);
                                            }
                                        }
                                    }
                                });
                            }

                            @Override
                            public void paySuccess(String totalAmount, String payMethod, String remark, String externalOrderNo) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                    }
                                });
                            }

                            @Override
                            public void brushFaceSuccess(final String faceCode) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.debug("abc----->faceCode received");
                                        onlinePayMode = true;
                                        requestPayCheck(RamState.sessionData.externalOrderId, faceCode, RamState.sessionData.saleData.totalDiscount, facePayMethod, RamState.sessionData.saleData.productList);
                                    }
                                });
                            }
                        });
                    } else if (facePayMethod.isAlipayFacePay()) {
                        AlipayFacePay.pay(this, facePayMethod, 0, new FacePayCallBack() {
                            @Override
                            public void payFail(final String errorMsg) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                        showShortMessage(errorMsg);
                                    }
                                });
                            }

                            @Override
                            public void brushFaceSuccess(final String ftoken) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.debug("abc----->ftoken received");
                                        onlinePayMode = true;
                                        // The Alipay amount is rounded to two decimals with
                                        // HALF_EVEN: 12.345 becomes 12.34 and 12.355 becomes
                                        // 12.36. The WeChat path passes the total unrounded.
                                        BigDecimal amount = RamState.sessionData.saleData.totalDiscount.setScale(2, RoundingMode.HALF_EVEN);
                                        requestPayCheck(RamState.sessionData.externalOrderId, ftoken, amount, facePayMethod, RamState.sessionData.saleData.productList);
                                    }
                                });
                            }
                        });
                    } else {
                        dismissLoading();
                        showShortMessage("未知刷脸方式 code = " + facePayMethod.getCode() + " payChannel = " + facePayMethod.getPayChannel());
                    }
                }
                break;
        }
    }

    /**
     * 请求扫码枪支付接口
     */
    private void requestPayCheck(long ticketUid, String code, BigDecimal amount, SdkCustomerPayMethod payMethod, List<Product> products) {
        // Records the attempt for cancelPayment and restarts the 180-second countdown. Online mode
        // uses callbacks; the other mode posts a request whose reply comes back to onHttpRespond
        // under the "generalCodeCheckRequest" tag.
        this.ticketUid = "" + ticketUid;
        selectedPayMethod = payMethod;
        startTimeout();
        if (onlinePayMode) {
            requestOnlinePay(ticketUid, code, amount, payMethod, products);
        } else {
            String apiTag = tag + "generalCodeCheckRequest";
            OnlinePayRequests.posScanClientPay(ticketUid, amount, payMethod.getName(), code, apiTag, ApiRequest.getPayPolicy());
            addTag(apiTag);
        }
    }

    private void requestOnlinePay(final long ticketUid, final String code, final BigDecimal amount, final SdkCustomerPayMethod onlinePayMethod, final List<Product> products) {
        // payFail clears scanBusy so that another code can be scanned. onSuccess saves the ticket
        // with the method the server returned. The WeChat face-pay helper is told the outcome in
        // both cases.
        PayCallback payCallback = new PayCallback() {
            @Override
            public void payFail(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showShortMessage(message);
                        dismissLoading();
                        scanBusy = false;
                        if (onlinePayMethod != null && onlinePayMethod.isWxFacePay()) {
                            WxApiHelper.updateWxpayfacePayError();
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final SdkCustomerPayMethod payMethod) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();

                        if (payMethod != null && payMethod.isWxFacePay()) {
                            WxApiHelper.updateWxpayfacePaySuccess();
                        }
                        startPay(payMethod.getName());
                    }
                });
            }

            @Override
            public void onRetry() {
                // The retry reads RamState.sessionData.externalOrderId when it runs, not when it
                // is scheduled. It runs on the UI thread after AppSettings.retryIntervalMs, posted
                // through cancelBtn.
                retryRunnable = new Runnable() {
                    @Override
                    public void run() {
                        requestOnlinePay(RamState.sessionData.externalOrderId, code, amount, onlinePayMethod, products);
                    }
                };
                cancelBtn.postDelayed(retryRunnable, AppSettings.retryIntervalMs);
            }
        };

        OnlinePayRequests.payOnlineWithCallback(this, ticketUid, code, amount, onlinePayMethod, products, payCallback);
    }


    /**
     * Picks a cancel request according to how far payment got. With a ticketUid, the code or face
     * payment is cancelled by order id, using the pay method's code in online mode. With only
     * localOrderNo, the QR payment is cancelled and the reply is read under "cancelStatus". With
     * neither, nothing was sent and the screen fails right away.
     */
    private void cancelPayment() {
        if (retryRunnable != null) {
            cancelBtn.removeCallbacks(retryRunnable);
        }
        for (String apiTag : tags) {
            ManagerApp.getRequestQueue().cancelAll(apiTag);
        }

        ApiClient.cancelRequests(this);
        if (StringUtil.isNotEmpty(ticketUid)) {
            if (onlinePayMode) {
                OnlinePayRequests.cancelPaymentByLocalOrder(null, RamState.sessionData.externalOrderId, selectedPayMethod.getCode(), tag);
            } else {
                OnlinePayRequests.cancelOnlinePayment(RamState.sessionData.externalOrderId + "", null, tag);
            }
        } else if (StringUtil.isNotEmpty(localOrderNo)) {
            String apiTag = tag + "cancelStatus";
            OnlinePayRequests.cancelUnifiedPayment(localOrderNo, null, apiTag);
            addTag(apiTag);

            // The screen stays open because the cancel reply can still show that the customer
            // paid.
            showLoadingRes(R.string.validate_pay_result);
        } else {
            finishWithFailure();
        }
    }

    protected SerialPort serialPort;
    private SerialPortHolder serialHelper;
    private String[] serialPortNames;

    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        // Every API reply posted on the bus reaches this method. The checks below are separate
        // ifs, so a tag containing more than one of the substrings runs every matching branch.
        Logger.debug("data tag = " + respondData.getTag() + ", isSuccess = " + respondData.isSuccess() + ", msg = " + respondData.getAllErrorMessage());

        String tag = respondData.getTag();
        dismissLoading();

        if (respondData.isSuccess()) {
            if (tag.contains("generalGetPayCode")) {
                LogService.getInstance().log("clientscanpos返回成功：" + JsonHelper.getGson().toJson(respondData.getResult()));

                PayQrCodeData payQrCodeData = (PayQrCodeData) respondData.getResult();
                // The local order number returned here is what waitForUserPaying polls and what
                // cancelPayment later cancels.
                localOrderNo = payQrCodeData.getLocalOrderNo();
                List<SdkQrCodeData> sdkQrCodeDatas = payQrCodeData.getSdkQrCodeDatas();
                // An empty list returns result code 1 rather than the failure code -212.
                if (ListUtils.isEmpty(sdkQrCodeDatas)) {
                    showShortMessage(R.string.customer_pay_none);
                    setResult(1);
                    finish();
                    return;
                }

                // A single method without code data ends the screen with a configuration error,
                // unless a scanned code is already being paid, in which case the reply is used as
                // is.
                for (SdkQrCodeData sdkQrCodeData : sdkQrCodeDatas) {
                    if(StringUtil.isEmpty(sdkQrCodeData.getQrCodeData()) && !scanBusy) {
                        showShortMessage(getString(R.string.hys_payment_config_error));
                        finishWithFailure();
                        return;
                    }
                }

                if (sdkQrCodeDatas.size() < 3 || sdkQrCodeDatas.size() % 2 == 1) {
                    paymentGv.setNumColumns(1);
                }

                QrcodeAdapter adapter = new QrcodeAdapter(sdkQrCodeDatas);
                paymentGv.setAdapter(adapter);

                // The countdown starts only now, so the 180 seconds begin once the codes are
                // shown. The waitForUserPaying request then waits for the customer to pay one of
                // them.
                startTimeout();
                String apiTag = this.tag + "waitForUserPayingStatus";
                OnlinePayRequests.waitForUserPaying(localOrderNo, apiTag, ApiRequest.getPayPolicy());
                addTag(apiTag);

                Logger.debug("validateOnlinePayStatus localOrderNo = " + localOrderNo);

                LogService.getInstance().log("主扫支付WaitForUserPaying：{ localOrderNo: " + localOrderNo + " }");
            }

            if (tag.contains("waitForUserPayingStatus")) {
                LogService.getInstance().log("WaitForUserPaying返回成功：" + respondData.getRaw());
                String paymethod = ((PayWaitResult) respondData.getResult()).paymethod;
                Logger.debug("externalOrderNo...." + ((PayWaitResult) respondData.getResult()).externalOrderNo);
                // The result's pay method names the channel the customer actually used, and
                // startPay saves the ticket under that method.
                if (((PayWaitResult) respondData.getResult()).externalOrderNo != null) {
                    externalOrderNo = ((PayWaitResult) respondData.getResult()).externalOrderNo;
                }
                startPay(paymethod);
            }

            if (tag.contains("generalCodeCheckRequest")) {
                if (respondData.getResult() != null) {
                    LogService.getInstance().log("posscanclient返回成功：" + JsonHelper.getGson().toJson(respondData.getResult()));
                }
                startPay(selectedPayMethod.getName());
            }

            if (tag.contains("onlinePayCancel")) {
                tags.remove(tag);
                if (onlinePayMode) {
                    // In online mode the cancel reply can still report a completed payment, which
                    // is saved; a failure closes the screen and a retry does nothing. The final
                    // argument 1 is passed through unchanged.
                    OnlinePayRequests.handlePayResult((SdkOnlinePayResult) respondData.getResult(), selectedPayMethod, new PayCallback() {
                        @Override
                        public void onSuccess(SdkCustomerPayMethod payMethod) {
                            startPay(payMethod.getName());
                        }

                        @Override
                        public void payFail(String message) {
                            showPayFailAndFinish(message);
                        }

                        @Override
                        public void onRetry() {
                        }
                    }, 1);
                } else {
                    SdkOnlinePayCancelResult cancelResult = (SdkOnlinePayCancelResult) respondData.getResult();
                    Logger.debug("cancelResult = " + cancelResult);
                    if (cancelResult != null) {
                        // isPayed means the payment went through before the cancel took effect, so
                        // the sale is saved with the selected method instead of being dropped.
                        if (cancelResult.isPayed()) {
                            startPay(selectedPayMethod.getName());
                        } else {
                            // 已取消
                            String message = getString(R.string.hys_pay_error);
                            showPayFailAndFinish(message);
                            finishWithFailure();
                        }
                    } else {
                        showPayFailAndFinish(getString(R.string.hys_pay_error));
                    }
                }
                return;
            }

            if (tag.contains("cancelStatus")) {
                PayCancelData payCancelData = (PayCancelData) respondData.getResult();
                if (payCancelData != null) {
                    Logger.debug("payCancelData..." + payCancelData.toString());
                    LogService.getInstance().log("UnifiedPayment/cancel返回成功：" + JsonHelper.getGson().toJson(payCancelData));
                } else {
                    LogService.getInstance().log("UnifiedPayment/cancel返回成功：payCancelData为NULL");
                }

                // Every part must be present to count as paid; for example, isPayed true with a
                // null pay result still ends in failure.
                if (payCancelData == null || !payCancelData.isPayed() || payCancelData.getPayResult() == null || payCancelData.getPayResult().getPaymethod() == null) {
                    finishWithFailure();
                } else {
                    Logger.debug("payCancelData..." + payCancelData.toString());
                    String payMethod = payCancelData.getPayResult().getPaymethod();
                    startPay(payMethod);
                }
            }
        } else {
            VolleyError volleyError = respondData.getVolleyError();
            if (tag.contains("generalGetPayCode")) {
                LogService.getInstance().log("clientscanpos返回失败：ticketUid: " + RamState.sessionData.externalOrderId + ", " + respondData.getAllErrorMessage());
                // A null VolleyError means the server answered with a business error. A transport
                // error while offline shows a dialog whose every action closes the screen; while
                // online, only a message is shown and the screen stays open.
                if (volleyError == null) {
                    // 服务端业务错误
                    String errorMessage = respondData.getAllErrorMessage();
                    showShortMessage(errorMessage);
                    finishWithFailure();
                } else {
                    if (!NetworkUtil.isConnected()) {
                        DialogHelper dialogHelper = DialogHelper.getInstance();
                        dialogHelper.setListener(new BaseDialogFragment.ActionListener() {
                            @Override
                            public void onOpenSettings(Intent intent) {
                                finishWithFailure();
                            }

                            @Override
                            public void onCancel2() {
                                finishWithFailure();
                            }

                            @Override
                            public void onQuit() {
                                finishWithFailure();
                            }
                        });

                        dialogHelper.show(this);
                    } else {
                        showShortMessage(R.string.get_pay_code_error);
                    }
                }
            }

            if (tag.contains("waitForUserPayingStatus")) {
                LogService.getInstance().log("WaitForUserPaying返回失败：ticketUid: " + RamState.sessionData.externalOrderId + ", " + respondData.getAllErrorMessage());
                handleRequestError(respondData);
            }

            if (tag.contains("cancelStatus")) {
                LogService.getInstance().log("UnifiedPayment/cancel返回失败：ticketUid: " + RamState.sessionData.externalOrderId + ", " + respondData.getRaw());
                handleRequestError(respondData);
            }

            if (tag.contains("generalCodeCheckRequest")) {
                LogService.getInstance().log("posscanclient返回失败：ticketUid: " + RamState.sessionData.externalOrderId + ", " + respondData.getRaw());
                handleRequestError(respondData);
            }

            if (tag.contains("onlinePayCancel")) {
                LogService.getInstance().log("onlinePayCancel返回失败：ticketUid: " + RamState.sessionData.externalOrderId + ", " + respondData.getRaw());
                handleRequestError(respondData);
            }
        }
    }

    /**
     * A business error, with no VolleyError, closes the screen. A transport error stops the
     * countdown and, while offline, shows the network dialog now or defers it to onResume when the
     * screen is in the background. While online, only the countdown is stopped.
     */
    private void handleRequestError(ApiRespondData respondData) {
        if (respondData.getVolleyError() == null) {
            String errorMessage = respondData.getAllErrorMessage();
            showShortMessage(errorMessage);
            finishWithFailure();
        } else {
            cancelTimeout();
            if (!NetworkUtil.isConnected()) {
                if (isActive) {
                    showNetErrorDialog();
                } else {
                    pendingNetRetry = true;
                }
            }
        }
    }

    /**
     * Runs on the UI thread because callbacks from OnlinePayRequests may call it. It clears
     * scanBusy and reports the error to the WeChat face-pay helper when that was the selected
     * method.
     */
    private void showPayFailAndFinish(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (StringUtil.isNotEmpty(message)) {
                    showShortMessage(message);
                }
                if (selectedPayMethod != null && selectedPayMethod.isWxFacePay()) {
                    WxApiHelper.updateWxpayfacePayError();
                }
                scanBusy = false;
                finishWithFailure();
            }
        });
    }

    protected OutputStream mOutputStream;
    private InputStream mInputStream;
    /**
     * Four fixed command frames that SerialWriteThread writes to the reader in this order, byte
     * for byte.
     */
    private byte mCommandSet[] = new byte[]{(byte) 0x55, (byte) 0xAA, (byte) 0x21, (byte) 0x01,
            (byte) 0x00, (byte) 0x0F, (byte) 0xD0};
    private byte mOperatingMode[] = new byte[]{(byte) 0x55, (byte) 0xAA, (byte) 0x22, (byte) 0x03,
            (byte) 0x00, (byte) 0x03, (byte) 0x02, 0x00, (byte) 0xDF};
    private byte mQueryReader[] = new byte[]{(byte) 0x55, (byte) 0xAA, (byte) 0x23, (byte) 0x02,
            0x00, (byte) 0xD0, (byte) 0x07, (byte) 0x09};
    private byte mIdle[] = new byte[]{(byte) 0x55, (byte) 0xAA, (byte) 0x25, (byte) 0x01, (byte) 0x00,
            (byte) 0x01, (byte) 0xDA};

    private void openSerialPort() {
        // A serial reader is opened only for the "elc" and "tyro" app names, and only when
        // customer-side pay methods exist. The port name comes from the serial_port array at the
        // index stored in settings, at 9600 baud.
        if(("elc".equals(AppSettings.appName) || "tyro".equals(AppSettings.appName)) && ListUtils.isNotEmpty(customerPayNames)) {
            // The port and reader of an earlier call (the last resume, or onActivityResult just
            // before onResume) are released first, so one port and one reader stay open.
            releaseSerial();
            try {
                serialHelper = new SerialPortHolder();
                int pos = PosSettings.getSerialPortIndex();
                // Each failure to open is only logged; the screen keeps working with the keyboard
                // scanner input.
                serialPort = serialHelper.openPort(serialPortNames[pos], 9600);
            } catch (SecurityException e) {
                Logger.debug("You do not have read/write permission to the serial port");
            } catch (IOException e) {
                Logger.debug("The serial port can not be opened for an unknown reason");
            } catch (InvalidParameterException e) {
                Logger.debug("Please configure your serial port first");
            } catch (Exception e) {
                Logger.debug("exception...");
            }

            if (serialPort != null) {
                mOutputStream = serialPort.getOutputStream();
                mInputStream = serialPort.getInputStream();
                // The writer sends its setup frames once and ends, while the reader keeps polling
                // until it is released.
                new SerialWriteThread().start();

                readThread = new SerialReadThread();
                readThread.start();
            }
        }
    }

    /**
     * Set when the setup frames start. The reader drops anything received within 1500 ms of this
     * time, so replies to the setup frames are not taken as scanned codes.
     */
    private long lastWriteTime;

    private class SerialWriteThread extends Thread {

        @Override
        public void run() {
            super.run();

            try {
                if (mOutputStream == null) {
                    return;
                }

                // The four frames are spaced 200 ms apart, about 800 ms in all.
                lastWriteTime = System.currentTimeMillis();
                mOutputStream.write(mCommandSet);
                Thread.sleep(200);
                mOutputStream.write(mOperatingMode);
                Thread.sleep(200);
                mOutputStream.write(mQueryReader);
                Thread.sleep(200);
                mOutputStream.write(mIdle);
                Thread.sleep(200);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void handleSerialData(final StringBuffer data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (data != null && data.length() > 0) {
                    String scannedCode = data.toString();
                    // A 19-character read has its last character dropped, for example 19
                    // characters become 18. Reads of any other length are passed on unchanged.
                    if(scannedCode.length() == 19) {
                        scannedCode = scannedCode.substring(0, scannedCode.length() - 1);
                    }
                    Logger.debug("outfrom length..." + scannedCode.length());
                    handleScanCode(scannedCode);
                }
            }
        });
    }

    /**
     * Default size in pixels; restartPay replaces it with the hys_qrcode_width dimension before
     * any QR code is drawn.
     */
    private int qrcodeSize = 250;
    private int qrcodeTextHeight = 40;

    /**
     * Set as soon as a code is taken. It is cleared when the code is rejected, when a payment
     * fails, on a commit error and in restartPay. While it is set, onHttpRespond skips its check
     * for missing code data.
     */
    private boolean scanBusy = false;

    /**
     * Codes that arrive while a scan is in progress are dropped without a message. An accepted
     * code gets a new order id, and onlinePayMode is taken from the settings before
     * requestPayCheck.
     */
    private void handleScanCode(String scanCode) {
        if (!scanBusy) {
            scanBusy = true;
            String scanType = RamState.parseScanType(scanCode);
            if (!"other".equals(scanType)) {
                // 判断条码类型
                SdkCustomerPayMethod payMethod = RamState.findPayMethodByType(scanType);
                if (payMethod != null) {
                    onlinePayMode = AppSettings.onlinePayMode;
                    selectedPayMethod = payMethod;
                    showLoadingRes(R.string.waiting_pay);
                    RamState.sessionData.externalOrderId = NumberUtils.generateTicketUid();
                    requestPayCheck(RamState.sessionData.externalOrderId, scanCode, RamState.sessionData.saleData.totalDiscount, selectedPayMethod, RamState.sessionData.saleData.productList);
                } else {
                    scanBusy = false;
                    // A recognised code type with no matching pay method gets a message, with its
                    // own text for "unionpay"; the guard is cleared so that the next scan is read.
                    if ("unionpay".equals(scanType)) {
                        showShortMessage(R.string.cannot_union_pos_scan);
                    } else {
                        showShortMessage(R.string.cannot_pos_scan);
                    }
                }
            } else {
                scanBusy = false;
                showShortMessage(getString(R.string.cannot_identify) + scanCode);
            }
        }
    }

    private class SerialReadThread extends Thread {

        public boolean reading;

        @Override
        public synchronized void start() {
            reading = true;
            super.start();
        }

        public void stopReading() {
            reading = false;
        }

        @Override
        public void run() {
            super.run();
            int size;
            byte[] buffer = null;
            while (reading && !isInterrupted()) {
                try {
                    // Reading also stops when the activity is not active, so it must be started
                    // again in onResume.
                    if (mInputStream == null || !isActive) {
                        return;
                    }
                    size = mInputStream.available();
                    if (size > 0) {
                        StringBuffer text = new StringBuffer();
                        buffer = new byte[size];
                        mInputStream.read(buffer);
                        // Each byte is cast to a char on its own: 0x31 gives '1', while a byte of
                        // 0x80 or more becomes a char from U+FF80 upward. Bytes read in one poll
                        // reach handleSerialData together, so a code split across two polls
                        // arrives as two pieces.
                        for (int i = 0; i < size; i++) {
                            text.append((char) buffer[i] + "");
                        }
                        if ((System.currentTimeMillis() - lastWriteTime) > 1500) {
                            handleSerialData(text);
                        }
                    }
                    Thread.sleep(100);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the main thread. Each tick shows the whole seconds left on the cancel button, for
     * example 59999 ms shows "59". When it runs out, the payment is cancelled just as the back key
     * does.
     */
    class PayCountDownTimer extends CountDownTimer {

        public PayCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            showLoadingWithLog(getString(R.string.cancel_payment));
            cancelPayment();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            cancelBtn.setText(getString(R.string.customer_pay_qrcode_cancel, millisUntilFinished / 1000 + ""));
        }
    }
}
