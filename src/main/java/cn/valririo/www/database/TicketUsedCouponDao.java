/*
 * Stores the coupons a ticket used in the usedCoupon table through EntityTableDao, with one shared
 * instance and an extra usedDatetime text column that gets the device's current time when a row is
 * written without one.
 */
package cn.valririo.www.database;

import app.data.dao.EntityTableDao;
import cn.valririo.www.mo.TicketUsedCoupon;
import java.util.ArrayList;

/**
 * Coupons used by tickets (usedCoupon table); same table as app.data.dao.CouponRecords.
 */
public class TicketUsedCouponDao extends EntityTableDao<TicketUsedCoupon> {

    private static TicketUsedCouponDao instance;

    private TicketUsedCouponDao() {
        super("usedCoupon", TicketUsedCoupon.class);
    }

    public static synchronized TicketUsedCouponDao getInstance() {
        if (instance == null) {
            instance = new TicketUsedCouponDao();
        }
        return instance;
    }

    @Override
    protected String[][] extraColumnDefs() {
        return new String[][]{{"usedDatetime", "TEXT"}};
    }

    @Override
    protected void beforeWrite(TicketUsedCoupon coupon, android.content.ContentValues values) {
        // A usedDatetime the caller already put is kept; otherwise the current local time goes in
        // as "yyyy-MM-dd HH:mm:ss", with Locale.US keeping the digits ASCII.
        if (!values.containsKey("usedDatetime")) {
            values.put("usedDatetime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    java.util.Locale.US).format(new java.util.Date()));
        }
    }

    /** Saves the coupons used by one ticket in one transaction. */
    public void saveAll(java.util.List<TicketUsedCoupon> coupons) {
        // A null or empty list returns without calling insertAll, so nothing is written.
        if (coupons != null && !coupons.isEmpty()) {
            insertAll(coupons);
        }
    }
}
