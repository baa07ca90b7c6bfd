/*
 * Serializable record of one prepaid card. It holds the card's balance, its number, whether it is
 * selected, the amount to use this time and its rule, along with numeric uid, rule uid, status and
 * enable values. Every field is set through plain setters with no checks. The BigDecimal and
 * object fields start as null, and the numeric fields start at 0.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class PrepaidCard implements Serializable {
    /**
     * Fixed at 1, so the serialized form stays readable across builds only while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private BigDecimal balance;
    private String cardNumber;
    private boolean select;
    /**
     * No check here ties this amount to the balance; it can be set above or below it freely.
     */
    private BigDecimal thisTimeUse;
    /**
     * Serializing a card with a non-null rule works only if the rule's class is itself
     * serializable.
     */
    private SdkPrepaidCardRule sdkPrepaidCardRule;
    private long uid;
    private long ruleUid;
    private int status;
    private int enable;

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

    public SdkPrepaidCardRule getSdkPrepaidCardRule() {
        return sdkPrepaidCardRule;
    }

    public void setSdkPrepaidCardRule(SdkPrepaidCardRule sdkPrepaidCardRule) {
        this.sdkPrepaidCardRule = sdkPrepaidCardRule;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getRuleUid() {
        return ruleUid;
    }

    public void setRuleUid(long ruleUid) {
        this.ruleUid = ruleUid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

}
