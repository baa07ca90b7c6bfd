package cn.valririo.www.android_phone_pos.newHys;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * View helpers of the self-service (Hys) screens: the theme colours of {@link HysThemeConfig} on
 * the main bars, and keeping the soft keyboard away (input comes from scanners and on-screen
 * keys).
 */
public final class HysViewHelper {

    private HysViewHelper() {
    }

    /** Loads the chosen theme colours. */
    public static void initTheme(Activity activity) {
        HysThemeConfig.refreshTheme();
        HysStyleHelper.highlightColor = HysThemeConfig.currentStartColor;
    }

    /**
     * The title bar and the checkout button get the theme gradient; the order item box gets a
     * rounded outline in the theme's start colour. Null views are skipped.
     */
    public static void applyTheme(Activity activity, View titleBar, View checkoutButton, View orderItem) {
        if (titleBar != null) {
            titleBar.setBackground(gradient(activity, 0));
        }
        if (checkoutButton != null) {
            checkoutButton.setBackground(gradient(activity, 24));
        }
        if (orderItem != null) {
            GradientDrawable outline = new GradientDrawable();
            outline.setColor(Color.WHITE);
            outline.setCornerRadius(dp(activity, 8));
            outline.setStroke(Math.round(dp(activity, 1)), HysThemeConfig.currentStartColor);
            orderItem.setBackground(outline);
        }
    }

    /**
     * Keeps the soft keyboard hidden for the screen and for the view (a text view that takes
     * focus no longer opens it).
     */
    public static void disableSoftInput(Activity activity, View view) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (view == null) {
            return;
        }
        if (view instanceof TextView) {
            ((TextView) view).setShowSoftInputOnFocus(false);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static GradientDrawable gradient(Activity activity, float cornerDp) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{HysThemeConfig.currentStartColor, HysThemeConfig.currentEndColor});
        if (cornerDp > 0) {
            drawable.setCornerRadius(dp(activity, cornerDp));
        }
        return drawable;
    }

    private static float dp(Activity activity, float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }
}
