package cn.valririo.www.hostclient.communication.entity;

/**
 * The head every reply of the host carries: Code (ReturnCode: 0 success, 300 fail, 500 error,
 * negative for cancel/timeout) and the host's message. The field names follow the host's JSON.
 */
public class BaseResponse {
    /**
     * 返回码
     */
    private int Code;
    /**
     * 返回消息
     */
    private String Message;

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }
}
