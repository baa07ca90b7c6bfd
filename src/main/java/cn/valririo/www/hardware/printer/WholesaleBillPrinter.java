/*
 * Lays out a wholesale sales or purchase bill as bordered text and writes it, with printer
 * commands, to the output stream of a BasePrinter. The constructor reads the bill and loads the
 * matching template and paper setting. toPrintStrings then sets up the printer, creates the
 * WholesaleReceiptPrinter helper and calls printBody, which builds the title, header,
 * product-table and footer lines before writing them. The line builders read printer and
 * printerHelper, so they work only after toPrintStrings has set those fields. When the paper
 * setting asks for repeated headers, footers, page numbers or page subtotals, printBody estimates
 * each page's height and breaks pages itself; otherwise it prints one continuous table.
 */
package cn.valririo.www.hardware.printer;

import cn.valririo.www.android_phone_pos.wholesale.ReceiptUtil;
import cn.valririo.www.android_phone_pos.wholesale.WholesaleReceiptPrinter;
import cn.valririo.www.android_phone_pos.wholesale.WholesalePrintTemplates;
import cn.valririo.www.app.RamState;
import app.data.dao.CashierDao;
import app.log.Logger;
import app.util.DateUtil;
import app.util.NumberUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.WholesaleBillPrintData;
import cn.valririo.www.vo.WholesaleCustomer;
import cn.valririo.www.vo.WholesalePrintPaperPage;
import cn.valririo.www.vo.WholesalePrintTemplate;
import cn.valririo.www.vo.WholesalePrintTemplateItem;
import cn.valririo.www.vo.WholesaleProductOrderItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class WholesaleBillPrinter extends WholesalePrinterBase {
    /**
     * Template rows for the three bill sections; only rows whose flag is 1 are printed, and the
     * body rows define the product table's columns.
     */
    private List<WholesalePrintTemplateItem> headerItems;
    private List<WholesalePrintTemplateItem> bodyItems;
    private List<WholesalePrintTemplateItem> footerItems;
    /**
     * Command bytes chosen in initTemplate from the template's paper style and sent before any
     * content.
     */
    private byte[] paperStartBytes;
    private byte[] paperEndBytes;
    /**
     * Height budget for one page, compared against the running height in printBody; printBody
     * first subtracts the blank bottom margin from it.
     */
    private float pageHeight;
    private WholesalePrintPaperPage pageSetting;

    /**
     * True when any of the four page options is on, which selects the paged branch of printBody.
     */
    private boolean needPaging;
    /**
     * Chooses between the sales-bill and purchase-bill wording for the header and footer fields.
     */
    private boolean isSalesBill = true;//是否是销售单

    private WholesaleBillPrintData billData;
    private WholesaleCustomer customer;
    private List<WholesaleProductOrderItem> productOrderItems;

    /**
     * Created anew in each toPrintStrings call; every title, table and footer builder depends on
     * it.
     */
    private WholesaleReceiptPrinter printerHelper;

    WholesaleBillPrinter(WholesaleBillPrintData billData) {
        this.billData = billData;
        customer = billData.getWholesaleCustomer();
        productOrderItems = billData.getProductOrderItems();

        initTemplate();
    }

    /**
     * Loads the paper setting and the template for the bill's type, then maps the template's paper
     * style to command bytes and a page height.
     */
    private void initTemplate() {

        pageSetting = WholesalePrintTemplates.INSTANCE.loadPaperSetting().getPage();

        int paperSize = 0;
        // Paging is needed if header repeat, footer, page subtotal or page number is switched on;
        // all four off means one continuous table.
        needPaging = pageSetting.getShowHeader() == 1 || pageSetting.getShowFooter() == 1 || pageSetting.getPageCalc() == 1 || pageSetting.getPageNum() == 1;

        WholesalePrintTemplate template = WholesalePrintTemplates.INSTANCE.loadTemplate(billData.getTemplateType());
        // Template type 0 is the sales bill; any other type is treated as a purchase bill.
        isSalesBill = billData.getTemplateType() == 0;

        headerItems = template.getHeaderList();
        bodyItems = template.getBodyList();
        footerItems = template.getFooterList();

        // Styles "1", "2" and "3" map to sizes 0, 1 and 2; any other style maps to -1, which the
        // next switch has no case for, so the bytes and height keep their field defaults.
        switch (template.getPaperStyle()) {
            case "1":
                paperSize = 0;
                break;
            case "2":
                paperSize = 1;
                break;
            case "3":
                paperSize = 2;
                break;
            default:
                paperSize = -1;
                break;
        }

        switch (paperSize) {
            case 0:
                paperStartBytes = PrintCommands.cmdSetGraphicsWidthLarge;
                paperEndBytes = PrintCommands.cmdSetQualityStandard;
                pageHeight = 280.0F;
                break;
            case 1:
                paperStartBytes = PrintCommands.cmdSetGraphicsWidthMedium;
                paperEndBytes = PrintCommands.cmdSetQualityStandard;
                pageHeight = 140.0F;
                break;
            case 2:
                paperStartBytes = PrintCommands.cmdSetGraphicsWidthSmall;
                paperEndBytes = PrintCommands.cmdSetQualityDraft;
                // For size 2 the height works out to about 93.33 (70 / 0.75).
                pageHeight = 70.0F / 0.75F;
                break;
        }

        // This length is passed to the printer in toPrintStrings and becomes the line width used
        // by the header and footer builders.
        setMaxLineLen(106);
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        // The printer, its output stream and the helper must be set before printBody, because
        // every builder reads them.
        this.printer = printer;
        printer.setLineWidth(maxLineLen);
        outputStream = printer.openOutputStream();

        printerHelper = new WholesaleReceiptPrinter(printer);

        writeBytes(PrintCommands.cmdInitialize);
        writeBytes(PrintCommands.cmdSetAlignLeft);
        writeBytes(PrintCommands.cmdSetCutPaper);

        // Sends the paper-specific commands chosen in initTemplate, end bytes first, after
        // initialize, left alignment and cut-paper.
        writeBytes(paperEndBytes);
        writeBytes(paperStartBytes);

        printBody();

        // Flushes the buffered content, then sends initialize again once the bill is out.
        flushPacket();
        writeBytes(PrintCommands.cmdInitialize);

        return null;
    }

    /**
     * Builds every text block first, so row heights are known before printing, then writes either
     * the paged or the continuous layout.
     */
    private void printBody() {
        List<String> titles = buildTitleLines();
        List<String> headers = buildHeaderLines();
        // Column widths come from the body template and are shared by the column titles, the item
        // rows, the subtotals and the border lines, so all of them line up.
        List<Integer> productColumnWidths = calcColumnWidths(bodyItems);
        List<String> productTitleProductLines = buildColumnTitles(productColumnWidths);
        List<List<String>> productRowLines = buildItemRows(productColumnWidths);
        List<String> footers = buildFooterLines();

        String productTopLine = printerHelper.buildTopBorder(productColumnWidths);
        String productHolderLine = printerHelper.buildBlankRow(productColumnWidths);
        String productSplitLine = printerHelper.buildMiddleBorder(productColumnWidths);
        String productBottomLine = printerHelper.buildBottomBorder(productColumnWidths);


        if (needPaging) {
            float headerHeight = headers.size() * 4.15F;
            float headerHeight2 = 8.30F;
            float footerHeight = footers.size() * 4.15F;
            //最后留的空白纸的高度
            float blankHeight = 8.30F;
            // This changes the field, not the local pageHeight declared further down, so the
            // bottom margin shortens every page's budget; for size 1 the limit becomes 140 - 8.30
            // = 131.70.
            pageHeight -= blankHeight;
            float repeatedHeaderHeight = 0;
            float pagingHeight = 4.15F;
            float pageSumHeight = 6.62F;

            // Parts that will not be printed add no height.
            if (pageSetting.getShowFooter() == 0) {
                footerHeight = 0;
            }
            if (pageSetting.getPageNum() != 1) {
                pagingHeight = 0;
            }
            if (pageSetting.getPageCalc() != 1) {
                pageSumHeight = 0;
            }

            //先写标题
            writeLinesWithSpacing(titles, true);
            // The first page always gets the title and headers, whatever showHeader says.
            writeLines(headers);

            //商品表格
            //设置打印质量，提高打印质量
            writeBytes(PrintCommands.cmdSetQualityHigh);
            writeBytes(PrintCommands.cmdSetLineSpacingDefault);
            writeBytes(PrintCommands.cmdResetLineSpacing);

            //加粗
            writeBytes(PrintCommands.cmdEnableBold);

            writeText("" + productTopLine + "\n");
            printLineGroup(productHolderLine, productTitleProductLines);

            //开始计算每页的高度
            float pageHeight = headerHeight2 + headerHeight + footerHeight + pagingHeight + pageSumHeight + 6.62F;

            Logger.info("====================pageInitialHeight ==", pageHeight);
            //不重复表头时，后续页不计表头高度
            if (pageSetting.getShowHeader() == 0) {
                headerHeight2 = 0;
            } else {
                repeatedHeaderHeight = headerHeight;
            }

            // This is a dry run that only counts pages (pageCount), so every page can print "page
            // n / total". It must break exactly where the printing loop below breaks, or the total
            // will not match the pages actually printed.
            float countedHeight = pageHeight;
            // Holds a follow-on page's overhead, set at each break in the printing pass.
            float pageOverhead = 0;
            int pageCount = 1;

            for (int i = 0; i < productRowLines.size(); i++) {
                float h = productRowLines.get(i).size() * 6.62F;
                countedHeight += h;
                // Continuing the example at a 131.70 limit with one-line rows: 46.44 + 12 × 6.62 =
                // 125.88 fits, but the 13th row reaches 132.50 and starts page 2.
                if (countedHeight > this.pageHeight) {
                    //总页数加1
                    pageCount++;
                    countedHeight = 0;
                    countedHeight += headerHeight2 + repeatedHeaderHeight + footerHeight + pagingHeight + pageSumHeight + 6.62F;
                    countedHeight += h;
                }

            }

            //合计行小计数量累加
            BigDecimal rowTotalQuantity = BigDecimal.ZERO;
            //合计行小计金额累加
            BigDecimal rowTotalAmount = BigDecimal.ZERO;

            int pageNumber = 1;

            // This is the printing pass. pageHeight tracks the current page, and pageOverhead is the
            // fixed overhead of a follow-on page.
            for (int i = 0; i < productRowLines.size(); i++) {
                float h = productRowLines.get(i).size() * 6.62F;
                pageHeight += h;
                // The row that overflows is not printed on the old page: the page is closed first
                // and the row opens the next page.
                if (pageHeight > this.pageHeight) {
                    // Same overhead formula as the dry run, so both passes break at the same rows.
                    pageOverhead = headerHeight2 + repeatedHeaderHeight + footerHeight + pagingHeight + pageSumHeight + 6.62F;
                    //是否进行分页汇总
                    if (pageSetting.getPageCalc() == 1) {
                        //插入分页汇总
                        WholesaleProductOrderItem subtotalItem = new WholesaleProductOrderItem();
                        subtotalItem.setProductQuantity(rowTotalQuantity);
                        subtotalItem.setProductTotalAmount(rowTotalAmount);
                        // The subtotal row is a synthetic order item holding only quantity and
                        // amount, passed with row number -2, where column titles use -1 and item
                        // rows 1 and up.
                        List<String> subtotalCells = buildRowCells(bodyItems, -2, subtotalItem);
                        List<String> subtotalLines = printerHelper.buildTableRows(subtotalCells, productColumnWidths);
                        writeText("" + productSplitLine + "\n");
                        printLineGroup(productHolderLine, subtotalLines);
                        rowTotalQuantity = BigDecimal.ZERO;
                        rowTotalAmount = BigDecimal.ZERO;
                    }
                    writeText("" + productBottomLine + "\n");

                    // The footer and page number are printed with tight line spacing; the table
                    // settings are sent again after the form feed.
                    writeBytes(PrintCommands.cmdSetLineSpacingTight);

                    if (pageSetting.getShowFooter() == 1 && footers.size() > 0) {
                        writeLines(footers);
                        writeBytes(printer.lineEndBytes);
                    }
                    if (pageSetting.getPageNum() == 1) {
                        // pageNumber goes up only when page numbers are printed, and pageCount
                        // comes from the dry run above.
                        writeText("" + printerHelper.buildPageIndicator("第 " + pageNumber + " / " + pageCount + " 页").get(0));
                        pageNumber++;
                    }
                    // The page number text comes from the first line of the helper's page
                    // indicator; a line end follows whether or not a number was written.
                    writeBytes(printer.lineEndBytes);

                    writeBytes(PrintCommands.cmdSetAlignLeft);
                    writeBytes(PrintCommands.cmdFormFeed);
                    //重复表头
                    Logger.info("================================iiii===================",i);
                    // The header is repeated only when showHeader is 1; otherwise the next page
                    // begins straight with the table's top border.
                    if (pageSetting.getShowHeader() == 1) {
                        writeLinesWithSpacing(titles, true);
                        writeBytes(printer.lineEndBytes);
                        writeLines(headers);
                    }

                    //商品表格
                    //设置打印质量，提高打印质量
                    writeBytes(PrintCommands.cmdSetQualityHigh);
                    writeBytes(PrintCommands.cmdSetLineSpacingDefault);
                    writeBytes(PrintCommands.cmdResetLineSpacing);

                    //加粗
                    writeBytes(PrintCommands.cmdEnableBold);

                    writeText("" + productTopLine + "\n");
                    printLineGroup(productHolderLine, productTitleProductLines);
                    writeText("" + productSplitLine + "\n");
                    //加入当前行的累计行小计数据
                    WholesaleProductOrderItem p = productOrderItems.get(i);
                    rowTotalQuantity = rowTotalQuantity.add(p.getProductQuantity());
                    rowTotalAmount = rowTotalAmount.add(p.getProductTotalAmount());
                    printLineGroup(productHolderLine, productRowLines.get(i));

                    // The new page starts with its overhead plus the row just printed, matching
                    // how the dry run restarts countedHeight.
                    pageHeight = pageOverhead + h;
                } else {
                    // A row that fits gets a divider line before it and joins the running page
                    // totals.
                    writeText("" + productSplitLine + "\n");
                    //加入当前行的累计行小计数据
                    WholesaleProductOrderItem p = productOrderItems.get(i);
                    rowTotalQuantity = rowTotalQuantity.add(p.getProductQuantity());
                    rowTotalAmount = rowTotalAmount.add(p.getProductTotalAmount());
                    printLineGroup(productHolderLine, productRowLines.get(i));
                }
            }
            //是否进行分页汇总
            if (pageSetting.getPageCalc() == 1) {
                //插入分页汇总
                WholesaleProductOrderItem subtotalItem = new WholesaleProductOrderItem();
                subtotalItem.setProductQuantity(rowTotalQuantity);
                subtotalItem.setProductTotalAmount(rowTotalAmount);
                List<String> subtotalCells = buildRowCells(bodyItems, -2, subtotalItem);
                List<String> subtotalLines = printerHelper.buildTableRows(subtotalCells, productColumnWidths);
                writeText("" + productSplitLine + "\n");
                printLineGroup(productHolderLine, subtotalLines);
            }
            writeText("" + productBottomLine + "\n");

            writeBytes(PrintCommands.cmdSetLineSpacingTight);
            // The last page writes the footer lines without checking showFooter.
            writeLines(footers);
            writeBytes(printer.lineEndBytes);
            if (pageSetting.getPageNum() == 1) {
                // pageNumber now equals the page count if numbering was on throughout, e.g. "第 2 /
                // 2 页" for a two-page bill.
                writeText("" + printerHelper.buildPageIndicator("第 " + pageNumber + " / " + pageCount + " 页").get(0));
            }
            writeBytes(printer.lineEndBytes);
            writeBytes(PrintCommands.cmdSetAlignLeft);
            writeBytes(PrintCommands.cmdFormFeed);

        } else {
            //写标题
            writeLinesWithSpacing(titles, true);
            writeBytes(printer.lineEndBytes);
            //写头部信息
            writeLines(headers);
            //设置后续打印的质量，提高打印质量
            writeBytes(PrintCommands.cmdSetQualityHigh);
            writeBytes(PrintCommands.cmdSetLineSpacingDefault);
            writeBytes(PrintCommands.cmdResetLineSpacing);
            //加粗
            writeBytes(PrintCommands.cmdEnableBold);
            writeText("" + productTopLine + "\n");
            printLineGroup(productHolderLine, productTitleProductLines);

            for (int i = 0; i < productRowLines.size(); i++) {
                writeText("" + productSplitLine + "\n");
                printLineGroup(productHolderLine, productRowLines.get(i));
            }
            writeText("" + productBottomLine + "\n");

            writeBytes(PrintCommands.cmdSetLineSpacingTight);

            writeLines(footers);
            writeBytes(printer.lineEndBytes);
            writeBytes(PrintCommands.cmdSetAlignLeft);
            writeBytes(PrintCommands.cmdFormFeed);
        }
    }

    /**
     * Before each text line of a row, writes the edge string and resets line spacing, so every
     * line of a multi-line cell is handled the same way.
     */
    private void printLineGroup(String edge, List<String> rows) {
        for (String row : rows) {
            writeText(edge);
            writeBytes(PrintCommands.cmdResetLineSpacing);
            writeText(row);
        }
    }

    private List<String> buildTitleLines() {
        List<String> titles;
        // When no user is logged in, the title has no company prefix and is just the bill type.
        String companyName = RamState.user != null ? RamState.user.getCompany() : "";
        String title = isSalesBill ? "销售单" : "采购单";
        titles = printerHelper.buildCompanyTitle(companyName + title);
        return titles;
    }

    /**
     * Fills a text slot for each enabled template row, then assembles the slots in a fixed order,
     * so the template's row order does not change the layout. Unknown item keys are ignored and
     * empty slots add no lines.
     */
    private List<String> buildHeaderLines() {
        List<String> result = new ArrayList<>();
        if (isSalesBill) {
            String customerName = "";
            String customerTel = "";
            String orderSn = "";
            String customerAddress = "";
            String remarkLine = "";
            String customRemarksLine = "";
            String saleAtLine = "";
            String printAtLine = "";

            // Template rows whose flag is not 1 are switched off and skipped.
            for (WholesalePrintTemplateItem line : headerItems) {
                if (line.getFlag() != 1) {
                    continue;
                }
                String itemKey = line.getItem();
                switch (itemKey) {
                    case "orderNo":
                        orderSn = "订单号：" + billData.getSn();
                        break;
                    case "customerName":
                        customerName = "客户名称：" + customer.getName();
                        break;
                    case "customerTel":
                        customerTel = "客户电话：" + customer.getTel();
                        break;
                    case "customerAddress":
                        // A missing address or remark still prints its label with nothing after
                        // it.
                        if (customer.getAddress() != null) {
                            customerAddress = "客户地址：" + customer.getAddress();
                        } else {
                            customerAddress = "客户地址：";
                        }
                        break;
                    case "customerRemark":
                        if (customer.getRemarks() != null) {
                            remarkLine = "客户备注：" + customer.getRemarks();
                        } else {
                            remarkLine = "客户备注：";
                        }
                        break;
                    case "orderTime":
                        saleAtLine = "下单时间：" + billData.getDateTime();
                        break;
                    case "printTime":
                        printAtLine = "打印时间：" + DateUtil.nowString();
                        break;
                    case "customRemark":
                        // The custom remark is printed as the template attribute text, with no
                        // label.
                        customRemarksLine = line.getAttribute();
                        break;
                }
            }

            //组装数据
            if (!customerName.isEmpty() || !customerTel.isEmpty() || !orderSn.isEmpty()) {
                // Name and phone are joined with six spaces even when one is empty, so an enabled
                // phone alone still shows leading spaces.
                String customerText = customerName + "      " + customerTel;
                // Splits the width two-thirds to one-third; at a line width of 106 the columns are
                // 70 and 35 characters after integer division.
                result.addAll(printerHelper.wrapTwoColumns(customerText, orderSn, printer.lineWidth * 2 / 3, printer.lineWidth / 3));
            }
            if (!customerAddress.isEmpty()) {
                result.add(customerAddress + printer.lineEndText);
            }
            if (!remarkLine.isEmpty() || !customRemarksLine.isEmpty()) {
                // The customer remark and the custom remark share one line pair.
                result.addAll(printerHelper.buildPairLine(remarkLine, customRemarksLine));
            }
            if (!saleAtLine.isEmpty() || !printAtLine.isEmpty()) {
                // Order time and print time each get half the width, 53 characters at width 106.
                result.addAll(printerHelper.wrapTwoColumns(saleAtLine, printAtLine, printer.lineWidth / 2, printer.lineWidth / 2));
            }
        } else {
            String customerName = "";
            String customerTel = "";
            String orderSn = "";
            String customerAddress = "";
            String makeUserLine = "";
            String makeOrderAtLine = "";
            String printOrderAtLine = "";

            // The purchase-bill header reuses the customer object for supplier name, phone and
            // address.
            for (WholesalePrintTemplateItem line : headerItems) {
                if (line.getFlag() != 1) {
                    continue;
                }
                String itemKey = line.getItem();
                switch (itemKey) {
                    case "purchaseOrderNo":
                        orderSn = "订单号：" + billData.getSn();
                        break;
                    case "supplierName":
                        customerName = "供应商：" + customer.getName();
                        break;
                    case "supplierTel":
                        customerTel = "供应商电话：" + customer.getTel();
                        break;
                    case "supplierAddress":
                        if (customer.getAddress() != null) {
                            customerAddress = "供应商地址：" + customer.getAddress();
                        } else {
                            customerAddress = "供应商地址：";
                        }
                        break;
                    // This key is recognised but produces no text.
                    case "storageWareHouse":
                        break;
                    case "originator":
                        // The originator line shows the raw job number, with no cashier lookup.
                        makeUserLine = "制单人：" + billData.getJobNumber();
                        break;
                    case "purchaseTime":
                        makeOrderAtLine = "制单时间：" + billData.getDateTime();
                        break;
                    case "purchasePrintTime":
                        printOrderAtLine = "打印时间：" + DateUtil.nowString();
                        break;
                }
            }

            //组装数据
            if (!customerName.isEmpty() || !customerTel.isEmpty() || !orderSn.isEmpty()) {
                String customerText = customerName + "      " + customerTel;
                result.addAll(printerHelper.wrapTwoColumns(customerText, orderSn, printer.lineWidth * 2 / 3, printer.lineWidth / 3));
            }
            if (!customerAddress.isEmpty()) {
                result.add(customerAddress + printer.lineEndText);
            }
            if (!makeUserLine.isEmpty() || !makeOrderAtLine.isEmpty() || !printOrderAtLine.isEmpty()) {
                // Maker, order time and print time are laid out together as one three-part line.
                result.addAll(printerHelper.buildThreePartLine(makeUserLine, makeOrderAtLine, printOrderAtLine));
            }
        }

        return result;
    }

    private List<String> buildColumnTitles(List<Integer> columnWidths) {
        // Passing -1 with no item yields the column titles from the body template.
        List<String> items = buildRowCells(bodyItems, -1, null);

        return printerHelper.buildTableRows(items, columnWidths);
    }

    /**
     * Each product becomes a list of text lines, since a cell can wrap; printBody uses the list
     * size to measure the row's height. Rows are numbered from 1 through the pre-increment.
     */
    private List<List<String>> buildItemRows(List<Integer> columnWidths) {
        List<List<String>> result = new ArrayList<>();
        int i = 0;
        for (WholesaleProductOrderItem item : productOrderItems) {

            List<String> cells = buildRowCells(bodyItems, ++i, item);

            List<String> productRowLines = printerHelper.buildTableRows(cells, columnWidths);
            result.add(productRowLines);
        }

        return result;
    }

    /**
     * Like the header builder, fills one slot per enabled footer row, then groups the slots onto
     * spaced lines in a fixed order.
     */
    private List<String> buildFooterLines() {
        List<String> list = new ArrayList<>();
        if (isSalesBill) {
            String originalAmountLine = "";
            String originalAmountCapitalLine = "";
            String discountAmountLine = "";
            String totalAmountLine = "";// Receivable
            String totalQuantityLine = "";
            String receivedAmountLine = "";
            String debtAmountLine = "";
            String orderStaffLine = "";
            String orderRemarkLine = "";
            String customRemark1Line = "";
            String customRemark2Line = "";
            String customerSignatureLine = "";

            for (WholesalePrintTemplateItem line : footerItems) {
                if (line.getFlag() != 1) {
                    continue;
                }
                String itemKey = line.getItem();
                switch (itemKey) {
                    case "originalAmount":
                        originalAmountLine = "合计：" + NumberUtils.format(billData.getOriginalAmount());
                        break;
                    case "originalAmountCapital":
                        // The same original amount in written form, produced by
                        // ReceiptUtil.toChineseAmount.
                        originalAmountCapitalLine = "合计金额：" + ReceiptUtil.toChineseAmount(billData.getOriginalAmount());
                        break;
                    case "totalQuantity":
                        totalQuantityLine = "合计数量：" + NumberUtils.format(billData.calTotalQuantity());
                        break;
                    case "discountAmount":
                        // Discount is original plus shipping minus the receivable total: original
                        // 100, shipping 10 and total 95 give 15. A missing shipping fee counts as
                        // zero, and if either amount is missing the line shows 0.
                        if (billData.getOriginalAmount() != null && billData.getTotalAmount() != null) {
                            BigDecimal shippingFee = BigDecimal.ZERO;
                            if (billData.getShippingFee() != null) {
                                shippingFee = billData.getShippingFee();
                            }
                            BigDecimal discountAmount = billData.getOriginalAmount().add(shippingFee).subtract(billData.getTotalAmount());
                            discountAmountLine = "优惠金额：" + NumberUtils.format(discountAmount);
                        } else {
                            discountAmountLine = "优惠金额：0";
                        }
                        break;
                    case "totalAmount":
                        totalAmountLine = "应收金额：" + NumberUtils.format(billData.getTotalAmount());
                        break;
                    case "receivedAmount":
                        receivedAmountLine = "实收金额：" + NumberUtils.format(billData.getReceivedAmount());
                        break;
                    case "debtAmount":
                        debtAmountLine = "总欠款：" + NumberUtils.format(customer.getDebtMoney());
                        break;
                    case "orderStaff":
                        // Looks up the cashier by job number and uses the first match's name; with
                        // no match it falls back to the job number itself.
                        List<SdkCashier> cashiers = CashierDao.getInstance().queryList("jobNumber=?", new String[]{billData.getJobNumber()});
                        if (cashiers.size() > 0) {
                            SdkCashier cashier = cashiers.get(0);
                            orderStaffLine = "开单员：" + cashier.getName();
                        } else {
                            orderStaffLine = "开单员：" + billData.getJobNumber();
                        }
                        break;
                    case "orderRemark":
                        // A missing comment prints the label alone.
                        orderRemarkLine = "订单备注：" + (billData.getComment() == null ? "" : billData.getComment());
                        break;
                    case "customRemark1":
                        customRemark1Line = line.getAttribute();
                        break;
                    case "customRemark2":
                        customRemark2Line = line.getAttribute();
                        break;
                    case "customerSignature":
                        customerSignatureLine = "客户签名：____________________________";
                        break;
                }
            }

            // lineFields collects amounts for one spaced line. It is cleared between groups, so the
            // first line holds the amount fields and the second the quantity, payment, debt and
            // staff fields.
            List<String> lineFields = new ArrayList<>();
            //组装数据
            if (!originalAmountLine.isEmpty()) {
                lineFields.add(originalAmountLine);
            }
            if (!originalAmountCapitalLine.isEmpty()) {
                lineFields.add(originalAmountCapitalLine);
            }
            if (!discountAmountLine.isEmpty()) {
                lineFields.add(discountAmountLine);
            }
            if (!totalAmountLine.isEmpty()) {
                lineFields.add(totalAmountLine);
            }
            // The first spaced line carries whichever of the four amount fields are enabled, in
            // this order.
            list.addAll(printerHelper.buildSpacedLine(lineFields));
            lineFields.clear();
            if (!totalQuantityLine.isEmpty()) {
                lineFields.add(totalQuantityLine);
            }
            if (!receivedAmountLine.isEmpty()) {
                lineFields.add(receivedAmountLine);
            }
            if (!debtAmountLine.isEmpty()) {
                lineFields.add(debtAmountLine);
            }
            if (!orderStaffLine.isEmpty()) {
                lineFields.add(orderStaffLine);
            }
            list.addAll(printerHelper.buildSpacedLine(lineFields));
            if (!orderRemarkLine.isEmpty()) {
                // The order remark wraps across full-width lines instead of sharing a line.
                list.addAll(printerHelper.buildWrappedLines(orderRemarkLine, printer.lineWidth, false));
            }
            if (!customRemark1Line.isEmpty() || !customRemark2Line.isEmpty()) {
                // Both custom remarks go on one wrapped run, joined with six spaces.
                list.addAll(printerHelper.buildWrappedLines(customRemark1Line + "      " + customRemark2Line, printer.lineWidth, false));
            }
            if (!customerSignatureLine.isEmpty()) {
                // The signature line is added as is, with its blank underscores.
                list.add(customerSignatureLine);
            }
        } else {
            String originalAmountLine = "";
            String totalQuantityLine = "";
            String payableAmountLine = "";
            String payableAmountCapitalLine = "";
            String realPayAmountLine = "";
            String purchaseDebtAmountLine = "";
            String totalDebtAmountLine = "";
            String purchaseOrderRemarkLine = "";
            String agentSignatureLine = "";

            for (WholesalePrintTemplateItem line : footerItems) {
                if (line.getFlag() != 1) {
                    continue;
                }
                String itemKey = line.getItem();
                switch (itemKey) {
                    // Purchase keys have their own names but read the same bill fields; payable
                    // and real pay map to the bill's total and received amounts.
                    case "purchaseOriginalAmount":
                        originalAmountLine = "合计：" + NumberUtils.format(billData.getOriginalAmount());
                        break;
                    case "purchaseTotalQuantity":
                        totalQuantityLine = "合计数量：" + NumberUtils.format(billData.calTotalQuantity());
                        break;
                    case "payableAmount":
                        payableAmountLine = "应付金额：" + NumberUtils.format(billData.getTotalAmount());
                        break;
                    case "payableAmountCapital":
                        // The capital form here is built from the payable total, not the original
                        // amount as on a sales bill.
                        payableAmountCapitalLine = "应付金额大写：" + ReceiptUtil.toChineseAmount(billData.getTotalAmount());
                        break;
                    case "realPayAmount":
                        realPayAmountLine = "实付金额：" + NumberUtils.format(billData.getReceivedAmount());
                        break;
                    case "purchaseDebtAmount":
                        purchaseDebtAmountLine = "本单欠款：" + NumberUtils.format(billData.getDebtAmount());
                        break;
                    case "totalDebtAmount":
                        totalDebtAmountLine = "总欠款：" + NumberUtils.format(customer.getDebtMoney());
                        break;
                    case "purchaseOrderRemark":
                        String comment = billData.getComment() == null ? "" : billData.getComment();
                        purchaseOrderRemarkLine = "订单备注：" + comment;
                        break;
                    case "agentSignature":
                        agentSignatureLine = "经办人签字：____________________________";
                        break;
                }
            }

            // Purchase footers form three groups: amounts and quantity, then payment and debts,
            // then the remark paired with the signature.
            List<String> lineFields = new ArrayList<>();
            //组装数据
            if (!originalAmountLine.isEmpty()) {
                lineFields.add(originalAmountLine);
            }
            if (!totalQuantityLine.isEmpty()) {
                lineFields.add(totalQuantityLine);
            }
            if (!payableAmountLine.isEmpty()) {
                lineFields.add(payableAmountLine);
            }
            if (!payableAmountCapitalLine.isEmpty()) {
                lineFields.add(payableAmountCapitalLine);
            }
            list.addAll(printerHelper.buildSpacedLine(lineFields));
            lineFields.clear();
            if (!realPayAmountLine.isEmpty()) {
                lineFields.add(realPayAmountLine);
            }
            if (!purchaseDebtAmountLine.isEmpty()) {
                lineFields.add(purchaseDebtAmountLine);
            }
            if (!totalDebtAmountLine.isEmpty()) {
                lineFields.add(totalDebtAmountLine);
            }
            list.addAll(printerHelper.buildSpacedLine(lineFields));
            lineFields.clear();
            if (!purchaseOrderRemarkLine.isEmpty() || !agentSignatureLine.isEmpty()) {
                list.addAll(printerHelper.buildPairLine(purchaseOrderRemarkLine, agentSignatureLine));
            }
        }

        return list;
    }
}
