/*
 * Fetches the store's face database over HTTP into the app's files and hands that file to the USB
 * compute stick. A volatile flag guards against overlapping runs. updateFaceDb sets the flag and
 * runs download on the CPU pool. It then passes the file to UsbRodsManager. The shown exit paths
 * clear the flag again: no file, the success or error callback, or a thrown exception.
 */
package cn.valririo.www.http.faceDetect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.log.Logger;
import app.net.ThreadPools;
import calc.usb.UsbRodsManager;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.ApiUrls;
import cn.valririo.www.vo.ai.AiRespondData;

/**
 * Face recognition on the USB compute stick (face platform 3). The store's face database is
 * downloaded from the AI tools server (face/db/{account}) into the app's files and sent to the
 * stick; recognition requests are refused while that update runs (isFaceDbUpdating).
 */
public final class ValririoCalculateRodsFaceApi {

    /**
     * It is volatile so that a clear made on the pool thread is seen by callers on other threads.
     */
    private static volatile boolean faceDbUpdating;

    private ValririoCalculateRodsFaceApi() {
    }

    public static boolean isFaceDbUpdating() {
        return faceDbUpdating;
    }

    /** Downloads the face database and loads it into the stick, on a pool thread. */
    public static void updateFaceDb() {
        // A call made while an update is running returns at once.
        if (faceDbUpdating) {
            return;
        }
        faceDbUpdating = true;
        ThreadPools.getCpuPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = download();
                    // Null means there is no account, no folder, or a reply other than 200. No
                    // callback will follow, so the flag is cleared here.
                    if (file == null) {
                        faceDbUpdating = false;
                        return;
                    }
                    // The flag is cleared only in the callback, so it stays set while the stick
                    // loads the file as well as during the download.
                    UsbRodsManager.getInstance().updateFaceDb(file, new UsbRodsManager.ResultCallback() {
                        @Override
                        public void success(AiRespondData data) {
                            Logger.printChunked("face db loaded into the compute stick");
                            faceDbUpdating = false;
                        }

                        @Override
                        public void error(String msg) {
                            Logger.printChunked("face db update failed: " + msg);
                            faceDbUpdating = false;
                        }
                    });
                } catch (Exception e) {
                    Logger.logException(e);
                    faceDbUpdating = false;
                }
            }
        });
    }

    private static File download() throws Exception {
        // Without a logged-in account there is no account name to build the URL from.
        if (RamState.account == null) {
            return null;
        }
        File dir = new File(ManagerApp.getInstance().getFilesDir(), "face");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // Each download overwrites the same file.
        File target = new File(dir, "face_db.bin");
        URL url = new URL(ApiUrls.concatUrl(ApiUrls.AiToolsUrl, "face/db/" + RamState.account.getAccount()));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // The connect timeout is 15 s and the read timeout is 60 s, which allows for a large
        // database body.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(60000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.printChunked("face db download answered " + connection.getResponseCode());
                return null;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            // Runs on every path, including a non-200 reply and a stream failure, so the
            // connection is always released.
            connection.disconnect();
        }
        return target;
    }
}
