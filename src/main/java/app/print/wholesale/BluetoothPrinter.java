/*
 * Drives a printer over a Bluetooth RFCOMM link whose socket lives in the shared
 * RamState.bluetoothSocket field, so every holder of that field sees the same connection.
 * connect() builds a socket for the saved printer address if none exists, then hands the blocking
 * socket connect to a background thread and returns without waiting. getOutputStream() takes the
 * stream from the shared socket on demand and caches it. close() tears down the stream, socket and
 * device and clears all three, so the next connect() starts from scratch.
 */
package app.print.wholesale;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.ParcelUuid;
import android.os.SystemClock;

import app.cart.SettingsStore;
import app.log.Logger;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.service.hang.BusService;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothPrinter extends BasePrinter {

    private BluetoothDevice device;
    /**
     * Cached stream of the current shared socket; it must be cleared whenever that socket is
     * replaced, or writes would go to a dead stream.
     */
    private OutputStream outputStream;
    private static final String printerName;

    static {
        // Resolved once at class load from the application's resources, so all instances report
        // the same name.
        printerName = ManagerApp.getInstance().getString(R.string.printer_name_bluetooth);
    }

    public BluetoothPrinter() {
        printerType = 3;
        printHelper = ManagerApp.getInstance();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The stream and the socket are closed in separate try blocks, so a failure closing the stream
     * still lets the socket close. The fields are nulled regardless of errors.
     */
    public void close() {
        Logger.printChunked("KKKKKKKKKK PrintByBluetooth close");
        try {
            if (outputStream != null)
                outputStream.close();
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            if (RamState.bluetoothSocket != null)
                RamState.bluetoothSocket.close();
        } catch (Exception e) {
            Logger.logException(e);
        }
        outputStream = null;
        RamState.bluetoothSocket = null;
        device = null;

        Logger.printChunked("KKKKKKKKKK PrintByBluetooth close end");
    }

    /**
     * BluetoothSocket.connect() blocks, so it runs on its own thread and the caller never learns
     * the outcome directly. On failure the socket is closed and the shared field cleared, which
     * makes the next connect() build a fresh socket.
     */
    protected void connectSocket() {
        new Thread(new Runnable() {
            public void run() {
                BluetoothSocket socket = RamState.bluetoothSocket;
                try {
                    socket.connect();
                } catch (Exception e1) {
                    Logger.printChunked("connect fail");
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                    RamState.bluetoothSocket = null;
                    e1.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void disconnect() {
        close();
    }

    @Override
    public String getPrinterName() {
        return printerName;
    }

    @Override
    protected OutputStream getOutputStream() {
        // read the shared socket once, the connect thread may clear it meanwhile
        BluetoothSocket socket = RamState.bluetoothSocket;
        // The cached stream is returned only while a shared socket still exists.
        if (socket != null && outputStream != null) {
            return outputStream;
        }
        if (socket != null) {
            try {
                // The first call after a socket appears fetches its stream and keeps it for later
                // calls.
                outputStream = socket.getOutputStream();
                return outputStream;
            } catch (IOException e) {
                e.printStackTrace();
                outputStream = null;
            }
        }
        return null;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean connect() {
        // Returns true as soon as the feature is enabled and a socket exists or has been created,
        // not when the link is actually up. It returns false when the feature is disabled, no
        // address is saved, or the service-record socket cannot be created.
        super.connect();

        try {
            Logger.printChunked("KKKKKKKK RamStatic.bluetoothSocket  = " + RamState.bluetoothSocket);
            if (SettingsStore.isBluetoothPrinterEnabled()) {
                // An existing shared socket is reused as is. Its connect is started again only if
                // it is not connected.
                if (RamState.bluetoothSocket == null) {
                    // A stream left over from an earlier socket is dropped so getOutputStream()
                    // fetches one from the new socket.
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        outputStream = null;
                    }

                    String mac = SettingsStore.getBluetoothPrinterAddress();
                    // An empty saved address means no printer has been chosen.
                    if (mac.equals("")) {
                        return false;
                    }

                    device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
                    if (device == null) {
                        Logger.printChunked("KKKKKKKK bondDevice  = null");
                        return false;
                    }
                    BluetoothClass bluetoothClass = device.getBluetoothClass();

                    if(bluetoothClass != null) {
                        device.getBluetoothClass().getDeviceClass();
                    }

                    UUID applicationUUID = BusService.defaultUuid;
                    // other devices advertise their own service UUIDs; use the first one
                    if (Build.VERSION.SDK_INT >= 15 && !"BT Printer".equals(device.getName())) {
                        ParcelUuid[] uuids = device.getUuids();
                        Logger.printChunked("KKKKKKKK uuids = " + uuids);
                        if (uuids != null && uuids.length > 0) {
                            for(ParcelUuid parcelUuid : uuids) {
                                Logger.printChunked("KKKKKKKK parcelUuid = " + parcelUuid);
                            }
                            applicationUUID = uuids[0].getUuid();
                        }
                    }

                    Logger.printChunked("KKKKKKKK bondDevice  = " + device);
                    RamState.bluetoothSocket = device.createRfcommSocketToServiceRecord(applicationUUID);
                    Logger.error("dev", "RamStatic.bluetoothSocket ==== " + RamState.bluetoothSocket);

                    // If creation yields null, it is retried up to three more times, 200 ms apart,
                    // adding at most about 600 ms.
                    int times = 3;
                    while (RamState.bluetoothSocket == null && times != 0) {
                        times--;
                        SystemClock.sleep(200);
                        RamState.bluetoothSocket = device.createRfcommSocketToServiceRecord(applicationUUID);
                    }
                    Logger.printChunked("KKKKKKKKK bondDevice.getBondState" + device.getBondState());
                }

                BluetoothSocket current = RamState.bluetoothSocket;
                // The connect thread starts only for a socket that is not yet connected, so a
                // reused, connected socket is left alone.
                if (current == null || !current.isConnected()) {
                    connectSocket();
                }
                return true;
            }
        } catch (IOException e) {
            // Reached when creating the service-record socket throws an IOException.
            e.printStackTrace();

            // fall back to the hidden createRfcommSocket(int) on channel 1
            try {
                Logger.printChunked("KKKKKKKK bluetoothSocket.connect() 111 start");

                RamState.bluetoothSocket = (BluetoothSocket) device.getClass().getMethod("createRfcommSocket", new Class[]{Integer.TYPE}).invoke(device, new Object[]{Integer.valueOf(1)});
                connectSocket();
                Logger.printChunked("KKKKKKKK bluetoothSocket.connect() 111 end");
            } catch (Exception e1) {
                // Any failure of the reflective call leaves no shared socket.
                RamState.bluetoothSocket = null;
                e1.printStackTrace();
            }
        }
        // Also reached after the fallback path, so connect() returns false even when the fallback
        // socket was created and its connect started.
        return false;
    }

    @Override
    public void release() {
        releaseResources();
    }

    private boolean hasStream() {
        // Checks only that a socket and a stream exist, not socket.isConnected(). The
        // getOutputStream() call also caches the stream as a side effect.
        return RamState.bluetoothSocket != null && getOutputStream() != null;
    }

    @Override
    public boolean isConnected() {
        return hasStream();
    }

    @Override
    public boolean isReady() {
        return hasStream();
    }
}
