/*
 * Groups a list of request items with a datetime, remarks and an isSent flag into one serializable
 * request.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class SdkProductRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    private String datetime;
    /**
     * An int flag that starts at 0.
     */
    private int isSent;
    private String remarks;
    /**
     * Null until setSdkProductRequestItems is called, because no empty list is created; the getter
     * returns the stored list itself, so changes made to it show up in this request.
     */
    private List<SdkProductRequestItem> sdkProductRequestItems;

    public SdkProductRequest() {
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public int getIsSent() {
        return isSent;
    }

    public void setIsSent(int isSent) {
        this.isSent = isSent;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public List<SdkProductRequestItem> getSdkProductRequestItems() {
        return sdkProductRequestItems;
    }

    public void setSdkProductRequestItems(List<SdkProductRequestItem> sdkProductRequestItems) {
        this.sdkProductRequestItems = sdkProductRequestItems;
    }
}
