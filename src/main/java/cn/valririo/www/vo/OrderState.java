package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class OrderState implements Serializable {
    private static final long serialVersionUID = 1L;

    private String batchName;
    private String name;
    private int orderNum;
    private List<Integer> orderState;
    private List<Integer> states;
    private String stay_recevie;

    public OrderState() {
    }

    public OrderState(List<Integer> states, String stay_recevie) {
        this.states = states;
        this.stay_recevie = stay_recevie;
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

    public List<Integer> getStates() {
        return states;
    }

    public void setStates(List<Integer> states) {
        this.states = states;
    }

    public String getStay_recevie() {
        return stay_recevie;
    }

    public void setStay_recevie(String stay_recevie) {
        this.stay_recevie = stay_recevie;
    }
}
