/*
 * Builds the signed form fields for one print request and supplies the image markup; BrandApi.post
 * sends them to the fixed endpoint. The signature is a SHA-1 hex of the account, the key and a
 * seconds time stamp. The printer number and the content go into the same form. The static helpers
 * nullToEmpty and hex are also used by YlyApi for its MD5 signature.
 */
package cn.valririo.www.hardware.printer.cloud;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import cn.valririo.www.mo.SdkCloudPrinter;

/**
 * Brand 1, Feie (飞鹅) cloud printers: form POST "Open_printMsg" to api.feieyun.cn with the account
 * (serverName), the time stamp and sig = SHA1(user + key + stime), the printer number (serverId)
 * and the content. The answer is JSON with ret 0 on success.
 */
public class FeieApi extends BrandApi {

    public static final String URL = "http://api.feieyun.cn/Api/Open/";

    @Override
    protected String getUrl() {
        return URL;
    }

    @Override
    protected Map<String, String> buildPrintParams(SdkCloudPrinter printer, String content) {
        String user = nullToEmpty(printer.getServerName());
        String key = nullToEmpty(printer.getServerSecretKey());
        // Whole seconds; the same string is sent as stime and signed, so the signature always
        // covers exactly the sent value.
        String stime = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, String> params = new HashMap<>();
        params.put("user", user);
        params.put("stime", stime);
        // Plain concatenation with no separator, e.g. user "a", key "b", stime "100" hashes
        // "ab100".
        params.put("sig", sha1(user + key + stime));
        params.put("apiname", "Open_printMsg");
        params.put("sn", nullToEmpty(printer.getServerId()));
        params.put("content", content);
        params.put("times", "1");
        return params;
    }

    @Override
    protected String imageMarkup(String base64Png) {
        return "<IMG>" + base64Png + "</IMG>";
    }

    static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    static String sha1(String s) {
        return hex("SHA-1", s);
    }

    static String hex(String algorithm, String s) {
        try {
            // Callers pass strings already passed through nullToEmpty, so s is not null here.
            byte[] d = MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(d.length * 2);
            for (byte b : d) {
                // The mask keeps negative bytes from sign-extending and %02x pads to two digits,
                // so SHA-1's 20 bytes give 40 characters and MD5's 16 give 32.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java requires every platform to provide SHA-1 and MD5, so this is reached only for
            // another algorithm name.
            throw new IllegalStateException(e);
        }
    }
}
