package cn.valririo.www.otto;

/**
 * Talks to LoadingDialog over the bus. The caller opens the dialog with a tag and posts an event with
 * that tag and status 1 (success) or 2 (failure, with msg); when the dialog closes it posts one back
 * with callBackCode set to that status and the actionCode of the button that closed it.
 */
public class LoadingEvent {

    private String tag;
    private int status;
    private int type;
    private String msg;
    private int callBackCode;
    private int actionCode;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCallBackCode() {
        return callBackCode;
    }

    public void setCallBackCode(int callBackCode) {
        this.callBackCode = callBackCode;
    }

    public int getActionCode() {
        return actionCode;
    }

    public void setActionCode(int actionCode) {
        this.actionCode = actionCode;
    }
}
