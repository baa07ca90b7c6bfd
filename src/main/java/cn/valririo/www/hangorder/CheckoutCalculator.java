package cn.valririo.www.hangorder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.checkout.sale.DiscountSession;
import app.checkout.sale.SaleState;
import app.checkout.sale.SellingManager;
import cn.garravan.valririo.checkout.discount.DiscountedBasket;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.TableInputConfigVo;

/**
 * 挂单与结算计算的入口：把购物车挂成新单、追加到已有挂单、打印挂单小票 / 厨打，以及把试算结果
 * 变成显示行。The work itself is done by {@link app.cart.HangOrderManager} (local store when this
 * device is the host, deviceMode 0; a job to the host otherwise) and by the sale's
 * {@link SellingManager}.
 */
public final class CheckoutCalculator {

    private CheckoutCalculator() {
    }

    /** The rows and payable amount of a trial calculation. */
    public static class RefreshResult {
        private final List<Product> resultPlus;
        private final BigDecimal amount;

        public RefreshResult(List<Product> resultPlus, BigDecimal amount) {
            this.resultPlus = resultPlus;
            this.amount = amount;
        }

        public List<Product> getResultPlus() {
            return resultPlus;
        }

        public BigDecimal getAmount() {
            return amount;
        }
    }

    // ------------------------------------------------------------------ calculation

    /**
     * Display rows for a discounted basket, the way the sale screen builds them: single products
     * as they are, combos as their member rows (numbered by group index / position). The amount is
     * the basket's payable minus the pass-product amounts on the rows.
     */
    public static RefreshResult refresh(DiscountedBasket basket, List<Product> products) {
        List<GroupProduct> groups = SellingManager.buildGroupProducts(new DiscountSession(basket), products);
        List<Product> rows = new ArrayList<>();
        BigDecimal passProductAmount = BigDecimal.ZERO;
        for (int j = 0; j < groups.size(); j++) {
            GroupProduct group = groups.get(j);
            List<Product> members = new ArrayList<>();
            if (group.getMainProduct() != null) {
                members.add(group.getMainProduct());
            } else if (group.getGroupProducts() != null) {
                members.addAll(group.getGroupProducts());
            }
            for (int i = 0; i < members.size(); i++) {
                Product row = members.get(i);
                row.setGroupIndex(j);
                row.setGroupPosition(i);
                rows.add(row);
                BigDecimal rowPassProductAmount = row.getPassProductAmount();
                if (rowPassProductAmount != null) {
                    passProductAmount = passProductAmount.add(rowPassProductAmount);
                }
            }
        }
        BigDecimal payable = basket.getFinalPayable() == null ? BigDecimal.ZERO : basket.getFinalPayable();
        return new RefreshResult(rows, payable.subtract(passProductAmount));
    }

    public static RefreshResult buildRefreshResult(DiscountedBasket basket, List<Product> products) {
        return refresh(basket, products);
    }

    /** Recalculates the current sale's discounts (the result comes as a CaculateEvent). */
    public static void recalculate() {
        RamState.sessionData.recalculateDiscount();
    }

    /** Drops the amounts the checkout computed for the current sale. */
    public static void clearCalculation() {
        RamState.sessionData.clearDiscountFields();
    }

    /** Drops the cart snapshot the last calculation ran on. */
    public static void clearSnapshot() {
        RamState.sessionData.snapshotProducts = null;
    }

    // ------------------------------------------------------------------ hanging

    /** A new hang order under markNo with customerCount guests (no tables). */
    public static void addToHangMarkNo(String markNo, SaleState cart, int customerCount) {
        app.cart.HangOrderManager.sendHangOrderWithoutTables(markNo, cart, customerCount);
    }

    /** Adds the cart to the hang order with markNo on the host. */
    public static void addToHangMarkNo(SaleState cart, String markNo) {
        app.cart.HangOrderManager.sendHangOrder(cart, markNo);
    }

    public static void addToHangReceipt(HangReceipt hangReceipt, SaleState cart) {
        addToHangReceipt(hangReceipt, cart, true);
    }

    /**
     * Appends the cart to an existing hang receipt: stored and printed here when this device is
     * the host (deviceMode 0), sent to the host as an update otherwise.
     */
    public static void addToHangReceipt(HangReceipt hangReceipt, SaleState cart, boolean printKitchen) {
        if (hangReceipt == null) {
            return;
        }
        if (AppSettings.deviceMode == 1) {
            app.cart.HangOrderManager.sendHangOrderUpdate(hangReceipt, cart);
        } else {
            app.cart.HangOrderManager.updateHangOrder(hangReceipt, cart, printKitchen);
        }
    }

    public static void addToReceipt(HangReceipt hangReceipt, SaleState cart, boolean printKitchen) {
        addToHangReceipt(hangReceipt, cart, printKitchen);
    }

    public static void applyHangReceipt(HangReceipt hangReceipt, SaleState cart, boolean printKitchen) {
        addToHangReceipt(hangReceipt, cart, printKitchen);
    }

    /** Hangs the cart as a new order on tables, with the guests and printing of config. */
    public static void hangNewReceipt(SaleState cart, List<SdkRestaurantTable> tables, TableInputConfigVo config) {
        int people = config == null ? 0 : config.getPeopleCnt();
        boolean print = config == null || config.getPrint();
        app.cart.HangOrderManager.sendHangOrderDefault(cart, people, tables, false, print);
    }

    public static void applyTableConfig(SaleState cart, List<SdkRestaurantTable> tables, TableInputConfigVo config) {
        hangNewReceipt(cart, tables, config);
    }

    public static HangReceipt buildHangReceipt(long uid, long sameId, SaleState cart, String markNo,
                                               boolean goodsQueue, HangReceipt tmpHangReceipt) {
        return app.cart.HangOrderManager.buildHangReceipt(uid, sameId, cart, markNo, goodsQueue, tmpHangReceipt);
    }

    public static void updateHangReceipt(HangReceipt hangReceipt, boolean supportSplit) {
        app.cart.HangOrderManager.updateHangReceipt(hangReceipt, supportSplit);
    }

    public static void removeReceipts(List<HangReceipt> hangReceipts, boolean all) {
        app.cart.HangOrderManager.removeHangReceipts(hangReceipts, all);
    }

    public static void removeTableReceipts(List<HangReceipt> hangReceipts) {
        app.cart.HangOrderManager.clearTableReceipts(hangReceipts);
    }

    // ------------------------------------------------------------------ seating fee

    /** The seating-fee line for people guests at fee each, or null when there is no fee. */
    public static Product createSeatingFeeProduct(BigDecimal fee, int people) {
        SdkRestaurantTable table = new SdkRestaurantTable();
        table.setSeatingFee(fee);
        return app.cart.HangOrderManager.createSeatingFeeProduct(table, people);
    }

    public static Product getSeatingFeeProduct(BigDecimal fee, int people) {
        return createSeatingFeeProduct(fee, people);
    }

    // ------------------------------------------------------------------ printing

    /** Prints a hang receipt (customer receipt and, unless skipped, kitchen tickets). */
    public static void printHangReceipt(HangReceipt hangReceipt, boolean skipKitchen, boolean skipReceiptOnHost) {
        app.cart.HangOrderManager.processHangReceipt(hangReceipt, skipKitchen, skipReceiptOnHost, true);
    }

    /** Stores a new hang receipt, then prints it. */
    public static void saveAndPrintHangReceipt(HangReceipt hangReceipt, boolean skipKitchen, boolean skipReceiptOnHost,
                                               boolean printKitchen) {
        app.cart.HangOrderManager.cacheHangReceipt(hangReceipt);
        app.cart.HangOrderManager.processHangReceipt(hangReceipt, skipKitchen, skipReceiptOnHost, printKitchen);
    }

    public static void printKitchenReceipt(HangReceipt hangReceipt) {
        app.cart.HangOrderManager.printHangKitchenOrders(hangReceipt);
    }

    /** Kitchen notice of a table change (from → to) for the receipt's products. */
    public static void printChangeTable(SdkRestaurantTable from, SdkRestaurantTable to, HangReceipt hangReceipt,
                                        List<Product> products) {
        app.cart.HangOrderManager.printTableKitchenOrders(from, to, hangReceipt, products);
    }
}
