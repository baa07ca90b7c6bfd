/*
 * One line of a gift-package sale: price, quantity and line total as BigDecimal, the uids that tie
 * it to a package and to its parent GiftPackageSellInfo, and one SdkGuider object. Nothing here
 * computes totalAmount from price and quantity; a caller sets all three, so for a price of 10.00
 * and a quantity of 2 the caller must supply the 20.00 total itself.
 */
package cn.valririo.www.vo;

import cn.valririo.www.vo.SdkGuider;
import java.io.Serializable;
import java.math.BigDecimal;

public class GiftPackageSellInfoItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Points back to the uid of the parent sale; it is a plain long and is not checked against
     * that sale.
     */
    private long giftPackageSellInfoUid;
    private BigDecimal giftPackageSellPrice;
    /**
     * Quantity is a BigDecimal, so fractional values such as 0.5 can be held.
     */
    private BigDecimal giftPackageSellQuantity;
    private long giftPackageUid;
    private long giftPackageUserId;
    private BigDecimal totalAmount;
    /**
     * Despite the plural name, this holds a single SdkGuider, not a collection.
     */
    private SdkGuider guiders;

    public GiftPackageSellInfoItem() {
    }

    public long getGiftPackageSellInfoUid() {
        return giftPackageSellInfoUid;
    }

    public void setGiftPackageSellInfoUid(long giftPackageSellInfoUid) {
        this.giftPackageSellInfoUid = giftPackageSellInfoUid;
    }

    public BigDecimal getGiftPackageSellPrice() {
        return giftPackageSellPrice;
    }

    public void setGiftPackageSellPrice(BigDecimal giftPackageSellPrice) {
        this.giftPackageSellPrice = giftPackageSellPrice;
    }

    public BigDecimal getGiftPackageSellQuantity() {
        return giftPackageSellQuantity;
    }

    public void setGiftPackageSellQuantity(BigDecimal giftPackageSellQuantity) {
        this.giftPackageSellQuantity = giftPackageSellQuantity;
    }

    public long getGiftPackageUid() {
        return giftPackageUid;
    }

    public void setGiftPackageUid(long giftPackageUid) {
        this.giftPackageUid = giftPackageUid;
    }

    public long getGiftPackageUserId() {
        return giftPackageUserId;
    }

    public void setGiftPackageUserId(long giftPackageUserId) {
        this.giftPackageUserId = giftPackageUserId;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public SdkGuider getGuiders() {
        return guiders;
    }

    public void setGuiders(SdkGuider guiders) {
        this.guiders = guiders;
    }
}
