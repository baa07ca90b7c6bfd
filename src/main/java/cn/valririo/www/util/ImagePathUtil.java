package cn.valririo.www.util;

import android.graphics.Bitmap;

import cn.valririo.www.hangorder.ImageConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image paths of the store server and local image files. Server paths are kept relative (e.g.
 * "productImages/12/3.jpg") and callers put ApiUrls.getStoreImageUrl() in front of them; local
 * pictures (share captures) are written under ImageConfig.imageDir.
 */
public final class ImagePathUtil {

    private ImagePathUtil() {
    }

    /**
     * A stored image path as a path relative to the image host: backslashes become "/", and
     * leading slashes are dropped, so "/productImages/1.jpg" gives "productImages/1.jpg". Null and
     * full URLs come back unchanged.
     */
    public static String formatImagePath(String path) {
        if (path == null) {
            return null;
        }
        String p = path.trim().replace('\\', '/');
        String lower = p.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return p;
        }
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return p;
    }

    /** The path of a template image (store / payment code) relative to the image host. */
    public static String toImagePath(String attribute) {
        return formatImagePath(attribute);
    }

    /** Same as {@link #toImagePath(String)}. */
    public static String getImagePath(String attribute) {
        return formatImagePath(attribute);
    }

    /** The last segment of a path: "a/b/c.png" gives "c.png"; null gives "". */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        String p = path.replace('\\', '/');
        int slash = p.lastIndexOf('/');
        return slash >= 0 ? p.substring(slash + 1) : p;
    }

    /**
     * Writes the bitmap as PNG to ImageConfig.imageDir + fileName (the directory is created when
     * missing) and returns that path, or null when the bitmap is null or the file cannot be
     * written.
     */
    public static String saveBitmap(Bitmap bitmap, String fileName) {
        if (bitmap == null || ImageConfig.imageDir == null) {
            return null;
        }
        File dir = new File(ImageConfig.imageDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
