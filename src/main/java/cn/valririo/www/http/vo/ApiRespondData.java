package cn.valririo.www.http.vo;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Reply of the cloud API: {"status":"success|error","messages":[...],"errorCode":n,"data":...}.
 * The data node is read into result as T (Gson, see ApiRequest.fromJson). A request that failed
 * on the network carries no JSON; its VolleyError is set instead.
 */
public class ApiRespondData<T> implements Serializable {

    private String status;
    private String[] messages;
    private Integer errorCode;
    private String message;
    @SerializedName(value = "data", alternate = {"result"})
    private T result;

    /** Tag the request was sent with, so a listener can tell its own replies apart. */
    private transient String tag;
    /** The reply body as text, kept when no model class was given. */
    private transient String raw;
    private transient String rawJson;
    /** The body (or file path) that was sent, for logging and for callers that resend. */
    private transient String requestJsonStr;
    private transient Integer requestType;
    private transient VolleyError volleyError;

    public boolean isSuccess() {
        return volleyError == null && "success".equalsIgnoreCase(status);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String[] getMessages() {
        return messages;
    }

    public void setMessages(String[] messages) {
        this.messages = messages;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getRaw() {
        return raw != null ? raw : rawJson;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public String getRawJson() {
        return rawJson != null ? rawJson : raw;
    }

    public void setRawJson(String rawJson) {
        this.rawJson = rawJson;
    }

    public String getRequestJsonStr() {
        return requestJsonStr;
    }

    public void setRequestJsonStr(String requestJsonStr) {
        this.requestJsonStr = requestJsonStr;
    }

    public Integer getRequestType() {
        return requestType;
    }

    public void setRequestType(Integer requestType) {
        this.requestType = requestType;
    }

    public VolleyError getVolleyError() {
        return volleyError;
    }

    public void setVolleyError(VolleyError volleyError) {
        this.volleyError = volleyError;
    }

    /**
     * All error texts of the reply, one per line: the messages array, else message, else the
     * network error text. Null when there is nothing to show.
     */
    public String getAllErrorMessage() {
        if (messages != null && messages.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (String m : messages) {
                if (m == null || m.isEmpty()) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(m);
            }
            if (sb.length() > 0) {
                return sb.toString();
            }
        }
        if (message != null && !message.isEmpty()) {
            return message;
        }
        if (volleyError != null) {
            return getVolleyErrorMessage();
        }
        return null;
    }

    /** A readable text for the network error, or null when the request reached the server. */
    public String getVolleyErrorMessage() {
        VolleyError error = volleyError;
        if (error == null) {
            return null;
        }
        if (error instanceof TimeoutError) {
            return "网络连接超时，请稍后重试";
        }
        if (error instanceof NoConnectionError) {
            return "网络连接失败，请检查网络";
        }
        if (error instanceof AuthFailureError) {
            return "身份验证失败";
        }
        if (error instanceof ServerError) {
            int code = error.networkResponse != null ? error.networkResponse.statusCode : 0;
            return code > 0 ? "服务器错误(" + code + ")" : "服务器错误";
        }
        if (error instanceof ParseError) {
            return "数据解析错误";
        }
        if (error instanceof NetworkError) {
            return "网络错误，请检查网络";
        }
        String msg = error.getMessage();
        return msg != null ? msg : "网络错误";
    }
}
