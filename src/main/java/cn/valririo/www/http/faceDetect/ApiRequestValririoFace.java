/*
 * A Volley POST request that sends a multipart/form-data body and parses the reply into
 * ApiRespondData, with the data node typed by the class passed to the constructor. The body holds
 * the caller's form fields and then one file part. The constructor fixes the field map, the target
 * class and the time-stamp and RequestId headers. setFileInfo and setBitmap must be called before
 * the request runs, because getBody builds the body through writePostBytes from those fields.
 * parseNetworkResponse unzips the reply when it starts with the gzip magic number, joins its
 * lines, and parses them with Gson through a hand-built ParameterizedType.
 */
package cn.valririo.www.http.faceDetect;

import android.graphics.Bitmap;

import app.log.Logger;
import cn.valririo.www.http.ApiRequest;
import app.lib.core.http.AppInitializer;
import app.http.queue.ResponseListener;
import app.json.JsonHelper;
import app.util.StringUtil;

import cn.valririo.www.http.vo.ApiRespondData;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

public class ApiRequestValririoFace<T> extends JsonRequest<ApiRespondData<T>> {
    private static final String BOUNDARY = "----------formboundary";
    private static final Gson GSON = JsonHelper.getGson();
    /**
     * One static instance shared by every request of this class. Each failure sets its Volley
     * error on this object before handing it to the listener, so the object holds whichever error
     * came last.
     */
    private static final ApiRespondData ERROR_RESPOND = new ApiRespondData();
    private Bitmap bitmap;

    static {
        // Runs once, when the class loads, before any instance is built.
        ERROR_RESPOND.setStatus("error");
        ERROR_RESPOND.setMessages(new String[]{"接口出现错误"});
        AppInitializer.init();
    }

    private Map<String, String> header = new HashMap<>();
    private Class clazz;//返回的结果中，data节点保存的对应的模型
    private String requestContent;
    private String fileField;
    private String fileName;
    private String filePath;
    private String fileType;
    /**
     * Form fields written as parts ahead of the file part. The map must be non-null, and each
     * value is written as its string form.
     */
    private Map<String, Object> map;

    public ApiRequestValririoFace(String url, Map<String, Object> map, Class clazz, final ResponseListener listener) {
        // The body argument is null because getBody is overridden to build the multipart body
        // itself.
        super(Method.POST, url, null,
                new Response.Listener<ApiRespondData<T>>() {
                    @Override
                    public void onResponse(ApiRespondData<T> data) {
                        listener.success(data);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ERROR_RESPOND.setVolleyError(error);
                Logger.printChunked("ApiRequest error = " + error);
                // The listener gets the shared error object, not a new one.
                listener.error(ERROR_RESPOND);
            }
        });

        // Both headers are set once, here, so every retry of this request sends the same time
        // stamp and the same id. The id is a random UUID with its dashes removed, which leaves 32
        // hex characters.
        header.put("time-stamp", String.valueOf(System.currentTimeMillis()));
        header.put("RequestId", UUID.randomUUID().toString().replace("-", ""));

        this.map = map;

        this.clazz = clazz;
        setRetryPolicy(ApiRequest.retryPolicy90sNone());
        setShouldCache(false);
    }

    /**
     * Expects at least two bytes, which it reads to detect gzip. Lines are appended with no
     * separator, so line breaks in the reply are dropped. Any exception is printed, and whatever
     * was read up to that point is returned.
     */
    private String getRealString(byte[] data) {
        byte[] headers = new byte[2];
        headers[0] = data[0];
        headers[1] = data[1];
        int type = getShort(headers);

        InputStream is = null;
        boolean isGzip = false;

        // 0x1f8b is the two-byte gzip magic number; any other start is read as plain text.
        if (type == 0x1f8b) {
            isGzip = true;
        }

        StringBuilder jsonData = new StringBuilder();

        try {
            is = new ByteArrayInputStream(data);
            if (isGzip) {
                is = new GZIPInputStream(is);
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(is), 1000);
            String line;
            while ((line = in.readLine()) != null) {
                jsonData.append(line);
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonData.toString();
    }

    private int getShort(byte[] data) {
        // Joins two bytes big-endian. Masking the second byte stops sign extension: 0x1f and 0x8b
        // (stored as -117) give 0x1f00 | 0x8b = 0x1f8b.
        return (data[0] << 8) | data[1] & 0xff;
    }

    /**
     * 生成一个 ParameterizedType 实现，后用于 GSON 使用
     *
     * @param rawType 主 class 对象
     * @param params  泛型部分 class 对象
     * @return Type(ParameterizedType) 对象
     */
    private ParameterizedType type(final Class<?> rawType, final Type... params) {
        // Gson needs a ParameterizedType to know the generic argument of ApiRespondData at
        // runtime. This one reports no owner type.
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return params;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }

    /**
     * The body is written in this order: the form-field preamble, then the file bytes, then the
     * closing delimiter. When filePath is empty, the bitmap is written as JPEG at quality 80 and
     * then recycled, so the caller must not use it afterwards. When both filePath and bitmap are
     * absent, the file part is empty.
     */
    private void writePostBytes(OutputStream outputStream) throws IOException {
        String preValues = getBoundaryMessage(BOUNDARY, map, fileField, fileName, fileType);

        String endBoundary = "\r\n--" + BOUNDARY + "--\r\n";

        outputStream.write(preValues.getBytes());

        //写文件
        if (StringUtil.isEmpty(filePath)) {
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                bitmap.recycle();
            }
        } else {
            // Copies the file in 256-byte chunks. The stream is closed in finally even if a write
            // fails.
            InputStream in = new FileInputStream(filePath);
            try {
                byte[] buf = new byte[256];
                int n;
                while ((n = in.read(buf)) != -1) {
                    outputStream.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
        }
        outputStream.write(endBoundary.getBytes());
    }

    /**
     * Entries whose keys already exist replace the old values, including time-stamp and RequestId.
     */
    public void addHeaders(HashMap<String, String> headers) {
        this.header.putAll(headers);
    }

    /**
     * 将JSON数据解析为ApiRespondData对象
     *
     * @param json  json源数据
     * @param clazz 返回结果的对象类型
     * @return 解析后的对象
     */
    public ApiRespondData<T> fromJson(String json, Class clazz) {
        ParameterizedType type = type(ApiRespondData.class, clazz);
        return GSON.fromJson(json, type);
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            writePostBytes(bos);
        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
            // Rethrown as an unchecked exception because the overridden getBody cannot declare
            // IOException.
            throw new IllegalStateException("Failed to write multipart body", e);
        }
        return bos.toByteArray();
    }

    String getBoundaryMessage(String boundary, Map<String, Object> params,
                              String fileField, String fileName, String fileType) {
        // For boundary B and params {a=1}, this yields "--B\r\nContent-Disposition: form-data;
        // name=\"a\"\r\n\r\n1\r\n--B\r\n". The file part header then follows and ends in a blank
        // line, so the file bytes come right after it. Each field ends with a delimiter, and that
        // delimiter also opens the next part.
        StringBuffer res = new StringBuffer("--").append(boundary).append("\r\n");

        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();

            res.append("Content-Disposition: form-data; name=\"").append(key).append("\"\r\n");
            res.append("\r\n").append(entry.getValue()).append("\r\n");
            res.append("--").append(boundary).append("\r\n");
        }
        res.append("Content-Disposition: form-data; name=\"").append(fileField).append("\"; filename=\"")
                .append(fileName).append("\"\r\n").append("Content-Type: ")
                .append(fileType).append("\r\n\r\n");

        return res.toString();
    }

    @Override
    public String getBodyContentType() {
        //设置body格式
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns the live header map, not a copy.
        return header;
    }

    @Override
    protected Response<ApiRespondData<T>> parseNetworkResponse(NetworkResponse response) {
        String responseText = getRealString(response.data);
        Logger.printChunked(responseText);
        ApiRespondData<T> apiRespondData;
        // With no target class, the data node is parsed as a plain Object and the raw text is kept
        // so callers can parse it themselves.
        if (clazz != null) {
            apiRespondData = fromJson(responseText, clazz);
        } else {
            apiRespondData = fromJson(responseText, Object.class);
            apiRespondData.setRaw(responseText);
        }

        Logger.error("debug", "====errorCode === " + apiRespondData.getErrorCode());
        // Stores the file path in the request-string field of the result.
        apiRespondData.setRequestJsonStr(filePath);

        return Response.success(apiRespondData, HttpHeaderParser.parseCacheHeaders(response));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setFileInfo(String fileField, String fileName, String filePath, String fileType) {
        this.fileField = fileField;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileType = fileType;
    }

    /**
     * The inverse of fromJson, using the same parameterized type.
     */
    public String toJson(ApiRespondData<T> data, Class<T> clazz) {
        ParameterizedType type = type(ApiRespondData.class, clazz);
        return GSON.toJson(data, type);
    }
}
