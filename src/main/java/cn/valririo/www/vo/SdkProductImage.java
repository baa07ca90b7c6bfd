/*
 * Describes one product image: its uid, the product it belongs to (as an SdkProduct reference and
 * as productName, barcode and productUid), its path, an isCover and an isReview value, and text
 * timestamps. It can be built empty, from a uid alone, or from most fields at once through the
 * long constructor.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkProductImage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String barcode;
    /**
     * Both timestamps are plain strings, so nothing parses them or checks their format when they
     * are set.
     */
    private String createdDatetime;
    /**
     * An int flag rather than a boolean, while isReview below is a String; the class checks
     * neither value.
     */
    private int isCover;
    private String isReview;
    private String path;
    private String productName;
    private long productUid;
    /**
     * Serializing this object also serializes the referenced SdkProduct, so that class must be
     * serializable whenever this field is non-null.
     */
    private SdkProduct sdkProduct;
    private long uid;
    private String updatedDatetime;

    /**
     * Leaves every other field at its default: null for the strings and sdkProduct, and 0 for
     * isCover and productUid.
     */
    public SdkProductImage(long uid) {
        this.uid = uid;
    }

    public SdkProductImage() {
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public int getIsCover() {
        return isCover;
    }

    public void setIsCover(int isCover) {
        this.isCover = isCover;
    }

    public String getIsReview() {
        return isReview;
    }

    public void setIsReview(String isReview) {
        this.isReview = isReview;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getUpdatedDatetime() {
        return updatedDatetime;
    }

    public void setUpdatedDatetime(String updatedDatetime) {
        this.updatedDatetime = updatedDatetime;
    }
    /**
     * Does not set productUid, which stays 0 until setProductUid is called; the product can still
     * be reached through sdkProduct.
     */
    public SdkProductImage(long uid, SdkProduct sdkProduct, String productName, String barcode, String path,
                           int isCover, String isReview, String createdDatetime, String updatedDatetime) {
        this.uid = uid;
        this.sdkProduct = sdkProduct;
        this.productName = productName;
        this.barcode = barcode;
        this.path = path;
        this.isCover = isCover;
        this.isReview = isReview;
        this.createdDatetime = createdDatetime;
        this.updatedDatetime = updatedDatetime;
    }

}
