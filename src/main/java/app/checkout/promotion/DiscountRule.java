/*
 * Computes a discount for one rule. The type field picks the method: 1 multiplies a fixed amount
 * by the quantity, 2 takes a percentage of the amount, and any other type gives zero. A rule whose
 * matching value was never set also gives zero instead of failing.
 */
package app.checkout.promotion;

import java.math.BigDecimal;

public class DiscountRule {

    private long ruleId;
    private BigDecimal fixedAmount;
    private int type;
    private BigDecimal percent;

    private boolean isFixedType() {
        return this.type == 1;
    }

    private boolean isPercentType() {
        return this.type == 2;
    }

    public BigDecimal calculateDiscount(BigDecimal quantity, BigDecimal amount) {
        if (isFixedType()) {
            // Example: fixedAmount 2.50 and quantity 3 give 7.50; the amount argument is ignored
            // for this type.
            return this.fixedAmount == null ? BigDecimal.ZERO : this.fixedAmount.multiply(quantity);
        } else if (isPercentType()) {
            // Example: amount 250 and percent 15 give 3750 / 100 = 37.5. Division by 100 always
            // ends in a finite decimal, so divide without a MathContext cannot throw here.
            return this.percent == null ? BigDecimal.ZERO : amount.multiply(this.percent).divide(BigDecimal.valueOf(100));
        } else {
            return BigDecimal.ZERO;
        }
    }

    public long getRuleId() {
        return this.ruleId;
    }

    public void setRuleId(long ruleId) {
        this.ruleId = ruleId;
    }

    public void setFixedAmount(BigDecimal fixedAmount) {
        this.fixedAmount = fixedAmount;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPercent(BigDecimal percent) {
        this.percent = percent;
    }
}
