package cn.valririo.www.hardware.receipt;

import androidx.annotation.NonNull;

import app.R;
import app.log.Logger;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.hardware.printer.BasePrinter;
import app.util.DateUtil;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;
import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanProductBatchStockItem;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Stock-taking slip (counted products, or the zero-count list) for the hardware printers
 * (HardwareService). Same layout as app.print.receipt.StockCheckReceipt.
 */
public class ProductCheckRequest extends PrintTemplate {
    private List<Product> products;
    private boolean zeroCheck; // 是否是盘零
    private SdkCashier cashier;
    private boolean showStock = false;
    private PrintUtil lines;
    /**
     * Column widths are recomputed in toPrintStrings for each printer, so these starting values
     * apply only until the first print.
     */
    private int nameWidth = 20;
    private int qtyWidth = 12;

    /**
     * 0, 1 and 2 select different titles, headers and closing lines. Any other value prints no
     * title and no closing line. zeroCheck overrides mode for titles.
     */
    private int mode = 0;

    public ProductCheckRequest(List<Product> products, boolean zeroCheck) {
        this.products = products;
        this.zeroCheck = zeroCheck;
        this.cashier = RamState.cashierData.getLoginCashier().deepCopy();
    }

    /**
     * Lays out one row. The first text is at the left. beforeStock is right-aligned to end at
     * column nameWidth. changeQty is right-aligned in the next qtyWidth columns. Widths are
     * printer widths. Text wider than its column makes the pad count negative, adds no spaces and
     * shifts later columns right. E.g. nameWidth 20, name width 8, stock width 4 gives 8 spaces,
     * so the stock ends at column 20.
     */
    @NonNull
    private StringBuffer buildRow(String productName, String beforeStock, String changeQty) {
        StringBuffer sb = new StringBuffer(maxLineLen);

        sb.append(productName);

        // 多个空格
        int stockPadding = nameWidth - StringUtil.getPrintWidth(productName, printer) - StringUtil.getPrintWidth(beforeStock, printer);
        for (int i = 0; i < stockPadding; i++) {
            sb.append(" ");
        }

        sb.append(beforeStock);

        int changePadding = qtyWidth - StringUtil.getPrintWidth(changeQty, printer);
        for (int i = 0; i < changePadding; i++) {
            sb.append(" ");
        }
        sb.append(changeQty);

        Logger.printChunked("DDDDD printProducInfo = " + sb);

        return sb;
    }

    /**
     * Uses the same padding rule as buildRow so the labels line up with the product columns.
     */
    private String buildHeader() {
        StringBuffer sb = new StringBuffer(maxLineLen);

        String changeStr;
        if (zeroCheck) {
            changeStr = getResourceString(R.string.check_zero);
        } else {
            if (mode == 1) {
                changeStr = getResourceString(R.string.check_adjusted_qty);
            } else {
                changeStr = getResourceString(R.string.product_check);
            }
        }

        // The before-column label depends only on mode; the change label is replaced in
        // zero-check.
        String beforeStr;
        if (mode == 1) {
            beforeStr = getResourceString(R.string.check_before_adjust_qty);
        } else {
            beforeStr = getResourceString(R.string.stock);
        }

        int stockPadding = nameWidth - StringUtil.getPrintWidth(getResourceString(R.string.product_name), printer)
                - StringUtil.getPrintWidth(beforeStr, printer);
        int changePadding = qtyWidth - StringUtil.getPrintWidth(changeStr, printer);

        sb.append(getResourceString(R.string.product_name));

        // 多个空格
        for (int i = 0; i < stockPadding; i++) {
            sb.append(" ");
        }

        sb.append(beforeStr);

        for (int i = 0; i < changePadding; i++) {
            sb.append(" ");
        }
        sb.append(changeStr);

        sb.append(printer.lineEndText);
        return sb.toString();
    }

    /**
     * Returns the name line, then a barcode/old/new row, then one indented row per batch.
     */
    private ArrayList<String> buildProductLines(Product product) {
        ArrayList<String> result = new ArrayList<>();

        SdkProduct sdkProduct = product.getSdkProduct();
        String colorStr = sdkProduct.getAttribute1();
        String sizeStr = sdkProduct.getAttribute2();
        StringBuffer attrSb = new StringBuffer(maxLineLen);
        // Empty attributes and the values "y" or "n" (any case) are skipped. Color and size are
        // joined with a comma.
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

        String name = sdkProduct.getName();
        List<SyncStockTakingPlanProductBatchStockItem> batchs = product.getBatchStockItems();
        if (ListUtils.isNotEmpty(batchs)) {
            name += "(批)";
        }
        if (attrSb.length() > 0) {
            result.add(name + "(" + attrSb + ")" + printer.lineEndText);
        } else {
            result.add(name + printer.lineEndText);
        }

        String barcode = sdkProduct.getBarcode();
        String originStock = NumberUtils.formatDefault(product.getOldStock());
        String stock = NumberUtils.formatDefault(product.getQty());
        String unitName = product.getProductUnitName();
        if (unitName == null) {
            unitName = "";
        }

        // showStock is only set in buildInfoLines, which toPrintStrings calls before buildBody.
        // Calling buildBody on its own leaves the old stock masked.
        if (!showStock) {
            originStock = "**";
        }
        SdkProductUnit sdkUnit = sdkProduct.getBaseUnit();
        // The base unit name is appended even when the stock is masked.
        if (sdkUnit != null) {
            originStock = originStock + sdkUnit.getSyncProductUnit().getName();
        }

        Integer flag = product.getFlag();
        String saleQty;
        // Rows with this flag value print the recovery text instead of the counted quantity,
        // without the patch marker.
        if (flag != null && flag == -993684) {
            saleQty = getResourceString(R.string.recovery);
        } else {
            saleQty = stock + unitName;

            if (mode == 1 && product.getAdjustType() != null && product.getAdjustType() == 1) {
                saleQty = getResourceString(R.string.check_patch_ph, saleQty);
            }
        }

        result.add(buildRow(barcode, originStock, saleQty) + printer.lineEndText);

        if (ListUtils.isNotEmpty(batchs)) {
            for (SyncStockTakingPlanProductBatchStockItem item : batchs) {
                // 单位
                String unit = "";
                Long uid = item.getTakingStockUnitUid();
                // A null or zero unit uid leaves the counted batch quantity without a unit.
                if (uid != null && uid != 0) {
                    for (SyncProductUnit u : RamState.productUnits) {
                        if (u.getUid() == uid) {
                            unit = u.getName();
                            break;
                        }
                    }
                }

                String no = item.getProductBatchNo();
                // Keeps only the last six characters, e.g. "ABC1234567" prints as "234567".
                if (no.length() > 6) {
                    no = no.substring(no.length() - 6);
                }

                // Old batch stock carries the product's base unit. The new stock carries the
                // taking unit found above.
                String oldStock = NumberUtils.formatAmount(item.getOldStock());
                if (sdkUnit != null) {
                    oldStock = oldStock + sdkUnit.getSyncProductUnit().getName();
                }
                String newStock = NumberUtils.formatAmount(item.getTakingStock()) + unit;

                if (mode == 1 && item.getAdjustType() != null && item.getAdjustType() == 1) {
                    newStock = getResourceString(R.string.check_patch_ph, newStock);
                }

                result.add(buildRow("  " + no, oldStock, newStock) + printer.lineEndText);
            }
        }

        return result;
    }

    public ArrayList<String> buildBody() {
        ArrayList<String> lines = new ArrayList<>();
        lines.add(buildHeader());

        BigDecimal changedCount = BigDecimal.ZERO;
        for (Product product : products) {
            lines.addAll(buildProductLines(product));

            // compareTo ignores scale, so 5.0 against 5.00 counts as unchanged. The total printed
            // below counts products, not batch rows.
            if (product.getQty().compareTo(product.getOldStock()) != 0) {
                changedCount = changedCount.add(BigDecimal.ONE);
            }
        }

        lines.add(this.lines.getSeparatorLine());

        String count;
        String countStr = getResourceString(R.string.check_1_str);
        if (zeroCheck) {
            count = getResourceString(R.string.check_zero_1_str);
        } else {
            count = countStr;
        }

        lines.addAll(this.lines.formatRow(
                count + products.size() + getResourceString(R.string.check_3_str),
                getResourceString(R.string.check_2_str) + changedCount + getResourceString(R.string.check_3_str)));
        return lines;
    }

    public ArrayList<String> buildInfoLines() {
        ArrayList<String> lines = new ArrayList<>();
        // Must be set before buildBody runs; see the masking in buildProductLines.
        showStock = cashier.hasAuth(1369619075620456481L);

        if (zeroCheck) {
            lines.addAll(this.lines.formatTitle(getResourceString(R.string.check_zero_data)));
        } else {
            if (mode == 0) {
                lines.addAll(this.lines.formatTitle(getResourceString(R.string.check_data)));
            } else if (mode == 1) {
                lines.addAll(this.lines.formatTitle(getResourceString(R.string.check_patch_and_adjust_receipt)));
            } else if (mode == 2) {
                lines.addAll(this.lines.formatTitle(getResourceString(R.string.check_finish_receipt)));
            }
        }

        String cashier = this.cashier.getName() + "-" + this.cashier.getJobNumber();
        lines.add(getResourceString(R.string.cashier_str) + cashier + printer.lineEndText);

        String currentTime = DateUtil.currentTime();
        lines.add(getResourceString(R.string.time_str) + ": " + currentTime + printer.lineEndText);
        lines.add(this.lines.getSeparatorLine());

        return lines;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Same as setMode (0, 1 or 2). */
    public void setType(int type) {
        setMode(type);
    }

    /**
     * synchronized because printer, lines and the column widths are instance fields that every
     * call rewrites and the builders read.
     */
    @Override
    public synchronized ArrayList<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        // Must be set before buildInfoLines and buildBody, which both use it.
        lines = new PrintUtil(printer);
        ArrayList<String> results = new ArrayList<>();

        String headerLabels = getResourceString(R.string.product_name)
                + getResourceString(R.string.stock)
                + getResourceString(R.string.product_check);

        // Seventy percent of the width left after the three header labels goes to the name column,
        // with integer division. E.g. a 32-column line with label widths 8, 4 and 4 gives
        // (32-16)*7/10 = 11. Then nameWidth = 11 + 12 = 23 and qtyWidth = 9.
        int nameSpare = (maxLineLen - StringUtil.getPrintWidth(headerLabels, printer)) * 7 / 10;
        nameWidth = nameSpare + StringUtil.getPrintWidth(
                        getResourceString(R.string.product_name)
                                + getResourceString(R.string.stock), printer);
        qtyWidth = maxLineLen - nameWidth;

        results.addAll(lines.headerLines());
        results.addAll(buildInfoLines());
        results.addAll(buildBody());

        if (zeroCheck) {
            results.addAll(lines.formatTitle(getResourceString(R.string.check_zero_finish)));
        } else if (mode == 0) {
            results.addAll(lines.formatTitle(getResourceString(R.string.check_finish)));
        } else if (mode == 1) {
            results.addAll(lines.formatTitle(getResourceString(R.string.check_patch_and_adjust_finish)));
        } else if (mode == 2) {
            results.addAll(lines.formatTitle(getResourceString(R.string.check_finish_receipt_finish)));
        }

        return results;
    }
}
