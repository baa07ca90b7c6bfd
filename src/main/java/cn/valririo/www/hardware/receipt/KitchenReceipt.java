/*
 * Produces label print lines, one label block per unit of quantity, for either a ticket's products
 * or the items of a socket order, depending on which constructor was used. prepare picks the label
 * template from the label settings. buildPrintStrings fills that template per product through the
 * base replacement helpers. appendLines splits each filled label into lines ended by a finish
 * marker and repeats the block for the quantity. When the template has the page placeholder, a
 * final pass numbers the labels as n/total in list order.
 */
package cn.valririo.www.hardware.receipt;

import android.text.TextUtils;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.hardware.printer.BasePrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.resource.R;
import app.util.ListUtils;
import app.util.StringUtil;
import cn.valririo.www.vo.Item;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 商品标签打印：
 * 按数量为每个商品生成标签
 */
public class KitchenReceipt extends LabelPrintTemplate {
    /**
     * Ticket products, used when sdkSocketOrder is false; each must carry a non-null SdkProduct,
     * which is dereferenced.
     */
    private List<Product> products;

    /**
     * Set through setReceiptMode before toPrintStrings; only 1 and 8 add a header line, and only
     * for non-JSON templates.
     */
    private int receiptMode = 0;
    private String template;
    private long index;

    public KitchenReceipt(Ticket ticket, List<Product> products, long index) {
        this.ticket = ticket;
        this.products = products;
        this.sdkSocketOrder = false;
        this.index = index;

        init();
    }

    /**
     * Selects which input buildPrintStrings walks: the socket order items when true, the products
     * otherwise.
     */
    private boolean sdkSocketOrder;
    private List<Item> sdkSocketOrderItems;
    private String orderNo;
    private String orderName;
    private String orderTel;
    private String orderAddress;
    private String orderComment;
    private String reservationTime;

    public KitchenReceipt(Ticket ticket, List<Item> items, String orderNo, String orderName,
                          String orderTel, String orderAddress, String orderComment, String reservationTime, long index) {
        this.ticket = ticket;
        this.sdkSocketOrderItems = items;
        this.sdkSocketOrder = true;
        this.orderNo = orderNo;
        // A null name, address, comment or reservation time becomes an empty string; the order
        // number and telephone are kept as given.
        this.orderName = orderName == null ? "" : orderName;
        this.orderTel = orderTel;
        this.orderAddress = orderAddress == null ? "" : orderAddress;
        this.orderComment = orderComment == null ? "" : orderComment;
        this.reservationTime = reservationTime == null ? "" : reservationTime;
        this.index = index;

        init();
    }

    @Override
    public void prepare() {
        // Spec type 10000 uses the JSON template and sets printType to 1 when that template is
        // non-empty; any other spec uses the text template.
        if (AppSettings.labelTemplateConfig.getSpecType() == 10000) {
            this.template = AppSettings.labelTemplateConfig.getTemplateJson();
            if (!StringUtil.isNullOrEmpty(this.template)) {
                this.printType = 1;
            }
        } else {
            this.template = AppSettings.labelTemplateConfig.getTemplate();
        }
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        this.printUtil = new PrintUtil(printer);

        List<String> list = new ArrayList<>(buildPrintStrings());

        return list;
    }

    public void setReceiptMode(int mode) {
        this.receiptMode = mode;
    }

    /** 0 a normal label, 1 a return (退货), 8 a reprint (补料). */
    public int getReceiptMode() {
        return receiptMode;
    }

    /**
     * m counts the labels produced and serves as the total in page numbers; repeat is the next
     * page number to print.
     */
    private List<String> buildPrintStrings() {
        ArrayList<String> list = new ArrayList<>();
        int m = 0;
        int repeat = 1;
        boolean weightingProduct = false;

        if (sdkSocketOrder) {
            if (ListUtils.isNotEmpty(sdkSocketOrderItems)) {
                int k = sdkSocketOrderItems.size();

                for (int i = 0; i < k; i++) {
                    String printStr = this.template;
                    LinkedList<String> perTmp = new LinkedList<>();

                    Item item = sdkSocketOrderItems.get(i);
                    BigDecimal qty = item.getProductQuantity();
                    String barcode = item.getProductBarcode();
                    String productName = item.getProductName();

                    // Each item starts from a fresh copy of the template, so placeholders filled
                    // for one item never carry into the next.
                    printStr = commonReplace(printStr);

                    printStr = webOrderReplace(orderNo, orderName, orderTel, reservationTime, orderComment, printStr);
                    printStr = postTicketReplace(ticketReplace(ticket, getLabelTicketNo(ticket), printStr));

                    printStr = customerReplace(ticket.getSdkTicket().getSdkCustomer(), printStr);

                    // 设置口味
                    String attrs = RamState.buildItemAttributeText(item.getAttributes(), false).toString();
                    // With neither a comment nor attributes, the flavor placeholder prints empty.
                    // Otherwise it prints the comment, a full-width comma, then the attribute
                    // text, or just the attributes when there is no comment.
                    if (TextUtils.isEmpty(item.getComment()) && TextUtils.isEmpty(attrs)) {
                        printStr = printStr.replace("#{口味}", "");
                        printStr = printStr.replace("#{口味}\n", "");
                    } else {
                        String comment = item.getComment();
                        comment = TextUtils.isEmpty(comment) ? "" : comment + "，";
                        printStr = printStr.replace("#{口味}", comment + attrs);
                    }

                    printStr = webOrderItemReplace(item, printStr);

                    // The item's barcode is looked up in the local product table to decide whether
                    // and how it is labeled.
                    SdkProduct sdkProduct = ProductDao.getInstance().querySingle("barcode=?", new String[]{barcode});
                    // A zero quantity still counts one label, matching appendLines, which always
                    // adds the first block.
                    int productCount = qty.intValue() == 0 ? 1 : qty.intValue();

                    if (sdkProduct != null) {
                        String isNormal = sdkProduct.getAttribute1();
                        // Only products whose attribute1 is y, in either case, get labels; known
                        // products without it are skipped entirely.
                        if (isNormal != null && isNormal.equalsIgnoreCase("y")) {
                            printStr = sdkProductReplace(sdkProduct, printStr);
                            printStr = sdkCustomerProductPriceReplace(ticket.getSdkTicket().getSdkCustomer(), sdkProduct, printStr);

                            appendLines(printStr, perTmp, list, qty.intValue(), false);
                            m += productCount;
                        }
                    } else if (AppSettings.printUnknownProductLabel) {

                        // A barcode missing from the table is labeled only when
                        // printUnknownProductLabel is set, with just the name and barcode filled
                        // in.
                        printStr = printStr.replace("#{商品名称}", productName == null ? "" : productName);
                        printStr = printStr.replace("#{条码}", barcode == null ? "" : barcode);
                        printStr = printStr.replace("#{商品条码}", barcode == null ? "" : barcode);
                        appendLines(printStr, perTmp, list, qty.intValue(), false);
                        m += productCount;
                    }
                }
            }
        } else {
            if (ListUtils.isNotEmpty(products)) {
                List<String> perTmp;
                String printStr, productStr;
                for (Product product : products) {
                    printStr = this.template;
                    perTmp = new LinkedList<>();

                    BigDecimal qty = product.getQty();
                    SdkProduct sdkProduct = product.getSdkProduct();
                    String isNormal = sdkProduct.getAttribute1();
                    // A weighting product gets a single label whatever its quantity.
                    weightingProduct = sdkProduct.isWeighting();
                    if (isNormal != null && isNormal.equalsIgnoreCase("y")) {
                        printStr = commonReplace(printStr);
                        printStr = postTicketReplace(ticketReplace(ticket, getLabelTicketNo(ticket), printStr));

                        productStr = customerReplace(ticket.getSdkTicket().getSdkCustomer(), printStr);

                        productStr = productReplace(product, productStr);

                        productStr = sdkProductReplace(sdkProduct, productStr);

                        productStr = sdkCustomerProductPriceReplace(ticket.getSdkTicket().getSdkCustomer(), sdkProduct, productStr);

                        // A JSON template (printType 1) gets no return or reprint header line.
                        if (printType != 1) {
                            if (this.receiptMode == 1) {
                                perTmp.add(getResourceString(R.string.kitchen_receipt_return));
                            } else if (this.receiptMode == 8) {
                                perTmp.add(getResourceString(R.string.kitchen_receipt_reprint));
                            }
                        }

                        // The quantity is truncated to an int, so 2.5 prints two labels; weighting
                        // products pass true and print once.
                        appendLines(productStr, perTmp, list, product.getQty().intValue(), weightingProduct);

                        // Counts the same number of labels that appendLines emitted: 1 for a
                        // weighting product or a zero quantity, otherwise the integer quantity.
                        m += weightingProduct || qty.intValue() == 0 ? 1 : qty.intValue();
                    }
                }
            }
        }

        // Placeholders are replaced in list order, one page number per line that contains one. For
        // example, quantities 2 and 1 give m = 3 and labels reading 1/3, 2/3 and 3/3, when each
        // label has one such line.
        if (this.template.contains("#{页码}")) {
            // m already counts one label per weighting product, as appendLines adds it once.

            int listSize = list.size();
            if (listSize > 0) {
                String string;
                for (int i = 0; i < listSize; i++) {
                    string = list.get(i);
                    if (string != null && string.contains("#{页码}")) {
                        string = string.replace("#{页码}", repeat + "/" + m);
                        repeat += 1;

                        list.set(i, string);
                    }
                }
            }
        }


        return list;
    }

    /**
     * Splits a filled label on newlines, drops empty lines, appends the finish marker and adds the
     * block to the list. For non-weighting products it then adds k - 1 more copies of the whole
     * block, so k = 3 with two lines yields three blocks of three entries. Any header already in
     * perTmp is repeated in every copy.
     */
    private synchronized void appendLines(String printStr, List<String> perTmp, ArrayList<String> list, int k, boolean isWeightingProduct) {
        if (printStr.contains("\n")) {
            String[] ss = printStr.split("\\n");
            for (String p : ss) {
                if (!TextUtils.isEmpty(p)) {
                    perTmp.add(p);
                }
            }
        } else {
            perTmp.add(printStr);
        }
        perTmp.add("finish");

        list.addAll(perTmp);
        if (!isWeightingProduct) {
            for (int i = 0, len = k - 1; i < len; i++) {
                List<String> perCopy = new LinkedList<>();
                for (String item : perTmp) {
                    perCopy.add(item);
                    if (perCopy.equals("finish")) {
                        break;
                    }
                }
                list.addAll(perCopy);
            }
        }
    }

}
