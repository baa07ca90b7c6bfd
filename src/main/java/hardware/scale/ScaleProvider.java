package hardware.scale;

import android_serialport_api.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.cart.SettingsStore;
import app.log.Logger;
import cn.valririo.www.app.AppSettings;
import scale.event.ScaleEventSender;

/**
 * Gives the screens the electronic scale of the shop: a scale on a serial port (AppSettings
 * .scalePort, baud rate from the settings) when the scale is switched on, else none.
 * <p>
 * The serial scale streams text lines such as "ST,GS,+  1.234kg" or "US,NT,-0.020 kg": the
 * number is the net weight (grams are turned into kilograms), "ST" marks a stable reading. Each
 * reading is posted as a ScaleEvent of type 1; opening the port posts type 2 with status 0, or
 * -1 when the port cannot be opened.
 */
public final class ScaleProvider {

    /** The baud rates the settings offer, by index. */
    public static final int[] BAUD_RATES = {9600, 19200, 4800, 2400, 38400, 57600, 115200};

    private static SerialScale serialScale;

    private ScaleProvider() {
    }

    /** The scale's event sender, or null when no scale is switched on. */
    public static synchronized ScaleEventSender getScaleSender() {
        if (!AppSettings.scaleEnabled || !SettingsStore.isScaleEnabled()) {
            return null;
        }
        String port = AppSettings.scalePort;
        if (port == null || port.isEmpty()) {
            return null;
        }
        if (serialScale == null || !port.equals(serialScale.portPath)) {
            if (serialScale != null) {
                serialScale.close();
            }
            int index = SettingsStore.getScaleBaudRateIndex();
            int baud = index >= 0 && index < BAUD_RATES.length ? BAUD_RATES[index] : BAUD_RATES[0];
            serialScale = new SerialScale(port, baud);
        }
        return serialScale;
    }

    /** Closes the scale's port. */
    public static synchronized void release() {
        if (serialScale != null) {
            serialScale.close();
            serialScale = null;
        }
    }

    /** Reads "<number> kg|g" out of one line of the scale; null when there is none. */
    static BigDecimal parseWeight(String line) {
        Matcher m = WEIGHT.matcher(line);
        if (!m.find()) {
            return null;
        }
        BigDecimal value = new BigDecimal(m.group(1).replace(" ", "").replace("+", ""));
        String unit = m.group(2);
        if (unit != null && unit.equalsIgnoreCase("g")) {
            value = value.movePointLeft(3);
        }
        return value;
    }

    private static final Pattern WEIGHT = Pattern.compile("([+-]?\\s*\\d+(?:\\.\\d+)?)\\s*(kg|g)?", Pattern.CASE_INSENSITIVE);

    static final class SerialScale extends ScaleEventSender {
        final String portPath;
        private final int baudRate;
        private SerialPort port;
        private Thread reader;

        SerialScale(String portPath, int baudRate) {
            this.portPath = portPath;
            this.baudRate = baudRate;
        }

        /** (Re)opens the port and starts reading; posts the connection status. */
        @Override
        public synchronized void resetScale() {
            close();
            try {
                port = new SerialPort(new File(portPath), baudRate, 0);
            } catch (IOException | SecurityException e) {
                Logger.printChunked("scale port " + portPath + " not opened: " + e.getMessage());
                port = null;
                sendStatus(-1);
                return;
            }
            sendStatus(0);
            final InputStream in = port.getInputStream();
            reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    readLoop(in);
                }
            }, "ScaleReader");
            reader.setDaemon(true);
            reader.start();
        }

        private void readLoop(InputStream in) {
            StringBuilder line = new StringBuilder();
            byte[] buf = new byte[64];
            try {
                int n;
                while (!Thread.currentThread().isInterrupted() && (n = in.read(buf)) != -1) {
                    for (int i = 0; i < n; i++) {
                        char c = (char) (buf[i] & 0xff);
                        if (c == '\r' || c == '\n') {
                            handleLine(line.toString());
                            line.setLength(0);
                        } else if (line.length() < 128) {
                            line.append(c);
                        }
                    }
                }
            } catch (IOException e) {
                Logger.printChunked("scale read stopped: " + e.getMessage());
            }
        }

        private void handleLine(String line) {
            String text = line.trim();
            if (text.isEmpty()) {
                return;
            }
            BigDecimal weight = parseWeight(text);
            if (weight == null) {
                return;
            }
            int status = text.toUpperCase().startsWith("ST") ? 1 : 0;
            sendWeight(weight, null, status);
        }

        synchronized void close() {
            if (reader != null) {
                reader.interrupt();
                reader = null;
            }
            if (port != null) {
                port.close();
                port = null;
            }
        }
    }
}
