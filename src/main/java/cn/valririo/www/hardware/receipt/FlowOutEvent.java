package cn.valririo.www.hardware.receipt;

import android.text.TextUtils;

import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.hardware.printer.BasePrinter;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.NumberUtils;
import app.util.DateUtil;
import app.util.StringUtil;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCashierAuth;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Stock transfer slip for the hardware printers (HardwareService): flowType 0 prints the out title
 * and the "to store" prefix, 1 the in title and the "in store" prefix. Same layout as
 * app.print.receipt.StockFlowPrintJob for the app.print printers.
 */
public class FlowOutEvent extends PrintTemplate {

    private String destination;
    private int flowType = 0; //default stock flow out --> 0 , stock flow in -->1

    private String note;

    private List<Product> products;
    private SdkCashier cashier;

    private PrintUtil formatter;

    public FlowOutEvent(String destination, List<Product> products, String note, int flowType) {
        this.destination = destination;
        this.note = note;
        this.flowType = flowType;

        this.products = new ArrayList<>(products.size());
        for (Product p : products) {
            this.products.add(p.deepCopy());
        }

        cashier = RamState.cashierData.getLoginCashier().deepCopy();
    }

    private ArrayList<String> buildProductSection() {
        ArrayList<String> result = new ArrayList<>();
        result.add(formatter.getSeparatorLine());

        String productName = getResourceString(R.string.product_name);
        String productQty = getResourceString(R.string.qty);

        result.addAll(formatter.formatRow(productName, productQty));

        BigDecimal allQty = BigDecimal.ZERO;
        BigDecimal allSalesAmount = BigDecimal.ZERO;

        //build product statements
        for (Product product : products) {
            String tmpQtyStr = NumberUtils.formatDefault(product.getQty());

            String productUnitName = product.getProductUnitName();
            // The unit name is appended with no space, and only when it is non-empty.
            if (productUnitName != null && !productUnitName.equals("")) {
                tmpQtyStr += productUnitName;
            }
            SdkProduct sdkProduct = product.getSdkProduct();
            BigDecimal qty = product.getQty();
            String productText = sdkProduct.getName();

            // The barcode text and its newline are separate entries.
            result.add(getResourceString(R.string.barcode) + " " + sdkProduct.getBarcode());
            result.add(printer.lineEndText);

            // Attributes are appended to the name only when AppSettings.printerType is 2 or in the
            // clothing industry.
            if (AppSettings.printerType == 2 ||
                    RamState.isClothingIndustry()) {
                if (!TextUtils.isEmpty(sdkProduct.getAttribute1())) {
                    productText += " " + sdkProduct.getAttribute1();
                }

                if (!TextUtils.isEmpty(sdkProduct.getAttribute2())) {
                    productText += " " + sdkProduct.getAttribute2();
                }
            }

            result.addAll(formatter.formatRow(productText, tmpQtyStr));

            allQty = allQty.add(qty);
            BigDecimal buyPrice = sdkProduct.getBuyPrice();
            // A product with no buy price adds nothing to the amount total.
            if (buyPrice != null) {
                allSalesAmount = allSalesAmount.add(buyPrice.multiply(qty));
            }
        }

        result.add(formatter.getSeparatorLine());

        if (!StringUtil.isNullOrEmpty(note)) {
            result.add(getResourceString(R.string.mark_str) + note
                    + printer.lineEndText);
            result.add(formatter.getSeparatorLine());
        }

        // Rounded half up to two places, so 3.125 becomes 3.13.
        BigDecimal saleAmount = allSalesAmount.setScale(2, RoundingMode.HALF_UP);
        String qtyText = "***";
        // Unless the cashier holds this auth, the amount prints as ***.
        if (RamState.hasCashierAuth(SdkCashierAuth.AUTHID_SHOW_PRODUCT_BUYPRICE)) {
            qtyText = NumberUtils.formatDefault(saleAmount);
        }

        String unitText;
        // Only flowType 1 uses the selling-amount label. Every other value uses
        // flow_request_2_str.
        if (flowType == 1) {
            unitText = getResourceString(R.string.flow_request_all_selling_amount);
        } else {
            unitText = getResourceString(R.string.flow_request_2_str);
        }

        // allQty is concatenated as a raw BigDecimal, so it keeps its scale: 2.50 prints as 2.50.
        String statics = products.size() + getResourceString(R.string.flow_request_1_str)
                + allQty + unitText + qtyText;

        result.add(getResourceString(R.string.flow_request_all) + statics + printer.lineEndText);

        return result;
    }

    //region 构建头部信息
    private ArrayList<String> buildFlowHeader() {
        ArrayList<String> result = new ArrayList<>();
        String prefix = null;
        if (flowType == 0) {
            String title = getResourceString(R.string.flow_out);
            result.addAll(formatter.formatTitle(title));
            prefix = getResourceString(R.string.flow_to_store);

        } else if (flowType == 1) {
            String title = getResourceString(R.string.flow_in);
            result.addAll(formatter.formatTitle(title));
            prefix = getResourceString(R.string.flow_in_store);
        }

        String cashierName = cashier.getName() + "-" + cashier.getJobNumber();
        String cashierText = getResourceString(R.string.cashier_str) + cashierName;
        result.add(cashierText + printer.lineEndText);

        String timeText = getResourceString(R.string.time_str) + ": " + DateUtil.getDateTimeStr();
        result.add(timeText + printer.lineEndText);

        String dhText = prefix + destination;
        result.add(dhText + printer.lineEndText);

        return result;
    }

    public ArrayList<String> buildContent() {
        ArrayList<String> result = new ArrayList<>();
        result.addAll(buildFlowHeader());
        result.addAll(buildProductSection());

        // Three blank lines end the slip.
        result.add(printer.lineEndText);
        result.add(printer.lineEndText);
        result.add(printer.lineEndText);

        return result;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        formatter = new PrintUtil(printer);
        return buildContent();
    }
}
