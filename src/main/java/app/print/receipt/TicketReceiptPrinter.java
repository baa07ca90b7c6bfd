/*
 * Builds the print lines for a kitchen slip from one ticket. The constructor takes either products
 * or ticket items and merges duplicates by summing their quantities; toPrintStrings then turns
 * them into a list of printer strings. toPrintStrings binds the printer and a LineWrapper,
 * prepareTemplate picks a template for the line width and extracts the per-item row, and
 * fillPlaceholders fills the ticket-level fields. Each merged item then gets its own full copy of
 * the template, with its row inserted by appendReceiptLines, and the printer's cut command
 * separates the copies, with none after the last. receiptType and dineStatus must be set
 * beforehand; they add status text to the device name and to the footer lines.
 */
package app.print.receipt;

import android.text.TextUtils;

import app.data.dao.PromotionComboGroupDao;
import app.log.Logger;
import app.print.wholesale.BasePrinter;
import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.BarcodeUtils;
import app.util.DeviceUtil;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;
import app.cart.SettingsStore;
import app.checkout.sale.SellingManager;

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

/**
 * Holds one ticket's items plus the layout state that toPrintStrings sets up and the append
 * helpers read: widths, the item row template and group tracking. printer and maxLineLen are
 * inherited fields.
 */
public class TicketReceiptPrinter extends ReceiptPrinterBase {

    private Ticket ticket;
    /**
     * Merged product list. When it is non-empty, toPrintStrings prints it and ignores ticketItems.
     */
    private List<Product> products;
    /**
     * Merged ticket items. Only the second constructor sets them, and they print only when
     * products is empty.
     */
    private List<SdkTicketItem> ticketItems;
    /**
     * When true, the delivery-type placeholder is filled from the ticket even if both settings
     * checks are off.
     */
    private boolean deliveryFlag;
    /**
     * Values 0 to 3 select a built-in kitchen label, 0 meaning all. Any other value is matched
     * against the uid of each configured local printer.
     */
    private long targetPrinterUid;
    /**
     * Value 5 adds a waiting label to the device name and also as a footer line. Null adds
     * nothing.
     */
    private Integer dineStatus;
    /**
     * Ticket Type
     * 1 退菜 cancel
     * 2 修改 update
     * 3 快销 fast food
     * 6 改价 update price
     * 8 重打 reprint
     * 9 添加出品 add
     * 11 wake up
     */
    private int receiptType = 0;

    /**
     * Batch uid of the package whose header appendGroupHeader last wrote, or 0 when no group is
     * open.
     */
    private long lastGroupBatchUid = 0;

    /**
     * Row template for one item, set by prepareTemplate. appendItemLine fills it, and
     * appendReceiptLines searches the template for this exact text to swap in the filled row.
     */
    private String itemTemplate = null;

    /**
     * Spaces that follow the product-name placeholder in the row, or a fixed count per width. A
     * name may spill into this gap before it has to wrap.
     */
    private int nameIndent = 0;

    /**
     * Display columns reserved for the product name. prepareTemplate sets 12, 13 or 15 for 32, 42
     * or 48 columns and leaves it unchanged for any other width.
     */
    private int nameWidth = 13;

    /**
     * Column width for every money value: price, subtotal, discounted price, tax, discount and
     * price after tax.
     */
    private int priceWidth = 6;

    /**
     * Column width for the quantity.
     */
    private int quantityWidth = 5;

    /**
     * Raw template text last chosen by prepareTemplate, before font markers are replaced.
     */
    private String template;

    /**
     * Created anew on each toPrintStrings call for the current printer; it must exist before any
     * helper that wraps text runs.
     */
    private LineWrapper lineWrapper;

    /**
     * Products are merged here, so identical lines print once with a summed quantity.
     */
    public TicketReceiptPrinter(Ticket ticket, List<Product> products, long targetPrinterUid) {
        this.ticket = ticket;
        this.products = mergeProducts(products);
        this.targetPrinterUid = targetPrinterUid;
    }

    /**
     * Ticket-item variant; deliveryFlag forces the delivery-type lookup in fillPlaceholders.
     */
    public TicketReceiptPrinter(Ticket ticket, List<SdkTicketItem> ticketItems, long targetPrinterUid, boolean deliveryFlag) {
        this.ticket = ticket;
        this.ticketItems = mergeTicketItems(ticketItems);
        this.targetPrinterUid = targetPrinterUid;
        this.deliveryFlag = deliveryFlag;
    }

    /**
     * Folds items that are equal under SdkTicketItem.equals into the first one seen, adding their
     * quantities to that entry. Entries are the objects returned by clone(), and the order follows
     * first appearance. Example: items X(2), Y(1), X(3) give X(5), Y(1).
     */
    private ArrayList<SdkTicketItem> mergeTicketItems(List<SdkTicketItem> ticketItems) {
        ArrayList<SdkTicketItem> mergedTicketItems = new ArrayList<>();
        for (SdkTicketItem ticketItem : ticketItems) {
            if (!mergedTicketItems.contains(ticketItem)) {
                try {
                    mergedTicketItems.add((SdkTicketItem) ticketItem.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            } else {
                int index = mergedTicketItems.indexOf(ticketItem);
                SdkTicketItem mergedItem = mergedTicketItems.get(index);
                mergedItem.setQuantity(mergedItem.getQuantity().add(ticketItem.getQuantity()));
            }
        }

        return mergedTicketItems;
    }

    /**
     * Same folding as mergeTicketItems, but matches with isAllSameProduct through a linear scan of
     * the merged list. The first match takes the added quantity, and products with no match are
     * stored as their deepCopy() result. Example: A(1), B(1), A2(2) where A2 matches A give A(3),
     * B(1).
     */
    private ArrayList<Product> mergeProducts(List<Product> products) {
        ArrayList<Product> mergedProducts = new ArrayList<>();

        for (Product product : products) {
            // bigger is set once the product has been folded into an existing entry, so no new
            // entry is added for it.
            boolean bigger = false;

            for (Product mpProduct : mergedProducts) {
                if (mpProduct.isAllSameProduct(product)) {
                    BigDecimal mpQty = mpProduct.getQty();
                    mpQty = mpQty.add(product.getQty());
                    mpProduct.setQty(mpQty);

                    bigger = true;
                    break;
                }
            }

            if (!bigger) {
                mergedProducts.add(product.deepCopy());
            }
        }

        return mergedProducts;
    }

    /**
     * Fills the item row template with the given strings and appends the result to sb. The product
     * name is laid out by display width: names that fit are padded to nameWidth, slightly wider
     * names use up the spaces after the placeholder, and wider names wrap across extra lines. A
     * combo header line, when given, is written first.
     */
    private void appendItemLine(StringBuilder sb,
                                String price,
                                String amount,
                                String quantity,
                                String productName,
                                String barcode,
                                String discountedPrice,
                                String remarks,
                                String guiderName,
                                String taxFee,
                                String discount,
                                String priceNoTax,
                                String unitName,
                                String comboStr) {
        if (comboStr != null) {
            sb.append(comboStr);
        }
        // Money and quantity values go into fixed-width columns; remarks, barcode and unit name
        // are inserted as they are.
        String itemText = itemTemplate.replace("#{备注-换行}", remarks);
        itemText = itemText.replace("#{备注}", remarks);
        itemText = itemText.replace("#{条码}", barcode);
        itemText = itemText.replace("#{单价}", StringUtil.formatColumn(' ', priceWidth, price, printer));
        itemText = itemText.replace("#{数量}", StringUtil.formatColumn(' ', quantityWidth, quantity, printer));
        itemText = itemText.replace("#{小计}", StringUtil.formatColumn(' ', priceWidth, amount, printer));
        itemText = itemText.replace("#{折后价}", StringUtil.formatColumn(' ', priceWidth, discountedPrice, printer));
        // A null guider name prints the null_str resource instead.
        itemText = itemText.replace("#{导购员}", guiderName == null ? getResourceString(R.string.null_str) : guiderName);
        itemText = itemText.replace("#{单位}", unitName);
        itemText = itemText.replace("#{税费}", StringUtil.formatColumn(' ', priceWidth, taxFee, printer));
        itemText = itemText.replace("#{折扣}", StringUtil.formatColumn(' ', priceWidth, discount, printer));
        itemText = itemText.replace("#{税后单价}", StringUtil.formatColumn(' ', priceWidth, priceNoTax, printer));

        // Measured with StringUtil.displayWidth for this printer rather than String.length; the
        // result is compared against nameWidth and nameIndent below.
        int productNameLen = StringUtil.displayWidth(productName, printer);

        // Detects a template where the name is directly followed by a newline; only the short-name
        // branch uses this.
        boolean isProductNameForceBreak = itemText.contains("#{商品名称}\n");

        if (productNameLen > nameWidth) {
            // The name is wider than its column plus the trailing gap, so it wraps. Example with
            // nameWidth 13 and nameIndent 5: a name of width 20 exceeds 18 and is split into
            // chunks of 12 columns.
            if (productNameLen > nameIndent + nameWidth) {
                // Each template line is handled separately, so only the line with the name
                // placeholder is wrapped. Every other line is copied with the printer's line
                // separator.
                String[] parts = itemText.split("\n");
                for (String part : parts) {
                    if (part.contains("#{商品名称}")) {
                        StringBuilder spaceBuf = new StringBuilder();
                        // The text left of the placeholder sets the indent for continuation lines.
                        // Font markers are stripped first so that they do not add to its width.
                        String prefix = part.substring(0, part.indexOf("#{商品名称}"));
                        if (prefix.contains(printer.percentFontStart)) {
                            prefix = prefix.replace(printer.percentFontStart, "");
                        }
                        if (prefix.contains(printer.bracketFontStart)) {
                            prefix = prefix.replace(printer.bracketFontStart, "");
                        }
                        if (prefix.contains(printer.fontEnd)) {
                            prefix = prefix.replace(printer.fontEnd, "");
                        }

                        int shouldIndent = StringUtil.indentWidth(prefix, false, printer);
                        for (int i = 0; i < shouldIndent; i++) {
                            spaceBuf.append(' ');
                        }

                        // Chunks are one column narrower than nameWidth, and each is padded to
                        // that width.
                        List<String> proNameList = lineWrapper.wrapToList(productName, nameWidth - 1);
                        for (int i = 0; i < proNameList.size(); i++) {
                            if (i == 0) {
                                part = part.replace("#{商品名称}", StringUtil.padRight(' ', nameWidth - 1, proNameList.get(i), printer));
                                sb.append(part).append(printer.lineSeparator);
                                // Every template line is already in sb, so the final append of
                                // itemText adds nothing.
                                itemText = "";
                            } else {
                                // Continuation lines reuse the font marker of their template line
                                // so the wrapped name keeps its size; the percent marker is
                                // checked before the bracket marker.
                                if (StringUtil.isNotEmpty(printer.percentFontStart) && part.contains(printer.percentFontStart)) {
                                    String proName = (printer.percentFontStart) + proNameList.get(i) + printer.fontEnd;
                                    sb.append(spaceBuf.toString()).append(StringUtil.padRight(' ', nameWidth - 1, proName, printer)).append(printer.lineSeparator);
                                } else if (StringUtil.isNotEmpty(printer.bracketFontStart) && part.contains(printer.bracketFontStart)) {
                                    String proName = printer.bracketFontStart + proNameList.get(i) + printer.fontEnd;
                                    sb.append(spaceBuf.toString()).append(StringUtil.padRight(' ', nameWidth - 1, proName, printer)).append(printer.lineSeparator);
                                } else {
                                    sb.append(spaceBuf.toString()).append(StringUtil.padRight(' ', nameWidth - 1, proNameList.get(i), printer)).append(printer.lineSeparator);
                                }
                            }
                        }
                    } else {
                        sb.append(part).append(printer.lineSeparator);
                    }
                }
            } else {
                // The name overflows nameWidth by delta but still fits in the gap. The placeholder
                // plus delta of its following spaces is replaced by the bare name, so the columns
                // after it keep their place. Example: nameWidth 13 and a name of width 15 give
                // delta 2, which removes two of the spaces.
                int delta = productNameLen - nameWidth;
                StringBuffer spaceBuf = new StringBuffer(16);
                for (int i = 0; i < delta; i++) {
                    spaceBuf.append(' ');
                }
                Logger.printChunked("PPPPPP spaceBuf = " + spaceBuf);
                itemText = itemText.replace("#{商品名称}" + spaceBuf, productName);
            }
        } else {
            // Short name: padded to exactly nameWidth. When the template has a newline right after
            // the placeholder, that newline is replaced as well, so the following text stays on
            // the same line.
            String placeHolder = isProductNameForceBreak ? "#{商品名称}\n" : "#{商品名称}";
            itemText = itemText.replace(placeHolder, StringUtil.padRight(' ', nameWidth, productName, printer));
        }

        sb.append(itemText);
    }

    /**
     * Returns a header line for a promotion-combo product, or null when the product has no
     * PROMOTION_COMBO discount or no combo group is found. The group is matched by promotion rule
     * uid. The amount is summed over every product on this ticket with the same promotion uid, so
     * each member prints the same total. Example: members of amount 10 and 15 both print 25.
     */
    private String buildComboLine(Product product) {
        Logger.printChunked("XXXX printProduct.getDiscountTypes() = " + product.getDiscountTypes());
        if (product.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO)) {
            Logger.printChunked("XXXX printProduct.getPromotionUid() = " + product.getPromotionUid());
            long promotionUid = product.getPromotionUid();
            SdkPromotionComboGroup comboGroup = null;
            for (SdkPromotionComboGroup group : RamState.sessionData.comboGroups) {
                if (group.getSdkPromotionRule().getUid() == promotionUid) {
                    comboGroup = group;
                    break;
                }
            }

            // 内存中没有则从数据库查询
            if (comboGroup == null) {
                ArrayList<SdkPromotionComboGroup> groups = PromotionComboGroupDao.getInstance()
                        .query("promotionRuleUid=?", new String[]{"" + promotionUid});
                if (ListUtils.isNotEmpty(groups)) {
                    comboGroup = groups.get(0);
                }
            }

            if (comboGroup == null) {
                return null;
            }

            BigDecimal comboAmount = BigDecimal.ZERO;
            for (Product comboProduct : products) {
                if (comboProduct.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO)
                        && comboProduct.getPromotionUid() == promotionUid) {
                    comboAmount = comboAmount.add(comboProduct.getAmount());
                }
            }

            return "[ " + ManagerApp.getInstance().getString(R.string.combo) + comboGroup.getComboName() + "("
                    + AppConstants.currencySymbol + NumberUtils.formatAmount(comboAmount) + ") ]" + printer.lineSeparator;
        }

        return null;
    }

    /**
     * Walks from product to base unit to sync unit and returns the sync unit's name. If any link
     * is null it falls back to the cnt_fen resource string.
     */
    private String getUnitName(SdkProduct product) {
        if (product != null) {
            SdkProductUnit productUnit = product.getBaseUnit();
            if (productUnit != null) {
                SyncProductUnit syncProductUnit = productUnit.getSyncProductUnit();
                if (syncProductUnit != null) {
                    return syncProductUnit.getName();
                }
            }
        }

        return getResourceString(R.string.cnt_fen);
    }

    /**
     * 预处理模板
     *
     * @return 替换标记后的字符串
     */
    private String prepareTemplate() {
        Logger.printChunked("DDDDDD maxLineLen:" + maxLineLen);
        // The 32-column template is used only when maxLineLen is exactly 32; every other width
        // uses kitchenTemplate80.
        template = new String(maxLineLen == 32 ? AppSettings.kitchenTemplate : AppSettings.kitchenTemplate80);

        // nameIndent is recomputed on every call.
        nameIndent = 0;
        if (template.contains("#item")) {
            // 7 is the length of the name placeholder, so endPos starts just after it, and the
            // loop counts the spaces that follow. Example: a placeholder followed by five spaces
            // gives nameIndent 5.
            int endPos = template.indexOf("#{商品名称}") + 7;
            int length = template.length();
            while (endPos < length && template.charAt(endPos) == ' ') {
                nameIndent++;
                endPos++;
            }

            // Widths other than 32, 42 or 48 keep the previous nameWidth.
            if (maxLineLen == 32) {
                nameWidth = 12;
            } else if (maxLineLen == 42) {
                nameWidth = 13;
            } else if (maxLineLen == 48) {
                nameWidth = 15;
            }
        } else {
            // With no item block, a fixed indent per width is used instead.
            if (maxLineLen == 32) {
                nameWidth = 12;
                nameIndent = 2;
            } else if (maxLineLen == 42) {
                nameWidth = 13;
                nameIndent = 5;
            } else if (maxLineLen == 48) {
                nameWidth = 15;
                nameIndent = 7;
            }
        }

        // 替换模板中的字体
        String printStr = template
                .replace("[[", printer.bracketFontStart)
                .replace("]]", printer.fontEnd)
                .replace("[%", printer.percentFontStart)
                .replace("%]", printer.fontEnd);
        Logger.printChunked("FFFFFF printStr = " + printStr);
        // Carriage returns are removed so the text splits cleanly on newline and itemTemplate, cut
        // from this text, contains none.
        printStr = printStr.replace("\r", "");

        // 解析出模板行字符串
        if (printStr.contains("#item")) {
            // Two markers delimit the item row. The row runs from six characters after the first
            // marker, which skips the marker and the character after it, up to the last marker. A
            // single marker falls back to a default row for the width.
            int curPos = printStr.indexOf("#item");
            int lastPos = printStr.lastIndexOf("#item");
            if (curPos < lastPos) {
                itemTemplate = printStr.substring(curPos + 6, lastPos);
            } else {
                // Default item templates by width. Widths over 48 use the 48-column row.
                if (maxLineLen <= 32) {
                    itemTemplate = "#{商品名称}  #{单价}#{数量}#{小计}\n";
                } else if (maxLineLen <= 42) {
                    itemTemplate = "#{商品名称}     #{单价}     #{数量}    #{小计}\n";
                } else {
                    itemTemplate = "#{商品名称}       #{单价}       #{数量}      #{小计}\n";
                }
            }
        } else {
            // Templates with no item block get the default row too; appendReceiptLines then places
            // the item text at the #{商品信息} line.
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
     *
     * @param printStrings 放置结果的容器
     * @param printStr 要打印的字符串
     * @param itemStr 商品行放置的字符串，商品行有多个
     * @param needAutoCut 是否需要分割纸
     */
    private void appendReceiptLines(ArrayList<String> printStrings, String printStr, String itemStr, boolean needAutoCut) {
        printStr = new String(printStr);
        // With an item block, the extracted row text is replaced by this item's filled row, and
        // then the markers are removed with or without their newline.
        if (printStr.contains("#item")) {
            printStr = printStr.replace(itemTemplate, itemStr);
            printStr = printStr.replace("#item\n", "");
            printStr = printStr.replace("#item", "");
        } else {
            // The product-info line is replaced together with its newline. Rows built from the
            // default templates end in a newline of their own.
            printStr = printStr.replace("#{商品信息}\n", itemStr);
        }

        String remark = ticket.getRemark();
        // A non-empty ticket remark is prefixed with the mark_str resource; otherwise the
        // placeholder is removed along with its line break.
        if (remark != null && !remark.equals("")) {
            printStr = printStr.replace("#{备注}", getResourceString(R.string.mark_str) + remark);
            printStr = printStr.replace("#{备注}\n", getResourceString(R.string.mark_str) + remark + "\n");
        } else {
            printStr = printStr.replace("#{备注}\n", "");
            printStr = printStr.replace("#{备注}", "");
        }

        SdkGuider sdkGuider = ticket.getSdkGuider();
        Logger.printChunked("sdkGuider = " + sdkGuider);
        // A guider with uid 0 counts as no guider.
        if (sdkGuider != null && sdkGuider.getUid() != 0) {
            printStr = printStr.replace("#{导购员}", sdkGuider.getName() + "/" + sdkGuider.getJobNumber());
        } else {
            printStr = printStr.replace("#{导购员}", getResourceString(R.string.null_str));
        }

        // String.split drops trailing empty strings, so this extra final line keeps any blank
        // lines at the end of the template. The element it creates is removed again right after
        // the loop.
        printStr = printStr + "\nGSKDL";

        String[] parts = printStr.split("\\n");
        for (String part : parts) {
            if (part != null) {
                printStrings.add(part + printer.lineSeparator);
            }
        }

        // Removes that extra element, which is the last one added.
        printStrings.remove(printStrings.size() - 1);

        // 添加状态
        String desc = null;
        // receiptType 9 adds no footer text here, only a status in the device name.
        if (receiptType == 1) {
            desc = getResourceString(R.string.receipt_undo_str);
        } else if (receiptType == 2) {
            desc = getResourceString(R.string.receipt_mdf_str);
        } else if (receiptType == 6) {
            desc = getResourceString(R.string.receipt_mdf_price_str);
        } else if (receiptType == 3) {
            desc = getResourceString(R.string.receipt_quick_str);
        } else if (receiptType == 8) {
            desc = getResourceString(R.string.kitchen_receipt_reprint_desc);
        } else if (receiptType == 11) {
            desc = getResourceString(R.string.kitchen_receipt_wake_up_desc);
        }

        // The waiting line comes before the receipt-type line.
        if (dineStatus != null && dineStatus == 5) {
            printStrings.addAll(lineWrapper.toLineList(getResourceString(R.string.kitchen_receipt_wait_desc)));
        }
        if (StringUtil.isNotEmpty(desc)) {
            printStrings.addAll(lineWrapper.toLineList(desc));
        }

        // 走纸
        if (printer instanceof BasePrinter) {
            // Extra blank lines are added only for BasePrinter instances, as many as getFeedLines
            // returns.
            int lineFeedCnt = ((BasePrinter) printer).getFeedLines();
            for (int i = 0; i < lineFeedCnt; i++) {
                printStrings.add(printer.lineSeparator);
            }
        }

        // 需要分割
        if (needAutoCut) {
            // toPrintStrings passes false for the last item, so the final slip gets no cut command
            // from here.
            printStrings.add(printer.cutCommand);
        }
    }

    /**
     * Builds the row strings for one merged product and passes them to appendItemLine, along with
     * the combo header from buildComboLine.
     */
    private void appendProductLine(Product index, StringBuilder itemBuf) {
        SdkProduct sdkProduct = index.getSdkProduct();
        BigDecimal quantity = index.getQty();
        BigDecimal amount = index.getAmount();

        // 多行，可以在备注前面换行，或者用逗号分开
        String noteSperator = null;

        // 只有包含多行且多行也好，逗号分隔也好才进行判断，否则都是单行
        if (itemTemplate.contains("#{备注-换行}")) {
            // The line-break remarks placeholder puts remark parts on separate lines, and the
            // plain placeholder joins them with commas. With neither, noteSperator stays null and
            // only the attribute summary is printed.
            noteSperator = printer.lineSeparator;
        } else if (itemTemplate.contains("#{备注}")) {
            noteSperator = ",";
        }

        String remarks = SellingManager.getAttrSummary(index.getSdkProduct());
        String orderSource = ticket.getOrderSource();
        // The attribute summary is dropped when the order source is set and differs from the
        // order_source_ziying resource string.
        if (orderSource != null && !orderSource.equals(getResourceString(R.string.order_source_ziying))) {
            remarks = "";
        }

        // Remark parts join in a fixed order: attribute summary, product remarks, then tags.
        // Example with commas: summary Spicy, remark No onion and tag Large give Spicy,No
        // onion,Large.
        if (noteSperator != null && ((index.getRemarks() != null && !index.getRemarks().equals("")) || (index.getTags() != null && index.getTags().size() > 0))) {
            StringBuffer tagsBuffer = RamState.joinAttributeNamesWith(index.getTags(), true, noteSperator);
            String property = index.getRemarks();
            if (property != null && !property.equals("")) {
                if (remarks.equals("")) {
                    remarks = property;
                } else {
                    remarks = remarks + noteSperator + property;
                }
            }

            if (tagsBuffer.length() > 0) {
                if (remarks.length() > 0) {
                    remarks = remarks + noteSperator + tagsBuffer;
                } else {
                    remarks = tagsBuffer.toString();
                }
            }
        }

        // Comma-joined remarks are wrapped to the full line width here; line-break remarks are
        // left as they are.
        if (!itemTemplate.contains("#{备注-换行}")) {
            remarks = lineWrapper.wrapString(remarks, maxLineLen);
        }

        // The price column shows this sell price as it stands; only priceNoTax can differ from it.
        BigDecimal unitPrice = index.getSdkProduct().getSellPrice();

        String price = NumberUtils.formatAmount(unitPrice);// 单价
        String amountStr = NumberUtils.formatAmount(amount);// 小计
        String quantityStr = NumberUtils.formatDefault(quantity);// 数量
        String name = SellingManager.getProductNameWithAttr(sdkProduct);// 产品名称
        String barcode = index.getSdkProduct().getBarcode();// 条码
        BigDecimal taxFee = index.getTaxFee();// 税费
        String taxFeeStr = NumberUtils.formatAmount(taxFee);

        // With ticketBarcodeEnabled, a positive quantity and a non-zero tax, the per-unit tax,
        // rounded half up to three decimals, is subtracted. Example: price 10, tax 1.5 and
        // quantity 2 give 0.750 per unit and 9.250.
        if (AppSettings.ticketBarcodeEnabled) {
            if (quantity.compareTo(BigDecimal.ZERO) > 0 && taxFee != null && taxFee.compareTo(BigDecimal.ZERO) != 0) {
                BigDecimal taxFeePerUnit = taxFee.divide(index.getQty(), 3, BigDecimal.ROUND_HALF_UP);
                unitPrice = unitPrice.subtract(taxFeePerUnit);
            }
        }

        // Discounted unit price is amount divided by quantity. Example: amount 18 and quantity 2
        // give 9.
        String discountedPrice = NumberUtils.formatAmount(NumberUtils.divideNineDigits(amount, quantity));// 折后单价
        List<SdkGuider> guiders = index.getSdkGuiders();
        String guiderName = null;// 导购员
        // Guider names are joined with commas and the trailing comma is deleted. With no guiders
        // the name stays null, and appendItemLine prints null_str.
        if (ListUtils.isNotEmpty(guiders)) {
            StringBuilder guiderBuf = new StringBuilder(32);
            for (SdkGuider guider : guiders) {
                guiderBuf.append(guider.getName());
                guiderBuf.append(",");
            }
            guiderBuf.deleteCharAt(guiderBuf.length() - 1);

            guiderName = guiderBuf.toString();
        }

        String discount = NumberUtils.formatDefault(DeviceUtil.nullToZero(index.getPromotionDiscount()));// 折扣
        String unitName = getUnitName(index.getSdkProduct());// 单位
        String priceNoTax = NumberUtils.formatAmount(unitPrice);// 税后单价

        String comboStr = buildComboLine(index);

        appendItemLine(itemBuf, price, amountStr, quantityStr, name, barcode, discountedPrice, remarks, guiderName, taxFeeStr, discount, priceNoTax, unitName, comboStr);
    }

    /**
     * Ticket-item counterpart of appendProductLine, with the same remark joining, tax deduction
     * and guider list. Here attributes come from the item's product attributes, the discounted
     * price uses divideScaled, and no combo line is passed.
     */
    private void appendTicketItemLine(SdkTicketItem index, StringBuilder itemBuf) {
        BigDecimal quantity = index.getQuantity();
        BigDecimal amount = index.getTotalAmount();
        BigDecimal unitPrice = index.getSellPrice();
        unitPrice.multiply(quantity);

        // price shows the item's sell price; the tax deduction below affects only the
        // price-after-tax value.
        String price = NumberUtils.formatAmount(unitPrice);
        String discountPrice = NumberUtils.formatAmount(NumberUtils.divideScaled(amount, quantity));
        String quantityStr = NumberUtils.formatDefault(quantity);
        String productName = SellingManager.getProductNameWithAttr(index.getSdkProduct());
        String barcode = index.getSdkProduct().getBarcode();// 条码
        BigDecimal taxFee = index.getTaxFee();// 税费
        String taxFeeStr = NumberUtils.formatAmount(taxFee);

        if (AppSettings.ticketBarcodeEnabled) {
            if (quantity.compareTo(BigDecimal.ZERO) > 0 && taxFee != null && taxFee.compareTo(BigDecimal.ZERO) != 0) {
                BigDecimal taxFeePerUnit = taxFee.divide(quantity, 3, BigDecimal.ROUND_HALF_UP);
                unitPrice = unitPrice.subtract(taxFeePerUnit);
            }
        }

        String label = null;
        if (itemTemplate.contains("#{备注-换行}")) {
            label = printer.lineSeparator;
        } else if (itemTemplate.contains("#{备注}")) {
            label = ",";
        }

        String remarks = SellingManager.getAttrSummary(index.getSdkProduct());
        String orderSource = ticket.getOrderSource();
        if (orderSource != null && !orderSource.equals(getResourceString(R.string.order_source_ziying))) {
            remarks = "";
        }

        // Same order as for products: summary, remarks, then the attributes joined by
        // RamState.joinProductAttributes.
        if (label != null
                && ((index.getRemarks() != null && !index.getRemarks().equals(""))
                || (index.getSdkProductAttributes() != null && index.getSdkProductAttributes().size() > 0))) {
            StringBuffer tagsBuffer = RamState.joinProductAttributes(index.getSdkProductAttributes());
            String property = index.getRemarks();
            if (property != null && !property.equals("")) {
                if (remarks.equals("")) {
                    remarks = property;
                } else {
                    remarks = remarks + label + property;
                }
            }

            if (tagsBuffer.length() > 0) {
                if (remarks.length() > 0) {
                    remarks = remarks + label + tagsBuffer;
                } else {
                    remarks = tagsBuffer.toString();
                }
            }
        }

        if (!itemTemplate.contains("#{备注-换行}")) {
            remarks = lineWrapper.wrapString(remarks, maxLineLen);
        }

        String amountStr = NumberUtils.formatAmount(amount);
        List<SdkGuider> guiders = index.getSdkGuiders();
        String guiderName = null;
        if (ListUtils.isNotEmpty(guiders)) {
            StringBuilder guiderBuf = new StringBuilder(32);
            for (SdkGuider guider : guiders) {
                guiderBuf.append(guider.getName());
                guiderBuf.append(",");
            }
            guiderBuf.deleteCharAt(guiderBuf.length() - 1);

            guiderName = guiderBuf.toString();
        }

        String discount = NumberUtils.formatDefault(DeviceUtil.nullToZero(index.getDiscount()));
        String unitName = getUnitName(index.getSdkProduct());
        appendItemLine(itemBuf,
                price,
                amountStr,
                quantityStr,
                productName,
                barcode,
                discountPrice,
                remarks,
                guiderName,
                taxFeeStr,
                discount,
                NumberUtils.formatAmount(unitPrice),
                unitName,
                null
        );
    }

    /**
     * Fills the ticket-level placeholders in the prepared template: device name with status, mark
     * or table number and its barcode, sequence, reservation, source, people, delivery type, time,
     * cashier, short ticket number and customer fields. toPrintStrings calls it once, before the
     * item rows are inserted.
     */
    public String fillPlaceholders(String printStr) {
        String markNo;
        String status = null;
        // Status for the device name: types 9, 1, 8 and 11 each have a label, and other receipt
        // types add none.
        if (receiptType == 9) {
            status = getResourceString(R.string.kitchen_receipt_add);
        } else if (receiptType == 1) {
            status = getResourceString(R.string.kitchen_receipt_return);
        } else if (receiptType == 8) {
            status = getResourceString(R.string.kitchen_receipt_reprint);
        } else if (receiptType == 11) {
            status = getResourceString(R.string.kitchen_receipt_wake_up);
        }

        // Example: a reprint while waiting gives the wait label, two spaces, then the reprint
        // label.
        if (dineStatus != null && dineStatus == 5) {
            if (status == null) {
                status = getResourceString(R.string.kitchen_receipt_wait);
            } else {
                status = getResourceString(R.string.kitchen_receipt_wait) + "  " + status;
            }
        }

        if (status == null) {
            status = "";
        }

        // Ids 0 to 3 are built in. Any other uid, negative ones included, is looked up among the
        // local printers, and with no match the device-name placeholder is left in place.
        if (targetPrinterUid < 0 || targetPrinterUid >= 4) {
            List<LocalUserPrinter> printers = RamState.localUserPrinters;
            for (LocalUserPrinter localUserPrinter : printers) {
                if (localUserPrinter.getSyncUserPrinter().getUid() == targetPrinterUid) {
                    markNo = localUserPrinter.getSyncUserPrinter().getName();
                    markNo = markNo + status;
                    printStr = printStr.replace("#{设备名}", markNo);
                    break;
                }
            }
        } else {
            // Example: uid 2 prints the kichen_printer label followed by 2 and the status.
            if (targetPrinterUid == 0) {
                printStr = printStr.replace("#{设备名}", getResourceString(R.string.kichen_all) + status);
            } else {
                printStr = printStr.replace("#{设备名}", getResourceString(R.string.kichen_printer) + targetPrinterUid + status);
            }
        }

        markNo = ticket.getMarkNO();
        // An empty mark number, or 0, counts as none.
        if (markNo != null && !markNo.equals("") && !markNo.equals("0")) {
            printStr = printStr.replace("#{牌号}", markNo);
            // A barcode is printed only when encodeBarcode returns a non-empty result, wrapped in
            // the fixed markers; otherwise its placeholder is removed.
            String barcode = BarcodeUtils.encodeBarcode(markNo);
            if (!TextUtils.isEmpty(barcode)) {
                printStr = printStr.replace("#{牌号条形码}", "####ABCD" + barcode + "DCBA####");
            } else {
                printStr = printStr.replace("#{牌号条形码}", "");
            }
        } else {
            // With no mark number, table names are used when any restaurant areas are loaded: the
            // first table's area name, then each table name with its show name in brackets,
            // comma-separated, with the last comma removed. Example: area Hall, table A1 shown as
            // Window and table B2 give HallA1(Window),B2.
            if (RamState.restaurantAreas.size() > 0) {
                StringBuffer markNoBuffer = new StringBuffer(32);
                List<SdkRestaurantTable> tables = ticket.getSdkRestaurantTables();
                if (ListUtils.isNotEmpty(tables)) {
                    markNoBuffer.append(tables.get(0).getRestaurantAreaName());
                    for (SdkRestaurantTable table : tables) {
                        if (!TextUtils.isEmpty(table.getShowName())) {
                            markNoBuffer.append(table.getName());
                            markNoBuffer.append("(");
                            markNoBuffer.append(table.getShowName());
                            markNoBuffer.append("),");
                        } else {
                            markNoBuffer.append(table.getName());
                            markNoBuffer.append(",");
                        }
                    }

                    markNoBuffer.deleteCharAt(markNoBuffer.length() - 1);

                    printStr = printStr.replace("#{牌号}", markNoBuffer.toString());
                    String barcode = BarcodeUtils.encodeBarcode(markNoBuffer.toString());
                    if (!TextUtils.isEmpty(barcode)) {
                        printStr = printStr.replace("#{牌号条形码}", "####ABCD" + barcode + "DCBA####");
                    } else {
                        printStr = printStr.replace("#{牌号条形码}", "");
                    }
                } else {
                    printStr = printStr.replace("#{牌号}", getResourceString(R.string.null_str));
                    printStr = printStr.replace("#{牌号条形码}", "");
                }
            } else {
                printStr = printStr.replace("#{牌号}", getResourceString(R.string.null_str));
                printStr = printStr.replace("#{牌号条形码}", "");
            }
        }

        printStr = printStr.replace("#{派单序号}", ticket.getDaySeq() == null ? "" : ticket.getDaySeq());
        printStr = printStr.replace("#{预约时间}", ticket.getReservationTime() == null ? "" : ticket.getReservationTime());
        printStr = printStr.replace("#{外卖平台}", ticket.getOrderSource() == null ? "" : ticket.getOrderSource());

        // A people count of zero or less prints null_str.
        Integer peopleNum = ticket.getSdkTicket().getPeopleNum();
        if (peopleNum != null && peopleNum > 0) {
            printStr = printStr.replace("#{人数}", peopleNum + "");
        } else {
            printStr = printStr.replace("#{人数}", getResourceString(R.string.null_str));
        }

        // The delivery type is shown only if one of the three switches is on and the ticket's type
        // is not the NULL enum value.
        if (AppSettings.eventLogEnabled || deliveryFlag || SettingsStore.isDeliveryEnabled()) {
            SdkTicketDeliveryType deliveryType = ticket.getSdkTicket().getSdkTicketDeliveryType();
            if (deliveryType != null && deliveryType != SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType()) {
                printStr = printStr.replace("#{点送方式}", deliveryType.getName());
            } else {
                printStr = printStr.replace("#{点送方式}", getResourceString(R.string.null_str));
            }
        } else {
            printStr = printStr.replace("#{点送方式}", getResourceString(R.string.null_str));
        }

        printStr = printStr.replace("#{时间}", ticket.getSdkTicket().getDatetime());
        printStr = printStr.replace("#{收银员}", ticket.getSdkTicket().getSdkCashier().getName());

        String sn = ticket.getSdkTicket().getSn();
        // Only the last four characters of the serial number are printed. Example: SN123456 gives
        // 3456; shorter or empty serials print null_str.
        if (!StringUtil.isEmpty(sn) && sn.length() >= 4) {
            printStr = printStr.replace("#{单号}", sn.substring(sn.length() - 4, sn.length()));
        } else {
            printStr = printStr.replace("#{单号}", getResourceString(R.string.null_str));
        }

        SdkCustomer sdkCustomer = ticket.getSdkTicket().getSdkCustomer();
        // Customer fields are filled only when the uid is non-zero and the name is set. Otherwise
        // the customer placeholders are removed, and for name, number and address their line
        // breaks are removed too.
        if (sdkCustomer != null && sdkCustomer.getUid() != 0 && sdkCustomer.getName() != null) {
            printStr = printStr.replace("#{会员姓名}", sdkCustomer.getName());
            printStr = printStr.replace("#{会员号}", getResourceString(R.string.customer_num_str) + sdkCustomer.getNumber());
            printStr = printStr.replace("#{会员电话}", getResourceString(R.string.tel_str) + sdkCustomer.getTel());
            printStr = printStr.replace("#{电话}", getResourceString(R.string.tel_str) + sdkCustomer.getTel());
            String address = sdkCustomer.getAddress();
            if (StringUtil.isNotEmpty(address)) {
                printStr = printStr.replace("#{地址}", address);
            } else {
                printStr = printStr.replace("#{地址}", getResourceString(R.string.null_str));
            }
        } else {
            printStr = printStr.replace("#{会员姓名}\n", "").replace("#{会员姓名}", "");
            printStr = printStr.replace("#{会员号}\n", "").replace("#{会员号}", "");
            printStr = printStr.replace("#{地址}\n", "").replace("#{地址}", "");
            printStr = printStr.replace("#{会员电话}", "").replace("#{电话}", "");
        }

        return printStr;
    }

    /**
     * Writes a package header the first time a product from a new group batch appears, tracking
     * this through lastGroupBatchUid. A blank line goes before a new group if another was open,
     * and after a group once a non-group product follows. toPrintStrings resets the field after
     * every product, so each slip of a grouped product gets its own header.
     */
    protected void appendGroupHeader(Product index, StringBuilder itemBuf) {
        Logger.printChunked("XXXX lastGroupBatchUid = " + lastGroupBatchUid);
        if (index.getGroupUid() > 0) {
            if (lastGroupBatchUid != index.getGroupBatchUId()) {
                // 如果存在上一份组合，换行后再打印新的组合
                if (lastGroupBatchUid != 0) {
                    itemBuf.append(lineWrapper.lineBreak());
                }

                lastGroupBatchUid = index.getGroupBatchUId();
                TicketItemPackage tip = index.getTicketItemPackage();
                // The header shows the package name, the price with currency symbol and the
                // quantity in the percent font. With no package, nothing is written, though the
                // batch is still recorded as seen.
                if (tip != null) {
                    BigDecimal qty = tip.getQty();
                    BigDecimal amount = tip.getPrice();
                    String nameStr = tip.getName();
                    String amountStr = AppConstants.currencySymbol + NumberUtils.formatAmount(amount);
                    itemBuf.append(printer.percentFontStart
                            + "* "
                            + nameStr
                            + "("
                            + amountStr
                            + ")"
                            + "   "
                            + "X "
                            + NumberUtils.formatDefault(qty)
                            + printer.fontEnd
                            + printer.lineSeparator
                    );
                }
            }
        } else {
            if (lastGroupBatchUid != 0) {
                itemBuf.append(lineWrapper.lineBreak());
            }

            lastGroupBatchUid = 0;
        }
    }

    /**
     * Call before toPrintStrings; fillPlaceholders and appendReceiptLines read this value.
     */
    public void setDineStatus(Integer dineStatus) {
        this.dineStatus = dineStatus;
    }

    /**
     * Call before toPrintStrings; it selects the status labels described on the field.
     */
    public void setReceiptType(int receiptType) {
        this.receiptType = receiptType;
    }

    /**
     * Returns the full list of printer strings, one complete slip per merged item. The printer and
     * LineWrapper are bound first because every later step reads them. The template is prepared
     * and the ticket fields filled once, then each item's row is built and its slip appended.
     * Synchronized because these steps write instance fields.
     */
    @Override
    public synchronized ArrayList<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        this.lineWrapper = new LineWrapper(printer);

        Logger.printChunked("XXXXXXX maxLineLen = " + maxLineLen);

        // 所有打印的字符串均放到这个容器里统一返回
        ArrayList<String> printStrings = new ArrayList<>(64);

        // prefixCommand opens the list only when sellerSelectEnabled is set.
        if (AppSettings.sellerSelectEnabled) {
            printStrings.add(printer.prefixCommand);
        }

        String templateStr = prepareTemplate();
        templateStr = fillPlaceholders(templateStr);

        // 商品明细字符串
        if (ListUtils.isNotEmpty(products)) {
            Logger.printChunked("DDDDDDD products != null && products.size() > 0");
            // Every slip except the last ends with a cut, since needAutoCut is i < size - 1.
            for (int i = 0; i < products.size(); i++) {
                Product index = products.get(i);
                // 单个产品行字符串
                StringBuilder itemStrBuf = new StringBuilder(320);

                // 添加组合
                appendGroupHeader(index, itemStrBuf);
                // 添加产品行
                appendProductLine(index, itemStrBuf);

                // 将模板字符串、之前的字符串和产品行拼装打印出来
                appendReceiptLines(printStrings, templateStr, itemStrBuf.toString(), i < products.size() - 1);
                // 每次拼装完一个产品行，重置lastGroupBatchUid为0
                lastGroupBatchUid = 0;
            }
        } else if (ListUtils.isNotEmpty(ticketItems)) {
            Logger.printChunked("DDDDDDD sdkTicketItems != null && sdkTicketItems.size() > 0");

            // Ticket items print only when products is null or empty; this path has no group
            // header and no combo line.
            for (int i = 0; i < ticketItems.size(); i++) {
                SdkTicketItem index = ticketItems.get(i);
                // 单个产品行
                StringBuilder itemStrBuf = new StringBuilder(320);

                // 添加产品行
                appendTicketItemLine(index, itemStrBuf);

                // 将模板字符串、之前的字符串和产品行拼装打印出来
                appendReceiptLines(printStrings, templateStr, itemStrBuf.toString(), i < ticketItems.size() - 1);
            }
        }

        // The list is empty, or holds only the prefix command, when neither list has entries.
        return printStrings;
    }
}
