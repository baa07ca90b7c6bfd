/*
 * Describes one guider: uid, job number, name, creation time text and enable flag, as a
 * serializable value object.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkGuider implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Kept as text; no parsing or format check happens here.
     */
    private String createdDatetime;
    private String jobNumber;
    private String name;
    /**
     * The one-argument constructor sets only this; the other fields stay null or 0.
     */
    private long uid;
    private int enable;

    public SdkGuider() {
    }

    public SdkGuider(long uid) {
        this.uid = uid;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
