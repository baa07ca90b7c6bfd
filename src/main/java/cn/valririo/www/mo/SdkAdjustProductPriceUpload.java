/*
 * Describes one price adjustment to upload: its uid, the cashier uid, its creation time and a list
 * of items, each pairing a product uid with a new sell price. The outer object and its items only
 * hold values; nothing here checks that product uids are unique or that prices are present.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class SdkAdjustProductPriceUpload implements Serializable {
    private static final long serialVersionUID = 1L;

    private long cashierUid;
    private String createdDatetime;
    /**
     * Held as given; it may be null or empty.
     */
    private List<UploadItem> items;
    private long uid;

    public SdkAdjustProductPriceUpload() {
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public List<UploadItem> getItems() {
        return items;
    }

    public void setItems(List<UploadItem> items) {
        this.items = items;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * One product's new price. The class is static, so items can be built without an outer
     * instance.
     */
    public static class UploadItem implements Serializable {
        private long productUid;
        private BigDecimal sellPrice;

        public long getProductUid() {
            return productUid;
        }

        public void setProductUid(long productUid) {
            this.productUid = productUid;
        }

        public BigDecimal getSellPrice() {
            return sellPrice;
        }

        public void setSellPrice(BigDecimal sellPrice) {
            this.sellPrice = sellPrice;
        }


    }
}
