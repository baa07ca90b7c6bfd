/*
 * Turns strings into an uppercase hex MD5 digest and into or out of Base64, always through UTF-8
 * bytes. md5Hex passes the digest through toHexUpper, and any failure is printed and gives null.
 */
package app.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CodecUtils {

    public static String md5Hex(String content) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("md5");
            digest.update(content.getBytes("utf8"));
            return toHexUpper(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is reached only after an exception, which includes a null content, so callers must
        // handle a null digest.
        return null;
    }

    public static String base64Encode(String s) {
        byte[] utf8Bytes = null;
        try {
            utf8Bytes = s.getBytes("utf-8");
        } catch (java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return utf8Bytes != null ? Base64.encodeToString(utf8Bytes, Base64.DEFAULT) : null;
    }

    public static String base64Decode(String s) {
        if (s == null) {
            return null;
        }
        String origin = null;
        try {
            // Only the charset error is caught here, so text that Base64.decode rejects throws out
            // of this method.
            origin = new String(Base64.decode(s, Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return origin;
    }

    public static String toHexUpper(byte[] src) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xff undoes sign extension, and the padding keeps two digits per byte:
            // byte -1 gives "ff", and byte 10 gives "a", then "0A".
            String current = Integer.toHexString((int) src[i] & 0xff);
            if (current.length() == 1) {
                current = '0' + current;
            }
            sb.append(current.toUpperCase());
        }
        return sb.toString();
    }
}
