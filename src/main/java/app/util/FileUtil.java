/*
 * Static helpers over java.io.File with no shared state: a null-tolerant byte join, a buffered
 * copy that reports success as a boolean instead of throwing, deletion of single files or whole
 * folder trees, and an image test based on the file name alone.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * File helpers: copy, delete (files and whole folders), image detection by extension, byte joins.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /** a followed by b. */
    public static byte[] concat(byte[] a, byte[] b) {
        // A null part counts as empty, so concat({1,2}, null) gives {1,2} and concat(null, null)
        // gives a zero-length array, never null.
        byte[] x = a == null ? new byte[0] : a;
        byte[] y = b == null ? new byte[0] : b;
        byte[] out = new byte[x.length + y.length];
        System.arraycopy(x, 0, out, 0, x.length);
        System.arraycopy(y, 0, out, x.length, y.length);
        return out;
    }

    /**
     * Copies srcPath to destDir/destName, creating destDir; an existing target is replaced only
     * when overwrite is set. Returns whether the copy exists afterwards.
     */
    public static boolean copyFile(String srcPath, String destDir, String destName, boolean overwrite) {
        File src = new File(srcPath);
        if (!src.isFile()) {
            return false;
        }
        File dir = new File(destDir);
        // Fails only when the folder is missing and cannot be created; an existing destDir is used
        // as is.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File dest = new File(dir, destName);
        // An existing target with overwrite off counts as success, and its content is left
        // untouched.
        if (dest.exists() && !overwrite) {
            return true;
        }
        // Opening the output stream truncates any existing target, so with overwrite set the old
        // content is gone before the first byte is copied.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            // Tries to remove the partly written target so a failed copy does not leave a
            // truncated file behind.
            dest.delete();
            return false;
        }
    }

    public static boolean deleteFile(File file) {
        // Directories and missing paths return false without being touched.
        return file != null && file.isFile() && file.delete();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    /** Deletes the folder with everything in it. */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        // listFiles gives null for a non-directory or on an I/O error; the dir.delete() below then
        // removes a plain file or fails.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // Child results are ignored; anything left behind makes the final dir.delete()
                    // return false.
                    deleteDir(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }

    public static boolean isImage(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        // Locale.ROOT makes "PHOTO.JPG" match under any default locale; the file content is never
        // read.
        String name = file.getName().toLowerCase(Locale.ROOT);
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                || name.endsWith(".gif") || name.endsWith(".bmp") || name.endsWith(".webp");
    }
}
