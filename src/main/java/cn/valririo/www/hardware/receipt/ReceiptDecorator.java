package cn.valririo.www.hardware.receipt;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.hardware.printer.BasePrinter;

import java.util.List;

/**
 * Last pass over a finished sales receipt. A receipt printed again after a printer failure
 * (retry print) starts with the reprint notice in large print, as the kitchen tickets do, so the
 * copy is not taken for a second sale.
 */
final class ReceiptDecorator {

    private ReceiptDecorator() {
    }

    static void decorate(PrintTemplate receipt, List<String> lines, BasePrinter printer) {
        if (lines == null || printer == null || !receipt.isRetryPrint()) {
            return;
        }
        String notice = receipt.getResourceString(R.string.error_reprint);
        lines.add(0, printer.largeFontText + notice + printer.boldOffText + printer.lineEndText);
    }
}
