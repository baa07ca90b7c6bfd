package cn.valririo.www.android_phone_pos.activity.setting.picker.entity;

import java.io.Serializable;

/** A picture of the media store: its id (0 for a file not in the store) and file path. */
public class ImageItem implements Serializable {

    private final int id;
    private final String path;

    public ImageItem(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    /** Two items are the same picture when their paths are equal. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageItem)) {
            return false;
        }
        String other = ((ImageItem) o).path;
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
