/*
 * Turns one delivery ticket into the list of lines a receipt printer receives. It picks a text
 * template by printer line width, swaps the template's style markers for printer codes, and
 * replaces each "#{...}" placeholder with data from the ticket, the signed-in shop user, payments,
 * fees, items and shopping cards. toPrintStrings drives the whole flow, and appendItem,
 * appendItemRow, buildPaymentText, buildShoppingCardText and buildInvoiceUrl each supply the text
 * for one placeholder. The running totals, headerText and column widths are instance fields
 * rewritten on every render, which is why toPrintStrings is synchronized. selectTemplate must run
 * before the item loop because it sets the column widths that appendItemRow reads.
 */
package app.print.receipt;

import android.text.TextUtils;

import app.R;
import cn.valririo.www.http.ApiUrls;
import app.checkout.sale.SellingManager;
import app.customer.OnlinePayApi;
import app.log.Logger;
import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;
import app.util.AddressUtils;
import app.util.DateUtil;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;

import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Receipt for one delivery ticket and its items; the same instance can be rendered again for any
 * printer passed to toPrintStrings.
 */
public class TicketReceipt2 extends ReceiptPrinterBase {

    /**
     * A value of 1 makes toPrintStrings add the reprint subtitle under the title.
     */
    private int copies = 0;

    private Ticket ticket;
    private List<SdkTicketItem> items;
    private String template;
    /**
     * Rebuilt on every toPrintStrings call so that it wraps for the printer of that call.
     */
    private LineWrapper lineWrapper;
    /**
     * Both totals accumulate over the appendItem calls of one render and are reset at the start of
     * toPrintStrings.
     */
    private BigDecimal totalQuantity = BigDecimal.ZERO;
    private BigDecimal totalAmount = BigDecimal.ZERO;

    /**
     * The cast only checks that dataItems is a List; each element is cast when the item loop reads
     * it.
     */
    public TicketReceipt2(Ticket dataTicket, Object dataItems, int copies) {
        this.copies = copies;
        ticket = dataTicket;
        uid = dataTicket.getSdkTicket().getUid();
        items = (List<SdkTicketItem>) dataItems;


    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(Printer printer) {
        Logger.printChunked("FFFFFF template = " + template);
        this.printer = printer;
        // Must be created before selectTemplate and the replacements, since the address, divider
        // and item rows all use it.
        lineWrapper = new LineWrapper(this.printer);

        // Sets template and the column widths from maxLineLen; every later replacement works on
        // that template.
        selectTemplate();

        String printStr;

        // Resetting here keeps a second render of the same instance from adding to the totals of
        // the first.
        totalQuantity = BigDecimal.ZERO;
        totalAmount = BigDecimal.ZERO;
        attributeTotal = BigDecimal.ZERO;
        // "[[" and "]]" become medium and normal style codes, "[%" and "%]" large and normal; for
        // example "[[#{店名}]]" ends up as the medium code, the shop name and the normal code.
        printStr = template.replace("[[", printer.textStyleMediumStr).replace("]]", printer.textStyleNormalStr).replace("[%", printer.textStyleLargeStr).replace("%]", printer.textStyleNormalStr);

        Logger.printChunked("FFFFFF printStr = " + printStr);


        // Dropping carriage returns lets the "#{x}\n" removals and the final split on "\n" match
        // templates stored with CRLF line ends.
        printStr = printStr.replace("\r", "");
        String companyName = "";
        if (RamState.user != null) {
            companyName = RamState.user.getCompany();
        }

        if (!TextUtils.isEmpty(companyName)) {
            printStr = printStr.replace("#{店名}", companyName);
        } else {
            printStr = printStr.replace("#{店名}", "");
        }


        // The address is formatted only when a user and an address exist; otherwise the
        // placeholder becomes empty.
        printStr = printStr.replace("#{店址}", RamState.user != null && RamState.user.getAddress() != null ? AddressUtils.format(RamState.user.getAddress()) : "");
        printStr = printStr.replace("#{联系电话}", RamState.user != null && !TextUtils.isEmpty(RamState.user.getTel()) ? RamState.user.getTel() : "");
        printStr = printStr.replace("#{派单序号}", !TextUtils.isEmpty(ticket.getDaySeq()) ? ticket.getDaySeq() : "");

        SdkTicket sdkTicket = ticket.getSdkTicket();
        SdkCashier cashier = sdkTicket.getSdkCashier();
        // String.replace throws NullPointerException on a null replacement, so the cashier name,
        // web order number and order name must not be null here.
        printStr = printStr.replace("#{收银员}", cashier == null ? "" : cashier.getName());
        printStr = printStr.replace("#{流水号}", sdkTicket.getWebOrderNo());
        printStr = printStr.replace("#{收货人}", ticket.getOrderName());
        printStr = printStr.replace("#{外卖平台}", ticket.getOrderSource() != null ? ticket.getOrderSource() : "");

        String value = ticket.getOrderSourceSn();
        if (TextUtils.isEmpty(value)) {
            // Removing the placeholder together with its newline leaves no blank line; the second
            // replace handles a placeholder at the very end of the template.
            printStr = printStr.replace("#{外卖单号}\n", "").replace("#{外卖单号}", "");
        } else {
            printStr = printStr.replace("#{外卖单号}", value);
        }

        // The reservation time is read now but substituted only after the delivery time.
        value = "";
        if (!TextUtils.isEmpty(ticket.getReservationTime())) {
            value = ticket.getReservationTime();
        }


        if (sdkTicket.getDeliveryTime() != null) {
            String deliveryTime = DateUtil.formatDatetime(sdkTicket.getDeliveryTime());
            Logger.printChunked("deliveryTime---->" + deliveryTime);
            printStr = printStr.replace("#{送达时间}", deliveryTime);
        } else {
            // No delivery time removes the whole template line, as with the takeaway order number.
            printStr = printStr.replace("#{送达时间}\n", "").replace("#{送达时间}", "");
        }

        printStr = printStr.replace("#{预约时间}", value);
        printStr = printStr.replace("#{打印时间}", DateUtil.getCurrentDateTime());
        printStr = printStr.replace("#{付款方式}", buildPaymentText());
        printStr = printStr.replace("#{客户电话}", ticket.getOrderTel());

        String orderAddress = ticket.getOrderAddress();


        // The flag tells the wrapper whether the address follows the large style code in the
        // template, so that it wraps for large text.
        ArrayList<String> list = lineWrapper.wrapLines(orderAddress, maxLineLen, printStr.contains(printer.textStyleLargeStr + "#{客户地址}"));
        StringBuilder sb = new StringBuilder();
        // Pieces are joined with the printer newline and none after the last; ["A", "B"] becomes
        // "A", newline, "B".
        for (int i = 0; i < list.size(); i++) {

            if (i == list.size() - 1) {
                sb.append(list.get(i));
            } else {
                sb.append(list.get(i));
                sb.append(printer.newlineString);
            }
        }
        orderAddress = sb.toString();
        Logger.printChunked("xxx--->orderAddress ===" + orderAddress);

        printStr = printStr.replace("#{客户地址}", orderAddress);
        // The divider replaces the placeholder and its newline, so the divider supplies its own
        // line end.
        printStr = printStr.replace("#{分割线}\n", lineWrapper.dividerLine());

        sb = new StringBuilder(320);
        // Each call adds to totalQuantity, totalAmount and attributeTotal and rewrites headerText.
        for (SdkTicketItem item : items) {
            appendItem(sb, item);
        }


        // headerText is set inside appendItemRow, so with no items it stays "" on a new instance
        // or keeps the value left by an earlier render.
        String itemsText = lineWrapper.dividerLine() + headerText + sb.toString() + lineWrapper.dividerLine();

        printStr = printStr.replace("#{商品信息}", itemsText);
        NumberUtils.formatAmount(totalAmount);

        NumberUtils.formatAmount(sdkTicket.getTotalAmount());


        // Total quantity is the sum of item quantities, including items whose quantity prints as a
        // time.
        value = NumberUtils.formatDefault(totalQuantity);
        printStr = printStr.replace("#{总数量}", value);


        // value holds the customer's paid amount here and fills both 顾客实付 and 合计金额=总金额. The
        // other placeholders must be filled before value is reused for the fees.
        value = NumberUtils.formatAmount(ticket.getTakeMoney());
        // A null poiReceive prints as zero.
        printStr = printStr.replace("#{商品实收}", NumberUtils.formatDefault(sdkTicket.getPoiReceive() != null ? sdkTicket.getPoiReceive() : BigDecimal.ZERO));
        printStr = printStr.replace("#{顾客实付}", value);


        printStr = printStr.replace("#{合计金额=总金额}", value);

        // Each fee line appears only when the fee is non-null and non-zero, and is otherwise
        // removed with its newline; for example a shipping fee of 5 yields "配送费：" followed by 5
        // formatted as an amount.
        BigDecimal shippingFee = sdkTicket.getShippingFee();
        if (shippingFee != null && shippingFee.compareTo(BigDecimal.ZERO) != 0) {
            value = "配送费：" + NumberUtils.formatAmount(shippingFee);
            printStr = printStr.replace("#{配送费}", value);
        } else {
            printStr = printStr.replace("#{配送费}\n", "").replace("#{配送费}", "");
        }

        BigDecimal packageFee = sdkTicket.getPackageFee();
        if (packageFee != null && packageFee.compareTo(BigDecimal.ZERO) != 0) {
            value = "打包费：" + NumberUtils.formatAmount(packageFee);
            printStr = printStr.replace("#{打包费}", value);
        } else {
            printStr = printStr.replace("#{打包费}\n", "").replace("#{打包费}", "");
        }

        BigDecimal serviceFee = sdkTicket.getServiceFee();
        BigDecimal activityFeePlatF = sdkTicket.getActivityFeePlatF();
        BigDecimal activityFeeShopPart = sdkTicket.getActivityFeeShopPart();
        if (serviceFee != null && serviceFee.compareTo(BigDecimal.ZERO) != 0) {
            value = "其他费用:" + NumberUtils.formatAmount(serviceFee);
            printStr = printStr.replace("#{其他费用}", value);
        } else {
            printStr = printStr.replace("#{其他费用}\n", "").replace("#{其他费用}", "");
        }

        // Discounts use formatDefault while the fees above use formatAmount.
        if (activityFeePlatF != null && activityFeePlatF.compareTo(BigDecimal.ZERO) != 0) {
            value = "平台优惠:" + NumberUtils.formatDefault(activityFeePlatF);
            printStr = printStr.replace("#{平台优惠}", value);
        } else {
            printStr = printStr.replace("#{平台优惠}\n", "").replace("#{平台优惠}", "");
        }

        if (activityFeeShopPart != null && activityFeeShopPart.compareTo(BigDecimal.ZERO) != 0) {
            value = "商家优惠:" + NumberUtils.formatDefault(activityFeeShopPart);
            printStr = printStr.replace("#{商家优惠}", value);
        } else {
            printStr = printStr.replace("#{商家优惠}\n", "").replace("#{商家优惠}", "");
        }

        String point = "";

        String money = "";

        // The point line needs both used points and their money value above zero; for example 100
        // points worth 1 fills use_point_to_money with "100" and "1".
        BigDecimal usedPoint = sdkTicket.getUsedPoint();
        if (usedPoint != null && usedPoint.compareTo(BigDecimal.ZERO) > 0) {
            point = NumberUtils.formatDefault(usedPoint);
        }

        BigDecimal pointToMoney = sdkTicket.getPointToMoney();
        if (pointToMoney != null && pointToMoney.compareTo(BigDecimal.ZERO) > 0) {
            money = NumberUtils.formatDefault(pointToMoney);
        }

        if (!TextUtils.isEmpty(point) && !TextUtils.isEmpty(money)) {
            value = getResourceString(R.string.use_point_to_money, point, money);
            printStr = printStr.replace("#{积分抵扣}", value);
        } else {
            printStr = printStr.replace("#{积分抵扣}\n", "").replace("#{积分抵扣}", "");
        }


        Logger.printChunked("FFFFFF printStr = " + printStr);

        // The result starts with header lines built outside the template, and the template lines
        // follow.
        ArrayList<String> result = new ArrayList<>();

        if (!TextUtils.isEmpty(companyName)) {
            result.addAll(lineWrapper.titleLines(companyName + getResourceString(R.string.delivery_receipt)));
        }
        // copies equal to 1 marks the print as a reprint.
        if (copies == 1) {
            result.addAll(lineWrapper.subtitleLines(getResourceString(R.string.add_print_receipt)));
        }
        // A reversed sale gets del_sale_receipt, a reversed refund gets del_return_receipt, and an
        // unreversed refund gets return_receipt, each followed by a closing line; normal sales get
        // no notice.
        if (sdkTicket.getReversed() == 1) {
            if (sdkTicket.getRefund() == 0) {
                result.addAll(lineWrapper.noticeLines(getResourceString(R.string.del_sale_receipt)));
                result.add(lineWrapper.closingLine());
            } else {
                result.addAll(lineWrapper.noticeLines(getResourceString(R.string.del_return_receipt)));
                result.add(lineWrapper.closingLine());
            }
        } else if (sdkTicket.getRefund() == 1) {
            result.addAll(lineWrapper.noticeLines(getResourceString(R.string.return_receipt)));
            result.add(lineWrapper.closingLine());
        }

        //备注
        value = ticket.getRemark();
        // The remark, when present, comes before the card text and is separated from it by a
        // printer newline; the combined text is wrapped to maxLineLen.
        String cardStr = buildShoppingCardText();
        if (!TextUtils.isEmpty(value)) {
            cardStr = getResourceString(R.string.mark_str) + value + printer.newlineString + cardStr;
        }
        printStr = printStr.replace("#{备注}", lineWrapper.wrapText(cardStr, maxLineLen));


        SdkGuider guider = ticket.getSdkGuider();

        Logger.printChunked("sdkGuider = " + guider);
        // A uid of 0 counts as no guider, and guider_null text is printed instead of name/job
        // number.
        if (guider != null && guider.getUid() != 0L) {
            value = guider.getName() + "/" + guider.getJobNumber();
            printStr = printStr.replace("#{导购员}\n", value + "\n");
            printStr = printStr.replace("#{导购员}", value);
        } else {
            printStr = printStr.replace("#{导购员}", getResourceString(R.string.guider_null));

        }


        // Only sales with a positive take amount that are neither refunded nor reversed get the
        // invoice URL, wrapped in an #INVOICE{...} marker instead of plain text; all other tickets
        // lose the placeholder line.
        if (printStr.contains("#{电子发票}")) {
            if (BigDecimal.ZERO.compareTo(ticket.getTakeMoney()) < 0 && sdkTicket.getRefund() != 1 && sdkTicket.getReversed() != 1) {
                value = buildInvoiceUrl();
                Logger.printChunked("invoiceApiUri = " + value);
                printStr = printStr.replace("#{电子发票}", "#INVOICE{" + value + "}");
            } else {
                printStr = printStr.replace("#{电子发票}\n", "").replace("#{电子发票}", "");
            }
        }


        // With no title and no tax ID only the placeholder text is removed, not its newline;
        // otherwise each present field becomes its own line ending in a printer newline.
        if (printStr.contains("#{开票信息}")) {
            if (TextUtils.isEmpty(ticket.getInvoiceTitle()) && TextUtils.isEmpty(ticket.getTaxpayerId())) {
                printStr = printStr.replace("#{开票信息}", "");
            } else {
                StringBuilder sbInvoice = new StringBuilder();
                if (!TextUtils.isEmpty(ticket.getInvoiceTitle())) {
                    sbInvoice.append("抬头: ");
                    sbInvoice.append(ticket.getInvoiceTitle());
                    sbInvoice.append(printer.newlineString);
                }

                if (!TextUtils.isEmpty(ticket.getTaxpayerId())) {
                    sbInvoice.append("税号: ");
                    sbInvoice.append(ticket.getTaxpayerId());
                    sbInvoice.append(printer.newlineString);
                }

                printStr = printStr.replace("#{开票信息}", sbInvoice.toString());
            }
        }

        // a sentinel last line keeps trailing empty lines through split; it is removed afterwards
        String[] strings = (printStr + "\nGSKDL").split("\\n");

        // For example "A\n\n" plus the sentinel splits into "A", "", "" and "GSKDL", whereas split
        // alone would drop the trailing empty strings and return only "A".
        for (String string : strings) {
            if (string != null) {
                result.add(string + printer.newlineString);
            }
        }
        // The last entry is always the sentinel line, since split keeps the final non-empty token.
        result.remove(result.size() - 1);


        return result;
    }

    /**
     * These defaults stay in effect only for line lengths other than 32 and 48; initColumnWidths
     * overwrites them for those two.
     */
    private int nameWidth = 13;    //product name column width
    private int priceWidth = 6;   //price column width
    private int qtyWidth = 4;      //qty column width

    /**
     * 48-character printers get deliveryTemplate80, and 32 and every other width get
     * deliveryTemplate.
     */
    private void selectTemplate() {
        Logger.printChunked("DDDDDD maxLineLen:" + maxLineLen);
        switch (maxLineLen) {
            case 32:
                template = AppSettings.deliveryTemplate;
                break;
            case 48:
                template = AppSettings.deliveryTemplate80;
                break;
            default:
                template = AppSettings.deliveryTemplate;
                break;
        }
        initColumnWidths();
    }


    /**
     * For 32 the row "name, 4 spaces, price, 2 spaces, qty" sums to 14+4+6+2+6 = 32 columns; for
     * 48 the wider header gives 24+4+6+4+6 = 44.
     */
    private void initColumnWidths() {
        if (maxLineLen == 32) {
            nameWidth = 14;
            priceWidth = 6;
            qtyWidth = 6;
        } else if (maxLineLen == 48) {
            nameWidth = 24;
            priceWidth = 6;
            qtyWidth = 6;
        }
    }

    /**
     * Both header fields are rewritten on every appendItemRow call according to maxLineLen, so
     * headerText matches the last row laid out.
     */
    private String headerLine = null;
    String headerText = "";


    /**
     * Price and qty are left-padded to their column widths, measured with the printer rather than
     * by character count; every emitted line is wrapped in medium and normal style codes and ends
     * with the printer newline.
     */
    private void appendItemRow(StringBuilder sb, String price, String qty, String pName, String productAttr) {
        if (maxLineLen <= 32) {
            headerLine = "#{商品名称}    #{单价}  #{数量}";
            headerText = "商品名称          单价    数量\n";
        } else {
            headerLine = "#{商品名称}    #{单价}    #{数量}";
            headerText = "商品名称                      单价      数量\n";
        }

        StringBuilder line = new StringBuilder(headerLine.replace("#{单价}", StringUtil.padLeft(' ', priceWidth, price, printer)).replace("#{数量}", StringUtil.padLeft(' ', qtyWidth, qty, printer)));

        int productNameWidth = StringUtil.getPrintWidth(pName, printer);

        // A name wider than its column is split: the first piece fills the name column of the row,
        // and the rest go on lines of their own.
        if (productNameWidth > nameWidth) {

            List<String> list = lineWrapper.splitByWidth(pName, nameWidth);

            for (int i = 0; i < list.size(); i++) {

                if (i == 0) {
                    String name = list.get(0);

                    int width = StringUtil.getPrintWidth(name, printer);
                    // One extra space is added to a first piece narrower than the column before
                    // padding.
                    if (width < nameWidth) {
                        name = name + " ";
                    }

                    StringBuilder newLine = new StringBuilder(line.toString().replace("#{商品名称}", StringUtil.padRight(' ', nameWidth, name, printer)));

                    sb.append(printer.textStyleMediumStr);
                    sb.append(newLine.toString());
                    sb.append(printer.textStyleNormalStr);
                    sb.append(printer.newlineString);
                } else {
                    String name = list.get(i);
                    // Continuation pieces are padded to two columns less than the full line.
                    String newLine = StringUtil.padRight(' ', maxLineLen - 2, name, printer);
                    sb.append(printer.textStyleMediumStr + newLine + printer.textStyleNormalStr);
                    sb.append(printer.newlineString);
                }

            }
        } else {
            StringBuilder newLine = new StringBuilder(line.toString().replace("#{商品名称}", StringUtil.padRight(' ', nameWidth, pName, printer)));
            sb.append(printer.textStyleMediumStr);
            sb.append(newLine.toString());
            sb.append(printer.textStyleNormalStr);
            sb.append(printer.newlineString);
        }

        // Attribute and remark text is split into lines of full line width below the row.
        if (!TextUtils.isEmpty(productAttr)) {
            List<String> list = lineWrapper.splitByWidth(productAttr, maxLineLen);
            for (String attr : list) {
                sb.append(printer.textStyleMediumStr);
                sb.append(attr);
                sb.append(printer.textStyleNormalStr);
                sb.append(printer.newlineString);
            }
        }


    }

    /**
     * ticketSn is used when the ticket has an sn, and otherwise webOrderNo.
     */
    private String buildInvoiceUrl() {
        String billSn = "&ticketSn=" + ticket.getSdkTicket().getSn();
        if (StringUtil.isNullOrEmpty(ticket.getSdkTicket().getSn())) {
            billSn = "&webOrderNo=" + ticket.getSdkTicket().getWebOrderNo();
        }

        return ApiUrls.URL_INVOICE + "invoice/Home/MyInvoice?account=" + RamState.account.getAccount() + billSn;
    }

    /**
     * Each payment prints as "method:symbol amount", and payments are separated by commas. The
     * four in-store codes map to localized names, ERP pay codes keep the raw method, and any other
     * code is looked up in RamState.payMethods, where code 1 prints the cash label. An unmatched
     * code keeps the raw method name.
     */
    public final String buildPaymentText() {
        StringBuilder paymentTxt = new StringBuilder(32);

        List<SdkTicketPayment> payments = ticket.getSdkTicketpayments();
        int size = payments.size();
        BigDecimal ecardAmount = BigDecimal.ZERO;
        for (int i = 0; i < size; i++) {
            SdkTicketPayment sdkTicketPayment = payments.get(i);
            String payMethod = sdkTicketPayment.getPayMethod();

            if (payMethod.equalsIgnoreCase("alipayInStore")) {
                payMethod = ManagerApp.getInstance().getString(R.string.alipay);
            } else if (payMethod.equalsIgnoreCase("wxpayInStore")) {
                payMethod = ManagerApp.getInstance().getString(R.string.wxpay);
            } else if (payMethod.equalsIgnoreCase("jdpayInStore")) {
                payMethod = ManagerApp.getInstance().getString(R.string.jdpay);
            } else if (payMethod.equalsIgnoreCase("posScanJdPay")) {
                payMethod = ManagerApp.getInstance().getString(R.string.jdpay);
            } else {
                Integer payCode = sdkTicketPayment.getPayMethodCode();
                if (OnlinePayApi.isLandiErpPayMethod(payCode)) {
                    payMethod = sdkTicketPayment.getPayMethod();
                } else {
                    // The loop does not stop at a match, so the last entry with the same code
                    // decides the name.
                    for (SdkCustomerPayMethod sdkCustomerPayMethod : RamState.payMethods) {
                        if (sdkCustomerPayMethod.getCode().equals(payCode)) {
                            if (payCode == 1) {
                                payMethod = ManagerApp.getInstance().getString(R.string.pay_type_cash_space);
                            } else {
                                payMethod = sdkCustomerPayMethod.getDisplayName();
                            }
                        }
                    }
                }
            }
            ecardAmount = ecardAmount.add(sdkTicketPayment.getAmount());
            paymentTxt.append(payMethod + ":" + AppConstants.currencySymbol + NumberUtils.formatAmount(sdkTicketPayment.getAmount()));
            if (i != size - 1) {
                paymentTxt.append(",");
            }
        }

        BigDecimal appliedMoneyFromCustomerPoint = ticket.getAppliedMoneyFromCustomerPoint();
        if (appliedMoneyFromCustomerPoint != null && appliedMoneyFromCustomerPoint.compareTo(BigDecimal.ZERO) > 0) {
            paymentTxt.append(",");
            // The point money is appended through BigDecimal's own toString, not through
            // NumberUtils.
            paymentTxt.append(getResourceString(R.string.point_ex_money_str) + AppConstants.currencySymbol + appliedMoneyFromCustomerPoint);
        }

        return paymentTxt.toString();
    }

    /**
     * Sum over all items of attribute value times quantity, for attributes whose original value is
     * non-zero; reset in toPrintStrings.
     */
    private BigDecimal attributeTotal = BigDecimal.ZERO;

    /**
     * Adds sellPrice × qty to totalAmount, plus original attribute value × qty for each attribute
     * with a non-zero original value. For example qty 2, price 10 and one attribute with original
     * value 1 add 20 + 2 = 22. The quantity text comes from covertQty2Time when that is not null.
     */
    private void appendItem(StringBuilder sb, SdkTicketItem sdkTicketItem) {

        BigDecimal qty = sdkTicketItem.getQuantity();
        totalQuantity = totalQuantity.add(qty);
        BigDecimal sellPrice = sdkTicketItem.getSellPrice();
        BigDecimal itemRealTotal = sellPrice.multiply(qty);
        totalAmount = totalAmount.add(itemRealTotal);
        String price = NumberUtils.formatAmount(sellPrice);

        String qtyTime = sdkTicketItem.covertQty2Time();
        String qtyText = qtyTime == null ? NumberUtils.formatDefault(qty) : qtyTime;
        String originProductName = sdkTicketItem.getName();
        String productName = originProductName;
        String productAttr = SellingManager.getProductAttrText(sdkTicketItem.getSdkProduct());

        List<SdkProductAttribute> sdkProductAttributes = sdkTicketItem.getSdkProductAttributes();

        // && binds tighter than ||, so the block runs for a non-empty remark or a non-empty
        // attribute list.
        if (sdkTicketItem.getRemarks() != null && !sdkTicketItem.getRemarks().equals("") || (sdkProductAttributes != null && sdkProductAttributes.size() > 0)) {
            if (ListUtils.isNotEmpty(sdkProductAttributes)) {
                for (SdkProductAttribute sdkProductAttribute : sdkProductAttributes) {
                    BigDecimal originalAttributeValue = NumberUtils.parseDecimal(sdkProductAttribute.getOriginalAttributeValue());
                    if (originalAttributeValue.compareTo(BigDecimal.ZERO) != 0) {
                        BigDecimal lineAttributeValue = new BigDecimal(sdkProductAttribute.getAttributeValue()).multiply(sdkTicketItem.getQuantity());
                        BigDecimal totalOriginalValue = originalAttributeValue.multiply(sdkTicketItem.getQuantity());
                        totalAmount = totalAmount.add(totalOriginalValue);
                        attributeTotal = attributeTotal.add(lineAttributeValue);
                    }
                }
            }

            StringBuffer joinedAttributes = RamState.joinProductAttributes(sdkProductAttributes);

            String remarks = sdkTicketItem.getRemarks();
            String source = ticket.getOrderSource();
            // For sources other than order_source_ziying the product attribute text is dropped,
            // but remarks and joined attributes are still added.
            if (source != null && !source.equals(getResourceString(R.string.order_source_ziying))) {
                productAttr = "";
            }

            //备忘录和商品属性同时存在,加逗号
            if (remarks != null && !remarks.equals("")) {
                // The pieces join in this order: attribute text, remarks, joined attributes; for
                // example "L", "less ice" and "hot" give "L,less ice,hot".
                productAttr = productAttr.equals("") ? remarks : productAttr + "," + remarks;
            }

            if (joinedAttributes.length() > 0) {
                productAttr = productAttr.length() > 0 ? productAttr + "," + joinedAttributes : joinedAttributes.toString();
            }
        }


        // When there is neither a remark nor an attribute, the attribute text from SellingManager
        // is kept whatever the order source.
        appendItemRow(sb, price, qtyText, productName, productAttr);


    }

    /**
     * Costs are merged by card uid. tempList holds the same objects as the ticket's list, so the
     * summed amount of each card is kept in mergedAmounts and the cost objects are not changed.
     */
    private String buildShoppingCardText() {

        List<ShoppingCardCost> shoppingCardCostList = ticket.getShoppingCardCostList();
        String cardText = "";

        if (shoppingCardCostList != null && shoppingCardCostList.size() > 0) {

            // The loops work on this copy of the list and never modify the ticket's own list.
            List<ShoppingCardCost> costList = new ArrayList<>(shoppingCardCostList.size());
            costList.addAll(shoppingCardCostList);

            List<ShoppingCardCost> tempList = new ArrayList<>(costList.size());
            List<BigDecimal> mergedAmounts = new ArrayList<>(costList.size());

            // merge costs of the same card
            for (ShoppingCardCost shoppingCardCost : costList) {
                // Costs uid 7 = 3, uid 7 = 2 and uid 9 = 1 give tempList [cost 7, cost 9] and
                // mergedAmounts [5, 1], so index j matches in both lists.
                boolean isExist = false;

                for (int j = 0; j < tempList.size(); j++) {
                    ShoppingCardCost mergedCost = tempList.get(j);
                    if (mergedCost.getUid() == shoppingCardCost.getUid()) {
                        BigDecimal tempAmount = mergedAmounts.get(j);
                        mergedAmounts.set(j, tempAmount.add(shoppingCardCost.getAmount()));
                        isExist = true;
                        break;
                    }
                }

                if (!isExist) {
                    tempList.add(shoppingCardCost);
                    mergedAmounts.add(shoppingCardCost.getAmount());
                }
            }

            costList = tempList;
            int costIndex = 0;

            for (ShoppingCardCost shoppingCardCost : costList) {
                String data = "";
                String beginData = shoppingCardCost.getStartUseDateTime();
                String endData = shoppingCardCost.getExpireDateTime();

                // substring(0, 10) requires each non-empty date string to have at least 10
                // characters.
                if (!StringUtil.isNullOrEmpty(beginData)) {
                    if (!StringUtil.isNullOrEmpty(endData)) {
                        data = "此卡有效期:[" + beginData.substring(0, 10) + "至" + endData.substring(0, 10) + "]";
                    } else {
                        data = "此卡有效期:" + beginData.substring(0, 10) + "起";
                    }
                } else if (!StringUtil.isNullOrEmpty(endData)) {
                    data = "此卡有效期:至" + endData.substring(0, 10);
                } else {
                    data = "此卡有效期:永久有效";
                }

                boolean isReversed = ticket.getSdkTicket().getReversed() == 1;
                boolean isReturn = ticket.getSdkTicket().getRefund() == 1;
                // costIndex walks mergedAmounts in step with costList, which holds the merged list
                // at this point.
                BigDecimal used = mergedAmounts.get(costIndex++);
                // Reversed or refunded tickets print the used amount as negative, so 5 becomes -5.
                if (isReversed || isReturn) {
                    used = used.negate();
                }

                String amountString = "本次使用：" + NumberUtils.formatDefault(used) + ",";

                String cardName = "";
                if (shoppingCardCost.getName() != null) {
                    cardName = shoppingCardCost.getName();
                }

                BigDecimal balance = shoppingCardCost.getBalance();
                // Remaining balance is shown only for a normal sale with a known balance; a
                // balance of 50 and a use of 5 print 45.
                if (!isReversed && !isReturn && balance != null) {
                    BigDecimal left = balance.subtract(used);
                    cardText += "[" + cardName + "]可用余额：" + NumberUtils.formatDefault(left) + "," + amountString + data + "\n";
                } else {
                    cardText += "[" + cardName + "]" + amountString + data + "\n";
                }
            }
        }

        // The header line is added only when at least one card produced text.
        if (!StringUtil.isNullOrEmpty(cardText)) {
            cardText = "* 购物卡信息:\n" + cardText;
        }
        Logger.printChunked("shoppingCardCost......str=" + cardText);
        return cardText;
    }

}
