/*
 * Groups a list of pending orders with a flag for clearing the table.
 */
package cn.valririo.www.hostclient.objects.request;

import cn.valririo.www.hostclient.objects.PendingOrder;

import java.util.List;

public class ConfirmPendingOrderRequest {
    private List<PendingOrder> Orders;
    private boolean IsClearTable;

    public List<PendingOrder> getOrders() {
        return Orders;
    }

    public void setOrders(List<PendingOrder> orders) {
        Orders = orders;
    }

    /**
     * The accessor pair follows the JavaBeans boolean property clearTable, not the field name
     * IsClearTable; the flag defaults to false.
     */
    public boolean isClearTable() {
        return IsClearTable;
    }

    public void setClearTable(boolean clearTable) {
        IsClearTable = clearTable;
    }
}
