package cn.valririo.www.database;

import app.util.StringUtil;

import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicketItem;

import java.math.BigDecimal;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Keeps the stock shown on the selling screen (RamState.products) in step after a ticket's stock
 * change. TicketStockUpdater writes the product table first; this helper then brings the shown
 * copies of the same product to that stock. Products without a barcode have no stock row, so
 * their in-memory stock is moved by the quantity instead. noStock products keep no stock.
 */
public class TicketItemStockHelper {

    private static TicketItemStockHelper instance;

    private TicketItemStockHelper() {
    }

    public static synchronized TicketItemStockHelper getInstance() {
        if (instance == null) {
            instance = new TicketItemStockHelper();
        }
        return instance;
    }

    /**
     * @param add true when the stock comes back (refund/cancel), false when it is taken
     */
    public void updateProductStock(Product product, boolean add) {
        if (product == null || product.getSdkProduct() == null) {
            return;
        }
        update(product.getSdkProduct(), product.getQty(), add);
    }

    /**
     * @param add true when the stock comes back (refund/cancel), false when it is taken
     */
    public void updateTicketItemStock(SdkTicketItem item, boolean add) {
        if (item == null || item.getSdkProduct() == null) {
            return;
        }
        update(item.getSdkProduct(), item.getQuantity(), add);
    }

    private void update(SdkProduct sold, BigDecimal qty, boolean add) {
        if (sold.getNoStock() == 1) {
            return;
        }
        long uid = sold.getUid();
        boolean inTable = !StringUtil.isEmpty(sold.getBarcode());
        BigDecimal tableStock = inTable ? ProductDao.getInstance().getStock(uid) : null;

        Map<SdkProduct, Boolean> done = new IdentityHashMap<>();
        if (!inTable) {
            moveStock(sold, qty, add);
            done.put(sold, Boolean.TRUE);
        }
        synchronized (RamState.products) {
            for (Product shown : RamState.products) {
                SdkProduct shownProduct = shown.getSdkProduct();
                if (shownProduct == null || shownProduct.getUid() != uid || done.containsKey(shownProduct)) {
                    continue;
                }
                done.put(shownProduct, Boolean.TRUE);
                if (inTable) {
                    shownProduct.setStock(tableStock);
                } else {
                    moveStock(shownProduct, qty, add);
                }
            }
        }
    }

    private static void moveStock(SdkProduct sdkProduct, BigDecimal qty, boolean add) {
        if (qty == null) {
            return;
        }
        BigDecimal stock = sdkProduct.getStock() == null ? BigDecimal.ZERO : sdkProduct.getStock();
        sdkProduct.setStock(add ? stock.add(qty) : stock.subtract(qty));
    }
}
