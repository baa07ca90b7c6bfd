/*
 * A Volley HTTP stack that passes connection creation unchanged to HurlStack. ManagerApp builds
 * its request queues with it.
 */
package cn.valririo.www.app;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class CustomHurlStack extends HurlStack {
    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        return super.createConnection(url);
    }
}
