/*
 * Serializable model of a group of cart Products: a name, type and uid, a quantity, subtotal and
 * original price, the member products, a main product, and the SdkPromotionComboGroup the group
 * came from. The static supportDiscountTypes array lists the discount types that are shown as a
 * group. The class computes nothing; each total is stored exactly as the caller sets it.
 */
package cn.valririo.www.mo;

import cn.garravan.valririo.checkout.discount3.Discount;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class GroupProduct implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Name, type and uid describe the group as a whole, apart from its member products.
     */
    private String groupName;
    /**
     * Stored as given; nothing here sums it from groupProducts, so callers must keep it and
     * groupSubtotal in step with the members.
     */
    private BigDecimal groupOriginalPrice;
    /**
     * The setter keeps the caller's list rather than a copy; null until set.
     */
    private List<Product> groupProducts;
    /**
     * A BigDecimal, so a group quantity can be fractional; null until set.
     */
    private BigDecimal groupQty;
    private BigDecimal groupSubtotal;
    private String groupType;
    /**
     * Boxed Long, so a group without a uid reads as null rather than 0.
     */
    private Long groupUid;
    /**
     * Held apart from groupProducts; nothing here checks that it is one of them.
     */
    private Product mainProduct;
    /**
     * Serialized along with this object, so SdkPromotionComboGroup and Product must also be
     * Serializable for that to succeed.
     */
    private SdkPromotionComboGroup promotionComboGroup;

    public GroupProduct() {
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public BigDecimal getGroupOriginalPrice() {
        return groupOriginalPrice;
    }

    public void setGroupOriginalPrice(BigDecimal groupOriginalPrice) {
        this.groupOriginalPrice = groupOriginalPrice;
    }

    public List<Product> getGroupProducts() {
        return groupProducts;
    }

    public void setGroupProducts(List<Product> groupProducts) {
        this.groupProducts = groupProducts;
    }

    public BigDecimal getGroupQty() {
        return groupQty;
    }

    public void setGroupQty(BigDecimal groupQty) {
        this.groupQty = groupQty;
    }

    public BigDecimal getGroupSubtotal() {
        return groupSubtotal;
    }

    public void setGroupSubtotal(BigDecimal groupSubtotal) {
        this.groupSubtotal = groupSubtotal;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public Long getGroupUid() {
        return groupUid;
    }

    public void setGroupUid(Long groupUid) {
        this.groupUid = groupUid;
    }

    public Product getMainProduct() {
        return mainProduct;
    }

    public void setMainProduct(Product mainProduct) {
        this.mainProduct = mainProduct;
    }

    public SdkPromotionComboGroup getPromotionComboGroup() {
        return promotionComboGroup;
    }

    public void setPromotionComboGroup(SdkPromotionComboGroup promotionComboGroup) {
        this.promotionComboGroup = promotionComboGroup;
    }
    /** Discount types whose items are shown as one combo group in the cart. */
    public static final String[] supportDiscountTypes = {"PROMOTION_COMBO"};

}
