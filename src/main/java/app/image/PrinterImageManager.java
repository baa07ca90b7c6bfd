package app.image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.log.Logger;

/**
 * Downloads the images that receipts print (store logo, QR codes) to local files, so that the
 * printers can use them without network. Runs on the caller's thread.
 */
public final class PrinterImageManager {

    private static final int TIMEOUT_MS = 15000;

    private PrinterImageManager() {
    }

    /**
     * Fetches url into the file at path (written to a ".tmp" file first and renamed when complete).
     *
     * @return whether the file is now there
     */
    public static boolean download(String url, String path) {
        File target = new File(path);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File tmp = new File(path + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Logger.error("PrinterImageManager", "download " + url + " -> HTTP " + code);
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            if (target.exists()) {
                target.delete();
            }
            return tmp.renameTo(target);
        } catch (IOException e) {
            Logger.error("PrinterImageManager", "download " + url + " failed: " + e.getMessage());
            tmp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
