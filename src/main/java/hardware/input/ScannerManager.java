package hardware.input;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Switches the barcode scanner input on and off for the screen in front. Scan sources (broadcast
 * receivers of built-in scanners, serial scanners) hand codes to deliver(); codes arriving while
 * the scanner is disabled are dropped.
 */
public class ScannerManager {

    /** Receives the codes of the scanner. */
    public interface Listener {
        void onScan(String code);
    }

    private static ScannerManager instance;

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private volatile boolean enabled;

    public static synchronized ScannerManager getInstance() {
        if (instance == null) {
            instance = new ScannerManager();
        }
        return instance;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Hands a scanned code to the listeners; false when the scanner is disabled. */
    public boolean deliver(String code) {
        if (!enabled || code == null) {
            return false;
        }
        for (Listener listener : listeners) {
            listener.onScan(code);
        }
        return true;
    }
}
