package app.util;

/**
 * Length prefix of the hang-order host protocol: each frame starts with its body length in bytes
 * as a 4-byte big-endian int.
 */
public final class FrameCodec {

    private FrameCodec() {
    }

    public static byte[] encodeLength(int length) {
        return ByteUtil.intToBytes(length);
    }

    public static int decodeLength(byte[] prefix) {
        return ByteUtil.toInt(prefix);
    }
}
