/*
 * Serializable holder for a VIP user's status: a config flag, an expired flag, a type number,
 * start and end times, and an upgrade message. It has only plain accessors and a toString that
 * prints every field.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class VipUserStatus implements Serializable {
    /**
     * These are boxed Integers, so they stay null until set, and a caller that unboxes them must
     * handle null first.
     */
    private Integer haveConfig;
    private Integer expired;
    private Integer vipTypeNumber;
    /**
     * Start and end times are kept as unparsed strings, and no format is checked here.
     */
    private String startDatetime;
    private String endDatetime;
    private String upgradeMsg;

    public String getEndDatetime() {
        return endDatetime;
    }

    public Integer getExpired() {
        return expired;
    }

    public Integer getHaveConfig() {
        return haveConfig;
    }

    public String getStartDatetime() {
        return startDatetime;
    }

    public String getUpgradeMsg() {
        return upgradeMsg;
    }

    public Integer getVipTypeNumber() {
        return vipTypeNumber;
    }

    public void setEndDatetime(String endDatetime) {
        this.endDatetime = endDatetime;
    }

    public void setExpired(Integer expired) {
        this.expired = expired;
    }

    public void setHaveConfig(Integer haveConfig) {
        this.haveConfig = haveConfig;
    }

    public void setStartDatetime(String startDatetime) {
        this.startDatetime = startDatetime;
    }

    public void setUpgradeMsg(String upgradeMsg) {
        this.upgradeMsg = upgradeMsg;
    }

    public void setVipTypeNumber(Integer vipTypeNumber) {
        this.vipTypeNumber = vipTypeNumber;
    }

    @Override
    public String toString() {
        // String fields are printed inside quotes and numeric fields bare, and an unset field
        // appears as null.
        return "VipUserStatus{" +
                "haveConfig=" + haveConfig +
                ", expired=" + expired +
                ", vipTypeNumber=" + vipTypeNumber +
                ", startDatetime='" + startDatetime + '\'' +
                ", endDatetime='" + endDatetime + '\'' +
                ", upgradeMsg='" + upgradeMsg + '\'' +
                '}';
    }
}
