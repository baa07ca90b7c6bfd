/*
 * Describes one choice inside a promotion combo: the product offered, its quantity, an extra
 * amount of money, a sort value and a uid. It also refers to the combo group it sits in, the rule
 * it belongs to and a synced option package. These references are plain fields, so several combos
 * can point at the same group or rule object.
 */
package cn.valririo.www.vo;

import cn.garravan.valririo.sync.entity.SyncPromotionOptionPackage;
import java.io.Serializable;
import java.math.BigDecimal;

public class SdkPromotionCombo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Null until set, with no default of zero, so code that adds it has to allow for null.
     */
    private BigDecimal additionMoney;
    private BigDecimal productQuantity;
    private SdkProduct sdkProduct;
    /**
     * The group and this combo each hold their own SdkPromotionRule field; nothing here keeps the
     * two the same, so each must be set separately.
     */
    private SdkPromotionComboGroup sdkPromotionComboGroup;
    private SdkPromotionRule sdkPromotionRule;
    /**
     * A primitive int that is 0 when not set, so combos never given a sort value all share that
     * value.
     */
    private int sortValue;
    /**
     * Serializing this object needs SyncPromotionOptionPackage to be serializable whenever this
     * field is non-null.
     */
    private SyncPromotionOptionPackage syncPromotionOptionPackage;
    private long uid;

    public SdkPromotionCombo() {
    }

    public BigDecimal getAdditionMoney() {
        return additionMoney;
    }

    public void setAdditionMoney(BigDecimal additionMoney) {
        this.additionMoney = additionMoney;
    }

    public BigDecimal getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(BigDecimal productQuantity) {
        this.productQuantity = productQuantity;
    }

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }

    public SdkPromotionComboGroup getSdkPromotionComboGroup() {
        return sdkPromotionComboGroup;
    }

    public void setSdkPromotionComboGroup(SdkPromotionComboGroup sdkPromotionComboGroup) {
        this.sdkPromotionComboGroup = sdkPromotionComboGroup;
    }

    public SdkPromotionRule getSdkPromotionRule() {
        return sdkPromotionRule;
    }

    public void setSdkPromotionRule(SdkPromotionRule sdkPromotionRule) {
        this.sdkPromotionRule = sdkPromotionRule;
    }

    public int getSortValue() {
        return sortValue;
    }

    public void setSortValue(int sortValue) {
        this.sortValue = sortValue;
    }

    public SyncPromotionOptionPackage getSyncPromotionOptionPackage() {
        return syncPromotionOptionPackage;
    }

    public void setSyncPromotionOptionPackage(SyncPromotionOptionPackage syncPromotionOptionPackage) {
        this.syncPromotionOptionPackage = syncPromotionOptionPackage;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
