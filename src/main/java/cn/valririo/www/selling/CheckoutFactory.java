package cn.valririo.www.selling;

import java.util.List;

import app.checkout.sale.DiscountCalculator;
import cn.garravan.valririo.checkout.discount.DiscountedBasket;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCustomer;

/**
 * 结账计算入口: a checkout for one POS mode (DiscountCalculator.getInstance(posMode): 1, 2, 3 or
 * the default) that prices cart products for a customer with the discount engine and gives the
 * DiscountedBasket (totals, item discounts, rounding, points).
 */
public class CheckoutFactory {

    private final int posMode;

    private CheckoutFactory(int posMode) {
        this.posMode = posMode;
    }

    public static CheckoutFactory create(int posMode) {
        return new CheckoutFactory(posMode);
    }

    /**
     * The calculator of the mode builds the discount context from the products (prices, customer
     * prices and discounts, tags, the customer) as the selling screen does, and the discount
     * engine prices it.
     */
    public DiscountedBasket calculate(List<Product> products, SdkCustomer customer, boolean showSimpleTicket) {
        DiscountCalculator calculator = DiscountCalculator.getInstance(posMode);
        return calculator.calculateWithoutCoupons(products, customer, showSimpleTicket).getDiscountedBasket();
    }

    public DiscountedBasket createDiscountedBasket(List<Product> products, SdkCustomer customer, boolean showSimpleTicket) {
        return calculate(products, customer, showSimpleTicket);
    }
}
