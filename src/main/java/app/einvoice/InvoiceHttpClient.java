/*
 * Posts one e-invoice request to the invoice center endpoint and hands the parsed reply to a
 * callback. sendRequest turns the caller's JSON into an XML body through buildRequestBody and
 * sends it with POST. On status 200 it converts the XML reply back to JSON and maps it with Gson
 * onto TaiwanReplyResult. All of this, including the callback, runs on the calling thread, which
 * blocks until the exchange ends or a timeout fires.
 */
package app.einvoice;

import app.log.Logger;

import app.json.JsonHelper;

import cn.valririo.www.vo.TaiwanReplyResult;

import fr.arnaudguyon.xmltojsonlib.JsonToXml;
import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;

public class InvoiceHttpClient {

    /**
     * tail is appended to the base URL as the endpoint path, for example "/BookeInvNumber". For
     * HTTP and I/O outcomes the callback gets exactly one call. Runtime exceptions from the XML or
     * JSON conversion are not caught here and reach the caller.
     */
    public void sendRequest(String tail, String json, final Callback callback) {
        try {
            String url = "https://einvoice-center.example/eInvoice/invoicevatcenter.ashx" + tail;

            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // Both timeouts are 10 seconds. A timeout is thrown as an IOException, so it reaches
            // onError through the catch block below.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            String requestBody = buildRequestBody(json);
            byte[] data = requestBody.getBytes();
            // Content-Length is taken from the encoded bytes rather than the string length. It
            // stays correct when the body holds multi-byte characters.
            conn.setRequestProperty("Content-Length", String.valueOf(data.length));
            conn.setRequestProperty("contentType", "application/xml; charset=UTF-8");
            conn.connect();
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.flush();
            out.close();

            int responseCode = conn.getResponseCode();
            // Only 200 counts as success. Any other status, including other 2xx codes, goes to the
            // error branch.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                //服务器响应200，请求成功 使用：conn.getInputStream()读取服务器响应内容
                InputStream in = conn.getInputStream();

                byte[] buff = new byte[1024];
                int len;
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                if (in != null) {
                    while ((len = in.read(buff, 0, buff.length)) != -1) {
                        bytes.write(buff, 0, len);
                    }
                    in.close();
                }
                String retStr = bytes.toString();
                Logger.printChunked("xxx--->response=" + retStr);

                // The XML response is converted to JSON before parsing
                InputStream inputStream = new ByteArrayInputStream(retStr.getBytes());
                XmlToJson.Builder parser = new XmlToJson.Builder(inputStream, "utf-8");
                String jsonStr = parser.build().toString();
                Logger.printChunked("xxx--->response json =" + jsonStr);
                // TaiwanReplyResult's field names must match the keys that the XML-to-JSON
                // conversion produces from the reply's elements, or those fields stay unset.
                TaiwanReplyResult result = JsonHelper.getGson().fromJson(jsonStr, TaiwanReplyResult.class);

                callback.onSuccess(result);

            } else {
                // 服务器返回的错误码
                //使用：conn.getErrorStream()读取错误响应内容
                InputStream in = conn.getErrorStream();
                byte[] buff = new byte[1024];
                int len;
                StringBuilder buffer = new StringBuilder();
                if (in != null) {
                    while ((len = in.read(buff, 0, buff.length)) != -1) {
                        buffer.append(new String(buff, 0, len));
                    }
                    in.close();
                }
                // The error body becomes the message of a ConnectException, or an empty string
                // when there is no error stream, so callers see the server's own text.
                callback.onError(new ConnectException(buffer.toString()));
            }
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
            callback.onError(e);
        }
    }

    /**
     * Every header path set by buildBaseRequest is passed to forceAttribute here. A new field added
     * to the Request header has to be weighed against this list.
     */
    private static String buildRequestBody(String requestJson) {

        // Builds the XML request body from the JSON, with special handling for the Request header paths
        JsonToXml.Builder builder = new JsonToXml.Builder(requestJson);
        builder.forceAttribute("/Request/rid");
        builder.forceAttribute("/Request/rseq");
        builder.forceAttribute("/Request/pid");
        builder.forceAttribute("/Request/pname");
        builder.forceAttribute("/Request/time");
        builder.forceAttribute("/Request/opr");
        builder.forceAttribute("/Request/operid");

        // forceAttribute makes each listed path an XML attribute of the Request element rather
        // than a child element. Nested objects such as the invoice payload stay elements.
        return builder.build().toString();
    }

    /**
     * Results arrive as Object. This client always passes a TaiwanReplyResult, while
     * InvoiceUploader's wrappers pass on a narrower piece: the BookeInvNumberResult, the whole
     * Reply or the reply's message text.
     */
    public interface Callback {

        void onSuccess(Object result);

        void onError(Exception e);

    }
}
