/*
 * Base screen for activities that host support-library fragments. It tracks foreground state for
 * analytics, and on destroy it cancels its tagged network requests and leaves the event bus. It
 * pushes fragments into a container with animations chosen by each fragment's animType, keeping
 * the newest in currentFragment. A restored instance finishes at once, and a change of locale or
 * layout direction relaunches the screen with its own intent. currentLocale and
 * lastLayoutDirection are static, so every instance compares against the values the most recent
 * screen recorded.
 */
package cn.valririo.www.android_phone_pos.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import app.log.Logger;
import cn.valririo.www.otto.BusProvider;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BaseFragmentActivity extends FragmentActivity {

    protected FragmentActivity activity;
    protected String tag;
    protected boolean ready = true;
    /**
     * Request tags whose pending requests onDestroy cancels; subclasses add to it.
     */
    protected List<String> handlerTags = new ArrayList<>(4);
    protected boolean isActive;
    /**
     * The fragment last passed to startFragment; popping the back stack does not update it.
     */
    public BaseV4Fragment currentFragment;
    protected boolean popupShowing;
    /**
     * Reset to the default locale by every constructor and compared in onConfigurationChanged.
     */
    protected static Locale currentLocale;
    /**
     * -999 until a screen is created, which records the current layout direction.
     */
    protected static int lastLayoutDirection = -999;
    protected boolean restored = false;
    private boolean busRegistered = false;
    private PopupWindow popupWindow;
    /**
     * Makes onFirstWindowFocus run once per instance, on the first gain of focus.
     */
    protected boolean focusHandled = false;

    public BaseFragmentActivity() {
        // Each new screen resets the shared locale, so the next configuration change compares
        // against the locale in force now.
        currentLocale = Locale.getDefault();
    }

    protected void exitActivity() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            restored = true;
            // A screen rebuilt from saved state closes right away; activity, tag and the layout
            // direction are not set for it.
            exitActivity();
            return;
        }

        activity = this;
        tag = getClass().getSimpleName() + "-";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // getLayoutDirection exists from API 17; on older versions the stored value stays as
            // it was.
            lastLayoutDirection = getResources().getConfiguration().getLayoutDirection();
        }

        Logger.trace(this + " onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        MobclickAgent.onResume(this);

        Logger.trace(this + " onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
        MobclickAgent.onPause(this);

        Logger.trace(this + " onPause");
    }

    @Override
    protected void onDestroy() {
        if (busRegistered) {
            BusProvider.getInstance().unregister(this);
        }

        for (String tag : handlerTags) {
            Logger.debug("tag = " + tag);
            ManagerApp.getRequestQueue().cancelAll(tag);
        }
        handlerTags.clear();

        super.onDestroy();
        activity = null;
        Logger.trace(this + " onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The key event still goes on to super.
            setResult(RESULT_CANCELED);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !focusHandled) {
            focusHandled = true;
            onFirstWindowFocus();
        }
    }

    /**
     * Hook for subclasses; onWindowFocusChanged ignores the return value.
     */
    protected boolean onFirstWindowFocus() {
        return true;
    }

    //title左按钮点击时回调
    public void onTitleLeftClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    //title右按钮点击后回调
    public void onTitleRightClick(View view) {

    }

    public void dismissPopup() {
        if (popupWindow != null && popupShowing) {
            popupWindow.dismiss();
        }
        // popupShowing is cleared even when nothing was dismissed.
        popupShowing = false;
    }

    public void startFragment(BaseV4Fragment newFragment) {
        startFragment(newFragment, true);
    }

    public void startFragment(BaseV4Fragment newFragment, boolean hideOld) {
        startFragment(newFragment, R.id.content_ll, hideOld);
    }

    public void startFragment(BaseV4Fragment newFragment, int id, boolean hideOld) {
        Logger.debug("startFragment fragment = " + newFragment);
        // Starting the fragment that is already current does nothing, so the same fragment is
        // never added twice in a row.
        if (currentFragment == newFragment) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The first fragment, pushed onto an empty back stack, appears without animation; later
        // ones use the new fragment's animType.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // animType: 0 横向, 1 纵向, 2 横向(无返回动画), 3 纵向(无返回动画)
            if (newFragment.animType == 0) {
                transaction.setCustomAnimations(
                        R.anim.push_left_in,
                        R.anim.push_right_out,
                        R.anim.push_right_in,
                        R.anim.push_left_out);
            } else if (newFragment.animType == 1) {
                transaction.setCustomAnimations(
                        R.anim.slide_bottom_to_top,
                        R.anim.slide_bottom_out_top,
                        R.anim.slide_top_to_bottom,
                        R.anim.slide_top_out_bottom);
            } else if (newFragment.animType == 2) {
                // Only enter and exit are given, so popping this entry plays no animation.
                transaction.setCustomAnimations(
                        R.anim.push_left_in,
                        R.anim.push_right_out);
            } else if (newFragment.animType == 3) {
                transaction.setCustomAnimations(
                        R.anim.slide_bottom_to_top,
                        R.anim.slide_bottom_out_top);
            }
        } else {
            // Zero resource ids mean no animation for all four transitions.
            transaction.setCustomAnimations(
                    0,
                    0,
                    0,
                    0);
        }

        // Tagged with the class name, so two instances of one class share a tag.
        transaction.add(id, newFragment, newFragment.getClass().getName());
        if (currentFragment != null && hideOld) {
            transaction.hide(currentFragment);
        }
        // Each start adds one back stack entry: after starting A then B the count is 2, and back
        // pops B, showing A again if it was hidden.
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
        // Set at once, although the commit runs later.
        currentFragment = newFragment;

    }

    private void restartActivity() {
        // Marks the session as restarting before the screen closes and relaunches with the same
        // intent.
        RamState.sessionData.setRestarting(true);
        Intent intent = this.getIntent();
        finish();
        startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.debug("MainActivity onConfigurationChanged = " + newConfig);
        super.onConfigurationChanged(newConfig);

        // A locale change restarts first; layout direction is compared only when the locale is
        // unchanged, e.g. a switch from a left-to-right to a right-to-left layout under the same
        // locale restarts through the second branch.
        if (!newConfig.locale.equals(currentLocale)) {
            currentLocale = newConfig.locale;
            restartActivity();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (lastLayoutDirection != newConfig.getLayoutDirection()) {
                lastLayoutDirection = newConfig.getLayoutDirection();
                restartActivity();
            }
        }
    }
}
