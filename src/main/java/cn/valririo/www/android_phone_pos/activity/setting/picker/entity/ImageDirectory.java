/*
 * A named bucket of pictures filled one photo at a time by addPhoto. addPhoto appends to two
 * parallel lists, paths and items, in the same order, and makes the first added path the cover.
 */
package cn.valririo.www.android_phone_pos.activity.setting.picker.entity;

import java.util.ArrayList;
import java.util.List;

/** A folder (bucket) of pictures, newest first; the first picture is its cover. */
public class ImageDirectory {

    private String id;
    private String name;
    private String cover;
    /**
     * Both lists are returned as they are by their getters, so callers see and can change the live
     * contents.
     */
    private final List<String> photoPaths = new ArrayList<>();
    private final List<ImageItem> imageItems = new ArrayList<>();

    public ImageDirectory() {
    }

    public ImageDirectory(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public List<String> getPhotoPaths() {
        return photoPaths;
    }

    public List<ImageItem> getImageItems() {
        return imageItems;
    }

    public void addPhoto(int imageId, String path) {
        // Later photos leave the cover in place; only setCover replaces it.
        if (cover == null) {
            cover = path;
        }
        photoPaths.add(path);
        imageItems.add(new ImageItem(imageId, path));
    }
}
