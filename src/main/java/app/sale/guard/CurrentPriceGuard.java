/*
 * Decides whether a product counts as a current-price item and then blocks it, ends it early or
 * forwards it. The current-price check runs only when neither point mode nor pass mode claims the
 * product. With ticketFunction 3 or 4, a current-price item gets a toast and the chain stops.
 */
package app.sale.guard;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

public abstract class CurrentPriceGuard extends SaleHandler {
    @Override
    public void handle(Product product) {
        SdkProduct sdkProduct = product.getSdkProduct();
        boolean pointChange = RamState.sessionData.canUsePointsExchange(sdkProduct);
        // noPass is true when point mode 1 applies to this product, or when session data returns
        // no available pass products for it.
        boolean noPass = RamState.sessionData.saleData.pointMode == 1 && pointChange || RamState.sessionData.getAvailablePassProducts(sdkProduct) == null;
        boolean isCurrentPrice = false;
        // Example: with pointMode 1 and pointChange true, the check is skipped and isCurrentPrice
        // stays false, so the product goes straight to next.
        if ((RamState.sessionData.saleData.pointMode != 1 || !pointChange)
                && (RamState.sessionData.saleData.passMode != 1 || noPass)) {
            isCurrentPrice = sdkProduct.isCurrentProduct();
        }
        if ((AppSettings.ticketFunction == 3 || AppSettings.ticketFunction == 4) && isCurrentPrice) {
            ManagerApp.getInstance().showToastRes(R.string.hys_can_not_buy_current_price);
        } else {
            // If applying the current price is declined, processProduct ends the item instead of
            // passing it on.
            boolean cancelAction = isCurrentPrice && !RamState.sessionData.applyCurrentPrice(sdkProduct);
            if (cancelAction) {
                processProduct(product);
            } else {
                next.handle(product);
            }
        }
    }
}
