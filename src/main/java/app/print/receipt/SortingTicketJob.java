/*
 * Builds a picking ticket. The header has a centered title, the picker's name when one is logged
 * in, the business date, the print time and a divider. The body lists every product with its
 * ordered quantity summed across all allocation orders. toPrintStrings sets the printer and line
 * wrapper first; buildHeaderLines and buildItemLines both read them, so calling either builder
 * before toPrintStrings would fail.
 */
package app.print.receipt;

import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.sorting.NeedAllocationOrder;
import cn.valririo.www.mo.sorting.NeedAllocationOrderItem;
import cn.valririo.www.mo.sorting.SortingProductTask;

import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;
import app.util.DateUtil;
import app.util.StringUtil;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 拣货单
 */
public class SortingTicketJob extends ReceiptPrinterBase {
    /**
     * Print-width threshold for product names: a wider name takes its own line and its quantity
     * goes right-aligned on the next line.
     */
    private int lineWidthLimit;
    private LineWrapper lineBuilder;
    private List<NeedAllocationOrder> allocationOrders;
    private String bizDate;

    /**
     * 构建商品行详单
     */
    private ArrayList<String> buildItemLines() {
        // The capacity of 2 is only an initial size; the list grows as lines are added.
        ArrayList<String> resultLines = new ArrayList<>(2);
        String headerLine = getResourceString(R.string.deposit_print_product_name);
        resultLines.addAll(lineBuilder.twoColumnLines(headerLine, "订货量"));
        resultLines.add(lineBuilder.dividerLine());

        // One merged task per distinct product, in the order each product is first seen across the
        // orders.
        List<SortingProductTask> sortingTasks = new ArrayList<>();
        int index;
        SortingProductTask existingTask;

        // 按商品合并各订单的数量
        for (NeedAllocationOrder needAllocationOrder : allocationOrders) {
            List<NeedAllocationOrderItem> needAllocationOrderItems = needAllocationOrder.getItems();
            for (NeedAllocationOrderItem needAllocationOrderItem : needAllocationOrderItems) {
                SortingProductTask task = new SortingProductTask();
                task.setProductUid(needAllocationOrderItem.getProductUid());
                task.setProductName(needAllocationOrderItem.getProductName());
                task.setQty(needAllocationOrderItem.getQuantity());
                task.setUnitName(needAllocationOrderItem.getProductUnitName());

                // indexOf relies on SortingProductTask.equals to decide which items merge. On a
                // match the quantities are added and the first task's name and unit are kept;
                // otherwise the task is appended. Example: a product with quantity 2 in one order
                // and 3 in another yields one line with 5.
                index = sortingTasks.indexOf(task);
                if (index > -1) {
                    existingTask = sortingTasks.get(index);
                    existingTask.setQty(existingTask.getQty().add(task.getQty()));
                    sortingTasks.set(index, existingTask);
                } else {
                    sortingTasks.add(task);
                }
            }
        }

        String name;
        String qty;
        for (SortingProductTask sortingTask : sortingTasks) {
            name = sortingTask.getProductName();
            // The quantity's string form is joined to the unit name with no space between them.
            qty = sortingTask.getQty() + sortingTask.getUnitName();

            // 名称过长，数量另起一行
            if (StringUtil.printWidth(name, printer) > lineWidthLimit) {
                resultLines.add(name + printer.newlineString);
                resultLines.addAll(lineBuilder.rightAlignedLines(qty));
                continue;
            }

            resultLines.addAll(lineBuilder.twoColumnLines(name, qty));
        }
        return resultLines;
    }

    public ArrayList<String> buildHeaderLines() {
        ArrayList<String> headerLines = new ArrayList<>();

        // 单据标题
        headerLines.addAll(lineBuilder.centeredLines("拣货任务单"));

        // 收银员
        CashierData cashierData = RamState.cashierData;
        // The picker line is left out when there is no cashier data or no logged-in cashier.
        if (cashierData != null && cashierData.getLoginCashier() != null) {
            String cashierStr = "分拣员:" + RamState.cashierData.getLoginCashier().getName() + printer.newlineString;
            headerLines.add(cashierStr);
        }

        // 单据日期
        headerLines.add("单据时间:" + bizDate + printer.newlineString);
        // 日期
        headerLines.add("打印时间:" + DateUtil.nowDateTime() + printer.newlineString);

        // 分隔符
        headerLines.add(lineBuilder.dividerLine());
        return headerLines;
    }

    /**
     * 头部信息加商品汇总
     *
     * @return 打印数据
     */
    @Override
    public List<String> toPrintStrings(Printer printer) {
        // The printer and wrapper must be set before the builders run, because both builders
        // format every line through them.
        this.printer = printer;
        this.lineBuilder = new LineWrapper(printer);
        // 构建小票信息
        ArrayList<String> resultLines = new ArrayList<>();
        // 构建头部信息
        resultLines.addAll(buildHeaderLines());
        // 构建商品信息
        resultLines.addAll(buildItemLines());
        return resultLines;
    }
}
