/*
 * Builds a member-upgrade receipt from the cashier, customer and category given at construction
 * and a pay type set afterwards. toPrintStrings binds the printer and a fresh PrintUtil. It then
 * appends the header, large title, separator, customer rows, category rows, pay type, separator,
 * cashier, print time and footer in that order. A null customer, category or cashier only drops
 * its lines. The pay-type line always prints, empty when no type was set.
 */
package cn.valririo.www.hardware.receipt;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.hardware.printer.BasePrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.resource.R;
import app.util.DateUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;

/**
 * The receipt of a paid member upgrade: store, title, member name and number, the new member
 * category and its price, how it was paid, cashier and time. A cash payment opens the drawer
 * before printing (printers check getPayType()).
 */
public class UpgradePrintTask extends PrintTemplate {

    private final int type;

    private final SdkCashier cashier;

    private final SdkCustomer customer;

    private final SdkCustomerCategory category;

    /**
     * Never null: it starts empty and setPayType maps null to "", so the pay-type line prints an
     * empty value rather than "null".
     */
    private String payType = "";

    public UpgradePrintTask(int type, SdkCashier cashier, SdkCustomer customer, SdkCustomerCategory category) {
        this.type = type;
        this.cashier = cashier;
        this.customer = customer;
        this.category = category;
    }

    public int getType() {
        return type;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType == null ? "" : payType;
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        // A new PrintUtil is made per call so its layout matches the printer passed in.
        this.printUtil = new PrintUtil(printer);
        String end = printer.lineEnd;
        List<String> lines = new ArrayList<>();
        lines.addAll(printUtil.headerLines());
        lines.addAll(printUtil.formatLargeTitle(getResourceString(R.string.customer_upgrade)));
        lines.add(printUtil.separatorLine());
        if (customer != null) {
            lines.addAll(printUtil.formatRow(getResourceString(R.string.customer_str), customer.getName()));
            lines.addAll(printUtil.formatRow(getResourceString(R.string.customer_num_str), customer.getNumber()));
        }
        if (category != null) {
            lines.addAll(printUtil.formatRow(getResourceString(R.string.customer_category_str), category.getName()));
            // The purchase amount is printed as String.valueOf gives it, without amount
            // formatting.
            lines.addAll(printUtil.formatRow(getResourceString(R.string.customer_pay_upgrade), String.valueOf(category.getPurchaseAmount())));
        }
        lines.add(getResourceString(R.string.pay_type_str) + payType + end);
        lines.add(printUtil.separatorLine());
        if (cashier != null) {
            lines.add(getResourceString(R.string.cashier_str) + cashier.getName() + end);
        }
        // The time is read when the lines are built, not when the task is created.
        lines.add(getResourceString(R.string.time_str) + ": " + DateUtil.nowString() + end);
        lines.addAll(printUtil.footerLines(true));
        return lines;
    }
}
