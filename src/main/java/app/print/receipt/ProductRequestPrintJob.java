/*
 * Prints a product request slip: a title, the cashier and request time, a two-column item list,
 * optional remarks, a totals line, and a status title showing whether the request was sent.
 * toPrintStrings sets the printer and formatter before buildContent runs the header and item
 * sections. Three blank lines finish the slip. The value total looks up each item's product in the
 * database to choose between the unit price and the buy price.
 */
package app.print.receipt;

import cn.valririo.www.database.ProductDao;
import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.NumberUtils;
import app.util.StringUtil;

import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCashierAuth;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductRequest;
import cn.valririo.www.vo.SdkProductRequestItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProductRequestPrintJob extends ReceiptPrinterBase {
    private SdkProductRequest request;

    private SdkCashier cashier;

    private LineWrapper formatter;

    private ArrayList<String> buildItemsSection() {
        ArrayList<String> result = new ArrayList<>();
        result.add(formatter.getSeparatorLine());

        String productName = getResourceString(R.string.product_name);
        String productQty = getResourceString(R.string.qty);

        result.addAll(formatter.formatTwoColumns(productName, productQty));

        BigDecimal allQty = BigDecimal.ZERO;
        BigDecimal buyPriceAmount = BigDecimal.ZERO;

        //build product statements
        List<SdkProductRequestItem> sdkProductRequestItems = request.getSdkProductRequestItems();
        for (SdkProductRequestItem item : sdkProductRequestItems) {
            // The quantity text gets the unit name appended when one is present, so 3 and "box"
            // become "3box".
            String tmpQtyStr = NumberUtils.formatDefault(item.getQuantity());
            String unitName = item.getProductUnitName();
            if (unitName != null) {
                tmpQtyStr += unitName;
            }

            String productText = item.getProductName();

            result.addAll(formatter.formatTwoColumns(productText, tmpQtyStr));

            allQty = allQty.add(item.getQuantity());
            BigDecimal buyPrice;
            // Items whose product has a base unit are valued at the request's unit price; others
            // use the item's buy price. The total is price times quantity, summed: 2 at 4.50 plus
            // 1 at 3.00 gives 12.00.
            SdkProduct sdkProduct = ProductDao.getInstance().queryProduct("uid=?", new String[]{String.valueOf(item.getProductUid())});
            if (sdkProduct.getBaseUnit() != null) {
                item.getProductUnitUid();
                buyPrice = item.getProductUnitPrice();
            } else {
                buyPrice = item.getProductBuyPrice();
            }

            buyPriceAmount = buyPriceAmount.add(buyPrice.multiply(item.getQuantity()));
        }

        result.add(formatter.getSeparatorLine());

        String remarks = request.getRemarks();
        // The remark and its own separator are added only when the remarks are non-empty.
        if (!StringUtil.isNullOrEmpty(remarks)) {
            result.add(getResourceString(R.string.mark_str) + remarks
                    + printer.newlineString);
            result.add(formatter.getSeparatorLine());
        }

        // Without the buy-price permission the value shows as two asterisks. allQty is printed as
        // the raw BigDecimal, not formatted.
        String qtyText = "**";
        if (cashier.hasAuth(SdkCashierAuth.AUTHID_SHOW_PRODUCT_BUYPRICE)) {
            qtyText = NumberUtils.formatAmount(buyPriceAmount);
        }
        String statics = getResourceString(R.string.flow_request_all) + sdkProductRequestItems.size()
                + getResourceString(R.string.flow_request_1_str) + allQty + getResourceString(R.string.flow_request_2_str) + qtyText;

        result.add(statics + printer.newlineString);

        String title;
        // Only an isSent value of 1 counts as sent; every other value prints the unsent title.
        if (request.getIsSent() == 1) {
            title = getResourceString(R.string.flow_request_done);
        } else {
            title = getResourceString(R.string.flow_request_undo);
        }

        result.addAll(formatter.formatTitle(title));

        return result;
    }

    //region 构建头部信息
    private ArrayList<String> buildHeader() {
        ArrayList<String> result = new ArrayList<>();

        String title = getResourceString(R.string.flow_request);
        result.addAll(formatter.formatTitle(title));

        String cashierName = cashier.getName() + "-" + cashier.getJobNumber();
        String cashierText = getResourceString(R.string.cashier_str) + cashierName;
        result.add(cashierText + printer.newlineString);

        String timeText = getResourceString(R.string.time_str) + ": " + request.getDatetime();
        result.add(timeText + printer.newlineString);

        return result;
    }

    public ArrayList<String> buildContent() {
        ArrayList<String> result = new ArrayList<>();
        result.addAll(buildHeader());
        result.addAll(buildItemsSection());

        // Three trailing newline entries add blank space after the slip.
        result.add(printer.newlineString);
        result.add(printer.newlineString);
        result.add(printer.newlineString);

        return result;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        formatter = new LineWrapper(printer);
        return buildContent();
    }
}
