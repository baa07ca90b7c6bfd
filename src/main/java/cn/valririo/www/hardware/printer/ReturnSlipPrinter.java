/*
 * Prints a wholesale settlement slip by writing bytes straight to the printer's stream: a company
 * title, the customer or supplier name and phone, the print time, a bordered three-column order
 * table, then the repayment amount, the payment method and a form feed. The constructor only
 * copies data and picks a graphics-width command. toPrintStrings must run first because it sets
 * printer, outputStream and the layout helper that printBody uses.
 */
package cn.valririo.www.hardware.printer;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.WholesaleReceiptPrinter;
import cn.valririo.www.android_phone_pos.wholesale.WholesalePrintTemplates;
import cn.valririo.www.app.RamState;
import app.util.DateUtil;
import app.util.NumberUtils;
import cn.valririo.www.vo.WholesaleBillPrintData;
import cn.valririo.www.vo.WholesaleCustomer;
import cn.valririo.www.vo.WholesaleReturnOrder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 批发结算单打印。
 *
 * <p>按客户模式或供应商模式输出标题、客户信息、订单还款明细表格及还款金额。</p>
 */
public class ReturnSlipPrinter extends WholesalePrinterBase {
    /** 客户或供应商信息。 */
    private final WholesaleCustomer customer;
    /** 订单列表。 */
    private final List<WholesaleReturnOrder> orderList;
    /** 支付方式名称。 */
    private final String payMethodName;
    /** 还款金额。 */
    private final BigDecimal returnMoney;
    /** 打印机排版辅助工具。 */
    private WholesaleReceiptPrinter instance;
    /** 当前模板类型对应的打印指令。 */
    private byte[] templateCommand;
    /** 表格三列的字符宽度。 */
    private final ArrayList<Integer> lens = new ArrayList<>(3);
    /** 是否按照供应商模式渲染（决定客户信息与表头文字）。 */
    private final boolean isSupplier;

    /**
     * 构造函数。
     *
     * @param printData 批发打印数据对象，内含客户信息、订单列表、支付方式、还款金额等
     */
    public ReturnSlipPrinter(WholesaleBillPrintData printData) {
        this.customer = printData.getWholesaleCustomer();
        this.orderList = printData.getReturnOrders();
        this.payMethodName = printData.getPayMethodName();
        this.returnMoney = printData.getReturnMoney();
        // Only template type 7 in the print data switches the name, phone and amount headers to
        // supplier wording; every other value keeps customer wording.
        this.isSupplier = printData.getTemplateType() == 7;

        // The graphics width follows the saved template at index 0, not the print data's template
        // type: 1 picks large, 2 medium and 3 small, and any other type leaves templateCommand
        // null when printBody writes it.
        int type = WholesalePrintTemplates.INSTANCE.loadTemplate(0).getTemplateType();
        switch (type) {
            case 1:
                templateCommand = PrintCommands.cmdSetGraphicsWidthLarge;
                break;
            case 2:
                templateCommand = PrintCommands.cmdSetGraphicsWidthMedium;
                break;
            case 3:
                templateCommand = PrintCommands.cmdSetGraphicsWidthSmall;
                break;
        }

        // A fixed width of 106 is used for every printer; toPrintStrings copies it into the
        // printer with setLineWidth.
        setMaxLineLen(106);
    }

    /**
     * 配置打印机并初始化输出流后直接写出单据内容，不生成字符串列表返回。
     *
     * @param printer 打印机配置对象
     * @return 恒为 null
     */
    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        // The printer must be assigned before the stream and helper are created, because both are
        // built from it and printBody reads its line-end bytes directly.
        this.printer = printer;
        printer.setLineWidth(maxLineLen);
        outputStream = printer.openOutputStream();
        instance = new WholesaleReceiptPrinter(this.printer);
        printBody();

        writeBytes(PrintCommands.cmdSetAlignLeft);
        writeBytes(PrintCommands.cmdInitialize);

        // Returns null because every line has already been written to the stream;
        // WholesaleBillPrinter2 passes that null on.
        return null;
    }

    /**
     * 构建并写入单据主体内容（标题、客户信息、订单明细、还款金额）。
     */
    private void printBody() {
        // 初始化
        writeBytes(PrintCommands.cmdInitialize);

        writeBytes(PrintCommands.cmdSetQualityStandard);

        writeBytes(templateCommand);

        // 打印标题
        String titleText = RamState.user != null ? RamState.user.getCompany() : "";
        titleText += getResourceString(R.string.wholesale_settlement_receipt);
        writeLines(instance.buildTitleLines(titleText));

        writeBytes(printer.lineEndBytes);

        String customerNameText = "客户名称：" + customer.getName();
        String customerTelText = "客户电话：" + customer.getTel();
        String printTimeText = "打印时间：" + DateUtil.getNowDateTime();
        if (isSupplier) {
            customerNameText = "供应商：" + customer.getName();
            customerTelText = "供应商电话：" + customer.getTel();
        }

        writeLines(instance.buildTwoColumns(customerNameText, customerTelText));

        // 打印时间
        writeText(printTimeText + printer.lineEndText);

        writeBytes(PrintCommands.cmdSetQualityHigh);
        writeBytes(PrintCommands.cmdSetLineSpacingDefault);

        // 表格

        lens.clear();
        lens.add(44);
        // lens is a field and is cleared first, so a second printBody on the same instance keeps
        // exactly three widths.
        lens.add(30);
        lens.add(30);

        int orderNoColumn = 0;
        int dueColumn = 1;
        int paidColumn = 2;

        // 表头
        String[] title = new String[3];
        title[orderNoColumn] = "订单号";
        title[dueColumn] = "应收金额";
        title[paidColumn] = "实收金额";
        if (isSupplier) {
            title[orderNoColumn] = "订单号";
            title[dueColumn] = "应付金额";
            title[paidColumn] = "实付金额";
        }

        // 表格主体
        String topGridLine = instance.buildTopBorder(lens);
        String baseGridLine = instance.buildBlankRow(lens);
        String middleGridLine = instance.buildMiddleBorder(lens);
        String bottomGridLine = instance.buildBottomBorder(lens);

        writeBytes(PrintCommands.cmdResetLineSpacing);
        writeBytes(PrintCommands.cmdEnableBold);

        writeText(topGridLine + "\n");

        // Each table row writes the blank bordered row without a line end, resets line spacing,
        // then writes the centered text row; this pair repeats for the header and for every order.
        writeText(baseGridLine);
        writeBytes(PrintCommands.cmdResetLineSpacing);
        String titleLine = instance.buildCenteredRow(lens, title);
        writeText(titleLine);

        // Each order is preceded by a middle border; with an empty list the header row is followed
        // directly by the bottom border.
        for (WholesaleReturnOrder returnOrder : orderList) {
            String[] data = new String[3];
            // The order number must be non-null because equals is called on it; the value
            // INIT_DEBT_RETURN_MONEY prints the localized initial debt label instead of a number.
            if (returnOrder.getOrderNo().equals("INIT_DEBT_RETURN_MONEY")) {
                data[orderNoColumn] = getResourceString(R.string.initial_debt);
            } else {
                data[orderNoColumn] = returnOrder.getOrderNo();
            }

            // The due column shows the order's debt money and the paid column shows its refund
            // money.
            data[dueColumn] = NumberUtils.formatDecimal(returnOrder.getDebtMoney());
            data[paidColumn] = NumberUtils.formatDecimal(returnOrder.getRefundMoney());

            writeText(middleGridLine + "\n");

            writeText(baseGridLine);
            writeBytes(PrintCommands.cmdResetLineSpacing);
            String dataLine = instance.buildCenteredRow(lens, data);
            writeText(dataLine);
        }

        writeText(bottomGridLine + "\n");

        // 打印还款金额和支付方式
        writeBytes(PrintCommands.cmdSetLineSpacingTight);

        writeLines(instance.buildTwoColumns("还款金额：" + NumberUtils.formatDecimal(returnMoney), "支付方式：" + payMethodName));

        // 走纸
        writeBytes(PrintCommands.cmdFormFeed);
    }
}
