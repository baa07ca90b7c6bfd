package cn.valririo.www.download;

/**
 * Posted on the Otto bus when the APK of an update has been downloaded (or was already there);
 * the screen that started the download then installs it.
 */
public class ApkDownloadCompleteEvent {
}
