/*
 * One keyed text item on a price label, with a height, the text, and x and y as strings. Its clone
 * is shallow, but the fields are an int and immutable Strings, so setting a field on the copy
 * leaves the original unchanged.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class PriceLabelPrintItem implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private int height;
    private String key;
    private String text;
    private String x;
    private String y;

    public PriceLabelPrintItem() {
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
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

    public PriceLabelPrintItem clone() {
        try {
            PriceLabelPrintItem copy = (PriceLabelPrintItem) super.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            // This cannot happen in practice, because the class implements Cloneable and
            // Object.clone therefore does not throw.
            throw new AssertionError(e);
        }
    }
}
