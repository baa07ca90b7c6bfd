/*
 * Holds the settings of a shopping card: uid, enable flag, name, duration in days, pay limit, and
 * a promotion rule that starts as a new empty object. PromotionSnapshot treats a card as present
 * when its uid is above zero.
 */
package cn.garravan.valririo.checkout.discount.request;

import java.math.BigDecimal;

public class ShoppingCardRule implements Cloneable {
    private long uid;
    private int enable;
    private String name;
    private Integer durationInDays;
    private BigDecimal payLimit;
    private PromotionRule promotionRule = new PromotionRule();

    @Override
    public Object clone() {
        return copyShoppingCardRule();
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDurationInDays(Integer durationInDays) {
        this.durationInDays = durationInDays;
    }

    public BigDecimal getPayLimit() {
        return payLimit;
    }

    public void setPayLimit(BigDecimal payLimit) {
        this.payLimit = payLimit;
    }

    public PromotionRule getPromotionRule() {
        return promotionRule;
    }

    /**
     * Uses Object's field-by-field clone only, so the copy shares the same promotionRule object as
     * the source. Changes made through the copy's getPromotionRule also show in the original.
     */
    public ShoppingCardRule copyShoppingCardRule() {
        ShoppingCardRule shoppingCardRule = null;
        try {
            shoppingCardRule = (ShoppingCardRule) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return shoppingCardRule;
    }
}
