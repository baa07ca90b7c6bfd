/*
 * Builds the text lines of a settlement receipt for one wholesale customer: a title with the
 * logged-in company name, customer details and print time, a three-column table of the settled
 * orders, then the repaid total and payment method. The constructor copies the data and takes the
 * line width from the saved paper style. toPrintStrings passes that width to the given printer,
 * builds the layout helper and wraps the lines in the init command. addReceiptLines needs printer
 * and formatter set, so it runs only through toPrintStrings.
 */
package app.print.wholesale;

import app.common.util.WholesalePrintLayout;
import app.common.util.WholesalePrintManager;
import app.util.DateUtil;
import app.util.NumberUtils;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.vo.SdkUser;
import cn.valririo.www.vo.WholesaleBillPrintData;
import cn.valririo.www.vo.WholesaleCustomer;
import cn.valririo.www.vo.WholesalePrintTemplateItem;
import cn.valririo.www.vo.WholesaleReturnOrder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WholesaleSettlementReceipt extends ReceiptPrinterBase {
    private WholesalePrintLayout formatter;
    // 批发商、返还的数据
    private final WholesaleCustomer customer;
    private final List<WholesaleReturnOrder> returnOrders;
    private final String payMethodName;
    private final BigDecimal returnMoney;
    private final boolean isTemplateType6;

    public WholesaleSettlementReceipt(WholesaleBillPrintData printData) {
        this.customer = printData.getWholesaleCustomer();      // 批发商
        this.returnOrders = printData.getReturnOrders();     // 返还订单
        this.payMethodName = printData.getPayMethodName();   // 支付方式
        this.returnMoney = printData.getReturnMoney();    // 返还金额
        // Template type 6 swaps the customer and receivable labels for supplier and payable ones
        // in addReceiptLines; any other type keeps the customer wording.
        this.isTemplateType6 = printData.getTemplateType() == 6;

        applyPaperStyle();
    }

    private void applyPaperStyle() {
        String paperStyle = WholesalePrintManager.instance.loadPaperSetting().getPaperStyle();
        // The paper style sets the characters per line: "58" gives 32, "80" gives 48 and "110"
        // gives 64. toPrintStrings later passes the width to the printer.
        switch (paperStyle) {
            case "58":
                setMaxLineLen(32);
                break;
            case "110":
                setMaxLineLen(64);
                break;
            case "80":
                setMaxLineLen(48);
                break;
            default:
                // 未知纸张规格时保留原有行宽
                break;
        }
    }

    private void addReceiptLines(List<String> lines) {
        SdkUser user = RamState.user;
        // Without a logged-in user, the title is just the resource string, with no company prefix.
        String head = (user != null ? user.getCompany() : "") + getResourceString(R.string.wholesale_settlement_receipt);
        lines.addAll(formatter.formatTitle(head));
        lines.add(printer.newlineString);

        String leftInfo = "客户名称：" + customer.getName();
        String rightInfo = "客户电话：" + customer.getTel();
        if (isTemplateType6) {
            leftInfo = "供应商：" + customer.getName();
            rightInfo = "供应商电话：" + customer.getTel();
        }
        String printTime = "打印时间：" + DateUtil.getNowDateTimeStr();
        lines.addAll(formatter.formatTwoColumns(leftInfo, rightInfo));
        lines.add(printTime + printer.newlineString);

        lines.add(formatter.dividerLine());
        List<WholesalePrintTemplateItem> candidates = new ArrayList<>(3);

        String[] header;
        candidates.add(new WholesalePrintTemplateItem("", 1, "orderNo", new BigDecimal(50)));
        candidates.add(new WholesalePrintTemplateItem("", 1, "totalAmount", new BigDecimal(30)));
        candidates.add(new WholesalePrintTemplateItem("", 1, "receiveAmount", new BigDecimal(30)));
        header = new String[]{"订单号", "应收金额", "实收金额"};
        if (isTemplateType6) {
            header = new String[]{"订单号", "应付金额", "实付金额"};
        }

        // The weights 50, 30 and 30 go to calculateColumnWidths, and the first width is then
        // reduced by one character. The same list is reused for the header and for every row, so
        // the columns line up.
        List<Integer> widths = calculateColumnWidths(candidates);
        widths.set(0, widths.get(0) - 1);
        lines.addAll(formatter.layoutTable(Arrays.asList(header), widths));
        lines.add(formatter.dividerLine());

        for (WholesaleReturnOrder returnOrder : returnOrders) {
            String[] rowData = new String[3];
            // This order number marks repayment of the opening debt, so it is printed as the
            // localized label instead of the raw value.
            if (returnOrder.getOrderNo().equals("INIT_DEBT_RETURN_MONEY")) {
                // 期初欠款
                rowData[0] = getResourceString(R.string.initial_debt);
            } else {
                rowData[0] = returnOrder.getOrderNo();
            }
            rowData[1] = NumberUtils.formatDefault(returnOrder.getDebtMoney());
            rowData[2] = NumberUtils.formatDefault(returnOrder.getRefundMoney());
            lines.addAll(formatter.layoutTable(Arrays.asList(rowData), widths));
        }

        lines.add(formatter.dividerLine());
        String returnStr = "还款金额：" + NumberUtils.formatDefault(returnMoney);
        String payMethodStr = "支付方式：" + payMethodName;
        lines.addAll(formatter.formatTwoColumns(returnStr, payMethodStr));
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        // The printer gets this receipt's line width before the layout helper is created from it,
        // so the title, table and dividers follow the paper style chosen in the constructor.
        printer.setMaxLineLen(maxLineLen);
        formatter = new WholesalePrintLayout(this.printer);
        List<String> res = new ArrayList<>();
        res.add(new String(EscPosCommands.CMD_INIT));
        addReceiptLines(res);
        res.add(new String(EscPosCommands.CMD_INIT));
        return res;
    }
}
