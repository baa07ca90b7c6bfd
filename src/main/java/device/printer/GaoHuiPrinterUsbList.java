/*
 * Supplies the SDK base configuration with one extra USB device to match, vendor 0x0483 and
 * product 0x5720 with type 1, in a new list on each call.
 */
package device.printer;

import cn.valririo.www.mo.SdkUsbInfo;

import sdk.base.SdkBaseConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 返回需要匹配的额外的Usb设备信息
 */

public class GaoHuiPrinterUsbList extends SdkBaseConfig {



    @Override
    public List<SdkUsbInfo> getUsbDevices() {

        List<SdkUsbInfo> list = new ArrayList<>();

        SdkUsbInfo gaoHuiUsbInfo = new SdkUsbInfo();
        gaoHuiUsbInfo.setVendorId(0x0483);
        gaoHuiUsbInfo.setProductId(0x5720);
        gaoHuiUsbInfo.setDeviceName("GaoHuiPrinter");
        gaoHuiUsbInfo.setType(1);

        list.add(gaoHuiUsbInfo);

        return list;
    }
}
