/*
 * Drives a USB contactless card reader (vendor 9124, product 524) through MT3NativeFunc native
 * calls on a daemon thread and posts results on the event bus. startReading loads settings once
 * via initParams, then every 500 ms checks the native library version: an empty version triggers
 * openDevice, otherwise rfcard polls for a card. In direct mode the card serial is posted as hex
 * text; otherwise authenticate checks the sector key and readAndEmit posts the decoded block.
 * Input goes out as InputEvent type 1 and errors as ToastEvent. stopReading stops and joins the
 * thread before closing the helper and native device.
 */
package device.card;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.cart.SettingsStore;
import app.log.Logger;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.usb.UsbDeviceHelper;
import app.util.StringUtil;
import app.util.TagReader;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.ToastEvent;

import com.example.mtreader.MT3NativeFunc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

public class UsbCardReader {

    private UsbDeviceHelper reader;
    private volatile boolean running;
    private Thread readerThread;

    /**
     * Native handle from openDevice, tested only there; the loop detects an open device through
     * getversion instead.
     */
    private int fd;

    /**
     * Absolute block number from initParams; authenticate also passes it to select the sector.
     */
    private int blockIndex;//块号
    /**
     * Key as a hex string; authenticate turns each two characters into one key byte.
     */
    private String password;//密码
    private int decodeMode;//解密方式
    private int keyType = 0;//卡密钥类型

    /**
     * true posts the card serial without touching sector data; false needs authentication and a
     * block read.
     */
    private boolean directRead = true;//是否直接读卡

    /*查询Usb设备是否存在*/
    private boolean isUsbDevicePresent(int vid, int pid) {
        boolean result = false;
        UsbManager mUsbManager = (UsbManager) ManagerApp.getInstance().getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList;
        deviceList = null;
        // A failure listing devices is logged and treated as no device present.
        try {
            deviceList = mUsbManager.getDeviceList();
        } catch (Exception e) {
            Log.e("jcs---->",e.toString());
        }
        if (deviceList != null && deviceList.size() > 0 && !deviceList.isEmpty()) {
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            while (deviceIterator.hasNext()) {
                UsbDevice device = deviceIterator.next();
                // Stops at the first device matching both IDs.
                if (device.getVendorId() == vid && device.getProductId() == pid) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /*获取selinux状态*/
    private String getSelinuxStatus() {
        String result = "";
        Process process = null;
        //属于控制台的执行方式
        try {
            // getenforce prints the SELinux mode; openDevice trims the captured text before
            // comparing it.
            process = Runtime.getRuntime().exec("getenforce");
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            int read;
            char[] buffer = new char[4096];
            StringBuffer output = new StringBuffer();
            while ((read = in.read(buffer)) > 0) {
                output.append(buffer, 0, read);
            }
            in.close();
            // 执行waitFor()等待子进程完成
            process.waitFor();
            result = output.toString();
        } catch (IOException e) {
            // Both failures are rethrown unchecked; raised through openDevice on the reader
            // thread, such an exception ends that thread's run.
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return result;
    }

    /*初始化参数*/
    private void initParams() {
        // Settings are read only when startReading runs, so changes apply after a restart.
        directRead = SettingsStore.isCardDirectRead();

        // In direct mode block, key, decode mode and key type keep their earlier values.
        if (!directRead) {
            int sectorIndex = SettingsStore.getCardSectorIndex();//扇区号
            // Sectors below 32 hold 4 blocks each; from sector 32 on, sectors hold 16 blocks
            // starting at block 128. E.g. sector 5, block 2 gives 5*4+2 = 22; sector 33, block 1
            // gives 128+1*16+1 = 145.
            if (sectorIndex < 32) {
                blockIndex = sectorIndex * 4 + SettingsStore.getCardBlockIndex();
            } else {
                blockIndex = 128 + (sectorIndex - 32) * 16 + SettingsStore.getCardBlockIndex();
            }

            password = SettingsStore.getCardPassword();//密码
            decodeMode = SettingsStore.getCardDecodeMode();//解密方式
            keyType = SettingsStore.getCardKeyType();//卡密钥类型
        }
    }

    /*释放读卡器*/
    private void releaseReader() {
        // Does nothing when no helper is held.
        if (reader != null) {
            reader.close();
            reader = null;
        }
    }

    /*验证密码成功后读卡*/
    public void readAndEmit() {
        int block = blockIndex;//块号
        byte[] data = new byte[32];

        // The (byte) cast keeps the low 8 bits, so block 145 is passed as -111; status 0 is
        // treated as a successful read.
        int st = MT3NativeFunc.rfread((byte) block, data);
        if (st == 0) {
            MT3NativeFunc.devbeep(4, 0, 1);
            //根据配置解密数据
            String showContent = TagReader.encodeTagData(decodeMode, data);
            if (StringUtil.isNullOrEmpty(showContent)) {
                ToastEvent toastEvent = new ToastEvent();
                toastEvent.setErrorMsg(ManagerApp.getInstance().getString(R.string.data_type_error));
                BusProvider.getInstance().post(toastEvent);
            } else {
                InputEvent event = new InputEvent();
                event.setType(1);
                event.setData(showContent);
                BusProvider.getInstance().post(event);
            }

            try {
                // After a successful read the thread pauses 3 s, so a card left on the reader is
                // not posted again on the next 500 ms pass.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            // A failed read is only logged; the loop tries again on its next pass.
            Logger.printChunked("jcs---->读数据失败");
        }

    }

    /*打开设备*/
    public void openDevice() {
        // Without the device this returns before touching the helper or native library, and the
        // loop retries next pass.
        boolean present = isUsbDevicePresent(9124, 524);
        if (!present) {//检查usb设备是否存在，不存在则返回
            return;
        }

        //创建USB设备辅助对象
        releaseReader();
        reader = new UsbDeviceHelper(ManagerApp.getInstance());
        //获取设备文件描述符
        int device_fd = reader.getDeviceFd(9124, 524);
        if (device_fd < 0) {//未获取到
            Logger.error("chl", "initUsbCardRead device_fd < 0");
            return;
        }
        //获取selinux状态
        String selinux_status = getSelinuxStatus().trim();
        //根据selinux状态和系统版本选择打开方式
        if ("Enforcing".equals(selinux_status) || Build.VERSION.SDK_INT >= 26) {
            fd = MT3NativeFunc.opendevicefdpath(reader.getDevicePath(), device_fd);
        } else {
            fd = MT3NativeFunc.opendevicefd(device_fd);
        }
        if (fd > 0) {//打开成功后读取动态库版本
            String version = MT3NativeFunc.getversion();
            TextUtils.isEmpty(version);
        }

    }

    /*验证密码*/
    public boolean authenticate() {
        byte mac[] = new byte[20];
        int keytype = keyType;//密钥类型
        // Two hex characters form one key byte, e.g. a 12-character key gives length 6.
        int length = password.length() / 2;
        //ASC2到HEX的转换
        MT3NativeFunc.asc2hex(password.getBytes(), mac, length);//将密码格式转化设置的格式（hex）

        // blockIndex is passed as a char; a return of 0 means the key was accepted.
        int authKeyReturn = MT3NativeFunc.rfauthkey((byte) keytype, (char) blockIndex, mac);//验证当前操作的扇区
        if (authKeyReturn == 0) {
            Logger.printChunked("jcs---->认证成功");
            return true;
        }

        // Failure posts a password error toast and returns false with no pause, so while a card
        // stays present the loop retries every 500 ms.
        Logger.printChunked("jcs---->认证失败 st = " + authKeyReturn);
        ToastEvent event = new ToastEvent();
        event.setErrorMsg(ManagerApp.getInstance().getString(R.string.password_error));
        BusProvider.getInstance().post(event);

        return false;
    }

    /*开始读*/
    public void startReading() {
        reader = new UsbDeviceHelper(ManagerApp.getInstance());

        initParams();

        // running is volatile so the loop sees the write made by stopReading.
        running = true;

        readerThread = new Thread(new Runnable() {

            @Override
            public void run() {
                while (running) {

                    String version = MT3NativeFunc.getversion();
                    // An empty version is taken to mean the device is not open yet.
                    if (TextUtils.isEmpty(version)) {//为空就打开设备
                        openDevice();
                    } else {

                        byte[] uid = new byte[8];

                        byte[] sn = new byte[20];
                        // Status 0 is treated as a card found, with its serial in sn.
                        int st = MT3NativeFunc.rfcard(sn);
                        Logger.error("chl", "startRead st>>>>>>" + st);
                        if (st == 0) {

                            if (directRead) {//读取该卡上的唯一卡号、不涉及卡上的扇区数据
                                MT3NativeFunc.devbeep(4, 0, 1);
                                // Turns the first 4 serial bytes into 8 hex characters, e.g. bytes
                                // 0x12 0x34 0x56 0x78 become the text 12345678.
                                MT3NativeFunc.hex2asc(sn, uid, 4);
                                String account = new String(uid);
                                Logger.error("chl", "寻卡成功：" + account);

                                InputEvent event = new InputEvent();
                                event.setType(1);
                                event.setData(account);
                                BusProvider.getInstance().post(event);

                                try {
                                    // Pauses 3 s so the same card is not posted on each pass.
                                    Thread.sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {//需要先进行认证验证

                                boolean isAuthOk = authenticate();
                                if (isAuthOk) {
                                    readAndEmit();
                                }
                            }
                        }
                    }

                    //每500ms读取一次
                    try {
                        // An interrupt here, as from stopReading, is logged and the loop rechecks
                        // running.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        readerThread.setDaemon(true);
        readerThread.start();
    }

    /*停止读， 置空线程，释放读卡器，关闭设备*/
    public void stopReading() {
        Logger.error("chl", "stopUsbCardRead>>>>>>>>>>>>>>>>>>>>>>");
        // The loop ends at its next check of running; it is waited for before the device is closed.
        running = false;
        Thread thread = readerThread;
        readerThread = null;
        // Skips the join when called on the reader thread itself, which would otherwise wait
        // forever.
        if (thread != null && thread != Thread.currentThread()) {
            // Interrupting cuts short a 500 ms or 3 s sleep so the join returns sooner.
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the device is still closed below.
                Thread.currentThread().interrupt();
            }
        }

        releaseReader();
        MT3NativeFunc.closedevice();
    }


}
