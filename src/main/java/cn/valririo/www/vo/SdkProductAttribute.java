/*
 * Represents one product attribute tag with its group, name, value, prices, package uid and
 * mappings. Besides plain accessors it offers deepCopy, which clones the object and gives the copy
 * its own mapping list. It also offers enjoyDiscount, which looks up the tag's package in the
 * shared RamState.productAttributePackages list to decide whether the tag's added price may be
 * discounted. The result of enjoyDiscount therefore depends on that list having been loaded and on
 * packageUid being set.
 */
package cn.valririo.www.vo;

import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.valririo.www.app.RamState;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SdkProductAttribute implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private String attributeGroup;
    private String attributeName;
    private BigDecimal discountPrice;
    private int isDefault;
    private String originalAttributeValue;
    /**
     * Links the tag to an entry of RamState.productAttributePackages; the default 0 matches only a
     * package whose uid is 0.
     */
    private long packageUid;
    private List<SdkProductAttributeMapping> sdkProductAttributeMappings;
    private long uid;
    /**
     * Stored as text; SdkProductAttribute4Hang copies this string as its price.
     */
    private String attributeValue;
    private String sortValue;

    public SdkProductAttribute() {
    }

    public String getAttributeGroup() {
        return attributeGroup;
    }

    public void setAttributeGroup(String attributeGroup) {
        this.attributeGroup = attributeGroup;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public BigDecimal getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(BigDecimal discountPrice) {
        this.discountPrice = discountPrice;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public String getOriginalAttributeValue() {
        return originalAttributeValue;
    }

    public void setOriginalAttributeValue(String originalAttributeValue) {
        this.originalAttributeValue = originalAttributeValue;
    }

    public long getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(long packageUid) {
        this.packageUid = packageUid;
    }

    public List<SdkProductAttributeMapping> getSdkProductAttributeMappings() {
        return sdkProductAttributeMappings;
    }

    public void setSdkProductAttributeMappings(List<SdkProductAttributeMapping> sdkProductAttributeMappings) {
        this.sdkProductAttributeMappings = sdkProductAttributeMappings;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }

    public String getSortValue() {
        return sortValue;
    }

    public void setSortValue(String sortValue) {
        this.sortValue = sortValue;
    }

    /**
     * A copy whose own lists are new lists holding the same elements; other fields are shared.
     */

    public SdkProductAttribute deepCopy() {
        try {
            // Object.clone copies fields shallowly, so without the next step both objects would
            // share and mutate one mappings list.
            SdkProductAttribute copy = (SdkProductAttribute) super.clone();
            if (sdkProductAttributeMappings != null) {
                // A null list stays null in the copy; the mapping objects themselves are shared,
                // so changing one mapping changes it in both.
                copy.sdkProductAttributeMappings = new ArrayList<>(sdkProductAttributeMappings);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
    /**
     * Whether this tag's added price takes part in discounts: as its attribute package says, and
     * not when the package is unknown.
     */
    public boolean enjoyDiscount() {
        // The shared list may not be loaded yet; treating that as no discount avoids a
        // NullPointerException in the loop.
        if (RamState.productAttributePackages == null) {
            return false;
        }
        for (SyncProductAttributePackage attributePackage : RamState.productAttributePackages) {
            // A linear scan in which the first package with a matching uid decides and later
            // duplicates are ignored; for example packageUid 7 and a package with uid 7 and
            // enjoyDiscount 1 gives true, while enjoyDiscount 0 or 2 gives false.
            if (attributePackage.getUid() == packageUid) {
                return attributePackage.getEnjoyDiscount() == 1;
            }
        }
        return false;
    }

    /**
     * Sets only the uid; the mapping list stays null, and deepCopy keeps it null.
     */
    public SdkProductAttribute(long uid) {
        this.uid = uid;
    }

}
