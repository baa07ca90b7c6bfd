/*
 * Screen that redeems a coupon code passed in the "code" extra. onCreate binds the views,
 * registers on the event bus, switches to a loading state and queues a use request whose tag is
 * the activity's tag plus "use_coupon". The reply arrives on the bus as ApiRespondData in
 * onHttpRespond. That method ignores tags this activity did not add, then shows a success icon and
 * sound or a failure icon with the server message. The back button is hidden while the request is
 * pending and shown again when a response comes in.
 */
package cn.valririo.www.android_phone_pos.verification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.util.SoundPlayer;
import app.util.StringUtil;
import app.log.Logger;

import com.squareup.otto.Subscribe;

import deadline.statebutton.StateButton;

import java.util.HashMap;
import java.util.Map;

public class CouponVerificationActivity extends PopBaseActivity {

    ImageView leftIv;
    TextView titleTv;
    ImageView rightIv;
    LinearLayout titleBar;
    ImageView checkState;
    ProgressBar hexiaoPb;
    TextView loadingTv;
    StateButton backBtn;
    LinearLayout hexiaoLl;

    private String qrCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the base class reports a restored state, onCreate returns before layout, binding,
        // bus registration and the request.
        if (restored) {
            return;
        }

        setContentView(R.layout.activity_coupon_hexiao);
        // Binding must come before useCoupon, which changes bound views straight away.
        ButterKnife.bind(this);
        // Registered before the request is queued, so the response cannot arrive before the
        // subscriber exists.
        registerBus();

        Intent intent = getIntent();
        // getStringExtra gives null when the extra is absent, and that value is sent as the code
        // unchanged.
        qrCode = intent.getStringExtra("code");
        useCoupon(qrCode);
    }

    private void useCoupon(String code) {
        // The loading state hides the result icon and back button and shows the spinner;
        // onHttpRespond reverses each of these.
        checkState.setVisibility(View.GONE);
        loadingTv.setText(getString(R.string.coupon_checking));
        backBtn.setVisibility(View.GONE);
        hexiaoPb.setVisibility(View.VISIBLE);
        String url = ApiUrls.buildApiUrl("auth/promotioncouponcode/use/");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("code", code);
        // customerUid and ticketUid are always sent as 0 from this screen.
        params.put("customerUid", 0);
        params.put("ticketUid", 0);

        String requestTag = tag + "use_coupon";
        ApiRequest request = new ApiRequest<>(
                url,
                params,
                null,
                requestTag
        );

        ManagerApp.getRequestQueue().add(request);
        // The tag is recorded so that onHttpRespond accepts this request's reply; responses with
        // tags not in tags are dropped.
        addTag(requestTag);
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData response) {
        String respondTag = response.getTag();
        // Runs before the tag check, so any ApiRespondData posted on the bus shows the back
        // button, even one meant for another screen.
        backBtn.setVisibility(View.VISIBLE);
        Logger.print("respondTag = " + respondTag + ", isSuccess = " + response.isSuccess());

        if (!tags.contains(respondTag)) {
            return;
        }

        if (response.isSuccess()) {
            SoundPlayer.play(this, "audio/verification_success.mp3");
            checkState.setVisibility(View.VISIBLE);
            checkState.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_success));
            hexiaoPb.setVisibility(View.GONE);
            loadingTv.setText(R.string.coupon_check_success);
        } else {
            String allErrorMessage = response.getAllErrorMessage();
            // For example, a failure with a null or blank combined message shows the generic
            // coupon_check_error text instead.
            if (!StringUtil.hasText(allErrorMessage)) {
                allErrorMessage = getString(R.string.coupon_check_error);
            }
            checkState.setVisibility(View.VISIBLE);
            checkState.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_fail));
            hexiaoPb.setVisibility(View.GONE);
            loadingTv.setText(allErrorMessage);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the bound view references before the base class tears down.
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void onViewClicked(View view) {
        // The left icon and the back button share one branch, and both close the screen.
        switch (view.getId()) {
             case R.id.left_iv:
             case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }
    }
}
