/*
 * Renders a wholesale sale or purchase bill as printer strings from a configured template. The
 * constructor loads the template for the bill's template type and sets the line width from the
 * paper style. toPrintStrings then stores the printer, creates the layout helper and fills one
 * list in a fixed order: init bytes, header, product table, footer, init bytes. Header and footer
 * entries come from the template lists, each printed in list order and only when its flag is 1,
 * with separate key sets for sale and purchase bills. The table uses the body list as its columns
 * and has one row per order item.
 */
package app.print.wholesale;

import android.text.TextUtils;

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
import cn.valririo.www.vo.WholesalePrintPaperSetting;
import cn.valririo.www.vo.WholesalePrintTemplate;
import cn.valririo.www.vo.WholesalePrintTemplateItem;
import cn.valririo.www.vo.WholesaleProductOrderItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 批发,模板打印
 */

public class WholesaleTemplatePrinter extends ReceiptPrinterBase {

    /**
     * Template entries for the lines above the table; their list order is the print order, and
     * each carries a flag, an item key and, for custom remarks, an attribute text.
     */
    private List<WholesalePrintTemplateItem> headerItems;

    /**
     * Column definitions of the product table, shared by the title row and every item row.
     */
    private List<WholesalePrintTemplateItem> bodyItems;

    private List<WholesalePrintTemplateItem> footerItems;

    /**
     * Product lines of the bill; each becomes one table row, numbered from 1.
     */
    private List<WholesaleProductOrderItem> orderItems;

    /**
     * Counterparty of the bill: printed as the customer on sale bills and as the supplier on
     * purchase bills.
     */
    private WholesaleCustomer customer;

    private WholesaleBillPrintData billData;

    /**
     * Set from the template type in initTemplate: type 0 means a sale bill, and any other type
     * means a purchase bill.
     */
    private boolean isSaleOrder = true; //true为销售订单，false为采购订单

    /**
     * Created on each toPrintStrings call around the current printer; the append methods use it,
     * so they must run only after it is set.
     */
    private WholesalePrintLayout printUtil;

    /**
     * billData must be stored before initTemplate runs, because initTemplate reads the template
     * type from it.
     */
    WholesaleTemplatePrinter(WholesaleBillPrintData billData) {
        this.billData = billData;
        this.customer = billData.getWholesaleCustomer();
        this.orderItems = billData.getProductOrderItems();
        initTemplate();
    }

    private void initTemplate() {
        WholesalePrintPaperSetting paperSetting = WholesalePrintManager.instance.loadPaperSetting();
        // The template is loaded by the same template type that decides sale or purchase, so the
        // loaded lists match the key sets handled below.
        WholesalePrintTemplate template = WholesalePrintManager.instance.loadTemplate(billData.getTemplateType());

        isSaleOrder = billData.getTemplateType() == 0;
        headerItems = template.getHeaderList();
        bodyItems = template.getBodyList();
        footerItems = template.getFooterList();

        // Maps the paper style to characters per line, e.g. "80" gives 48; any other style keeps
        // the maxLineLen already held by the base class.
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
    public List<String> toPrintStrings(Printer printer) {
        // The printer is kept in a field because the append methods read its newlineString; it is
        // given the same width that is used for wrapping.
        this.printer = printer;
        printer.setMaxLineLen(maxLineLen);

        Logger.printConcatenated("wholesale", "===maxlinelen ==", maxLineLen);

        // Rebuilt on each call so the layout always targets the printer just passed in.
        printUtil = new WholesalePrintLayout(this.printer);
        ArrayList<String> cache = new ArrayList<>();
        // The same CMD_INIT bytes are the first and the last entry, bracketing the bill's content.
        cache.add(new String(EscPosCommands.CMD_INIT));

        appendHeader(cache);
        appendBody(cache);
        appendFooter(cache);

        cache.add(new String(EscPosCommands.CMD_INIT));

        return cache;
    }

    private void appendHeader(ArrayList<String> cache) {
        SdkUser sdkUser = RamState.user;
        // With no logged-in user, the title is just the bill type text.
        String companyName = sdkUser != null ? sdkUser.getCompany() : "";
        String title = isSaleOrder ? "销售单" : "采购单";
        cache.addAll(printUtil.buildTitleLines(companyName + title));
        cache.add(printer.newlineString);

        if (isSaleOrder) {
            for (WholesalePrintTemplateItem item : headerItems) {
                // Entries whose flag is not 1 are hidden, and keys that match no case are skipped
                // without output.
                if (item.getFlag() != 1) continue;
                switch (item.getItem()) {
                    case "orderNo":
                        cache.add(withNewline("订单号：" + billData.getSn()));
                        break;
                    case "customerName":
                        cache.add(withNewline("客户名称：" + customer.getName()));
                        break;
                    case "customerTel":
                        cache.add(withNewline("客户电话：" + customer.getTel()));
                        break;
                    case "customerAddress":
                        String address = customer.getAddress();
                        String addressTxt = "客户地址：";
                        // A null address prints the label alone; wrapText splits long text at
                        // maxLineLen so it runs over several lines.
                        if (address != null) {
                            addressTxt = "客户地址：" + customer.getAddress();
                        }
                        cache.addAll(printUtil.wrapText(addressTxt, maxLineLen, false));
                        break;
                    case "customerRemark":
                        String remark = customer.getRemarks();
                        String remarkTxt = "客户备注：";
                        if (remark != null) {
                            remarkTxt = "客户备注：" + customer.getRemarks();
                        }
                        cache.addAll(printUtil.wrapText(remarkTxt, maxLineLen, false));
                        break;

                    case "orderTime":
                        cache.add(withNewline("制单时间：" + billData.getDateTime()));
                        break;

                    case "printTime":
                        cache.add(withNewline("打印时间：" + DateUtil.now()));
                        break;

                    // Free text from the template attribute; empty or null text prints nothing,
                    // not even a blank line.
                    case "customRemark":
                        String customRemark = item.getAttribute();
                        if (!TextUtils.isEmpty(customRemark)) {
                            cache.addAll(printUtil.wrapText(customRemark, maxLineLen, false));
                        }
                        break;
                }
            }
        } else {
            // Purchase bills use their own key names, so a sale key such as orderNo has no effect
            // here even if it is flagged.
            for (WholesalePrintTemplateItem item : headerItems) {
                if (item.getFlag() != 1) continue;
                switch (item.getItem()) {
                    case "purchaseOrderNo":
                        cache.add(withNewline("订单号：" + billData.getSn()));
                        break;

                    case "supplierName":
                        cache.add(withNewline("供应商：" + customer.getName()));
                        break;

                    case "supplierTel":
                        cache.add(withNewline("供应商电话：" + customer.getTel()));
                        break;

                    case "supplierAddress":
                        String supplierAddress = customer.getAddress();
                        String supplierAddressTxt = "供应商地址：";
                        if (supplierAddress != null) {
                            supplierAddressTxt = "供应商地址：" + customer.getAddress();
                        }
                        cache.addAll(printUtil.wrapText(supplierAddressTxt, maxLineLen, false));
                        break;

                    case "storageWareHouse":
                        cache.add(withNewline("入库仓："));
                        break;

                    case "originator":
                        // The job number is printed as is here, while the sale footer resolves it
                        // to a cashier name.
                        cache.add(withNewline("制单人：" + billData.getJobNumber()));
                        break;

                    case "purchaseTime":
                        cache.add(withNewline("下单时间：" + billData.getDateTime()));
                        break;

                    case "purchasePrintTime":
                        cache.add(withNewline("打印时间：" + DateUtil.now()));
                        break;
                }
            }
        }

        // A border line closes the header block before the table starts.
        cache.add(printUtil.buildBottomBorder());
    }

    /**
     * 生成商品表格
     */
    private void appendBody(ArrayList<String> cache) {
        // Widths are computed once from the body columns, so the title row and every item row line
        // up.
        List<Integer> columnWidths = calculateColumnWidths(bodyItems);
        // Index -1 with a null item builds the column-title cells; item rows pass their 1-based
        // position, e.g. the third item gets 3.
        List<String> headerCells = buildRowCells(bodyItems, -1, null);
        cache.addAll(printUtil.layoutTable(headerCells, columnWidths));

        List<String> dataRows = new ArrayList<>(bodyItems.size());
        int i = 0;
        while (i < orderItems.size()) {
            WholesaleProductOrderItem item = orderItems.get(i);
            // cache.addAll has already copied the previous row's lines, so clearing that list here
            // leaves cache intact.
            dataRows.clear();
            List<String> rowCells = buildRowCells(bodyItems, i + 1, item);
            dataRows = printUtil.layoutTable(rowCells, columnWidths);
            cache.addAll(dataRows);
            i++;
        }
        // A border line closes the table after the last item, or directly under the title row when
        // there are no items.
        cache.add(printUtil.buildBottomBorder());
    }

    private void appendFooter(ArrayList<String> cache) {
        if (isSaleOrder) {
            for (WholesalePrintTemplateItem item : footerItems) {
                if (item.getFlag() != 1) continue;
                switch (item.getItem()) {
                    case "totalQuantity":
                        cache.add(withNewline("合计数量：" + NumberUtils.formatDefault(billData.calTotalQuantity())));
                        break;
                    case "originalAmount":
                        cache.add(withNewline("合计：" + NumberUtils.formatDefault(billData.getOriginalAmount())));
                        break;
                    case "originalAmountCapital":
                        String originalCapital = "合计金额：" + ImageMoneyUtils.toChineseAmount(billData.getOriginalAmount());
                        cache.addAll(printUtil.wrapText(originalCapital, maxLineLen, false));
                        break;
                    case "discountAmount":
                        String discount;
                        // Discount is original plus shipping minus total, e.g. 100 + 10 − 95 = 15.
                        // It is shown only when original amount and total amount are non-null.
                        if (billData.getOriginalAmount() != null && billData.getTotalAmount() != null) {
                            // A null shipping fee counts as zero, e.g. an original of 100 with no
                            // fee and a total of 90 gives 10.
                            BigDecimal carry = BigDecimal.ZERO;
                            if (billData.getShippingFee() != null) {
                                carry = billData.getShippingFee();
                            }
                            discount = "优惠金额：" + NumberUtils.formatDefault(billData.getOriginalAmount().add(carry).subtract(billData.getTotalAmount()));
                        } else {
                            // This fallback is the literal text 0 and does not go through
                            // formatDefault.
                            discount = "优惠金额：0";
                        }
                        cache.add(withNewline(discount));
                        break;
                    case "totalAmount":
                        cache.add(withNewline("应收金额：" + NumberUtils.formatDefault(billData.getTotalAmount())));
                        break;

                    case "receivedAmount":
                        cache.add(withNewline("实收金额：" + NumberUtils.formatDefault(billData.getReceivedAmount())));
                        break;

                    case "debtAmount":
                        // Uses the customer's running debt, not the debt on this bill.
                        cache.add(withNewline("总欠款：" + NumberUtils.formatDefault(customer.getDebtMoney())));
                        break;

                    case "orderStaff":
                        String name;
                        // Looks up cashiers by job number on each footer render and prints the
                        // first match's name, falling back to the raw job number when none match.
                        List<SdkCashier> cashiers = CashierDao.getInstance().queryCashiers("jobNumber=?", new String[]{billData.getJobNumber()});
                        if (cashiers.size() > 0) {
                            name = "开单员：" + cashiers.get(0).getName();
                        } else {
                            name = "开单员：" + billData.getJobNumber();
                        }
                        cache.add(withNewline(name));
                        break;

                    case "orderRemark":
                        // A null comment prints the label alone; this text is wrapped, while the
                        // purchase remark below is added as a single line.
                        String comment = "订单备注：" + (billData.getComment() == null ? "" : billData.getComment());
                        cache.addAll(printUtil.wrapText(comment, maxLineLen, false));
                        break;

                    // Both custom remark keys share this handling: each prints its own attribute
                    // text, and empty text adds nothing.
                    case "customRemark1":
                    case "customRemark2":
                        String customString = item.getAttribute();
                        if (!TextUtils.isEmpty(customString)) {
                            cache.addAll(printUtil.wrapText(customString, maxLineLen, false));
                        }
                        break;
                    case "customerSignature":
                        cache.add(withNewline("\u5ba2\u6237\u7b7e\u540d\uff1a____________________________"));
                        break;
                }
            }

        } else {
            for (WholesalePrintTemplateItem item : footerItems) {
                if (item.getFlag() != 1) continue;
                switch (item.getItem()) {
                    case "purchaseOriginalAmount":
                        cache.add(withNewline("合计：" + NumberUtils.formatDefault(billData.getOriginalAmount())));
                        break;
                    case "purchaseTotalQuantity":
                        cache.add(withNewline("合计数量：" + NumberUtils.formatDefault(billData.calTotalQuantity())));
                        break;
                    case "payableAmount":
                        cache.add(withNewline("应付金额：" + NumberUtils.formatDefault(billData.getTotalAmount())));
                        break;
                    case "payableAmountCapital":
                        cache.add(withNewline("应付金额大写：" + ImageMoneyUtils.toChineseAmount(billData.getTotalAmount())));
                        break;

                    case "realPayAmount":
                        cache.add(withNewline("实付金额：" + NumberUtils.formatDefault(billData.getReceivedAmount())));
                        break;

                    case "purchaseDebtAmount":
                        // Debt on this bill alone; totalDebtAmount below prints the counterparty's
                        // overall debt.
                        cache.add(withNewline("本单欠款：" + NumberUtils.formatDefault(billData.getDebtAmount())));
                        break;

                    case "totalDebtAmount":
                        cache.add(withNewline("总欠款：" + NumberUtils.formatDefault(customer.getDebtMoney())));
                        break;

                    case "purchaseOrderRemark":
                        String comment = "订单备注：" + (billData.getComment() == null ? "" : billData.getComment()) ;
                        cache.add(withNewline(comment));
                        break;

                    case "agentSignature":
                        cache.add(withNewline("\u7ecf\u529e\u4eba\u7b7e\u5b57\uff1a____________________________"));
                        break;
                }
            }
        }

        // Two blank lines end the footer before the closing init bytes.
        cache.add(printer.newlineString);
        cache.add(printer.newlineString);
    }
}
