/*
 * Serializable service project: a title, a remark, a next consumption time as a String, and a list
 * of ServiceProjectItem entries that each give content and a type name.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class ServiceProject implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The setter stores and the getter returns the same list reference, so changes made through
     * getItems() show up in this object; null until set.
     */
    private List<ServiceProjectItem> items;
    /**
     * A String kept as given; no date format is enforced here.
     */
    private String nextconsumptiontime;
    private String remark;
    private String title;

    public ServiceProject() {
    }

    public List<ServiceProjectItem> getItems() {
        return items;
    }

    public void setItems(List<ServiceProjectItem> items) {
        this.items = items;
    }

    public String getNextconsumptiontime() {
        return nextconsumptiontime;
    }

    public void setNextconsumptiontime(String nextconsumptiontime) {
        this.nextconsumptiontime = nextconsumptiontime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
