/*
 * Builds the printable lines of a wholesale sale, return or reversal ticket. toPrintStrings stores
 * the printer and a LineWrapper in fields, then buildReceipt walks the ticket from top to bottom.
 * It writes the title and header fields, a fixed-width product table, the totals, the payment
 * summary from paymentSummary, customer balance lines, signature blanks, contact details and
 * remark, and ends with a line feed plus form feed. Products are deep-copied at construction, and
 * the running quantity total lives in a field that buildReceipt resets on each pass. Many sections
 * are switched on or off by SettingsStore flags read at print time.
 */
package app.print.receipt;

import cn.garravan.valririo.sync.entity.SyncProductUnit;
import app.cart.SettingsStore;
import app.log.Logger;
import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.NumberUtils;
import app.util.StringUtil;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketPayment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PinTicketJob extends ReceiptPrinterBase {
    // Line feed followed by form feed
    private static final byte[] lineBreakBytes = {10, 12};
    private LineWrapper layout;
    private List<Product> items;
    private Ticket ticket;
    /**
     * Sum of item quantities, rebuilt by each buildReceipt pass and printed on the totals row.
     */
    private BigDecimal totalQty = BigDecimal.ZERO;

    /**
     * products must be a List whose elements are Product, or the casts throw ClassCastException;
     * each element is deep-copied so later changes to the caller's products cannot alter a receipt
     * built from this job.
     */
    public PinTicketJob(Ticket ticket, Object products) {
        this.ticket = ticket;
        LinkedList copies = new LinkedList();
        Iterator it = ((List) products).iterator();
        while (it.hasNext()) {
            copies.add(((Product) it.next()).deepCopy());
        }
        this.items = copies;
    }

    private String unitName(SdkProduct sdkProduct) {
        SdkProductUnit baseUnit;
        SyncProductUnit syncProductUnit;
        // Walks from the product to its base unit to that unit's sync unit and returns an empty
        // string as soon as any link is null, so a product without a base unit prints a blank unit
        // cell.
        return (sdkProduct == null || (baseUnit = sdkProduct.getBaseUnit()) == null || (syncProductUnit = baseUnit.getSyncProductUnit()) == null) ? "" : syncProductUnit.getName();
    }

    /**
     * Returns an empty string for a zero or negative count, so a padding expression such as
     * columnWidth minus text width shrinks to nothing when the text already overflows its column.
     */
    private String spaces(int count) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < count; i++) {
            stringBuffer.append(' ');
        }
        return stringBuffer.toString();
    }

    /**
     * Appends to and returns the given list, and adds nothing when ticket is null. Relies on
     * printer and layout having been set by toPrintStrings.
     */
    private ArrayList<String> buildReceipt(ArrayList<String> lines) {
        if (this.ticket != null) {
            SdkTicket sdkTicket = this.ticket.getSdkTicket();
            // The company name plus a hyphen is put before the title only when a user is logged
            // in.
            String companyPrefix = RamState.user != null ? RamState.user.getCompany() + "-" : "";
            String title = getResourceString(R.string.pin_print_sale_order);
            // Reversal takes precedence over refund: a reversed sale gives the deleted-sale title,
            // a reversed refund the deleted-return title, an unreversed refund the return title,
            // and anything else the sale-order title.
            if (sdkTicket.getReversed() == 1) {
                title = sdkTicket.getRefund() == 0 ? getResourceString(R.string.del_sale_receipt) : getResourceString(R.string.del_return_receipt);
            } else if (sdkTicket.getRefund() == 1) {
                title = getResourceString(R.string.return_receipt);
            }
            lines.addAll(this.layout.headingLines(companyPrefix + title));
            lines.add(this.printer.newlineString);
            lines.add(getResourceString(R.string.pin_print_water_number) + ":" + sdkTicket.getSn() + spaces(7) + getResourceString(R.string.pin_print_sale_date) + ":" + sdkTicket.getDatetime() + this.printer.newlineString);
            SdkGuider sdkGuider = this.ticket.getSdkGuider();
            String guiderText = getResourceString(R.string.pin_print_guider) + ":";
            // A missing guider, or one with uid 0, prints the no-guider text; otherwise name and
            // job number are joined by a slash.
            if (sdkGuider == null || sdkGuider.getUid() == 0) {
                guiderText = guiderText + getResourceString(R.string.guider_null);
            }
            if (sdkGuider != null && sdkGuider.getUid() != 0) {
                guiderText = guiderText + sdkGuider.getName() + "/" + sdkGuider.getJobNumber();
            }
            // The cashier's name is read from the ticket only when the print-cashier setting is
            // on; otherwise the line ends after the guider's gap.
            String cashierText = SettingsStore.isPrintCashier() ? getResourceString(R.string.pin_print_customer_cashier) + ":" + sdkTicket.getSdkCashier().getName() : "";
            lines.add(guiderText + spaces(10) + cashierText + this.printer.newlineString);
            SdkCustomer sdkCustomer = sdkTicket.getSdkCustomer();
            // Customer details are printed only for a customer whose uid is not 0, and each part
            // is gated by its own setting.
            if (sdkCustomer != null && sdkCustomer.getUid() != 0) {
                String customerText = SettingsStore.isPrintCustomerName() ? getResourceString(R.string.pin_print_customer_name) + ":" + sdkCustomer.getName() : "";
                if (SettingsStore.isPrintCustomerPhone()) {
                    // indentFor adds the 10-space gap only when the name part was printed, so a
                    // phone number on its own starts at the left edge of the line.
                    customerText = customerText + indentFor(customerText) + getResourceString(R.string.pin_print_customer_phone) + ":" + sdkCustomer.getTel();
                }
                if (!StringUtil.isNullOrEmpty(customerText)) {
                    lines.add(customerText + this.printer.newlineString);
                }
                if (SettingsStore.isPrintCustomerAddress()) {
                    lines.add(getResourceString(R.string.pin_print_customer_address) + ":" + sdkCustomer.getAddress() + this.printer.newlineString);
                }
            }
            String stockFlowText = "";
            // Stock flow types 1 and 2 map to their labels; any other value leaves the field blank
            // after the label.
            if (1 == this.ticket.getStockFlowType()) {
                stockFlowText = ManagerApp.getInstance().getString(R.string.normal_billing);
            } else if (2 == this.ticket.getStockFlowType()) {
                stockFlowText = ManagerApp.getInstance().getString(R.string.picking_billing);
            }
            lines.add(getResourceString(R.string.warehouse) + ":" + this.ticket.getWarehouseUserName() + spaces(10) + getResourceString(R.string.stock_flow_type) + ":" + stockFlowText + this.printer.newlineString);
            lines.add(this.layout.dividerLine());
            // Columns get narrower when the optional barcode and unit columns are printed
            int nameWidth = 26;
            int columnWidth = 18;
            boolean showBarcode = SettingsStore.isPrintBarcode();
            boolean showUnit = SettingsStore.isPrintUnit();
            if (showBarcode && showUnit) {
                nameWidth = 20;
                columnWidth = 13;
            } else if (showBarcode || showUnit) {
                nameWidth = 25;
                columnWidth = 15;
            }
            StringBuffer headerBuffer = new StringBuffer();
            // Each heading is followed by its column width minus a fixed allowance for the label,
            // so the heading starts where its data column starts; the index heading gets two
            // spaces.
            headerBuffer.append(getResourceString(R.string.pin_print_num) + spaces(2));
            headerBuffer.append(getResourceString(R.string.pin_print_product_name) + spaces(nameWidth - 8));
            headerBuffer.append(getResourceString(R.string.pin_print_product_num) + spaces(columnWidth - 4));
            headerBuffer.append(getResourceString(R.string.pin_print_orignal_price) + spaces(columnWidth - 4));
            headerBuffer.append(getResourceString(R.string.pin_print_dst_price) + spaces(columnWidth - 4));
            if (showBarcode) {
                headerBuffer.append(getResourceString(R.string.barcode) + spaces(11));
            }
            if (showUnit) {
                headerBuffer.append(getResourceString(R.string.unit) + spaces(columnWidth - 4));
            }
            headerBuffer.append(getResourceString(R.string.pin_print_total_amount) + spaces(columnWidth - 4));
            headerBuffer.append(this.printer.newlineString);
            Logger.printChunked("jdoe......" + headerBuffer.toString());
            lines.add(headerBuffer.toString());
            // Reset before the loop so that a second toPrintStrings call on the same job does not
            // add the quantities twice.
            this.totalQty = BigDecimal.ZERO;
            for (int index = 0; index < this.items.size(); index++) {
                Product product = this.items.get(index);
                this.totalQty = this.totalQty.add(product.getQty());
                SdkProduct sdkProduct = product.getSdkProduct();
                String sellPrice = NumberUtils.formatPrice(sdkProduct.getSellPrice());
                // The unit price after discount is amount divided by quantity, e.g. amount 90 and
                // qty 3 print 30; products that disallow discount print -- instead.
                String discountPrice = !sdkProduct.isDisableDiscountProduct() ? NumberUtils.formatPrice(NumberUtils.divideNineDigits(product.getAmount(), product.getQty())) : "--";
                StringBuffer lineBuffer = new StringBuffer();
                lineBuffer.append(index + 1);
                // Pads the 1-based row number to six characters: 1 digit plus 5 spaces, 2 digits
                // plus 4, 3 digits plus 3; from row 1000 on, no padding is added.
                if (index + 1 < 10) {
                    lineBuffer.append(spaces(5));
                } else if (10 <= index + 1 && index + 1 < 100) {
                    lineBuffer.append(spaces(4));
                } else if (100 <= index + 1 && index + 1 < 1000) {
                    lineBuffer.append(spaces(3));
                }
                String name = sdkProduct.getName();
                int nameLength = StringUtil.getPrintWidth(name, this.printer);
                String qtyIndent = "";
                // A name that fits is padded to nameWidth. A longer name gets its own line, and
                // the rest of the row is indented by nameWidth plus the 6-character number column,
                // e.g. 26 + 6 = 32 spaces with the defaults, so the quantity still lands under its
                // heading.
                if (nameLength <= nameWidth) {
                    lineBuffer.append(name + spaces(nameWidth - nameLength));
                } else {
                    lineBuffer.append(name + this.printer.newlineString);
                    qtyIndent = spaces(nameWidth + 6);
                }
                String qtyText = NumberUtils.formatDefault(product.getQty());
                // Quantity, original price and discounted price are each left-aligned and padded
                // to columnWidth by printer print width, not by character count.
                lineBuffer.append(qtyIndent + qtyText + spaces(columnWidth - StringUtil.getPrintWidth(qtyText, this.printer)));
                lineBuffer.append(sellPrice + spaces(columnWidth - StringUtil.getPrintWidth(sellPrice, this.printer)));
                lineBuffer.append(discountPrice + spaces(columnWidth - StringUtil.getPrintWidth(discountPrice, this.printer)));
                String columnIndent = "";
                if (showBarcode) {
                    String barcode = sdkProduct.getBarcode();
                    int barcodeLength = StringUtil.getPrintWidth(barcode, this.printer);
                    // A barcode wider than 15 also breaks the row. The continuation indent skips
                    // the number, the name, the three quantity and price columns and the 15-wide
                    // barcode column, e.g. 6 + 20 + 3×13 + 15 = 80 when both optional columns are
                    // on.
                    if (barcodeLength > 15) {
                        lineBuffer.append(barcode + this.printer.newlineString);
                        columnIndent = spaces(nameWidth + 6 + (columnWidth * 3) + 15);
                    } else {
                        lineBuffer.append(sdkProduct.getBarcode() + spaces(15 - barcodeLength));
                    }
                }
                if (showUnit) {
                    String unitText = unitName(sdkProduct);
                    lineBuffer.append(columnIndent + unitText + spaces(columnWidth - StringUtil.getPrintWidth(unitText, this.printer)));
                    // The indent is used up by whichever cell starts the continuation line, so it
                    // is cleared before the amount cell.
                    columnIndent = "";
                }
                String amountText = NumberUtils.formatPrice(product.getAmount());
                lineBuffer.append(columnIndent + amountText + spaces(columnWidth - StringUtil.getPrintWidth(amountText, this.printer)));
                lineBuffer.append(this.printer.newlineString);
                Logger.printChunked("printpinjob......" + lineBuffer.toString());
                lines.add(lineBuffer.toString());
            }
            lines.add(this.layout.dividerLine());
            StringBuffer totalBuffer = new StringBuffer();
            // The quantity total starts after nameWidth spaces, then 100 minus nameWidth minus
            // columnWidth spaces lead to the amount, e.g. 26 and 56 spaces with the default
            // widths.
            totalBuffer.append(getResourceString(R.string.pin_print_all_amount) + ":" + spaces((nameWidth + 6) - 6) + this.totalQty + spaces((96 + 4) - nameWidth - columnWidth));
            totalBuffer.append("￥" + NumberUtils.formatPrice(sdkTicket.getTotalAmount()) + this.printer.newlineString);
            lines.add(totalBuffer.toString());
            lines.add(this.layout.dividerLine());
            // paymentSummary supplies the list of payment methods and amounts that follows the
            // taken money.
            lines.add(getResourceString(R.string.pin_print_take_money) + ":￥" + NumberUtils.formatPrice(this.ticket.getTakeMoney()) + spaces(7) + getResourceString(R.string.pin_print_pay_type) + ":" + paymentSummary() + this.printer.newlineString);
            lines.add(this.layout.dividerLine());
            if (sdkCustomer != null) {
                // Money, points and arrears share one line, and each part is added after a
                // 10-space gap only when something precedes it.
                String customerInfo = SettingsStore.isPrintCustomerMoney() ? getResourceString(R.string.pin_print_customer_money) + ":￥" + NumberUtils.formatPrice(sdkCustomer.getMoney()) : "";
                // Points print for any non-refund ticket; for a refund they print only when
                // getSellTicketUid is 0 and the customer has a point value.
                if (SettingsStore.isPrintCustomerPoint() && (sdkTicket.getRefund() == 0 || (this.ticket.getSellTicketUid() == 0 && sdkCustomer.getPoint() != null))) {
                    String pointText = NumberUtils.formatDefault(sdkCustomer.getPoint());
                    customerInfo = customerInfo + indentFor(customerInfo) + getResourceString(R.string.pin_print_customer_point) + ":" + pointText;
                }
                if (SettingsStore.isPrintAmountInArrear()) {
                    BigDecimal arrear = BigDecimal.ZERO;
                    // A first payment with code -600 adds the taken money to the arrears
                    if (!(this.ticket.getSdkTicketpayments() == null || this.ticket.getSdkTicketpayments().isEmpty() || this.ticket.getSdkTicketpayments().get(0).getPayMethodCode().intValue() != -600)) {
                        arrear = arrear.add(this.ticket.getTakeMoney());
                    }
                    // A null customer arrear counts as zero, so the figure is just the added taken
                    // money, or 0.
                    String arrearText = NumberUtils.formatDefault(arrear.add(sdkCustomer.getAmountInArrear() == null ? BigDecimal.ZERO : sdkCustomer.getAmountInArrear()));
                    customerInfo = customerInfo + indentFor(customerInfo) + getResourceString(R.string.amount_arrear) + "￥" + arrearText;
                }
                if (!StringUtil.isNullOrEmpty(customerInfo)) {
                    lines.add(customerInfo + this.printer.newlineString);
                }
            }
            // A fixed row of four labelled blanks for handwritten names, ending with the
            // recipient's signature.
            lines.add("开单人：                配货员：              送货员：               收件人签名:                 " + this.printer.newlineString);
            if (RamState.user != null && SettingsStore.isPrintStoreContact()) {
                lines.add(getResourceString(R.string.pin_print_store_phone) + ":" + RamState.user.getTel() + "    " + getResourceString(R.string.pin_print_store_address) + ":" + RamState.user.getAddress() + this.printer.newlineString);
            }
            if (SettingsStore.isPrintReturnExchangeInstructions()) {
                lines.add(getResourceString(R.string.pin_print_return_exchange_instructions) + ":" + SettingsStore.getReturnExchangeInstructions() + this.printer.newlineString);
            }
            String remark = this.ticket.getRemark();
            // Only a non-null, non-empty remark gets a line.
            if (!(remark == null || remark.equals(""))) {
                lines.add(getResourceString(R.string.remark) + ":" + this.ticket.getRemark() + this.printer.newlineString);
            }
            // The final entry is the line feed plus form feed bytes, ending the page.
            lines.add(new String(lineBreakBytes));
        }
        return lines;
    }

    private String indentFor(String text) {
        return StringUtil.isNullOrEmpty(text) ? "" : spaces(10);
    }

    /**
     * Joins the payments as method:currency amount, separated by commas. Four in-store and scan
     * keys map case-insensitively to localized wallet names, with both JD keys giving the same
     * name. Any other method is looked up by code in RamState.payMethods, where the last matching
     * entry wins and no match keeps the raw method string.
     */
    public final String paymentSummary() {
        List<SdkTicketPayment> sdkTicketpayments = this.ticket.getSdkTicketpayments();
        int size = sdkTicketpayments.size();
        StringBuilder sb = new StringBuilder(32);
        BigDecimal paidTotal = BigDecimal.ZERO;
        for (int i = 0; i < size; i++) {
            SdkTicketPayment payment = sdkTicketpayments.get(i);
            String payMethod = payment.getPayMethod();
            if (payMethod.equalsIgnoreCase("alipayInStore")) {
                payMethod = ManagerApp.getInstance().getString(R.string.alipay);
            } else if (payMethod.equalsIgnoreCase("wxpayInStore")) {
                payMethod = ManagerApp.getInstance().getString(R.string.wxpay);
            } else if (payMethod.equalsIgnoreCase("jdpayInStore")) {
                payMethod = ManagerApp.getInstance().getString(R.string.jdpay);
            } else if (payMethod.equalsIgnoreCase("posScanJdPay")) {
                payMethod = ManagerApp.getInstance().getString(R.string.jdpay);
            } else {
                Integer payMethodCode = payment.getPayMethodCode();
                Iterator<SdkCustomerPayMethod> it = RamState.payMethods.iterator();
                while (it.hasNext()) {
                    SdkCustomerPayMethod method = it.next();
                    if (method.getCode().equals(payMethodCode)) {
                        payMethod = method.getDisplayName();
                    }
                }
            }
            paidTotal = paidTotal.add(payment.getAmount());
            sb.append(payMethod + ":" + AppConstants.currencySymbol + NumberUtils.formatPrice(payment.getAmount()));
            if (i != size - 1) {
                sb.append(",");
            }
        }
        BigDecimal appliedMoneyFromCustomerPoint = this.ticket.getAppliedMoneyFromCustomerPoint();
        // Money redeemed from customer points is appended as an extra comma-separated entry only
        // when it is positive.
        if (appliedMoneyFromCustomerPoint != null && appliedMoneyFromCustomerPoint.compareTo(BigDecimal.ZERO) > 0) {
            sb.append(",");
            sb.append(getResourceString(R.string.point_ex_money_str) + AppConstants.currencySymbol + appliedMoneyFromCustomerPoint);
        }
        return sb.toString();
    }

    @Override
    public synchronized List<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        this.layout = new LineWrapper(this.printer);
        ArrayList<String> lines = new ArrayList<>();
        buildReceipt(lines);
        return lines;
    }
}
