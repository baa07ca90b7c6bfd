/*
 * Holds a kitchen order's header values, its product lines and its payments, and turns them into
 * the text lines of a kitchen ticket. The setters fill the fields. toPrintStrings then reads them,
 * together with the printer and the line width inherited from PrintJob, and builds one string per
 * printed line, each ending in the printer's newline. Header values that are null or empty are
 * left off, except datetime, which is skipped only when null.
 */
package cn.valririo.www.mo;

import app.print.receipt.PrintJob;
import app.print.wholesale.Printer;
import app.util.NumberUtils;
import cn.valririo.www.vo.SdkTicketPayment;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class KitchenOrder extends PrintJob implements Serializable {
    private static final long serialVersionUID = 1L;

    private String account;
    private String cID;
    private String cashierName;
    private String customerInfo;
    private String datetime;
    private String daySeq;
    private String edition;
    private long markNo;
    private int mealnotice;
    private String numberName;
    private int orderId;
    private String orderSn;
    private String orderSource;
    private int orderState;
    private List<SdkTicketPayment> payMethods;
    /**
     * A Stack, but toPrintStrings only iterates it, from index 0 (first pushed) upward, so
     * printing leaves it unchanged.
     */
    private Stack<SdkKitchenProductItem> productItems;
    private String remarks;
    private String reservationTime;
    private String webOrderNo;
    private String orderType;

    public KitchenOrder() {
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getCID() {
        return cID;
    }

    public void setCID(String cID) {
        this.cID = cID;
    }

    public String getCashierName() {
        return cashierName;
    }

    public void setCashierName(String cashierName) {
        this.cashierName = cashierName;
    }

    public String getCustomerInfo() {
        return customerInfo;
    }

    public void setCustomerInfo(String customerInfo) {
        this.customerInfo = customerInfo;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getDaySeq() {
        return daySeq;
    }

    public void setDaySeq(String daySeq) {
        this.daySeq = daySeq;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public long getMarkNo() {
        return markNo;
    }

    public void setMarkNo(long markNo) {
        this.markNo = markNo;
    }

    public int getMealnotice() {
        return mealnotice;
    }

    public void setMealnotice(int mealnotice) {
        this.mealnotice = mealnotice;
    }

    public String getNumberName() {
        return numberName;
    }

    public void setNumberName(String numberName) {
        this.numberName = numberName;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public int getOrderState() {
        return orderState;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public List<SdkTicketPayment> getPayMethods() {
        return payMethods;
    }

    public void setPayMethods(List<SdkTicketPayment> payMethods) {
        this.payMethods = payMethods;
    }

    public Stack<SdkKitchenProductItem> getProductItems() {
        return productItems;
    }

    public void setProductItems(Stack<SdkKitchenProductItem> productItems) {
        this.productItems = productItems;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getReservationTime() {
        return reservationTime;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }
    /**
     * The kitchen ticket of a web order: its number (table, day sequence or phone tail), type,
     * source and times, then one line per product with quantity, its attributes and remarks, then
     * the order remarks.
     */
    @Override
    public synchronized List<String> toPrintStrings(Printer printer) {
        // Stored in the inherited field before any line is built. The method is synchronized so
        // that two calls with different printers cannot interleave this write with the reads that
        // follow.
        this.printer = printer;
        // With no printer, lines end in a plain line feed.
        String nl = printer == null ? "\n" : printer.newlineString;
        List<String> lines = new ArrayList<>();
        StringBuilder separator = new StringBuilder();
        // maxLineLen comes from PrintJob. The separator is exactly that many dashes and is printed
        // above and below the product rows.
        for (int i = 0; i < maxLineLen; i++) {
            separator.append('-');
        }
        // This check and the ones after it fix the header order: number name, type, source, day
        // sequence, datetime, reservation time.
        if (numberName != null && numberName.length() > 0) {
            lines.add(numberName + nl);
        }
        if (orderType != null && orderType.length() > 0) {
            lines.add(orderType + nl);
        }
        if (orderSource != null && orderSource.length() > 0) {
            lines.add(orderSource + nl);
        }
        if (daySeq != null && daySeq.length() > 0) {
            // Prefixed with '#', so a daySeq of "15" prints as "#15".
            lines.add("#" + daySeq + nl);
        }
        // Only null is skipped here, so an empty datetime still prints an empty line.
        if (datetime != null) {
            lines.add(datetime + nl);
        }
        if (reservationTime != null && reservationTime.length() > 0) {
            lines.add(reservationTime + nl);
        }
        lines.add(separator + nl);
        // With no items, the two separators still print, one directly after the other.
        if (productItems != null) {
            for (SdkKitchenProductItem item : productItems) {
                // A missing quantity leaves qty empty, so the row ends in a bare 'x'.
                String qty = item.getQty() == null ? "" : NumberUtils.formatDefault(item.getQty());
                String name = item.getName() == null ? "" : item.getName();
                // This is the number of spaces that pushes 'x' plus the quantity to the right
                // edge; the final 1 is the 'x'. With maxLineLen 32, name "Tea" (width 3) and qty
                // "2", that is 32 - 3 - 1 - 1 = 27 spaces, giving a 32-column row. A name too wide
                // for the line still gets one space, and the row then runs past maxLineLen.
                int pad = Math.max(1, maxLineLen - displayWidth(name) - qty.length() - 1);
                StringBuilder row = new StringBuilder(name);
                for (int i = 0; i < pad; i++) {
                    row.append(' ');
                }
                lines.add(row.append('x').append(qty) + nl);
                // The combined remarks-and-attributes text wins. Plain remarks print only when it
                // is null or empty, so at most one two-space-indented line follows each product.
                if (item.getRemarksAndAttributes() != null && item.getRemarksAndAttributes().length() > 0) {
                    lines.add("  " + item.getRemarksAndAttributes() + nl);
                } else if (item.getRemarks() != null && item.getRemarks().length() > 0) {
                    lines.add("  " + item.getRemarks() + nl);
                }
            }
        }
        lines.add(separator + nl);
        // Trimmed before the check, so remarks made only of spaces print nothing.
        if (remarks != null && remarks.trim().length() > 0) {
            lines.add(remarks.trim() + nl);
        }
        // A new list on each call, so callers may keep or change it.
        return lines;
    }

    /** Printed width: a CJK character takes two columns. */
    private static int displayWidth(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            // Any char above 0xff counts as two columns and all others as one. "Tea" is 3 wide; a
            // name of two CJK characters is 4.
            w += s.charAt(i) > 0xff ? 2 : 1;
        }
        return w;
    }

}
