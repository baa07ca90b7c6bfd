package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncCustomerCategoryDiscount;

import java.math.BigDecimal;

/**
 * Discounts that a customer category gets on a product category (customerCategoryDiscount
 * table, filled by the data sync).
 */
public class CategoryDiscountManager {

    private static CategoryDiscountManager instance;

    private CategoryDiscountManager() {
    }

    public static synchronized CategoryDiscountManager getInstance() {
        if (instance == null) {
            instance = new CategoryDiscountManager();
        }
        return instance;
    }

    /**
     * The discount (percent of the price paid) of the customer category on the product
     * category, or null when none is set.
     */
    public BigDecimal getDiscount(long productCategoryUid, long customerCategoryUid) {
        SyncCustomerCategoryDiscount row = CustomerCategoryDiscountDao.getInstance().queryFirst(
                "categoryUid=? AND customerCategoryUid=?",
                new String[]{String.valueOf(productCategoryUid), String.valueOf(customerCategoryUid)});
        return row == null ? null : row.getDiscount();
    }
}
