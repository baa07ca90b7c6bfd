/*
 * Describes one colour or one size of a product, chosen by type, together with the image changes
 * pending for it: paths and ids of images to add, images to delete and images already saved.
 * Equality and hashing use only id, so lists and sets of these objects treat two instances with
 * the same id as one entry, whatever their names or images.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SdkProductColorSize implements Serializable {
    private static final long serialVersionUID = 1L;

    private String coverImagePath;
    private long groupUid;
    private long id;
    private String name;
    private String number;
    /** 1: a colour, 2: a size. */
    private int type;
    /**
     * Stays false unless setUnRemove(true) is called.
     */
    private boolean unRemove;
    // The lists start empty: the colour picture screen adds to them and reads their sizes.
    private List<String> addImagePaths = new ArrayList<>();
    /** Media-store ids of addImagePaths, kept parallel to it by index. */
    private ArrayList<Integer> addImageIds = new ArrayList<>();
    /**
     * Holds images to remove, while existImages holds the ones already saved; every list getter
     * hands out the live list, so callers change this object's state by adding to or removing from
     * it.
     */
    private List<SdkProductImage> delImages = new ArrayList<>();
    private List<SdkProductImage> existImages = new ArrayList<>();

    public SdkProductColorSize() {
    }

    public String getCoverImagePath() {
        return coverImagePath;
    }

    public void setCoverImagePath(String coverImagePath) {
        this.coverImagePath = coverImagePath;
    }

    public long getGroupUid() {
        return groupUid;
    }

    public void setGroupUid(long groupUid) {
        this.groupUid = groupUid;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isUnRemove() {
        return unRemove;
    }

    public void setUnRemove(boolean unRemove) {
        this.unRemove = unRemove;
    }

    public List<String> getAddImagePaths() {
        return addImagePaths;
    }

    /**
     * Replaces the list outright and touches only the paths, so the caller has to set addImageIds
     * to match; passing null makes later getAddImagePaths calls return null.
     */
    public void setAddImagePaths(List<String> addImagePaths) {
        this.addImagePaths = addImagePaths;
    }

    public ArrayList<Integer> getAddImageIds() {
        return addImageIds;
    }

    public void setAddImageIds(ArrayList<Integer> addImageIds) {
        this.addImageIds = addImageIds;
    }

    public List<SdkProductImage> getDelImages() {
        return delImages;
    }

    public void setDelImages(List<SdkProductImage> delImages) {
        this.delImages = delImages;
    }

    public List<SdkProductImage> getExistImages() {
        return existImages;
    }

    public void setExistImages(List<SdkProductImage> existImages) {
        this.existImages = existImages;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The same colour or size of the shop's library (its id), as the product editors compare them. */
    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false; two objects that both have
        // id 0, such as ones never given an id, compare equal.
        return o instanceof SdkProductColorSize && ((SdkProductColorSize) o).id == id;
    }

    @Override
    public int hashCode() {
        // Matches equals, so equal ids give equal hashes; for example, id 5 hashes to 5, because
        // Long.hashCode folds the high 32 bits into the low ones and they are zero here.
        return Long.hashCode(id);
    }
}
