package cn.valririo.www.hardware.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import app.log.Logger;

/**
 * A receipt or kitchen printer on the network, printing ESC/POS on TCP port 9100. The stream is
 * opened when a template is printed (getOutputStream) and closed again with close().
 * connect(ip) only checks that the printer answers and sets the connected flag.
 */
public class NetworkPrinter extends CountablePrinter {

    public static final int PORT = 9100;

    protected String ip = "";

    protected Socket socket;

    protected InetSocketAddress socketAddress;

    protected OutputStream outputStream;

    protected InputStream inputStream;

    protected volatile boolean connected;

    public NetworkPrinter(long waitTimeout) {
        this.waitTimeout = (int) waitTimeout;
        this.printerType = 1;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip == null ? "" : ip;
    }

    /** Checks on a background thread whether the printer answers; sets connected. */
    protected void connect(final String ip) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket probe = new Socket()) {
                    probe.connect(new InetSocketAddress(ip, PORT), 10000);
                    connected = true;
                } catch (IOException e) {
                    connected = false;
                }
            }
        }, "PrinterProbe").start();
    }

    /** Opens the connection now (blocking); false when the printer does not answer. */
    protected synchronized boolean openSocket() {
        if (socket != null && socket.isConnected() && !socket.isClosed() && outputStream != null) {
            return true;
        }
        close();
        if (ip == null || ip.isEmpty()) {
            return false;
        }
        try {
            Socket s = new Socket();
            socketAddress = new InetSocketAddress(ip, PORT);
            s.setKeepAlive(true);
            s.connect(socketAddress, 10000);
            socket = s;
            outputStream = s.getOutputStream();
            inputStream = s.getInputStream();
            connected = true;
            changeDeviceType(1);
            return true;
        } catch (IOException e) {
            Logger.printChunked("network printer " + ip + " not reachable: " + e.getMessage());
            connected = false;
            changeDeviceType(4);
            close();
            return false;
        }
    }

    /** The socket's stream, connecting first if needed; null when the printer is unreachable. */
    protected synchronized OutputStream getOutputStream() {
        if (!openSocket()) {
            return null;
        }
        return outputStream;
    }

    @Override
    protected OutputStream openOutputStream() {
        return getOutputStream();
    }

    @Override
    protected InputStream openInputStream() {
        if (inputStream == null) {
            openSocket();
        }
        return inputStream;
    }

    @Override
    protected boolean tryOpen() {
        return openOutputStream() != null;
    }

    @Override
    protected boolean isConnected() {
        return connected || (socket != null && socket.isConnected() && !socket.isClosed());
    }

    /** Closes the streams and the socket. */
    public synchronized void close() {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException ignored) {
            }
            outputStream = null;
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
            inputStream = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }

    @Override
    public void disconnect() {
        close();
        connected = false;
    }

    @Override
    public String getName() {
        return "NetPrinter " + ip;
    }
}
