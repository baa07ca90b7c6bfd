/*
 * Builds kitchen slips for one ticket. There is one slip per product, or one per ticket item when
 * the second constructor is used with its flag set. toPrintStrings stores the printer and a fresh
 * LineWrapper, builds the header once, and passes it to buildLines. For each entry buildLines
 * emits the header, the entry's lines and any wait or action text, with a fixed byte sequence
 * between slips. setPrintType and setWaitFlag must be called before printing, since they pick the
 * title and action text. targetUid picks which printer label the header shows.
 */
package app.print.receipt;

import app.cart.SettingsStore;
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

import java.util.ArrayList;
import java.util.List;

public class TicketReceiptJob extends ReceiptPrinterBase {
    private LineWrapper lineWrapper;
    /**
     * Fixed bytes placed between consecutive slips, never after the last one.
     */
    private final byte[] separatorBytes = {0x1D, 0x56, 0x42, 0x03};
    private final String separator = new String(separatorBytes);

    private List<Product> products;

    private List<SdkTicketItem> ticketItems;

    private Integer waitFlag;

    private Ticket ticket;

    /**
     * Chooses the source list: false reads products and true reads ticketItems; buildLines ignores
     * the other list.
     */
    private boolean useItems = false;

    /**
     * The default 0 adds no title and no action text; the codes acted on are listed in
     * buildHeaderLines and appendTypeHeader.
     */
    private int printType = 0;

    private long targetUid;

    /**
     * @param targetUid 0：全部打印机，1-3：打印机编号，其它：打印机uid
     */
    public TicketReceiptJob(Ticket ticket, List<Product> products, long targetUid) {
        this.ticket = ticket;
        this.products = products;
        this.targetUid = targetUid;
        this.useItems = false;
    }

    /**
     * userItems is stored as useItems; passing false here leaves products null, so buildLines
     * prints no slips.
     */
    public TicketReceiptJob(Ticket ticket, List<SdkTicketItem> ticketItems, long targetUid, boolean userItems) {
        this.ticket = ticket;
        this.ticketItems = ticketItems;
        this.targetUid = targetUid;
        this.useItems = userItems;
    }

    /**
     * Builds one product's slip body in this order: quantity and name, attributes, remarks and
     * tags, the ticket remark, and an index.
     */
    private ArrayList<String> buildProductLines(Product product, int order) {
        Logger.printChunked("JJJJJ product = " + product.getSdkProduct().getName());

        ArrayList<String> result = new ArrayList<String>();

        /* 商品名称 */
        String productText = FormatUtils.formatQuantity("" + NumberUtils.formatDefault(product.getQty())) + getResourceString(R.string.cnt_fen) + product.getSdkProduct().getName();
        // With scale mode or printType 6, the line total is also shown after the name.
        if (AppSettings.scaleEnabled || printType == 6) {
            productText += ", " + getResourceString(R.string.all_money_str) + NumberUtils.formatDefault(product.getAmount());
        }

        result.addAll(lineWrapper.wrapText(productText));

        /* 属性1属性2 */
        SdkProduct sdkProduct = product.getSdkProduct();
        String attribute1 = sdkProduct.getAttribute1();
        String attribute2 = sdkProduct.getAttribute2();
        StringBuffer attr = new StringBuffer(maxLineLen);
        // Attributes that are null, empty or just y or n (any case) are skipped, and the rest join
        // with a comma. For example, Large and Hot give "Large,Hot", while n and Hot give "Hot".
        if (attribute1 != null && !attribute1.equals("") && !attribute1.equalsIgnoreCase("y") && !attribute1.equalsIgnoreCase("n")) {
            attr.append(attribute1);
        }
        if (attribute2 != null && !attribute2.equals("") && !attribute2.equalsIgnoreCase("y") && !attribute2.equalsIgnoreCase("n")) {
            if (attr.length() == 0) {
                attr.append(attribute2);
            } else {
                attr.append(",");
                attr.append(attribute2);
            }
        }

        // The attribute line is not wrapped. Past maxLineLen it is cut to maxLineLen
        // characters, e.g. 40 characters on a 32 line keep the first 32.
        if (attr.length() > 0) {
            if (attr.length() <= maxLineLen) {
                String line = attr + printer.newlineString;
                result.add(line);
            } else {
                String line = attr.substring(0, maxLineLen) + printer.newlineString;
                result.add(line);
            }
        }

        /* 备注和商品属性 */
        String remarks = product.getRemarks();
        List<SdkProductAttribute> tags = product.getTags();
        // The ", " joins remarks and tags only when both exist: remarks "no ice" plus tags give
        // "no ice, " followed by the joined tags. The empty check below drops the line when
        // nothing is left.
        if ((remarks != null && !remarks.equals("")) || (tags != null && tags.size() > 0)) {
            String remarksAndTags = "";
            if (remarks != null && !remarks.equals("")) {
                remarksAndTags += remarks + (tags != null && tags.size() > 0 ? ", " : "");
            }

            remarksAndTags += cn.valririo.www.app.RamState.joinProductAttributes(tags);

            if (!remarksAndTags.equals("")) {
                List<String> wrappedLines = lineWrapper.wrapText(getResourceString(R.string.mark_str) + remarksAndTags);
                result.addAll(wrappedLines);
            }
        }

        /* 备注 */
        String remark = ticket.getRemark();

        // The whole-ticket remark is repeated on every slip, below a separator line.
        if (!StringUtil.isEmpty(remark)) {
            result.add(lineWrapper.separatorLine());
            List<String> remarkLineWrapper = lineWrapper.wrapText(remark);
            result.addAll(remarkLineWrapper);
        }

        /* 索引 */
        List<String> orderStrs = lineWrapper.wrapIndex((order + 1) + "-" + products.size());
        result.addAll(orderStrs);

        return result;
    }

    /**
     * Same layout and rules as buildProductLines, but read from an SdkTicketItem, with the index
     * total taken from ticketItems.
     */
    private ArrayList<String> buildItemLines(SdkTicketItem product, int order) {
        Logger.printChunked("JJJJJ product = " + product.getName());

        ArrayList<String> result = new ArrayList<String>();

        /* 商品名称 */
        String productText = FormatUtils.formatQuantity("" + NumberUtils.formatDefault(product.getQuantity())) + getResourceString(R.string.cnt_fen) + product.getName();
        if (AppSettings.scaleEnabled || printType == 6) {
            productText += "," + getResourceString(R.string.all_money_str) + NumberUtils.formatDefault(product.getTotalAmount());
        }

        result.addAll(lineWrapper.wrapText(productText));

        /* 属性1属性2 */
        String attribute1 = product.getProductAttribute1();
        String attribute2 = product.getProductAttribute2();

        StringBuffer attr = new StringBuffer(maxLineLen);
        if (attribute1 != null && !attribute1.equals("") && !attribute1.equalsIgnoreCase("y") && !attribute1.equalsIgnoreCase("n")) {
            attr.append(attribute1);
        }
        if (attribute2 != null && !attribute2.equals("") && !attribute2.equalsIgnoreCase("y") && !attribute2.equalsIgnoreCase("n")) {
            if (attr.length() == 0) {
                attr.append(attribute2);
            } else {
                attr.append(",");
                attr.append(attribute2);
            }
        }

        // As in the product variant, attribute text longer than maxLineLen is cut, not wrapped.
        if (attr.length() > 0) {
            if (attr.length() <= maxLineLen) {
                String line = attr + printer.newlineString;
                result.add(line);
            } else {
                String line = attr.substring(0, maxLineLen) + printer.newlineString;
                result.add(line);
            }
        }

        /* 备注和商品属性 */
        String remarks = product.getRemarks();
        List<SdkProductAttribute> tags = product.getSdkProductAttributes();
        if ((remarks != null && !remarks.equals("")) || (tags != null && tags.size() > 0)) {
            String remarksAndTags = "";
            if (remarks != null && !remarks.equals("")) {
                remarksAndTags += remarks + (tags != null && tags.size() > 0 ? ", " : "");
            }

            remarksAndTags += cn.valririo.www.app.RamState.joinProductAttributes(tags);

            if (!remarksAndTags.equals("")) {
                List<String> wrappedLines = lineWrapper.wrapText(getResourceString(R.string.mark_str) + remarksAndTags);
                result.addAll(wrappedLines);
            }
        }

        /* 备注 */
        String remark = ticket.getRemark();
        if (!StringUtil.isEmpty(remark)) {
            result.add(lineWrapper.separatorLine());
            List<String> remarkLineWrapper = lineWrapper.wrapText(remark);
            result.addAll(remarkLineWrapper);
        }

        /* 索引 */
        List<String> orderStrs = lineWrapper.wrapIndex((order + 1) + "-" + ticketItems.size());
        result.addAll(orderStrs);

        return result;
    }

    /**
     * Builds every slip in list order. headLines is added again at the top of each slip, so any
     * header change shows on all of them.
     */
    public ArrayList<String> buildLines(List<String> headLines) {
        ArrayList<String> data = new ArrayList<String>();
        int order = 0;
        // With useItems false only products is read; a null or empty list yields no slips.
        if (!useItems && products != null && products.size() > 0) {
            for (order = 0; order < products.size(); order++) {
                /* 单品 */
                Product product = products.get(order);

                /* 抬头 */
                data.addAll(headLines);

                ArrayList<String> productLines = buildProductLines(product, order);
                data.addAll(productLines);

                // The wait and action text goes after the entry's lines, at the foot of each slip.
                appendTypeHeader(data);

                /* 分割线 */
                if (order < products.size() - 1) {
                    data.add(separator);
                }
            }
        } else if (useItems && ticketItems != null && ticketItems.size() > 0) {
            for (order = 0; order < ticketItems.size(); order++) {
                /* 单品 */
                SdkTicketItem sdkTicketItem = ticketItems.get(order);

                /* 抬头 */
                data.addAll(headLines);

                ArrayList<String> productLines = buildItemLines(sdkTicketItem, order);
                data.addAll(productLines);

                appendTypeHeader(data);

                /* 分割线 */
                if (order < ticketItems.size() - 1) {
                    data.add(separator);
                }
            }
        }

        // One app name gets an extra trailing newline after all slips.
        if (AppSettings.appName.equalsIgnoreCase("JR2")) {
            data.add(printer.newlineString);
        }

        return data;
    }

    /**
     * Appends the wait description when waitFlag is 5, then the action text for printType 1, 2, 6,
     * 3, 8 or 11; other codes add nothing.
     */
    private void appendTypeHeader(ArrayList<String> data) {
        String addType = null;

        if (printType == 1) {
            addType = getResourceString(R.string.receipt_undo_str);
        } else if (printType == 2) {
            addType = getResourceString(R.string.receipt_mdf_str);
        } else if (printType == 6) {
            addType = getResourceString(R.string.receipt_mdf_price_str);
        } else if (printType == 3) {
            addType = getResourceString(R.string.receipt_quick_str);
        } else if (printType == 8) {
            addType = getResourceString(R.string.kitchen_receipt_reprint_desc);
        } else if (printType == 11) {
            addType = getResourceString(R.string.kitchen_receipt_wake_up_desc);
        }

        if (waitFlag != null && waitFlag == 5) {  // 等等
            List<String> wrappedLines = lineWrapper.wrapText(getResourceString(R.string.kitchen_receipt_wait_desc));
            data.addAll(wrappedLines);
        }

        if (StringUtil.isNotEmpty(addType)) {
            List<String> wrappedLines = lineWrapper.wrapText(addType);
            data.addAll(wrappedLines);
        }
    }

    /**
     * Builds the header shared by every slip, so it needs printer and lineWrapper already set by
     * toPrintStrings.
     */
    public ArrayList<String> buildHeaderLines() {
        ArrayList<String> data = new ArrayList<String>();

        // The feed command heads the header and so repeats at the top of every slip.
        if (AppSettings.sellerSelectEnabled) {
            data.add(printer.feedCommandString);
        }

        List<String> wrappedLines;

        String kitchenReceiptStr = null;
        // Only printType 9, 1, 8 and 11 have a title; other codes leave it null unless waitFlag is
        // 5.
        if (printType == 9) {
            kitchenReceiptStr = getResourceString(R.string.kitchen_receipt_add);
        } else if (printType == 1) {
            kitchenReceiptStr = getResourceString(R.string.kitchen_receipt_return);
        } else if (printType == 8) {
            kitchenReceiptStr = getResourceString(R.string.kitchen_receipt_reprint);
        } else if (printType == 11) {
            kitchenReceiptStr = getResourceString(R.string.kitchen_receipt_wake_up);
        }

        // The wait title goes first. With printType 1 the title reads as the wait text, two
        // spaces, then the return text; with no other title it is the wait text alone.
        if (waitFlag != null && waitFlag == 5) { // 等等

            if (null == kitchenReceiptStr) {
                kitchenReceiptStr = getResourceString(R.string.kitchen_receipt_wait);
            } else {
                kitchenReceiptStr = getResourceString(R.string.kitchen_receipt_wait) + "  " + kitchenReceiptStr;
            }
        }

        if (StringUtil.isNotEmpty(kitchenReceiptStr)) {
            wrappedLines = lineWrapper.wrapTitle(kitchenReceiptStr);
            data.addAll(wrappedLines);
        }

        /* 打印机名称 */
        showPrinterName:
        {
            // Values 1 to 3 print as a numbered printer, so 2 prints the kichen_printer text
            // followed by 2, and 0 prints the all-printers text. Values below 0 or from 4 up are
            // looked up by uid in RamState.localUserPrinters. The labeled break stops at the first
            // match, and with no match no printer line is printed.
            if (targetUid < 0 || targetUid >= 4) {
                for (LocalUserPrinter localUserPrinter : RamState.localUserPrinters) {
                    if (localUserPrinter.getSyncUserPrinter().getUid() == targetUid) {
                        String name = localUserPrinter.getSyncUserPrinter().getName();
                        wrappedLines = lineWrapper.wrapText(name);
                        data.addAll(wrappedLines);
                        break showPrinterName;
                    }
                }
            } else if (targetUid == 0) {
                wrappedLines = lineWrapper.wrapText(getResourceString(R.string.kichen_all));
                data.addAll(wrappedLines);
            } else {
                wrappedLines = lineWrapper.wrapText(getResourceString(R.string.kichen_printer) + targetUid);
                data.addAll(wrappedLines);
            }
        }

        // A refund flag of 1 on the ticket adds the return-goods line.
        if (ticket.getSdkTicket().getRefund() == 1) {
            wrappedLines = lineWrapper.wrapText(getResourceString(R.string.return_goods));
            data.addAll(wrappedLines);
        }

        /* 桌号 */
        if (RamState.restaurantAreas.size() > 0) {
            // Table numbers print only when restaurant areas exist and the ticket has at least one
            // table.
            StringBuffer sbNos = new StringBuffer(32);

            List<SdkRestaurantTable> tables = ticket.getSdkRestaurantTables();
            if (tables != null && tables.size() > 0) {
                sbNos.append(getResourceString(R.string.table_num));
                // Only the first table's area name is printed, then each table name followed by a
                // comma. The trailing comma is then removed, so area Hall with tables A1 and A2
                // gives the label plus "HallA1,A2".
                sbNos.append(tables.get(0).getRestaurantAreaName());
                for (SdkRestaurantTable table : tables) {
                    sbNos.append(table.getName());
                    sbNos.append(",");
                }

                sbNos.deleteCharAt(sbNos.length() - 1);
                sbNos.append(printer.newlineString);

                String nos = sbNos.toString();
                wrappedLines = lineWrapper.wrapText(nos);
                data.addAll(wrappedLines);
            }
        }

        /* 排号 */
        String markNO = ticket.getMarkNO();
        // A mark number of "0" is treated as no mark number.
        if (markNO != null && !markNO.equals("") && !markNO.equals("0")) {
            data.addAll(lineWrapper.wrapText(getResourceString(R.string.paihao_str) + ": " + markNO + printer.newlineString));
        }

        /* 外卖类型 */
        if ((AppSettings.eventLogEnabled || useItems || SettingsStore.isLedDisplay())
                && ticket.getSdkTicket().getSdkTicketDeliveryType() != null
                && ticket.getSdkTicket().getSdkTicketDeliveryType() != SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType()) {
            // Printed only when event logging, item mode or the LED display setting is on, and the
            // ticket's delivery type is non-null and not the NULL enum entry.
            String deliveryTypeText = getResourceString(R.string.type_str) + ticket.getSdkTicket().getSdkTicketDeliveryType().getName();

            wrappedLines = lineWrapper.wrapText(deliveryTypeText);
            data.addAll(wrappedLines);
        }

        /* 日期 */
        wrappedLines = lineWrapper.wrapInfo(ticket.getSdkTicket().getDatetime() + printer.newlineString);
        data.addAll(wrappedLines);

        /* 收银员 */
        wrappedLines = lineWrapper.wrapInfo(getResourceString(R.string.cashier_str) + ticket.getSdkTicket().getSdkCashier().getName());
        data.addAll(wrappedLines);

        /* 会员 */
        SdkCustomer customer = ticket.getSdkTicket().getSdkCustomer();
        // The customer line needs barcodeScanEnabled and a customer with a non-zero uid.
        if (AppSettings.barcodeScanEnabled && customer != null && customer.getUid() != 0) {
            String customerName = customer.getName();
            wrappedLines = lineWrapper.wrapInfo(getResourceString(R.string.customer_str) + customerName + printer.newlineString);
            data.addAll(wrappedLines);
        }

        /* 分割线 */
        data.add(lineWrapper.separatorLine());

        return data;
    }

    public void setWaitFlag(Integer waitFlag) {
        this.waitFlag = waitFlag;
    }

    public void setPrintType(int printType) {
        this.printType = printType;
    }

    /**
     * Synchronized so another call cannot swap the printer and lineWrapper fields while the header
     * and slips are built. The header is built once and reused for every slip.
     */
    @Override
    public synchronized ArrayList<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        lineWrapper = new LineWrapper(printer);

        ArrayList<String> data = new ArrayList<String>();
        Logger.printChunked("XXXXXXX maxLineLen = " + maxLineLen);
        ArrayList<String> head = buildHeaderLines();
        ArrayList<String> productList = buildLines(head);
        data.addAll(productList);
        return data;
    }

}
