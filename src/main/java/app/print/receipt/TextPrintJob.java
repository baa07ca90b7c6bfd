/*
 * Wraps a caller-supplied text as a one-entry print job and returns it unchanged. The printer
 * argument is not used and no line ending is added.
 */
package app.print.receipt;

import java.util.ArrayList;
import java.util.List;

import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;

public class TextPrintJob extends ReceiptPrinterBase {

    private String text;

    public TextPrintJob(String text) {
        this.text = text;
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {

        List<String> result = new ArrayList<>();

        result.add(text);

        return result;
    }
}
