/*
 * Serializable pair of start and end date-times for a VIP user, both kept as Strings with no
 * parsing and no check that start comes before end; both are null until set.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkVipUser implements Serializable {
    private static final long serialVersionUID = 1L;

    private String endDatetime;
    private String startDatetime;

    public SdkVipUser() {
    }

    public String getEndDatetime() {
        return endDatetime;
    }

    public void setEndDatetime(String endDatetime) {
        this.endDatetime = endDatetime;
    }

    public String getStartDatetime() {
        return startDatetime;
    }

    public void setStartDatetime(String startDatetime) {
        this.startDatetime = startDatetime;
    }
}
