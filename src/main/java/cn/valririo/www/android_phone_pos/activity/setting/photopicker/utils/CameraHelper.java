/*
 * Builds an ACTION_IMAGE_CAPTURE intent whose output is a freshly named JPEG file, and remembers
 * that file's path for getCameraPath after the camera returns. createIntent must run before
 * getCameraPath returns a value. saveState and restoreState carry the path through activity
 * re-creation, since the calling activity may be destroyed while the camera app runs.
 */
package cn.valririo.www.android_phone_pos.activity.setting.photopicker.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Taking a photo with the camera app into a new file of the pictures folder; the file path is
 * kept across re-creation (saveState / restoreState).
 */
public class CameraHelper {

    private static final String KEY_CAMERA_PATH = "camera_path";

    private final Context context;
    private String cameraPath;

    public CameraHelper(Context context) {
        this.context = context;
    }

    /** The camera intent writing to a new "IMG_yyyyMMdd_HHmmss.jpg". */
    public Intent createIntent() throws IOException {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Fails early with an IOException when no installed app handles the capture action, so the
        // caller can report it instead of launching nothing.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new IOException("no camera app");
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            // Falls back to app-internal storage when external files storage is unavailable.
            dir = new File(context.getFilesDir(), "Pictures");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        File file = new File(dir, name);
        // The path is recorded before the camera runs; the file itself appears only once the
        // camera app writes it.
        cameraPath = file.getAbsolutePath();

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
            // Lets the camera app write to the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return intent;
    }

    public String getCameraPath() {
        return cameraPath;
    }

    public void saveState(Bundle outState) {
        if (outState != null && cameraPath != null) {
            outState.putString(KEY_CAMERA_PATH, cameraPath);
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CAMERA_PATH)) {
            cameraPath = savedInstanceState.getString(KEY_CAMERA_PATH);
        }
    }
}
