package app.data.dao;

import cn.valririo.www.mo.TicketUsedCoupon;
import java.util.ArrayList;

/**
 * Coupons used by tickets (usedCoupon table); usedDatetime is stamped when a row is written.
 */
public class CouponRecords extends EntityTableDao<TicketUsedCoupon> {

    private static CouponRecords instance;

    private CouponRecords() {
        super("usedCoupon", TicketUsedCoupon.class);
    }

    public static synchronized CouponRecords getInstance() {
        if (instance == null) {
            instance = new CouponRecords();
        }
        return instance;
    }

    @Override
    protected String[][] extraColumnDefs() {
        return new String[][]{{"usedDatetime", "TEXT"}};
    }

    @Override
    protected void beforeWrite(TicketUsedCoupon coupon, android.content.ContentValues values) {
        if (!values.containsKey("usedDatetime")) {
            values.put("usedDatetime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    java.util.Locale.US).format(new java.util.Date()));
        }
    }

    /** Saves the coupons used by one ticket in one transaction. */
    public void saveAll(java.util.List<TicketUsedCoupon> coupons) {
        if (coupons != null && !coupons.isEmpty()) {
            insertAll(coupons);
        }
    }

    public ArrayList<TicketUsedCoupon> queryCoupons(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }

    public void save(java.util.List<TicketUsedCoupon> coupons) {
        saveAll(coupons);
    }

    /**
     * Coupons used between the two times ("yyyy-MM-dd HH:mm:ss"); a null or empty end means up
     * to now.
     */
    public ArrayList<TicketUsedCoupon> queryUsedCoupons(String startDatetime, String endDatetime) {
        if (endDatetime == null || endDatetime.isEmpty()) {
            return query("usedDatetime>=?", new String[]{startDatetime == null ? "" : startDatetime}, "id");
        }
        return query("usedDatetime>=? AND usedDatetime<=?",
                new String[]{startDatetime == null ? "" : startDatetime, endDatetime}, "id");
    }
}
