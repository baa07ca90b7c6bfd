package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

/**
 * An order together with its contents: it inherits every Productorder field and adds lists of
 * items, pay infos and extra fees. Each list is null until set and is kept by reference.
 */
public class ProductOrderAndItems extends Productorder {
    /**
     * Declared again here so this subclass has its own fixed serialization version, separate from
     * the parent's.
     */
    private static final long serialVersionUID = 1L;

    private List<Item> orderItems;
    private List<OrderPayInfo> orderPayinfos;
    private List<ProductorderExtraFee> extraFees;

    public ProductOrderAndItems() {
    }

    public List<Item> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<Item> orderItems) {
        this.orderItems = orderItems;
    }

    public List<OrderPayInfo> getOrderPayinfos() {
        return orderPayinfos;
    }

    public void setOrderPayinfos(List<OrderPayInfo> orderPayinfos) {
        this.orderPayinfos = orderPayinfos;
    }

    public List<ProductorderExtraFee> getExtraFees() {
        return extraFees;
    }

    public void setExtraFees(List<ProductorderExtraFee> extraFees) {
        this.extraFees = extraFees;
    }
}
