/*
 * Stores point-of-sale tickets in a local SQLite table named ticket and rebuilds them as Ticket or
 * SdkTicketAdd objects. Writes flatten a Ticket into ContentValues, formatting amounts through
 * NumberUtils and storing nested lists and objects as Gson JSON; the read loops parse the same
 * columns back, partly by fixed position, so the column order in createTable is a contract. Reads
 * and inserts also reach other stores keyed by the ticket's sn or uid for payments, customers,
 * cashiers, card costs, extensions and coupons. getInstance hands out one lazily built instance
 * whose database handle createTable and clearData replace.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import app.cart.ErrorReporter;
import app.cart.SettingsStore;
import app.log.Logger;
import app.util.DateUtil;
import app.json.JsonHelper;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.mo.PromotionSummary;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.database.PrepaidCardCostDao;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.mo.TicketExt;
import cn.valririo.www.service.log.LogService;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketNextConsumptionReminder;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.TicketCustomerPassProductCostPrint;
import cn.valririo.www.vo.TicketOnTable;
import cn.valririo.www.vo.TicketStockFlowDto;
import cn.valririo.www.vo.WechatCouponFee;

import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Obtain through getInstance; the constructor is protected.
 */
public class TicketRepository {

    /**
     * The shared instance, created on the first getInstance call.
     */
    private static TicketRepository ins;
    /**
     * Handle used by every query and write; set from ApiConfig by the constructor and by
     * createTable, and replaced by DatabaseHelper's handle in clearData, so calls after clearData
     * run against that one.
     */
    private SQLiteDatabase database;

    /**
     * Captures the database handle once, at creation time.
     */
    protected TicketRepository() {
        database = ApiConfig.getDatabase();
    }

    /**
     * Synchronized so two threads calling at once cannot each build an instance; later calls
     * return the same object.
     */
    public static synchronized TicketRepository getInstance() {
        if (ins == null) {
            ins = new TicketRepository();
        }
        return ins;
    }

    /**
     * Maps each row to a lightweight Ticket: amounts, states, order numbers and payments only,
     * with cashier, customer and delivery type passed as null. Columns are mostly read by
     * position, which assumes the query returned every column in createTable order, as
     * queryRecentTickets does with a null projection. A null cursor yields an empty list; a
     * non-null cursor is closed here whether or not it held rows.
     */
    private List<Ticket> readBasicTickets(Cursor cursor) {
        List<Ticket> ticketList = new LinkedList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                Logger.d("DDDDD cursor.getCount() = " + cursor.getCount());
                // moveToFirst plus the isAfterLast check visits every row once; moveToNext at the
                // loop end advances, and the loop stops when the cursor passes the last row.
                cursor.moveToFirst();
                while (true) {
                    if (cursor.isAfterLast()) {
                        break;
                    }

                    // In the createTable layout position 0 is id, 1 userId, 2 uid, 3 deliveryId, 4
                    // sn and 5 datetime.
                    long ticketUid = cursor.getLong(2);
                    String ticketSn = cursor.getString(4);
                    String datetime = cursor.getString(5);

                    // Positions 6 to 9 are totalAmount, totalProfit, discount and rounding,
                    // written as text by formatFiveDecimals; new BigDecimal needs numeric text
                    // here and throws on a NULL value.
                    BigDecimal totalAmount = new BigDecimal(cursor.getString(6));
                    BigDecimal totalProfit = new BigDecimal(cursor.getString(7));
                    BigDecimal discount = new BigDecimal(cursor.getString(8));
                    BigDecimal rounding = new BigDecimal(cursor.getString(9));

                    String payMethod = cursor.getString(10);
                    int reversed = cursor.getInt(11);
                    int locked = cursor.getInt(12);
                    int refund = cursor.getInt(13);

                    // Positions 16 to 19 are takeMoney, changeMoney, customerBalance and
                    // customerPoint.
                    BigDecimal takeMoney = new BigDecimal(cursor.getString(16));
                    BigDecimal changeMoney = new BigDecimal(cursor.getString(17));

                    BigDecimal customerBalance = new BigDecimal(cursor.getString(18));
                    BigDecimal customerPoint = new BigDecimal(cursor.getString(19));

                    // Positions 20 and 21 are sentState and printState, the values insertTicket
                    // and updateTicket copy from getSentState and getPrintedState.
                    int sentState = cursor.getInt(20);
                    int printState = cursor.getInt(21);

                    String webOrderNo = cursor.getString(22);
                    String lakalaOrderNo = cursor.getString(23);
                    // Position 32 is the markNo column and 25 is sellTicketUid.
                    String markNo = cursor.getString(32);
                    long sellTicketUid = cursor.getLong(25);

                    // Positions 34, 35 and 48 are taxFee, serviceFee and shippingFee in the
                    // createTable layout.
                    BigDecimal taxFee = new BigDecimal(cursor.getString(34));
                    BigDecimal serviceFee = new BigDecimal(cursor.getString(35));

                    BigDecimal shippingFee = new BigDecimal(cursor.getString(48));

                    // gratuity and creditAmount are located by name rather than position.
                    BigDecimal gratuity = new BigDecimal(cursor.getString(cursor.getColumnIndex("gratuity")));
                    BigDecimal creditAmount = new BigDecimal(cursor.getString(cursor.getColumnIndex("creditAmount")));

                    // Cashier, customer and delivery type are null, so a Ticket built here must
                    // not go to insertTicket or updateTicket, which both call
                    // getSdkCustomer().getUid() without a null check.
                    SdkTicket sdkTicket = new SdkTicket(ticketUid, null, null, null, ticketSn, datetime,
                            totalAmount, totalProfit, discount, rounding,
                            payMethod, refund, reversed, locked, webOrderNo, lakalaOrderNo);
                    sdkTicket.setTaxFee(taxFee);
                    sdkTicket.setShippingFee(shippingFee);
                    sdkTicket.setServiceFee(serviceFee);
                    sdkTicket.setGratuity(gratuity);
                    sdkTicket.setCreditAmount(creditAmount);

                    Ticket ticket = new Ticket(sdkTicket, takeMoney, changeMoney, customerBalance, customerPoint, sentState, printState);
                    // Payments live in a separate store keyed by the ticket sn, the key
                    // insertTicket writes them under, so each row costs one more query.
                    List<SdkTicketPayment> payments = PaymentDao.getInstance().queryPayments("sn=?", new String[]{ticketSn});
                    ticket.setSdkTicketpayments(payments);
                    ticket.setMarkNO(markNo);
                    ticket.setSellTicketUid(sellTicketUid);

                    ticketList.add(ticket);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return ticketList;
    }


    /**
     * Builds a complete Ticket per row: besides the ticket columns it resolves cashier, customer,
     * delivery type, payments, shopping-card costs, prepaid-card costs, TicketExt and used
     * coupons, each through its own query, so cost grows with the number of rows. JSON columns
     * written by insertTicket and updateTicket are parsed back with Gson. Columns up to position
     * 40 are read by index, the rest mostly by name; a null cursor gives an empty list and a
     * non-null one is closed here.
     */
    private List<Ticket> readFullTickets(Cursor cursor) {
        List<Ticket> ticketList = new LinkedList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                Logger.d("DDDDD cursor.getCount() = " + cursor.getCount());
                cursor.moveToFirst();
                // Fetched once before the loop and reused for every row's cashier lookup.
                CashierDao cashierDao = CashierDao.getInstance();
                while (true) {
                    if (cursor.isAfterLast()) {
                        break;
                    }

                    cursor.getLong(1);
                    long ticketUid = cursor.getLong(2);
                    // Position 3 is the deliveryId column; its number is turned into a delivery
                    // type further down.
                    int cashierUidType = cursor.getInt(3);
                    String ticketSn = cursor.getString(4);
                    String datetime = cursor.getString(5);

                    BigDecimal totalAmount = new BigDecimal(cursor.getString(6));
                    BigDecimal totalProfit = new BigDecimal(cursor.getString(7));
                    BigDecimal discount = new BigDecimal(cursor.getString(8));
                    BigDecimal rounding = new BigDecimal(cursor.getString(9));

                    String payMethod = cursor.getString(10);
                    int reversed = cursor.getInt(11);

                    int locked = cursor.getInt(12);
                    int refund = cursor.getInt(13);

                    // Positions 14 and 15 are cashierUid and customerUid.
                    long cashierUid = cursor.getLong(14);
                    long customerUid = cursor.getLong(15);

                    // webOrderNo and lakalaOrderNo sit at positions 22 and 23, sellTicketUid at
                    // 25.
                    String webOrderNo = cursor.getString(22);
                    String lakalaOrderNo = cursor.getString(23);
                    long sellTicketUid = cursor.getLong(25);

                    BigDecimal taxFee = new BigDecimal(cursor.getString(34));
                    BigDecimal serviceFee = new BigDecimal(cursor.getString(35));

                    // peopleNum and spendOutStore at positions 36 and 37 stay null when the column
                    // is NULL, instead of getInt turning NULL into 0.
                    Integer peopleNum = null;
                    if (!cursor.isNull(36)) {
                        peopleNum = cursor.getInt(36);
                    }
                    Integer spendOutStore = null;
                    if (!cursor.isNull(37)) {
                        spendOutStore = cursor.getInt(37);
                    }

                    // Position 38 holds the guider as JSON and an empty string leaves it null; the
                    // writers store Gson's toJson of a null guider as the text null, which Gson
                    // parses back to null.
                    String sdkGuiderJsonStr = cursor.getString(38);
                    SdkGuider sdkGuider = null;
                    if (StringUtil.isNotEmpty(sdkGuiderJsonStr)) {
                        sdkGuider = JsonHelper.getGson().fromJson(sdkGuiderJsonStr, SdkGuider.class);
                    }

                    // Positions 39 and 40 are userTicketTagUids, a JSON list of uids, and
                    // surchargeAmount.
                    String userTicketTagUidJsonStr = cursor.getString(39);

                    String surchargeJsonStr = cursor.getString(40);

                    // Columns past position 40 are located by name, so these reads do not depend
                    // on where the columns sit.
                    int stockFlowType = cursor.getInt(cursor.getColumnIndex("stockFlowType"));
                    int prePay = cursor.getInt(cursor.getColumnIndex("prePay"));
                    long warehouseUserId = cursor.getLong(cursor.getColumnIndex("warehouseUserId"));
                    String warehouseUserName = cursor.getString(cursor.getColumnIndex("warehouseUserName"));
                    String externalOrderNo = cursor.getString(cursor.getColumnIndex("externalOrderNo"));
                    String localOrderNo = cursor.getString(cursor.getColumnIndex("localOrderNo"));
                    int isHangReceipt = cursor.getInt(cursor.getColumnIndex("isHangReceipt"));
                    // shippingFee is found by name here but by position 48 in readBasicTickets;
                    // both point at the same column in the createTable layout.
                    BigDecimal shippingFee = new BigDecimal(cursor.getString(cursor.getColumnIndex("shippingFee")));
                    int pickupType = cursor.getInt(cursor.getColumnIndex("pickupType"));
                    String saleGuiderListStr = cursor.getString(cursor.getColumnIndex("saleGuiderList"));
                    String hangOrderTempUidsStr = cursor.getString(cursor.getColumnIndex("hangOrderTempUids"));

                    BigDecimal gratuity = new BigDecimal(cursor.getString(cursor.getColumnIndex("gratuity")));
                    BigDecimal creditAmount = new BigDecimal(cursor.getString(cursor.getColumnIndex("creditAmount")));

                    // Pass-product cost prints are stored as a JSON list and parsed further down
                    // only when the text is non-empty.
                    String passProductJsonStr = cursor.getString(cursor.getColumnIndex("ticketCustomerPassProductCostPrints"));

                    // This column and the three point-exchange columns below are read only when
                    // getColumnIndex finds them, so a ticket table without them still loads,
                    // leaving null and zeros.
                    SdkTicketNextConsumptionReminder sdkTicketNextConsumptionReminder = null;
                    int sdkTicketNextConsumptionReminderIndex = cursor.getColumnIndex("ticketNextConsumptionReminder");
                    if (sdkTicketNextConsumptionReminderIndex > -1 && !cursor.isNull(sdkTicketNextConsumptionReminderIndex)) {
                        String sdkTicketNextConsumptionReminderJsonStr = cursor.getString(sdkTicketNextConsumptionReminderIndex);
                        sdkTicketNextConsumptionReminder = JsonHelper.getGson().fromJson(sdkTicketNextConsumptionReminderJsonStr, SdkTicketNextConsumptionReminder.class);
                    }

                    int pointExchangeRuleUserId = 0;
                    int pointExchangeRuleUserIdIndex = cursor.getColumnIndex("pointExchangeRuleUserId");
                    if (pointExchangeRuleUserIdIndex > -1) {
                        pointExchangeRuleUserId = cursor.getInt(pointExchangeRuleUserIdIndex);
                    }

                    long pointExchangeRuleUid = 0;
                    int pointExchangeRuleUidIndex = cursor.getColumnIndex("pointExchangeRuleUid");
                    if (pointExchangeRuleUidIndex > -1) {
                        pointExchangeRuleUid = cursor.getLong(pointExchangeRuleUidIndex);
                    }

                    int pointExchangeQuantity = 0;
                    int pointExchangeQuantityIndex = cursor.getColumnIndex("pointExchangeQuantity");
                    if (pointExchangeQuantityIndex > -1) {
                        pointExchangeQuantity = cursor.getInt(pointExchangeQuantityIndex);
                    }

                    // Takes the first cashier with a matching uid and replaces its auth list with
                    // an empty one; with no match the ticket gets no cashier.
                    ArrayList<SdkCashier> cashiers = cashierDao.queryCashiers("uid=?", new String[]{cashierUid + ""});
                    SdkCashier sdkCashier = null;
                    if (cashiers.size() > 0) {
                        sdkCashier = cashiers.get(0);
                        sdkCashier.setSdkCashierAuths(new ArrayList<>());
                    }

                    // The customer is never left null: when customerUid is 0, or nothing was
                    // cached under this sn, a placeholder SdkCustomer(0) with an epoch creation
                    // date is used, which keeps getSdkCustomer().getUid() usable in insertTicket
                    // and updateTicket. The lookup is by sn, the key insertTicket caches the
                    // customer under when its uid is non-zero.
                    CustomerCache customerCache = CustomerCache.getInstance();
                    SdkCustomer sdkCustomer = null;
                    if (customerUid != 0) {
                        List<TicketCustomer> ticketCustomers = customerCache.queryTicketCustomers("sn=?", new String[]{ticketSn});
                        if (ticketCustomers.size() > 0) {
                            sdkCustomer = ticketCustomers.get(0).getSdkCustomer();
                        } else {
                            sdkCustomer = new SdkCustomer(0);
                            sdkCustomer.setCreatedDate("1970-01-01 00:00:00");
                        }
                    } else {
                        sdkCustomer = new SdkCustomer(0);
                        sdkCustomer.setCreatedDate("1970-01-01 00:00:00");
                    }

                    // Converts the deliveryId number read from position 3 into a delivery type
                    // object.
                    SdkTicketDeliveryType sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.getSdkTicketDeliveryType(cashierUidType);

                    SdkTicket sdkTicket = new SdkTicket(ticketUid, sdkCashier, sdkCustomer, sdkTicketDeliveryType, ticketSn, datetime,
                            totalAmount, totalProfit, discount, rounding,
                            payMethod, refund, reversed, locked, webOrderNo, lakalaOrderNo);
                    sdkTicket.setTaxFee(taxFee);
                    sdkTicket.setServiceFee(serviceFee);
                    sdkTicket.setPeopleNum(peopleNum);
                    sdkTicket.setSpendOutStore(spendOutStore);
                    sdkTicket.setShippingFee(shippingFee);
                    sdkTicket.setGratuity(gratuity);
                    sdkTicket.setCreditAmount(creditAmount);
                    sdkTicket.setSdkTicketNextConsumptionReminder(sdkTicketNextConsumptionReminder);
                    sdkTicket.setPointExchangeRuleUserId(pointExchangeRuleUserId);
                    sdkTicket.setPointExchangeRuleUid(pointExchangeRuleUid);
                    sdkTicket.setPointExchangeQuantity(pointExchangeQuantity);

                    BigDecimal takeMoney = new BigDecimal(cursor.getString(16));
                    BigDecimal changeMoney = new BigDecimal(cursor.getString(17));

                    BigDecimal customerBalance = new BigDecimal(cursor.getString(18));
                    BigDecimal customerPoint = new BigDecimal(cursor.getString(19));

                    int sentState = cursor.getInt(20);
                    int printState = cursor.getInt(21);

                    // Positions 27 to 33 are customerRewardPoint, reverCashierUid, reverTime,
                    // reverRemark, appliedMoneyFromCustomerPoint, markNo and tables; position 24
                    // is remark.
                    BigDecimal customerRewardPoint = new BigDecimal(cursor.getString(27));

                    Long reverCashierUid = cursor.getLong(28);
                    String reverTime = cursor.getString(29);
                    String reverRemark = cursor.getString(30);
                    BigDecimal appliedMoneyFromCustomerPoint = new BigDecimal(cursor.getString(31));
                    String markNo = cursor.getString(32);
                    String tablesJson = cursor.getString(33);
                    String remark = cursor.getString(24);

                    // tables holds a Gson list of tables and defaults to '[]' in the schema, which
                    // parses to an empty list; a stored text of null parses to a null list.
                    Type type = new TypeToken<List<SdkRestaurantTable>>() {
                    }.getType();
                    List<SdkRestaurantTable> sdkRestaurantTables = JsonHelper.getGson().fromJson(tablesJson, type);

                    Ticket ticket = new Ticket(sdkTicket, takeMoney, changeMoney, customerBalance, customerPoint, sentState, printState);
                    ticket.setCustomerRewardPoint(customerRewardPoint);
                    ticket.setReverCashierUid(reverCashierUid);
                    ticket.setReverTime(reverTime);
                    ticket.setReverRemark(reverRemark);
                    ticket.setAppliedMoneyFromCustomerPoint(appliedMoneyFromCustomerPoint);
                    ticket.setMarkNO(markNo);
                    ticket.setSdkRestaurantTables(sdkRestaurantTables);
                    ticket.setRemark(remark);

                    List<SdkTicketPayment> payments = PaymentDao.getInstance().queryPayments("sn=?", new String[]{ticketSn});
                    ticket.setSdkTicketpayments(payments);
                    // Shopping-card costs are keyed by ticket uid, while payments and prepaid
                    // costs are keyed by sn.
                    ticket.setShoppingCardCostList(ShoppingCardCostDao.getInstance().queryShoppingCardCosts("ticketUid=?", new String[]{ticketUid + ""}));

                    // Tag uids, sale guiders, hang-order temp uids and pass-product prints are
                    // parsed only from non-empty strings; a stored text of null parses to a null
                    // list.
                    ticket.setSdkGuider(sdkGuider);
                    if (StringUtil.isNotEmpty(userTicketTagUidJsonStr)) {
                        Type uidListType = new TypeToken<List<Long>>() {
                        }.getType();
                        List<Long> tagUids = JsonHelper.getGson().fromJson(userTicketTagUidJsonStr, uidListType);
                        ticket.setUserTicketTagUids(tagUids);
                    }
                    // surchargeAmount goes through NumberUtils.parseDecimal rather than new
                    // BigDecimal, and the writers store it with formatDefault instead of
                    // formatFiveDecimals.
                    ticket.setSurchargeAmount(NumberUtils.parseDecimal(surchargeJsonStr));

                    ticket.setStockFlowType(stockFlowType);
                    ticket.setPrePay(prePay);
                    ticket.setWarehouseUserId(warehouseUserId);
                    ticket.setWarehouseUserName(warehouseUserName);
                    ticket.setExternalOrderNo(externalOrderNo);
                    ticket.setLocalOrderNo(localOrderNo);
                    ticket.setSellTicketUid(sellTicketUid);
                    ticket.setIsHangReceipt(isHangReceipt);

                    // The prepaid list is set only when rows exist, so an empty result leaves
                    // whatever the Ticket already holds.
                    List<PrepaidCardCost> prepaidCardCosts = PrepaidCardCostDao.getInstance().queryPrepaidCardCosts("sn=?", new String[]{ticketSn});
                    if (ListUtils.isNotEmpty(prepaidCardCosts)) {
                        ticket.setPrepaidCardCostList(prepaidCardCosts);
                    }

                    ticket.setPickupType(pickupType);
                    if (StringUtil.isNotEmpty(saleGuiderListStr)) {
                        List<SdkSaleGuider> saleGuiderList = JsonHelper.getGson().fromJson(saleGuiderListStr, new TypeToken<ArrayList<SdkSaleGuider>>() {
                        }.getType());
                        ticket.setSaleGuiderList(saleGuiderList);
                    }

                    if (StringUtil.isNotEmpty(hangOrderTempUidsStr)) {
                        Type uidListType = new TypeToken<List<Long>>() {
                        }.getType();
                        List<Long> hangOrderTempUids = JsonHelper.getGson().fromJson(hangOrderTempUidsStr, uidListType);
                        ticket.setHangOrderTempUids(hangOrderTempUids);
                    }

                    if (StringUtil.isNotEmpty(passProductJsonStr)) {
                        List<TicketCustomerPassProductCostPrint> ticketCustomerPassProductCostPrints = JsonHelper.getGson().fromJson(passProductJsonStr, new TypeToken<ArrayList<TicketCustomerPassProductCostPrint>>() {
                        }.getType());
                        ticket.setTicketCustomerPassProductCostPrints(ticketCustomerPassProductCostPrints);
                    }

                    //TicketExt
                    TicketExt ticketExt = TicketExtDao.getInstance().queryByTicketUid(ticket.getSdkTicket().getUid());
                    // The extension record is looked up by ticket uid and attached only when one
                    // is found.
                    if (ticketExt != null) {
                        ticket.setTicketExt(ticketExt);
                    }

                    // Used coupons are read by ticket uid on every row.
                    ticket.setTicketUsedCoupons(CouponRecords.getInstance().queryCoupons("ticketUid=?", new String[]{ticketUid + ""}));

                    ticketList.add(ticket);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return ticketList;
    }

    /**
     * Removes tickets older than the configured retention together with their ticketitem rows.
     * Setting 1 keeps 10 days, 2 keeps 15, 3 keeps 30, and 0 or any other value keeps 7; for
     * setting 2 the offset is -15, so the cutoff is the date DateUtil.getDateOffsetDays(-15)
     * returns with 00:00:00 appended. Only tickets whose sentState is 0, 2 or 4 are removed;
     * tickets in any other state stay however old they are.
     */
    public void deleteExpiredTickets() {
        int ticketSaveTimeValue = -7;
        switch (SettingsStore.getTicketSaveTime()) {
            case 1:
                ticketSaveTimeValue = -10;
                break;
            case 2:
                ticketSaveTimeValue = -15;
                break;
            case 3:
                ticketSaveTimeValue = -30;
                break;
            case 0:
            default:
                ticketSaveTimeValue = -7;
                break;
        }

        Logger.d("jcs---->ticketSaveTimeValue=" + ticketSaveTimeValue);
        // The cutoff is compared with datetime as text, so the test orders correctly only while
        // both share the same zero-padded date-then-time layout.
        String cutoffDate = DateUtil.getDateOffsetDays(ticketSaveTimeValue);
        // Items go first: their condition is a subquery over ticket, so deleting the ticket rows
        // before would leave that subquery matching nothing and the items would stay. Here the
        // cutoff is built into the SQL text, while the ticket delete below passes the same values
        // as bound arguments.
        String sql = " ticketUid IN (SELECT uid FROM ticket WHERE datetime<'" + cutoffDate + " 00:00:00'" + " AND " + "(sentState=0 OR sentState=2 OR sentState=4))";
        database.delete("ticketitem", sql, null);
        String whereClause = "datetime<? AND (sentState=? OR sentState=? OR sentState=?)";
        String[] whereArgs = new String[]{cutoffDate + " 00:00:00", String.valueOf(0), String.valueOf(2), String.valueOf(4)};

        // Same cutoff and states as the item delete, so both remove the same set of tickets.
        database.delete("ticket", whereClause, whereArgs);
    }

    /**
     * Creates the ticket table when absent and returns true once execSQL completes without
     * throwing. IF NOT EXISTS makes repeated calls harmless, but an existing table keeps its
     * current column set; the reads that check getColumnIndex tolerate such a table.
     */
    public boolean createTable() {
        // Re-fetches the handle from ApiConfig so creation and later calls use the current
        // database.
        database = ApiConfig.getDatabase();

        // The read methods fetch positions 0 to 40 and 48 by index, so a column placed anywhere
        // before those shifts their reads. UNIQUE(uid) makes an insert with an existing uid fail,
        // and SQLiteDatabase.insert then returns -1.
        String sql = "CREATE TABLE IF NOT EXISTS ticket (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER," +
                "uid INTEGER," +
                "deliveryId INTEGER," +
                "sn TEXT," +
                "datetime TEXT," +
                "totalAmount decimal(10,5)," +
                "totalProfit decimal(10,5)," +
                "discount decimal(10,5)," +
                "rounding decimal(10,5)," +
                "payMethod TEXT," +
                "reversed INTEGER DEFAULT 0," +
                "locked INTEGER DEFAULT 0," +
                "refund INTEGER DEFAULT 0," +
                "cashierUid INTEGER," +
                "customerUid INTEGER," +
                "takeMoney decimal(10,5)," +
                "changeMoney decimal(10,5)," +
                "customerBalance decimal(10,5)," +
                "customerPoint decimal(10,5)," +
                "sentState INTEGER," +
                "printState INTEGER," +
                "webOrderNo TEXT," +
                "lakalaOrderNo TEXT," +
                "remark VCHAR(256)," +
                "sellTicketUid INT(19)," +
                "alreadyCalculatePointToMoney TINYINT(2) DEFAULT 0," +
                "customerRewardPoint decimal(10,5) DEFAULT 0," +
                "reverCashierUid INT(19) DEFAULT 0," +
                "reverTime VARCHAR(19)," +
                "reverRemark VARCHAR(200)," +
                "appliedMoneyFromCustomerPoint decimal(10,5) DEFAULT 0," +
                "markNo VARCHAR(32) DEFAULT ''," +
                "tables TEXT DEFAULT '[]'," +
                "taxFee decimal(10,5)," +
                "serviceFee decimal(10,5)," +
                "peopleNum INTEGER DEFAULT NULL," +
                "spendOutStore INT(2) DEFAULT 0," +
                "sdkGuider TEXT DEFAULT NULL," +
                "userTicketTagUids TEXT DEFAULT NULL," +
                "surchargeAmount decimal(10,5)," +
                "stockFlowType INT DEFAULT 1," +
                "prePay INTEGER DEFAULT 0," +
                "warehouseUserId INTEGER," +
                "warehouseUserName TEXT," +
                "externalOrderNo TEXT," +
                "localOrderNo TEXT," +
                "isHangReceipt INT DEFAULT 0," +
                "shippingFee decimal(10,5)," +
                "pickupType TINYINT DEFAULT 0," +
                "saleGuiderList TEXT DEFAULT NULL," +
                "hangOrderTempUids TEXT DEFAULT NULL," +
                "gratuity decimal(10,5)," +
                "creditAmount decimal(10,2)," +
                "ticketCustomerPassProductCostPrints TEXT DEFAULT NULL," +
                "ticketNextConsumptionReminder TEXT DEFAULT NULL," +
                "extInfo TEXT DEFAULT NULL," +
                "uploadCount INT DEFAULT 0," +
                "pointExchangeRuleUserId INT(10) NOT NULL DEFAULT 0," +
                "pointExchangeRuleUid BIGINT(19) NOT NULL DEFAULT 0," +
                "pointExchangeQuantity INT DEFAULT 0," +
                "UNIQUE(uid));";
        database.execSQL(sql);
        return true;
    }

    /**
     * Deletes the ticket row by sn and its ticketitem rows by uid; both keys come from the passed
     * ticket, so they must belong to the same stored ticket. Payments, cached customers and card
     * costs written by insertTicket are not touched here.
     */
    public synchronized void deleteTicket(Ticket ticket) {
        database.delete("ticket",
                "sn=?",
                new String[]{ticket.getSdkTicket().getSn()});

        String sql = "ticketUid=?";
        String[] args = new String[]{"" + ticket.getSdkTicket().getUid()};
        database.delete("ticketitem", sql, args);
    }

    /**
     * 更新单据
     *
     * @param ticket 单据
     */
    public synchronized void updateTicket(Ticket ticket) {

        // Before writing, the sn is checked with a full queryTickets read, which also runs every
        // related lookup; if no row has this sn the method logs and returns without updating.
        SdkTicket sdkTicket = ticket.getSdkTicket();

        Logger.d("RRRRR editData, uid = " + sdkTicket.getUid());
        Logger.d("DDDDDD NNNN state = " + ticket.getSentState());

        List<Ticket> tickets = queryTickets("sn=?", new String[]{sdkTicket.getSn() + ""});
        if (tickets.size() == 0) {
            Logger.d("DDDDDD NNNN");
            return;
        }

        // Every column except id, extInfo and uploadCount is rewritten, so uploadCount survives an
        // update; cashierUid is written only when the ticket has a cashier, otherwise the stored
        // value stays.
        ContentValues values = new ContentValues();
        values.put("userId", 0);
        values.put("uid", sdkTicket.getUid());
        // A missing delivery type is stored as 0.
        values.put("deliveryId", sdkTicket.getSdkTicketDeliveryType() == null ? 0L : sdkTicket.getSdkTicketDeliveryType().getId());
        values.put("sn", sdkTicket.getSn());
        values.put("datetime", sdkTicket.getDatetime());
        values.put("totalAmount", NumberUtils.formatFiveDecimals(sdkTicket.getTotalAmount()));
        values.put("totalProfit", NumberUtils.formatFiveDecimals(sdkTicket.getTotalProfit()));
        values.put("discount", NumberUtils.formatFiveDecimals(sdkTicket.getDiscount()));
        values.put("rounding", NumberUtils.formatFiveDecimals(sdkTicket.getRounding()));
        values.put("payMethod", sdkTicket.getPayMethod());
        values.put("reversed", sdkTicket.getReversed());

        values.put("locked", sdkTicket.getLocked());
        values.put("refund", sdkTicket.getRefund());
        if (sdkTicket.getSdkCashier() != null) {
            values.put("cashierUid", sdkTicket.getSdkCashier().getUid());
        }
        Logger.d("DDDPK customerUid = " + sdkTicket.getSdkCustomer().getUid());
        // getSdkCustomer must not be null here; tickets from readFullTickets carry at least a
        // placeholder customer with uid 0.
        values.put("customerUid", sdkTicket.getSdkCustomer().getUid());
        values.put("takeMoney", NumberUtils.formatFiveDecimals(ticket.getTakeMoney()));
        values.put("changeMoney", NumberUtils.formatFiveDecimals(ticket.getChangeMoney()));
        values.put("customerBalance", NumberUtils.formatFiveDecimals(ticket.getCustomerBalance()));
        values.put("customerPoint", NumberUtils.formatFiveDecimals(ticket.getCustomerPoint()));

        values.put("sentState", ticket.getSentState());
        values.put("printState", ticket.getPrintedState());
        values.put("webOrderNo", sdkTicket.getWebOrderNo());
        values.put("lakalaOrderNo", sdkTicket.getLakalaOrderNo());

        values.put("sellTicketUid", ticket.getSellTicketUid());
        values.put("alreadyCalculatePointToMoney", ticket.getAlreadyCalculatePointToMoney());
        values.put("customerRewardPoint", NumberUtils.formatFiveDecimals(ticket.getCustomerRewardPoint()));

        values.put("reverCashierUid", ticket.getReverCashierUid());
        values.put("reverTime", ticket.getReverTime());
        values.put("reverRemark", ticket.getReverRemark());
        values.put("appliedMoneyFromCustomerPoint", NumberUtils.formatFiveDecimals(ticket.getAppliedMoneyFromCustomerPoint()));
        values.put("markNo", ticket.getMarkNO());
        // Lists and objects are stored as Gson JSON; a null value becomes the text null, which the
        // readers parse back to null.
        values.put("tables", JsonHelper.getGson().toJson(ticket.getSdkRestaurantTables()));
        values.put("remark", ticket.getRemark());

        values.put("taxFee", NumberUtils.formatFiveDecimals(sdkTicket.getTaxFee()));
        values.put("serviceFee", NumberUtils.formatFiveDecimals(sdkTicket.getServiceFee()));

        values.put("peopleNum", sdkTicket.getPeopleNum());
        values.put("spendOutStore", sdkTicket.getSpendOutStore());

        values.put("sdkGuider", JsonHelper.getGson().toJson(ticket.getSdkGuider()));
        values.put("userTicketTagUids", JsonHelper.getGson().toJson(ticket.getUserTicketTagUids()));
        // surchargeAmount uses formatDefault while the other amounts use formatFiveDecimals.
        values.put("surchargeAmount", NumberUtils.formatDefault(ticket.getSurchargeAmount()));

        values.put("stockFlowType", ticket.getStockFlowType());
        values.put("prePay", ticket.getPrePay());
        values.put("warehouseUserId", ticket.getWarehouseUserId());
        values.put("warehouseUserName", ticket.getWarehouseUserName());
        values.put("externalOrderNo", ticket.getExternalOrderNo());
        values.put("localOrderNo", ticket.getLocalOrderNo());
        values.put("isHangReceipt", ticket.getIsHangReceipt());
        values.put("shippingFee", NumberUtils.formatFiveDecimals(sdkTicket.getShippingFee()));
        values.put("pickupType", ticket.getPickupType());
        values.put("saleGuiderList", JsonHelper.getGson().toJson(ticket.getSaleGuiderList()));
        values.put("hangOrderTempUids", JsonHelper.getGson().toJson(ticket.getHangOrderTempUids()));

        values.put("gratuity", NumberUtils.formatFiveDecimals(sdkTicket.getGratuity()));
        values.put("creditAmount", NumberUtils.formatFiveDecimals(sdkTicket.getCreditAmount()));
        values.put("ticketCustomerPassProductCostPrints", JsonHelper.getGson().toJson(ticket.getTicketCustomerPassProductCostPrints()));
        // The reminder is written as Gson JSON and read back by readFullTickets and
        // queryTicketAdds only when the column is not NULL.
        values.put("ticketNextConsumptionReminder", JsonHelper.getGson().toJson(sdkTicket.getSdkTicketNextConsumptionReminder()));

        values.put("pointExchangeRuleUserId", sdkTicket.getPointExchangeRuleUserId());
        values.put("pointExchangeRuleUid", sdkTicket.getPointExchangeRuleUid());
        values.put("pointExchangeQuantity", sdkTicket.getPointExchangeQuantity());

        // The row is matched by uid, although the existence check above used sn.
        database.update("ticket", values, "uid=?", new String[]{sdkTicket.getUid() + ""});
    }

    /**
     * Returns SdkTicketAdd objects for one uid, limited to rows whose sentState is 12; with
     * UNIQUE(uid) the list holds at most one entry.
     */
    public List<SdkTicketAdd> findTicketAddsByUid(long uid) {
        String selection = "uid=? AND sentState=?";
        String[] selectionArgs = new String[]{uid + "", "12"};
        return queryTicketAdds(selection, selectionArgs);
    }

    /**
     * 促销活动单据统计
     *
     * @return List<PromotionSummary>
     */
    public List<PromotionSummary> queryPromotionSummaries(String startDateTime, String endDateTime) {
        // Aggregates promoted item lines of non-reversed tickets in the half-open window from
        // startDateTime up to but not including endDateTime into one summary per discount type, in
        // order of first appearance. Each item adds its full amount and quantity to every discount
        // type in its JSON list, so an item carrying two types counts in both summaries.
        List<PromotionSummary> promotionList = new ArrayList<>(14);
        // Joining ticketitem to ticket gives one cursor row per item; items whose discountTypes is
        // NULL, empty, an empty JSON list or a list holding only NONE are dropped in SQL.
        Cursor cursor = database.query(
                "ticket t JOIN ticketitem ti ON t.uid=ti.ticketUid",
                new String[]{"t.uid", "t.reversed",
                        "t.refund",
                        "ti.totalAmount", "ti.quantity", "ti.discountTypes"},
                "t.reversed=0 AND " +
                        "t.datetime>=? AND " +
                        "t.datetime<? AND " +
                        // 过滤出应用了促销的商品记录
                        "(ti.discountTypes IS NOT NULL AND ti.discountTypes<>'' AND ti.discountTypes<>'[]' AND " +
                        "ti.discountTypes<>'[\"NONE\"]')",
                new String[]{startDateTime, endDateTime}, null, null, null);
        // These indexes follow the projection order above, not the table layout.
        int reversedIndex = 1, refundIndex = 2,
                ticketUidIndex = 0, itemTotalAmountIndex = 3, quantityIndex = 4, discountTypesIndex = 5;
        if (null != cursor) {
            if (cursor.getCount() > 0) {
                Logger.d("DDDDD cursor.getCount() = " + cursor.getCount());
                cursor.moveToFirst();
                // Built once and reused to parse each row's discountTypes JSON.
                Type type = new TypeToken<List<String>>() {
                }.getType();
                while (true) {
                    if (cursor.isAfterLast()) {
                        break;
                    }
                    long ticketUid = cursor.getLong(ticketUidIndex);
                    int reversed = cursor.getInt(reversedIndex), refund = cursor.getInt(refundIndex);
                    BigDecimal totalAmount = NumberUtils.parseDecimal(cursor.getString(itemTotalAmountIndex));
                    BigDecimal quantity = NumberUtils.parseDecimal(cursor.getString(quantityIndex));
                    // An empty parsed list adds nothing for that row.
                    List<String> discountTypeList = JsonHelper.getGson().fromJson(cursor.getString(discountTypesIndex), type);
                    if (ListUtils.isNotEmpty(discountTypeList)) {
                        // reversed is already 0 by the WHERE clause, so this is true when refund
                        // is odd; a refunded item with amount 12.50 and quantity 2 then adds
                        // -12.50 and -2, netting against sales under the same promotion.
                        boolean isReversed = ((reversed + refund) % 2 == 1); // 是否已作废或退货
                        if (isReversed) {
                            totalAmount = totalAmount.negate();
                            quantity = quantity.negate();
                        }
                        for (String discountType : discountTypeList) {
                            // 查询指定的discountType是否存在promotionList中
                            PromotionSummary summary = new PromotionSummary();
                            // The probe holds only the name, so indexOf finds an existing entry
                            // only if PromotionSummary.equals compares promotion names.
                            summary.setPromotionName(discountType);
                            int index = promotionList.indexOf(summary);
                            // First sighting: the summary starts with this item's figures and one
                            // receipt.
                            if (index == -1) {
                                summary.setAmount(totalAmount);
                                summary.setItemQty(quantity);
                                summary.setReceiptCnt(1);

                                summary.getReceiptUids().add(ticketUid);

                                promotionList.add(summary);
                            } else {
                                // Later sightings add the item's figures; the receipt count rises
                                // only for a ticket uid not yet recorded, so three promoted items
                                // on one ticket count as one receipt.
                                summary = promotionList.get(index);
                                summary.setAmount(summary.getAmount().add(totalAmount));
                                summary.setItemQty(summary.getItemQty().add(quantity));

                                if (!summary.getReceiptUids().contains(ticketUid)) {
                                    summary.getReceiptUids().add(ticketUid);
                                    // 增加应用此促销活动的单据数
                                    summary.setReceiptCnt(summary.getReceiptCnt() + 1);
                                }
                            }
                        }
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return promotionList;
    }

    /**
     * Maps rows matching the selection to SdkTicketAdd objects, which carry uploadCount, table
     * information, guider uids and coupon-adjusted payments. Like the other readers it mixes
     * positional and by-name column reads, resolves payments, shopping-card costs and prepaid
     * costs with extra queries, and closes a non-null cursor. An empty or null result returns an
     * empty list.
     */
    public List<SdkTicketAdd> queryTicketAdds(String selection, String[] selectionArgs) {
        List<SdkTicketAdd> ticketList = new LinkedList<>();
        Cursor cursor = database.query("ticket", null,
                selection, selectionArgs, null, null, null);
        if (null != cursor) {
            if (cursor.getCount() > 0) {
                Logger.d("DDDDD cursor.getCount() = " + cursor.getCount());
                cursor.moveToFirst();
                while (true) {
                    if (cursor.isAfterLast()) {
                        break;
                    }
                    cursor.getLong(1);
                    long ticketUid = cursor.getLong(2);
                    cursor.getInt(3);
                    String ticketSn = cursor.getString(4);
                    String datetime = cursor.getString(5);

                    // Positions 6 to 9 go through NumberUtils.parseDecimal here, while the fee
                    // columns below use new BigDecimal and need numeric text.
                    BigDecimal totalAmount = NumberUtils.parseDecimal(cursor.getString(6));
                    BigDecimal totalProfit = NumberUtils.parseDecimal(cursor.getString(7));
                    BigDecimal discount = NumberUtils.parseDecimal(cursor.getString(8));
                    BigDecimal rounding = NumberUtils.parseDecimal(cursor.getString(9));
                    cursor.getString(10);
                    int reversed = cursor.getInt(11);
                    int locked = cursor.getInt(12);
                    int refund = cursor.getInt(13);
                    long cashierUid = cursor.getLong(14);
                    long customerUid = cursor.getLong(15);

                    NumberUtils.parseDecimal(cursor.getString(16));
                    NumberUtils.parseDecimal(cursor.getString(17));
                    BigDecimal customerBalance = NumberUtils.parseDecimal(cursor.getString(18));
                    BigDecimal customerPoint = NumberUtils.parseDecimal(cursor.getString(19));

                    String webOrderNo = cursor.getString(22);
                    cursor.getString(23);
                    String remark = cursor.getString(24);
                    long sellTicketUid = cursor.getLong(25);
                    // Position 26 is alreadyCalculatePointToMoney, which only this reader returns.
                    int alreadyCalculatePointToMoney = cursor.getInt(26);

                    BigDecimal taxFee = new BigDecimal(cursor.getString(34));
                    BigDecimal serviceFee = new BigDecimal(cursor.getString(35));

                    String sdkGuiderJsonStr = cursor.getString(38);
                    SdkGuider sdkGuider = null;
                    if (StringUtil.isNotEmpty(sdkGuiderJsonStr)) {
                        sdkGuider = JsonHelper.getGson().fromJson(sdkGuiderJsonStr, SdkGuider.class);
                    }

                    String saleGuiderListStr = cursor.getString(cursor.getColumnIndex("saleGuiderList"));

                    Integer peopleNum = null;
                    if (!cursor.isNull(36)) {
                        peopleNum = cursor.getInt(36);
                    }
                    Integer spendOutStore = null;
                    if (!cursor.isNull(37)) {
                        spendOutStore = cursor.getInt(37);
                    }

                    String userTicketTagUidJsonStr = cursor.getString(39);

                    String surchargeJsonStr = cursor.getString(40);

                    int stockFlowType = cursor.getInt(cursor.getColumnIndex("stockFlowType"));
                    long warehouseUserId = cursor.getLong(cursor.getColumnIndex("warehouseUserId"));
                    cursor.getString(cursor.getColumnIndex("warehouseUserName"));
                    String externalOrderNo = cursor.getString(cursor.getColumnIndex("externalOrderNo"));
                    String localOrderNo = cursor.getString(cursor.getColumnIndex("localOrderNo"));

                    BigDecimal shippingFee = new BigDecimal(cursor.getString(cursor.getColumnIndex("shippingFee")));
                    String hangOrderTempUidsStr = cursor.getString(cursor.getColumnIndex("hangOrderTempUids"));

                    BigDecimal gratuity = new BigDecimal(cursor.getString(cursor.getColumnIndex("gratuity")));
                    BigDecimal creditAmount = new BigDecimal(cursor.getString(cursor.getColumnIndex("creditAmount")));

                    // uploadCount is returned only by this reader; insertTicket leaves it at its
                    // default 0, and updateSentStateAndUploadCount and resetUploadCounts change
                    // it.
                    int uploadCount = cursor.getInt(cursor.getColumnIndex("uploadCount"));
                    // Position 32 is the markNo column, used below as a fallback table card
                    // number.
                    String tableCardNo = cursor.getString(32);

                    // Table info comes from the tables JSON when it is non-empty and not '[]':
                    // uid, name, number and area come from the first table, and the card number is
                    // the first table's area name followed by every table name, space separated;
                    // area Hall with tables A1 and A2 gives Hall A1 A2.
                    String tablesJson = cursor.getString(33);
                    TicketOnTable ticketOnTable = null;
                    if (StringUtil.isNotEmpty(tablesJson) && !"[]".equals(tablesJson)) {
                        Type type = new TypeToken<List<SdkRestaurantTable>>() {
                        }.getType();
                        List<SdkRestaurantTable> sdkRestaurantTables = JsonHelper.getGson().fromJson(tablesJson, type);
                        // A tables JSON that parses to an empty list gives no table info at all,
                        // since the markNo fallback applies only when the JSON text itself is
                        // empty or '[]'.
                        if (ListUtils.isNotEmpty(sdkRestaurantTables)) {
                            ticketOnTable = new TicketOnTable();
                            ticketOnTable.setTableUid(sdkRestaurantTables.get(0).getUid());
                            ticketOnTable.setTableName(sdkRestaurantTables.get(0).getName());
                            ticketOnTable.setTableNumber(sdkRestaurantTables.get(0).getNumber());
                            ticketOnTable.setTableAreaUid(sdkRestaurantTables.get(0).getRestaurantAreaUid());

                            StringBuilder sb = new StringBuilder(32);
                            sb.append(sdkRestaurantTables.get(0).getRestaurantAreaName()).append(' ');

                            for (SdkRestaurantTable table : sdkRestaurantTables) {
                                sb.append(table.getName()).append(' ');
                            }
                            // The builder holds at least the appended space, so this removes the
                            // trailing space after the last table name.
                            if (sb.length() > 0) {
                                sb.deleteCharAt(sb.length() - 1);
                            }

                            ticketOnTable.setTableCardNo(sb.toString());
                        }
                    } else if (StringUtil.isNotEmpty(tableCardNo) && !tableCardNo.equals("0")) {
                        // With no usable tables JSON, a markNo that is neither empty nor 0 becomes
                        // the card number alone, with no table uid or name.
                        ticketOnTable = new TicketOnTable();
                        ticketOnTable.setTableCardNo(tableCardNo);
                    }

                    BigDecimal appliedMoneyFromCustomerPoint = new BigDecimal(cursor.getString(31));

                    // customerBalance is carried as customer money and
                    // appliedMoneyFromCustomerPoint as money from customer points.
                    SdkTicketAdd ticket = new SdkTicketAdd();
                    ticket.setUid(ticketUid);
                    ticket.setSn(ticketSn);
                    ticket.setDatetime(datetime);
                    ticket.setTotalAmount(totalAmount);
                    ticket.setTotalProfit(totalProfit);
                    ticket.setDiscount(discount);
                    ticket.setRounding(rounding);

                    ticket.setReversed(reversed);
                    ticket.setLocked(locked);
                    ticket.setRefund(refund);
                    ticket.setCashierUid(cashierUid);
                    ticket.setCustomerUid(customerUid);

                    ticket.setWebOrderNo(webOrderNo);
                    ticket.setSellTicketUid(sellTicketUid);
                    ticket.setAlreadyCalculatePointToMoney(alreadyCalculatePointToMoney);

                    ticket.setCustomerMoney(customerBalance);
                    ticket.setCustomerPoint(customerPoint);
                    ticket.setCustomerRewardPoint(NumberUtils.parseDecimal(cursor.getString(27)));

                    ticket.setRemark(remark);

                    ticket.setTaxFee(taxFee);
                    ticket.setServiceFee(serviceFee);

                    ticket.setPeopleNum(peopleNum);
                    ticket.setSpendOutStore(spendOutStore);

                    ticket.setTicketOnTable(ticketOnTable);
                    ticket.setMoneyFromCustomerPoint(appliedMoneyFromCustomerPoint);

                    ticket.setShippingFee(shippingFee);

                    ticket.setGratuity(gratuity);
                    ticket.setCreditAmount(creditAmount);

                    // Only the guider's uid is carried, not the whole guider.
                    if (sdkGuider != null) {
                        ticket.setGuiderUid(sdkGuider.getUid());
                    }
                    if (StringUtil.isNotEmpty(saleGuiderListStr)) {
                        List<SdkSaleGuider> saleGuiderList = JsonHelper.getGson().fromJson(saleGuiderListStr, new TypeToken<ArrayList<SdkSaleGuider>>() {
                        }.getType());
                        ticket.setSaleGuiderList(saleGuiderList);
                    }


                    // External and local order numbers are set only when non-empty, so
                    // SdkTicketAdd's own values stay otherwise.
                    if (!TextUtils.isEmpty(externalOrderNo)) {
                        ticket.setExternalOrderNo(externalOrderNo);
                    }
                    if (!TextUtils.isEmpty(localOrderNo)) {
                        ticket.setLocalOrderNo(localOrderNo);
                    }

                    // Payments are loaded by sn and adjusted before being attached.
                    List<SdkTicketPayment> payments = PaymentDao.getInstance().queryPayments(
                            "sn=?", new String[]{ticketSn});
                    //处理微信支付及优惠券
                    BigDecimal couponTotal = BigDecimal.ZERO;
                    for (SdkTicketPayment payment : payments) {
                        // A payMethodCode of 0 becomes null, which also keeps that payment out of
                        // the coupon deduction below, since that needs a non-null code.
                        if (payment.getPayMethodCode() != null && payment.getPayMethodCode() == 0) {
                            payment.setPayMethodCode(null);
                        }

                        // For a payment flagged to deduct its coupon fee, the fee is taken off the
                        // payment amount and recorded on the ticket with the local order number;
                        // couponTotal takes this payment's fee.
                        if (payment.getPayMethodCode() != null && payment.isNeedDeductWxCouponFee() && payment.getCouponFee() != null) {
                            payment.setAmount(payment.getAmount().subtract(payment.getCouponFee()));
                            couponTotal = payment.getCouponFee();
                            ticket.setWechatCouponFee(new WechatCouponFee(couponTotal, localOrderNo));
                        }
                    }
                    // A positive coupon fee lowers both totals: with totalAmount 100.00,
                    // totalProfit 30.00 and a fee of 5.00 the ticket reports 95.00 and 25.00, and
                    // a payment of 100.00 becomes 95.00.
                    if (couponTotal.compareTo(BigDecimal.ZERO) > 0) {
                        ticket.setTotalAmount(totalAmount.subtract(couponTotal));
                        ticket.setTotalProfit(totalProfit.subtract(couponTotal));
                    }

                    ticket.setSdkTicketpayments(payments);

                    // Cost rows with the same card uid are merged by summing amounts: rows of
                    // 10.00 and 15.00 for one card give a single entry of 25.00. The first row's
                    // object is kept and updated in place, and cards keep the order of their first
                    // row.
                    List<ShoppingCardCost> oldShoppingCardCostList = ShoppingCardCostDao.getInstance().queryShoppingCardCosts("ticketUid=?", new String[]{ticketUid + ""});
                    List<ShoppingCardCost> newShoppingCardCostList = new ArrayList<>(oldShoppingCardCostList.size());

                    // 合并同一张购物卡的消费金额
                    for (ShoppingCardCost card : oldShoppingCardCostList) {
                        boolean merged = false;
                        for (ShoppingCardCost newcard : newShoppingCardCostList) {
                            if (newcard.getUid() == card.getUid()) {
                                newcard.setAmount(newcard.getAmount().add(card.getAmount()));
                                merged = true;
                                break;
                            }
                        }

                        if (!merged) {
                            newShoppingCardCostList.add(card);
                        }
                    }
                    ticket.setShoppingCardCostList(newShoppingCardCostList);

                    if (StringUtil.isNotEmpty(userTicketTagUidJsonStr)) {
                        Type type = new TypeToken<List<Long>>() {
                        }.getType();
                        List<Long> tagUids = JsonHelper.getGson().fromJson(userTicketTagUidJsonStr, type);
                        // Tag uids are set only when the parsed list is non-empty.
                        if (ListUtils.isNotEmpty(tagUids)) {
                            ticket.setUserTicketTagUidList(tagUids);
                        }
                    }
                    ticket.setExtraCharge(NumberUtils.parseDecimal(surchargeJsonStr));
                    // Stock-flow data is attached only when AppSettings reports the wholesale
                    // industry; warehouseUserId is narrowed from long to int for it.
                    if (AppSettings.isWholesaleIndustry()) {
                        TicketStockFlowDto ticketStockFlowDto = new TicketStockFlowDto();
                        ticketStockFlowDto.setStockFlowType(stockFlowType);
                        ticketStockFlowDto.setWarehouseUserId((int) warehouseUserId);
                        ticket.setStockFlow(ticketStockFlowDto);
                    }

                    // Unlike readFullTickets, the prepaid list is set even when empty.
                    List<PrepaidCardCost> prepaidCardCosts = PrepaidCardCostDao.getInstance().queryPrepaidCardCosts("sn=?", new String[]{ticketSn});
                    ticket.setPrepaidCardCostList(prepaidCardCosts);

                    if (StringUtil.isNotEmpty(hangOrderTempUidsStr)) {
                        Type type = new TypeToken<List<Long>>() {
                        }.getType();
                        List<Long> hangOrderTempUids = JsonHelper.getGson().fromJson(hangOrderTempUidsStr, type);
                        ticket.setHangOrderTempUids(hangOrderTempUids);
                    }

                    // The reminder and point-exchange columns are read only when present,
                    // defaulting to null and zeros, as in readFullTickets.
                    SdkTicketNextConsumptionReminder sdkTicketNextConsumptionReminder = null;
                    int sdkTicketNextConsumptionReminderIndex = cursor.getColumnIndex("ticketNextConsumptionReminder");
                    if (sdkTicketNextConsumptionReminderIndex > -1 && !cursor.isNull(sdkTicketNextConsumptionReminderIndex)) {
                        String sdkTicketNextConsumptionReminderJsonStr = cursor.getString(sdkTicketNextConsumptionReminderIndex);
                        sdkTicketNextConsumptionReminder = JsonHelper.getGson().fromJson(sdkTicketNextConsumptionReminderJsonStr, SdkTicketNextConsumptionReminder.class);
                    }
                    ticket.setSdkTicketNextConsumptionReminder(sdkTicketNextConsumptionReminder);
                    ticket.setUploadCount(uploadCount);

                    int pointExchangeRuleUserId = 0;
                    int pointExchangeRuleUserIdIndex = cursor.getColumnIndex("pointExchangeRuleUserId");
                    if (pointExchangeRuleUserIdIndex > -1) {
                        pointExchangeRuleUserId = cursor.getInt(pointExchangeRuleUserIdIndex);
                    }

                    long pointExchangeRuleUid = 0;
                    int pointExchangeRuleUidIndex = cursor.getColumnIndex("pointExchangeRuleUid");
                    if (pointExchangeRuleUidIndex > -1) {
                        pointExchangeRuleUid = cursor.getLong(pointExchangeRuleUidIndex);
                    }

                    int pointExchangeQuantity = 0;
                    int pointExchangeQuantityIndex = cursor.getColumnIndex("pointExchangeQuantity");
                    if (pointExchangeQuantityIndex > -1) {
                        pointExchangeQuantity = cursor.getInt(pointExchangeQuantityIndex);
                    }

                    ticket.setPointExchangeRuleUserId(pointExchangeRuleUserId);
                    ticket.setPointExchangeRuleUid(pointExchangeRuleUid);
                    ticket.setPointExchangeQuantity(pointExchangeQuantity);

                    ticketList.add(ticket);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return ticketList;
    }

    /**
     * Counts rows with the given sentState by fetching their ids and taking the cursor's row
     * count; a null cursor counts as 0.
     */
    public synchronized int countTicketsBySentState(int sentState) {
        Cursor cursor = this.database.query("ticket", new String[]{"id"},
                "sentState=?",
                new String[]{"" + sentState}, null, null, null);
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            Logger.logValue("getTicketConut = ", count);
            return count;
        }
        return 0;
    }

    /**
     * Time of the previous insertTicket call, shared by all instances; the logged interval is the
     * gap since then. It starts at 0, so the first insert after the class loads logs the full
     * current epoch milliseconds as its interval.
     */
    private static long lastWriteMillis;

    /**
     * 插入单据及详情
     *
     * @param ticket 单据
     */
    public synchronized long insertTicket(Ticket ticket) {
        // Returns the new row id, or -1 when a ticket with this sn already exists, in which case
        // nothing is written, or when the ticket insert itself fails, such as on a duplicate uid
        // under UNIQUE(uid).
        SdkTicket sdkTicket = ticket.getSdkTicket();

        Logger.d("JJJJJ insertTicket uid = " + sdkTicket.getUid());
        Logger.d("JJJJJ insertTicket sn = " + sdkTicket.getSn());

        // Existence is checked with a full queryTickets read by sn, which runs every related
        // lookup for a match.
        List<Ticket> tickets = queryTickets("sn=?", new String[]{sdkTicket.getSn() + ""});
        if (tickets.size() > 0) {
            return -1l;
        }

        // The customer is cached under the ticket sn only for a non-zero uid; readFullTickets
        // looks it up the same way and uses a placeholder otherwise.
        if (sdkTicket.getSdkCustomer().getUid() != 0) {
            CustomerCache.getInstance().insert(new TicketCustomer(sdkTicket.getSdkCustomer(), sdkTicket.getSn()));
        }


        // Payments, shopping-card costs and prepaid-card costs go to their own stores before the
        // ticket row; payments and prepaid costs are keyed by this sn, the key the readers query
        // them by.
        List<SdkTicketPayment> payments = ticket.getSdkTicketpayments();
        if (payments != null && payments.size() > 0) {
            Logger.d("QQQQQQ insert payments");
            PaymentDao payDao = PaymentDao.getInstance();
            for (SdkTicketPayment payment : payments) {
                payDao.insert(payment, ticket.getSdkTicket().getSn());
            }
        }

        //记录购物卡消费数据
        List<ShoppingCardCost> shoppingCardCostClones = ticket.getShoppingCardCostList();
        // ShoppingCardCostDao.insert gets no ticket key while the readers select by ticketUid, so
        // each cost object must already carry this ticket's uid.
        if (shoppingCardCostClones != null && shoppingCardCostClones.size() > 0) {
            ShoppingCardCostDao shoppingCardCostDao = ShoppingCardCostDao.getInstance();
            for (ShoppingCardCost shoppingCardCost : shoppingCardCostClones) {
                shoppingCardCostDao.insert(shoppingCardCost);
            }
        }

        //记录会员储值卡数据
        List<PrepaidCardCost> prepaidCardCostList = ticket.getPrepaidCardCostList();
        if (prepaidCardCostList != null && prepaidCardCostList.size() > 0) {
            PrepaidCardCostDao prepaidCardCostDao = PrepaidCardCostDao.getInstance();
            for (PrepaidCardCost prepaidCardCost : prepaidCardCostList) {
                prepaidCardCostDao.insert(prepaidCardCost);
            }
        }


        // Same column set as updateTicket; extInfo and uploadCount are left out, so they take
        // their schema defaults of NULL and 0.
        ContentValues values = new ContentValues();
        values.put("userId", 0);
        values.put("uid", sdkTicket.getUid());
        Logger.d("QQQQQQ deliveryId = " + sdkTicket.getSdkTicketDeliveryType());
        values.put("deliveryId", sdkTicket.getSdkTicketDeliveryType() != null ? sdkTicket.getSdkTicketDeliveryType().getId() : 0L);

        values.put("sn", sdkTicket.getSn());
        values.put("datetime", sdkTicket.getDatetime());
        values.put("totalAmount", NumberUtils.formatFiveDecimals(sdkTicket.getTotalAmount()));
        values.put("totalProfit", NumberUtils.formatFiveDecimals(sdkTicket.getTotalProfit()));
        values.put("discount", NumberUtils.formatFiveDecimals(sdkTicket.getDiscount()));
        values.put("rounding", NumberUtils.formatFiveDecimals(sdkTicket.getRounding()));
        values.put("payMethod", sdkTicket.getPayMethod());
        values.put("reversed", sdkTicket.getReversed());

        values.put("locked", sdkTicket.getLocked());
        values.put("refund", sdkTicket.getRefund());
        // With no cashier, cashierUid is left out and stored as NULL, which getLong on an Android
        // cursor reads back as 0.
        if (sdkTicket.getSdkCashier() != null) {
            values.put("cashierUid", sdkTicket.getSdkCashier().getUid());
        }
        Logger.d("DDDDDD getSdkCustomer.uid=" + sdkTicket.getSdkCustomer().getUid());
        // getSdkCustomer must be non-null; it was already dereferenced above.
        values.put("customerUid", sdkTicket.getSdkCustomer().getUid());

        values.put("takeMoney", NumberUtils.formatFiveDecimals(ticket.getTakeMoney()));
        values.put("changeMoney", NumberUtils.formatFiveDecimals(ticket.getChangeMoney()));
        values.put("customerBalance", NumberUtils.formatFiveDecimals(ticket.getCustomerBalance()));
        values.put("customerPoint", NumberUtils.formatFiveDecimals(ticket.getCustomerPoint()));

        values.put("sentState", ticket.getSentState());
        values.put("printState", ticket.getPrintedState());

        Logger.d("KKKKKKKDDD webOrderNo = " + sdkTicket.getWebOrderNo());
        values.put("webOrderNo", sdkTicket.getWebOrderNo());
        values.put("lakalaOrderNo", sdkTicket.getLakalaOrderNo());

        values.put("sellTicketUid", ticket.getSellTicketUid());
        values.put("alreadyCalculatePointToMoney", ticket.getAlreadyCalculatePointToMoney());
        values.put("customerRewardPoint", NumberUtils.formatFiveDecimals(ticket.getCustomerRewardPoint()));

        values.put("reverCashierUid", ticket.getReverCashierUid());
        values.put("reverTime", ticket.getReverTime());
        values.put("reverRemark", ticket.getReverRemark());
        values.put("appliedMoneyFromCustomerPoint", NumberUtils.formatFiveDecimals(ticket.getAppliedMoneyFromCustomerPoint()));
        values.put("markNo", ticket.getMarkNO());
        values.put("tables", JsonHelper.getGson().toJson(ticket.getSdkRestaurantTables()));
        values.put("remark", ticket.getRemark());

        values.put("taxFee", NumberUtils.formatFiveDecimals(sdkTicket.getTaxFee()));
        values.put("serviceFee", NumberUtils.formatFiveDecimals(sdkTicket.getServiceFee()));

        values.put("peopleNum", sdkTicket.getPeopleNum());
        values.put("spendOutStore", sdkTicket.getSpendOutStore());

        values.put("sdkGuider", JsonHelper.getGson().toJson(ticket.getSdkGuider()));
        values.put("userTicketTagUids", JsonHelper.getGson().toJson(ticket.getUserTicketTagUids()));
        values.put("surchargeAmount", NumberUtils.formatDefault(ticket.getSurchargeAmount()));
        values.put("stockFlowType", ticket.getStockFlowType());
        values.put("prePay", ticket.getPrePay());
        Logger.logTag("chl", "insert ticket  prepay = == " + ticket.getPrePay());
        values.put("warehouseUserId", ticket.getWarehouseUserId());
        values.put("warehouseUserName", ticket.getWarehouseUserName());
        values.put("externalOrderNo", ticket.getExternalOrderNo());
        values.put("localOrderNo", ticket.getLocalOrderNo());
        values.put("isHangReceipt", ticket.getIsHangReceipt());
        values.put("shippingFee", NumberUtils.formatFiveDecimals(sdkTicket.getShippingFee()));

        values.put("pickupType", ticket.getPickupType());
        values.put("saleGuiderList", JsonHelper.getGson().toJson(ticket.getSaleGuiderList()));

        values.put("hangOrderTempUids", JsonHelper.getGson().toJson(ticket.getHangOrderTempUids()));

        values.put("gratuity", NumberUtils.formatFiveDecimals(sdkTicket.getGratuity()));
        values.put("creditAmount", NumberUtils.formatFiveDecimals(sdkTicket.getCreditAmount()));

        values.put("ticketCustomerPassProductCostPrints", JsonHelper.getGson().toJson(ticket.getTicketCustomerPassProductCostPrints()));
        values.put("ticketNextConsumptionReminder", JsonHelper.getGson().toJson(sdkTicket.getSdkTicketNextConsumptionReminder()));

        values.put("pointExchangeRuleUserId", sdkTicket.getPointExchangeRuleUserId());
        values.put("pointExchangeRuleUid", sdkTicket.getPointExchangeRuleUid());
        values.put("pointExchangeQuantity", sdkTicket.getPointExchangeQuantity());


        // insert reports failure by returning -1 rather than throwing, so the result is checked
        // explicitly.
        long resultId = database.insert("ticket", null, values);


        Logger.logValue("chlll >>>> Ticket Insert Result ====", resultId);
        // A failed insert is sent to ErrorReporter; every insert, failed or not, is also written
        // to LogService with the uid, the result and the milliseconds since the previous insert.
        if (resultId == -1) {
            ErrorReporter.report("单据插入：" + ticket.getSdkTicket().getUid() + " ;Result：" + resultId +
                    " ;间隔时间：" + (System.currentTimeMillis() - lastWriteMillis));
        }
        LogService.getInstance().writeLog("单据插入：" + ticket.getSdkTicket().getUid() + " ;Result：" + resultId +
                " ;间隔时间：" + (System.currentTimeMillis() - lastWriteMillis));
        // Updated after logging, so the next insert measures its gap from this one.
        lastWriteMillis = System.currentTimeMillis();

        return resultId;
    }

    /**
     * 将发送状态为 1 或 6 的单据的 uploadCount 字段重置为 0
     */
    public void resetUploadCounts() {
        ContentValues values = new ContentValues();
        values.put("uploadCount", 0);

        // The uploadCount<>0 condition skips rows already at 0, so only rows that change are
        // written.
        database.update("ticket", values, "(sentState=? OR sentState=?) AND uploadCount<>0",
                new String[]{"1", "6"});
    }

    /**
     * Full reads with every related lookup; no limit or order is applied, and a null whereClause
     * returns every ticket.
     */
    public List<Ticket> queryTickets(String whereClause, String[] whereArgs) {
        Cursor cursor = database.query("ticket", null, whereClause, whereArgs, null, null, null);
        return readFullTickets(cursor);
    }

    /**
     * Newest first by datetime text with the basic mapping; at most 100 rows, or 10 when
     * AppSettings.advancedSearchEnabled is set.
     */
    public List<Ticket> queryRecentTickets(String whereClause, String[] whereArgs) {
        String limitNum = "100";
        if (AppSettings.advancedSearchEnabled) {
            limitNum = "10";
        }
        Cursor cursor = database.query("ticket", null, whereClause, whereArgs,
                null, null, "datetime desc", limitNum);
        return readBasicTickets(cursor);
    }

    /**
     * Sets sentState and uploadCount together on the row matching the ticket sn; other columns are
     * untouched.
     */
    public synchronized void updateSentStateAndUploadCount(SdkTicketAdd ticket, int state, int uploadCount) {
        ContentValues values = new ContentValues();
        values.put("sentState", state);
        values.put("uploadCount", uploadCount);

        database.update("ticket", values, "sn=?", new String[]{ticket.getSn()});
    }

    /** Deletes every row of the ticket table. */
    public synchronized void clearData() {
        // The handle is replaced with DatabaseHelper's before deleting, and every later call on
        // this instance uses it; ticketitem rows are not deleted.
        database = DatabaseHelper.getDatabase();
        database.delete("ticket", null, null);
    }
}
