/*
 * Renders the configured label template into print lines, one block per sold line whose product is
 * flagged for labels, and repeats each block to match the quantity. The first constructor works
 * from catalogue Product entries, and the second from Item entries plus order fields such as the
 * daily serial and the delivery platform. toPrintStrings must run first: it loads the template and
 * then calls buildPrintLines. buildPrintLines fills shared ticket values once, fills the per-line
 * placeholders, passes each filled block to wrapAndAddLines, and fills the page-number placeholder
 * last. Both constructors set maxLineLen from the label size.
 */
package app.print.receipt;

import android.text.TextUtils;

import cn.valririo.www.database.ProductDao;
import app.data.dao.RestaurantAreaDao;
import app.log.Logger;
import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import app.res.R;
import app.util.DateUtil;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;

import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.Item;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketPayment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ReceiptTemplateBuilder extends PrintJob {
    /**
     * Source of the ticket-level values: serial number, tables, mark, delivery type and payments.
     */
    private Ticket ticket;
    /**
     * Used only when itemMode is false. Each entry yields a label only if its product's attribute1
     * is "y".
     */
    private List<Product> products;
    /**
     * Used only when itemMode is true. Each entry is matched to a catalogue product by barcode.
     */
    private List<Item> items;
    private String cashierName;
    /**
     * Placeholder text with #{...} tokens. It stays null until toPrintStrings loads it, so
     * buildPrintLines cannot run before that.
     */
    private String template;
    /**
     * Chooses which list and which branch buildPrintLines renders. Each constructor fixes it.
     */
    private boolean itemMode;

    /**
     * Product-list mode. The order-only placeholders (daily serial, platform, reservation, note)
     * are later replaced with empty text in this mode.
     */
    public ReceiptTemplateBuilder(Ticket ticket, List<Product> products, String cashierName, long savedOrderUid) {
        this.ticket = ticket;
        this.products = products;
        this.cashierName = cashierName;
        itemMode = false;
        // Sets maxLineLen from the current label template size, so the width follows the settings
        // at construction time.
        computeMaxLineLen();
    }

    private String saleTime;
    private String dailySerial;
    private String orderNote;
    private String reservationTime;
    private String deliveryPlatform;

    /**
     * Item-list mode for orders that carry extra metadata. These values are substituted verbatim
     * into every label.
     */
    public ReceiptTemplateBuilder(Ticket ticket, List<Item> items, String saleTime, String dailySerial, String deliveryPlatform, String deliveryUserName, String orderNote, String reservationTime, String cashierName, long savedOrderUid) {
        this.ticket = ticket;
        this.items = items;
        itemMode = true;
        this.saleTime = saleTime;
        // Null optional fields become empty strings, because String.replace throws a
        // NullPointerException on a null replacement.
        this.dailySerial = dailySerial == null ? "" : dailySerial;
        this.deliveryPlatform = deliveryPlatform == null ? "" : deliveryPlatform;
        this.orderNote = orderNote == null ? "" : orderNote;
        this.reservationTime = reservationTime == null ? "" : reservationTime;
        this.cashierName = cashierName;
        computeMaxLineLen();
    }

    /**
     * Splits a filled template into lines and adds a "finish" separator after them. It appends the
     * block once, then qty - 1 more times unless weighting is set. Example: text "A\n\nB" with qty
     * 2 gives temps [A, B, finish] and list A, B, finish, A, B, finish. temps may already hold a
     * header line, which then repeats with every copy.
     */
    private synchronized void wrapAndAddLines(String text, List<String> temps, ArrayList<String> list, int qty, boolean weighting) {

        if (text.contains("\n")) {
            // Blank lines from consecutive newlines are dropped, so a template's empty lines never
            // reach the printer.
            String[] wrappingLines = text.split("\\n");
            for (String line : wrappingLines) {
                if (!TextUtils.isEmpty(line)) {
                    temps.add(line);
                }
            }
        } else {
            temps.add(text);
        }

        //商品标签分割参数
        temps.add("finish");

        // The first copy is always added, so a quantity of 0 or 1 still prints one label.
        list.addAll(temps);

        // A weighed product prints one label for its whole weight, whatever the quantity value.
        if (weighting) {
            return;
        }

        // A fractional quantity has already been cut down by intValue at the call site, so 2.5
        // prints two labels.
        if (qty > 1) {
            for (int i = 0; i < qty - 1; i++) {
                List<String> singleLine = new LinkedList<>();

                // 重复模式
                for (String labelLine : temps) {
                    singleLine.add(labelLine);

                    //商品标签分割参数
                    if (singleLine.equals("finish")) {
                        break;
                    }
                }

                // Each extra copy carries the full temps contents, including any header and the
                // finish marker.
                list.addAll(singleLine);
            }
        }
    }

    /**
     * 0 means no header. buildPrintLines treats 1 as a return and 8 as a reprint, and prefixes
     * each label with the matching resource text.
     */
    private int receiptType = 0;

    public void setReceiptType(int receiptType) {
        this.receiptType = receiptType;
    }

    /**
     * Stores the printer, reloads the template from the default label template on each call, and
     * returns the rendered lines.
     */
    @Override
    public List<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        new LineWrapper(printer);
        this.template = AppSettings.defaultLabelTemplate.getTemplate();

        ArrayList<String> list = new ArrayList<>();

        //模板构造
        list.addAll(buildPrintLines());

        return list;
    }

    /**
     * Formats the current time shifted forward by the given number of days. Example: 3 days adds 3
     * × 86,400,000 = 259,200,000 ms. It is used for the expiry date on shelf-life labels.
     */
    private String getPrintTime(int days) {
        long time = System.currentTimeMillis();
        time += days * 60 * 60 * 24 * 1000L;
        return DateUtil.formatMillis(time);
    }

    /**
     * Joins the names of all ticket payments with commas, for example "Cash,Card". It returns ""
     * when the ticket is null or has no payments.
     */
    private String getPaymentName() {
        String payMethod = "";
        if (ticket != null) {
            List<SdkTicketPayment> payments = ticket.getSdkTicketpayments();
            if (!ListUtils.isNotEmpty(payments)) {
                return payMethod;
            }

            StringBuilder numBuilder = new StringBuilder();
            for (SdkTicketPayment payment : payments) {
                numBuilder.append(payment.getName()).append(",");
            }

            // Drops the trailing comma that the loop leaves after the last name. The empty check
            // above ensures there is at least one character to drop.
            String nameStr = numBuilder.substring(0, numBuilder.length() - 1);
            payMethod = nameStr;

        }
        return payMethod;
    }

    /**
     * Joins guider names the same way as getPaymentName. A null or empty list yields "".
     */
    private String getGuiderNames(List<SdkGuider> guiders) {
        final StringBuilder numBuilder = new StringBuilder();
        if (ListUtils.isNotEmpty(guiders)) {
            for (SdkGuider guider : guiders) {
                numBuilder.append(guider.getName()).append(",");
            }

            String nameStr = numBuilder.toString().substring(0, numBuilder.toString().length() - 1);
            return nameStr;

        }
        return "";
    }


    /**
     * Walks product, base unit and sync unit, and returns "" as soon as any link is null, so the
     * #{单位} replacement never receives null.
     */
    private String getBaseUnitName(SdkProduct sdkProduct) {
        if (sdkProduct != null) {
            SdkProductUnit baseUnit = sdkProduct.getBaseUnit();
            if (baseUnit != null) {
                SyncProductUnit syncProductUnit = baseUnit.getSyncProductUnit();
                if (syncProductUnit != null) {
                    return syncProductUnit.getName();
                }
            }
        }

        return "";
    }

    //模板渲染
    private List<String> buildPrintLines() {

        // Fills the template for every qualifying line and counts the labels for page numbering.
        // Shared values are computed only when the template contains their placeholder, which
        // avoids user and database lookups for unused fields.
        ArrayList<String> printLines = new ArrayList<>();
        // Sum of printed copies. Page numbers need it, so it must be complete before the final
        // pass.
        int totalPageCount = 0;

        //店名
        String shopName = "";
        if (template.contains("#{店名}")) {
            // No logged-in user leaves the shop name empty.
            if (RamState.user == null) {
                shopName = "";
            } else {
                shopName = RamState.user.getCompany();
            }
        }

        String ticketMark = ticket.getMarkNO();

        String sn = "";
        // The serial field becomes the table list when tables exist, and otherwise the mark or the
        // short serial.
        if (template.contains("#{单号}")) {
            sn = ticket.getSdkTicket().getSn();
            List<SdkRestaurantTable> sdkRestaurantTables = ticket.getSdkRestaurantTables();
            if (sdkRestaurantTables != null && sdkRestaurantTables.size() > 0) {
                // Sorting puts tables of the same area next to each other, so the area-change
                // check below prints each area name once per run.
                Collections.sort(sdkRestaurantTables);

                StringBuilder tablenames = new StringBuilder(32);
                String temp = "";
                for (int i = 0; i < sdkRestaurantTables.size(); i++) {
                    SdkRestaurantTable restaurantTable = sdkRestaurantTables.get(i);

                    String areaName = restaurantTable.getRestaurantAreaName();
                    if (areaName == null || areaName.equals("")) {
                        long areaUid = restaurantTable.getRestaurantAreaUid();
                        // An area name missing from the table record is looked up by area uid. No
                        // match leaves it empty.
                        List<SdkRestaurantArea> query = RestaurantAreaDao.getInstance().query("uid=?", new String[]{areaUid + ""});
                        if (query != null && query.size() > 0) {
                            areaName = query.get(0).getName();
                        } else {
                            areaName = "";
                        }
                    }
                    // Prefixes the area only when it changes. Example: tables A1 and A2 in "Hall"
                    // give "HallA1,A2,", and trimming the last comma gives "HallA1,A2".
                    if (i == 0 || !temp.equals(areaName)) {
                        tablenames.append(areaName);
                        temp = areaName;
                    }
                    tablenames.append(restaurantTable.getName()).append(",");
                }

                // The loop always ends with a comma, so the last character is removed.
                if (tablenames.length() > 0) {
                    //删除最后一个“，”
                    tablenames.deleteCharAt(tablenames.length() - 1);
                }
                Logger.printChunked("SBSBSBSBSSB:" + tablenames);
                sn = tablenames.toString();

            } else {
                // Without a usable mark (null, empty or "0"), StringUtil.lastChars(sn, 4) is used.
                // Otherwise the mark replaces the serial.
                if (ticketMark == null || ticketMark.equals("") || ticketMark.equals("0")) {
                    sn = StringUtil.lastChars(sn, 4);
                } else {
                    sn = ticketMark;
                }
            }
        }


        //那个尾注内容。
        String tailNote = "";
        if (template.contains("#{尾注}")) {
            // Starts from the default resource text and uses the user's label message only when it
            // is non-empty.
            String defaultNote = getResourceString(R.string.table_receipt_msg);
            tailNote = defaultNote;
            if (RamState.userOption != null) {
                tailNote = RamState.userOption.getLabelMessage();
                Logger.printChunked("XXXXX lableStr = " + tailNote);
                //未设置尾注时使用默认内容
                if (tailNote == null || tailNote.equals("")) {
                    tailNote = defaultNote;
                }
            }
        }

        //点送方式
        SdkTicketDeliveryType deliveryType = ticket.getSdkTicket().getSdkTicketDeliveryType();
        String deliveryName = "";
        if (deliveryType != null) {
            deliveryName = deliveryType.getName();
        }

        // Read before any filling, because later replacements remove other tokens but leave this
        // one for the final pass.
        boolean pageAttribute = template.contains("#{页码}");

        if (itemMode) {
            if (ListUtils.isNotEmpty(items)) {
                int size = items.size();
                String payMethod = "";
                List<SdkTicketPayment> sdkTicketpayments = ticket.getSdkTicketpayments();
                if (ListUtils.isNotEmpty(sdkTicketpayments)) {
                    // The payment placeholder takes the first payment's pay method only, even when
                    // several payments exist.
                    payMethod = sdkTicketpayments.get(0).getPayMethod();
                }

                for (int i = 0; i < size; i++) {
                    String temp = template;
                    List<String> temps = new LinkedList<>();
                    Item item = items.get(i);
                    BigDecimal productTotalAmount = item.getProductTotalAmount();
                    String totalStr = NumberUtils.formatAmount(productTotalAmount);
                    BigDecimal productQuantity = item.getProductQuantity();
                    String productBarcode = item.getProductBarcode();
                    String productName = item.getProductName();
                    // The ticket-level values are the same for every item. Only the per-item
                    // fields differ from one label to the next.
                    temp = temp.replace("#{店名}".trim(), shopName);
                    temp = temp.replace("#{尾注}".trim(), tailNote);
                    temp = temp.replace("#{支付方式}".trim(), payMethod);
                    temp = temp.replace("#{点送方式}".trim(), deliveryName);
                    temp = temp.replace("#{单号}".trim(), sn);
                    temp = temp.replace("#{牌号}".trim(), (ticketMark == null) ? "" : ticketMark);
                    temp = temp.replace("#{每日序号}", dailySerial);
                    temp = temp.replace("#{外卖平台}", deliveryPlatform);
                    temp = temp.replace("#{预约时间}", reservationTime);
                    temp = temp.replace("#{订单备注}", orderNote);

                    // The flavour text is the comment, a full-width comma, then the attribute
                    // text. The comma appears only when there is a comment, so an attribute-only
                    // line has no leading separator.
                    String tagNote = RamState.buildItemAttributeText(item.getAttributes(), false).toString();
                    if (!TextUtils.isEmpty(item.getComment()) || !TextUtils.isEmpty(tagNote)) {
                        StringBuilder tagBuilder = new StringBuilder();
                        String remarkContent = item.getComment();
                        tagBuilder.append(TextUtils.isEmpty(remarkContent) ? "" : remarkContent);
                        if (!TextUtils.isEmpty(remarkContent)) {
                            tagBuilder.append("，");

                        }
                        tagBuilder.append(tagNote);
                        temp = temp.replace("#{口味}", tagBuilder.toString());
                    } else {
                        temp = temp.replace("#{口味}", "").replace("#{口味}\n", "");
                    }

                    //标签内容
                    String tagInfo = RamState.joinItemAttributeNames(item.getAttributes()).toString();
                    if (!TextUtils.isEmpty(item.getComment()) || !TextUtils.isEmpty(tagInfo)) {
                        StringBuilder tagBuilder = new StringBuilder();
                        String remarkContent = item.getComment();
                        tagBuilder.append(TextUtils.isEmpty(remarkContent) ? "" : remarkContent);
                        if (!TextUtils.isEmpty(remarkContent)) {
                            tagBuilder.append("，");

                        }
                        tagBuilder.append(tagInfo);
                        temp = temp.replace("#{备注}", tagBuilder.toString());
                    } else {
                        temp = temp.replace("#{备注}", "").replace("#{备注}\n", "");
                    }


                    temp = temp.replace("#{销售时间}".trim(), saleTime);

                    if (temp.contains("#{支付方式}")) {
                        temp = temp.replace("#{支付方式}", getPaymentName());
                    }

                    temp = temp.replace("#{收银员}", cashierName);

                    String currentDate = DateUtil.currentDate();
                    temp = temp.replace("#{当前日期}", currentDate);
                    temp = temp.replace("#{导购员}", "");

                    // Quantity keeps its own formatting. The three price tokens all get total ÷
                    // quantity, so a total of 12.00 for 3 prints 4.00 in each of them.
                    String qtyStr = NumberUtils.formatDefault(productQuantity);
                    temp = temp.replace("#{数量}", qtyStr);
                    temp = temp.replace("#{价格}", AppConstants.currencySymbol + NumberUtils.formatAmount(NumberUtils.divideScaled(productTotalAmount, productQuantity)));
                    temp = temp.replace("#{单价}", AppConstants.currencySymbol + NumberUtils.formatAmount(NumberUtils.divideScaled(productTotalAmount, productQuantity)));
                    temp = temp.replace("#{小计}", AppConstants.currencySymbol + NumberUtils.formatAmount(NumberUtils.divideScaled(productTotalAmount, productQuantity)));
                    temp = temp.replace("#{总价}", AppConstants.currencySymbol + totalStr);

                    // Catalogue data is looked up by barcode. A miss falls through to the booking
                    // branch below.
                    SdkProduct sdkProduct = ProductDao.getInstance().queryFirst("barcode=?", new String[]{productBarcode});

                    int count = 0;
                    // A zero quantity still counts as one page, which matches the single copy that
                    // wrapAndAddLines prints.
                    if (productQuantity.intValue() == 0) {
                        count = 1;
                    } else {
                        count = productQuantity.intValue();
                    }

                    if (sdkProduct != null) {
                        String needLable = sdkProduct.getAttribute1();
                        // Only products whose attribute1 is "y", in any case, get a label. Other
                        // found products add nothing and no pages.
                        if (needLable != null && needLable.equalsIgnoreCase("y")) {
                            temp = temp.replace("#{保质期}", sdkProduct.getShelfLife() + "");
                            // The new expiry date is filled only for a positive shelf life.
                            // Otherwise its token stays in the text.
                            if (sdkProduct.getShelfLife() > 0) {
                                temp = temp.replace("#{新保质期}", getPrintTime(sdkProduct.getShelfLife()));
                            }
                            temp = temp.replace("#{商品名称}", sdkProduct.getName() == null ? "" : sdkProduct.getName());
                            temp = temp.replace("#{货号}", sdkProduct.getAttribute4() == null ? "" : sdkProduct.getAttribute4());
                            temp = temp.replace("#{颜色}", sdkProduct.getAttribute1() == null ? "" : sdkProduct.getAttribute1());
                            temp = temp.replace("#{尺码}", sdkProduct.getAttribute2() == null ? "" : sdkProduct.getAttribute2());
                            temp = temp.replace("#{商品规格}", sdkProduct.getAttribute6() == null ? "" : sdkProduct.getAttribute6());
                            temp = temp.replace("#{单位}", getBaseUnitName(sdkProduct));
                            temp = temp.replace("#{条码}", sdkProduct.getBarcode());
                            temp = temp.replace("#{商品条码}", sdkProduct.getBarcode());
                            // The barcode is wrapped in BR### markers, so the printer side can
                            // tell it apart from plain text.
                            temp = temp.replace("#{条形码}", "BR###" + sdkProduct.getBarcode() + "###");
                            temp = temp.replace("#{自定义1}", sdkProduct.getAttribute1() == null ? "" : sdkProduct.getAttribute1());
                            temp = temp.replace("#{自定义2}", sdkProduct.getAttribute2() == null ? "" : sdkProduct.getAttribute2());
                            temp = temp.replace("#{自定义3}", sdkProduct.getAttribute3() == null ? "" : sdkProduct.getAttribute3());
                            temp = temp.replace("#{自定义4}", sdkProduct.getAttribute4() == null ? "" : sdkProduct.getAttribute4());
                            temp = temp.replace("#{自定义5}", sdkProduct.getAttribute5() == null ? "" : sdkProduct.getAttribute5());

                            wrapAndAddLines(temp, temps, printLines, productQuantity.intValue(), false);

                            totalPageCount += count;
                        }
                    } else {
                        // A line without a catalogue product prints a reduced label only when
                        // booking is enabled, using the item's own name and barcode.
                        if (AppSettings.bookingEnabled) {
                            temp = temp.replace("#{商品名称}", productName == null ? "" : productName);
                            temp = temp.replace("#{条码}", productBarcode == null ? "" : productBarcode);
                            temp = temp.replace("#{商品条码}", productBarcode == null ? "" : productBarcode);
                            wrapAndAddLines(temp, temps, printLines, productQuantity.intValue(), false);
                            totalPageCount += count;
                        }
                    }
                }
            }
        } else {
            if (ListUtils.isNotEmpty(products)) {
                // Reset for each product. It controls both the number of copies and the subtotal
                // rule.
                boolean weighting = false;
                for (Product product : products) {
                    String temp = template;
                    List<String> temps = new LinkedList<>();

                    BigDecimal qty = product.getQty();
                    SdkProduct sdkProduct = product.getSdkProduct();
                    // attribute1 doubles as the label flag, so products not marked "y" are skipped
                    // through the continue at the end.
                    String needLable = sdkProduct.getAttribute1();
                    weighting = sdkProduct.isWeighting();

                    // 存在标签
                    if (needLable != null && needLable.equalsIgnoreCase("y")) {
                        //替换店名
                        temp = temp.replace("#{店名}".trim(), shopName);

                        //替换尾注

                        temp = temp.replace("#{尾注}".trim(), tailNote);

                        temp = temp.replace("#{点送方式}".trim(), deliveryName);

                        //替换总单号
                        temp = temp.replace("#{单号}".trim(), sn);

                        //替换牌号

                        temp = temp.replace("#{牌号}".trim(), (ticketMark == null) ? "" : ticketMark);
                        // These tokens exist only in item mode, so here they are cleared to keep
                        // them from printing as literal text.
                        temp = temp.replace("#{每日序号}", "");
                        temp = temp.replace("#{外卖平台}", "");
                        temp = temp.replace("#{预约时间}", "");
                        temp = temp.replace("#{订单备注}", "");

                        //替换口味信息
                        temp = temp.replace("#{口味}", RamState.joinAttributeNames(product.getTags(), false).toString());


                        //标签内容
                        String tagInfo = RamState.joinProductAttributes(product.getTags()).toString();

                        // Remarks join with tag info by the same full-width comma rule as in item
                        // mode.
                        if (!TextUtils.isEmpty(product.getRemarks()) || !TextUtils.isEmpty(tagInfo)) {
                            StringBuilder tagBuilder = new StringBuilder();
                            String remarkContent = product.getRemarks();
                            tagBuilder.append(TextUtils.isEmpty(remarkContent) ? "" : remarkContent);
                            if (!TextUtils.isEmpty(remarkContent)) {
                                tagBuilder.append("，");

                            }
                            tagBuilder.append(tagInfo);
                            temp = temp.replace("#{备注}", tagBuilder.toString());
                        } else {
                            temp = temp.replace("#{备注}", "").replace("#{备注}\n", "");
                        }

                        // In this mode the sale time is the moment of rendering, not a stored
                        // order time.
                        temp = temp.replace("#{销售时间}".trim(), DateUtil.currentDateTime());

                        temp = temp.replace("#{保质期}", sdkProduct.getShelfLife() + "");
                        if (sdkProduct.getShelfLife() > 0) {
                            temp = temp.replace("#{新保质期}", getPrintTime(sdkProduct.getShelfLife()));
                        }

                        //支付方式
                        if (temp.contains("#{支付方式}")) {
                            temp = temp.replace("#{支付方式}", getPaymentName());
                        }

                        temp = temp.replace("#{收银员}", cashierName);

                        String currentDate = DateUtil.currentDate();
                        temp = temp.replace("#{当前日期}", currentDate);
                        temp = temp.replace("#{导购员}", getGuiderNames(product.getSdkGuiders()));

                        //打印商品名称
                        temp = temp.replace("#{商品名称}", sdkProduct.getName() == null ? "" : sdkProduct.getName());
                        String transQuantity = NumberUtils.formatDefault(product.getQty());
                        temp = temp.replace("#{数量}", transQuantity);
                        BigDecimal amount = product.getAmount();
                        String totalPrice = NumberUtils.formatAmount(amount);
                        temp = temp.replace("#{总价}", AppConstants.currencySymbol + totalPrice);

                        temp = temp.replace("#{价格}", AppConstants.currencySymbol + NumberUtils.formatAmount(sdkProduct.getSellPrice()));
                        temp = temp.replace("#{单价}", AppConstants.currencySymbol + NumberUtils.formatAmount(sdkProduct.getSellPrice()));
                        // The subtotal is amount ÷ quantity, but a weighed product shows its full
                        // amount. Example: 7.50 for 0.5 kg prints 7.50 rather than 15.00.
                        String unitPrice = NumberUtils.formatAmount(NumberUtils.divideScaled(product.getAmount(), qty));
                        if (weighting) {
                            unitPrice = NumberUtils.formatAmount(product.getAmount());
                        }
                        temp = temp.replace("#{小计}", AppConstants.currencySymbol + unitPrice);
                        temp = temp.replace("#{批发价}", AppConstants.currencySymbol + NumberUtils.formatAmount(sdkProduct.getSellPrice2()));
                        temp = temp.replace("#{会员价}", AppConstants.currencySymbol + NumberUtils.formatAmount(sdkProduct.getCustomerPrice()));
                        temp = temp.replace("#{折后价}", AppConstants.currencySymbol + NumberUtils.formatAmount(product.getPriceAfterDiscount()));
                        temp = temp.replace("#{折扣}", NumberUtils.formatPrice(product.getPromotionDiscount()));

                        temp = temp.replace("#{货号}", sdkProduct.getAttribute4() == null ? "" : sdkProduct.getAttribute4());
                        temp = temp.replace("#{颜色}", sdkProduct.getAttribute1() == null ? "" : sdkProduct.getAttribute1());
                        temp = temp.replace("#{尺码}", sdkProduct.getAttribute2() == null ? "" : sdkProduct.getAttribute2());
                        temp = temp.replace("#{商品规格}", sdkProduct.getAttribute6() == null ? "" : sdkProduct.getAttribute6());
                        temp = temp.replace("#{单位}", getBaseUnitName(sdkProduct));
                        temp = temp.replace("#{条码}", sdkProduct.getBarcode());
                        temp = temp.replace("#{条形码}", "BR###" + sdkProduct.getBarcode() + "###");

                        //自定义
                        temp = temp.replace("#{自定义1}", sdkProduct.getAttribute1() == null ? "" : sdkProduct.getAttribute1());
                        temp = temp.replace("#{自定义2}", sdkProduct.getAttribute2() == null ? "" : sdkProduct.getAttribute2());
                        temp = temp.replace("#{自定义3}", sdkProduct.getAttribute3() == null ? "" : sdkProduct.getAttribute3());
                        temp = temp.replace("#{自定义4}", sdkProduct.getAttribute4() == null ? "" : sdkProduct.getAttribute4());
                        temp = temp.replace("#{自定义5}", sdkProduct.getAttribute5() == null ? "" : sdkProduct.getAttribute5());

                        //退菜
                        if (receiptType == 1) {
                            // The header line goes into temps before the template lines, so every
                            // repeated copy of this label starts with it.
                            String kitchen_receipt_return = getResourceString(R.string.kitchen_receipt_return);
                            temps.add(kitchen_receipt_return);
                        } else if (receiptType == 8) {
                            //重印
                            String kitchen_receipt_reprint = getResourceString(R.string.kitchen_receipt_reprint);
                            temps.add(kitchen_receipt_reprint);
                        }

                        // Passes weighting through, so a weighed product is not repeated by
                        // quantity.
                        wrapAndAddLines(temp, temps, printLines, product.getQty().intValue(), weighting);

                        // A zero quantity is counted as one page, matching the single printed
                        // copy. A weighed product always adds exactly one page.
                        if (qty.intValue() == 0) {
                            qty = BigDecimal.ONE;
                        }
                        totalPageCount += weighting ? 1 : qty.intValue();
                    } else {
                        continue;
                    }
                }
            }
        }

        // 页码如果存在，每次都要替换一下
        if (pageAttribute) {
            // Numbers the page tokens in output order. Example: labels with quantities 2 and 1
            // give 1/3, 2/3 and 3/3 across the three copies.
            if (printLines.size() > 0) {
                int totalSize = printLines.size();
                int currentCount = 1;
                for (int i = 0; i < totalSize; i++) {
                    String line = printLines.get(i);
                    if (line != null && line.contains("#{页码}")) {
                        line = line.replace("#{页码}", currentCount + "/" + totalPageCount);
                        currentCount++;
                        printLines.set(i, line);
                    }
                }
            }
        }


        return printLines;
    }

    /**
     * Scales a 24-character line for a width of 40 to the label size, rounding to the nearest
     * integer. Spec type 0 gives 24, 1 gives 18 and 2 gives 48. Any other type keeps 40, which
     * gives 24.
     */
    private void computeMaxLineLen() {
        //根据标签模板来决定每行的字符数
        int specType = AppSettings.defaultLabelTemplate.getSpecType();
        int labelWidth = 40;
        switch (specType) {
            case 0:
                labelWidth = 40;
                break;
            case 1:
                labelWidth = 30;
                break;
            case 2:
                labelWidth = 80;
                break;
        }
        double lineLen = labelWidth / 40f * 24;
        maxLineLen = (int) (lineLen + 0.5);
        Logger.error("chl", " ============= maxLineLen ==== " + maxLineLen);
    }

}
