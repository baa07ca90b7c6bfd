package app.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signatures (HMAC-SHA256 of the JSON body, keyed with the account password, as lower-case
 * hex), hashing, gzip and the AES/CBC packet cipher of the host-client socket.
 */
public final class CryptoUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private CryptoUtil() {
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /** Signature of content with key; "" when either is null. */
    public static String sign(String content, String key) {
        if (content == null || key == null) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(UTF8), "HmacSHA256"));
            return hex(mac.doFinal(content.getBytes(UTF8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The signature sent with a request body (same as sign). */
    public static String encrypt(String content, String key) {
        return sign(content, key);
    }

    /** MD5 of the text as lower-case hex. */
    public static String hash(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return hex(md.digest((text == null ? "" : text).getBytes(UTF8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** gzip of data; null when it cannot be compressed. */
    public static byte[] compress(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gz = new GZIPOutputStream(out);
            gz.write(data);
            gz.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** Unpacks gzip data; null when it is not valid gzip. */
    public static byte[] decompress(byte[] data) {
        if (data == null) {
            return null;
        }
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** 16-byte AES key: the key bytes cut or zero-padded to 16. */
    private static byte[] aesKey(byte[] key) {
        return Arrays.copyOf(key, 16);
    }

    private static byte[] aes(int mode, byte[] data, byte[] key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            byte[] k = aesKey(key);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /** AES/CBC with the session key (the key doubles as IV); null on failure. */
    public static byte[] encryptWithKey(byte[] data, byte[] sessionKey) {
        return aes(Cipher.ENCRYPT_MODE, data, sessionKey);
    }

    /** AES/CBC with the shared secret text as key, used before a session key exists. */
    public static byte[] encryptWithSecret(byte[] data, String secret) {
        return aes(Cipher.ENCRYPT_MODE, data, secret == null ? null : secret.getBytes(UTF8));
    }

    public static byte[] decrypt(byte[] data, byte[] sessionKey) {
        return aes(Cipher.DECRYPT_MODE, data, sessionKey);
    }
}
