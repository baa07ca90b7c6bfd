/*
 * Serializable pair of ints, colorRes and index, each read and written through a plain getter and
 * setter, with no logic.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class SupplierColor implements Serializable {
    private static final long serialVersionUID = 1L;

    private int colorRes;
    private int index;

    public SupplierColor() {
    }

    public int getColorRes() {
        return colorRes;
    }

    public void setColorRes(int colorRes) {
        this.colorRes = colorRes;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
