/*
 * Serializable holder for a recharge rule: a required amount and charge type, plus what is given
 * with it as an amount, points, a coupon uid, a shopping-card rule name or a gift type. It only
 * stores what its setters receive and does no checking or arithmetic.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ChargeRule implements Serializable {
    private static final long serialVersionUID = 1L;

    private String chargeShoppingCardRuleName;
    /**
     * chargeType is a primitive int, so a rule whose type was never set reads as 0 rather than
     * null.
     */
    private int chargeType;
    /**
     * The three BigDecimal amounts stay null until set, so comparing or adding them without a null
     * check throws NullPointerException.
     */
    private BigDecimal giftAmount;
    /**
     * An unset coupon uid reads as 0, which looks the same as a coupon uid of 0.
     */
    private long giftCouponUid;
    private BigDecimal giftPoint;
    private String giftShoppingCardRuleName;
    /**
     * Unlike chargeType this is a boxed Integer, so getGiftType can return null and unboxing it
     * then throws.
     */
    private Integer giftType;
    private BigDecimal requireAmount;
    private long uid;

    public ChargeRule() {
    }

    public String getChargeShoppingCardRuleName() {
        return chargeShoppingCardRuleName;
    }

    public void setChargeShoppingCardRuleName(String chargeShoppingCardRuleName) {
        this.chargeShoppingCardRuleName = chargeShoppingCardRuleName;
    }

    public int getChargeType() {
        return chargeType;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    public BigDecimal getGiftAmount() {
        return giftAmount;
    }

    public void setGiftAmount(BigDecimal giftAmount) {
        this.giftAmount = giftAmount;
    }

    public long getGiftCouponUid() {
        return giftCouponUid;
    }

    public void setGiftCouponUid(long giftCouponUid) {
        this.giftCouponUid = giftCouponUid;
    }

    public BigDecimal getGiftPoint() {
        return giftPoint;
    }

    public void setGiftPoint(BigDecimal giftPoint) {
        this.giftPoint = giftPoint;
    }

    public String getGiftShoppingCardRuleName() {
        return giftShoppingCardRuleName;
    }

    public void setGiftShoppingCardRuleName(String giftShoppingCardRuleName) {
        this.giftShoppingCardRuleName = giftShoppingCardRuleName;
    }

    public Integer getGiftType() {
        return giftType;
    }

    public void setGiftType(Integer giftType) {
        this.giftType = giftType;
    }

    public BigDecimal getRequireAmount() {
        return requireAmount;
    }

    public void setRequireAmount(BigDecimal requireAmount) {
        this.requireAmount = requireAmount;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
