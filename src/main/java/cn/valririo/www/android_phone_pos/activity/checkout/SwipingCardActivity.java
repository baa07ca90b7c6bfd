/*
 * Screen that collects a card number and returns it as the "card_no" extra with RESULT_OK. The
 * number can be typed on a NumberKeyboardFragment bound to editCardNo, filled from a scan (request
 * 58) or pushed by InputEvent on the bus. onCreate opens HardwareManager and SerialReader and sets
 * isForeground. onPause closes both, and onResume reopens them only when isForeground was cleared,
 * so open and close stay paired.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.ScannerLauncher;
import app.log.Logger;
import cn.valririo.www.otto.InputEvent;
import app.util.NumberUtils;

import com.squareup.otto.Subscribe;

import hardware.device.HardwareManager;
import hardware.device.SerialReader;

/**
 * 刷卡、卡号输入界面
 */
public class SwipingCardActivity extends BaseActivity {

    /**
     * This is static so other code can see whether the screen is in front. It is set in onCreate
     * and onResume, and cleared in onPause.
     */
    public static boolean isForeground = false;
    TextView editCardNo;
    ImageButton cameraIb;
    FrameLayout keyboardFl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_swiping_card);
        ButterKnife.bind(this);

        // Registration lets onKeyboardEvent receive the InputEvent messages that carry input from
        // the hardware reader.
        registerBus();
        NumberKeyboardFragment keyboardFragment = NumberKeyboardFragment.newInstance();
        keyboardFragment.setOnInputListener(new NumberKeyboardFragment.OnInputListener() {
            /**
             * 结束编辑，返回卡号前进行校验
             */
            @Override
            public void onInput(String text) {
                // Only the "OK" key triggers validation; other keys edit the bound field through
                // the fragment. An empty or invalid number shows a message and keeps the screen
                // open.
                if (text.equals("OK")) {
                    String cardNo = editCardNo.getText().toString();
                    Logger.debug("chl", "cardNo >>>>>>>>>> " + cardNo);

                    if (!TextUtils.isEmpty(cardNo) && NumberUtils.isValidCardNo(cardNo)) {
                        Intent data = new Intent();
                        data.putExtra("card_no", cardNo);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    } else {
                        showShortMessage("请先输入卡号!");
                    }
                }
            }
        });

        getFragmentManager().beginTransaction().add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName()).commit();
        keyboardFragment.setInputType(1);
        keyboardFragment.bindInput(editCardNo);

        // Set here because onResume runs right after onCreate; the flag stops onResume from
        // opening the hardware a second time on first launch.
        isForeground = true;

        // Card hardware is opened here (and again in onResume after a pause) and closed in onPause,
        // so the calls must stay paired.
        HardwareManager.getInstance().open();
        SerialReader.getInstance().open();
    }

    @Subscribe
    public void onKeyboardEvent(InputEvent event) {
        if (!isActive) {
            return;
        }

        String result = event.getData();
        int type = event.getType();
        // Only event types 1 and 5 fill the field. Text is set only when it differs from what is
        // shown, which skips needless updates.
        if (type == 1 || type == 5) {
            Logger.debug("chl", "input event data ========= " + result);
            if (!result.equals(editCardNo.getText().toString())) {
                editCardNo.setText(result);
            }
        }
    }

    public void onClick(View view) {
        if (view.getId() == R.id.camera_ib) {
            // The scan result is read back in onActivityResult under request code 58.
            ScannerLauncher.launch(this, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 58 with RESULT_OK fills the field with the "qrCode" extra; every other
        // result is ignored.
        if (requestCode == 58) {
            if (resultCode == Activity.RESULT_OK) {
                String qrCode = data.getStringExtra("qrCode");
                editCardNo.setText(qrCode);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isForeground) {
            isForeground = true;
            HardwareManager.getInstance().open();
            SerialReader.getInstance().open();
        }
    }

    @Override
    protected void onPause() {
        // The flag is cleared together with closing the hardware, so the next onResume reopens it.
        isForeground = false;

        HardwareManager.getInstance().close();
        SerialReader.getInstance().close();

        super.onPause();
    }
}
