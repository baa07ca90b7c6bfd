package hardware.info;

import android.os.Build;

/**
 * What the app knows about the terminal it runs on, read from the system: maker, model, board,
 * Android release and SDK level. Some devices (Sunmi boards, APOS) are recognised by these values.
 */
public class HardwareInfo {

    private String manufacturer;

    private String model;

    private String board;

    private String release;

    private int sdkInt;

    public static HardwareInfo read() {
        HardwareInfo info = new HardwareInfo();
        info.manufacturer = Build.MANUFACTURER;
        info.model = Build.MODEL;
        info.board = Build.BOARD;
        info.release = Build.VERSION.RELEASE;
        info.sdkInt = Build.VERSION.SDK_INT;
        return info;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getBoard() {
        return board;
    }

    public String getRelease() {
        return release;
    }

    public int getSdkInt() {
        return sdkInt;
    }

    @Override
    public String toString() {
        return manufacturer + " " + model + " (" + board + ", Android " + release + ")";
    }
}
