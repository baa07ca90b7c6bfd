/*
 * Builds the lines of a table receipt, or of a beauty receipt when AppSettings.printerType is 5.
 * The source is either a settled Ticket with its product list (receiptType 1) or a HangTicket
 * order (receiptType 0), chosen by which constructor ran. toPrintStrings stores the printer and a
 * new LineWrapper, then appends a blank line, the title and info block, the body, the remark, a
 * divider and an end title. The body's column header must be built before any product row because
 * it computes the column widths that every row pads against. Both constructors resolve the cashier
 * whose name is printed.
 */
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

public class TableReceiptJob
  extends PrintJob
{
  private LineWrapper lines;
  /**
   * These six widths are set by buildHeaderLine from the measured labels and read by
   * buildProductLines to align each row under the header.
   */
  private int firstSpaceLen;
  private int lastSpaceLen;
  private int productNameLen;
  private int qtyLen;
  private int priceLen;
  private int amountLen;
  private int productColumnWidth = 20;
  /**
   * 1 means a Ticket with its products, and 0 means a HangTicket. Most builders branch on this
   * value to pick their data source.
   */
  private int receiptType = 1;
  /**
   * Used only to look up the stored product for each item of a hang order.
   */
  ProductDao productRepository = ProductDao.getInstance();
  private HangTicket hangTicket;
  private SdkCashier cashier;
  private Ticket ticket;
  private List<Product> products;
  
  public TableReceiptJob(Ticket ticket, List<Product> products){
    receiptType=1;
    this.ticket = ticket;
    this.products = products;


    SdkCashier sdkCashier = ticket.getSdkTicket().getSdkCashier();


    // The ticket's own cashier is preferred. Otherwise a copy of the logged-in cashier is used.
    if (sdkCashier != null) {
      cashier = sdkCashier.deepCopy();
    } else {
      cashier = RamState.cashierData.getLoginCashier().deepCopy();
    }
    Logger.printChunked("XXXXXXX TableReceiptJob");

  }


  /**
   * Measures each label with the current printer, so this.printer must already be set. Both gaps
   * after the price label and after the qty label are lastSpaceLen wide.
   */
  private String buildHeaderLine() {
    StringBuffer buffer = new StringBuffer(maxLineLen);
    String nameLabel = getResourceString(R.string.product_name);
    String priceLabel = getResourceString(R.string.price);
    String qtyLabel = getResourceString(R.string.qty);
    String amountLabel = getResourceString(R.string.money);
    this.productNameLen = StringUtil.measureWidth(nameLabel, this.printer);
    this.priceLen = StringUtil.measureWidth(priceLabel, this.printer);
    this.qtyLen = StringUtil.measureWidth(qtyLabel, this.printer);
    this.amountLen = StringUtil.measureWidth(amountLabel, this.printer);
    // Whatever width the four labels leave is split 5:4, and the 4 part is halved. With maxLineLen
    // 32 and four labels of width 4, freeWidth = 16, firstSpaceLen = 80 / 9 = 8 and
    // lastSpaceLen = 4. The line then totals 32, and an odd remainder is dropped.
    int freeWidth = this.maxLineLen - this.productNameLen - this.priceLen - this.qtyLen - this.amountLen;
    this.firstSpaceLen = (freeWidth * 5 / 9);
    this.lastSpaceLen = ((freeWidth - this.firstSpaceLen) / 2);
    buffer.append(nameLabel);
    for (int j = 0; j < this.firstSpaceLen; j++) {
      buffer.append(" ");
    }

    buffer.append(priceLabel);
    for (int k = 0; k < this.lastSpaceLen; k++) {
      buffer.append(" ");
    }

    buffer.append(qtyLabel);
    for (int m = 0; m < this.lastSpaceLen; m++) {
      buffer.append(" ");
    }

    buffer.append(amountLabel);
    buffer.append(this.printer.newlineString);

    return buffer.toString();
  }

  /**
   * Reads the show name from the ticket or the hang order, depending on receiptType. It returns an
   * empty list when that name is empty and is only called for printerType 5.
   */
  private ArrayList<String> buildCustomerNameLines() {
    ArrayList result = new ArrayList();
    String showName;
    if (this.receiptType == 1)
      showName = this.ticket.getShowName();
    else {
      showName = this.hangTicket.getSdkSocketOrder().getShowName();
    }

    if (!StringUtil.isEmpty(showName)) {
      String nameLine = getResourceString(R.string.customer_pet_name) + ":" + showName + this.printer.newlineString;
      result.add(nameLine);
    }

    return result;
  }

  /*产品行*/
  private ArrayList<String> buildProductLines(Product product) {
    ArrayList result = new ArrayList();

    SdkProduct sdkProduct = product.getSdkProduct();

    String productName = sdkProduct.getName();
    int nameWidth = StringUtil.measureWidth(productName, this.printer);
    int prePriceLen = 6;

    String priceText = NumberUtils.formatDefault(sdkProduct.getSellPrice());

    int priceLength = priceText.length();

    StringBuffer row = new StringBuffer(this.maxLineLen);

    int fSpaceLen = this.firstSpaceLen;
    int bSpaceLen = this.lastSpaceLen;
    Logger.printChunked("TableReceiptJob fSpaceLen =" + fSpaceLen + ", bSpaceLen = " + bSpaceLen + ", prePriceLen = " + prePriceLen);
    Logger.printChunked("TableReceiptJob productNameStrLen =" + (this.productNameLen) + ", priceStrLen = " + (this.priceLen));
    Logger.printChunked("TableReceiptJob productName =" + productName + ", priceStr = " + priceText);

    // The name fits when it is at least one narrower than the name label plus the first gap.
    // Padding then puts the right edge of the prePriceLen-wide price field under the end of the
    // price label. With productNameLen 4, firstSpaceLen 8, priceLen 4, a name of width 6 and price
    // "12.50", the padding is 4+1 spaces and the price ends at column 16 = 4+8+4. A negative count
    // just adds no spaces.
    if (nameWidth <= this.firstSpaceLen + this.productNameLen - 1){
      //如果产品名称不超过名称栏宽度，产品名称，单价，数量，金额在同一行（产品名空格对齐）
      Logger.printChunked("TableReceiptJob 333");
      row.append(productName);
      for(int k = 0; k < this.firstSpaceLen + this.productNameLen - nameWidth - prePriceLen + this.priceLen; k++){
        row.append(" ");
      }
    }else if (priceLength <= prePriceLen - 2){
      //如果 单价长度 小于等于 单价栏前间隔-2 ，产品名称超过空格，单价（单价末对齐），数量，金额行分开显示
      Logger.printChunked("TableReceiptJob 222");
      // A name up to firstSpaceLen+3 wide stays on the row. The price field then shrinks to 4, so
      // the price follows the name with only 4-priceLength spaces and is not aligned to the
      // header.
      if(nameWidth <= this.firstSpaceLen + 4 - 1){
        //如果产品名称长度不超过 firstSpaceLen + 3，则不分行，直接单价末对齐显示
        row.append(productName);
        prePriceLen = prePriceLen -2; //单价空2格
      }else{
        // Otherwise the name is wrapped onto its own lines and the row starts with firstSpaceLen+2
        // spaces.
        Iterator nameLines = this.lines.wrapText(productName, this.maxLineLen).iterator();
        while (nameLines.hasNext()) {
          result.add(nameLines.next() + this.printer.newlineString);
        }
        for (int m = 0; m < this.firstSpaceLen + 2; m++) {
          row.append(" ");
        }
      }
    }else{
      //如果 单价长度 大于 单价栏前间隔-2 ，产品名称超过空格，单价（单价末对齐）
      Iterator nameLines = this.lines.wrapText(productName, this.maxLineLen).iterator();
      while (nameLines.hasNext()) {
        result.add(nameLines.next() + this.printer.newlineString);
      }
      for (int m = 0; m < this.firstSpaceLen + this.productNameLen - prePriceLen + this.priceLen; m++) {
        row.append(" ");
      }
    }

    /*单价，空格在前*/
    for (int m = 0; m < prePriceLen - priceLength; m++) {
      row.append(" ");
    }

    row.append(priceText);

    String qtyText = NumberUtils.formatDefault(product.getQty());

    // Adding lastSpaceLen plus the label width minus the text length ends qty under the qty label
    // and amount under the amount label.
    for (int n = 0; n < this.lastSpaceLen + this.qtyLen - qtyText.length(); n++) {
      row.append(" ");
    }
    row.append(qtyText);

    String amountText = NumberUtils.formatDefault(product.getAmount());
    for (int n = 0; n < this.lastSpaceLen + this.amountLen - amountText.length(); n++) {
      row.append(" ");
    }
    row.append(amountText);

    Logger.printChunked("TableReceiptJob qtyStrLen = " + this.qtyLen
        + ", amountStrLen = " + this.amountLen);
    Logger.printChunked("TableReceiptJob qtyStr = " + qtyText
        + ", amountStr = " + amountText);

    // The finished row is wrapped at maxLineLen, so an overlong row spills onto further lines
    // instead of being cut.
    Iterator rowLines = this.lines.wrapText(row.toString(), this.maxLineLen).iterator();

    while (rowLines.hasNext()) {
      result.add(rowLines.next() + this.printer.newlineString);
    }

    String attribute1 = sdkProduct.getAttribute1();

    String attribute2 = sdkProduct.getAttribute2();

    StringBuffer attributes = new StringBuffer(this.maxLineLen);

    // An attribute counts unless it is null, empty, or "y"/"n" in any case. Two counted attributes
    // are joined as "a,b".
    if ((attribute1 != null) && (!attribute1.equals("")) && (!attribute1.equalsIgnoreCase("y")) && (!attribute1.equalsIgnoreCase("n")))
    {
      attributes.append(attribute1);
    }

    if ((attribute2 != null) && (!attribute2.equals("")) && (!attribute2.equalsIgnoreCase("y")) && (!attribute2.equalsIgnoreCase("n")))
    {
      if (attributes.length() == 0) {
        attributes.append(attribute2);
      } else {
        attributes.append(",");
        attributes.append(attribute2);
      }

    }

    if (attributes.length() > 0)
    {
      // Length here is char count, not measured width. A line longer than maxLineLen is cut to
      // maxLineLen chars.
      if (attributes.length() <= this.maxLineLen) {
        result.add(attributes + this.printer.newlineString);
      } else {
        result.add(attributes.substring(0, this.maxLineLen) + this.printer.newlineString);
      }

    }

    // Builds one line from the remark, a ", " separator only when tag text exists, and the tags
    // joined by RamState.joinProductAttributes. For example, remark "No ice" with tag text "Hot"
    // gives "No ice, Hot".
    if (((product.getRemarks() != null) && (!product.getRemarks().equals(""))) || ((product.getTags() != null) && (product.getTags().size() > 0)))
    {
      StringBuffer tagText = RamState.joinProductAttributes(product.getTags());

      String remarkPrefix;
      if (product.getRemarks() != null && !product.getRemarks().equals(""))
        remarkPrefix = product.getRemarks() + (tagText.length() > 0 ? ", " : "");
      else
        remarkPrefix = "";

      String remarkLine = remarkPrefix + tagText;

      if (!remarkLine.equals("")) {
        result.add(remarkLine + this.printer.newlineString);
      }
    }

    return result;
  }

  /**
   * Turns a hang order item into a Product so buildProductLines can print it like a ticket
   * product. The product's amount is the item's net amount and its remarks are the item's remark.
   */
  private ArrayList<String> buildHangItemLines(SocketHangOrderItem hangItem)
  {
    SdkProduct sdkProduct;

    sdkProduct = this.productRepository.queryFirst("uid=?", new String[] { hangItem.getProductUid() + "" });

    Logger.printConcatenated("TableReceiptJob printProducInfo sdkProduct = ", sdkProduct);

    if (sdkProduct == null) {
      sdkProduct = new SdkProduct(hangItem.getProductUid());
      sdkProduct.setName(getResourceString(R.string.no_code_product));
      BigDecimal sellingPrice = hangItem.getProductSellingPrice();
      sdkProduct.setSellPrice(sellingPrice);
      sdkProduct.setBuyPrice(sellingPrice);
      sdkProduct.setBarcode("");
      sdkProduct.setIsPoint(0);
      sdkProduct.setStock(BigDecimal.ONE);
    }

    Product product = new Product(sdkProduct, hangItem.getQuantity());
    product.setAmount(hangItem.getNetAmount());
    product.setRemarks(hangItem.getRemark());

    List<SdkProductAttribute> tags = new ArrayList<>();

    List<SdkProductAttribute4Hang> existingRemarks = hangItem.getExistingRemarks();

    // Each existing remark becomes a tag (id to uid, name, price to value), so it prints on the
    // remark/tag line.
    if ((existingRemarks != null) && (existingRemarks.size() > 0)) {
      for (SdkProductAttribute4Hang item : existingRemarks) {
        SdkProductAttribute tag = new SdkProductAttribute();
        tag.setUid(item.getId());
        tag.setAttributeName(item.getName());
        tag.setAttributeValue(item.getPrice());
        tags.add(tag);
      }
    }

    product.setTags(tags);

    return buildProductLines(product);
  }

  /**
   * Returns one remark line from the ticket or the hang order, or an empty list when the remark is
   * empty.
   */
  private ArrayList<String> buildRemarkLines()
  {
    ArrayList result = new ArrayList();

    String remark;

    if (this.receiptType == 1)
      remark = this.ticket.getRemark();
    else
      remark = this.hangTicket.getSdkSocketOrder().getRemark();

    if (!StringUtil.isEmpty(remark)) {
      String remarkLine = getResourceString(R.string.mark_str) + remark + this.printer.newlineString;
      result.add(remarkLine);
    }

    return result;
  }

  public ArrayList<String> buildBodyLines()
  {
    ArrayList collection = new ArrayList();
    // Added first because buildHeaderLine sets the column widths that the product rows below
    // depend on.
    collection.add(buildHeaderLine());

    BigDecimal qtyTotal = BigDecimal.ZERO;
    BigDecimal amountTotal = BigDecimal.ZERO;

    if (this.receiptType == 0) {
      List<SocketHangOrderItem> items = this.hangTicket.getSdkSocketOrder().getItems();
      // Hang totals sum each item's quantity and net amount.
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
          // amountTotal is replaced by the ticket's total amount on each pass. The printed total
          // is therefore the ticket total, or zero when the product list is empty.
          amountTotal = this.ticket.getSdkTicket().getTotalAmount();
        }
    }
    collection.add(this.lines.dividerLine());
    // The amount is rounded to two places half up, for example 12.345 to 12.35. The quantity
    // prints as the BigDecimal sum.
    collection.addAll(this.lines.pairRow(getResourceString(R.string.all_qty_str) + qtyTotal,
        getResourceString(R.string.all_money_str) + amountTotal.setScale(2, RoundingMode.HALF_UP)));

    return collection;
  }

  public ArrayList<String> buildFooterLines() {
    ArrayList<String> result = new ArrayList<>();
    result.add(this.lines.dividerLine());
    return result;
  }

  /**
   * Builds the centered title, a divider, the customer name for printerType 5, then two paired
   * rows: time with the table or mark number, and cashier with guider.
   */
  public ArrayList<String> buildTableInfoLines() {
    ArrayList result = new ArrayList();

    String title = getResourceString(R.string.table_receipt);

    if (AppSettings.printerType == 5) {
      title = getResourceString(R.string.beauty_receipt);
    }

    if (this.receiptType == 0) {
      result.addAll(this.lines.centeredTitle(title));
    } else if (this.ticket.getSdkTicket().getRefund() == 1) {
      result.addAll(this.lines.centeredTitle(title + " -- " + getResourceString(R.string.delete)));
    } else {
      result.addAll(this.lines.centeredTitle(title));
    }

    result.add(this.lines.dividerLine());

    if (AppSettings.printerType == 5) {
      result.addAll(buildCustomerNameLines());
    }

    String timeText;
    String cashierText;
    String guiderText;
    if (this.receiptType == 1) {
      SdkTicket sdkTicket = this.ticket.getSdkTicket();

      timeText = getResourceString(R.string.time_str) + ": " + sdkTicket.getDatetime();
      cashierText = getResourceString(R.string.cashier_str) + this.cashier.getName();

      // A hang order always prints the null text as its guider.
      if (this.ticket.getSdkGuider() != null)
        guiderText = getResourceString(R.string.guider) + ":" + this.ticket.getSdkGuider().getName();
      else
        guiderText = getResourceString(R.string.guider) + ":" + getResourceString(R.string.null_str);
    }
    else {
      SocketHangOrder hangOrder = this.hangTicket.getSdkSocketOrder();

      timeText = getResourceString(R.string.time_str) + ": " + hangOrder.getDatetime();
      cashierText = getResourceString(R.string.cashier_str) + this.cashier.getName();
      guiderText = getResourceString(R.string.guider) + ":" + getResourceString(R.string.null_str);
    }

    // true: print the mark number instead of the table
    boolean printMarkNo = !(this.receiptType == 0 ? this.hangTicket.getVersionType() == SocketHangOrderTicket.VERSIONTYPE_TABLE : RamState.restaurantAreas.size() > 0);

    String numberLabel;
    if (printMarkNo)
      numberLabel = getResourceString(R.string.paihao_str);
    else {
      numberLabel = getResourceString(R.string.table_num);
    }

    // For printerType 5 this label replaces both the mark label and the table label.
    if (AppSettings.printerType == 5) {
      numberLabel = getResourceString(R.string.pin_print_num);
    }

    String numberText;
    if (printMarkNo) {
      String markNo;
      if (this.receiptType == 1) {
        markNo = ticket.getMarkNO();
      } else if (this.receiptType == 0) {
        markNo = hangTicket.getMarkNO();
      } else {
        markNo = "0";
      }

      numberText = numberLabel + ": " + markNo;
    } else {
      StringBuffer tableName = new StringBuffer(32);
      List tables = null;

      if (this.receiptType == 0){
        tables = this.hangTicket.getSdkSocketOrder().getSdkRestaurantTables();
      }else{
        tables = ticket.getSdkRestaurantTables();
      }

      // Writes the label, the first table's area name, then each table name followed by a comma,
      // and finally drops the last comma. Area "Hall" with tables A1 and A2 gives label +
      // "HallA1,A2". With no tables the text is empty.
      if ((tables != null) && (tables.size() > 0)) {
        tableName.append(numberLabel);

        tableName.append(((SdkRestaurantTable)tables.get(0)).getRestaurantAreaName());
        Iterator iterator = tables.iterator();
        while (iterator.hasNext()) {
          SdkRestaurantTable table = (SdkRestaurantTable)iterator.next();
          tableName.append(table.getName());
          tableName.append(",");
        }
        tableName.deleteCharAt(tableName.length() - 1);
      }
      numberText = tableName.toString();
    }

    result.addAll(this.lines.pairRow(timeText, numberText));
    result.addAll(this.lines.pairRow(cashierText, guiderText));

    return result;
  }

  /**
   * Sets the printer and wrapper first, because every builder reads them. productColumnWidth is
   * 5/9 of the width the four joined labels leave, plus the width of the first three labels.
   */
  @Override
  public ArrayList<String> toPrintStrings(Printer printer)
  {
    this.printer = printer;
    this.lines = new LineWrapper(printer);
    ArrayList result = new ArrayList();

    StringBuffer labels = new StringBuffer(48);

    labels.append(getResourceString(R.string.product_name));
    labels.append(getResourceString(R.string.price));
    labels.append(getResourceString(R.string.qty));
    labels.append(getResourceString(R.string.money));

    int labelsWidth = StringUtil.measureWidth(labels.toString(), printer);
    int freeWidth = maxLineLen - labelsWidth;
    int firstSpace = freeWidth * 5 / 9;

    labels = new StringBuffer(48);

    labels.append(getResourceString(R.string.product_name));
    labels.append(getResourceString(R.string.price));
    labels.append(getResourceString(R.string.qty));

    int threeLabelsWidth = StringUtil.measureWidth(labels.toString(), printer);

    this.productColumnWidth = (firstSpace + threeLabelsWidth);

    result.addAll(this.lines.emptyLine());

    result.addAll(buildTableInfoLines());

    result.addAll(buildBodyLines());

    result.addAll(buildRemarkLines());

    result.addAll(buildFooterLines());

    result.addAll(this.lines.centeredTitle(getResourceString(R.string.table_end)));

    Logger.printChunked("TableReceiptJob toPrintStrings = " + result);
    return result;
  }

  /**
   * A hang receipt looks up the order's cashier by uid and keeps the first match. When none is
   * found it falls back to a copy of the logged-in cashier.
   */
  public TableReceiptJob(HangTicket hangTicket)
  {
    this.receiptType = 0;
    this.hangTicket = hangTicket;

    long cashierUid = hangTicket.getSdkSocketOrder().getCashierUid();

    List<SdkCashier> cashiers = CashierDao.getInstance().queryByCondition("uid=?", new String[] { "" + cashierUid });

    if ((cashiers != null) && (cashiers.size() > 0)) {
      this.cashier = cashiers.get(0);
    } else {
      this.cashier = RamState.cashierData.getLoginCashier().deepCopy();
    }

  }
}
