/*
 * Prints a store notification. The title comes first in large text, then the message wrapped to
 * the printer's width by LineWrapper, then a large signature line and the logged-in company name,
 * followed by four blank lines.
 */
package app.print.receipt;

import cn.garravan.valririo.sync.entity.SyncNotification;

import app.log.Logger;
import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;

import java.util.ArrayList;
import java.util.List;

public class StoreNotificationJob extends ReceiptPrinterBase {
    private SyncNotification notification;

    public StoreNotificationJob(SyncNotification syncNotification) {
        this.notification = syncNotification;
        Logger.printChunked("StoreNotificationJob new");
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        LineWrapper lineWrapper = new LineWrapper(printer);
        ArrayList<String> messageLines = lineWrapper.wrapLines(this.notification.getMessage());
        // RamState.user must be set, because its company name is read directly.
        String company = RamState.user.getCompany();
        // The capacity matches the output exactly: the wrapped message lines plus three styled
        // lines and four trailing newlines.
        ArrayList lines = new ArrayList(messageLines.size() + 3 + 4);
        lines.add(printer.textStyleLargeStr + this.notification.getTitle() + printer.textStyleNormalStr + printer.newlineString);
        lines.addAll(messageLines);
        lines.add(printer.textStyleLargeStr + getResourceString(R.string.store_notification_sign) + printer.textStyleNormalStr + printer.newlineString);
        lines.add(printer.textStyleLargeStr + company + printer.textStyleNormalStr + printer.newlineString);
        lines.add(printer.newlineString);
        lines.add(printer.newlineString);
        lines.add(printer.newlineString);
        lines.add(printer.newlineString);
        return lines;
    }
}
