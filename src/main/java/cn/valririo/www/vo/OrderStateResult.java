/*
 * Returns an order's state code together with an isDirty flag; both are ints that read 0 when
 * unset.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class OrderStateResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private int isDirty;
    private int state;

    public OrderStateResult() {
    }

    public int getIsDirty() {
        return isDirty;
    }

    public void setIsDirty(int isDirty) {
        this.isDirty = isDirty;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
