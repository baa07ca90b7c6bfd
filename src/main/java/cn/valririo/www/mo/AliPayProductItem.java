/*
 * Serializable value holder for one goods line: identifying text (barcode, name, description,
 * remark) plus a price and a quantity. Each field is set and read through plain accessors, with no
 * checks and no derived values.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class AliPayProductItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String barcode;
    private String itemDesc;
    private String name;
    private BigDecimal price;
    /**
     * BigDecimal keeps non-whole quantities such as 1.5 exact. Like every field here, it is null
     * until set.
     */
    private BigDecimal quantity;
    private String remark;

    public AliPayProductItem() {
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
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

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
