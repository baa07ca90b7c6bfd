package app.util;

import java.math.BigInteger;

/**
 * Card data in the decimal read mode: the bytes read from the card (or its UID) taken as one
 * unsigned number, first byte most significant, written in decimal.
 */
public final class ByteEncoder {

    private ByteEncoder() {
    }

    /** e.g. {0x01, 0x00} gives "256"; null or no bytes give null. */
    public static String encode(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        return new BigInteger(1, data).toString();
    }
}
