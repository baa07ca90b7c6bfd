/*
 * Maps the paper-width setting to characters per line, and checks a vendor id against a fixed
 * list.
 */
package cn.valririo.www.hardware.printer;

import cn.valririo.www.app.AppSettings;

public class PaperUtils {
    private static final int[] supportedIds = new int[]{8963, 9553, 8965, 33054, 30084, 85, 1280};

    public static boolean isSupportedDevice(int vendorId) {
        int[] ids = supportedIds;
        int count = ids.length;

        for (int i = 0; i < count; ++i) {
            int id = ids[i];
            if (vendorId == id) {
                return true;
            }
        }

        return false;
    }

    public static int getPaperWidth() {
        // Unlisted settings keep the default of 32, while "80mm" gives 48 and "110mm" gives 64. A
        // null setting throws, as a switch on a null String does.
        byte width = 32;
        switch (AppSettings.paperWidth) {
            case "58mm":
                width = 32;
                break;
            case "80mm":
                width = 48;
                break;
            case "110mm":
                width = 64;
                break;
            case "针式基础模板":
                width = 106;
        }

        return width;
    }
}
