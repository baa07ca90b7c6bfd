/*
 * Runs a checkout payment screen for the current sale total with three routes: server-issued QR
 * codes for the customer to scan, a camera scan of the customer's own code, or payment from a
 * looked-up customer's balance. onFirstFocus starts the flow, and tagged HTTP replies arrive on
 * the event bus in onHttpRespond. That method moves from fetching codes to polling for payment,
 * retries timeouts within fixed budgets, and on success builds and checks out a ticket in
 * finishWithPayment. With server QR methods, closing, the back key and the 180-second countdown go
 * through cancelPay, whose reply can still turn into a payment. Non-timeout errors while polling
 * or cancelling open a dialog that sets networkError, after which onDeviceChange either retries,
 * cancels or gives up.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.util.ActivityNavigator;
import app.common.util.ViewUtil;
import app.cart.NetworkUtil;
import app.cart.SettingsStore;
import app.checkout.sale.CheckoutTicket;
import app.customer.CustomerHelper;
import app.customer.OnlinePayApi;
import cn.valririo.www.order.PayWaitResult;
import app.log.Logger;
import cn.valririo.www.http.ApiRequest;
import app.util.DateUtil;
import app.util.DeviceUtil;
import app.json.JsonHelper;
import app.util.NumberUtils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cn.valririo.www.android_phone_pos.activity.comm.NetworkErrorHandler;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog2;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.service.log.LogService;
import cn.valririo.www.vo.PayCancelData;
import cn.valririo.www.vo.PayQrCodeData;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkQrCodeData;
import cn.valririo.www.vo.SdkTicketPayment;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.google.zxing.client.android.encode.QuickQRcodeEncoder;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * TorchListener is implemented so the activity can be registered with barcodeV in initScanner;
 * both of its callbacks are empty.
 */
public class PopHysPayQrcodeActivity extends PopBaseActivity implements DecoratedBarcodeView.TorchListener {

    @Bind(R.id.payment_gv)
    GridView paymentGv;
    @Bind(R.id.barcode_v)
    CompoundBarcodeView barcodeV;
    @Bind(R.id.hint_tv)
    TextView hintTv;
    @Bind(R.id.customer_pay_tv)
    TextView customerPayTv;
    @Bind(R.id.cancel_tv)
    TextView cancelTv;
    @Bind(R.id.input_et)
    EditText inputEt;

    /**
     * Created in initScanner, so it exists only when client-scan methods are configured; decoding,
     * and with it the barcode callback that beeps, is also started only there.
     */
    private BeepManager beepManager;

    /**
     * Names of the server QR pay methods in RamState.normalPayMethods order; every QR code request
     * sends this list.
     */
    private List<String> payMethodNames;

    private List<String> clientScanNames;

    private PayCountDownTimer countDownTimer;
    private SdkCustomer customer;

    /**
     * Timeouts allowed on the QR code request: the count is decremented before it is checked, so 3
     * gives the first request plus two retries, and the third timeout gives up.
     */
    private int codeRetryCount = 3;
    /**
     * Same scheme for payment polling: 17 allows the first wait request plus 16 re-sends after
     * timeouts.
     */
    private int waitRetryCount = 17;
    /**
     * Server order number from the QR code reply; while it is null, cancelPay and onDeviceChange
     * treat the sale as having nothing to cancel on the server.
     */
    private String localOrderNo;

    /**
     * Set only after the user confirms the network error dialog; onDeviceChange does nothing while
     * it is false.
     */
    private boolean networkError = false;
    /**
     * Network error rounds left before giving up; onDeviceChange counts one down only after 90
     * seconds have passed since netErrorTime.
     */
    private int netRetryCount = 3;
    private long netErrorTime = 0;
    /**
     * Set when the network error dialog could not be shown because the activity was not resumed;
     * onResume acts on it.
     */
    private boolean pendingNetRetry = false;

    /**
     * Any message shows the loading view; onActivityResult posts one with a 500 ms delay after a
     * balance payment is accepted.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            showLoading();
        }
    };

    /**
     * Once true, dismissLoading does nothing, so the loading view stays up until the screen
     * finishes.
     */
    private boolean paying = false;
    private CheckoutTicket ticket;
    /**
     * Set when a balance payment is accepted; only then does a type 19 RefreshEvent complete the
     * sale.
     */
    private boolean waitingRecharge = false;

    /**
     * Pixel size handed to the QR encoder; onCreate replaces it with the dimension resource.
     */
    private int qrcodeWidth = 250;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pop_hys_pay_qrcode);
        ButterKnife.bind(this);

        registerBus();

        scanBusy = false;

        // A new external order id is made for each screen; the QR code request, the camera scan
        // payment, the failure logs and the final ticket all use this same id.
        RamState.sessionData.externalOrderId = NumberUtils.generateTimestampId();

        qrcodeWidth = ViewUtil.getDimenPixelSize(R.dimen.hys_qrcode_width);
        ViewUtil.getDimenPixelSize(R.dimen.hys_qrcode_text_height);

        codeRetryCount = 3;
        waitRetryCount = 17;

        initPayViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected boolean onFirstFocus() {
        // With server QR methods, the codes are requested now and the 180-second timer starts only
        // when they arrive; without them the grid stays hidden and the timer starts at once,
        // bounding the camera-only scan window.
        if (RamState.normalPayMethods.size() > 0) {
            String tag = logTag + "generalGetPayCode";
            OnlinePayApi.requestCustomerPayQrCode(RamState.sessionData.externalOrderId, RamState.sessionData.saleData.totalDiscount, payMethodNames, null, tag);
            addRequestTag(tag);
        } else {
            paymentGv.setVisibility(View.INVISIBLE);
            hintTv.setVisibility(View.INVISIBLE);

            countDownTimer = new PayCountDownTimer(180 * 1000, 1000);
            countDownTimer.start();
        }

        // The camera decoder is started only when a customer code may be scanned, so beepManager
        // stays null otherwise.
        if (RamState.clientScanMethods.size() > 0) {
            initScanner();
        }

        return super.onFirstFocus();
    }

    @Override
    public void dismissLoading() {
        if (paying) {
            return;
        }

        super.dismissLoading();
    }

    protected void initPayViews() {
        payMethodNames = new ArrayList<>(RamState.normalPayMethods.size());
        clientScanNames = new ArrayList<>(RamState.clientScanMethods.size());

        // Placeholder rows carry only the method name; their QR data is null, so the adapter shows
        // progress until onHttpRespond installs a new adapter with the server's list.
        List<SdkQrCodeData> sdkQrCodeDatas = new ArrayList<>(1);

        SdkQrCodeData sdkQrCodeData;
        for (int i = 0; i < RamState.normalPayMethods.size(); i++) {
            String payMethodName = RamState.normalPayMethods.get(i).getName();
            payMethodNames.add(payMethodName);

            sdkQrCodeData = new SdkQrCodeData();
            sdkQrCodeData.setPaymethod(payMethodName);
            sdkQrCodeDatas.add(sdkQrCodeData);
        }

        // The layout's column count is kept only for an even count of at least three; 1, 2, 3 or 5
        // methods, for example, are shown in one column.
        if (payMethodNames.size() >= 3 && payMethodNames.size() % 2 != 1) {
            // 支付方式大于2个且能组成偶数
            // grid view column count
        } else {
            paymentGv.setNumColumns(1);
        }

        paymentGv.setAdapter(new PayQrcodeAdapter(sdkQrCodeDatas));

        for (int i = 0; i < RamState.clientScanMethods.size(); i++) {
            String payMethodName = RamState.clientScanMethods.get(i).getName();
            clientScanNames.add(payMethodName);
        }

        inputEt.setText("");
        inputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();

                // A line is submitted only once its last character is a newline or carriage
                // return: "12 34" plus a newline loses the final character, is trimmed and has its
                // spaces removed, giving "1234" for the customer search.
                if (content.endsWith("\n") || content.endsWith("\r")) {
                    content = content.substring(0, content.length() - 1).trim().replace(" ", "");
                    // A line that is empty after cleanup sends nothing but still clears the field.
                    if (content.length() > 0) {
                        String tag = logTag + "searchCustomers";
                        CustomerHelper.searchCustomerPage(content, tag);
                        addRequestTag(tag);
                        showLoading();
                    }

                    // Clearing the field re-enters this watcher with empty text, which does not
                    // end in a newline, so the watcher stops there.
                    inputEt.setText("");
                }
            }
        });
        if (AppSettings.sellerLockEnabled) {
            inputEt.setEnabled(true);
        } else {
            inputEt.setEnabled(false);
        }

        // Repeats the hiding done in onFirstFocus, so the grid and hint are hidden from creation
        // when no server methods exist.
        if (RamState.normalPayMethods.size() == 0) {
            paymentGv.setVisibility(View.INVISIBLE);
            hintTv.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 27 with RESULT_OK reads the customer from the session; a balance below the
        // sale total is rejected, e.g. a balance of 30 against a total of 45 shows the balance in
        // a toast and clears the customer from both places.
        if (requestCode == 27 && resultCode == RESULT_OK) {
            customer = RamState.sessionData.saleData.customer;
            if (customer.getMoney().compareTo(RamState.sessionData.saleData.totalDiscount) < 0) {
                // 余额不足
                showToastText(getString(R.string.hys_customer_balance_less) + NumberUtils.formatDefault(customer.getMoney()));
                customer = null;
                RamState.sessionData.saleData.customer = null;
                return;
            }

            // A sufficient balance does not finish the sale here: the screen waits for a type 19
            // RefreshEvent, and paying keeps the loading view up in the meantime.
            waitingRecharge = true;

            paying = true;

            // delayRecalculateDiscount is called before the delayed loading message, and
            // completion is left to onCaculateEvent.
            RamState.sessionData.delayRecalculateDiscount();
            handler.sendEmptyMessageDelayed(111, 500);
        }
    }

    @Subscribe
    public void onCaculateEvent(RefreshEvent event) {
        // Only the first type 19 event after an accepted balance counts; clearing waitingRecharge
        // first keeps a second event from checking out twice.
        if (event.getType() == 19 && waitingRecharge) {
            waitingRecharge = false;

            // Uses the same literal method name that finishWithPayment tests before applying the
            // customer's balance to the ticket.
            finishWithPayment("储值卡");
            setResult(RESULT_OK);
            finish();
        }
    }

    @Subscribe
    public void onDeviceChange(DeviceEvent event) {
        // Acts only for device 5 and only while networkError is set, that is after the network
        // dialog was confirmed; the work runs on the UI thread because it starts requests, toasts
        // and dialogs.
        if (event.getDevice() == 5) {
            final int type = event.getType();
            if (networkError) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (type == 1) {
                            pendingNetRetry = false;

                            // Type 1 with no server order yet asks for the QR codes again; with an
                            // order, every pending request is dropped and cancelPay asks the
                            // server to cancel, and that reply may still report a payment.
                            if (localOrderNo == null) {
                                String payTag = logTag + "generalGetPayCode";
                                OnlinePayApi.requestCustomerPayQrCode(RamState.sessionData.externalOrderId, RamState.sessionData.saleData.totalDiscount, payMethodNames, null, payTag);
                                addRequestTag(payTag);
                            } else {
                                for (String tag : requestTags) {
                                    Logger.printChunked("onDeviceChange tag = " + tag);
                                    ManagerApp.getRequestQueue().cancelAll(tag);
                                }
                                requestTags.clear();

                                cancelPay();
                            }
                        } else {
                            // Other types act only once 90 seconds have passed since the dialog
                            // was confirmed, and each uses one round, e.g. from 3 the first two
                            // show the dialog again and the third gives up with a toast.
                            if (System.currentTimeMillis() - netErrorTime > 90000L) {
                                dismissLoading();

                                netRetryCount--;
                                if (netRetryCount <= 0) {
                                    showToastRes(R.string.online_pay_fail);
                                } else {
                                    // A dialog is shown only while resumed; otherwise the flag
                                    // makes onResume cancel or show the dialog later.
                                    if (resumed) {
                                        showNetError();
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

    @Subscribe
    public void onHttpRespond(ApiRespondData data) {
        Logger.printChunked("data tag = " + data.getTag() + ", isSuccess = " + data.isSuccess() + ", msg = " + data.getAllErrorMessage());

        String tag = data.getTag();
        // Replies with tags this screen did not register are ignored; the tag checks below use
        // contains on the prefixed tag and are independent ifs, not else-if.
        if (requestTags.contains(tag)) {
            dismissLoading();

            if (data.isSuccess()) {
                if (tag.contains("generalGetPayCode")) {
                    LogService.getInstance().log("clientscanpos返回成功：" + data.getRaw());

                    // The server's list replaces the placeholder rows, and rows whose item has QR
                    // data get an encoded bitmap instead of the progress view.
                    PayQrCodeData payQrCodeData = (PayQrCodeData) data.getResult();
                    localOrderNo = payQrCodeData.getLocalOrderNo();
                    List<SdkQrCodeData> sdkQrCodeDatas = payQrCodeData.getSdkQrCodeDatas();

                    if (sdkQrCodeDatas != null && sdkQrCodeDatas.size() != 0) {
                        // Same column rule as in initPayViews, applied to the number of codes the
                        // server returned.
                        if (sdkQrCodeDatas.size() >= 3 && sdkQrCodeDatas.size() % 2 != 1) {
                            // 支付方式大于2个且能组成偶数
                            // grid view column count
                        } else {
                            paymentGv.setNumColumns(1);
                        }

                        paymentGv.setAdapter(new PayQrcodeAdapter(sdkQrCodeDatas));

                        // The countdown and the payment polling both start only once codes are
                        // showing; polling is keyed by localOrderNo.
                        countDownTimer = new PayCountDownTimer(180 * 1000, 1000);
                        countDownTimer.start();

                        String payStatusTag = logTag + "waitForUserPayingStatus";
                        OnlinePayApi.waitForUserPaying(localOrderNo, payStatusTag, ApiRequest.retryPolicy10sNone());
                        addRequestTag(payStatusTag);

                        Logger.printChunked("validateOnlinePayStatus localOrderNo = " + localOrderNo);

                        LogService.getInstance().log("主扫支付WaitForUserPaying：{ localOrderNo: " + localOrderNo + " }");
                    } else {
                        // An empty or missing list ends the screen with result code 1, which
                        // differs from RESULT_OK (-1) and RESULT_CANCELED (0).
                        showToastRes(R.string.customer_pay_none);

                        setResult(1);
                        finish();
                        return;
                    }
                }

                // A successful wait is treated as paid, and the method name from the reply goes
                // onto the ticket.
                if (tag.contains("waitForUserPayingStatus")) {
                    LogService.getInstance().log("WaitForUserPaying返回成功：" + data.getRaw());

                    PayWaitResult waitResult = (PayWaitResult) data.getResult();
                    // paymethod is the pay method name recorded on the ticket.
                    finishWithPayment(waitResult.paymethod);

                    setResult(RESULT_OK);
                    finish();
                }

                // A camera scan payment succeeded: the method chosen in handleScanCode goes onto
                // the ticket, and this reply's result is only logged.
                if (tag.contains("generalCodeCheckRequest")) {
                    if (data.getResult() != null) {
                        LogService.getInstance().log("posscanclient返回成功：" + JsonHelper.getGson().toJson(data.getResult()));
                    }

                    finishWithPayment(pendingPayMethod);

                    setResult(RESULT_OK);
                    finish();
                }

                // The cancel reply decides the outcome: a reply marked isPayed with a pay method
                // is checked out like any other payment, otherwise the screen cancels.
                if (tag.contains("cancelStatus")) {
                    dismissLoading();

                    PayCancelData payCancelData = (PayCancelData) data.getResult();
                    if (payCancelData != null) {
                        Logger.printChunked("payCancelData..." + payCancelData.toString());
                        LogService.getInstance().log("UnifiedPayment/cancel返回成功：" + JsonHelper.getGson().toJson(payCancelData));
                    } else {
                        LogService.getInstance().log("UnifiedPayment/cancel返回成功：" + "payCancelData为NULL");
                    }

                    if (payCancelData != null && payCancelData.isPayed() && payCancelData.getPayResult() != null && payCancelData.getPayResult().getPaymethod() != null) {
                        Logger.printChunked("payCancelData..." + payCancelData.toString());
                        finishWithPayment(payCancelData.getPayResult().getPaymethod());

                        setResult(RESULT_OK);
                        finish();
                    } else {
                        finishWithCancel();
                    }
                }

            } else {
                // For each failing tag, a null Volley error shows the reply's message, and for the
                // QR, wait and cancel tags it then cancels; TimeoutError retries within the
                // budget; other errors take the network paths below.
                VolleyError error = data.getVolleyError();

                if (tag.contains("generalGetPayCode")) {
                    LogService.getInstance().log("clientscanpos返回失败：" + "ticketUid: " + RamState.sessionData.externalOrderId + ", " + data.getAllErrorMessage());

                    if (error == null) {
                        showToastText(data.getAllErrorMessage());

                        finishWithCancel();
                    } else if (error.getClass() == TimeoutError.class) {
                        // Worked budget: codeRetryCount goes from 3 to 2 and then 1, sending a new
                        // request each time, and the third timeout reaches 0 and cancels.
                        codeRetryCount--;
                        Logger.printChunked("getCodeRetryTime = " + codeRetryCount);

                        if (codeRetryCount > 0) {
                            String payTag = logTag + "generalGetPayCode";
                            OnlinePayApi.requestCustomerPayQrCode(RamState.sessionData.externalOrderId, RamState.sessionData.saleData.totalDiscount, payMethodNames, null, payTag);
                            addRequestTag(payTag);
                        } else {
                            showToastRes(R.string.get_pay_code_error);

                            finishWithCancel();
                        }
                    } else {
                        // Any other error on the QR request closes the screen however the dialog
                        // ends, and even opening it already calls finishWithCancel.
                        BaseDialogFragment dialogFragment = NetworkErrorHandler.createNetErrorDialog();
                        dialogFragment.setListener(new BaseDialogFragment.DialogListener() {
                            @Override
                            public void onOpened() {
                                finishWithCancel();
                            }

                            @Override
                            public void onResult(Intent intent) {
                                finishWithCancel();
                            }

                            @Override
                            public void onCancelled() {
                                finishWithCancel();
                            }
                        });

                        dialogFragment.showFromActivity(this);
                    }
                }

                if (tag.contains("waitForUserPayingStatus")) {
                    LogService.getInstance().log("WaitForUserPaying返回失败：" + "ticketUid: " + RamState.sessionData.externalOrderId + ", " + data.getAllErrorMessage());

                    if (error == null) {
                        showToastText(data.getAllErrorMessage());

                        finishWithCancel();
                    } else if (error.getClass() == TimeoutError.class) {
                        // Each timeout re-sends the wait with the same localOrderNo while the
                        // count stays above 0; from 17 that is 16 re-sends.
                        waitRetryCount--;
                        Logger.printChunked("validateOnlinePayRetryTime = " + waitRetryCount);

                        if (waitRetryCount > 0) {
                            String payStatusTag = logTag + "waitForUserPayingStatus";
                            OnlinePayApi.waitForUserPaying(localOrderNo, payStatusTag, ApiRequest.retryPolicy10sNone());
                            addRequestTag(payStatusTag);

                            LogService.getInstance().log("超时重试主扫支付WaitForUserPaying：{ localOrderNo: " + localOrderNo + " }");
                        }
                    } else {
                        // Other errors stop the countdown so it cannot start a cancel while the
                        // network dialog is up, then show the dialog now or defer it through
                        // pendingNetRetry.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }

                        if (resumed) {
                            showNetError();
                        } else {
                            pendingNetRetry = true;
                        }
                    }
                }

                if (tag.contains("cancelStatus")) {
                    LogService.getInstance().log("UnifiedPayment/cancel返回失败：" + "ticketUid: " + RamState.sessionData.externalOrderId + ", " + data.getRaw());

                    dismissLoading();

                    // A cancel that fails without a Volley error ends as a cancel; a network
                    // failure takes the same dialog path as polling.
                    if (error == null) {
                        showToastText(data.getAllErrorMessage());

                        finishWithCancel();
                    } else {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        if (resumed) {
                            showNetError();
                        } else {
                            pendingNetRetry = true;
                        }
                    }
                }

                if (tag.contains("generalCodeCheckRequest")) {
                    LogService.getInstance().log("posscanclient返回失败：" + "ticketUid: " + RamState.sessionData.externalOrderId + ", " + data.getRaw());

                    // Only the busy flag is cleared, so the screen stays open and the next scanned
                    // code is accepted.
                    scanBusy = false;
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not close directly; it opens the same confirmation as the cancel button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showCloseConfirm();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick({R.id.customer_pay_tv, R.id.cancel_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cancel_tv:
                showCloseConfirm();
                break;
            //会员支付
            case R.id.customer_pay_tv:
                ActivityNavigator.openCustomerSearch(this);
                break;
        }
    }

    private void cancelPay() {
        Logger.printChunked("cancelStatus");

        // With no server order there is nothing to cancel remotely; otherwise the reply in
        // onHttpRespond may still finish the sale as paid.
        if (localOrderNo == null) {
            finishWithCancel();
        } else {
            // 发起取消支付请求
            String tag = logTag + "cancelStatus";
            OnlinePayApi.cancelUnifiedPayment(localOrderNo, null, tag);
            addRequestTag(tag);

            showLoadingRes(R.string.validate_pay_result);
        }
    }

    /**
     * Runs for every continuous decode result; repeated codes are held back by scanBusy in
     * handleScanCode, not here.
     */
    private BarcodeCallback barcodeCallback = new BarcodeCallback() {

        @Override
        public void barcodeResult(BarcodeResult result) {
            //播放提示声音
            beepManager.playBeepSoundAndVibrate();

            String resultStr = result.getText();
            Logger.printChunked("BarcodeCallback keyword = " + resultStr);
            handleScanCode(resultStr);
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    private String pendingPayMethod = "";
    /**
     * True from sending a scan payment until that request fails; success finishes the activity, so
     * the flag is not cleared there.
     */
    private boolean scanBusy = false;

    /**
     * Synchronized together with scanBusy so two decoded codes cannot start two payments;
     * detectPayChannel maps the code to a channel and findPayMethodByChannel to a configured
     * method, and either step can reject it with a toast.
     */
    private synchronized void handleScanCode(String keyword) {
        if (!scanBusy) {
            String method = RamState.detectPayChannel(keyword);

            if ("other".equals(method)) {
                showToastRes(R.string.cannot_identify);
                return;
            }

            // A recognised channel with no configured method is refused, with its own message when
            // the channel is unionpay.
            SdkCustomerPayMethod sdkCustomerPayMethod = RamState.findPayMethodByChannel(method);

            if (sdkCustomerPayMethod != null) {
                pendingPayMethod = sdkCustomerPayMethod.getName();
                // pendingPayMethod and the busy flag are set before the request so onHttpRespond
                // knows which method to put on the ticket.
                scanBusy = true;
                showLoadingRes(R.string.waiting_pay);

                String tag = logTag + "generalCodeCheckRequest";
                OnlinePayApi.postScanClientPay(RamState.sessionData.externalOrderId, RamState.sessionData.saleData.totalDiscount, pendingPayMethod, keyword, tag, ApiRequest.retryPolicy30s5());
                addRequestTag(tag);
            } else {
                if ("unionpay".equals(method)) {
                    showToastRes(R.string.cannot_union_pos_scan);
                } else {
                    showToastRes(R.string.cannot_pos_scan);
                }
            }
        }
    }

    private void initScanner() {
        beepManager = new BeepManager(this);

        barcodeV.setTorchListener(this);

        //解码
        barcodeV.decodeContinuous(barcodeCallback);
        barcodeV.setStatusText("");

        new CaptureManager(this, barcodeV);

        configureCamera();
    }

    private void configureCamera() {
        // On devices with more than one display the camera is forced to id 0; an active preview is
        // paused first so the settings are applied while stopped, and onResume restarts it.
        if (DeviceUtil.getDisplayCount() > 1) {
            // 双屏设备
            CameraSettings cameraSettings = barcodeV.getBarcodeView().getCameraSettings();
            if (cameraSettings.getRequestedCameraId() != 0) {
                cameraSettings.setRequestedCameraId(0);
            }
            if (barcodeV.getBarcodeView().isPreviewActive()) {
                barcodeV.pause();
            }
            barcodeV.getBarcodeView().setCameraSettings(cameraSettings);
        }
    }

    private void showCloseConfirm() {
        WarningDialog2 warningDialog = WarningDialog2.newInstanceByTitleMsgRes(R.string.warning, R.string.customer_pay_close_hint);
        warningDialog.setCloseVisible(false);
        warningDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onOpened() {
            }

            @Override
            public void onResult(Intent data) {
                // Confirming stops the countdown first so its onFinish cannot start a second
                // cancel; with server methods the order is cancelled remotely, else the screen
                // just closes.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                if (RamState.normalPayMethods.size() > 0) {
                    cancelPay();
                } else {
                    finishWithCancel();
                }
            }

            @Override
            public void onCancelled() {
            }
        });
        warningDialog.showFromActivity(this);
    }

    @Override
    public void onTorchOn() {

    }

    @Override
    public void onTorchOff() {

    }

    @Override
    public void onPause() {
        // The camera preview is paused before the base pause runs, and onResume restarts it after
        // the base resume.
        barcodeV.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeV.resume();

        if (AppSettings.ticketFunction == 4) {
            applyImmersiveMode();
        }

        // If the network is back the deferred flag is cleared and the server is asked to cancel,
        // which ends in either a cancel or a late paid result.
        if (pendingNetRetry) {
            if (NetworkUtil.isNetworkAvailable()) {
                pendingNetRetry = false;
                cancelPay();
            } else {
                showNetError();
            }
        }

        // Focus returns to inputEt so key input reaches the watcher that submits lines ending in a
        // newline.
        inputEt.requestFocus();
    }

    /**
     * One row per QR pay method, showing a progress view until that row's QR data is present.
     */
    class PayQrcodeAdapter extends BaseAdapter {

        private List<SdkQrCodeData> items;
        private LayoutInflater mInflater;

        public PayQrcodeAdapter(List<SdkQrCodeData> items) {
            this.items = items;
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_pay_qrcode, null, false);
            }

            // The holder lives in the view's tag; a new holder starts with boundPosition -1, so it
            // binds at least once.
            ViewHolder vh = (ViewHolder) convertView.getTag();
            if (vh == null) {
                vh = new ViewHolder();
            }

            // Rebinds only when the stored position differs: rows that already have a bitmap keep
            // it, while rows without QR data never record a position and are rebound on every
            // call.
            if (vh.boundPosition != position) {
                vh.bindViews(convertView);
                vh.bind(position);
                convertView.setTag(vh);
            }

            return convertView;
        }

        class ViewHolder {
            ImageView qrcodeImage;
            private ProgressBar progressBar;
            private TextView progressText;
            TextView hintText;
            ImageView icon;
            RelativeLayout container;

            /**
             * Position whose QR bitmap was encoded; it stays -1 until the row has QR data.
             */
            int boundPosition = -1;

            void bindViews(View convertView) {
                qrcodeImage = (ImageView) convertView.findViewById(R.id.qrcode_iv);

                progressBar = (ProgressBar) convertView.findViewById(R.id.pb);
                progressText = (TextView) convertView.findViewById(R.id.pb_tv);
                hintText = (TextView) convertView.findViewById(R.id.hint_tv);
                icon = (ImageView) convertView.findViewById(R.id.qrcode_icon);
                container = (RelativeLayout) convertView.findViewById(R.id.qrcode_rl);
            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            void bind(int position) {
                SdkQrCodeData qrCodeData = items.get(position);

                String method = qrCodeData.getPaymethod();
                Bitmap qrCode = null;

                if (qrCodeData.getQrCodeData() != null) {
                    progressBar.setVisibility(View.GONE);
                    progressText.setVisibility(View.GONE);
                    // The bitmap is encoded here, on the thread calling getView, at qrcodeWidth
                    // pixels.
                    qrCode = QuickQRcodeEncoder.encodeAsBitmap(qrCodeData.getQrCodeData(), qrcodeWidth);

                    boundPosition = position;
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.VISIBLE);
                }

                // Method names match by exact name or by a contains test; the first two groups
                // also set an icon and row background, the third sets only hint and image, and any
                // other name gets an empty hint and no image.
                if (method.equals("支付宝") || method.equals("alipayInStore") || method.contains("支付宝.clientscanpos")) {
                    hintText.setText(R.string.scan_zfb);
                    qrcodeImage.setImageBitmap(qrCode);
                    icon.setBackgroundResource(R.drawable.icon_zhifubao);
                    container.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_pay_qrcode_alipay));
                } else if (method.equals("wxpayInStore") || method.equals("微信") || method.contains("微信.clientscanpos")) {
                    hintText.setText(R.string.scan_weixin);
                    qrcodeImage.setImageBitmap(qrCode);
                    icon.setBackgroundResource(R.drawable.icon_weixin);
                    container.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_pay_qrcode_weixin));
                } else if (method.contains("京东钱包") || method.equals("clientScanJdPay")) {
                    hintText.setText(R.string.scan_jd);
                    qrcodeImage.setImageBitmap(qrCode);
                } else {
                    hintText.setText("");
                }
            }
        }

    }

    /**
     * Shows the seconds left on cancelTv and, at the end, closes the same way the confirmed close
     * dialog does.
     */
    class PayCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public PayCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Hiding cancelTv keeps another close request from starting while the server cancel is
            // pending.
            if (RamState.normalPayMethods.size() > 0) {
                cancelTv.setVisibility(View.INVISIBLE);
                cancelPay();
            } else {
                finishWithCancel();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds come from integer division, e.g. 179500 ms shows 179.
            cancelTv.setText(getString(R.string.customer_pay_qrcode_cancel, "" + millisUntilFinished / 1000));
        }
    }

    /**
     * Builds and checks out the sale ticket for one pay method: a single payment from
     * OnlinePayApi, the session's order id and total, copied products, the customer balance if it
     * applies, a mark number, and the fee and rounding figures from discountResult.
     */
    private void finishWithPayment(String payMethod) {
        List<SdkTicketPayment> payments = new ArrayList<>(1);
        SdkTicketPayment payment = OnlinePayApi.buildTicketPayment(payMethod);
        Logger.printChunked("XXXX payment = " + payment.getPayMethod() + ", code = " + payment.getPayMethodCode() + ", amount = " + payment.getAmount());

        payments.add(payment);
        ticket = new CheckoutTicket(RamState.sessionData.externalOrderId, RamState.sessionData.saleData.totalDiscount, payments);

        // Each product is copied through deepCopy instead of putting the session's product objects
        // on the ticket.
        List<Product> products = new ArrayList<>();
        for (Product product : RamState.sessionData.saleData.products) {
            products.add(product.deepCopy());
        }
        ticket.setProducts(products);

        // The customer's balance is applied only for the balance method, and only after
        // onActivityResult accepted a customer.
        if (customer != null) {
            if ("储值卡".equals(payMethod)) {
                // 储值卡
                ticket.applyCustomer(customer, customer.getMoney(), BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
            }
        }

        String markNo = RamState.sessionData.saleData.salesMode;
        // With syncUserEnabled the mark number stays the sale's salesMode.
        if (!AppSettings.syncUserEnabled) {
            if (AppSettings.receiptQrEnabled) {
                long orderTakeCode;
                // terminalNumber counts only when terminalCode equals today's date string,
                // otherwise numbering starts at 1; e.g. terminalNumber 6 today gives 7, formatted
                // as 07, while 123 keeps all digits.
                if (RamState.terminalCode != null && DateUtil.todayString().equals(RamState.terminalCode)) {
                    orderTakeCode = RamState.terminalNumber + 1;
                } else {
                    orderTakeCode = BigDecimal.ONE.longValue();
                }
                markNo = new DecimalFormat("00").format(orderTakeCode);
                if (AppSettings.ticketFunction == 4) {
                    // With ticketFunction 4 the dispatch company name is put in front of the
                    // number, e.g. the name followed by 07.
                    markNo = AppSettings.dispatchCompanyName + markNo;
                }
            } else {
                int posType = SettingsStore.getPosType();

                // Without receipt QR the mark number is a pos type: the one in RamState when
                // terminalCode is today, else the stored setting.
                markNo = "" + (RamState.terminalCode != null && DateUtil.todayString().equals(RamState.terminalCode) ? RamState.posType : posType);
            }
        }
        Logger.error("chl", "hys showMarkNo >> " + markNo);
        ticket.setMarkNo(markNo);

        ticket.setTaxFee(RamState.sessionData.saleData.discountResult.getTaxFee());
        ticket.setServiceFee(RamState.sessionData.saleData.discountResult.getServiceFee());
        ticket.setRounding(RamState.sessionData.saleData.discountResult.getRounding());

        // checkout runs last, after every ticket field has been set.
        ticket.checkout();
    }

    private void showNetError() {
        // networkError stays false while the dialog is open, so onDeviceChange ignores events
        // until the user confirms.
        networkError = false;

        WarningDialog2 warningDialog = WarningDialog2.newInstanceByMsgRes(R.string.hys_net_error);
        warningDialog.setSingleButtonMode(true);
        warningDialog.setCloseVisible(false);
        warningDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onOpened() {
            }

            @Override
            public void onResult(Intent data) {
                // Confirming drops every pending request and opens the check window: netErrorTime
                // marks the start of the 90 seconds that onDeviceChange waits before counting a
                // round.
                for (String tag : requestTags) {
                    Logger.printChunked("showNetError tag = " + tag);
                    ManagerApp.getRequestQueue().cancelAll(tag);
                }
                requestTags.clear();

                networkError = true;
                netErrorTime = System.currentTimeMillis();

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                // The loading view stays up until onDeviceChange retries, cancels or dismisses it
                // after 90 seconds.
                showLoadingRes(R.string.checking_network);
            }

            @Override
            public void onCancelled() {
            }
        });
        warningDialog.showFromActivity(this);
    }
}
