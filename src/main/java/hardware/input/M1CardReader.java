package hardware.input;

import device.card.ICCardManager;

/**
 * The Mifare (M1) member card reader. While enabled, the card number of a card held to the reader
 * is posted on the bus as an InputEvent of type 1 (by ICCardManager). Screens enable it when they
 * come to the front and disable it when they leave.
 */
public class M1CardReader {

    private static M1CardReader instance;

    private boolean enabled;

    public static synchronized M1CardReader getInstance() {
        if (instance == null) {
            instance = new M1CardReader();
        }
        return instance;
    }

    public synchronized void enable() {
        if (enabled) {
            return;
        }
        enabled = true;
        ICCardManager.getInstance().start();
    }

    public synchronized void disable() {
        if (!enabled) {
            return;
        }
        enabled = false;
        ICCardManager.getInstance().stop();
    }

    public boolean isEnabled() {
        return enabled;
    }
}
