/*
 * Records a stock check by category uid, with an int state and the time it was saved.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class SdkProductCheckHistory implements Serializable {
    private static final long serialVersionUID = 1L;

    private long categoryUid;
    /**
     * A plain int code that defaults to 0; its values are not checked here.
     */
    private int state;
    /** When the check was saved (yyyy-MM-dd HH:mm:ss). */
    private String datetime;

    public SdkProductCheckHistory() {
    }

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }
}
