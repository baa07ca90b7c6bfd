/*
 * Prints lines that are already prepared: toPrintStrings stores the printer on the base class and
 * returns the wrapped job's getJob result as the print lines.
 */
package app.print.receipt;

import cn.valririo.www.mo.SdkPrinterJob;

import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;

import java.util.List;

/**
 * 直接打印一个已经解析好的字符串<br />
 */
public class RawPrintJob extends ReceiptPrinterBase {
    private SdkPrinterJob printerJob;

    public RawPrintJob(SdkPrinterJob printerJob) {
        this.printerJob = printerJob;
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        return printerJob.getJob();
    }
}
