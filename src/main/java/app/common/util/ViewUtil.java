/*
 * Static helpers that read resources, convert dp to pixels, style views and windows, and pick
 * drawables. The resource getters go through ManagerApp.getInstance(), so the application instance
 * must exist before they are called. The industry-based background pickers read the logged-in user
 * held in RamState.user. They fall back to a default drawable when that user or its industry is
 * missing. Two methods reach into framework classes by reflection and print, rather than throw,
 * any failure.
 */
package app.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.StringRes;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewUtil {

    /**
     * Reads an integer array resource from the application's Resources, which throw if the id is
     * not an array resource.
     */
    public static final int[] getIntArrayRes(@ArrayRes int id) {
        return ManagerApp.getInstance().getResources().getIntArray(id);

    }

    public static final String[] getStringArray2(@ArrayRes int id) {
        return ManagerApp.getInstance().getResources().getStringArray(id);
    }

    /**
     * Formats the string resource with args in the manner of String.format, so a resource "%1$d
     * items" with 3 would give "3 items".
     */
    public static final String getFormattedString(@StringRes int id, Object... args) {
        return ManagerApp.getInstance().getString(id, args);
    }

    /**
     * 返回字符串资源
     *
     * @param id 字符串资源 id
     * @return 返回获取到的定义在 String 中的字符串
     */
    public static final String getString2(@StringRes int id) {
        return ManagerApp.getInstance().getString(id);
    }

    /** As getString2. */
    public static String getString(@StringRes int id) {
        return getString2(id);
    }

    /** As getFormattedString: the string resource formatted with args. */
    public static String getString(@StringRes int id, Object... args) {
        return getFormattedString(id, args);
    }

    /** As getColor2: the colour value of the colour resource. */
    public static int getColor(@ColorRes int id) {
        return getColor2(id);
    }

    /** As getDimenPixelSize: the dimension resource in whole pixels, rounded. */
    public static int getDimen(@DimenRes int id) {
        return getDimenPixelSize(id);
    }

    /**
     * Rounds to the nearest whole pixel by adding 0.5 before truncating: 10.4 px becomes 10 and
     * 10.6 px becomes 11. Negative values truncate toward zero instead, so -1.6 gives -1.
     */
    public static final int getDimenPixelSize(@DimenRes int id) {
        return (int) (ManagerApp.getInstance().getResources().getDimension(id) + 0.5F);
    }

    /**
     * Same computation as getDimenPixelSize, which getDimen also uses.
     */
    public static final int getDimensionPixelSize(@DimenRes int id) {
        return (int) (ManagerApp.getInstance().getResources().getDimension(id) + 0.5F);
    }

    /**
     * Scales dp by the display density and truncates rather than rounds: at density 1.5, 3 dp is
     * 4.5 px and returns 4.
     */
    public static final int dipToPx(int dp) {
        return (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            ManagerApp.getInstance().getResources().getDisplayMetrics());
    }

    public static final @ColorInt
    int getColor2(@ColorRes int id) {
        // From API 23 the theme-aware overload is used, so colour resources that refer to theme
        // attributes resolve. Older releases only have the theme-less call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ManagerApp.getInstance().getResources().getColor(id, ManagerApp.getInstance().getTheme());
        } else {
            return ManagerApp.getInstance().getResources().getColor(id);
        }
    }

    public static final ColorStateList getColorStateList2(@ColorRes int id) {
        // Same version split as getColor2, here for colour state lists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ManagerApp.getInstance().getResources().getColorStateList(id, ManagerApp.getInstance().getTheme());
        } else {
            return ManagerApp.getInstance().getResources().getColorStateList(id);
        }
    }

	/**
	 * Stops the soft keyboard from opening on focus. It looks up setShowSoftInputOnFocus
	 * reflectively and invokes it with false. If the lookup or call fails, the stack trace is
	 * printed and the EditText keeps its default focus behaviour.
	 */
	public static void disableSoftInput(EditText editText) {
        try {
            Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            setShowSoftInputOnFocus.setAccessible(true);
            setShowSoftInputOnFocus.invoke(editText, Boolean.FALSE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addEndFooterView(
        ListView listView,
        int textColorRes,
        View footerView,
        boolean toastWhenClick
    ) {
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end-of-list toast is shown only when toastWhenClick is true; otherwise the
                // click is consumed and does nothing.
                if (toastWhenClick) {
                    ManagerApp.getInstance().showToastRes(R.string.list_end);
                }
            }
        });
        // ListView footers come after the last row and scroll with the content.
        listView.addFooterView(footerView);
    }

    public static void addListEndFooter(ListView listView, int textColorRes) {
        // Inflates with the ListView as parent so matching layout params are generated.
        // attachToRoot is false because addFooterView does the attaching.
        View listFooter =
            ((LayoutInflater) listView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.list_footer, listView, false);

        listFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike addEndFooterView, this footer always shows the end-of-list toast on
                // click.
                ManagerApp.getInstance().showToastRes(R.string.list_end);
            }
        });
        listView.addFooterView(listFooter);
    }

    /**
     * 获取 TextView 的最大输入字符数量 如果没有设置最大字符数量则返回 -1
     *
     * @param input 输入框TextView
     * @return 最大可输入字符
     */
    public static int getMaxLength(TextView input) {
        // -1 remains the answer when no length filter is found or reflection fails.
        int result = -1;
        try {
            // 获取输入框过滤器
            InputFilter[] filters = input.getFilters();
            for (InputFilter filter : filters) {
                // 获取过滤器的 Class 对象
                Class<?> filterClass = filter.getClass();
                // 判断是最大长度的过滤器
                if (filterClass.getName().equals("android.text.InputFilter$LengthFilter")) {
                    for (Field field : filterClass.getDeclaredFields()) {
                        // mMax is a private field, so setAccessible is needed before reading it.
                        // If the field is absent, nothing is read and the result stays -1.
                        if (field.getName().equals("mMax")) {
                            // 设置属性可访问
                            field.setAccessible(true);
                            // 读取 LengthFilter 的最大字符数
                            result = (int) field.get(filter);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void setViewBackgroundColor(View view, int color) {
        // A null view is ignored. A non-null view must have a GradientDrawable background, or the
        // cast throws ClassCastException.
        if (view == null) {
            return;
        }

        ((GradientDrawable) view.getBackground()).setColor(color);
    }

    public static int getComboSmallBgRes() {
        // Starts from the default drawable, and an exact match on the user's industry string
        // selects one of seven themed variants. Any other value, a missing user or a missing
        // industry keeps the default.
        int resId = R.drawable.combo_bg_small_default;
        if ((RamState.user != null) && (RamState.user.getIndustry() != null)) {
            switch (RamState.user.getIndustry()) {
                case "餐饮行业":
                    resId = R.drawable.combo_bg_small_food;
                    break;
                case "服装鞋帽":
                    resId = R.drawable.combo_bg_small_clothing;
                    break;
                case "美业休闲":
                    resId = R.drawable.combo_bg_small_hair;
                    break;
                case "宠物行业":
                    resId = R.drawable.combo_bg_small_pet;
                    break;
                case "烘焙行业":
                    resId = R.drawable.combo_bg_small_bake;
                    break;
                case "生鲜称重":
                    resId = R.drawable.combo_bg_small_fresh;
                    break;
                case "母婴行业":
                    resId = R.drawable.combo_bg_small_maternal_supply;
                    break;
            }
        }
        return resId;
    }

    public static int getProductBgSmallRes() {
        // Same industry mapping as getComboSmallBgRes, choosing among the small product
        // backgrounds.
        int resId = R.drawable.product_bg_small_default;
        if ((RamState.user != null) && (RamState.user.getIndustry() != null)) {
            switch (RamState.user.getIndustry()) {
                case "餐饮行业":
                    resId = R.drawable.product_bg_small_food;
                    break;
                case "服装鞋帽":
                    resId = R.drawable.product_bg_small_clothing;
                    break;
                case "美业休闲":
                    resId = R.drawable.product_bg_small_hair;
                    break;
                case "宠物行业":
                    resId = R.drawable.product_bg_small_pet;
                    break;
                case "烘焙行业":
                    resId = R.drawable.product_bg_small_bake;
                    break;
                case "生鲜称重":
                    resId = R.drawable.product_bg_small_fresh;
                    break;
                case "母婴行业":
                    resId = R.drawable.product_bg_small_maternal_supply;
                    break;
            }
        }
        return resId;
    }

    public static int getProductBgBigRes() {
        // Same mapping again for the large product backgrounds, so the three switches must be
        // changed together when an industry is added.
        int resId = R.drawable.product_bg_big_default;
        if ((RamState.user != null) && (RamState.user.getIndustry() != null)) {
            switch (RamState.user.getIndustry()) {
                case "餐饮行业":
                    resId = R.drawable.product_bg_big_food;
                    break;
                case "服装鞋帽":
                    resId = R.drawable.product_bg_big_clothing;
                    break;
                case "美业休闲":
                    resId = R.drawable.product_bg_big_hair;
                    break;
                case "宠物行业":
                    resId = R.drawable.product_bg_big_pet;
                    break;
                case "烘焙行业":
                    resId = R.drawable.product_bg_big_bake;
                    break;
                case "生鲜称重":
                    resId = R.drawable.product_bg_big_fresh;
                    break;
                case "母婴行业":
                    resId = R.drawable.product_bg_big_maternal_supply;
                    break;
            }
        }
        return resId;
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // Does nothing below API 21, where Window.setStatusBarColor does not exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The translucent-status flag must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            // set, or the window does not draw the colour set next.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            // Resets every system UI visibility flag on the decor view, including any
            // light-status-bar or fullscreen flag set earlier.
            window.getDecorView().setSystemUiVisibility(0);
        }
    }

    public static String colorToHex(@ColorRes int id) {
        // Drops alpha and writes each component as two lowercase hex digits. A colour 0xFF3366CC
        // gives "#3366cc", and 0x80050A0F gives "#050a0f".
        int color = getColor2(id);

        // 每个分量补足两位十六进制
        return String.format("#%02x%02x%02x", Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * 按屏幕密度将 dp 转为 px
     *
     * @param dpValue dp 值
     * @return px 值
     */
    public static float dpToPx(float dpValue) {
        // Uses densityDpi against the 160 dpi baseline and keeps the fraction: at 480 dpi the
        // factor is 3.0, so 2.5 dp gives 7.5 px. This can differ slightly from dipToPx, which uses
        // the density field and truncates to int.
        return dpValue * (ManagerApp.getInstance().getResources().getDisplayMetrics().densityDpi / 160.F);
    }

    public static GradientDrawable createRoundedDrawable(int color) {
        GradientDrawable gd = new GradientDrawable();
        // The radius 4 is in pixels, not dp, so the corners look smaller on denser screens.
        gd.setCornerRadius(4.F);
        gd.setColor(color);
        return gd;
    }

    public static void setRoundedBackground(View target, int backgroundColor, int strokeColor) {
        if (target == null) {
            return;
        }

        // As in setViewBackgroundColor, the background must already be a GradientDrawable. Fill
        // and stroke are changed in place on the view's existing background.
        GradientDrawable gradientDrawable = (GradientDrawable) target.getBackground();
        gradientDrawable.setColor(backgroundColor);
        // The stroke is 1 dp converted by dipToPx, so at density 1.5 it truncates to 1 px.
        gradientDrawable.setStroke(dipToPx(1), strokeColor);
    }

    public static void setFullScreen(Activity activity) {
        // requestWindowFeature must run before the activity's content is set, or Android throws,
        // so call this before setContentView.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Maps types 0 to 5 to their logo drawables. Any other value returns 0, which is not a valid
     * resource id, so callers need to check for it.
     */
    public static int getLogoRes(int type) {
        switch (type) {
            case 0: {
                return R.drawable.logo_self;
            }

            case 1: {
                return R.drawable.logo_dada;
            }

            case 2: {
                return R.drawable.logo_kfw;
            }

            case 3: {
                return R.drawable.logo_fn;
            }

            case 4: {
                return R.drawable.logo_sf;
            }

            case 5: {
                return R.drawable.logo_fnpt;
            }

            default: {
                return 0;
            }
        }
    }
}
