/*
 * Turns a list of products into label print lines, one block per label, with the fields chosen by
 * a boolean option array. The print count and the uid are taken from the first product at
 * construction. toPrintStrings stores the printer and a fresh LineWrapper, then calls buildLines
 * with the inherited maxLineLen. buildLines prepares the centred company name once. For each
 * product it then adds the chosen fields, an optional extra line and an end marker, and repeats
 * that block for further copies when the product has a quantity.
 */
package app.print.receipt;

import app.log.Logger;
import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.DateUtil;
import app.util.NumberUtils;
import app.util.StringUtil;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkUser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ProductLabelReceipt extends ReceiptPrinterBase {
    private LineWrapper lineBuilder;
    private List<Product> products;
    private String extraLine;

    /**
     * 打印选项，按下标依次为：
     * 0 公司名，1 名称，2 价格，3 条码，4 条码图片，5 属性，6 单位，
     * 7 时间，8 保质期，9 客户价，10 备注
     */
    private boolean[] options;
    private BigDecimal quantity;

    /**
     * options must hold at least 11 entries, since buildLines reads indices 0 to 10 without a
     * length check.
     */
    public ProductLabelReceipt(List<Product> products, boolean[] options, String extraLine) {
        this.products = products;
        this.options = options;
        this.extraLine = extraLine;
        // Both reads use the first product only. An empty list throws IndexOutOfBoundsException,
        // and a first product with null qty counts as one label.
        this.uid = products.get(0).getSdkProduct().getUid();
        cnt = products.get(0).getQty() == null ? 1 : products.get(0).getQty().intValue();
    }

    /**
     * Returns one flat list in which each label's block ends with the literal entry finish.
     * printer and lineBuilder must already be set, as toPrintStrings does.
     */
    public List<String> buildLines(int maxLineLen) {
        List<String> result = new LinkedList<>();

        List<String> companyLines = new LinkedList<>();
        if (options[0]) {
            SdkUser user = RamState.user;
            // A missing user is treated like an empty company name, so no company lines are
            // printed.
            String company = user == null ? "" : user.getCompany();
            if (company != null && !company.equals("")) {
                //当前字符长度
                int len = StringUtil.getPrintLength(company, printer);
                // Names wider than the line are wrapped without centring, and shorter ones are
                // padded on the left only.
                if (len > maxLineLen) {
                    //此处可以考虑是否单独一行打印
                    List<String> temp = lineBuilder.wrapLines(company, maxLineLen);
                    companyLines.addAll(temp);
                } else {
                    // Integer division rounds the padding down, e.g. maxLineLen 32 and print
                    // length 21 give 5 leading spaces.
                    int offset = (maxLineLen - len) / 2;
                    StringBuffer sb = new StringBuffer(maxLineLen);
                    for (int i = 0; i < offset; i++) {
                        sb.append(" ");
                    }
                    sb.append(company);
                    companyLines.add(sb.toString());
                }
            }
        }

        Logger.error("KKKKKKK");
        if (products != null && products.size() > 0) {
            Logger.error("KKKKKKK Products = " + products);
            for (Product product : products) {
                List<String> line = new LinkedList<>();
                SdkProduct sdkProduct = product.getSdkProduct();
                // The same company lines head every product's label.
                line.addAll(companyLines);
                if (options[1]) {
                    line.add(getResourceString(R.string.table_receipt_name) + " " + sdkProduct.getName());
                }

                if (options[2]) {
                    // The sell price is rounded half-up to two places, e.g. 3.145 prints 3.15.
                    line.add(getResourceString(R.string.table_receipt_price) + " " + sdkProduct.getSellPrice().setScale(2, BigDecimal.ROUND_HALF_UP));
                }

                if (quantity != null) {
                    line.add(getResourceString(R.string.qty) + " " + quantity);
                }

                if (options[3]) {
                    line.add(getResourceString(R.string.barcode) + " " + sdkProduct.getBarcode());
                }

                if (options[4]) {
                    // The barcode text is wrapped in BR### and ### markers as a single line,
                    // separate from the plain barcode line of option 3.
                    String code = ("BR###" + sdkProduct.getBarcode() + "###");
                    line.add(code);
                }

                if (options[5]) {
                    String attribute1 = sdkProduct.getAttribute1();
                    String attribute2 = sdkProduct.getAttribute2();
                    // Attribute values y or n, in any case, are dropped as if absent. For example,
                    // Red and N print Red, while Red and L print Red,L.
                    if (attribute1 != null && (attribute1.equalsIgnoreCase("y") || attribute1.equalsIgnoreCase("n"))) {
                        attribute1 = null;
                    }

                    if (attribute2 != null && (attribute2.equalsIgnoreCase("y") || attribute2.equalsIgnoreCase("n"))) {
                        attribute2 = null;
                    }

                    StringBuilder attributeSb = new StringBuilder(10);
                    if (!StringUtil.isNullOrEmpty(attribute1) || !StringUtil.isNullOrEmpty(attribute2)) {
                        boolean first = true;
                        if (!StringUtil.isNullOrEmpty(attribute1)) {
                            attributeSb.append(attribute1);
                            first = false;
                        }
                        if (!StringUtil.isNullOrEmpty(attribute2)) {
                            if (!first) {
                                attributeSb.append(",");
                            }
                            attributeSb.append(attribute2);
                        }
                    }
                    if (attributeSb.length() > 0) {
                        line.add(attributeSb.toString());
                    }
                }

                if (options[6]) {
                    // In sale mode 9 the product's own unit name wins and prints as a quantity of
                    // one. Without it, and in any other mode, the base unit's exchange quantity
                    // and name are used, and no unit line is printed when the base unit is null.
                    if (RamState.sessionData.saleMode == 9) {
                        String productUnitName = product.getProductUnitName();
                        if (productUnitName != null) {
                            line.add(getResourceString(R.string.unit) + " 1" + product.getProductUnitName());
                        } else {
                            SdkProductUnit productUnit = sdkProduct.getBaseUnit();
                            if (productUnit != null) {
                                line.add(getResourceString(R.string.unit) + " " + NumberUtils.formatDefault(productUnit.getExchangeQuantity()) + productUnit.getSyncProductUnit().getName());
                            }
                        }
                    } else {
                        SdkProductUnit productUnit = sdkProduct.getBaseUnit();
                        if (productUnit != null) {
                            line.add(getResourceString(R.string.unit) + " " + NumberUtils.formatDefault(productUnit.getExchangeQuantity()) + productUnit.getSyncProductUnit().getName());
                        }
                    }
                }

                //商品标签打印日期
                if (options[7]) {
                    line.add(getResourceString(R.string.time_str) + " " + DateUtil.getCurrentDateTime());
                }

                //商品保质期
                if (options[8]) {
                    // Only a positive shelf life is printed, through a format resource that takes
                    // the shelf life as its argument.
                    int shelfLife = sdkProduct.getShelfLife();
                    if (shelfLife > 0) {
                        line.add(ManagerApp.getInstance().getString(R.string.shelf_life, shelfLife));
                    }
                }

                if (options[9]) {
                    BigDecimal customerPrice = sdkProduct.getCustomerPrice();
                    if (customerPrice == null || customerPrice.compareTo(BigDecimal.ZERO) == 0) {
                        //客户价格为空或为零时不打印
                    } else {
                        line.add(ManagerApp.getInstance().getString(R.string.customer_price) + " " + NumberUtils.formatDefault(customerPrice));
                    }
                }

                if (options[10]) {
                    String description = sdkProduct.getDescription();
                    // An empty description still prints the remark label followed by the null_str
                    // resource, and the whole line is wrapped to maxLineLen.
                    String remarkLine = getResourceString(R.string.remark) + " " + (StringUtil.isNullOrEmpty(description) ? getResourceString(R.string.null_str) : description);
                    List<String> remarkLines = lineBuilder.wrapLines(remarkLine, maxLineLen);
                    line.addAll(remarkLines);
                }

                if (StringUtil.isNotEmpty(extraLine)) {
                    line.add(extraLine);
                }

                // Marks the end of this label's block.
                line.add("finish");

                result.addAll(line);
                //如果这个商品可以打印多个标签 则不能只会打印一个，拷贝多个数量
                int totalSize = product.getQty() == null ? 0 : product.getQty().intValue() - 1;
                for (int i = 0; i < totalSize; i++) {
                    List<String> onePrintResult = new LinkedList<String>();
                    for (String s : line) {
                        onePrintResult.add(s);
                        if (onePrintResult.equals("finish")) {
                            break;
                        }
                    }
                    result.addAll(onePrintResult);
                }
            }
        }

        return result;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(Printer printer) {
        // printer must be set before buildLines, because StringUtil.getPrintLength and the
        // LineWrapper both take it.
        this.printer = printer;
        lineBuilder = new LineWrapper(printer);
        ArrayList<String> strings = new ArrayList<>();
        strings.addAll(buildLines(maxLineLen));

        return strings;
    }
}
