/*
 * Carries one prepaid card entry: its own uid, the uid of the card it refers to, and its sell
 * price. It is either built empty and filled by setters, or built in one step by the
 * three-argument constructor, which stores the values as given without checks; sellPrice may be
 * null.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class PrepaidCardInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private long uid;
    private long prepaidCardUid;
    private BigDecimal sellPrice;

    public PrepaidCardInfo() {
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getPrepaidCardUid() {
        return prepaidCardUid;
    }

    public void setPrepaidCardUid(long prepaidCardUid) {
        this.prepaidCardUid = prepaidCardUid;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }
    /** One prepaid card of a card sale: its new uid, the card it is for, and its price. */
    public PrepaidCardInfo(long uid, long prepaidCardUid, BigDecimal sellPrice) {
        this.uid = uid;
        this.prepaidCardUid = prepaidCardUid;
        this.sellPrice = sellPrice;
    }

}
