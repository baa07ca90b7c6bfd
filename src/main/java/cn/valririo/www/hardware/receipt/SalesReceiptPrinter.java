/*
 * Builds the text lines of a sales receipt for one ticket by filling a width-specific template
 * with store, ticket, item, payment, customer, remark and guider data, then appending optional
 * sections such as order details, pass-product usage, a feedback code, a coupon, fiscal content
 * and invoice blocks. The constructors store the ticket and take the item list according to type.
 * buildPrintStrings then picks the template from maxLineLen, resets the running totals inherited
 * from the base class, replaces placeholders in a fixed order, renders the items after sorting,
 * splits the text into lines and hands the result to ReceiptDecorator. As a NutrientPrintRequest,
 * the instance also exposes its items and printer to NutrientTextFormatter.
 */
package cn.valririo.www.hardware.receipt;

import android.text.TextUtils;

import cn.garravan.valririo.checkout.discount.request.CustomerPassProduct;
import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.fiscal.FiscalConfig;
import cn.valririo.www.hardware.printer.BasePrinter;
import cn.valririo.www.hardware.printer.CountablePrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.http.ApiUrls;
import app.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketExt;
import cn.valririo.www.mo.TicketUsedCoupon;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.TicketCustomerPassProductCostPrint;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SalesReceiptPrinter extends BaseReceiptPrinter implements NutrientPrintRequest {
    /**
     * Selects how items are handled. Types 0 and 7 take a List of Product, and types 1, 2, 3 and 6
     * take a List of SdkTicketItem. Any other value fills neither list and prints no item rows.
     * Type 7 also changes the shop-name caption, and type 2 adds order details.
     */
    private int type = 0;
    /**
     * Printed in large font in place of #{档口}. It stays empty when the four-argument constructor
     * is used.
     */
    private String stationName = "";
    int defaultNameWidth = 20;
    int defaultValueWidth = 12;
    /**
     * Item count captured at construction and passed to ticketPayInfoReplace. It stays 0 for
     * unrecognised types.
     */
    private int itemCount = 0;
    /**
     * Column widths for the coupon usage table. computeCouponColumnWidths overwrites them before
     * any row is formatted.
     */
    private int couponNameWidth = 20;
    private int couponValueWidth = 12;
    /**
     * Optional coupon printed after the receipt body. When it is null, that section is skipped.
     */
    private Coupon coupon;

    /**
     * Set only for types 1, 2, 3 and 6. It is the caller's list reference itself, so the in-place
     * sort in sortItems reorders the caller's list as well.
     */
    protected List<SdkTicketItem> ticketItems;

    /**
     * Returns null for types 0 and 7, because only products is filled for those types.
     */
    @Override
    public List<SdkTicketItem> getTicketItems() {
        return ticketItems;
    }

    @Override
    public BasePrinter getPrinter() {
        return printer;
    }

    /**
     * Print-request entry point. It delegates to buildPrintStrings, which returns an ArrayList of
     * String lines.
     */
    @Override
    public List toPrintStrings(BasePrinter printer) {
        return buildPrintStrings(printer);
    }

    /**
     * The ticket must be non-null and carry an SdkTicket, because its uid is read at once. The
     * items must match the type: a List of Product for 0 and 7, a List of SdkTicketItem otherwise.
     * A mismatched list throws ClassCastException when its elements are read.
     */
    public SalesReceiptPrinter(Ticket ticket, Object items, int type, Coupon coupon) {
        this.type = type;
        this.ticket = ticket;
        this.coupon = coupon;
        this.uid = ticket.getSdkTicket().getUid();
        initItems(items);
    }

    /**
     * Same as the four-argument constructor, but it also records stationName for the #{档口}
     * placeholder.
     */
    public SalesReceiptPrinter(Ticket ticket, Object items, int type, Coupon coupon, String stationName) {
        this.type = type;
        this.ticket = ticket;
        this.coupon = coupon;
        this.uid = ticket.getSdkTicket().getUid();
        this.stationName = stationName;
        initItems(items);
    }

    @SuppressWarnings("unchecked")
    private void initItems(Object items) {
        // Each product goes through deepCopy into a new LinkedList, so sorting reorders only this
        // list. Ticket items keep the caller's list as given, and itemCount follows whichever list
        // was filled.
        switch (type) {
            case 0:
            case 7:
                products = new LinkedList<>();
                for (Product p : (List<Product>) items) {
                    products.add(p.deepCopy());
                }
                itemCount = products.size();
                break;
            case 1:
            case 3:
            case 2:
            case 6:
                ticketItems = (List<SdkTicketItem>) items;
                itemCount = ticketItems.size();
                break;
            default:
                break;
        }
    }

    /**
     * 根据打印机每行字数选择模板
     */
    private void selectTemplate() {

        Logger.debug("DDDDDD maxLineLen:" + maxLineLen);
        // Only widths 32, 48 and 64 have their own template. Any other width, e.g. 40, falls back
        // to the 48 template. initLength runs after the template is chosen.
        switch (maxLineLen) {
            case 32:
                template = AppSettings.template32;
                break;
            case 48:
                template = AppSettings.template48;
                break;
            case 64:
                template = AppSettings.template64;
                break;
            default:
                template = AppSettings.template48;
                break;
        }

        initLength();
    }

    /**
     * Each call rebuilds the whole receipt, and the order of steps matters: template and totals
     * first, header placeholders next, then items, then the pay info that needs item totals, then
     * remark, guiders, codes and the tax block, and finally line splitting and the trailing
     * sections.
     */
    public synchronized ArrayList<String> buildPrintStrings(BasePrinter printer) {

        Logger.debug("FFFFFF template = " + template);
        // The printer and a PrintUtil wrapping it are stored on the instance for the helpers used
        // later in this build. Because the method is synchronized, two builds on one instance
        // cannot interleave over this shared state.
        this.printer = printer;
        printUtil = new PrintUtil(printer);
        selectTemplate();
        // Totals and grouping markers are reset so that a second build on the same instance starts
        // from zero instead of adding to the previous one.
        totalQty = BigDecimal.ZERO;
        originalAmount = BigDecimal.ZERO;
        totalTagAmount = BigDecimal.ZERO;
        lastCategoryName = "";
        lastGroupBatchUid = 0L;

        String printStr = getStylePrintStr(template);

        Logger.debug("FFFFFF printStr = " + printStr);


        // Carriage returns are dropped so the later split on newline yields clean lines. The tax
        // block is enabled only when the template contains #{整单税控}, and the price maps are cleared
        // for this build.
        printStr = printStr.replace("\r", "");
        serviceFeeEnable = printStr.contains("#{整单税控}");
        priceAmounts.clear();
        priceQtys.clear();

        SdkTicket sdkTicket = ticket.getSdkTicket();

        // For type 7, the shop-name placeholder receives the history-order caption before
        // commonReplace runs, so the caption fills that slot.
        if (type == 7) {
            printStr = printStr.replace("#{店名}", getResourceString(R.string.customer_history_order));
        }
        printStr = commonReplace(printStr);

        // Table numbers come from the ticket's tables, mark number and serial. The order number
        // prefers the web order number and falls back to the ticket serial when the web number is
        // null or empty.
        printStr = replaceMarkNo(printStr, getTableNos(ticket.getSdkRestaurantTables(), ticket.getMarkNO(), sdkTicket.getSn()));
        String ticketSn = TextUtils.isEmpty(sdkTicket.getWebOrderNo()) ? sdkTicket.getSn() : sdkTicket.getWebOrderNo();
        printStr = ticketReplace(ticket, ticketSn, printStr);
        printStr = warehouseReplace(ticket, printStr);
        printStr = userAddressReplace(printStr);
        printStr = printStr.replace("#{档口}", printer.largeFontText + stationName + printer.boldOffText);

        printStr = replacePrepaidCards(printStr);

        // A second ticketReplace pass supplies the value from getSimpleSn for any placeholders
        // still present in the string.
        printStr = ticketReplace(ticket, getSimpleSn(ticket), printStr);

        // Runs before sortItems, which reads itemTemplateStr to decide whether to group by
        // category.
        getPrintStrItemStr(printStr);

        sortItems();

        StringBuilder sb = new StringBuilder(320);
        // Each product is appended after its group line, if any; each ticket item goes through
        // appendProductForTicket. The rendered rows are then inserted into the template by
        // insertItemInfo.
        switch (type) {
            case 0:
            case 7:
                for (Product product : products) {
                    appendGroupProduct(product, false, sb);
                    appendProduct(product, sb, products);
                }

                break;

            case 1:
            case 3:
            case 2:
            case 6:
                for (SdkTicketItem ticketItem : ticketItems) {
                    appendProductForTicket(ticketItem, sb, ticketItems);
                }
                break;
            default:
                break;
        }

        String items = sb.toString();
        printStr = insertItemInfo(items, printStr);

        // Any leftover #{品类} is removed, together with its newline when it stands on its own line,
        // so no blank line remains.
        if (printStr.contains("#{品类}")) {
            printStr = printStr.replace("#{品类}\n", "").replace("#{品类}", "");
        }

        sdkTicket.getTotalAmount();
        // Pay info reads itemCount, originalAmount and totalQty as they stand after the item loop,
        // so this call must follow that loop.
        printStr = ticketPayInfoReplace(ticket, itemCount, originalAmount, totalQty, printStr);

        printStr = customerReplace(sdkTicket.getSdkCustomer(), printStr, true);


        printStr = customerPayInfoReplace(ticket, printStr);
        Logger.debug("FFFFFF printStr = " + printStr);

        ArrayList<String> lines = new ArrayList<>();
        // Header lines go into the output list first; the template lines are appended after them.
        addHeader(sdkTicket, type, lines);

        String remarkStr = ticket.getRemark();
        String shoppingCardInfo = buildShoppingCardInfo();
        String str = null;

        // Only the last bracketed group in the remark is masked. Mode 1 hides the middle four of
        // eleven digits, e.g. 12345678901 becomes 123****8901. Mode 2 keeps the first 3 and last 4
        // of seventeen digits, e.g. 12345678901234567 becomes 123-*******4567 once the --- is
        // collapsed to a single dash.
        if (remarkStr != null && !remarkStr.equals("")) {

            Pattern p = Pattern.compile("\\[(.*?)]");
            Matcher m = p.matcher(remarkStr);
            while (m.find()) {
                str = m.group(1);
            }

            if (StringUtil.isNotEmpty(str)) {
                String replaceStr = str;
                if (AppSettings.customerInfoMaskMode == 1) {
                    replaceStr = str.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                } else if (AppSettings.customerInfoMaskMode == 2) {
                    replaceStr = str.replaceAll("(\\d{3})\\d{10}(\\d{4})", "$1---*******$2");
                    replaceStr = replaceStr.replace("---", "-");
                }

                Logger.debugWithTag("outCustomerInfo:", str);
                Logger.debugWithTag("replaceStr:", replaceStr);
                remarkStr = remarkStr.replace(str, replaceStr);
            }

            // With a remark, #{备注} receives the mark label, the remark, a printer line end and the
            // shopping-card text. Without a remark, it receives only the shopping-card text, which
            // may be empty.
            remarkStr = getResourceString(R.string.mark_str) + remarkStr + printer.lineEndText + shoppingCardInfo;

        } else {
            remarkStr = shoppingCardInfo;
        }

        // When the app name matches this check, the remark is wrapped by fitLine to maxLineLen.
        if (AppSettings.appName.contains("landi")) {
            remarkStr = printUtil.fitLine(remarkStr, maxLineLen);
        }

        printStr = printStr.replace("#{备注}", remarkStr);

        List<SdkSaleGuider> guiderList = ticket.getSaleGuiderList();
        String guider = null;
        String guiderJobNumber = null;
        // Guider names and job numbers are each joined with commas, e.g. two guiders give "A,B".
        // The list is non-empty at this point, so each builder ends with exactly one trailing
        // comma to delete.
        if (ListUtils.isNotEmpty(guiderList)) {
            StringBuilder sbGuider = new StringBuilder(32);
            StringBuilder sbJobNumber = new StringBuilder(32);
            for (SdkSaleGuider node : guiderList) {
                sbGuider.append(node.getGuiderName()).append(",");
                sbJobNumber.append(node.getGuiderJobNumber()).append(",");
            }

            // 去除结尾的逗号
            sbGuider.deleteCharAt(sbGuider.length() - 1);
            sbJobNumber.deleteCharAt(sbJobNumber.length() - 1);
            guider = sbGuider.toString();
            guiderJobNumber = sbJobNumber.toString();
        }

        // Without guiders, both the name and the job-number placeholders receive the guider_null
        // resource text.
        if (guider != null) {
            printStr = printStr.replace("#{导购员}\n", guider + "\n")
                    .replace("#{导购员}", guider);
        } else {
            printStr = printStr.replace("#{导购员}", getResourceString(R.string.guider_null));
        }

        if (guiderJobNumber != null) {
            printStr = printStr.replace("#{导购员编号}", guiderJobNumber);
        } else {
            printStr = printStr.replace("#{导购员编号}", getResourceString(R.string.guider_null));
        }


        // For a matching order source, the placeholder receives M plus the web order number
        // converted by StringUtil.convertOrderNo, wrapped in ####ABCD and DCBA#### markers. For
        // other sources it is removed. For a matching source with an empty web order number, the
        // placeholder is left in the text.
        if (printStr.contains("#{美团订单一维码}")) {
            if (ManagerApp.getInstance().getString(R.string.order_source_meituan).equals(ticket.getOrderSource()) ||
                    "MEITUAN_WAIMAI".equals(ticket.getOrderSource())) {
                String webOrderNo = ticket.getSdkTicket().getWebOrderNo();
                if (!TextUtils.isEmpty(webOrderNo) && webOrderNo.length() > 0) {
                    String sub = StringUtil.convertOrderNo(webOrderNo);
                    String mtCode = "M" + sub;
                    Logger.debugWithTag("mtCode", "mtCode=" + mtCode + "   ticket.getOrderSourceSn()=" + ticket.getOrderSourceSn());
                    printStr = printStr.replace("#{美团订单一维码}", "####ABCDMTCODE" + mtCode + "DCBA####");
                }
            } else {
                printStr = printStr.replace("#{美团订单一维码}", "");
            }
        }

        printStr = ticketPayInfoReplace(ticket, itemCount, originalAmount, totalQty, printStr);

        // An invoice link appears only when the taken money is above zero and the ticket is
        // neither refunded nor reversed. It is wrapped as #INVOICE{...}; otherwise the placeholder
        // and its line break are removed.
        if (printStr.contains("#{电子发票}")) {
            if (BigDecimal.ZERO.compareTo(ticket.getTakeMoney()) < 0
                    && sdkTicket.getRefund() != 1 && sdkTicket.getReversed() != 1) {

                String invoiceApiUri = buildInvoiceUrl();
                Logger.debug("invoiceApiUri = " + invoiceApiUri);


                printStr = printStr.replace("#{电子发票}", "#INVOICE{" + invoiceApiUri + "}");
            } else {
                // 隐藏电子发票
                printStr = printStr.replace("#{电子发票}\n", "").replace("#{电子发票}", "");
            }
        }

        //整单税控
        ArrayList<String> serviceFeeStrs = new ArrayList<>(10);
        // The tax block is built only when the template asked for it and at least one BigDecimal
        // key was recorded. A zero key at scale 2, with zero amount and quantity, is added when
        // absent, so the table always has that row. Rows are sorted by key in descending order,
        // e.g. keys 0.13, 0.00 and 0.09 become 0.13, 0.09, 0.00, and a divider closes the block.
        if (serviceFeeEnable && priceAmounts.size() > 0) {

            BigDecimal zeroKey = BigDecimal.ZERO.setScale(2, BigDecimal.ROUND_HALF_UP);
            if (priceAmounts.get(zeroKey) == null) {
                priceAmounts.put(zeroKey, BigDecimal.ZERO);
                priceQtys.put(zeroKey, BigDecimal.ZERO);
            }

            List<Map.Entry<BigDecimal, BigDecimal>> list = new ArrayList<Map.Entry<BigDecimal, BigDecimal>>(priceAmounts.entrySet());

            Collections.sort(list, new Comparator<Map.Entry<BigDecimal, BigDecimal>>() {
                public int compare(Map.Entry<BigDecimal, BigDecimal> o1, Map.Entry<BigDecimal, BigDecimal> o2) {
                    return o2.getKey().compareTo(o1.getKey());
                }
            });
            serviceFeeStrs.add(ReceiptBlocks.buildTaxHeader(this));
            serviceFeeStrs.addAll(ReceiptBlocks.buildTaxLines(this, list));
            serviceFeeStrs.add(printUtil.getDivider());
        }


        // Nutrient text is built only when the template asks for it and the ticket is neither
        // refunded nor reversed. Otherwise it stays null, and its template line prints nothing.
        String nutrientsPrinStr = null;
        if (printStr.contains("#{营养成分}")) {
            if (sdkTicket.getRefund() == 0 && sdkTicket.getReversed() == 0) {
                nutrientsPrinStr = NutrientTextFormatter.formatNutrientText(this);
            }
        }

        if (printStr.contains("#{优惠券使用明细}")) {
            printStr = replaceCouponDetail(printStr);
        }

        // 末尾追加占位行，循环结束后删除
        printStr = printStr + "\nGSKDL";
        String[] printStrs = printStr.split("\\n");
        for (String line : printStrs) {
            if (line != null) {
                // A line containing #{整单税控} is replaced entirely by the tax block, which is empty
                // when that block is disabled. A line containing #{营养成分} becomes blank lines (for
                // a CountablePrinter), a cut command and the nutrient text, or nothing when that
                // text is empty.
                if (line.contains("#{整单税控}")) {
                    for (String serviceFeeStr : serviceFeeStrs) {
                        lines.add(serviceFeeStr);
                    }
                } else if (line.contains("#{营养成分}")) {
                    if (!TextUtils.isEmpty(nutrientsPrinStr)) {
                        if (printer instanceof CountablePrinter) {
                            int blankLine = ((CountablePrinter) printer).getBlankLineCount();
                            for (int i = 0; i < blankLine; i++) {
                                lines.add(printer.lineEndText);
                            }
                        }

                        lines.add(printer.cutText);
                        lines.add(nutrientsPrinStr);
                    }
                } else {
                    // When the app name matches this check, a trailing \r is cut off, and lines
                    // without bold-off codes are fitted to maxLineLen. Lines that do contain
                    // bold-off codes are left unchanged.
                    if (AppSettings.appName.contains("landi")) {
                        if (line.endsWith("\r")) {
                            line = line.substring(0, line.indexOf("\r"));
                        }

                        if (!line.contains(printer.boldOffText)) {
                            line = printUtil.fitLine(line, maxLineLen);
                        }
                    }

                    lines.add(line + printer.lineEndText);
                }
            }
        }
        // 删除末尾占位行
        lines.remove(lines.size() - 1);

        // Type 2 appends the order details after all template lines.
        if (type == 2) {
            addOrderInfo(printer, lines);
        }

        // For each pass product, the line shows its description and used times, plus either the
        // available times (when timeLimitable is null or 1) or the unlimited-times text. The line
        // is wrapped by splitToLines, and a blank line closes the section.
        if (AppSettings.printPassProductCost) {
            List<TicketCustomerPassProductCostPrint> ticketCustomerPassProductCostPrints = ticket.getTicketCustomerPassProductCostPrints();
            if (ListUtils.isNotEmpty(ticketCustomerPassProductCostPrints)) {
                lines.add(getResourceString(R.string.customer_pass_product_cost_log_title) + printer.lineEndText);

                for (TicketCustomerPassProductCostPrint pcost : ticketCustomerPassProductCostPrints) {
                    CustomerPassProduct passProduct = pcost.getPassProduct();
                    String available = "";
                    if (passProduct.getTimeLimitable() == null || passProduct.getTimeLimitable() == 1) {
                        available = getResourceString(R.string.customer_pass_product_available_times, pcost.getAvailableTimes());
                    } else {
                        available = getResourceString(R.string.not_limit_times);
                    }

                    String content = getResourceString(R.string.customer_pass_product_cost_desc, passProduct.getDescription(), pcost.getUseTimes()) + " " + available;
                    ArrayList<String> ts = printUtil.splitToLines(content, false);
                    lines.addAll(ts);
                }

                lines.add(printer.lineEndText);
            }
        }

        // 小票扫码反馈二维码
        if (AppSettings.printFeedbackQrCode) {
            // The account and ticket serial are substituted into a fixed address template. The
            // result is wrapped in ##FEEDBACK## and ## markers, and a scan caption line follows
            // it.
            String account = RamState.account.getAccount();

            String template = "http://receipt.example/l?a=##ACCOUNT##&sn=##SN##";
            String content = template.replace("##ACCOUNT##", account)
                    .replace("##SN##", ticket.getSdkTicket().getSn());

            content = "##FEEDBACK##" + content + "##" + printer.lineEndText;
            lines.add(content);
            lines.add(getResourceString(R.string.scan_feedback) + printer.lineEndText);
        }

        // 如果有优惠券，添加优惠券打印
        if (coupon != null) {
            // A coupon without its own template uses the built-in text. Carriage returns are
            // dropped, and a line end plus the GSKDL sentinel is appended. The barcode placeholder
            // becomes ####ABCD plus the code plus DCBA####, and the code placeholder becomes the
            // code. The last line added from the split is removed afterwards.
            String couponStr = coupon.getPromotionCoupon().getCouponTemplate();
            if (couponStr == null) {
                couponStr = "--------------------------------\r\n" +
                        "请妥善保管、及时使用，遗失不补\r\n" +
                        "#{优惠券条码}\r\n" +
                        "优惠券码：#{优惠券码}\r\n" +
                        "如有任何问题请联系门店服务台\r\n" +
                        "优惠券使用规则：\r\n" +
                        "该券只能在有效期内购买商品时使用\r\n" +
                        "该券不可分次使用";
            }

            lines.add(printUtil.getDivider());
            lines.addAll(printUtil.formatTitle(getResourceString(R.string.coupon)));
            String code = coupon.getCode();
            couponStr = couponStr.replace("\r", "");
            couponStr += printer.lineEndText + "GSKDL";
            couponStr = couponStr.replace("#{优惠券条码}", "####ABCD" + code + "DCBA####");
            couponStr = couponStr.replace("#{优惠券码}", code);

            String[] couponStrs = couponStr.split("\n");
            for (String line : couponStrs) {
                lines.add(line + printer.lineEndText);
            }

            lines.remove(lines.size() - 1);
        }


        // Fiscal content prints only when present. With a QR address and the fiscal layout, the
        // end marker is stripped from the content and printed again after a 400 by 400 QR, so the
        // code sits inside the invoice section. Without that layout the QR comes first, and
        // without an address only the content prints.
        if (ticket.getTicketExtPrintInfo() != null) {
            String printFiscalContent = ticket.getTicketExtPrintInfo().getFiscalContent();
            if (printFiscalContent != null) {
                String fiscalQrcodeUrl = ticket.getTicketExtPrintInfo().getFiscalQrcodeUrl();
                if (fiscalQrcodeUrl != null) {
                    if (FiscalConfig.useFiscalLayout()) {
                        // QR
                        printFiscalContent = printFiscalContent.replace("======== END OF FISCAL INVOICE =========", "");
                        lines.add(printFiscalContent);
                        lines.add("#QR{" + fiscalQrcodeUrl + "}-#大小<400*400>" + printer.lineEndText);
                        lines.add("======== END OF FISCAL INVOICE =========" + printer.lineEndText);
                    } else {
                        // QR
                        lines.add("#QR{" + fiscalQrcodeUrl + "}" + printer.lineEndText);
                        lines.add(printFiscalContent);
                    }
                } else {
                    lines.add(printFiscalContent);
                }
            }
        }

        TicketExt ticketExt = ticket.getTicketExt();
        // The Taiwan invoice and receipt blocks are added only when the ticket extension has an
        // invoice number and its upload flag equals 1.
        if (ticketExt != null && ticketExt.getTwInvoiceNo() != null && ticketExt.getIsTwInvoiceUploadSuccess() == 1) {
            ArrayList<String> twInvoiceContents = TaiwanPrintKt.printTaiwanInvoice(this, ticketExt);
            Logger.debug("xxx--->twInvoiceContents===" + twInvoiceContents);
            lines.addAll(twInvoiceContents);

            ArrayList<String> twReceiptContents = TaiwanPrintKt.printTaiwanReceipt(this, ticketExt);
            Logger.debug("xxx--->twReceiptContents===" + twReceiptContents);
            lines.addAll(twReceiptContents);
        }

        // ReceiptDecorator receives the finished list last, after every section has been appended.
        ReceiptDecorator.decorate(this, lines, printer);

        return lines;
    }


    /**
     * Category grouping is enabled only when the item template contains #{品类}, and only types 0,
     * 1, 2, 3 and 6 are sorted; type 7 keeps its input order. Collections.sort is stable, so pairs
     * that compare as 0 keep their existing order.
     */
    private void sortItems() {
        if (itemTemplateStr.contains("#{品类}")) {
            categoryGrouping = true;
            switch (type) {
                case 0:
                    // 按商品分类名排序
                    Collections.sort(products, new Comparator<Product>() {
                        public int compare(Product o1, Product o2) {

                            // Any pair in which either product carries a combo promotion compares
                            // as equal.
                            if (o1.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO) ||
                                    o2.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO)) {
                                return 0;
                            }

                            // A product without an SdkProduct or a category sorts after one that
                            // has both. Two such products compare as equal.
                            boolean has1 = o1.getSdkProduct() != null && o1.getSdkProduct().getSdkCategory() != null;
                            boolean has2 = o2.getSdkProduct() != null && o2.getSdkProduct().getSdkCategory() != null;
                            if (!has1 || !has2) {
                                // A missing product or category sorts after one that has it.
                                return has1 == has2 ? 0 : (has1 ? -1 : 1);
                            }

                            // Category names are compared with String.compareTo, which orders by
                            // UTF-16 code units, e.g. "Bread" sorts before "Drinks".
                            int n = o1.getSdkProduct().getSdkCategory().getName().compareTo(
                                    o2.getSdkProduct().getSdkCategory().getName());
                            Logger.debug("numnum....." + o1.getSdkProduct().getSdkCategory().getName() + "-" + o2.getSdkProduct().getSdkCategory().getName() + "=" + n);
                            return n;
                        }
                    });
                    break;
                case 1:
                case 3:
                case 2:
                case 6:
                    // 按商品分类名排序
                    Collections.sort(ticketItems, new Comparator<SdkTicketItem>() {
                        public int compare(SdkTicketItem o1, SdkTicketItem o2) {
                            // Ticket items are compared by category only when both have a
                            // non-empty discount-type list without a combo promotion. Every other
                            // pair compares as 0.
                            if (ListUtils.isNotEmpty(o1.getDiscountTypes())
                                    && !o1.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO)
                                    && ListUtils.isNotEmpty(o2.getDiscountTypes())
                                    && !o2.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO)) {

                                boolean has1 = o1.getSdkProduct() != null && o1.getSdkProduct().getSdkCategory() != null;
                                boolean has2 = o2.getSdkProduct() != null && o2.getSdkProduct().getSdkCategory() != null;
                                if (!has1 || !has2) {
                                    return has1 == has2 ? 0 : (has1 ? -1 : 1);
                                }

                                return o1.getSdkProduct().getSdkCategory().getName().compareTo(
                                        o2.getSdkProduct().getSdkCategory().getName());
                            } else {
                                return 0;
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Appends a divider and then each order field that is not null or empty. Most values are
     * printed in large font and closed by the bold-off code.
     */
    private void addOrderInfo(BasePrinter printer, ArrayList<String> lines) {
        lines.add(printUtil.getDivider());

        if (!TextUtils.isEmpty(ticket.getDaySeq())) {
            lines.add(getResourceString(R.string.table_receipt_dayseq) + printer.largeFontText + ticket.getDaySeq()
                    + printer.boldOffText + printer.lineEndText);
        }

        if (!TextUtils.isEmpty(ticket.getOrderSource())) {
            lines.add(getResourceString(R.string.takeout_source_name) + printer.largeFontText + ticket.getOrderSource()
                    + printer.boldOffText + printer.lineEndText);
        }

        if (!TextUtils.isEmpty(ticket.getOrderSourceSn())) {
            lines.add(getResourceString(R.string.takeout_order_no) + ticket.getOrderSourceSn() + printer.lineEndText);
        }

        if (!TextUtils.isEmpty(ticket.getOrderName())) {
            lines.add(getResourceString(R.string.name_str) + printer.largeFontText + ticket.getOrderName()
                    + printer.boldOffText + printer.lineEndText);
        }

        if (!TextUtils.isEmpty(ticket.getOrderTel())) {
            lines.add(getResourceString(R.string.tel_str) + printer.largeFontText + ticket.getOrderTel() +
                    printer.boldOffText + printer.lineEndText);
        }

        if (!TextUtils.isEmpty(ticket.getOrderAddress())) {
            String addrTitle = getResourceString(R.string.addr_str);
            String orderAddr = ticket.getOrderAddress();
            // The width of the plain title plus the large-font address decides the layout. Above
            // maxLineLen, the title gets its own line and the address is split across lines
            // between a large-font entry and a bold-off entry; otherwise both share one line.
            int totalWidth = StringUtil.getStyledPrintWidth(addrTitle, false, printer) + StringUtil.getStyledPrintWidth(orderAddr, true, printer);
            if (totalWidth > maxLineLen) {
                // 宽度比较大，超过了，就换行
                lines.add(getResourceString(R.string.addr_str) + printer.lineEndText);

                lines.add(printer.largeFontText);
                ArrayList<String> linesOrderAddr = printUtil.splitToLines(orderAddr, true);
                lines.addAll(linesOrderAddr);
                lines.add(printer.boldOffText);
            } else {
                lines.add(addrTitle +
                        printer.largeFontText + orderAddr + printer.boldOffText + printer.lineEndText);
            }
        }
    }

    /**
     * Replaces #{优惠券使用明细} with a header row, one row per used coupon (name, count and formatted
     * total discount), and a divider. With no used coupons, the placeholder and its line break are
     * removed.
     */
    private String replaceCouponDetail(String receiptStr) {
        ArrayList<TicketUsedCoupon> ticketUsedCoupons = ticket.getTicketUsedCoupons();
        if (ListUtils.isNotEmpty(ticketUsedCoupons)) {

            // The widths must be set before formatCouponRow reads them.
            computeCouponColumnWidths();

            StringBuilder sb = new StringBuilder(256);
            sb.append(formatCouponRow(getResourceString(R.string.coupon_name),
                    getResourceString(R.string.qty),
                    getResourceString(R.string.discount_money)));

            for (TicketUsedCoupon ticketUsedCoupon : ticketUsedCoupons) {
                String name = ticketUsedCoupon.getName();
                String qty = (ticketUsedCoupon.getCount() + "");
                String total = NumberUtils.formatPrice(ticketUsedCoupon.getTotalDiscountPrice());

                sb.append(formatCouponRow(name, qty, total));
            }

            sb.append(printUtil.getDivider());
            receiptStr = receiptStr.replace("#{优惠券使用明细}", sb.toString());
        } else {
            // 隐藏优惠券使用明细
            receiptStr = receiptStr.replace("#{优惠券使用明细}\n", "").replace("#{优惠券使用明细}", "");
        }

        return receiptStr;
    }


    /**
     * Lists the shopping cards used on this ticket. Entries with the same uid are merged by adding
     * their amounts in mergedAmounts; the ticket's own cost objects are not changed. Cards
     * without a name are skipped.
     */
    private String buildShoppingCardInfo() {
        String shoppingCardInfo = "";

        List<ShoppingCardCost> shoppingCardCostList = ticket.getShoppingCardCostList();
        if (shoppingCardCostList != null && shoppingCardCostList.size() > 0) {
            // 合并同一个购物卡的金额
            List<ShoppingCardCost> shoppingCardCostListCompute = new ArrayList<>(shoppingCardCostList.size());
            List<BigDecimal> mergedAmounts = new ArrayList<>(shoppingCardCostList.size());
            // Entries with the same uid are merged into the position of the first one, e.g.
            // amounts 10 and 5 for one uid and 3 for another give merged amounts 15 and 3, printed
            // in that order.
            for (ShoppingCardCost shoppingCardCostCompute : shoppingCardCostList) {
                boolean combine = false;
                for (int j = 0; j < shoppingCardCostListCompute.size(); j++) {
                    if (shoppingCardCostListCompute.get(j).getUid() == shoppingCardCostCompute.getUid()) {
                        mergedAmounts.set(j, mergedAmounts.get(j).add(shoppingCardCostCompute.getAmount()));
                        combine = true;
                        break;
                    }
                }

                if (!combine) {
                    shoppingCardCostListCompute.add(shoppingCardCostCompute);
                    mergedAmounts.add(shoppingCardCostCompute.getAmount());
                }
            }

            for (int costIndex = 0; costIndex < shoppingCardCostListCompute.size(); costIndex++) {
                ShoppingCardCost shoppingCardCost = shoppingCardCostListCompute.get(costIndex);
                if (shoppingCardCost.getName() == null) {
                    continue;
                }

                // Only the first ten characters of each time are printed. A non-empty value
                // shorter than ten characters throws StringIndexOutOfBoundsException. When both
                // times are missing, the card is shown as permanently valid.
                String effectiveTime;
                String startTime = shoppingCardCost.getStartUseDateTime();
                String endTime = shoppingCardCost.getExpireDateTime();

                if (!StringUtil.isEmpty(startTime)) {
                    if (!StringUtil.isEmpty(endTime)) {
                        effectiveTime = "此卡有效期:[" + startTime.substring(0, 10) + "至" + endTime.substring(0, 10) + "]";
                    } else {
                        effectiveTime = "此卡有效期:" + startTime.substring(0, 10) + "起";
                    }
                } else {
                    if (!StringUtil.isEmpty(endTime)) {
                        effectiveTime = "此卡有效期:至" + endTime.substring(0, 10);
                    } else {
                        effectiveTime = "此卡有效期:永久有效";
                    }
                }

                BigDecimal amount = mergedAmounts.get(costIndex);

                // 是否为销账单
                boolean reverse = false;
                // 是否为退货单
                boolean isRefund = false;
                // For reversed or refunded tickets the amount is negated, e.g. 15 prints as -15,
                // and the balance is left out of the line.
                if (ticket.getSdkTicket().getReversed() == 1) {
                    reverse = true;
                }

                if (ticket.getSdkTicket().getRefund() == 1) {
                    isRefund = true;
                }

                // 销账单 或 退货单取负数
                if (reverse || isRefund) {
                    amount = amount.negate();
                }

                String str = "本次使用：" + NumberUtils.formatAmount(amount) + ",";

                String cardName;
                if (shoppingCardCost.getName() == null) {
                    cardName = "";
                } else {
                    cardName = shoppingCardCost.getName();
                }

                // For a normal sale with a known balance, the printed balance is the card balance
                // minus this use, e.g. balance 100 and amount 15 print 85.
                BigDecimal balance = shoppingCardCost.getBalance();
                if (reverse || isRefund || balance == null) {
                    shoppingCardInfo += "[" + cardName + "]" + str + effectiveTime + "\n";
                } else {
                    String balanceStr = NumberUtils.formatAmount(balance.subtract(amount));
                    shoppingCardInfo += "[" + cardName + "]可用余额：" + balanceStr + "," + str + effectiveTime + "\n";
                }
            }
        }

        // The section heading is added only when at least one card line was produced; otherwise
        // the method returns an empty string.
        if (!StringUtil.isEmpty(shoppingCardInfo)) {
            shoppingCardInfo = "* 购物卡信息:\n" + shoppingCardInfo;
        }

        Logger.debug("shoppingCardCost......str=" + shoppingCardInfo);
        return shoppingCardInfo;
    }

    private String buildInvoiceUrl() {
        // The ticket serial is used as the query parameter, or the web order number when the
        // serial is empty. Either one is appended after the account on the invoice page under
        // ApiUrls.URL_INVOICE.
        String invoiceApiUri = "&ticketSn=" + ticket.getSdkTicket().getSn();

        if (StringUtil.isEmpty(ticket.getSdkTicket().getSn())) {
            invoiceApiUri = "&webOrderNo=" + ticket.getSdkTicket().getWebOrderNo();
        }

        invoiceApiUri = ApiUrls.URL_INVOICE + "invoice/Home/MyInvoice?account="
                + RamState.account.getAccount()
                + invoiceApiUri;

        return invoiceApiUri;
    }

    public int getType() {
        return type;
    }

    private void computeCouponColumnWidths() {
        StringBuilder sb = new StringBuilder(64);
        sb.append(getResourceString(R.string.coupon_name)).append(getResourceString(R.string.qty)).append(getResourceString(R.string.discount_money));
        String str = sb.toString();

        // The width left after the three captions is split so that the name column gets 7/10 of it
        // plus the quantity and discount caption widths, and the value column gets the rest. E.g.
        // with 32 columns and captions totalling 12, of which quantity and discount take 8:
        // remainder 20, name width 14 + 8 = 22, value width 10.
        int remainderWidth = maxLineLen - StringUtil.getPrintWidth(str, printer);
        //前面部分占7/10
        couponNameWidth = remainderWidth * 7 / 10;
        //加上后面部分的文本宽度
        couponNameWidth += StringUtil.getPrintWidth(getResourceString(R.string.qty) + getResourceString(R.string.discount_money), printer);
        couponValueWidth = maxLineLen - couponNameWidth;
    }

    /**
     * Passes the row values and both computed widths to formatThreeColumns.
     */
    private String formatCouponRow(String name, String qty, String total) {
        return printUtil.formatThreeColumns(name, qty, total, couponNameWidth, couponValueWidth);
    }
}
