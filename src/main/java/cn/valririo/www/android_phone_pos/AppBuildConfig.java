package cn.valririo.www.android_phone_pos;

/**
 * Build-time switches of this edition (wholesale phone build).
 */
public final class AppBuildConfig {

    private AppBuildConfig() {
    }

    /** Release build, not the beta channel. */
    public static final boolean isBeta = false;
    /** Third-party (terminal) payments are offered. */
    public static final boolean HAS_THIRD_PARTY_PAY = true;
    /** No payment terminal is attached on phones. */
    public static final boolean paymentDeviceEnabled = false;
    /** Screens keep the status bar. */
    public static final boolean fullScreenEnabled = false;
    /** No serial/GPIO peripherals on phones. */
    public static final boolean io = false;
    /** Pay method codes this build adds to the list, and extra ones (none). */
    public static final int[] payCodes = {};
    public static final int[] extraPayCodes = {};
}
