/*
 * In digital-industry sessions, checks whether a product without an enableSn value needs a serial
 * number and picks one before the chain continues. The product's first common-attribute row
 * decides this. Only enableSN equal to 1 triggers a lookup of that product's serials, in a state
 * chosen by the sale mode.
 */
package app.sale.guard;

import app.data.dao.CommonAttributeDao;
import cn.valririo.www.database.ProductSnDao;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;
import cn.garravan.valririo.sync.entity.SyncProductSN;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;

import java.util.List;

public abstract class SerialNumberGuard extends SaleHandler {

    @Override
    public void handle(Product product) {

        // Products whose enableSn is already set skip both queries. Only the single-serial branch
        // below sets it.
        if (RamState.isDigitalIndustry()
                && product.getEnableSn() == null) {
            List<SyncProductCommonAttribute> list = CommonAttributeDao.getInstance().query(
                    "productUid=?",
                    new String[]{product.getSdkProduct().getUid() + ""});

            // Only the first attribute row is read. If there are no rows, the product is forwarded
            // unchanged.
            if (list.size() > 0) {
                Integer enableSN = list.get(0).getEnableSN();
                if (enableSN != null && enableSN == 1) {

                    // Sale mode 2 looks up serials in state 2. Every other mode uses state 1.
                    int state = RamState.sessionData.saleMode == 2 ? 2 : 1;

                    List<SyncProductSN> productSnList = ProductSnDao.getInstance().query(
                            "productUid=? and state=?",
                            new String[]{product.getSdkProduct().getUid() + "", state + ""});

                    // Exactly one serial binds it to the product. Several end in processProduct
                    // without binding one. None shows sold out and stops the chain.
                    if (productSnList.size() == 1) {
                        product.setEnableSn(enableSN);
                        product.setProductSn(productSnList.get(0).getSn());
                    } else if (productSnList.size() > 1) {
                        processProduct(product);
                        return;
                    } else {
                        ManagerApp.getInstance().showToastRes(R.string.sn_is_sold_out);
                        return;
                    }
                }
            }
        }

        next.handle(product);
    }
}
