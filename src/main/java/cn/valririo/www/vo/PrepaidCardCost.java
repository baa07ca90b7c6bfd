/*
 * A serializable record of an amount and a balance, both BigDecimal, tied to a card number, an sn
 * string and a numeric uid.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class PrepaidCardCost implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Both BigDecimal fields start null, not zero, so callers doing arithmetic on them must check
     * for null first.
     */
    private BigDecimal amount;
    private BigDecimal balance;
    private String cardNumber;
    private String sn;
    /**
     * A primitive long, so an unset uid reads as 0 rather than null.
     */
    private long uid;

    public PrepaidCardCost() {
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
