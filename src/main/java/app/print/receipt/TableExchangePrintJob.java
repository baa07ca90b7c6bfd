/*
 * Builds a kitchen notice that a party moved from one table to another. It adds a feed command
 * when seller selection is enabled, a heading naming the target printer, the time and cashier, a
 * divider, and then the from-to text wrapped to line width. The cashier name and time are captured
 * when the job is constructed, so printing the job again shows the original time.
 */
package app.print.receipt;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.vo.SdkRestaurantTable;

import app.log.Logger;
import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;
import app.util.DateUtil;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import java.util.ArrayList;
import java.util.List;

public class TableExchangePrintJob extends ReceiptPrinterBase {
    private SdkRestaurantTable fromTable;
    private SdkRestaurantTable toTable;
    private long userPrinterId;
    private String timeText;
    private String cashierName;
    private LineWrapper lineBuilder;

    public TableExchangePrintJob(SdkRestaurantTable fromTable, SdkRestaurantTable toTable, long userPrinterId) {
        this.fromTable = fromTable;
        this.toTable = toTable;
        this.userPrinterId = userPrinterId;
        // Construction throws if no cashier data or logged-in cashier is present in RamState.
        this.cashierName = RamState.cashierData.getLoginCashier().getName();
        this.timeText = DateUtil.nowDateTime();
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        lineBuilder = new LineWrapper(printer);

        ArrayList<String> result = new ArrayList<>();

        if (AppSettings.sellerSelectEnabled) {
            // When enabled, the feed command comes before every other line.
            result.add(printer.feedCommandString);
        }

        // 0-3 为内置厨房打印机编号，其余按用户打印机查找名称
        if (userPrinterId < 0 || userPrinterId >= 4) {
            for (LocalUserPrinter localUserPrinter : RamState.localUserPrinters) {
                if (localUserPrinter.getSyncUserPrinter().getUid() == userPrinterId) {
                    result.addAll(lineBuilder.headingLines(localUserPrinter.getSyncUserPrinter().getName()));
                    break;
                }
            }
        } else if (userPrinterId == 0) {
            result.addAll(lineBuilder.headingLines(getResourceString(R.string.kichen_all)));
        } else {
            result.addAll(lineBuilder.headingLines(getResourceString(R.string.kichen_printer) + userPrinterId));
        }
        result.addAll(lineBuilder.infoLines(getResourceString(R.string.time_str) + ": " + timeText));
        result.addAll(lineBuilder.infoLines(getResourceString(R.string.cashier_str) + cashierName));

        result.add(lineBuilder.dividerLine());

        // Produces "area-table", the exchange text, then "area-table", ending with the printer's
        // newline.
        String text = fromTable.getRestaurantAreaName() + "-" + fromTable.getName() + " ";
        text = text + getResourceString(R.string.exchange_table_to) + " ";
        text = text + toTable.getRestaurantAreaName() + "-" + toTable.getName() + printer.newlineString;
        Logger.printChunked(text);

        // The text is first split at maxLineLen print width, and each piece then goes through
        // bodyLines, which may split or format it further.
        List<String> lines = lineBuilder.splitToWidth(text, maxLineLen, true);
        for (String line : lines) {
            List<String> lines2 = lineBuilder.bodyLines(line);
            result.addAll(lines2);
        }

        return result;
    }
}
