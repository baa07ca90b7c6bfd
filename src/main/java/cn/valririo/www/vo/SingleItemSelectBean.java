package cn.valririo.www.vo;

import java.io.Serializable;

public class SingleItemSelectBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private int resId;
    private int typeRes;
    private String item;

    public SingleItemSelectBean() {
    }

    public SingleItemSelectBean(int typeRes, String item) {
        this.typeRes = typeRes;
        this.item = item;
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

    public int getTypeRes() {
        return typeRes;
    }

    public void setTypeRes(int typeRes) {
        this.typeRes = typeRes;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }
}
