/*
 * Drives a payment on a terminal connected over a serial port for the current sale total, and
 * records the sale when the terminal approves it. onCreate opens the port, starts a reader thread
 * and a five-minute countdown, and schedules a round of up to three sends of one request frame,
 * 2.5 s apart, followed by a check for an ACK. The reader thread turns incoming bytes into a
 * shared hex buffer. It hands a lone ACK/NAK code, or a complete STX…ETX+LRC frame, to
 * onResponseReceived, and a frame is only examined once an ACK has set ackReceived. A verified
 * frame is answered with ACK. On response code 3030, submitPaymentResult builds and checks out the
 * ticket and the activity returns RESULT_OK; cancel, timeout and port errors return -212 instead.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import android_serialport_api.SerialPort;

import app.checkout.sale.CheckoutTicket;
import cn.valririo.www.hardware.serialport.SerialPortHolder;
import app.log.Logger;
import app.cart.SettingsStore;
import app.util.DateUtil;
import app.util.NumberUtils;

import cn.valririo.www.android_phone_pos.dialog.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketPayment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/*
 *支付
 */
public class HysNetsPayActivity extends PopBaseActivity {

    private SerialPortHolder mSerialPortHolder;
    /**
     * Stays null when opening fails, in which case no streams are taken and no reader thread is
     * started.
     */
    protected android_serialport_api.SerialPort mSerialPort;
    /**
     * Every write goes through writeToPort, which skips it while this is null, as it is after a
     * failed open or after onDestroy.
     */
    protected OutputStream mOutputStream;
    /**
     * Polled by SerialReaderThread, which returns as soon as it finds this null.
     */
    private InputStream mInputStream;
    private SerialReaderThread mReadThread;
    private static final byte[] ACK_CODE = new byte[]{0x06};//确认码
    private static final byte[] NAK_CODE = new byte[]{0x15};//无效码
    /**
     * Default kept until onCreate replaces it with the deliveryType extra when the intent has
     * extras; submitPaymentResult stores it on the ticket.
     */
    private SdkTicketDeliveryType deliveryType = SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType();
    /**
     * Selects the request layout in retryPaymentRequest; it must be set from the intent before the
     * first queued attempt runs, and only nets, nets_flash, nets_qr and cardit_card cause a frame
     * to be sent.
     */
    private String choosePaymentType = null;
    private TextView retryButton, cancelButton;
    private TextView amountText;
    //请求支付金额格式包体
    private byte[] zeroAmountField = new byte[]{0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30};
    /**
     * Line speed passed together with the configured port path when the port is opened.
     */
    private int baudRate = 9600;

    //handleMessage_msg_flag
    final int msgPortError = 111;
    /**
     * Message code for a send attempt; an arg1 of -1 turns it into the end-of-round ACK check
     * instead of a send.
     */
    final int msgSendAttempt = 112;

    /**
     * Started in onCreate and cancelled in onDestroy.
     */
    private PayCountdownTimer countdownTimer;

    /**
     * Counts down the five-minute payment window and closes the activity with result -212 when it
     * runs out.
     */
    class PayCountdownTimer extends CountDownTimer {
        public PayCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            setResult(-212);
            finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, so 299999 ms remaining displays 299.
            cancelButton.setText(getString(R.string.customer_pay_qrcode_cancel, ((millisUntilFinished / 1000) + "")));
        }
    }

    //初始化monitor返回线程
    private class SerialReaderThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Polls every 200 ms instead of blocking on read, appending each byte as two hex
            // digits to receivedHex, so a frame split across several reads builds up until it is
            // complete. The loop returns when the input stream is null or a read throws
            // IOException.
            while (!isInterrupted()) {
                try {
                    if (mInputStream == null) return;
                    int size = mInputStream.available();
                    if (size > 0) {
                        // Reads exactly the bytes reported as available; bytes 0x02 0x0A append
                        // "020a", and the buffer is upper-cased before any matching.
                        byte[] readData = new byte[size];
                        mInputStream.read(readData);
                        for (int i = 0; i < size; i++) {
                            String tmp = Integer.toHexString(readData[i] & 0xFF);
                            receivedHex.append((tmp.length() == 1) ? "0" + tmp : tmp);
                        }
                        Logger.printChunked("SSSSSSSS....get..piece..." + receivedHex.toString());

                        String content = receivedHex.toString().toUpperCase().trim();
                        if (content.length() > 0) {
                            // Only a buffer that is exactly one ACK (06) or NAK (15) byte counts
                            // as a control code; onResponseReceived clears the buffer afterwards.
                            if ("06".equals(content) || "15".equals(content)) {
                                //返回Ack或是Nack码
                                onResponseReceived(content);
                            } else if (content.startsWith("02")) {
                                int contentLength = content.length();
                                if (contentLength > 4) {
                                    // A frame counts as complete when the buffer starts with STX
                                    // (02) and its second-to-last byte is ETX (03), leaving one
                                    // trailing LRC byte; a buffer ending in 03 waits for that LRC
                                    // byte, and the hex keeps accumulating across reads.
                                    if ("03".equals(content.substring(contentLength - 4, contentLength - 2))) {
                                        onResponseReceived(content);
                                    } else if ("03".equals(content.substring(contentLength - 2, contentLength))) {
                                        Logger.printChunked("XXXXXXOOO....wait..LRC..." + content);
                                    }
                                }
                            } else {
                                // A buffer that is neither a lone control code nor starts with STX
                                // is logged and dropped, so the next read starts a fresh message.
                                Logger.printChunked("XXXXXXOOO....not..start..02..." + receivedHex.toString());
                                receivedHex.setLength(0);
                            }
                        }
                    }
                    Thread.sleep(200);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //接收监听handler
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler belongs to the thread that created the activity, so its cases can show
            // dialogs and change the retry button directly even when the reader thread posted the
            // trigger.
            switch (msg.what) {
                case msgPortError:
                    // portErrorMessage was set by openSerialPort before this message was posted;
                    // confirming the dialog closes the activity with result -212.
                    WarningDialogFragment errorDialog = WarningDialogFragment.newInstance(portErrorMessage + ",Please contact the store staff");
                    errorDialog.setListener(new BaseDialogFragment.DialogListener() {
                        @Override
                        public void onResult(Intent data) {
                            setResult(-212);
                            finish();
                        }

                        @Override
                        public void onOpened() {

                        }

                        @Override
                        public void onCancelled() {

                        }
                    });
                    errorDialog.setSingleButton(true);
                    errorDialog.showFromActivity(HysNetsPayActivity.this);
                    break;
                case msgSendAttempt:
                    // arg1 = -1 marks the final check of a round; every other msgSendAttempt
                    // message resends the request.
                    if (msg.arg1 == -1) {
                        // Still false 7.5 s after the round started means none of the three sends
                        // got an ACK; an ACK or NAK would already have removed this message.
                        if (!ackReceived) {
                            setRetryEnabled(true);
                            WarningDialogFragment dialog = WarningDialogFragment.newInstance("Communication Error Pls check Terminal cable connection");
                            dialog.setSingleButton(true);
                            dialog.showFromActivity(HysNetsPayActivity.this);
                        }

                    } else {
                        // Each resend rebuilds the frame from the current total.
                        retryPaymentRequest();
                    }

                    break;
            }

        }
    };


    // 字符转字节, 如：'A' -> 0x0A
    private byte mapHexCharToByte(char c) {
        // Yields the value 0–15 of an upper-case hex character; hexToBytes upper-cases its input
        // first, so the lowercase hex from bytesToHex also maps correctly.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Set only by openSerialPort when opening fails, and shown in the msgPortError dialog.
     */
    String portErrorMessage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nets_pay);
        //获得窗口句柄
        retryButton = ((TextView) findViewById(R.id.retry_btn));
        cancelButton = ((TextView) findViewById(R.id.cancel_btn));
        amountText = ((TextView) findViewById(R.id.tv_amount));
        // The displayed amount is the same total that is later sent to the terminal and recorded
        // on the payment.
        String text = AppConstants.currencySymbol + NumberUtils.formatDefault(RamState.sessionData.saleData.totalDiscount);
        amountText.setText(text);
        // Opened before the first round is scheduled; a failure posts msgPortError after 600 ms
        // and leaves the streams null, so the queued sends write nothing.
        openSerialPort();

        if (getIntent() != null && getIntent().getExtras() != null) {
            // Both extras are read in time for the first attempt, because queued handler messages
            // are handled only after onCreate returns.
            deliveryType = (SdkTicketDeliveryType) getIntent().getExtras().getSerializable("deliveryType");
            choosePaymentType = getIntent().getStringExtra("choosePaymentType");
        }

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a new round: clearing ackReceived lets the end-of-round check report a
                // missing ACK again, while nackCount and lrcRetryCount keep their values.
                setRetryEnabled(false);
                ackReceived = false;
                scheduleSendAttempts();
            }
        });
        // after the listener, which makes the view clickable again
        setRetryEnabled(false);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation first; only confirming closes the activity with result
                // -212, and onDestroy then removes any queued attempts.
                BaseDialogFragment dialogFragment = WarningDialogFragment.newInstance("Determine cancel the payment?");
                dialogFragment.setListener(new BaseDialogFragment.DialogListener() {
                    @Override
                    public void onResult(Intent data) {
                        setResult(-212);
                        finish();
                    }

                    @Override
                    public void onOpened() {

                    }

                    @Override
                    public void onCancelled() {

                    }
                });
                dialogFragment.showFromActivity(HysNetsPayActivity.this);
            }
        });

        //5分钟后自动取消支付
        countdownTimer = new PayCountdownTimer(1000 * 60 * 5, 1 * 1000);
        // A 300000 ms window that ticks once per second.
        countdownTimer.start();

        // The first round starts right away.
        scheduleSendAttempts();

    }

    //每隔2500毫秒发送请求，共三次，第四次检查是否收到ack
    private void scheduleSendAttempts() {
        // Sends go out at 0, 2500 and 5000 ms, and the fourth message, at 7500 ms, has arg1 -1 and
        // only checks ackReceived. All four share one message code, so a single removeMessages
        // call cancels whatever remains of the round.
        for (int attempt = 0; attempt < 4; attempt++) {
            final Message msg = Message.obtain();
            msg.what = msgSendAttempt;
            if (attempt == 3) msg.arg1 = -1;
            handler.sendMessageDelayed(msg, attempt * 2500);
        }

    }

    /**
     * Set on the reader thread by an ACK, and read on the main thread by the end-of-round check
     * and cleared by the retry button.
     */
    private boolean ackReceived = false;
    /**
     * Counts NAKs across rounds and is reset to 0 when it reaches 3.
     */
    private int nackCount = 0;

    //处理串口返回
    private void onResponseReceived(final String response) {
        // Runs on the reader thread with the whole buffered hex; clearing the buffer first makes
        // the next bytes start a new message.
        Logger.printChunked("XXXXXXOOO....response=" + response);
        receivedHex.setLength(0);
        // The ACK must come before the reply frame, because a frame is checked only when
        // ackReceived is already true; a lone "06" passed on here is too short for
        // checkResponseFrame to act on.
        handleAckOrNack(response);
        if (ackReceived)
            //处理返回信息
            checkResponseFrame(response);
    }

    /**
     * Lets finishPaymentSuccess act once, so a repeated approval frame cannot record the sale
     * twice.
     */
    private boolean paymentDone = false;
    /**
     * Consecutive LRC mismatches on reply frames; reset by a matching frame or on reaching 3.
     */
    private int lrcRetryCount = 0;

    private void checkResponseFrame(final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Needs at least 40 hex characters (20 bytes) so the code fields at characters
                // 30–37 exist; shorter buffers are ignored.
                if (response.length() > 39) {
                    //获得请求往返的BCC校验值
                    String data = response.substring(2, response.length() - 2);
                    String receivedLrc = response.substring(response.length() - 2, response.length());
                    byte[] frameBytes = hexToBytes(data);
                    String computedLrc = calculateLrc(frameBytes);

                    // Hex characters 30–33 and 34–37 are frame bytes 15–16 and 17–18, counting STX
                    // as byte 0.
                    String functionCode = response.substring(30, 34);
                    String responseCode = response.substring(34, 38);

                    // On a match the ACK is written before the response code is judged, so an
                    // approved and a declined reply are both acknowledged.
                    if (receivedLrc.equalsIgnoreCase(computedLrc)) {
                        Logger.printChunked("XXXXXXOOO....LRC校验成功" + functionCode + "....responseCode=" + responseCode);
                        writeToPort(ACK_CODE);
                        Logger.printChunked("XXXXXXOOO....request=06");
                        // Only response code 3030 counts as approval; any other code leaves the
                        // activity open with retry enabled.
                        if (responseCode.equals("3030")) {
                            finishPaymentSuccess();
                        } else {
                            Logger.printChunked("XXXXXXOOO....返回码校验失败..." + "functionCode=" + functionCode + "....responseCode=" + responseCode);
                            setRetryEnabled(true);
                            WarningDialogFragment dialog = WarningDialogFragment.newInstance("Payment failure Pls retry");
                            dialog.setSingleButton(true);
                            dialog.showFromActivity(HysNetsPayActivity.this);

                        }

                        lrcRetryCount = 0;
                    } else {
                        Logger.printChunked("XXXXXXOOO....LRC校验失败...." + "responseCode=" + responseCode + "..LRC1=" + receivedLrc + "...calculateLRC2=" + computedLrc);
                        // Each bad frame is answered with NAK; the third mismatch in a row resets
                        // the count and offers retry.
                        writeToPort(NAK_CODE);
                        Logger.printChunked("XXXXXXOOO....request=15");
                        lrcRetryCount++;
                        if (lrcRetryCount == 3) {
                            lrcRetryCount = 0;
                            Logger.printChunked("XXXXXXOOO....LRC校验失败三次..." + "functionCode=" + functionCode + "....responseCode=" + responseCode);
                            setRetryEnabled(true);
                            WarningDialogFragment dialog = WarningDialogFragment.newInstance("Payment failure Pls retry");
                            dialog.setSingleButton(true);
                            dialog.showFromActivity(HysNetsPayActivity.this);
                        }
                    }
                }
            }
        });
    }

    //接收聚合支付返回信息
    StringBuilder receivedHex = new StringBuilder();

    /**
     * Reacts only to a lone control code and does nothing for a frame.
     */
    private void handleAckOrNack(final String content) {
        if (content.equals("06")) {
            Logger.printChunked("XXXXXXOOO....get...ack...ok");
            //收到ack码成功，停止重发
            ackReceived = true;
            // Removing the pending msgSendAttempt messages cancels both the remaining resends and
            // the final no-ACK error for this round.
            handler.removeMessages(msgSendAttempt);
        } else if (content.equals("15")) {
            // Any NAK cancels the queued sends and the end-of-round check. Below three NAKs the
            // request is resent at once from the reader thread; the third NAK shows an error and
            // re-enables retry instead.
            handler.removeMessages(msgSendAttempt);
            nackCount++;
            Logger.printChunked("XXXXXXOOO....get...nack...times=" + nackCount);
            //收到nack码，满三次提示错误，否则重发
            if (nackCount == 3) {
                nackCount = 0;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WarningDialogFragment dialog = WarningDialogFragment.newInstance("Communication Error due to Nack Pls check");
                        dialog.setSingleButton(true);
                        dialog.showFromActivity(HysNetsPayActivity.this);
                        setRetryEnabled(true);
                    }
                });

            } else
                retryPaymentRequest();

        }
    }

    //构建支付金额包体信息
    private String buildAmountField(String amountStr) {
        // Always 12 bytes: ten right-aligned integer positions amt[0]–amt[9] and two decimal
        // positions amt[10]–amt[11], with unwritten positions keeping their zeroAmountField byte.
        // For "12.5", '1' goes to amt[8], '2' to amt[9] and '5' to amt[10]; amt[11] keeps its
        // initial byte, and the result is 24 lowercase hex characters.
        byte[] amt = new byte[12];
        for (int i = 0; i < zeroAmountField.length; i++) {
            amt[i] = zeroAmountField[i];
        }
        if (amountStr != null && amountStr.length() > 0) {
            // Splits at the last dot; decimal digits after the second are not written.
            if (amountStr.contains(".")) {
                String intPart = amountStr.substring(0, amountStr.lastIndexOf("."));
                fillAmountDigits(amt, intPart);
                String decimals = amountStr.substring(amountStr.lastIndexOf(".") + 1, amountStr.length());
                int decimalCount = decimals.length();
                if (decimalCount == 1) {
                    amt[10] = (byte) decimals.charAt(0);
                } else if (decimalCount > 1) {
                    amt[10] = (byte) decimals.charAt(0);
                    amt[11] = (byte) decimals.charAt(1);
                }
            } else {
                fillAmountDigits(amt, amountStr);
            }

        }

        return bytesToHex(amt);
    }

    /**
     * Walks right to left so the last character lands in amt[9]; characters more than ten from the
     * right are not written. For "345": amt[7]='3', amt[8]='4', amt[9]='5'.
     */
    private void fillAmountDigits(byte[] amt, String data) {
        int intLength = data.length();
        for (int j = intLength - 1; j > -1; j--) {
            if (j == intLength - 1)
                amt[9] = (byte) data.charAt(j);
            else if (j == intLength - 2)
                amt[8] = (byte) data.charAt(j);
            else if (j == intLength - 3)
                amt[7] = (byte) data.charAt(j);
            else if (j == intLength - 4)
                amt[6] = (byte) data.charAt(j);
            else if (j == intLength - 5)
                amt[5] = (byte) data.charAt(j);
            else if (j == intLength - 6)
                amt[4] = (byte) data.charAt(j);
            else if (j == intLength - 7)
                amt[3] = (byte) data.charAt(j);
            else if (j == intLength - 8)
                amt[2] = (byte) data.charAt(j);
            else if (j == intLength - 9)
                amt[1] = (byte) data.charAt(j);
            else if (j == intLength - 10)
                amt[0] = (byte) data.charAt(j);
        }
    }

    //打开串口
    private void openSerialPort() {
        /* Open the serial port */
        try {
            mSerialPortHolder = new SerialPortHolder();
            // The path comes from settings; an InvalidParameterException is reported as a request
            // to configure the port.
            mSerialPort = mSerialPortHolder.open(SettingsStore.getSerialPortPath(), baudRate);
        } catch (SecurityException e) {
            portErrorMessage = "You do not have read/write permission to the serial port";
            Logger.printChunked("You do not have read/write permission to the serial port");
        } catch (IOException e) {
            portErrorMessage = "The serial port can not be opened for an unknown reason";
            Logger.printChunked("The serial port can not be opened for an unknown reason");
        } catch (InvalidParameterException e) {
            portErrorMessage = "Please configure your serial port first";
            Logger.printChunked("Please configure your serial port first");
        } catch (Exception e) {
            portErrorMessage = "exception...";
            Logger.printChunked("exception...");
        } finally {
            // Runs whatever the outcome, and posts the error dialog 600 ms later instead of
            // showing it from inside onCreate.
            if (portErrorMessage != null) {
                handler.sendEmptyMessageDelayed(msgPortError, 500 + 100);
            }
        }
        // After any failure mSerialPort is still null, so no streams are taken and no reader
        // thread starts.
        if (mSerialPort == null) {
            return;
        }
        mOutputStream = mSerialPort.getOutputStream();
        mInputStream = mSerialPort.getInputStream();
        mReadThread = new SerialReaderThread();
        mReadThread.start();

    }

    private void finishPaymentSuccess() {
        if (!paymentDone) {
            paymentDone = true;
            // Records the sale before the result is set and the activity closes.
            submitPaymentResult();
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private void submitPaymentResult() {
        // 添加Payment
        List<SdkTicketPayment> sdkTicketPayments = new ArrayList<>(1);
        SdkTicketPayment sdkTicketPayment = new SdkTicketPayment();
        sdkTicketPayment.setAmount(RamState.sessionData.saleData.totalDiscount);
        sdkTicketPayment.setPayMethod("NETS");
        sdkTicketPayment.setPayMethodCode(58);
        Logger.printChunked("XXXX payment = " + sdkTicketPayment.getPayMethod() + ", code = " + sdkTicketPayment.getPayMethodCode() + ", amount = " + sdkTicketPayment.getAmount());
        sdkTicketPayments.add(sdkTicketPayment);
        CheckoutTicket sdkTicket = new CheckoutTicket(RamState.sessionData.externalOrderId, RamState.sessionData.saleData.totalDiscount, sdkTicketPayments);
        //拷贝products集合
        List<Product> products = new ArrayList<>();
        // The ticket gets a new list filled with deepCopy results, not the session's own product
        // list.
        for (Product p : RamState.sessionData.saleData.products) {
            Product product = p.deepCopy();
            products.add(product);
        }
        sdkTicket.setProducts(products);
        // With syncUserEnabled the sales mode string is used unchanged; otherwise receiptQrEnabled
        // chooses between a two-digit counter and a stored serial.
        String showMarkNo = RamState.sessionData.saleData.salesMode;
        if (!AppSettings.syncUserEnabled) {
            if (AppSettings.receiptQrEnabled) {
                long number;
                // terminalNumber is continued only when terminalCode equals today's date string;
                // otherwise numbering restarts at 1. DecimalFormat("00") pads, so 7 becomes "07"
                // while 123 stays "123".
                if (RamState.terminalCode != null && DateUtil.getDateString().equals(RamState.terminalCode)) {
                    number = RamState.terminalNumber + 1L;
                } else {
                    number = 1L;
                }
                showMarkNo = new DecimalFormat("00").format(number);

                if (AppSettings.ticketFunction == 4) {
                    showMarkNo = AppSettings.dispatchCompanyName + showMarkNo;
                }
            } else {
                long markNoSerial = SettingsStore.getMarkNoSerial();
                // When the date matches, the stored serial is replaced by posType.
                if (RamState.terminalCode != null && DateUtil.getDateString().equals(RamState.terminalCode)) {
                    markNoSerial = RamState.posType;
                }

                showMarkNo = markNoSerial + "";
            }
        }
        Logger.error("dbg","hys showMarkNo >> " + showMarkNo);
        sdkTicket.setMarkNo(showMarkNo);
        sdkTicket.setDeliveryType(deliveryType);
        // Called last, after products, mark number and delivery type are on the ticket.
        sdkTicket.checkout();
    }

    private void retryPaymentRequest() {
        // choosePaymentType must be non-null here; the amount is sent as the text form of the
        // current total.
        if (choosePaymentType.equals("nets")) {
            sendPaymentRequest("nets", String.valueOf(RamState.sessionData.saleData.totalDiscount));
        } else if (choosePaymentType.equals("nets_flash")) {
            sendPaymentRequest("nets_flash", String.valueOf(RamState.sessionData.saleData.totalDiscount));
        } else if (choosePaymentType.equals("nets_qr")) {
            sendPaymentRequest("nets_qr", String.valueOf(RamState.sessionData.saleData.totalDiscount));
        } else if (choosePaymentType.equals("cardit_card")) {
            sendPaymentRequest("cardit_card", String.valueOf(RamState.sessionData.saleData.totalDiscount));
        }
    }

    private String packetLength = "";
    private String requestAmountHex = "";

    //发送NETS支付请求
    private void sendPaymentRequest(String paymentType, String amount) {
        // Each listed type gets its own fixed header, and an unknown type keeps the shorter
        // default; all fixed hex pieces below are appended verbatim.
        String requestHex = "303030303030303030303030";
        if (paymentType.equalsIgnoreCase("nets")) {
            requestHex = "3030303030303030303030303330";
        } else if (paymentType.equalsIgnoreCase("nets_flash")) {
            requestHex = "3030303030303030303030303234";
        }  else if (paymentType.equalsIgnoreCase("nets_qr")) {
            requestHex = "3030303030303030303030303330";
        }  else if (paymentType.equals("cardit_card")) {
            requestHex = "3030303030303030303030304938";
        }
        requestHex = requestHex + "3030301C";
        if (paymentType.equalsIgnoreCase("nets")) {
            requestHex = requestHex + "5432000230311C34330001301C34300012";
        } else if (paymentType.equalsIgnoreCase("nets_flash")) {
            requestHex = requestHex + "34300012";
        } else if (paymentType.equalsIgnoreCase("nets_qr")) {
            requestHex = requestHex + "5432000230341C34330001301C34300012";
        } else if (paymentType.equalsIgnoreCase("cardit_card")) {
            requestHex = requestHex + "34300012";
        }
        //发送请求时，获取交易金额，组装金额格式值
        requestAmountHex = buildAmountField(amount);
        Logger.printChunked("XXXXXXOOO....requestHexAmountStr=" + requestAmountHex);
        requestHex = requestHex + requestAmountHex;
        //写入结束符0x1C
        requestHex = requestHex + "1C";
        if (paymentType.equalsIgnoreCase("nets")) {
            requestHex = requestHex + "343200123030303030303030303030301C48440013313233343536373839303132331C";
        } else if (paymentType.equalsIgnoreCase("nets_flash")) {
            requestHex = requestHex + "48340010313233343536373839301C";
        } else if (paymentType.equalsIgnoreCase("nets_qr")) {
            requestHex = requestHex + "343200123030303030303030303030301C48440013313233343536373839303132331C";
        }  else if (paymentType.equalsIgnoreCase("cardit_card")) {
            requestHex = requestHex + "39470010303030303030303030301C48340010313233343536373839301C";
        }

        //写入包体长度(转成十进制)
        String length = String.valueOf(requestHex.length() / 2);
        // The decimal count is left-padded to four digits and then used as hex text, so a 69-byte
        // body gives "0069" and is sent as bytes 0x00 0x69.
        switch (length.length()) {
            case 1:
                packetLength = "000" + length;
                break;
            case 2:
                packetLength = "00" + length;
                break;
            case 3:
                packetLength = "0" + length;
                break;
            case 4:
                packetLength = length;
                break;
        }
        // Length and ETX are added before the LRC is computed, so the LRC covers length, body and
        // ETX, while STX, added afterwards, stays outside it.
        requestHex = packetLength + requestHex;
        //写入结束帧使用字符
        requestHex = requestHex + "03";
        byte[] frameBytes = hexToBytes(requestHex);
        String lrc = calculateLrc(frameBytes);
        Logger.printChunked("XXXXXXOOO....LRC=" + lrc);
        //写入开始帧使用字符
        requestHex = "02" + requestHex + lrc;
        Logger.printChunked("XXXXXXOOO....request=" + requestHex);
        byte[] requestBytes = hexToBytes(requestHex);
        writeToPort(requestBytes);

    }

    //设置可点击
    private void setRetryEnabled(boolean enabled) {
        // Alpha 0.5 only marks the disabled look; the clickable flag is what stops taps.
        if (enabled) {
            retryButton.setAlpha(1.0f);
            retryButton.setClickable(true);
        } else {
            retryButton.setAlpha(0.5f);
            retryButton.setClickable(false);
        }
    }

    //写入串口
    private void writeToPort(byte[] data) {
        // Called from both the reader thread (resends after NAK) and the main thread (ACK/NAK for
        // frames); write errors are only printed.
        try {
            if (mOutputStream != null)
                mOutputStream.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 将字节数组转换为16进制字符串
    public String bytesToHex(byte[] bytes) {
        // Produces lowercase hex, two characters per byte, so {0x0A, 0xFF} gives "0aff"; returns
        // null for a null or empty array.
        StringBuilder stringBuilder = new StringBuilder("");
        if (bytes == null || bytes.length <= 0)
            return null;
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            String hex = Integer.toHexString(v);
            if (hex.length() < 2)
                stringBuilder.append(0);
            stringBuilder.append(hex);
        }
        return stringBuilder.toString();
    }

    /**
     * 用异或的方法 计算LRC校验，参数为byte的集合，返回LRC的十六进制的字符串表示形式
     */
    public String calculateLrc(byte[] bytes) {
        // XOR of signed bytes: a negative byte sign-extends, so the int can be negative and
        // toHexString then yields eight characters, of which only the last two are kept. For
        // example, 0x01 ^ 0x83 gives 0xFFFFFF82 and the result "82", while a result of 5 is padded
        // to "05".
        int lrc = 0;
        for (int i = 0; i < bytes.length; i++) {
            lrc = lrc ^ bytes[i];
        }
        String lrcHex = Integer.toHexString(lrc);
        lrcHex = lrcHex.toUpperCase();
        if (lrcHex.length() > 2) {
            lrcHex = lrcHex.substring(lrcHex.length() - 2, lrcHex.length());
        }
        return lrcHex.length() == 1 ? "0" + lrcHex : lrcHex;
    }

    public byte[] hexToBytes(String data) {
        // Returns null for null or empty input; with an odd length the last character is ignored.
        if (data == null || data.equals(""))
            return null;
        //将十六进制内容所有字母编程大写
        data = data.toUpperCase();
        //求字节数组长度
        int len = data.length() / 2;
        //转换为字节数组
        char[] hexChars = data.toCharArray();
        //返回字节数组
        byte[] bytes = new byte[len];

        for (int i = 0; i < len; i++) {
            int pos = i * 2;

            // The first character gives the high nibble and the second the low nibble, so "3A"
            // becomes 0x3A.
            bytes[i] = (byte) (mapHexCharToByte(hexChars[pos]) << 4 | mapHexCharToByte(hexChars[pos + 1]));
        }

        return bytes;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so onFinish cannot run after the activity is destroyed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        if (mSerialPort != null) {
            // Closing the port and dropping the output stream turns any later writeToPort into a
            // no-op.
            mSerialPort.close();
            mSerialPort = null;
        }
        if (mOutputStream != null) {
            mOutputStream = null;
        }
        if (handler != null) {
            // Removes queued attempts and the pending port-error message so none of them runs
            // after the activity is gone.
            handler.removeMessages(msgSendAttempt);
            handler.removeMessages(msgPortError);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initPopWindow();
    }

}
