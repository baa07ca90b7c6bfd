/*
 * Produces a fixed test page: the localized printer-test text three times, followed by "finish".
 * No newline string is appended to any entry, and the printer is stored before the text is looked
 * up.
 */
package app.print.receipt;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;

import java.util.ArrayList;
import java.util.List;

public class PrinterTestPrintJob extends ReceiptPrinterBase {

    @Override
    public List<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        List<String> result = new ArrayList<>();

        String title = getResourceString(R.string.printer_test);
        result.add(title);
        result.add(title);
        result.add(title);
        result.add("finish");

        return result;
    }
}
