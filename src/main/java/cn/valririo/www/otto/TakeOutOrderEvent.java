/*
 * A mutable carrier of fetched takeout orders; the setter keeps the caller's list itself rather
 * than a copy, and it is null until set.
 */
package cn.valririo.www.otto;

import cn.valririo.www.vo.ProductOrderAndItems;

import java.util.List;

/**
 * Takeout orders were fetched; the list holds them.
 */
public class TakeOutOrderEvent {

    private List<ProductOrderAndItems> productOrderAndItemsList;
    /**
     * An unset type reads 0; the receiver decides what each value means.
     */
    private int type;

    public List<ProductOrderAndItems> getProductOrderAndItemsList() {
        return productOrderAndItemsList;
    }

    public void setProductOrderAndItemsList(List<ProductOrderAndItems> productOrderAndItemsList) {
        this.productOrderAndItemsList = productOrderAndItemsList;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
