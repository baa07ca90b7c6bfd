/*
 * Turns either a finished restaurant ticket or a hung table order into the list of printer lines
 * for a receipt, by filling #{...} placeholders in a settings template. toPrintStrings must be the
 * entry point: it stores the printer, builds the LineWrapper, chooses the template and column
 * widths, resets the running totals and extracts the per-product item template. It then hands the
 * partly filled text to buildTicketLines (receiptType 1) or buildSocketOrderLines (any other
 * type). Both builders render products through appendGroupHeader, appendProductLine and
 * appendItemLine, which share the instance fields for widths, totals and the open package batch.
 * Those totals are read afterwards for the #{原价}, #{总数} and #{节省金额} placeholders.
 */
package app.print.receipt;

import android.text.TextUtils;

import app.data.dao.CashierDao;
import app.data.dao.GuiderDao;
import app.data.dao.RestaurantAreaDao;
import app.cart.HangOrderManager;
import app.checkout.sale.SellingManager;
import app.log.Logger;
import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.AddressUtils;
import app.util.DateUtil;
import app.util.DeviceUtil;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;

import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.HangTicket;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.SocketHangOrder;
import cn.valririo.www.mo.SocketHangOrderItem;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.TicketItemPackage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 餐饮小票
 */
public class TableReceiptJob2 extends ReceiptPrinterBase {
    /**
     * Products printed in list order. sortProductsByPromotion reorders this list in place, so a
     * list passed to the first constructor is itself reordered.
     */
    private List<Product> products;
    /**
     * Set only by the Ticket constructor and null for a hung order; buildSocketOrderLines checks
     * it before using it.
     */
    private Ticket ticket;
    /**
     * Set only by the HangTicket constructor; it is the data source for buildSocketOrderLines.
     */
    private HangTicket hangTicket;

    /**
     * Whole-receipt template chosen by updateTemplate from the printer width; it still holds raw
     * markup and placeholders.
     */
    private String template;
    /**
     * Layout of one product line. It is taken from between the #item markers or from a width-based
     * default, and must match the template text exactly because the builders locate the item
     * section with replace(itemTemplate, block).
     */
    private String itemTemplate;

    /**
     * Recreated on each toPrintStrings call around the current printer; it supplies wrapping,
     * titles, separators and group end lines.
     */
    private LineWrapper printHelper;
    /**
     * Supplies #{收银员姓名} and #{收银员工号} in buildTicketLines; buildSocketOrderLines looks the cashier
     * up again instead.
     */
    private SdkCashier cashier;
    /**
     * Name column width in print columns as measured by StringUtil.getPrintWidth;
     * updateColumnWidths overwrites it for line lengths 32, 42, 48 and 64.
     */
    private int nameWidth = 13;
    /**
     * Width that the price-like columns (#{单价}, #{小计}, #{折后价}, #{税费}, #{折扣}, #{税后单价}) are
     * left-padded to.
     */
    private int priceWidth = 6;
    /**
     * Width that #{数量} is left-padded to.
     */
    private int quantityWidth = 5;

    /**
     * 小票类型
     * 0挂单，1订单小票，2送菜单，3补打小票
     */
    private int receiptType = 1;

    /**
     * Running sums filled by appendProductLine and reset at the start of toPrintStrings, so
     * printing twice does not double them.
     */
    private BigDecimal totalQuantity = BigDecimal.ZERO;
    private BigDecimal totalAmount = BigDecimal.ZERO;
    /**
     * Adds each tag's attribute value times quantity, for tags whose original value is nonzero.
     */
    private BigDecimal totalAttributeAmount = BigDecimal.ZERO;

    /**
     * Recomputed per item in appendItemLine as the count of spaces after #{商品名称} in the item
     * template, minus one, with a floor of 0; e.g. five spaces give 4.
     */
    private int nameSpacePadding = 0;// 实际商品名称占位

    /**
     * Upper limit on the widened name column; appendItemLine sets it to 17 when all four column
     * placeholders are present and to 19 otherwise.
     */
    private int maxItemWidth = 17;//商品名称与有边界的最大距离

    /**
     * 0 means no package group is open. Otherwise it holds the batch uid of the package whose
     * header was printed last, which appendGroupHeader compares against.
     */
    private long lastGroupBatchUid = 0;//上次打印的组合商品uid

    /**
     * Order-receipt source (receiptType 1). It uses the cashier attached to the ticket when
     * present, otherwise the logged-in cashier.
     */
    public TableReceiptJob2(Ticket ticket, List<Product> products) {
        this.ticket = ticket;
        this.products = products;
        receiptType = 1;
        cashier = ticket.getSdkTicket().getSdkCashier();
        if (cashier != null) {
            cashier = cashier.deepCopy();
        } else {
            cashier = RamState.cashierData.getLoginCashier().deepCopy();
        }
        Logger.printChunked("XXXXXXX TableReceiptJobNew");

    }

    /**
     * Hung-order source (receiptType 0). Each socket order item becomes a Product, and the cashier
     * is looked up by the order's cashier uid.
     */
    public TableReceiptJob2(HangTicket socketOrder) {
        this.hangTicket = socketOrder;
        receiptType = 0;
        // Items are converted in their original order, so printed order follows the order's items
        // until the promotion sort.
        List<Product> tempProducts = new LinkedList<Product>();
        for (SocketHangOrderItem it : socketOrder.getSdkSocketOrder().getItems()) {
            tempProducts.add(HangOrderManager.toProductFromItem(it));
        }
        products = tempProducts;

        // Uses the first row matching the uid; an empty or null result falls back to the logged-in
        // cashier.
        long loginCashierUid = socketOrder.getSdkSocketOrder().getCashierUid();
        List<SdkCashier> list = CashierDao.getInstance().query("uid=?", new String[]{"" + loginCashierUid});
        if (list != null && list.size() > 0) {
            cashier = list.get(0);
        } else {
            cashier = RamState.cashierData.getLoginCashier().deepCopy();
        }
    }


    /**
     * Counts how many of #{数量}, #{折后价}, #{单价} and #{小计} occur in the template, giving 0 to 4. Each
     * placeholder counts at most once, however often it repeats.
     */
    private int countItemPlaceholders(String itemTemplate) {
        int cnt = 0;
        if (itemTemplate.contains("#{数量}")) {
            cnt++;
        }
        if (itemTemplate.contains("#{折后价}")) {
            cnt++;
        }
        if (itemTemplate.contains("#{单价}")) {
            cnt++;
        }
        if (itemTemplate.contains("#{小计}")) {
            cnt++;
        }
        Logger.error("chl", "isSimpleProductItem cnt ===" + cnt);
        return cnt;
    }


    /**
     * Renders one product into sb. It fills the numeric columns, fits the name by one of three
     * strategies, and then appends the remark lines built by appendProductLine.
     */
    private void appendItemLine(boolean isOnePriceTip, StringBuilder sb, String productUnitPrice, String productSubTotal, String productNumber,
                                String productName, String productArCode, String averageDiscount, String productRmark,
                                String productGuide, String productTax, String promotionDiscount, String productUnitPriceDiscount,
                                String unitName) {
        if (productArCode == null) {
            productArCode = "";

        }

        // A full four-column layout leaves less room, so the name is capped at 17 columns; fewer
        // columns allow 19.
        int simplePProductItemFlag = countItemPlaceholders(itemTemplate);
        if (simplePProductItemFlag == 4) {
            maxItemWidth = 17;
        } else {
            maxItemWidth = 19;
        }
        // Remark placeholders are deleted from the line, with their newline first so no blank line
        // remains, because the remark text is appended separately at the end of this method.
        String printStr = itemTemplate.replace("#{备注}\n", "");
        printStr = printStr.replace("#{备注}", "");
        printStr = printStr.replace("#{备注-换行}\n", "");
        printStr = printStr.replace("#{备注-换行}", "");

        // Products inside a package (isOnePriceTip) get a blank instead of every price value, so
        // only the package header shows money. Numbers are left-padded so they line up in
        // right-aligned columns.
        printStr = printStr
                .replace("#{条码}", (productArCode))
                // 有的商品属性较多，显示不下，需要让商品名折行显示,并使其他几列与第一行其他几列对齐
                .replace("#{单价}", StringUtil.padLeft(' ', priceWidth, isOnePriceTip ? " " : productUnitPrice, printer))//productPrice
                .replace("#{数量}", StringUtil.padLeft(' ', quantityWidth, productNumber, printer))//productNum
                .replace("#{小计}", StringUtil.padLeft(' ', priceWidth, isOnePriceTip ? " " : productSubTotal, printer))//productSubTotal
                .replace("#{折后价}", StringUtil.padLeft(' ', priceWidth, isOnePriceTip ? " " : averageDiscount, printer))//productPriceAverage
                .replace("#{导购员}", productGuide == null ? getResourceString(R.string.null_str) : productGuide)
                .replace("#{单位}", (unitName))
                .replace("#{税费}", StringUtil.padLeft(' ', priceWidth, isOnePriceTip ? " " : productTax, printer))//productTax
                .replace("#{折扣}", StringUtil.padLeft(' ', priceWidth, isOnePriceTip ? " " : promotionDiscount, printer))//promotionDiscount
                .replace("#{税后单价}", StringUtil.padLeft(' ', priceWidth, isOnePriceTip ? " " : productUnitPriceDiscount, printer));//productUnitPriceDiscount

        // Counting starts just after the seven-character #{商品名称} token. For "#{商品名称}     #{单价}"
        // the loop counts 5 spaces, which the next step turns into a padding of 4.
        nameSpacePadding = 0;
        int productNameSpaceLength = itemTemplate.indexOf("#{商品名称}");
        productNameSpaceLength += 7;
        int len = itemTemplate.length();
        while (productNameSpaceLength < len && itemTemplate.charAt(productNameSpaceLength) == ' ') {
            nameSpacePadding++;
            productNameSpaceLength++;
        }
        // One space is kept as the gap before the next column, so only the rest can be absorbed
        // into a longer name.
        if (nameSpacePadding < 1) {
            nameSpacePadding = 0;
        } else {
            nameSpacePadding -= 1;
        }

        Logger.error("chl", "productNameSpaceLenth===" + nameSpacePadding);
        int productNameLength = StringUtil.getPrintWidth(productName, printer);// 商品名称占的字节长度
        // When the name sits on its own template line there is no following column to collide
        // with, so the first branch fills it directly.
        boolean needNewLine = printStr.contains("#{商品名称}\n");
        Logger.error("chl", "needNewLine===" + needNewLine);
        // First case: the name fits in nameWidth or has its own line. The placeholder plus its
        // trailing spaces become the name padded to nameWidth + padding, capped at maxItemWidth.
        // E.g. nameWidth 12 and padding 4 give 16.
        if (needNewLine || productNameLength <= nameWidth) {
            int tempNameWidth = nameWidth + nameSpacePadding;
            // 处理#{商品名称}前面的空格
            StringBuffer spaceBuf = new StringBuffer();
            for (int i = 0; i < nameSpacePadding; i++) {
                spaceBuf.append(' ');
            }
            tempNameWidth = tempNameWidth > maxItemWidth ? maxItemWidth : tempNameWidth;
            Logger.printChunked("PPPPPP spaceBuf = " + spaceBuf);
            printStr = printStr.replace("#{商品名称}" + spaceBuf, StringUtil.padRight(' ', tempNameWidth, productName, printer));
        } else if (productNameLength > nameWidth && productNameLength <= (nameWidth + nameSpacePadding)) {
            StringBuffer spaceBuf = new StringBuffer();
            for (int i = 0; i < nameSpacePadding; i++) {
                spaceBuf.append(' ');
            }
            int tempNameWidth = nameWidth + nameSpacePadding;
            tempNameWidth = tempNameWidth > maxItemWidth ? maxItemWidth : tempNameWidth;
            Logger.printChunked("PPPPPP spaceBuf = " + spaceBuf);
            printStr = printStr.replace("#{商品名称}" + spaceBuf, StringUtil.padRight(' ', tempNameWidth, productName, printer));
        } else { // 商品名称占的字节长度大于设定的名称列数,需要折行打印,在同行显示商品名称的前面，后面数量等信息列宫格对齐后，显示剩余的商品名称
            // Third case: the name is too wide. The template is processed line by line; only the
            // line holding the name is rewritten, and others pass through with printer.lineEnd in
            // place of the removed newline.
            StringBuilder printStrList = new StringBuilder();
            String[] printStrListTemp = printStr.split("\n");

            for (String line : printStrListTemp) {
                if (line.contains("#{商品名称}")) {
                    StringBuilder precedingSpace = new StringBuilder(); // 商品名称之前的空格字符串
                    // 在#{商品名称}之前的所有字符串
                    String place = line.substring(0, line.indexOf("#{商品名称}"));
                    // Printer control codes take no print columns, so they are removed before
                    // measuring how far the name column is indented.
                    if (place.contains(printer.emphasisStart)) {
                        place = place.replace(printer.emphasisStart, "");
                    }
                    if (place.contains(printer.enlargeStart)) {
                        place = place.replace(printer.enlargeStart, "");
                    }
                    if (place.contains(printer.formatEnd)) {
                        place = place.replace(printer.formatEnd, "");
                    }
                    // #{商品名称}之前需要的空格数
                    int preSpaceCnt = StringUtil.measureWidth(place, false, printer);
                    // Continuation lines are indented by this many spaces so wrapped name text
                    // stays under the name column.
                    for (int i = 0; i < preSpaceCnt; i++) {
                        precedingSpace.append(' ');
                    }

                    // 列对齐后，先打印商品名称的前x个字节，x=tempNameWidth
                    int tempNameWidth = nameWidth + nameSpacePadding;
                    // With only one numeric column, the name gets twice nameWidth and the
                    // maxItemWidth cap is skipped.
                    if (simplePProductItemFlag == 1) {
                        tempNameWidth = nameWidth * 2;
                    } else if (tempNameWidth > maxItemWidth) {
                        tempNameWidth = maxItemWidth;
                    }
                    // 将商品名按双字节（一个文字占2个字节，一个字母占1个字节）进行折行
                    List<String> parts = printHelper.wrap(productName, tempNameWidth);
                    // 处理单行显示不下的长商品名称
                    for (int i = 0; i < parts.size(); i++) {
                        // The first wrapped chunk takes the placeholder's place, so the quantity
                        // and price columns stay on the first row.
                        if (i == 0) {//第一行
                            String firstPart = parts.get(0);
                            if (StringUtil.getPrintWidth(firstPart, printer) < tempNameWidth) {
                                firstPart = firstPart + " ";
                            }
                            // Consumes the placeholder's trailing spaces together with it, as in
                            // the first two cases, so the columns to its right keep their
                            // positions.
                            if (nameSpacePadding > 0) {
                                StringBuilder spaceBuf2 = new StringBuilder();
                                spaceBuf2.append("#{商品名称}");
                                for (int j = 0; j < nameSpacePadding; j++) {
                                    spaceBuf2.append(' ');
                                }
                                Logger.error("chl", "====" + spaceBuf2 + "====");
                                line = line.replace(spaceBuf2.toString(),
                                        StringUtil.padRight(' ', tempNameWidth, firstPart, printer));
                            } else {
                                line = line.replace("#{商品名称}",
                                        StringUtil.padRight(' ', tempNameWidth, firstPart, printer));
                            }
                            printStrList.append(line + printer.lineEnd);

                            // Clearing printStr keeps the trailing sb.append(printStr) from adding
                            // the line a second time, because the wrapped lines have already gone
                            // into printStrList.
                            printStr = "";
                        } else { // 然后打印商品名称的剩下的部分:除第一列外，前面空出字节足够但后面不足的地方补空格
                            // Continuation chunks are wrapped in the same emphasis or enlarge code
                            // found on the original line, so every part of the name prints in the
                            // same style.
                            if (StringUtil.isNotEmpty(printer.emphasisStart) && line.contains(printer.emphasisStart)) {
                                String styledPart = printer.emphasisStart + parts.get(i) + printer.formatEnd;
                                printStrList.append(precedingSpace.toString()
                                        + StringUtil.padRight(' ', (maxLineLen - 2), styledPart, printer)
                                        + printer.lineEnd);
                            } else if (StringUtil.isNotEmpty(printer.enlargeStart) && line.contains(printer.enlargeStart)) {
                                String styledPart = printer.enlargeStart + parts.get(i) + printer.formatEnd;
                                printStrList.append(precedingSpace.toString()
                                        + StringUtil.padRight(' ', (maxLineLen - 2), styledPart, printer)
                                        + printer.lineEnd);
                            } else {
                                // Each continuation row is padded to two columns short of the line
                                // length.
                                printStrList.append(precedingSpace.toString()
                                        + StringUtil.padRight(' ', (maxLineLen - 2), parts.get(i),
                                        printer) + printer.lineEnd);
                            }
                        }
                    }
                } else {
                    printStrList.append(line + printer.lineEnd);
                }
            }
            sb.append(printStrList);
        }
        // Empty after the wrap branch; in the first two branches this appends the filled line.
        sb.append(printStr);

        // Remarks follow the product line. If they already contain printer.lineEnd (the #{备注-换行}
        // separator), they are printed as given; otherwise they are wrapped to the full line
        // length.
        if (productRmark != null && !productRmark.equals("")) {
            if (productRmark.contains(printer.lineEnd)) {
                sb.append(productRmark);
                sb.append(printer.lineEnd);
            } else {
                List<String> rmarkList = printHelper.wrap(productRmark, maxLineLen);
                for (String rmark : rmarkList) {
                    sb.append(rmark + printer.lineEnd);
                }
            }
        }
    }

    /**
     * Returns the resource's empty-value text for null and leaves every other string, including an
     * empty one, unchanged.
     */
    private String orNullText(String val) {
        return val == null ? getResourceString(R.string.null_str) : val;
    }

    /**
     * Walks product, base unit and synced unit, and returns the unit name. The first null link
     * gives the cnt_fen resource text instead.
     */
    private String productUnitName(SdkProduct sdkProduct) {
        if (sdkProduct != null) {
            SdkProductUnit sdkProductUnit = sdkProduct.getBaseUnit();
            if (sdkProductUnit != null) {
                SyncProductUnit syncProductUnit = sdkProductUnit.getSyncProductUnit();
                if (syncProductUnit != null) {
                    return syncProductUnit.getName();
                }
            }
        }

        return getResourceString(R.string.cnt_fen);
    }

    /**
     * Must run after the printer is set and before updateColumnWidths, because the widths depend
     * on both maxLineLen and the chosen template.
     */
    private void updateTemplate() {
        Logger.printChunked("DDDDDD maxLineLen:" + maxLineLen);
        // Only an exact width of 32 selects the narrow template; any other width uses the standard
        // one.
        if (maxLineLen == 32) {
            template = AppSettings.tableTemplateNarrow;
        } else {
            template = AppSettings.tableTemplate;
        }
        updateColumnWidths();
    }

    /**
     * Prints a header once at the start of each run of consecutive products that share a package
     * batch uid, and a group end line when that run ends.
     */
    private void appendGroupHeader(Product product, StringBuilder sb) {

        Logger.printChunked("XXXX lastGroupBatchUid = " + lastGroupBatchUid);
        // A group uid above 0 marks a product that belongs to a package.
        if (product.getGroupUid() > 0) {
            // If the same batch appears again after another product in between, this test fails
            // anew and the header is printed again.
            if (lastGroupBatchUid != product.getGroupBatchUId()) {
                if (lastGroupBatchUid != 0) {
                    sb.append(printHelper.getGroupEndLine());
                }

                // Recorded before the header is built, so the batch counts as open even when it
                // has no package data and no header is printed.
                lastGroupBatchUid = product.getGroupBatchUId();
                TicketItemPackage package_ = product.getTicketItemPackage();
                if (package_ != null) {
                    BigDecimal pQty = package_.getQty();
                    BigDecimal pPrice = package_.getPrice();
                    String content = ("* ") + package_.getName() + "(" + AppConstants.currencySymbol + NumberUtils.formatAmount(pPrice) + ")   X " + NumberUtils.formatDefault(pQty) + printer.lineEnd;
                    sb.append(content);
                }
            }
        } else {
            // A product outside any package closes an open group; lastGroupBatchUid then returns
            // to 0 so the next package does not close again.
            if (lastGroupBatchUid != 0) {
                sb.append(printHelper.getGroupEndLine());
            }

            lastGroupBatchUid = 0;
        }
    }

    /**
     * @param printStr   打印模板
     * @param cardNo 替换#{牌号}的内容（桌台名或牌号）
     */
    private final String fillCardNo(String printStr, String cardNo) {
        // When ticketFunction is 4 and barcode printing is on, the card number is printed
        // emphasised. Otherwise it replaces #{牌号} as plain text.
        if (AppSettings.ticketFunction == 4
                && AppSettings.printBarcodeEnabled) {
            // A template that already styles #{牌号} is stripped back to the bare token first, so
            // the code below does not nest a second style code inside the first. This only happens
            // when the closing formatEnd directly follows the token.
            if (printStr.contains(printer.enlargeStart + "#{牌号}") || printStr.contains(printer.emphasisStart + "#{牌号}")) {
                if (printStr.contains("#{牌号}" + printer.formatEnd)) {
                    printStr = printStr.replace(printer.emphasisStart + "#{牌号}" + printer.formatEnd, "#{牌号}");
                    printStr = printStr.replace(printer.enlargeStart + "#{牌号}" + printer.formatEnd, "#{牌号}");
                }
            }
            printStr = printStr.replace("#{牌号}", printer.emphasisStart
                    + cardNo + printer.formatEnd);
        } else {
            printStr = printStr.replace("#{牌号}",
                    cardNo);
        }
        return printStr;
    }

    /**
     * Chooses column widths from the app name, whether the template uses an #item block, and the
     * line length. Line lengths other than 32, 42, 48 and 64 keep the widths already set.
     */
    private void updateColumnWidths() {
        nameSpacePadding = 0;

        if ("landiERP".equals(AppSettings.appName)) {
            if (template.contains("#item")) {
                if (maxLineLen == 32) {
                    nameWidth = 12;
                    priceWidth = 6;
                    quantityWidth = 4;
                } else if (maxLineLen == 42) {
                    nameWidth = 14;
                    priceWidth = 6;
                    quantityWidth = 4;
                } else if (maxLineLen == 48) {
                    nameWidth = 16;
                    priceWidth = 7;
                    quantityWidth = 5;
                } else if (maxLineLen == 64) {
                    nameWidth = 16;
                    priceWidth = 7;
                    quantityWidth = 5;
                }
            } else {
                if (maxLineLen == 32) {
                    nameWidth = 12;
                } else if (maxLineLen == 42) {
                    nameWidth = 14;
                } else if (maxLineLen == 48) {
                    nameWidth = 16;
                } else if (maxLineLen == 64) {
                    nameWidth = 16;
                }
            }
        } else {
            // Without an #item block only nameWidth changes here, so price and quantity widths
            // stay at the values last assigned.
            if (template.contains("#item")) {

                if (maxLineLen == 32) {
                    nameWidth = 12;
                    priceWidth = 4;
                    quantityWidth = 4;
                } else if (maxLineLen == 42) {
                    nameWidth = 14;
                    priceWidth = 4;
                    quantityWidth = 4;
                } else if (maxLineLen == 48) {
                    nameWidth = 14;
                    priceWidth = 4;
                    quantityWidth = 4;
                } else if (maxLineLen == 64) {
                    nameWidth = 16;
                    priceWidth = 4;
                    quantityWidth = 4;
                }
            } else {
                if (maxLineLen == 32) {
                    nameWidth = 12;
                } else if (maxLineLen == 42) {
                    nameWidth = 14;
                } else if (maxLineLen == 48) {
                    nameWidth = 16;
                } else if (maxLineLen == 64) {
                    nameWidth = 16;
                }
            }
        }
    }

    /**
     * Orders products by promotion uid, highest first. Collections.sort is stable, so products
     * with equal uids keep their relative order.
     */
    private void sortProductsByPromotion() {
        Collections.sort(products, new Comparator<Product>() {

            @Override
            public int compare(Product lhs, Product rhs) {
                // Compares with == and >, so ordering depends only on the uid values, never on
                // other product fields.
                if (rhs.getPromotionUid() > lhs.getPromotionUid()) {
                    return 1;
                } else if (rhs.getPromotionUid() == lhs.getPromotionUid()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
    }

    /**
     * Renders one product and updates the totals. It builds the remark text, formats price,
     * quantity, tax and discount strings, and passes them to appendItemLine.
     */
    private void appendProductLine(Product product, StringBuilder sb) {
        SdkProduct sdkProduct = product.getSdkProduct();
        BigDecimal qty = product.getQty();
        BigDecimal discounted = product.getAmount();
        // totalAmount collects the undiscounted value, sell price × quantity, e.g. 10.00 × 2 =
        // 20.00, whatever the discounted amount is.
        BigDecimal undiscountedTotal = sdkProduct.getSellPrice().multiply(qty);
        totalAmount = totalAmount.add(undiscountedTotal);
        totalQuantity = totalQuantity.add(qty);

        // The attribute summary is the start of the remark text. The item's own remark and tag
        // names are joined after it with sep.
        String remarks = SellingManager.getAttrSummary(sdkProduct);
        // A template with #{备注-换行} puts each remark piece on its own line; any other template
        // separates pieces with commas.
        String sep;
        if (itemTemplate.contains("#{备注-换行}")) {
            sep = printer.lineEnd;
        } else {
            sep = ",";
        }
        List<SdkProductAttribute> tags = product.getTags();
        // Tags and remarks are merged only when at least one of them is present; otherwise only
        // the attribute summary is used.
        if ((product.getRemarks() != null && !product.getRemarks().equals(""))
                || (tags != null && tags.size() > 0)) {
            if (ListUtils.isNotEmpty(tags)) {
                for (SdkProductAttribute attr : tags) {
                    BigDecimal originalValue = NumberUtils.parseDecimal(attr
                            .getOriginalAttributeValue());
                    // Tags with an original value of zero add nothing. For others the original
                    // value times quantity is added to totalAmount; e.g. 2.00 × 3 adds 6.00.
                    if (originalValue.compareTo(BigDecimal.ZERO) != 0) {
                        BigDecimal lineAttributeValue = new BigDecimal(attr.getAttributeValue())
                                .multiply(product.getQty());
                        BigDecimal totalOriginalValue = originalValue.multiply(product.getQty());
                        totalAmount = totalAmount.add(totalOriginalValue);
                        totalAttributeAmount = totalAttributeAmount.add(lineAttributeValue);
                    }
                }
            }
            // Tag names are joined with the same separator, so they follow the remark on new lines
            // or after a comma.
            StringBuffer tagNames = RamState.joinAttributeNamesWith(tags,
                    true, sep);
            String itemRemark = product.getRemarks();
            if (itemRemark != null && !itemRemark.equals("")) {
                if (remarks.equals("")) {
                    remarks = itemRemark;
                } else {
                    remarks = remarks + sep + itemRemark;
                }
            }
            if (tagNames.length() > 0) {
                if (remarks.length() > 0) {
                    remarks = remarks + sep + tagNames;
                } else {
                    remarks = tagNames.toString();
                }
            }
        }

        BigDecimal taxFee = null;//税费

        // Starts as the sell price and is reduced by the per-unit tax below; the result prints as
        // #{税后单价}.
        BigDecimal devicePrice = product.getSdkProduct().getSellPrice();
        String productUnitPrice = NumberUtils.formatAmount(devicePrice);//售卖时商品原始价格   商品单价

        String productSubTotal = NumberUtils.formatAmount(discounted);//商品小计（折扣后）
        String productNumber = NumberUtils.formatDefault(qty);//商品数量

        String productName = SellingManager.getProductNameWithAttr(product.getSdkProduct());
        String productArCode = product.getSdkProduct().getBarcode();

        taxFee = product.getTaxFee();
        String productTax = NumberUtils.formatAmount(taxFee);

        // Tax is taken out of the unit price only when ticketBarcodeEnabled is on, quantity is
        // positive and tax is nonzero. The quantity check also keeps the divide below away from
        // zero.
        if (AppSettings.ticketBarcodeEnabled
                && qty.compareTo(BigDecimal.ZERO) > 0
                && taxFee != null
                && taxFee.compareTo(BigDecimal.ZERO) != 0) {
            // Per-unit tax to 3 decimals, rounding half up. E.g. tax 1.50 over qty 2 gives 0.750,
            // so a 10.00 price becomes 9.250 before formatting.
            BigDecimal unitTax = taxFee.divide(qty, 3, BigDecimal.ROUND_HALF_UP);
            devicePrice = devicePrice.subtract(unitTax);
        }

        // discounted becomes the price per unit; e.g. amount 18.00 over qty 2 gives 9.00.
        discounted = NumberUtils.divideNineDigits(discounted, qty);
        String averageDiscount = NumberUtils.formatAmount(discounted);//商品折扣后单价
        String productGuide = null;
        String productRmark = null;
        String promotionDiscount = null;
        String productUnitPriceDiscount =
                //计算折扣后商品单价   折扣后单价
                NumberUtils.formatAmount(devicePrice);

        // Names of all guiders are comma-joined; deleting the last character removes the trailing
        // comma, e.g. "A,B," becomes "A,B".
        List<SdkGuider> guiders = product.getSdkGuiders();
        if (ListUtils.isNotEmpty(guiders)) {
            StringBuilder guiderSb = new StringBuilder(32);
            for (SdkGuider sdkGuider : guiders) {
                guiderSb.append(sdkGuider.getName());//导购员名称
                guiderSb.append(",");
            }
            guiderSb.deleteCharAt(guiderSb.length() - 1);
            productGuide = guiderSb.toString();
        }
        productRmark = remarks;//商品备注

        // The stored promotion discount goes through DeviceUtil.convertDiscount before formatting
        // for #{折扣}.
        BigDecimal promotionDiscount2 = DeviceUtil.convertDiscount(product.getPromotionDiscount());
        promotionDiscount = NumberUtils.formatDefault(promotionDiscount2);//营销活动优惠后

        String productUnit = productUnitName(product.getSdkProduct());//商品单位

        // Any product inside a package has its price columns blanked in appendItemLine.
        boolean onPriceTip = product.getGroupUid() > 0;

        appendItemLine(onPriceTip, sb, productUnitPrice, productSubTotal,
                productNumber, productName, productArCode, averageDiscount,
                productRmark, productGuide,
                productTax, promotionDiscount,
                productUnitPriceDiscount, productUnit);

    }

    /**
     * Fills the order-receipt template from the Ticket in a fixed order. The product block is
     * inserted before the ticket-level #{税费}, #{导购员} and #{备注} are replaced, so the per-item
     * values filled in appendItemLine are not overwritten. Returns title lines, template lines and
     * optional customer contact lines.
     */
    public ArrayList<String> buildTicketLines(String printStr) {
        ArrayList<String> result;
        SdkTicket sdkTicket = ticket.getSdkTicket();

        // 收银员
        printStr = printStr
                .replace("#{收银员姓名}", cashier.getName())
                .replace("#{收银员工号}", cashier.getJobNumber())
                .replace("#{单据号}", "");


        // Tables are sorted in place, then listed with their area name written only when it
        // changes. E.g. A1 and A2 in "Hall" and B1 in "Room" give "HallA1,A2,RoomB1".
        List<SdkRestaurantTable> sdkRestaurantTables = ticket
                .getSdkRestaurantTables();
        if (ListUtils.isNotEmpty(sdkRestaurantTables)) {
            Collections.sort(sdkRestaurantTables);
            StringBuilder sb = new StringBuilder(32);
            String preUid = "";
            for (int i = 0; i < sdkRestaurantTables.size(); i++) {
                SdkRestaurantTable sdkRestaurantTable = sdkRestaurantTables.get(i);
                String areaName = sdkRestaurantTable.getRestaurantAreaName();
                // A table without an area name gets one by area uid lookup; if no row is found,
                // the name is empty.
                if (areaName == null || areaName.equals("")) {
                    long RestaurantAreaUid = sdkRestaurantTable.getRestaurantAreaUid();
                    List<SdkRestaurantArea> areas = (List<SdkRestaurantArea>) RestaurantAreaDao.getInstance().query("uid=?", new String[]{"" + RestaurantAreaUid});
                    if (areas != null && areas.size() > 0) {
                        areaName = areas.get(0).getName();
                    } else {
                        areaName = "";
                    }
                }
                if (i == 0 || !preUid.equals(areaName)) {
                    sb.append(areaName);
                    preUid = areaName;
                }
                // A table with a display name prints as name(displayName).
                if (!TextUtils.isEmpty(sdkRestaurantTable.getShowName())) {
                    sb.append(sdkRestaurantTable.getName()).append("(").append(sdkRestaurantTable.getShowName()).append(")").append(",");
                } else {
                    sb.append(sdkRestaurantTable.getName()).append(",");
                }

            }
            // Removes the comma after the last table.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            Logger.printChunked("SBSBSBSBSSB:" + sb);
            printStr = fillCardNo(printStr, sb.toString());
        } else {
            // Without tables, the mark number is the card number; null, empty or "0" prints as the
            // empty-value text.
            String mark = ticket.getMarkNO();
            Logger.printChunked("markNo = " + mark);
            if (mark == null || mark.equals("") || mark.equals("0")) {
                printStr = fillCardNo(printStr, getResourceString(R.string.null_str));
            } else {
                printStr = fillCardNo(printStr, mark);
            }
        }

        // A null delivery type and the NULL enum value both print as the empty-value text.
        SdkTicketDeliveryType ticketDeliveryType = sdkTicket.getSdkTicketDeliveryType();
        String ticketDeliveryTypeName = "";
        if (ticketDeliveryType == null || ticketDeliveryType.equals(SdkTicketDeliveryTypeEnum.NULL)) {
            ticketDeliveryTypeName = getResourceString(R.string.null_str);
        } else {
            ticketDeliveryTypeName = ticketDeliveryType.getName();
        }

        // 点送方式
        printStr = printStr
                .replace("#{点送方式}", ticketDeliveryTypeName)
                // 支付方式
                .replace("#{支付方式}", "等待支付")
                // 打印时间
                .replace("#{打印时间}", DateUtil.getCurrentDateTime())
                // 下单时间
                .replace("#{下单时间}", sdkTicket.getDatetime());
        // 就餐人数
        Integer numberPeople = sdkTicket.getPeopleNum();

        // A null or non-positive head count prints as the empty-value text.
        if (numberPeople != null && numberPeople > 0) {
            printStr = printStr
                    .replace("#{就餐人数}", numberPeople + "");
        } else {
            printStr = printStr
                    .replace("#{就餐人数}", getResourceString(R.string.null_str));
        }
        printStr = printStr
                // 就餐时长 就餐用时（当前时间与下单时间的差）
                .replace("#{就餐时长}", DateUtil.getMinutesSince(sdkTicket.getDatetime()) + getResourceString(R.string.minute));

        // Products are rendered only after the promotion sort in toPrintStrings, and
        // appendGroupHeader depends on that order to group package items.
        StringBuilder sb = new StringBuilder(320);
        for (Product product : products) {
            appendGroupHeader(product, sb);
            appendProductLine(product, sb);
        }
        String block = sb.toString();

        // In an #item template the item text is replaced by the rendered block and both markers
        // are removed; otherwise the #{商品信息} line is replaced.
        if (printStr.contains("#item")) {
            printStr = printStr.replace(itemTemplate, block).replace("#item\n", "").replace("#item", "");
        } else {
            printStr = printStr.replace("#{商品信息}\n", block);
        }

        BigDecimal taxFee = sdkTicket.getTaxFee();//税费

        BigDecimal serviceFee = sdkTicket.getServiceFee();

        String finalTaxFee = NumberUtils.formatAmount(taxFee);
        String finalServiceFee = NumberUtils.formatAmount(serviceFee);

        printStr = printStr
                // 税费
                .replace("#{税费}", finalTaxFee)
                // 服务费
                .replace("#{服务费}", finalServiceFee);

        // totalAmount here is the undiscounted sum built by appendProductLine, including attribute
        // original values.
        String orgFee = NumberUtils.formatAmount(totalAmount);
        String quantityStr = NumberUtils.formatDefault(totalQuantity);

        BigDecimal finalPrice = sdkTicket.getTotalAmount();

        String finalPriceStr = NumberUtils.formatAmount(finalPrice);
        String realTotal = NumberUtils.formatAmount(ticket.getTakeMoney());
        String changeMoney = NumberUtils.formatAmount(ticket.getChangeMoney());

        // 已付 is fixed at zero and 尾款 equals the ticket total, so the balance due is the whole
        // amount.
        printStr = printStr
                .replace("#{总计}", NumberUtils.formatAmount(finalPrice))
                .replace("#{原价}",
                        orgFee)//totalOrgPrice
                .replace("#{总数}", quantityStr)
                .replace("#{应收}", finalPriceStr)
                .replace("#{实收}", realTotal)
                .replace("#{找零}", changeMoney)
                // 已付多少钱
                .replace(
                        "#{已付}",
                        NumberUtils
                                .formatAmount(BigDecimal.ZERO))
                .replace("#{尾款}",
                        finalPriceStr)
                .replace("#{整单折扣}", NumberUtils.formatDefault(DeviceUtil.convertDiscount(sdkTicket.getDiscount())));

        // Saving is the undiscounted total minus the rounded final price. E.g. 100 − 95 = 5; with
        // tax 3 (when ticketBarcodeEnabled is off) and service fee 2 it becomes 10.
        if (printStr.contains("#{节省金额}")) {
            BigDecimal avoid = NumberUtils.roundByRule(finalPrice);
            avoid = totalAmount.subtract(avoid);
            if (!AppSettings.ticketBarcodeEnabled) {//加上了税费的金额
                if (taxFee != null && taxFee.compareTo(BigDecimal.ZERO) != 0) {
                    avoid = avoid.add(taxFee);
                }

            }
            if (serviceFee != null && serviceFee.compareTo(BigDecimal.ZERO) != 0) {//加上了服务费的金额
                avoid = avoid.add(serviceFee);
            }


            printStr = printStr.replace("#{节省金额}",
                    NumberUtils.formatAmount(avoid));
        }

        // Member fields are filled only for a customer whose uid is nonzero; any other case
        // removes them.
        SdkCustomer sdkCustomer = sdkTicket.getSdkCustomer();
        if (sdkCustomer != null && sdkCustomer.getUid() != 0) {
            printStr = printStr
                    .replace("#{会员姓名}", getResourceString(R.string.customer_str) + sdkCustomer.getName())
                    .replace("#{会员号}", getResourceString(R.string.customer_num_str) + sdkCustomer.getNumber())
                    .replace("#{会员电话}", getResourceString(R.string.tel_str) + sdkCustomer.getTel())
                    .replace("#{电话}", getResourceString(R.string.tel_str) + sdkCustomer.getTel());
            // 会员显示开启
            BigDecimal balance = sdkCustomer.getMoney();
            BigDecimal point = sdkCustomer.getPoint();

            // Earned points are shown only for a ticket that is not reversed; a missing reward
            // counts as 0.
            if (sdkTicket.getReversed() == 0) {
                BigDecimal rewardPoint = ticket.getCustomerRewardPoint();
                String ySaveStr;
                if (rewardPoint == null) {
                    rewardPoint = BigDecimal.ZERO;
                }
                ySaveStr = NumberUtils.formatDefault(rewardPoint);
                printStr = printStr.replace("#{本次积分}", ySaveStr);
            } else {
                printStr = printStr.replace("#{本次积分}", "0");
            }

            String balanceStr = NumberUtils.formatAmount(balance);
            // 会员余额
            printStr = printStr
                    .replace(
                            "#{余额}",
                            (getResourceString(R.string.balance_str)
                                    + balanceStr));
            // With no points value, the #{积分} line is removed, newline first, so no empty line is
            // left.
            if (point != null) {
                String pointStr = NumberUtils.formatDefault(point);
                printStr = printStr
                        .replace("#{积分}", getResourceString(R.string.point_str) + pointStr);
            } else {
                printStr = printStr
                        .replace("#{积分}\n", "").replace("#{积分}", "");
            }
            String address = sdkCustomer.getAddress();
            if (StringUtil.isNotEmpty(address)) {
                printStr = printStr.replace("#{地址}", address);
            } else {
                printStr = printStr.replace("#{地址}", getResourceString(R.string.null_str));
            }
        } else {
            // Each member placeholder is removed together with its newline first, then bare, so
            // removed fields leave no blank lines.
            printStr = printStr
                    .replace("#{会员姓名}\n", "").replace("#{会员姓名}", "")
                    .replace("#{会员号}\n", "").replace("#{会员号}", "")
                    .replace("#{余额}\n", "").replace("#{余额}", "")
                    .replace("#{积分}\n", "").replace("#{积分}", "")
                    .replace("#{地址}\n", "").replace("#{地址}", "")
                    .replace("#{本次积分}", "0")
                    .replace("#{会员电话}", "").replace("#{电话}", "");
        }


        Logger.printChunked("FFFFFF printStr = " + printStr);

        // Title lines come before the template lines, so reprint, delivery, void or return
        // headings head the output.
        result = new ArrayList<>();
        // 补打小票
        if (receiptType == 3) {
            result.addAll(printHelper.getSubTitleLines(getResourceString(R.string.add_print_receipt)));
        }
        // 送菜单
        if (receiptType == 2) {
            result.addAll(printHelper.getSubTitleLines(getResourceString(R.string.send_receipt)));
        }


        // A reversed ticket gets a void-sale or void-return title depending on its refund flag; a
        // non-reversed refund gets a return title.
        if (sdkTicket.getReversed() == 1) {//废单
            if (sdkTicket.getRefund() == 0) {
                result.addAll(printHelper.getTitleLines(getResourceString(R.string.del_sale_receipt)));
                result.add(printHelper.getSeparatorLine());
            } else {
                result.addAll(printHelper.getTitleLines(getResourceString(R.string.del_return_receipt)));
                result.add(printHelper.getSeparatorLine());
            }
        } else if (sdkTicket.getRefund() == 1) {
            result.addAll(printHelper.getTitleLines(getResourceString(R.string.return_receipt)));
            result.add(printHelper.getSeparatorLine());
        }

        // The ticket remark fills #{备注} with a label prefix; with no remark the placeholder is
        // removed.
        String marksStr = ticket.getRemark();
        if (marksStr != null && !marksStr.equals("")) {
            printStr = printStr.replace("#{备注}", getResourceString(R.string.mark_str) + marksStr)
                    .replace("#{备注}\n", getResourceString(R.string.mark_str) + marksStr + "\n");
        } else {
            printStr = printStr.replace("#{备注}", "").replace("#{备注}\n", "");
        }


        // Only a guider with a nonzero uid prints as name/job number; otherwise the empty-value
        // text is used.
        SdkGuider sdkGuider = ticket.getSdkGuider();
        Logger.printChunked("sdkGuider = " + sdkGuider);
        if (sdkGuider != null && sdkGuider.getUid() != 0) {
            printStr = printStr
                    .replace(
                            "#{导购员}",
                            sdkGuider.getName() + "/" + sdkGuider.getJobNumber());
        } else {
            printStr = printStr
                    .replace(
                            "#{导购员}", getResourceString(R.string.null_str));
        }

        // String.split drops trailing empty strings. The extra sentinel line keeps blank lines at
        // the end of the template, and it is removed after splitting.
        printStr += "\nGSKDL";
        String[] printStrList = printStr.split("\\n");
        for (String s : printStrList) {
            String temp = null;
            if (s != null) {
                temp = s + printer.lineEnd;
                result.add(temp);
            }
        }

        // Drops the sentinel line added before the split.
        result.remove(result.size() - 1);

        //商家自己的客户信息拼接
        if ((ticket.getOrderName() != null && !ticket.getOrderName().equals("")) || (ticket.getOrderTel() != null && !ticket.getOrderTel().equals(""))
                || (ticket.getOrderAddress() != null && !ticket.getOrderAddress().equals(""))) {
            // Contact details are appended after a separator, and each present field adds one
            // line. The comment line is added only when at least one of name, phone or address is
            // present.
            result.add(printHelper.getSeparatorLine());

            if (ticket.getOrderName() != null && !ticket.getOrderName().equals("")) {
                result.add(getResourceString(R.string.name_str) + ticket.getOrderName() + printer.lineEnd);
            }

            if (ticket.getOrderTel() != null && !ticket.getOrderTel().equals("")) {
                result.add(getResourceString(R.string.tel_str) + ticket.getOrderTel() + printer.lineEnd);
            }

            if (ticket.getOrderAddress() != null && !ticket.getOrderAddress().equals("")) {
                result.add(getResourceString(R.string.addr_str) + ticket.getOrderAddress() + printer.lineEnd);
            }

            if (ticket.getOrderComment() != null && !ticket.getOrderComment().equals("")) {
                result.add(getResourceString(R.string.customer_remarks_str) + ticket.getOrderComment() + printer.lineEnd);
            }
        }

        return result;
    }

    /**
     * Builds the lines for a hung order. It follows the same flow as buildTicketLines but takes
     * values from the socket order, and it never fills member balance or points.
     */
    public ArrayList<String> buildSocketOrderLines(String printStr) {
        ArrayList<String> result;
        // hangTicket is set only by the HangTicket constructor, so this path depends on that
        // constructor.
        SocketHangOrder sdkOrder = hangTicket.getSdkSocketOrder();

        // 收银员
        long cashierJobNum = sdkOrder.getCashierUid();
        // The cashier is looked up again by uid; if no row is found, both cashier placeholders
        // become empty.
        List<SdkCashier> list = CashierDao.getInstance().query("uid=?", new String[]{"" + cashierJobNum});
        if (ListUtils.isNotEmpty(list)) {
            SdkCashier sdkCashier = list.get(0);
            printStr = printStr
                    .replace("#{收银员姓名}", sdkCashier.getName())
                    .replace("#{收银员工号}", sdkCashier.getJobNumber());
        } else {
            printStr = printStr
                    .replace("#{收银员姓名}", "")
                    .replace("#{收银员工号}", "");
        }
        // The order number fills #{单据号}, which the ticket path leaves blank.
        printStr = printStr.replace("#{单据号}", "" + sdkOrder.getNumber());

        SdkRestaurantArea sdkRestaurantArea = sdkOrder.getSdkRestaurantArea();
        List<SdkRestaurantTable> sdkRestaurantTables = sdkOrder.getSdkRestaurantTables();
        if (ListUtils.isNotEmpty(sdkRestaurantTables)) {
            Collections.sort(sdkRestaurantTables);
            StringBuilder sb = new StringBuilder(32);
            String preUid = "";
            for (int i = 0; i < sdkRestaurantTables.size(); i++) {
                SdkRestaurantTable sdkRestaurantTable = sdkRestaurantTables.get(i);

                // The area name comes from the order's area, not from each table, so every table
                // falls back to the uid lookup in the same way.
                String areaName = sdkRestaurantArea.getName();

                if (areaName == null || areaName.equals("")) {
                    long RestaurantAreaUid = sdkRestaurantTable.getRestaurantAreaUid();
                    List<SdkRestaurantArea> areas = (List<SdkRestaurantArea>) RestaurantAreaDao.getInstance().query("uid=?", new String[]{"" + RestaurantAreaUid});
                    if (areas != null && areas.size() > 0) {
                        areaName = areas.get(0).getName();
                    } else {
                        areaName = "";
                    }
                }
                if (i == 0 || !preUid.equals(areaName)) {
                    sb.append(areaName);
                    preUid = areaName;
                }
                // Tables print by name only, with no display name in parentheses.
                sb.append(sdkRestaurantTable.getName() + ",");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            Logger.printChunked("SBSBSBSBSSB:" + sb);
            printStr = fillCardNo(printStr, sb.toString());
        }else {
            String mark = sdkOrder.getMarkNO();
            Logger.printChunked("markNo = " + mark);
            if (mark == null || mark.equals("") || mark.equals("0")) {
                printStr = fillCardNo(printStr, getResourceString(R.string.null_str));
            } else {
                printStr = fillCardNo(printStr, mark);
            }
        }

         // Food type and payment come from the order, and null values print as the empty-value
         // text.
         printStr = printStr
                // 点送方式
                .replace("#{点送方式}", orNullText(sdkOrder.getFoodType()))
                // 支付方式
                .replace("#{支付方式}", orNullText(sdkOrder.getPayment()))
                // 打印时间
                .replace("#{打印时间}", DateUtil.getCurrentDateTime())
                // 下单时间
                .replace("#{下单时间}", sdkOrder.getDatetime());

        int peopleCount = 0;
        // 就餐人数
        peopleCount = hangTicket.getSdkSocketOrder().getCount();
        // A head count of 0 or less prints as the empty-value text.
        if (peopleCount > 0) {
            printStr = printStr
                    .replace("#{就餐人数}", "" + peopleCount);
        } else {
            printStr = printStr
                    .replace("#{就餐人数}", getResourceString(R.string.null_str));
        }
        // #{单号} is filled only when a ticket is set. It uses the last four characters of the
        // serial number, e.g. "...0123" gives "0123", or the empty-value text for shorter or empty
        // serials.
        if (ticket != null) {
            String sleepCode = ticket.getSdkTicket().getSn();
            if (!StringUtil.isEmpty(sleepCode) && sleepCode.length() >= 4) {
                sleepCode = sleepCode.substring(sleepCode.length() - 4, sleepCode.length());
                printStr = printStr
                        .replace("#{单号}", sleepCode);
            } else {
                printStr = printStr
                        .replace("#{单号}", getResourceString(R.string.null_str));
            }

        }

        StringBuilder sb = new StringBuilder(320);
        for (Product product : products) {
            appendGroupHeader(product, sb);
            appendProductLine(product, sb);
        }
        String block = sb.toString();

        // Same item-block insertion as buildTicketLines, so itemTemplate must match the text
        // between the #item markers.
        if (printStr.contains("#item")) {
            printStr = printStr.replace(itemTemplate, block).replace("#item\n", "").replace("#item", "");
        } else {
            printStr = printStr.replace("#{商品信息}\n", block);
        }

        // Undiscounted total and count built by appendProductLine while rendering this order's
        // products.
        String orgFee = NumberUtils.formatAmount(totalAmount);
        String quantityStr = NumberUtils.formatDefault(totalQuantity);
        // Net amount fills the total, receivable, received and balance placeholders alike; change
        // and paid are "0".
        BigDecimal finalPrice = sdkOrder.getNetAmount();
        String finalPriceStr = NumberUtils.formatAmount(finalPrice);
        printStr = printStr
                .replace("#{总计}", finalPriceStr)
                .replace("#{原价}", orgFee)
                .replace("#{总数}", quantityStr)
                .replace("#{应收}", finalPriceStr)
                .replace("#{实收}", finalPriceStr)
                .replace("#{找零}", "0")
                .replace("#{已付}", "0")
                .replace("#{尾款}", finalPriceStr)
                .replace("#{整单折扣}", NumberUtils.formatDefault(DeviceUtil.convertDiscount(sdkOrder.getDiscount())));

        // Saving is the undiscounted total minus the rounded net amount, with no tax or service
        // fee added.
        if (printStr.contains("#{节省金额}")) {
            BigDecimal avoid = NumberUtils.roundByRule(finalPrice);
            avoid = totalAmount.subtract(avoid);
            printStr = printStr.replace("#{节省金额}", NumberUtils.formatAmount(avoid));
        }

        // Member name, number, phone and address are filled only for a customer with a nonzero
        // uid.
        SdkCustomer sdkCustomer = sdkOrder.getSdkCustomer();
        if (sdkCustomer != null && sdkCustomer.getUid() != 0) {
            // 存在会员
            printStr = printStr
                    .replace("#{会员姓名}", getResourceString(R.string.customer_str) + sdkCustomer.getName())
                    .replace("#{会员号}", getResourceString(R.string.customer_num_str) + sdkCustomer.getNumber())
                    .replace("#{会员电话}", getResourceString(R.string.tel_str) + sdkCustomer.getTel())
                    .replace("#{电话}", getResourceString(R.string.tel_str) + sdkCustomer.getTel());
            String address = sdkCustomer.getAddress();
            if (StringUtil.isNotEmpty(address)) {
                printStr = printStr.replace("#{地址}", address);
            } else {
                printStr = printStr.replace("#{地址}", getResourceString(R.string.null_str));
            }
        } else {
            // Member placeholders are removed with their newline first, so no blank line remains.
            printStr = printStr.replace("#{会员姓名}\n", "").replace("#{会员姓名}", "")
                    .replace("#{会员号}\n", "").replace("#{会员号}", "")
                    .replace("#{地址}\n", "").replace("#{地址}", "")
                    .replace("#{会员电话}", "").replace("#{电话}", "");
        }

        Logger.printChunked("FFFFFF printStr = " + printStr);

        result = new ArrayList<>();
        // 补打小票
        if (receiptType == 3) {
            result.addAll(printHelper.getSubTitleLines(getResourceString(R.string.add_print_receipt)));
        }
        // 送菜单
        if (receiptType == 2) {
            result.addAll(printHelper.getSubTitleLines(getResourceString(R.string.send_receipt)));
        }

        // Void and return titles follow the same rules as buildTicketLines but read the socket
        // order's flags.
        if (sdkOrder.getReversed() == 1) {//废单
            if (sdkOrder.getRefund() == 0) {
                result.addAll(printHelper.getTitleLines(getResourceString(R.string.del_sale_receipt)));
                result.add(printHelper.getSeparatorLine());
            } else {
                result.addAll(printHelper.getTitleLines(getResourceString(R.string.del_return_receipt)));
                result.add(printHelper.getSeparatorLine());
            }
        } else if (sdkOrder.getRefund() == 1) {
            result.addAll(printHelper.getTitleLines(getResourceString(R.string.return_receipt)));
            result.add(printHelper.getSeparatorLine());
        }

        // The order's remark fills #{备注} with a label prefix; with no remark it is removed.
        String marksStr = sdkOrder.getRemark();
        if (marksStr != null && !marksStr.equals("")) {
            printStr = printStr.replace("#{备注}", getResourceString(R.string.mark_str) + marksStr)
                    .replace("#{备注}\n", getResourceString(R.string.mark_str) + marksStr + "\n");
        } else {
            printStr = printStr.replace("#{备注}", "").replace("#{备注}\n", "");
        }

        // The guider is looked up by the order's guider uid. An empty result prints the
        // empty-value text.
        Long uid = sdkOrder.getGuiderUid();
        List<SdkGuider> guiders = GuiderDao.getInstance().query("uid=?", new String[]{"" + uid});
        if (ListUtils.isNotEmpty(guiders)) {
            SdkGuider sdkGuider = guiders.get(0);
            Logger.printChunked("sdkGuider = " + sdkGuider);
            // A found guider with uid 0 is not printed by this branch.
            if (sdkGuider != null && sdkGuider.getUid() != 0) {
                String text = sdkGuider.getName() + "/" + sdkGuider.getJobNumber();
                printStr = printStr
                        .replace("#{导购员}\n", text + "\n")
                        .replace("#{导购员}", text);
            }
        } else {
            printStr = printStr.replace("#{导购员}", getResourceString(R.string.null_str));
        }

        // A hung order has no tax or service amounts to print, so both placeholders are blanked.
        printStr = printStr.replace("#{税费}", "")
                .replace("#{服务费}", "");

        // The sentinel keeps trailing blank template lines through split and is removed again
        // after it.
        printStr += "\nGSKDL";
        String[] printStrList = printStr.split("\\n");
        for (String s : printStrList) {
            String temp = null;
            if (s != null) {
                temp = s + printer.lineEnd;
                result.add(temp);
            }
        }
        // Drops the sentinel line.
        result.remove(result.size() - 1);
        return result;
    }

    /**
     * Entry point, synchronized because each call resets and reuses the instance's printer,
     * widths, totals and group state. It converts template markup, fills shop fields, picks the
     * item template and title, sorts products, then delegates by receiptType.
     */
    @Override
    public synchronized ArrayList<String> toPrintStrings(final Printer printer) {
        Logger.printChunked("FFFFFF template = " + template);
        // The builders read printer and printHelper, so these must be set before any of them runs.
        this.printer = printer;

        printHelper = new LineWrapper(this.printer);
        // Template and column widths are chosen for the current printer width before the item
        // template is extracted from the template.
        updateTemplate();

        // Clearing the totals and the open group lets the same job print again without values
        // carried over from the previous run.
        totalQuantity = BigDecimal.ZERO;
        totalAmount = BigDecimal.ZERO;
        totalAttributeAmount = BigDecimal.ZERO;
        lastGroupBatchUid = 0;

        // Converts template markup into the printer's control codes: [[ ]] to enlarge and [% %] to
        // emphasis.
        String printStr = template.replace("[[", printer.enlargeStart);
        printStr = printStr.replace("]]", printer.formatEnd);
        printStr = printStr.replace("[%", printer.emphasisStart);
        printStr = printStr.replace("%]", printer.formatEnd);
        Logger.printChunked("FFFFFF printStr = " + printStr);
        // Carriage returns are dropped so templates with CRLF line ends split cleanly on newlines
        // later.
        printStr = printStr.replace("\r", "");

        // #{店名}
        //店铺可以为空
        String shopName = "";
        // Shop name and address come from the logged-in user; a missing user, name or address
        // leaves the placeholder empty.
        if (RamState.user != null) {
            shopName = RamState.user.getCompany();
        }

        if (shopName != null && !shopName.equals("")) {
            printStr = printStr.replace("#{店名}", shopName);
        } else {
            printStr = printStr.replace("#{店名}", "");
        }

        // #{店址}
        String shopAddress = "";
        if (RamState.user != null && RamState.user.getAddress() != null) {
            shopAddress = AddressUtils.formatAddress(RamState.user.getAddress());
        }

        printStr = printStr.replace("#{店址}", shopAddress);


        // The item template is the text between the first and the last #item. E.g. "#item\n#{商品名称}
        // #{数量}\n#item" gives "#{商品名称} #{数量}\n".
        if (printStr.contains("#item")) {
            int start = printStr.indexOf("#item");
            int end = printStr.lastIndexOf("#item");
            // When only one #item marker exists (start equals end), a default layout sized to the
            // line length is used instead.
            if (start < end) {
                itemTemplate = printStr.substring(start + "#item\n".length(), end);
            } else {
                if (maxLineLen <= 32) {
                    itemTemplate = "#{商品名称}  #{单价}#{数量}#{小计}\n";
                } else if (maxLineLen <= 42) {
                    itemTemplate = "#{商品名称}     #{单价}     #{数量}    #{小计}\n";
                } else {
                    itemTemplate = "#{商品名称}       #{单价}       #{数量}      #{小计}\n";
                }
            }
        } else {
            // Without #item markers the same defaults apply, with more spacing between columns on
            // wider paper.
            if (maxLineLen <= 32) {
                itemTemplate = "#{商品名称}  #{单价}#{数量}#{小计}\n";
            } else if (maxLineLen <= 42) {
                itemTemplate = "#{商品名称}     #{单价}     #{数量}    #{小计}\n";
            } else {
                itemTemplate = "#{商品名称}       #{单价}       #{数量}      #{小计}\n";

            }
        }
        String title = getResourceString(R.string.table_receipt);
        // Industry type 5 uses a different title resource.
        if (AppSettings.industryType == 5) {
            title = getResourceString(R.string.beauty_receipt);
        }

        ArrayList<String> tempOpt = new ArrayList<String>();
        // Only a ticket is checked for refund, which appends a delete suffix to the title; a hung
        // order always uses the plain title.
        if (receiptType == 0) {
            tempOpt.addAll(printHelper.getTitleLines(title));
        } else {
            if (ticket.getSdkTicket().getRefund() == 1) {
                tempOpt.addAll(printHelper.getTitleLines(title + " -- " + getResourceString(R.string.delete)));
            } else {
                tempOpt.addAll(printHelper.getTitleLines(title));
            }
        }
        tempOpt.add(printHelper.getSeparatorLine());

        // Sorting must come before either builder renders products, because group headers depend
        // on adjacent package items.
        this.sortProductsByPromotion();
        // Type 1 takes the ticket path; every other type uses the hung-order path.
        if (receiptType == 1) {
            tempOpt.addAll(buildTicketLines(printStr));
        } else {
            tempOpt.addAll(buildSocketOrderLines(printStr));
        }

        return tempOpt;
    }
}
