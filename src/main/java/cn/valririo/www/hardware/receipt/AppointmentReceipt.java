/*
 * Renders a reservation order as printer lines. toPrintStrings picks a template by printer line
 * width and turns the appointment into a Ticket, so the base-class ticket, customer and payment
 * replacements can fill their shared placeholders. It then expands one item block per product and
 * substitutes the appointment-specific fields and totals. The finished text is split into lines,
 * each ending with the printer's line terminator, and placed after a large title. Each call
 * reassigns printer, template and ticket.
 */
package cn.valririo.www.hardware.receipt;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hardware.printer.BasePrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import app.log.Logger;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.resource.R;
import app.util.NumberUtils;
import cn.valririo.www.vo.AppointmentPayment;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketPayment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 预定单打印
 */
public class AppointmentReceipt extends BaseReceiptPrinter {
    /**
     * Source of every reservation-specific placeholder and of the synthesized ticket's amount,
     * time and payments.
     */
    private Appointment appointment;
    private SdkCashier cashier;
    /**
     * 1 prints the title with a return suffix; any other value prints the plain title.
     */
    private int type;
    /**
     * Customer whose details fill the customer placeholders through customerReplace.
     */
    private SdkCustomer sdkCustomer;

    public AppointmentReceipt(Appointment appointment, List<Product> products, SdkCashier cashier, int type, SdkCustomer sdkCustomer) {
        this.appointment = appointment;
        this.products = products;
        this.cashier = cashier;
        this.type = type;
        this.sdkCustomer = sdkCustomer;
    }

    /**
     * A printer line width of exactly 48 selects the 80 reservation template, and any other width
     * selects the default one. prepareTemplate runs afterwards so it works on the template just
     * chosen.
     */
    private void selectTemplate() {
        Logger.debug("DDDDDD maxLineLen:" + maxLineLen);
        if (maxLineLen != 48) {
            template = AppSettings.reservePrinterTemplate;
        } else {
            template = AppSettings.reservePrinterTemplate80;
        }

        prepareTemplate();
    }

    private void buildTicket() {
        SdkTicket sdkTicket = new SdkTicket(NumberUtils.generateUid());
        sdkTicket.setTotalAmount(appointment.getAppointAmount());
        sdkTicket.setSdkCashier(cashier);
        sdkTicket.setDatetime(appointment.getCreatedDatetime());
        SdkGuider target = null;
        // A reserved-for uid of 0 means no lookup, and a uid not found in RamState.guiders also
        // leaves the guider null.
        if (appointment.getBeReservedorUid() != 0) {
            for (SdkGuider item : RamState.guiders) {
                if (item.getUid() == appointment.getBeReservedorUid()) {
                    target = item;
                    break;
                }
            }
        }

        // The ticket is built from the appointment so the shared ticketReplace and pay-info
        // helpers have something to read; its total equals the appointment amount.
        ticket = new Ticket(
                sdkTicket,
                sdkTicket.getTotalAmount(),
                new BigDecimal(0),
                new BigDecimal(0),
                new BigDecimal(0),
                1,
                -999);
        ticket.setSdkGuider(target);
        // Each appointment payment becomes one ticket payment carrying its amount, display name
        // and method code; with a null payment list the ticket's payments are left as the
        // constructor set them.
        if (appointment.getPayments() != null) {
            List<SdkTicketPayment> sdkTicketPayments = new ArrayList<>(appointment.getPayments().size());

            for (AppointmentPayment payment : appointment.getPayments()) {
                SdkTicketPayment sdkTicketPayment = new SdkTicketPayment();
                sdkTicketPayment.setAmount(payment.getAmount());
                sdkTicketPayment.setPayMethod(payment.getPayMethodName());
                sdkTicketPayment.setPayMethodCode(payment.getPayMethod());
                sdkTicketPayments.add(sdkTicketPayment);
            }

            ticket.setSdkTicketpayments(sdkTicketPayments);
        }
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        this.printUtil = new PrintUtil(this.printer);
        // Template selection must come before buildTicket and the replacements, and buildTicket
        // before ticketReplace, which reads the new ticket.
        selectTemplate();
        buildTicket();

        String printStr = template;

        printStr = applyPrinterStyles(printStr);

        // Carriage returns are stripped so the later split on newlines leaves no stray \r on any
        // printed line.
        printStr = printStr.replace("\r", "");
        printStr = commonReplace(printStr);
        printStr = userAddressReplace(printStr);
        printStr = postAddressReplace(printStr);
        printStr = ticketReplace(ticket, getSimpleSn(ticket), printStr);


        // extractItemTemplate has to run before sortProductsByCategory, which checks
        // itemTemplateStr for the category placeholder.
        extractItemTemplate(printStr);


        // 产品处理

        sortProductsByCategory();

        StringBuilder productBuilder = new StringBuilder(320);
        for (Product product : products) {

            appendGroupHeader(product, false, productBuilder);

            appendProductItem(product, productBuilder, products);
        }

        printStr = insertItems(productBuilder.toString(), printStr);

        // Leftover category placeholders are removed, the newline-terminated form first so no
        // blank line is printed where one stood.
        if (printStr.contains("#{品类}")) {
            printStr = printStr.replace("#{品类}\n", "");
            printStr = printStr.replace("#{品类}", "");
        }

        printStr = customerReplace(sdkCustomer, printStr, true);
        printStr = customerPayInfoReplace(ticket, printStr);

        // 预定单字段替换
        printStr = fillAppointmentFields(printStr);

        // 单独字段替换
        printStr = afterTicketReplace(ticket, printStr);

        printStr = printStr.replace("#{预定金}", NumberUtils.formatNumber(appointment.getPrepayAount()));

        BigDecimal restAmount;
        restAmount = appointment.getRestAmount();
        // Status 1 prints a remaining amount of zero whatever getRestAmount returns.
        if (appointment.getStatus() == 1) {
            restAmount = BigDecimal.ZERO;
        }
        printStr = printStr.replace("#{本单剩余金额}", NumberUtils.formatNumber(restAmount));

        String tmpStr;
        tmpStr = NumberUtils.formatAmount(originalAmount);
        printStr = printStr.replace("#{总计}", tmpStr);
        printStr = printStr.replace("#{原价}", tmpStr);
        tmpStr = NumberUtils.formatNumber(totalQty);
        printStr = printStr.replace("#{总数}", tmpStr);
        printStr = printStr.replace("#{总数量}", tmpStr);
        printStr = printStr.replace("#{应收}", NumberUtils.formatAmount(appointment.getAppointAmount()));
        printStr = printStr.replace("#{合计金额=总金额}", NumberUtils.formatNumber(appointment.getAppointAmount()));

        ArrayList<String> list = new ArrayList<>();
        // Type 1 appends the return marker （退） to the large title.
        if (type == 1) {
            list.addAll(printUtil.formatLargeTitle(getResourceString(R.string.menu_appointment_bake) + "（退）" + printer.lineEndText));
        } else {
            list.addAll(printUtil.formatLargeTitle(getResourceString(R.string.menu_appointment_bake) + printer.lineEndText));
        }

        // The sentinel line keeps String.split from dropping trailing empty lines: "a\n\n" becomes
        // "a\n\n\nGSKDL", which splits into a, empty, empty, GSKDL, and removing the last element
        // keeps both blank lines.
        printStr = printStr + "\nGSKDL";
        String[] arr = printStr.split("\\n");
        for (String p : arr) {
            if (p != null) {
                p += printer.lineEndText;
                list.add(p);
            }
        }
        list.remove(list.size() - 1);
        return list;
    }

    /**
     * Fills the reservation placeholders. The customer name and telephone must not be null, since
     * String.replace rejects a null replacement. A null order number or address prints empty, and
     * a null remark drops the remark prefix as well.
     */
    private String fillAppointmentFields(String printStr) {
        printStr = printStr.replace("#{手工单号}", appointment.getAppointmentNo() == null ? "" : appointment.getAppointmentNo());
        printStr = printStr.replace("#{预订人}", appointment.getCustomerName());
        printStr = printStr.replace("#{预订人电话}", appointment.getCustomerTel());
        String selfPickup = getResourceString(R.string.appointment_pickup_self);
        printStr = printStr.replace("#{提货方式}", appointment.getPickupType() == 2 ? getResourceString(R.string.appointment_pickup_send) : selfPickup);
        printStr = printStr.replace("#{配送地址}", appointment.getCustomerAddress() == null ? "" : appointment.getCustomerAddress());
        // With times in yyyy-MM-dd HH:mm:ss form, the begin time loses its seconds and the end
        // time keeps only HH:mm from index 11, giving date HH:mm-HH:mm. The end string must be at
        // least 14 characters long.
        printStr = printStr.replace("#{取货时间}", appointment.getBeginDateTime().substring(0, appointment.getBeginDateTime().length() - 3) + "-" + appointment.getEndDateTime().substring(11, appointment.getEndDateTime().length() - 3));
        printStr = printStr.replace("#{备注}", appointment.getRemarks() != null ? getResourceString(R.string.mark_str) + appointment.getRemarks() : "");
        printStr = printStr.replace("#{下单时间}", appointment.getCreatedDatetime());
        return printStr;
    }

    /**
     * Sorting happens, and categoryGrouping is set, only when the item template contains the
     * category placeholder.
     */
    private void sortProductsByCategory() {
        if (itemTemplateStr.contains("#{品类}")) {
            categoryGrouping = true;
            Collections.sort(products, new Comparator() {
                @Override
                public int compare(Object p1, Object p2) {
                    return compareCategory((Product) p1, (Product) p2);
                }

                public int compareCategory(Product p1, Product p2) {
                    // A combo-promotion product compares equal to any product, so the stable
                    // Collections.sort does not reorder such a pair.
                    if (p1.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO)
                            || p2.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO)) {
                        return 0;
                    }

                    boolean has1 = p1.getSdkProduct() != null && p1.getSdkProduct().getSdkCategory() != null;
                    boolean has2 = p2.getSdkProduct() != null && p2.getSdkProduct().getSdkCategory() != null;
                    if (has1 && has2) {
                        int num = p1.getSdkProduct().getSdkCategory().getName().compareTo(p2.getSdkProduct().getSdkCategory().getName());

                        Logger.debug("numnum....." + p1.getSdkProduct().getSdkCategory().getName() + "-" + p2.getSdkProduct().getSdkCategory().getName() + "=" + num);
                        return num;
                    }

                    // Products with a category sort by category name ahead of those without, and
                    // two without compare equal. For example, categories B and A sort as A, B,
                    // then any uncategorized product.
                    return has1 == has2 ? 0 : (has1 ? -1 : 1);
                }
            });
        }
    }
}
