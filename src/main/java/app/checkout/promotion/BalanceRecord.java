/*
 * Pairs a sequence number with a BigDecimal balance in a mutable holder; the sequence starts at 0
 * and the balance at null until set.
 */
package app.checkout.promotion;

import java.math.BigDecimal;

public class BalanceRecord {
    private long sequence;
    private BigDecimal balance;

    public BigDecimal getBalance() {
        return this.balance;
    }

    public long getSequence() {
        return this.sequence;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }
}
