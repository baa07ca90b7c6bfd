package hardware.device;

/**
 * The terminal's input hardware as one unit: the built-in card readers
 * ({@link HardwareManager}) and the serial card reader ({@link SerialReader}). ValririoApp
 * creates it when the application starts; screens that take card input open it and close it
 * again when they leave the foreground.
 */
public class HardwareReader {

    private final HardwareManager hardwareManager = HardwareManager.getInstance();

    private final SerialReader serialReader = SerialReader.getInstance();

    private boolean opened;

    public synchronized void open() {
        if (opened) {
            return;
        }
        opened = true;
        hardwareManager.open();
        serialReader.open();
    }

    public synchronized void close() {
        if (!opened) {
            return;
        }
        opened = false;
        hardwareManager.close();
        serialReader.close();
    }

    public boolean isOpened() {
        return opened;
    }
}
