/*
 * Builds action results through static factories that all go through Create, which fills the
 * inherited code and message, stamps CompleteTime with the current date-time string and sets
 * whether the client is notified. Success gives code 0, no message and notification on, while Fail
 * and Error give codes 300 and 500 with the message and notification off.
 */
package cn.valririo.www.hostclient.communication.entity;

import app.util.DateUtil;

public class ActionResponse extends BaseResponse {
    /**
     * 是否通知客户端
     */
    private boolean NotifyClient;
    /**
     * 操作完成后的时间戳
     */
    private String CompleteTime;

    public boolean isNotifyClient() {
        return NotifyClient;
    }

    public void setNotifyClient(boolean notifyClient) {
        NotifyClient = notifyClient;
    }

    public String getCompleteTime() {
        return CompleteTime;
    }

    public void setCompleteTime(String completeTime) {
        CompleteTime = completeTime;
    }

    public static ActionResponse Success() {
        return Create(ReturnCode.SUCCESS, null, true);
    }

    public static ActionResponse Fail(String message) {
        return Create(ReturnCode.FAIL, message, false);
    }

    public static ActionResponse Error(String failMessage) {
        return Create(ReturnCode.ERROR, failMessage, false);
    }


    public static ActionResponse Create(int code, String message, boolean notifyClient) {
        ActionResponse response = new ActionResponse();
        response.setCode(code);
        response.setMessage(message);
        // The time is taken when the response object is built, not when it is later used.
        response.setCompleteTime(DateUtil.getCurrentDateTimeStr());
        response.setNotifyClient(notifyClient);
        return response;
    }
}
