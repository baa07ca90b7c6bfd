package cn.valririo.www.otto;

import cn.valririo.www.hostclient.communication.common.ActionItem;
import cn.valririo.www.hostclient.communication.common.NotifyType;

/**
 * Result of a pending-order action sent to the host (the main terminal): success and its message,
 * the kind of notification, the action it answers and the caller's parameter. returnCode is 0 on
 * success and -1 otherwise unless a specific code was set.
 */
public class PendingOrderNotifyEvent {

    private boolean success;
    private String message;
    private NotifyType notifyType;
    private ActionItem actionItem;
    private Object callbackParam;
    private int returnCode = -1;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
        if (success) {
            returnCode = 0;
        } else if (returnCode == 0) {
            returnCode = -1;
        }
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public NotifyType getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(NotifyType notifyType) {
        this.notifyType = notifyType;
    }

    public ActionItem getActionItem() {
        return actionItem;
    }

    public void setActionItem(ActionItem actionItem) {
        this.actionItem = actionItem;
    }

    public Object getCallbackParam() {
        return callbackParam;
    }

    public void setCallbackParam(Object callbackParam) {
        this.callbackParam = callbackParam;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
        this.success = returnCode == 0;
    }
}
