package deadline.statebutton;

/**
 * Stand-in for the StateButton library's R class: the code takes the app's primary colours and
 * name through it. Each member is the app's own resource.
 */
public final class R {
    private R() {
    }

    public static final class color {
        public static final int colorPrimary = cn.valririo.www.android_phone_pos.newWholesale.R.color.colorPrimary;
        public static final int colorPrimaryDark = cn.valririo.www.android_phone_pos.newWholesale.R.color.colorPrimaryDark;

        private color() {
        }
    }

    public static final class string {
        public static final int app_name = cn.valririo.www.android_phone_pos.newWholesale.R.string.app_name;

        private string() {
        }
    }
}
