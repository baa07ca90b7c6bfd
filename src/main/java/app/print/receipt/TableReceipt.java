/*
 * Builds the text of product labels for a ticket, one label per unit sold, at a fixed width of 24.
 * Two constructors choose the source: a Product list, or an Item list with an extra line and a day
 * sequence. The useItems flag records which one was used. toPrintStrings sets the printer and a
 * new LineWrapper, and then buildLines does all the work. For each product that qualifies,
 * buildLines composes a label and appendLabels adds the label message, a finish marker and further
 * numbered copies. A final pass replaces each "/##" placeholder with the total label count.
 */
package app.print.receipt;

import android.text.TextUtils;

import cn.valririo.www.database.ProductDao;
import app.data.dao.RestaurantAreaDao;

import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.Item;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketDeliveryType;

import app.log.Logger;
import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.DateUtil;
import app.util.NumberUtils;
import app.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TableReceipt extends ReceiptPrinterBase{

    private LineWrapper lines;
    private Ticket ticket;
    private List<Product> products;
    private List<Item> items;
    /**
     * Set only by the Item constructor; buildLines reads items when true and products when false.
     */
    private boolean useItems;
    /**
     * Added as-is to item labels when labelPrintDatetime is on; product labels print the current
     * time instead.
     */
    private String extraLine;
    private String daySeq;

    public TableReceipt(Ticket ticket, List<Product> products){
        this.ticket = ticket;
        this.products = products;
        useItems = false;

        // Replaces the base line width; toPrintStrings passes this value to buildLines, which
        // wraps every text with it.
        maxLineLen=24;
    }


    public TableReceipt(Ticket ticket, List<Item> items, String extraLine, String daySeq){
        this.ticket = ticket;
        this.items = items;
        useItems = true;
        this.extraLine = extraLine;

        maxLineLen=24;

        // A null day sequence becomes empty, so the day-sequence line then prints only its prefix.
        if (daySeq == null) {
            daySeq = "";
        }
        this.daySeq = daySeq;
    }

    /**
     * Completes one label. Lines in itemStrings are added to goodsStrings as the first copy, and
     * further copies are added for the remaining units. The label message is wrapped in only when
     * memberPointsEnabled is set. A message containing newlines is split first, so each part is
     * wrapped on its own.
     */
    private synchronized void appendLabels(String shortLabel, List<String> itemStrings, List<String> goodsStrings,
                                           int totalLabelCount, int labelCount, String tableNum, boolean isPieceWeight) {
        if (AppSettings.memberPointsEnabled) {

            if (shortLabel.contains("\n")) {
                String[] shortLableStrs = shortLabel.split("\\n");
                for (String shortLableStr : shortLableStrs) {
                    if (shortLableStr != null) {
                        itemStrings.addAll(lines.wrap(shortLableStr, maxLineLen));
                    }
                }
            } else {
                itemStrings.addAll(lines.wrap(shortLabel, maxLineLen));
            }
        }
        // The finish marker is added after the message, so every label copy in the output ends
        // with it.
        itemStrings.add("finish");
        goodsStrings.addAll(itemStrings);

        // labelCount_ starts one above labelCount and each copy raises it first, so the copies
        // get labelCount + 2, + 3, ...; the first label carries labelCount + 1, set by the caller.
        int labelCount_ = labelCount + 1;

        // one copy of the label per remaining unit, each numbered in turn
        if (!isPieceWeight) {
            // Quantity 3 after labelCount 0 gives two copies numbered 2/## and 3/##; a count of 1 or
            // less gives none.
            int count = totalLabelCount - 1;
            // Runs totalLabelCount - 1 times. Callers in this class pass intValue of the quantity,
            // so fractional quantities are truncated: 2.5 gives one extra copy.
            for (int i = 0; i < count; ++i) {
                List<String> tempList = new LinkedList<>();
                // A copy repeats every line of the label except the numbered line, recognised by
                // its "/##" plus newline ending. That line is rebuilt with the next index and
                // keeps the placeholder for the final total pass.
                for (String line : itemStrings) {
                    String suffix = "/##" + printer.newlineString;
                    if (line.endsWith(suffix)) {
                        String numStr = getResourceString(R.string.table_receipt_num) + tableNum;
                        labelCount_ = labelCount_ + 1;
                        tempList.addAll(lines.suffixed(numStr, labelCount_ + "/##"));
                        continue;
                    }
                    tempList.add(line);
                    if (tempList.equals("finish")) {
                        break;
                    }
                }
                goodsStrings.addAll(tempList);
            }
        }
    }


    /**
     * The parameter shadows the maxLineLen field and is the width used for every wrap and centring
     * step. itemStrings holds the heading lines that start each label, and goodsStrings collects
     * all labels in order.
     */
    public List<String> buildLines(int maxLineLen) {

        List<String> goodsStrings = new LinkedList<>();
        List<String> itemStrings = new LinkedList<>();
        String SNstr = ticket.getSdkTicket().getSn();
        String companyName = RamState.user == null ? "" : RamState.user.getCompany();
        if (companyName != null && !companyName.equals("")) {
            // A company name narrower than the width is centred by left padding: width 24 and
            // display width 10 give (24 - 10) / 2 = 7 spaces. Wider names are wrapped instead.
            int companyLen = StringUtil.displayWidth(companyName, printer);
            if (companyLen > maxLineLen) {
                itemStrings.addAll(lines.wrap(companyName, maxLineLen));
            } else {
                int spaceCount = (maxLineLen - companyLen) / 2;
                StringBuffer stringBuffer = new StringBuffer(maxLineLen);
                for (int i = 0; i < spaceCount; ++i) {
                    stringBuffer.append(" ");
                }
                stringBuffer.append(companyName);
                itemStrings.add(stringBuffer.toString());
            }
        }

        int goodsCount = 0;
        // The mark number is the default table text; linked tables or the serial-number fallback
        // below replace it.
        String tableNum = ticket.getMarkNO();
        List<SdkRestaurantTable> tables = ticket.getSdkRestaurantTables();
        // Tables are sorted and joined by commas, with the area name printed only when it changes.
        // Tables A1 and A2 in area Hall and B1 in area Patio give "HallA1,A2,PatioB1" once the
        // trailing comma is removed.
        if (tables != null && tables.size() > 0){
            Collections.sort(tables);

            StringBuilder sbTalbe = new StringBuilder(32);

            String preAreaName="";
            for(int i = 0; i<tables.size();i++){
                SdkRestaurantTable table = tables.get(i);
                String areaName = table.getRestaurantAreaName();


                if (areaName == null || areaName.equals("")){


                    // When the table carries no area name, it is looked up by the area uid; if no
                    // area is found, no area name is printed.
                    long restaurantAreaUid = table.getRestaurantAreaUid();
                    List<SdkRestaurantArea> areas = RestaurantAreaDao.getInstance().query("uid=?",new String[]{""+restaurantAreaUid});
                    if (areas != null && areas.size() > 0){
                        SdkRestaurantArea sdkRestaurantArea = areas.get(0);
                        areaName = sdkRestaurantArea.getName();
                    }else{
                        areaName = "";
                    }
                }

                if (i == 0 || !preAreaName.equals(areaName)){
                    sbTalbe.append(areaName);
                    preAreaName = areaName;
                }
                sbTalbe.append(table.getName()+",");
            }
            if (sbTalbe.length() > 0) {
                sbTalbe.deleteCharAt(sbTalbe.length() - 1);
            }
            Logger.printChunked("SBSBSBSBSSB:" + sbTalbe);
            tableNum = sbTalbe.toString();
        } else if (tableNum == null || tableNum.equals("") || tableNum.equals("0")) {
            tableNum = StringUtil.lastChars(SNstr, 4);
        }


        ticket.getSdkTicket().getSdkCustomer();
        // The resource text is the default label message; a non-empty label message in the user
        // options replaces it.
        String lableMsg = getResourceString(R.string.table_receipt_msg);
        SyncUserOption userOption = RamState.userOption;
        if (userOption != null) {
            String lableStr = userOption.getLabelMessage();
            Logger.printChunked("XXXXX lableStr = " + lableStr);
            if (lableStr != null && !lableStr.equals("")) {
                lableMsg = lableStr;
            }
        }

        Logger.printChunked("XXXXX lableMsg = " + lableMsg);

        if (useItems) {

            if (items != null && items.size() > 0) {

               for (int i = 0, size = items.size(); i < size; i++){
                    Item item = items.get(i);

                    List<String> goodsString = new LinkedList<>();
                    String productBarcode = item.getProductBarcode();
                    // Each item is matched to a stored product by barcode. When no product
                    // matches, the item gets a label only if printUnknownProductLabel is on, and
                    // otherwise it is skipped.
                    SdkProduct product = ProductDao.getInstance().findFirst("barcode=?", new String[]{productBarcode});
                    if (product == null) {

                        if (AppSettings.printUnknownProductLabel) {

                            String productName = item.getProductName();
                            BigDecimal productTotalAmount = item.getProductTotalAmount();
                            BigDecimal productQuantity = item.getProductQuantity();

                            goodsString.addAll(itemStrings);
                            // The index is goodsCount + 1, so the first label after two earlier
                            // labels reads "3/##" until the total is filled in.
                            goodsString.addAll(lines.suffixed(getResourceString(R.string.table_receipt_num) + tableNum, (goodsCount + 1) + "/##"));
                            if (AppSettings.labelPrintDaySeq) {
                                goodsString.add(getResourceString(R.string.table_receipt_dayseq) + daySeq);
                            }
                            // For unknown products, the barcode line is added only when the
                            // barcode is non-empty; known products below print theirs whenever
                            // labelPrintBarcode is on.
                            if (AppSettings.labelPrintBarcode && !TextUtils.isEmpty(productBarcode)) {
                                goodsString.add("BR###" + productBarcode + "###");
                            }

                            String nameStr = getResourceString(R.string.table_receipt_name) + productName;
                            goodsString.addAll(lines.wrap(nameStr, maxLineLen));
                            //价格
                            BigDecimal price = NumberUtils.divide(productTotalAmount, productQuantity);
                            String priceStr = NumberUtils.formatPrice(price);
                            goodsString.add(getResourceString(R.string.table_receipt_price) + priceStr);

                            String remarks = item.getComment();
                            // Unknown-product labels always carry the remarks line, even when the
                            // comment is null, in which case only the prefix is printed.
                            goodsString.add(getResourceString(R.string.table_receipt_remarks) + (remarks == null ? "" : remarks));

                            if (AppSettings.labelPrintDatetime) {
                                goodsString.add(extraLine);
                            }

                            if (AppSettings.labelDeliveryTypeEnabled) {
                                SdkTicketDeliveryType sdkTicketDeliveryType = ticket.getSdkTicket().getSdkTicketDeliveryType();
                                if (sdkTicketDeliveryType != null) {
                                    String deliveryName = ManagerApp.getInstance().getString(R.string.table_receipt_delivery_type) + sdkTicketDeliveryType.getName();
                                    goodsString.add(deliveryName);
                                }
                            }

                            appendLabels(lableMsg, goodsString, goodsStrings, productQuantity.intValue(), goodsCount, tableNum, false);
                            // At least one label is counted per item. A quantity of 0.5 has
                            // intValue 0, so appendLabels adds no copies, and the item still
                            // counts as one label.
                            goodsCount = goodsCount + Math.max(1, productQuantity.intValue());

                        }

                        continue;
                    }


                    String attribute1 = product.getAttribute1();

                    // Known products are labelled only when attribute1 equals "y", ignoring case;
                    // all others are skipped.
                    if (attribute1 == null || !attribute1.equalsIgnoreCase("y")) continue;

                    BigDecimal productTotalAmount = item.getProductTotalAmount();
                    BigDecimal productQuantity = item.getProductQuantity();

                    goodsString.addAll(itemStrings);
                    goodsString.addAll(lines.suffixed(getResourceString(R.string.table_receipt_num) + tableNum, (goodsCount + 1) + "/##"));
                    if(AppSettings.labelPrintDaySeq){
                        goodsString.add(getResourceString(R.string.table_receipt_dayseq) + daySeq);
                    }

                    if (AppSettings.labelPrintBarcode) {
                        String productBarcodeStr = product.getBarcode();
                        goodsString.add("BR###" + productBarcodeStr + "###");
                    }

                    String nameStr = getResourceString(R.string.table_receipt_name) + product.getName();
                    goodsString.addAll(lines.wrap(nameStr, maxLineLen));

                    //价格
                    BigDecimal price = NumberUtils.divide(productTotalAmount, productQuantity);
                    String priceStr = NumberUtils.formatPrice(price);
                    goodsString.add(getResourceString(R.string.table_receipt_price) + priceStr);

                    // Remarks and attribute names are joined with a full-width comma after a
                    // non-empty comment; with an empty comment, only the joined names are used,
                    // and an empty result adds no line.
                    if ((item.getComment() != null && !item.getComment().equals("")) || (item.getAttributes() != null && item.getAttributes().size() > 0)) {

                        String tagStr = RamState.joinItemAttributeNames(item.getAttributes()).toString();
                        String remarks = item.getComment();
                        String remarkAndTagStr = (remarks == null || remarks.equals("") ? "" : remarks + "，") + tagStr;
                        if (!remarkAndTagStr.equals("")) {
                            goodsString.addAll(lines.wrap(getResourceString(R.string.table_receipt_remarks) + remarkAndTagStr, maxLineLen));
                        }
                    }

                    if (AppSettings.labelPrintDatetime) {
                        goodsString.add(extraLine);
                    }

                    if (AppSettings.labelShelfLifeEnabled) {
                        // Shelf life is formatted into the shelf_life resource string through the
                        // app context.
                        goodsString.add(ManagerApp.getInstance().getString(R.string.shelf_life, product.getShelfLife()));
                    }
                    if (AppSettings.labelDeliveryTypeEnabled) {
                        SdkTicketDeliveryType sdkTicketDeliveryType = ticket.getSdkTicket().getSdkTicketDeliveryType();
                        if (sdkTicketDeliveryType != null) {
                            String deliveryName = ManagerApp.getInstance().getString(R.string.table_receipt_delivery_type) + sdkTicketDeliveryType.getName();
                            goodsString.add(deliveryName);
                        }
                    }

                    appendLabels(lableMsg, goodsString, goodsStrings, productQuantity.intValue(), goodsCount, tableNum, false);
                    goodsCount = goodsCount + Math.max(1, productQuantity.intValue());

                }

            }

        } else {
            Logger.printChunked("KKKKKKK");
            if (products != null && products.size() > 0) {
                Logger.printChunked("KKKKKKK Products = " + products);
                for (int i = 0, size = products.size(); i < size; i++) {
                    Product product = products.get(i);
                    List<String> goodsString = new LinkedList<>();
                    SdkProduct sdkProduct = product.getSdkProduct();
                    goodsString.addAll(itemStrings);
                    // The numbered line is added before the attribute1 check, but a skipped
                    // product's goodsString is discarded, so neither its lines nor its count reach
                    // the output.
                    goodsString.addAll(lines.suffixed(getResourceString(R.string.table_receipt_num) + tableNum, (goodsCount + 1) + "/##"));

                    if (AppSettings.labelPrintBarcode) {
                        String productBarcodeStr = sdkProduct.getBarcode();
                        goodsString.add("BR###" + productBarcodeStr + "###");
                    }

                    String attribute1 = sdkProduct.getAttribute1();
                    // A weighted product gets one label whatever its quantity, because
                    // appendLabels makes no copies for it and goodsCount adds just one.
                    boolean isPieceWeight = sdkProduct.isWeighting();
                    Logger.printChunked("sdkProduct.getAttribute1() = " + attribute1);

                    if (attribute1 == null || !attribute1.equalsIgnoreCase("y")) continue;

                    String nameStr = getResourceString(R.string.table_receipt_name) + sdkProduct.getName();
                    goodsString.addAll(lines.wrap(nameStr, maxLineLen));

                    BigDecimal qTY = product.getQty();

                    BigDecimal manualDiscount = product.getManualDiscount();
                    BigDecimal price;
                    // A manual discount other than 100 scales the price as a percentage: a sell
                    // price of 20 at discount 85 gives 20 × 85 / 100 = 17. A null or 100 discount
                    // keeps the sell price.
                    if (manualDiscount != null && manualDiscount.compareTo(NumberUtils.ONE_HUNDRED) != 0) {
                        price = sdkProduct.getSellPrice().multiply(manualDiscount).divide(NumberUtils.ONE_HUNDRED);
                    } else {
                        price = sdkProduct.getSellPrice();
                    }

                    String priceStr = NumberUtils.formatPrice(price);
                    goodsString.add(getResourceString(R.string.table_receipt_price) + priceStr);

                    Logger.printChunked("goodsStrings = " + goodsString);
                    if ((product.getRemarks() != null && !product.getRemarks().equals("")) || (product.getTags() != null && product.getTags().size() > 0)) {

                        StringBuffer tagStr = RamState.joinProductAttributes(product.getTags());
                        String remarks = product.getRemarks();
                        String remarkAndTagStr = (remarks == null || remarks.equals("") ? "" : remarks + "，") + tagStr;
                        if (!remarkAndTagStr.equals("")) {
                            goodsString.addAll(lines.wrap(getResourceString(R.string.table_receipt_remarks) + remarkAndTagStr, maxLineLen));
                        }
                    }

                    if (AppSettings.labelPrintDatetime) {
                        // Product labels print the time at which the labels are built, not the
                        // extraLine used for items.
                        goodsString.add(DateUtil.currentTime());
                    }

                    if (AppSettings.labelShelfLifeEnabled) {
                        goodsString.add(ManagerApp.getInstance().getString(R.string.shelf_life, sdkProduct.getShelfLife()));
                    }

                    if (AppSettings.labelDeliveryTypeEnabled) {
                        SdkTicketDeliveryType sdkTicketDeliveryType = ticket.getSdkTicket().getSdkTicketDeliveryType();
                        if (sdkTicketDeliveryType != null) {
                            // On product labels, the delivery-type prefix and the name are
                            // separated by two spaces; item labels put no spaces between them.
                            String deliveryName = getResourceString(R.string.table_receipt_delivery_type) + "  " + sdkTicketDeliveryType.getName();
                            Logger.printChunked("deliveryName = " + deliveryName);
                            goodsString.add(deliveryName);
                        }
                    }

                    appendLabels(lableMsg, goodsString, goodsStrings, product.getQty().intValue(), goodsCount, tableNum, isPieceWeight);
                    // goodsCount sums whole units of labelled products, one for a weighted product,
                    // and becomes every label's total. The index runs on across products:
                    // quantities 2 and 3 give 1/5, 2/5, then 3/5, 4/5, 5/5.
                    goodsCount = goodsCount + (isPieceWeight ? 1 : qTY.intValue());
                }
            }
        }
        // replace the label number placeholder with the total label count
        if (goodsStrings.size() > 0) {
            int size = goodsStrings.size();
            for (int i = 0; i < size; i++) {
                String allStr = goodsStrings.get(i);
                Logger.printChunked("KKKKKK111 allStr = " + allStr);
                if (allStr != null) {
                    // Each line still ending with "/##" plus the newline has that ending replaced
                    // by "/" and the total, so with five labels "2/##" becomes "2/5". The replaced
                    // line no longer ends with the newline string.
                    if (allStr.endsWith("/##" + printer.newlineString)) {
                        allStr = allStr.replace("/##" + printer.newlineString, "/" + goodsCount);
                        goodsStrings.set(i, allStr);
                    }
                }
            }
        }

        return goodsStrings;
    }


    /**
     * Unlike the other receipts, the output has no leading or trailing lines, only the label text
     * from buildLines.
     */
    @Override
    public synchronized ArrayList<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        lines = new LineWrapper(printer);

        ArrayList<String> parts = new ArrayList<>();
        parts.addAll(buildLines(maxLineLen));
        return parts;
    }
}
