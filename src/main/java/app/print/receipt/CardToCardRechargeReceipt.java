/*
 * Builds the printable lines of a receipt for moving money from one customer's card to another's.
 * toPrintStrings stores the printer and a fresh LineWrapper before anything else, because both
 * builder methods read them. It then joins the wrapper's header, the cashier block and the
 * customer block, in that order. The five data fields cashier, payer, customer, rechargeMoney and
 * rechargeTime are only read in this class.
 */
package app.print.receipt;

import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.NumberUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;

import java.util.ArrayList;

public class CardToCardRechargeReceipt extends ReceiptPrinterBase {

    private SdkCashier cashier;
    private SdkCustomer payer;
    private SdkCustomer customer;
    private String rechargeMoney;
    private String rechargeTime;
    private LineWrapper lineBuilder;

    @Override
    public synchronized ArrayList<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        lineBuilder = new LineWrapper(printer);

        ArrayList<String> strings = new ArrayList<>();
        strings.addAll(lineBuilder.getHeaderLines());
        strings.addAll(buildCashierLines());
        strings.addAll(buildCustomerLines());

        return strings;
    }

    private ArrayList<String> buildCustomerLines() {
        ArrayList<String> strings = new ArrayList<>();

        strings.add(getResourceString(R.string.customer_numer_str) + customer.getNumber() + printer.newLineString);
        strings.add(getResourceString(R.string.customer_name_str) + customer.getName() + printer.newLineString);
        strings.add(lineBuilder.getSectionLine());
        // The balance is formatted with NumberUtils, while the recharge amount below is printed
        // exactly as the stored string.
        strings.add(getResourceString(R.string.genernal_balance) + NumberUtils.formatDefault(customer.getMoney()) + printer.newLineString);
        strings.add(getResourceString(R.string.recharge_money_str) + rechargeMoney + printer.newLineString);
        // The payment type shows the customer-pay label followed by the payer's card number inside
        // full-width parentheses.
        strings.add(getResourceString(R.string.recharge_type_str) + getResourceString(R.string.pay_type_customer) + "（" + payer.getNumber() + "）" + printer.newLineString);
        strings.add(lineBuilder.getSeparatorLine());
        return strings;
    }

    public ArrayList<String> buildCashierLines() {
        ArrayList<String> strings = new ArrayList<>();
        strings.add(getResourceString(R.string.customer_card2card_recharge) + printer.newLineString);
        String cashierName = cashier.getName() + "-" + cashier.getJobNumber();
        strings.add(getResourceString(R.string.cashier_str) + cashierName + printer.newLineString);
        strings.add(getResourceString(R.string.recharge_time_str) + rechargeTime + printer.newLineString);
        strings.add(lineBuilder.getSectionLine());
        return strings;
    }
}
