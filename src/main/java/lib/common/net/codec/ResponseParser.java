package lib.common.net.codec;

import java.nio.charset.Charset;

import com.google.gson.Gson;

/**
 * Turns a decrypted, decompressed packet body (UTF-8 JSON) into a response object.
 */
public final class ResponseParser {

    private static final Gson GSON = new Gson();

    private ResponseParser() {
    }

    /**
     * Returns null for a null body or JSON that does not parse.
     */
    public static <T> T parse(byte[] body, Class<T> type) {
        if (body == null) {
            return null;
        }
        try {
            String json = new String(body, Charset.forName("UTF-8"));
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }
}
