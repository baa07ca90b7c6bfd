/*
 * Runs a product through a fixed sequence of sale guards and handlers before it reaches the sale,
 * and several of these steps open a screen or a dialog for the product. The constructor links the
 * chain in this order: manager account, stock, serial number, zero state, promotion, current
 * price, two-select, then weighting. process starts the chain at its head. The zero-state step
 * resumes the chain from the promotion handler once its dialog closes. addListener replaces the
 * tail after the two-select guard with a caller's SaleHandler.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.content.Intent;

import app.common.util.ActivityNavigator;
import app.sale.guard.CurrentPriceGuard;
import app.sale.guard.ManagerAccountGuard;
import app.sale.guard.PromotionStateHandler;
import app.sale.guard.SaleHandler;
import app.sale.guard.SerialNumberGuard;
import app.sale.guard.StockGuard;
import app.sale.guard.TwoSelectGuard;
import app.sale.guard.WeightingHandler;
import app.sale.guard.ZeroStateGuard;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;

public class ProductActionChain {
    /**
     * Host activity for every guard that opens a screen or dialog; it is set once in the
     * constructor.
     */
    private BaseActivity activity;
    private CurrentPriceGuard currentPriceGuard = new CurrentPriceGuard() {
        @Override
        public void processProduct(final Product product) {
            // Opens the current-price screen with the underlying SDK product rather than the
            // Product wrapper.
            ActivityNavigator.openCurrentPrice(ProductActionChain.this.activity, product.getSdkProduct());
        }
    };
    private SerialNumberGuard serialNumberGuard = new SerialNumberGuard() {
        @Override
        public void processProduct(Product product) {
            // Serial-number selection receives the whole Product wrapper, unlike the current-price
            // screen.
            ActivityNavigator.openProductSnSelect(ProductActionChain.this.activity, product);
        }
    };
    private StockGuard stockGuard = new StockGuard() {
        @Override
        public boolean hasEnoughStock(Product product) {
            return false;
        }

        @Override
        public void processProduct(Product product) {
        }
    };
    private ManagerAccountGuard managerAccountGuard = new ManagerAccountGuard() {
        @Override
        public void processProduct(Product product) {
        }
    };
    private ZeroStateGuard zeroStateGuard = new ZeroStateGuard() {
        @Override
        public void processProduct(final Product product) {
            // Asks the cashier to confirm use of the product. Both outcomes continue the chain,
            // and only the shared passMode in session sale data records which one was chosen.
            BaseDialogFragment warningDialogFragment = WarningDialog2.newInstanceByMsgRes(R.string.confirm_use_ex_product);
            warningDialogFragment.setListener(new BaseDialogFragment.DialogListener() {
                @Override
                public void onOpened() {
                    // Set to -1 as soon as the dialog opens, so passMode reads -1 until the
                    // cashier confirms.
                    RamState.sessionData.saleData.passMode = -1;
                }

                @Override
                public void onResult(Intent data) {
                    // On confirmation passMode becomes 1, and the chain resumes at the promotion
                    // handler, the step linked directly after this guard.
                    RamState.sessionData.saleData.passMode = 1;
                    ProductActionChain.this.promotionStateHandler.handle(product);
                }

                @Override
                public void onCancelled() {
                    // Cancelling still continues the chain, with passMode left at -1.
                    RamState.sessionData.saleData.passMode = -1;
                    ProductActionChain.this.promotionStateHandler.handle(product);
                }
            });
            warningDialogFragment.showFromActivity(ProductActionChain.this.activity);
        }
    };
    private PromotionStateHandler promotionStateHandler = new PromotionStateHandler() {
        @Override
        public void processProduct(Product product) {
        }
    };
    private TwoSelectGuard twoSelectGuard = new TwoSelectGuard() {
        @Override
        public void processProduct(Product product) {
            ActivityNavigator.openProductTagsIfAllowed(ProductActionChain.this.activity, product);
        }
    };
    /**
     * This plain instance has no overrides and is the tail of the chain until addListener replaces
     * it.
     */
    private WeightingHandler weightingHandler = new WeightingHandler();

    /**
     * The constructor is private, so instances come only from create; the links below fix the
     * order in which each product is checked.
     */
    private ProductActionChain(BaseActivity activity) {
        this.activity = activity;
        this.managerAccountGuard.setNext(this.stockGuard);
        this.stockGuard.setNext(this.serialNumberGuard);
        this.serialNumberGuard.setNext(this.zeroStateGuard);
        this.zeroStateGuard.setNext(this.promotionStateHandler);
        this.promotionStateHandler.setNext(this.currentPriceGuard);
        this.currentPriceGuard.setNext(this.twoSelectGuard);
        this.twoSelectGuard.setNext(this.weightingHandler);
    }

    public static ProductActionChain create(BaseActivity activity) {
        return new ProductActionChain(activity);
    }

    public void process(Product product) {
        // Stores 1 when the SDK product ignores merge or split and 0 otherwise, before any guard
        // sees the product.
        product.setDisableMergeAndSplit(product.getSdkProduct().ignoreMergeOrSplit() ? 1 : 0);
        this.managerAccountGuard.handle(product);
    }

    public void addListener(SaleHandler saleHandler) {
        // Replaces the two-select guard's next link. After this call the weighting handler is no
        // longer reached through this chain, and the given SaleHandler receives the product
        // instead.
        this.twoSelectGuard.setNext(saleHandler);
    }
}
