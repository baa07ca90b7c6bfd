/*
 * Chain step for current-price products: a product that counts as current-price, and for which
 * sessionData.applyCurrentPrice returns false, goes to processProduct, and any other product goes
 * to the next handler. Before that, industryKind 3 or 4 stops a current-price product.
 */
package cn.valririo.www.selling.chain;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

public abstract class CurrentPriceSaleCheck extends SaleChainHandler {
    @Override
    public void handleProduct(Product product) {
        SdkProduct sdkProduct = product.getSdkProduct();
        boolean isExchangePoint = RamState.sessionData.canUsePointsExchange(sdkProduct);
        // Point exchange only applies when the session's pointMode is 1.
        boolean isExchangeValid = RamState.sessionData.saleData.pointMode == 1 && isExchangePoint;

        // 是否过关活动商品
        boolean isPassProduct = !isExchangeValid && RamState.sessionData.findPassProductByUid(sdkProduct.getUid()) != null;
        boolean currentProduct = false;
        // 积分兑换商品和独立使用的过关商品不按时价处理
        if (!isExchangeValid
                && (RamState.sessionData.saleData.passMode != 1 || !isPassProduct)) {
            currentProduct = sdkProduct.isCurrentProduct();
        }

        // Stopping here shows a toast and neither processes nor forwards the product.
        if ((AppSettings.industryKind == 3 || AppSettings.industryKind == 4) && currentProduct) {
            ManagerApp.getInstance().showToast(R.string.hys_can_not_buy_current_price);
            return;
        }

        // 时价商品交由processProduct处理，其他商品继续传递
        if (currentProduct && !RamState.sessionData.applyCurrentPrice(sdkProduct)) {
            processProduct(product);
        } else {
            mNext.handleProduct(product);
        }
    }
}
