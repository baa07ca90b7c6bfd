package deadline.statebutton;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for the StateButton library (com.deadline.statebutton.StateButton, JitPack only; the
 * code names it deadline.statebutton): a Button whose background is a rounded colour that changes
 * when pressed or disabled. Colours and radius come from the app-namespace layout attributes
 * normalBackgroundColor, pressedBackgroundColor, unableBackgroundColor and radius, or from the
 * setters.
 */
public class StateButton extends Button {

    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

    private int normalBackgroundColor = 0xFF3F51B5;

    private int pressedBackgroundColor = 0xFF303F9F;

    private int unableBackgroundColor = 0xFFBDBDBD;

    private float radius;

    public StateButton(Context context) {
        super(context);
        applyBackground();
    }

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        applyBackground();
    }

    public StateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        applyBackground();
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        normalBackgroundColor = color(attrs, "normalBackgroundColor", normalBackgroundColor);
        pressedBackgroundColor = color(attrs, "pressedBackgroundColor", pressedBackgroundColor);
        unableBackgroundColor = color(attrs, "unableBackgroundColor", unableBackgroundColor);
        String r = attrs.getAttributeValue(APP_NS, "radius");
        if (r != null) {
            try {
                // The unit is stripped and the number is always scaled by density, so "8dp" gives
                // 8 × density px, but "8px" or "8sp" is also read as dp. A radius given as a
                // resource reference is not read at all. The library reads radius as a dimension
                // and honours its unit.
                radius = Float.parseFloat(r.replaceAll("[^0-9.]", "")) * getResources().getDisplayMetrics().density;
            } catch (NumberFormatException ignored) {
            }
        }
    }

    private int color(AttributeSet attrs, String name, int fallback) {
        int resId = attrs.getAttributeResourceValue(APP_NS, name, 0);
        if (resId != 0) {
            try {
                return getResources().getColor(resId);
            } catch (Exception ignored) {
                return fallback;
            }
        }
        String value = attrs.getAttributeValue(APP_NS, name);
        if (value != null && value.startsWith("#")) {
            try {
                return android.graphics.Color.parseColor(value);
            } catch (IllegalArgumentException ignored) {
                return fallback;
            }
        }
        return fallback;
    }

    private GradientDrawable shape(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    private void applyBackground() {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{-android.R.attr.state_enabled}, shape(unableBackgroundColor));
        states.addState(new int[]{android.R.attr.state_pressed}, shape(pressedBackgroundColor));
        states.addState(new int[]{}, shape(normalBackgroundColor));
        setBackground(states);
    }

    public void setNormalBackgroundColor(int color) {
        normalBackgroundColor = color;
        applyBackground();
    }

    public void setPressedBackgroundColor(int color) {
        pressedBackgroundColor = color;
        applyBackground();
    }

    public void setUnableBackgroundColor(int color) {
        unableBackgroundColor = color;
        applyBackground();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        applyBackground();
    }

    public int getNormalBackgroundColor() {
        return normalBackgroundColor;
    }
}
