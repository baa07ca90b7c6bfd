/*
 * Provides one shared DAO for the createCoupon table. Its columns and rows come from the
 * SdkCreateCoupon fields through EntityTableDao.
 */
package app.data.dao;

import cn.valririo.www.mo.SdkCreateCoupon;
import java.util.ArrayList;

/**
 * DAO of the createCoupon table; rows are read as SdkCreateCoupon.
 */
public class CreateCouponDao extends EntityTableDao<SdkCreateCoupon> {

    private static CreateCouponDao instance;

    private CreateCouponDao() {
        super("createCoupon", SdkCreateCoupon.class);
    }

    /**
     * Lazily created on first call; synchronized so only one instance exists.
     */
    public static synchronized CreateCouponDao getInstance() {
        if (instance == null) {
            instance = new CreateCouponDao();
        }
        return instance;
    }
}
