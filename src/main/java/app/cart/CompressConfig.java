package app.cart;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Where the app keeps its files. Until init runs the folders sit under the shared storage; init
 * moves them under the app's own external files folder (or internal files when there is none) and
 * creates them. Folder fields used as prefixes end with a separator.
 */
public final class CompressConfig {

    public static String rootPath;
    public static String rootDir;
    public static String baseDir;
    public static String cacheDir;
    public static String adImageDir;
    public static String adVideoDir;
    public static String backupDir;
    public static String logDir;
    public static String workDir;
    public static String defaultSavePath;
    public static String LOCAL_CHROME_FILE_PATH;
    /** Target folder of compressed photos. */
    public static String targetDir;

    static {
        applyRoot(new File(Environment.getExternalStorageDirectory(), "ValririoPos").getAbsolutePath());
    }

    private CompressConfig() {
    }

    private static void applyRoot(String root) {
        rootPath = root;
        rootDir = root;
        baseDir = root;
        cacheDir = root + "/cache/";
        adImageDir = root + "/advertisement/image/";
        adVideoDir = root + "/advertisement/video/";
        backupDir = root + "/backup/";
        logDir = root + "/log/";
        workDir = root + "/ai/";
        defaultSavePath = root + "/download/";
        LOCAL_CHROME_FILE_PATH = root + "/chrome/";
        targetDir = root + "/compress/";
    }

    /** Points every folder at the app's files folder; with createDirs the folders are made. */
    public static void init(Context context, boolean createDirs) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        applyRoot(base.getAbsolutePath());
        if (createDirs) {
            for (String dir : new String[]{rootPath, cacheDir, adImageDir, adVideoDir, backupDir, logDir, workDir,
                    defaultSavePath, LOCAL_CHROME_FILE_PATH, targetDir}) {
                File f = new File(dir);
                if (!f.exists() && !f.mkdirs()) {
                    throw new IllegalStateException("cannot create " + dir);
                }
            }
        }
    }

    /** Root of the shared storage, where other apps on the terminal leave files; null if absent. */
    public static String getRootPath() {
        File dir = Environment.getExternalStorageDirectory();
        return dir != null && dir.exists() ? dir.getAbsolutePath() : null;
    }

    /** Whole text of a UTF-8 file, lines joined with '\n'; null when it cannot be read. */
    public static String readText(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file),
                Charset.forName("UTF-8")))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
        } catch (IOException e) {
            return null;
        }
        return sb.toString();
    }
}
