/*
 * Entry screen for payments started from outside the app. Whether the user taps the title's left
 * button or presses back, it finishes and gives the caller a failed payment result rather than a
 * plain cancel.
 */
package cn.valririo.www.android_phone_pos.base;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import cn.valririo.www.hardware.payment_equipment.PayResult;

/**
 * 外部调用支付入口activity
 */
public class BaseExtPayActivity extends BaseActivity {

    @Override
    public void onTitleLeftClick(View v) {
        finishWithPayError();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithPayError();
            // Consumed so the default back handling does not also run after the result is set.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both exits report the same cancel: RESULT_CANCELED with a PayResult under
     * "payResultData" whose code is -1.
     */
    private void finishWithPayError(){
        PayResult payResult = new PayResult();
        payResult.setResultCode(-1);
        payResult.setErrorMsg("调用支付模块失败");
        Intent intent = new Intent();
        intent.putExtra("payResultData", payResult);
        setResult(RESULT_CANCELED, intent);
        finish();
    }
}
