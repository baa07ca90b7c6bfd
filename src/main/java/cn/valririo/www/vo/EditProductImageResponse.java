/*
 * Carries the result of an image edit as a serializable bean: a path string and a numeric uid,
 * filled through the empty constructor and the setters.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class EditProductImageResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private String imagePath;
    private long uid;

    public EditProductImageResponse() {
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
