/*
 * Ties one product unit to its purchase, retail and wholesale prices, its case quantity, edit and
 * new-entry flags, and customer-specific prices. equals and hashCode look only at the unit's uid,
 * so sets and maps treat two entries for the same unit as duplicates whatever their prices. The
 * natural ordering is by case quantity.
 */
package cn.valririo.www.vo;

import cn.garravan.valririo.sync.entity.SyncProductUnit;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

public class WholesaleProductUnitRelatePrice implements Serializable,Comparable<WholesaleProductUnitRelatePrice> {
    private SyncProductUnit syncProductUnit;
    private BigDecimal purchasePrice;
    private BigDecimal retailPrice;
    private BigDecimal wholesalePrice;
    /**
     * Read by compareTo on both sides, so it must be non-null for every element being sorted.
     */
    private BigDecimal caseItemProductQuantity;
    private boolean isEdit;
    private boolean isNewAdd;
    private List<SdkProductCustomerPrice> sdkProductCustomerPrices;

    public SyncProductUnit getSyncProductUnit() {
        return syncProductUnit;
    }

    public void setSyncProductUnit(SyncProductUnit syncProductUnit) {
        this.syncProductUnit = syncProductUnit;
    }

    public BigDecimal getWholesalePrice() {
        return wholesalePrice;
    }

    public void setWholesalePrice(BigDecimal wholesalePrice) {
        this.wholesalePrice = wholesalePrice;
    }

    public BigDecimal getRetailPrice() {
        return retailPrice;
    }

    public void setRetailPrice(BigDecimal retailPrice) {
        this.retailPrice = retailPrice;
    }

    public BigDecimal getPurchasePrice() {
        return purchasePrice;
    }

    public void setPurchasePrice(BigDecimal purchasePrice) {
        this.purchasePrice = purchasePrice;
    }

    public BigDecimal getCaseItemProductQuantity() {
        return caseItemProductQuantity;
    }

    public void setCaseItemProductQuantity(BigDecimal caseItemProductQuantity) {
        this.caseItemProductQuantity = caseItemProductQuantity;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public boolean isNewAdd() {
        return isNewAdd;
    }

    public void setNewAdd(boolean newAdd) {
        isNewAdd = newAdd;
    }

    public List<SdkProductCustomerPrice> getSdkProductCustomerPrices() {
        return sdkProductCustomerPrices;
    }

    public void setSdkProductCustomerPrices(List<SdkProductCustomerPrice> sdkProductCustomerPrices) {
        this.sdkProductCustomerPrices = sdkProductCustomerPrices;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WholesaleProductUnitRelatePrice that = (WholesaleProductUnitRelatePrice) o;
        // Only the unit uid decides equality; prices and flags are ignored. Both objects need a
        // non-null syncProductUnit, or this throws NullPointerException.
        return syncProductUnit.getUid() == that.syncProductUnit.getUid();
    }

    @Override
    public int hashCode() {
        // Hashes the same uid that equals compares, so equal objects get equal hashes. A null
        // syncProductUnit throws here too.
        return Arrays.hashCode(new Object[]{syncProductUnit.getUid()});
    }

    // Sorts by case quantity, largest first
    @Override
    public int compareTo(WholesaleProductUnitRelatePrice o) {
        // The operands are reversed, so larger quantities come first. With this at 12 and o at 6,
        // the call evaluates 6.compareTo(12) = -1 and this sorts first. Two different units with
        // equal quantities compare as 0 even though equals says false.
        return o.getCaseItemProductQuantity().compareTo(caseItemProductQuantity);
    }
}
