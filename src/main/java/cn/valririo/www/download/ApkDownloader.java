package cn.valririo.www.download;

import android.content.Context;

import com.squareup.otto.Subscribe;

import app.download.DownloadFinishedEvent;
import cn.valririo.www.otto.BusProvider;

/**
 * The update download of the wholesale screens: {@link app.download.ApkDownloader} (system
 * DownloadManager, FileProvider install) under the calls these screens make. When the download
 * ends it posts {@link ApkDownloadCompleteEvent}.
 */
public class ApkDownloader extends app.download.ApkDownloader {

    private ProgressListener progressListener;
    private DownloadListener downloadListener;
    private boolean busRegistered;

    public ApkDownloader(Context context) {
        super(context.getPackageName());
    }

    /** Starts the download of an update; title and description show in the notification. */
    public void download(String url, String versionName, String title, String description) {
        if (!busRegistered) {
            BusProvider.getInstance().register(this);
            busRegistered = true;
        }
        super.setProgressListener(new app.download.ApkDownloader.ProgressListener() {
            @Override
            public void onProgress(int downloadBytes, int totalBytes) {
                if (progressListener != null) {
                    progressListener.update(downloadBytes, totalBytes);
                }
                if (downloadListener != null && totalBytes > 0) {
                    downloadListener.onProgress((int) (downloadBytes * 100L / totalBytes));
                }
            }
        });
        startDownload(url, versionName, title, description);
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /** Progress in percent (0..100). */
    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void install() {
        installApk();
    }

    /** Called by the screen on {@link ApkDownloadCompleteEvent}: installs the APK. */
    public void onDownloadComplete() {
        installApk();
    }

    @Subscribe
    public void onDownloadFinished(DownloadFinishedEvent event) {
        if (busRegistered) {
            BusProvider.getInstance().unregister(this);
            busRegistered = false;
        }
        if (progressListener != null) {
            progressListener.update(100, 100);
        }
        if (downloadListener != null) {
            downloadListener.onProgress(100);
        }
        BusProvider.getInstance().post(new ApkDownloadCompleteEvent());
    }

    public interface ProgressListener {
        void update(int downloadBytes, int totalBytes);
    }

    public interface DownloadListener {
        void onProgress(int percent);
    }
}
