/*
 * Builds the printed lines of a receipt for buying or refunding a pass product. toPrintStrings
 * stores the printer, makes a LineWrapper for it, then stacks a banner, the header from
 * buildHeaderLines, the block from buildProductLines, and the footer. The product block holds the
 * pass, customer and payment lines. Both builders read the printer and lineWrapper fields, so they
 * only work after toPrintStrings has set them. setRefund and setGuiders take effect only if called
 * before printing.
 */
package app.print.receipt;

import app.checkout.promotion.PromotionRule;
import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.DateUtil;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Each instance holds one pass, one customer and one pay type; refund and guiders are optional
 * settings that are read at print time.
 */
public class PassReceiptJob extends ReceiptPrinterBase {
    private PromotionRule passInfo;
    /**
     * When true, the title uses the refund text, and both the day count and the amount print with
     * a leading minus sign.
     */
    private boolean refund = false;
    private SdkCustomer customer;
    private String payType;
    private List<SdkGuider> guiders;
    private LineWrapper lineWrapper;
    private SdkCashier cashier;

    public PassReceiptJob(CashierData cashierData, SdkCustomer customer, PromotionRule passInfo, String payType) {
        this.customer = customer;
        this.passInfo = passInfo;
        this.payType = payType;
        // The cashier is fetched here, once, from the login cashier of cashierData, and not again
        // at print time.
        this.cashier = cashierData.getLoginCashier().deepCopy();
    }

    public String getPayType() {
        return payType;
    }

    public void setRefund(boolean refund) {
        this.refund = refund;
    }

    public void setGuiders(List<SdkGuider> guiders) {
        this.guiders = guiders;
    }

    /**
     * Relies on printer and lineWrapper having been set by toPrintStrings; called before that,
     * lineWrapper is still unset.
     */
    public ArrayList<String> buildHeaderLines() {
        ArrayList<String> data = new ArrayList<String>();
        List<String> wrappedLines;

        String kitchenReceiptStr;
        if (!refund) {
            kitchenReceiptStr = getResourceString(R.string.buy_pass_product);
        } else {
            kitchenReceiptStr = getResourceString(R.string.refund_pass_product);
        }

        // wrapTitle can split a long title over several lines, so every returned line is added.
        wrappedLines = lineWrapper.wrapTitle(kitchenReceiptStr);
        data.addAll(wrappedLines);

        /* 收银员 */
        String cashierName = cashier.getName() + "-" + cashier.getJobNumber();
        // The cashier prints as name, a dash, then job number on one unwrapped line.
        data.add(getResourceString(R.string.cashier_str) + cashierName + printer.newlineString);

        /* 营业员 */
        wrappedLines = wrapGuiderInfo();
        data.addAll(wrappedLines);

        // The num_str label is filled from DateUtil.getDateString(), and the time line below from
        // the current time, so both show print time.
        data.add(getResourceString(R.string.num_str) + DateUtil.getDateString() + printer.newlineString);

        /* 时间 */
        data.add(getResourceString(R.string.time_str) + ": " + DateUtil.getTimeString() + printer.newlineString);

        /* 分割线 */
        data.add(lineWrapper.separatorLine());

        return data;
    }

    /**
     * Joins every guider as name/jobNumber with ", " between them: for guiders A (1) and B (2) the
     * loop leaves "A/1, B/2, ", and the delete trims the last two characters to "A/1, B/2". When
     * ListUtils.isEmpty reports no guiders, the null_str text is printed on both sides of the
     * slash.
     */
    private List<String> wrapGuiderInfo() {
        List<String> result = new ArrayList<String>();

        StringBuilder guiderSb = new StringBuilder(32);

        if (ListUtils.isEmpty(guiders)) {
            guiderSb.append(getResourceString(R.string.null_str) + "/" + getResourceString(R.string.null_str));
        } else {
            for (SdkGuider guider : guiders) {
                guiderSb.append(guider.getName() + "/" + guider.getJobNumber());
                guiderSb.append(", ");
            }
            guiderSb.delete(guiderSb.length() - 2, guiderSb.length());
        }

        // The guider text is not wrapped, so a long list is not split to the printer width.
        result.add(getResourceString(R.string.guider) + ": " + guiderSb + printer.newlineString);

        return result;
    }

    /**
     * Lays out the pass line and then the customer, phone and pay-type blocks. Column widths
     * depend on maxLineLen as name, space, count (6) and price: 32 gives 15+1+6+8 = 30, 42 gives
     * 22+1+6+13 = 42, 48 gives 25+1+6+16 = 48.
     */
    private ArrayList<String> buildProductLines() {
        ArrayList<String> result = new ArrayList<String>();
        int nameLength = 0;
        int nameAlignLen;
        int priceAlignLen;
        if (maxLineLen == 32) {
            String title = getResourceString(R.string.print_buy_pass_product_info_32);
            result.add(title + printer.newlineString);

            nameAlignLen = 5 * 3;
            priceAlignLen = 8;
        } else if (maxLineLen == 42) {
            String title = getResourceString(R.string.print_buy_pass_product_info_42);
            result.add(title + printer.newlineString);

            nameAlignLen = 6 * 3 + 4;
            priceAlignLen = 13;
        } else if (maxLineLen == 48) {
            String title = getResourceString(R.string.print_buy_pass_product_info_48);
            result.add(title + printer.newlineString);

            nameAlignLen = 8 * 3 + 1;
            priceAlignLen = 16;
        } else {
            nameAlignLen = 15;
            priceAlignLen = 8;
        }
        nameLength = StringUtil.displayWidth(passInfo.getName(), printer);

        int overrideDays = passInfo.getOverrideDays();
        // Printed width of the day count with its sign. For example, 30 days gives 2, and a refund
        // of 30 days ("-30") gives 3.
        int countLength = ((refund ? "-" : "") + overrideDays).length();
        StringBuffer line = new StringBuffer();
        // Three layouts. The name fits its column. The name fits once the count column shrinks to
        // the printed count, sign included. Otherwise the name goes on its own line.
        if (nameLength <= nameAlignLen) {
            line.append(StringUtil.padRight(' ', nameAlignLen, passInfo.getName(), printer)).append(' ');

            Integer stepCount = passInfo.getStepCount();
            // A null or 1 stepCount prints the day count padded to 6; any other value prints the
            // unlimited-times label padded to 8.
            if (stepCount == null || stepCount == 1) {
                line.append(StringUtil.padLeft(' ', 6, (refund ? "-" : "") + passInfo.getOverrideDays(), printer));
            } else {
                line.append(StringUtil.padLeft(' ', 8, getResourceString(R.string.not_limit_times), printer));
            }

            BigDecimal overrideAmount = passInfo.getOverrideAmount();
            // On refund the amount is negated before formatting, so it prints as a negative
            // number.
            line.append(StringUtil.padLeft(' ', priceAlignLen, NumberUtils.formatDefault(refund ? overrideAmount.negate() : overrideAmount), printer));
        } else {
            // Lets the name borrow the count column's unused space: on a 32 line with 30 days, 6 -
            // 2 + 15 = 19, so a name 16 to 19 wide still fits, with the count padded only to its
            // own width.
            int secondAlignLen = 6 - countLength + nameAlignLen;
            if (nameLength <= secondAlignLen) {
                line.append(StringUtil.padRight(' ', secondAlignLen, passInfo.getName(), printer)).append(' ');

                Integer stepCount = passInfo.getStepCount();
                if (stepCount == null || stepCount == 1) {
                    line.append(StringUtil.padLeft(' ', countLength, (refund ? "-" : "") + passInfo.getOverrideDays(), printer));
                } else {
                    line.append(StringUtil.padLeft(' ', 8, getResourceString(R.string.not_limit_times), printer));
                }

                BigDecimal overrideAmount = passInfo.getOverrideAmount();
                line.append(StringUtil.padLeft(' ', priceAlignLen, NumberUtils.formatDefault(refund ? overrideAmount.negate() : overrideAmount), printer));
            } else {
                // The name goes unwrapped on its own line, and the count is then padded to
                // nameAlignLen + 6 (21 on a 32 line) so it lands at the count column's right edge.
                result.add(passInfo.getName() + printer.newlineString);

                Integer stepCount = passInfo.getStepCount();
                if (stepCount == null || stepCount == 1) {
                    line.append(StringUtil.padLeft(' ', nameAlignLen + 6, (refund ? "-" : "") + passInfo.getOverrideDays(), printer));
                } else {
                    line.append(StringUtil.padLeft(' ', 8, getResourceString(R.string.not_limit_times), printer));
                }

                BigDecimal overrideAmount = passInfo.getOverrideAmount();
                line.append(StringUtil.padLeft(' ', priceAlignLen, NumberUtils.formatDefault(refund ? overrideAmount.negate() : overrideAmount), printer));
            }
        }
        result.add(line.toString() + printer.newlineString);
        result.add(lineWrapper.separatorLine());

        // wrapPair places the customer name and card number as a pair and may return several
        // lines, all of which are added.
        List<String> lines = lineWrapper.wrapPair(getResourceString(R.string.print_use_pass_product_customer_name) + customer.getName(), getResourceString(R.string.print_use_pass_product_customer_card) + customer.getNumber());
        result.addAll(lines);

        result.add(getResourceString(R.string.print_use_pass_product_customer_tel) + customer.getTel() + printer.newlineString);

        result.add(lineWrapper.separatorLine());

        result.add(getResourceString(R.string.pay_type_str) + payType + printer.newlineString);
        result.add(lineWrapper.separatorLine());

        return result;
    }

    /**
     * Synchronized because it writes the printer and lineWrapper fields that the builders then
     * read, so two calls on the same job cannot mix printers.
     */
    @Override
    public synchronized ArrayList<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        lineWrapper = new LineWrapper(printer);

        ArrayList<String> data = new ArrayList<String>();

        List<String> heads = lineWrapper.headerBanner();
        data.addAll(heads);

        ArrayList<String> head = buildHeaderLines();
        data.addAll(head);

        ArrayList<String> productList = buildProductLines();
        data.addAll(productList);

        List<String> footers = lineWrapper.footerLines(true);
        data.addAll(footers);

        return data;
    }
}
