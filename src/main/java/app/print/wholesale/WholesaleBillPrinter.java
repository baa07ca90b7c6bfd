/*
 * Picks one of two settlement receipt layouts from the paper style read once at construction.
 * Style "241" uses WholesaleSettlementReceipt2 and any other style uses
 * WholesaleSettlementReceipt, each built fresh per toPrintStrings call with the same bill data.
 */
package app.print.wholesale;

import app.common.util.WholesalePrintManager;
import app.print.receipt.PrintJob;
import cn.valririo.www.vo.WholesaleBillPrintData;

import java.util.List;

/**
 * 批发打印类
 */

public class WholesaleBillPrinter extends PrintJob {

    private final WholesaleBillPrintData printData;
    private final String paperStyle;

    public WholesaleBillPrinter(WholesaleBillPrintData printData) {
        this.printData = printData;
        // Read once here, so a paper setting changed after construction does not affect this job.
        paperStyle = WholesalePrintManager.instance.loadPaperSetting().getPaperStyle();
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        if (paperStyle.equals("241")) {
            WholesaleSettlementReceipt2 receipt2 = new WholesaleSettlementReceipt2(printData);
            return receipt2.toPrintStrings(printer);
        } else {
            WholesaleSettlementReceipt receipt = new WholesaleSettlementReceipt(printData);
            return receipt.toPrintStrings(printer);
        }
    }
}
