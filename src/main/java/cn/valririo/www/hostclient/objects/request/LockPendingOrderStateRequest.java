package cn.valririo.www.hostclient.objects.request;

import cn.valririo.www.hostclient.objects.PendingOrderState;

/**
 * Locks a pending order while one terminal takes payment for it (and unlocks it again).
 * LockState is null when the sender left it out; receivers then treat it as Unpaid.
 */
public class LockPendingOrderStateRequest {
    private long PendingOrderUid;
    private PendingOrderState LockState;

    public long getPendingOrderUid() {
        return PendingOrderUid;
    }

    public void setPendingOrderUid(long pendingOrderUid) {
        PendingOrderUid = pendingOrderUid;
    }

    public PendingOrderState getLockState() {
        return LockState;
    }

    public void setLockState(PendingOrderState lockState) {
        LockState = lockState;
    }
}
