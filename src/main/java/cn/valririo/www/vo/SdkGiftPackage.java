/*
 * Describes a gift package: its uid, user id, name, selling price and list of SdkGiftPackageItem
 * entries, as a serializable value with plain accessors.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class SdkGiftPackage implements Serializable {
    private static final long serialVersionUID = 1L;

    private long uid;
    private long userId;
    private String name;
    private BigDecimal sellPrice;
    /**
     * The list reference is stored and returned as is, not copied, and is null until set, so
     * callers must check before iterating; serialization also needs the list implementation to be
     * serializable.
     */
    private List<SdkGiftPackageItem> giftPackageItems;

    public SdkGiftPackage() {
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public List<SdkGiftPackageItem> getGiftPackageItems() {
        return giftPackageItems;
    }

    public void setGiftPackageItems(List<SdkGiftPackageItem> giftPackageItems) {
        this.giftPackageItems = giftPackageItems;
    }
}
