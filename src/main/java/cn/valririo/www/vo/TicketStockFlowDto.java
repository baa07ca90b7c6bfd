/*
 * Serializable pair of an int stock flow type and an int warehouse user id for a ticket, both
 * defaulting to 0.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class TicketStockFlowDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private int stockFlowType;
    /**
     * An int here while the other ids in this package are longs, so values beyond the int range
     * cannot be held.
     */
    private int warehouseUserId;

    public TicketStockFlowDto() {
    }

    public int getStockFlowType() {
        return stockFlowType;
    }

    public void setStockFlowType(int stockFlowType) {
        this.stockFlowType = stockFlowType;
    }

    public int getWarehouseUserId() {
        return warehouseUserId;
    }

    public void setWarehouseUserId(int warehouseUserId) {
        this.warehouseUserId = warehouseUserId;
    }
}
