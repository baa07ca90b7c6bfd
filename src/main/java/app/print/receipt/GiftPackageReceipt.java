/*
 * Prints a gift-package purchase receipt. The constructor takes a map from package to quantity, a
 * pay method and an optional customer, and reads the logged-in cashier from RamState.
 * toPrintStrings binds the printer and a fresh LineWrapper, then adds the shop header lines and
 * the body. The body holds a title, the cashier and time, one line per package, the customer
 * details, and finally the total beside the payment type.
 */
package app.print.receipt;

import android.text.TextUtils;

import app.R;
import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;
import app.util.DateUtil;
import app.util.NumberUtils;
import cn.valririo.www.app.RamState;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGiftPackage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GiftPackageReceipt extends ReceiptPrinterBase {

    private Map<SdkGiftPackage, BigDecimal> giftPackageAmounts;
    private SdkCashier cashier;
    private SdkCustomerPayMethod payMethod;
    private SdkCustomer customer;
    private LineWrapper lines;

    public GiftPackageReceipt(Map<SdkGiftPackage, BigDecimal> giftPackageAmounts, SdkCustomerPayMethod payMethod, SdkCustomer customer) {
        this.giftPackageAmounts = giftPackageAmounts;
        // The cashier is read once, when the receipt is constructed, not when it is printed.
        cashier = RamState.cashierData.getLoginCashier();
        this.payMethod = payMethod;
        this.customer = customer;
    }

    /**
     * Needs the printer and lines fields set by toPrintStrings.
     */
    public ArrayList<String> buildBody() {
        ArrayList<String> lines = new ArrayList<>();
        lines.addAll(this.lines.centeredLines(getResourceString(R.string.buy_gift_package)));

        String cashier = this.cashier.getName() + "-" + this.cashier.getJobNumber();
        lines.add(getResourceString(R.string.cashier_str) + cashier + printer.newLine);
        String currentTime = DateUtil.currentTime();
        lines.add(getResourceString(R.string.buy_time) + currentTime + printer.newLine);
        lines.add(this.lines.separatorLine());

        lines.add(getResourceString(R.string.buy_gift_package_desc));
        lines.add(printer.newLine);

        BigDecimal amount = BigDecimal.ZERO;
        // Lines follow the map's keySet order. The total sums sellPrice × quantity; for example,
        // packages at 50 × 2 and 30 × 1 give 130.
        for (SdkGiftPackage sgp : giftPackageAmounts.keySet()) {
            BigDecimal giftAmount = giftPackageAmounts.get(sgp);
            amount = amount.add(sgp.getSellPrice().multiply(giftAmount));
            String payBack = getResourceString(R.string.buy_gift_package_price, NumberUtils.formatDefault(sgp.getSellPrice()));
            lines.add(sgp.getName() + payBack + " x " + NumberUtils.formatDefault(giftAmount) + printer.newLine);
        }

        lines.add(printer.newLine);

        lines.add(this.lines.separatorLine());

        // The name and phone lines appear only when a customer was given.
        if (customer != null) {
            String customerName = customer.getName();
            lines.add(getResourceString(R.string.customer_name_str) + customerName + printer.newLine);

            String tel = customer.getTel();
            // Only 11-character numbers are masked. When all 11 are digits, the middle four become
            // asterisks, so 12345678901 prints as 123****8901; other values print unchanged.
            if (!TextUtils.isEmpty(tel) && tel.length() == 11) {
                tel = tel.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
            }
            lines.add(getResourceString(R.string.customer_tel_str) + tel + printer.newLine);
        }

        String money = getResourceString(R.string.amount) + ": " + NumberUtils.formatDefault(amount);
        String payName = payMethod.getDisplayName();
        String payType = getResourceString(R.string.pin_print_pay_type) + ": " + payName;
        // The total and the payment type share one row split into two columns.
        lines.addAll(this.lines.twoColumnLines(money, payType));

        return lines;
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        lines = new LineWrapper(printer);

        ArrayList<String> results = new ArrayList<>();
        results.addAll(lines.headerLines());
        results.addAll(buildBody());
        return results;
    }
}
