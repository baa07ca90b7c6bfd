/*
 * Prints a settlement receipt listing return orders for a customer, or for a supplier when the
 * data's template type is 7. The constructor copies the print data and picks a mode command from
 * the template loaded at index 0. toPrintStrings must run before printReceipt, since it supplies
 * the printer, the output stream and the line composer. printReceipt then sends, in order: the
 * title, the party details, a three-column bordered table of order number, amount due and amount
 * received, and the repayment amount with pay method. toPrintStrings closes the job with the end
 * and init commands.
 */
package app.print.wholesale;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.vo.SdkUser;
import cn.valririo.www.vo.WholesaleBillPrintData;
import cn.valririo.www.vo.WholesaleCustomer;
import cn.valririo.www.vo.WholesaleReturnOrder;

import app.common.util.WholesalePrintLayout;
import app.common.util.WholesalePrintManager;
import app.util.DateUtil;
import app.util.NumberUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class WholesaleSettlementReceipt2 extends ReceiptPrinterBase {

    private final WholesaleCustomer customer;
    private final List<WholesaleReturnOrder> returnOrders;
    private final String payMethodName;
    private final BigDecimal returnMoney;
    private final boolean supplierTemplate;
    /**
     * printReceipt appends 44, 30 and 30 each time it runs; the three sum to 104, within the 106
     * set as line length.
     */
    private final ArrayList<Integer> columnWidths = new ArrayList<>(3);

    /**
     * Stays null when the loaded template type is not 1, 2 or 3.
     */
    private byte[] modeCommand;
    private WholesalePrintLayout lineComposer;

    public WholesaleSettlementReceipt2(WholesaleBillPrintData printData) {
        customer = printData.getWholesaleCustomer();
        returnOrders = printData.getReturnOrders();
        payMethodName = printData.getPayMethodName();
        returnMoney = printData.getReturnMoney();
        supplierTemplate = printData.getTemplateType() == 7;

        // The mode comes from the template stored at index 0, not from printData's own template
        // type.
        switch (WholesalePrintManager.instance.loadTemplate(0).getTemplateType()) {
            case 1:
                modeCommand = EscPosCommands.CMD_SET_WIDTH;
                break;
            case 2:
                modeCommand = EscPosCommands.CMD_SET_SPACING;
                break;
            case 3:
                modeCommand = EscPosCommands.CMD_SET_SPACING_ALT;
                break;
        }

        // Stored here and passed to the printer in toPrintStrings.
        this.setMaxLineLen(106);
    }

    private void printReceipt() {
        printBytes(EscPosCommands.CMD_INIT);

        printBytes(EscPosCommands.CMD_ALIGN_CENTER);
        printBytes(modeCommand);

        String companyName = "";
        SdkUser user = RamState.user;
        if (user != null) {
            companyName = user.getCompany();
        }

        String title = getResourceString(R.string.wholesale_settlement_receipt);

        List<String> lines = lineComposer.buildTitleLines(companyName + title);
        printLines(lines);

        printBytes(printer.newlineBytes);

        String leftInfo = "客户名称：" + customer.getName();
        String rightInfo = "客户电话：" + customer.getTel();
        String printTime = "打印时间：" + DateUtil.getCurrentDateTime();

        if (supplierTemplate) {
            leftInfo = "供应商：" + customer.getName();
            rightInfo = "供应商电话：" + customer.getTel();
        }

        List<String> infoLines = lineComposer.buildInfoLines(leftInfo, rightInfo);
        printLines(infoLines);
        printText(printTime + printer.newlineString);
        printBytes(EscPosCommands.CMD_ALIGN_RIGHT);

        printBytes(EscPosCommands.CMD_BOLD_ON);
        columnWidths.add(44);
        columnWidths.add(30);
        columnWidths.add(30);

        //订单号	应收金额	实收金额
        String[] receiptHeaders = {"订单号", "应收金额", "实收金额"};
        if (supplierTemplate) {
            //订单号	应付金额	实付金额
            receiptHeaders = new String[]{"订单号", "应付金额", "实付金额"};
        }

        String tableHeaderIn = lineComposer.buildTopBorder(columnWidths);
        String tableHeaderOut = lineComposer.buildBlankRow(columnWidths);
        String tableSplit = lineComposer.buildMiddleBorder(columnWidths);
        String tableEnd = lineComposer.buildBottomBorder(columnWidths);


        printBytes(EscPosCommands.CMD_RESET_POSITION);
        printBytes(EscPosCommands.CMD_SET_CODEPAGE);

        // The blank row is written without an added newline, and CMD_RESET_POSITION goes out
        // between it and the cell row; the same three steps repeat for each order below.
        printText(tableHeaderIn + "\n");
        printText(tableHeaderOut);
        printBytes(EscPosCommands.CMD_RESET_POSITION);
        String row = lineComposer.buildCellRow(columnWidths, receiptHeaders);

        printText(row);

        for (WholesaleReturnOrder order : returnOrders) {
            String orderNo;
            // The INIT_DEBT_RETURN_MONEY entry is shown with the localized initial-debt label
            // instead of its raw number; a null order number would throw here.
            if (order.getOrderNo().equals("INIT_DEBT_RETURN_MONEY")) {
                orderNo = getResourceString(R.string.initial_debt);
            } else {
                orderNo = order.getOrderNo();
            }
            // Amounts are formatted with NumberUtils.formatDefault; the last column holds the
            // order's refund money.
            String debtMoney = NumberUtils.formatDefault(order.getDebtMoney());
            String refundMoney = NumberUtils.formatDefault(order.getRefundMoney());

            printText(tableSplit + "\n");
            printText(tableHeaderOut);
            printBytes(EscPosCommands.CMD_RESET_POSITION);
            String rowData = lineComposer.buildCellRow(columnWidths, new String[]{orderNo, debtMoney, refundMoney});

            printText(rowData);
        }
        printText(tableEnd + "\n");

        printBytes(EscPosCommands.CMD_LINE_FEED);

        String returnMoneyStr = "还款金额：" + NumberUtils.formatDefault(returnMoney);
        String payMethodStr = "支付方式：" + payMethodName;

        printLines(lineComposer.buildInfoLines(returnMoneyStr, payMethodStr));

        printBytes(EscPosCommands.CMD_FORM_FEED);
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        // printer, out and lineComposer must be set in this order before printReceipt, which uses
        // all three.
        this.printer = printer;
        printer.setMaxLineLen(maxLineLen);
        out = printer.openOutputStream();
        lineComposer = new WholesalePrintLayout(this.printer);

        printReceipt();

        printBytes(EscPosCommands.CMD_END);
        printBytes(EscPosCommands.CMD_INIT);

        // Returns null, because the output has already been written to the stream rather than
        // returned as strings.
        return null;
    }
}
