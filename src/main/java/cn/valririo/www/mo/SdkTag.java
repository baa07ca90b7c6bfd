/*
 * A named price tag whose identity is its name alone: two tags with the same name are equal and
 * hash alike, whatever their prices. The constructor and deepCopy take name and price as given,
 * with no checks.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

// 标签
public class SdkTag implements Serializable {

    private static final long serialVersionUID = -3918326311495293385L;
    private String name;
    private BigDecimal price;

    public SdkTag(String name, BigDecimal price) {
        this.name = name;
        this.price = price;
    }

    /**
     * The new tag refers to the same String and BigDecimal; both types are immutable, so setters
     * called on either tag never affect the other.
     */
    public SdkTag deepCopy() {
        return new SdkTag(name, price);
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof lets a subclass instance equal a plain SdkTag. The other tag's name must be
        // non-null, or getName().equals throws NullPointerException; a null name on this side just
        // yields false.
        if (obj instanceof SdkTag) {
            if (this == obj) {
                return true;
            }
            SdkTag sdkTag = (SdkTag) obj;
            return sdkTag.getName().equals(name);
        }

        return false;
    }

    /**
     * A null name hashes to 0, otherwise the String hash is used, so equal names always give equal
     * hashes as equals requires.
     */
    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    public String getName() {
        return name;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    /**
     * Shows both fields, e.g. name Hot and price 2.50 print as SdkTag[name:Hot, price:2.50].
     */
    @Override
    public String toString() {
        return "SdkTag[name:" + name + ", price:" + price + "]";
    }
}
