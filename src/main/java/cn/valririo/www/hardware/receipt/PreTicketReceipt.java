/*
 * Builds the pre-ticket receipt: a title and separator, then a status title chosen from the
 * reversed and refund flags, then the template body filled with ticket, table, item, payment and
 * customer details. An optional block with the order's name, telephone, address and remark
 * follows. toPrintStrings resets the running totals, picks and styles the template and extracts
 * its item block before passing the text to buildPrintLines.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.hardware.printer.BasePrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import app.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.resource.R;
import cn.valririo.www.vo.SdkTicket;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PreTicketReceipt extends BaseReceiptPrinter {

    public PreTicketReceipt(Ticket ticket, List<Product> products) {
        this.ticket = ticket;
        this.products = products;
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;

        // A 32-character line width uses the narrow template; any other width uses the 80 variant.
        this.template = maxLineLen == 32 ? AppSettings.preTicketTemplate : AppSettings.preTicketTemplate80;
        this.printUtil = new PrintUtil(printer);
        // The totals are reset to zero on every call before the products are processed;
        // originalAmount and totalQty are later passed to ticketPayInfoReplace.
        totalQty = BigDecimal.ZERO;
        originalAmount = BigDecimal.ZERO;
        totalTagAmount = BigDecimal.ZERO;

        String printStr = applyPrinterStyles(this.template);
        Logger.debug("FFFFFF printStr = " + printStr);
        printStr = printStr.replace("\r", "");
        printStr = commonReplace(printStr);
        printStr = userAddressReplace(printStr);

        extractItemTemplate(printStr);


        ArrayList<String> list = new ArrayList<>();

        List<String> header = printUtil.formatTitle(getResourceString(R.string.pre_ticket_printer_template));
        list.addAll(header);

        list.add(printUtil.separatorLine());

        // 产品处理
        sortProducts(products);

        ArrayList<String> bodyList = buildPrintLines(printStr);
        list.addAll(bodyList);

        return list;

    }

    /**
     * Called by toPrintStrings after the item template is extracted and the products are sorted.
     * Returns status lines first, then body lines, then the contact block.
     */
    public ArrayList<String> buildPrintLines(String printStr) {
        ArrayList<String> list;
        SdkTicket sdkTicket = ticket.getSdkTicket();

        // #{单据号}
        printStr = printStr.replace("#{单据号}", "");

        // The document number placeholder is blanked above; the mark number is built from the
        // ticket's tables, its mark number and the serial number.
        printStr = replaceMarkNo(printStr, getTableNos(ticket.getSdkRestaurantTables(), ticket.getMarkNO(), sdkTicket.getSn()));
        printStr = ticketReplace(ticket, sdkTicket.getSn(), printStr);


        StringBuilder productsBuilder = new StringBuilder(320);

        for (Product product : products) {

            appendGroupHeader(product, false, productsBuilder);

            appendProduct(product, productsBuilder);
        }

        printStr = insertItems(productsBuilder.toString(), printStr);

        // Pay info runs after the product loop, with the product count and the current
        // originalAmount and totalQty.
        printStr = ticketPayInfoReplace(ticket, products.size(), originalAmount, totalQty, printStr);
        printStr = customerReplace(sdkTicket.getSdkCustomer(), printStr, true);
        // 支付信息
        printStr = customerPayInfoReplace(ticket, printStr);
        // 单独字段替换
        printStr = afterTicketReplace(ticket, printStr);
        Logger.debug("FFFFFF printStr = " + printStr);
        list = new ArrayList<>();
        appendStatusLines(sdkTicket, list);
        // GSKDL keeps trailing blank lines through split and is removed again once the lines are
        // collected.
        printStr = printStr + "\nGSKDL";
        String[] arr = printStr.split("\\n");
        for (String p : arr) {
            if (p != null) {
                p += printer.lineEndText;
                list.add(p);
            }
        }
        list.remove(list.size() - 1);

        String name = ticket.getOrderName();
        String tel = ticket.getOrderTel();
        String address = ticket.getOrderAddress();
        // The contact block appears only when the name, telephone or address is non-empty; a
        // remark alone does not open it, and inside the block each field prints only when
        // non-empty.
        if ((name != null && !name.equals("")) || (tel != null && !tel.equals("")) || (address != null && !address.equals(""))) {
            list.add(printUtil.separatorLine());
            if (name != null && !name.equals("")) {
                list.add(getResourceString(R.string.name_str) + ticket.getOrderName() + printer.lineEndText);
            }
            if (tel != null && !tel.equals("")) {
                list.add(getResourceString(R.string.tel_str) + ticket.getOrderTel() + printer.lineEndText);
            }
            if (address != null && !address.equals("")) {
                list.add(getResourceString(R.string.addr_str) + ticket.getOrderAddress() + printer.lineEndText);
            }

            if (ticket.getOrderComment() != null && !ticket.getOrderComment().equals("")) {
                list.add(getResourceString(R.string.customer_remarks_str) + ticket.getOrderComment() + printer.lineEndText);
            }
        }
        return list;
    }

    /**
     * Reversed 1 prints the sale or return variant depending on whether refund is 0. A
     * non-reversed ticket with refund 1 prints the return title. Any other combination adds
     * nothing, not even a separator.
     */
    protected void appendStatusLines(SdkTicket sdkTicket, ArrayList<String> list) {
        if (sdkTicket.getReversed() == 1) {
            if (sdkTicket.getRefund() == 0) {
                list.addAll(printUtil.formatTitle(getResourceString(R.string.del_sale_receipt)));
            } else {
                list.addAll(printUtil.formatTitle(getResourceString(R.string.del_return_receipt)));
            }
            list.add(printUtil.separatorLine());
        } else if (sdkTicket.getRefund() == 1) {
            list.addAll(printUtil.formatTitle(getResourceString(R.string.return_receipt)));
            list.add(printUtil.separatorLine());
        }
    }
}
