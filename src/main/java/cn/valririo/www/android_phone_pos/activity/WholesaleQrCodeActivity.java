/*
 * Runs a barcode scanner screen and hands the first accepted non-empty code back to the caller as
 * an activity result. onCreate reads the "type" and "position" extras, picks the title from type,
 * and attaches this activity as torch listener and barcodeCallback to the cached barcode view. It
 * also builds a SCAN intent whose SCAN_FORMATS list gains QR_CODE only for the bind-server type.
 * The callback returns the trimmed code under "qrCode" together with the original position. The
 * title-bar right button toggles the torch through the torchOn flag.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.log.Logger;
import app.util.DeviceUtil;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import java.util.HashMap;
import java.util.List;

public final class WholesaleQrCodeActivity extends BaseActivity implements DecoratedBarcodeView.TorchListener {
    private static final int TYPE_SCAN = 0;
    private static final int TYPE_BIND_SERVER = 2;

    /**
     * Single shared instance giving callers the TYPE_SCAN (0) and TYPE_BIND_SERVER (2) values that
     * onCreate compares against the "type" extra.
     */
    public static final Companion Companion = new Companion();

    /**
     * Created on first use in findCachedView; a raw map from boxed view id to the view found for
     * it.
     */
    private HashMap viewCache;

    private BeepManager beepManager;

    /**
     * Starts false, so the first title-bar tap takes the j() branch and sets it true; only
     * onTitleRightClick changes it, since the torch callbacks c() and d() are empty.
     */
    private boolean torchOn;
    private int type;
    /**
     * Copied from the "position" extra and echoed back unchanged in the result intent; stays -1
     * when the caller sends none.
     */
    private int position = -1;
    private final BarcodeCallback barcodeCallback = new BarcodeCallback() {
        // Starts at 0, so the first result always passes the gap check. With results at 5000 ms
        // and 5800 ms, the second is dropped because 800 is not over 1000, while one at 6001 ms is
        // accepted.
        private long lastScanTime;

        @Override
        public void barcodeResult(BarcodeResult result) {
            long now = System.currentTimeMillis();
            // Ignore results that arrive within a second of the last accepted one
            if (now - lastScanTime > 1000) {
                lastScanTime = now;
                beepManager.c();
                String keyword = result.e();
                Logger.printChunked("BarcodeCallback keyword = " + keyword);
                // The timestamp above is already updated, so an empty keyword leaves the activity
                // open and still blocks results for the next second. The length check runs before
                // trim, so a whitespace-only keyword passes and is returned as an empty string.
                if (keyword.length() > 0) {
                    Intent intent = new Intent();
                    String stringResult = keyword.trim();
                    intent.putExtra("qrCode", stringResult);
                    intent.putExtra("position", position);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        }

        @Override
        public void possibleResultPoints(List<? extends ResultPoint> resultPoints) {
        }
    };


    /**
     * Does nothing unless DeviceUtil reports more than one display. Otherwise it forces the camera
     * setting to CAMERA_FACING_BACK, calls f() on the view when t() is true, writes the settings
     * back and then calls h().
     */
    private final void resetBarcodeView() {
        int displayCount = DeviceUtil.getDisplayCount();
        if (displayCount > 1) {
            CameraSettings settings = ((CompoundBarcodeView) findCachedView(R.id.barcodeV)).getBarcodeView().getCameraSettings();
            if (settings.b() != Camera.CameraInfo.CAMERA_FACING_BACK) { // 后置
                settings.i(Camera.CameraInfo.CAMERA_FACING_BACK);
            }
            if (((CompoundBarcodeView) findCachedView(R.id.barcodeV)).getBarcodeView().t()) {
                ((CompoundBarcodeView) findCachedView(R.id.barcodeV)).f();
            }

            ((CompoundBarcodeView) findCachedView(R.id.barcodeV)).getBarcodeView().setCameraSettings(settings);
            ((CompoundBarcodeView) findCachedView(R.id.barcodeV)).h();
        }
    }

    @Override
    protected boolean onFirstFocus() {
        // The camera reset runs before the base class handles first focus.
        resetBarcodeView();
        return super.onFirstFocus();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.wholesale_activity_scan_qrcode);
        ButterKnife.bind(this);
        this.beepManager = new BeepManager(this);
        this.registerBus();
        // Any type other than 0 or 2 falls through to the scan_qr_pay title. For example, type 1
        // shows that title and keeps the four product formats below.
        type = getIntent().getIntExtra("type", TYPE_SCAN);
        position = getIntent().getIntExtra("position", -1);
        if (this.type == TYPE_SCAN) {
            ((TextView) findCachedView(R.id.wholesaleTitleTv)).setText(R.string.wholesale_title_scan_code);
        } else if (this.type == TYPE_BIND_SERVER) {
            ((TextView) findCachedView(R.id.wholesaleTitleTv)).setText(R.string.wholesale_scan_bind_server);
        } else {
            ((TextView) findCachedView(R.id.wholesaleTitleTv)).setText(R.string.scan_qr_pay);
        }

        // Resource 0 clears the right icon when no flash is available.
        if (DeviceUtil.isFlashAvailable()) {
            ((ImageView) findCachedView(R.id.rightIv)).setImageResource(R.drawable.flash_light_bg);
        } else {
            ((ImageView) findCachedView(R.id.rightIv)).setImageResource(0);
        }
        ((CompoundBarcodeView) findCachedView(R.id.barcodeV)).setTorchListener(this);
        ((CompoundBarcodeView) findCachedView(R.id.barcodeV)).c(this.barcodeCallback);
        new CaptureManager(this, (CompoundBarcodeView) findCachedView(R.id.barcodeV));
        Intent intent = new Intent();
        intent.setAction("com.google.zxing.client.android.SCAN");
        // Enum names joined by commas: for TYPE_SCAN this gives "EAN_13,EAN_8,UPC_A,UPC_E", and
        // TYPE_BIND_SERVER appends ",QR_CODE".
        StringBuilder format = new StringBuilder();
        format.append(BarcodeFormat.EAN_13);
        format.append(",");
        format.append(BarcodeFormat.EAN_8);
        format.append(",");
        format.append(BarcodeFormat.UPC_A);
        format.append(",");
        format.append(BarcodeFormat.UPC_E);
        if (this.type == TYPE_BIND_SERVER) {
            format.append(",");
            format.append(BarcodeFormat.QR_CODE);
        }
        // The format list reaches the barcode view only through this extra on the intent passed to
        // e().
        intent.putExtra("SCAN_FORMATS", format.toString());
        ((CompoundBarcodeView) findCachedView(R.id.barcodeV)).e(intent);
    }

    /**
     * Torch callback left empty; the torch state is kept in torchOn instead.
     */
    @Override
    public void c() {
    }

    @Override
    public void d() {
    }

    /**
     * Calls f() on the barcode view before the base pause; onResume below calls h() before the
     * base resume.
     */
    @Override
    public void onPause() {
        ((CompoundBarcodeView) findCachedView(R.id.barcodeV)).f();
        super.onPause();
    }

    @Override
    public void onResume() {
        ((CompoundBarcodeView) findCachedView(R.id.barcodeV)).h();
        super.onResume();
    }

    @Override
    public void onTitleRightClick(View view) {
        super.onTitleRightClick(view);
        // Flips on the remembered state, not on any report from the view: true calls i() and
        // clears the flag, false calls j() and sets it.
        if (torchOn) {
            ((CompoundBarcodeView) findCachedView(R.id.barcodeV)).i();
            torchOn = false;
        } else {
            ((CompoundBarcodeView) findCachedView(R.id.barcodeV)).j();
            torchOn = true;
        }

    }

    /**
     * Looks up the id in the lazy map and calls findViewById only on a miss. A null lookup result
     * is stored but still reads as a miss, so it is searched again on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        HashMap hashMap = this.viewCache;
        Object result = hashMap.get(id);
        if (result == null) {
            result = this.findViewById(id);
            hashMap.put(id, result);
        }
        return (View) result;
    }

    /**
     * Private constructor, so the static Companion field is the only instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public final int getTypeBindServer() {
            return WholesaleQrCodeActivity.TYPE_BIND_SERVER;
        }

        public final int getTypeScan() {
            return WholesaleQrCodeActivity.TYPE_SCAN;
        }
    }
}
