package cn.valririo.www.hostclient.communication.entity;

import cn.valririo.www.hostclient.communication.common.ActionItem;

/**
 * Body of command 140: one table or pending-order action (ActionItem) for the host to apply and
 * pass on to the other devices.
 */
public class ActionRequest {
    /**
     * 操作
     */
    private ActionItem Action;

    public ActionItem getAction() {
        return Action;
    }

    public void setAction(ActionItem action) {
        Action = action;
    }
}
