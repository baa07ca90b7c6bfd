/*
 * Downloads an update APK through the system DownloadManager into the app's external Downloads
 * folder, then launches the package installer for it. The constructor registers a ContentObserver
 * on the downloads provider, and each change it reports runs queryProgress. queryProgress reads
 * the row for the enqueued download id, passes byte counts to the ProgressListener while the
 * download runs, and on success unregisters the observer and posts a DownloadFinishedEvent once.
 * startDownload must run before installApk because it sets the file that installApk hands to the
 * installer. If a complete APK for that version is already on disk, startDownload skips the
 * download and posts the event itself.
 */
package app.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.log.Logger;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.otto.BusProvider;

import java.io.File;

public class ApkDownloader {
    private DownloadManager downloadManager;
    private Context context;
    private DownloadObserver observer;
    /**
     * Set on the first successful query so that later change notifications for the same download
     * do not post DownloadFinishedEvent again.
     */
    boolean completed = false;
    /**
     * Id returned by enqueue, which queryProgress filters on; it stays 0 until startDownload
     * enqueues a request.
     */
    private long downloadId;
    private File apkFile;
    private String apkFileName;
    private ProgressListener progressListener;
    private String authority;

    public ApkDownloader(String authority) {
        this.authority = authority;
        context = ManagerApp.getInstance();
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // new Handler() binds to the calling thread's Looper, so onChange, and with it
        // queryProgress, runs on the thread that constructed this object, and that thread must
        // have a Looper.
        observer = new DownloadObserver(new Handler());
        // Watches every download row of this app, descendants included, not only this download;
        // queryProgress narrows each notification to downloadId.
        context.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, observer);
    }

    /**
     * Rows in any state other than running or successful (pending, paused, failed) are ignored,
     * and an empty cursor does nothing; the cursor is closed in every case.
     */
    private void queryProgress() {
        int[] bytesAndStatus = new int[]{0, 0, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                int columnStatus = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = c.getInt(columnStatus);
                switch (status) {
                    case DownloadManager.STATUS_RUNNING:
                        bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

                        if (progressListener != null) {
                            // Progress is reported only once the total is positive, so nothing
                            // reaches the listener before the size is known; for example, 3145728
                            // of 10485760 bytes is passed as those two numbers, and any percentage
                            // is worked out by the listener.
                            if (bytesAndStatus[0] >= 0 && bytesAndStatus[1] > 0) {
                                progressListener.onProgress(bytesAndStatus[0], bytesAndStatus[1]);
                            }
                        }
                        Log.i("AppDownloadManager", "下载进度：" + bytesAndStatus[0] + "/" + bytesAndStatus[1]);
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        if (!completed) {
                            completed = true;
                            // Unregistering here stops further queries once the file is complete,
                            // and only the constructor registers the observer, so one instance
                            // serves a single download.
                            context.getContentResolver().unregisterContentObserver(observer);
                            BusProvider.getInstance().post(new DownloadFinishedEvent());
                        }
                        break;
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

    }

    public void startDownload(String url, String versionName, final String title, String description) {
        // For versionName "2.3.1" the file is newWholesale_2.3.1.apk, so each version has its own
        // file and a complete earlier download of the same version is reused.
        apkFileName = "newWholesale_" + versionName + ".apk";
        apkFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkFileName);

        // getPackageArchiveInfo returns null for a file that does not parse as a package, which is
        // how a partial file is told apart from a complete one.
        if (apkFile != null && apkFile.exists() && context.getPackageManager().getPackageArchiveInfo(apkFile.getPath(), 0) != null) {
            //文件已存在且是完整的安装包，直接通知下载完成
            context.getContentResolver().unregisterContentObserver(observer);
            // The event is posted later, on the application's handler, not inline within this
            // call.
            ManagerApp.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BusProvider.getInstance().post(new DownloadFinishedEvent());
                }
            }, 100);
        } else {
            //中断下载留下的不完整文件先删除，DownloadManager 不覆盖已有文件
            apkFile.delete();
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(title);
            request.setDescription(description);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

            //设置保存的路径
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, apkFileName);
            request.setMimeType("application/vnd.android.package-archive");
            downloadId = downloadManager.enqueue(request);
        }
    }

    public void installApk() {
        Intent intent = new Intent();
        // NEW_TASK is needed because context is the Application, not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(apkFile);
        } else {
            // The provider authority is the constructor's string plus ".fileProvider", and apkFile
            // must lie under one of that provider's configured paths, or getUriForFile throws
            // IllegalArgumentException.
            uri = FileProvider.getUriForFile(context, authority + ".fileProvider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        Logger.printChunked("lll---->下载完成了");
        intent.setDataAndType(uri, "application/vnd.android.package-archive");

        context.startActivity(intent);
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public interface ProgressListener {
        void onProgress(int downloadBytes, int totalBytes);
    }

    /**
     * 下载进度观察
     */
    class DownloadObserver extends ContentObserver {
        public DownloadObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Each change in the watched downloads triggers a fresh query of this download's row.
            queryProgress();
        }
    }
}
