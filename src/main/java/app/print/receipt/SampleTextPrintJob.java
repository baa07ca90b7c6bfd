/*
 * Test job that returns one fixed line for any printer, after storing the printer on the base
 * class.
 */
package app.print.receipt;

import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;

import java.util.ArrayList;

/**
 * 测试打印
 */
public class SampleTextPrintJob extends ReceiptPrinterBase {

    @Override
    public synchronized ArrayList<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        new LineWrapper(printer);

        ArrayList<String> resultLines = new ArrayList<String>();
        // The line ends with a literal newline rather than printer.newlineString.
        resultLines.add("ABD\n");
        return resultLines;
    }
}
