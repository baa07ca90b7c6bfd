package cn.valririo.www.android_phone_pos.wholesale;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

/**
 * Look of the main screen's bottom tabs: every tab shows its label and keeps its width when
 * selected (no shifting), icons keep their own colours.
 */
public final class NavigationStyler {

    private NavigationStyler() {
    }

    public static void applyStyle(BottomNavigationView navigationView) {
        if (navigationView == null) {
            return;
        }
        navigationView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        navigationView.setItemHorizontalTranslationEnabled(false);
        navigationView.setItemIconTintList(null);
    }
}
