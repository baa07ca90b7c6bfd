package app.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Card data in the Chinese-text read mode: the hex of the bytes read from the card decoded as GBK
 * text (the encoding such cards are written in), up to the first 00 byte.
 */
public final class StringCodec {

    private static final Charset GBK = Charset.forName("GBK");

    private StringCodec() {
    }

    /** e.g. "c4e3bac3" gives "你好"; null gives null; a trailing odd digit is ignored. */
    public static String toText(String hex) {
        if (hex == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            int b = Integer.parseInt(hex.substring(i, i + 2), 16);
            if (b == 0) {
                break;
            }
            bytes.write(b);
        }
        return new String(bytes.toByteArray(), GBK);
    }
}
