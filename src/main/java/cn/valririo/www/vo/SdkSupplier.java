package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkSupplier implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private long uid;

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
}
