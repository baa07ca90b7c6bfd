/*
 * Builds the printable lines of a receipt for selling one or more prepaid cards. toPrintStrings
 * sets the printer and a new LineWrapper before the builders run, since both use
 * printer.newlineString and the wrapper's helpers. The header names the cashier, the guider and
 * the current time. The body lists each card with its number, balance, validity range and padded
 * sell price, then the sum of sell prices and the payment type. Leading lines come first and
 * trailingLines(false) closes the output.
 */
package app.print.receipt;

import cn.valririo.www.mo.PrepaidCard;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkGuider;

import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.DateUtil;
import app.util.NumberUtils;
import app.util.StringUtil;
import cn.valririo.www.app.AppConstants;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 购买储值卡小票
 */
public class PrepaidCardReceipt extends ReceiptPrinterBase {
    private SdkCashier cashier;
    private SdkGuider guider;
    private String payType;
    private LineWrapper lines;
    private List<PrepaidCard> prepaidCards;

    public PrepaidCardReceipt(SdkCashier cashier, List<PrepaidCard> prepaidCards, String payType, SdkGuider guider) {
        this.cashier = cashier;
        this.prepaidCards = prepaidCards;
        this.payType = payType;
        this.guider = guider;
    }


    /**
     * The printed amount sums each card rule's sell price, not its balance; two cards selling at
     * 90 and 180 print 270 whatever their face values. With an empty list, only the title line,
     * the separators, a total starting from zero and the pay type are printed.
     */
    private ArrayList<String> buildCardLines() {
        ArrayList<String> lines = new ArrayList<>();

        lines.add(getResourceString(R.string.prepaidcard_this_time) + printer.newlineString);
        BigDecimal allMoney = BigDecimal.ZERO;

        for (PrepaidCard prepaidCard : prepaidCards) {
            allMoney = allMoney.add(prepaidCard.getSdkPrepaidCardRule().getSellPrice());
            // Face value is the card balance, appended through BigDecimal's toString rather than
            // NumberUtils formatting.
            lines.add("No." + prepaidCard.getCardNumber() + "(" + getResourceString(R.string.face_value) + AppConstants.currencySymbol +
                    prepaidCard.getBalance() + ")" + printer.newlineString);
            String start = prepaidCard.getSdkPrepaidCardRule().getBeginDateTime();
            String param = "";

            // Date-times longer than ten characters keep only their first ten, so a yyyy-MM-dd
            // HH:mm:ss value keeps yyyy-MM-dd; a null or short start prints the same-day text
            // instead.
            if (start != null && start.length() > 10) {
                param = param + start.substring(0, 10);
            } else {
                param = param + getResourceString(R.string.same_day);
            }
            String end = prepaidCard.getSdkPrepaidCardRule().getEndDateTime();
            // A null or short end date prints the effective text in place of the "to" part and the
            // end date.
            if (end != null && end.length() > 10) {
                param = param + getResourceString(R.string.prepaid_card_to) + end.substring(0, 10);
            } else {
                param = param + getResourceString(R.string.effective);
            }

            lines.add(param + printer.newlineString);

            String line2 = AppConstants.currencySymbol + NumberUtils.formatDefault(prepaidCard.getSdkPrepaidCardRule().getSellPrice());
            // Pads the currency-prefixed price with spaces to maxLineLen, measured for this
            // printer, so the price gets a line of its own.
            String line3 = StringUtil.padToWidth(' ', maxLineLen, line2, printer);

            lines.add(line3 + printer.newlineString);


        }

        lines.add(this.lines.separator());
        lines.add(getResourceString(R.string.amount) + ":" + NumberUtils.formatDefault(allMoney) + printer.newlineString);

        lines.add(getResourceString(R.string.pay_type_str) + payType + printer.newlineString);
        lines.add(this.lines.separator());

        return lines;
    }

    /**
     * 构造小票头部信息
     */
    public ArrayList<String> buildHeaderLines() {
        ArrayList<String> lines = new ArrayList<String>();
        lines.addAll(this.lines.header(getResourceString(R.string.buy_prepaidcard)));

        String cashierName = cashier.getName() + "-" + cashier.getJobNumber();
        lines.add(getResourceString(R.string.cashier_str) + cashierName + printer.newlineString);


        // Guider is shown as name/jobNumber; with no guider, the null text is printed on both
        // sides of the slash.
        StringBuilder guiderNumBuilder = new StringBuilder(12);
        if (guider == null) {
            guiderNumBuilder.append(getResourceString(R.string.null_str)).append("/").append(getResourceString(R.string.null_str));
        } else {
            guiderNumBuilder.append(guider.getName()).append("/").append(guider.getJobNumber());
        }
        lines.add(getResourceString(R.string.guider) + ": " + guiderNumBuilder + printer.newlineString);


        lines.add(getResourceString(R.string.time_str) + ": " + DateUtil.currentTime() + printer.newlineString);

        lines.add(this.lines.separator());

        return lines;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        // A fresh wrapper is bound to this printer on every call, because the builders below
        // depend on it.
        lines = new LineWrapper(printer);

        ArrayList<String> parts = new ArrayList<>();
        parts.addAll(lines.leadingLines());
        parts.addAll(buildHeaderLines());
        parts.addAll(buildCardLines());
        parts.addAll(lines.trailingLines(false));

        return parts;
    }
}
