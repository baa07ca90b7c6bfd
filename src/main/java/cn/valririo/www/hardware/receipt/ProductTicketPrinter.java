/*
 * Builds the print strings for a ticket that gives each product or SDK ticket item its own slip.
 * buildPrintStrings binds the printer and a PrintUtil, fetches the header lines once and hands
 * them to buildProductLines. That method repeats the header before every item, adds the item's
 * lines and the tail lines, and puts the separator only between slips. The sdkMode flag set by the
 * constructor decides whether the product list or the SDK item list is read.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.hardware.printer.BasePrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import app.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkTicketItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 每个产品单独打印一份，产品之间插入切纸指令
 */
public class ProductTicketPrinter extends PrintStringsBase {
    // ESC/POS 切纸指令 GS V 66 3
    private final byte[] separatorBytes = new byte[4];
    /**
     * Built from separatorBytes in each constructor and added as one print string between
     * consecutive slips, never after the last one.
     */
    private final String SEPARATOR;

    public ProductTicketPrinter(Ticket ticket, List<Product> products, long index) {
        this.sdkMode = false;
        this.ticket = ticket;
        this.products = products;
        this.index = index;

        separatorBytes[0] = 29;
        separatorBytes[1] = 86;
        separatorBytes[2] = 66;
        separatorBytes[3] = 3;

        SEPARATOR = new String(separatorBytes);
    }

    /**
     * Unlike the first constructor, sdkMode comes from the caller, so passing false here leaves
     * the product list unset and buildProductLines produces no item slips.
     */
    public ProductTicketPrinter(Ticket ticket, List<SdkTicketItem> sdkTicketItems, long index, boolean sdkMode) {
        this.ticket = ticket;
        this.sdkTicketItems = sdkTicketItems;
        this.index = index;
        this.sdkMode = sdkMode;

        separatorBytes[0] = 29;
        separatorBytes[1] = 86;
        separatorBytes[2] = 66;
        separatorBytes[3] = 3;

        SEPARATOR = new String(separatorBytes);
    }

    /**
     * Each slip is the header, the item's lines with its zero-based position, then the tail lines.
     * For three products the order is header, lines, tail, SEPARATOR, header, lines, tail,
     * SEPARATOR, header, lines, tail. A null or empty list for the active mode yields no slips.
     */
    public ArrayList<String> buildProductLines(List<String> leftTopThrees) {
        ArrayList<String> result = new ArrayList<>();

        if (!sdkMode && products != null && products.size() > 0) {
            for (int i = 0; i < products.size(); i++) {
                Product product = products.get(i);

                result.addAll(leftTopThrees);
                result.addAll(getProductLines(product, i));

                appendTailLines(result);
                // 产品间隙符号
                if (i < products.size() - 1) {
                    result.add(SEPARATOR);
                }
            }
        } else if (sdkMode && sdkTicketItems != null && sdkTicketItems.size() > 0) {
            for (int i = 0; i < sdkTicketItems.size(); i++) {
                SdkTicketItem sdkTicketItem = sdkTicketItems.get(i);

                result.addAll(leftTopThrees);
                result.addAll(getItemLines(sdkTicketItem, i));

                appendTailLines(result);
                // 产品间隙符号
                if (i < sdkTicketItems.size() - 1) {
                    result.add(SEPARATOR);
                }
            }
        }

        // Reads printer, which buildPrintStrings assigns before calling this method.
        if (AppSettings.appName.equalsIgnoreCase("JR2")) {
            result.add(printer.lineEndText);
        }

        return result;
    }

    /**
     * Synchronized because it overwrites the shared printer and printUtil fields that the line
     * builders read.
     */
    public synchronized ArrayList<String> buildPrintStrings(BasePrinter basePrinter) {
        this.printer = basePrinter;
        printUtil = new PrintUtil(basePrinter);

        ArrayList<String> result = new ArrayList<>();

        Logger.debug("XXXXXXX maxLineLen = " + maxLineLen);

        List<String> leftTopThrees = getHeaderLines();

        result.addAll(buildProductLines(leftTopThrees));

        return result;
    }

    @Override
    public List toPrintStrings(BasePrinter basePrinter) {
        return buildPrintStrings(basePrinter);
    }
}
