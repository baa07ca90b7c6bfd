package cn.valririo.www.hostclient.objects.request;

import cn.valririo.www.hostclient.objects.TableStatus;

/**
 * Changes an open table's status record (people count, guiders, remark ...): the whole new status.
 */
public class ModifyTableStatusRequest {
    private TableStatus Status;

    public TableStatus getStatus() {
        return Status;
    }

    public void setStatus(TableStatus status) {
        Status = status;
    }
}
