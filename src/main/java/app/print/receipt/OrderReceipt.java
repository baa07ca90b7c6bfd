/*
 * Turns one order into the list of strings a kitchen printer prints: header lines, one block per
 * item, then the order remark and a caption for the kind of receipt. A constructor takes either
 * Product entries or SdkTicketItem entries and merges duplicates into a new list, so only one of
 * the two item lists is set. Callers set the receipt type and status through the setters, then
 * call toPrintStrings. That call stores the printer and builds the LineWrapper that headerLines
 * and itemLines rely on, so those two fail with a NullPointerException if called first.
 */
package app.print.receipt;

import app.log.Logger;
import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.FormatUtils;
import app.util.NumberUtils;
import app.util.StringUtil;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

// 厨打
public class OrderReceipt extends ReceiptPrinterBase {
    private Ticket ticket;
    private List<Product> products;
    private List<SdkTicketItem> ticketItems;
    private long printerUid;
    /**
     * Picks the header caption (9, 1, 8, 11) and the footer caption (1, 2, 6, 3, 8, 11); type 6
     * also forces item amounts onto the name lines.
     */
    private int receiptType = 0;
    /**
     * Only the value 5 has an effect: it adds the wait caption to both the header and the footer.
     */
    private Integer receiptStatus;
    /**
     * Null until toPrintStrings runs, which creates a new wrapper for the printer of each call.
     */
    private LineWrapper lines;
    /**
     * When true, the delivery type is printed even if AppSettings.showDeliveryType is off.
     */
    private boolean forceDeliveryType; // 是否强制打印配送方式

    /**
     * Product-based receipt; ticketItems stays null and forceDeliveryType stays false.
     */
    public OrderReceipt(Ticket ticket, List<Product> products, long printerUid) {
        this.ticket = ticket;
        this.products = mergeProducts(products);
        this.printerUid = printerUid;
    }

    /**
     * Item-based receipt; products stays null, so itemLines falls through to ticketItems.
     */
    public OrderReceipt(Ticket ticket, List<SdkTicketItem> ticketItems, long printerUid, boolean forceDeliveryType) {
        this.ticket = ticket;
        this.ticketItems = mergeTicketItems(ticketItems);
        this.printerUid = printerUid;
        this.forceDeliveryType = forceDeliveryType;
    }

    /**
     * 将ticketItems中相同的产品进行合并。
     *
     * @return merged item list
     */
    private ArrayList<SdkTicketItem> mergeTicketItems(List<SdkTicketItem> ticketItems) {
        // Duplicates are found through SdkTicketItem.equals via contains and indexOf, so the merge
        // is only as strict as that equals. Each check scans the whole result list.
        ArrayList<SdkTicketItem> result = new ArrayList<>();
        for (SdkTicketItem newSdkTicketItem : ticketItems) {
            if (!result.contains(newSdkTicketItem)) {
                try {
                    // The first occurrence is stored as a clone, and later equal items add their
                    // quantity to that clone. For example, A(2), B(1), A(3) gives A(5), B(1).
                    result.add((SdkTicketItem) newSdkTicketItem.clone());
                } catch (CloneNotSupportedException e) {
                    // If clone throws, the stack trace is printed and that item is not added. A
                    // later equal item then tries to clone again as if it were the first.
                    e.printStackTrace();
                }
            } else {
                SdkTicketItem sdkTicketItem = result.get(result.indexOf(newSdkTicketItem));
                sdkTicketItem.setQuantity(sdkTicketItem.getQuantity().add(newSdkTicketItem.getQuantity()));
            }
        }
        return result;
    }

    /**
     * 将products中相同的产品合并。
     *
     * @return merged product list
     */
    private ArrayList<Product> mergeProducts(List<Product> products) {
        ArrayList<Product> result = new ArrayList<>();
        for (Product newProduct : products) {
            boolean hasSame = false;
            for (Product product : result) {
                // isAllSameProduct decides what counts as the same product. The first match in the
                // result absorbs the quantity, and the scan stops there.
                if (product.isAllSameProduct(newProduct)) {
                    product.setQty(product.getQty().add(newProduct.getQty()));
                    hasSame = true;
                    break;
                }
            }
            if (!hasSame) {
                // A deep copy is stored, so quantities added later change the copy and not the
                // Product passed in.
                result.add(newProduct.deepCopy());
            }
        }
        return result;
    }

    /**
     * Builds one product's lines in this order: quantity and name, an optional colour/size line,
     * then an optional line of remarks and tags.
     */
    private ArrayList<String> productLines(Product product) {
        ArrayList<String> result = new ArrayList<>();

        // The quantity goes through NumberUtils.formatDefault and then FormatUtils.formatQuantity
        // before the count unit and the product name are appended.
        String qtyStr = FormatUtils.formatQuantity("" + NumberUtils.formatDefault(product.getQty()));
        String nameQtyStr = qtyStr + getResourceString(R.string.cnt_fen) + product.getSdkProduct().getName();
        // The amount is appended when AppSettings.kitchenShowAmount is on or the receipt type is
        // 6, and the whole line is then wrapped to the printer width.
        if (AppSettings.kitchenShowAmount || receiptType == 6) {
            nameQtyStr += ", " + getResourceString(R.string.all_money_str) + NumberUtils.formatDefault(product.getAmount());
        }
        result.addAll(lines.wrapText(nameQtyStr));

        SdkProduct sdkProduct = product.getSdkProduct();

        StringBuffer colorAndSizeBuffer = new StringBuffer(maxLineLen);
        String attribute1 = sdkProduct.getAttribute1();
        String attribute2 = sdkProduct.getAttribute2();
        // Null, empty, and "y" or "n" in any case are skipped. For example, attribute1 "Red" with
        // attribute2 "N" gives just "Red", and "Red" with "L" gives "Red,L".
        if (attribute1 != null && !attribute1.equals("") && (!attribute1.equalsIgnoreCase("y") && !attribute1.equalsIgnoreCase("n"))) {
            colorAndSizeBuffer.append(attribute1);
        }

        if (attribute2 != null && !attribute2.equals("") && (!attribute2.equalsIgnoreCase("y") && !attribute2.equalsIgnoreCase("n"))) {
            if (colorAndSizeBuffer.length() == 0) {
                colorAndSizeBuffer.append(attribute2);
            } else {
                colorAndSizeBuffer.append(",").append(attribute2);
            }
        }

        // This line is not wrapped. Text longer than maxLineLen is cut to maxLineLen
        // characters; for example, a width of 32 and 40 characters of text keeps 32.
        if (colorAndSizeBuffer.length() > 0) {
            if (colorAndSizeBuffer.length() <= maxLineLen) {
                result.add(colorAndSizeBuffer + printer.newlineString);
            } else {
                result.add(colorAndSizeBuffer.substring(0, maxLineLen) + printer.newlineString);
            }
        }

        String remarks = product.getRemarks();
        List<SdkProductAttribute> tags = product.getTags();

        // Remarks and tags share one prefixed line. The ", " separator is added only when both are
        // present, so remarks "less salt" with tags gives "less salt, " followed by the joined
        // tags.
        if ((remarks != null && !remarks.equals("")) || (tags != null && tags.size() > 0)) {
            StringBuilder sb = new StringBuilder();
            if (remarks != null && !remarks.equals("")) {
                sb.append(remarks).append(tags != null && tags.size() > 0 ? ", " : "");
            }

            sb.append(RamState.joinProductAttributes(tags));

            // The line is emitted only when the combined text is non-empty.
            if (!sb.toString().equals("")) {
                result.addAll(lines.wrapText(getResourceString(R.string.mark_str) + sb.toString()));
            }
        }

        // Return the finished array
        return result;
    }

    /**
     * Same layout as productLines, built from the ticket item's own name, attributes, remarks and
     * attribute list.
     */
    private ArrayList<String> ticketItemLines(SdkTicketItem sdkTicketItem) {
        ArrayList<String> result = new ArrayList<>();

        String qtyStr = FormatUtils.formatQuantity("" + NumberUtils.formatDefault(sdkTicketItem.getQuantity()));
        String nameQtyStr = qtyStr + getResourceString(R.string.cnt_fen) + sdkTicketItem.getName();
        if (AppSettings.kitchenShowAmount || receiptType == 6) {
            // Unlike productLines, the amount here follows a bare "," with no space, and it uses
            // the item's total amount.
            nameQtyStr += "," + getResourceString(R.string.all_money_str) + NumberUtils.formatDefault(sdkTicketItem.getTotalAmount());
        }
        result.addAll(lines.wrapText(nameQtyStr));

        StringBuffer colorAndSizeBuffer = new StringBuffer(maxLineLen);
        String attribute1 = sdkTicketItem.getProductAttribute1();
        String attribute2 = sdkTicketItem.getProductAttribute2();
        if (attribute1 != null && !attribute1.equals("") && (!attribute1.equalsIgnoreCase("y") && !attribute1.equalsIgnoreCase("n"))) {
            colorAndSizeBuffer.append(attribute1);
        }

        if (attribute2 != null && !attribute2.equals("") && (!attribute2.equalsIgnoreCase("y") && !attribute2.equalsIgnoreCase("n"))) {
            if (colorAndSizeBuffer.length() == 0) {
                colorAndSizeBuffer.append(attribute2);
            } else {
                colorAndSizeBuffer.append(",").append(attribute2);
            }
        }

        // Lines that are too long are cut to maxLineLen, not wrapped, as in productLines.
        if (colorAndSizeBuffer.length() > 0) {
            if (colorAndSizeBuffer.length() <= maxLineLen) {
                result.add(colorAndSizeBuffer + printer.newlineString);
            } else {
                result.add(colorAndSizeBuffer.substring(0, maxLineLen) + printer.newlineString);
            }
        }

        String remarks = sdkTicketItem.getRemarks();
        List<SdkProductAttribute> sdkProductAttributes = sdkTicketItem.getSdkProductAttributes();

        // Remarks and the item's attribute list are combined under the mark prefix in the same way
        // as the tags in productLines.
        if ((remarks != null && !remarks.equals("")) || (sdkProductAttributes != null && sdkProductAttributes.size() > 0)) {
            StringBuilder sb = new StringBuilder();
            if (remarks != null && !remarks.equals("")) {
                sb.append(remarks).append(sdkProductAttributes != null && sdkProductAttributes.size() > 0 ? ", " : "");
            }

            sb.append(RamState.joinProductAttributes(sdkProductAttributes));
            if (!sb.toString().equals("")) {
                result.addAll(lines.wrapText(getResourceString(R.string.mark_str) + sb.toString()));
            }
        }

        // Return the finished array
        return result;
    }

    /**
     * Products take precedence. The ticket items are used only when products is null or empty, and
     * each item block is followed by one blank line.
     */
    public ArrayList<String> itemLines() {
        // Place to hold intermediate lines
        ArrayList<String> result = new ArrayList<>();

        // Count products as we add them
        BigDecimal itemCount = BigDecimal.ZERO;
        if (products != null && products.size() > 0) {
            Logger.printChunked("DDDDDDD products != null && products.size() > 0");
            for (Product product : products) {
                itemCount = itemCount.add(product.getQty());
                result.addAll(productLines(product));
                result.add(lines.blankLine());
            }
        } else if (ticketItems != null && ticketItems.size() > 0) {
            Logger.printChunked("DDDDDDD sdkTicketItems != null && sdkTicketItems.size() > 0");
            for (SdkTicketItem ticketItem : ticketItems) {
                itemCount = itemCount.add(ticketItem.getQuantity());
                result.addAll(ticketItemLines(ticketItem));
                result.add(lines.blankLine());
            }
        }
        // Return the finished array
        return result;
    }

    /**
     * Header order: optional feed, type/wait caption, printer name, refund line, tables, mark
     * number, delivery type, time, cashier and customer, then a blank line.
     */
    public ArrayList<String> headerLines() {
        Logger.printChunked("DDDDDDD 厨房打印机");
        ArrayList<String> result = new ArrayList<>();
        // The feed command string goes first so it reaches the printer before any text.
        if (AppSettings.kitchenPrintFeed) {
            result.add(printer.feedCommandString);
        }

        // Only types 9, 1, 8 and 11 have a header caption; any other type leaves it null.
        String receiptTypeDesc = null;
        if (receiptType == 9) {
            receiptTypeDesc = getResourceString(R.string.kitchen_receipt_add);
        } else if (receiptType == 1) {
            receiptTypeDesc = getResourceString(R.string.kitchen_receipt_return);
        } else if (receiptType == 8) {
            receiptTypeDesc = getResourceString(R.string.kitchen_receipt_reprint);
        } else if (receiptType == 11) {
            receiptTypeDesc = getResourceString(R.string.kitchen_receipt_wake_up);
        }

        // Status 5 puts the wait caption in front of any type caption. For example, type 9 with
        // status 5 gives the wait caption, two spaces, then the add caption.
        if (receiptStatus != null && receiptStatus == 5) {
            if (receiptTypeDesc == null) {
                receiptTypeDesc = getResourceString(R.string.kitchen_receipt_wait);
            } else {
                receiptTypeDesc = getResourceString(R.string.kitchen_receipt_wait) + "  " + receiptTypeDesc;
            }
        }

        if (StringUtil.isNotEmpty(receiptTypeDesc)) {
            result.addAll(lines.wrapCentered(receiptTypeDesc));
        }

        // Uids 0 to 3 print a fixed caption: 0 gives the all-kitchens text, and 1 to 3 give the
        // printer caption followed by the number. Any other uid is looked up by uid in the local
        // printer list, and nothing is printed if no printer matches.
        if (printerUid >= 0 && printerUid < 4) {
            if (printerUid == 0) {
                result.addAll(lines.wrapText(getResourceString(R.string.kichen_all)));
            } else {
                result.addAll(lines.wrapText(getResourceString(R.string.kichen_printer) + printerUid));
            }
        } else {
            for (LocalUserPrinter localUserPrinter : RamState.localUserPrinters) {
                if (localUserPrinter.getSyncUserPrinter().getUid() == printerUid) {
                    String printerName = localUserPrinter.getSyncUserPrinter().getName();
                    result.addAll(lines.wrapText(printerName));
                    break;
                }
            }
        }

        if (ticket.getSdkTicket().getRefund() == 1) {
            result.addAll(lines.wrapText(getResourceString(R.string.return_goods)));
        }

        // The table line is printed only when restaurant areas are loaded and the ticket has
        // tables.
        if (RamState.restaurantAreas.size() > 0) {
            StringBuffer stringBuffer = new StringBuffer(32);
            List<SdkRestaurantTable> tables = ticket.getSdkRestaurantTables();
            if (tables != null && tables.size() > 0) {
                // The first table's area name comes first, then every table name with a trailing
                // comma; deleteCharAt removes the last comma. For example, area "Hall" with tables
                // A1 and A2 gives the table prefix followed by "HallA1,A2".
                stringBuffer.append(getResourceString(R.string.table_num)).
                        append(tables.get(0).getRestaurantAreaName());
                for (SdkRestaurantTable table : tables) {
                    stringBuffer.append(table.getName()).append(",");
                }

                stringBuffer.deleteCharAt(stringBuffer.length() - 1);

                result.addAll(lines.wrapText(stringBuffer.append(printer.newlineString).toString()));
            }
        }

        String markNO = ticket.getMarkNO();
        // A mark number of "0" is treated as no mark, the same as null or empty.
        if (markNO != null && !markNO.equals("") && !markNO.equals("0")) {
            result.addAll(lines.wrapText(getResourceString(R.string.paihao_str) + ": " + markNO));
        }

        // The NULL enum's delivery type counts as none, so it is never printed even when forced.
        if ((AppSettings.showDeliveryType || forceDeliveryType) && ticket.getSdkTicket().getSdkTicketDeliveryType() != null && ticket.getSdkTicket().getSdkTicketDeliveryType() != SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType()) {
            result.addAll(lines.wrapText(getResourceString(R.string.type_str) + ticket.getSdkTicket().getSdkTicketDeliveryType().getName()));
        }

        result.addAll(lines.wrapLabel(getResourceString(R.string.time_str) + ": " + ticket.getSdkTicket().getDatetime()));

        if (ticket.getSdkTicket().getSdkCashier() != null) {
            result.addAll(lines.wrapLabel(getResourceString(R.string.cashier_str) + ticket.getSdkTicket().getSdkCashier().getName()));
        }

        SdkCustomer tkCustomer = ticket.getSdkTicket().getSdkCustomer();
        // A customer uid of 0 is treated as no customer.
        if (AppSettings.kitchenShowCustomer && tkCustomer != null && tkCustomer.getUid() != 0) {
            String customerStr = getResourceString(R.string.customer_str);
            customerStr += tkCustomer.getName();
            customerStr += printer.newlineString;
            result.addAll(lines.wrapLabel(customerStr));
        }

        result.add(lines.blankLine());
        return result;
    }

    public void setReceiptStatus(Integer receiptStatus) {
        this.receiptStatus = receiptStatus;
    }

    public void setReceiptType(int receiptType) {
        this.receiptType = receiptType;
    }

    /**
     * Synchronized on this receipt, so concurrent calls cannot interleave their assignments to the
     * printer and wrapper fields that the helper methods read.
     */
    @Override
    public synchronized ArrayList<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        lines = new LineWrapper(printer);

        // Place to hold intermediate lines
        ArrayList<String> result = new ArrayList<>();
        Logger.printChunked("XXXXXXX maxLineLen = " + maxLineLen);
        result.addAll(headerLines());
        result.addAll(itemLines());

        // The order remark is printed after all item blocks.
        String ticketRemarks = ticket.getRemark();
        if (!StringUtil.isEmpty(ticketRemarks)) {
            result.addAll(lines.wrapText(ticketRemarks));
        }

        // The footer caption map differs from the header's: types 2, 6 and 3 appear only here, and
        // type 9 has a header caption only.
        String receiptTypeDesc = null;
        if (receiptType == 1) {
            receiptTypeDesc = getResourceString(R.string.receipt_undo_str);
        } else if (receiptType == 2) {
            receiptTypeDesc = getResourceString(R.string.receipt_mdf_str);
        } else if (receiptType == 6) {
            receiptTypeDesc = getResourceString(R.string.receipt_mdf_price_str);
        } else if (receiptType == 3) {
            receiptTypeDesc = getResourceString(R.string.receipt_quick_str);
        } else if (receiptType == 8) {
            receiptTypeDesc = getResourceString(R.string.kitchen_receipt_reprint_desc);
        } else if (receiptType == 11) {
            receiptTypeDesc = getResourceString(R.string.kitchen_receipt_wake_up_desc);
        }

        // The wait description comes before the type description, so status 5 with type 1 prints
        // the wait text and then the undo text.
        if (receiptStatus != null && receiptStatus == 5) {
            result.addAll(lines.wrapText(getResourceString(R.string.kitchen_receipt_wait_desc)));
        }

        if (StringUtil.isNotEmpty(receiptTypeDesc)) {
            result.addAll(lines.wrapText(receiptTypeDesc));
        }

        // Only when the app name is "JR2", in any case, does one extra newline end the receipt.
        if (AppSettings.appName.equalsIgnoreCase("JR2")) {
            result.add(printer.newlineString);
        }

        return result;
    }
}
