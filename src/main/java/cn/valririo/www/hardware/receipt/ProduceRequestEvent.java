/*
 * Builds the text lines of a production slip for one printer: a title, the producer name and
 * number, the cashier, the time, then one row per product with its quantity, and totals of rows,
 * quantity and buy-price amount. toPrintStrings stores the printer and a new formatter before
 * calling buildHeader and then buildItems, which both read those fields. The fields are rewritten
 * on each call, and synchronized keeps calls on one instance from mixing printers.
 */
package cn.valririo.www.hardware.receipt;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import app.util.DateUtil;
import app.util.NumberUtils;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hardware.printer.BasePrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.vo.ProduceProductVo;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProducer;
import cn.valririo.www.vo.SdkProduct;

/**
 * Production slip for the hardware printers (HardwareService): the producer, the cashier and the
 * time, then each product to produce with its quantity, and the totals (product count, quantity
 * and the amount at buy price).
 */
public class ProduceRequestEvent extends PrintTemplate {

    private final SdkProducer producer;

    private final List<ProduceProductVo> products;

    private final SdkCashier cashier;

    private PrintUtil formatter;

    public ProduceRequestEvent(SdkProducer producer, List<ProduceProductVo> products) {
        this.producer = producer;
        // The list is copied, so later changes to the caller's list leave the slip unchanged. A
        // null list becomes empty, so buildItems prints only the headings and zero totals.
        this.products = products == null ? new ArrayList<ProduceProductVo>() : new ArrayList<>(products);
        // The cashier is read when the slip is created, not when it prints.
        this.cashier = RamState.cashierData.getLoginCashier().deepCopy();
    }

    public SdkProducer getProducer() {
        return producer;
    }

    public List<ProduceProductVo> getProducts() {
        return products;
    }

    private List<String> buildHeader() {
        List<String> result = new ArrayList<>(formatter.formatTitle(getResourceString(R.string.menu_produce)));
        if (producer != null) {
            String name = producer.getName() == null ? "" : producer.getName();
            // The number is appended after a dash only when it is non-empty; e.g. name "Oven" and
            // number "7" give "Oven-7". A null name becomes an empty string.
            if (producer.getNumber() != null && !producer.getNumber().isEmpty()) {
                name += "-" + producer.getNumber();
            }
            result.add(name + printer.lineEndText);
        }
        if (cashier != null) {
            result.add(getResourceString(R.string.cashier_str) + cashier.getName() + "-" + cashier.getJobNumber()
                    + printer.lineEndText);
        }
        result.add(getResourceString(R.string.time_str) + ": " + DateUtil.getDateTimeStr() + printer.lineEndText);
        return result;
    }

    private List<String> buildItems() {
        List<String> result = new ArrayList<>();
        result.add(formatter.getSeparatorLine());
        result.addAll(formatter.formatRow(getResourceString(R.string.product_name), getResourceString(R.string.qty)));
        BigDecimal allQty = BigDecimal.ZERO;
        BigDecimal amount = BigDecimal.ZERO;
        for (ProduceProductVo vo : products) {
            BigDecimal qty = vo.getProduceQty() == null ? BigDecimal.ZERO : vo.getProduceQty();
            SdkProduct product = vo.getProduct();
            // A row without a product shows its uid instead of a name.
            String name = product == null ? String.valueOf(vo.getProductUid()) : product.getName();
            result.addAll(formatter.formatRow(name, NumberUtils.formatDefault(qty)));
            allQty = allQty.add(qty);
            // A product without a buy price adds to the quantity total but not to the amount.
            if (product != null && product.getBuyPrice() != null) {
                amount = amount.add(product.getBuyPrice().multiply(qty));
            }
        }
        result.add(formatter.getSeparatorLine());
        // The count before the slash is the number of rows; e.g. rows of 3 and 1.5 give 2 and the
        // sum 4.5.
        result.add(products.size() + " / " + NumberUtils.formatDefault(allQty) + printer.lineEndText);
        // The amount is rounded half up to two decimals before formatting, e.g. 12.345 becomes
        // 12.35.
        result.add(getResourceString(R.string.produce_total_amount,
                NumberUtils.formatDefault(amount.setScale(2, RoundingMode.HALF_UP))) + printer.lineEndText);
        return result;
    }

    @Override
    public synchronized List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        this.formatter = new PrintUtil(printer);
        List<String> result = new ArrayList<>();
        result.addAll(buildHeader());
        result.addAll(buildItems());
        // Three line ends after the totals leave blank space at the end of the slip.
        result.add(printer.lineEndText);
        result.add(printer.lineEndText);
        result.add(printer.lineEndText);
        return result;
    }
}
