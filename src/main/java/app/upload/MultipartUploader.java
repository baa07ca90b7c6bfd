/*
 * Builds a multipart/form-data request and sends it with POST, returning the raw response bytes.
 * Each string parameter becomes its own form part, followed by one file part whose content is
 * streamed from disk. The closing boundary then ends the body. The boundary in the request header
 * and the one inside the body both come from boundary(), so they always match.
 */
package app.upload;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

public class MultipartUploader {
    String url = null;
    Hashtable params;
    String fieldName;
    String fileName;
    String contentType;
    String filePath;

    public MultipartUploader(String url,
                             Hashtable params, String fieldName, String fileName, String contentType, String filePath) {
        this.url = url;
        this.params = params;
        this.fieldName = fieldName;
        this.fileName = fileName;
        this.contentType = contentType;
        this.filePath = filePath;
    }

    private void writeFileBody(OutputStream out) throws IOException {
        String boundary = boundary();
        String head = buildFormHead(boundary, params, fieldName, fileName, contentType);
        // A CRLF ends the file content. The boundary with a trailing "--" then marks the end of
        // the whole multipart body.
        String foot = "\r\n--" + boundary + "--\r\n";
        out.write(head.getBytes());
        InputStream in = new FileInputStream(filePath);
        try {
            byte[] b = new byte[256];
            int len;
            while ((len = in.read(b)) != -1) {
                out.write(b, 0, len);
            }
        } finally {
            in.close();
        }
        out.write(foot.getBytes());
    }

    /**
     * Every part is followed by a delimiter, so the loop always leaves one delimiter in front of
     * the file part's headers. With no parameters, the head is just one delimiter and the file
     * headers. Values are cast to String, so a non-String value throws ClassCastException.
     */
    String buildFormHead(String boundary, Hashtable stringParams, String fieldName, String fileName, String contentType) {
        StringBuffer sb = new StringBuffer();
        sb.append("--");
        sb.append(boundary);
        sb.append("\r\n");

        Enumeration keys = stringParams.keys();
        while (keys.hasMoreElements()) {
            String name = (String) keys.nextElement();
            String value = (String) stringParams.get(name);

            sb.append("Content-Disposition: form-data; name=\"");
            sb.append(name);
            sb.append("\"\r\n");

            sb.append("\r\n");
            sb.append(value);
            sb.append("\r\n");

            sb.append("--");
            sb.append(boundary);
            sb.append("\r\n");
        }
        sb.append("Content-Disposition: form-data; name=\"")
                .append(fieldName)
                .append("\"; filename=\"")
                .append(fileName)
                .append("\"\r\n");
        sb.append("Content-Type: ").append(contentType).append("\r\n").append("\r\n");
        return sb.toString();
    }

    public byte[] post() throws IOException {
        byte[] result = null;

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        InputStream is = null;
        try {
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary());
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // Both timeouts are 900000 ms, which is fifteen minutes.
            conn.setConnectTimeout(900000);
            conn.setReadTimeout(900000);

            OutputStream out = conn.getOutputStream();
            writeFileBody(out);
            out.close();

            is = conn.getInputStream();
            int i = -1;
            while ((i = is.read()) != -1) {
                os.write(i);
            }
            result = os.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            // The exception is rethrown after printing, so a null result is never returned.
            // Callers see either bytes or an exception.
            throw e;
        } finally {
            try {
                os.close();
                if (is != null) {
                    is.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    String boundary() {
        return "----------V2ymHFg03ehbqgZCaKO6jy";
    }
}
