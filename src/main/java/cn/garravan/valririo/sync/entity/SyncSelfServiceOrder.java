/*
 * Holds one downloaded self-service order header as plain fields with getters and setters and no
 * logic. It has an int id and a text orderNo but no userId or uid. Customer details, area and
 * table names, the comment and createTime are all strings. The party size and status are ints, and
 * a guiderUid is a long.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table selfServiceOrder.
 */
public class SyncSelfServiceOrder extends Entity {

    private static final long serialVersionUID = 1L;

    /**
     * This class has no uid field, so the int id and the text orderNo are the only identifiers
     * carried.
     */
    private int id;
    /**
     * The order number is text, so it keeps any leading zeros or letters, and the value must match
     * exactly when compared.
     */
    private String orderNo;
    private String customerNumber;
    private String customerTel;
    private String customerName;
    /**
     * This is a primitive int with no range check, so 0 or a negative count is kept as received.
     */
    private int peopleNum;
    /**
     * Area and table are stored by name, not by uid, so renaming an area or table does not change
     * an order already downloaded.
     */
    private String restaurantAreaName;
    private String restaurantTableName;
    private String comment;
    /**
     * The creation time stays a raw string and is never parsed here.
     */
    private String createTime;
    /**
     * This is a primitive long, so an order without a guider reads 0.
     */
    private long guiderUid;
    /**
     * Status is a bare int with no set of allowed values enforced here.
     */
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public String getCustomerTel() {
        return customerTel;
    }

    public void setCustomerTel(String customerTel) {
        this.customerTel = customerTel;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public int getPeopleNum() {
        return peopleNum;
    }

    public void setPeopleNum(int peopleNum) {
        this.peopleNum = peopleNum;
    }

    public String getRestaurantAreaName() {
        return restaurantAreaName;
    }

    public void setRestaurantAreaName(String restaurantAreaName) {
        this.restaurantAreaName = restaurantAreaName;
    }

    public String getRestaurantTableName() {
        return restaurantTableName;
    }

    public void setRestaurantTableName(String restaurantTableName) {
        this.restaurantTableName = restaurantTableName;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public long getGuiderUid() {
        return guiderUid;
    }

    public void setGuiderUid(long guiderUid) {
        this.guiderUid = guiderUid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
