package cn.valririo.www.hardware.printer.receipt;

import cn.valririo.www.hardware.receipt.PrintTemplate;

/**
 * A sales receipt printed at checkout. skipCashDrawer() tells the printer not to kick the cash drawer before printing (no cash taken).
 * Printers recognise the kind by its class; concrete receipts of the kind extend it.
 */
public abstract class CheckoutTemplate extends PrintTemplate {
    private boolean skipCashDrawer;

    /** True when the drawer must stay shut for this receipt. */
    public boolean skipCashDrawer() {
        return skipCashDrawer;
    }

    public void setSkipCashDrawer(boolean skipCashDrawer) {
        this.skipCashDrawer = skipCashDrawer;
    }
}
