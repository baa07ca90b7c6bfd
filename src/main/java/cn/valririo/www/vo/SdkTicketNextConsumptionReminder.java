/*
 * Holds one next-consumption reminder: a time kept as an unparsed string, a remark and an int
 * reminder type. Values are stored as given.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkTicketNextConsumptionReminder implements Serializable {
    private static final long serialVersionUID = 1L;

    private String nextConsumptionTime;
    private String remark;
    /**
     * An int with no range check; it reads 0 until set, so 0 cannot be told apart from an unset
     * type.
     */
    private int remindType;

    public SdkTicketNextConsumptionReminder() {
    }

    public String getNextConsumptionTime() {
        return nextConsumptionTime;
    }

    public void setNextConsumptionTime(String nextConsumptionTime) {
        this.nextConsumptionTime = nextConsumptionTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getRemindType() {
        return remindType;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }
}
