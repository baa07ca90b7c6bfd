/*
 * Copies app files into the log directory under device-tagged names, then uploads that directory's
 * files to a log endpoint on a background pool. The backup methods and the uploader meet only in
 * that shared directory, so backed-up databases and preferences are uploaded alongside crash logs.
 * uploadLogs starts a pass on the IO pool; each file is sent through uploadLogFile, which builds a
 * MultipartUploader and reads the JSON reply. The static uploadState, guarded by the class lock,
 * lets resumeUpload ask a running pass to stop early and restart with a fresh directory listing.
 */
package app.upload;

import android.os.Build;

import app.util.DeviceUtil;
import app.log.Logger;
import cn.valririo.www.http.ApiUrls;
import app.net.ThreadPools;
import app.cart.CompressConfig;
import app.cart.NetworkUtil;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.channels.FileChannel;
import java.util.Hashtable;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class LogUploader {
    // 0 = idle, 1 = uploading, 2 = uploading and another pass was requested
    private static volatile int uploadState;

    public static final void backupDatabase() {
        // The parent of the files dir is the app's data directory, where the database folder
        // lives.
        backupFile(ManagerApp.getInstance().getFilesDir().getParentFile().getPath() + "/databases/ValririoNew.db");
    }

    /**
     * Copies the file into the log directory, and only when that directory is writable and the
     * source exists. Every exception is printed and swallowed, so callers get no failure signal.
     */
    public static void backupFile(String currentFilePath) {
        try {
            String fileEnd = ".db";
            File sd = new File(CompressConfig.logDir);
            if (sd.canWrite()) {
                StringBuilder sb = new StringBuilder(64);
                sb.append(RamState.account.getAccount());
                sb.append("-").append(AppSettings.appName);
                sb.append("-").append(Build.MODEL);
                sb.append("-").append(Build.VERSION.SDK_INT);
                sb.append("-").append(Build.VERSION.RELEASE);

                // Dots become dashes before the suffix is added, so the suffix keeps its own dots.
                // For example, a model of "Pixel 5" and a release of "11.0" end up as "Pixel5" and
                // "11-0".
                String backupDBPath = sb.toString().replace(" ", "").replace(".", "-");

                Logger.printChunked("sd = " + sd);
                Logger.printChunked("filePath = " + currentFilePath);
                Logger.printChunked("currentFilePath = " + currentFilePath);
                File currentFile = new File(currentFilePath);
                // A ".db" source gets a plain ".db" suffix and a ".xml" source gets ".xml". Any
                // other source appends "-" plus its full name, so "a.log" becomes
                // "<prefix>-a.log".
                if (!currentFilePath.endsWith(".db")) {
                    if (currentFilePath.endsWith(".xml")) {
                        fileEnd = ".xml";
                    } else {
                        Logger.printChunked("fileName = " + currentFile.getName());
                        fileEnd = "-" + currentFile.getName();
                    }
                }
                File backupFile = new File(sd, backupDBPath + fileEnd);

                Logger.printChunked("currentFile = " + currentFile.getAbsolutePath());
                Logger.printChunked("backupFile = " + backupFile.getAbsolutePath());

                if (currentFile.exists()) {
                    Logger.printChunked("currentFile.exists");
                    FileInputStream fis = new FileInputStream(currentFile);
                    FileOutputStream fos = null;
                    try {
                        FileChannel src = fis.getChannel();
                        fos = new FileOutputStream(backupFile);
                        FileChannel dst = fos.getChannel();
                        // FileOutputStream truncates an existing backup, so a repeated backup of
                        // the same source replaces the earlier copy rather than appending to it.
                        dst.transferFrom(src, 0L, src.size());
                        src.close();
                        dst.close();
                    } finally {
                        // The nested finally still closes the output stream if closing the input
                        // stream throws.
                        try {
                            fis.close();
                        } finally {
                            if (fos != null) {
                                fos.close();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void backupDirectory() {
        File dir = new File(CompressConfig.backupDir);
        if ((dir.exists()) && (dir.isDirectory())) {
            for (File f : dir.listFiles()) {
                backupFile(f.getAbsolutePath());
            }
        }
    }

    public static final void backupPreferences() {
        backupFile(ManagerApp.getInstance().getFilesDir().getParentFile().getPath() + "/shared_prefs/valririo.options.xml");
    }

    /**
     * Returns true only when the server's JSON reply has status "success". A path without "/", a
     * reply without status (getString throws), and any network or parse error all end as false, so
     * the caller treats them alike and retries.
     */
    private static boolean uploadLogFile(String logFile) {
        try {
            Logger.printChunked("FFFFF ManagerLog logFile = " + logFile);

            int index = logFile.lastIndexOf("/");
            if (index == -1) {
                return false;
            }

            Hashtable params = new Hashtable();
            params.put("versionNumber", DeviceUtil.getVersionName());
            // Any software value other than the two matched ones falls back to the phone-pos
            // client type.
            params.put("clientType", ManagerApp.software.equalsIgnoreCase("pad-pos-new") ? "android-pad-pos-new" : ManagerApp.software.equalsIgnoreCase("phone-queue-new") ? "android-phone-queue-new" : "android-phone-pos-new");
            params.put("fileType", "0");
            params.put("account", RamState.account.getAccount());
            params.put("password", RamState.account.getPassword());

            String fileName = logFile.substring(index + 1);

            // "/logs/crash.log" gives the file name "crash.txt" and the form field name "crash".
            // String.replace changes every ".log" in the name, not just the ending.
            if (fileName.endsWith(".log")) {
                fileName = fileName.replace(".log", ".txt");
            }

            byte[] response = new MultipartUploader(ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "pos/v1/Log/SendFile"), params, fileName.replace(".txt", ""), fileName, "text", logFile).post();

            String respondString = new String(response);

            JSONObject respondJ = new JSONObject(respondString);
            String status = respondJ.getString("status");
            Logger.printChunked("httpUploadImg end, respondJ = " + respondJ);
            if ((status != null) && (status.equals("success"))) {
                Logger.printChunked("FFFFF ManagerLog ok");

                return true;
            }
        } catch (ConnectTimeoutException e) {
            Logger.logException(e);
        } catch (SocketTimeoutException e) {
            Logger.logException(e);
        } catch (IOException e) {
            Logger.logException(e);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    /**
     * When idle, starts a pass now. While a pass is running, state 2 makes it stop after the
     * current file and start again, which picks up newly added files. If state is already 2, the
     * call changes nothing.
     */
    public static final synchronized void resumeUpload() {
        if (uploadState == 0) {
            uploadLogs();
        } else if (uploadState == 1) {
            uploadState = 2;
        }
    }

    /**
     * Returns without touching uploadState when the directory is missing, empty or offline. A
     * later resumeUpload can therefore start a pass again.
     */
    public static synchronized void uploadLogs() {
        Logger.printChunked("XXXXXX uploadLogs start");
        File dir = new File(CompressConfig.logDir);
        if ((dir.exists()) && (dir.isDirectory())) {
            final File[] crashFiles = dir.listFiles();
            Logger.printChunked("XXXXXX uploadLogs crashFiles = " + crashFiles.length);
            if (crashFiles.length == 0) {
                return;
            }

            if (!NetworkUtil.isNetworkAvailable()) {
                Logger.printChunked("XXXXXX uploadLogs no net");
                return;
            }

            // State is set under the lock before the task is queued, so a resumeUpload that
            // arrives before the worker starts still sees a running pass.
            uploadState = 1;
            ThreadPools.getIoPool().execute(new Runnable() {
                @Override
                public void run() {
                    int i = 0;

                    for (File file : crashFiles) {
                        Logger.printChunked("XXXXXX uploadLogs file = " + file);

                        // Because i is counted before the check, files one to ten are processed
                        // and the eleventh ends the pass.
                        i++;
                        // at most 10 files per pass
                        if (i > 10) {
                            break;
                        }

                        // Each file gets up to three attempts with a one-second pause after each
                        // failure. A file that fails all three is left on disk for a later pass.
                        int m = 3;

                        while (m > 0) {
                            if (!LogUploader.uploadLogFile(file.getAbsolutePath())) {
                                Logger.printChunked("FFFFF ManagerLog error");

                                m--;
                                try {
                                    Thread.sleep(1000L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Logger.printChunked("FFFFF ManagerLog okok");
                                // Database backups stay after a successful upload, so every pass
                                // sends them again.
                                if (!file.getName().endsWith(".db")) {
                                    file.delete();
                                }
                                break;
                            }
                        }

                        // A restart request stops the pass after the current file. The directory
                        // is then read again in the block below, not the old listing.
                        if (LogUploader.uploadState == 2) {
                            break;
                        }
                    }

                    // Reset and restart happen under the class lock so a concurrent resumeUpload
                    // cannot slip between them. The call re-enters uploadLogs on the same lock,
                    // which is allowed because Java monitors are reentrant.
                    synchronized (LogUploader.class) {
                        if (LogUploader.uploadState == 2) {
                            LogUploader.uploadState = 0;
                            LogUploader.uploadLogs();
                        } else {
                            LogUploader.uploadState = 0;
                        }
                    }
                }
            });
        }
    }
}
