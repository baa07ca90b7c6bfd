/*
 * A named filter over order states: a display name, a batch name, an order count, and the list of
 * int state codes it covers. The two-argument constructor sets only the states and the name.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class OrderState implements Serializable {
    private static final long serialVersionUID = 1L;

    private String batchName;
    private String name;
    private int orderNum;
    /**
     * The list is stored by reference from the constructor or setter, so later changes to the
     * caller's list show here.
     */
    private List<Integer> orderState;

    public OrderState() {
    }

    public String getBatchName() {
        return batchName;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public List<Integer> getOrderState() {
        return orderState;
    }

    public void setOrderState(List<Integer> orderState) {
        this.orderState = orderState;
    }
    /** A filter of web orders: the states it covers and its shown name. */
    public OrderState(List<Integer> orderState, String name) {
        // After this constructor, batchName stays null and orderNum stays 0.
        this.orderState = orderState;
        this.name = name;
    }

}
