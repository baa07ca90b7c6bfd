/*
 * Reads the LED port path from settings, stores it in SerialLedDisplay's static portPath and
 * returns the SerialLedDisplay instance for that path.
 */
package device.provider;

import app.cart.SettingsStore;

import led.display.LedDisplay;
import led.display.SerialLedDisplay;

/**
 * 这个类用于获取接入设备的具体实现类
 */

public class DeviceManagerHolder extends SerialLedDisplay {

    public static final LedDisplay getDeviceManager() {

        // 接入串口点显
        SerialLedDisplay.portPath = SettingsStore.getLedPortPath();
        return SerialLedDisplay.getInstance(SerialLedDisplay.portPath);
    }
}
