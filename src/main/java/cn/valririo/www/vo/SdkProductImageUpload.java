/*
 * Describes one image to upload: the colour number it belongs to, whether it is the cover, and two
 * paths, path and savePath, which are held separately.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkProductImageUpload implements Serializable {
    private static final long serialVersionUID = 1L;

    private String colorNumber;
    /**
     * An int flag that is 0 when not set; the class puts no limit on its values.
     */
    private int isCover;
    private String path;
    private String savePath;

    public SdkProductImageUpload() {
    }

    public String getColorNumber() {
        return colorNumber;
    }

    public void setColorNumber(String colorNumber) {
        this.colorNumber = colorNumber;
    }

    public int getIsCover() {
        return isCover;
    }

    public void setIsCover(int isCover) {
        this.isCover = isCover;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }
}
