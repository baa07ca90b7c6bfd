/*
 * Builds a single summary ticket listing every product or SDK ticket item. The constructors pass
 * the incoming list through a preparation step before storing it. buildPrintStrings binds the
 * printer and PrintUtil, then appends the header, the item block from buildSummaryLines, the
 * remark if there is one, extra lines and tail lines, in that order.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.hardware.printer.BasePrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import app.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import app.util.StringUtil;
import cn.valririo.www.vo.SdkTicketItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 汇总票据打印器，在一张票据打印所有的单品
 */
public class SummaryTicketPrinter extends PrintStringsBase {
    public SummaryTicketPrinter(Ticket ticket, List<Product> products, long index) {
        this.ticket = ticket;
        this.products = prepareProducts(products);
        this.index = index;
    }

    /**
     * Only this constructor sets sdkMode; the product constructor leaves it untouched.
     */
    public SummaryTicketPrinter(Ticket ticket, List<SdkTicketItem> sdkTicketItems, long index, boolean sdkMode) {
        this.ticket = ticket;
        this.sdkTicketItems = prepareItems(sdkTicketItems);
        this.index = index;
        this.sdkMode = sdkMode;
    }

    /**
     * Each item's lines are followed by a divider, so the block ends with a divider. Items are
     * passed with a null index, unlike the per-product printer. The method uses printUtil, so
     * buildPrintStrings must set it first. When both lists are filled, products are used
     * regardless of sdkMode.
     */
    public ArrayList<String> buildSummaryLines() {
        ArrayList<String> result = new ArrayList<>();

        BigDecimal totalquantity = BigDecimal.ZERO;

        if (products != null && products.size() > 0) {
            Logger.debug("DDDDDDD products != null && products.size() > 0");

            for (Product product : products) {
                totalquantity = totalquantity.add(product.getQty());
                result.addAll(getProductLines(product, null));
                result.add(printUtil.getDividerLine());
            }
        } else if (sdkTicketItems != null && sdkTicketItems.size() > 0) {
            Logger.debug("DDDDDDD sdkTicketItems != null && sdkTicketItems.size() > 0");

            for (SdkTicketItem sdkTicketItem : sdkTicketItems) {
                totalquantity = totalquantity.add(sdkTicketItem.getQuantity());
                result.addAll(getItemLines(sdkTicketItem, null));
                result.add(printUtil.getDividerLine());
            }
        }

        return result;
    }

    public synchronized ArrayList<String> buildPrintStrings(BasePrinter basePrinter) {
        printer = basePrinter;
        printUtil = new PrintUtil(basePrinter);

        ArrayList<String> result = new ArrayList<>();

        Logger.debug("XXXXXXX maxLineLen = " + maxLineLen);

        result.addAll(getHeaderLines());

        result.addAll(buildSummaryLines());

        String remark = ticket.getRemark();
        // Remark lines are added only when the ticket remark is neither null nor empty.
        if (!StringUtil.isNullOrEmpty(remark)) {
            result.addAll(printUtil.getRemarkLines(remark));
        }

        appendExtraLines(result);
        appendTailLines(result);

        // The JR2 line-end string is the last entry, after the tail lines.
        if (AppSettings.appName.equalsIgnoreCase("JR2")) {
            result.add(printer.lineEndText);
        }

        return result;
    }

    @Override
    public List toPrintStrings(BasePrinter basePrinter) {
        return buildPrintStrings(basePrinter);
    }
}
