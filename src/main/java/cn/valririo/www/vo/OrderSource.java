package cn.valririo.www.vo;

import java.io.Serializable;

public class OrderSource implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private int orderNum;
    private String orderSource;

    public OrderSource() {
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

    public String getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }
    /** A web-order source: its shown name and the source code orders carry. */
    public OrderSource(String name, String orderSource) {
        this.name = name;
        this.orderSource = orderSource;
    }

    /** LIKE pattern matching every order whose source starts with this code. */
    public String getOrderSourceByLikeSql() {
        return orderSource + "%";
    }

}
