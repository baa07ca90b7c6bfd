/*
 * A Bluetooth receipt printer. supportsStatusCheck builds the socket from the saved address when
 * none exists, chooses the service UUID, and starts a background connect. tryOpen and isConnected
 * then only check that the socket exists and yields an output stream, which is cached for as long
 * as the socket stays the same. close and disconnect tear down both the stream and the socket,
 * which affects every instance.
 */
package cn.valririo.www.hardware.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.ParcelUuid;
import android.os.SystemClock;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hangorder.PosSettings;
import app.log.Logger;
import cn.valririo.www.res.R;
import cn.valririo.www.service.hardware.HardwareService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * All instances share one socket through RamState.socket. The output stream is cached
 * per instance.
 */
public class BluetoothPrinter extends CountablePrinter {
    private static final int[] btVendorIds = new int[]{1664, 7936};
    private static final String NAME;
    private OutputStream outputStream;
    /**
     * The socket that outputStream was taken from. openOutputStream compares it with
     * RamState.socket to notice when the socket has been replaced.
     */
    private BluetoothSocket streamSocket;
    private BluetoothDevice bondedDevice;
    private int deviceClass = 0;

    public BluetoothPrinter() {
        this.printerType = 3;
        // Set from the paper setting instead of the base default of 42; for example, 80mm gives
        // 48.
        this.lineWidth = PaperUtils.getPaperWidth();
    }

    private boolean isSocketReady() {
        // Assigns the cached stream as a side effect. The socket's own isConnected is not
        // consulted here.
        return RamState.socket != null && (this.outputStream = this.openOutputStream()) != null;
    }

    /**
     * Returns true once Bluetooth is enabled and a socket exists or was created, even before the
     * background connect finishes. It returns false when Bluetooth is disabled, when there is no
     * saved address or remote device, or after an exception.
     */
    @Override
    public boolean supportsStatusCheck() {
        super.supportsStatusCheck();

        try {
            Logger.log("KKKKKKKK RamState.socket  = " + RamState.socket);
            if (PosSettings.getBtEnable()) {
                BluetoothAdapter bluetoothAdapter;
                if (RamState.socket == null) {
                    // With no shared socket, any cached stream belongs to an old socket, so it is
                    // closed and cleared first.
                    if (this.outputStream != null) {
                        try {
                            this.outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        this.outputStream = null;
                    }

                    String savedAddress = PosSettings.getBtAddress();
                    if (savedAddress.equals("")) {
                        return false;
                    }

                    // A device without an adapter or an invalid saved address throws here. The
                    // exception lands in the general catch, and the method returns false.
                    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    this.bondedDevice = bluetoothAdapter.getRemoteDevice(savedAddress);
                    if (this.bondedDevice == null) {
                        Logger.log("KKKKKKKK bondDevice  = null");
                        return false;
                    }

                    if (this.bondedDevice.getBluetoothClass() != null) {
                        this.deviceClass = this.bondedDevice.getBluetoothClass().getDeviceClass();
                    }

                    UUID uuid = HardwareService.printerUuid;
                    // The default UUID applies unless the device is on API 15 or later, is not
                    // named "BT Printer", and advertises UUIDs. In that case the first advertised
                    // UUID is used.
                    if (Build.VERSION.SDK_INT >= 15 && !"BT Printer".equals(this.bondedDevice.getName())) {
                        ParcelUuid[] uuids = this.bondedDevice.getUuids();

                        Logger.log("KKKKKKKK uuids = " + uuids);

                        if (uuids != null && uuids.length > 0) {
                            for (ParcelUuid u : uuids) {
                                Logger.log("KKKKKKKK parcelUuid = " + u);
                            }

                            uuid = uuids[0].getUuid();
                        }
                    }

                    Logger.log("KKKKKKKK bondDevice  = " + this.bondedDevice);
                    RamState.socket = this.bondedDevice.createRfcommSocketToServiceRecord(uuid);
                    Logger.logTag("chl", "RamState.socket ==== " + RamState.socket);

                    // Retry socket creation a few times before giving up
                    int count = 3;
                    // count-- tests 3, 2 and 1, so there are up to three more attempts with 200 ms
                    // sleeps, about 600 ms at most.
                    while (RamState.socket == null && count-- != 0) {
                        SystemClock.sleep(200);
                        RamState.socket = this.bondedDevice.createRfcommSocketToServiceRecord(uuid);
                    }

                    Logger.log("KKKKKKKKK bondDevice.getBondState" + this.bondedDevice.getBondState());
                }

                BluetoothSocket current = RamState.socket;
                // An unconnected socket is connected on a background thread, and true is returned
                // without waiting for it.
                if (current == null || !current.isConnected()) {
                    this.connectSocketAsync();
                }
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();

            // After an IOException the socket is rebuilt through reflection on
            // createRfcommSocket(int) with channel 1 and connected in the background, yet the
            // method still returns false. If this also fails, the shared socket is cleared.
            try {
                Logger.log("KKKKKKKK bluetoothSocket.connect() 111 start");
                RamState.socket = (BluetoothSocket) this.bondedDevice.getClass().getMethod("createRfcommSocket", int.class).invoke(this.bondedDevice, 1);
                this.connectSocketAsync();
                Logger.log("KKKKKKKK bluetoothSocket.connect() 111 end");
            } catch (Exception e1) {
                RamState.socket = null;
                e1.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean tryOpen() {
        return this.isSocketReady();
    }

    @Override
    public boolean isConnected() {
        return this.isSocketReady();
    }

    @Override
    public String getName() {
        return NAME;
    }

    public void close() {
        Logger.log("KKKKKKKKKK PrintByBluetooth close");

        // The stream and the socket are closed in separate try blocks, so a failure closing one
        // still closes the other. The shared socket is then cleared for every instance.
        try {
            if (this.outputStream != null) {
                this.outputStream.close();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        try {
            if (RamState.socket != null) {
                RamState.socket.close();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        this.outputStream = null;
        RamState.socket = null;
        this.bondedDevice = null;
        Logger.log("KKKKKKKKKK PrintByBluetooth close end");
    }

    @Override
    protected OutputStream openOutputStream() {
        if (RamState.socket != null) {
            // The cached stream is reused only while it came from the current shared socket.
            if (this.outputStream != null && this.streamSocket == RamState.socket) {
                return this.outputStream;
            } else {
                try {
                    // Checked again because connectSocketAsync can clear the shared socket from
                    // another thread.
                    if (RamState.socket != null) {
                        this.outputStream = RamState.socket.getOutputStream();
                        this.streamSocket = RamState.socket;
                        return this.outputStream;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    this.outputStream = null;
                }
            }
        }

        return null;
    }

    @Override
    public void disconnect() {
        this.close();
    }

    @Override
    public void finish() {
        // Only resets the support types. Unlike disconnect, it leaves the stream and the socket
        // open.
        this.resetSupportTypes();
    }

    @Override
    protected InputStream openInputStream() {
        // No input stream is offered, so nothing is read back from the printer through this class.
        return null;
    }

    @Override
    protected void onPrintStart() {
        super.onPrintStart();
    }

    @Override
    protected void onPrintEnd() {
        super.onPrintEnd();
    }

    /**
     * connect blocks, so it runs on a new thread that reads the shared socket once at start. On
     * any failure, including a null socket, that socket is closed and the shared reference is
     * cleared.
     */
    protected void connectSocketAsync() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket socket = RamState.socket;
                try {
                    socket.connect();
                } catch (Exception e) {
                    Logger.log("connect fail");
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                    RamState.socket = null;
                    e.printStackTrace();
                }

            }
        })).start();
    }

    static {
        // Read from resources at class load, which needs ManagerApp's instance. All instances
        // share this name.
        NAME = ManagerApp.getInstance().getString(R.string.printer_name_bluetooth);
    }
}
