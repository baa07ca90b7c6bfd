/*
 * Describes a prepaid card rule: owner user id, name, a validity window as begin and end strings,
 * card amount, deposit amount, sell price, a timestamp and an int enable flag. The fields are
 * package-private, so code in this package can assign them without the setters. No accessor checks
 * amounts or dates.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Declares no serialVersionUID, so Java serialization computes one from the class structure.
 * Adding, removing or renaming fields changes it.
 */
public class SdkPrepaidCardRule implements Serializable {
    long uid;
    int userId;
    String name;
    String beginDateTime;
    String endDateTime;
    /**
     * The amounts are BigDecimal and null until set, and nothing here relates cardAmount to
     * sellPrice or depositAmount.
     */
    BigDecimal cardAmount;
    BigDecimal depositAmount;
    BigDecimal sellPrice;
    String datetime;
    /**
     * An int flag with no range check; it reads 0 until setEnable is called.
     */
    int enable;

    public String getBeginDateTime() {
        return beginDateTime;
    }

    public BigDecimal getCardAmount() {
        return cardAmount;
    }

    public String getDatetime() {
        return datetime;
    }

    public BigDecimal getDepositAmount() {
        return depositAmount;
    }

    public int getEnable() {
        return enable;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public long getUid() {
        return uid;
    }

    public int getUserId() {
        return userId;
    }

    public void setBeginDateTime(String beginDateTime) {
        this.beginDateTime = beginDateTime;
    }

    public void setCardAmount(BigDecimal cardAmount) {
        this.cardAmount = cardAmount;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setDepositAmount(BigDecimal depositAmount) {
        this.depositAmount = depositAmount;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
