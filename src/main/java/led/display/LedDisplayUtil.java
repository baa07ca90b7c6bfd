/*
 * Static entry points for the customer display: each call logs, then forwards to the LedDisplay
 * held in RamState.cacheManager. It does nothing more when that field is null, so callers need not
 * check whether a display is set up.
 */
package led.display;

import app.log.Logger;
import cn.valririo.www.app.RamState;

/**
 * 客显管理类
 */

public class LedDisplayUtil {
    /**
     * 发送命令
     */
    public static void sendDisplayCommand(String argsType, String argsNum, String light) {
        Logger.printChunked("offerLedData argsType = " + argsType + ", argsNum = " + argsNum + ", light = " + light);
        LedDisplay display = RamState.cacheManager;
        if (display != null) {
            display.sendCommand(argsType, argsNum, light);
        }
    }

    /**
     * 释放客显
     */
    public static void releaseDisplay() {
        LedDisplay display = RamState.cacheManager;
        if (display != null) {
            display.release();
        }
    }
}
