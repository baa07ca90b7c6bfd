/*
 * Serializable record linking a table uid to an appointment uid, its time string and an int
 * completion flag, filled either through setters or in one step by the four-argument constructor.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class AppointmentTableStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    private String appointmentTime;
    private long appointmentUid;
    private long tableUid;
    /**
     * An int rather than a boolean, with no range check, so any int value is stored.
     */
    private int isCompleted;

    public AppointmentTableStatus() {
    }

    public String getAppointmentTime() {
        return appointmentTime;
    }

    public void setAppointmentTime(String appointmentTime) {
        this.appointmentTime = appointmentTime;
    }

    public long getAppointmentUid() {
        return appointmentUid;
    }

    public void setAppointmentUid(long appointmentUid) {
        this.appointmentUid = appointmentUid;
    }

    public long getTableUid() {
        return tableUid;
    }

    public void setTableUid(long tableUid) {
        this.tableUid = tableUid;
    }

    public int getIsCompleted() {
        return isCompleted;
    }

    public void setIsCompleted(int isCompleted) {
        this.isCompleted = isCompleted;
    }
    /**
     * Argument order is table, appointment, time, flag, which differs from the field order;
     * swapping the two long uids still compiles.
     */
    public AppointmentTableStatus(long tableUid, long appointmentUid, String appointmentTime, int isCompleted) {
        this.tableUid = tableUid;
        this.appointmentUid = appointmentUid;
        this.appointmentTime = appointmentTime;
        this.isCompleted = isCompleted;
    }

}
