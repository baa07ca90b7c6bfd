/*
 * Holds a project's code, count, tel, rank, name, priority and time, exposed only through getters;
 * nothing in the class sets them.
 */
package cn.valririo.www.sync;

import cn.garravan.valririo.sync.entity.Entity;

import com.google.gson.annotations.Expose;

public class ProjectSyncInfo extends Entity {

    @Expose(serialize = false)
    private int priority;

    private String code;
    private Integer count;
    private String tel;
    private Integer rank;
    private String projectName;
    @Expose(serialize = false)
    private String dateTime;

    public int getPriority() {
        return priority;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getCode() {
        return code;
    }

    public Integer getCount() {
        return count;
    }

    public String getTel() {
        return tel;
    }

    public Integer getRank() {
        return rank;
    }

    public String getProjectName() {
        return projectName;
    }

}
