package cn.valririo.www.hardware.receipt;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.hardware.printer.BasePrinter;

/**
 * Opens the cash drawer connected to the receipt printer. It prints nothing: printers recognise
 * the class and send the drawer kick instead of lines.
 */
public class CashDrawerTask extends PrintTemplate {

    public static CashDrawerTask newInstance() {
        return new CashDrawerTask();
    }

    /** Same as newInstance. */
    public static CashDrawerTask openDrawer() {
        return new CashDrawerTask();
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        return new ArrayList<>();
    }
}
