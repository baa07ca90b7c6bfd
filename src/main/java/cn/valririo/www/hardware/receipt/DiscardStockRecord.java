package cn.valririo.www.hardware.receipt;

import app.log.Logger;
import app.checkout.sale.SellingManager;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.hardware.printer.BasePrinter;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.DateUtil;
import app.util.NumberUtils;
import app.util.StringUtil;

import cn.garravan.valririo.sync.entity.SyncDiscardReason;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCashierAuth;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Stock discard (报损) slip for the hardware printers (HardwareService). Same layout as
 * app.print.receipt.DiscardPrintJob.
 */
public class DiscardStockRecord extends PrintTemplate {
    private String remark;
    private List<Product> products;
    private SdkCashier cashier;

//column widths
    private int qtyColumnPos = 20;

    private int reasonColumnWidth = 12;
    private int nameColumnWidth = 20;

    private PrintUtil formatter;

    /**
     * Keeps its own new list of deepCopy results, so later adds or removes on the caller's list do
     * not change what prints. The login cashier is captured once, here.
     */
    public DiscardStockRecord(List<Product> products, String remark) {
        this.remark = remark;
        this.products = new ArrayList<>(products.size());
        for (Product p : products) {
            this.products.add(p.deepCopy());
        }

        cashier = RamState.cashierData.getLoginCashier().deepCopy();
    }

    /**
     * Spreads the spare width between the three column titles: two thirds goes after the name
     * title and the rest after the quantity title. With maxLineLen 32 and titles 16 wide, the
     * spare is 16, giving 10 and 6 spaces. A negative spare adds no padding.
     */
    private final String buildColumnTitle() {
        StringBuffer sb = new StringBuffer(maxLineLen);
        String titles = getResourceString(R.string.product_name) + getResourceString(R.string.qty) + getResourceString(R.string.discard_reason);
        int spareWidth = maxLineLen - StringUtil.getPrintWidth(titles, printer);
        int namePadding = spareWidth * 2 / 3;
        int qtyPadding = spareWidth - namePadding;

        // Sets nameColumnWidth as a side effect, so this must run before any buildProductLines
        // call.
        nameColumnWidth = StringUtil.getPrintWidth(getResourceString(R.string.product_name), printer) + namePadding;
        sb.append(getResourceString(R.string.product_name));
        for (int i = 0; i < namePadding; i++) {
            sb.append(" ");
        }

        sb.append(getResourceString(R.string.qty));
        for (int i = 0; i < qtyPadding; i++) {
            sb.append(" ");
        }

        sb.append(getResourceString(R.string.discard_reason));
        sb.append(printer.lineEndText);

        return sb.toString();
    }

    private ArrayList<String> buildProductLines(Product product) {
        ArrayList<String> result = new ArrayList<>();
        String name = SellingManager.getProductFullName(product.getSdkProduct(), true);
        String qty = NumberUtils.formatDefault(product.getQty());
        // With no discard reason, the null_str resource prints in the reason column.
        String reason = getResourceString(R.string.null_str);
        SyncDiscardReason discardReason = product.getSyncDiscardReason();
        if (discardReason != null) {
            reason = discardReason.getDetail();
        }

        // A name wider than its column gets a line of its own, and the quantity row then starts
        // empty.
        if (StringUtil.getPrintWidth(name, printer) > nameColumnWidth) {
            result.add(name + printer.lineEndText);
            name = "";
        }

        StringBuffer sb = new StringBuffer(maxLineLen);
        sb.append(name);

        // Right-aligns the quantity so it ends at qtyColumnPos. For example, a name 8 wide and
        // quantity "2" with position 20 give 11 spaces. A negative count adds nothing.
        int spaceLen = qtyColumnPos - StringUtil.getPrintWidth(name, printer) - StringUtil.getPrintWidth(qty, printer);
        for (int i = 0; i < spaceLen; i++) {
            sb.append(" ");
        }

        sb.append(qty);
        // Right-aligns the reason within reasonColumnWidth.
        spaceLen = reasonColumnWidth - StringUtil.getPrintWidth(reason, printer);
        for (int i = 0; i < spaceLen; i++) {
            sb.append(" ");
        }
        sb.append(reason);

        Logger.printChunked("DDDDD printProducInfo = " + sb);

        result.add(sb + printer.lineEndText);
        return result;
    }

    //region 构建报损单详情
    public ArrayList<String> buildItemsSection() {
        ArrayList<String> result = new ArrayList<>();
        // The title row comes first because it sets nameColumnWidth, which every product row
        // reads.
        result.add(buildColumnTitle());

        BigDecimal allQty = BigDecimal.ZERO;
        BigDecimal salesAmount = BigDecimal.ZERO;

        //build product statements
        for (Product product : products) {
            Logger.printChunked("ProductDiscardJob product = " + product.getSdkProduct().getName());
            result.addAll(buildProductLines(product));

            //statics
            allQty = allQty.add(product.getQty());
            salesAmount = salesAmount.add(product.getQty().multiply(product.getSdkProduct().getBuyPrice()));
        }

        result.add(formatter.getSeparatorLine());
        // Unless the cashier holds this auth, the amount prints as ***.
        String amountText = cashier.hasAuth(SdkCashierAuth.AUTHID_SHOW_PRODUCT_BUYPRICE) ? NumberUtils.formatDefault(salesAmount) : "***";
        // The leading figure is the number of product entries, not the quantity total.
        String statics = products.size() + getResourceString(R.string.discard_chang_str)
                + NumberUtils.formatDefault(allQty) + getResourceString(R.string.discard_chang_2_str) + amountText;
        result.add(statics + printer.lineEndText);

        return result;
    }
    //endregion

    //region 构建头部信息
    public ArrayList<String> buildInfoSection() {
        ArrayList<String> result = new ArrayList<>();

        String title = getResourceString(R.string.discard_receipt);
        result.addAll(formatter.formatTitle(title));

        String cashierName = cashier.getName() + "-" + cashier.getJobNumber();
        String cashierText = getResourceString(R.string.cashier_str) + cashierName;
        result.add(cashierText + printer.lineEndText);

        String timeText = getResourceString(R.string.time_str) + ": " + DateUtil.getDateTimeStr();
        result.add(timeText + printer.lineEndText);

        result.add(formatter.getSeparatorLine());

        return result;
    }
    //endregion

    @Override
    public synchronized ArrayList<String> toPrintStrings(BasePrinter printer) {
        // printer and formatter are replaced on each call and read by every build method, which is
        // why this is synchronized.
        this.printer = printer;
        formatter = new PrintUtil(printer);

        ArrayList<String> result = new ArrayList<>();

        // column layout derived from the width of the title texts
        int length = maxLineLen - (getResourceString(R.string.product_name).length()
                 + getResourceString(R.string.qty).length() + getResourceString(R.string.discard_reason).length()) * 2;

        // Each title character counts as two columns. With maxLineLen 32 and titles of 4, 2 and 4
        // characters, length is 12, qtyColumnPos is 12 + 8 = 20, and reasonColumnWidth is 12.
        // These equal the field defaults.
        qtyColumnPos = (getResourceString(R.string.product_name).length() + getResourceString(R.string.qty).length()) * 2 + length * 2 / 3;
        reasonColumnWidth = maxLineLen - qtyColumnPos;

        result.addAll(formatter.headerLines());
        result.addAll(buildInfoSection());
        result.addAll(buildItemsSection());

        // The remark line is added only when the remark is neither null nor empty.
        if (!StringUtil.isNullOrEmpty(remark)) {
            result.add(getResourceString(R.string.mark_str) + remark
                    + printer.lineEndText);
        }

        String title = getResourceString(R.string.discard_finish);
        result.addAll(formatter.formatTitle(title));

        return result;

    }
}
