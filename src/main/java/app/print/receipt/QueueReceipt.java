/*
 * Builds the text of a printed queue ticket. It starts with the shop name in medium style, then
 * the centered queue prefix and number, and continues with optional lines driven by
 * AppSettings.queueMode (1 or 4) and the SettingsStore switches: customer phone, head counts, wait
 * count, date and time, shop phone, greeting, footer, and a QR code block. Every line is wrapped
 * by a LineWrapper created after the printer's line length is set from the current paper width.
 */
package app.print.receipt;

import android.text.TextUtils;

import app.cart.SettingsStore;
import app.print.wholesale.LineWrapper;
import app.print.wholesale.PaperWidths;
import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;
import app.queue.QueueData;
import cn.valririo.www.app.AppSettings;

import java.util.ArrayList;
import java.util.List;

// 排队号打印
public class QueueReceipt extends ReceiptPrinterBase {
    /**
     * Read throughout toPrintStrings, so it must be non-null before that call.
     */
    private QueueData queueInfo;

    private LineWrapper lineHelper;

    @Override
    public List<String> toPrintStrings(Printer printer) {
        // The line length is set before the LineWrapper is created so that wrapping uses the
        // current paper width.
        printer.setMaxLineLen(PaperWidths.getPaperWidth());
        lineHelper = new LineWrapper(printer);

        ArrayList<String> result = new ArrayList<>();

        // Medium style applies only to the shop name; the normal style string right after it
        // resets the text for the rest of the receipt.
        result.add(printer.textStyleMediumStr);
        String companyName = SettingsStore.getShopName();
        result.addAll(lineHelper.wrapLine(companyName));
        result.add(printer.textStyleNormalStr);

        result.add(lineHelper.blankLine());
        result.add(printer.newlineString);

        result.addAll(lineHelper.wrapCentered(queueInfo.getQueuePrefix() + queueInfo.getQueueNumber()));
        result.add(printer.newlineString);

        if (AppSettings.queueMode == 4) {
            result.addAll(lineHelper.wrapLine(queueInfo.getProjectName()));
            result.add(printer.newlineString);
            result.add(printer.newlineString);
        }

        if (!TextUtils.isEmpty(queueInfo.getTel())) {
            result.addAll(lineHelper.wrapLine("顾客电话：" + queueInfo.getTel()));
        }

        // In mode 1 this builds the diner count; in mode 4 it builds the queue count, which is
        // waitingCount plus one to include this customer, so 3 waiting prints 4. Other modes add
        // nothing here.
        StringBuilder sb = new StringBuilder();
        if (SettingsStore.isShowDiners()) {
            if (AppSettings.queueMode == 1) {
                sb.append("就餐人数：");
                sb.append(queueInfo.getDinerCount());
                sb.append("人");
            }

            if (AppSettings.queueMode == 4) {
                sb.append("排队人数：");
                sb.append(queueInfo.getWaitingCount() + 1);
                sb.append("人");
            }
        }

        if (SettingsStore.isShowWaiting()) {
            // A full-width comma separates the two parts only when the count text was added first.
            if (sb.length() > 0) {
                sb.append("，");
            }

            if (AppSettings.queueMode == 1) {
                sb.append("还需等待");
                sb.append(queueInfo.getWaitingCount());
                sb.append("桌");
                sb.append("客人"); // 例如 还需等待3桌客人
            }

            if (AppSettings.queueMode == 4) {
                sb.append("还需等待");
                sb.append(queueInfo.getWaitingCount());
                sb.append("个");
                sb.append("客人"); // 例如 还需等待3个客人
            }
        }

        // The combined line is printed only if some mode and switch produced text.
        if (sb.length() > 0) {
            result.addAll(lineHelper.wrapLine(sb.toString()));
        }

        if (SettingsStore.isShowDateTime()) {
            result.addAll(lineHelper.wrapLine(queueInfo.getDateTime()));
        }

        // The builder is emptied and reused for the shop phone line, which is always printed.
        sb.delete(0, sb.length());
        sb.append("商家电话：").append(SettingsStore.getShopPhone());
        result.addAll(lineHelper.wrapLine(sb.toString()));
        result.add(lineHelper.blankLine());

        if (AppSettings.queueMode == 1) {
            result.addAll(lineHelper.wrapLine("欢迎光临本店用餐，祝您用餐愉快！"));
        }

        if (AppSettings.queueMode == 4) {
            result.addAll(lineHelper.wrapLine("欢迎光临，祝您和宝宝玩的开心！"));
        }

        if (!TextUtils.isEmpty(SettingsStore.getFooterText())) {
            result.addAll(lineHelper.wrapLine(SettingsStore.getFooterText()));
        }

        result.add(printer.newlineString);

        // The QR block needs the QR setting on, a non-empty queue URL parameter and a customer
        // phone. The QR URL is emitted inside a "#QRC{...}" marker string instead of going through
        // the line wrapper.
        if (SettingsStore.isShowQrCode() && !TextUtils.isEmpty(AppSettings.wxQueueUrlParam) && !TextUtils.isEmpty(queueInfo.getTel())) {
            result.add("#QRC{" + AppSettings.wxQueueQrUrl + "}");
            result.add(printer.newlineString);
            result.add("温馨提示，您可通过微信扫一扫查看排队进度");
            result.add(printer.newlineString);
        }

        result.add(printer.newlineString);

        return result;
    }
}
