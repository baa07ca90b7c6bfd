/*
 * Holds one text entry for a package label as a bean: an int height, a parameter string, and x and
 * y values kept as strings, plus a shallow clone.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class PackageLabelText implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private int height;
    private String parameter;
    private String x;
    private String y;

    public PackageLabelText() {
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
    }

    /**
     * A copy whose own lists are new lists holding the same elements; other fields are shared.
     */
    @Override

    public PackageLabelText clone() {
        try {
            // super.clone copies each field as it is, so the copy has its own int and points at
            // the same immutable String objects.
            PackageLabelText copy = (PackageLabelText) super.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            // This cannot happen, because the class implements Cloneable; the checked exception is
            // turned into an error.
            throw new AssertionError(e);
        }
    }
}
