/*
 * Creates and reads the customermanagement table of per-user membership settings: the card image,
 * coupons and reward points for new customers, referrers and ticket comments, and the customer-day
 * rule with its point multiplier. query turns each row into a SyncCustomerManagement by column
 * position, and searchDatas passes straight through to query. All methods use one database handle,
 * which createTable reloads.
 */
package app.data.dao;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncCustomerManagement;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

import app.util.NumberUtils;
import app.log.Logger;

public class CustomerManagementDb {

    private static CustomerManagementDb instance;
    private SQLiteDatabase database;

    private CustomerManagementDb() {
        database = ApiConfig.getDatabase();
    }

    public static synchronized CustomerManagementDb getInstance() {
        if (instance == null) {
            instance = new CustomerManagementDb();
        }
        return instance;
    }


    public boolean createTable() {
        database = ApiConfig.getDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS customermanagement (");
        sb.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        // The column order here fixes the cursor indexes used in query: userId is 1,
        // membershipCardImagePath is 2, and so on up to customerDays at 13. Inserting a column in
        // the middle shifts every later index.
        sb.append("userId INT(10),");
        //会员卡配置
        sb.append("membershipCardImagePath VARCHAR(255) DEFAULT NULL,");
        sb.append("promotionCouponUidForFresher INTEGER DEFAULT NULL,");
        sb.append("promotionCouponUidForTicketComment INTEGER DEFAULT NULL,");
        //积分规则配置
        sb.append("rewardPointForFresher INT(10) DEFAULT NULL,");
        sb.append("defaultCategoryUidForFresher INTEGER DEFAULT NULL,");
        sb.append("rewardPointForReferrer INT(10) DEFAULT NULL,");
        sb.append("rewardCouponUidForReferrer INTEGER DEFAULT NULL,");
        sb.append("customerDayType INT DEFAULT NULL,");
        sb.append("customerDay INT(2) DEFAULT NULL,");
        // In SQLite, DECIMAL only sets a column affinity, so query reads the multiplier back as
        // text and parses it into a BigDecimal.
        sb.append("customerDayPointMultiple DECIMAL(10,2) DEFAULT NULL,");
        sb.append("defaultCategoryUidForClient INTEGER DEFAULT NULL,");
        sb.append("customerDays VARCHAR(255) DEFAULT NULL);");
        String sql = sb.toString();
        database.execSQL(sql);
        return true;
    }

    /**
     * Returns every row that matches selection and selectionArgs, which pass unchanged to
     * SQLiteDatabase.query with all columns and no ordering. A null selection returns the whole
     * table. A null or empty cursor gives an empty list, never null.
     */
    public ArrayList<SyncCustomerManagement> query(String selection, String[] selectionArgs) {
        ArrayList<SyncCustomerManagement> list = new ArrayList<>();
        Logger.printChunked("GGG database = " + database + ", tbname = customermanagement, searchKeywords = " + selection + ", values = " + selectionArgs);
        Cursor cursor = database.query("customermanagement", null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Index 0 is the autoincrement id and is not read. The other indexes depend on
                    // the null projection returning columns in the order createTable defines them.
                    int userId = cursor.getInt(1);
                    String membershipCardImagePath = cursor.getString(2);
                    long promotionCouponUidForFresher = cursor.getLong(3);
                    long promotionCouponUidForTicketComment = cursor.getLong(4);
                    int rewardPointForFresher = cursor.getInt(5);
                    long defaultCategoryUidForFresher = cursor.getLong(6);
                    int rewardPointForReferrer = cursor.getInt(7);
                    long rewardCouponUidForReferrer = cursor.getLong(8);
                    int customerDayType = cursor.getInt(9);
                    int customerDay = cursor.getInt(10);
                    // For example, a stored 1.5 comes back as the text "1.5" and becomes a
                    // BigDecimal of 1.5.
                    BigDecimal customerDayPointMultiple = NumberUtils.parseDecimal(cursor.getString(11));
                    long defaultCategoryUidForClient = cursor.getLong(12);
                    String customerDays = cursor.getString(13);

                    SyncCustomerManagement management = new SyncCustomerManagement();
                    management.setUserId(userId);
                    management.setMembershipCardImagePath(membershipCardImagePath);
                    management.setPromotionCouponUidForFresher(promotionCouponUidForFresher);
                    management.setPromotionCouponUidForTicketComment(promotionCouponUidForTicketComment);
                    management.setRewardPointForFresher(rewardPointForFresher);
                    management.setDefaultCategoryUidForFresher(defaultCategoryUidForFresher);
                    management.setRewardPointForReferrer(rewardPointForReferrer);
                    management.setRewardCouponUidForReferrer(rewardCouponUidForReferrer);
                    management.setCustomerDay(customerDay);
                    management.setCustomerDayPointMultiple(customerDayPointMultiple);
                    management.setDefaultCategoryUidForClient(defaultCategoryUidForClient);
                    management.setCustomerDayType(customerDayType);
                    management.setCustomerDays(customerDays);
                    list.add(management);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return list;
    }

    /**
     * Gives the same result as query for the same arguments.
     */
    public ArrayList<SyncCustomerManagement> searchDatas(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }
}
