package cn.valririo.www.view;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache of Volley's ImageLoader: bitmaps by request key, bounded by size in bytes.
 */
public class MemoryLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    /** @param maxSizeBytes the largest total of bitmap bytes kept */
    public MemoryLruCache(int maxSizeBytes) {
        super(maxSizeBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
