/*
 * Pairs an integer payment code with a BigDecimal amount. Both are plain mutable fields, and the
 * amount stays null until it is set.
 */
package cn.garravan.valririo.checkout.vo;

import java.math.BigDecimal;

public class Paymethod {
    private int code;
    private BigDecimal amount;

    public BigDecimal getAmount() {
        return amount;
    }

    public int getCode() {
        return code;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
