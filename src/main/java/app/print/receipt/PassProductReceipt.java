/*
 * Builds the printable lines for a receipt that records one use of a pass product (a promotion
 * rule) by a customer. The constructor fixes the cashier, the customer, the rule, the use number
 * and the remaining count. toPrintStrings then stores the printer and a new LineWrapper, which
 * every builder method reads. It joins the wrapper's header, a titled cashier block, the pass
 * block and a footer.
 */
package app.print.receipt;

import app.checkout.promotion.PromotionRule;
import app.log.Logger;
import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.DateUtil;
import app.util.DeviceUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;

import java.util.ArrayList;

public class PassProductReceipt extends ReceiptPrinterBase {

    private SdkCashier cashier;
    private SdkCustomer customer;
    private PromotionRule passProduct;
    private int useIndex;
    private int limitCount;
    private LineWrapper lineBuilder;

    /**
     * useIndex is printed as the number of this use. limitCount is printed only when the rule's
     * step count is null or 1.
     */
    public PassProductReceipt(SdkCashier cashier, SdkCustomer customer, PromotionRule passProduct, int useIndex, int limitCount) {
        this.cashier = cashier;
        this.customer = customer;
        this.passProduct = passProduct;
        this.useIndex = useIndex;
        this.limitCount = limitCount;
    }

    private ArrayList<String> buildPassLines() {
        ArrayList<String> strings = new ArrayList<>();

        strings.add(getResourceString(R.string.print_use_pass_product_1) + useIndex + getResourceString(R.string.print_use_pass_product_2) + passProduct.getName() + getResourceString(R.string.print_use_pass_product_3) + printer.newLineString);
        // A step count other than 1 prints the unlimited-times line, while null or 1 falls to the
        // remaining-count line. For example, stepCount 3 prints unlimited, and stepCount 1 with
        // limitCount 4 prints the last-count label followed by 4.
        if (passProduct.getStepCount() != null && passProduct.getStepCount() != 1) {
            strings.add(getResourceString(R.string.not_limit_times) + printer.newLineString);
        } else {
            strings.add(getResourceString(R.string.print_use_pass_product_last) + limitCount + printer.newLineString);
        }
        strings.add(lineBuilder.getSeparatorLine());
        // The name and the card number share one row through getTwoColumnLines, which returns a
        // list of lines.
        strings.addAll(lineBuilder.getTwoColumnLines(getResourceString(R.string.print_use_pass_product_customer_name) + customer.getName(), getResourceString(R.string.print_use_pass_product_customer_card) + customer.getNumber()));
        strings.add(getResourceString(R.string.print_use_pass_product_customer_tel) + customer.getTel() + printer.newLineString);
        strings.add(lineBuilder.getSeparatorLine());

        return strings;
    }

    public ArrayList<String> buildHeaderLines() {
        ArrayList<String> strings = new ArrayList<>();

        strings.addAll(lineBuilder.getTitleLines(getResourceString(R.string.use_pass_product)));

        String cashierStr = cashier.getName() + "-" + cashier.getJobNumber();

        strings.add(getResourceString(R.string.cashier_str) + cashierStr + printer.newLineString);
        // The receipt number and the time are generated when printing, not stored in the receipt.
        strings.add(getResourceString(R.string.num_str) + DateUtil.getDateTimeSerialNumber() + printer.newLineString);
        strings.add(getResourceString(R.string.time_str) + ": " + DateUtil.getCurrentDateTime() + printer.newLineString);
        strings.add(lineBuilder.getSeparatorLine());

        return strings;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(Printer printer) {
        this.printer = printer;

        lineBuilder = new LineWrapper(printer);

        //带表头
        ArrayList<String> strings = new ArrayList<>();
        strings.addAll(lineBuilder.getHeaderLines());
        strings.addAll(buildHeaderLines());
        strings.addAll(buildPassLines());

        Logger.error("chl", "============== SystemUtil.isEnLocalVersion() = " + DeviceUtil.isEnLocalVersion());
        // The footer flag is false when DeviceUtil.isEnLocalVersion() is true, and true otherwise.
        if (DeviceUtil.isEnLocalVersion()) {
            strings.addAll(lineBuilder.getFooterLines(false));
        } else {
            strings.addAll(lineBuilder.getFooterLines(true));
        }

        return strings;
    }
}
