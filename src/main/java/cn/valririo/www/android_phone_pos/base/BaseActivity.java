/*
 * Base screen for the app. It tracks live screens, owns a single loading popup, turns hardware
 * keyboard input into scanner events, and switches the scanner or member-card reader on and off
 * across resume and pause. It also stacks fragments into a container. onCreate records the screen
 * in activityStack; a screen restored from saved state instead finishes and opens the welcome
 * screen. onDestroy cancels the requests under each of the screen's tags and dismisses the loading
 * popup. Locale, layout direction and density are static and shared by every screen. Many public
 * members are aliases that end in one shared implementation.
 */
package cn.valririo.www.android_phone_pos.base;

import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentCallbacks;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import cn.valririo.www.android_phone_pos.AppBuildConfig;
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper;
import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
import cn.valririo.www.android_phone_pos.view.LoadingPopup;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hardware.scanner.CameraScanner;
import app.log.Logger;
import cn.valririo.www.hangorder.NetworkUtil;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.util.CharMapper;
import app.util.DeviceUtil;
import app.util.StringUtil;

import hardware.input.M1CardReader;
import hardware.input.ScannerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 基础Activity类型，里面有键盘，导航点操作以及键盘bar隐藏的相关代码
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Holds live screens, newest first: onCreate inserts at index 0 and onDestroy removes. Screens
     * restored from saved state are never added. The list is static, so it is shared by every
     * screen.
     */
    public static List<Activity> activityStack = new ArrayList<>();
    /**
     * 当前显示的Fragment，通过openFragment开启新界面
     */
    public BaseFragment currentFragment;
    /**
     * 界面的tag，由类名生成
     */
    protected String tag;
    /**
     * Set to this in onCreate and cleared at the end of onDestroy. It stays null on a restored
     * screen, because onCreate returns before reaching the assignment.
     */
    protected BaseActivity activityRef;
    /** The same as activityRef (this screen, set in onCreate). */
    protected BaseActivity activeInstance;
    /** The same as activityRef (this screen, set in onCreate). */
    protected BaseActivity thisActivity;
    /**
     * 标记该界面是不是正在运行
     */
    protected boolean isActive;
    /** Same as isActive (true between onResume and onPause), under the name subclasses read. */
    protected boolean resumed;
    protected boolean enabled = true;
    /**
     * The screen's request tags. requestTags and pendingTags alias this one list, so adding
     * through any of the names changes all three. onDestroy cancels each tag in the app request
     * queue and then clears the list.
     */
    protected List<String> tags = new ArrayList<>(4);
    /** The same list as tags (request tags whose replies this screen takes). */
    protected List<String> requestTags = tags;
    /** The same list as tags (the screen's pending request tags). */
    protected List<String> pendingTags = tags;
    /** The screen's tag prefix, as tag (class name + "-"); fixed at construction. */
    protected String logTag = getClass().getSimpleName() + "-";
    /** The same prefix as logTag (class name + "-"), under the name some screens use. */
    protected String tagPrefix = getClass().getSimpleName() + "-";
    /**
     * 标记该activity是否是从保存的状态中恢复
     */
    protected boolean restored = false;
    /** The same as restored: this activity was recreated from saved state. */
    protected boolean fromSavedState = false;
    /**
     * Created by the first showLoading and reused after that; later calls only change its text.
     */
    private PopupWindow loadingPopup;
    /**
     * Keeps showLoading from showing the popup twice. dismissLoading resets it, except while the
     * screen is finishing.
     */
    protected boolean isLoading;
    /**
     * Lets unregisterBus be called any number of times; it only unregisters after registerBus.
     */
    private boolean busRegistered = false;
    /**
     * When set, onKeyDown and onKeyUp handle the focus key (key code 0) and buffer the characters
     * typed by a hardware scanner.
     */
    protected boolean hardwareFocusEnabled = false;
    /**
     * True from the focus key's down until resetFocus. While it is set, onResume does not enable
     * the reader, and onPause stops the focus run.
     */
    protected boolean focusKeyDown = false;
    /**
     * True only while the latest key down was left shift; any other key down sets it back to
     * false.
     */
    protected boolean shiftPressed;
    protected int focusValue = 0;
    /**
     * Characters typed by a hardware scanner, collected until Enter. Del removes the last
     * character, and resetFocus empties the buffer.
     */
    protected StringBuffer inputBuffer = new StringBuffer();
    /**
     * Static, so it is shared by all activities. -999 until a screen is created, which records the
     * current layout direction.
     */
    protected static int lastLayoutDirection = -999;
    /**
     * Static: every constructor overwrites it with the current default, and onConfigurationChanged
     * compares against it.
     */
    protected static Locale locale;
    /**
     * System values saved by the first adaptDensity call for a listed app; 0 means they are not
     * yet saved.
     */
    private static float density = 0.0f;
    private static float scaledDensity = 0.0f;

    /**
     * Makes onFirstFocus run once, on the first time the window gains focus.
     */
    protected boolean firstFocusDone = false;
    /**
     * Subclasses set this before onResume to have the scanner or card reader enabled only while
     * the screen is resumed.
     */
    protected boolean hardwareEnabled = false;
    protected boolean hardwareSuspended = false;
    /**
     * Set by screens that read member cards (M1 card reader or scanner): as hardwareEnabled, the
     * reader is enabled in onResume and disabled in onPause.
     */
    protected boolean needsM1Card = false;
    /**
     * Kept equal to hardwareSuspended: true once the reader was disabled (screen left), false once
     * it was enabled again. Input events arriving while it is true are dropped by the screens.
     */
    protected boolean m1CardActive = false;

    public BaseActivity() {
        // 每次创建界面时记录当前语言
        locale = Locale.getDefault();
    }

    public String getTag() {
        return tag;
    }

    public List<String> getTags() {
        return tags;
    }

    /** The screen's request tag prefix (class name + "-"). */
    public String getLogTag() {
        return logTag;
    }

    /** The request tags whose replies this screen takes (the same list as getTags). */
    public List<String> getRequestTags() {
        return requestTags;
    }

    public void addTag(String tagName) {
        if (StringUtil.isEmpty(tagName) || !tags.contains(tagName)) {
            tags.add(tagName);
        }
    }

    public boolean isActive() {
        return isActive;
    }

    /** This screen (as activityRef), for code that is handed "the activity". */
    public BaseActivity getActivity() {
        return this;
    }

    /** As isActive: true between onResume and onPause. */
    public boolean getResumed() {
        return isActive;
    }

    /** As returnToWelcome: finishes and opens the start screen. */
    protected void redirectToWelcome() {
        returnToWelcome();
    }

    /** As hideSystemUi: full screen (when the build asks for it). */
    protected void applyImmersiveMode() {
        hideSystemUi();
    }

    /**
     * Finishes first, then opens WelcomeActivity through DeviceUtil.
     */
    protected void returnToWelcome() {
        finish();
        DeviceUtil.openActivity(WelcomeActivity.class);
    }

    /**
     * The flag is set here so that unregisterBus, called from onDestroy, unregisters only screens
     * that registered.
     */
    protected void registerBus() {
        busRegistered = true;
        BusProvider.getInstance().register(this);
    }

    protected void unregisterBus() {
        if (busRegistered) {
            BusProvider.getInstance().unregister(this);
            busRegistered = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // A screen recreated from saved state is not set up. It flags restored, finishes, opens
        // the welcome screen and returns before tag, activityStack and density are touched.
        // super.onCreate still runs first, as Android requires.
        if (savedInstanceState != null) {
            restored = true;
            fromSavedState = true;
            returnToWelcome();
            return;
        }

        activityRef = this;
        activeInstance = this;
        thisActivity = this;
        tag = getClass().getSimpleName() + "-";
        // Layout direction needs API 17. On older systems, lastLayoutDirection stays -999.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            lastLayoutDirection = getResources().getConfiguration().getLayoutDirection();
        }
        Logger.info(this + " onCreate");

        activityStack.add(0, this);
        // Density is adapted on every create, so each new screen's own metrics get the scaled
        // values.
        adaptDensity(BaseActivity.this, ManagerApp.getInstance());
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        resumed = true;

        // The reader is enabled only for screens that asked for it, and not while the focus key is
        // down.
        if ((hardwareEnabled || needsM1Card) && !focusKeyDown) {
            enableHardwareReader();
        }

        // Analytics resume is skipped on devices whose model name contains "imin" in any case,
        // while the pause below is reported on every device.
        if (!DeviceUtil.getModel().toLowerCase().contains("imin")) {
            com.umeng.analytics.MobclickAgent.onResume(this);
        }

        Logger.info(this + " onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
        resumed = false;
        // A focus run still active when the screen leaves is stopped with value 0, which also
        // empties the input buffer.
        if (hardwareFocusEnabled && focusKeyDown) {
            resetFocus(0);
        }

        if (hardwareEnabled || needsM1Card) {
            disableHardwareReader();
        }

        com.umeng.analytics.MobclickAgent.onPause(this);
        Logger.info(this + " onPause");
    }

    @Override
    protected void onDestroy() {
        if (activityStack.contains(this)) {
            activityStack.remove(this);
        }

        unregisterBus();

        // Requests in the app's request queue are cancelled under each tag before the list is
        // emptied.
        for (String tag : tags) {
            Logger.debug("tag = " + tag);
            ManagerApp.getRequestQueue().cancelAll(tag);
        }

        tags.clear();

        // onDestroy usually runs while finishing, and then dismissLoading only closes a popup that
        // is still showing.
        dismissLoading();

        super.onDestroy();
        activityRef = null;
        Logger.info(this + " onDestroy");
    }

    /**
     * Hook for subclasses, run once on first window focus. onWindowFocusChanged ignores the
     * returned value.
     */
    protected boolean onFirstFocus() {
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !firstFocusDone) {
            onFirstFocus();
            firstFocusDone = true;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.debug("BaseActivity dispatchKeyEvent = " + event);

        // Enter, numpad Enter and DPAD center end a scanned code. On key down, a non-empty buffer
        // is posted as a TYPE_SCANNER InputEvent, cleared, and the key is consumed. With an empty
        // buffer the key dispatches normally.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER
                || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) { // 扫描枪按键事件
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (inputBuffer.length() > 0) {
                    InputEvent inputEvent = new InputEvent();
                    inputEvent.setType(InputEvent.TYPE_SCANNER);
                    inputEvent.setData(inputBuffer.toString());
                    BusProvider.getInstance().post(inputEvent);

                    inputBuffer.delete(0, inputBuffer.length());
                    return true;
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.debug("keyCode = " + keyCode);
        // Back runs onBackAction, but its result is not used. The key still goes through the
        // checks below and reaches super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackAction();
        }

        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT) {
            shiftPressed = true;
        } else {
            shiftPressed = false;
        }

        // Del trims one buffered character but is not consumed, so it also reaches the normal key
        // handling.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (inputBuffer.length() > 0) {
                inputBuffer.deleteCharAt(inputBuffer.length() - 1);
            }
        }

        if (hardwareFocusEnabled) {
            // A focus-key down starts scanner focus only on an active screen that has a hardware,
            // non-camera scanner, with no focus run already going, and not on the APOS A3 model.
            // Otherwise the key falls through to character mapping.
            if (keyCode == 0) {
                Logger.debug(this + " onKeyDown KEYCODE_FOCUS");
                if (isActive && RamState.scanner != null &&
                        !(RamState.scanner instanceof CameraScanner) &&
                        !focusKeyDown) {
                    if (!isAposA3Device()) {
                        focusKeyDown = true;
                        RamState.scanner.startFocus(focusValue);
                        return true;
                    }
                }
            }

            //普通按键转成字符存入缓冲
            if (isActive) {
                // Mapped keys are appended and consumed, so a scanner typing two mapped keys and
                // then Enter posts a two-character scan. Keys mapped to '\0' go on to
                // super.onKeyDown.
                char typedChar = CharMapper.mapKeyCodeToChar(keyCode, shiftPressed);
                if (typedChar != '\0') {
                    inputBuffer.append(typedChar);
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Acts only when a hardware scanner is present. It stops focus with the given value (0 from
     * onPause, 1 from key up), clears focusKeyDown and drops any partly typed input. With a camera
     * scanner or no scanner, nothing changes.
     */
    protected void resetFocus(int value) {
        if (RamState.scanner != null &&
                !(RamState.scanner instanceof CameraScanner)) {
            RamState.scanner.stopFocus(value);
            focusKeyDown = false;

            if (inputBuffer.length() > 0) {
                inputBuffer.delete(0, inputBuffer.length());
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Mirrors the key-down branch: only a focus run this screen started (focusKeyDown) is
        // stopped, with value 1.
        if (hardwareFocusEnabled) {
            if (keyCode == 0) {
                Logger.debug(this + " onKeyUp KEYCODE_FOCUS");
                if (isActive && RamState.scanner != null &&
                        !(RamState.scanner instanceof CameraScanner) &&
                        focusKeyDown) {
                    if (!isAposA3Device()) {
                        resetFocus(1);
                        return true;
                    }
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    public void showMessage(int resId, int duration) {
        ManagerApp.getInstance().showMessage(resId, duration);
    }

    public void showMessage(String str, int duration) {
        ManagerApp.getInstance().showMessage(str, duration);
    }

    /** A short message of the text. */
    public void showMessage(String str) {
        showShortMessage(str);
    }

    /**
     * The short-message names in this class (showMessage(String), showTextMessage, showToast,
     * toast and the rest) all end here or in showShortMessage(String), with Toast.LENGTH_SHORT.
     */
    public void showShortMessage(int resId) {
        showMessage(resId, Toast.LENGTH_SHORT);
    }

    public void showShortMessage(String str) {
        showMessage(str, Toast.LENGTH_SHORT);
    }

    /**
     * Like showLoading(), showLoadingDialog, showLoadingRes and showLoadingDefault, this ends in
     * showLoading(String). hideLoading, dismissLoadingDialog and dismissPopup all end in
     * dismissLoading.
     */
    public void showLoadingText(String loadingStr) {
        showLoading(loadingStr);
    }

    public void showTextMessage(String str) {
        showShortMessage(str);
    }

    public void showResourceMessage(int resId) {
        showShortMessage(resId);
    }

    public void hideLoading() {
        dismissLoading();
    }

    /** Shows the loading popup with the default text ("加载中…"). */
    public void showLoading() {
        showLoading(getString(R.string.loading));
    }

    /** Shows the loading popup with the text of the string resource. */
    public void showLoadingDialog(int resId) {
        showLoading(getString(resId));
    }

    public void dismissLoadingDialog() {
        dismissLoading();
    }

    public void showToastText(String str) {
        showShortMessage(str);
    }

    public void showToastRes(int resId) {
        showShortMessage(resId);
    }

    /** A short toast of the string resource. */
    public void showToast(int resId) {
        showShortMessage(resId);
    }

    /** A short toast of the text. */
    public void showToast(String str) {
        showShortMessage(str);
    }

    /** As showToast(int). */
    public void toast(int resId) {
        showShortMessage(resId);
    }

    /** Registers a request tag: its replies are taken, and it is cancelled in onDestroy. */
    public void addRequestTag(String tagName) {
        addTag(tagName);
    }

    /**
     * 显示loading图标
     *
     * @param loadingStr loading要显示的字符串
     */
    public void showLoading(String loadingStr) {
        Logger.debug("hangReceipts isLoading = " + isLoading);
        Logger.debug("hangReceipts loadingStr = " + loadingStr);
        // The popup shows only on an active screen that is not finishing and has no popup up
        // already. Otherwise the call does nothing, so a second call while loading leaves the old
        // text.
        if (!isFinishing() && !isLoading && isActive) {
            if (loadingPopup == null) {
                View loadView = View.inflate(BaseActivity.this, R.layout.pop_loading, null);
                TextView loadStrTv = (TextView) loadView.findViewById(R.id.load_str);
                loadStrTv.setText(loadingStr);
                // The popup fills the window in both directions and is shown at the top of the
                // decor view, covering the screen.
                loadingPopup = new LoadingPopup(loadView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            } else {
                View loadView = loadingPopup.getContentView();
                TextView loadStrTv = (TextView) loadView.findViewById(R.id.load_str);
                loadStrTv.setText(loadingStr);
            }

            loadingPopup.setBackgroundDrawable(new ColorDrawable());
            loadingPopup.showAtLocation(BaseActivity.this.getWindow().getDecorView(), Gravity.TOP, 0, 0);
            isLoading = true;
        }
    }

    /**
     * 显示loading图标，并写入log
     *
     * @param loadingStr loading要显示的字符串
     */
    public void showLoadingWithLog(String loadingStr) {
        Logger.debug("isFinishing = " + isFinishing() + ", isLoading = " + isLoading + ", isActive = " + isActive);
        showLoading(loadingStr);
    }

    /**
     * 显示loading图标
     *
     * @param resId 要显示的字符串res的id
     */
    public void showLoadingRes(int resId) {
        showLoading(getString(resId));
    }

    public void showLoadingDefault() {
        showLoadingRes(R.string.loading);
    }

    /** Hides the loading layer (the name dialogs and settings screens use). */
    public void dismissPopup() {
        dismissLoading();
    }

    public void dismissLoading() {
        // While finishing, this only dismisses a shown popup, returns early and leaves isLoading
        // untouched.
        if (isFinishing()) {
            if (loadingPopup != null && loadingPopup.isShowing()) {
                loadingPopup.dismiss();
            }
            return;
        }

        // Otherwise the popup is dismissed only if this screen marked it as shown, and isLoading
        // is cleared in every case.
        if (loadingPopup != null && isLoading) {
            loadingPopup.dismiss();
        }

        isLoading = false;
    }

    public void clickNull(View view) {
        // 空实现，用于拦截点击
    }

    /** Every screen's title bar is wired as its content view is set (see initBaseView). */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initBaseView();
    }

    /**
     * Wires the title bar of the content view: leftIv runs onTitleLeftClick and rightIv (or
     * right_iv) onTitleRightClick. A layout without one of them is left as it is.
     */
    protected void initBaseView() {
        View leftIv = findViewById(R.id.leftIv);
        if (leftIv != null) {
            leftIv.setOnClickListener(this::onTitleLeftClick);
        }
        View rightIv = findViewById(R.id.rightIv);
        if (rightIv == null) {
            rightIv = findViewById(R.id.right_iv); // the flow, label and search screens' title bars
        }
        if (rightIv != null) {
            rightIv.setOnClickListener(this::onTitleRightClick);
        }
    }

    /**
     * The default left title action cancels and closes the screen; the right action does nothing
     * unless a subclass overrides it.
     */
    public void onTitleLeftClick(View view) {
        finishWithCancel();
    }

    public void onTitleRightClick(View view) {

    }

    public void openFragment(BaseFragment fragment) {
        openFragment(fragment, true);
    }

    /**
     * 开启fragment
     *
     * @param fragment
     */
    public void openFragment(BaseFragment fragment, boolean isFullScreen) {
        openFragmentAt(fragment, R.id.content_ll, isFullScreen);
    }

    /**
     * 打开fragment到指定的view id上
     *
     * @param fragment
     */
    public void openFragmentAt(BaseFragment fragment, int containerId, boolean isFullScreen) {
        Logger.debug("startFragment fragment = " + fragment);
        // Opening the fragment that is already current does nothing.
        if (currentFragment != fragment) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            //已有回退栈时才使用过渡动画
            if (fm.getBackStackEntryCount() > 0) {
                //过渡动画
                if (fragment.animType == 0) {
                    // Types 0 and 1 also set the pop animations used when going back; types 2 and
                    // 3 set only enter and exit; any other type keeps the default animations.
                    transaction.setCustomAnimations(R.animator.push_left_in, R.animator.push_right_out, R.animator.push_right_in, R.animator.push_left_out);
                } else if (fragment.animType == 1) {
                    transaction.setCustomAnimations(R.animator.slide_bottom_to_top, R.animator.slide_bottom_out_top, R.animator.slide_top_to_bottom, R.animator.slide_top_out_bottom);
                } else if (fragment.animType == 2) {
                    transaction.setCustomAnimations(R.animator.push_left_in, R.animator.push_right_out);
                } else if (fragment.animType == 3) {
                    transaction.setCustomAnimations(R.animator.slide_bottom_to_top, R.animator.slide_bottom_out_top);
                }
            } else {
                transaction.setCustomAnimations(0, 0, 0, 0);
            }

            // The fragment is added, not replaced, so earlier fragments stay in the container.
            // With isFullScreen false, the current one stays visible underneath. Each fragment is
            // tagged by its class name.
            transaction.add(containerId, fragment, fragment.getClass().getName());

            if (currentFragment != null && isFullScreen) {
                transaction.hide(currentFragment);
            }

            // addToBackStack可以让点击系统的后退键返回上一个fragment
            transaction.addToBackStack(null);
            // commitAllowingStateLoss lets the transaction run even after the activity saved its
            // state, instead of throwing.
            transaction.commitAllowingStateLoss();

            currentFragment = fragment;
        }
    }

    /**
     * 关闭界面，携带cancel返回值
     */
    /**
     * Back key action of onKeyDown; by default finishes with RESULT_CANCELED. Returns true when
     * the back key was handled.
     */
    protected boolean onBackAction() {
        finishWithCancel();
        return true;
    }

    /**
     * RESULT_CANCELED is set before finish, so a screen started for a result sees a cancel.
     */
    public void finishWithCancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public void doExit(View view) {
        finishWithCancel();
    }

    /**
     * 隐藏系统提示栏
     */
    protected View hideSystemUi() {
        // Does nothing unless AppBuildConfig.fullScreenEnabled is set. From API 19 it uses sticky
        // immersive mode, and older systems get low-profile full-screen flags. The decor view is
        // returned either way.
        View decorView = getWindow().getDecorView();

        if (AppBuildConfig.fullScreenEnabled) {
            if (Build.VERSION.SDK_INT >= 19) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                        View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }

        return decorView;
    }

    /**
     * Unlike hideSystemUi, this applies regardless of the build flag. From API 23 the status bar
     * gets dark icons, and from API 21 the status bar is colored white and the navigation bar
     * transparent.
     */
    protected View applyTransparentBars() {
        View decorView = getWindow().getDecorView();

        if (Build.VERSION.SDK_INT >= 23) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }

        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(AndroidUtil.getColor(R.color.white));
            getWindow().setNavigationBarColor(AndroidUtil.getColor(R.color.transparent));
        }

        return decorView;
    }

    /**
     * Discounts are recalculated first when a session exists. The screen then finishes and
     * restarts with its own intent, so the new instance builds with the new locale or direction.
     */
    protected void restartActivity() {
        if (RamState.sessionData != null) {
            RamState.sessionData.recalculateDiscount();
        }
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 程序运行时发生横竖切换等
        Logger.debug("MainActivity onConfigurationChanged = " + newConfig);
        super.onConfigurationChanged(newConfig);

        // A locale change takes priority; layout direction is checked only when the locale is the
        // same. Both values are static, so once one screen has recorded a new value, another
        // screen seeing the same change compares equal and is not restarted.
        if (!newConfig.locale.equals(locale)) {
            locale = newConfig.locale;
            restartActivity();
        } else {
            // 语言未变时检查布局方向变化
            if (Build.VERSION.SDK_INT >= 17) {
                if (lastLayoutDirection != newConfig.getLayoutDirection()) {
                    lastLayoutDirection = newConfig.getLayoutDirection();
                    restartActivity();
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    /** As checkReady: false (and the no-network dialog) when offline. */
    protected boolean ensureLoggedIn() {
        return checkReady();
    }

    /**
     * Offline, this shows DialogHelper's dialog and returns false, and callers branch on the
     * result before sending requests.
     */
    protected boolean checkReady() {
        if (!NetworkUtil.isConnected()) {
            DialogHelper.getInstance().show(this);
            return false;
        }

        return true;
    }

    /**
     * AppSettings.customerUseM1Card selects which single reader is switched on or off; the two
     * suspension flags are cleared first.
     */
    protected void enableHardwareReader() {
        hardwareSuspended = false;
        m1CardActive = false;
        Logger.debug("AppSettings.customerUseM1Card = " + AppSettings.customerUseM1Card);
        if (AppSettings.customerUseM1Card) {
            M1CardReader.getInstance().enable();
        } else {
            ScannerManager.getInstance().enable();
        }
    }

    protected void disableHardwareReader() {
        hardwareSuspended = true;
        m1CardActive = true;
        if (AppSettings.customerUseM1Card) {
            M1CardReader.getInstance().disable();
        } else {
            ScannerManager.getInstance().disable();
        }
    }

    /**
     * From API 18, alpha goes to DeviceUtil on the root view, and values above 0.99 take the
     * overload without an alpha. Older systems dim behind the window and set the window alpha.
     */
    public void setWindowAlpha(float alpha) {

        if (Build.VERSION.SDK_INT >= 18) {

            ViewGroup rootView = (ViewGroup) getWindow().getDecorView().getRootView();
            if (alpha > 0.99f) {
                DeviceUtil.applyAlpha(rootView);
            } else {
                DeviceUtil.applyAlpha(rootView, alpha);
            }

        } else {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lp.alpha = alpha;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * An exact match on the model string, with no case folding.
     */
    private boolean isAposA3Device() {
        return "APOS A3".equals(Build.MODEL);
    }

    /**
     * For the listed AppSettings.appName values only, rescales density from the screen width. Both
     * application and activity metrics are overwritten.
     */
    public static void adaptDensity(final Activity activity, final Application application) {
        if ("elc".equals(AppSettings.appName) ||
                "selfRetail".equals(AppSettings.appName) ||
                "selfhelpH5".equals(AppSettings.appName) ||
                "tyro".equals(AppSettings.appName)) {
            DisplayMetrics displayMetrics = application.getResources().getDisplayMetrics();
            // The first call saves the system density and registers a callback that refreshes
            // scaledDensity when the font scale changes. Later calls reuse the saved values, so
            // calling again on each screen does not compound the scaling.
            if (density == 0.0f) {
                density = displayMetrics.density;
                scaledDensity = displayMetrics.scaledDensity;
                application.registerComponentCallbacks(new ComponentCallbacks() {
                    @Override
                    public void onConfigurationChanged(Configuration configuration) {
                        if (configuration != null && configuration.fontScale > 0) {
                            scaledDensity = application.getResources().getDisplayMetrics().scaledDensity;
                        }
                    }

                    @Override
                    public void onLowMemory() {

                    }
                });
            }
            // A width of 1080 pixels gives 2.25, so densityDpi is 360. Scaled density keeps the
            // font ratio: with original values 3 and 3.3, it becomes 2.475.
            float targetDensity = displayMetrics.widthPixels / 480f;
            float targetScaledDensity = targetDensity * (scaledDensity / density);
            // The cast truncates. For example, 720 pixels wide gives density 1.5 and densityDpi
            // 240.
            int targetDensityDpi = (int) (160 * targetDensity);
            displayMetrics.density = targetDensity;
            displayMetrics.scaledDensity = targetScaledDensity;
            displayMetrics.densityDpi = targetDensityDpi;
            DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
            activityDisplayMetrics.density = targetDensity;
            activityDisplayMetrics.scaledDensity = targetScaledDensity;
            activityDisplayMetrics.densityDpi = targetDensityDpi;
            Logger.debug("abc---->targetDensity" + targetDensity + " targetScaledDensity=" + targetScaledDensity + " targetDensityDpi= " + targetDensityDpi);
        }
    }
}
