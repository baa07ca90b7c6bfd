/*
 * Prints a sorting and delivery slip for an allocation order. toPrintStrings stores the printer
 * and creates a new LineWrapper, then appends the header from buildHeaderLines followed by the
 * item table from buildItemLines. Both builders read printer, helper and the order field, so
 * toPrintStrings must run first.
 */
package app.print.receipt;

import app.data.dao.DeliveryRouteDao;

import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;

import app.util.DateUtil;
import app.util.StringUtil;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import cn.garravan.valririo.sync.entity.SyncDeliveryRoute;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.sorting.NeedAllocationOrder;
import cn.valririo.www.mo.sorting.NeedAllocationOrderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 订货/分检配送单打印类
 */

public class SortingDeliveryReceipt extends ReceiptPrinterBase {

    private LineWrapper helper;
    /**
     * Width threshold that product names are measured against to decide whether a name shares its
     * row with the quantities.
     */
    private int maxWidth;
    private NeedAllocationOrder order;

    private ArrayList<String> buildItemLines() {
        ArrayList<String> result = new ArrayList<>(2);
        String textPrintProductName = getResourceString(R.string.deposit_print_product_name);
        result.addAll(helper.buildTwoColumnLines(textPrintProductName, "订货量 / 分拣量"));
        result.add(helper.getDividerLine());

        for (NeedAllocationOrderItem item : order.getItems()) {
            String productName = item.getProductName();
            // Each row shows the ordered quantity and then the sorted quantity, each followed by
            // the unit; for example, 5, 4 and 箱 give "5箱 / 4箱".
            String valueStr = item.getQuantity() + item.getProductUnitName() + " / " + item.getSortingQty() + item.getProductUnitName();

            // A name wider than maxWidth gets a line of its own, and the quantities follow
            // right-aligned on the next line; narrower names share one two-column row.
            if (StringUtil.measureWidth(productName, printer) > maxWidth) {
                result.add(productName + printer.lineBreak);
                result.addAll(helper.buildRightAlignedLines(valueStr));
            } else {
                result.addAll(helper.buildTwoColumnLines(productName, valueStr));
            }
        }

        return result;
    }

    public ArrayList<String> buildHeaderLines() {
        ArrayList<String> result = new ArrayList<>();

        /**
         * 头
         */
        result.addAll(helper.buildHeadingLines("分拣配送单"));

        CashierData cashierData = RamState.cashierData;

        // The sorter line is printed only when a cashier is logged in.
        if (cashierData != null && cashierData.getLoginCashier() != null) {
            result.add("分拣员:" + RamState.cashierData.getLoginCashier().getName() + printer.lineBreak);
        }

        // A route id of zero skips the route lookup. Otherwise the route line appears only when
        // the route is found locally; for example, route A with stop 3 prints "配送路线:A-3号".
        if (order.getDeliveryRouteId().intValue() != 0) {
            SyncDeliveryRoute deliveryRoute = DeliveryRouteDao.getInstance().queryById(order.getDeliveryRouteId());
            if (deliveryRoute != null) {
                result.add("配送路线:" + deliveryRoute.getRouteName() + "-" + order.getDeliveryRouteStoreSortNumber() + "号" + printer.lineBreak);
            }
        }

        result.add("客户编号:" + order.getCustomerNumber() + printer.lineBreak);
        result.add("客户名称:" + order.getCustomerName() + printer.lineBreak);
        result.add("打印时间:" + DateUtil.getCurrentDateTime() + printer.lineBreak);
        result.add(helper.getDividerLine());

        return result;
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        helper = new LineWrapper(printer);

        ArrayList<String> result = new ArrayList<>();
        result.addAll(buildHeaderLines());
        result.addAll(buildItemLines());

        return result;
    }
}
