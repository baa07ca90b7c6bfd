/*
 * Builds one kitchen ticket for a whole order. The template is fetched and its tags replaced once,
 * then every product name is joined with line breaks into the product-name field, so each product
 * prints on its own line. Products take precedence over SDK ticket items. With neither, only the
 * optional beep is returned. A reprint puts the emphasized reprint notice above the ticket, and no
 * cut is added after it.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.BasePrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.ListUtils;
import cn.valririo.www.vo.SdkTicketItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Kitchen ticket from the store's kitchen template for the whole order at once (the summary
 * counterpart of RetryProductTicketPrinter): the order fields are filled once and "#{商品名称}"
 * becomes the list of all products, one per line with its quantity, on a single ticket.
 */
public class TicketPrinterFallback extends RetryProductTicketPrinter {

    public TicketPrinterFallback(Ticket ticket, List<Product> products, long index) {
        super(ticket, products, index);
    }

    public TicketPrinterFallback(Ticket ticket, List<SdkTicketItem> sdkTicketItems, long index, boolean sdkMode) {
        super(ticket, sdkTicketItems, index, sdkMode);
    }

    @Override
    public synchronized ArrayList<String> buildPrintStrings(BasePrinter basePrinter) {
        // printer and printUtil are fields reset on each call. The method is synchronized so
        // concurrent calls on one job cannot mix printers.
        this.printer = basePrinter;
        printUtil = new PrintUtil(basePrinter);

        ArrayList<String> result = new ArrayList<>();
        // The beep command goes first, ahead of the reprint notice and the ticket text.
        if (AppSettings.kitchenPrintBeep) {
            result.add(printer.beepText);
        }

        String template = replaceTemplateTags(getTemplate());

        // As for the per-product tickets, products win whenever there are any.
        StringBuilder names = new StringBuilder(320);
        if (ListUtils.isNotEmpty(products)) {
            for (int i = 0; i < products.size(); i++) {
                Product product = products.get(i);
                if (i > 0) {
                    // Names are joined by '\n', and addTemplateLines splits that back into one
                    // printed line per product. For example, "Tea(cup) x2\nCake x1" prints as two
                    // lines.
                    names.append('\n');
                }
                appendProductName(product, true, names);
                appendProductAttributes(product, names);
                // A null quantity just leaves off the " x" suffix.
                if (product.getQty() != null) {
                    names.append(" x").append(app.util.NumberUtils.formatQty(product.getQty()));
                }
                if (AppSettings.kitchenPrintMode == 6) {
                    // flag is overwritten for each product, so after the loop it holds the last
                    // product's flag.
                    flag = product.getFlag();
                }
            }
        } else if (ListUtils.isNotEmpty(sdkTicketItems)) {
            for (int i = 0; i < sdkTicketItems.size(); i++) {
                SdkTicketItem item = sdkTicketItems.get(i);
                if (i > 0) {
                    names.append('\n');
                }
                appendItemName(item, names);
                if (item.getQuantity() != null) {
                    names.append(" x").append(app.util.NumberUtils.formatQty(item.getQuantity()));
                }
            }
        } else {
            // With no products and no items, result holds at most the beep command and no ticket.
            return result;
        }

        if (isRetryPrint()) {
            result.addAll(printUtil.getEmphasizedLines(ManagerApp.getInstance().getString(R.string.error_reprint)));
        }
        // false means no cut command follows this single ticket.
        addTemplateLines(result, template, names.toString(), false);
        return result;
    }
}
