/*
 * A plain bean of a member's display data, filled through setters; it holds no logic, so every
 * value reaches the display just as the sender set it.
 */
package cn.valririo.www.otto.data;

import java.math.BigDecimal;

/**
 * Member shown on the customer display (second screen); sent there as JSON.
 */
public class CDCustomer {

    /**
     * The id is a long, so an unset member reads 0 rather than null.
     */
    private long id;
    private String name;
    /**
     * Money and points are BigDecimal so amounts keep their exact scale on the way to the display;
     * either is null when not set.
     */
    private BigDecimal money;
    private BigDecimal point;
    private String number;
    private String photoPath;
    private String customerCategoryName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public BigDecimal getPoint() {
        return point;
    }

    public void setPoint(BigDecimal point) {
        this.point = point;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getCustomerCategoryName() {
        return customerCategoryName;
    }

    public void setCustomerCategoryName(String customerCategoryName) {
        this.customerCategoryName = customerCategoryName;
    }
}
