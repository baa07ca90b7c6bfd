/*
 * Builds kitchen print strings from a configured template, with one filled copy per product or SDK
 * ticket item. replaceTemplateTags fills the ticket, web order and customer tags once.
 * buildPrintStrings then adds, for each item, an optional reprint notice and the template lines
 * carrying that item's name, after an optional leading beep string. The product list is used
 * whenever it is not empty, and the SDK item list is read only otherwise.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.BasePrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import app.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.ListUtils;
import cn.valririo.www.vo.SdkTicketItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 按模板逐个产品打印票据
 */
public class RetryProductTicketPrinter extends RetryPrintStringsBase {

    public RetryProductTicketPrinter(Ticket ticket, List<Product> products, long index) {
        super(ticket, products, index);
    }

    public RetryProductTicketPrinter(Ticket ticket, List<SdkTicketItem> sdkTicketItems, long index, boolean sdkMode) {
        super(ticket, sdkTicketItems, index, sdkMode);
    }

    /**
     * Each step works on the previous step's output, so normalizing and expansion happen before
     * any tag is replaced. The ticket must have an SDK ticket, because its customer is read from
     * it directly.
     */
    public String replaceTemplateTags(String template) {
        template = normalizeTemplate(template);
        template = expandTemplate(template);
        String simpleSn = getSimpleSn(ticket);
        template = ticketReplace(ticket, simpleSn, template);
        template = ticketWebOrderReplace(ticket, template);
        template = customerReplace(ticket.getSdkTicket().getSdkCustomer(), template, true);

        return template;
    }

    public synchronized ArrayList<String> buildPrintStrings(BasePrinter basePrinter) {
        this.printer = basePrinter;
        printUtil = new PrintUtil(basePrinter);

        Logger.debug("XXXXXXX maxLineLen = " + maxLineLen);

        ArrayList<String> result = new ArrayList<>();
        // The beep string goes before everything else, so it is added once per call, not once per
        // product.
        if (AppSettings.kitchenPrintBeep) {
            result.add(printer.beepText);
        }

        // The template is filled only once, and only the product name passed to addTemplateLines
        // changes from item to item.
        String template = getTemplate();
        template = replaceTemplateTags(template);

        if (ListUtils.isNotEmpty(products)) {
            Logger.debug("DDDDDDD products != null && products.size() > 0");
            StringBuilder sb;
            String productName;
            for (int i = 0; i < products.size(); i++) {
                Product product = products.get(i);

                // Name and attributes are joined into one string. The capacity of 320 only
                // presizes the buffer.
                sb = new StringBuilder(320);
                appendProductName(product, true, sb);
                appendProductAttributes(product, sb);
                productName = sb.toString();

                // In mode 6 the inherited flag field is overwritten with this product's flag
                // before its lines are added, so after the loop it holds the last product's flag.
                if (AppSettings.kitchenPrintMode == 6) {
                    flag = product.getFlag();
                }

                if (isRetryPrint()) {
                    // The reprint notice is split to fit the line width, and each piece is wrapped
                    // in large-font and bold-off codes so it stands out at the top of this
                    // product's copy.
                    List<String> printList = printUtil.splitLines(ManagerApp.getInstance().getString(R.string.error_reprint));

                    for (int j = 0; j < printList.size(); j++) {
                        String temp = printList.get(j);
                        temp = printer.largeFontText + temp + printer.boldOffText;
                        printList.set(j, temp);
                    }
                    result.addAll(printList);
                }

                // The last argument is true for every item but the last. For three products it is
                // true, true, false.
                addTemplateLines(result, template, productName, i < products.size() - 1);

                // Reset after each product so the value does not carry into the next one.
                itemTime = 0L;
            }
        } else if (ListUtils.isNotEmpty(sdkTicketItems)) {
            Logger.debug("DDDDDDD sdkTicketItems != null && sdkTicketItems.size() > 0");
            StringBuilder sb;
            String productName;
            for (int i = 0; i < sdkTicketItems.size(); i++) {
                SdkTicketItem sdkTicketItem = sdkTicketItems.get(i);

                sb = new StringBuilder(320);
                appendItemName(sdkTicketItem, sb);
                productName = sb.toString();

                if (isRetryPrint()) {
                    // SDK items get the notice through getEmphasizedLines instead of having each
                    // line wrapped here.
                    List<String> printList = printUtil.getEmphasizedLines(ManagerApp.getInstance().getString(R.string.error_reprint));
                    result.addAll(printList);
                }

                addTemplateLines(result, template, productName, i < sdkTicketItems.size() - 1);
            }
        }

        return result;
    }

    @Override
    public List toPrintStrings(BasePrinter basePrinter) {
        return buildPrintStrings(basePrinter);
    }
}
