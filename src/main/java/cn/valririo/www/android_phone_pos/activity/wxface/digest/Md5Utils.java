/*
 * Turns text into its MD5 digest as a lowercase hex string, encoding the text as UTF-8 and writing
 * two hex digits per byte, 32 characters for the 16-byte digest. md5 is reached through the static
 * instance field, since Companion's constructor is private.
 */
package cn.valririo.www.android_phone_pos.activity.wxface.digest;

import kotlin.text.Charsets;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Utils {

    public static final Md5Utils.Companion instance = new Md5Utils.Companion();

    public static final class Companion {

        private Companion() {
        }

        public final String md5(String text) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte[] bytes = text.getBytes(Charsets.UTF_8);
                byte[] digestBytes = digest.digest(bytes);
                StringBuilder sb = new StringBuilder();
                for (byte b : digestBytes) {
                    // Masking lifts the signed byte into 0..255, so byte -1 becomes 255 and prints
                    // "ff" instead of a sign-extended "ffffffff"; byte 10 becomes "a" and is
                    // padded to "0a".
                    int i = b & 255;
                    String hexString = Integer.toHexString(i);
                    // 不足两位时补 0
                    if (hexString.length() < 2) {
                        hexString = "0" + hexString;
                    }

                    sb.append(hexString);
                }

                return sb.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                // When MD5 is unavailable the stack trace is printed and an empty string is
                // returned instead of throwing.
                return "";
            }
        }

    }
}
