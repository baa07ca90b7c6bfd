/*
 * Maps the configured paper setting to a characters-per-line width, and checks whether an int is
 * in a fixed set of symbol codes.
 */
package app.print.wholesale;

import cn.valririo.www.app.AppSettings;

public class PaperWidths {
    // Characters per line for the configured paper width / template
    public static int getPaperWidth() {
        switch (AppSettings.paperWidth) {
            case "58mm":
                return 32;
            case "80mm":
                return 48;
            case "110mm":
                return 64;
            case "针式基础模板":
                return 106;
            // Any other string, compared case-sensitively, falls back to 32, the same as 58mm.
            default:
                return 32;
        }
    }

    private static final int[] symbolCodes = {8963, 9553, 8965, 33054, 30084, 85, 1280};

    /**
     * Scans the seven codes in order and returns true on the first exact match, false otherwise.
     */
    public static boolean isSymbolCode(int code) {
        for (int symbolCode : symbolCodes) {
            if (code == symbolCode) return true;
        }
        return false;
    }
}
