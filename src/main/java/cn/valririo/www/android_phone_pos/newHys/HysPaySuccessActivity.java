/*
 * Shows the payment success screen: it plays a sound on first focus, shows the sale's total
 * discount, and closes by itself after a countdown. When alliance distribution infos are present,
 * it posts one coupon-detail request per info. It counts every answer, success or error, in
 * responseCount, and once all have answered it shows up to three coupons. Each shown coupon has a
 * receive button that stops the countdown and requests one code. A returned code is posted to the
 * bus as a label to print. The requesting flag is shared by all receive buttons, so only one code
 * request runs at a time.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.http.ApiUrls;
import app.http.queue.RequestHelper;
import app.http.queue.ResponseListener;
import app.log.Logger;
import app.print.receipt.CouponLabelPrinter;
import cn.valririo.www.util.SoundPlayer;
import app.util.CryptoUtil;
import app.json.JsonHelper;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.json.JsonHelper;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.service.hang.BusService;
import cn.valririo.www.view.AvatarView;
import cn.valririo.www.vo.AllianceDistributeInfo;
import cn.valririo.www.vo.AlliancePromotionCode;
import cn.valririo.www.vo.AlliancePromotionCoupon;

import com.android.volley.toolbox.NetworkImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Coupon-detail loads use request type 1 and report to success and error below. Code requests use
 * type 2 and have their own listener inside showCoupons.
 */
public class HysPaySuccessActivity extends PopBaseActivity implements ResponseListener {
    @Bind(R.id.end_immediately_tv)
    TextView endImmediatelyTv;

    @Bind(R.id.coupon_content_ll)
    LinearLayout llContent;

    @Bind(R.id.total_amount_tv)
    TextView totalAmountTv;

    /**
     * Set when a code request starts and cleared by both of its callbacks. While it is true, taps
     * on any receive button are ignored.
     */
    boolean requesting = false;
    private List<AlliancePromotionCoupon> coupons;
    /**
     * Set in onDestroy so that a timer finishing late does not try to finish a destroyed screen.
     */
    private boolean destroyed = false;
    /**
     * Equals the number of coupon-detail requests sent. Coupons are shown only once responseCount
     * reaches it.
     */
    private int expectedResponses = 0;
    /**
     * Counts both successful and failed coupon-detail answers, so a failed request does not keep
     * the other coupons hidden.
     */
    private int responseCount = 0;
    CouponCountDown countDownTimer;


    @Override
    protected boolean onFirstFocus() {
        SoundPlayer.play(HysPaySuccessActivity.this, "audio/elc_pay_success.mp3");
        return super.onFirstFocus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        ButterKnife.bind(this);

        // Shows the current sale's total discount, prefixed with the currency symbol.
        totalAmountTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(RamState.sessionData.saleData.totalDiscount));


        // Close automatically; wait longer when alliance coupons are being loaded
        long durationSeconds = 8;
        // coupons is only created here. With no distribution infos it stays null, which is why the
        // callbacks check it for null.
        if (ListUtils.isNotEmpty(RamState.allianceDistributeInfos)) {
            coupons = new ArrayList<>();
            durationSeconds = 20;
            expectedResponses = RamState.allianceDistributeInfos.size();
            for (AllianceDistributeInfo distributeInfo : RamState.allianceDistributeInfos) {
                String url = distributeInfo.getLoadCouponDetailUrl();

                // Each request gets a fresh copy of the cached values, so the shared map is never
                // changed. The body is signed as JSON with the account password, and the signature
                // is sent with the request as type 1.
                Map<String, Object> body = new HashMap(ApiUrls.CachedValues);
                String signature = CryptoUtil.sign(JsonHelper.getGson().toJson(body), RamState.account.getPassword());
                RequestHelper.postRequestWithKey(url, this, body, null, 1, signature, this);
            }
        }

        // For example, 20 seconds becomes 20000 ms, ticking every 1000 ms.
        countDownTimer = new CouponCountDown(durationSeconds * 1000, 1000);
        countDownTimer.start();

        endImmediatelyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Reduces a "yyyy-MM-dd HH:mm:ss" text to "yyyy.MM.dd", dropping the time. It is called twice
     * per coupon to build the "start-end" validity range.
     */
    public String formatDate(String source) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = format.parse(source);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        format = new SimpleDateFormat("yyyy.MM.dd");
        return format.format(date);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops the shared request queue and the auto-close timer.
        RequestHelper.stopQueue();
        countDownTimer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyImmersiveMode();
    }

    @Override
    public void success(ApiRespondData apiRespondData) {
        // Answers may come back in any order. Each one appends its coupons to the shared list.
        if (apiRespondData.getRequestType() == 1) {
            responseCount++;
            List<AlliancePromotionCoupon> loadedCoupons = JsonHelper.parseList(apiRespondData.getRaw(), "data", AlliancePromotionCoupon.class);
            if (loadedCoupons != null) {
                coupons.addAll(loadedCoupons);
            }

            // For example, with three distribution infos the list is shown after the third answer.
            // If that list is empty, nothing is shown.
            if (responseCount >= expectedResponses) {
                if (coupons != null && coupons.size() > 0) {
                    showCoupons(coupons);
                }
            }
        }
    }

    private void showCoupons(List<AlliancePromotionCoupon> list) {
        llContent.removeAllViews();
        // At most three coupons are shown
        for (int index = 0; index < list.size(); index++) {
            // The cap counts list positions, not shown coupons. A disabled coupon at position 0
            // still uses one of the three slots.
            if (index > 2) {
                return;
            }
            AlliancePromotionCoupon allianceCoupon = list.get(index);
            // Remaining equals the commission quantity minus the quantity already created. For
            // example, 10 and 7 leave 3. The coupon is shown only if its enable flag is "1" and
            // something remains.
            int remain = allianceCoupon.getCommissionQuantity().subtract(allianceCoupon.getCommissionCreatedQuantity()).intValue();
            if ((allianceCoupon.getEnable().equalsIgnoreCase("1") && remain > 0)) {
                View couponView = LayoutInflater.from(this).inflate(R.layout.hys_coupon_item, null);
                RelativeLayout bgRl = couponView.findViewById(R.id.bg_rl);
                TextView nameTv = couponView.findViewById(R.id.name_tv);
                TextView timeTv = couponView.findViewById(R.id.avaliable_time_tv);
                TextView addressTv = couponView.findViewById(R.id.address_tv);
                TextView companyTv = couponView.findViewById(R.id.company_tv);
                NetworkImageView imageView = couponView.findViewById(R.id.iv);
                AvatarView ravLogo = couponView.findViewById(R.id.logo_img);
                Button receiveBtn = couponView.findViewById(R.id.receive_btn);

                imageView.setImageUrl(allianceCoupon.getDefaultImagePath(), ManagerApp.getImageLoader());
                ravLogo.setImageUrl(allianceCoupon.getCompanyLogo(), ManagerApp.getImageLoader());

                // The colour follows the list position: 0 is red, 1 is yellow, 2 is green. If an
                // earlier coupon is skipped, its colour is not used.
                switch (index) {
                    case 1:
                        bgRl.setBackgroundDrawable(getResources().getDrawable(R.drawable.coupon_board_yellow));
                        break;
                    case 2:
                        bgRl.setBackgroundDrawable(getResources().getDrawable(R.drawable.coupon_board_green));
                        break;
                    default:
                        bgRl.setBackgroundDrawable(getResources().getDrawable(R.drawable.coupon_board_red));
                        break;
                }

                String date = formatDate(allianceCoupon.getStartDate()) + "-" + formatDate(allianceCoupon.getEndDate());
                nameTv.setText(allianceCoupon.getName());
                addressTv.setText(allianceCoupon.getAddress());
                companyTv.setText(allianceCoupon.getCompany());
                timeTv.setText(date);
                receiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any tap stops the auto-close, even one ignored below, so the screen
                        // stays open while the user receives coupons.
                        countDownTimer.cancel();
                        if (requesting) {
                            return;
                        }
                        requesting = true;
                        // The button is never re-enabled, so each coupon can be received once per
                        // visit to this screen, whether the request succeeds or fails.
                        receiveBtn.setEnabled(false);
                        receiveBtn.setAlpha(0.5f);
                        String requestUrl = allianceCoupon.getGenerateCodeUrl();
                        // Asks for a single code (codeNum 1) for this coupon's commission, signed
                        // the same way as the detail requests but sent as type 2.
                        Map<String, Object> body = new HashMap(ApiUrls.CachedValues);
                        body.put("commissionUid", allianceCoupon.getCommissionUid());
                        body.put("codeNum", 1);
                        String signature = CryptoUtil.sign(JsonHelper.getGson().toJson(body), RamState.account.getPassword());

                        RequestHelper.postRequestWithKey(requestUrl, HysPaySuccessActivity.this, body, null, 2, signature, new ResponseListener() {
                            @Override
                            public void success(ApiRespondData respondData) {
                                // The printer gets the code, the coupon and the validity text
                                // already shown on screen. If no code is parsed, nothing is
                                // printed.
                                AlliancePromotionCode allianceCode = JsonHelper.parseField(respondData.getRaw(), "data", AlliancePromotionCode.class);
                                if (allianceCode != null) {
                                    CouponLabelPrinter couponLabelPrinter = new CouponLabelPrinter(allianceCode, allianceCoupon, date);
                                    BusService.getInstance().post(couponLabelPrinter);
                                }
                                requesting = false;
                            }

                            @Override
                            public void error(ApiRespondData errorResponse) {
                                // Shows the server's error text when there is one. Either way the
                                // flag is cleared so another coupon can be tried.
                                if (errorResponse.getAllErrorMessage() != null) {
                                    showToastText(errorResponse.getAllErrorMessage());
                                }
                                requesting = false;
                            }
                        });
                    }
                });
                llContent.addView(couponView);
            }
        }
    }

    @Override
    public void error(ApiRespondData errorResponse) {
        // Every error is logged, whatever its type.
        Logger.printChunked("error..." + errorResponse);
        // Counts a failed detail load like a success, so coupons from the other requests still
        // appear once all have answered.
        if (errorResponse.getRequestType() == 1) {
            responseCount++;
            if (responseCount >= expectedResponses && coupons != null && coupons.size() > 0) {
                showCoupons(coupons);
            }
        }
    }

    /**
     * Drives the skip label and the auto-close. onTick shows the whole seconds left, and onFinish
     * closes the screen.
     */
    class CouponCountDown extends CountDownTimer {
        public CouponCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (destroyed) {
                return;
            }

            // Skips finish when the screen is already closing, for example after a tap on the skip
            // label.
            if (!HysPaySuccessActivity.this.isFinishing()) {
                finish();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Uses integer division, so 19400 ms left is shown as "19".
            endImmediatelyTv.setText(getString(R.string.hys_end_immediately, millisUntilFinished / 1000 + ""));
        }
    }
}
