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

/**
 * Renders a wholesale sales or purchase bill as printer bytes written straight to the printer's
 * output stream. Template and paper settings load in the constructor; every layout method needs
 * toPrintStrings to have set printer and tableHelper first.
 */
public class WholesaleBillPrintStrings extends ReceiptPrinterBase {
    private WholesalePrintLayout tableHelper;
    private List<WholesalePrintTemplateItem> headerItems;
    private List<WholesalePrintTemplateItem> bodyItems;
    private List<WholesalePrintTemplateItem> footerItems;
    private byte[] fontBytes;
    private byte[] fontBytesAlt;
    private float pageHeight;

    private boolean hasPaging;
    private WholesalePrintPaperPage pageSettings;
    private boolean isSalesOrder = true;
    private WholesaleBillPrintData bill;
    private WholesaleCustomer customer;
    private List<WholesaleProductOrderItem> orderItems;

    WholesaleBillPrintStrings(WholesaleBillPrintData billPrintData) {
        bill = billPrintData;
        customer = bill.getWholesaleCustomer();
        orderItems = bill.getProductOrderItems();
        initTemplate();
    }


    /**
     * Returns one entry per order item, in order, each holding that item's wrapped table lines;
     * layoutPages relies on index i here matching orderItems.get(i). Row numbers start at 1.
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

    /**
     * Built from row index -1 with no item; printed right under the top border of every page's
     * table, ahead of the body rows.
     */
    private List<String> buildSummaryLines(List<Integer> headerLen) {
        List<String> texts = buildRowCells(bodyItems, -1, null);
        return tableHelper.layoutTable(texts, headerLen);
    }

    /**
     * Each enabled template key fills a fixed slot, so print order is set here, not by template
     * order; a key repeated in the template keeps its last value. Empty slots are dropped from
     * their row.
     */
    private List<String> buildFooterLines() {
        List<String> lines = new ArrayList<>();
        if (isSalesOrder) {
            String item1 = "";
            String item2 = "";
            String item3 = "";
            String item4 = "";
            String item5 = "";
            String item6 = "";
            String item7 = "";
            String item8 = "";
            String item9 = "";
            String item10 = "";
            String item11 = "";
            String item12 = "";
            for (WholesalePrintTemplateItem footerItem : footerItems) {
                if (footerItem.getFlag() == 1) {
                    switch (footerItem.getItem()) {
                        case "originalAmount":
                            item1 = "合计：" + NumberUtils.formatDefault(bill.getOriginalAmount());
                            break;
                        case "originalAmountCapital": {
                            item2 = "合计金额：" + ImageMoneyUtils.toChineseAmount(bill.getOriginalAmount());
                            break;
                        }
                        case "totalQuantity":
                            item3 = "合计数量：" + NumberUtils.formatDefault(bill.calTotalQuantity());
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

                                item4 = "优惠金额：" + NumberUtils.formatDefault(bill.getOriginalAmount().add(shippingFee).subtract(bill.getTotalAmount()));
                            } else {
                                item4 = "优惠金额：0";
                            }

                            break;
                        case "totalAmount":
                            item5 = "应收金额：" + NumberUtils.formatDefault(bill.getTotalAmount());
                            break;
                        case "receivedAmount":
                            item6 = "实收金额：" + NumberUtils.formatDefault(bill.getReceivedAmount());
                            break;
                        case "debtAmount":
                            item7 = "总欠款：" + NumberUtils.formatDefault(customer.getDebtMoney());
                            break;
                        case "orderStaff": {
                            // Shows the stored cashier's name for this job number if one exists,
                            // otherwise the raw job number.
                            List<SdkCashier> sdkCashiers = CashierDao.getInstance().query("jobNumber=?", new String[]{bill.getJobNumber()});
                            if (sdkCashiers.size() > 0) {
                                item8 = "开单员：" + sdkCashiers.get(0).getName();
                            } else {
                                item8 = "开单员：" + bill.getJobNumber();
                            }

                            break;
                        }
                        case "orderRemark":
                            item9 = "订单备注：" + (bill.getComment() == null ? "" : bill.getComment());
                            break;
                        case "customRemark1":
                            item10 = footerItem.getAttribute();
                            break;
                        case "customRemark2":
                            item11 = footerItem.getAttribute();
                            break;
                        case "customerSignature":
                            item12 = "客户签名：____________________________";
                            break;
                        default:
                            break;
                    }
                }
            }

            // 合计 合计金额 优惠金额 应收金额
            List<String> items = new ArrayList<>();
            if (!item1.isEmpty()) {
                items.add(item1);
            }

            if (!item2.isEmpty()) {
                items.add(item2);
            }

            if (!item4.isEmpty()) {
                items.add(item4);
            }

            if (!item5.isEmpty()) {
                items.add(item5);
            }
            lines.addAll(tableHelper.layoutRow(items));

            // Second row: quantity, received, total debt and order staff.
            items.clear();
            if (!item3.isEmpty()) {
                items.add(item3);
            }

            if (!item6.isEmpty()) {
                items.add(item6);
            }

            if (!item7.isEmpty()) {
                items.add(item7);
            }

            if (!item8.isEmpty()) {
                items.add(item8);
            }

            lines.addAll(tableHelper.layoutRow(items));

            if (!item9.isEmpty()) {
                lines.addAll(tableHelper.wrapText(item9, printer.maxLineLen, false));
            }

            // The two custom remarks share one wrapped line, six spaces apart, when either is set.
            if (!item10.isEmpty() || !item11.isEmpty()) {
                lines.addAll(tableHelper.wrapText(item10 + "      " + item11, printer.maxLineLen, false));
            }

            if (!item12.isEmpty()) {
                lines.add(item12);
            }
        } else {
            String item1 = "";
            String item2 = "";
            String item3 = "";
            String item4 = "";
            String item5 = "";
            String item6 = "";
            String item7 = "";
            String item8 = "";
            String item9 = "";
            for (WholesalePrintTemplateItem footerItem : footerItems) {
                if (footerItem.getFlag() == 1) {
                    switch (footerItem.getItem()) {
                        case "purchaseOriginalAmount":
                            item1 = "合计：" + NumberUtils.formatDefault(bill.getOriginalAmount());
                            break;
                        case "purchaseTotalQuantity":
                            item2 = "合计数量：" + NumberUtils.formatDefault(bill.calTotalQuantity());
                            break;
                        case "payableAmount":
                            item3 = "应付金额：" + NumberUtils.formatDefault(bill.getTotalAmount());
                            break;
                        case "payableAmountCapital":
                            item4 = "应付金额大写：" + ImageMoneyUtils.toChineseAmount(bill.getTotalAmount());
                            break;

                        case "realPayAmount":
                            item5 = "实付金额：" + NumberUtils.formatDefault(bill.getReceivedAmount());
                            break;
                        case "purchaseDebtAmount":
                            item6 = "本单欠款：" + NumberUtils.formatDefault(bill.getDebtAmount());
                            break;
                        case "totalDebtAmount":
                            item7 = "总欠款：" + NumberUtils.formatDefault(customer.getDebtMoney());
                            break;
                        case "purchaseOrderRemark":
                            // A missing remark prints as an empty value here.
                            item8 = "订单备注：" + (bill.getComment() == null ? "" : bill.getComment());
                            break;
                        case "agentSignature":
                            item9 = "经办人签字：____________________________";
                            break;
                        default:
                            break;
                    }
                }
            }

            // 合计、合计数量、应付金额、应付金额大写
            List<String> items = new ArrayList<>();
            if (!item1.isEmpty()) {
                items.add(item1);
            }

            if (!item2.isEmpty()) {
                items.add(item2);
            }

            if (!item3.isEmpty()) {
                items.add(item3);
            }

            if (!item4.isEmpty()) {
                items.add(item4);
            }

            lines.addAll(tableHelper.layoutRow(items));

            items.clear();
            if (!item5.isEmpty()) {
                items.add(item5);
            }

            if (!item6.isEmpty()) {
                items.add(item6);
            }

            if (!item7.isEmpty()) {
                items.add(item7);
            }

            lines.addAll(tableHelper.layoutRow(items));
            items.clear();

            if (!item8.isEmpty() || !item9.isEmpty()) {
                lines.addAll(tableHelper.layoutPair(item8, item9));
            }

        }

        return lines;
    }

    /**
     * Template order is ignored; each key fills a fixed slot, as in the footer.
     */
    private List<String> buildHeaderLines() {
        List<String> lines = new ArrayList<>();

        if (isSalesOrder) {
            String item1 = "";
            String item2 = "";
            String item3 = "";
            String item4 = "";
            String item5 = "";
            String item6 = "";
            String item7 = "";
            String item8 = "";
            for (WholesalePrintTemplateItem headerItem : headerItems) {
                if (headerItem.getFlag() == 1) {
                    switch (headerItem.getItem()) {
                        case "orderNo":
                            item1 = "订单号：" + bill.getSn();
                            break;
                        case "customerName":
                            item2 = "客户名称：" + customer.getName();
                            break;
                        case "customerTel":
                            item3 = "客户电话：" + customer.getTel();
                            break;
                        case "customerAddress":
                            if (customer.getAddress() != null) {
                                item4 = "客户地址：" + customer.getAddress();
                            } else {
                                item4 = "客户地址：";
                            }
                            break;
                        case "customerRemark":
                            if (customer.getRemarks() != null) {
                                item5 = "客户备注：" + customer.getRemarks();
                            } else {
                                item5 = "客户备注：";
                            }
                            break;
                        case "orderTime":
                            item6 = "下单时间：" + bill.getDateTime();
                            break;
                        case "printTime":
                            item7 = "打印时间：" + DateUtil.getCurrentDateTime();
                            break;
                        case "customRemark":
                            item8 = headerItem.getAttribute();
                            break;
                        default:
                            break;
                    }
                }
            }

            // Name and phone take the left two thirds, order number the right third; at a line
            // length of 106 that is 70 and 35 columns, integer division dropping the remainder.
            if (!item2.isEmpty() || !item3.isEmpty() || !item1.isEmpty()) {
                lines.addAll(tableHelper.layoutTwoColumns(item2 + "      " + item3, item1, printer.maxLineLen * 2 / 3, printer.maxLineLen / 3));
            }

            if (!item4.isEmpty()) {
                // The address always gets a full line of its own.
                lines.add(item4 + printer.newlineString);
            }

            if (!item5.isEmpty() || !item8.isEmpty()) {
                lines.addAll(tableHelper.layoutPair(item5, item8));
            }

            if (!item6.isEmpty() || !item7.isEmpty()) {
                // Order time and print time split the line in halves, 53 columns each at a line
                // length of 106.
                lines.addAll(tableHelper.layoutTwoColumns(item6, item7, printer.maxLineLen / 2, printer.maxLineLen / 2));
            }
        } else {
            String item1 = "";
            String item2 = "";
            String item3 = "";
            String item4 = "";
            String item5 = "";
            String item6 = "";
            String item7 = "";
            for (WholesalePrintTemplateItem headerItem : headerItems) {
                if (headerItem.getFlag() == 1) {
                    switch (headerItem.getItem()) {
                        case "purchaseOrderNo":
                            item1 = "订单号：" + bill.getSn();
                            break;
                        case "supplierName":
                            item2 = "供应商：" + customer.getName();
                            break;
                        case "supplierTel":
                            item3 = "供应商电话：" + customer.getTel();
                            break;
                        case "supplierAddress":
                            if (customer.getAddress() != null) {
                                item4 = "供应商地址：" + customer.getAddress();
                            } else {
                                item4 = "供应商地址：";
                            }
                            break;
                        case "storageWareHouse":
                            break;
                        case "originator":
                            item5 = "制单人：" + bill.getJobNumber();
                            break;
                        case "purchaseTime":
                            item6 = "制单时间：" + bill.getDateTime();
                            break;
                        case "purchasePrintTime":
                            item7 = "打印时间：" + DateUtil.getCurrentDateTime();
                            break;
                        default:
                            break;
                    }
                }
            }

            if (!item2.isEmpty() || !item3.isEmpty() || !item1.isEmpty()) {
                lines.addAll(tableHelper.layoutTwoColumns(item2 + "      " + item3, item1, printer.maxLineLen * 2 / 3, printer.maxLineLen / 3));
            }


            if (!item4.isEmpty()) {
                lines.add(item4 + printer.newlineString);
            }

            if (!item5.isEmpty() || !item6.isEmpty() || !item7.isEmpty()) {
                lines.addAll(tableHelper.layoutThreeColumns(item5, item6, item7));
            }
        }

        return lines;
    }

    /**
     * The company name is prepended only when RamState holds a user; the suffix names the bill
     * kind.
     */
    private List<String> buildTitleLines() {
        List<String> lines = new ArrayList<>();
        String item1 = "";
        String item2 = "";

        SdkUser user = RamState.user;
        if (user != null) {
            item1 = user.getCompany();
        }

        if (isSalesOrder) {
            item2 = "销售单";
        } else {
            item2 = "采购单";
        }

        lines.addAll(tableHelper.layoutTitle(item1 + item2));

        return lines;
    }


    /**
     * 计算面单的模板相关的信息
     */
    private void initTemplate() {
        // Paging runs when any of page header, footer, page totals or page numbers is enabled;
        // otherwise the bill prints as a single form.
        pageSettings = WholesalePrintManager.instance.loadPaperSetting().getPage();
        hasPaging = pageSettings.getShowHeader() == 1
                || pageSettings.getShowFooter() == 1
                || pageSettings.getPageCalc() == 1
                || pageSettings.getPageNum() == 1;

        WholesalePrintTemplate wholesalePrintTemplate = WholesalePrintManager.instance.loadTemplate(bill.getTemplateType());
        // Template type 0 is a sales bill; every other type is handled as a purchase bill.
        isSalesOrder = bill.getTemplateType() == 0;
        headerItems = wholesalePrintTemplate.getHeaderList();
        bodyItems = wholesalePrintTemplate.getBodyList();
        footerItems = wholesalePrintTemplate.getFooterList();

        // Page heights share the unit of the row heights in layoutPages; 140 and 93.33 are a half
        // and a third of 280. An unlisted style leaves both command fields null and pageHeight 0.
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

        // Stored now and pushed to the printer in toPrintStrings, before the layout helper is
        // created.
        setMaxLineLen(106);

    }

    /**
     * Prints title, header, bordered table and footer. With paging on, rows split into pages by
     * accumulated height, each page closed with optional page totals, footer and page number, then
     * a form feed.
     */
    private void layoutPages() {
        List<String> titleLines = buildTitleLines();
        List<String> headerLines = buildHeaderLines();
        List<Integer> headerLens = calculateColumnWidths(bodyItems);

        List<String> summaryLines = buildSummaryLines(headerLens);
        List<List<String>> bodyLines = buildBodyLines(headerLens);
        List<String> footerLines = buildFooterLines();

        String row0 = tableHelper.buildHeaderBorder(headerLens);
        String row1 = tableHelper.buildTopBorderLine(headerLens);
        String row2 = tableHelper.buildMiddleBorder(headerLens);
        String row3 = tableHelper.buildBottomBorder(headerLens);

        if (hasPaging) {

            float pageInitialHeightOffset = 8.3f;// 页面高度缓冲
            // Header and footer lines count 4.15 each, table rows 6.62 per wrapped line.
            float headerHeight = headerLines.size() * 4.15f;
            float footerHeight = footerLines.size() * 4.15f;
            // The field becomes the usable page height less the 8.3 buffer, so this method must
            // run only once per instance. The local pageHeight declared below shadows it and holds
            // the height used so far.
            pageHeight -= pageInitialHeightOffset;
            footerHeight = pageSettings.getShowFooter() == 0 ? 0 : footerHeight;
            float pageNumHeight = pageSettings.getPageNum() == 1 ? 4.15f : 0f;
            float pageCalcHeight = pageSettings.getPageCalc() == 1 ? 6.62f : 0f;
            float pageSummaryHeight = 6.62f;

            //表格标题栏
            printLinesWithSpacing(titleLines, true);
            printLines(headerLines);

            printBytes(EscPosCommands.CMD_ALIGN_RIGHT);
            printBytes(EscPosCommands.CMD_BOLD_ON);
            printBytes(EscPosCommands.CMD_RESET_POSITION);
            printBytes(EscPosCommands.CMD_SET_CODEPAGE);
            printText(row0 + "\n");
            printColumns(row1, summaryLines);

            // Height used on the first page before any row. Example: 3 header lines, 4 footer
            // lines, page numbers and page totals on give 8.3 + 12.45 + 16.6 + 4.15 + 6.62 + 6.62
            // = 54.74; at style 1 the limit is 271.7, leaving room for 32 single-line rows.
            float pageHeight = pageInitialHeightOffset + headerHeight + footerHeight + pageNumHeight + pageCalcHeight + pageSummaryHeight;

            Logger.printConcatenated("====================pageInitialHeight ==", pageHeight);


            // 不打印页头时，后续页不计页头高度和缓冲
            float pageTopOffset = pageSettings.getShowHeader() == 0 ? 0 : pageInitialHeightOffset;
            float pageHead = pageSettings.getShowHeader() == 0 ? 0 : headerHeight;

            float pageTail = pageHeight;

            int pageIndex = 1;

            // This first pass only counts pages so "page x / N" can show the total. It must repeat
            // the second pass's height arithmetic exactly, or the total disagrees with the pages
            // printed.
            for (int i = 0; i < bodyLines.size(); i++) {
                List<String> list = bodyLines.get(i);
                float itemHeight = 6.62f * list.size();

                pageTail += itemHeight;
                if (pageTail > this.pageHeight) {
                    // The row that overflows starts the next page, so the new page's used height
                    // already includes it.
                    pageTail = pageTopOffset
                            + pageHead + footerHeight + pageNumHeight + pageCalcHeight
                            + pageSummaryHeight + itemHeight;
                    pageIndex++;
                }

            }

            BigDecimal summaryPart1 = BigDecimal.ZERO;
            BigDecimal summaryPart2 = BigDecimal.ZERO;
            int partIndex = 1;


            for (int i = 0; i < bodyLines.size(); i++) {
                List<String> list = bodyLines.get(i);
                float itemHeight = 6.62f * list.size();

                pageHeight += itemHeight;
                // Page break before row i: close the current page, then reopen the table on a
                // fresh page and print row i there.
                if (pageHeight > this.pageHeight) {

                    // Page totals cover only the rows printed on this page, then restart from
                    // zero.
                    if (pageSettings.getPageCalc() == 1) {
                        WholesaleProductOrderItem productOrderItem = new WholesaleProductOrderItem();
                        productOrderItem.setProductQuantity(summaryPart1);
                        productOrderItem.setProductTotalAmount(summaryPart2);
                        // Row index -2 with a synthetic item carrying this page's quantity and
                        // amount totals.
                        List<String> texts = buildRowCells(bodyItems, -2, productOrderItem);
                        List<String> pageSummary = tableHelper.layoutTable(texts, headerLens);
                        printText(row2 + "\n");
                        printColumns(row1, pageSummary);

                        summaryPart1 = BigDecimal.ZERO;
                        summaryPart2 = BigDecimal.ZERO;
                    }

                    printText(row3 + "\n");
                    printBytes(EscPosCommands.CMD_LINE_FEED);
                    if (pageSettings.getShowFooter() == 1 && footerLines.size() > 0) {
                        printLines(footerLines);
                        printBytes(printer.newlineBytes);
                    }

                    if (pageSettings.getPageNum() == 1) {

                        List<String> partNumText = tableHelper.formatLine("第 " + partIndex + " / " + pageIndex + " 页");
                        printText(partNumText.get(0));
                        // Page numbers count from 1 and advance only when printed.
                        partIndex++;

                    }

                    printBytes(printer.newlineBytes);
                    printBytes(EscPosCommands.CMD_END);
                    printBytes(EscPosCommands.CMD_FORM_FEED);

                    Logger.printConcatenated("================================iiii===================", i);

                    // With showHeader off, later pages start straight at the table, matching the
                    // zero header height counted for them.
                    if (pageSettings.getShowHeader() == 1) {
                        printLinesWithSpacing(titleLines, true);
                        printBytes(printer.newlineBytes);
                        printLines(headerLines);
                    }

                    // The same command prefix precedes every page's top border, so each table
                    // starts from the same printer state.
                    printBytes(EscPosCommands.CMD_ALIGN_RIGHT);
                    printBytes(EscPosCommands.CMD_BOLD_ON);
                    printBytes(EscPosCommands.CMD_RESET_POSITION);
                    printBytes(EscPosCommands.CMD_SET_CODEPAGE);
                    printText(row0 + "\n");
                    printColumns(row1, summaryLines);

                    printText(row2 + "\n");

                    // Row i counts toward the new page's totals.
                    WholesaleProductOrderItem item = orderItems.get(i);
                    summaryPart1 = summaryPart1.add(item.getProductQuantity());
                    summaryPart2 = summaryPart2.add(item.getProductTotalAmount());

                    printColumns(row1, list);

                    pageHeight = pageTopOffset + pageHead + footerHeight + pageNumHeight + pageCalcHeight + pageSummaryHeight + itemHeight;

                } else {
                    printText(row2 + "\n");

                    WholesaleProductOrderItem item = orderItems.get(i);
                    summaryPart1 = summaryPart1.add(item.getProductQuantity());
                    summaryPart2 = summaryPart2.add(item.getProductTotalAmount());

                    printColumns(row1, list);
                }
            }

            // Totals for the last page, which never reaches the break branch.
            if (pageSettings.getPageCalc() == 1) {
                WholesaleProductOrderItem productOrderItem = new WholesaleProductOrderItem();
                productOrderItem.setProductQuantity(summaryPart1);
                productOrderItem.setProductTotalAmount(summaryPart2);
                List<String> texts = buildRowCells(bodyItems, -2, productOrderItem);
                List<String> pageSummary = tableHelper.layoutTable(texts, headerLens);
                printText(row2 + "\n");
                printColumns(row1, pageSummary);
            }

            printText(row3 + "\n");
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
        printBytes(printer.newlineBytes);
        printLines(headerLines);

        printBytes(EscPosCommands.CMD_ALIGN_RIGHT);
        printBytes(EscPosCommands.CMD_BOLD_ON);
        printBytes(EscPosCommands.CMD_RESET_POSITION);
        printBytes(EscPosCommands.CMD_SET_CODEPAGE);
        printText(row0 + "\n");
        printColumns(row1, summaryLines);

        //商品展示
        for (int i = 0; i < bodyLines.size(); i++) {
            printText(row2 + "\n");
            printColumns(row1, bodyLines.get(i));
        }

        printText(row3 + "\n");
        printBytes(EscPosCommands.CMD_LINE_FEED);
        printLines(footerLines);
        printBytes(printer.newlineBytes);
        printBytes(EscPosCommands.CMD_END);
        printBytes(EscPosCommands.CMD_FORM_FEED);
    }

    /**
     * Each wrapped line gets the column prefix, a position reset, then its text; an empty list
     * prints nothing.
     */
    private void printColumns(String sep, List<String> columns) {
        for (String text : columns) {
            printText(sep);
            printBytes(EscPosCommands.CMD_RESET_POSITION);
            printText(text);
        }
    }

    /**
     * Always returns null; output goes to the stream opened from the printer. The printer's line
     * length is set before the layout helper is created from it.
     */
    @Override
    public List<String> toPrintStrings(Printer printer) {
        this.printer = printer;

        printer.setMaxLineLen(maxLineLen);
        this.out = printer.openOutputStream();
        this.tableHelper = new WholesalePrintLayout(printer);

        printBytes(EscPosCommands.CMD_INIT);
        printBytes(EscPosCommands.CMD_END);
        printBytes(EscPosCommands.CMD_CUT);
        printBytes(fontBytesAlt);
        printBytes(fontBytes);


        layoutPages();

        flushBuffer();
        printBytes(EscPosCommands.CMD_INIT);

        return null;
    }


}
