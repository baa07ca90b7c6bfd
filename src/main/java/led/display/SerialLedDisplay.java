/*
 * Drives a customer display over a serial port as a single shared instance. getInstance creates it
 * once, opens the port at the stored path and keeps the port's output stream. sendCommand turns a
 * command name into a short control sequence and writes its bytes to that stream. release closes
 * the port and drops the instance, so the next getInstance opens the port again. If the open
 * fails, the instance is cleared and later commands are ignored.
 */
package led.display;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import android_serialport_api.SerialPort;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import app.log.Logger;
import cn.valririo.www.app.ManagerApp;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 串口客显
 */

public class SerialLedDisplay implements LedDisplay {
    protected static String portPath = "/dev/ttyLedDisplays";
    private SerialPort serialPort = null;
    private OutputStream outputStream;
    private static SerialLedDisplay instance = null;
    private Context context;

    protected SerialLedDisplay() {

    }

    /**
     * The path is stored on every call but only takes effect when no instance exists yet, on first
     * use or after release; a second call with another path still returns the display already
     * opened.
     */
    public static synchronized LedDisplay getInstance(String path) {
        portPath = path;
        if (instance == null) {
            Logger.printChunked("SerialLedDsp getInstance");
            instance = new SerialLedDisplay();
            instance.init(true);
        }

        return instance;
    }

    private synchronized void writeToPort(String strWrite) {

        System.out.println("FFFFF strWrite = " + strWrite);

        // Writes are skipped while the port or its stream is not open; write errors are printed,
        // not thrown, so the caller never sees a failed send.
        if (serialPort == null || outputStream == null) {
            return;
        }
        try {
            outputStream.write(strWrite.getBytes());
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    private StringBuffer buffer;

    @Override
    public void sendCommand(String argsType, String argsNum, String light) {
        // Checks the static instance, so after release or a failed open every command is ignored.
        if (instance == null) {
            return;
        }

        // An argsType other than the four handled below leaves the buffer empty, so an empty
        // string is written.
        buffer = new StringBuffer(10);
        if (argsType.equals("init")) {
            // ESC + "@"
            buffer.append((char) 0x1b).append((char) 0x40);
        }
        else if (argsType.equals("cls")) {
            buffer.append((char) 0x0c);
        }
        else if (argsType.equals("num")) {
            // ESC + "Q" + "A" + argsNum + CR
            buffer.append((char) 0x1b).append((char) 0x51).append((char) 0x41).append(argsNum).append((char) 0x0d);
        }
        else if (argsType.equals("light")) {
            // The light argument is appended as text after ESC, so the caller supplies the rest of
            // that sequence.
            buffer.append((char) 0x1b).append(light);
        }

        writeToPort(buffer.toString());
    }

    @Override
    public void release() {
        closeSerialPort();
        instance = null;
    }

    public synchronized void closeSerialPort() {
        if (serialPort != null) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                outputStream = null;
            }
            try {
                serialPort.close();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            serialPort = null;
        }
    }

    public synchronized void openSerialPort() {
        if (serialPort == null) {
            Logger.printChunked("SerialLedDsp getSerialPort = " + portPath);
            File file = new File(portPath);
            if (file.exists() && file.canWrite()) {
                Logger.printChunked("SerialLedDsp getSerialPort 222");

                try {

                    // Opened at 2400 baud with flags 0; either exception leaves serialPort null
                    // and shows a toast, whose text needs the context that init sets first.
                    serialPort = new SerialPort(new File(portPath), 2400, 0);

                }
                catch (SecurityException e) {
                    showErrorToast(context.getString(R.string.led_can_not_connect));
                    e.printStackTrace();
                }
                catch (IOException e) {
                    showErrorToast(context.getString(R.string.led_can_not_connect));
                    e.printStackTrace();
                }
            }

        }

        Logger.printChunked("SerialLedDsp mSerialPort = " + serialPort);

        if (outputStream == null && serialPort != null) {
            outputStream = serialPort.getOutputStream();
        }
        else {
            // Reached when there is no port or a stream is already held; the shared reference is
            // cleared, so sendCommand returns early and the next getInstance builds a new object.
            instance = null;
        }

        Logger.printChunked("SerialLedDsp instance = " + instance);
    }

    public void init(boolean reopen) {
        // context must be set before openSerialPort, because the error path reads its string
        // resources from it.
        context = ManagerApp.getInstance();

        openSerialPort();
    }

    protected void showErrorToast(String msg) {
        // Posted to the app handler so the toast is built and shown on that handler's thread, not
        // on the caller's.
        ManagerApp.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                showToast(msg, Toast.LENGTH_LONG);
            }
        });
    }

    protected void showToast(String msg, int lengthLong) {
        if (context != null) {
            Toast toast = new Toast(context);
            View layout = View.inflate(context, R.layout.toast, null);

            TextView textView = (TextView) layout.findViewById(R.id.msg);
            textView.setText(msg);
            toast.setView(layout);
            toast.setDuration(lengthLong);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        }
    }
}
