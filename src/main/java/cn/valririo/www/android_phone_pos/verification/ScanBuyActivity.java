/*
 * Collects an order code from the camera preview when the "useCamera" extra is true, or from the
 * text field through the OK button or the keyboard's done or Enter action. Every route ends in
 * onCode. onCode trims the code and rejects an empty one with a message, restarting the camera.
 * Otherwise it clears the field and hands the code to ActivityNavigator.openWebOrderVerification.
 * The camera decoder is paused after each accepted scan and resumed in onResume, so coming back to
 * this screen scans again. A result with request code 149 and RESULT_OK opens the success screen.
 */
package cn.valririo.www.android_phone_pos.verification;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import com.google.zxing.ResultPoint;

import java.util.List;

import app.common.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 扫码购核销（request 151）：顾客出示扫码购订单码，用摄像头（"useCamera"）或扫码枪 / 手输得到码，
 * 再按网单核销（WebOrderVerificationActivity, request 149）。A successful verification opens the
 * success page (request 152); leaving returns to the verification screen.
 */
public class ScanBuyActivity extends BaseActivity {

    private DecoratedBarcodeView barcodeView;
    private EditText codeEt;
    private boolean useCamera;
    /**
     * Time in milliseconds of the last accepted camera result. It starts at 0, so the first real
     * scan passes the 1000 ms test.
     */
    private long lastScanTime;

    private final BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            long now = System.currentTimeMillis();
            // Drops repeats within 1000 ms of the last accepted result. For example, with the last
            // scan at 5000, a result at 5800 gives 800 ≤ 1000 and is ignored; one at 6200 gives
            // 1200 and is accepted.
            if (now - lastScanTime <= 1000) {
                return;
            }
            lastScanTime = now;
            // Stops decoding while this code is handled; decoding restarts on an empty code in
            // onCode or when the activity resumes.
            barcodeView.pause();
            onCode(result.getText());
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_buy);

        // Read once; resumeCamera and onPause check it, so the hidden barcode view is never
        // started, resumed or paused.
        useCamera = getIntent().getBooleanExtra("useCamera", false);
        barcodeView = findViewById(R.id.barcode_view);
        codeEt = findViewById(R.id.code_et);
        barcodeView.setVisibility(useCamera ? View.VISIBLE : View.GONE);
        if (useCamera) {
            barcodeView.decodeContinuous(barcodeCallback);
        }

        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCode(codeEt.getText().toString());
            }
        });
        codeEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the IME done action or a hardware Enter key-down. The key-up of the same
                // Enter fails the ACTION_DOWN test, so one press submits once.
                if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    onCode(codeEt.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    private void onCode(String code) {
        // Null becomes "", so null, empty and whitespace-only input all take the rejection path.
        String trimmed = code == null ? "" : code.trim();
        if (TextUtils.isEmpty(trimmed)) {
            showShortMessage(R.string.input_code_first);
            resumeCamera();
            return;
        }
        // Cleared before leaving, so returning from verification starts with an empty field.
        codeEt.setText("");
        ActivityNavigator.openWebOrderVerification(this, trimmed);
    }

    private void resumeCamera() {
        if (useCamera) {
            barcodeView.resume();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeCamera();
    }

    @Override
    protected void onPause() {
        if (useCamera) {
            barcodeView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful answer to request code 149 leads to the success screen; any other
        // result leaves this screen as it is.
        if (requestCode == 149 && resultCode == RESULT_OK) {
            ActivityNavigator.openScanBuySuccess(this);
        }
    }
}
