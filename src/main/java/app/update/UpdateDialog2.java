/*
 * Dialog that shows an SdkVersion's release notes and, once confirmed, downloads its APK over HTTP
 * on a worker thread into savePath, then opens the package installer. The worker and the UI thread
 * share the cancelled flag and talk through handler messages: 10 means the stream ended and runs
 * installApk, 11 carries the percentage in arg1 for the progress bar, and 12 reports a URL or I/O
 * error by making the dialog cancelable again. While a download runs, the OK button acts as
 * cancel. Cancelling dismisses the dialog, and the worker stops after its current read and deletes
 * the partial file.
 */
package app.update;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.cart.CompressConfig;
import app.log.Logger;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.StringUtil;

import cn.valririo.www.vo.SdkVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

public class UpdateDialog2 extends Dialog {
    private Context context = null;
    /**
     * Atomic so the worker thread sees a cancel raised on the UI thread; the worker checks it once
     * per read of up to 512 bytes.
     */
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    private String savePath = CompressConfig.defaultSavePath;
    private String apkName = null;
    /**
     * Decides what the OK button does: start a download while false, cancel once startDownload has
     * set it.
     */
    private boolean downloading = false;
    private SdkVersion version;
    private TextView noticeText;
    private LinearLayout progressLayout;
    private ProgressBar progressBar;
    private TextView percentText;
    private Button cancelButton;
    private Button okButton;
    /**
     * Created on the thread that builds the dialog, normally the UI thread, so handleMessage may
     * touch views while the worker only sends messages.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    installApk();
                    break;
                case 11:
                    progressBar.setProgress(msg.arg1);
                    percentText.setText(msg.arg1 + "%");
                    break;
                case 12:
                    // Message 12 restores the ways of closing the dialog that the OK click and
                    // startDownload took away.
                    setCancelable(true);
                    cancelButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    public UpdateDialog2(Context context, int theme, SdkVersion version) {
        super(context, theme);
        setContentView(R.layout.version_check_dialog);
        noticeText = (TextView) findViewById(R.id.version_notice_tv);
        progressLayout = (LinearLayout) findViewById(R.id.ll_progress);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        percentText = (TextView) findViewById(R.id.tv_percent);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        okButton = (Button) findViewById(R.id.btn_ok);
        this.version = version;
        this.context = context;

        if (!StringUtil.isEmpty(version.getNews())) {
            noticeText.setText(version.getNews());
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelDownload();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (downloading) {
                    cancelDownload();
                } else {
                    // Back presses and outside taps cannot close the dialog during the download,
                    // so it stays open until the download ends, fails or is cancelled with the
                    // button.
                    setCancelable(false);
                    startDownload();
                }
            }
        });
    }

    private void cancelDownload() {
        // Only raises the flag; the worker notices it after its current read, leaves the loop and
        // deletes the file in its finally block.
        cancelled.set(true);
        progressBar.setProgress(0);
        dismiss();
    }

    private void installApk() {
        dismiss();

        try {
            File file = new File(savePath, apkName);
            // Returns quietly when the file is missing, and the dialog has already been dismissed
            // above.
            if (!file.exists()) {
                return;
            }

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri;
            // From Android 7 a file:// URI cannot be handed to another app, so the installer is
            // given a content URI from the FileProvider with read access.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.parse("file://" + file.toString());
            } else {
                // The authority is the package name plus ".fileProvider", which must match the
                // provider declared for this app.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startDownload() {
        progressLayout.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);
        okButton.setText(context.getResources().getString(R.string.cancel));
        // A fixed name, so each new download replaces the previous file.
        apkName = "update_valririo.apk";
        downloading = true;
        cancelled.set(false);
        (new DownloadThread(version.getUrl(), apkName)).start();
    }

    private class DownloadThread extends Thread {
        private String url = null;
        private String fileName = null;

        public DownloadThread(String url, String fileName) {
            this.url = url;
            this.fileName = fileName;
        }

        public void run() {
            FileOutputStream output = null;
            InputStream input = null;
            boolean complete = false;
            File file = null;

            try {
                if (this.url == null) {
                    return;
                }

                URL url = new URL(this.url);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // getContentLength is -1 when the server sends no length; in that case no progress
                // messages are sent and only the final install message arrives.
                int total = connection.getContentLength();
                input = connection.getInputStream();
                if (savePath == null) {
                    return;
                }

                File dir = new File(savePath);
                if (!dir.exists()) {
                    // mkdir creates only the last path element, so the parent of savePath must
                    // already exist.
                    dir.mkdir();
                }

                file = new File(savePath, fileName);
                if (file.exists()) {
                    file.delete();
                }

                file = new File(savePath, fileName);
                output = new FileOutputStream(file);
                int downloaded = 0;
                byte[] buffer = new byte[512];

                int bytesRead;
                Message message;
                do {
                    bytesRead = input.read(buffer);
                    // read returns -1 at end of stream; message 10 is sent only from here, so
                    // installation is queued only for a download that reached the end, not for one
                    // stopped by a cancel or an exception.
                    if (bytesRead <= 0) {
                        handler.sendEmptyMessage(10);
                        break;
                    }

                    downloaded += bytesRead;
                    if (total > 0) {
                        message = handler.obtainMessage(11);
                        // For 262144 of 1048576 bytes this gives 25.0, sent as arg1 25; the float
                        // cast keeps the division from truncating to 0 before the multiply.
                        float progress = (float) downloaded / (float) total * 100.0F;
                        message.arg1 = (int) progress;
                        handler.sendMessage(message);
                    }
                    output.write(buffer, 0, bytesRead);
                    output.flush();
                } while (!cancelled.get());

                // True only if the loop ended at end of stream and no cancel was seen.
                complete = !cancelled.get();
            } catch (MalformedURLException e) {
                Logger.printChunked("MyLog ---------- dlgNoticeText : downloadApkThread : run : MalformedURLException : " + e);
                // Message 12 lets the user close the dialog; complete stays false, so the finally
                // block removes the partial file.
                handler.sendEmptyMessage(12);
            } catch (IOException e) {
                Logger.printChunked("MyLog ---------- dlgNoticeText : downloadApkThread : run : IOException : " + e);
                handler.sendEmptyMessage(12);
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (Exception e) {
                        // A close failure is ignored so the input still gets closed and the file
                        // cleanup below still runs.
                        ;
                    }
                }

                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception e) {

                    }
                }

                // an unfinished or cancelled download is removed
                if (file != null) {
                    if (!complete) {
                        file.delete();
                    }
                }

            }
        }
    }
}
