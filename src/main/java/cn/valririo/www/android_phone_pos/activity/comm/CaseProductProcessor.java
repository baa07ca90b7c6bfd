package cn.valririo.www.android_phone_pos.activity.comm;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.mo.Product;

/**
 * Selling from a case (or a split product) when the piece itself has too little stock: the case
 * stock is asked for and split as {@link CaseStockHelper} does; the listener gets the product once
 * the split has been made.
 */
public class CaseProductProcessor extends CaseStockHelper {

    public interface Listener {
        void caseProductSuccess(Product product);
    }

    public interface CaseProductListener extends Listener {
    }

    public CaseProductProcessor(BaseActivity activity, final Listener listener) {
        super(activity, new ProductReadyListener() {
            @Override
            public void onProductReady(Product product) {
                if (listener != null) {
                    listener.caseProductSuccess(product);
                }
            }
        });
    }

    /**
     * @return true when a split has been started (the listener follows), false when none is
     *     needed or possible
     */
    public boolean caseProduct(Product product, BigDecimal qty) {
        return requestCaseStock(product, qty);
    }

    public boolean unpackCase(Product product, BigDecimal qty) {
        return requestCaseStock(product, qty);
    }

    public boolean handleCaseProduct(Product product, BigDecimal qty) {
        return requestCaseStock(product, qty);
    }

    public boolean process(Product product, BigDecimal qty) {
        return requestCaseStock(product, qty);
    }

    public boolean processCaseProduct(Product product, BigDecimal qty) {
        return requestCaseStock(product, qty);
    }
}
