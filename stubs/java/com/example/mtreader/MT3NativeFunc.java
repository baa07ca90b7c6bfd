package com.example.mtreader;

/**
 * Stand-in for com.example.mtreader.MT3NativeFunc, the JNI class of the MT3 USB card reader's
 * vendor library (its native part exists only as Android-device .so files). Return codes follow
 * the library: 0 is success, anything else a failure.
 * <p>
 * No reader is attached here: opening the device fails (negative descriptor) and getversion()
 * stays empty, so the app keeps polling as it does with the reader unplugged. A test can attach
 * one reader with a card through {@link #attachReader()} and {@link #presentCard(byte[], byte[][], byte[])}.
 * The hex/ASCII conversions are done for real.
 */
public final class MT3NativeFunc {

    private static final String VERSION = "MT3-standin-1.0";

    private static boolean readerAttached;
    private static boolean open;
    private static byte[] cardSerial;
    private static byte[][] cardBlocks;
    private static byte[] cardKey;
    private static int authenticatedBlock = -1;

    private MT3NativeFunc() {
    }

    // ---------------------------------------------------------------- test hooks

    /** Plugs a simulated reader in, so opendevicefd/opendevicefdpath succeed. */
    public static synchronized void attachReader() {
        readerAttached = true;
    }

    /** Unplugs the simulated reader and takes any card away. */
    public static synchronized void detachReader() {
        readerAttached = false;
        open = false;
        removeCard();
    }

    /** Puts a card on the reader: its serial, its 16-byte blocks and its 6-byte key. */
    public static synchronized void presentCard(byte[] serial, byte[][] blocks, byte[] key) {
        cardSerial = serial;
        cardBlocks = blocks;
        cardKey = key;
        authenticatedBlock = -1;
    }

    public static synchronized void removeCard() {
        cardSerial = null;
        cardBlocks = null;
        cardKey = null;
        authenticatedBlock = -1;
    }

    // ---------------------------------------------------------------- library calls

    public static synchronized int opendevicefd(int fd) {
        if (!readerAttached || fd < 0) {
            return -1;
        }
        open = true;
        return fd == 0 ? 1 : fd;
    }

    public static synchronized int opendevicefdpath(String path, int fd) {
        return opendevicefd(fd);
    }

    public static synchronized int closedevice() {
        open = false;
        return 0;
    }

    /** The library version; empty while no device is open. */
    public static synchronized String getversion() {
        return open ? VERSION : "";
    }

    public static synchronized int devbeep(int times, int onMs, int offMs) {
        return open ? 0 : -1;
    }

    /** Finds a card and writes its serial into sn. */
    public static synchronized int rfcard(byte[] sn) {
        if (!open || cardSerial == null) {
            return 1;
        }
        System.arraycopy(cardSerial, 0, sn, 0, Math.min(cardSerial.length, sn.length));
        return 0;
    }

    /** Authenticates the sector of a block with a key (keytype 0 = key A, 1 = key B). */
    public static synchronized int rfauthkey(byte keytype, char block, byte[] key) {
        if (!open || cardSerial == null) {
            return 1;
        }
        if (cardKey != null) {
            for (int i = 0; i < cardKey.length; i++) {
                if (i >= key.length || key[i] != cardKey[i]) {
                    authenticatedBlock = -1;
                    return 4;
                }
            }
        }
        authenticatedBlock = block;
        return 0;
    }

    /** Reads one 16-byte block into data after rfauthkey. */
    public static synchronized int rfread(byte block, byte[] data) {
        if (!open || cardSerial == null || authenticatedBlock != block) {
            return 1;
        }
        if (cardBlocks == null || block < 0 || block >= cardBlocks.length || cardBlocks[block] == null) {
            return 2;
        }
        byte[] b = cardBlocks[block];
        System.arraycopy(b, 0, data, 0, Math.min(b.length, data.length));
        return 0;
    }

    /** ASCII hex text (2 * len characters) to len bytes. */
    public static int asc2hex(byte[] asc, byte[] hex, int len) {
        for (int i = 0; i < len && 2 * i + 1 < asc.length && i < hex.length; i++) {
            hex[i] = (byte) ((nibble(asc[2 * i]) << 4) | nibble(asc[2 * i + 1]));
        }
        return 0;
    }

    /** len bytes to 2 * len upper-case ASCII hex characters. */
    public static int hex2asc(byte[] hex, byte[] asc, int len) {
        final byte[] digits = "0123456789ABCDEF".getBytes();
        for (int i = 0; i < len && i < hex.length && 2 * i + 1 < asc.length; i++) {
            asc[2 * i] = digits[(hex[i] >> 4) & 0x0f];
            asc[2 * i + 1] = digits[hex[i] & 0x0f];
        }
        return 0;
    }

    private static int nibble(byte c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        if (c >= 'a' && c <= 'f') {
            return c - 'a' + 10;
        }
        if (c >= 'A' && c <= 'F') {
            return c - 'A' + 10;
        }
        return 0;
    }
}
