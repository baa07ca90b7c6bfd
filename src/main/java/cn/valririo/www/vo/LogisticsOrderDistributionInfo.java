/*
 * One delivery status entry for a logistics order: a content string, the current status code, the
 * deliverer's name and phone, and the update time as text.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class LogisticsOrderDistributionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String content;
    /**
     * A boxed Integer, so a missing status reads as null, and unboxing it to int without a check
     * throws NullPointerException.
     */
    private Integer currentStatus;
    private String deliverName;
    private String deliverTel;
    /**
     * A plain string with no parsing, so sorting entries by it uses text order.
     */
    private String updateTime;

    public LogisticsOrderDistributionInfo() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(Integer currentStatus) {
        this.currentStatus = currentStatus;
    }

    public String getDeliverName() {
        return deliverName;
    }

    public void setDeliverName(String deliverName) {
        this.deliverName = deliverName;
    }

    public String getDeliverTel() {
        return deliverTel;
    }

    public void setDeliverTel(String deliverTel) {
        this.deliverTel = deliverTel;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
