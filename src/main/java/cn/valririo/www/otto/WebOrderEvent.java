package cn.valririo.www.otto;

import java.util.List;

import cn.valririo.www.vo.ProductOrderAndItems;

/**
 * Web (online) orders changed; type says how (0 new orders, 3 state changes).
 */
public class WebOrderEvent {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The orders this event is about (the new or changed orders). */
    private List<ProductOrderAndItems> productOrderAndItems;

    public List<ProductOrderAndItems> getProductOrderAndItems() {
        return productOrderAndItems;
    }

    public void setProductOrderAndItems(List<ProductOrderAndItems> productOrderAndItems) {
        this.productOrderAndItems = productOrderAndItems;
    }
}
