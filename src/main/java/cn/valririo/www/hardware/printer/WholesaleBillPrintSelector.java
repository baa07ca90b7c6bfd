/*
 * Picks WholesaleBillPrinter or WholesaleBillPrinter3 from the paper style in the saved wholesale
 * paper setting, reports that class's simple name, and hands printing to a new instance of it.
 */
package cn.valririo.www.hardware.printer;

import cn.valririo.www.hardware.receipt.PrintTemplate;
import cn.valririo.www.android_phone_pos.wholesale.WholesalePrintTemplates;
import cn.valririo.www.vo.WholesaleBillPrintData;

import java.util.List;

public class WholesaleBillPrintSelector extends PrintTemplate {
    private WholesaleBillPrintData billData;
    private String name;
    private String paperStyle;

    public WholesaleBillPrintSelector(WholesaleBillPrintData billData) {
        this.billData = billData;
        paperStyle = WholesalePrintTemplates.INSTANCE.loadPaperSetting().getPaperStyle();

        // Only the exact string "241" selects WholesaleBillPrinter.
        if (paperStyle.equals("241")) {
            name = WholesaleBillPrinter.class.getSimpleName();
        } else {
            name = WholesaleBillPrinter3.class.getSimpleName();
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        // Tests the same stored paperStyle as the constructor, so printing always uses the class
        // that getName reported.
        if (paperStyle.equals("241")) {
            return new WholesaleBillPrinter(billData).toPrintStrings(printer);
        } else {
            return new WholesaleBillPrinter3(billData).toPrintStrings(printer);
        }
    }
}
