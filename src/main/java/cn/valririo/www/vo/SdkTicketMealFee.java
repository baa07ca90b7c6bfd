/*
 * Holds a meal fee, a quantity and a total meal fee as three independent BigDecimals. Nothing here
 * computes the total from the other two, so changing either one leaves the total as it was.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkTicketMealFee implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * All three amounts start null; no setter checks for null or negative values.
     */
    private BigDecimal mealfee;
    private BigDecimal quantity;
    private BigDecimal totalMealFee;

    public SdkTicketMealFee() {
    }

    public BigDecimal getMealfee() {
        return mealfee;
    }

    public void setMealfee(BigDecimal mealfee) {
        this.mealfee = mealfee;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getTotalMealFee() {
        return totalMealFee;
    }

    public void setTotalMealFee(BigDecimal totalMealFee) {
        this.totalMealFee = totalMealFee;
    }
}
