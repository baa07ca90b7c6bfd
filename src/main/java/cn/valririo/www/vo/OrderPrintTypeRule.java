/*
 * Pairs an order type code with a print type code; both are plain ints that default to 0, and the
 * class holds the pair without doing any lookup.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class OrderPrintTypeRule implements Serializable {
    private static final long serialVersionUID = 1L;

    private int orderType;
    private int printType;

    public OrderPrintTypeRule() {
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public int getPrintType() {
        return printType;
    }

    public void setPrintType(int printType) {
        this.printType = printType;
    }
}
