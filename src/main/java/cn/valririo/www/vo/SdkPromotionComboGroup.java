/*
 * Describes a promotion combo group: its name, a price and a maximum price, a default image path,
 * a showInCategory flag and the promotion rule it belongs to.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkPromotionComboGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    private String comboName;
    /**
     * comboPrice and comboPriceMax are separate values; nothing here checks that one is not above
     * the other, and both are null until set.
     */
    private BigDecimal comboPrice;
    private BigDecimal comboPriceMax;
    private String defaultImagePath;
    /**
     * Held by reference, so one rule object can be shared with other holders, and changes to it
     * show through each of them.
     */
    private SdkPromotionRule sdkPromotionRule;
    /**
     * An int flag that is 0 when not set; no range is enforced.
     */
    private int showInCategory;
    private long uid;

    public SdkPromotionComboGroup() {
    }

    public String getComboName() {
        return comboName;
    }

    public void setComboName(String comboName) {
        this.comboName = comboName;
    }

    public BigDecimal getComboPrice() {
        return comboPrice;
    }

    public void setComboPrice(BigDecimal comboPrice) {
        this.comboPrice = comboPrice;
    }

    public BigDecimal getComboPriceMax() {
        return comboPriceMax;
    }

    public void setComboPriceMax(BigDecimal comboPriceMax) {
        this.comboPriceMax = comboPriceMax;
    }

    public String getDefaultImagePath() {
        return defaultImagePath;
    }

    public void setDefaultImagePath(String defaultImagePath) {
        this.defaultImagePath = defaultImagePath;
    }

    public SdkPromotionRule getSdkPromotionRule() {
        return sdkPromotionRule;
    }

    public void setSdkPromotionRule(SdkPromotionRule sdkPromotionRule) {
        this.sdkPromotionRule = sdkPromotionRule;
    }

    public int getShowInCategory() {
        return showInCategory;
    }

    public void setShowInCategory(int showInCategory) {
        this.showInCategory = showInCategory;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
