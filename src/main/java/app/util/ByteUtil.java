package app.util;

/**
 * Byte helpers for the socket and printer protocols: big-endian int framing and hex dumps.
 */
public final class ByteUtil {

    private ByteUtil() {
    }

    /** value as 4 bytes, most significant first. */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /** The big-endian int in the first 4 bytes (fewer bytes are read as they come). */
    public static int toInt(byte[] bytes) {
        int v = 0;
        for (int i = 0; i < Math.min(4, bytes.length); i++) {
            v = (v << 8) | (bytes[i] & 0xff);
        }
        return v;
    }

    /** The bytes as US-ASCII text (fixed-width protocol fields, padding included). */
    public static String toAsciiString(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, java.nio.charset.StandardCharsets.US_ASCII);
    }

    /** The bytes as UTF-8 text (a data block of a device reply). */
    public static String toDataString(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }

    public static String toHexString(byte[] bytes) {
        return bytes == null ? "" : toHexString(bytes, bytes.length);
    }

    /** The first len bytes as upper-case hex pairs separated by spaces. */
    public static String toHexString(byte[] bytes, int len) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(len * 3);
        for (int i = 0; i < Math.min(len, bytes.length); i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(Character.toUpperCase(Character.forDigit((bytes[i] >> 4) & 0xf, 16)))
                    .append(Character.toUpperCase(Character.forDigit(bytes[i] & 0xf, 16)));
        }
        return sb.toString();
    }
}
