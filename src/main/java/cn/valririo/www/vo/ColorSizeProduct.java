/*
 * Serializable bean joining an SdkProduct with color and size number strings, a default barcode
 * and three boolean flags.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class ColorSizeProduct implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Primitive booleans default to false until set.
     */
    private boolean barcodeExist;
    private boolean barcodeRepeat;
    private String colorNumber;
    private String defaultBarcode;
    /**
     * Two readers, isLast and getLast, return this same field, so changing only one of them would
     * make them disagree.
     */
    private boolean last;
    /**
     * Held by reference; serializing this bean needs the SdkProduct, when non-null, to be
     * serializable.
     */
    private SdkProduct sdkProduct;
    private String sizeNumber;

    public ColorSizeProduct() {
    }

    public boolean isBarcodeExist() {
        return barcodeExist;
    }

    public void setBarcodeExist(boolean barcodeExist) {
        this.barcodeExist = barcodeExist;
    }

    public boolean isBarcodeRepeat() {
        return barcodeRepeat;
    }

    public void setBarcodeRepeat(boolean barcodeRepeat) {
        this.barcodeRepeat = barcodeRepeat;
    }

    public String getColorNumber() {
        return colorNumber;
    }

    public void setColorNumber(String colorNumber) {
        this.colorNumber = colorNumber;
    }

    public String getDefaultBarcode() {
        return defaultBarcode;
    }

    public void setDefaultBarcode(String defaultBarcode) {
        this.defaultBarcode = defaultBarcode;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }

    public String getSizeNumber() {
        return sizeNumber;
    }

    public void setSizeNumber(String sizeNumber) {
        this.sizeNumber = sizeNumber;
    }

    /**
     * Returns the same field as isLast.
     */
    public boolean getLast() {
        return last;
    }

}
