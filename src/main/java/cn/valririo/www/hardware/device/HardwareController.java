package cn.valririo.www.hardware.device;

import app.log.Logger;
import cn.valririo.www.service.hardware.HardwareService;
import hardware.device.HardwareManager;

/**
 * Restarts the attached devices after the settings changed: the printers run by HardwareService
 * and the built-in card readers.
 */
public final class HardwareController {

    private HardwareController() {
    }

    public static void initDevices() {
        Logger.printChunked("HardwareController initDevices");
        HardwareService service = HardwareService.getInstance();
        service.stop();
        service.start();
        HardwareManager cardReaders = HardwareManager.getInstance();
        if (cardReaders.isRunning()) {
            cardReaders.stop();
            cardReaders.start();
        }
    }
}
