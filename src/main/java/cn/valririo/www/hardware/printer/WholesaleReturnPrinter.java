/*
 * Prints a settlement receipt showing how one repayment is spread over a customer's or supplier's
 * outstanding orders. The constructor copies the customer, the per-order repayment rows, the
 * payment method name and the repaid total from the bill data. It also sets the line width from
 * the paper setting, and template type 6 switches the labels to supplier wording. toPrintStrings
 * stores the printer, builds the formatter and frames the receipt lines with initialize commands.
 */
package cn.valririo.www.hardware.printer;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.WholesalePrintTemplates;
import cn.valririo.www.android_phone_pos.wholesale.WholesaleReceiptPrinter;
import cn.valririo.www.app.RamState;
import app.util.DateUtil;
import app.util.NumberUtils;
import cn.valririo.www.vo.WholesaleBillPrintData;
import cn.valririo.www.vo.WholesaleCustomer;
import cn.valririo.www.vo.WholesalePrintPaperSetting;
import cn.valririo.www.vo.WholesalePrintTemplateItem;
import cn.valririo.www.vo.WholesaleReturnOrder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 批发还款单打印机
 */
public class WholesaleReturnPrinter extends WholesalePrinterBase {
    private final WholesaleCustomer customer;
    private final List<WholesaleReturnOrder> orderList;
    private final String payMethodName;
    private final BigDecimal returnMoney;
    private WholesaleReceiptPrinter formatter;
    private final boolean isSupplierMode;

    public WholesaleReturnPrinter(WholesaleBillPrintData billData) {
        customer = billData.getWholesaleCustomer();
        orderList = billData.getReturnOrders();
        payMethodName = billData.getPayMethodName();
        returnMoney = billData.getReturnMoney();
        isSupplierMode = billData.getTemplateType() == 6;
        setupLineWidth();
    }

    /**
     * Same paper-to-width mapping as the bill printer: 58, 80 and 110 give 32, 48 and 64
     * characters. Any other style keeps the current width.
     */
    private void setupLineWidth() {
        WholesalePrintPaperSetting paperSetting = WholesalePrintTemplates.INSTANCE.loadPaperSetting();
        switch (paperSetting.getPaperStyle()) {
            case "58":
                setMaxLineLen(32);
                break;
            case "80":
                setMaxLineLen(48);
                break;
            case "110":
                setMaxLineLen(64);
                break;
        }
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        printer.setLineWidth(maxLineLen); // 设置打印机宽度
        formatter = new WholesaleReceiptPrinter(printer);
        List<String> commands = new ArrayList<>();
        commands.add(new String(PrintCommands.cmdInitialize)); // 首先清零初始化

        addReceiptLines(commands);

        commands.add(new String(PrintCommands.cmdInitialize));
        return commands;
    }

    private void addReceiptLines(List<String> commands) {
        String title = RamState.user != null ? RamState.user.getCompany() : "";
        title += getResourceString(R.string.wholesale_settlement_receipt);
        commands.addAll(formatter.buildTitleLines(title));
        commands.add(printer.lineEndText);
        String leftInfo = "客户名称：" + customer.getName();
        String rightInfo = "客户电话：" + customer.getTel();
        if(isSupplierMode) {
            leftInfo = "供应商：" + customer.getName();
            rightInfo = "供应商电话：" + customer.getTel();
        }
        String printTime = "打印时间：" + DateUtil.currentTimeString();
        // Name and phone share one row through buildTwoColumnRow, and the print time follows on
        // its own line.
        commands.addAll(formatter.buildTwoColumnRow(leftInfo, rightInfo));
        commands.add(printTime + printer.lineEndText);
        commands.add(formatter.buildSeparatorLine());

        /* 构造tableCells */
        List<WholesalePrintTemplateItem> tableItems = new ArrayList<>(3);
        // The table comes from three fixed items with weights 50, 30 and 30 instead of a stored
        // template. They pass only through calcColumnWidths, so only their widths matter; the
        // header and cell texts are built directly below.
        tableItems.add(new WholesalePrintTemplateItem("", 1, "orderNo", new BigDecimal(50), 0));
        tableItems.add(new WholesalePrintTemplateItem("", 1, "totalAmount", new BigDecimal(30), 0));
        tableItems.add(new WholesalePrintTemplateItem("", 1, "receiveAmount", new BigDecimal(30), 0));
        String[] headerTexts = new String[]{"订单号", "应收金额", "实收金额"};
        if(isSupplierMode) {
            headerTexts = new String[]{"订单号", "应付金额", "实付金额"};
        }
        List<Integer> columnWidths = calcColumnWidths(tableItems);
        // Narrows the order number column by one character after the width calculation.
        columnWidths.set(0, columnWidths.get(0) - 1); // 第一列宽度减1
        commands.addAll(formatter.buildTableRows(Arrays.asList(headerTexts), columnWidths));
        commands.add(formatter.buildSeparatorLine());

        for (WholesaleReturnOrder order : orderList) {
            String[] cellTexts = new String[3];
            // The order number INIT_DEBT_RETURN_MONEY marks repayment of the opening debt and
            // prints with the localized initial debt label. getOrderNo must not return null here.
            if (order.getOrderNo().equals("INIT_DEBT_RETURN_MONEY")) {
                cellTexts[0] = getResourceString(R.string.initial_debt);
            } else {
                cellTexts[0] = order.getOrderNo();
            }
            // The middle column shows the order's debt and the last column the amount repaid
            // against it.
            cellTexts[1] = NumberUtils.formatMoney(order.getDebtMoney());
            cellTexts[2] = NumberUtils.formatMoney(order.getRefundMoney());

            commands.addAll(formatter.buildTableRows(Arrays.asList(cellTexts), columnWidths));
        }

        commands.add(formatter.buildSeparatorLine());
        // The repaid total and the payment method share the final row.
        commands.addAll(formatter.buildTwoColumnRow("还款金额：" + NumberUtils.formatMoney(returnMoney), "支付方式：" + payMethodName));
    }
}
