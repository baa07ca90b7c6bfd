/*
 * Turns a deposit record into printable text lines. toPrintStrings binds the printer and a fresh
 * LineWrapper, then joins the header block (title, cashier, customer, time, separator) and the
 * product block. depositType chooses the title and the quantity column: 2 gives the take title and
 * a quantity/amount column, 1 gives a plain quantity column. Both builders read the printer and
 * lines fields, so they work only after toPrintStrings has set them.
 */
package app.print.receipt;

import android.text.TextUtils;

import app.R;
import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;
import app.util.DateUtil;
import app.util.NumberUtils;
import app.util.StringUtil;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DepositReceipt extends ReceiptPrinterBase {

    private int depositType;
    private SdkCashier cashier;
    private SdkCustomer customer;
    private Product product;
    private BigDecimal amount;
    private String remark;

    private int nameWidth;
    private LineWrapper lines;

    /**
     * Holds a label row, then the product row, then an optional remark row. When depositType is
     * neither 1 nor 2, the quantity label and value stay empty, so only the product name and name
     * columns print.
     */
    private ArrayList<String> buildProductLines() {
        ArrayList<String> result = new ArrayList<>(2);

        String productName = getResourceString(R.string.deposit_print_product_name);
        String qtyName = "";
        String qtyValue = "";

        if (depositType == 1) {
            qtyName = getResourceString(R.string.qty);
            qtyValue = NumberUtils.formatDefault(product.getQty());
        } else if (depositType == 2) {
            qtyName = getResourceString(R.string.deposit_print_add_surplus);
            // This value is the formatted quantity, a slash, then the formatted amount.
            qtyValue = NumberUtils.formatDefault(product.getQty()) + "/" + NumberUtils.formatDefault(amount);
        }

        // 商品 -- 数量
        result.addAll(lines.twoColumnLines(productName, qtyName));

        // 商品名称 -- 数量
        String name = product.getSdkProduct().getName();
        // A name wider than nameWidth cannot share a row with the quantity column. The name gets a
        // line of its own, and the quantity value wraps onto the lines that follow.
        if (StringUtil.getPrintWidth(name, printer) > nameWidth) {
            // 名称列宽 + 数量列宽，两个列的总宽度不能超过一行
            // 所以名称列超过，就放到下一行
            result.add(name + printer.newLine);
            result.addAll(lines.wrappedLines(qtyValue));
        } else {
            result.addAll(lines.twoColumnLines(name, qtyValue));
        }

        // The remark line is added only when the remark is neither null nor empty.
        if (!TextUtils.isEmpty(remark)) {
            result.add(getResourceString(R.string.remark) + ": " + remark + printer.newLine);
        }

        return result;
    }


    public ArrayList<String> buildHeader() {
        ArrayList<String> lines = new ArrayList<>();
        //单子头
        if (depositType == 2) {
            lines.addAll(this.lines.titleLines(getResourceString(R.string.deposit_take_print_title)));
        } else {
            lines.addAll(this.lines.titleLines(getResourceString(R.string.deposit_print_title)));
        }

        // cashier must be non-null here. customer may be null, in which case only its label
        // prints.
        String cashier = this.cashier.getName() + "-" + this.cashier.getJobNumber();
        lines.add(getResourceString(R.string.cashier_str) + cashier + printer.newLine);

        String customer = "";
        if (this.customer != null) {
            customer = this.customer.getName() + "-" + this.customer.getNumber();
        }
        lines.add(getResourceString(R.string.customer_str) + customer + printer.newLine);

        String currentTime = DateUtil.currentTime();
        lines.add(getResourceString(R.string.time_str) + ": " + currentTime + printer.newLine);
        lines.add(this.lines.separatorLine());

        return lines;
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        // These two fields must be set before buildHeader and buildProductLines run, because both
        // use them.
        this.printer = printer;
        this.lines = new LineWrapper(printer);

        ArrayList<String> results = new ArrayList<>();
        results.addAll(buildHeader());
        results.addAll(buildProductLines());
        return results;
    }
}
