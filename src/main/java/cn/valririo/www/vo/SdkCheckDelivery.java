/*
 * A serializable check of one delivery: its number, a boolean for whether the delivery code was
 * scanned, and a list of SdkCheckDeliveryItem quantities, one per product.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class SdkCheckDelivery implements Serializable {
    private static final long serialVersionUID = 1L;

    private String deliveryNo;
    /**
     * A primitive boolean, so it reads false until set.
     */
    private boolean hasScanDeliveryCode;
    /**
     * Null until set, and stored by reference.
     */
    private List<SdkCheckDeliveryItem> items;

    public SdkCheckDelivery() {
    }

    public String getDeliveryNo() {
        return deliveryNo;
    }

    public void setDeliveryNo(String deliveryNo) {
        this.deliveryNo = deliveryNo;
    }

    public boolean isHasScanDeliveryCode() {
        return hasScanDeliveryCode;
    }

    public void setHasScanDeliveryCode(boolean hasScanDeliveryCode) {
        this.hasScanDeliveryCode = hasScanDeliveryCode;
    }

    public List<SdkCheckDeliveryItem> getItems() {
        return items;
    }

    public void setItems(List<SdkCheckDeliveryItem> items) {
        this.items = items;
    }
}
