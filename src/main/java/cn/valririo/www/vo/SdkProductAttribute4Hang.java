package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkProductAttribute4Hang implements Serializable {
    private static final long serialVersionUID = 1L;

    private String group;
    private long id;
    private String name;
    private String price;
    private SdkProductAttribute attribute;

    public SdkProductAttribute4Hang() {
    }

    public SdkProductAttribute4Hang(SdkProductAttribute attribute) {
        this.attribute = attribute;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public SdkProductAttribute getAttribute() {
        return attribute;
    }

    public void setAttribute(SdkProductAttribute attribute) {
        this.attribute = attribute;
    }
}
