/*
 * Decides whether a product's flow-out price has to be fetched before the caller can go on. When
 * config 197 is null it looks up the price cache keyed by product uid; on a miss it queries the
 * server asynchronously, caches every returned price and then calls the listener, and it returns
 * true so the caller waits for that callback. When config 197 is set, nothing is fetched: products
 * not yet in the session list get their buy price set from a price that the config value chooses,
 * and the method returns false.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import app.customer.StockFlowApi;
import app.net.ApiCallback;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductFlowOutPrice;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;

public class FlowOutPriceHelper {

    public static boolean loadFlowOutPrice(final BaseActivity activity, final Product product, final PriceReadyListener priceReadyListener) {
        final SdkProduct sdkProduct = product.getSdkProduct();
        if (AppSettings.userConfig197Value == null) {
            // 无定制
            BigDecimal queryPrice = RamState.productDiscounts.get(sdkProduct.getUid());
            if (queryPrice == null) {
                // 请求接口获取商品调拨价
                activity.showLoadingRes(R.string.get_flow_out_price);
                Long[] productUids = new Long[1];
                productUids[0] = sdkProduct.getUid();
                // Only one uid is sent, but the success loop caches every price in the response,
                // keyed by each entry's own product uid.
                StockFlowApi.queryBuyPrice(productUids, new ApiCallback<ProductFlowOutPrice[]>() {
                    @Override
                    public void error(ApiRespondData<ProductFlowOutPrice[]> ret) {
                        // On error the listener is never called, so whatever the caller was
                        // waiting for stops here.
                        activity.dismissLoading();
                        activity.showToastText(ret.getAllErrorMessage());
                    }

                    @Override
                    public void success(ApiRespondData<ProductFlowOutPrice[]> ret) {
                        activity.dismissLoading();
                        ProductFlowOutPrice[] prices = ret.getResult();
                        if (prices != null) {
                            for (ProductFlowOutPrice p : prices) {
                                RamState.productDiscounts.put(p.getProductUid(), p.getBuyPrice());
                            }
                        }
                        // Runs even when the result was null, so the listener may find no cached
                        // price for this product.
                        priceReadyListener.onPriceReady(product);
                    }
                });
                return true;
            }
        } else {
            // indexOf depends on Product equality; products already in the list keep the buy price
            // they have.
            if (RamState.sessionData.funProducts.indexOf(product) == -1) {
                // 尚未加入订货单
                switch (AppSettings.userConfig197Value) {
                    case 2:
                        sdkProduct.setBuyPrice(sdkProduct.getSellPrice());
                        break;
                    case 3:
                        sdkProduct.setBuyPrice(sdkProduct.getSellPrice2());
                        break;
                    default:
                        sdkProduct.setBuyPrice(sdkProduct.getBuyPrice());
                        break;
                }
            }
        }
        return false;
    }


    public interface PriceReadyListener {
        void onPriceReady(Product product);


    }
}
