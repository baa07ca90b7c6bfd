/*
 * Part of the stand-in for the shop's cloud API (see StubServer). The app signs each request body
 * with the account password (EncryptUtil.encrypt(bodyJson, password), sent in the data-signature
 * header); the password itself is never sent. To tell a right password from a wrong one, this
 * recomputes the signature with the password stored in data.json, under the standard schemes such
 * a signature can use (HMAC, digest of body and password, AES keyed by the password), and accepts
 * when one of them gives the header's value. No key of the app's code is used.
 */

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Signatures {

    private Signatures() {
    }

    /** Which scheme matched, for the log; null when none did. */
    public static String match(String body, String signature, String password) {
        if (signature == null || password == null) {
            return null;
        }
        String sig = signature.trim();
        byte[] msg = body.getBytes(StandardCharsets.UTF_8);
        byte[] pwd = password.getBytes(StandardCharsets.UTF_8);

        for (String alg : new String[]{"HmacMD5", "HmacSHA1", "HmacSHA256"}) {
            try {
                if (pwd.length == 0) {
                    break;
                }
                Mac mac = Mac.getInstance(alg);
                mac.init(new SecretKeySpec(pwd, alg));
                if (sameEncoded(mac.doFinal(msg), sig)) {
                    return alg;
                }
            } catch (Exception ignored) {
                // not this scheme
            }
        }

        String md5Pwd = hex(digest("MD5", pwd));
        String[][] digestInputs = {
                {"body+password", body + password},
                {"password+body", password + body},
                {"body+md5(password)", body + md5Pwd},
                {"body+MD5(password)", body + md5Pwd.toUpperCase(Locale.ROOT)},
                {"md5(password)+body", md5Pwd + body},
        };
        for (String alg : new String[]{"MD5", "SHA-1", "SHA-256"}) {
            for (String[] in : digestInputs) {
                if (sameEncoded(digest(alg, in[1].getBytes(StandardCharsets.UTF_8)), sig)) {
                    return alg + "(" + in[0] + ")";
                }
            }
        }

        // AES keyed by the password: decrypt the signature and compare with the body.
        List<byte[]> cipherTexts = decodings(sig);
        List<byte[]> keys = new ArrayList<>();
        keys.add(digest("MD5", pwd));
        keys.add(Arrays.copyOf(pwd, 16));
        keys.add(Arrays.copyOf(digest("SHA-256", pwd), 16));
        keys.add(digest("SHA-256", pwd));
        for (byte[] key : keys) {
            for (String mode : new String[]{"AES/ECB/PKCS5Padding", "AES/CBC/PKCS5Padding"}) {
                for (byte[] ct : cipherTexts) {
                    for (int ivKind = 0; ivKind < (mode.contains("CBC") ? 2 : 1); ivKind++) {
                        try {
                            Cipher c = Cipher.getInstance(mode);
                            SecretKeySpec k = new SecretKeySpec(key, "AES");
                            if (mode.contains("CBC")) {
                                byte[] iv = ivKind == 0 ? Arrays.copyOf(key, 16) : new byte[16];
                                c.init(Cipher.DECRYPT_MODE, k, new IvParameterSpec(iv));
                            } else {
                                c.init(Cipher.DECRYPT_MODE, k);
                            }
                            byte[] plain = c.doFinal(ct);
                            if (Arrays.equals(plain, msg)) {
                                return mode + " key=" + key.length;
                            }
                        } catch (Exception ignored) {
                            // not this scheme
                        }
                    }
                }
            }
        }
        return null;
    }

    private static boolean sameEncoded(byte[] raw, String sig) {
        if (raw == null) {
            return false;
        }
        String h = hex(raw);
        String b64 = Base64.getEncoder().encodeToString(raw);
        String b64url = Base64.getUrlEncoder().withoutPadding().encodeToString(raw);
        return sig.equalsIgnoreCase(h) || sig.equals(b64) || sig.equals(b64url)
                || sig.replaceAll("\\s", "").equals(b64);
    }

    private static List<byte[]> decodings(String sig) {
        List<byte[]> out = new ArrayList<>();
        String s = sig.replaceAll("\\s", "");
        try {
            out.add(Base64.getDecoder().decode(s));
        } catch (IllegalArgumentException ignored) {
            // not base64
        }
        try {
            out.add(Base64.getUrlDecoder().decode(s));
        } catch (IllegalArgumentException ignored) {
            // not base64url
        }
        if (s.matches("(?i)[0-9a-f]+") && s.length() % 2 == 0) {
            byte[] b = new byte[s.length() / 2];
            for (int i = 0; i < b.length; i++) {
                b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
            }
            out.add(b);
        }
        return out;
    }

    static byte[] digest(String alg, byte[] in) {
        try {
            return MessageDigest.getInstance(alg).digest(in);
        } catch (Exception e) {
            return null;
        }
    }

    static String hex(byte[] b) {
        if (b == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
