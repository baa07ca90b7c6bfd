/*
 * Builds the shift report's per-category rows in two passes over the local database. A grouped
 * query over ticket items joined to their tickets gives, per product category, the distinct ticket
 * count and the summed item quantity and amount. Category names are then fetched in one batch. For
 * each row, a second query sums by pay method the payments of the shift's tickets that hold items
 * of that category. Both queries use the SHIFT_TICKETS filter, bound with the login time and the
 * cashier uid in that order, so they cover the same tickets.
 */
package app.cart;

import app.data.dao.CategoryTable;
import app.data.dao.DatabaseHelper;
import app.util.NumberUtils;

import cn.valririo.www.mo.CategorySaleStatistics;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkTicketPayment;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Sales of one cashier's shift by product category, for the shift report: from the local tickets
 * (not reversed) the cashier made since logging in, per category the number of tickets, the
 * quantity and amount of its items, and the payments of those tickets by pay method.
 */
public final class SaleStatisticsQuery {

    private SaleStatisticsQuery() {
    }

    /**
     * Filter shared by both queries; its two parameters are bound as since and then cashier uid.
     * Reversed tickets are left out. The datetime comparison is textual, so the login time has to
     * use the same format as the stored ticket times.
     */
    private static final String SHIFT_TICKETS = "t.datetime>=? AND t.cashierUid=? AND t.reversed=0";

    public static List<CategorySaleStatistics> queryCategorySaleStatistics(String loginDatetime, SdkCashier cashier) {
        List<CategorySaleStatistics> result = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // With no open database or no cashier the report is an empty list, never null.
        if (db == null || cashier == null) {
            return result;
        }
        // A null login time becomes an empty text, and every text datetime compares at or above
        // it, so all of the cashier's unreversed tickets are counted.
        String since = loginDatetime == null ? "" : loginDatetime;
        String cashierUid = String.valueOf(cashier.getUid());

        List<Long> categoryUids = new ArrayList<>();
        // COUNT(DISTINCT t.uid) counts a ticket once per category even when it has several items
        // there. For example, three items of category 5 on one ticket give a count of 1 and the
        // sum of their three quantities. CAST makes the sums numeric whatever type the columns
        // hold.
        Cursor cursor = db.rawQuery("SELECT p.categoryUid, COUNT(DISTINCT t.uid), SUM(CAST(ti.quantity AS REAL)),"
                        + " SUM(CAST(ti.totalAmount AS REAL))"
                        + " FROM ticketitem ti JOIN ticket t ON ti.ticketUid=t.uid"
                        + " LEFT JOIN product p ON ti.productUid=p.uid"
                        + " WHERE " + SHIFT_TICKETS
                        + " GROUP BY p.categoryUid ORDER BY p.categoryUid",
                new String[]{since, cashierUid});
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Items whose product is not in the product table group under NULL, which
                    // getLong reads as 0. That is why queryPayments matches on
                    // IFNULL(p.categoryUid, 0).
                    long categoryUid = cursor.getLong(0);
                    CategorySaleStatistics statistics = new CategorySaleStatistics();
                    // Placeholder with an empty name, replaced below once the category is found
                    // locally.
                    SdkCategory category = new SdkCategory(categoryUid, "");
                    statistics.setSdkCategory(category);
                    statistics.setSaleCount(BigDecimal.valueOf(cursor.getLong(1)));
                    statistics.setSaleProductQty(NumberUtils.parseDecimal(cursor.getString(2)));
                    statistics.setSaleAmount(NumberUtils.parseDecimal(cursor.getString(3)));
                    result.add(statistics);
                    categoryUids.add(categoryUid);
                }
            } finally {
                cursor.close();
            }
        }

        // Category names; a category missing locally keeps an empty name.
        List<SdkCategory> categories = CategoryTable.getInstance().getCategoriesByUids(categoryUids);
        for (CategorySaleStatistics statistics : result) {
            if (categories != null) {
                for (SdkCategory category : categories) {
                    if (category.getUid() == statistics.getSdkCategory().getUid()) {
                        statistics.setSdkCategory(category);
                        break;
                    }
                }
            }
            // One payment query per category row, so three categories cost four queries in all.
            statistics.setSdkTicketPayments(queryPayments(db, since, cashierUid, statistics.getSdkCategory().getUid()));
        }
        return result;
    }

    /** Payments, summed by pay method, of the shift's tickets that hold items of the category. */
    private static List<SdkTicketPayment> queryPayments(SQLiteDatabase db, String since, String cashierUid, long categoryUid) {
        List<SdkTicketPayment> payments = new ArrayList<>();
        // Payments are joined to tickets by sn. The IN subquery keeps tickets with at least one
        // item of the category, so a ticket holding items of categories 5 and 7 adds its whole
        // payment to both rows.
        Cursor cursor = db.rawQuery("SELECT pay.payMethod, pay.payMethodCode, SUM(CAST(pay.amount AS REAL))"
                        + " FROM payment pay JOIN ticket t ON pay.sn=t.sn"
                        + " WHERE " + SHIFT_TICKETS
                        + " AND t.uid IN (SELECT ti.ticketUid FROM ticketitem ti LEFT JOIN product p ON ti.productUid=p.uid"
                        + " WHERE IFNULL(p.categoryUid, 0)=?)"
                        + " GROUP BY pay.payMethodCode, pay.payMethod ORDER BY pay.payMethodCode",
                new String[]{since, cashierUid, String.valueOf(categoryUid)});
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    SdkTicketPayment payment = new SdkTicketPayment();
                    payment.setPayMethod(cursor.getString(0));
                    // getInt on NULL would give 0, so a missing pay method code is kept as null
                    // instead.
                    payment.setPayMethodCode(cursor.isNull(1) ? null : cursor.getInt(1));
                    payment.setAmount(NumberUtils.parseDecimal(cursor.getString(2)));
                    payments.add(payment);
                }
            } finally {
                cursor.close();
            }
        }
        return payments;
    }
}
