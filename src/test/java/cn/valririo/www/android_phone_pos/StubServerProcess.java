package cn.valririo.www.android_phone_pos;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.util.Properties;

/**
 * Starts stubs/server (compiled with the tests) as its own process on the port that the app's
 * setting, assets/option.properties, names, unless a server answers there already. It stops with
 * the test class's JVM, which waits until it is gone.
 */
public final class StubServerProcess {

    private static Process process;

    private StubServerProcess() {
    }

    public static synchronized int ensure() throws Exception {
        Properties options = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/option.properties")) {
            options.load(in);
        }
        int port = new URL(options.getProperty("COMPANY_URL")).getPort();
        if (answers(port)) {
            return port;
        }
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                new File("target/test-classes").getAbsolutePath(), "StubServer", String.valueOf(port),
                "stubs/server/data.json")
                .redirectErrorStream(true).redirectOutput(new File("target/server.log")).start();
        // stopped before this JVM ends: the next test class's JVM must not find it still answering, data and all
        Runtime.getRuntime().addShutdownHook(new Thread(() -> process.destroyForcibly().onExit().join()));
        for (int i = 0; i < 300 && !answers(port); i++) {
            Thread.sleep(100);
        }
        return port;
    }

    private static boolean answers(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
