package cn.valririo.www.android_phone_pos.newHys;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.util.ThemeStore;

/**
 * 自助收银（Hys）界面的主题色：可选的渐变色（起止两色成对），所选的一对存在 ThemeStore 中。
 * {@link #refreshTheme()} reloads the chosen pair into {@link #currentStartColor} /
 * {@link #currentEndColor}, which the self-service screens read when they draw.
 */
public final class HysThemeConfig {

    public static final String startColorKey = "hysThemeStartColor";
    public static final String endColorKey = "hysThemeEndColor";

    /** Gradient starts; endColors[i] pairs with startColors[i]. */
    public static final int[] startColors = {
        0xFFFF7A45, 0xFF1890FF, 0xFF13C2C2, 0xFF52C41A, 0xFF722ED1, 0xFFEB2F96
    };
    public static final int[] endColors = {
        0xFFFF4D4F, 0xFF2F54EB, 0xFF36CFC9, 0xFF389E0D, 0xFF9254DE, 0xFFF759AB
    };

    public static final int defaultStartColor = startColors[0];
    public static final int defaultEndColor = endColors[0];

    public static int currentStartColor = defaultStartColor;
    public static int currentEndColor = defaultEndColor;

    private HysThemeConfig() {
    }

    public static void refreshTheme() {
        currentStartColor = ThemeStore.getThemeColor(ManagerApp.getInstance(), startColorKey, defaultStartColor);
        currentEndColor = ThemeStore.getThemeColor(ManagerApp.getInstance(), endColorKey, defaultEndColor);
    }
}
