/*
 * A popup lets the cashier attach one promotion coupon to the current sale. On first focus it
 * either queries the attached member's coupons or shows a scan field, and it opens a serial port
 * to read codes from a reader. Codes can come from a tap in the coupon list, Enter in the scan
 * field, the manual-input dialog or serial data, and all of them go through applyCoupon, which
 * keeps one validation request in flight at a time. Bus responses in onHttpRespond store a valid
 * coupon on the sale and trigger a recalculation. refrushResult then closes with RESULT_OK once
 * the new discount result lists that coupon's code as used.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android_serialport_api.SerialPort;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newHys.adapter.HysCouponAdapter;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.view.HysCouponInputFragment;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hangorder.PosSettings;
import cn.valririo.www.hardware.serialport.SerialPortHolder;
import cn.valririo.www.http.vo.ApiRespondData;
import app.log.Logger;
import cn.valririo.www.mo.CustomerAttachedInfo;
import app.customer.CustomerHelper;
import cn.valririo.www.otto.CaculateEvent;
import app.util.DeviceUtil;
import app.util.ListUtils;
import app.util.StringUtil;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkPromotionCoupon;

import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class HysPopCouponChooseActivity extends PopBaseActivity {

    /**
     * couponCode and isManualAdd are saved when the request is sent, because the validation
     * response carries only the server's coupon and needs both to build the sale's coupon entry.
     */
    private String couponCode;
    private boolean isManualAdd;

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.close_iv:
                finish();
                break;
            case R.id.hand_input_tv:
                // Repeated fast taps open no more than one input dialog.
                if (DeviceUtil.isFastClick()) {
                    return;
                }
                HysCouponInputFragment inputFragment = new HysCouponInputFragment();
                inputFragment.show(this);
                inputFragment.setOnInputListener(new HysCouponInputFragment.OnInputListener() {
                    @Override
                    public void onInput(String coupon) {
                        applyCoupon(true, coupon);
                    }
                });
                break;
        }
    }

    ImageView closeIv;
    TextView titleTv;
    RecyclerView couponRv;
    LinearLayout includeLl;
    EditText edCoupon;
    TextView handInputTv;

    private HysCouponAdapter couponAdapter;

    private SerialPortHolder serialHelper;
    protected SerialPort serialPort;
    protected OutputStream mOutputStream;
    private InputStream mInputStream;
    private String[] serialPortNames;

    private String searchTag = "searchCoupon";
    private List<CustomerPromotionCoupon> coupons = new ArrayList<>();
    /**
     * Set by applyCoupon and cleared only when a valid-coupon response arrives, so codes submitted
     * while it is true are dropped, not queued.
     */
    private boolean validating = false;
    private SerialReader serialReader;
    LinearLayout couponQrLl;

    /**
     * Baud rate for the reader port; the four command arrays below are written in this order by
     * CommandSender once the port opens.
     */
    private int baudRate = 9600;
    private byte[] cmdPrepare = new byte[]{0x55, (byte) 0xAA, 0x21, 0x01, 0x00, 0x0F, (byte) 0xD0};
    private byte[] cmdConfigure = new byte[]{0x55, (byte) 0xAA, 0x22, 0x03, 0x00, 0x03, 0x02, 0x00, (byte) 0xDF};
    private byte[] cmdEnable = new byte[]{0x55, (byte) 0xAA, 0x23, 0x02, 0x00, (byte) 0xd0, 0x07, 0x09};
    private byte[] cmdActivate = new byte[]{0x55, (byte) 0xAA, 0x25, 0x01, 0x00, 0x01, (byte) 0xDA};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hys_pop_coupon_choose);
        // Must run before any bound field is used, since couponRv and the other views are null
        // until then.
        ButterKnife.bind(this);

        // Registering with the bus lets the @Subscribe methods below receive HTTP responses and
        // recalculation events.
        registerBus();

        couponRv.setLayoutManager(new GridLayoutManager(this, 1));
    }

    @Override
    protected boolean onFirstFocus() {
        // With a customer on the sale, the member's coupons are listed first; otherwise the screen
        // goes straight to scanning.
        if (RamState.sessionData.saleData.customer != null) {
            // 搜索会员优惠券
            searchMemberCoupons();
        } else {
            showScanInput();
        }
        // The serial reader is opened in both cases, so a scanned code can be applied even while
        // the member list is shown.
        openSerialPort();

        return super.onFirstFocus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the reader thread and closes the port opened in onFirstFocus.
        releaseSerialPort();
    }

    private void searchMemberCoupons() {
        showLoadingRes(R.string.hys_searching_customer_coupon);
        // Prefixing the activity's tag lets onHttpRespond tell this search's response apart from
        // other traffic on the bus.
        String tag = this.tag + searchTag;
        CustomerHelper.queryAttachedInfoWithFlags(tag, RamState.sessionData.saleData.customer.getUid(), 0, 0, 1, 0, 0, 0);
        addTag(tag);
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String httpTag = apiRespondData.getTag();
        dismissLoading();

        // The search is matched with contains but validation with equals, so any tag that merely
        // contains the search tag also counts as a search response.
        if (httpTag.contains(this.tag + searchTag)) {
            if (apiRespondData.isSuccess()) {
                CustomerAttachedInfo customerAttachedInfo = (CustomerAttachedInfo) apiRespondData.getResult();
                List rawCustomerCoupons = customerAttachedInfo.getCustomerCoupons();
                if (ListUtils.isNotEmpty(rawCustomerCoupons)) {
                    Logger.debug("dbg==========存在优惠券  customerCoupons.size = " + rawCustomerCoupons.size());
                    List<CustomerPromotionCoupon> customerCoupons = CustomerHelper.selectUsableCoupons(rawCustomerCoupons);
                    if (ListUtils.isNotEmpty(customerCoupons)) {
                        // Removing an equal coupon before adding it moves it to the end without
                        // duplicating it; with coupons [A, B] and a response of [A], the list
                        // becomes [B, A].
                        for (CustomerPromotionCoupon coupon : customerCoupons) {
                            if (this.coupons.contains(coupon)) {
                                this.coupons.remove(coupon);
                            }
                            this.coupons.add(coupon);
                        }
                    }
                }
                // Runs even when nothing usable came back, in which case showCouponList falls back
                // to the scan screen.
                showCouponList();
            } else {
                Logger.debug("dbg----->" + apiRespondData.getAllErrorMessage());
                String error = apiRespondData.getAllErrorMessage();
                showShortMessage(StringUtil.isEmpty(error) ? "获取会员优惠券失败" : error);
            }
        } else if (httpTag.equals(tag + "valid-coupon")) {
            if (apiRespondData.isSuccess()) {
                SdkPromotionCoupon promotionCoupon = (SdkPromotionCoupon) apiRespondData.getResult();
                // Combines the server's coupon with the code and manual flag saved in applyCoupon.
                CustomerPromotionCoupon customerCoupon = new CustomerPromotionCoupon.Builder(isManualAdd, couponCode, promotionCoupon).create();

                // Clearing instead of appending means the sale holds at most this one coupon.
                if (RamState.sessionData.saleData.promotionCoupons == null) {
                    RamState.sessionData.saleData.promotionCoupons = new ArrayList<>();
                } else {
                    RamState.sessionData.saleData.promotionCoupons.clear();
                }
                RamState.sessionData.saleData.promotionCoupons.add(customerCoupon);
                // 使用优惠券时积分支付清零
                RamState.sessionData.saleData.payPoint = BigDecimal.ZERO;
                // The resulting CaculateEvent is handled by refrushResult, which decides whether
                // the screen closes.
                RamState.sessionData.recalculateDiscount();
            } else {
                // On failure the sale is left with no coupon and the saved code is dropped.
                RamState.sessionData.saleData.promotionCoupons = null;
                couponCode = null;
                showShortMessage(apiRespondData.getAllErrorMessage());
            }
            // Reached for success and failure alike, so the next code can be submitted.
            validating = false;
        }

    }

    private void showCouponList() {
        if (ListUtils.isNotEmpty(coupons)) {
            // A new adapter is built on every refresh; a tap applies the tapped coupon with its
            // own manual flag and code.
            couponAdapter = new HysCouponAdapter(this, coupons, new HysCouponAdapter.OnCouponClickListener() {
                @Override
                public boolean onCouponClick(int position, CustomerPromotionCoupon customerPromotionCoupon) {
                    if (customerPromotionCoupon != null) {
                        applyCoupon(customerPromotionCoupon.isManualAdd(), customerPromotionCoupon.getCode());
                    }
                    return false;
                }
            });
            couponRv.setVisibility(View.VISIBLE);
            couponRv.setAdapter(couponAdapter);
            couponQrLl.setVisibility(View.GONE);
            titleTv.setText(getString(R.string.hys_choose_coupon));
        } else {
            // An empty list leaves nothing to choose, so the screen switches to scanning.
            showScanInput();
        }
    }

    private void showScanInput() {
        titleTv.setText(getString(R.string.hys_tips_conpon_title));
        couponQrLl.setVisibility(View.VISIBLE);
        // Removing the adapter stops earlier list entries from being tapped while scanning.
        couponRv.setAdapter(null);

        // Posting runs the reset and focus request after the view has been laid out, so the field
        // is ready to receive scanner keys.
        edCoupon.post(new Runnable() {
            public void run() {
                edCoupon.setText("");
                edCoupon.setSelection(0);
                edCoupon.requestFocus();
            }
        });

        // TYPE_NULL keeps the soft keyboard from appearing while key events from a hardware
        // scanner still reach the listener.
        edCoupon.setInputType(InputType.TYPE_NULL);
        edCoupon.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP handles each Enter press once instead of twice.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    String coupon = edCoupon.getText().toString().trim();

                    // The field is emptied before validation so the next scan starts from a blank
                    // field.
                    edCoupon.setText("");

                    String code = StringUtil.normalize(coupon);

                    if (StringUtil.isNotEmpty(code)) {
                        applyCoupon(true, code);
                    }

                    // Returning true consumes the Enter key even when the code was empty.
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * 验证优惠券
     *
     * @param code 优惠券码
     */
    private void applyCoupon(boolean isManualAdd, String code) {
        // Only one validation runs at a time; a second code arriving before the response is
        // ignored.
        if (validating) {
            return;
        }
        validating = true;
        this.isManualAdd = isManualAdd;
        couponCode = code;
        showLoadingRes(R.string.hys_coupon_verification);
        String tag = this.tag + "valid-coupon";
        CustomerHelper.validatePromotionCoupon(code, tag);
        addTag(tag);
    }

    @Subscribe
    public void refrushResult(CaculateEvent event) {
        // 重算后优惠券已生效则关闭并返回结果
        if (ListUtils.isNotEmpty(RamState.sessionData.saleData.promotionCoupons)) {
            List<String> usedCouponCodes = RamState.sessionData.saleData.discountResult.getUsedCouponCodes();
            // Only the first stored coupon is checked, matching the single coupon kept by
            // onHttpRespond.
            if (ListUtils.isNotEmpty(usedCouponCodes) && usedCouponCodes.contains(RamState.sessionData.saleData.promotionCoupons.get(0).getCode())) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    private void openSerialPort() {
        try {
            serialHelper = new SerialPortHolder();
            // A stored index outside the serial_port array throws ArrayIndexOutOfBoundsException,
            // which the final catch logs.
            int position = PosSettings.getSerialPortIndex();
            serialPortNames = getResources().getStringArray(R.array.serial_port);
            serialPort = serialHelper.openPort(serialPortNames[position], baudRate);
        } catch (SecurityException e) {
            Logger.debug("You do not have read/write permission to the serial port");
        } catch (IOException e) {
            Logger.debug("The serial port can not be opened for an unknown reason");
        } catch (InvalidParameterException e) {
            Logger.debug("Please configure your serial port first");
        } catch (Exception e) {
            Logger.debug("exception...");
        }

        // Any failure above leaves serialPort null, so no threads start and the screen works with
        // the other inputs only.
        if (serialPort != null) {
            mOutputStream = serialPort.getOutputStream();
            mInputStream = serialPort.getInputStream();

            //向串口发送指令
            new CommandSender().start();

            //开始接收数据
            serialReader = new SerialReader();
            serialReader.start();
        }
    }

    /**
     * Moved to the UI thread because applyCoupon touches views and the validating flag.
     */
    private void onSerialData(final StringBuffer data) {
        // Serial data arrives on the reader thread, but applyCoupon shows a loading dialog and
        // reads the validating flag, so the work is handed to the UI thread.
        HysPopCouponChooseActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != data && data.length() > 0) {
                    String content = data.toString();
                    // A 19-character chunk loses its last character before use, so 19 characters
                    // become an 18-character code; chunks of any other length are used unchanged.
                    if (content.length() == 19) {
                        content = content.substring(0, content.length() - 1);
                    }
                    Logger.debug("outfrom..." + content);
                    if (content != null) {
                        applyCoupon(true, content);
                    }
                }
            }
        });

    }

    private void releaseSerialPort() {
        if (serialReader != null) {
            // Interrupting asks the reader loop to stop; the port is closed right after without
            // waiting for the thread.
            serialReader.interrupt();
        }
        if (serialPort != null) {
            serialPort.close();
            serialPort = null;
        }
    }

    private class SerialReader extends Thread {
        @Override
        public void run() {
            super.run();
            while (!isInterrupted()) {
                try {
                    // The thread also ends once isActive is false, even if it was never
                    // interrupted.
                    if (mInputStream == null || !isActive) return;

                    // Each poll reads everything available at once and treats that chunk as one
                    // code, so a code split across two polls arrives as two separate attempts.
                    if (mInputStream.available() > 0) {
                        StringBuffer sb = new StringBuffer();
                        int size = mInputStream.available();
                        byte[] buff = new byte[size];
                        mInputStream.read(buff);
                        for (int i = 0; i < size; i++) {
                            // Each byte is cast straight to a char, so only bytes from 0 to 127
                            // map to the character with the same code.
                            sb.append((char) buff[i]);
                        }
                        onSerialData(sb);
                    }
                    // Polls about every 100 ms instead of blocking on read.
                    Thread.sleep(100);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A read error ends the thread, and no further serial input is read until the
                    // activity opens the port again.
                    break;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the four setup commands once, 200 ms apart, on its own thread so the sleeps do not
     * block the UI.
     */
    private class CommandSender extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                // Nothing is sent if the port gave no output stream.
                if (mOutputStream == null) return;
                mOutputStream.write(cmdPrepare);
                Thread.sleep(200);
                mOutputStream.write(cmdConfigure);
                Thread.sleep(200);
                mOutputStream.write(cmdEnable);
                Thread.sleep(200);
                mOutputStream.write(cmdActivate);
                Thread.sleep(200);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
