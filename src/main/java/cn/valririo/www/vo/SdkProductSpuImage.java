/*
 * Holds one image of an spu: its path, a cover flag and an order index, in a serializable object
 * with getters and setters.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkProductSpuImage implements Serializable {
    private static final long serialVersionUID = 1L;

    private int isCover;
    /**
     * An int that is 0 when not set; the class does not check order indexes for duplicates or
     * gaps.
     */
    private int orderIndex;
    private String path;
    private String spu;

    public SdkProductSpuImage() {
    }

    public int getIsCover() {
        return isCover;
    }

    public void setIsCover(int isCover) {
        this.isCover = isCover;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSpu() {
        return spu;
    }

    public void setSpu(String spu) {
        this.spu = spu;
    }
}
