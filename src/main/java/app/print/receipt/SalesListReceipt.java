/*
 * Prints a numbered slip for a product list. toPrintStrings binds the printer and LineWrapper, may
 * emit a marker line around batchNo, then adds the batchNo and time lines. When
 * AppSettings.tableTicketEnabled is set and the list is non-empty, it also adds the body.
 * buildBody calls buildHeader first, which sets barcodeWidth and amountWidth; addProductLines
 * needs those widths to align each row, so this order must hold. Each product adds a name/quantity
 * row, a barcode/price/amount row, and optional attribute and remark/tag rows, and quantity and
 * amount totals close the body.
 */
package app.print.receipt;

import app.R;
import app.log.Logger;
import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;
import app.util.DateUtil;
import app.util.NumberUtils;
import app.util.StringUtil;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 牌号小票打印
 */
public class SalesListReceipt extends ReceiptPrinterBase {

    private List<Product> products;
    private String batchNo;

    private LineWrapper lines;
    private int barcodeWidth; // 商品编号1列的长度
    private int amountWidth;  // 金额列的长度

    public SalesListReceipt(List<Product> products, String batchNo) {
        this.products = products;
        this.batchNo = batchNo;
    }

    /**
     * Label widths are counted as two columns per character, not with getPrintWidth. The leftover
     * is split 5/9 into the gap before the price label and 4/9 into the gap before the money
     * label. The fields keep where the row's price and amount columns end. E.g. a 32-column line with
     * three 2-character labels gives 32 - 12 = 20, so the gaps are 11 and 9.
     */
    private String buildHeader() {
        // maxLineLen comes from the base class and is the character capacity of one printed line.
        StringBuffer sb = new StringBuffer(maxLineLen);
        int spareWidth = maxLineLen - (getResourceString(R.string.product_name).length()
                + getResourceString(R.string.price).length()
                + getResourceString(R.string.money).length()) * 2;

        int priceGap = spareWidth * 5 / 9;
        int moneyGap = spareWidth - priceGap;
        // The rows end the price under the price label and the amount at the line's end.
        barcodeWidth = (getResourceString(R.string.product_name).length() + getResourceString(R.string.price).length()) * 2 + priceGap;
        amountWidth = maxLineLen - barcodeWidth;

        sb.append(getResourceString(R.string.product_name));
        for (int i = 0; i < priceGap; i++) {
            sb.append(" ");
        }

        sb.append(getResourceString(R.string.price));

        for (int i = 0; i < moneyGap; i++) {
            sb.append(" ");
        }

        sb.append(getResourceString(R.string.money));
        sb.append(printer.newLine);

        return sb.toString();
    }

    /**
     * Wraps addProductLines so that each product gets its own fresh list.
     */
    private ArrayList<String> buildProductLines(Product product) {
        ArrayList<String> list = new ArrayList<>();
        addProductLines(product, list);
        return list;
    }

    private void addProductLines(Product product, ArrayList<String> result) {
        SdkProduct sdkProduct = product.getSdkProduct();
        // The quantity is appended with its own toString rather than formatDefault, so its scale
        // prints as stored.
        result.addAll(lines.twoColumnLines(sdkProduct.getName(), "X" + product.getQty()));

        StringBuffer detailSb = new StringBuffer(maxLineLen);

        String price = NumberUtils.formatDefault(sdkProduct.getSellPrice());
        String amount = NumberUtils.formatDefault(product.getAmount());
        String barcode = "";
        // The barcode is printed only when AppSettings.autoPrintEnabled is set. Otherwise it stays
        // empty, and the price padding counts from column 0.
        if (AppSettings.autoPrintEnabled) {
            barcode = sdkProduct.getBarcode();
            detailSb.append(barcode);
        }

        // Right-aligns the price so it ends at barcodeWidth. With barcodeWidth 19, a barcode 6
        // wide and a price 4 wide, 9 spaces go between them. A negative result adds no spaces, and
        // the row runs long.
        int pricePadding = barcodeWidth - StringUtil.getPrintWidth(barcode, printer) - StringUtil.getPrintWidth(price, printer);
        for (int i = 0; i < pricePadding; i++) {
            detailSb.append(" ");
        }
        detailSb.append(price);

        // Right-aligns the amount so it ends at barcodeWidth + amountWidth, which is maxLineLen.
        // With amountWidth 13 and a 2-wide amount, 11 spaces are added.
        int amountPadding = amountWidth - StringUtil.getPrintWidth(amount, printer);
        for (int i = 0; i < amountPadding; i++) {
            detailSb.append(" ");
        }
        detailSb.append(amount);

        Logger.printChunked("DDDDD printProducInfo = " + detailSb);
        result.add(detailSb + printer.newLine);

        String colorStr = sdkProduct.getAttribute1();
        String sizeStr = sdkProduct.getAttribute2();
        StringBuffer attrSb = new StringBuffer(maxLineLen);

        // A null, empty, "y" or "n" value (either case) is skipped. Colour and size are joined
        // with a comma when both are kept.
        if (colorStr != null && !colorStr.equals("") && !colorStr.equalsIgnoreCase("y") && !colorStr.equalsIgnoreCase("n")) {
            attrSb.append(colorStr);
        }

        if (sizeStr != null && !sizeStr.equals("") && !sizeStr.equalsIgnoreCase("y") && !sizeStr.equalsIgnoreCase("n")) {
            if (attrSb.length() == 0) {
                attrSb.append(sizeStr);
            } else {
                attrSb.append(",");
                attrSb.append(sizeStr);
            }
        }
        // Attribute text longer than maxLineLen is cut to maxLineLen characters.
        if (attrSb.length() > 0) {
            if (attrSb.length() <= maxLineLen) {
                result.add(attrSb + printer.newLine);
            } else {
                result.add(attrSb.substring(0, maxLineLen) + printer.newLine);
            }
        }


        // The description row is built only when there are remarks or at least one tag.
        if ((product.getRemarks() != null && !product.getRemarks().equals(""))
                || (product.getTags() != null && product.getTags().size() > 0)) {
            StringBuffer descSb = new StringBuffer(20);

            if (product.getTags() != null && product.getTags().size() > 0) {
                int tagSize = product.getTags().size();
                for (int tagIndex = 0; tagIndex < tagSize; tagIndex++) {
                    SdkProductAttribute attribute = product.getTags().get(tagIndex);
                    String priceHint = "";
                    // The tag value is parsed as a number. A positive value gets "(+x)", a
                    // negative one "(x)", and zero adds nothing, so a tag named Ice with value 2
                    // prints as "Ice(+2)".
                    BigDecimal bd = new BigDecimal(attribute.getAttributeValue());
                    if (bd.signum() == 1) {
                        priceHint = "(+" + NumberUtils.formatDefault(bd) + ")";
                    } else if (bd.signum() == -1) {
                        priceHint = "(" + NumberUtils.formatDefault(bd) + ")";
                    }
                    String interval = attribute.getAttributeName() + priceHint;
                    descSb.append(interval);
                    if (tagIndex != tagSize - 1) {
                        descSb.append(",");
                    }
                }

            }


            // Remarks come first, then ", " only if tags follow, then the tags. For example, "less
            // salt" with "Ice(+2)" gives "less salt, Ice(+2)".
            String desc = ((product.getRemarks() != null && !product.getRemarks().equals("")) ? (product.getRemarks() + (descSb.length() > 0 ? ", " : "")) : "") + descSb;
            if (!desc.equals("")) {
                result.add(desc + printer.newLine);
            }
        }
    }

    public ArrayList<String> buildBody() {
        ArrayList<String> lines = new ArrayList<>();
        lines.add(buildHeader());

        // The totals add up every product in the list.
        BigDecimal allQty = BigDecimal.ZERO;
        BigDecimal allAmount = BigDecimal.ZERO;
        for (Product product : products) {
            //调用各自的打印方法
            lines.addAll(buildProductLines(product));
            allQty = allQty.add(product.getQty());
            allAmount = allAmount.add(product.getAmount());
        }

        // 开始  --  商品总数   商品合计
        lines.add(this.lines.separatorLine());
        lines.addAll(this.lines.twoColumnLines(
                getResourceString(R.string.all_qty_str) + allQty,
                getResourceString(R.string.all_money_str) + allAmount.setScale(2, RoundingMode.HALF_UP)));

        return lines;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        lines = new LineWrapper(printer);

        ArrayList<String> results = new ArrayList<>();

        // When AppSettings.kitchenReprintEnabled is set, batchNo is wrapped in a fixed prefix and
        // suffix on its own line, followed by a blank line.
        if (AppSettings.kitchenReprintEnabled) {
            results.add("####ABCD" + batchNo + "DCBA####" + this.printer.newLine);
            results.add(this.printer.newLine);
        }

        results.add(getResourceString(R.string.paihao_str) + ": " + batchNo + this.printer.newLine);

        // 开单时间
        String openTicketDt = DateUtil.currentTime();
        results.add(getResourceString(R.string.time_str) + ": " + openTicketDt + this.printer.newLine);
        results.add(lines.separatorLine());

        // Without this flag or without products, only two separators remain between the time line
        // and the closing message.
        if (AppSettings.tableTicketEnabled && products != null && products.size() > 0) {
            results.addAll(buildBody());
        }

        results.add(lines.separatorLine());

        results.add(getResourceString(R.string.bys_last_msg));

        Logger.printChunked("YYYYY end MarkNoJob");

        return results;
    }
}
