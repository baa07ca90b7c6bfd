package hardware.device;

import android_serialport_api.SerialPort;

import java.io.IOException;
import java.io.InputStream;

import app.log.Logger;
import cn.valririo.www.hardware.serialport.SerialPortHolder;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;

/**
 * Card reader on a serial port (ID/IC readers that send the card number as text followed by CR or
 * LF). Each number read is posted on the bus as an InputEvent of type {@link InputEvent#TYPE_IC}.
 * When the port cannot be opened the reader stays closed and nothing is posted.
 */
public class SerialReader {

    /** Device file of the reader. */
    public static String portPath = "/dev/ttyS1";

    public static int baudRate = 9600;

    private static SerialReader instance;

    private final SerialPortHolder holder = new SerialPortHolder();

    private volatile boolean reading;

    private Thread readThread;

    public static synchronized SerialReader getInstance() {
        if (instance == null) {
            instance = new SerialReader();
        }
        return instance;
    }

    public synchronized void open() {
        if (reading) {
            return;
        }
        final SerialPort port;
        try {
            port = holder.openPort(portPath, baudRate);
        } catch (Exception e) {
            Logger.printChunked("SerialReader cannot open " + portPath + ": " + e.getMessage());
            return;
        }
        reading = true;
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop(port.getInputStream());
            }
        }, "SerialReader");
        readThread.setDaemon(true);
        readThread.start();
    }

    private void readLoop(InputStream in) {
        StringBuilder line = new StringBuilder();
        byte[] buffer = new byte[64];
        while (reading) {
            int n;
            try {
                n = in.read(buffer);
            } catch (IOException e) {
                break;
            }
            if (n < 0) {
                break;
            }
            for (int i = 0; i < n; i++) {
                char c = (char) (buffer[i] & 0xff);
                if (c == '\r' || c == '\n') {
                    post(line.toString());
                    line.setLength(0);
                } else {
                    line.append(c);
                }
            }
        }
    }

    private void post(String data) {
        String cardNo = data.replace(" ", "").trim().toUpperCase();
        if (cardNo.isEmpty()) {
            return;
        }
        InputEvent event = new InputEvent();
        event.setType(InputEvent.TYPE_IC);
        event.setData(cardNo);
        BusProvider.getInstance().post(event);
    }

    public synchronized void close() {
        reading = false;
        holder.closePort();
        readThread = null;
    }
}
