/*
 * Holds one promotion coupon as a uid plus text fields: its name, description, a coupon template,
 * a start and end date, and an available begin and end time.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkPromotionCoupon implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The field and accessor names keep this spelling, so bean property names derived from the
     * getters are avaliableBeginTime and avaliableEndTime, exactly as written.
     */
    private String avaliableBeginTime;
    private String avaliableEndTime;
    private String couponTemplate;
    private String description;
    /**
     * Dates and times are strings with no parsing here, so an end before the start is not caught.
     */
    private String endDate;
    private String name;
    private String startDate;
    /**
     * Reads 0 when never set.
     */
    private long uid;

    public SdkPromotionCoupon() {
    }

    public String getAvaliableBeginTime() {
        return avaliableBeginTime;
    }

    public void setAvaliableBeginTime(String avaliableBeginTime) {
        this.avaliableBeginTime = avaliableBeginTime;
    }

    public String getAvaliableEndTime() {
        return avaliableEndTime;
    }

    public void setAvaliableEndTime(String avaliableEndTime) {
        this.avaliableEndTime = avaliableEndTime;
    }

    public String getCouponTemplate() {
        return couponTemplate;
    }

    public void setCouponTemplate(String couponTemplate) {
        this.couponTemplate = couponTemplate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
