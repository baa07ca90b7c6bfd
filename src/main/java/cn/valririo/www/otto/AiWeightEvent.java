package cn.valririo.www.otto;

import cn.valririo.www.mo.Product;

/**
 * A weighed product recognised by the AI camera; type 0 adds it to the cart.
 */
public class AiWeightEvent {

    private final int type;
    private Product product;

    public AiWeightEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }
}
