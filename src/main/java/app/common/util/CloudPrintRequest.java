/*
 * Builds the request body in memory: getBodyContentType and getBody both branch on isMultipart, so
 * the declared boundary and the written parts always agree. The whole file is read into the buffer
 * before sending. The reply is decoded with the charset from the response headers, parsed as one
 * JSON object, and handed to the listener.
 */
package app.common.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley request to the cloud print server that answers with a JSON object. Its headers are a
 * mutable map (callers add the "ApiKey" header after building the request). A POST with form
 * parameters, or with a file set through setFileInfo, is sent as multipart/form-data: one text
 * part per parameter, then the file part.
 */
public class CloudPrintRequest extends Request<JSONObject> {

    /**
     * Marks where each part starts and ends, in both the content type and the body, so it must not
     * occur inside any parameter value or file.
     */
    private static final String BOUNDARY = "----CloudPrintBoundary7MA4YWxkTrZu0gW";
    /**
     * Multipart lines must end with CRLF, not a bare newline.
     */
    private static final String LINE_END = "\r\n";

    /**
     * getHeaders returns this same instance, so entries put into it after construction are sent.
     */
    private final Map<String, String> headers = new HashMap<>();
    /**
     * When null, the body is multipart only if a file is set.
     */
    private final Map<String, ?> params;
    private final Response.Listener<JSONObject> listener;

    /**
     * These stay null until setFileInfo is called; a null filePath means no file part.
     */
    private String fileField;
    private String fileName;
    private String filePath;
    private String fileType;

    public CloudPrintRequest(int method, String url, Map<String, ?> params,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
    }

    /** A POST of the given form parameters. */
    public CloudPrintRequest(String url, Map<String, ?> params,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(Method.POST, url, params, listener, errorListener);
    }

    /** Adds a file part: form field name, file name sent, local path and content type. */
    public void setFileInfo(String fileField, String fileName, String filePath, String fileType) {
        this.fileField = fileField;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileType = fileType;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * A GET, or a POST with neither params nor a file, falls back to Volley's own body and content
     * type.
     */
    private boolean isMultipart() {
        return getMethod() == Method.POST && (params != null || filePath != null);
    }

    @Override
    public String getBodyContentType() {
        if (isMultipart()) {
            return "multipart/form-data; boundary=" + BOUNDARY;
        }
        return super.getBodyContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (!isMultipart()) {
            return super.getBody();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Each entry becomes one text part. For example, printerId=7 gives a boundary line, a
            // name="printerId" header, a text/plain header, a blank line, then "7". A null value
            // is sent as an empty string.
            if (params != null) {
                for (Map.Entry<String, ?> entry : params.entrySet()) {
                    Object value = entry.getValue();
                    write(out, "--" + BOUNDARY + LINE_END);
                    write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    write(out, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
                    write(out, (value == null ? "" : String.valueOf(value)) + LINE_END);
                }
            }
            if (filePath != null) {
                File file = new File(filePath);
                // A path with no file behind it is skipped without error; the body is still closed
                // below.
                if (file.exists()) {
                    write(out, "--" + BOUNDARY + LINE_END);
                    write(out, "Content-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
                            + fileName + "\"" + LINE_END);
                    write(out, "Content-Type: " + fileType + LINE_END + LINE_END);
                    // Copies in 8192-byte chunks until read returns -1.
                    try (FileInputStream in = new FileInputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                    write(out, LINE_END);
                }
            }
            // The closing boundary has a trailing "--" and is written even when there are no
            // parts.
            write(out, "--" + BOUNDARY + "--" + LINE_END);
        } catch (IOException e) {
            // getBody may only throw AuthFailureError, so a failure while reading the file is
            // wrapped in one.
            throw new AuthFailureError("cannot build the multipart body", e);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        // Headers and values are encoded as UTF-8, matching the charset declared for each text
        // part.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Uses utf-8 when the headers name no charset.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // An unknown charset, or a reply that is not a JSON object, becomes a ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // With no listener, the parsed response is dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
