/*
 * Extends the sync Entity with a member's group-category record. The record holds the user ids,
 * the customer uid, an md5Tel string, whitelist and resident-card statuses, the card's uid, and
 * creation and update times kept as text. The accessors are one-line reads and writes, and
 * toString lists every field for logging.
 */
package cn.valririo.www.mo;

import cn.garravan.valririo.sync.entity.Entity;

public class SdkCustomerGroupCateExt extends Entity {
    private int userId;
    private long customerUid;
    private String md5Tel;
    /**
     * The status fields are ints with no range check, so any value given to a setter is kept, and
     * each reads 0 until set.
     */
    private int whiteListStatus;
    private int residentCardStatus; //常驻会员
    private String residentCardUid;//常住会员门禁卡
    /**
     * The times are raw strings, and the setters store whatever text they get without parsing or
     * checking its format.
     */
    private String createdDatetime;
    private String updatedDatetime;
    private int belongUserId;

    public int getBelongUserId() {return belongUserId;}
    public String getCreatedDatetime() {return createdDatetime;}
    public long getCustomerUid() {return customerUid;}
    public String getMd5Tel() {return md5Tel;}
    public int getResidentCardStatus() {return residentCardStatus;}
    public String getResidentCardUid() {return residentCardUid;}
    public String getUpdatedDatetime() {return updatedDatetime;}
    public int getUserId() {return userId;}
    public int getWhiteListStatus() {return whiteListStatus;}

    public void setBelongUserId(int belongUserId) {this.belongUserId = belongUserId;}
    public void setCreatedDatetime(String createdDatetime) {this.createdDatetime = createdDatetime;}
    public void setCustomerUid(long customerUid) {this.customerUid = customerUid;}
    public void setMd5Tel(String md5Tel) {this.md5Tel = md5Tel;}
    public void setResidentCardStatus(int residentCardStatus) {this.residentCardStatus = residentCardStatus;}
    public void setResidentCardUid(String residentCardUid) {this.residentCardUid = residentCardUid;}
    public void setUpdatedDatetime(String updatedDatetime) {this.updatedDatetime = updatedDatetime;}
    public void setUserId(int userId) {this.userId = userId;}
    public void setWhiteListStatus(int whiteListStatus) {this.whiteListStatus = whiteListStatus;}

    @Override
    public String toString() {
        // Prints residentCardUid last rather than in declaration order. It quotes the string
        // fields, so a null shows as 'null' and an empty value shows as ''.
        return "SdkCustomerGroupCateExt{" +
                "userId=" + userId +
                ", customerUid=" + customerUid +
                ", md5Tel='" + md5Tel + '\'' +
                ", whiteListStatus=" + whiteListStatus +
                ", residentCardStatus=" + residentCardStatus +
                ", createdDatetime='" + createdDatetime + '\'' +
                ", updatedDatetime='" + updatedDatetime + '\'' +
                ", belongUserId=" + belongUserId +
                ", residentCardUid='" + residentCardUid + '\'' +
                '}';
    }
}
