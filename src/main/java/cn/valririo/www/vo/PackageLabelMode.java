/*
 * The bean is built either empty and then filled through setters, or in one step by the
 * seven-argument constructor. It stores the values without checking them, so a zero or negative
 * width, height, gap or margin passes through unchanged.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * One package label layout (packageLabelMode table): the label size, the gap between labels and
 * the left margin, in millimetres, and whether the printer prints it upside down.
 */
public class PackageLabelMode implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A primitive long, so it is 0 on a layout built with the empty constructor.
     */
    private long uid;
    private String name;
    private int width;
    private int height;
    private int gap;
    private int margin;
    private boolean reverse;

    public PackageLabelMode() {
    }

    /**
     * The arguments follow field order: uid, name, width, height, gap, margin, reverse. Swapping
     * width and height still compiles because both are int, so a 40 by 30 label would silently
     * become 30 by 40.
     */
    public PackageLabelMode(long uid, String name, int width, int height, int gap, int margin, boolean reverse) {
        this.uid = uid;
        this.name = name;
        this.width = width;
        this.height = height;
        this.gap = gap;
        this.margin = margin;
        this.reverse = reverse;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getGap() {
        return gap;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    public int getMargin() {
        return margin;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    /**
     * Named getReverse rather than isReverse; under JavaBeans naming, either form exposes a
     * boolean property called reverse.
     */
    public boolean getReverse() {
        return reverse;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }
}
