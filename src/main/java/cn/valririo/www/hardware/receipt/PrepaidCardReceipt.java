/*
 * Builds the text lines of a receipt for selling prepaid cards. buildPrintStrings binds the target
 * printer and a fresh PrintUtil, then joins the shared header, a cashier, guider and time block,
 * one block per card with its validity period and sell price, a total and pay-type block, and the
 * shared footer. The cashier is deep-copied at construction, while the customer is taken from the
 * current sale session at that moment.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hardware.printer.BasePrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.PrepaidCard;
import cn.valririo.www.resource.R;
import app.util.DateUtil;
import app.util.NumberUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PrepaidCardReceipt extends PrintTemplate {
    private CashierData cashierData;
    private List<PrepaidCard> prepaidCards;
    private String payType;
    private SdkCashier sdkCashier;
    private SdkCustomer sdkCustomer;
    private SdkGuider sdkGuider;

    public PrepaidCardReceipt(CashierData cashierData, List<PrepaidCard> prepaidCards, String payType) {
        this.cashierData = cashierData;
        this.prepaidCards = prepaidCards;
        this.payType = payType;
        // Deep copy so the printed cashier stays fixed even if the login cashier object changes
        // before printing.
        sdkCashier = cashierData.getLoginCashier().deepCopy();
        // Captured once and may be null, which buildCardLines checks before printing a customer
        // line.
        sdkCustomer = RamState.sessionData.saleData.customer;
    }

    public void setSdkGuider(SdkGuider sdkGuider) {
        this.sdkGuider = sdkGuider;
    }

    /**
     * Depends on printer and printUtil, which buildPrintStrings binds before calling this.
     */
    public ArrayList<String> buildHeaderLines() {
        ArrayList<String> list = new ArrayList<>();
        list.addAll(printUtil.wrapText(getResourceString(R.string.buy_prepaidcard)));
        String cashierInfo = sdkCashier.getName() + "-" + sdkCashier.getJobNumber();
        list.add(getResourceString(R.string.cashier_str) + cashierInfo + printer.lineEnd);

        // A missing guider prints the null text on both sides of the slash, keeping the
        // name/job-number layout.
        StringBuilder guiderName = new StringBuilder(12);
        if (sdkGuider == null) {
            guiderName.append(getResourceString(R.string.null_str) + "/" + getResourceString(R.string.null_str));
        } else {
            guiderName.append(sdkGuider.getName() + "/" + sdkGuider.getJobNumber());
        }
        list.add(getResourceString(R.string.guider) + ": " + guiderName + printer.lineEnd);
        list.add(getResourceString(R.string.time_str) + ": " + DateUtil.nowString() + printer.lineEnd);
        list.add(printUtil.separatorLine());
        return list;
    }

    private ArrayList<String> buildCardLines() {
        ArrayList<String> list = new ArrayList<>();
        // A uid of 0 counts as no customer, like null, and the customer line is skipped.
        if (sdkCustomer != null && sdkCustomer.getUid() != 0) {
            list.add(getResourceString(R.string.customer_str) + sdkCustomer.getName() + printer.lineEnd);
        }
        list.add(getResourceString(R.string.prepaidcard_this_time) + printer.lineEnd);
        BigDecimal total = BigDecimal.ZERO;

        for (PrepaidCard card : prepaidCards) {
            // The total sums each card's rule sell price, not the face value shown on the card
            // line; for example two cards sold at 90 each with a balance of 100 give an amount of
            // 180.
            total = total.add(card.getSdkPrepaidCardRule().getSellPrice());
            String line = "No." + card.getCardNumber() + "(" + getResourceString(R.string.face_value) + AppConstants.currencySymbol + card.getBalance() + ")" + printer.lineEnd;
            list.add(line);

            String begin = card.getSdkPrepaidCardRule().getBeginDateTime();
            String end = card.getSdkPrepaidCardRule().getEndDateTime();
            String period;
            // Only a begin value longer than 10 characters is cut to its first 10; null or
            // anything up to 10 characters prints the same-day text instead.
            if (begin == null || begin.length() <= 10) {
                period = "" + getResourceString(R.string.same_day);
            } else {
                period = "" + begin.substring(0, 10);
            }

            // Same rule for the end: null or up to 10 characters appends the effective text,
            // otherwise the first 10 characters follow the to text.
            if (end == null || end.length() <= 10) {
                period = period + getResourceString(R.string.effective);
            } else {
                String e = end.substring(0, 10);
                period = period + getResourceString(R.string.prepaid_card_to) + e;
            }
            // Period on the left, sell price on the right; twoColumnLine returns a list, so its
            // lines are added with addAll.
            list.addAll(printUtil.twoColumnLine(period, AppConstants.currencySymbol + NumberUtils.format(card.getSdkPrepaidCardRule().getSellPrice())));
        }

        list.add(printUtil.separatorLine());
        list.add(getResourceString(R.string.amount) + ":" + NumberUtils.format(total) + printer.lineEnd);
        list.add(getResourceString(R.string.pay_type_str) + payType + printer.lineEnd);
        list.add(printUtil.separatorLine());
        return list;
    }

    /**
     * Synchronized because it overwrites the shared printer and printUtil fields before building;
     * concurrent calls with different printers would otherwise mix their formatting.
     */
    public synchronized ArrayList<String> buildPrintStrings(BasePrinter printer) {
        this.printer = printer;
        // A new PrintUtil on each call, so the helpers format for the printer just passed in.
        printUtil = new PrintUtil(printer);
        ArrayList<String> list = new ArrayList<>();
        list.addAll(printUtil.headerLines());
        list.addAll(buildHeaderLines());
        list.addAll(buildCardLines());
        list.addAll(printUtil.footerLines(false));
        return list;
    }

    @Override
    public List toPrintStrings(BasePrinter printer) {
        return buildPrintStrings(printer);
    }
}
