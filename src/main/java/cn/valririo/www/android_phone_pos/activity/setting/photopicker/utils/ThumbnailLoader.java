/*
 * Runs on shared static parts: two worker threads decode, an LruCache bounded at 8 MiB of bitmap
 * bytes keeps results by path, and a main-thread handler applies them. load tags the view with its
 * path first. When a recycled view is later asked for another path, the older decode arrives to
 * find a different tag and is dropped.
 */
package cn.valririo.www.android_phone_pos.activity.setting.photopicker.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Small thumbnails of picture files for the picker grid: decoded down-sampled on a background
 * thread, kept in a memory cache, set on the view only if it still shows the same path.
 */
public final class ThumbnailLoader {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * The cache is keyed by path alone, so a path decoded once at one size is served at that size
     * for any later sizePx.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private ThumbnailLoader() {
    }

    public static void load(final ImageView view, final String path, final int sizePx, int placeholderRes) {
        view.setTag(path);
        Bitmap cached = path == null ? null : CACHE.get(path);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        // The placeholder covers the wait until decoding ends, and it stays for a null path or a
        // file that cannot be decoded.
        view.setImageResource(placeholderRes);
        if (path == null) {
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path, sizePx);
                if (bitmap == null) {
                    return;
                }
                // Cached even if the view has moved on, so scrolling back finds the bitmap.
                CACHE.put(path, bitmap);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /** The picture scaled down by a power of two to at least sizePx on its shorter side. */
    public static Bitmap decode(String path, int sizePx) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // A bounds-only pass that reports no size means the file is not a decodable picture.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        int shorter = Math.min(bounds.outWidth, bounds.outHeight);
        // For example, a 4000x3000 picture with sizePx 360 doubles the sample to 2, 4 and 8, then
        // stops because 3000/16=187 is below 360, so it decodes at 500x375.
        while (shorter / (sample * 2) >= sizePx) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
