package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkSupplier implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private long uid;
    /** 1 for a supplier in use; the flow screens list only those (supplier table column enable). */
    private int enable;

    public SdkSupplier() {
    }

    public SdkSupplier(long uid) {
        this.uid = uid;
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
