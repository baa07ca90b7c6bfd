package app.print.receipt;

import app.data.dao.CashierDao;
import cn.valririo.www.database.ProductDao;
import app.log.Logger;
import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.NumberUtils;
import app.util.StringUtil;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.HangTicket;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SocketHangOrder;
import cn.valririo.www.mo.SocketHangOrderItem;
import cn.valririo.www.mo.SocketHangOrderTicket;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductAttribute4Hang;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builds the table receipt lines either from a settled ticket with its product list (receiptType
 * 1) or from a hang ticket (receiptType 0). Each branch reads only the fields its own constructor
 * sets.
 */
public class TableReceiptJob
  extends PrintJob
{
  private LineWrapper lines;
  private int firstSpaceLen;
  private int lastSpaceLen;
  private int productNameLen;
  private int qtyLen;
  private int priceLen;
  private int amountLen;
  private int productColumnWidth = 20;
  /**
   * Only the constructors set this, to 0 or 1. Any other value would print no product rows.
   */
  private int receiptType = 1;
  ProductDao productRepository = ProductDao.getInstance();
  private HangTicket hangTicket;
  private SdkCashier cashier;
  private Ticket ticket;
  private List<Product> products;
  
  /**
   * hangTicket stays null here, so every receiptType 1 branch reads ticket instead.
   */
  public TableReceiptJob(Ticket paramTicket, List<Product> oList){
    receiptType=1;
    ticket = paramTicket;
    products = oList;


    SdkCashier sdkCashier = paramTicket.getSdkTicket().getSdkCashier();


    // A copy of the ticket's own cashier is preferred, and the logged-in cashier is the fallback.
    if (sdkCashier != null) {
      cashier = sdkCashier.deepCopy();
    } else {
      cashier = RamState.cashierData.getLoginCashier().deepCopy();
    }
    Logger.printChunked("XXXXXXX TableReceiptJob");

  }


  /**
   * Besides returning the header, this stores the column widths that buildProductLines pads
   * against, so it must run before any product row is built.
   */
  private String buildHeaderLine() {
    StringBuffer buffer = new StringBuffer(maxLineLen);
    String str1 = getResourceString(R.string.product_name);
    String str2 = getResourceString(R.string.price);
    String str3 = getResourceString(R.string.qty);
    String str4 = getResourceString(R.string.money);
    this.productNameLen = StringUtil.measureWidth(str1, this.printer);
    this.priceLen = StringUtil.measureWidth(str2, this.printer);
    this.qtyLen = StringUtil.measureWidth(str3, this.printer);
    this.amountLen = StringUtil.measureWidth(str4, this.printer);
    // Whatever width the four labels leave is split 5:4, and the 4 part is halved. With maxLineLen
    // 32 and four labels of width 4, i = 16, firstSpaceLen = 80 / 9 = 8 and lastSpaceLen = 4. The
    // line then totals 32, and an odd remainder is dropped.
    int i = this.maxLineLen - this.productNameLen - this.priceLen - this.qtyLen - this.amountLen;
    this.firstSpaceLen = (i * 5 / 9);
    this.lastSpaceLen = ((i - this.firstSpaceLen) / 2);
    buffer.append(str1);
    for (int j = 0; j < this.firstSpaceLen; j++) {
      buffer.append(" ");
    }

    buffer.append(str2);
    for (int k = 0; k < this.lastSpaceLen; k++) {
      buffer.append(" ");
    }

    buffer.append(str3);
    for (int m = 0; m < this.lastSpaceLen; m++) {
      buffer.append(" ");
    }

    buffer.append(str4);
    String str5 = this.printer.newlineString;

    buffer.append(str5);

    return buffer.toString();
  }

  private ArrayList<String> buildCustomerNameLines() {
    ArrayList localArrayList = new ArrayList();
    String str1;
    if (this.receiptType == 1)
      str1 = this.ticket.getShowName();
    else {
      str1 = this.hangTicket.getSdkSocketOrder().getShowName();
    }

    if (!StringUtil.isEmpty(str1)) {
      String str2 = getResourceString(R.string.customer_pet_name) + ":" + str1 + this.printer.newlineString;
      localArrayList.add(str2);
    }

    return localArrayList;
  }

  /*产品行*/
  private ArrayList<String> buildProductLines(Product paramProduct) {
    ArrayList localArrayList = new ArrayList();

    // Each product gives its name and price row first, then an optional attribute line, then an
    // optional remark/tag line.
    SdkProduct localSdkProduct = paramProduct.getSdkProduct();

    String str1 = localSdkProduct.getName();
    int i = StringUtil.measureWidth(str1, this.printer);
    // Fixed width of the price slot, inside which the price string is right-aligned.
    int prePriceLen = 6;

    String str2 = NumberUtils.formatDefault(localSdkProduct.getSellPrice());

    int j = str2.length();

    StringBuffer buffer1 = new StringBuffer(this.maxLineLen);

    int fSpaceLen = this.firstSpaceLen;
    int bSpaceLen = this.lastSpaceLen;
    Logger.printChunked("TableReceiptJob fSpaceLen =" + fSpaceLen + ", bSpaceLen = " + bSpaceLen + ", prePriceLen = " + prePriceLen);
    Logger.printChunked("TableReceiptJob productNameStrLen =" + (this.productNameLen) + ", priceStrLen = " + (this.priceLen));
    Logger.printChunked("TableReceiptJob productName =" + str1 + ", priceStr = " + str2);

    // The name fits before the price label. The row pads to firstSpaceLen + productNameLen +
    // priceLen, so the price ends where the price header ends.
    if (i <= this.firstSpaceLen + this.productNameLen - 1){
      //如果产品名称不超过名称栏宽度，产品名称，单价，数量，金额在同一行（产品名空格对齐）
      Logger.printChunked("TableReceiptJob 333");
      buffer1.append(str1);
      // With firstSpaceLen 8, label widths 4, name width 5 and price "12.5", this pads 5 spaces,
      // then 6 - 4 = 2 more, and the price ends at column 16, under the header's price label.
      for(int k = 0; k < this.firstSpaceLen + this.productNameLen - i - prePriceLen + this.priceLen; k++){
        buffer1.append(" ");
      }
    }else if (j <= prePriceLen - 2){
      //如果 单价长度 小于等于 单价栏前间隔-2 ，产品名称超过空格，单价（单价末对齐），数量，金额行分开显示
      Logger.printChunked("TableReceiptJob 222");
      // A short name stays on the row and the slot shrinks to 4, so the price follows the name
      // rather than the column.
      if(i <= this.firstSpaceLen + 4 - 1){
        //如果产品名称长度不超过 firstSpaceLen + 3，则不分行，直接单价末对齐显示
        buffer1.append(str1);
        prePriceLen = prePriceLen -2; //单价空2格
      }else{
        // A long name goes on its own wrapped lines, and the price row starts after firstSpaceLen
        // + 2 spaces.
        Iterator localIterator1 = this.lines.wrapText(str1, this.maxLineLen).iterator();
        while (localIterator1.hasNext()) {
          localArrayList.add(localIterator1.next() + this.printer.newlineString);
        }
        for (int m = 0; m < this.firstSpaceLen + 2; m++) {
          buffer1.append(" ");
        }
      }
    }else{
      //如果 单价长度 大于 单价栏前间隔-2 ，产品名称超过空格，单价（单价末对齐）
      Iterator localIterator = this.lines.wrapText(str1, this.maxLineLen).iterator();
      while (localIterator.hasNext()) {
        localArrayList.add(localIterator.next() + this.printer.newlineString);
      }
      // The name is wrapped on its own lines, and the price row is padded so the price ends at the
      // price column. A price wider than 6 gets no slot padding.
      for (int m = 0; m < this.firstSpaceLen + this.productNameLen - prePriceLen + this.priceLen; m++) {
        buffer1.append(" ");
      }
    }

    /*单价，空格在前*/
    for (int m = 0; m < prePriceLen - j; m++) {
      buffer1.append(" ");
    }

    buffer1.append(str2);

    String str3 = NumberUtils.formatDefault(paramProduct.getQty());

    // The qty and amount pads assume the price ended at the header's price label, so each value
    // ends under its own label.
    for (int n = 0; n < this.lastSpaceLen + this.qtyLen - str3.length(); n++) {
      buffer1.append(" ");
    }
    buffer1.append(str3);

    String str4 = NumberUtils.formatDefault(paramProduct.getAmount());
    for (int n = 0; n < this.lastSpaceLen + this.amountLen - str4.length(); n++) {
      buffer1.append(" ");
    }
    buffer1.append(str4);

    Logger.printChunked("TableReceiptJob qtyStrLen = " + this.qtyLen
        + ", amountStrLen = " + this.amountLen);
    Logger.printChunked("TableReceiptJob qtyStr = " + str3
        + ", amountStr = " + str4);
    String str5 = buffer1.toString();

    // The assembled row is rewrapped, so an overlong row spills onto more lines instead of being
    // cut.
    Iterator localIterator2 = this.lines.wrapText(str5, this.maxLineLen).iterator();

    while (localIterator2.hasNext()) {
      localArrayList.add(localIterator2.next() + this.printer.newlineString);
    }

    String str6 = localSdkProduct.getAttribute1();

    String str7 = localSdkProduct.getAttribute2();

    StringBuffer buffer2 = new StringBuffer(this.maxLineLen);

    // Empty values and the flags "y"/"n" (any case) are skipped. Attribute2 is joined with a comma
    // only when attribute1 was printed.
    if ((str6 != null) && (!str6.equals("")) && (!str6.equalsIgnoreCase("y")) && (!str6.equalsIgnoreCase("n")))
    {
      buffer2.append(str6);
    }

    if ((str7 != null) && (!str7.equals("")) && (!str7.equalsIgnoreCase("y")) && (!str7.equalsIgnoreCase("n")))
    {
      if (buffer2.length() == 0) {
        buffer2.append(str7);
      } else {
        buffer2.append(",");
        buffer2.append(str7);
      }

    }

    if (buffer2.length() > 0)
    {
      // Length here is char count, not measured width. A line longer than maxLineLen is cut to
      // maxLineLen chars.
      if (buffer2.length() <= this.maxLineLen) {
        localArrayList.add(buffer2 + this.printer.newlineString);
      } else {
        localArrayList.add(buffer2.substring(0, this.maxLineLen) + this.printer.newlineString);
      }

    }

    // Remarks are written ahead of the joined tags, followed by ", ".
    if (((paramProduct.getRemarks() != null) && (!paramProduct.getRemarks().equals(""))) || ((paramProduct.getTags() != null) && (paramProduct.getTags().size() > 0)))
    {
      StringBuffer localObject = RamState.joinProductAttributes(paramProduct.getTags());

      String str9;
      if (paramProduct.getRemarks() != null && !paramProduct.getRemarks().equals(""))
        str9 = paramProduct.getRemarks() + (localObject.length() > 0 ? ", " : "");
      else
        str9 = "";

      String str10 = str9 + localObject;

      if (!str10.equals("")) {
        localArrayList.add(str10 + this.printer.newlineString);
      }
    }

    return localArrayList;
  }

  /**
   * Turns a hang order item into a Product so it prints through the same row layout as a ticket
   * product.
   */
  private ArrayList<String> buildHangItemLines(SocketHangOrderItem paramSocketHangOrderItem)
  {
    SdkProduct localObject1;

    localObject1 = this.productRepository.queryFirst("uid=?", new String[] { paramSocketHangOrderItem.getProductUid() + "" });

    Logger.printConcatenated("TableReceiptJob printProducInfo sdkProduct = ", localObject1);

    // A product uid with no stored product gets a placeholder named no_code_product. Its sell and
    // buy price are the item's selling price.
    if (localObject1 == null) {
      localObject1 = new SdkProduct(paramSocketHangOrderItem.getProductUid());
      ((SdkProduct)localObject1).setName(getResourceString(R.string.no_code_product));
      BigDecimal localBigDecimal = paramSocketHangOrderItem.getProductSellingPrice();
      ((SdkProduct)localObject1).setSellPrice(localBigDecimal);
      ((SdkProduct)localObject1).setBuyPrice(localBigDecimal);
      ((SdkProduct)localObject1).setBarcode("");
      ((SdkProduct)localObject1).setIsPoint(0);
      ((SdkProduct)localObject1).setStock(BigDecimal.ONE);
    }

    Product localProduct = new Product((SdkProduct)localObject1, paramSocketHangOrderItem.getQuantity());
    // The printed amount is the item's net amount, not price times quantity.
    localProduct.setAmount(paramSocketHangOrderItem.getNetAmount());
    String str = paramSocketHangOrderItem.getRemark();
    localProduct.setRemarks(str);

    List<SdkProductAttribute> localList = new ArrayList<>();

    List<SdkProductAttribute4Hang> localObject5 = paramSocketHangOrderItem.getExistingRemarks();

    // Each existing remark becomes a tag, with its price kept as the attribute value.
    if ((localObject5 != null) && (((List)localObject5).size() > 0)) {
      for (SdkProductAttribute4Hang item : localObject5) {
        SdkProductAttribute localSdkProductAttribute = new SdkProductAttribute();
        localSdkProductAttribute.setUid(item.getId());
        localSdkProductAttribute.setAttributeName(item.getName());
        localSdkProductAttribute.setAttributeValue(item.getPrice());
        localList.add(localSdkProductAttribute);
      }
    }

    localProduct.setTags(localList);

    return buildProductLines(localProduct);
  }

  private ArrayList<String> buildRemarkLines()
  {
    ArrayList paramHashMap1 = new ArrayList();

    String str;

    if (this.receiptType == 1)
      str = this.ticket.getRemark();
    else
      str = this.hangTicket.getSdkSocketOrder().getRemark();

    if (!StringUtil.isEmpty(str)) {
      String str2 = getResourceString(R.string.mark_str) + str + this.printer.newlineString;
      paramHashMap1.add(str2);
    }

    return paramHashMap1;
  }

  public ArrayList<String> buildBodyLines()
  {
    ArrayList collection = new ArrayList();
    // The header goes first because it fixes the column widths the product rows use.
    collection.add(buildHeaderLine());

    BigDecimal qtyTotal = BigDecimal.ZERO;
    BigDecimal amountTotal = BigDecimal.ZERO;

    if (this.receiptType == 0) {
      List<SocketHangOrderItem> items = this.hangTicket.getSdkSocketOrder().getItems();
      for (SocketHangOrderItem item : items) {
        collection.addAll(buildHangItemLines(item));
        qtyTotal = qtyTotal.add(item.getQuantity());
        amountTotal = amountTotal.add(item.getNetAmount());
      }
    } else if (this.receiptType == 1) {
        Logger.printChunked("XXXXXXX printGoods TYPE_GET_HANGE");
        for (Product product : products) {
          collection.addAll(buildProductLines(product));
          qtyTotal = qtyTotal.add(product.getQty());
          // For a ticket, the total is the ticket's total amount, not a sum of rows. It is
          // assigned only inside the loop, so an empty product list prints 0.00.
          amountTotal = this.ticket.getSdkTicket().getTotalAmount();
        }
    }
    collection.add(this.lines.dividerLine());
    // Only the amount is rounded to 2 places HALF_UP, e.g. 12.345 prints as 12.35. The quantity
    // total prints unscaled.
    collection.addAll(this.lines.pairRow(getResourceString(R.string.all_qty_str) + qtyTotal,
        getResourceString(R.string.all_money_str) + amountTotal.setScale(2, RoundingMode.HALF_UP)));

    return collection;
  }

  public ArrayList<String> buildFooterLines() {
    ArrayList<String> localArrayList = new ArrayList<>();
    localArrayList.add(this.lines.dividerLine());
    return localArrayList;
  }

  /**
   * Title, divider, an optional customer line, then time with table or mark number, then cashier
   * with guider.
   */
  public ArrayList<String> buildTableInfoLines() {
    ArrayList localArrayList = new ArrayList();

    String str1 = getResourceString(R.string.table_receipt);

    if (AppSettings.printerType == 5) {
      str1 = getResourceString(R.string.beauty_receipt);
    }

    if (this.receiptType == 0) {
      localArrayList.addAll(this.lines.centeredTitle(str1));
    } else if (this.ticket.getSdkTicket().getRefund() == 1) {
      localArrayList.addAll(this.lines.centeredTitle(str1 + " -- " + getResourceString(R.string.delete)));
    } else {
      localArrayList.addAll(this.lines.centeredTitle(str1));
    }

    localArrayList.add(this.lines.dividerLine());

    // Printer type 5 also changes the title, adds the customer name and relabels the number as
    // pin_print_num.
    if (AppSettings.printerType == 5) {
      localArrayList.addAll(buildCustomerNameLines());
    }

    String str2;
    String localObject1;
    String str4;
    if (this.receiptType == 1) {
      SdkTicket localObject = this.ticket.getSdkTicket();

      str2 = getResourceString(R.string.time_str) + ": " + ((SdkTicket)localObject).getDatetime();
      localObject1 = getResourceString(R.string.cashier_str) + this.cashier.getName();

      if (this.ticket.getSdkGuider() != null)
        str4 = getResourceString(R.string.guider) + ":" + this.ticket.getSdkGuider().getName();
      else
        str4 = getResourceString(R.string.guider) + ":" + getResourceString(R.string.null_str);
    }
    else {
      SocketHangOrder localObject = this.hangTicket.getSdkSocketOrder();

      str2 = getResourceString(R.string.time_str) + ": " + ((SocketHangOrder)localObject).getDatetime();
      localObject1 = getResourceString(R.string.cashier_str) + this.cashier.getName();
      str4 = getResourceString(R.string.guider) + ":" + getResourceString(R.string.null_str);
    }

    // true: print the mark number instead of the table
    boolean bool = !(this.receiptType == 0 ? this.hangTicket.getVersionType() == SocketHangOrderTicket.VERSIONTYPE_TABLE : RamState.restaurantAreas.size() > 0);

    String str5;
    if (bool)
      str5 = getResourceString(R.string.paihao_str);
    else {
      str5 = getResourceString(R.string.table_num);
    }

    if (AppSettings.printerType == 5) {
      str5 = getResourceString(R.string.pin_print_num);
    }

    String str6;
    // str1 is reused for the mark number here, after the title has already been emitted.
    if (bool) {
      if (this.receiptType == 1) {
        str1 = ticket.getMarkNO();
      } else if (this.receiptType == 0) {
        str1 = hangTicket.getMarkNO();
      } else {
        str1 = "0";
      }

      str6 = str5 + ": " + str1;
    } else {
      // With no tables this stays empty, and the time is paired with a blank.
      StringBuffer tableName = new StringBuffer(32);
      List tables = null;

      if (this.receiptType == 0){
        tables = this.hangTicket.getSdkSocketOrder().getSdkRestaurantTables();
      }else{
        tables = ticket.getSdkRestaurantTables();
      }

      if ((tables != null) && (tables.size() > 0)) {
        tableName.append(str5);

        // The area of the first table prefixes every table name. Area "A" with tables "1", "2"
        // gives label + "A1,2".
        tableName.append(((SdkRestaurantTable)tables.get(0)).getRestaurantAreaName());
        Iterator iterator = tables.iterator();
        while (iterator.hasNext()) {
          SdkRestaurantTable Table = (SdkRestaurantTable)iterator.next();
          tableName.append(Table.getName());
          tableName.append(",");
        }
        // Removes the comma after the last table name.
        tableName.deleteCharAt(tableName.length() - 1);
      }
      str6 = tableName.toString();
    }

    localArrayList.addAll(this.lines.pairRow(str2, str6));
    localArrayList.addAll(this.lines.pairRow((String)localObject1, str4));

    return localArrayList;
  }

  @Override
  public ArrayList<String> toPrintStrings(Printer paramPrinter)
  {
    // printer and lines must be set before any build method runs, since they all measure against
    // the printer.
    this.printer = paramPrinter;
    this.lines = new LineWrapper(paramPrinter);
    ArrayList localArrayList = new ArrayList();

    StringBuffer localStringBuffer = new StringBuffer(48);

    localStringBuffer.append(getResourceString(R.string.product_name));
    localStringBuffer.append(getResourceString(R.string.price));
    localStringBuffer.append(getResourceString(R.string.qty));
    localStringBuffer.append(getResourceString(R.string.money));

    String str1 = localStringBuffer.toString();
    int i = StringUtil.measureWidth(str1, paramPrinter);
    int j = maxLineLen - i;
    // This uses the same 5/9 split of the leftover width as firstSpaceLen in buildHeaderLine.
    int k = j * 5 / 9;

    localStringBuffer = new StringBuffer(48);

    localStringBuffer.append(getResourceString(R.string.product_name));
    localStringBuffer.append(getResourceString(R.string.price));
    localStringBuffer.append(getResourceString(R.string.qty));

    String str2 = localStringBuffer.toString();
    int m = StringUtil.measureWidth(str2, paramPrinter);

    // This is the leading space plus the widths of the name, price and qty labels.
    this.productColumnWidth = (k + m);

    localArrayList.addAll(this.lines.emptyLine());

    localArrayList.addAll(buildTableInfoLines());

    localArrayList.addAll(buildBodyLines());

    localArrayList.addAll(buildRemarkLines());

    localArrayList.addAll(buildFooterLines());

    localArrayList.addAll(this.lines.centeredTitle(getResourceString(R.string.table_end)));

    Logger.printChunked("TableReceiptJob toPrintStrings = " + localArrayList);
    return localArrayList;
  }

  /**
   * receiptType 0 leaves ticket and products null, so only the hang order branches run.
   */
  public TableReceiptJob(HangTicket paramHangTicket)
  {
    this.receiptType = 0;
    this.hangTicket = paramHangTicket;

    long paramHangTicketId = paramHangTicket.getSdkSocketOrder().getCashierUid();

    List localObject = CashierDao.getInstance().queryByCondition("uid=?", new String[] { "" + paramHangTicketId });

    if ((localObject != null) && (((List)localObject).size() > 0)) {
      this.cashier = ((SdkCashier)((List)localObject).get(0));
    } else {
      // If no cashier with the order's uid is stored, the logged-in cashier is copied instead.
      this.cashier = RamState.cashierData.getLoginCashier().deepCopy();
    }

  }
}
