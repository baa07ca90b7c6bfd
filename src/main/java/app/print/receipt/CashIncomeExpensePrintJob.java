/*
 * Builds the lines for one cash income or expense slip: a fixed heading and the caller's title,
 * both centred, then a separator, and then lines for cashier, type, amount and remark.
 * toPrintStrings stores the printer and creates the LineWrapper before it calls buildDetails.
 * buildDetails reads both, so it only works after that setup.
 */
package app.print.receipt;

import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.NumberUtils;

import cn.valririo.www.app.RamState;
import cn.valririo.www.vo.SdkCashier;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CashIncomeExpensePrintJob extends ReceiptPrinterBase {
    private SdkCashier cashier;
    private String title;
    private String typeName;
    private BigDecimal amount;
    private String remark;

    private LineWrapper formatter;

    public CashIncomeExpensePrintJob(String title, String typeName, BigDecimal amount, String remark) {
        this.title = title;
        this.typeName = typeName;
        this.amount = amount;
        this.remark = remark;

        // The cashier is read once, here, so the slip names whoever was logged in when the job was
        // created, not whoever is logged in when it prints.
        this.cashier = RamState.cashierData.getLoginCashier();
    }

    private ArrayList<String> buildDetails() {
        ArrayList<String> result = new ArrayList<>();
        String cashierText = cashier.getName() + "(" + cashier.getJobNumber() + ")";
        result.add(getResourceString(R.string.cash_income_expense_cashier) + cashierText + printer.newlineString);
        result.add(getResourceString(R.string.cash_income_expense_type) + typeName + printer.newlineString);
        // The sign of the amount picks the label. 25.00 prints under the income label as 25.00.
        // -12.50 prints under the expense label as 12.50, after it is subtracted from zero.
        // Exactly zero falls to the expense branch and prints as 0.
        if (amount.compareTo(BigDecimal.ZERO) > 0) {
            result.add(getResourceString(R.string.cash_income_expense_income_amount) + NumberUtils.formatDefault(amount) + printer.newlineString);
        } else {
            result.add(getResourceString(R.string.cash_income_expense_expense_amount) + NumberUtils.formatDefault(BigDecimal.ZERO.subtract(amount)) + printer.newlineString);
        }

        // The separator sets the free-text remark apart from the fixed fields above it.
        result.add(formatter.getSeparatorLine());
        result.add(remark + printer.newlineString);

        return result;
    }


    @Override
    public List<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        formatter = new LineWrapper(printer);

        ArrayList<String> result = new ArrayList<>();
        result.addAll(formatter.formatCenterText(getResourceString(R.string.cash_income_expense_print_title)));

        result.addAll(formatter.formatCenterText(title));
        result.add(formatter.getSeparatorLine());
        result.addAll(buildDetails());

        return result;
    }
}
