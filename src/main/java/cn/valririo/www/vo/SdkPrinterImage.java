/*
 * Describes a printer image record: its id, user id, uid, image name and path and a datetime
 * string, set through the six-argument constructor or through setters.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkPrinterImage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String imageName;
    /**
     * Stored as given text; nothing here checks that a file exists at it.
     */
    private String imagePath;
    private int id;
    private int userId;
    private long uid;
    private String datetime;

    public SdkPrinterImage() {
    }

    /**
     * Arguments come in the order id, userId, uid, imageName, imagePath, datetime, which differs
     * from the field declaration order; swapping the two Strings would still compile but would
     * store the path as the name.
     */
    public SdkPrinterImage(int id, int userId, long uid, String imageName, String imagePath, String datetime) {
        this.id = id;
        this.userId = userId;
        this.uid = uid;
        this.imageName = imageName;
        this.imagePath = imagePath;
        this.datetime = datetime;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }
}
