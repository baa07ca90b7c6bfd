package android_serialport_api;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for android_serialport_api.SerialPortFinder: lists the serial device files under /dev
 * (ttyS*, ttyUSB*, ttyACM*, ttyGS*, ttyMT*) that exist on this machine.
 */
public class SerialPortFinder {

    private static final String[] PREFIXES = {"ttyS", "ttyUSB", "ttyACM", "ttyGS", "ttyMT", "ttyHS"};

    public List<String> getAllAvailableDevices() {
        List<String> devices = new ArrayList<>();
        File[] files = new File("/dev").listFiles();
        if (files == null) {
            return devices;
        }
        for (File file : files) {
            for (String prefix : PREFIXES) {
                if (file.getName().startsWith(prefix)) {
                    devices.add(file.getAbsolutePath());
                    break;
                }
            }
        }
        java.util.Collections.sort(devices);
        return devices;
    }
}
