/*
 * Holds a barcode, an image id and a long updateTime, set through the three-argument constructor
 * or one at a time through the setters.
 */
package cn.valririo.www.vo.ai;

import java.io.Serializable;

public class AiImage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String barcode;
    private String imageId;
    private long updateTime;

    public AiImage() {
    }

    /**
     * Stores the three values as given, with no null or range checks; the no-argument constructor
     * leaves both strings null and updateTime at 0.
     */
    public AiImage(String barcode, String imageId, long updateTime) {
        this.barcode = barcode;
        this.imageId = imageId;
        this.updateTime = updateTime;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
