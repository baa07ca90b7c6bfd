/*
 * Chain step that, only when IndustryChecks.isDigitalAppliance() is true, settles a product's
 * serial number before forwarding it. With no SN flag yet, it reads the product's common attribute
 * and, if SN is enabled, queries stored serial numbers: one match is attached, several go to
 * processProduct, and none stops with a toast. With the flag already set, a product whose SN
 * equals one already in the sale list is rejected.
 */
package cn.valririo.www.selling.chain;

import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;
import cn.garravan.valririo.sync.entity.SyncProductSN;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.database.ProductCommonAttributeDao;
import cn.valririo.www.database.ProductSnDao;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.IndustryChecks;

import java.util.List;

public abstract class SerialNumberSaleCheck extends SaleChainHandler {
    @Override
    public void handleProduct(Product product) {
        if (IndustryChecks.isDigitalAppliance()) {
            if (product.getEnableSn() == null) {
                List<SyncProductCommonAttribute> enables = ProductCommonAttributeDao.getInstance().query("productUid=?", new String[]{product.getSdkProduct().getUid() + ""});
                // Only the first attribute row counts; with none, or with SN not enabled, the
                // product is forwarded without an SN.
                if (enables.size() > 0) {
                    Integer enableSN = enables.get(0).getEnableSN();
                    if (enableSN != null && enableSN == 1) {
                        int state = 1;
                        // Example: saleMode 2 with exchangeMode off searches for state 2 instead
                        // of state 1.
                        if (RamState.sessionData.saleMode == 2 && !RamState.sessionData.exchangeMode) {
                            state = 2;
                        }
                        // 多个可选SN时交由processProduct处理
                        List<SyncProductSN> snes = ProductSnDao.getInstance().query("productUid=? and state=?", new String[]{product.getSdkProduct().getUid() + "", state + ""});
                        if (snes.size() == 1) {
                            // Setting the flag means this product, if handled again, takes the
                            // duplicate check below.
                            product.setEnableSn(enableSN);
                            product.setProductSn(snes.get(0).getSn());
                        } else if (snes.size() > 1) {
                            processProduct(product);
                            return;
                        } else {
                            ManagerApp.getInstance().showToast(R.string.sn_is_sold_out);
                            return;
                        }
                    }
                }
            } else {
                for (Product resProduct : RamState.sessionData.saleData.productList) {
                    if (product.isSnEquals(resProduct)) {
                        ManagerApp.getInstance().showToast(R.string.product_has_added);
                        return;
                    }
                }
            }
        }
        mNext.handleProduct(product);
    }
}
