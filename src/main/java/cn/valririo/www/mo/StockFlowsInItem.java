package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class StockFlowsInItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String productUnitName;
    private Long productUnitUid;
    private long uid;
    private String name;
    private BigDecimal qty;
    private BigDecimal buyPrice;
    private String barcode;
    private BigDecimal sellPrice;

    public StockFlowsInItem() {
    }

    public StockFlowsInItem(long uid, String name, long uid2, BigDecimal qty, BigDecimal buyPrice, long uid5, String name6, String barcode, BigDecimal sellPrice) {
        this.uid = uid;
        this.name = name;
        this.qty = qty;
        this.buyPrice = buyPrice;
        this.barcode = barcode;
        this.sellPrice = sellPrice;
    }

    public String getProductUnitName() {
        return productUnitName;
    }

    public void setProductUnitName(String productUnitName) {
        this.productUnitName = productUnitName;
    }

    public Long getProductUnitUid() {
        return productUnitUid;
    }

    public void setProductUnitUid(Long productUnitUid) {
        this.productUnitUid = productUnitUid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }
}
