package cn.garravan.valririo.checkout.db.impl.dao;

import cn.garravan.valririo.checkout.promotion.query.PassProductDao;
import cn.garravan.valririo.checkout.discount.request.CustomerPassProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员次卡: read by PassProductDao for one customer, under the name CheckoutQueryImpl uses. A null customer has none.
 */
public class CustomerPassProductDao extends PassProductDao {

    public List<CustomerPassProduct> queryCustomerPassProducts(Long customerUid) {
        return customerUid == null ? new ArrayList<CustomerPassProduct>() : getPasses(customerUid);
    }

    /**
     * The provider narrows the passes read (see PassItemFilter); null turns it off.
     */
    public void setCustomerPassProductProvider(CustomerPassProductProvider provider) {
        setFilter(provider);
    }
}
