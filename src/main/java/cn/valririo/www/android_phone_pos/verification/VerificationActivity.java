/*
 * Runs the verification screen. A code is taken either from the camera scanner or typed on an
 * on-screen number keyboard, then handed to another screen chosen by the tab selected in a one-row
 * tab bar. onCreate wires the keyboard, the tabs from VerificationAdapter and, when the device has
 * a camera, continuous decoding through barcodeCallback, with a CaptureManager receiving the
 * lifecycle calls. Both input paths end in onCodeEntered, which sets scanInProgress so that only
 * one hand-off runs at a time. onActivityResult clears that flag and resumes the scanner if the
 * scan view is showing, while onViewClicked swaps the scan and manual-input views and pauses or
 * resumes the scanner with them.
 */
package cn.valririo.www.android_phone_pos.verification;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.ActivityNavigator;
import app.common.util.ViewUtil;
import app.log.Logger;
import app.util.DeviceUtil;
import app.util.StringUtil;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import java.util.List;

public class VerificationActivity extends BaseActivity implements DecoratedBarcodeView.TorchListener {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.barcodeView)
    CompoundBarcodeView barcodeView;
    @Bind(R.id.change_camera_ll)
    LinearLayout changeCameraLl;
    @Bind(R.id.light_tv)
    TextView lightTv;
    @Bind(R.id.no_camera_tv)
    TextView noCameraTv;
    @Bind(R.id.hand_input)
    TextView handInput;
    @Bind(R.id.recycler_view)
    RecyclerView recyclerView;
    @Bind(R.id.title_bar)
    LinearLayout titleBar;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;
    @Bind(R.id.scan_ll)
    LinearLayout scanLl;
    @Bind(R.id.keyword_et)
    EditText keywordEt;
    @Bind(R.id.clear_iv)
    ImageView clearIv;
    @Bind(R.id.back_tv)
    TextView backTv;
    @Bind(R.id.hand_input_ll)
    LinearLayout handInputLl;
    @Bind(R.id.help_tv)
    TextView helpTv;

    /**
     * Created in setupRecyclerView; its selected position picks the verification type in
     * onCodeEntered.
     */
    VerificationAdapter adapter;

    /**
     * Tab labels from the verification_item string array. Every position reported by the adapter
     * is looked up in this same array, and each action is chosen by comparing the label with a
     * string resource.
     */
    private String[] items;
    private NumberKeyboardFragment keyboardFragment;

    /**
     * Non-null only when onCreate found at least one camera; each lifecycle override checks it
     * before forwarding.
     */
    private CaptureManager cameraLifecycle;

    /**
     * Holds the torch state set by the light button, so one tap switches the torch on and the next
     * tap switches it off. The empty onTorchOn and onTorchOff callbacks do not update it.
     */
    private boolean torchOn = false;
    private int cameraCount = 0;
    /**
     * Set in onCodeEntered and cleared in onActivityResult; while it is set, further codes from
     * the scanner or the keyboard are ignored.
     */
    private boolean scanInProgress = false;

    private BeepManager beepManager;
    private BarcodeCallback barcodeCallback = new BarcodeCallback() {
        // Starts at 0, so the first scan always passes the interval check below.
        private long lastScanTime;

        @Override
        public void barcodeResult(BarcodeResult result) {
            // A scan is handled only if it comes more than 1000 ms after the last accepted scan,
            // and only accepted scans move lastScanTime. For example, with scans at 5000, 5600 and
            // 6200 ms, the first is handled and the second is dropped at 600 ms. The third is
            // handled because it is 1200 ms after 5000.
            long currScanTime = System.currentTimeMillis();
            if ((currScanTime - lastScanTime) > 1000) { // 间隔大于1秒才处理
                lastScanTime = currScanTime;
            } else {
                return;
            }

            beepManager.playBeepSoundAndVibrate();

            // Once a code is accepted, an active preview is paused so decoding stops while the
            // code is handled; onActivityResult resumes it.
            if (barcodeView.getBarcodeView().isPreviewActive()) {
                barcodeView.pause();
            }

            String webOrderId = result.getText();
            Logger.printChunked("BarcodeCallback keyword = " + webOrderId);

            // An empty decode result still beeps but is not passed on.
            if (!TextUtils.isEmpty(webOrderId)) {
                onCodeEntered(webOrderId);
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    /**
     * Resets manual entry: it empties the field, gives it focus, points the keyboard fragment back
     * at it and clears the fragment's own input.
     */
    private void clearKeyword() {
        keywordEt.setText("");
        keywordEt.requestFocus();
        keyboardFragment.selectInputView(keywordEt);
        keyboardFragment.clearInput();
    }

    /**
     * With more than one camera, forces the requested camera to id 0. An active preview is paused
     * first, so the settings are replaced while the camera is stopped. With one camera the
     * settings are left unchanged. The preview is resumed in both cases.
     */
    private void configureCamera() {
        if (DeviceUtil.getCameraCount() > 1) {
            CameraSettings settings = barcodeView.getBarcodeView().getCameraSettings();
            if (settings.getRequestedCameraId() != 0) {
                settings.setRequestedCameraId(0);
            }

            if (barcodeView.getBarcodeView().isPreviewActive()) {
                barcodeView.pause();
            }

            barcodeView.getBarcodeView().setCameraSettings(settings);
        }

        barcodeView.resume();
    }

    /**
     * Lays all tabs out in one row by using the item count as the grid span count.
     * GridLayoutManager rejects a span count below 1, so the string array must not be empty.
     */
    private void setupRecyclerView() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, items.length);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new VerificationAdapter(this, items, new VerificationAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                String item = items[position];
                titleTv.setText(item);

                if (item.equals(getString(R.string.verification_scan_buy))) {
                    barcodeView.pause();
                    ActivityNavigator.openScanBuyType(VerificationActivity.this);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Ignores the code while an earlier hand-off is pending. Otherwise it opens the screen that
     * matches the selected tab's label, passing the code along. The flag set here is cleared in
     * onActivityResult.
     */
    private void onCodeEntered(String keyword) {
        if (scanInProgress) {
            return;
        }

        // The input is cleared before the hand-off, so this screen shows an empty field when it is
        // returned to.
        clearKeyword();

        scanInProgress = true;

        String selectedItem = items[adapter.getSelectedPosition()];

        if (selectedItem.equals(getString(R.string.verification_web_order))) {
            ActivityNavigator.openWebOrderVerification(this, keyword);
        } else if (selectedItem.equals(getString(R.string.verification_tuangou))) {
            ActivityNavigator.openTuanGouVerification(this, keyword);
        } else if (selectedItem.equals(getString(R.string.verification_coupon))) {
            ActivityNavigator.openCouponVerification(this, keyword);
        }
    }

    /**
     * Toggles between camera ids 0 and 1: id 0 becomes 1, and any other id becomes 0. The preview
     * is paused before the settings are replaced and resumed afterwards, so the new camera is used
     * when the preview restarts.
     */
    private void switchCamera() {
        CameraSettings settings = barcodeView.getBarcodeView().getCameraSettings();
        if (barcodeView.getBarcodeView().isPreviewActive()) {
            barcodeView.pause();
        }

        Logger.printChunked("switchCamera settings.getRequestedCameraId() = " + settings.getRequestedCameraId());

        if (settings.getRequestedCameraId() == 0) {
            settings.setRequestedCameraId(1);
        } else {
            settings.setRequestedCameraId(0);
        }

        barcodeView.getBarcodeView().setCameraSettings(settings);
        barcodeView.resume();
    }

    /**
     * Runs whenever a screen opened from here returns. The scanner resumes only while the scan
     * layout is visible, not in manual-input mode, and scanInProgress is cleared so the next code
     * is accepted. For request code 175 the first tab is reselected; through setSelectedPosition
     * this also fires the tab click handler, which retitles the screen with the first label.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (scanLl.getVisibility() == View.VISIBLE) {
            barcodeView.resume();
        }

        scanInProgress = false;

        if (requestCode == 175) {
            adapter.setSelectedPosition(0);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * If BaseActivity reports fromSavedState, the method returns before any layout or binding, so
     * none of the view fields are set. The keyboard fragment is added into keyboard_fl and
     * attached to keywordEt, but that container stays hidden until manual input is chosen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (fromSavedState) {
            return;
        }
        setContentView(R.layout.activity_verification);
        ButterKnife.bind(this);
        registerBus();

        titleBar.setBackgroundColor(ViewUtil.getColor2(R.color.web_order_search));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ViewUtil.getColor2(R.color.web_order_search));
            getWindow().setNavigationBarColor(ViewUtil.getColor2(R.color.web_order_search));
        }

        keyboardFragment = new NumberKeyboardFragment();
        keyboardFragment.setInputType(1);
        getFragmentManager().beginTransaction().add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName()).commit();

        keyboardFragment.selectInputView(keywordEt);
        // Any key action from the keyboard submits the entry. The field text is normalized and
        // passed to onCodeEntered, or a prompt toast is shown when the normalized text is empty.
        keyboardFragment.setListener(new NumberKeyboardFragment.KeyboardListener() {
            @Override
            public void onKeyAction(String keyCodeStr) {
                String keyword = StringUtil.normalizeInput(keywordEt.getText().toString());
                if (!TextUtils.isEmpty(keyword)) {
                    onCodeEntered(keyword);
                } else {
                    showToastText(getString(R.string.pls_input_code));
                }
            }
        });

        keyboardFl.setVisibility(View.GONE);

        items = ViewUtil.getStringArray2(R.array.verification_item);
        setupRecyclerView();

        beepManager = new BeepManager(this);
        beepManager.setBeepEnabled(true);

        // The torch button is shown only on devices with a flash, and it is hidden again below
        // when no camera is found.
        if (DeviceUtil.hasFlash()) {
            lightTv.setVisibility(View.VISIBLE);
        } else {
            lightTv.setVisibility(View.GONE);
        }

        cameraCount = DeviceUtil.getCameraCount();
        Logger.printChunked("jcs---->" + cameraCount);

        if (cameraCount > 1) {
            changeCameraLl.setVisibility(View.VISIBLE);
        } else {
            changeCameraLl.setVisibility(View.GONE);
        }

        // Scanning is set up only when there is at least one camera. decodeContinuous keeps
        // delivering results to barcodeCallback, and configureCamera is posted to the title bar so
        // it runs later on the UI thread, after onCreate returns. Without a camera, a notice
        // replaces the torch button and cameraLifecycle stays null.
        if (cameraCount > 0) {
            noCameraTv.setVisibility(View.GONE);

            barcodeView.setTorchListener(this);
            barcodeView.decodeContinuous(barcodeCallback);
            cameraLifecycle = new CaptureManager(this, barcodeView);
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    configureCamera();
                }
            });
        } else {
            lightTv.setVisibility(View.GONE);
            noCameraTv.setVisibility(View.VISIBLE);
        }

        barcodeView.setStatusText("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (cameraLifecycle != null) {
            cameraLifecycle.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cameraLifecycle != null) {
            cameraLifecycle.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cameraLifecycle != null) {
            cameraLifecycle.onResume();
        }
    }

    @Override
    public void onTorchOn() {

    }

    @Override
    public void onTorchOff() {

    }

    /**
     * Handles every tapped view by its id. The torch branch flips torchOn and sets the button's
     * selected state and its torch_on or torch_off label to match. hand_input hides the scan
     * layout, shows the input and keyboard, and pauses the scanner; back_tv reverses this and
     * resumes it. help_tv does nothing when DeviceUtil.isHelpDisabled returns true.
     */
    @OnClick({R.id.left_iv, R.id.change_camera_ll, R.id.light_tv, R.id.hand_input, R.id.clear_iv, R.id.back_tv, R.id.help_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.left_iv:
                finish();
                break;
            case R.id.change_camera_ll:
                switchCamera();
                break;
            case R.id.light_tv:
                if (torchOn) {
                    barcodeView.setTorchOff();
                    torchOn = false;
                    lightTv.setSelected(false);
                    lightTv.setText(getString(R.string.torch_on));
                } else {
                    barcodeView.setTorchOn();
                    torchOn = true;
                    lightTv.setSelected(true);
                    lightTv.setText(getString(R.string.torch_off));
                }
                break;
            case R.id.hand_input:
                scanLl.setVisibility(View.GONE);
                handInputLl.setVisibility(View.VISIBLE);
                keyboardFl.setVisibility(View.VISIBLE);
                barcodeView.pause();

                clearKeyword();

                break;
            case R.id.clear_iv:
                clearKeyword();
                break;
            case R.id.back_tv:
                scanLl.setVisibility(View.VISIBLE);
                handInputLl.setVisibility(View.GONE);
                keyboardFl.setVisibility(View.GONE);
                barcodeView.resume();
                break;
            case R.id.help_tv:
                if (DeviceUtil.isHelpDisabled()) {
                    return;
                }
                ActivityNavigator.openVerificationSetting(this);
                break;
        }
    }
}
