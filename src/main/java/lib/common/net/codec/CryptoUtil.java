/*
 * Encodes and decodes packet bodies: gzip compression, AES with a raw key, RSA encryption under a
 * public key read from XML, and a CRC32 number for an id. Each public method catches its own
 * failures and returns null, so callers check for null instead of catching exceptions. A null
 * input gives null, or 0 for crc32. No state is kept between calls, and every call builds its own
 * Cipher, so the methods need no particular call order.
 */
package lib.common.net.codec;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Body codec of the sync protocol: gzip compression, AES (session key) and RSA (login packet)
 * encryption. Every method returns null instead of throwing when the input cannot be handled.
 */
public final class CryptoUtil {

    /**
     * ECB with PKCS5 padding needs no IV and pads the output to a multiple of 16 bytes, so 20
     * input bytes encrypt to 32. The key's length picks AES-128, AES-192 or AES-256.
     */
    private static final String AES = "AES/ECB/PKCS5Padding";

    /**
     * PKCS#1 v1.5 padding uses 11 bytes of every RSA block, which is why rsaEncrypt subtracts 11
     * from the block size.
     */
    private static final String RSA = "RSA/ECB/PKCS1Padding";

    private CryptoUtil() {
    }

    /**
     * A stable non-negative number for a device id (CRC32 of its UTF-8 bytes), sent in the login
     * packet in place of the raw id.
     */
    public static int crc32(String text) {
        if (text == null) {
            return 0;
        }
        CRC32 crc = new CRC32();
        // The charset is fixed to UTF-8, so the same id gives the same number whatever the
        // platform's default charset is.
        crc.update(text.getBytes(Charset.forName("UTF-8")));
        // The mask clears the top bit of the 32-bit CRC, so the int is never negative. For
        // example, 0x9ABCDEF0 becomes 0x1ABCDEF0.
        return (int) (crc.getValue() & 0x7fffffffL);
    }

    public static byte[] compress(byte[] data) {
        if (data == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(data);
            // Closing finishes the gzip stream and writes its trailer (CRC and size). The bytes
            // must be read only after that, or the stream would be cut short.
            gzip.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Data that is not gzip is handed back unchanged.
     */
    public static byte[] decompress(byte[] data) {
        if (data == null) {
            return null;
        }
        // Checks for the gzip magic bytes 0x1f 0x8b. Shorter or different data comes back as the
        // same array, so plain bodies pass through unchanged. Data that has the magic bytes but is
        // corrupt ends in the catch and returns null.
        if (data.length < 2 || (data[0] & 0xff) != 0x1f || (data[1] & 0xff) != 0x8b) {
            return data;
        }
        try {
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                // read returns -1 at the end of the stream. The 4096-byte buffer only limits each
                // copy, not the size of the output.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            } finally {
                // The stream is closed even when a read throws, and that IOException still reaches
                // the outer catch.
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] aesEncrypt(byte[] data, byte[] key) {
        return aes(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] aesDecrypt(byte[] data, byte[] key) {
        return aes(Cipher.DECRYPT_MODE, data, key);
    }

    /**
     * Both directions share this method. A key that is not 16, 24 or 32 bytes long, or bad padding
     * on decrypt (a wrong key or cut-off data), throws and becomes null.
     */
    private static byte[] aes(int mode, byte[] data, byte[] key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(AES);
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * RSA with a public key written as .NET XML
     * ({@code <RSAKeyValue><Modulus>..</Modulus><Exponent>..</Exponent></RSAKeyValue>}). Data
     * longer than one block is encrypted block by block and the results are concatenated.
     */
    public static byte[] rsaEncrypt(byte[] data, String xmlPublicKey) {
        if (data == null || xmlPublicKey == null) {
            return null;
        }
        try {
            // The sign argument 1 reads the decoded bytes as unsigned, so a modulus whose top bit
            // is set does not turn negative.
            BigInteger modulus = new BigInteger(1, Base64.decode(xmlValue(xmlPublicKey, "Modulus"), Base64.DEFAULT));
            BigInteger exponent = new BigInteger(1, Base64.decode(xmlValue(xmlPublicKey, "Exponent"), Base64.DEFAULT));
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
            Cipher cipher = Cipher.getInstance(RSA);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // The most plain bytes one block can hold. A 1024-bit modulus gives 128 - 11 = 117, so
            // 250 bytes go out as 117 + 117 + 16, which is three 128-byte blocks, 384 bytes in
            // all. Empty data skips the loop and returns an empty array.
            int block = (modulus.bitLength() + 7) / 8 - 11;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += block) {
                int len = Math.min(block, data.length - offset);
                out.write(cipher.doFinal(data, offset, len));
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    private static String xmlValue(String xml, String tag) {
        // The lazy, DOTALL match takes the first element's text even if it spans line breaks. A
        // missing tag throws, and rsaEncrypt turns that into null. trim drops whitespace around
        // the Base64 text.
        Matcher matcher = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        if (!matcher.find()) {
            throw new IllegalArgumentException("no " + tag + " in key");
        }
        return matcher.group(1).trim();
    }
}
