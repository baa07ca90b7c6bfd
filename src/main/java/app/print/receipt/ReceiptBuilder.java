/*
 * Turns one ticket and its products into printer-ready receipt lines by filling a text template.
 * toPrintStrings must run first: it binds the printer and a LineWrapper, resets the running
 * totals, and picks the template by line width. It also swaps bracket markup for printer style
 * codes, fills the shop tokens, derives the per-product row template and sorts products by
 * promotion. buildReceiptLines then fills header, item, total, member, remark and guide tokens and
 * splits the result into lines. For each product, appendGroupHeader and appendProductRow run in
 * turn; appendProductRow adds to the shared totals and hands each row to fillItemRow.
 */
package app.print.receipt;

import android.text.TextUtils;

import app.data.dao.RestaurantAreaDao;
import app.checkout.sale.SellingManager;
import app.log.Logger;
import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import app.util.AddressUtils;
import app.util.DateUtil;
import app.util.DeviceUtil;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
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
import java.util.Iterator;
import java.util.List;

/**
 * The printer, maxLineLen and getResourceString used throughout are not declared here and come
 * from PrintJob.
 */
public class ReceiptBuilder extends PrintJob {
    private Ticket ticket;
    private List<Product> products;
    private SdkCashier cashier;
    private String template;
    /**
     * Display-column widths used to pad the name, price and quantity columns of an item row; the
     * name width grows by nameSpacePad and is capped by maxNameWidth.
     */
    private int nameColumnWidth = 13;
    private int priceColumnWidth = 6;
    private int qtyColumnWidth = 5;
    /**
     * Running totals filled in by appendProductRow and read once the item loop in
     * buildReceiptLines ends; toPrintStrings resets them so a repeated print does not add to them
     * again.
     */
    private BigDecimal totalQty;
    /**
     * Undiscounted sum: each product's sell price times quantity, plus the original value times
     * quantity of each priced attribute.
     */
    private BigDecimal totalAmount;
    private BigDecimal totalAttributeAmount;
    /**
     * Row template applied to every product, set by toPrintStrings from the #item block or a
     * width-based default; fillItemRow and appendProductRow read it for each row.
     */
    private String itemTemplate = null;
    /**
     * Group batch uid of the package whose header was printed last; 0 means no package group is
     * open.
     */
    private long lastGroupBatchUid = 0;
    /**
     * Number of spaces after the name token in the row template, minus one kept as a separator;
     * fillItemRow recomputes it for every row.
     */
    private int nameSpacePad = 0;
    /**
     * Upper bound on the name column width; fillItemRow sets it to 17 when the row template has
     * all four numeric tokens and to 19 otherwise.
     */
    private int maxNameWidth = 17;
    private LineWrapper lineFormatter;

    /**
     * Totals start at zero. The cashier comes from the ticket through deepCopy(), or from the
     * logged-in cashier when the ticket carries none.
     */
    public ReceiptBuilder(Ticket ticket, List<Product> products) {
        this.totalQty = BigDecimal.ZERO;
        this.totalAmount = BigDecimal.ZERO;
        this.totalAttributeAmount = BigDecimal.ZERO;
        this.itemTemplate = null;
        this.lastGroupBatchUid = 0;
        this.ticket = ticket;
        this.products = products;
        SdkCashier cashierRec = ticket.getSdkTicket().getSdkCashier();
        if (cashierRec != null) {
            this.cashier = cashierRec.deepCopy();
        } else {
            this.cashier = RamState.cashierData.getLoginCashier().deepCopy();
        }
    }

    /**
     * Expects a template whose style markup and shop tokens toPrintStrings has already replaced.
     * Relies on printer, lineFormatter and itemTemplate being set there. Each returned line ends
     * with printer.newlineString, and any reversal or return banner comes before the template
     * lines.
     */
    public ArrayList<String> buildReceiptLines(String template) {
        int tableIndex;
        SdkRestaurantTable stable;
        Integer peopleTmp;
        SdkTicket sdkTicket = this.ticket.getSdkTicket();
        // The cashier tokens get the cashier's name and job number; the document-number token is
        // always emptied.
        template = template.replace("#{收银员姓名}", this.cashier.getName()).replace("#{收银员工号}", this.cashier.getJobNumber()).replace("#{单据号}", "");
        List<SdkRestaurantTable> sdkRestaurantTables = this.ticket.getSdkRestaurantTables();
        String tag;
        // Tables are joined into one plate text, and an area name is written only when it differs
        // from the previous table's area. Example: A1 and A2 in "Hall", then B1 in "Room" with
        // show name "VIP", give "HallA1,A2,RoomB1(VIP)".
        if (ListUtils.isNotEmpty(sdkRestaurantTables)) {
            // Sorts the ticket's own list in place by the tables' natural order. The area-change
            // test below compares only neighbouring tables, so that order decides how often an
            // area name repeats.
            Collections.sort(sdkRestaurantTables);
            StringBuilder tableSb = new StringBuilder(32);
            tag = "";
            for(tableIndex = 0; tableIndex < sdkRestaurantTables.size(); ++tableIndex) {
                String areaName = "";
                stable = (SdkRestaurantTable)sdkRestaurantTables.get(tableIndex);
                areaName = stable.getRestaurantAreaName();
                // With no area name on the table, the area is looked up by uid through
                // RestaurantAreaDao; if no row is found, the name stays empty.
                if (areaName == null || areaName.equals("")) {
                    long areaUid = stable.getRestaurantAreaUid();
                    List<SdkRestaurantArea> areas = RestaurantAreaDao.getInstance().query("uid=?", new String[]{areaUid + ""});
                    if (areas != null && areas.size() > 0) {
                        SdkRestaurantArea area = (SdkRestaurantArea)areas.get(0);
                        areaName = area.getName();
                    } else {
                        areaName = "";
                    }
                }

                // tag holds the area name written last; the first table always writes its area,
                // even an empty one.
                if (tableIndex == 0 || !tag.equals(areaName)) {
                    tableSb.append(areaName);
                    tag = areaName;
                }

                if (!TextUtils.isEmpty(stable.getShowName())) {
                    tableSb.append(stable.getName());
                    tableSb.append("(");
                    tableSb.append(stable.getShowName());
                    tableSb.append("),");
                } else {
                    tableSb.append(stable.getName());
                    tableSb.append(",");
                }
            }

            // Every table appends a trailing comma, so this drops the last one once the list is
            // non-empty.
            if (tableSb.length() > 0) {
                tableSb.deleteCharAt(tableSb.length() - 1);
            }

            Logger.printChunked("SBSBSBSBSSB:" + tableSb);
            template = this.replaceCardNo(template, tableSb.toString());
        } else {
            // With no tables, the mark number is used as the plate text; null, empty or "0" count
            // as no mark, and the null_str resource is shown instead.
            tag = this.ticket.getMarkNO();
            Logger.printChunked("markNo = " + tag);
            if (tag != null && !tag.equals("") && !tag.equals("0")) {
                template = this.replaceCardNo(template, tag);
            } else {
                template = this.replaceCardNo(template, this.getResourceString(R.string.null_str));
            }
        }

        SdkTicketDeliveryType deliveryType = sdkTicket.getSdkTicketDeliveryType();
        // The payment token is always filled with the not_paid resource. tag is reused here to
        // hold the print time.
        String payWay = this.getResourceString(R.string.not_paid);
        tag = DateUtil.nowText();
        String orderTime = sdkTicket.getDatetime();
        // A null delivery type, or one equal to the NULL enum value, prints the null_str resource
        // instead of a name.
        template = template.replace("#{点送方式}", deliveryType != null && !deliveryType.equals(SdkTicketDeliveryTypeEnum.NULL) ? deliveryType.getName() : this.getResourceString(R.string.null_str)).replace("#{支付方式}", payWay).replace("#{打印时间}", tag).replace("#{下单时间}", orderTime);
        peopleTmp = sdkTicket.getPeopleNum();
        // The people count is printed only when it is present and positive; zero or null prints
        // null_str.
        if (peopleTmp != null && peopleTmp.intValue() > 0) {
            template = template.replace("#{人数}", peopleTmp.toString());
        } else {
            template = template.replace("#{人数}", this.getResourceString(R.string.null_str));
        }

        // The dining-time token gets the minutes elapsed since the order time, followed by the
        // minute resource.
        template = template.replace("#{就餐时长}", DateUtil.elapsedMinutes(orderTime) + this.getResourceString(R.string.minute));
        StringBuilder itemsBuilder = new StringBuilder(320);

        Product product;
        // The loop's update clause runs appendProductRow after the body. Each product therefore
        // gets its group header, if any, before its own row.
        for(Iterator productIterator = this.products.iterator(); productIterator.hasNext(); this.appendProductRow(product, itemsBuilder)) {
            product = (Product)productIterator.next();
            this.appendGroupHeader(product, itemsBuilder);
        }

        String itemsStr = itemsBuilder.toString();
        // In block mode, the item block text is swapped for the rendered rows, and then the
        // markers are dropped. "#item\n" is removed before the bare "#item" so each marker's line
        // break goes too. Without markers, the product-info token together with its line break
        // takes the rows.
        if (template.contains("#item")) {
            template = template.replace(this.itemTemplate, itemsStr).replace("#item\n", "").replace("#item", "");
        } else {
            template = template.replace("#{商品信息}\n", itemsStr);
        }

        BigDecimal taxFee = sdkTicket.getTaxFee();
        BigDecimal serviceFee = sdkTicket.getServiceFee();
        template = template.replace("#{税费}", NumberUtils.formatAmount(taxFee)).replace("#{服务费}", NumberUtils.formatAmount(serviceFee));
        String totalAmountStr = NumberUtils.formatAmount(this.totalAmount);
        String totalQtyStr = NumberUtils.formatDefault(this.totalQty);
        BigDecimal totalPayable = sdkTicket.getTotalAmount();
        String totalPayableStr = NumberUtils.formatAmount(totalPayable);
        String actualGet = NumberUtils.formatAmount(this.ticket.getTakeMoney());
        String change = NumberUtils.formatAmount(this.ticket.getChangeMoney());
        // The total and original-price tokens both get the undiscounted totalAmount. The paid
        // token is always zero, so the balance-due token equals the payable amount.
        template = template.replace("#{总计}", totalAmountStr).replace("#{原价}", totalAmountStr).replace("#{总数}", totalQtyStr).replace("#{应收}", totalPayableStr).replace("#{实收}", actualGet).replace("#{找零}", change).replace("#{已付}", NumberUtils.formatAmount(BigDecimal.ZERO)).replace("#{尾款}", totalPayableStr).replace("#{整单折扣}", NumberUtils.formatDefault(DeviceUtil.nullToZero(sdkTicket.getDiscount())));
        BigDecimal saveTot;
        // Saved amount = totalAmount minus the rounded payable, plus tax when ticketBarcodeEnabled
        // is off, plus any service fee. Example: total 100, payable rounding to 90, tax 2, service
        // 5 give 100 - 90 + 2 + 5 = 17.
        if (template.contains("#{节省金额}")) {
            saveTot = NumberUtils.roundByRule(totalPayable);
            BigDecimal oldSaveTot = this.totalAmount.subtract(saveTot);
            if (!AppSettings.ticketBarcodeEnabled && taxFee != null && taxFee.compareTo(BigDecimal.ZERO) != 0) {
                oldSaveTot = oldSaveTot.add(taxFee);
            }

            saveTot = oldSaveTot;
            if (serviceFee != null && serviceFee.compareTo(BigDecimal.ZERO) != 0) {
                saveTot = oldSaveTot.add(serviceFee);
            }

            template = template.replace("#{节省金额}", NumberUtils.formatAmount(saveTot));
        }

        SdkCustomer customer = sdkTicket.getSdkCustomer();
        String customerPoint;
        String customerBalance;
        // A customer with uid 0 counts as no member, and the member tokens are cleared.
        if (customer != null && customer.getUid() != 0L) {
            template = template.replace("#{会员姓名}", this.getResourceString(R.string.customer_str) + customer.getName()).replace("#{会员号}", this.getResourceString(R.string.customer_num_str) + customer.getNumber()).replace("#{会员电话}", this.getResourceString(R.string.tel_str) + customer.getTel()).replace("#{电话}", this.getResourceString(R.string.tel_str) + customer.getTel());
            BigDecimal balance = customer.getMoney();
            BigDecimal point = customer.getPoint();
            // Reward points show only on a ticket that is not reversed; a null reward prints as
            // zero.
            if (sdkTicket.getReversed() == 0) {
                BigDecimal customerReward = this.ticket.getCustomerRewardPoint();
                if (customerReward == null) {
                    customerReward = BigDecimal.ZERO;
                }

                template = template.replace("#{本次积分}", NumberUtils.formatDefault(customerReward));
            } else {
                template = template.replace("#{本次积分}", "0");
            }

            customerPoint = NumberUtils.formatAmount(balance);
            template = template.replace("#{余额}", this.getResourceString(R.string.balance_str) + customerPoint);
            // Without points, the points token is removed together with its line break, so no
            // blank line remains.
            if (point != null) {
                customerBalance = NumberUtils.formatDefault(point);
                template = template.replace("#{积分}", this.getResourceString(R.string.point_str) + customerBalance);
            } else {
                template = template.replace("#{积分}\n", "").replace("#{积分}", "");
            }

            String customerAddress = customer.getAddress();
            if (StringUtil.hasText(customerAddress)) {
                template = template.replace("#{地址}", customerAddress);
            } else {
                template = template.replace("#{地址}", this.getResourceString(R.string.null_str));
            }
        } else {
            // Each token is removed first with its trailing line break and then bare, so lines
            // that held only a member token disappear. The reward-points token becomes "0".
            template = template.replace("#{会员姓名}\n", "").replace("#{会员姓名}", "").replace("#{会员号}\n", "").replace("#{会员号}", "").replace("#{余额}\n", "").replace("#{余额}", "").replace("#{积分}\n", "").replace("#{积分}", "").replace("#{地址}\n", "").replace("#{地址}", "").replace("#{本次积分}", "0").replace("#{会员电话}", "").replace("#{电话}", "");
        }

        Logger.printChunked("FFFFFF printStr = " + template);
        ArrayList<String> lines = new ArrayList();
        // Banner choice: a reversed ticket with refund 0 gets the cancelled-sale banner, and any
        // other reversed ticket gets the cancelled-return banner. A ticket that is not reversed,
        // with refund 1, gets the return banner. Each banner is followed by a separator.
        if (sdkTicket.getReversed() == 1) {
            if (sdkTicket.getRefund() == 0) {
                lines.addAll(this.lineFormatter.blockLines(this.getResourceString(R.string.del_sale_receipt)));
                lines.add(this.lineFormatter.separatorLine());
            } else {
                lines.addAll(this.lineFormatter.blockLines(this.getResourceString(R.string.del_return_receipt)));
                lines.add(this.lineFormatter.separatorLine());
            }
        } else if (sdkTicket.getRefund() == 1) {
            lines.addAll(this.lineFormatter.blockLines(this.getResourceString(R.string.return_receipt)));
            lines.add(this.lineFormatter.separatorLine());
        }

        // customerPoint is reused for the ticket remark. An empty or null remark blanks the token.
        customerPoint = this.ticket.getRemark();
        if (customerPoint != null && !customerPoint.equals("")) {
            template = template.replace("#{备注}", this.getResourceString(R.string.mark_str) + customerPoint).replace("#{备注}\n", this.getResourceString(R.string.mark_str) + customerPoint + "\n");
        } else {
            template = template.replace("#{备注}", "").replace("#{备注}\n", "");
        }

        SdkGuider sdkGuider = this.ticket.getSdkGuider();
        Logger.printChunked("sdkGuider = " + sdkGuider);
        // A guide with uid 0 counts as none; otherwise the guide prints as "name/jobNumber".
        if (sdkGuider != null && sdkGuider.getUid() != 0L) {
            template = template.replace("#{导购员}", sdkGuider.getName() + "/" + sdkGuider.getJobNumber());
        } else {
            template = template.replace("#{导购员}", this.getResourceString(R.string.null_str));
        }

        // The sentinel line keeps trailing empty lines through split(); it is removed again after the loop
        template = template + "\nGSKDL";
        String[] printLines = template.split("\\n");
        int lineCount = printLines.length;

        String line;
        for(int lineIndex = 0; lineIndex < lineCount; ++lineIndex) {
            line = printLines[lineIndex];
            if (line != null) {
                // split() removed the line breaks, so each line gets the printer's own newline
                // sequence.
                lines.add(line + this.printer.newlineString);
            }
        }

        // Drops the sentinel line, which split() always returns last.
        lines.remove(lines.size() - 1);
        // The order contact block is printed only when name, phone or address is non-empty. A
        // comment on its own does not open the block.
        if (this.ticket.getOrderName() != null && !this.ticket.getOrderName().equals("") || this.ticket.getOrderTel() != null && !this.ticket.getOrderTel().equals("") || this.ticket.getOrderAddress() != null && !this.ticket.getOrderAddress().equals("")) {
            lines.add(this.lineFormatter.separatorLine());
            if (this.ticket.getOrderName() != null && !this.ticket.getOrderName().equals("")) {
                lines.add(this.getResourceString(R.string.name_str) + this.ticket.getOrderName() + this.printer.newlineString);
            }

            if (this.ticket.getOrderTel() != null && !this.ticket.getOrderTel().equals("")) {
                lines.add(this.getResourceString(R.string.tel_str) + this.ticket.getOrderTel() + this.printer.newlineString);
            }

            if (this.ticket.getOrderAddress() != null && !this.ticket.getOrderAddress().equals("")) {
                lines.add(this.getResourceString(R.string.addr_str) + this.ticket.getOrderAddress() + this.printer.newlineString);
            }

            if (this.ticket.getOrderComment() != null && !this.ticket.getOrderComment().equals("")) {
                lines.add(this.getResourceString(R.string.customer_remarks_str) + this.ticket.getOrderComment() + this.printer.newlineString);
            }
        }

        return lines;
    }

    /**
     * Entry point for printing. It prepares the shared state that buildReceiptLines and the row
     * helpers read, and returns the pre-ticket title, a separator and then the receipt body.
     */
    @Override
    public List<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        // A 32-column printer uses preTicketTemplate; every other width uses preTicketTemplate80.
        this.template = this.maxLineLen == 32 ? AppSettings.preTicketTemplate : AppSettings.preTicketTemplate80;
        this.lineFormatter = new LineWrapper(printer);
        // Resetting here keeps the totals and the open package group from a previous print of this
        // object out of the new one.
        this.totalQty = BigDecimal.ZERO;
        this.totalAmount = BigDecimal.ZERO;
        this.totalAttributeAmount = BigDecimal.ZERO;
        this.lastGroupBatchUid = 0;
        // "[[...]]" becomes the main style and "[%...%]" the alternate style. Both closers map to
        // the same styleEnd.
        String printStr = this.template.replace("[[", printer.styleStart).replace("]]", printer.styleEnd).replace("[%", printer.altStyleStart).replace("%]", printer.styleEnd);
        Logger.printChunked("FFFFFF printStr = " + printStr);
        // Carriage returns are stripped so the later split on "\n" leaves no stray "\r" in the
        // lines.
        printStr = printStr.replace("\r", "");
        String shopName = RamState.user != null ? RamState.user.getCompany() : "";
        if (shopName != null && !shopName.equals("")) {
            printStr = printStr.replace("#{店名}", shopName);
        } else {
            printStr = printStr.replace("#{店名}", "");
        }

        String address = RamState.user != null ? (RamState.user.getAddress() != null ? AddressUtils.formatAddress(RamState.user.getAddress()) : "") : "";
        printStr = printStr.replace("#{店址}", address);
        int first;
        // The row template is the text between the first and the last "#item". The offset 6 skips
        // the five marker characters and the line break after them. Example: "#item\nROW\n#item"
        // has first 0 and last 10, giving "ROW\n".
        if (printStr.contains("#item")) {
            first = printStr.indexOf("#item");
            int last = printStr.lastIndexOf("#item");
            if (first < last) {
                this.itemTemplate = printStr.substring(first + 6, last);
            } else {
                // With a single marker or none, a default row is chosen for widths up to 32, 42 or
                // 48. The defaults differ only in the spaces between columns.
                if (this.maxLineLen <= 32) {
                    this.itemTemplate = "#{商品名称}  #{单价}#{数量}#{小计}\n";
                } else if (this.maxLineLen <= 42) {
                    this.itemTemplate = "#{商品名称}     #{单价}     #{数量}    #{小计}\n";
                } else if (this.maxLineLen <= 48) {
                    this.itemTemplate = "#{商品名称}       #{单价}       #{数量}      #{小计}\n";
                }
            }
        } else if (this.maxLineLen <= 32) {
            this.itemTemplate = "#{商品名称}  #{单价}#{数量}#{小计}\n";
        } else if (this.maxLineLen <= 42) {
            this.itemTemplate = "#{商品名称}     #{单价}     #{数量}    #{小计}\n";
        } else if (this.maxLineLen <= 48) {
            this.itemTemplate = "#{商品名称}       #{单价}       #{数量}      #{小计}\n";
        }

        ArrayList<String> lines = new ArrayList();
        lines.addAll(this.lineFormatter.blockLines(this.getResourceString(R.string.pre_ticket_printer_template)));
        lines.add(this.lineFormatter.separatorLine());
        // Products are sorted before any row is built, so totals, package headers and rows all
        // follow promotion order.
        this.sortByPromotion();
        lines.addAll(this.buildReceiptLines(printStr));
        return lines;
    }

    /**
     * Renders one product into bufferBuilder: the row template with its tokens filled, the name
     * fitted or wrapped into its column, and then the remark text. For package members (isBranch),
     * the price, subtotal and discounted-price cells are filled with spaces, only the quantity
     * stays, and the colour/size token is emptied. In both modes the remark tokens are stripped
     * from the row, because remarks are appended below it.
     */
    private void fillItemRow(boolean isBranch, StringBuilder bufferBuilder, String price, String amount, String quantity, String productName, String barcode, String discountPrice, String remarks, String guiders, String taxFee, String promotions, String taxIncludedPrice, String unitName) {
        if (barcode == null) {
            barcode = "";
        }

        // Counts how many of the quantity, discounted-price, unit-price and subtotal tokens the
        // row template uses; this count sets maxNameWidth and, further down, the wrap width.
        int count = this.countSimpleFields(this.itemTemplate);
        if (count == 4) {
            this.maxNameWidth = 17;
        } else {
            this.maxNameWidth = 19;
        }

        // When the remark token is wrapped in styleStart/styleEnd, the appended remark text is
        // wrapped in the same style.
        int remarkStyled = 0;
        if (!this.itemTemplate.contains(this.printer.styleStart + "#{备注}" + this.printer.styleEnd) && !this.itemTemplate.contains(this.printer.styleStart + "#{备注-换行}" + this.printer.styleEnd)) {
            remarkStyled = 0;
        } else {
            remarkStyled = 1;
        }

        String rowTemplate;
        if (isBranch) {
            rowTemplate = this.itemTemplate.replace(this.printer.styleStart + "#{备注}" + this.printer.styleEnd + "\n", "").replace(this.printer.styleStart + "#{备注-换行}" + this.printer.styleEnd + "\n", "").replace("#{备注}\n", "").replace("#{备注}", "").replace("#{备注-换行}\n", "").replace("#{备注-换行}", "").replace("#{条码}", barcode).replace("#{颜色尺码}", "").replace("#{单价}", StringUtil.fixedColumn(' ', this.priceColumnWidth, " ", this.printer)).replace("#{数量}", StringUtil.fixedColumn(' ', this.qtyColumnWidth, quantity, this.printer)).replace("#{小计}", StringUtil.fixedColumn(' ', this.priceColumnWidth, " ", this.printer)).replace("#{折后价}", StringUtil.fixedColumn(' ', this.priceColumnWidth, " ", this.printer));
        } else {
            rowTemplate = this.itemTemplate.replace(this.printer.styleStart + "#{备注}" + this.printer.styleEnd + "\n", "").replace(this.printer.styleStart + "#{备注-换行}" + this.printer.styleEnd + "\n", "").replace("#{备注}\n", "").replace("#{备注}", "").replace("#{备注-换行}\n", "").replace("#{备注-换行}", "").replace("#{条码}", barcode).replace("#{单价}", StringUtil.fixedColumn(' ', this.priceColumnWidth, price, this.printer)).replace("#{数量}", StringUtil.fixedColumn(' ', this.qtyColumnWidth, quantity, this.printer)).replace("#{小计}", StringUtil.fixedColumn(' ', this.priceColumnWidth, amount, this.printer)).replace("#{折后价}", StringUtil.fixedColumn(' ', this.priceColumnWidth, discountPrice, this.printer)).replace("#{导购员}", guiders == null ? this.getResourceString(R.string.null_str) : guiders).replace("#{单位}", unitName).replace("#{税费}", StringUtil.fixedColumn(' ', this.priceColumnWidth, taxFee, this.printer)).replace("#{折扣}", StringUtil.fixedColumn(' ', this.priceColumnWidth, promotions, this.printer)).replace("#{税后单价}", StringUtil.fixedColumn(' ', this.priceColumnWidth, taxIncludedPrice, this.printer));
        }

        // Counts the spaces right after the seven-character name token; one of them is kept as a
        // separator. Example: "#{商品名称}  #{单价}" has 2 spaces, so nameSpacePad becomes 1.
        this.nameSpacePad = 0;
        int productNameIndex = this.itemTemplate.indexOf("#{商品名称}");
        int templateLength = this.itemTemplate.length();
        int i;
        if (productNameIndex + 7 < templateLength) {
            for(i = productNameIndex + 7; i < templateLength && this.itemTemplate.charAt(i) == ' '; ++i) {
                ++this.nameSpacePad;
            }
        }

        if (this.nameSpacePad < 1) {
            this.nameSpacePad = 0;
        } else {
            --this.nameSpacePad;
        }

        Logger.error("chl", "productNameSpaceLenth===" + this.nameSpacePad);
        int namePadLength = StringUtil.displayWidth(productName, this.printer);
        // True when the name token ends its line, so the name has that line to itself.
        boolean needNewLine = rowTemplate.contains("#{商品名称}\n");
        Logger.error("chl", "needNewLine===" + needNewLine);
        StringBuffer spaceBuf;
        if (needNewLine || namePadLength <= this.nameColumnWidth) {
            // The name fits its column (or has a line of its own): it may also take the spaces after the token
            i = this.nameColumnWidth + this.nameSpacePad;
            spaceBuf = new StringBuffer();

            for(int k = 0; k < this.nameSpacePad; ++k) {
                spaceBuf.append(' ');
            }

            // Example with the 32-column default: pad 1 gives width 14, under the cap of 17. The
            // token and its one pad space are replaced by the name padded to 14, and the remaining
            // separator space is kept.
            if (i > this.maxNameWidth) {
                i = this.maxNameWidth;
            }

            Logger.printChunked("PPPPPP spaceBuf = " + spaceBuf);
            rowTemplate = rowTemplate.replace("#{商品名称}" + spaceBuf, StringUtil.padText(' ', i, productName, this.printer));
        } else if (namePadLength > this.nameColumnWidth + this.nameSpacePad) {
            // The name is too long for its column: it is wrapped and the following lines are indented
            String[] rowLines = rowTemplate.split("\n");
            int rowLineCount = rowLines.length;

            for(int lineIndex = 0; lineIndex < rowLineCount; ++lineIndex) {
                String line = rowLines[lineIndex];
                int innerProductNameLength = 0;
                if (line.contains("#{商品名称}")) {
                    StringBuilder indentBuf = new StringBuilder();
                    // Continuation lines are indented by the visible width of the text before the
                    // name token. Style codes are removed first because they take no printed
                    // width.
                    String textBeforeName = line.substring(0, line.indexOf("#{商品名称}"));
                    if (textBeforeName.contains(this.printer.altStyleStart)) {
                        textBeforeName = textBeforeName.replace(this.printer.altStyleStart, "");
                    }

                    if (textBeforeName.contains(this.printer.styleStart)) {
                        textBeforeName = textBeforeName.replace(this.printer.styleStart, "");
                    }

                    if (textBeforeName.contains(this.printer.styleEnd)) {
                        textBeforeName = textBeforeName.replace(this.printer.styleEnd, "");
                    }

                    innerProductNameLength = StringUtil.visualLength(textBeforeName, false, this.printer);

                    for(int k = 0; k < innerProductNameLength; ++k) {
                        indentBuf.append(' ');
                    }

                    // Wrap width is the name column plus its pad, capped at maxNameWidth; with
                    // only one numeric token it is twice the name column, 26.
                    innerProductNameLength = this.nameColumnWidth;
                    innerProductNameLength += this.nameSpacePad;
                    if (count == 1) {
                        innerProductNameLength = this.nameColumnWidth * 2;
                    } else if (innerProductNameLength > this.maxNameWidth) {
                        innerProductNameLength = this.maxNameWidth;
                    }

                    List<String> itemLines = this.lineFormatter.wrap(productName, innerProductNameLength);

                    for(int j = 0; j < itemLines.size(); ++j) {
                        // The first wrapped piece replaces the token, together with its pad
                        // spaces, on the row line, so the price and quantity columns stay on that
                        // line. Later pieces go on indented lines of their own, keeping the line's
                        // style.
                        if (j == 0) {
                            String itemLine = itemLines.get(0);
                            int lineLength = StringUtil.displayWidth(itemLine, this.printer);
                            if (lineLength < innerProductNameLength) {
                                itemLine = itemLine + " ";
                            }

                            if (this.nameSpacePad > 0) {
                                StringBuilder namePlaceholder = new StringBuilder();
                                namePlaceholder.append("#{商品名称}");

                                int k;
                                for(k = 0; k < this.nameSpacePad; ++k) {
                                    namePlaceholder.append(' ');
                                }

                                Logger.error("chl", "====" + namePlaceholder + "====");
                                line = line.replace(namePlaceholder.toString(), StringUtil.padText(' ', innerProductNameLength, itemLine, this.printer));
                            } else {
                                line = line.replace("#{商品名称}", StringUtil.padText(' ', innerProductNameLength, itemLine, this.printer));
                            }

                            bufferBuilder.append(line + this.printer.newlineString);
                            // This path has already appended the row lines directly; clearing
                            // rowTemplate stops the unwrapped template from being appended again
                            // after the loop.
                            rowTemplate = "";
                        } else if (StringUtil.hasText(this.printer.altStyleStart) && line.contains(this.printer.altStyleStart)) {
                            String itemName = this.printer.altStyleStart + itemLines.get(j) + this.printer.styleEnd;
                            bufferBuilder.append(indentBuf.toString() + StringUtil.padText(' ', this.maxLineLen - 2, itemName, this.printer) + this.printer.newlineString);
                        } else if (StringUtil.hasText(this.printer.styleStart) && line.contains(this.printer.styleStart)) {
                            String itemName = this.printer.styleStart + itemLines.get(j) + this.printer.styleEnd;
                            bufferBuilder.append(indentBuf.toString() + StringUtil.padText(' ', this.maxLineLen - 2, itemName, this.printer) + this.printer.newlineString);
                        } else {
                            bufferBuilder.append(indentBuf.toString() + StringUtil.padText(' ', this.maxLineLen - 2, itemLines.get(j), this.printer) + this.printer.newlineString);
                        }
                    }
                } else {
                    // Lines without the name token, such as barcode lines in a multi-line row, are
                    // written unchanged.
                    bufferBuilder.append(line + this.printer.newlineString);
                }
            }
        } else {
            // The name is wider than its column but fits once the pad spaces are counted in: it
            // uses the same padded substitution as the fitting case.
            spaceBuf = new StringBuffer();
            i = 0;

            while(true) {
                if (i >= this.nameSpacePad) {
                    int productNameLength2 = this.nameColumnWidth + this.nameSpacePad;
                    if (this.nameSpacePad + this.nameColumnWidth > this.maxNameWidth) {
                        productNameLength2 = this.maxNameWidth;
                    }

                    Logger.printChunked("PPPPPP spaceBuf = " + spaceBuf);
                    rowTemplate = rowTemplate.replace("#{商品名称}" + spaceBuf, StringUtil.padText(' ', productNameLength2, productName, this.printer));
                    break;
                }

                spaceBuf.append(' ');
                ++i;
            }
        }

        bufferBuilder.append(rowTemplate);

        if (remarks != null && !remarks.equals("")) {
            if (remarkStyled != 0) {
                remarks = this.printer.styleStart + remarks + this.printer.styleEnd;
            }

            // A remark that already contains printer line breaks is appended as it is; any other
            // remark is wrapped to the full line width.
            if (remarks.contains(this.printer.newlineString)) {
                bufferBuilder.append(remarks);
                bufferBuilder.append(this.printer.newlineString);
            } else {
                List<String> remarkLines = this.lineFormatter.wrap(remarks, this.maxLineLen);

                String line;
                for(Iterator remarkIterator = remarkLines.iterator(); remarkIterator.hasNext(); bufferBuilder.append(line + this.printer.newlineString)) {
                    line = (String)remarkIterator.next();
                }
            }
        }

    }

    /**
     * Returns 0 to 4, one for each numeric token present; no other token is counted.
     */
    private int countSimpleFields(String itemTemplate) {
        int cnt = 0;
        if (itemTemplate.contains("#{数量}")) {
            ++cnt;
        }

        if (itemTemplate.contains("#{折后价}")) {
            ++cnt;
        }

        if (itemTemplate.contains("#{单价}")) {
            ++cnt;
        }

        if (itemTemplate.contains("#{小计}")) {
            ++cnt;
        }

        Logger.error("chl", "isSimpleProductItem cnt ===" + cnt);
        return cnt;
    }

    /**
     * Falls back to the cnt_fen resource when the product, its base unit or that unit's sync
     * record is missing.
     */
    private String getUnitName(SdkProduct sp) {
        SdkProductUnit su;
        SyncProductUnit dbu;
        return sp != null && (su = sp.getBaseUnit()) != null && (dbu = su.getSyncProductUnit()) != null ? dbu.getName() : this.getResourceString(R.string.cnt_fen);
    }

    /**
     * Prints a package header when a product opens a new group batch, closing any open group with
     * groupEnd first. Example: batches 7, 7, then a product outside any package: header, nothing,
     * then groupEnd with the state reset to 0. lastGroupBatchUid changes even when the package
     * record is null, in which case no header is printed.
     */
    private void appendGroupHeader(Product p, StringBuilder sb) {
        Logger.printChunked("XXXX lastGroupBatchUid = " + this.lastGroupBatchUid);
        if (p.getGroupUid() > 0L) {
            if (this.lastGroupBatchUid != p.getGroupBatchUId()) {
                if (this.lastGroupBatchUid != 0L) {
                    sb.append(this.lineFormatter.groupEnd());
                }

                this.lastGroupBatchUid = p.getGroupBatchUId();
                TicketItemPackage pkg = p.getTicketItemPackage();
                if (pkg != null) {
                    BigDecimal packQty = pkg.getQty();
                    BigDecimal pkgPrice = pkg.getPrice();
                    sb.append("* " + pkg.getName() + "(" + AppConstants.currencySymbol + NumberUtils.formatAmount(pkgPrice) + ")   X " + NumberUtils.formatDefault(packQty) + this.printer.newlineString);
                }
            }
        } else {
            if (this.lastGroupBatchUid != 0L) {
                sb.append(this.lineFormatter.groupEnd());
            }

            this.lastGroupBatchUid = 0L;
        }

    }

    // Style markers wrapped around the plate-number token are moved onto the value itself
    private String replaceCardNo(String template, String v) {
        // Only with ticketFunction 4 and printBarcodeEnabled is the plate number printed in the
        // alternate style. An existing style pair is stripped only when a style opener comes right
        // before the token and styleEnd right after it. In all other cases the value is inserted
        // plainly.
        return AppSettings.ticketFunction == 4 && AppSettings.printBarcodeEnabled ? ((template.contains(this.printer.styleStart + "#{牌号}") || template.contains(this.printer.altStyleStart + "#{牌号}")) && template.contains("#{牌号}" + this.printer.styleEnd) ? template.replace(this.printer.altStyleStart + "#{牌号}" + this.printer.styleEnd, "#{牌号}").replace(this.printer.styleStart + "#{牌号}" + this.printer.styleEnd, "#{牌号}") : template).replace("#{牌号}", this.printer.altStyleStart + v + this.printer.styleEnd) : template.replace("#{牌号}", v);
    }

    /**
     * Sorts the list passed to the constructor in place, by descending promotion uid;
     * Collections.sort keeps equal uids in their order. Example: uids 0, 5, 3 become 5, 3, 0.
     */
    private void sortByPromotion() {
        Collections.sort(this.products, new Comparator<Product>() {
            @Override
            public int compare(Product lhs, Product rhs) {
                if (rhs.getPromotionUid() > lhs.getPromotionUid()) {
                    return 1;
                } else {
                    return rhs.getPromotionUid() == lhs.getPromotionUid() ? 0 : -1;
                }
            }
        });
    }

    /**
     * Adds the product to the totals, builds its remark text, formats its values and passes them
     * to fillItemRow. Example: sell price 12.5 and quantity 2 add 25 to totalAmount and 2 to
     * totalQty.
     */
    private void appendProductRow(Product product, StringBuilder sb) {
        SdkProduct sdkProduct = product.getSdkProduct();
        BigDecimal qty = product.getQty();
        BigDecimal amount = product.getAmount();
        BigDecimal undiscountedTotal = sdkProduct.getSellPrice().multiply(qty);
        this.totalAmount = this.totalAmount.add(undiscountedTotal);
        this.totalQty = this.totalQty.add(qty);
        // Remark parts are joined with a printer line break when the row template uses the
        // line-break remark token, and with a comma otherwise.
        String comma = this.itemTemplate.contains("#{备注-换行}") ? this.printer.newlineString : ",";
        String attrStr = SellingManager.getAttrSummary(sdkProduct);
        List<SdkProductAttribute> attrs = product.getTags();
        if (product.getRemarks() != null && !product.getRemarks().equals("") || attrs != null && attrs.size() > 0) {
            BigDecimal originalValue;
            if (ListUtils.isNotEmpty(attrs)) {
                Iterator attrIterator = attrs.iterator();

                while(attrIterator.hasNext()) {
                    SdkProductAttribute attr = (SdkProductAttribute)attrIterator.next();
                    originalValue = NumberUtils.parseDecimal(attr.getOriginalAttributeValue());
                    // Only attributes with a non-zero original value add to the totals. Example:
                    // original 3 at quantity 2 adds 6 to totalAmount; the current attribute value
                    // times 2 goes to totalAttributeAmount.
                    if (originalValue.compareTo(BigDecimal.ZERO) != 0) {
                        BigDecimal newAttrAmount = (new BigDecimal(attr.getAttributeValue())).multiply(product.getQty());
                        originalValue = originalValue.multiply(product.getQty());
                        this.totalAmount = this.totalAmount.add(originalValue);
                        this.totalAttributeAmount = this.totalAttributeAmount.add(newAttrAmount);
                    }
                }
            }

            StringBuffer attrBuf = RamState.joinAttributeNamesWith(attrs, true, comma);
            String remarks = product.getRemarks();
            // Remark text order: attribute summary, then product remarks, then attribute names,
            // with the separator only between non-empty parts.
            if (remarks != null && !remarks.equals("")) {
                if (attrStr.equals("")) {
                    attrStr = remarks;
                } else {
                    attrStr = attrStr + comma + remarks;
                }
            }

            if (attrBuf.length() > 0) {
                if (attrStr.length() > 0) {
                    attrStr = attrStr + comma + attrBuf;
                } else {
                    attrStr = attrBuf.toString();
                }
            }
        }

        BigDecimal showSellPrice = product.getSdkProduct().getSellPrice();
        String price = NumberUtils.formatAmount(showSellPrice);
        String amountStr = NumberUtils.formatAmount(amount);
        String quantity = NumberUtils.formatDefault(qty);
        String packgeStr = SellingManager.getProductNameWithAttr(product.getSdkProduct());
        String barcode = product.getSdkProduct().getBarcode();
        BigDecimal taxFee = product.getTaxFee();
        String taxFeeStr = NumberUtils.formatAmount(taxFee);
        // With ticketBarcodeEnabled, a positive quantity and non-zero tax, the shown unit price
        // drops the per-unit tax, rounded to 3 places half-up. Example: price 10, tax 3, quantity
        // 2 give 10 - 1.500 = 8.500, passed on as taxIncludedPrice.
        if (AppSettings.ticketBarcodeEnabled && qty.compareTo(BigDecimal.ZERO) > 0 && taxFee != null && taxFee.compareTo(BigDecimal.ZERO) != 0) {
            showSellPrice = showSellPrice.subtract(taxFee.divide(qty, 3, 4));
        }

        // The discounted unit price is the line amount divided by the quantity.
        BigDecimal discountBd = NumberUtils.divideNineDigits(amount, qty);
        String discountPrice = NumberUtils.formatAmount(discountBd);
        List<SdkGuider> sdkGuiders = product.getSdkGuiders();
        String guiders = null;
        // Guide names are joined with commas, and the trailing comma is removed. With no guides
        // this stays null, and fillItemRow then prints null_str.
        if (ListUtils.isNotEmpty(sdkGuiders)) {
            StringBuilder guidersSb = new StringBuilder(32);
            Iterator guiderIterator = sdkGuiders.iterator();

            while(guiderIterator.hasNext()) {
                SdkGuider g = (SdkGuider)guiderIterator.next();
                guidersSb.append(g.getName());
                guidersSb.append(",");
            }

            guidersSb.deleteCharAt(guidersSb.length() - 1);
            guiders = guidersSb.toString();
        }

        String promotion = NumberUtils.formatDefault(DeviceUtil.nullToZero(product.getPromotionDiscount()));
        String unitName = this.getUnitName(product.getSdkProduct());
        // A product with a group uid renders as a package member row: blank price cells and its
        // quantity only.
        this.fillItemRow(product.getGroupUid() > 0L, sb, price, amountStr, quantity, packgeStr, barcode, discountPrice, attrStr, guiders, taxFeeStr, promotion, NumberUtils.formatAmount(showSellPrice), unitName);
    }
}
