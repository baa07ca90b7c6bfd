package cn.valririo.www.hardware.printer.receipt;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.hardware.printer.BasePrinter;
import cn.valririo.www.hardware.receipt.PrintTemplate;

/**
 * A job that is taken off the queue as printed without printing anything (a copy the settings say
 * to leave out). Printers report it done and send no bytes.
 */
public class SkippedPrintJob extends PrintTemplate {

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        return new ArrayList<>();
    }
}
