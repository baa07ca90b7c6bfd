package cn.valririo.www.android_phone_pos.wholesale;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import app.common.util.ViewUtil;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.ManagerApp;

/**
 * Resource and view helpers of the wholesale screens. Resources are read through the application
 * instance; most helpers hand on to {@link ViewUtil}, which holds the same rules for the other
 * editions.
 */
public final class AndroidUtil {

    private AndroidUtil() {
    }

    // ------------------------------------------------------------------ strings and arrays

    public static String getString(@StringRes int id) {
        return ViewUtil.getString2(id);
    }

    public static String getString(@StringRes int id, Object... args) {
        if (args == null || args.length == 0) {
            return ViewUtil.getString2(id);
        }
        return ViewUtil.getFormattedString(id, args);
    }

    public static String[] getStringArray(@ArrayRes int id) {
        return ViewUtil.getStringArray2(id);
    }

    public static int[] getIntArray(@ArrayRes int id) {
        return ViewUtil.getIntArrayRes(id);
    }

    // ------------------------------------------------------------------ colors

    public static @ColorInt int getColor(@ColorRes int id) {
        return ViewUtil.getColor2(id);
    }

    /** The colour resource as a state list, so that selector colours keep their states. */
    public static ColorStateList getColorValue(@ColorRes int id) {
        return ViewUtil.getColorStateList2(id);
    }

    /** "#rrggbb" of a colour resource, for html text. */
    public static String getColorHex(@ColorRes int id) {
        return ViewUtil.colorToHex(id);
    }

    // ------------------------------------------------------------------ dimensions

    /** A dimension resource in whole pixels (rounded). */
    public static int getDimen(@DimenRes int id) {
        return ViewUtil.getDimenPixelSize(id);
    }

    public static int getDimenPx(@DimenRes int id) {
        return ViewUtil.getDimenPixelSize(id);
    }

    public static int dimenPx(@DimenRes int id) {
        return ViewUtil.getDimenPixelSize(id);
    }

    public static int getDimenSize(@DimenRes int id) {
        return ManagerApp.getInstance().getResources().getDimensionPixelSize(id);
    }

    public static int getDimensionPixelSize(@DimenRes int id) {
        return ViewUtil.getDimensionPixelSize(id);
    }

    /** dp to whole pixels (truncated, as {@link ViewUtil#dipToPx(int)}). */
    public static int dpToPx(int dp) {
        return ViewUtil.dipToPx(dp);
    }

    /** dp to pixels, not rounded (as {@link ViewUtil#dpToPx(float)}). */
    public static float dpToPx(float dp) {
        return ViewUtil.dpToPx(dp);
    }

    public static int dp2px(int dp) {
        return ViewUtil.dipToPx(dp);
    }

    public static @ColorInt int getColor2(@ColorRes int id) {
        return getColor(id);
    }

    public static int dp(int dp) {
        return ViewUtil.dipToPx(dp);
    }

    public static float dp(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
            ManagerApp.getInstance().getResources().getDisplayMetrics());
    }

    /** sp to whole pixels, for text sizes drawn on a canvas. */
    public static int toPx(int sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
            ManagerApp.getInstance().getResources().getDisplayMetrics()) + 0.5F);
    }

    // ------------------------------------------------------------------ images

    /** Placeholder and error image of product pictures. */
    public static @DrawableRes int getDefaultImageResId() {
        return R.drawable.wholesale_product_bg_default;
    }

    public static @DrawableRes int getDefaultImageRes() {
        return getDefaultImageResId();
    }

    public static @DrawableRes int getDefaultProductImageResId() {
        return getDefaultImageResId();
    }

    public static @DrawableRes int placeholderImage() {
        return getDefaultImageResId();
    }

    /** Logo of a delivery platform type (0 own delivery .. 5), 0 when the type is unknown. */
    public static @DrawableRes int getLogoRes(int type) {
        return ViewUtil.getLogoRes(type);
    }

    // ------------------------------------------------------------------ views

    public static int getMaxLength(TextView input) {
        return ViewUtil.getMaxLength(input);
    }

    /** Input by the app's own keyboard only: the soft keyboard stays hidden on focus. */
    public static void disableSystemKeyboard(EditText editText) {
        ViewUtil.disableSoftInput(editText);
    }

    /** Solid and stroke colour of a view whose background is a shape drawable. */
    public static void setBackgroundColors(View view, @ColorInt int solidColor, @ColorInt int strokeColor) {
        ViewUtil.setRoundedBackground(view, solidColor, strokeColor);
    }

    /** Stroke colour (1 dp) of a view whose background is a shape drawable. */
    public static void setStrokeColor(View view, @ColorInt int strokeColor) {
        if (view == null) {
            return;
        }
        Drawable background = view.getBackground();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background.mutate()).setStroke(dpToPx(1), strokeColor);
        }
    }

    /**
     * Adds the end-of-list footer to a product list. A click on it shows "list end" when
     * toastWhenClick is set.
     */
    public static void addListFooter(ListView listView, int flingDistance, View footerView, boolean toastWhenClick) {
        ViewUtil.addEndFooterView(listView, flingDistance, footerView, toastWhenClick);
        setListFlingDistance(listView, flingDistance);
    }

    public static void setListFooterState(ListView listView, int flingDistance, View footerView, boolean toastWhenClick) {
        listView.removeFooterView(footerView);
        addListFooter(listView, flingDistance, footerView, toastWhenClick);
    }

    public static void showFooterState(ListView listView, int flingDistance, View footerView, boolean toastWhenClick) {
        setListFooterState(listView, flingDistance, footerView, toastWhenClick);
    }

    /**
     * Makes a fling of the list travel about the given share (in percent) of the system distance:
     * the friction grows as the percentage falls.
     */
    public static void setListFlingDistance(ListView listView, int percent) {
        if (listView == null || percent <= 0) {
            return;
        }
        listView.setFriction(ViewConfiguration.getScrollFriction() * 100F / percent);
    }

    public static void adjustListView(ListView listView, int percent) {
        setListFlingDistance(listView, percent);
    }
}
