package cn.valririo.www.android_phone_pos.newHys;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Paints self-service (Hys) controls in the chosen theme colours of {@link HysThemeConfig}.
 * {@link #highlightColor} is the theme's start colour as of the last styling call.
 */
public final class HysStyleHelper {

    /** Text colour of the active choice (the theme's start colour). */
    public static int highlightColor = HysThemeConfig.currentStartColor;

    private HysStyleHelper() {
    }

    private static void refresh() {
        HysThemeConfig.refreshTheme();
        highlightColor = HysThemeConfig.currentStartColor;
    }

    private static float dp(Activity activity, float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    /**
     * A main button: the theme gradient (start to end colour, left to right), rounded, white text.
     */
    public static void styleButton(Activity activity, TextView button) {
        refresh();
        if (button == null) {
            return;
        }
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{HysThemeConfig.currentStartColor, HysThemeConfig.currentEndColor});
        background.setCornerRadius(dp(activity, 24));
        button.setBackground(background);
        button.setTextColor(Color.WHITE);
    }

    /**
     * The dine-in / takeout pair: the activated side gets a rounded outline in the theme colour,
     * the other side none. The caller sets the activated state and the text colours.
     */
    public static void styleDeliveryToggle(Activity activity, TextView left, TextView right) {
        refresh();
        if (left != null) {
            left.setBackground(toggleBackground(activity));
        }
        if (right != null) {
            right.setBackground(toggleBackground(activity));
        }
    }

    private static StateListDrawable toggleBackground(Activity activity) {
        GradientDrawable active = new GradientDrawable();
        active.setColor(Color.WHITE);
        active.setCornerRadius(dp(activity, 16));
        active.setStroke(Math.round(dp(activity, 1)), highlightColor);

        GradientDrawable normal = new GradientDrawable();
        normal.setColor(Color.TRANSPARENT);
        normal.setCornerRadius(dp(activity, 16));

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_activated}, active);
        states.addState(new int[]{}, normal);
        return states;
    }
}
