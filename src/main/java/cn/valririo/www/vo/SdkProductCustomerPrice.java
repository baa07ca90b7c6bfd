/*
 * Holds a price for one customer category, identified by its uid and name, and can copy itself
 * into a new object.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkProductCustomerPrice implements Serializable {
    private static final long serialVersionUID = 1L;

    private long categoryUid;
    private String name;
    /**
     * Null until set; no default price applies.
     */
    private BigDecimal price;

    public SdkProductCustomerPrice() {
    }

    /** A new price for the same customer category (uid, name and price copied). */
    public SdkProductCustomerPrice copyCustomerPrice() {
        // The copy shares the same String and BigDecimal objects; both types are immutable, so
        // changing the copy later through its setters leaves this object unchanged.
        SdkProductCustomerPrice copy = new SdkProductCustomerPrice();
        copy.categoryUid = categoryUid;
        copy.name = name;
        copy.price = price;
        return copy;
    }

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }
}
