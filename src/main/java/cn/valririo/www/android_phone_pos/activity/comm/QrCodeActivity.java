/*
 * Opens the camera scanner, takes the first decoded code, returns its trimmed text to the caller
 * as the qrCode extra with RESULT_OK, and finishes. The intent's type extra only chooses the title
 * and hint text. The title bar's right button switches the torch on and off. On first window
 * focus, devices with more than one camera are set to camera id 0.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.log.Logger;
import app.util.DeviceUtil;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

import me.grantland.widget.AutofitTextView;

public class QrCodeActivity extends BaseActivity implements DecoratedBarcodeView.TorchListener {

    CompoundBarcodeView barcodeV;
    TextView zxingStatusView;
    ImageView leftIv;
    AutofitTextView titleTv;
    ImageView rightIv;

    private com.journeyapps.barcodescanner.CaptureManager capture;
    private int type;
    /**
     * Tracked here because onTorchOn and onTorchOff do nothing; it starts false, so the first tap
     * turns the torch on.
     */
    private boolean torchOn = false;

    private com.journeyapps.barcodescanner.BarcodeCallback barcodeCallback = new com.journeyapps.barcodescanner.BarcodeCallback() {
        // Starts at 0, so the first result always passes the one-second gap check.
        private long lastScanTime;

        @Override
        public void barcodeResult(com.journeyapps.barcodescanner.BarcodeResult result) {
            long now = System.currentTimeMillis();
            // Results that come within 1000 ms of the last accepted one are dropped without a
            // beep.
            if (now - lastScanTime > 1000) {
                lastScanTime = now;

                beepManager.playBeepSoundAndVibrate();

                String keyword = result.getText();
                Logger.log("BarcodeCallback keyword = " + keyword);

                // A result with null text still beeps but neither sets a result nor finishes.
                if (keyword != null) {
                    Intent data = new Intent();
                    data.putExtra("qrCode", keyword.trim());
                    setResult(RESULT_OK, data);

                    finish();
                }
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    private BeepManager beepManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qrcode);
        ButterKnife.bind(this);

        beepManager = new BeepManager(this);

        registerBus();

        // A missing extra defaults to 0. Types 0 and 2 use the scan title, 2 also shows the flow
        // hint, and every other value uses the pay title.
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            titleTv.setText(R.string.scan_qr_code);
        } else if (type == 2) {
            titleTv.setText(R.string.scan_qr_code);

            zxingStatusView.setText(getString(R.string.flow_scan_hint));
        } else {
            titleTv.setText(R.string.scan_qr_pay);
        }

        if (DeviceUtil.hasFlashLight()) {
            rightIv.setImageResource(R.drawable.flash_light_bg);
        } else {
            // Resource 0 clears the icon, so devices without a flash show no torch image.
            rightIv.setImageResource(0);
        }

        barcodeV.setTorchListener(this);
        // decodeSingle stops decoding after one result, and the callback finishes the activity on
        // that result.
        barcodeV.decodeSingle(barcodeCallback);

        capture = new com.journeyapps.barcodescanner.CaptureManager(this, barcodeV);
    }

    @Override
    public void onResume() {
        // The camera preview follows the activity lifecycle: it resumes here and pauses in onPause
        // before super is called.
        barcodeV.resume();

        super.onResume();
    }

    @Override
    public void onPause() {
        barcodeV.pause();

        super.onPause();
    }

    @Override
    public void onTitleRightClick(View view) {
        super.onTitleRightClick(view);

        if (torchOn) {
            barcodeV.setTorchOff();
            torchOn = false;
        } else {
            barcodeV.setTorchOn();
            torchOn = true;
        }
    }

    @Override
    public void onTorchOn() {

    }

    @Override
    public void onTorchOff() {

    }

    /**
     * Runs only when there is more than one camera. It requests camera id 0, pauses a running
     * preview so the new settings take effect, applies them and resumes.
     */
    private void configureCamera() {
        if (DeviceUtil.getCameraCount() > 1) {
            com.journeyapps.barcodescanner.camera.CameraSettings cameraSettings = barcodeV.getBarcodeView().getCameraSettings();
            if (cameraSettings.getRequestedCameraId() != 0) {
                cameraSettings.setRequestedCameraId(0);
            }

            if (barcodeV.getBarcodeView().isPreviewActive()) {
                barcodeV.pause();
            }
            barcodeV.getBarcodeView().setCameraSettings(cameraSettings);
            barcodeV.resume();
        }
    }

    @Override
    protected boolean onFirstFocus() {
        // Camera settings are applied on first window focus, after onResume has already started
        // the preview.
        configureCamera();
        return super.onFirstFocus();
    }
}
