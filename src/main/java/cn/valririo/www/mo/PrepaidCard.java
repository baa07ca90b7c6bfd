package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class PrepaidCard implements Serializable {
    private static final long serialVersionUID = 1L;

    private BigDecimal balance;
    private String cardNumber;
    private BigDecimal sdkPrepaidCardRule;
    private boolean select;
    private BigDecimal thisTimeUse;

    public PrepaidCard() {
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

    public BigDecimal getSdkPrepaidCardRule() {
        return sdkPrepaidCardRule;
    }

    public void setSdkPrepaidCardRule(BigDecimal sdkPrepaidCardRule) {
        this.sdkPrepaidCardRule = sdkPrepaidCardRule;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public BigDecimal getThisTimeUse() {
        return thisTimeUse;
    }

    public void setThisTimeUse(BigDecimal thisTimeUse) {
        this.thisTimeUse = thisTimeUse;
    }
}
