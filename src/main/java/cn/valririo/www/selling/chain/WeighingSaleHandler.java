/*
 * Concrete last step of the chain: handleProduct never forwards but adds the product to the
 * session. For a weighed product it clears the total, received and paid amounts. When businessKind
 * is 7, AiImageUploader.isCalcRodsMode() is true and the product is not scale-weighed yet, it also
 * posts an AiWeightEvent on the bus.
 */
package cn.valririo.www.selling.chain;

import app.ai.AiImageUploader;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.AiWeightEvent;
import cn.valririo.www.otto.BusProvider;

import java.math.BigDecimal;

public class WeighingSaleHandler extends SaleChainHandler {
    @Override
    public void handleProduct(Product product) {
        processProduct(product);
    }


    @Override
    public void processProduct(Product product) {
        RamState.sessionData.addProduct(product);

        if (product.getSdkProduct().isWeighting()) {
            if (AppSettings.keepLastWeight) {
                // Runs before paidAmount is cleared below, so the last paid amount survives as
                // extraCharge; a null paid amount becomes zero.
                if (RamState.sessionData.saleData.paidAmount != null) {
                    RamState.sessionData.saleData.extraCharge = RamState.sessionData.saleData.paidAmount;
                } else {
                    RamState.sessionData.saleData.extraCharge = BigDecimal.ZERO;
                }
            }

            RamState.sessionData.saleData.totalAmount = null;
            RamState.sessionData.saleData.receivedAmount = null;
            RamState.sessionData.saleData.paidAmount = null;

            // 有视觉识别相机弹出称重
            if (AppSettings.businessKind == 7 && AiImageUploader.isCalcRodsMode() && product.getSdkProduct().isWeighting() && !product.isScaleWeighing()) {
                AiWeightEvent event = new AiWeightEvent(0);
                event.setProduct(product);
                BusProvider.getInstance().post(event);
            }
        }
    }
}
