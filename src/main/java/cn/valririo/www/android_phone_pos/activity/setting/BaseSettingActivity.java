package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.KeyEvent;
import android.view.View;

import cn.valririo.www.android_phone_pos.base.BaseActivity;

/**
 * Base of the settings screens: leaving the screen (back key or the title's back) goes through
 * {@link #exit()}, which checks them ({@link #validateInput()}), stores the edited values
 * ({@link #saveSettings()}) and closes with RESULT_OK. A screen overrides saveSettings to write its values, or exit to check them first.
 */
public class BaseSettingActivity extends BaseActivity {

    /** Whether the loading layer is up (e.g. while a host scan runs). */
    protected boolean loadingShowing;

    @Override
    public void showLoading(String loadingStr) {
        super.showLoading(loadingStr);
        loadingShowing = isLoading;
    }

    @Override
    public void dismissLoading() {
        super.dismissLoading();
        loadingShowing = false;
    }

    /** Checks the entered values before they are saved; false keeps the screen open. */
    protected boolean validateInput() {
        return true;
    }

    /** Checks the entered host address before it is saved; false keeps the screen open. */
    protected boolean validateHostInput() {
        return true;
    }

    /** Writes the screen's values; screens with settings override it (and call super). */
    protected void saveSettings() {
    }

    /** Saves and closes the screen. */
    protected void exit() {
        if (!validateInput() || !validateHostInput()) {
            return;
        }
        saveSettings();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onTitleLeftClick(View view) {
        exit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
