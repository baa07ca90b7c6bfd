/*
 * Finds hosts that accept a TCP connection on one port across this device's /24 subnet. startScan
 * spawns a daemon thread that runs scan, and scan hands the 254 candidate addresses to a 32-thread
 * pool. Each task probes one address with answers and adds a hit to a shared synchronized sorted
 * set. That set is logged and passed to the callback once the pool drains or 30 seconds pass; the
 * port is fixed when the scanner is built.
 */
package cn.valririo.www.service.hostscan;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.cart.SettingsStore;
import app.log.Logger;
import app.util.DeviceUtil;
import cn.valririo.www.service.hang.ServerConfig;

/**
 * Looks for the hang-order host on the local network: every address of this device's /24 subnet
 * is tried on the host port (the saved hang port, else ServerConfig.port) with a short connect
 * timeout. The hosts that answer are reported as entries "hostName, ip"; none gives onNotFound.
 * The callback runs on the scanner's thread.
 */
public class HostScanner {

    public interface ScanCallback {
        void onFound(Set<String> ip, String hostName, int port);

        void onNotFound(String hostName, int port);
    }

    public static final String DEFAULT_HOST_NAME = "HangHost";

    private static final int CONNECT_TIMEOUT_MS = 300;

    private final ScanCallback callback;

    private final String hostName;

    private final int port;

    public HostScanner(ScanCallback callback) {
        this(callback, DEFAULT_HOST_NAME, defaultPort());
    }

    public HostScanner(ScanCallback callback, String hostName, int port) {
        this.callback = callback;
        this.hostName = hostName;
        this.port = port;
    }

    /**
     * The one-argument constructor reads this once per scanner. Saved text " 8080 " gives 8080,
     * while null, blank or non-numeric text such as "80a" gives ServerConfig.port.
     */
    private static int defaultPort() {
        String saved = SettingsStore.getHangPort();
        if (saved != null && !saved.trim().isEmpty()) {
            try {
                return Integer.parseInt(saved.trim());
            } catch (NumberFormatException ignored) {
                // falls back to the default port
            }
        }
        return ServerConfig.port;
    }

    /** Scans on a background thread. */
    public void startScan() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                scan();
            }
        }, "HostScanner");
        t.setDaemon(true);
        t.start();
    }

    private void scan() {
        String local = DeviceUtil.getLocalIpAddress();
        final Set<String> found = Collections.synchronizedSet(new TreeSet<String>());
        if (local != null && local.lastIndexOf('.') > 0) {
            String prefix = local.substring(0, local.lastIndexOf('.') + 1);
            // The 254 tasks on 32 threads run in about 8 rounds, each connect waiting at most 300
            // ms, well inside the 30 second wait below.
            ExecutorService pool = Executors.newFixedThreadPool(32);
            for (int i = 1; i < 255; i++) {
                final String ip = prefix + i;
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (answers(ip)) {
                            found.add(hostName + ", " + ip);
                        }
                    }
                });
            }
            pool.shutdown();
            try {
                pool.awaitTermination(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Logger.printChunked("HostScanner " + hostName + ":" + port + " found " + found);
        if (callback == null) {
            return;
        }
        if (found.isEmpty()) {
            callback.onNotFound(hostName, port);
        } else {
            // The callback gets its own plain TreeSet copy, not the synchronized set the pool
            // threads wrote to.
            callback.onFound(new TreeSet<>(found), hostName, port);
        }
    }

    private boolean answers(String ip) {
        // Any IOException, including a timeout or a refused connection, counts as no answer, and
        // try-with-resources closes the socket either way.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
