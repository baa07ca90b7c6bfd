package hardware.device;

import device.card.ICCardManager;
import device.card.MagcardManager;

/**
 * Opens and closes the card readers built into the terminal (IC card and magnetic stripe). A read
 * card number is posted on the bus as an InputEvent of type 1 by the readers themselves.
 * Screens either use the shared instance (open/close) or make their own (start/stop); both drive
 * the same reader singletons.
 */
public class HardwareManager {

    private static HardwareManager instance;

    private boolean running;

    public static synchronized HardwareManager getInstance() {
        if (instance == null) {
            instance = new HardwareManager();
        }
        return instance;
    }

    /** Starts both reader threads; a second call while running does nothing. */
    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        ICCardManager.getInstance().start();
        MagcardManager.getInstance().startRead();
    }

    public synchronized void stop() {
        if (!running) {
            return;
        }
        running = false;
        ICCardManager.getInstance().stop();
        MagcardManager.getInstance().stopRead();
    }

    public void open() {
        start();
    }

    public void close() {
        stop();
    }

    public boolean isRunning() {
        return running;
    }
}
