/*
 * Scene initialization result pairing a list of pending orders, each with its items and payments,
 * and a list of table statuses; either list stays null until set.
 */
package cn.valririo.www.hostclient.objects;

import java.util.List;

public class InitSceneResponseModel {
    /**
     * 待结算单
     */
    private List<PendingOrderExtend> Orders;
    /**
     * 桌台状态
     */
    private List<TableStatus> TableStatus;

    public List<PendingOrderExtend> getOrders() {
        return Orders;
    }

    public void setOrders(List<PendingOrderExtend> orders) {
        Orders = orders;
    }

    public List<TableStatus> getTableStatus() {
        return TableStatus;
    }

    public void setTableStatus(List<TableStatus> tableStatus) {
        TableStatus = tableStatus;
    }
}
