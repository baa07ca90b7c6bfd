/*
 * Runs a full-screen slideshow of the image files in one folder, changing image every five
 * seconds, and closes on the first touch. onCreate builds a bare ImageView and loads the file list
 * once. onResume starts a self-repeating runnable on the main-thread handler and onPause stops it,
 * so images change only while the screen is in front. Only the bitmap on screen is kept: each new
 * one replaces and recycles the previous one, and onDestroy recycles the last.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.cart.CompressConfig;
import app.log.Logger;
import cn.valririo.www.android_phone_pos.base.BaseActivity;

/**
 * Idle advertisement screen of the self-service (hys) main screen: MainActivity opens it when the
 * screen has been left untouched for the idle time. It shows the downloaded advertisement images
 * (CompressConfig.adImageDir) one after another, full screen, and closes on the first touch, which
 * brings the sale screen back. With no image downloaded it closes at once.
 */
public class HysADActivity extends BaseActivity {

    /** Time each image stays on screen. */
    private static final long SWITCH_INTERVAL_MS = 5000L;

    /**
     * A main-looper handler, so showNext always runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<File> images = new ArrayList<>();
    private ImageView imageView;
    private Bitmap currentBitmap;
    private int index = 0;

    /**
     * Shows one image and reposts itself, making an endless chain until its callbacks are removed.
     */
    private final Runnable switchRunnable = new Runnable() {
        @Override
        public void run() {
            showNext();
            handler.postDelayed(this, SWITCH_INTERVAL_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        loadImages();
        if (images.isEmpty()) {
            Logger.log("HysADActivity no advertisement image in " + CompressConfig.adImageDir);
            finish();
        }
    }

    /**
     * An unset folder, or one that cannot be listed, leaves the list empty. Files are sorted by
     * path so the order is stable. The extension check is case-insensitive, so PHOTO.JPG is taken,
     * while subfolders are skipped.
     */
    private void loadImages() {
        images.clear();
        if (CompressConfig.adImageDir == null) {
            return;
        }
        File[] files = new File(CompressConfig.adImageDir).listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".webp") || name.endsWith(".bmp"))) {
                images.add(file);
            }
        }
    }

    private void showNext() {
        if (images.isEmpty()) {
            return;
        }
        // The modulo wraps the index: with 3 images, successive calls show files 0, 1, 2, 0, 1.
        // The index moves on even if decoding fails, so an unreadable file is skipped and the
        // previous image stays.
        File file = images.get(index % images.size());
        index++;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return;
        }
        imageView.setImageBitmap(bitmap);
        // The old bitmap is recycled only after the view holds the new one, so the view never
        // draws a recycled bitmap.
        if (currentBitmap != null && currentBitmap != bitmap) {
            currentBitmap.recycle();
        }
        currentBitmap = bitmap;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing first means a second resume cannot start a second chain; posting without delay
        // shows the first image at once.
        handler.removeCallbacks(switchRunnable);
        if (!images.isEmpty()) {
            handler.post(switchRunnable);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(switchRunnable);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch start ends the screen and is consumed; every other event goes to the normal
        // dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(switchRunnable);
        // The view lets go of the bitmap before it is recycled.
        imageView.setImageBitmap(null);
        if (currentBitmap != null) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
        super.onDestroy();
    }
}
