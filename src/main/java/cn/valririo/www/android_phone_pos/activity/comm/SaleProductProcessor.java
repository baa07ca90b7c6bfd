package cn.valririo.www.android_phone_pos.activity.comm;

import app.sale.guard.SaleHandler;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.mo.Product;

/**
 * Puts a chosen product into the current sale through the sale checks of
 * {@link ProductActionChain} (stock, serial numbers, expired products, current price, tags,
 * weighing); the last link adds it to {@code RamState.sessionData}. A screen may end the chain
 * with its own handler ({@link #setSaleListener}).
 */
public class SaleProductProcessor {

    private final ProductActionChain chain;

    private SaleProductProcessor(BaseActivity activity) {
        this.chain = ProductActionChain.create(activity);
    }

    public static SaleProductProcessor create(BaseActivity activity) {
        return new SaleProductProcessor(activity);
    }

    public static SaleProductProcessor newInstance(BaseActivity activity) {
        return create(activity);
    }

    public static SaleProductProcessor getInstance(BaseActivity activity) {
        return create(activity);
    }

    public static SaleProductProcessor getSaleProductProcessor(BaseActivity activity) {
        return create(activity);
    }

    /** The handler that receives the product once all checks passed (instead of the default add). */
    public void setSaleListener(SaleHandler saleHandler) {
        chain.addListener(saleHandler);
    }

    public void addProduct(Product product) {
        chain.process(product);
    }

    public void saleProduct(Product product) {
        chain.process(product);
    }

    public void addToCart(Product product) {
        chain.process(product);
    }

    public void add(Product product) {
        chain.process(product);
    }
}
