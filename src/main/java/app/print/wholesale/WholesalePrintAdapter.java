/*
 * Print job for a wholesale bill that picks a renderer from the stored paper style: style "241"
 * uses WholesaleBillPrintStrings and any other style uses WholesaleTemplatePrinter. The style is
 * read once in the constructor, so getName and toPrintStrings always agree on the chosen renderer.
 */
package app.print.wholesale;

import app.common.util.WholesalePrintManager;
import app.print.receipt.PrintJob;

import cn.valririo.www.vo.WholesaleBillPrintData;

import java.util.List;

public class WholesalePrintAdapter extends PrintJob {
    private WholesaleBillPrintData bill;
    private String printName;
    private String paperStyle;

    public WholesalePrintAdapter(WholesaleBillPrintData bill) {
        this.bill = bill;
        this.paperStyle = WholesalePrintManager.instance.loadPaperSetting().getPaperStyle();
        if (paperStyle.equals("241")) {
            this.printName = WholesaleBillPrintStrings.class.getSimpleName();
        } else {
            this.printName = WholesaleTemplatePrinter.class.getSimpleName();
        }
    }

    @Override
    public String getName() {
        return printName;
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        // A new renderer is built on every call; for style 241 its constructor loads the paper
        // setting and template again.
        if (paperStyle.equals("241")) {
            WholesaleBillPrintStrings strings = new WholesaleBillPrintStrings(bill);
            return strings.toPrintStrings(printer);
        } else {
            WholesaleTemplatePrinter strings = new WholesaleTemplatePrinter(bill);
            return strings.toPrintStrings(printer);
        }
    }
}
