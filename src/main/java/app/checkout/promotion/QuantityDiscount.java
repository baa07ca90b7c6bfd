/*
 * A quantity-based discount record. It holds a rule id, level, quantity, step and a long amount,
 * plus a list of AmountBreakdown2 sub-items. Its kind is fixed at Integer.MAX_VALUE.
 */
package app.checkout.promotion;

import java.util.ArrayList;
import java.util.List;

public class QuantityDiscount extends SaleContainer {

    private long ruleId;
    private int level;
    private int quantity;
    private int step;
    /**
     * The amount is a whole-number long, not a BigDecimal like the other discount amounts.
     */
    private long amountCents;
    /**
     * There is no setter for subItems. Callers fill it through getSubItems().add, so the list must
     * stay mutable.
     */
    private List<AmountBreakdown2> subItems = new ArrayList();

    public QuantityDiscount() {
    }

    public List<AmountBreakdown2> getSubItems() {
        return this.subItems;
    }

    public long getRuleId() {
        return this.ruleId;
    }

    public long getAmountCents() {
        return this.amountCents;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setRuleId(long ruleId) {
        this.ruleId = ruleId;
    }

    public void setAmountCents(long amountCents) {
        this.amountCents = amountCents;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public int getLevel() {
        return this.level;
    }

    public int getStep() {
        return this.step;
    }

    @Override
    public int getKind() {
        return Integer.MAX_VALUE;
    }
}
