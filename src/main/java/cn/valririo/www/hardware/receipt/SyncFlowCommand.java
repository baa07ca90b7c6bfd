package cn.valririo.www.hardware.receipt;

import android.text.TextUtils;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCashierAuth;
import cn.valririo.www.vo.SdkSync;

import app.log.Logger;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.hardware.printer.BasePrinter;
import app.util.DateUtil;
import app.util.NumberUtils;
import app.util.StringUtil;
import app.checkout.sale.SellingManager;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Slip of a received stock transfer (a sync document and its counted lines) for the hardware
 * printers (HardwareService). Same layout as app.print.receipt.StockFlowPrintJob2.
 */
public class SyncFlowCommand extends PrintTemplate {
    private List<SdkProductCK> productChecks;
    private SdkSync syncInfo;
    private SdkCashier cashier;
    private PrintUtil lineBuilder;
    private boolean inbound;
    private int confirmedState;

    /**
     * Takes cashier and product data when the job is created, not when it prints. It requires a
     * logged-in cashier, because getLoginCashier() is dereferenced without a check.
     */
    public SyncFlowCommand(SdkSync sync, List<SdkProductCK> sdkProductCKS) {
        this.syncInfo = sync;
        // Sync type 12 selects the inbound title and purchase total; every other type prints as
        // outbound.
        this.inbound = sync.getSyncTypeNumber() == 12;

        productChecks = new ArrayList<SdkProductCK>();
        // 1 prints done, 0 prints not done, and any other value prints rejected.
        confirmedState = sync.getConfirmed();
        cashier = RamState.cashierData.getLoginCashier().deepCopy();
        for (SdkProductCK sdkProductCK : sdkProductCKS) {
            productChecks.add(sdkProductCK.deepCopy());
        }
    }

    /**
     * 构建商品行详单及合计、备注和单据状态
     */
    private ArrayList<String> buildProductLines(List<SdkProductCK> productChecks) {
        ArrayList<String> resultLines = new ArrayList<String>();
        resultLines.add(lineBuilder.getSeparatorLine());

        resultLines.addAll(lineBuilder.formatRow(getResourceString(R.string.product_name), getResourceString(R.string.qty)));

        BigDecimal allStockQty = BigDecimal.ZERO;
        BigDecimal allSellQty = BigDecimal.ZERO;
        BigDecimal allPurcharseQty = BigDecimal.ZERO;
        for (SdkProductCK sdkProductCK : productChecks) {
            Logger.printChunked("DDDDDD ProductsJob print sdkProductCK = " + sdkProductCK.getSdkProduct().getName() + ", num = " + sdkProductCK.getSdkProduct().getStock());
            // The actual quantity must be non-null because it feeds the totals. The gift quantity
            // may be null and is only appended to the text.
            BigDecimal uStock = sdkProductCK.getActualQuantity();
            BigDecimal giveQty = sdkProductCK.getActualGiftQuantity();
            Logger.printChunked("DDDDDD uStock = " + uStock);

            String qty = NumberUtils.formatDefault(uStock);
            String uunitName = sdkProductCK.getUpdateUnitName();
            if (uunitName != null) {
                qty += uunitName;
            }
            if (giveQty != null && giveQty.compareTo(BigDecimal.ZERO) > 0) {
                qty += ManagerApp.getInstance().getString(R.string.all_gift_print_count, NumberUtils.formatDefault(giveQty));
            }

            String productName = sdkProductCK.getSdkProduct().getName();
            // The name's print width is compared with the room left after the quantity text and
            // one space. The quantity is measured in print width too. Example:
            // maxLineLen 32 leaves 31 minus the quantity's print width for the name.
            if (StringUtil.printWidth(productName, printer) > maxLineLen - StringUtil.printWidth(qty, printer) - 1) {
                resultLines.addAll(lineBuilder.formatRow(productName, ""));
                // A blank left cell pushes the quantity into the right column under the long name.
                resultLines.addAll(lineBuilder.formatRow("    ", qty));
            } else {
                resultLines.addAll(lineBuilder.formatRow(productName, qty));
            }

            String uProductAttrText = SellingManager.getProductAttrTextWithFlag(sdkProductCK.getSdkProduct(), true);
            if (!TextUtils.isEmpty(uProductAttrText)) {
                resultLines.add("\t\t" + uProductAttrText + printer.lineEndText);
            }

            allStockQty = allStockQty.add(uStock);
            // Sell and buy prices must be non-null. Totals are price × actual quantity without
            // gifts, e.g. 2.50 × 4 adds 10.00.
            BigDecimal sellPrice = sdkProductCK.getSdkProduct().getSellPrice();
            BigDecimal allSell = sellPrice.multiply(uStock);
            allSellQty = allSellQty.add(allSell);

            BigDecimal buyPrice = sdkProductCK.getSdkProduct().getBuyPrice();
            BigDecimal allBuy = buyPrice.multiply(uStock);
            allPurcharseQty = allPurcharseQty.add(allBuy);
        }
        resultLines.add(lineBuilder.getSeparatorLine());
        String mark = syncInfo.getRemarks();
        if (mark != null && !mark.equals("")) {
            String markStr = getResourceString(R.string.mark_str) + mark + printer.lineEndText;
            resultLines.add(markStr);
        }
        if (inbound) {
            // Without this cashier permission the purchase total prints as *** instead of an
            // amount.
            boolean hasBuyPriceAuth = RamState.hasCashierAuth(SdkCashierAuth.AUTHID_SHOW_PRODUCT_BUYPRICE);
            String allPurStr = hasBuyPriceAuth ? NumberUtils.formatAmount(allPurcharseQty) : "***";
            // productChecks.size() counts product lines, while allStockQty sums their quantities.
            String summaryLine = getResourceString(R.string.all_flow_in) + productChecks.size() +
                    getResourceString(R.string.flow_out_1_str) + allStockQty +
                    getResourceString(R.string.flow_request_all_buyprice) + allPurStr + printer.lineEndText;
            resultLines.add(summaryLine);
        } else {
            String summaryLine = getResourceString(R.string.all_flow_out) + productChecks.size() +
                    getResourceString(R.string.flow_out_1_str) + allStockQty +
                    getResourceString(R.string.flow_request_all_sellingprice) + allSellQty.setScale(2, RoundingMode.HALF_UP) + printer.lineEndText;
            resultLines.add(summaryLine);
        }
        String statusText;
        if (confirmedState == 1) {
            statusText = getResourceString(R.string.flow_data_done);
        } else if (confirmedState == 0) {
            statusText = getResourceString(R.string.flow_data_undo);
        } else {
            statusText = getResourceString(R.string.flow_request_reject);
        }
        resultLines.addAll(lineBuilder.formatTitle(statusText));
        return resultLines;
    }

    /**
     * True selects the flow_in title; buildPrintLines passes the inbound flag here.
     */
    private ArrayList<String> buildTitleLines(boolean inFlow) {
        ArrayList<String> resultLines = new ArrayList<String>();

        if (inFlow) {
            resultLines.addAll(lineBuilder.formatTitle(getResourceString(R.string.flow_in)));
        } else {
            resultLines.addAll(lineBuilder.formatTitle(getResourceString(R.string.flow_out)));
        }

        String uLoginCashier = cashier.getName() + "-" + cashier.getJobNumber();
        resultLines.add(getResourceString(R.string.cashier_str) + uLoginCashier + printer.lineEndText);

        resultLines.add(getResourceString(R.string.time_str) + ": " + DateUtil.nowDateTime() + printer.lineEndText);

        return resultLines;
    }

    /**
     * 标题、收银员、打印时间，然后是商品明细与合计
     *
     * @return 打印数据
     */
    public ArrayList<String> buildPrintLines() {
        // 构建小票信息
        ArrayList<String> resultLines = new ArrayList<String>();
        // 构建头部信息
        resultLines.addAll(buildTitleLines(inbound));

        // 构建商品信息
        resultLines.addAll(buildProductLines(productChecks));

        //预留
        resultLines.add(printer.lineEndText);
        resultLines.add(printer.lineEndText);
        resultLines.add(printer.lineEndText);
        return resultLines;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(BasePrinter printer) {
        // Fields are set per call and the method is synchronized, so concurrent prints cannot mix
        // printers.
        this.printer = printer;
        this.lineBuilder = new PrintUtil(printer);

        return buildPrintLines();
    }
}
