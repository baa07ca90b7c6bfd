/*
 * Serializable bean holding a label printer's address, name and uid; it only stores and returns
 * the values given to its setters.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkUserLabelPrinter implements Serializable {
    private static final long serialVersionUID = 1L;

    private String address;
    private String name;
    /**
     * A primitive long, so an unset uid reads as 0 rather than null.
     */
    private long uid;

    public SdkUserLabelPrinter() {
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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
