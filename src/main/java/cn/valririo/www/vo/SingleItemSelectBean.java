package cn.valririo.www.vo;

import java.io.Serializable;

public class SingleItemSelectBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private int resId;

    public SingleItemSelectBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
    /** A row with text only (no icon). */
    public SingleItemSelectBean(String name) {
        this.name = name;
    }

    /** One row of a single-choice list: its icon resource and its text. */
    public SingleItemSelectBean(int resId, String name) {
        this.resId = resId;
        this.name = name;
    }

}
