/*
 * Holds one received message as strings: its JSON body, message type, receive time, status and
 * uid. Nothing here parses or checks them. The body stays raw text and status is a string, not a
 * number.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class LearnedListManagement implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Raw JSON text; readers must parse it themselves and handle null.
     */
    private String json;
    private String msgType;
    private String receiveTime;
    private String status;
    private String uid;

    public LearnedListManagement() {
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
