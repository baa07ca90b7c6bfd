/*
 * Carries one product queued for label printing: its barcode, name, price and product uid, plus
 * the id of its stored row. Everything is filled through plain setters. The long fields default to
 * 0 and the others to null when not set.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class LabelPrintCollectProduct implements Serializable {
    private static final long serialVersionUID = 1L;

    private String barcode;
    private String name;
    /**
     * A BigDecimal, which keeps decimal amounts exact; it is null until set.
     */
    private BigDecimal price;
    private long productUid;
    /** Row id in the label task pool (labelPrintCollectProduct table); 0 before it is stored. */
    private long id;

    public LabelPrintCollectProduct() {
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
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

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
