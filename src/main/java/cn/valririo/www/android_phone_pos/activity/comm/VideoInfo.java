/*
 * Plain holder for one video's display name, file path, preview bitmap and duration, filled
 * through setters and read through getters.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.graphics.Bitmap;

public class VideoInfo {
    private Bitmap bitmap;
    private String displayName;
    /**
     * Duration is kept as a String, so any formatting happens before it is set.
     */
    private String duration;
    private String path;

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getDuration() {
        return this.duration;
    }

    public String getPath() {
        return this.path;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        // Includes the bitmap's own toString rather than its pixels, which keeps the text short
        // for logging.
        return "VideoInfo{displayName='" + this.displayName + '\'' + ", path='" + this.path + '\'' + ", bitmap=" + this.bitmap + ", duration=" + this.duration + '}';
    }
}
