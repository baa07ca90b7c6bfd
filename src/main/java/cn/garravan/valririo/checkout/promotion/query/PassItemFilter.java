/*
 * Contract for narrowing a customer's pass list after it has been loaded.
 */
package cn.garravan.valririo.checkout.promotion.query;

import cn.garravan.valririo.checkout.discount.request.CustomerPassProduct;

import java.util.List;

public interface PassItemFilter {
    List<CustomerPassProduct> filter(List<CustomerPassProduct> products);
}
