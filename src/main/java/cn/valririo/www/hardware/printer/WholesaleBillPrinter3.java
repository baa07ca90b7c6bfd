/*
 * Renders a wholesale sale or purchase bill as a list of printer command strings, laid out from a
 * stored print template. The constructor takes the customer and product lines from the bill data,
 * then loads the paper setting and the template for the bill's template type. Together these fix
 * the line width and split the template into header, body and footer item lists. toPrintStrings
 * must run before any add*Lines method, because it stores the printer and creates the formatter
 * they all use. Output is an initialize command, the header block, the item table, the footer
 * block and a closing initialize command.
 */
package cn.valririo.www.hardware.printer;

import android.text.TextUtils;

import cn.valririo.www.android_phone_pos.wholesale.WholesalePrintTemplates;
import cn.valririo.www.android_phone_pos.wholesale.WholesaleReceiptPrinter;
import cn.valririo.www.android_phone_pos.wholesale.ReceiptUtil;
import cn.valririo.www.app.RamState;
import app.data.dao.CashierDao;
import app.log.Logger;
import app.util.DateUtil;
import app.util.NumberUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.WholesaleBillPrintData;
import cn.valririo.www.vo.WholesaleCustomer;
import cn.valririo.www.vo.WholesalePrintPaperSetting;
import cn.valririo.www.vo.WholesalePrintTemplate;
import cn.valririo.www.vo.WholesalePrintTemplateItem;
import cn.valririo.www.vo.WholesaleProductOrderItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 批发打印机，使用模板生成带表格的小票
 */
public class WholesaleBillPrinter3 extends WholesalePrinterBase {
    private WholesaleBillPrintData billData;
    private WholesaleCustomer customer;
    private List<WholesaleProductOrderItem> productOrderItems;
    /**
     * Set in setupLineWidth: template type 0 gives true and every other type gives false. It
     * decides which header and footer item keys are recognised.
     */
    private boolean isSaleOrder = true; // true-销售单，false-采购单
    /**
     * Template items in template order; each carries a flag (only 1 means print), an item key and,
     * for custom remarks, an attribute text.
     */
    private List<WholesalePrintTemplateItem> headerItems;
    private List<WholesalePrintTemplateItem> bodyItems;
    private List<WholesalePrintTemplateItem> footerItems;
    /**
     * Created anew on each toPrintStrings call around the given printer, and null before the first
     * call.
     */
    private WholesaleReceiptPrinter formatter;

    /**
     * Package-private, so instances are built from within this package. billData must be non-null,
     * and its customer is later dereferenced by both the header and footer code.
     */
    WholesaleBillPrinter3(WholesaleBillPrintData billData) {
        this.billData = billData;
        this.customer = billData.getWholesaleCustomer();
        this.productOrderItems = billData.getProductOrderItems();

        setupLineWidth();
    }

    /**
     * Loads the template here as well, so the header, body and footer lists are ready before
     * toPrintStrings runs.
     */
    private void setupLineWidth() {
        WholesalePrintPaperSetting paperSetting = WholesalePrintTemplates.INSTANCE.loadPaperSetting();
        WholesalePrintTemplate template = WholesalePrintTemplates.INSTANCE.loadTemplate(billData.getTemplateType());
        this.isSaleOrder = billData.getTemplateType() == 0;
        headerItems = template.getHeaderList();
        bodyItems = template.getBodyList();
        footerItems = template.getFooterList();

        // Maps paper style to characters per line: 58 gives 32, 80 gives 48 and 110 gives 64. Any
        // other style leaves maxLineLen as it already was.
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
        // The printer goes on the inherited field because appendLineEnd, lineEndText and the
        // formatter all use it. The width is pushed before the formatter is built so wrapping and
        // table layout follow the paper width.
        this.printer = printer;
        printer.setLineWidth(maxLineLen); // 设置打印机宽度
        Logger.log("jdoe","===maxlinelen ==",maxLineLen);
        formatter = new WholesaleReceiptPrinter(printer);
        ArrayList<String> commands = new ArrayList<>();
        // Framing the output with the initialize command at both ends makes the bill start and
        // finish from the printer's reset state.
        commands.add(new String(PrintCommands.cmdInitialize)); // 首先清零初始化

        addHeaderLines(commands); // 头部打印生成
        addBodyLines(commands); // 主体打印生成
        addFooterLines(commands); // 尾部打印生成

        commands.add(new String(PrintCommands.cmdInitialize));
        return commands;
    }

    private void addHeaderLines(ArrayList<String> commands) {
        // When no user is logged in, the title is only the bill type word, for example 销售单 alone.
        String title = RamState.user != null ? RamState.user.getCompany() : "";
        title += (isSaleOrder ? "销售单" : "采购单");
        commands.addAll(formatter.buildTitleLines(title));
        // Blank line between the title and the header fields.
        commands.add(printer.lineEndText);
        String line;
        if (isSaleOrder) {   // 销售单
            // Fields print in template order; items whose flag is not 1 are hidden, and keys not
            // handled by the switch are silently ignored.
            for (WholesalePrintTemplateItem item : headerItems) {
                if (item.getFlag() != 1) {
                    continue;
                }

                switch (item.getItem()) {
                    case "orderNo":
                        line = "订单号：" + billData.getSn();
                        commands.add(appendLineEnd(line));
                        break;
                    case "customerName":
                        line = "客户名称：" + customer.getName();
                        commands.add(appendLineEnd(line));
                        break;
                    case "customerTel":
                        line = "客户电话：" + customer.getTel();
                        commands.add(appendLineEnd(line));
                        break;
                    case "customerAddress":
                        // Address and remark can run past one line, so they go through
                        // buildWrappedLines rather than appendLineEnd. A null value prints the
                        // bare label instead of the text null.
                        String address = customer.getAddress();
                        line = "客户地址：";
                        if (address != null) {
                            line += customer.getAddress();
                        }
                        commands.addAll(formatter.buildWrappedLines(line, maxLineLen, false));
                        break;
                    case "customerRemark":
                        String remark = customer.getRemarks();
                        line = "客户备注：";
                        if (remark != null) {
                            line += customer.getRemarks();
                        }
                        commands.addAll(formatter.buildWrappedLines(line, maxLineLen, false));
                        break;
                    case "orderTime":
                        line = "制单时间：" + billData.getDateTime();
                        commands.add(appendLineEnd(line));
                        break;
                    case "printTime":
                        line = "打印时间：" + DateUtil.currentTimeString();
                        commands.add(appendLineEnd(line));
                        break;
                    // Free text taken from the template item's attribute; empty or null text
                    // prints nothing, not even a blank line.
                    case "customRemark":
                        String customRemark = item.getAttribute();
                        if (!TextUtils.isEmpty(customRemark)) {
                            commands.addAll(formatter.buildWrappedLines(customRemark, maxLineLen, false));
                        }
                        break;
                }
            }
        } else {    // 采购单
            // Purchase bills use their own item keys, and the customer object here holds the
            // supplier's name, phone and address.
            for (WholesalePrintTemplateItem item : headerItems) {
                if (item.getFlag() != 1) {
                    continue;
                }

                switch (item.getItem()) {
                    case "purchaseOrderNo":
                        line = "订单号：" + billData.getSn();
                        commands.add(appendLineEnd(line));
                        break;
                    case "supplierName":
                        line = "供应商：" + customer.getName();
                        commands.add(appendLineEnd(line));
                        break;
                    case "supplierTel":
                        line = "供应商电话：" + customer.getTel();
                        commands.add(appendLineEnd(line));
                        break;
                    case "supplierAddress":
                        String address = customer.getAddress();
                        line = "供应商地址：";
                        if (address != null) {
                            line += customer.getAddress();
                        }
                        commands.addAll(formatter.buildWrappedLines(line, maxLineLen, false));
                        break;
                    case "storageWareHouse":
                        // 采购入库仓
                        line = "入库仓：";
                        commands.add(appendLineEnd(line));
                        break;
                    case "originator":
                        // 制单人
                        line = "制单人：" + billData.getJobNumber();
                        commands.add(appendLineEnd(line));
                        break;
                    case "purchaseTime":
                        line = "下单时间：" + billData.getDateTime();
                        commands.add(appendLineEnd(line));
                        break;
                    case "purchasePrintTime":
                        line = "打印时间：" + DateUtil.currentTimeString();
                        commands.add(appendLineEnd(line));
                        break;
                }
            }

        }

        // Separator closing the header block before the item table.
        commands.add(formatter.buildSeparatorLine());
    }

    /**
     * Prints the item table as one title row followed by the rows for each product. All rows share
     * one list of column widths computed from the body template items, so the columns line up.
     */
    private void addBodyLines(ArrayList<String> commands) {
        // 构建普通单元格
        List<Integer> columnWidths = calcColumnWidths(bodyItems);

        // 构建表头单元格
        List<String> headerCells = buildRowCells(bodyItems, -1, null);
        // A row number of -1 with no product asks buildRowCells for the column titles instead of a
        // data row.
        commands.addAll(formatter.buildTableRows(headerCells, columnWidths));

        List<String> rowLines = new ArrayList<>(bodyItems.size());
        // An empty product list prints only the title row and the closing separator.
        for (int i = 0; i < productOrderItems.size(); i++) {
            WholesaleProductOrderItem item = productOrderItems.get(i);
            rowLines.clear();

            List<String> cells = buildRowCells(bodyItems, i + 1, item); // row numbers start from 1

            rowLines = formatter.buildTableRows(cells, columnWidths);
            commands.addAll(rowLines);
        }
        commands.add(formatter.buildSeparatorLine());
    }

    /**
     * Prints the totals and signature area, driven by the footer items in template order with the
     * same flag rule as the header. Sale and purchase bills recognise different keys.
     */
    private void addFooterLines(ArrayList<String> commands) {
        String line;
        if (isSaleOrder) {
            for (WholesalePrintTemplateItem item : footerItems) {
                if (item.getFlag() != 1) {
                    continue;
                }

                switch (item.getItem()) {
                    case "originalAmount": {// 合计金额
                        line = "合计：" + NumberUtils.formatMoney(billData.getOriginalAmount());
                        commands.add(appendLineEnd(line));
                        break;
                    }
                    case "originalAmountCapital": {// 合计金额大写
                        // The uppercase Chinese amount can be long, so unlike the plain total it
                        // is wrapped to the line width.
                        String originalAmountCapital = ReceiptUtil.toChineseAmount(billData.getOriginalAmount());
                        line = "合计金额：" + originalAmountCapital;
                        commands.addAll(formatter.buildWrappedLines(line, maxLineLen, false));
                        break;
                    }
                    case "totalQuantity": {// 合计数量
                        // Quantity is summed by calTotalQuantity and then shown through the money
                        // formatter.
                        line = "合计数量：" + NumberUtils.formatMoney(billData.calTotalQuantity());
                        commands.add(appendLineEnd(line));
                        break;
                    }
                    case "discountAmount": {// 优惠金额
                        String discountAmount = "";
                        // The discount is derived as original amount plus shipping fee minus total
                        // amount, e.g. 100.00 + 5.00 − 90.00 = 15.00. A null shipping fee counts
                        // as zero. When the original amount or the total amount is null, a literal
                        // 0 is printed instead.
                        if (billData.getOriginalAmount() != null && billData.getTotalAmount() != null) {
                            BigDecimal shippingFee = BigDecimal.ZERO;
                            if (billData.getShippingFee() != null) {
                                shippingFee = billData.getShippingFee();
                            }
                            discountAmount = "优惠金额：" + NumberUtils.formatMoney(billData.getOriginalAmount().add(shippingFee).subtract(billData.getTotalAmount()));
                        } else {
                            discountAmount = "优惠金额：0";
                        }
                        commands.add(appendLineEnd(discountAmount));
                        break;
                    }
                    case "totalAmount": {// 应收金额
                        line = "应收金额：" + NumberUtils.formatMoney(billData.getTotalAmount());
                        commands.add(appendLineEnd(line));
                        break;
                    }
                    case "receivedAmount": {// 实收金额
                        line = "实收金额：" + NumberUtils.formatMoney(billData.getReceivedAmount());
                        commands.add(appendLineEnd(line));
                        break;
                    }
                    case "debtAmount": {// 总欠款
                        // Total debt comes from the customer record, not from this bill.
                        line = "总欠款：" + NumberUtils.formatMoney(customer.getDebtMoney());
                        commands.add(appendLineEnd(line));
                        break;
                    }
                    case "orderStaff": {// 开单员
                        // Resolves the job number to a name with a database query on every print.
                        // With several matching cashiers the first is used; with none, the job
                        // number itself is printed.
                        List<SdkCashier> sdkCashiers = CashierDao.getInstance().query("jobNumber=?", new String[]{billData.getJobNumber()});
                        if (sdkCashiers.size() > 0) {
                            line = "开单员：" + sdkCashiers.get(0).getName();
                        } else {
                            line = "开单员：" + billData.getJobNumber();
                        }

                        commands.add(appendLineEnd(line));
                        break;
                    }
                    case "orderRemark": {// 订单备注
                        // A null order comment prints only the label.
                        line = "订单备注：" + (billData.getComment() == null ? "" : billData.getComment());
                        commands.addAll(formatter.buildWrappedLines(line, maxLineLen, false));
                        break;
                    }
                    case "customerSignature": {// 客户签名
                        line = "客户签名：____________________________";
                        commands.add(appendLineEnd(line));
                        break;
                    }
                    // Both custom remark keys share one branch; each prints its own attribute text
                    // and is skipped when that text is empty.
                    case "customRemark1":
                    case "customRemark2": {// 自定义备注
                        String customerRemark = item.getAttribute();
                        if (!TextUtils.isEmpty(customerRemark)) {
                            commands.addAll(formatter.buildWrappedLines(customerRemark, maxLineLen, false));
                        }
                        break;
                    }
                }
            }
        } else {    // 采购单
            for (WholesalePrintTemplateItem item : footerItems) {
                if (item.getFlag() != 1) {
                    continue;
                }

                switch (item.getItem()) {
                    case "purchaseOriginalAmount": {
                        line = "合计：" + NumberUtils.formatMoney(billData.getOriginalAmount());
                        commands.add(appendLineEnd(line));
                        break;
                    }
                    case "purchaseTotalQuantity": {// 合计数量
                        line = "合计数量：" + NumberUtils.formatMoney(billData.calTotalQuantity());
                        commands.add(appendLineEnd(line));
                        break;
                    }
                    case "payableAmount": {// 应付金额
                        line = "应付金额：" + NumberUtils.formatMoney(billData.getTotalAmount());
                        commands.add(appendLineEnd(line));
                        break;
                    }
                    case "payableAmountCapital": {// 应付金额大写
                        line = "应付金额大写：" + ReceiptUtil.toChineseAmount(billData.getTotalAmount());
                        commands.add(appendLineEnd(line));
                        break;
                    }
                    case "realPayAmount": {// 实付金额
                        line = "实付金额：" + NumberUtils.formatMoney(billData.getReceivedAmount());
                        commands.add(appendLineEnd(line));
                        break;
                    }
                    case "purchaseDebtAmount": {// 本单欠款
                        // Debt of this bill alone, read from the bill data, unlike totalDebtAmount
                        // below which reads the supplier's running total.
                        line = "本单欠款：" + NumberUtils.formatMoney(billData.getDebtAmount());
                        commands.add(appendLineEnd(line));
                        break;
                    }
                    case "totalDebtAmount": {// 总欠款
                        line = "总欠款：" + NumberUtils.formatMoney(customer.getDebtMoney());
                        commands.add(appendLineEnd(line));
                        break;
                    }
                    case "purchaseOrderRemark": {// 订单备注
                        line = "订单备注：" + (billData.getComment() == null ? "" : billData.getComment());
                        commands.add(appendLineEnd(line));
                        break;
                    }
                    case "agentSignature": {// 经办人签字
                        line = "经办人签字：____________________________";
                        commands.add(appendLineEnd(line));
                        break;
                    }
                }
            }
        }
        // Two empty lines end the output, leaving space after the last printed line.
        commands.add(printer.lineEndText);
        commands.add(printer.lineEndText);
    }
}
