/*
 * Uploads one file by HTTP PUT through Volley and reports the outcome to a ResponseListener as
 * ApiRespondData. The file is read into memory only when Volley asks for the body, so setFilePath
 * must come before queuing. parseNetworkResponse sets the status from the HTTP code,
 * deliverResponse routes it, and transport failures reach deliverError.
 */
package app.net;

import app.http.queue.ResponseListener;

import cn.valririo.www.http.vo.ApiRespondData;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * PUT of one file's bytes as the whole body (file storage REST upload). The caller adds the
 * storage's headers (Authorization, Date, Content-MD5 ...) to getHeaders() before queuing. Any 2xx
 * answer is a success; its body is kept in raw.
 */
public class FileRequest<T> extends Request<ApiRespondData<T>> {

    private final Map<String, String> headers = new HashMap<>();
    private final ResponseListener listener;
    private final String tag;
    private String filePath;

    public FileRequest(String url, Map<String, ?> params, Class<T> clazz, String tag, final ResponseListener listener) {
        // The superclass gets no error listener because deliverError is overridden to report
        // failures itself.
        super(Method.PUT, url, null);
        this.listener = listener;
        this.tag = tag;
        setShouldCache(false);
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/octet-stream";
    }

    @Override
    public byte[] getBody() {
        // Without a path the body is empty, so the PUT goes out with zero bytes rather than
        // failing.
        if (filePath == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(filePath)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            VolleyLog.e("FileRequest cannot read %s: %s", filePath, e);
            // Rethrown unchecked because getBody cannot throw IOException; the whole file is held
            // in memory, so a large file costs its full size.
            throw new IllegalStateException("FileRequest cannot read " + filePath, e);
        }
        return out.toByteArray();
    }

    @Override
    protected Response<ApiRespondData<T>> parseNetworkResponse(NetworkResponse response) {
        ApiRespondData<T> data = new ApiRespondData<>();
        // A 204 is marked success and a 304 error; both return through Response.success, so this
        // status field, not the Volley path, decides which listener method runs.
        boolean ok = response.statusCode >= 200 && response.statusCode < 300;
        data.setStatus(ok ? "success" : "error");
        data.setRaw(response.data == null ? "" : new String(response.data, Charset.forName("UTF-8")));
        data.setTag(tag);
        // requestJsonStr carries the file path here, so a handler can tell which upload answered.
        data.setRequestJsonStr(filePath);
        return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(ApiRespondData<T> response) {
        if (listener == null) {
            return;
        }
        if (response.isSuccess()) {
            listener.success(response);
        } else {
            listener.error(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        if (listener == null) {
            return;
        }
        // Only the VolleyError and the tag are set here; no raw body or file path.
        ApiRespondData<T> data = new ApiRespondData<>();
        data.setStatus("error");
        data.setVolleyError(error);
        data.setTag(tag);
        listener.error(data);
    }
}
