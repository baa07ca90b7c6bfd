package cn.valririo.www.hangorder;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import cn.valririo.www.app.ManagerApp;

/**
 * 图片与文件目录：本应用的存储根目录及其下的图片、压缩、拍照目录；读写 assets 模板与文本文件。
 * The directories are set by {@link #init(Context)} (after the storage permission); until then
 * they point at the app's own files directory when the application exists.
 */
public final class ImageConfig {

    /** Root of the app's files, ends with "/". */
    public static String rootPath;
    /** Saved and shared images, ends with "/". */
    public static String imageDir;
    /** Output of image compression before upload, ends with "/". */
    public static String compressDir;
    /** Photos taken with the camera, ends with "/". */
    public static String TAKE_PHOTO_PATH;

    static {
        String root = "/sdcard/valririo/";
        try {
            if (ManagerApp.getInstance() != null) {
                root = ManagerApp.getInstance().getFilesDir().getAbsolutePath() + "/valririo/";
            }
        } catch (RuntimeException ignored) {
            // no application yet: the default above
        }
        setRoot(root);
    }

    private ImageConfig() {
    }

    private static void setRoot(String root) {
        rootPath = root.endsWith("/") ? root : root + "/";
        imageDir = rootPath + "image/";
        compressDir = rootPath + "compress/";
        TAKE_PHOTO_PATH = rootPath + "photo/";
    }

    /** Places the directories under the external files dir (or internal when there is none) and creates them. */
    public static void init(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null || !canWrite(base.getAbsolutePath())) {
            base = context.getFilesDir();
        }
        setRoot(new File(base, "valririo").getAbsolutePath());
        for (String dir : new String[]{rootPath, imageDir, compressDir, TAKE_PHOTO_PATH}) {
            File f = new File(dir);
            if (!f.exists()) {
                f.mkdirs();
            }
        }
    }

    /** Whether files can be created in the directory (it is created when missing). */
    public static boolean canWrite(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File probe = new File(dir, ".probe");
        try {
            if (probe.exists() || probe.createNewFile()) {
                probe.delete();
                return true;
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /** A text file from assets (UTF-8); "" when it cannot be read. */
    public static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static String readAssetFile(Context context, String name) {
        return readAsset(context, name);
    }

    /** Writes text (UTF-8) to a file, replacing it; parent directories are created. */
    public static boolean writeFile(String content, String filePath) {
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, false), StandardCharsets.UTF_8)) {
            writer.write(content == null ? "" : content);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
