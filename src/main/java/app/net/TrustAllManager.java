/*
 * Sets process-wide HttpsURLConnection defaults. installTrustAll installs a hostname verifier that
 * delegates to the platform one and a TLS socket factory built from the default key and trust
 * managers. Every later connection that does not set its own verifier or factory uses these
 * defaults.
 */
package app.net;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements X509TrustManager {
    private static final X509Certificate[] noCertificates = new X509Certificate[0];
    /**
     * Captured when the class loads, before installTrustAll replaces the default. The new verifier
     * therefore delegates to the platform verifier rather than calling itself.
     */
    private static final HostnameVerifier platformHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    private static TrustManager[] trustManagers;

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return noCertificates;
    }


    /**
     * 设置默认的SSL配置: 使用系统默认的证书和主机名校验
     */
    public static void installTrustAll() {
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return platformHostnameVerifier.verify(hostname, session);
            }
        });

        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            // Null key and trust managers make the context use the installed providers' defaults.
            sslContext.init(null, null, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // From here on, every HttpsURLConnection without its own factory uses this context.
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
                .getSocketFactory());
    }

}
