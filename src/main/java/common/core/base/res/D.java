package common.core.base.res;

/**
 * Build switches read once when the Application starts (ManagerApp copies them into AppSettings
 * and Logger).
 */
public final class D {

    private D() {
    }

    /**
     * Enables the industry editions gated on AppSettings.debugEnabled (the wholesale edition among
     * them), so it is on in this build.
     */
    public static final boolean debugEnabled = true;

    /** Orders are sent to the kitchen printers. */
    public static final boolean sendToKitchen = true;

    /** Verbose logging (Logger); off in release builds. */
    public static final boolean logEnabled = false;
}
