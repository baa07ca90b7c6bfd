/*
 * Gives one shared EntityTableDao for promotionCoupon. Its two query methods forward the same
 * selection and arguments to the inherited query, so both return the same list for the same input.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncPromotionCoupon;
import cn.valririo.www.vo.SdkPromotionCoupon;
import java.util.ArrayList;

/**
 * DAO of the promotionCoupon table; rows are read as SdkPromotionCoupon.
 */
public class PromotionCouponDao extends EntityTableDao<SdkPromotionCoupon> {

    private static PromotionCouponDao instance;

    private PromotionCouponDao() {
        // Passes SdkPromotionCoupon as the type rows are read into, and SyncPromotionCoupon as a
        // second entity class.
        super("promotionCoupon", SdkPromotionCoupon.class, SyncPromotionCoupon.class);
    }

    public static synchronized PromotionCouponDao getInstance() {
        if (instance == null) {
            instance = new PromotionCouponDao();
        }
        return instance;
    }

    /**
     * Returns exactly what query(selection, selectionArgs) returns.
     */
    public ArrayList<SdkPromotionCoupon> queryList(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }

    /**
     * Identical to queryList: both delegate to the same inherited call.
     */
    public ArrayList<SdkPromotionCoupon> queryCoupons(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }
}
