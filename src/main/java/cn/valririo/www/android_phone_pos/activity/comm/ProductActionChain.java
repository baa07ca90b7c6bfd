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
    private BaseActivity activity;
    private CurrentPriceGuard detailHandler = new CurrentPriceGuard() {
        @Override
        public void processProduct(final Product product) {
            ActivityNavigator.openCurrentPrice(ProductActionChain.this.activity, product.getSdkProduct());
        }
    };
    private SerialNumberGuard checkHandler = new SerialNumberGuard() {
        @Override
        public void processProduct(Product product) {
            ActivityNavigator.openProductSnSelect(ProductActionChain.this.activity, product);
        }
    };
    private StockGuard filterHandler = new StockGuard() {
        @Override
        public boolean hasEnoughStock(Product product) {
            return false;
        }

        @Override
        public void processProduct(Product product) {
        }
    };
    private ManagerAccountGuard entryHandler = new ManagerAccountGuard() {
        @Override
        public void processProduct(Product product) {
        }
    };
    private ZeroStateGuard confirmExProductHandler = new ZeroStateGuard() {
        @Override
        public void processProduct(final Product product) {
            BaseDialogFragment warningDialogFragment = WarningDialog2.newInstanceByMsgRes(R.string.confirm_use_ex_product);
            warningDialogFragment.setListener(new BaseDialogFragment.DialogListener() {
                @Override
                public void onOpened() {
                    RamState.sessionData.saleData.passMode = -1;
                }

                @Override
                public void onResult(Intent data) {
                    RamState.sessionData.saleData.passMode = 1;
                    ProductActionChain.this.passthroughHandler.handle(product);
                }

                @Override
                public void onCancelled() {
                    RamState.sessionData.saleData.passMode = -1;
                    ProductActionChain.this.passthroughHandler.handle(product);
                }
            });
            warningDialogFragment.showFromActivity(ProductActionChain.this.activity);
        }
    };
    private PromotionStateHandler passthroughHandler = new PromotionStateHandler() {
        @Override
        public void processProduct(Product product) {
        }
    };
    private TwoSelectGuard productHandler = new TwoSelectGuard() {
        @Override
        public void processProduct(Product product) {
            ActivityNavigator.openProductTagsIfAllowed(ProductActionChain.this.activity, product);
        }
    };
    private WeightingHandler finalHandler = new WeightingHandler();

    private ProductActionChain(BaseActivity activity) {
        this.activity = activity;
        this.entryHandler.setNext(this.filterHandler);
        this.filterHandler.setNext(this.checkHandler);
        this.checkHandler.setNext(this.confirmExProductHandler);
        this.confirmExProductHandler.setNext(this.passthroughHandler);
        this.passthroughHandler.setNext(this.detailHandler);
        this.detailHandler.setNext(this.productHandler);
        this.productHandler.setNext(this.finalHandler);
    }

    public static ProductActionChain create(BaseActivity activity) {
        return new ProductActionChain(activity);
    }

    public void process(Product product) {
        product.setDisableMergeAndSplit(product.getSdkProduct().ignoreMergeOrSplit() ? 1 : 0);
        this.entryHandler.handle(product);
    }

    public void addListener(SaleHandler saleHandler) {
        this.productHandler.setNext(saleHandler);
    }
}
