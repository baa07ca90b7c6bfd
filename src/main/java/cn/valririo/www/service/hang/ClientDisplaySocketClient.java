/*
 * Sends display events to a socket server, one event per TCP connection, on a background daemon
 * thread. Any thread queues events through the static offer method. The worker polls the shared
 * queue, then for each event it connects, writes a length prefix and the UTF-8 JSON, and waits for
 * a "success" reply. The constructor reads the host from settings and start reads the port. start
 * opens a fresh queue before launching the worker, and stop nulls the queue and ends the loop.
 */
package cn.valririo.www.service.hang;

import android.content.Context;
import android.os.SystemClock;

import app.cart.SettingsStore;
import app.log.Logger;
import app.util.ByteUtil;
import app.util.DeviceUtil;
import app.json.JsonHelper;
import app.util.StringUtil;

import cn.valririo.www.otto.ClientDisplayEvent;

import com.google.gson.Gson;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 描述：客显Socket通信实现
 */

public class ClientDisplaySocketClient implements ClientDisplayService, Runnable {
    /**
     * Static, so every instance and caller shares one queue. start replaces it, which discards
     * anything offered earlier, and stop sets it to null.
     */
    private static Queue<ClientDisplayEvent> eventQueue = new ConcurrentLinkedQueue<>();
    /**
     * Public and static. It is set by each constructor call, and start checks it.
     */
    public static String socketHost;
    private int port;
    private final Gson gson;
    /**
     * Condition for the worker loop. It is cleared by stop, or by start when the host is rejected.
     */
    private boolean running;
    private Socket socket;
    private OutputStream outputStream;
    private InputStream inputStream;
    private DataInputStream dataInputStream;

    public ClientDisplaySocketClient(Context context) {
        gson = JsonHelper.getGson();
        running = true;
        outputStream = null;
        inputStream = null;
        dataInputStream = null;
        socketHost = SettingsStore.getClientDisplayHost();
    }

    /**
     * Events offered while the queue is null (before the first start, or after stop) are silently
     * dropped.
     */
    public static void offerClientDisplayEvent(ClientDisplayEvent event) {
        Logger.debug("TTTTTTTT offerClientDisplayEvent");
        Queue<ClientDisplayEvent> queue = eventQueue;
        if (queue != null) {
            queue.offer(event);
        }
    }

    /**
     * readUTF expects a two-byte length followed by modified UTF-8, and blocks for at most the
     * 10-second socket timeout. Any reply other than "success" throws, so run keeps the event and
     * sends it again.
     */
    private void readAckData() throws IOException {
        Logger.debug("readAckData start");
        // If the socket is already closed or shut down, the method returns without reading and the
        // send counts as acknowledged.
        if (!socket.isClosed() && socket.isConnected() && !socket.isOutputShutdown()) {
            inputStream = socket.getInputStream();
            dataInputStream = new DataInputStream(inputStream);
            String ackData = dataInputStream.readUTF();
            Logger.debug("ackData = " + ackData);
            if (ackData.equals("success")) {
                Logger.debug("readAckData ok");
            } else {
                throw new SocketException("反馈数据出错！");
            }
        }
    }

    /**
     * Called only from the worker thread, and only after run has connected the socket. The lock is
     * on this instance.
     */
    private synchronized void writeShowData(ClientDisplayEvent event) throws IOException {
        String message = "ClientDisplayClientFun writeShowData socket isClosed = " + socket.isClosed() + ", isConnected = " + socket.isConnected() + ", isOutputShutdown = " + socket.isOutputShutdown();
        Logger.debug(message);
        if (!socket.isClosed() && socket.isConnected() && !socket.isOutputShutdown()) {
            outputStream = socket.getOutputStream();
            String hangEventJson = gson.toJson(event);
            message = "ClientDisplayClientFun writeShowData = " + hangEventJson;
            Logger.debug(message);
            // The prefix counts bytes, not characters: a 3-character Chinese string encodes as 9
            // bytes.
            byte[] hangEventJsonBytes = hangEventJson.getBytes("UTF-8");
            // length prefix followed by the JSON payload
            outputStream.write(ByteUtil.intToBytes(hangEventJsonBytes.length));
            outputStream.write(hangEventJsonBytes);
            outputStream.flush();
            message = "ClientDisplayClientFun writeShowData write!";
            Logger.debug(message);
        } else {
            message = "ClientDisplayClientFun writeShowData error";
            Logger.debug(message);
        }
    }

    @Override
    public void run() {
        // While false, the previously polled event is held and resent instead of taking a new one
        // from the queue.
        boolean poll = true;
        ClientDisplayEvent clientDisplayEvent = null;

        while (running) {
            Queue<ClientDisplayEvent> queue = eventQueue;
            // A held event is retried only while the queue is non-empty. If the queue drains, the
            // worker sleeps and the held event waits for the next offer.
            if (queue == null || queue.isEmpty()) {
                SystemClock.sleep(100L);
            } else {
                if (poll) {
                    clientDisplayEvent = queue.poll();
                    Logger.debug("TTTTTTTT clientDisplayEvents.poll");
                    poll = false;
                }

                if (clientDisplayEvent != null) {
                    try {
                        int i = 5;

                        // Each attempt closes the previous connection first, so every event uses a
                        // new socket.
                        for (InetSocketAddress address; i > 0; --i) {
                            if (socket != null) {
                                try {
                                    socket.close();
                                } catch (IOException closeException) {
                                    Logger.error(closeException);
                                }
                            }
                            if ((socket = new Socket()) != null) {
                                address = new InetSocketAddress(socketHost, port);
                                // Connecting and each later read both time out after 10 seconds,
                                // and a timeout ends up in the generic exception handler.
                                socket.connect(address, 10000);
                                socket.setSoTimeout(10000);
                                socket.setTcpNoDelay(true);
                                outputStream = socket.getOutputStream();
                                inputStream = socket.getInputStream();
                                dataInputStream = new DataInputStream(inputStream);
                                writeShowData(clientDisplayEvent);
                                Logger.debug("TTTTTTTT writeShowData end");
                                readAckData();
                                Logger.debug("TTTTTTTT readAckData end");
                                // The flag is reset only after the acknowledgement has been read,
                                // so the next loop takes a new event.
                                poll = true;
                                break;
                            }

                            try {
                                Thread.sleep(20L);
                            } catch (InterruptedException interruptedException) {
                                interruptedException.printStackTrace();
                            }
                        }

                        if (socket == null) {
                            throw new SocketException("本机连接出错");
                        }
                    } catch (SocketException socketException) {
                        Logger.error(socketException);
                    } catch (Exception exception) {
                        Logger.error(exception);
                    } catch (OutOfMemoryError outOfMemoryError) {
                        Logger.debug(outOfMemoryError);
                    }

                    // Pause of 100 ms after each event, whether it succeeded or failed.
                    SystemClock.sleep(100L);
                }
            }
        }

        // Runs once the loop ends, closing the last connection's streams and socket.
        try {
            if (outputStream != null) {
                outputStream.close();
            }

            if (inputStream != null) {
                inputStream.close();
            }

            if (socket != null) {
                socket.close();
            }
        } catch (IOException ioException) {
            Logger.error(ioException);
        }

    }

    @Override
    public void start() {
        String message = "TTTTTTTT ClientDisplayClientFun, SOCKET_DOMAIN = " + socketHost;
        Logger.debug(message);
        // For a null, empty or invalid host, no thread starts and running is cleared.
        if (socketHost != null && !socketHost.equals("") && DeviceUtil.isValidHost(socketHost)) {
            Logger.debug("TTTTTTTT ClientDisplayClientFun start");
            eventQueue = new ConcurrentLinkedQueue<>();
            String host = SettingsStore.getClientDisplayPort();
            // An empty port setting gives 9602. A non-numeric setting throws NumberFormatException
            // on the caller's thread before the worker starts.
            port = Integer.parseInt(StringUtil.isNullOrEmpty(host) ? "9602" : host);
            message = "TTTTTTTT ClientDisplayClientFun, SOCKET_PORT = " + port;
            Logger.debug(message);
            Thread thread = new Thread(this);
            // As a daemon, the worker does not keep the process alive.
            thread.setDaemon(true);
            thread.start();
        } else {
            running = false;
        }

    }

    @Override
    public void stop() {
        // Nulling the queue makes further offers no-ops. Closing the socket also breaks a blocked
        // connect or read in the worker.
        eventQueue = null;
        running = false;
        if (socket != null && !socket.isClosed()) {
            try {
                socket.close();
            } catch (IOException ioException) {
                Logger.error(ioException);
            }
        }

    }

}
