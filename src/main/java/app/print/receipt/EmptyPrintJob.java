/*
 * Exposes one shared print job, created when the class loads, whose toPrintStrings returns null
 * for any printer instead of text lines.
 */
package app.print.receipt;

import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;

import java.util.ArrayList;

public class EmptyPrintJob extends ReceiptPrinterBase {

    /**
     * The private constructor leaves this field as the only instance.
     */
    private static final EmptyPrintJob instance = new EmptyPrintJob();

    private EmptyPrintJob() {
    }

    public static final EmptyPrintJob getInstance() {
        return instance;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(Printer printer) {
        return null;
    }
}
