package app.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Text files shipped in the app's assets (default print templates, protocols).
 */
public final class AssetReader {

    private AssetReader() {
    }

    /** The asset's whole text (UTF-8); null when it does not exist. */
    public static String readString(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), Charset.forName("UTF-8"));
        } catch (IOException e) {
            return null;
        }
    }

    public static String readAsset(Context context, String name) {
        return readString(context, name);
    }

    public static String getString(Context context, String name) {
        return readString(context, name);
    }
}
