package app.checkout.promotion;

import java.math.BigDecimal;

/**
 * Pairs a sequence number with a balance; the balance stays null until set.
 */
public class BalanceRecord {
    private long sequence;
    private BigDecimal balance;

    public BigDecimal getBalance() {
        return this.balance;
    }

    public long getSequence() {
        return this.sequence;
    }

    public void setBalance(BigDecimal bigDecimal) {
        this.balance = bigDecimal;
    }

    public void setSequence(long j) {
        this.sequence = j;
    }
}
