/*
 * Names the price label printer from a string resource and reads its address from the label
 * printer setting. Only the printer at index 0 registers ProductLabelPrinter and LabelPrintJob as
 * the job types it accepts.
 */
package app.print.wholesale;

import app.cart.SettingsStore;
import app.print.receipt.LabelPrintJob;
import app.print.receipt.ProductLabelPrinter;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.ManagerApp;

public class PriceLabelPrinter extends NetPrinter {
    private static final String priceLabelName = ManagerApp.getInstance().getString(R.string.printer_name_price_label);

    public PriceLabelPrinter(long index) {
        super(index);

        // the label printer's address, as the label printer settings (LabelPrinterActivity) store it
        labelConfig = SettingsStore.getPrinterIp();
    }

    @Override
    public String getName() {
        return priceLabelName;
    }

    @Override
    public void init() {
        // Printers at any other index register no job types here.
        if (index == 0L) {
            jobKeys.add(new SupportPrintType(ProductLabelPrinter.class, 0L));
            jobKeys.add(new SupportPrintType(LabelPrintJob.class, 0L));
        }
    }
}
