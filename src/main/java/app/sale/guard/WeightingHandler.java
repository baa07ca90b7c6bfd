/*
 * Adds the product to the session. For weighted products it also clears the sale's totalAmount,
 * receivedAmount and paidAmount, and may post an AI weight event on the bus.
 */
package app.sale.guard;

import app.ai.AiImageUploader;
import app.checkout.sale.SaleState;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.AiWeightEvent;
import cn.valririo.www.otto.BusProvider;

import java.math.BigDecimal;

/**
 * Last link in the chain. handle and processProduct both add the product, and next is never
 * called.
 */
public class WeightingHandler extends SaleHandler {
    @Override
    public void handle(Product product) {
        processProduct(product);
    }

    @Override
    public void processProduct(Product product) {
        RamState.sessionData.addProduct(product);
        if (product.getSdkProduct().isWeighting()) {
            // With printerAutoConnect on, paidAmount is copied into extraCharge before it is
            // cleared below. A null paidAmount gives an extraCharge of zero.
            if (AppSettings.printerAutoConnect) {
                SaleState saleData = RamState.sessionData.saleData;
                if (saleData.paidAmount != null) {
                    saleData.extraCharge = saleData.paidAmount;
                } else {
                    saleData.extraCharge = BigDecimal.ZERO;
                }
            }
            // These three fields are nulled for every weighted product, whatever the printer
            // setting.
            RamState.sessionData.saleData.totalAmount = null;
            RamState.sessionData.saleData.receivedAmount = null;
            RamState.sessionData.saleData.paidAmount = null;
            // An AiWeightEvent built with 0 and carrying the product goes on the bus only when
            // calc mode is enabled and printerType is 7.
            if (AiImageUploader.isCalcModeEnabled()) {
                if (AppSettings.printerType == 7) {
                    if (product.getSdkProduct().isWeighting()) {
                        AiWeightEvent aiWeightEvent = new AiWeightEvent(0);
                        aiWeightEvent.setProduct(product);
                        BusProvider.getInstance().post(aiWeightEvent);
                    }
                }
            }
        }
    }
}
