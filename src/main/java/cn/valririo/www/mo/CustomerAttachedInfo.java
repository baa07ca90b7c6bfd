/*
 * Carries a customer's pass products and coupons together as one serializable object.
 */
package cn.valririo.www.mo;

import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.valririo.www.mo.CustomerCoupon;
import java.io.Serializable;
import java.util.List;

public class CustomerAttachedInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Both setters keep the caller's list, not a copy, so later changes to that list show here;
     * either field is null until set.
     */
    private List<SyncCustomerPassProduct> passProducts;
    private List<CustomerCoupon> customerCoupons;

    public CustomerAttachedInfo() {
    }

    public List<SyncCustomerPassProduct> getPassProducts() {
        return passProducts;
    }

    public void setPassProducts(List<SyncCustomerPassProduct> passProducts) {
        this.passProducts = passProducts;
    }

    public List<CustomerCoupon> getCustomerCoupons() {
        return customerCoupons;
    }

    public void setCustomerCoupons(List<CustomerCoupon> customerCoupons) {
        this.customerCoupons = customerCoupons;
    }
}
