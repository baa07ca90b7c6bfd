package cn.valririo.www.android_phone_pos.activity.comm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.log.Logger;
import cn.valririo.www.util.ClickGuard;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

import me.grantland.widget.AutofitTextView;

public class QrCodeActivity extends BaseActivity implements DecoratedBarcodeView.a_2 {

    CompoundBarcodeView barcodeV;
    TextView zxingStatusView;
    ImageView leftIv;
    AutofitTextView titleTv;
    ImageView rightIv;

    private com.journeyapps.barcodescanner.d_2 capture;
    private int type;
    private boolean torchOn = false;

    private com.journeyapps.barcodescanner.a_2 barcodeCallback = new com.journeyapps.barcodescanner.a_2() {
        private long lastScanTime;

        @Override
        public void a(com.journeyapps.barcodescanner.b_2 result) {
            long now = System.currentTimeMillis();
            if (now - lastScanTime > 1000) {
                lastScanTime = now;

                beepManager.acQ();

                String keyword = result.getText();
                Logger.log("BarcodeCallback keyword = " + keyword);

                if (keyword != null) {
                    Intent data = new Intent();
                    data.putExtra("qrCode", keyword.trim());
                    setResult(RESULT_OK, data);

                    finish();
                }
            }
        }

        @Override
        public void P(List<ResultPoint> resultPoints) {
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

        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            titleTv.setText(R.string.scan_qr_code);
        } else if (type == 2) {
            titleTv.setText(R.string.scan_qr_code);

            zxingStatusView.setText(getString(R.string.flow_scan_hint));
        } else {
            titleTv.setText(R.string.scan_qr_pay);
        }

        if (ClickGuard.hasFlashLight()) {
            rightIv.setImageResource(R.drawable.flash_light_bg);
        } else {
            rightIv.setImageResource(0);
        }

        barcodeV.setTorchListener(this);
        barcodeV.a(barcodeCallback);

        capture = new com.journeyapps.barcodescanner.d_2(this, barcodeV);
    }

    @Override
    public void onResume() {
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
            barcodeV.aix();
            torchOn = false;
        } else {
            barcodeV.aiw();
            torchOn = true;
        }
    }

    @Override
    public void gs() {

    }

    @Override
    public void gu() {

    }

    private void configureCamera() {
        if (ClickGuard.getCameraCount() > 1) {
            com.journeyapps.barcodescanner.a.e_2 cameraSettings = barcodeV.getBarcodeView().getCameraSettings();
            if (cameraSettings.aiR() != 0) {
                cameraSettings.gJ(0);
            }

            if (barcodeV.getBarcodeView().aih()) {
                barcodeV.pause();
            }
            barcodeV.getBarcodeView().setCameraSettings(cameraSettings);
            barcodeV.resume();
        }
    }

    @Override
    protected boolean onFirstFocus() {
        configureCamera();
        return super.onFirstFocus();
    }
}
