/*
 * Builds kitchen receipt text for a ticket by filling a configurable template's #{...}
 * placeholders with ticket, table, customer and item data, one string per printed line. Both
 * constructors merge duplicate entries into copies and fix the cashier. toPrintStrings binds the
 * printer and a LineWrapper, runs buildTemplate to choose the template, column widths and item
 * sub-template, then buildPrintLines fills the header and calls appendItems, which renders each
 * entry through appendProduct or appendTicketItem into appendItemLine. Item rendering reads
 * itemTemplate, nameWidth and leadingSpaces, so buildTemplate must run first; lastGroupBatchUid
 * carries grouping state between products.
 */
package app.print.receipt;

import android.text.TextUtils;

import app.R;
import app.checkout.sale.SellingManager;
import app.cart.SettingsStore;
import app.data.dao.PromotionComboGroupDao;
import app.log.Logger;
import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;
import app.util.BarcodeUtils;
import app.util.DeviceUtil;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.TicketItemPackage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TicketReceiptFormatter extends ReceiptPrinterBase {
    /**
     * Source of order-level fields (mark number, tables, remark, customer, serial number); the
     * constructors never null-check it, so it must be non-null.
     */
    private Ticket ticket;
    /**
     * Set only by the product constructor; appendItems uses it whenever it is non-empty, before
     * looking at ticketItems.
     */
    private List<Product> products;
    /**
     * Set only by the ticket-item constructor; rendered only when products is null or empty.
     */
    private List<SdkTicketItem> ticketItems;
    /**
     * Values 0 to 3 choose a built-in printer label in buildPrintLines; any other value is matched
     * against the uids of the local user printers.
     */
    private long printerUid;
    private LineWrapper lineWrapper;

    /**
     * Receipt kind code; buildPrintLines reads 1, 8, 9 and 11 for the title suffix, and
     * toPrintStrings reads 1, 2, 3, 6, 8 and 11 for the trailing description line.
     */
    private int receiptType = 0;
    private String template;
    /**
     * Sub-template rendered once per item; null until buildTemplate runs, so the append methods
     * fail if called earlier.
     */
    private String itemTemplate = null;
    private boolean withDelivery;
    /**
     * Number of spaces after #{商品名称} in the template (or a fixed value per paper width); a name
     * wider than nameWidth by at most this many columns can use that padding instead of wrapping.
     */
    private int leadingSpaces = 0;
    /**
     * Display columns given to the product name; buildTemplate overwrites it for 32, 42 and 48
     * column paper, other widths keep the current value.
     */
    private int nameWidth = 13;
    /**
     * Column width used to right-align every money placeholder in appendItemLine.
     */
    private int priceWidth = 6;
    private int qtyWidth = 5;
    private SdkCashier cashier;
    /**
     * Running sum of the quantities of all rendered items, added to by appendProduct and
     * appendTicketItem.
     */
    private BigDecimal totalQty = BigDecimal.ZERO;
    /**
     * Batch uid of the package group the previous product belonged to, or 0 when it was not
     * grouped; toPrintStrings resets it before each rendering.
     */
    private long lastGroupBatchUid = 0;
    private Integer kitchenState;

    /**
     * A value of 5 adds the waiting label to the device name and the waiting description at the
     * end of the receipt.
     */
    public void setKitchenState(Integer kitchenState) {
        this.kitchenState = kitchenState;
    }

    /**
     * 厨房打印使用
     */
    public TicketReceiptFormatter(Ticket ticket, List<Product> products, long printerUid) {
        // The cashier is copied from the ticket when set, otherwise from the logged-in cashier, so
        // later changes to either object do not alter this receipt.
        this.ticket = ticket;
        this.products = mergeProducts(products);
        this.printerUid = printerUid;

        SdkCashier innerCashier = ticket.getSdkTicket().getSdkCashier();
        if (innerCashier != null) {
            this.cashier = innerCashier.deepCopy();
        } else {
            SdkCashier loginCashier = RamState.cashierData.getLoginCashier();
            this.cashier = loginCashier.deepCopy();
        }
    }

    /**
     * Ticket-item variant; withDelivery forces the delivery-type placeholder to be filled even
     * when the delivery and event-log settings are off.
     */
    public TicketReceiptFormatter(Ticket ticket, List<SdkTicketItem> items, long printerUid, boolean withDelivery) {
        this.ticket = ticket;
        this.ticketItems = mergeTicketItems(items);
        this.printerUid = printerUid;
        this.withDelivery = withDelivery;

        SdkCashier innerCashier = ticket.getSdkTicket().getSdkCashier();
        if (innerCashier != null) {
            this.cashier = innerCashier.deepCopy();
        } else {
            SdkCashier loginCashier = RamState.cashierData.getLoginCashier();
            this.cashier = loginCashier.deepCopy();
        }
    }

    /**
     * Collapses entries that are equal into one, keeping the first clone and adding later
     * quantities to it, so the caller's items are not changed; an item whose clone fails is left
     * out of the result.
     */
    private ArrayList<SdkTicketItem> mergeTicketItems(List<SdkTicketItem> ticketItems) {
        ArrayList<SdkTicketItem> ticketItemList = new ArrayList<>();
        for (SdkTicketItem ticketItem : ticketItems) {
            // contains and indexOf both rely on SdkTicketItem.equals, so the equality rule decides
            // which items merge.
            if (ticketItemList.contains(ticketItem)) {
                SdkTicketItem tti = ticketItemList.get(ticketItemList.indexOf(ticketItem));
                tti.setQuantity(tti.getQuantity().add(ticketItem.getQuantity()));
            } else {
                try {
                    ticketItemList.add((SdkTicketItem) ticketItem.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
        return ticketItemList;
    }

    /**
     * Same merge for products, using isAllSameProduct as the match test: the first match receives
     * the quantity, unmatched products are added as deep copies. Example: quantities 1 and 2 of
     * the same product give one entry with quantity 3.
     */
    private ArrayList<Product> mergeProducts(List<Product> products) {
        ArrayList<Product> productList = new ArrayList<>();

        for (Product product : products) {
            boolean containFlag = false;
            for (Product existProduct : productList) {
                if (existProduct.isAllSameProduct(product)) {
                    existProduct.setQty(existProduct.getQty().add(product.getQty()));
                    containFlag = true;
                    break;
                }
            }
            if (!containFlag) {
                productList.add(product.deepCopy());
            }
        }
        return productList;
    }

    /**
     * Renders one item into sb by filling itemTemplate; every value except the name is substituted
     * first, then the name is placed using one of three layouts chosen by its display width
     * relative to nameWidth and leadingSpaces. pkgInfo is taken but not substituted here.
     */
    private void appendItemLine(StringBuilder sb, String price, String productAmount, String qty, String productNameWithAttr, String barcode, String discountPrice, String remark, String guiders, String taxFee, String itemDiscount, String afterTaxPrice, String unitName, String pkgInfo) {
        // The #{备注-换行} variant must be replaced before #{备注}; in the other order the shorter tag
        // would match inside it and leave -换行} behind.
        String tempLine = itemTemplate.replace("#{备注-换行}", remark)
                .replace("#{备注}", remark)
                .replace("#{条码}", barcode)
                .replace("#{单价}", StringUtil.alignRight(' ', priceWidth, price, printer))
                .replace("#{数量}", StringUtil.alignRight(' ', qtyWidth, qty, printer))
                .replace("#{小计}", StringUtil.alignRight(' ', priceWidth, productAmount, printer))
                .replace("#{折后价}", StringUtil.alignRight(' ', priceWidth, discountPrice, printer))
                .replace("#{导购员}", guiders == null ? getResourceString(R.string.null_str) : guiders)
                .replace("#{单位}", unitName)
                .replace("#{税费}", StringUtil.alignRight(' ', priceWidth, taxFee, printer))
                .replace("#{折扣}", StringUtil.alignRight(' ', priceWidth, itemDiscount, printer))
                .replace("#{税后单价}", StringUtil.alignRight(' ', priceWidth, afterTaxPrice, printer));

        // Inside a package group, a trailing line of four or more dashes is removed from the item,
        // so grouped items print together and appendGroupHeader draws the only separator. Example:
        // "Soup 2\n------\n" becomes "Soup 2\n".
        if (lastGroupBatchUid != 0) {
            tempLine = tempLine.replaceAll("\n-{4,}\n$", "\n");
        }
        int nameLen = StringUtil.getDisplayWidth(productNameWithAttr, printer); //计算商品名称的宽度
        //商品名称是否在新行里
        boolean productNameInNewLine = tempLine.contains("#{商品名称}\n");
        if (nameLen > nameWidth) { //商品名称太长，占用2个或3个行
            // Name overflows even the padding after it: the line is rebuilt piece by piece and
            // written straight into sb, and tempLine is emptied so the final append adds nothing
            // more.
            if (nameLen > leadingSpaces + nameWidth) { //商品名称至少占用3个行
                //处理每一行
                for (String line : tempLine.split("\n")) {
                    if (line.contains("#{商品名称}")) {//处理含有商品名称的行
                        //计算商品名称前列的空格
                        StringBuilder leadingBuilder = new StringBuilder();
                        // The text before the placeholder, stripped of bold and italic markers,
                        // gives the indent for continuation lines, so wrapped name pieces start
                        // under the first piece.
                        String leading = line.substring(0, line.indexOf("#{商品名称}"));
                        //去除特殊标记字符
                        if (leading.contains(printer.startItalics)) {
                            leading = leading.replace(printer.startItalics, "");
                        }
                        if (leading.contains(printer.startBold)) {
                            leading = leading.replace(printer.startBold, "");
                        }
                        if (leading.contains(printer.endFormat)) {
                            leading = leading.replace(printer.endFormat, "");
                        }
                        //计算前置文字的长度
                        int length = StringUtil.getTextWidth(leading, false, printer);
                        for (int i = 0; i < length; i++) {
                            leadingBuilder.append(' ');
                        }
                        //获取换行的名称
                        List<String> nameList = lineWrapper.splitByWidth(productNameWithAttr, nameWidth - 1);
                        for (int i = 0; i < nameList.size(); i++) {
                            //第一行，直接替换
                            if (i == 0) {
                                line = line.replace("#{商品名称}", StringUtil.alignLeft(' ', nameWidth - 1, nameList.get(i), printer));
                                sb.append(line + printer.newline);
                                tempLine = "";
                            } else { //非第一行，需要增加换到行前面的文字
                                String curLine;
                                // Continuation pieces are wrapped again in the italic or bold
                                // marker found on the original line, so every wrapped line keeps
                                // the name's style.
                                if (StringUtil.isNotEmpty(printer.startItalics) && line.contains(printer.startItalics)) {
                                    String name = printer.startItalics + nameList.get(i) + printer.endFormat;
                                    curLine = leadingBuilder.toString() + StringUtil.alignLeft(' ', nameWidth - 1, name, printer) + printer.newline;
                                } else if (StringUtil.isNotEmpty(printer.startBold) && line.contains(printer.startBold)) {
                                    String name = printer.startBold + nameList.get(i) + printer.endFormat;
                                    curLine = leadingBuilder.toString() + StringUtil.alignLeft(' ', nameWidth - 1, name, printer) + printer.newline;
                                } else {
                                    curLine = leadingBuilder.toString() + StringUtil.alignLeft(' ', nameWidth - 1, nameList.get(i), printer) + printer.newline;
                                }
                                sb.append(curLine);
                            }
                        }
                    } else {
                        sb.append(line + printer.newline);
                    }
                }
            } else { //商品名称刚占用2个行
                //处理数据，空格使得名称完整显示
                int spaceCount = nameLen - nameWidth;
                StringBuffer spaceSb = new StringBuffer(16);
                for (int a = 0; a < spaceCount; a++) {
                    spaceSb.append(' ');
                }
                Logger.printChunked("PPPPPP spaceBuf = " + spaceSb);
                //只替换商品名称，以免影响其他内容
                tempLine = tempLine.replace("#{商品名称}" + spaceSb, productNameWithAttr);
            }
        } else { //商品名称占用一行
            //替换商品名称
            tempLine = tempLine.replace(productNameInNewLine ? "#{商品名称}" + "\n" : "#{商品名称}", StringUtil.alignLeft(' ', nameWidth, productNameWithAttr, printer));
        }
        sb.append(tempLine);
    }

    /**
     * Returns a "[ combo name(total) ]" line for a product in a combo promotion, or null when it
     * is not in one or no group is found. The group is looked up in the session cache first, then
     * in the database by promotion rule uid; the total sums the amounts of every product in this
     * receipt with the same promotion uid.
     */
    private String comboGroupLine(Product printProduct) {
        Logger.printChunked("XXXX printProduct.getDiscountTypes() = " + printProduct.getDiscountTypes());
        if (printProduct.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO)) {
            Logger.printChunked("XXXX printProduct.getPromotionUid() = " + printProduct.getPromotionUid());
            SdkPromotionComboGroup group = null;
            long promotionUid = printProduct.getPromotionUid();
            for (SdkPromotionComboGroup item : RamState.sessionData.comboGroups) {
                if (item.getSdkPromotionRule().getUid() == promotionUid) {
                    group = item;
                    break;
                }
            }

            if (group == null) {
                ArrayList<SdkPromotionComboGroup> groups = PromotionComboGroupDao.getInstance().query("promotionRuleUid=?", new String[]{promotionUid + ""});

                if (ListUtils.isNotEmpty(groups)) {
                    group = groups.get(0);
                }
            }

            if (group == null) {
                return null;
            }

            // Summed over the merged products list, so each product in the combo adds its amount
            // once.
            BigDecimal sum = BigDecimal.ZERO;

            for (Product product : products) {
                if (product.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO) && product.getPromotionUid() == promotionUid) {
                    sum = sum.add(product.getAmount());
                }
            }

            return "[ " + ManagerApp.getInstance().getString(R.string.combo) + group.getComboName() + "(" + AppConstants.currencySymbol + NumberUtils.formatAmount(sum) + ") ]" + printer.newline;
        }

        return null;
    }

    /**
     * Returns the base unit's name, or a default unit string when the product, its base unit or
     * the synced unit is missing.
     */
    private String unitName(SdkProduct sdkProduct) {
        if (sdkProduct != null && sdkProduct.getBaseUnit() != null && sdkProduct.getBaseUnit().getSyncProductUnit() != null) {
            return sdkProduct.getBaseUnit().getSyncProductUnit().getName();
        }

        return getResourceString(R.string.cnt_fen);
    }

    /**
     * Chooses the 58mm-style template when the line is 32 columns, otherwise the wider one, and
     * sets nameWidth, leadingSpaces and itemTemplate from it before returning the formatted
     * template.
     */
    private String buildTemplate() {
        Logger.printChunked("DDDDDD maxLineLen:" + maxLineLen);
        template = new String(maxLineLen == 32 ? AppSettings.kitchenTemplate : AppSettings.kitchenTemplate80);
        leadingSpaces = 0;
        //计算商品名称后有多少个空格
        if (template.contains("#item")) {
            int start = template.indexOf("#{商品名称}") + "#{商品名称}".length();
            for (int i = start, len = template.length(); i < len; i++) {
                char ch = template.charAt(i);
                if (ch == ' ') {
                    leadingSpaces += 1;
                } else {
                    break;
                }
            }
            if (maxLineLen == 32) {
                nameWidth = 12;
            } else if (maxLineLen == 42) {
                nameWidth = 13;
            } else if (maxLineLen == 48) {
                nameWidth = 15;
            }

        } else {
            if (maxLineLen == 32) {
                nameWidth = 12;
                leadingSpaces = 2;
            } else if (maxLineLen == 42) {
                nameWidth = 13;
                leadingSpaces = 5;
            } else if (maxLineLen == 48) {
                nameWidth = 15;
                leadingSpaces = 7;
            }
        }

        //格式化字体
        String printStr = template.replace("[[", printer.startBold)
                .replace("]]", printer.endFormat)
                .replace("[%", printer.startItalics)
                .replace("%]", printer.endFormat);
        Logger.printChunked("FFFFFF printStr = " + printStr);

        // Carriage returns are removed so the "\n"-based matching, splitting and regex that follow
        // see clean line ends.
        printStr = printStr.replace("\r", "");

        //获取商品部分的模板
        if (printStr.contains("#item")) { //存在多组
            int prefix = printStr.indexOf("#item");
            int endFix = printStr.lastIndexOf("#item");
            // An item block needs an opening and a closing #item; the text between them, minus the
            // newline after the opening marker, becomes itemTemplate. Example: "#item\n#{商品名称}
            // #{数量}\n#item" gives "#{商品名称} #{数量}\n".
            if (prefix < endFix) {//判断是否存在结束的部分
                //跳过开头的 #item 及其换行
                itemTemplate = printStr.substring(prefix + "#item".length() + 1, endFix);
            } else { //不存在，使用默认类型
                if (maxLineLen <= 32) {
                    itemTemplate = "#{商品名称}  #{单价}#{数量}#{小计}\n";
                } else if (maxLineLen <= 42) {
                    itemTemplate = "#{商品名称}     #{单价}     #{数量}    #{小计}\n";
                } else {
                    itemTemplate = "#{商品名称}       #{单价}       #{数量}      #{小计}\n";
                }
            }
        } else { //商品部分不需要循环打印
            if (maxLineLen <= 32) {
                itemTemplate = "#{商品名称}  #{单价}#{数量}#{小计}\n";
            } else if (maxLineLen <= 42) {
                itemTemplate = "#{商品名称}     #{单价}     #{数量}    #{小计}\n";
            } else {
                itemTemplate = "#{商品名称}       #{单价}       #{数量}      #{小计}\n";
            }
        }

        return printStr;
    }

    /**
     * Collects a product's display values and passes them to appendItemLine; appendGroupHeader
     * must run just before it so grouped items sit under their header.
     */
    private void appendProduct(Product printProduct, StringBuilder sb) {
        SdkProduct sdkProduct = printProduct.getSdkProduct();
        BigDecimal productQty = printProduct.getQty();
        BigDecimal productAmount = printProduct.getAmount();
        totalQty = totalQty.add(productQty);

        String remark = SellingManager.getAttrSummary(printProduct.getSdkProduct());
        String orderSource = ticket.getOrderSource();
        // Attribute summaries are printed only for orders with no source or the own-store source;
        // orders from other sources start with an empty remark.
        if (orderSource != null && !orderSource.equals(getResourceString(R.string.order_source_ziying))) {
            remark = "";
        }

        // A #{备注-换行} placeholder joins remark parts with line breaks, a plain #{备注} joins them
        // with commas, and with neither no remarks or tags are added.
        String seperator = null;
        if (itemTemplate.contains("#{备注-换行}")) {
            seperator = printer.newline;
        } else if (itemTemplate.contains("#{备注}")) {
            seperator = ",";
        }
        if (seperator != null && (printProduct.getRemarks() != null && !printProduct.getRemarks().equals("") || printProduct.getTags() != null && printProduct.getTags().size() > 0)) {
            StringBuffer customTicketCode = RamState.joinAttributeNamesWith(printProduct.getTags(), true, seperator);
            if (printProduct.getRemarks() != null && !printProduct.getRemarks().equals("")) {
                if (remark.equals("")) {
                    remark = printProduct.getRemarks();
                } else {
                    remark += seperator + printProduct.getRemarks();
                }
            }

            if (customTicketCode.length() > 0) {
                if (remark.length() > 0) {
                    remark += seperator + customTicketCode;
                } else {
                    remark = customTicketCode.toString();
                }
            }
        }

        // Comma-joined remarks are wrapped to the paper width; the line-break variant already
        // consists of separate lines.
        if (!itemTemplate.contains("#{备注-换行}")) {
            remark = lineWrapper.wrapString(remark, maxLineLen);
        }

        // sellPriceStr is formatted before the tax step, so #{单价} shows the full price and only
        // #{税后单价} shows the reduced one.
        BigDecimal sellPrice = printProduct.getSdkProduct().getSellPrice();
        String sellPriceStr = NumberUtils.formatAmount(sellPrice);
        String productAmountStr = NumberUtils.formatAmount(productAmount);
        String productQtyStr = NumberUtils.formatDefault(productQty);
        String productNameWithAttr = SellingManager.getProductNameWithAttr(sdkProduct);
        String barcode = printProduct.getSdkProduct().getBarcode();
        BigDecimal taxFee = printProduct.getTaxFee();
        String taxFeeStr = NumberUtils.formatAmount(taxFee);

        //扣除税费后的单价
        if (AppSettings.ticketBarcodeEnabled && productQty.compareTo(BigDecimal.ZERO) > 0 && taxFee != null && taxFee.compareTo(BigDecimal.ZERO) != 0) {
            BigDecimal taxPrice = taxFee.divide(printProduct.getQty(), 3, BigDecimal.ROUND_HALF_UP);
            sellPrice = sellPrice.subtract(taxPrice);
        }

        //商品均价
        BigDecimal discountPrice = NumberUtils.divideNineDigits(printProduct.getAmount(), productQty);
        String discountPriceStr = NumberUtils.formatAmount(discountPrice);
        List<SdkGuider> guiders = printProduct.getSdkGuiders();
        String guidersStr = null;
        // Only guiders with a non-zero uid are named, comma-joined with the trailing comma
        // removed; if none qualify guidersStr stays null and the item shows the empty marker.
        if (ListUtils.isNotEmpty(guiders)) {
            StringBuilder guiderBuilder = new StringBuilder(32);
            for (SdkGuider guider : guiders) {
                if (guider.getUid() != 0) {
                    guiderBuilder.append(guider.getName()).append(",");
                }
            }
            if (guiderBuilder.length() > 0) {
                guiderBuilder.deleteCharAt(guiderBuilder.length() - 1);
                guidersStr = guiderBuilder.toString();
            }
        }

        String promotionDiscountStr = NumberUtils.formatDefault(DeviceUtil.normalizeDiscount(printProduct.getPromotionDiscount()));
        String unitName = unitName(printProduct.getSdkProduct());
        String pkgInfo = comboGroupLine(printProduct);

        appendItemLine(sb, sellPriceStr, productAmountStr, productQtyStr, productNameWithAttr, barcode, discountPriceStr, remark, guidersStr, taxFeeStr, promotionDiscountStr, NumberUtils.formatAmount(sellPrice), unitName, pkgInfo);
    }

    /**
     * Ticket-item counterpart of appendProduct: the same remark, tax and guider rules, using the
     * item's attributes in place of tags. It passes no combo line.
     */
    private void appendTicketItem(SdkTicketItem item, StringBuilder sb) {
        BigDecimal productQty = item.getQuantity();
        totalQty = totalQty.add(productQty);
        BigDecimal productAmount = item.getTotalAmount();

        BigDecimal sellPrice = item.getSellPrice();
        sellPrice.multiply(productQty);
        String sellPriceStr = NumberUtils.formatAmount(sellPrice);
        // Average unit price after discounts, computed as amount divided by quantity.
        BigDecimal discountPrice = NumberUtils.divideScaled(productAmount, productQty);
        String discountPriceStr = NumberUtils.formatAmount(discountPrice);
        String productQtyStr = NumberUtils.formatDefault(productQty);
        String productNameWithAttr = SellingManager.getProductNameWithAttr(item.getSdkProduct());
        String barcode = item.getSdkProduct().getBarcode();
        BigDecimal taxFee = item.getTaxFee();
        String taxFeeStr = NumberUtils.formatAmount(taxFee);

        if (AppSettings.ticketBarcodeEnabled && productQty.compareTo(BigDecimal.ZERO) > 0 && taxFee != null && taxFee.compareTo(BigDecimal.ZERO) != 0) {
            BigDecimal taxPrice = taxFee.divide(productQty, 3, BigDecimal.ROUND_HALF_UP);
            sellPrice = sellPrice.subtract(taxPrice);
        }

        String remark = SellingManager.getAttrSummary(item.getSdkProduct());
        String orderSource = ticket.getOrderSource();
        if (orderSource != null && !orderSource.equals(getResourceString(R.string.order_source_ziying))) {
            remark = "";
        }

        String seperator = null;
        if (itemTemplate.contains("#{备注-换行}")) {
            seperator = printer.newline;
        } else if (itemTemplate.contains("#{备注}")) {
            seperator = ",";
        }
        // The item's remark and attribute names are added only when the template has a remark
        // placeholder, following the same separator rule as appendProduct.
        if (seperator != null && (item.getRemarks() != null && !item.getRemarks().equals("") || item.getSdkProductAttributes() != null && item.getSdkProductAttributes().size() > 0)) {
            StringBuffer attributeNames = RamState.joinAttributeNamesWith(item.getSdkProductAttributes(), true, seperator);
            if (item.getRemarks() != null && !item.getRemarks().equals("")) {
                if (remark.equals("")) {
                    remark = item.getRemarks();
                } else {
                    remark += seperator + item.getRemarks();
                }
            }

            if (attributeNames.length() > 0) {
                if (remark.length() > 0) {
                    remark += seperator + attributeNames;
                } else {
                    remark = attributeNames.toString();
                }
            }
        }

        if (!itemTemplate.contains("#{备注-换行}")) {
            remark = lineWrapper.wrapString(remark, maxLineLen);
        }

        String totalAmountStr = NumberUtils.formatAmount(productAmount);
        List<SdkGuider> guiders = item.getSdkGuiders();
        String guidersStr = null;
        if (ListUtils.isNotEmpty(guiders)) {
            StringBuilder guiderBuilder = new StringBuilder(32);
            for (SdkGuider guider : guiders) {
                if (guider.getUid() != 0) {
                    guiderBuilder.append(guider.getName()).append(",");
                }
            }
            if (guiderBuilder.length() > 0) {
                guiderBuilder.deleteCharAt(guiderBuilder.length() - 1);
                guidersStr = guiderBuilder.toString();
            }
        }

        String promotionDiscountStr = NumberUtils.formatDefault(DeviceUtil.normalizeDiscount(item.getDiscount()));
        String unitName = unitName(item.getSdkProduct());
        appendItemLine(sb, sellPriceStr, totalAmountStr, productQtyStr, productNameWithAttr, barcode, discountPriceStr, remark, guidersStr, taxFeeStr, promotionDiscountStr, NumberUtils.formatAmount(sellPrice), unitName, null);
    }

    /**
     * Prints a package header when a grouped product starts a new batch, and a separator when
     * leaving a group. Example: batches A, A, B then an ungrouped product give header A, nothing,
     * separator and header B, then a separator with the state reset to 0.
     */
    protected void appendGroupHeader(Product printProduct, StringBuilder sb) {
        Logger.printChunked("XXXX lastGroupBatchUid = " + lastGroupBatchUid);
        if (printProduct.getGroupUid() > 0) {//餐品所属分单
            if (lastGroupBatchUid != printProduct.getGroupBatchUId()) {//当前ticketPackageBatchId与上一条不同
                if (lastGroupBatchUid != 0) {//上一条是分单商品
                    sb.append(lineWrapper.separatorLine());
                }

                lastGroupBatchUid = printProduct.getGroupBatchUId();
                TicketItemPackage tip = printProduct.getTicketItemPackage();

                // A batch without package data still updates lastGroupBatchUid but prints no
                // header line.
                if (tip != null) {
                    BigDecimal qty = tip.getQty();
                    BigDecimal price = tip.getPrice();
                    String name = tip.getName();
                    String line = printer.startItalics + "* " + name + "(" + AppConstants.currencySymbol + NumberUtils.formatAmount(price) + ")   X " + NumberUtils.formatDefault(qty) + printer.endFormat + printer.newline;
                    sb.append(line);
                }
            }
        } else {
            if (lastGroupBatchUid != 0) {//上一条是分单商品
                sb.append(lineWrapper.separatorLine());
            }
            //上一条不是分单商品
            lastGroupBatchUid = 0;
        }
    }

    /**
     * 填充信息
     */
    public ArrayList<String> buildPrintLines(String printStr) {
        String printerNameStr = null;

        if (receiptType == 9) {
            printerNameStr = getResourceString(R.string.kitchen_receipt_add);
        } else if (receiptType == 1) {
            printerNameStr = getResourceString(R.string.kitchen_receipt_return);
        } else if (receiptType == 8) {
            printerNameStr = getResourceString(R.string.kitchen_receipt_reprint);
        } else if (receiptType == 11) {
            printerNameStr = getResourceString(R.string.kitchen_receipt_wake_up);
        }

        // Waiting state 5 puts the waiting label before any receipt-type suffix, separated by two
        // spaces.
        if (kitchenState != null && kitchenState == 5) {
            printerNameStr = printerNameStr == null ? getResourceString(R.string.kitchen_receipt_wait) : getResourceString(R.string.kitchen_receipt_wait) + "  " + printerNameStr;
        }

        printerNameStr = printerNameStr == null ? "" : printerNameStr;
        // Uids 0 to 3 are built-in targets: 0 means all kitchens, 1 to 3 get the printer label
        // plus the number. Other uids use the matching local printer's name; if none matches,
        // #{设备名} stays in the text.
        if (printerUid >= 0 && printerUid < 4) {
            if (printerUid == 0) {
                printStr = printStr.replace("#{设备名}", getResourceString(R.string.kichen_all) + printerNameStr);
            } else {
                printStr = printStr.replace("#{设备名}", getResourceString(R.string.kichen_printer) + printerUid + printerNameStr);
            }
        } else {
            for (LocalUserPrinter userPrinter : RamState.localUserPrinters) {
                if (userPrinter.getSyncUserPrinter().getUid() == printerUid) {
                    printStr = printStr.replace("#{设备名}", userPrinter.getSyncUserPrinter().getName() + printerNameStr);
                    break;
                }
            }
        }

        String markStr = ticket.getMarkNO();
        // A mark number other than empty or "0" fills both the mark and its barcode; the encoded
        // barcode is wrapped in delimiter markers, and an empty encoding drops the barcode
        // placeholder.
        if (markStr != null && !markStr.equals("") && !markStr.equals("0")) {
            printStr = printStr.replace("#{牌号}", markStr);
            String msg = BarcodeUtils.encode(markStr);

            if (!TextUtils.isEmpty(msg)) {
                printStr = printStr.replace("#{牌号条形码}", "####ABCD" + msg + "DCBA####");
            } else {
                printStr = printStr.replace("#{牌号条形码}", "");
            }
        } else if (RamState.restaurantAreas.size() > 0) {
            StringBuffer tableName = new StringBuffer(32);
            List<SdkRestaurantTable> sdkRestaurantTables = ticket.getSdkRestaurantTables();
            if (ListUtils.isNotEmpty(sdkRestaurantTables)) {
                tableName.append(sdkRestaurantTables.get(0).getRestaurantAreaName());
                for (SdkRestaurantTable sdkRestaurantTable : sdkRestaurantTables) {
                    //显示别名
                    if (!TextUtils.isEmpty(sdkRestaurantTable.getShowName())) {
                        tableName.append(sdkRestaurantTable.getName()).append("(").append(sdkRestaurantTable.getShowName()).append("),");
                    } else {
                        tableName.append(sdkRestaurantTable.getName()).append(",");
                    }
                }

                tableName.deleteCharAt(tableName.length() - 1);
                String tableNameStr = tableName.toString();
                printStr = printStr.replace("#{牌号}", tableNameStr);
                String msg = BarcodeUtils.encode(tableNameStr);

                if (!TextUtils.isEmpty(msg)) {
                    printStr = printStr.replace("#{牌号条形码}", "####ABCD" + msg + "DCBA####");
                } else {
                    printStr = printStr.replace("#{牌号条形码}", "");
                }
            } else {
                printStr = printStr.replace("#{牌号}", getResourceString(R.string.null_str))
                        .replace("#{牌号条形码}", "");
            }
        } else {
            printStr = printStr.replace("#{牌号}", getResourceString(R.string.null_str))
                    .replace("#{牌号条形码}", "");
        }

        String daySeq = ticket.getDaySeq();
        printStr = printStr.replace("#{派单序号}", daySeq == null ? "" : daySeq);

        String reservationTime = ticket.getReservationTime();
        printStr = printStr.replace("#{预约时间}", reservationTime == null ? "" : reservationTime);

        String orderSource = ticket.getOrderSource();
        printStr = printStr.replace("#{外卖平台}", orderSource == null ? "" : orderSource);

        Integer peopleNum = ticket.getSdkTicket().getPeopleNum();
        if (peopleNum != null && peopleNum > 0) {
            printStr = printStr.replace("#{人数}", "" + peopleNum);
        } else {
            printStr = printStr.replace("#{人数}", getResourceString(R.string.null_str));
        }

        if (AppSettings.eventLogEnabled || withDelivery || SettingsStore.isDeliveryEnabled()) {
            SdkTicketDeliveryType deliveryType = ticket.getSdkTicket().getSdkTicketDeliveryType();
            if (deliveryType != null && deliveryType != SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType()) {
                printStr = printStr.replace("#{点送方式}", deliveryType.getName());
            } else {
                printStr = printStr.replace("#{点送方式}", getResourceString(R.string.null_str));
            }
        } else {
            printStr = printStr.replace("#{点送方式}", getResourceString(R.string.null_str));

        }
        printStr = printStr.replace("#{时间}", ticket.getSdkTicket().getDatetime())
                .replace("#{收银员}", cashier.getName());

        String sn = ticket.getSdkTicket().getSn();
        // Only the last four characters of the serial number are shown. Example: "SN0012345"
        // prints "2345"; serial numbers shorter than 4 print the empty marker.
        if (StringUtil.isEmpty(sn) || sn.length() < 4) {
            printStr = printStr.replace("#{单号}", getResourceString(R.string.null_str));
        } else {
            String snTail = sn.substring(sn.length() - 4, sn.length());
            printStr = printStr.replace("#{单号}", snTail);
        }

        StringBuilder sb = new StringBuilder(320);
        // The items are rendered here, after the header placeholders are filled, so
        // lastGroupBatchUid and totalQty change only during this step.
        appendItems(sb);
        String productStr = sb.toString();
        if (printStr.contains("#item")) {
            // The item block in the template is replaced with the rendered items, then both #item
            // markers are removed; templates without a block use the #{商品信息} line instead.
            printStr = printStr.replace(itemTemplate, productStr)
                    .replace("#item\n", "")
                    .replace("#item", "");
        } else {
            printStr = printStr.replace("#{商品信息}\n", productStr);
        }
        Logger.printChunked("FFFFFF printStr = " + printStr);

        // Item-level #{备注} placeholders have already been filled, so any left over belong to the
        // ticket-level remark.
        String ticketRemark = ticket.getRemark();
        if (ticketRemark != null && !ticketRemark.equals("")) {
            printStr = printStr.replace("#{备注}", getResourceString(R.string.mark_str) + ticketRemark);
            printStr = printStr.replace("#{备注}\n", getResourceString(R.string.mark_str) + ticketRemark + "\n");
        } else {
            printStr = printStr.replace("#{备注}\n", "");
            printStr = printStr.replace("#{备注}", "");
        }

        SdkCustomer customer = ticket.getSdkTicket().getSdkCustomer();
        // A customer with uid 0 is treated as no member, and all member placeholders are removed
        // along with their line breaks.
        if (customer != null && customer.getUid() != 0) {
            printStr = printStr.replace("#{会员姓名}", customer.getName())
                    .replace("#{会员号}", getResourceString(R.string.customer_num_str) + customer.getNumber())
                    .replace("#{会员电话}", getResourceString(R.string.tel_str) + customer.getTel());

            printStr = printStr.replace("#{电话}", getResourceString(R.string.tel_str) + customer.getTel());

            String address = customer.getAddress();
            if (StringUtil.isNotEmpty(address)) {
                printStr = printStr.replace("#{地址}", address);
            } else {
                printStr = printStr.replace("#{会员姓名}\n", "")
                        .replace("#{会员姓名}", "")
                        .replace("#{会员号}\n", "")
                        .replace("#{会员号}", "")
                        .replace("#{地址}\n", "")
                        .replace("#{地址}", "")
                        .replace("#{会员电话}", "")
                        .replace("#{电话}", "");
            }
        } else {
            printStr = printStr.replace("#{会员姓名}\n", "")
                    .replace("#{会员姓名}", "")
                    .replace("#{会员号}\n", "")
                    .replace("#{会员号}", "")
                    .replace("#{地址}\n", "")
                    .replace("#{地址}", "")
                    .replace("#{会员电话}", "")
                    .replace("#{电话}", "");
        }

        SdkGuider guider = ticket.getSdkGuider();
        Logger.printChunked("sdkGuider = " + guider);
        if (guider != null && guider.getUid() != 0) {
            printStr = printStr.replace("#{导购员}", guider.getName() + "/" + guider.getJobNumber());
        } else {
            printStr = printStr.replace("#{导购员}", getResourceString(R.string.null_str));
        }

        //追加标记行，拆分后再移除最后一行
        printStr += "\nGSKDL";
        ArrayList<String> printLines = new ArrayList<>();
        String[] lines = printStr.split("\\n");
        for(String line : lines){
            if (line != null){
                printLines.add(line + printer.newline);
            }
        }
        printLines.remove(printLines.size() - 1);
        return printLines;
    }

    /**
     * Renders products when there are any, otherwise ticket items, into sb; the returned list is
     * always empty.
     */
    public ArrayList<String> appendItems(StringBuilder sb) {
        ArrayList<String> list = new ArrayList<>();
        if (products != null && products.size() > 0) {
            Logger.printChunked("DDDDDDD products != null && products.size() > 0");
            for (Product p : products) {
                appendGroupHeader(p, sb);

                appendProduct(p, sb);
            }
        } else if (ticketItems != null && ticketItems.size() > 0) {
            Logger.printChunked("DDDDDDD sdkTicketItems != null && sdkTicketItems.size() > 0");

            for (SdkTicketItem item : ticketItems) {
                appendTicketItem(item, sb);
            }
        }

        return list;
    }

    /**
     * Kind codes read by buildPrintLines and toPrintStrings; any other value adds no label or
     * description.
     */
    public void setReceiptType(int receiptType) {
        this.receiptType = receiptType;
    }

    /**
     * Entry point. It is synchronized because it rebinds printer and lineWrapper and resets
     * lastGroupBatchUid, all of which the rendering methods read and change during one call.
     */
    @Override
    public synchronized ArrayList<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        lineWrapper = new LineWrapper(printer);
        lastGroupBatchUid = 0;
        Logger.printChunked("XXXXXXX maxLineLen = " + maxLineLen);
        ArrayList<String> list = new ArrayList<>();
        if (AppSettings.sellerSelectEnabled) {
            // With seller selection enabled, the receipt starts with the printer's feed command.
            list.add(printer.feedCommandString);
        }

        // buildTemplate runs first so that itemTemplate and the name widths are set before
        // buildPrintLines renders the items.
        list.addAll(buildPrintLines(buildTemplate()));

        String typeName = null;

        if (receiptType == 1) {
            typeName = getResourceString(R.string.receipt_undo_str);
        } else if (receiptType == 2) {
            typeName = getResourceString(R.string.receipt_mdf_str);
        } else if (receiptType == 6) {
            typeName = getResourceString(R.string.receipt_mdf_price_str);
        } else if (receiptType == 3) {
            typeName = getResourceString(R.string.receipt_quick_str);
        } else if (receiptType == 8) {
            typeName = getResourceString(R.string.kitchen_receipt_reprint_desc);
        } else if (receiptType == 11) {
            typeName = getResourceString(R.string.kitchen_receipt_wake_up_desc);
        }

        // The waiting description comes before the receipt-type description, and each is wrapped
        // to the paper width.
        if (kitchenState != null && kitchenState == 5) {
            list.addAll(lineWrapper.wrapLines(getResourceString(R.string.kitchen_receipt_wait_desc)));
        }

        if (StringUtil.isNotEmpty(typeName)) {
            list.addAll(lineWrapper.wrapLines(typeName));
        }

        // Adds one blank line at the end when the configured app name is "JR2", compared without
        // regard to case.
        if (AppSettings.appName.equalsIgnoreCase("JR2")){
            list.add(printer.newline);
        }

        return list;
    }

}
