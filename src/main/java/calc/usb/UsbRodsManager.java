/*
 * Drives one USB compute stick. It finds the device by vendor and product id, gets the user's
 * permission, claims the matching interface with its bulk endpoints, and then exchanges framed
 * requests and responses over bulk transfers. Outgoing calls go from sendRequest or updateFaceDb
 * into sendData or sendFiles, which write a fixed-width ASCII header and then the payload in
 * chunks of up to 16000 bytes on a pool thread. A single receive thread, started by connect, reads
 * each response header, dispatches on the command name and status code, and reads any payload
 * through readBulkData, readBulkList or receiveToFile. Both sides share the sending flag,
 * lastActiveTime and one resultCallback slot, so each response goes to the callback of the latest
 * accepted request. A broadcast receiver reconnects when permission is granted or a device is
 * attached, and marks the manager disconnected on detach.
 */
package calc.usb;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import app.ai.AiImageUploader;
import app.cart.CompressConfig;
import app.cart.SettingsStore;
import app.data.dao.ImageDao;
import app.log.Logger;
import app.net.ThreadPools;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.CryptoUtil;
import app.util.DateUtil;
import app.util.DeviceUtil;
import app.util.FileUtil;
import app.util.ByteUtil;
import app.util.StringUtil;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.faceDetect.ValririoCalculateRodsFaceApi;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ToastEvent;
import cn.valririo.www.vo.ai.AiRespondData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds all connection and request state for one device. getInstance lazily creates a shared
 * instance bound to the application context, but the public constructor also lets callers build
 * separate instances with their own state.
 */
public class UsbRodsManager {

    /**
     * Written only through setConnected; sendData and sendFiles read it to refuse a request and
     * start a reconnect attempt while it is false.
     */
    private boolean connected = false;//连接状态
    /**
     * Stamped when the connection opens; a header write that fails within 40000 ms of this time is
     * reported as the stick still starting rather than as a timeout.
     */
    private long connectTime = 0;//连接时间
    /**
     * Admits one outgoing request at a time: set before the worker runs, cleared by resetSendState
     * when a response header arrives or an error is reported, and also cleared by sendData once
     * its payload is written.
     */
    private boolean sending = false; //是否正在发送请求状态
    /**
     * Zero turns the receive loop's timeout watch off; any other value is the time of the last
     * write, and the loop reports a timeout 6 s after it (120 s for get_images).
     */
    private long lastActiveTime = 0;
    /**
     * Created lazily in getInstance without locking, so the first call is expected from a single
     * thread.
     */
    private static UsbRodsManager instance;

    private UsbManager usbManager;
    private Context context;
    private UsbDevice usbDevice;
    /**
     * Filled by findEndpoints; only the bulk in and bulk out endpoints are used for transfers, the
     * others are recorded and logged.
     */
    private UsbEndpoint bulkInEndpoint, bulkOutEndpoint, interruptInEndpoint, controlEndpoint, interruptOutEndpoint;
    private UsbInterface usbInterface;
    private UsbDeviceConnection deviceConnection;

    /**
     * The receive loop runs while this is true; startReceiveThread returns at once while it is
     * set, so repeated connect calls do not start a second reader.
     */
    boolean running = false;

    /**
     * Mode-1 receive buffer, one 16000-byte transfer per read; its first 24 bytes hold the command
     * and data fields of a response.
     */
    private byte[] readBuffer = new byte[16000];
    /**
     * Response header in the other mode: 16 bytes of command name, 16 of status code and 16 of
     * payload length, each space-padded ASCII.
     */
    private byte[] headerBuffer = new byte[48];
    /**
     * Set by sendData only after its header is written; the timeout check reads it to give
     * get_images requests the longer 120 s limit.
     */
    private String lastRequestHeader;
    /**
     * Single slot shared by every request: each accepted request replaces it, and every response
     * the receive thread parses is delivered to whichever callback is stored at that moment.
     */
    private ResultCallback resultCallback;
    private Thread receiveThread;


    private UsbPermissionReceiver permissionReceiver;

    /**
     * Lazy singleton bound to the application object, so it outlives any activity that calls it.
     */
    public static UsbRodsManager getInstance() {
        if (instance == null) {
            instance = new UsbRodsManager(ManagerApp.getInstance());
        }
        return instance;
    }

    /**
     * Uses the same vendor and product ids as findDevice; the broadcast receiver uses it to ignore
     * other USB devices.
     */
    private boolean isTargetDevice(UsbDevice device) {
        return device != null && device.getVendorId() == 8711 && device.getProductId() == 24;
    }

    /**
     * Clears the busy state before calling back, so a callback that immediately sends a new
     * request is accepted; the field is copied to a local so a concurrent replacement cannot turn
     * it null between the check and the call.
     */
    private void notifyError(String msg) {
        resetSendState();
        ResultCallback callback = resultCallback;
        if (callback != null) {
            callback.error(msg);
        }
    }

    /**
     * Does not reset the send state itself; the receive thread has already done so when it read
     * the response header.
     */
    private void notifySuccess(AiRespondData aiRespondData) {
        ResultCallback callback = resultCallback;
        if (callback != null) {
            callback.success(aiRespondData);
        }
    }

    public UsbRodsManager(Context context) {
        this.context = context;
        // The UsbManager is fetched once here and reused for device lookup, permission checks and
        // opening connections.
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /**
     * Stays null until loadTodayMenuBarCodes finds a list stored for today; on any other day the
     * previous value is kept.
     */
    public static List<String> todayMenuBarCodes;

    /**
     * The stored setting is a comma-separated string whose first item is a day and whose remaining
     * items are codes. For example, "D,a,b" with D equal to DateUtil.getToday() gives the list [a,
     * b]. A different day or an empty setting leaves the list untouched.
     */
    public static void loadTodayMenuBarCodes() {
        String menubarCodes = SettingsStore.getMenuBarCodes();
        if (StringUtil.isNotEmpty(menubarCodes)) {
            String[] split = menubarCodes.split(",");
            String day = split[0];
            if (DateUtil.getToday().equals(day)) {
                // Sized by the whole split array, one slot more than the codes it will hold,
                // because index 0 (the day) is skipped below.
                todayMenuBarCodes = new ArrayList<>(split.length);
                for (int i = 0; i < split.length; i++) {
                    if (i != 0) {
                        todayMenuBarCodes.add(split[i]);
                    }
                }
                Logger.printChunked("xyz---->todayMenubarcodes.size() = " + todayMenuBarCodes.size());
            }
        }
    }

    /**
     * create the folder if needed and return the file to save received data
     *
     * @param filePath
     * @param fileName
     * @return
     */
    private File openLogFile(String filePath, String fileName) {
        // mkdir creates only the last directory level, and the file path is built by plain
        // concatenation, so filePath must already end with a separator.
        File folder = new File(filePath);
        if (!folder.exists()) {
            folder.mkdir();
        }
        return new File(filePath + fileName);
    }


    /**
     * request header，each request must send a header first.
     *
     * @param start 请求类型
     * @return
     */
    private String buildHeader(String start) {
        // Mode 1 uses only an 8-character left-justified command. The other mode builds 48
        // characters: the command padded to 16, followed by the account digest padded to 32.
        String command, accountStr;
        if (AiImageUploader.isRodsMode1()) {
            command = String.format("%-8s", start);
            return command;
        } else {
            // The account must be non-empty, because charAt(0) is read below.
            accountStr = RamState.account.getAccount();
            command = String.format("%-16s", start);
            // The digest is hash(hash(first account character upper-cased) + whole account
            // lower-cased). For account "abc" that is hash(hash("A") + "abc").
            accountStr = CryptoUtil.hash(CryptoUtil.hash(String.valueOf(accountStr.charAt(0)).toUpperCase()) + accountStr.toLowerCase());
            // %-32s only pads. A digest longer than 32 characters would not be cut and would shift
            // every later header field.
            accountStr = String.format("%-32s", accountStr);
            Logger.printChunked("xyz---->accountMd5 = " + accountStr);
            String headerStr = command + accountStr;
            Logger.printChunked("xyz---->headerStr = " + headerStr);
            return headerStr;
        }
    }

    /**
     * Left-justifies the number in 8 characters; for example 3 becomes "3" followed by seven
     * spaces.
     */
    private String padCount(int count) {
        return String.format("%-8s", count);
    }

    /**
     * Returns null when the size is zero or negative; otherwise it reads that many payload bytes
     * and cuts the text to exactly that length. Many response cases call it only to drain the
     * payload, so that the next 48-byte header read starts at a header boundary.
     */
    private String readResultString(int resultSize) {
        String dataMsg = null;
        if (resultSize > 0) {
            byte[] bufField = readBulkData(resultSize);
            dataMsg = ByteUtil.toDataString(bufField).substring(0, resultSize);
            Logger.printChunked("xyz---->dataMsg = " + dataMsg);
        }
        return dataMsg;
    }


    /**
     * call back of request.
     */
    public interface ResultCallback {
        /**
         * notify success result, data may be null.
         *
         * @param data
         */
        void success(AiRespondData data);

        /**
         * notify error
         */
        void error(String msg);
    }

    /**
     * get connect status.
     *
     * @return
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * send request data to rods, and use given result callback to notify result.
     *
     * @param command  request type
     * @param data     data you want to send to calculate Rods.
     * @param callback call with result.
     * @param names    strings sent before data, each with its length
     */
    public void sendRequest(String command, byte[] data, ResultCallback callback, String... names) {
        // Outside mode 1, names are sent ahead of the data as: name count in 8 characters, then
        // each name's length in 8 characters, then the names back to back. For names "t&x" and "t"
        // the prefix is "2", "3" and "1", each padded to 8, followed by "t&xt", for 28 bytes in
        // total. Lengths are counted in chars while the bytes come from getBytes(), so the two
        // agree only for single-byte text.
        if (!AiImageUploader.isRodsMode1()) {
            StringBuffer nameStr = new StringBuffer();
            if (names != null && names.length > 0) {
                nameStr.append(padCount(names.length));
                for (String name : names) {
                    nameStr.append(padCount((name.length())));
                }
                for (String name : names) {
                    nameStr.append(name);
                }
            }
            if (nameStr.length() > 0) {
                if (data == null) {
                    data = nameStr.toString().getBytes();
                } else {
                    data = FileUtil.concat(nameStr.toString().getBytes(), data);
                }
            }
        }
        // The declared length is that of the final payload, prefix included, and is zero when
        // there is neither data nor names.
        int length = 0;
        if (data != null) {
            length = data.length;
        }
        // The built header is used as a format pattern, so any '%' in it would be parsed as a
        // specifier. %1$-16s appends the payload length left-justified in 16 characters, which
        // gives 24 header bytes in mode 1 and 64 in the other mode.
        String str = String.format(buildHeader(command) + "%01$-16s", String.valueOf(length));
        sendData(str, data, callback);
    }


    /**
     * send file to rods.
     *
     * @param header      header of send, sub thread to send real data.
     * @param files       file to send.
     * @param callback    result callback to notify result.
     */
    private void sendFiles(final String header, final List<File> files, final ResultCallback callback) {
        //检查是否已经发现了点
        if (!connected) {
            // Reports the disconnection both as a toast and through the callback, then tries to
            // reconnect through the shared instance rather than this one.
            BusProvider.getInstance().post(new ToastEvent(ManagerApp.getInstance().getString(R.string.calculate_rods_is_disconnected)));
            if (callback != null) {
                callback.error(ManagerApp.getInstance().getString(R.string.calculate_rods_is_disconnected));
            }
            getInstance().connect(null);
            return;
        }
        // Unlike sendData, this path does not check whether the face database is updating, and it
        // sets lastActiveTime to 0, so the receive loop raises no timeout while a file is
        // uploading.
        if (!sending) {
            sending = true;
            lastActiveTime = 0;
            resultCallback = callback;
            ThreadPools.getCpuPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        byte[] buf;
                        Logger.printChunked("xyz---->" + "准备发送数据头：" + header);
                        // Header write with a 3 s timeout; a negative result means the transfer
                        // failed and no file bytes are sent.
                        int ret = bulkTransfer(bulkOutEndpoint, header.getBytes(), 0, header.getBytes().length, 3000);
                        if (ret >= 0) {
                            Logger.printChunked("xyz---->" + "请求头数据发送成功：" + header.length());
                            for (File file : files) {
                                Logger.printChunked("xyz---->" + "传输文件给计算棒 = " + file.getName());
                                int dataLength = 0;
                                FileInputStream fileInput = new FileInputStream(file);
                                try {
                                    // Each file is streamed in reads of at most 16000 bytes, sized
                                    // from available(). A failed chunk is only logged and the loop
                                    // moves on to the next chunk.
                                    while (fileInput.available() > 0) {
                                        int len;
                                        if (fileInput.available() < 16000) {
                                            len = fileInput.available();
                                        } else {
                                            len = 16000;
                                        }
                                        Logger.printChunked("xyz---->" + "len =  " + len);
                                        buf = new byte[len];
                                        fileInput.read(buf);
                                        ret = bulkTransfer(bulkOutEndpoint, buf, 0, len, 3000);
                                        if (ret >= 0) {
                                            dataLength += len;
                                            Logger.printChunked("xyz---->" + "发送成功：" + dataLength);
                                        } else {
                                            Logger.printChunked("xyz---->" + "send error!!!");
                                        }
                                    }
                                } finally {
                                    // Closed in finally so the stream is released even when a
                                    // transfer or read throws.
                                    fileInput.close();
                                }
                            }
                        } else {
                            String msg = ManagerApp.getInstance().getString(R.string.calculate_time_out);
                            // A failure within 40 s of connecting is reported with the "starting"
                            // text, because the stick may not be ready yet.
                            if (System.currentTimeMillis() - connectTime < 40000) {
                                msg = ManagerApp.getInstance().getString(R.string.calculate_starting);
                            }
                            Logger.printChunked("xyz---->" + msg);
                            notifyError(msg);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        // Any read failure is delivered to the stored callback and clears the busy
                        // state through notifyError.
                        notifyError(e.toString());
                    }
                }
            });

        } else {
            if (callback != null) {
                // A null message tells the caller the request was refused because another one is
                // still in progress.
                callback.error(null);
            }
        }
    }


    /**
     * send data to rods.
     *
     * @param header      at a byte[] must sent first.
     * @param sendData    byte data send to calculate rods.
     * @param callback    result callback to notify result.
     */
    private void sendData(final String header, final byte[] sendData, final ResultCallback callback) {
        //检查是否已经发现了点
        if (!connected) {
            // Same disconnected handling as sendFiles: toast, error callback, then a reconnect
            // attempt.
            String msg = ManagerApp.getInstance().getString(R.string.calculate_rods_is_disconnected);
            BusProvider.getInstance().post(new ToastEvent(msg));
            if (callback != null) {
                callback.error(msg);
            }
            getInstance().connect(null);
            return;
        }

        //检查是否在更新人脸库
        if (ValririoCalculateRodsFaceApi.isFaceDbUpdating()) {
            BusProvider.getInstance().post(new ToastEvent("人脸库更新中，请稍候"));
            if (callback != null) {
                callback.error("人脸库更新中，请稍候");
            }
            return;
        }

        if (!sending) {
            sending = true;
            // Arms the timeout watch: if no response header arrives within 6 s of the last write,
            // the receive loop reports a timeout.
            lastActiveTime = System.currentTimeMillis();
            resultCallback = callback;
            ThreadPools.getCpuPool().execute(new Runnable() {
                @Override
                public void run() {
                    Logger.printChunked("xyz---->" + "准备发送数据头：" + header);
                    // The header goes first in its own transfer; the stick reads the payload
                    // length from it before the data arrives.
                    int ret = bulkTransfer(bulkOutEndpoint, header.getBytes(), 0, header.getBytes().length, 3000);
                    if (ret < 0) {
                        String msg = ManagerApp.getInstance().getString(R.string.calculate_time_out);
                        if (System.currentTimeMillis() - connectTime < 40000) {
                            msg = ManagerApp.getInstance().getString(R.string.calculate_starting);
                        }
                        Logger.printChunked("xyz---->" + msg);

                        notifyError(msg);
                        return;
                    }
                    // Recorded only after a successful header write, so a failed request does not
                    // change the timeout rule that applies.
                    lastRequestHeader = header;
                    Logger.printChunked("xyz---->" + "请求头数据发送成功：" + header.length());
                    // With no payload the worker stops here and leaves sending set; the response
                    // header clears it.
                    if (sendData == null) {
                        return;
                    }
                    int length = sendData.length;
                    int offset = 0;
                    int len;
                    // Writes the payload in slices of at most 16000 bytes; 40000 bytes go out as
                    // 16000, 16000 and 8000. The offset advances even when a slice fails, and each
                    // slice restarts the 6 s timeout.
                    while (offset < length) {
                        len = length - offset;
                        if (len > 16000) {
                            len = 16000;
                        }
                        Logger.printChunked("xyz---->准备发送数据：" + len);
                        ret = bulkTransfer(bulkOutEndpoint, sendData, offset, len, 3000);
                        if (ret >= 0) {
                            Logger.printChunked("xyz---->" + "发送成功：" + length);
                        } else {
                            Logger.printChunked("xyz---->" + "send error");
                        }
                        offset += len;
                        lastActiveTime = System.currentTimeMillis();
                    }

                    // Cleared once the payload is written, so another request can be accepted
                    // before this one's response arrives and will replace resultCallback.
                    sending = false;
                }
            });

        } else {
            if (callback != null) {
                callback.error(null);
            }
        }
    }


    /**
     * 读取结果列表：
     * 0-7 byte——结果数量
     * 每个结果4 byte——结果长度
     * 之后依次是各个结果的数据
     *
     * @return
     */
    private List<byte[]> readBulkList(int recLen) {
        // Expects the layout described above. For example, a count field "2" padded to 8 with item
        // lengths 5 and 3 puts the data at offset 16, with item 0 at 16–20 and item 1 at 21–23.
        // The offsets are trusted as sent, and the buffer from readBulkData is at least 16000
        // bytes long.
        byte[] buf = readBulkData(recLen);

        // 0-7 获取数量string
        byte[] bCount = new byte[8];
        System.arraycopy(buf, 0, bCount, 0, 8);
        String hex = ByteUtil.toHexString(bCount);
        Logger.printChunked("xyz---->receiveBulkMessageToPoint: " + hex);
        String countText = ByteUtil.toAsciiString(bCount);
        // The count is space-padded ASCII decimal; removing the spaces leaves only the digits for
        // parseInt.
        countText = countText.replace(" ", "");
        Logger.printChunked("xyz---->receiveBulkMessageToPoint: " + countText);
        int count;
        try {
            count = Integer.parseInt(countText);
        } catch (Exception e) {
            Logger.printChunked("xyz---->parseInt =" + e);
            count = 0;
        }
        Logger.printChunked("xyz---->count =" + count);
        // Returns null rather than an empty list when the count is missing, unreadable or not
        // positive, so callers and the PrintSink parsers receive null in that case.
        if (count <= 0) {
            return null;
        }

        //获取每个结果的长度，单位byte
        final int[] bufLen = new int[count];
        byte[] bLen;
        for (int i = 0; i < count; i++) {
            Logger.printChunked("xyz---->run:  i = " + i);
            bLen = new byte[4];
            int index = 8 + (i * 4);
            bLen[0] = buf[index];
            bLen[1] = buf[index + 1];
            bLen[2] = buf[index + 2];
            bLen[3] = buf[index + 3];
            // Each 4-byte length is decoded by ByteUtil.toInt; the byte order is whatever that
            // helper applies.
            bufLen[i] = ByteUtil.toInt(bLen);
            Logger.printChunked("xyz---->receiveBulkMessageToPoint read: + buf[" + i + "] = " + bufLen[i]);
        }

        int offset = 8 + count * 4;

        //获取count个结果  将byte拼接回去
        byte[] bResult;
        List<byte[]> receiveList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            bResult = new byte[bufLen[i]];
            // The items lie back to back, so each copy starts where the previous item ended.
            System.arraycopy(buf, (offset), bResult, 0, bufLen[i]);
            offset += bufLen[i];
            String bResultStr = ByteUtil.toHexString(bResult);
            Logger.printChunked("xyz---->receiveBulkMessageToPoint receiveList: " + bResultStr);
            receiveList.add(bResult);
        }
        return receiveList;
    }

    private byte[] readBulkData(int recLen) {
        Logger.printChunked("xyz---->receiveBulkMessageToPoint: 即将接收数据长度 = " + recLen);
        // The buffer is a whole number of 16000-byte blocks with room for recLen. For example,
        // 40000 gives 1 + 2 = 3 blocks (48000 bytes), and exactly 16000 gives 2 blocks.
        int partNum = 1;
        if (recLen >= 16000) {
            partNum += recLen / 16000;
        }
        byte[] buf = new byte[16000 * partNum];
        int ret_t = 0;
        int count = 0;
        // Reads at most 16000 bytes per transfer with a 1 s timeout, appending at the running
        // count. It stops on a transfer error or a zero-length read, in which case the unreceived
        // tail stays zero.
        while (count < recLen) {
            int recLen_t = recLen - count;
            if (recLen_t > 16000) {
                recLen_t = 16000;
            }
            Logger.printChunked("xyz---->run: count = " + count + "   recLen = " + recLen_t);
            ret_t = bulkTransfer(bulkInEndpoint, buf, count, recLen_t, 1000);
            Logger.printChunked("xyz---->ret_t = " + ret_t);
            if (ret_t < 0) {
                break;
            }
            if (ret_t == 0) {
                break;
            }
            count += ret_t;
        }
        Logger.printChunked("xyz---->buffer.length = " + buf.length + "   ret =" + recLen);

        String hex = ByteUtil.toHexString(buf, recLen);
        Logger.printChunked("xyz---->receiveBulkMessageToPoint: " + "收到数据 hex【" + hex + "】");
        // The whole oversized buffer is returned untrimmed; callers cut it to the length they
        // need.
        return buf;
    }


    /**
     * start read data from rods.
     */
    public void startReceiveThread() {
        // Only one reader thread is started, because the running flag stays set for the lifetime
        // of the loop.
        if (running) return;
        running = true;
        receiveThread = new Thread() {
            @Override
            public void run() {
                // Each pass blocks up to 5 s for a header, handles any response, and then runs the
                // timeout check, so the timeout is noticed within about 5 s after it expires.
                while (running) {
                    try {

                        int ret;
                        if (AiImageUploader.isRodsMode1()) {
                            // In mode 1 a single read takes the header and possibly more; only its
                            // first 24 characters are parsed as command and data.
                            ret = bulkTransfer(bulkInEndpoint, readBuffer, 0, 16000, 5000);
                            if (ret > 0) {
                                String str = ByteUtil.toAsciiString(readBuffer);
                                Logger.printChunked("xyz---->receiveBulkMessageToPoint: 接收到str =" + str);
                                // Any received header ends the in-flight request: sending is
                                // cleared and the timeout watch stops before the payload is read.
                                resetSendState();
                                String start = str.substring(0, 8);
                                start = start.replace(" ", "");

                                // Characters 8–24 are either a payload length (detect, classify,
                                // log) or a status text (model, code), depending on the command.
                                String data = str.substring(8, 24);
                                data = data.replace(" ", "");
                                Logger.printChunked("xyz---->receiveBulkMessageToPoint: start = " + start + "   data = " + data);
                                if (start.startsWith("detect") || start.startsWith("classify")) {
                                    int dataLen = Integer.parseInt(data);
                                    List<byte[]> receiveList = readBulkList(dataLen);
                                    notifySuccess(new AiRespondData(PrintSink.parseDetectResult(receiveList)));
                                } else if (start.startsWith("model") || start.startsWith("code")) {
                                    // For model and code the status text itself carries the
                                    // outcome: text containing "succeed" means success, and
                                    // anything else is passed to the error callback.
                                    if (data.contains("succeed")) {
                                        notifySuccess(null);
                                    } else {
                                        notifyError(data);
                                    }
                                } else if (start.startsWith("log")) {
                                    int dataLen = Integer.parseInt(data);
                                    // A zero-length log produces no callback, and the request
                                    // simply ends.
                                    if (dataLen > 0) {
                                        receiveToFile(start, dataLen, openLogFile(CompressConfig.workDir, "ValririoAILog.log"));
                                        // The remote path is built from the lower-cased account
                                        // and the device id, so each device's log is stored under
                                        // its own account folder.
                                        String savePath = "/home/log_files/" + RamState.account.getAccount().toLowerCase() + "/" + DeviceUtil.getDeviceId(context) + "/ValririoAILog.log";
                                        AiImageUploader.uploadAiLog("ValririoAILog.log", CompressConfig.workDir + "ValririoAILog.log", savePath, new AiImageUploader.UploadCallback() {
                                            @Override
                                            public void onResult(boolean status, String res) {
                                                if (status) {
                                                    Logger.printChunked("xyz---->log上传成功 savePath = " + savePath);
                                                    notifySuccess(null);
                                                } else {
                                                    Logger.printChunked("xyz---->log上传失败 savePath = " + savePath);
                                                    notifyError(res);
                                                }
                                            }

                                            @Override
                                            public void onProgress(long size) {
                                            }
                                        });
                                    }
                                } else {
                                    // Unknown mode-1 replies report the whole decoded buffer as
                                    // the error, then drain another ret bytes.
                                    notifyError(str);
                                    readResultString(ret);
                                }
                            }
                        } else {
                            ret = bulkTransfer(bulkInEndpoint, headerBuffer, 0, 48, 5000);
                            if (ret > 0) {
                                String str = ByteUtil.toAsciiString(headerBuffer);
                                Logger.printChunked("xyz---->receiveBulkMessageToPoint: 接收到str =" + str);
                                resetSendState();
                                // Fields are cut at fixed offsets 0–16, 16–32 and 32–48; a
                                // non-numeric code or length throws and ends in the catch below as
                                // an error callback.
                                String start = str.substring(0, 16);
                                start = start.replace(" ", "");

                                int code = Integer.parseInt(str.substring(16, 32).replace(" ", ""));

                                int dataLen = Integer.parseInt(str.substring(32, 48).replace(" ", ""));
                                Logger.printChunked("xyz---->receiveBulkMessageToPoint: start = " + start + "  code = " + code + "  ret = " + dataLen);

                                // Code 0 is success and dispatches on the command; 2 is an account
                                // check failure; 3 is a parameter error; 4 counts as success only
                                // for delete commands; any other code reports the payload text as
                                // the error.
                                if (code == 0) {
                                    switch (start) {
                                        case "get_account":
                                        case "face_get_account":
                                        case "version":
                                            //显示返回的数据
                                            String ret_str = readResultString(dataLen);
                                            notifySuccess(new AiRespondData(ret_str));
                                            break;
                                        case "recognition":
                                        case "face_recognition":
                                        case "detect":
                                        case "modify_result":
                                        case "register":
                                        case "recognition_pr":
                                            // With a zero payload length these commands give no
                                            // callback at all, because the response only clears
                                            // the busy state.
                                            if (dataLen > 0) {
                                                List<byte[]> receiveList = readBulkList(dataLen);
                                                if (start.equals("register")||start.equals("modify_result")) {
                                                    // register and modify_result share one parser; the
                                                    // remaining commands in this group are parsed as
                                                    // detections, face results, or filtered recognition
                                                    // results.
                                                    notifySuccess(new AiRespondData(PrintSink.parseModifyResult(receiveList)));

                                                } else {
                                                    //检测
                                                    if (start.equals("detect")) {
                                                        notifySuccess(new AiRespondData(PrintSink.parseDetectResult(receiveList)));
                                                    } else if (start.equals("face_recognition")) {
                                                        //face
                                                        notifySuccess(new AiRespondData((Object) PrintSink.parseFaceResult(receiveList)));
                                                    } else {
                                                        //识别
                                                        //过滤识别结果
                                                        receiveList = PrintSink.filterResults(receiveList);
                                                        // After filtering, exactly one result means no
                                                        // choice is needed, so success carries null; zero,
                                                        // several or null results are built into a list for
                                                        // the caller to present.
                                                        if (receiveList == null || receiveList.size() != 1) {
                                                            //面板弹出
                                                            notifySuccess(new AiRespondData(PrintSink.buildResults(receiveList)));
                                                        } else {
                                                            //无需弹出面板
                                                            notifySuccess(null);
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                        case "set_return_count":
                                            //显示返回的数据
                                            Logger.printChunked("xyz---->设置返回结果成功");
                                            // Only drains the payload; the caller's callback is
                                            // not invoked for this command.
                                            readResultString(dataLen);
                                            break;
                                        case "set_detect_score":
                                            Logger.printChunked("xyz---->设置默认阈值 成功");
                                            readResultString(dataLen);
                                            notifySuccess(null);
                                            break;
                                        case "face_update_db":
                                            //显示返回的数据
                                            readResultString(dataLen);
                                            notifySuccess(null);
                                            break;
                                        case "face_db_time":
                                            // The payload text is returned to the caller as the
                                            // database time.
                                            String ret_str1 = readResultString(dataLen);
                                            notifySuccess(new AiRespondData(ret_str1));
                                            break;
                                        case "delete":
                                            readResultString(dataLen);
                                            notifySuccess(null);
                                            break;
                                        case "delete_category":
                                            String ret_str2 = readResultString(dataLen);
                                            notifySuccess(new AiRespondData(ret_str2));
                                            break;
                                        case "batch_register":
                                            readResultString(dataLen);
                                            notifySuccess(null);
                                            break;
                                        case "set_image_count":
                                            Logger.printChunked("xyz---->设置每类商品最多可存储数量 成功");
                                            // The reply lists image ids; the caller gets them
                                            // first, and then each id's database row is deleted
                                            // along with its file under modelPictureDir.
                                            List<byte[]> receiveList2 = readBulkList(dataLen);

                                            String[] ids = PrintSink.parseIds(receiveList2);
                                            notifySuccess(new AiRespondData(ids));
                                            if (ids != null && ids.length > 0) {
                                                //根据返回的图片id，删除本地对应的图片记录和图片文件
                                                for (String id : ids) {
                                                    if (StringUtil.isNotEmpty(id)) {
                                                        ImageDao.getInstance().delete("imageId=?", new String[]{id});

                                                        File file = new File(AiImageUploader.modelPictureDir + File.separator + id);
                                                        // The file path is built from an id sent by the
                                                        // device, so it is deleted only if its canonical
                                                        // path lies inside the picture directory; an id that
                                                        // resolves elsewhere is skipped and logged as not
                                                        // present.
                                                        if (isInsideDir(new File(AiImageUploader.modelPictureDir), file) && file.exists()) {
                                                            file.delete();
                                                            Logger.printChunked("xyz---->删除图片成功 " + id);
                                                        } else {
                                                            Logger.printChunked("xyz---->本地不存在图片 " + id);
                                                        }
                                                    }
                                                }
                                            }

                                            break;
                                        case "delete_result":
                                            Logger.printChunked("xyz---->删除框成功");
                                            // Only drains the payload; no callback is made for
                                            // this command.
                                            readResultString(dataLen);
                                            break;
                                        case "get_ids":
                                            Logger.printChunked("xyz---->getids 成功");
                                            // Same id list format as set_image_count, but nothing
                                            // is deleted locally.
                                            List<byte[]> receiveList4 = readBulkList(dataLen);
                                            String[] ids_get = PrintSink.parseIds(receiveList4);
                                            notifySuccess(new AiRespondData(ids_get));
                                            break;
                                        case "get_images":
                                            // The payload is streamed straight into aiImages.zip
                                            // in the work directory, overwriting any previous
                                            // archive.
                                            receiveToFile(start, dataLen, openLogFile(CompressConfig.workDir, "aiImages.zip"));
                                            notifySuccess(null);
                                            break;
                                        case "log":
                                        case "face_log":
                                            // face_log and log write to the same local file; only
                                            // the remote folder differs, with a face_log_files
                                            // prefix for face_log.
                                            receiveToFile(start, dataLen, openLogFile(CompressConfig.workDir, "ValririoAILog.log"));
                                            String savePath;
                                            if (start.equals("face_log")) {
                                                savePath = "/home/face_log_files/" + RamState.account.getAccount().toLowerCase() + File.separator + DeviceUtil.getDeviceId(context) + File.separator + "ValririoAILog.log";
                                            } else {
                                                savePath = "/home/log_files/" + RamState.account.getAccount().toLowerCase() + File.separator + DeviceUtil.getDeviceId(context) + File.separator + "ValririoAILog.log";
                                            }

                                            String filePath = CompressConfig.workDir + "ValririoAILog.log";
                                            // The upload finishes asynchronously, so the caller's
                                            // callback fires from the upload callback, after the
                                            // receive loop has already moved on to the next
                                            // header.
                                            AiImageUploader.uploadAiLog("ValririoAILog.log", filePath, savePath, new AiImageUploader.UploadCallback() {
                                                @Override
                                                public void onResult(boolean status, String res) {
                                                    if (status) {
                                                        Logger.printChunked("xyz---->log上传成功 savePath = " + savePath);
                                                        notifySuccess(null);
                                                    } else {
                                                        Logger.printChunked("xyz---->log上传失败 savePath = " + savePath);
                                                        notifyError(res);
                                                    }
                                                }

                                                @Override
                                                public void onProgress(long size) {
                                                }
                                            });
                                            break;
                                        case "set_account":
                                        case "face_set_account":
                                            //显示返回的数据
                                            notifySuccess(null);
                                            readResultString(dataLen);
                                            break;
                                        case "face_initial":
                                            String faceInitial = readResultString(dataLen);
                                            notifySuccess(new AiRespondData(faceInitial));
                                            break;
                                        case "initial":
                                            // The local picture directory is deleted on a pool
                                            // thread while this thread drains the payload, and
                                            // success is reported only after the deletion and
                                            // toast.
                                            ThreadPools.getCpuPool().execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    //初始化应该把model_picture中的文件删除
                                                    File picturesDir = new File(AiImageUploader.modelPictureDir);
                                                    FileUtil.deleteDir(picturesDir);

                                                    BusProvider.getInstance().post(new ToastEvent(ManagerApp.getInstance().getString(R.string.model_clear_success)));
                                                    notifySuccess(null);
                                                    Logger.printChunked("xyz---->初始化计算棒成功");
                                                }
                                            });
                                            readResultString(dataLen);
                                            break;
                                        case "model":
                                            readResultString(dataLen);
                                            notifySuccess(null);
                                            break;
                                        default:
                                            // Unhandled commands are drained so the stream stays
                                            // aligned, but the caller's callback is not invoked.
                                            readResultString(dataLen);
                                            break;
                                    }
                                } else if (code == 2) {
                                    //账号校验错误
                                    readResultString(dataLen);
                                    // Shown as a toast and also passed to the callback as an
                                    // error.
                                    BusProvider.getInstance().post(new ToastEvent(ManagerApp.getInstance().getString(R.string.account_check_error)));
                                    notifyError(ManagerApp.getInstance().getString(R.string.account_check_error));
                                } else if (code == 3) {
                                    //参数错误
                                    String msg = ManagerApp.getInstance().getString(R.string.request_parameter_error) + readResultString(dataLen);
                                    // The error is delivered only when DeviceUtil.isErrorCodeShown
                                    // returns false for this code; otherwise the request ends
                                    // without a callback.
                                    if (!DeviceUtil.isErrorCodeShown("ERROR_CODE_3")) {
                                        notifyError(msg);
                                    }
                                } else if (code == 4) {
                                    readResultString(dataLen);
                                    // For a delete request a code-4 reply still counts as success;
                                    // for other commands the request ends without a callback.
                                    if (start.startsWith("delete")) {
                                        notifySuccess(null);
                                    }
                                } else {
                                    Logger.printChunked("xyz---->返回未知code = " + code);
                                    String msg = readResultString(dataLen);
                                    notifyError(msg);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Parse errors, index errors and the RuntimeException from receiveToFile
                        // all end up here; the error is passed to the current callback and the
                        // loop keeps running.
                        notifyError(e.toString());
                        Logger.printChunked("xyz---->receiveBulkMessageToPoint error: " + e.toString());
                    }
                    //6秒没发送数据， 发出发送超时提醒
                    if (lastActiveTime != 0 && System.currentTimeMillis() - lastActiveTime > 1000 * 6) {
                        //get_images 允许更长的超时时间
                        if (lastRequestHeader == null || !lastRequestHeader.contains("get_images") || System.currentTimeMillis() - lastActiveTime >= 1000 * 120) {
                            notifyError(ManagerApp.getInstance().getString(R.string.calculate_time_out));
                        }
                    }
                }
                Logger.printChunked("xyz---->receiveBulkMessageToPoint 已退出");

            }
        };
        receiveThread.start();
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. Adding the separator
     * stops a sibling such as pictures2 from matching the directory pictures. Any IOException
     * counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Truncates the target file and writes each chunk as it arrives, reading at most 16000 bytes
     * with a 1 s timeout. It stops early on an error or an empty read, so the file can be shorter
     * than recLen.
     */
    private void receiveToFile(String start, int recLen, File file) {
        Logger.printChunked("xyz---->accessFile  receiveBulkMessageToPoint: 即将接收数据长度 = " + recLen);
        byte[] buf = new byte[16000];
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                int ret_t = 0;
                int count = 0;
                while (count < recLen) {
                    int recLen_t = recLen - count;
                    if (recLen_t > 16000) {
                        recLen_t = 16000;
                    }
                    Logger.printChunked("xyz---->accessFile  run: count = " + count + "   recLen = " + recLen_t);
                    ret_t = bulkTransfer(bulkInEndpoint, buf, 0, recLen_t, 1000);
                    Logger.printChunked("xyz---->accessFile  ret_t = " + ret_t);
                    if (ret_t <= 0) {
                        break;
                    }
                    count += ret_t;
                    fos.write(buf, 0, ret_t);
                    fos.flush();

                }
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown unchecked so the receive loop's catch reports the failure to the callback.
            throw new RuntimeException(e);
        }
    }

    /**
     * @param table_Name 要删除的文件名称，需包含&
     * @param callback
     */
    public void deleteFile(String table_Name, ResultCallback callback) {
        // The name must contain '&'. Two names are sent, the full name and the part before the
        // first '&'; for "t1&x" they are "t1&x" and "t1". Without '&' only a log line is written
        // and the callback is not called.
        if (table_Name != null && table_Name.contains("&")) {
            String[] split = table_Name.split("&");
            //发送删除请求
            sendRequest("delete", null, callback, table_Name, split[0]);
        } else {
            Logger.printChunked("xyz---->删除失败，文件名称不包含&");
        }
    }

    public void getFaceDbTime(ResultCallback callback) {
        // No payload; the reply text comes back through the face_db_time case of the receive loop.
        sendRequest("face_db_time", null, callback);
    }

    /**
     * send face db data to rods,to update faces db.
     *
     * @param receiver
     */
    public void updateFaceDb(File receiver, ResultCallback callback) {
        // The header declares the file's length and the file is streamed as is. This path goes
        // through sendFiles, so no names prefix is added and the face-update busy check is not
        // applied.
        Logger.printConcatenated("xyz---->", " 文件大小 = " + receiver.length());
        String command = String.format(buildHeader("face_update_db") + "%01$-16s", String.valueOf(receiver.length()));
        List<File> sendFiles = new ArrayList<>();
        sendFiles.add(receiver);
        sendFiles(command, sendFiles, callback);
    }


    /**
     * Requires findEndpoints to have stored an interface. claimInterface with force set to true
     * detaches any kernel driver bound to it. When the claim fails, the temporary connection is
     * closed and deviceConnection keeps its previous value.
     */
    private boolean openDevice(UsbDevice device) {
        UsbDeviceConnection tmpConnection = null;
        if (findEndpoints(device)) {
            if (usbInterface != null) {
                tmpConnection = usbManager.openDevice(device);
                if (tmpConnection.claimInterface(usbInterface, true)) {
                    deviceConnection = tmpConnection;
                    return true;
                } else {
                    tmpConnection.close();
                    BusProvider.getInstance().post(new ToastEvent(ManagerApp.getInstance().getString(R.string.connection_channel_opened_failed)));
                    return false;
                }
            } else {
                BusProvider.getInstance().post(new ToastEvent(ManagerApp.getInstance().getString(R.string.interface_can_not_found)));
            }
        }

        return false;
    }

    /**
     * The offset overload of UsbDeviceConnection.bulkTransfer needs API level 18, hence the lint
     * suppression. It returns the number of bytes moved, or a negative value on failure.
     */
    @SuppressLint("NewApi")
    private int bulkTransfer(UsbEndpoint endpoint, byte[] data, int offset, int length, int timeout) {
        return deviceConnection.bulkTransfer(endpoint, data, offset, length, timeout);
    }

    /**
     * Picks the first interface whose class is LIBUSB_CLASS_1808_NPU with subclass 8 and protocol
     * 2, and sorts its endpoints by transfer type and direction; a later endpoint of the same kind
     * overwrites an earlier one. The result is true in every path, so openDevice relies on its
     * usbInterface null check instead.
     */
    private boolean findEndpoints(UsbDevice device) {
        //所有接口
        UsbInterface intf = null;
        //使用到的接口
        UsbInterface intfFound = null;
        //端点
        UsbEndpoint endpoint = null;

        UsbClassCode usbClassCode;
        //获取接口数量
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            //类
            intf = device.getInterface(i);

            usbClassCode = UsbClassCode.getCode(intf.getInterfaceClass());
            Logger.printChunked("xyz---->" + "usbClassCode = " + usbClassCode.getValue() + " InterfaceSubclass = " + intf.getInterfaceSubclass() + " InterfaceProtocol = " + intf.getInterfaceProtocol());
            //已经找到计算棒设备接口
            if (usbClassCode.getValue() == UsbClassCode.LIBUSB_CLASS_1808_NPU.getValue() && intf.getInterfaceSubclass() == 8 && intf.getInterfaceProtocol() == 2) {
                usbDevice = device;//计算棒设备

                intfFound = device.getInterface(i);
                usbInterface = intfFound;

                //获取使用的端点
                for (int n = 0; n < usbInterface.getEndpointCount(); n++) {
                    endpoint = usbInterface.getEndpoint(n);
                    switch (endpoint.getType()) {
                        case UsbConstants.USB_ENDPOINT_XFER_BULK:
                            if (UsbConstants.USB_DIR_IN == endpoint.getDirection()) {
                                bulkInEndpoint = endpoint;
                                Logger.printChunked("xyz---->" + "Find the BulkEndpointIn:" + "\t" + "index:" + n + "," + "\t" + "使用端点号：" + bulkInEndpoint.getEndpointNumber() + "," + "\t" + "Address:" + endpoint.getAddress());
                            } else {
                                bulkOutEndpoint = endpoint;
                                Logger.printChunked("xyz---->" + "Find the BulkEndpointOut," + "\t" + "index:" + n + "," + "\t" + "使用端点号：" + bulkOutEndpoint.getEndpointNumber() + "," + "\t" + "Address:" + endpoint.getAddress());
                            }
                            break;
                        case UsbConstants.USB_ENDPOINT_XFER_CONTROL://控制
                            controlEndpoint = endpoint;
                            Logger.printChunked("xyz---->" + "Find the ControlEndPoint:" + "index:" + n + "," + controlEndpoint.getEndpointNumber());
                            break;
                        case UsbConstants.USB_ENDPOINT_XFER_INT://中断
                            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                                interruptOutEndpoint = endpoint;
                                Logger.printChunked("xyz---->" + "Find the InterruptEndpointOut:" + "index:" + n + "," + interruptOutEndpoint.getEndpointNumber());
                            }
                            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                                interruptInEndpoint = endpoint;
                                Logger.printChunked("xyz---->" + "Find the InterruptEndpointIn:" + "index:" + n + "," + interruptInEndpoint.getEndpointNumber());
                            }
                            break;
                    }
                }
                // Stops after the first matching interface, so any later interfaces of the same
                // kind are ignored.
                break;
            }
        }
        return true;
    }

    /**
     * collect one device;
     */
    public UsbDevice findDevice() {
        HashMap<String, UsbDevice> deviceList;
        UsbDevice device;
        //获取连接到android端的USB设备列表
        deviceList = usbManager.getDeviceList();
        Logger.printChunked("xyz---->" + "计算棒vid = " + 8711 + "  pid = " + 24);
        for (UsbDevice dev : deviceList.values()) {
            Logger.printChunked("xyz---->" + "检查到vid = " + dev.getVendorId() + "  pid = " + dev.getProductId());

            if (dev.getVendorId() == 8711 && dev.getProductId() == 24) {
                device = dev;
                return device;
            }
        }
        return null;
    }


    /**
     * 检查权限
     */
    private boolean checkPermission(UsbDevice device) {
        if (usbManager.hasPermission(device)) {
            //有权限，可以进行读写操作
            Logger.printChunked("xyz---->" + "openUsbDevice: " + "有权限");
            return true;
        } else {
            Logger.printChunked("xyz---->" + "openUsbDevice: " + "没有权限");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.android.example.USB_PERMISSION"), 0);
            usbManager.requestPermission(device, pendingIntent);
        }
        return false;

    }

    /**
     * 连接设备
     */
    public void connect(ConnectCallback callback) {
        UsbDevice device = findDevice();
        if (device != null) {
            registerPermissionReceiver();
            if (checkPermission(device)) {
                if (openDevice(device)) {
                    // Connected state and connectTime are set before the reader starts, so the 40
                    // s startup window begins here.
                    setConnected(true);
                    startReceiveThread();
                    loadTodayMenuBarCodes();
                    if (callback != null) {
                        callback.onConnectResult(true, true);
                    }
                } else {
                    setConnected(false);
                    if (callback != null) {
                        callback.onConnectResult(false, true);
                    }
                }
            } else {
                Logger.printChunked("xyz---->需要授权");
                if (callback != null) {
                    callback.onConnectResult(false, true);
                }
            }
        } else {

            //没找到计算棒
            if (callback != null) {
                callback.onConnectResult(false, false);
            }
        }
    }


    /**
     * connect runs repeatedly, including from this receiver, so the previous instance is
     * unregistered first to avoid handling each broadcast twice.
     */
    private void registerPermissionReceiver() {
        if (permissionReceiver != null) {
            ManagerApp.getInstance().unregisterReceiver(permissionReceiver);
            permissionReceiver = null;
        }
        permissionReceiver = new UsbPermissionReceiver();
        // One receiver handles the permission result, device attach and device detach.
        IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        ManagerApp.getInstance().registerReceiver(permissionReceiver, filter);
    }

    /**
     * Returns the manager to idle: a new request is accepted and the timeout watch is off.
     */
    public void resetSendState() {
        lastActiveTime = 0;
        sending = false;
    }

    /**
     * Broadcasts without a device, or for a device other than the stick, are ignored.
     */
    class UsbPermissionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            Logger.printChunked("xyz---->" + action);
            if (usbDevice == null) {
                return;
            }

            //检测是否是想要的设备
            if (!isTargetDevice(usbDevice)) {
                return;
            }

            if ("com.android.example.USB_PERMISSION".equals(action)) {
                synchronized (this) {
                    boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                    if (granted) {
                        //用户选择确定
                        Logger.printChunked("xyz---->" + "计算棒USB授权成功");
                        // Permission granted: connect runs again, and this time the open succeeds.
                        connect(null);
                    } else {
                        Logger.printChunked("xyz---->" + "计算棒授权失败");
                        BusProvider.getInstance().post(new ToastEvent("计算棒授权失败，请重新授权"));
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                // A newly attached stick is connected automatically; without permission this only
                // triggers a permission request.
                connect(null);
                Logger.printChunked("xyz---->" + "计算棒已插入");
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // After detach the manager is marked disconnected and the interface is released,
                // so later requests fail fast and trigger a reconnect attempt.
                setConnected(false);
                if (deviceConnection != null) {
                    deviceConnection.releaseInterface(usbInterface);
                    deviceConnection.close();
                }
                Logger.printChunked("xyz---->" + "计算棒已被拔出");
            }
        }
    }


    /**
     * connectTime is stamped only on connect; disconnecting leaves the last value in place.
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
        if (connected) {
            connectTime = System.currentTimeMillis();
        }
    }

    public interface ConnectCallback {
        /**
         * success means the device was opened; find means a matching device was present.
         */
        void onConnectResult(boolean success, boolean find);
    }
}
