package cn.valririo.www.hostclient.objects.request;

import java.util.List;

import cn.valririo.www.hostclient.objects.PendingOrderExtend;
import cn.valririo.www.hostclient.objects.TableStatus;

/**
 * The host opens tables for booked appointments: the table statuses it set and the pending orders
 * (with their items) it created for them.
 */
public class AddPendingOrderByAppointmentRequest {
    private List<TableStatus> TableStatuses;
    private List<PendingOrderExtend> PendingOrderExtends;

    public List<TableStatus> getTableStatuses() {
        return TableStatuses;
    }

    public void setTableStatuses(List<TableStatus> tableStatuses) {
        TableStatuses = tableStatuses;
    }

    public List<PendingOrderExtend> getPendingOrderExtends() {
        return PendingOrderExtends;
    }

    public void setPendingOrderExtends(List<PendingOrderExtend> pendingOrderExtends) {
        PendingOrderExtends = pendingOrderExtends;
    }
}
