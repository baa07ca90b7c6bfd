/*
 * Two public running totals, quantity and amount, read and written directly with no accessors;
 * both start null.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class PromotionPassProductData implements Serializable {
    private static final long serialVersionUID = 1L;

    public BigDecimal totalQty;
    public BigDecimal totalAmount;

    public PromotionPassProductData() {
    }
}
