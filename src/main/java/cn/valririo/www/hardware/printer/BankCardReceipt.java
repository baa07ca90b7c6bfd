/*
 * Builds the printable lines of a bank card transaction receipt from one SaleResponse.
 * toPrintStrings keeps the printer it is given and makes a PrintUtil from it for the title,
 * divider and two-column rows. Each plain line ends with that printer's lineEndText. The amount
 * and date fields come in as fixed digit strings and are reformatted before they are added.
 */
package cn.valririo.www.hardware.printer;

import android.text.TextUtils;

import cn.valririo.www.app.RamState;
import cn.valririo.www.hardware.receipt.PrintTemplate;
import cn.valririo.www.vo.weebo.SaleResponse;

import java.util.ArrayList;
import java.util.List;

public class BankCardReceipt extends PrintTemplate {

    private SaleResponse saleResponse;
    private PrintUtil printUtil;

    public BankCardReceipt(SaleResponse saleResponse) {
        this.saleResponse = saleResponse;
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        printUtil = new PrintUtil(this.printer);

        List<String> strings = new ArrayList<>();

        strings.addAll(printUtil.buildTitle("Transaction Receipt"));
        strings.add(printUtil.buildDivider());
        // The merchant name comes from the logged-in user's company in RamState, not from the sale
        // response.
        strings.add("Merchant Name:    " + RamState.user.getCompany() + printer.lineEndText);
        strings.add("Merchant No.:    " + saleResponse.getMerchant_id()+ printer.lineEndText);
        strings.add("Terminal No.:    " + saleResponse.getTerminal_id() + printer.lineEndText);
        strings.add("Trans Type:    " + transactionTypeLabel(saleResponse.getTransaction_type()) + printer.lineEndText);
        strings.add("Batch No.:    " + saleResponse.getBatch_number() + printer.lineEndText);
        strings.add("Trace No.:    " + saleResponse.getInvoice_number() + printer.lineEndText);
        strings.addAll(printUtil.buildTwoColumns("CARD NO.", "EXP.DATE"));
        strings.addAll(printUtil.buildTwoColumns(saleResponse.getCard_number(), saleResponse.getExpiry_date()));
        strings.addAll(printUtil.buildTwoColumns("REF.NO.", "APP.CODE"));
        strings.addAll(printUtil.buildTwoColumns(saleResponse.getRetrieval_reference_number(), saleResponse.getApproval_code()));
        strings.addAll(printUtil.buildTwoColumns("Date/Time:", formatDateTime(saleResponse.getDate_time())));
        strings.add("Pay Type:    " + saleResponse.getCard_label() + printer.lineEndText);
        // The amount is a digit string whose last two digits become the fraction. For example,
        // "000000012345" loses its leading zeros to give "12345" and prints as "$123.45".
        // Likewise, "5" is padded to "005" and prints as "$0.05", and "000" strips to empty, pads
        // back to "000" and prints as "$0.00". A null or empty amount prints as an empty value.
        String type = saleResponse.getTransaction_amount();
        String amount = "";
        if (!TextUtils.isEmpty(type)) {
            String temp = type.replaceAll("^(0+)", "");
            while (temp.length() < 3) {
                temp = "0" + temp;
            }
            amount = temp;
            if (amount != null && amount.length() > 2) {
                amount = "$" + amount.substring(0, amount.length() - 2) + "." + amount.substring(amount.length() - 2);
            }
        }
        strings.add("Trans Amount:    " + amount + printer.lineEndText);

        return strings;
    }

    /**
     * Reads the first 14 characters as year(4), month, day, hour, minute and second, and joins
     * them as yyyy/MM/dd HH:mm:ss. Characters after the 14th are dropped. A null value, an empty
     * value or anything shorter is returned unchanged.
     */
    private String formatDateTime(String dateTime) {
        StringBuffer buffer = new StringBuffer();
        if (!TextUtils.isEmpty(dateTime) && dateTime.length() >= 14) {
            String yyyy = dateTime.substring(0, 4);
            String MM = dateTime.substring(4, 6);
            String dd = dateTime.substring(6, 8);
            String HH = dateTime.substring(8, 10);
            String mm = dateTime.substring(10, 12);
            String ss = dateTime.substring(12, 14);
            dateTime = buffer.append(yyyy).append("/")
                    .append(MM).append("/")
                    .append(dd).append(" ")
                    .append(HH).append(":")
                    .append(mm).append(":")
                    .append(ss).toString();
        }
        return dateTime;
    }

    /**
     * Only the codes R200, R640 and R610 are labelled "Sales". Any other code, null included, is
     * labelled "Void".
     */
    private String transactionTypeLabel(String code) {
        if ("R200".equals(code) || "R640".equals(code) || "R610".equals(code)) {
            return "Sales";
        } else {
            return "Void";
        }
    }
}
