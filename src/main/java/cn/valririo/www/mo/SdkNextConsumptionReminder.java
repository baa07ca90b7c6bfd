/*
 * Holds one reminder of a pet's next consumption: pet uid and name, a remind type, the next time
 * as a string, a cycle length in days, and ids of the product reminder or reminder cycle it came
 * from. The ids and cycle days are boxed types, so null marks an absent value. The pet and time
 * fields are plain reads and writes.
 */
package cn.valririo.www.mo;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 下次消费时间提醒
 */
public class SdkNextConsumptionReminder implements Serializable {
    private static final long serialVersionUID = 3475354708207402873L;
    private Long petUid;
    private String petName;
    /**
     * 提醒类型
     */
    private int remindType;
    /**
     * 下次服务提醒时间
     */
    private String nextconsumptiontime;

    @Expose(serialize = false, deserialize = false)
    private Integer cycleDays;

    public Integer getCycleDays() {return cycleDays;}
    /**
     * The next time is kept as raw text, with no parsing or format check.
     */
    public String getNextconsumptiontime() {return nextconsumptiontime;}
    public String getPetName() {return petName;}
    public Long getPetUid() {return petUid;}
    public int getRemindType() {return remindType;}

    public void setCycleDays(Integer cycleDays) {this.cycleDays = cycleDays;}

    /** Id of the product reminder this comes from (product reminders); null for cycle reminders. */
    private Long productReminderId;

    /** Id of the reminder cycle this comes from (cycle reminders). */
    private Long syncProductReminderCycleId;

    public Long getProductReminderId() {
        return productReminderId;
    }

    public void setProductReminderId(Long productReminderId) {
        this.productReminderId = productReminderId;
    }

    public Long getSyncProductReminderCycleId() {
        return syncProductReminderCycleId;
    }

    public void setSyncProductReminderCycleId(Long syncProductReminderCycleId) {
        this.syncProductReminderCycleId = syncProductReminderCycleId;
    }
    public void setNextconsumptiontime(String nextconsumptiontime) {this.nextconsumptiontime = nextconsumptiontime;}
    public void setPetName(String petName) {this.petName = petName;}
    public void setPetUid(Long petUid) {this.petUid = petUid;}
    public void setRemindType(int remindType) {this.remindType = remindType;}
}
