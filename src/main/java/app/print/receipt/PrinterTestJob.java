/*
 * Builds a fixed printer test page: the localized test message three times, each ending with the
 * printer's line break, followed by three bare line breaks. The printer is stored in the inherited
 * field before the message text is fetched.
 */
package app.print.receipt;

import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 测试打印
 */
public class PrinterTestJob extends ReceiptPrinterBase {
    @Override
    public List<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        List<String> printLines = new ArrayList<>();

        String testPrintString = getResourceString(R.string.printer_test) + printer.lineBreak;

        printLines.add(testPrintString);
        printLines.add(testPrintString);
        printLines.add(testPrintString);

        printLines.add(printer.lineBreak);
        printLines.add(printer.lineBreak);
        printLines.add(printer.lineBreak);

        return printLines;
    }
}
