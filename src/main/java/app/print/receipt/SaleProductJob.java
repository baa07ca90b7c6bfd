/*
 * Builds a sales-by-product report for the logged-in cashier. It prints the title, the cashier
 * label, a period from the cashier's login time to the current time, a column header, one row per
 * product with category subtotal lines, and the caller's footer. toPrintStrings first derives the
 * column widths from the printer's line length, and buildHeader and buildProductLines both depend
 * on those fields. lastCategory carries state from one product row to the next.
 */
package app.print.receipt;

import android.text.TextUtils;

import app.log.Logger;
import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.DateUtil;
import app.util.NumberUtils;
import app.util.StringUtil;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.SdkSaleProduct;
import cn.valririo.www.vo.SdkCashier;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SaleProductJob extends ReceiptPrinterBase {
    private int amountWidth;
    String cashierLabel;
    private LineWrapper layout;
    private List<SdkSaleProduct> products;
    private int moneyColumn = 12;
    private SdkCashier cashier;
    private String footerText;
    private String loginTime;
    private int nameWidth;
    private int qtyColumn = 20;
    private String lastCategory = "";

    public SaleProductJob(List<SdkSaleProduct> products, String footerText) {
        this.products = products;
        this.footerText = footerText;
        // Login time and cashier are captured when the job is created, so the report period starts
        // at that login whenever it prints; RamState.cashierData must be set by then.
        this.loginTime = new String(RamState.cashierData.getLoginDatetime());
        this.cashier = RamState.cashierData.getLoginCashier();
        this.cashierLabel = this.cashier.getName() + "-" + this.cashier.getJobNumber();
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        this.layout = new LineWrapper(printer);
        ArrayList lines = new ArrayList();
        String headerText = getResourceString(R.string.product_name) + getResourceString(R.string.qty) + getResourceString(R.string.money);
        // The free space of a line is split 70/30 between the name and the amount gaps
        this.nameWidth = (this.maxLineLen - StringUtil.getPrintWidth(headerText, printer)) * 7;
        this.nameWidth /= 10;
        // For example, a line length of 32 and label widths 8, 4 and 4 leave 16 free: nameWidth is
        // 11 after integer division, and amountWidth is 5.
        this.amountWidth = (this.maxLineLen - StringUtil.getPrintWidth(headerText, printer)) - this.nameWidth;
        // qtyColumn is where the quantity column ends and moneyColumn is the rest of the line: in
        // the example 8 + 4 + 11 = 23 and 32 - 23 = 9, so the header and the rows both end at
        // width 32.
        this.qtyColumn = StringUtil.getPrintWidth(getResourceString(R.string.product_name), printer) + StringUtil.getPrintWidth(getResourceString(R.string.qty), printer) + this.nameWidth;
        this.moneyColumn = this.maxLineLen - this.qtyColumn;
        lines.addAll(this.layout.titleLines(getResourceString(R.string.sale_product_table)));
        lines.add(getResourceString(R.string.cashier_str) + this.cashierLabel + printer.newlineString);
        lines.add(getResourceString(R.string.statistical_time) + printer.newlineString);
        lines.add(getResourceString(R.string.start) + this.loginTime + printer.newlineString);
        lines.add(getResourceString(R.string.end) + DateUtil.currentDateTime() + printer.newlineString);
        lines.add(this.layout.dividerLine());
        lines.add(buildHeader());
        lines.add(this.layout.dividerLine());
        for (SdkSaleProduct sdkSaleProduct : this.products) {
            lines.addAll(buildProductLines(sdkSaleProduct, this.products));
        }
        lines.add(this.layout.dividerLine());
        lines.add(this.footerText);
        lines.add(printer.newlineString);
        return lines;
    }

    private final String buildHeader() {
        StringBuffer stringBuffer = new StringBuffer(this.maxLineLen);
        stringBuffer.append(getResourceString(R.string.product_name));
        for (int i = 0; i < this.nameWidth; i++) {
            stringBuffer.append(" ");
        }
        stringBuffer.append(getResourceString(R.string.qty));
        for (int i = 0; i < this.amountWidth; i++) {
            stringBuffer.append(" ");
        }
        stringBuffer.append(getResourceString(R.string.money));
        stringBuffer.append(this.printer.newlineString);
        return stringBuffer.toString();
    }

    private ArrayList<String> buildProductLines(SdkSaleProduct sdkSaleProduct, List<SdkSaleProduct> allProducts) {
        ArrayList<String> lines = new ArrayList<>();
        // A new category starts with a line holding the category's total amount
        if (sdkSaleProduct.getCategoryName() != null && !this.lastCategory.equals(sdkSaleProduct.getCategoryName())) {
            this.lastCategory = sdkSaleProduct.getCategoryName();
            BigDecimal categoryAmount = BigDecimal.ZERO;
            // The total sums every product with that category name across the whole list. A
            // category that reappears after another prints its header and full total again, while
            // a null category prints no header and keeps lastCategory.
            for (SdkSaleProduct other : allProducts) {
                if (this.lastCategory.equals(other.getCategoryName())) {
                    categoryAmount = categoryAmount.add(other.getAmount());
                }
            }
            lines.add(this.lastCategory + ManagerApp.getInstance().getString(R.string.sell_print_amount, NumberUtils.formatDefault(categoryAmount)) + this.printer.newlineString);
        }
        StringBuffer stringBuffer = new StringBuffer(this.maxLineLen);
        String nameText = "  " + sdkSaleProduct.getProductName();
        String qtyText = NumberUtils.formatDefault(sdkSaleProduct.getQty());
        String amountText = NumberUtils.formatDefault(sdkSaleProduct.getAmount());
        // A name wider than the name label plus nameWidth goes on its own line and the row starts
        // empty, so quantity padding counts from the start of the line.
        if (StringUtil.getPrintWidth(nameText, this.printer) > this.nameWidth + StringUtil.getPrintWidth(getResourceString(R.string.product_name), this.printer)) {
            lines.add(nameText + this.printer.newlineString);
            nameText = "";
        }
        stringBuffer.append(nameText);
        // Quantity is right-aligned to end at qtyColumn and amount is right-aligned within
        // moneyColumn; negative padding counts append nothing, so long values push the row wider.
        int qtyPadding = (this.qtyColumn - StringUtil.getPrintWidth(nameText, this.printer)) - StringUtil.getPrintWidth(qtyText, this.printer);
        for (int i = 0; i < qtyPadding; i++) {
            stringBuffer.append(" ");
        }
        stringBuffer.append(qtyText);
        int amountPadding = this.moneyColumn - StringUtil.getPrintWidth(amountText, this.printer);
        for (int i = 0; i < amountPadding; i++) {
            stringBuffer.append(" ");
        }
        stringBuffer.append(amountText);
        Logger.printChunked("DDDDD printProductInfo = " + stringBuffer);
        lines.add(stringBuffer + this.printer.newlineString);
        // Attributes, if any, follow on their own line indented by two spaces.
        if (!TextUtils.isEmpty(sdkSaleProduct.getAttr())) {
            lines.add("  " + sdkSaleProduct.getAttr() + this.printer.newlineString);
        }
        return lines;
    }
}
