/*
 * Builds the lines of a pass-card usage slip. toPrintStrings stores the printer and a PrintUtil
 * for it, then appends the header block, the pass block and two blank lines. Both helpers read
 * printer and lines, so they work only after toPrintStrings has set them. The method is
 * synchronized so concurrent calls for different printers cannot swap those fields mid-build. The
 * counts and people come from the constructor, while the serial number and time are taken when the
 * slip is built.
 */
package cn.valririo.www.hardware.printer.receipt;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.DateUtil;
import cn.garravan.valririo.checkout.discount.request.CustomerPassProduct;
import cn.valririo.www.hardware.printer.BasePrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.hardware.receipt.PrintTemplate;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;

/**
 * Slip of a pass card (次卡) used at checkout, for the hardware printers: the header (cashier,
 * serial number, time), "used n times of the pass", the times left, and the member's name, card
 * number and phone. Same wording as app.print.receipt.PassProductReceipt.
 */
public class PassProductCostPrint extends PrintTemplate {

    /**
     * May be null; the header then leaves out the cashier line.
     */
    private final SdkCashier cashier;

    private final SdkCustomer customer;

    private final CustomerPassProduct passProduct;

    private final int usedTimes;

    private final int availableTimes;

    /**
     * Replaced on every toPrintStrings call, since widths depend on the printer passed in.
     */
    private PrintUtil lines;

    public PassProductCostPrint(SdkCashier cashier, SdkCustomer customer, CustomerPassProduct passProduct,
                                int usedTimes, int availableTimes) {
        this.cashier = cashier;
        this.customer = customer;
        this.passProduct = passProduct;
        this.usedTimes = usedTimes;
        this.availableTimes = availableTimes;
    }

    private List<String> buildHeaderLines() {
        List<String> result = new ArrayList<>(lines.formatTitle(getResourceString(R.string.use_pass_product)));
        if (cashier != null) {
            result.add(getResourceString(R.string.cashier_str) + cashier.getName() + "-" + cashier.getJobNumber()
                    + printer.lineEndText);
        }
        // Serial number and time are taken at build time, so each print of the same slip gets new
        // ones.
        result.add(getResourceString(R.string.num_str) + DateUtil.getDateTimeSerialNumber() + printer.lineEndText);
        result.add(getResourceString(R.string.time_str) + ": " + DateUtil.getCurrentDateTime() + printer.lineEndText);
        result.add(lines.getSeparatorLine());
        return result;
    }

    private List<String> buildPassLines() {
        List<String> result = new ArrayList<>();
        // A null pass or description prints as an empty name.
        String name = passProduct == null || passProduct.getDescription() == null ? "" : passProduct.getDescription();
        // Three resource pieces wrap the count and the name, e.g. usedTimes 2 and name X give
        // part1 + "2" + part2 + "X" + part3.
        result.add(getResourceString(R.string.print_use_pass_product_1) + usedTimes
                + getResourceString(R.string.print_use_pass_product_2) + name
                + getResourceString(R.string.print_use_pass_product_3) + printer.lineEndText);
        result.add(getResourceString(R.string.print_use_pass_product_last) + availableTimes + printer.lineEndText);
        result.add(lines.getSeparatorLine());
        // Without a customer the member lines and their separator are omitted.
        if (customer != null) {
            // Name left and card number right on one line when they fit with a space between;
            // otherwise wrapped onto separate lines, the card right-aligned.
            result.addAll(lines.formatRow(
                    getResourceString(R.string.print_use_pass_product_customer_name) + customer.getName(),
                    getResourceString(R.string.print_use_pass_product_customer_card) + customer.getNumber()));
            result.add(getResourceString(R.string.print_use_pass_product_customer_tel) + customer.getTel()
                    + printer.lineEndText);
            result.add(lines.getSeparatorLine());
        }
        return result;
    }

    @Override
    public synchronized List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        this.lines = new PrintUtil(printer);
        List<String> result = new ArrayList<>();
        result.addAll(buildHeaderLines());
        result.addAll(buildPassLines());
        // Two empty lines feed the paper past the last printed line.
        result.add(printer.lineEndText);
        result.add(printer.lineEndText);
        return result;
    }
}
