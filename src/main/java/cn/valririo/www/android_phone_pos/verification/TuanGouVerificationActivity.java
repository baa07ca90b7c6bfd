/*
 * Redeems the group-buy code from the "code" extra by posting it, with the cached common
 * parameters, to VERIFY_PATH as soon as the screen is created, showing a progress state meanwhile.
 * The answer arrives through the event bus in onHttpRespond. That method ignores responses whose
 * tag this screen did not add. It then shows a success or failure icon and message and reveals the
 * back button. Only a successful response sets RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.verification;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import cn.valririo.www.http.vo.ApiRespondData;

/**
 * 团购券核销（request 149）："code" 团购券码。Sends the code for redemption, like the coupon
 * verification, and shows success or the server's failure message; RESULT_OK once redeemed.
 */
public class TuanGouVerificationActivity extends PopBaseActivity {

    /** Redemption request path (API root). */
    static final String VERIFY_PATH = "auth/tuangou/verify/";

    private ImageView stateIv;
    private ProgressBar progressBar;
    private TextView msgTv;
    private View backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the inherited restored flag is true, the layout, bus registration and request are
        // all skipped, so no second redemption is sent from here.
        if (restored) {
            return;
        }
        setContentView(R.layout.activity_tuangou_verification);
        registerBus();

        stateIv = findViewById(R.id.state_iv);
        progressBar = findViewById(R.id.progress_bar);
        msgTv = findViewById(R.id.msg_tv);
        backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String code = getIntent().getStringExtra("code");
        stateIv.setVisibility(View.GONE);
        // The back button stays hidden until a response arrives, so it cannot close the screen
        // while the request runs.
        backBtn.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        msgTv.setText(R.string.coupon_checking);

        // Copies the shared cached values into a new map, so adding "code" leaves
        // ApiUrls.CachedValues unchanged.
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("code", code);
        // The tag joins this screen's tag with a suffix. It is recorded with addTag so that
        // onHttpRespond can pick this answer out of all bus events.
        String requestTag = tag + "tuangou_verify";
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiUrls.buildApiUrl(VERIFY_PATH), params, null, requestTag));
        addTag(requestTag);
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData response) {
        if (!tags.contains(response.getTag())) {
            return;
        }
        backBtn.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        stateIv.setVisibility(View.VISIBLE);
        if (response.isSuccess()) {
            stateIv.setImageResource(R.drawable.check_success);
            msgTv.setText(R.string.coupon_check_success);
            setResult(RESULT_OK);
        } else {
            // A null or empty error message falls back to the generic coupon_check_error text.
            String message = response.getAllErrorMessage();
            stateIv.setImageResource(R.drawable.check_fail);
            msgTv.setText(TextUtils.isEmpty(message) ? getString(R.string.coupon_check_error) : message);
        }
    }
}
