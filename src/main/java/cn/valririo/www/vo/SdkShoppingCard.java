/*
 * Holds one shopping card's balance, an int enable flag, three date-times kept as unparsed
 * strings, two long rule keys and its own uid, with no validation or logic of its own.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkShoppingCard implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * balance starts null rather than zero, so arithmetic on getBalance needs a null check first.
     */
    private BigDecimal balance;
    private int enable;
    /**
     * The three date-time fields are plain strings; nothing here parses them or checks that start,
     * purchase and expiry fall in any order, so callers that compare them must parse them first.
     */
    private String expireDateTime;
    private String purchaseDateTime;
    private long shoppingCardRuleUid;
    private long shoppingCardRuleUserId;
    private String startUseDateTime;
    private long uid;

    public SdkShoppingCard() {
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getExpireDateTime() {
        return expireDateTime;
    }

    public void setExpireDateTime(String expireDateTime) {
        this.expireDateTime = expireDateTime;
    }

    public String getPurchaseDateTime() {
        return purchaseDateTime;
    }

    public void setPurchaseDateTime(String purchaseDateTime) {
        this.purchaseDateTime = purchaseDateTime;
    }

    public long getShoppingCardRuleUid() {
        return shoppingCardRuleUid;
    }

    public void setShoppingCardRuleUid(long shoppingCardRuleUid) {
        this.shoppingCardRuleUid = shoppingCardRuleUid;
    }

    public long getShoppingCardRuleUserId() {
        return shoppingCardRuleUserId;
    }

    public void setShoppingCardRuleUserId(long shoppingCardRuleUserId) {
        this.shoppingCardRuleUserId = shoppingCardRuleUserId;
    }

    public String getStartUseDateTime() {
        return startUseDateTime;
    }

    public void setStartUseDateTime(String startUseDateTime) {
        this.startUseDateTime = startUseDateTime;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
