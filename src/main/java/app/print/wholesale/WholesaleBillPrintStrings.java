/*
 * Renders a wholesale sales or purchase bill as a stream of printer commands and text. The
 * constructor reads the bill and loads its template and paper settings. toPrintStrings, once given
 * a Printer, creates the layout helper and drives layoutPages. layoutPages builds title, header,
 * table and footer lines through the build methods, which emit only template items whose flag is
 * 1. It then prints them as one continuous table or, when any paging option is on, splits them
 * into pages by an estimated height. Template type 0 selects the sales wording and fields, and any
 * other type selects the purchase set.
 */
package app.print.wholesale;

import app.common.util.ImageMoneyUtils;
import app.common.util.WholesalePrintLayout;
import app.common.util.WholesalePrintManager;
import app.data.dao.CashierDao;
import app.log.Logger;
import app.util.DateUtil;
import app.util.NumberUtils;

import cn.valririo.www.app.RamState;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkUser;
import cn.valririo.www.vo.WholesaleBillPrintData;
import cn.valririo.www.vo.WholesaleCustomer;
import cn.valririo.www.vo.WholesalePrintPaperPage;
import cn.valririo.www.vo.WholesalePrintTemplate;
import cn.valririo.www.vo.WholesalePrintTemplateItem;
import cn.valririo.www.vo.WholesaleProductOrderItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class WholesaleBillPrintStrings extends ReceiptPrinterBase {
    /**
     * Created in toPrintStrings from the printer, so every build method and layoutPages depend on
     * toPrintStrings having run first.
     */
    private WholesalePrintLayout tableHelper;
    /**
     * Template items for the header, the table columns and the footer, loaded in initTemplate;
     * only items whose flag is 1 produce output.
     */
    private List<WholesalePrintTemplateItem> headerItems;
    private List<WholesalePrintTemplateItem> bodyItems;
    private List<WholesalePrintTemplateItem> footerItems;
    /**
     * Printer command bytes chosen by paper style in initTemplate and sent once at the start of
     * toPrintStrings, with fontBytesAlt going out first.
     */
    private byte[] fontBytes;
    private byte[] fontBytesAlt;
    /**
     * Printable height for the paper style; layoutPages subtracts its 8.3 buffer from this field
     * and compares running heights against the result.
     */
    private float pageHeight;

    /**
     * True when any of the show-header, show-footer, page-total or page-number settings is 1; it
     * selects the paged path in layoutPages.
     */
    private boolean hasPaging;
    private WholesalePrintPaperPage pageSettings;
    /**
     * Overwritten in initTemplate, where it becomes true only for template type 0, choosing sales
     * wording over purchase wording.
     */
    private boolean isSalesOrder = true;
    private WholesaleBillPrintData bill;
    /**
     * Counterparty of the bill, used for name, phone, address and total debt; the same object
     * supplies the supplier fields on purchase bills.
     */
    private WholesaleCustomer customer;
    private List<WholesaleProductOrderItem> orderItems;

    /**
     * Bill, customer and items are captured before initTemplate runs, because initTemplate reads
     * the bill's template type; nothing is printed until toPrintStrings.
     */
    WholesaleBillPrintStrings(WholesaleBillPrintData billPrintData) {
        bill = billPrintData;
        customer = bill.getWholesaleCustomer();
        orderItems = bill.getProductOrderItems();
        initTemplate();
    }


    /**
     * Lays out one table row per order item, numbering rows from 1. Each item's list may hold
     * several wrapped lines, and its size drives the 6.62 height per line that paging uses.
     */
    private List<List<String>> buildBodyLines(List<Integer> headerLen) {

        List<List<String>> bodyLines = new ArrayList<>();

        for (int index = 0; index < orderItems.size(); index++) {
            WholesaleProductOrderItem item = orderItems.get(index);
            List<String> texts = buildRowCells(bodyItems, index + 1, item);
            List<String> lines = tableHelper.layoutTable(texts, headerLen);
            bodyLines.add(lines);
        }

        return bodyLines;
    }

    private List<String> buildSummaryLines(List<Integer> headerLen) {
        // Row index -1 with no item builds the row placed under the top border; it is built once
        // and reprinted at the head of every page.
        List<String> texts = buildRowCells(bodyItems, -1, null);
        return tableHelper.layoutTable(texts, headerLen);
    }

    /**
     * Collects each enabled footer item into its own slot, so template order never changes print
     * order and a repeated item keeps its last value. The slots are then grouped into two rows,
     * followed by wrapped lines and the signature line.
     */
    private List<String> buildFooterLines() {
        List<String> lines = new ArrayList<>();
        if (isSalesOrder) {
            String originalAmountLine = "";
            String originalAmountCapitalLine = "";
            String totalQuantityLine = "";
            String discountAmountLine = "";
            String totalAmountLine = "";
            String receivedAmountLine = "";
            String debtAmountLine = "";
            String orderStaffLine = "";
            String orderRemarkLine = "";
            String customRemark1Line = "";
            String customRemark2Line = "";
            String customerSignatureLine = "";
            for (WholesalePrintTemplateItem footerItem : footerItems) {
                if (footerItem.getFlag() == 1) {
                    switch (footerItem.getItem()) {
                        case "originalAmount":
                            originalAmountLine = "合计：" + NumberUtils.formatDefault(bill.getOriginalAmount());
                            break;
                        case "originalAmountCapital": {
                            originalAmountCapitalLine = "合计金额：" + ImageMoneyUtils.toChineseAmount(bill.getOriginalAmount());
                            break;
                        }
                        case "totalQuantity":
                            totalQuantityLine = "合计数量：" + NumberUtils.formatDefault(bill.calTotalQuantity());
                            break;
                        case "discountAmount":
                            // Discount is original plus shipping minus total, a missing shipping
                            // fee counting as 0: original 100, shipping 10, total 95 prints 15.
                            // Falls back to 0 when original or total is null.
                            if (bill.getOriginalAmount() != null && bill.getTotalAmount() != null) {
                                BigDecimal shippingFee = BigDecimal.ZERO;
                                if (bill.getShippingFee() != null) {
                                    shippingFee = bill.getShippingFee();
                                }

                                discountAmountLine = "优惠金额：" + NumberUtils.formatDefault(bill.getOriginalAmount().add(shippingFee).subtract(bill.getTotalAmount()));
                            } else {
                                discountAmountLine = "优惠金额：0";
                            }

                            break;
                        case "totalAmount":
                            totalAmountLine = "应收金额：" + NumberUtils.formatDefault(bill.getTotalAmount());
                            break;
                        case "receivedAmount":
                            receivedAmountLine = "实收金额：" + NumberUtils.formatDefault(bill.getReceivedAmount());
                            break;
                        case "debtAmount":
                            // Total debt comes from the customer record, not from the bill.
                            debtAmountLine = "总欠款：" + NumberUtils.formatDefault(customer.getDebtMoney());
                            break;
                        case "orderStaff": {
                            // Looks up the cashier by the bill's job number and prints the first
                            // match's name, falling back to the job number itself when no cashier
                            // matches.
                            List<SdkCashier> sdkCashiers = CashierDao.getInstance().query("jobNumber=?", new String[]{bill.getJobNumber()});
                            if (sdkCashiers.size() > 0) {
                                orderStaffLine = "开单员：" + sdkCashiers.get(0).getName();
                            } else {
                                orderStaffLine = "开单员：" + bill.getJobNumber();
                            }

                            break;
                        }
                        case "orderRemark":
                            // A null comment prints the label alone.
                            orderRemarkLine = "订单备注：" + (bill.getComment() == null ? "" : bill.getComment());
                            break;
                        case "customRemark1":
                            // Custom remarks print the template item's attribute text as is, with
                            // no label.
                            customRemark1Line = footerItem.getAttribute();
                            break;
                        case "customRemark2":
                            customRemark2Line = footerItem.getAttribute();
                            break;
                        case "customerSignature":
                            customerSignatureLine = "客户签名：____________________________";
                            break;
                        default:
                            break;
                    }
                }
            }

            // 合计 合计金额 优惠金额 应收金额
            List<String> items = new ArrayList<>();
            if (!originalAmountLine.isEmpty()) {
                items.add(originalAmountLine);
            }

            if (!originalAmountCapitalLine.isEmpty()) {
                items.add(originalAmountCapitalLine);
            }

            if (!discountAmountLine.isEmpty()) {
                items.add(discountAmountLine);
            }

            if (!totalAmountLine.isEmpty()) {
                items.add(totalAmountLine);
            }
            // Each row goes through layoutRow even when all of its slots are empty.
            lines.addAll(tableHelper.layoutRow(items));

            // The list is cleared and reused for the second row: quantity, received, total debt
            // and staff, in that fixed order.
            items.clear();
            if (!totalQuantityLine.isEmpty()) {
                items.add(totalQuantityLine);
            }

            if (!receivedAmountLine.isEmpty()) {
                items.add(receivedAmountLine);
            }

            if (!debtAmountLine.isEmpty()) {
                items.add(debtAmountLine);
            }

            if (!orderStaffLine.isEmpty()) {
                items.add(orderStaffLine);
            }

            lines.addAll(tableHelper.layoutRow(items));

            if (!orderRemarkLine.isEmpty()) {
                // The order remark wraps at printer.maxLineLen instead of sharing a row, so a long
                // comment continues on the following lines.
                lines.addAll(tableHelper.wrapText(orderRemarkLine, printer.maxLineLen, false));
            }

            if (!customRemark1Line.isEmpty() || !customRemark2Line.isEmpty()) {
                // Both custom remarks share one wrapped line, six spaces apart; if one is unset,
                // the other still prints along with the spaces.
                lines.addAll(tableHelper.wrapText(customRemark1Line + "      " + customRemark2Line, printer.maxLineLen, false));
            }

            if (!customerSignatureLine.isEmpty()) {
                lines.add(customerSignatureLine);
            }
        } else {
            // Purchase bills use their own item keys. Payable maps to the bill's total amount and
            // real pay maps to its received amount.
            String originalAmountLine = "";
            String totalQuantityLine = "";
            String payableAmountLine = "";
            String payableAmountCapitalLine = "";
            String realPayAmountLine = "";
            String purchaseDebtAmountLine = "";
            String totalDebtAmountLine = "";
            String purchaseOrderRemarkLine = "";
            String agentSignatureLine = "";
            for (WholesalePrintTemplateItem footerItem : footerItems) {
                if (footerItem.getFlag() == 1) {
                    switch (footerItem.getItem()) {
                        case "purchaseOriginalAmount":
                            originalAmountLine = "合计：" + NumberUtils.formatDefault(bill.getOriginalAmount());
                            break;
                        case "purchaseTotalQuantity":
                            totalQuantityLine = "合计数量：" + NumberUtils.formatDefault(bill.calTotalQuantity());
                            break;
                        case "payableAmount":
                            payableAmountLine = "应付金额：" + NumberUtils.formatDefault(bill.getTotalAmount());
                            break;
                        case "payableAmountCapital":
                            payableAmountCapitalLine = "应付金额大写：" + ImageMoneyUtils.toChineseAmount(bill.getTotalAmount());
                            break;

                        case "realPayAmount":
                            realPayAmountLine = "实付金额：" + NumberUtils.formatDefault(bill.getReceivedAmount());
                            break;
                        case "purchaseDebtAmount":
                            // Only the purchase footer shows this bill's own debt beside the
                            // counterparty's total debt.
                            purchaseDebtAmountLine = "本单欠款：" + NumberUtils.formatDefault(bill.getDebtAmount());
                            break;
                        case "totalDebtAmount":
                            totalDebtAmountLine = "总欠款：" + NumberUtils.formatDefault(customer.getDebtMoney());
                            break;
                        case "purchaseOrderRemark":
                            purchaseOrderRemarkLine = "订单备注：" + (bill.getComment() == null ? "" : bill.getComment());
                            break;
                        case "agentSignature":
                            agentSignatureLine = "经办人签字：____________________________";
                            break;
                        default:
                            break;
                    }
                }
            }

            // 合计、合计数量、应付金额、应付金额大写
            List<String> items = new ArrayList<>();
            if (!originalAmountLine.isEmpty()) {
                items.add(originalAmountLine);
            }

            if (!totalQuantityLine.isEmpty()) {
                items.add(totalQuantityLine);
            }

            if (!payableAmountLine.isEmpty()) {
                items.add(payableAmountLine);
            }

            if (!payableAmountCapitalLine.isEmpty()) {
                items.add(payableAmountCapitalLine);
            }

            lines.addAll(tableHelper.layoutRow(items));

            items.clear();
            if (!realPayAmountLine.isEmpty()) {
                items.add(realPayAmountLine);
            }

            if (!purchaseDebtAmountLine.isEmpty()) {
                items.add(purchaseDebtAmountLine);
            }

            if (!totalDebtAmountLine.isEmpty()) {
                items.add(totalDebtAmountLine);
            }

            lines.addAll(tableHelper.layoutRow(items));
            items.clear();

            if (!purchaseOrderRemarkLine.isEmpty() || !agentSignatureLine.isEmpty()) {
                // Remark and signature share one line through layoutPair, rather than the remark
                // being wrapped as it is in the sales footer.
                lines.addAll(tableHelper.layoutPair(purchaseOrderRemarkLine, agentSignatureLine));
            }

        }

        return lines;
    }

    /**
     * Builds header lines the same way as the footer: fixed slots are filled from enabled items
     * and then emitted in a fixed order, and a missing address or remark prints as a bare label.
     */
    private List<String> buildHeaderLines() {
        List<String> lines = new ArrayList<>();

        if (isSalesOrder) {
            String orderNoLine = "";
            String customerNameLine = "";
            String customerTelLine = "";
            String customerAddressLine = "";
            String customerRemarkLine = "";
            String orderTimeLine = "";
            String printTimeLine = "";
            String customRemarkLine = "";
            for (WholesalePrintTemplateItem headerItem : headerItems) {
                if (headerItem.getFlag() == 1) {
                    switch (headerItem.getItem()) {
                        case "orderNo":
                            orderNoLine = "订单号：" + bill.getSn();
                            break;
                        case "customerName":
                            customerNameLine = "客户名称：" + customer.getName();
                            break;
                        case "customerTel":
                            customerTelLine = "客户电话：" + customer.getTel();
                            break;
                        case "customerAddress":
                            if (customer.getAddress() != null) {
                                customerAddressLine = "客户地址：" + customer.getAddress();
                            } else {
                                customerAddressLine = "客户地址：";
                            }
                            break;
                        case "customerRemark":
                            if (customer.getRemarks() != null) {
                                customerRemarkLine = "客户备注：" + customer.getRemarks();
                            } else {
                                customerRemarkLine = "客户备注：";
                            }
                            break;
                        case "orderTime":
                            orderTimeLine = "下单时间：" + bill.getDateTime();
                            break;
                        case "printTime":
                            printTimeLine = "打印时间：" + DateUtil.getCurrentDateTime();
                            break;
                        case "customRemark":
                            customRemarkLine = headerItem.getAttribute();
                            break;
                        default:
                            break;
                    }
                }
            }

            if (!customerNameLine.isEmpty() || !customerTelLine.isEmpty() || !orderNoLine.isEmpty()) {
                // Name and phone share the left two thirds of the line and the order number takes
                // the last third; at a line length of 106 that is 70 and 35 by integer division.
                lines.addAll(tableHelper.layoutTwoColumns(customerNameLine + "      " + customerTelLine, orderNoLine, printer.maxLineLen * 2 / 3, printer.maxLineLen / 3));
            }

            if (!customerAddressLine.isEmpty()) {
                // Added without the layout helper, so the printer's newline string is appended by
                // hand.
                lines.add(customerAddressLine + printer.newlineString);
            }

            if (!customerRemarkLine.isEmpty() || !customRemarkLine.isEmpty()) {
                lines.addAll(tableHelper.layoutPair(customerRemarkLine, customRemarkLine));
            }

            if (!orderTimeLine.isEmpty() || !printTimeLine.isEmpty()) {
                // Order time and print time split the line in halves, 53 each at a length of 106.
                lines.addAll(tableHelper.layoutTwoColumns(orderTimeLine, printTimeLine, printer.maxLineLen / 2, printer.maxLineLen / 2));
            }
        } else {
            String orderNoLine = "";
            String supplierNameLine = "";
            String supplierTelLine = "";
            String supplierAddressLine = "";
            String originatorLine = "";
            String purchaseTimeLine = "";
            String printTimeLine = "";
            for (WholesalePrintTemplateItem headerItem : headerItems) {
                if (headerItem.getFlag() == 1) {
                    switch (headerItem.getItem()) {
                        case "purchaseOrderNo":
                            orderNoLine = "订单号：" + bill.getSn();
                            break;
                        case "supplierName":
                            supplierNameLine = "供应商：" + customer.getName();
                            break;
                        case "supplierTel":
                            supplierTelLine = "供应商电话：" + customer.getTel();
                            break;
                        case "supplierAddress":
                            if (customer.getAddress() != null) {
                                supplierAddressLine = "供应商地址：" + customer.getAddress();
                            } else {
                                supplierAddressLine = "供应商地址：";
                            }
                            break;
                        case "storageWareHouse":
                            break;
                        case "originator":
                            // The purchase header prints the raw job number, with no cashier
                            // lookup as in the sales footer.
                            originatorLine = "制单人：" + bill.getJobNumber();
                            break;
                        case "purchaseTime":
                            purchaseTimeLine = "制单时间：" + bill.getDateTime();
                            break;
                        case "purchasePrintTime":
                            printTimeLine = "打印时间：" + DateUtil.getCurrentDateTime();
                            break;
                        default:
                            break;
                    }
                }
            }

            if (!supplierNameLine.isEmpty() || !supplierTelLine.isEmpty() || !orderNoLine.isEmpty()) {
                lines.addAll(tableHelper.layoutTwoColumns(supplierNameLine + "      " + supplierTelLine, orderNoLine, printer.maxLineLen * 2 / 3, printer.maxLineLen / 3));
            }


            if (!supplierAddressLine.isEmpty()) {
                lines.add(supplierAddressLine + printer.newlineString);
            }

            if (!originatorLine.isEmpty() || !purchaseTimeLine.isEmpty() || !printTimeLine.isEmpty()) {
                lines.addAll(tableHelper.layoutThreeColumns(originatorLine, purchaseTimeLine, printTimeLine));
            }
        }

        return lines;
    }

    /**
     * Title is the logged-in user's company name followed by the sales or purchase title; with no
     * user in RamState, the company part is empty.
     */
    private List<String> buildTitleLines() {
        List<String> lines = new ArrayList<>();
        String companyName = "";
        String title = "";

        SdkUser user = RamState.user;
        if (user != null) {
            companyName = user.getCompany();
        }

        if (isSalesOrder) {
            title = "销售单";
        } else {
            title = "采购单";
        }

        lines.addAll(tableHelper.layoutTitle(companyName + title));

        return lines;
    }


    /**
     * 计算面单的模板相关的信息
     */
    private void initTemplate() {
        // Reads the page block of the paper setting, where any one of the four flags set to 1
        // turns on the paged layout.
        pageSettings = WholesalePrintManager.instance.loadPaperSetting().getPage();
        hasPaging = pageSettings.getShowHeader() == 1
                || pageSettings.getShowFooter() == 1
                || pageSettings.getPageCalc() == 1
                || pageSettings.getPageNum() == 1;

        WholesalePrintTemplate wholesalePrintTemplate = WholesalePrintManager.instance.loadTemplate(bill.getTemplateType());
        // The template is loaded by the bill's type, and only type 0 counts as a sales order.
        isSalesOrder = bill.getTemplateType() == 0;
        headerItems = wholesalePrintTemplate.getHeaderList();
        bodyItems = wholesalePrintTemplate.getBodyList();
        footerItems = wholesalePrintTemplate.getFooterList();

        // Paper style sets the font commands and the page height, where 140 and 93.33 are a half
        // and a third of 280. Any other style leaves both byte arrays null and pageHeight at 0.
        switch (wholesalePrintTemplate.getPaperStyle()) {
            case "1":
                fontBytes = EscPosCommands.CMD_SET_WIDTH;
                fontBytesAlt = EscPosCommands.CMD_ALIGN_CENTER;
                pageHeight = 280;
                break;
            case "2":
                fontBytes = EscPosCommands.CMD_SET_SPACING;
                fontBytesAlt = EscPosCommands.CMD_ALIGN_CENTER;
                pageHeight = 140;
                break;
            case "3":
                fontBytes = EscPosCommands.CMD_SET_SPACING_ALT;
                fontBytesAlt = EscPosCommands.CMD_ALIGN_LEFT;
                pageHeight = 93.3333333f;
                break;
            default:
                break;
        }

        // Line length is 106 for every paper style.
        setMaxLineLen(106);

    }

    /**
     * Builds every block of lines up front, so column widths, borders and footer size are known
     * before printing starts. It then prints either one continuous table or, with hasPaging, pages
     * sized by estimated height: 4.15 per header or footer line and 6.62 per table line.
     */
    private void layoutPages() {
        List<String> titleLines = buildTitleLines();
        List<String> headerLines = buildHeaderLines();
        List<Integer> headerLens = calculateColumnWidths(bodyItems);

        List<String> summaryLines = buildSummaryLines(headerLens);
        List<List<String>> bodyLines = buildBodyLines(headerLens);
        List<String> footerLines = buildFooterLines();

        // All four border and blank rows are built from the same headerLens as the table rows.
        String topBorder = tableHelper.buildTopBorder(headerLens);
        String blankRow = tableHelper.buildBlankRow(headerLens);
        String middleBorder = tableHelper.buildMiddleBorder(headerLens);
        String bottomBorder = tableHelper.buildBottomBorder(headerLens);

        if (hasPaging) {

            float pageInitialHeightOffset = 8.3f;// 页面高度缓冲
            float headerHeight = headerLines.size() * 4.15f;
            float footerHeight = footerLines.size() * 4.15f;
            // The buffer is taken off the field itself, so this.pageHeight now holds the usable
            // height, while the local pageHeight declared below tracks the running total.
            pageHeight -= pageInitialHeightOffset;
            // A hidden footer reserves no height.
            footerHeight = pageSettings.getShowFooter() == 0 ? 0 : footerHeight;
            float pageNumHeight = pageSettings.getPageNum() == 1 ? 4.15f : 0f;
            float pageCalcHeight = pageSettings.getPageCalc() == 1 ? 6.62f : 0f;
            // One table line is always reserved for the row reprinted under each top border.
            float pageSummaryHeight = 6.62f;

            //表格标题栏
            printLinesWithSpacing(titleLines, true);
            // The first page always prints title and header, whatever showHeader says.
            printLines(headerLines);

            printBytes(EscPosCommands.CMD_ALIGN_RIGHT);
            printBytes(EscPosCommands.CMD_BOLD_ON);
            printBytes(EscPosCommands.CMD_RESET_POSITION);
            printBytes(EscPosCommands.CMD_SET_CODEPAGE);
            printText(topBorder + "\n");
            // The row from buildSummaryLines prints right under the top border, before any item.
            printColumns(blankRow, summaryLines);

            // Height used on the first page before any item. For style 2 with 5 header lines, 4
            // footer lines, page number and page totals, that is 8.3 + 20.75 + 16.6 + 4.15 + 6.62
            // + 6.62 = 63.04 against a usable 131.7. Ten one-line items fit (129.24), and the
            // eleventh (135.86) opens page 2.
            float pageHeight = pageInitialHeightOffset + headerHeight + footerHeight + pageNumHeight + pageCalcHeight + pageSummaryHeight;

            Logger.printConcatenated("====================pageInitialHeight ==", pageHeight);


            // 不打印页头时，后续页不计页头高度和缓冲
            float pageTopOffset = pageSettings.getShowHeader() == 0 ? 0 : pageInitialHeightOffset;
            // Later pages reserve header height only when the header is reprinted, whereas the
            // first page always counted it.
            float pageHead = pageSettings.getShowHeader() == 0 ? 0 : headerHeight;

            float pageTail = pageHeight;

            // This first pass only counts pages so the page number can print as current over
            // total; it must follow the same height rules as the printing loop below.
            int pageIndex = 1;

            for (int i = 0; i < bodyLines.size(); i++) {
                List<String> list = bodyLines.get(i);
                // Each wrapped line of an item counts 6.62.
                float itemHeight = 6.62f * list.size();

                pageTail += itemHeight;
                // An item that overflows starts the next page, so the new total holds the fixed
                // reserve plus that item.
                if (pageTail > this.pageHeight) {
                    pageTail = pageTopOffset
                            + pageHead + footerHeight + pageNumHeight + pageCalcHeight
                            + pageSummaryHeight + itemHeight;
                    pageIndex++;
                }

            }

            // Running quantity and amount for the current page, passed to buildRowCells as row -2
            // to build the per-page total row.
            BigDecimal summaryPart1 = BigDecimal.ZERO;
            BigDecimal summaryPart2 = BigDecimal.ZERO;
            int partIndex = 1;


            for (int i = 0; i < bodyLines.size(); i++) {
                List<String> list = bodyLines.get(i);
                float itemHeight = 6.62f * list.size();

                pageHeight += itemHeight;
                // When this item does not fit, the current page is closed first and the item is
                // printed on the next one.
                if (pageHeight > this.pageHeight) {

                    // Per-page totals are printed and reset before the current item is added, so
                    // they cover only the items already on this page.
                    if (pageSettings.getPageCalc() == 1) {
                        WholesaleProductOrderItem productOrderItem = new WholesaleProductOrderItem();
                        productOrderItem.setProductQuantity(summaryPart1);
                        productOrderItem.setProductTotalAmount(summaryPart2);
                        List<String> texts = buildRowCells(bodyItems, -2, productOrderItem);
                        List<String> pageSummary = tableHelper.layoutTable(texts, headerLens);
                        printText(middleBorder + "\n");
                        printColumns(blankRow, pageSummary);

                        summaryPart1 = BigDecimal.ZERO;
                        summaryPart2 = BigDecimal.ZERO;
                    }

                    printText(bottomBorder + "\n");
                    printBytes(EscPosCommands.CMD_LINE_FEED);
                    // Intermediate pages print the footer only when showFooter is 1, while the
                    // last page prints it regardless.
                    if (pageSettings.getShowFooter() == 1 && footerLines.size() > 0) {
                        printLines(footerLines);
                        printBytes(printer.newlineBytes);
                    }

                    if (pageSettings.getPageNum() == 1) {

                        // partIndex is the current page and pageIndex the total from the counting
                        // pass.
                        List<String> partNumText = tableHelper.formatLine("第 " + partIndex + " / " + pageIndex + " 页");
                        printText(partNumText.get(0));
                        partIndex++;

                    }

                    printBytes(printer.newlineBytes);
                    printBytes(EscPosCommands.CMD_END);
                    printBytes(EscPosCommands.CMD_FORM_FEED);

                    Logger.printConcatenated("================================iiii===================", i);

                    // Title and header repeat only if showHeader is 1, matching the zero header
                    // reserve used otherwise.
                    if (pageSettings.getShowHeader() == 1) {
                        printLinesWithSpacing(titleLines, true);
                        printBytes(printer.newlineBytes);
                        printLines(headerLines);
                    }

                    printBytes(EscPosCommands.CMD_ALIGN_RIGHT);
                    printBytes(EscPosCommands.CMD_BOLD_ON);
                    printBytes(EscPosCommands.CMD_RESET_POSITION);
                    printBytes(EscPosCommands.CMD_SET_CODEPAGE);
                    printText(topBorder + "\n");
                    printColumns(blankRow, summaryLines);

                    printText(middleBorder + "\n");

                    // The overflowing item is the first on the new page, so its values start the
                    // new page's totals.
                    WholesaleProductOrderItem item = orderItems.get(i);
                    summaryPart1 = summaryPart1.add(item.getProductQuantity());
                    summaryPart2 = summaryPart2.add(item.getProductTotalAmount());

                    printColumns(blankRow, list);

                    // Restarts the running height with the same reserve the counting pass used.
                    pageHeight = pageTopOffset + pageHead + footerHeight + pageNumHeight + pageCalcHeight + pageSummaryHeight + itemHeight;

                } else {
                    printText(middleBorder + "\n");

                    WholesaleProductOrderItem item = orderItems.get(i);
                    summaryPart1 = summaryPart1.add(item.getProductQuantity());
                    summaryPart2 = summaryPart2.add(item.getProductTotalAmount());

                    printColumns(blankRow, list);
                }
            }

            // Totals for the last page, which never reaches the overflow branch.
            if (pageSettings.getPageCalc() == 1) {
                WholesaleProductOrderItem productOrderItem = new WholesaleProductOrderItem();
                productOrderItem.setProductQuantity(summaryPart1);
                productOrderItem.setProductTotalAmount(summaryPart2);
                List<String> texts = buildRowCells(bodyItems, -2, productOrderItem);
                List<String> pageSummary = tableHelper.layoutTable(texts, headerLens);
                printText(middleBorder + "\n");
                printColumns(blankRow, pageSummary);
            }

            printText(bottomBorder + "\n");
            printBytes(EscPosCommands.CMD_LINE_FEED);
            printLines(footerLines);
            printBytes(printer.newlineBytes);

            if (pageSettings.getPageNum() == 1) {

                List<String> partNumText = tableHelper.formatLine("第 " + partIndex + " / " + pageIndex + " 页");
                printText(partNumText.get(0));

            }

            printBytes(printer.newlineBytes);
            printBytes(EscPosCommands.CMD_END);
            printBytes(EscPosCommands.CMD_FORM_FEED);

            return;
        }

        //表格标题栏
        printLinesWithSpacing(titleLines, true);
        // Unlike the paged path, a newline separates the title from the header here.
        printBytes(printer.newlineBytes);
        printLines(headerLines);

        printBytes(EscPosCommands.CMD_ALIGN_RIGHT);
        printBytes(EscPosCommands.CMD_BOLD_ON);
        printBytes(EscPosCommands.CMD_RESET_POSITION);
        printBytes(EscPosCommands.CMD_SET_CODEPAGE);
        printText(topBorder + "\n");
        printColumns(blankRow, summaryLines);

        //商品展示
        for (int i = 0; i < bodyLines.size(); i++) {
            // Every item row is preceded by a middle border; no height is tracked, so the table
            // runs on as one page.
            printText(middleBorder + "\n");
            printColumns(blankRow, bodyLines.get(i));
        }

        printText(bottomBorder + "\n");
        printBytes(EscPosCommands.CMD_LINE_FEED);
        printLines(footerLines);
        printBytes(printer.newlineBytes);
        printBytes(EscPosCommands.CMD_END);
        printBytes(EscPosCommands.CMD_FORM_FEED);
    }

    /**
     * Prints each line after sep and a reset-position command; layoutPages passes the blank row as
     * sep for every table line.
     */
    private void printColumns(String sep, List<String> columns) {
        for (String text : columns) {
            printText(sep);
            printBytes(EscPosCommands.CMD_RESET_POSITION);
            printText(text);
        }
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        // printer and tableHelper must be set before layoutPages, since the build methods read
        // both.
        this.printer = printer;

        printer.setMaxLineLen(maxLineLen);
        this.out = printer.openOutputStream();
        this.tableHelper = new WholesalePrintLayout(printer);

        // Setup commands go out in this order before any content, followed by the style's font
        // commands from initTemplate.
        printBytes(EscPosCommands.CMD_INIT);
        printBytes(EscPosCommands.CMD_END);
        printBytes(EscPosCommands.CMD_CUT);
        printBytes(fontBytesAlt);
        printBytes(fontBytes);


        layoutPages();

        // Buffered output is flushed, then one more init command is sent after the bill.
        flushBuffer();
        printBytes(EscPosCommands.CMD_INIT);

        return null;
    }


}
