/*
 * Stores ticket line items in the ticketitem table of the shared WCDB database and rebuilds them
 * as SdkTicketItem or SdkTicketAddItem objects. toContentValues flattens an item into columns,
 * writing nested lists and objects as Gson JSON, and insertItems writes one new row per item from
 * it. queryItems and queryLastItemsByTicket pass each cursor row to readItem, which parses those
 * JSON strings back and joins in the ticket, product, promotion rule and attribute records from
 * other DAOs. queryAddItems reads the same columns into the lighter add-item form without those
 * lookups. Both readers take columns 1 to 33 by position, so their order in createTable must hold,
 * while later columns are looked up by name and fall back to defaults when absent.
 */
package cn.valririo.www.database;

import app.data.dao.PromotionRuleDao;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import cn.valririo.www.app.AppSettings;
import app.log.Logger;
import cn.valririo.www.mo.MatchSceneMarketingRule;
import cn.valririo.www.mo.ProductExtPrice;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkNextConsumptionReminder;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.sale.guider.SaleGuiderConverter;
import cn.valririo.www.service.log.LogService;
import app.json.JsonHelper;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;
import cn.valririo.www.vo.ProductBatchCost;
import cn.valririo.www.vo.SdkCustomerPassProductCost;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkPromotionRule;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketAddItem;
import cn.valririo.www.vo.SdkTicketAddItemAttribute;
import cn.valririo.www.vo.SdkTicketCycleProduct;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.TicketItemRemark;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TicketItemDao extends BaseDao {
    /**
     * Taken from DatabaseHolder when the singleton is built, and fetched again by createTable, so
     * later queries use whatever database the holder returned at table creation.
     */
    private SQLiteDatabase database = DatabaseHolder.getDatabase();
    /**
     * Shared Gson from JsonHelper that writes and parses every JSON column; the type a column is
     * written with in toContentValues must match the TypeToken its readers parse it with, for
     * example tags is always a list of SdkProductAttribute.
     */
    private Gson gson;

    private static TicketItemDao instance;

    /**
     * Lazily creates the one DAO on first call; synchronized so two threads calling at once cannot
     * each build their own instance.
     */
    public static synchronized TicketItemDao getInstance() {
        if (instance == null) {
            instance = new TicketItemDao();
        }

        return instance;
    }

    /**
     * Private so getInstance is the only way in; sets the inherited tableName that the inserts,
     * queries and updates here use.
     */
    private TicketItemDao() {
        gson = JsonHelper.getGson();
        tableName = "ticketitem";
    }

    /**
     * Creates the ticketitem table only when it is missing; with IF NOT EXISTS an existing table
     * keeps its own columns, and the readers' by-name lookups with -1 checks cover results that
     * lack the later columns.
     */
    public boolean createTable() {
        database = DatabaseHolder.getDatabase();
        /*
         * 小票项
         */
        String createScript = "CREATE TABLE IF NOT EXISTS " + tableName +
                " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER," +
                "name TEXT," +
                "buyPrice TEXT," +
                "sellPrice TEXT," +
                "customerPrice TEXT," +
                "quantity TEXT," +
                "discount TEXT," +
                "customerDiscount TEXT," +
                "isCustomerDiscount INTEGER," +
                "datetime TEXT," +//日期
                "totalAmount TEXT," +
                "totalProfit TEXT," +
                "ticketUid INTEGER," +
                "productUid INTEGER," +
                "guiderUid INTEGER," +
                "promotionRuleUid INTEGER," +
                "uid INTEGER," +//小票项uid
                "productAttribute1 TEXT," +
                "productAttribute2 TEXT," +
                "remarks TEXT," +
                "tags TEXT," +//商品属性，存 List<SdkProductAttribute> 的json
                "discountTypes TEXT," +
                "passProductCost TEXT," +
                "hasRefund INTEGER DEFAULT '0'," +
                "kitchenOrderItemUid INTEGER," +
                "guiders TEXT," + // List<SdkGuider>
                "taxFee DECIMAL(10,5) DEFAULT '0'," +
                "disableMergeAndSplit INT(2) DEFAULT '0'," +
                "discountDetails TEXT," +
                "promotionPassProductUid INT(19) DEFAULT 0," +
                "serviceFee DECIMAL(10,5) DEFAULT '0'," +
                "packageUid CHAR(256) DEFAULT NULL," +
                "saleGuiderList TEXT DEFAULT NULL," + // 销售导购员 List<SdkSaleGuider>
                "productionDate TEXT," +
                "shelfLife INTEGER," +
                "matchSceneMarketingRuleList TEXT DEFAULT NULL," +
                "ticketItemNextConsumptionReminder TEXT," +
                "productOrderItemId BIGINT(19) DEFAULT NULL," +
                "cycleProduct TEXT DEFAULT NULL," +
                "productSns TEXT DEFAULT NULL," +
                "productExtPrice TEXT DEFAULT NULL," +
                "originalTicketItemUid INT(19) DEFAULT 0," +
                "depositQuantity DECIMAL(10,5) DEFAULT '0'," +
                "batchCosts TEXT DEFAULT NULL," +
                "ticketItemNextConsumptionReminders TEXT DEFAULT NULL," +
                "UNIQUE(uid)" +
                ");";

        // Column order in the script matters: readItem and queryAddItems read positions 1 to 33
        // directly, for example 17 as uid and 33 as saleGuiderList, so a column added before
        // saleGuiderList would shift every one of those reads.
        database.execSQL(createScript);
        return false;
    }

    /**
     * Inserts each item as a new row. A null item discount is stored as
     * NumberUtils.DEFAULT_DISCOUNT.
     */
    public synchronized void insertItems(List<SdkTicketItem> items) {
        // A null or empty list writes nothing.
        if (ListUtils.isNotEmpty(items)) {
            for (SdkTicketItem ticketItem : items) {
                BigDecimal ticketDiscount = ticketItem.getDiscount();
                if (ticketDiscount == null) {
                    ticketDiscount = NumberUtils.DEFAULT_DISCOUNT;
                }

                ContentValues values = toContentValues(ticketItem, ticketDiscount);

                // insert returns -1 when the row is not written, for example when the item's uid
                // already exists and breaks UNIQUE(uid); that result is only logged, not passed
                // back, and the loop goes on with the next item.
                long row = database.insert(tableName, null, values);

                Logger.logValue("chlll >>> ticke Item insert res ===", row);
                LogService.getInstance().writeLog("TicketItem [" + ticketItem.getUid() + "] insert res =" + row);
            }
        }
    }

    /**
     * Converts each matching row through readItem in the order the database returns them, since no
     * ORDER BY is passed; a null condition reads every row. Returns an empty list, never null,
     * when nothing matches.
     */
    public synchronized List<SdkTicketItem> queryItems(String condition, String[] args) {
        List<SdkTicketItem> items = new LinkedList<SdkTicketItem>();

        // condition and args go straight to query, so each ? in condition is filled from args in
        // order.
        Cursor cursor = database.query(tableName, null, condition, args, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                ProductManager.getInstance();
                while (!cursor.isAfterLast()) {
                    SdkTicketItem ticketItem = readItem(cursor);

                    items.add(ticketItem);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        // Clearing the cached ticket makes the next read look the ticket up again rather than
        // reuse one loaded during this call.
        currentTicket = null;
        return items;
    }

    /**
     * Ticket of the row readItem read last; consecutive rows with the same ticketUid reuse it, so
     * the items of one ticket cost one TicketDao query rather than one per item. readItem is only
     * called from synchronized methods, so two reads never update it at once.
     */
    SdkTicket currentTicket = null;

    /**
     * Builds one SdkTicketItem from the cursor's current row without moving the cursor. Positional
     * reads assume the result starts with the ticketitem columns in table order; the aggregate
     * columns of queryLastItemsByTicket come after them, which is why that method can share this
     * one. Product, promotion rule and attribute details are fetched from their DAOs for every
     * row, while the ticket is reused through currentTicket.
     */
    private SdkTicketItem readItem(Cursor cursor) {
        SdkTicketItem ticketItem;

        cursor.getLong(1);

        String name = cursor.getString(2);
        BigDecimal buyPrice = NumberUtils.parseDecimal(cursor.getString(3));
        BigDecimal sellPrice = NumberUtils.parseDecimal(cursor.getString(4));
        // Left null when the column is NULL, which is how toContentValues stores an item without a
        // customer price.
        BigDecimal customerPrice = null;
        if (!cursor.isNull(5)) {
            customerPrice = NumberUtils.parseDecimal(cursor.getString(5));
        }
        BigDecimal quantity = NumberUtils.parseDecimal(cursor.getString(6));
        BigDecimal discount = NumberUtils.parseDecimal(cursor.getString(7));

        // An empty string is how toContentValues stores a missing customer discount, so it maps
        // back to null here.
        BigDecimal customerDiscount = null;
        String customerDiscountStr = cursor.getString(8);
        if (!customerDiscountStr.equals("")) {
            customerDiscount = NumberUtils.parseDecimal(cursor.getString(8));
        }

        int isCustomerDiscount = cursor.getInt(9);
        cursor.getString(10);

        BigDecimal totalAmount = NumberUtils.parseDecimal(cursor.getString(11));
        BigDecimal totalProfit = NumberUtils.parseDecimal(cursor.getString(12));
        long ticketUid = cursor.getLong(13);
        long productUid = cursor.getLong(14);
        long promotionRuleUid = cursor.getLong(16);
        long uid = cursor.getLong(17);
        String productAttribute1 = cursor.getString(18);
        String productAttribute2 = cursor.getString(19);
        String remarks = cursor.getString(20);
        String tags = cursor.getString(21);
        String discountTypes = cursor.getString(22);
        String passProductCostStr = cursor.getString(23);
        int hasRefund = cursor.getInt(24);
        long kitchenOrderItemUid = cursor.getLong(25);
        String guiders = cursor.getString(26);
        BigDecimal taxFee = NumberUtils.parseDecimal(cursor.getString(27));
        int disableMergeAndSplit = cursor.getInt(28);
        String discountDetailsStr = cursor.getString(29);
        long promotionPassProductUid = cursor.getLong(30);
        BigDecimal serviceFee = NumberUtils.parseDecimal(cursor.getString(31));
        String packageUid = cursor.getString(32);
        String saleGuiderList = cursor.getString(33);

        // From productionDate on, columns are found by name: getColumnIndex gives -1 when the
        // result lacks one, and the default null, 0 or zero is used instead.
        int productionDateIndex = cursor.getColumnIndex("productionDate");
        String productionDate = productionDateIndex > -1 ? cursor.getString(productionDateIndex) : null;

        int shelfLifeIndex = cursor.getColumnIndex("shelfLife");
        int shelfLife = shelfLifeIndex > -1 ? cursor.getInt(shelfLifeIndex) : 0;


        int matchSceneMarketingRuleListIndex = cursor.getColumnIndex("matchSceneMarketingRuleList");
        String matchSceneMarketingRuleListStr = matchSceneMarketingRuleListIndex > -1 ? cursor.getString(matchSceneMarketingRuleListIndex) : null;

        int productOrderItemIdIndex = cursor.getColumnIndex("productOrderItemId");
        long productOrderItemId = productOrderItemIdIndex > -1 ? cursor.getLong(productOrderItemIdIndex) : 0;

        int ticketCycleProductIndex = cursor.getColumnIndex("cycleProduct");
        SdkTicketCycleProduct cycleProduct = null;
        // Checked with isNull before parsing, because toContentValues leaves cycleProduct unset
        // when the item has none.
        if (ticketCycleProductIndex > -1 && !cursor.isNull(ticketCycleProductIndex)) {
            String cycleProductJsonStr = cursor.getString(ticketCycleProductIndex);
            cycleProduct = gson.fromJson(cycleProductJsonStr, SdkTicketCycleProduct.class);
        }

        int productSnsIndex = cursor.getColumnIndex("productSns");
        String productSnsStr = null;
        if (productSnsIndex > -1) {
            productSnsStr = cursor.getString(productSnsIndex);
        }

        int productExtPriceIndex = cursor.getColumnIndex("productExtPrice");
        String productExtPriceStr = null;
        if (productExtPriceIndex > -1) {
            productExtPriceStr = cursor.getString(productExtPriceIndex);
        }

        int originalTicketItemUidIndex = cursor.getColumnIndex("originalTicketItemUid");
        long originalTicketItemUid = originalTicketItemUidIndex > -1 ? cursor.getLong(originalTicketItemUidIndex) : 0L;

        BigDecimal depositQuantity = BigDecimal.ZERO;
        int depositQuantityIndex = cursor.getColumnIndex("depositQuantity");
        if (depositQuantityIndex > -1) {
            depositQuantity = NumberUtils.parseDecimal(cursor.getString(depositQuantityIndex));
        }

        String batchCostsStr = null;
        int batchCostsUidIndex = cursor.getColumnIndex("batchCosts");
        if (batchCostsUidIndex > -1) {
            batchCostsStr = cursor.getString(batchCostsUidIndex);
        }

        // Example: rows for tickets 7, 7, 9 in that order query TicketDao twice, for 7 and then
        // for 9. When the ticket row is missing, the item gets a null ticket and the cache is
        // cleared, so the next row queries again.
        if (currentTicket == null || currentTicket.getUid() != ticketUid) {
            List<Ticket> tickets = TicketDao.getInstance().queryTickets("uid=?", new String[]{ticketUid + ""});
            if (ListUtils.isNotEmpty(tickets)) {
                currentTicket = tickets.get(0).getSdkTicket();
            } else {
                currentTicket = null;
            }
        }

        // When the product is no longer found, a new SdkProduct with this uid is filled from the
        // values saved on the item, with an empty barcode and zero stock, so the item still has a
        // product object.
        SdkProduct sdkProduct = ProductManager.getInstance().queryProduct("uid=?", new String[]{productUid + ""});
        if (sdkProduct == null) {
            sdkProduct = new SdkProduct(productUid);
            sdkProduct.setName(name);
            sdkProduct.setBuyPrice(buyPrice);
            sdkProduct.setSellPrice(sellPrice);
            sdkProduct.setCustomerPrice(customerPrice);
            sdkProduct.setIsCustomerDiscount(isCustomerDiscount);
            sdkProduct.setAttribute1(productAttribute1);
            sdkProduct.setAttribute2(productAttribute2);
            sdkProduct.setBarcode("");
            sdkProduct.setStock(BigDecimal.ZERO);
        }

        // Applied to found and rebuilt products alike: the sell price and dates saved with the
        // item override those of the product record.
        sdkProduct.setSellPrice(sellPrice);
        sdkProduct.setProductionDate(productionDate);
        sdkProduct.setShelfLife(shelfLife);

        Type listType = new TypeToken<List<SdkGuider>>() {
        }.getType();
        // A NULL guiders column yields a null list, since Gson returns null for null input.
        List<SdkGuider> sdkGuides = (List<SdkGuider>) JsonHelper.getGson().fromJson(guiders, listType);

        PromotionRuleDao promotionRuleDao = PromotionRuleDao.getInstance();
        SdkPromotionRule promotionRule = null;
        // Three outcomes: uid 0 leaves promotionRule null; a uid found in PromotionRuleDao gives
        // that rule; a uid not found gives a new SdkPromotionRule with uid 0 rather than null.
        if (promotionRuleUid != 0) {
            ArrayList<SdkPromotionRule> rules = promotionRuleDao.queryRules("uid=?", new String[]{promotionRuleUid + ""});
            if (rules.size() > 0) {
                promotionRule = rules.get(0);
            } else {
                promotionRule = new SdkPromotionRule(0);
            }
        }

        ticketItem = new SdkTicketItem(uid, currentTicket, sdkGuides, sdkProduct, promotionRule, name, buyPrice, sellPrice, customerPrice,
                quantity, discount, customerDiscount, totalAmount, totalProfit, isCustomerDiscount, productAttribute1, productAttribute2);

        ticketItem.setRemarks(remarks);

        Type productAttributeListType = new TypeToken<ArrayList<SdkProductAttribute>>() {
        }.getType();
        // toContentValues writes "[]" when an item has no attributes, so such a row parses to an
        // empty list and the loop below runs zero times.
        ArrayList<SdkProductAttribute> productAttributes = (ArrayList<SdkProductAttribute>) gson.fromJson(tags, productAttributeListType);
        for (SdkProductAttribute productAttribute : productAttributes) {
            // Attributes saved without an original value get one: from the matching ProductAttrDao
            // row, which also supplies packageUid, or, when no such row exists, from the
            // attribute's own current value.
            if (StringUtil.isEmpty(productAttribute.getOriginalAttributeValue())) {
                ArrayList<SdkProductAttribute> productAttributeInfos = ProductAttrDao.getInstance().query("uid=?", new String[]{productAttribute.getUid() + ""});
                if (ListUtils.isNotEmpty(productAttributeInfos)) {
                    SdkProductAttribute productAttributeInfo = productAttributeInfos.get(0);
                    productAttribute.setOriginalAttributeValue(productAttributeInfo.getOriginalAttributeValue());
                    productAttribute.setPackageUid(productAttributeInfo.getPackageUid());
                } else {
                    productAttribute.setOriginalAttributeValue(productAttribute.getAttributeValue());
                }
            }
        }

        ticketItem.setSdkProductAttributes(productAttributes);
        // hasRefund is stored as "1" or "0", and only 1 counts as refunded.
        ticketItem.setHasRefund(hasRefund == 1);

        // A NULL or empty column leaves the item's discount types as the constructor set them.
        if (discountTypes != null && !discountTypes.equals("")) {
            Type discountTypeListType = new TypeToken<List<String>>() {
            }.getType();
            List<String> ticketItemDiscountTypes = gson.fromJson(discountTypes, discountTypeListType);
            ticketItem.setDiscountTypes(ticketItemDiscountTypes);
        }
        Logger.debug("passProductCostStr = " + passProductCostStr);
        // passProductCost is only written when the item has one; a NULL column parses to null.
        SdkCustomerPassProductCost sdkCustomerPassProductCost = gson.fromJson(passProductCostStr, SdkCustomerPassProductCost.class);
        ticketItem.setSdkCustomerPassProductCost(sdkCustomerPassProductCost);
        ticketItem.setKitchenOrderItemUid(kitchenOrderItemUid);
        ticketItem.setTaxFee(taxFee);
        ticketItem.setServiceFee(serviceFee);
        ticketItem.setDisableMergeAndSplit(disableMergeAndSplit);
        if (!TextUtils.isEmpty(discountDetailsStr)) {
            Type type = new TypeToken<ArrayList<SdkDiscountDetail>>() {
            }.getType();
            ArrayList<SdkDiscountDetail> discountDetails = gson.fromJson(discountDetailsStr, type);
            ticketItem.setDiscountDetails(discountDetails);
        }
        ticketItem.setPromotionPassProductUid(promotionPassProductUid);
        ticketItem.setPackageUid(packageUid);

        // 销售导购员
        if (StringUtil.isNotEmpty(saleGuiderList)) {
            Type type = new TypeToken<ArrayList<SdkSaleGuider>>() {
            }.getType();
            List<SdkSaleGuider> sdkSaleGuiders = gson.fromJson(saleGuiderList, type);
            ticketItem.setSdkSaleGuiders(sdkSaleGuiders);
        }
        ticketItem.setProductionDate(productionDate);
        ticketItem.setShelfLife(shelfLife);

        // 营销信息
        if (!TextUtils.isEmpty(matchSceneMarketingRuleListStr)) {
            Type type = new TypeToken<ArrayList<MatchSceneMarketingRule>>() {
            }.getType();
            ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList = gson.fromJson(matchSceneMarketingRuleListStr, type);
            ticketItem.setMatchSceneMarketingRuleList(matchSceneMarketingRuleList);
        }

        ticketItem.setProductOrderItemId(productOrderItemId);

        // 周期购信息
        ticketItem.setSdkTicketCycleProduct(cycleProduct);

        // 商品SN码
        if (StringUtil.isNotEmpty(productSnsStr)) {
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            List<String> productSns = gson.fromJson(productSnsStr, type);
            ticketItem.setProductSns(productSns);
        }

        if (!TextUtils.isEmpty(productExtPriceStr)) {
            ticketItem.setProductExtPrice(gson.fromJson(productExtPriceStr, ProductExtPrice.class));
        }

        // 商品相关后续提醒列表
        int ticketItemNextConsumptionRemindersIndex = cursor.getColumnIndex("ticketItemNextConsumptionReminders");
        // Read whenever the column exists; a NULL value parses to a null list, and toContentValues
        // writes the text "null" for a null list, which also parses to null.
        if (ticketItemNextConsumptionRemindersIndex > -1) {
            String ticketItemNextConsumptionRemindersStr = cursor.getString(ticketItemNextConsumptionRemindersIndex);
            Type type = new TypeToken<List<SdkNextConsumptionReminder>>() {
            }.getType();
            List<SdkNextConsumptionReminder> ticketItemNextConsumptionReminders = gson.fromJson(ticketItemNextConsumptionRemindersStr, type);
            ticketItem.setTicketItemNextConsumptionReminders(ticketItemNextConsumptionReminders);
        }

        // 原始小票项 UID
        ticketItem.setOriginalTicketItemUid(originalTicketItemUid);

        ticketItem.setDepositQuantity(depositQuantity);

        // 批次信息
        if (batchCostsStr != null) {
            Type type = new TypeToken<ArrayList<ProductBatchCost>>() {
            }.getType();
            List<ProductBatchCost> batchCosts = gson.fromJson(batchCostsStr, type);
            ticketItem.setBatchCosts(batchCosts);
        }

        return ticketItem;
    }

    /**
     * Reads rows into SdkTicketAddItem objects, which hold plain values and uids such as
     * productUid and promotionRuleUid instead of the linked ticket, product and rule objects
     * readItem builds, so no other DAO is queried here. The positional reads follow the same
     * column order as readItem. Returns an empty list, never null, when nothing matches.
     */
    public synchronized List<SdkTicketAddItem> queryAddItems(String condition, String[] args) {
        List<SdkTicketAddItem> items = new LinkedList<SdkTicketAddItem>();

        Cursor cursor = database.query(tableName, null, condition, args, null, null, null);
        Logger.debug("searchAddDatas cursor = " + cursor);
        if (cursor != null) {
            Logger.debug("searchAddDatas cursor.count = " + cursor.getCount());
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                ProductManager.getInstance();
                while (!cursor.isAfterLast()) {
                    cursor.getLong(1);

                    String name = cursor.getString(2);
                    BigDecimal buyPrice = NumberUtils.parseDecimal(cursor.getString(3));
                    BigDecimal sellPrice = NumberUtils.parseDecimal(cursor.getString(4));
                    BigDecimal customerPrice = null;
                    if (!cursor.isNull(5)) {
                        customerPrice = NumberUtils.parseDecimal(cursor.getString(5));
                    }
                    BigDecimal quantity = NumberUtils.parseDecimal(cursor.getString(6));
                    BigDecimal discount = NumberUtils.parseDecimal(cursor.getString(7));

                    BigDecimal customerDiscount = null;
                    String customerDiscountStr = cursor.getString(8);
                    // Same empty-string convention for a missing customer discount as in readItem.
                    if (!customerDiscountStr.equals("")) {
                        customerDiscount = NumberUtils.parseDecimal(cursor.getString(8));
                    }

                    int isCustomerDiscount = cursor.getInt(9);
                    cursor.getString(10);

                    BigDecimal totalAmount = NumberUtils.parseDecimal(cursor.getString(11));
                    BigDecimal totalProfit = NumberUtils.parseDecimal(cursor.getString(12));
                    cursor.getLong(13);
                    long productUid = cursor.getLong(14);
                    long promotionRuleUid = cursor.getLong(16);
                    cursor.getLong(17);
                    String productAttribute1 = cursor.getString(18);
                    String productAttribute2 = cursor.getString(19);
                    String remarks = cursor.getString(20);
                    String tags = cursor.getString(21);
                    String discountTypes = cursor.getString(22);
                    String passProductCostStr = cursor.getString(23);
                    String guiders = cursor.getString(26);
                    //taxFee
                    NumberUtils.parseDecimal(cursor.getString(27));
                    //discountDetails
                    String discountDetailsStr = cursor.getString(29);
                    //promotionPassProductUid
                    long promotionPassProductUid = cursor.getLong(30);
                    //serviceFee
                    NumberUtils.parseDecimal(cursor.getString(31));
                    String packageUid = cursor.getString(32);
                    String saleGuiderList = cursor.getString(33);

                    int matchSceneMarketingRuleListIndex = cursor.getColumnIndex("matchSceneMarketingRuleList");
                    String matchSceneMarketingRuleListStr = matchSceneMarketingRuleListIndex > -1 ? cursor.getString(matchSceneMarketingRuleListIndex) : null;

                    // Only this reader uses the single-reminder column; both readers also take the
                    // list column ticketItemNextConsumptionReminders.
                    int ticketItemNextConsumptionReminderIndex = cursor.getColumnIndex("ticketItemNextConsumptionReminder");
                    SdkNextConsumptionReminder sdkTicketItemNextConsumptionReminder = null;
                    if (ticketItemNextConsumptionReminderIndex > -1) {
                        String reminderJson = cursor.getString(ticketItemNextConsumptionReminderIndex);
                        if (!TextUtils.isEmpty(reminderJson)) {
                            Type type = new TypeToken<SdkNextConsumptionReminder>() {
                            }.getType();
                            sdkTicketItemNextConsumptionReminder = gson.fromJson(reminderJson, type);
                        }
                    }

                    int productOrderItemIdIndex = cursor.getColumnIndex("productOrderItemId");
                    long productOrderItemId = productOrderItemIdIndex > -1 ? cursor.getLong(productOrderItemIdIndex) : 0;

                    int ticketCycleProductIndex = cursor.getColumnIndex("cycleProduct");
                    SdkTicketCycleProduct cycleProduct = null;
                    if (ticketCycleProductIndex > -1 && !cursor.isNull(ticketCycleProductIndex)) {
                        String cycleProductJsonStr = cursor.getString(ticketCycleProductIndex);
                        cycleProduct = gson.fromJson(cycleProductJsonStr, SdkTicketCycleProduct.class);
                    }

                    int productSnsIndex = cursor.getColumnIndex("productSns");
                    String productSnsStr = null;
                    if (productSnsIndex > -1) {
                        productSnsStr = cursor.getString(productSnsIndex);
                    }

                    // 批次信息
                    String batchCostsStr = null;
                    int batchCostsUidIndex = cursor.getColumnIndex("batchCosts");
                    if (batchCostsUidIndex > -1) {
                        batchCostsStr = cursor.getString(batchCostsUidIndex);
                    }

                    // Each stored SdkProductAttribute is reduced to group, name, value and its uid
                    // as productAttributeUid; the result is null when tags is null or empty and an
                    // empty list for "[]".
                    List<SdkTicketAddItemAttribute> ticketAddItemAttributes = null;
                    if (tags != null && !tags.equals("")) {
                        Type productAttributeListType = new TypeToken<List<SdkProductAttribute>>() {
                        }.getType();

                        List<SdkProductAttribute> productAttributes = gson.fromJson(tags, productAttributeListType);
                        ticketAddItemAttributes = new ArrayList<>();
                        for (SdkProductAttribute productAttribute : productAttributes) {
                            SdkTicketAddItemAttribute ticketAddItemAttribute = new SdkTicketAddItemAttribute();
                            ticketAddItemAttribute.setAttributeGroup(productAttribute.getAttributeGroup());
                            ticketAddItemAttribute.setAttributeName(productAttribute.getAttributeName());
                            ticketAddItemAttribute.setAttributeValue(productAttribute.getAttributeValue());
                            ticketAddItemAttribute.setProductAttributeUid(productAttribute.getUid());
                            ticketAddItemAttributes.add(ticketAddItemAttribute);
                        }
                    }

                    List<String> ticketAddItemDiscountTypes = null;
                    if (discountTypes != null && !discountTypes.equals("")) {
                        Type discountTypeListType = new TypeToken<List<String>>() {
                        }.getType();
                        ticketAddItemDiscountTypes = gson.fromJson(discountTypes, discountTypeListType);
                    }

                    SdkCustomerPassProductCost sdkCustomerPassProductCost = null;

                    // A pass-product cost whose useTime is 0 is treated as no cost, leaving the
                    // add item's value null.
                    if (passProductCostStr != null && !passProductCostStr.equals("")) {
                        sdkCustomerPassProductCost = gson.fromJson(passProductCostStr, SdkCustomerPassProductCost.class);
                        if (sdkCustomerPassProductCost != null && sdkCustomerPassProductCost.getUseTime() == 0) {
                            sdkCustomerPassProductCost = null;
                        }
                    }

                    Type listType = new TypeToken<List<SdkGuider>>() {
                    }.getType();
                    List<SdkGuider> sdkGuides = (List<SdkGuider>) JsonHelper.getGson().fromJson(guiders, listType);

                    // Guiders with uid 0 are dropped in place; stepping x back after a removal
                    // keeps the next element from being skipped. Example: uids [0, 0, 5] become
                    // [0, 5] with x back at 0, then [5], and the loop keeps 5.
                    if (ListUtils.isNotEmpty(sdkGuides)) {
                        for (int x = 0; x < sdkGuides.size(); x++) {
                            if (sdkGuides.get(x).getUid() == 0) {
                                sdkGuides.remove(x);
                                x--;
                            }
                        }
                    }

                    // Array of the remaining guider uids in list order, or null when none remain.
                    Long[] guiderUidList = null;
                    if (ListUtils.isNotEmpty(sdkGuides)) {
                        guiderUidList = new Long[sdkGuides.size()];
                        for (int x = 0; x < sdkGuides.size(); x++) {
                            guiderUidList[x] = sdkGuides.get(x).getUid();
                        }
                    }

                    SdkTicketAddItem ticketAddItem = new SdkTicketAddItem();

                    ticketAddItem.setBuyPrice(buyPrice);
                    ticketAddItem.setCustomerDiscount(customerDiscount);
                    ticketAddItem.setCustomerPrice(customerPrice);
                    ticketAddItem.setDiscount(discount);
                    ticketAddItem.setIsCustomerDiscount(isCustomerDiscount);
                    ticketAddItem.setName(name);
                    ticketAddItem.setProductAttribute1(productAttribute1);
                    ticketAddItem.setProductAttribute2(productAttribute2);

                    ticketAddItem.setProductUid(productUid);
                    ticketAddItem.setPromotionRuleUid(promotionRuleUid);
                    ticketAddItem.setQuantity(quantity);

                    ticketAddItem.setSdkcustomerPassProductCost(sdkCustomerPassProductCost);
                    ticketAddItem.setSellPrice(sellPrice);
                    ticketAddItem.setTicketItemAttributes(ticketAddItemAttributes);
                    ticketAddItem.setTotalAmount(totalAmount);
                    ticketAddItem.setTotalProfit(totalProfit);

                    ticketAddItem.setGuiderUidList(guiderUidList);
                    ticketAddItem.setPackageUid(packageUid);

                    // toContentValues writes the sale guider list with Gson, which gives the text
                    // "null" for a null list, so that text counts as absent too. Without saved
                    // sale guiders, they are derived from the filtered guiders by
                    // SaleGuiderConverter; with neither, none are set.
                    if (StringUtil.isNotEmpty(saleGuiderList) && !"null".equals(saleGuiderList)) {
                        Type type = new TypeToken<ArrayList<SdkSaleGuider>>() {
                        }.getType();
                        List<SdkSaleGuider> sdkSaleGuiders = gson.fromJson(saleGuiderList, type);
                        ticketAddItem.setSdkSaleGuiders(sdkSaleGuiders);
                    } else if (ListUtils.isNotEmpty(sdkGuides)) {
                        List<SdkSaleGuider> sdkSaleGuiders = SaleGuiderConverter.toSaleGuiders(sdkGuides);
                        ticketAddItem.setSdkSaleGuiders(sdkSaleGuiders);
                    }
                    if (!TextUtils.isEmpty(discountDetailsStr)) {
                        Type type = new TypeToken<ArrayList<SdkDiscountDetail>>() {
                        }.getType();
                        ArrayList<SdkDiscountDetail> discountDetails = gson.fromJson(discountDetailsStr, type);
                        ticketAddItem.setDiscountDetails(discountDetails);
                    }
                    ticketAddItem.setPromotionPassProductUid(promotionPassProductUid);
                    if (!TextUtils.isEmpty(matchSceneMarketingRuleListStr)) {
                        Type type = new TypeToken<ArrayList<MatchSceneMarketingRule>>() {
                        }.getType();
                        ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList = gson.fromJson(matchSceneMarketingRuleListStr, type);
                        ticketAddItem.setMatchSceneMarketingRuleList(matchSceneMarketingRuleList);
                    }
                    // A remark is wrapped in a TicketItemRemark only when non-empty; otherwise the
                    // add item's remark stays unset.
                    if (!TextUtils.isEmpty(remarks)) {
                        TicketItemRemark ticketItemRemark = new TicketItemRemark();
                        ticketItemRemark.setRemark(remarks);
                        ticketAddItem.setRemark(ticketItemRemark);
                    }
                    ticketAddItem.setTicketItemNextConsumptionReminder(sdkTicketItemNextConsumptionReminder);
                    ticketAddItem.setProductOrderItemId(productOrderItemId);
                    ticketAddItem.setSdkTicketCycleProduct(cycleProduct);
                    if (StringUtil.isNotEmpty(productSnsStr)) {
                        Type type = new TypeToken<ArrayList<String>>() {
                        }.getType();
                        List<String> productSns = gson.fromJson(productSnsStr, type);
                        ticketAddItem.setProductSns(productSns);
                    }

                    if (batchCostsStr != null) {
                        Type type = new TypeToken<ArrayList<ProductBatchCost>>() {
                        }.getType();
                        List<ProductBatchCost> batchCosts = gson.fromJson(batchCostsStr, type);
                        ticketAddItem.setBatchCosts(batchCosts);
                    }

                    // 商品相关后续提醒列表
                    int ticketItemNextConsumptionRemindersIndex = cursor.getColumnIndex("ticketItemNextConsumptionReminders");
                    if (ticketItemNextConsumptionRemindersIndex > -1) {
                        String ticketItemNextConsumptionRemindersStr = cursor.getString(ticketItemNextConsumptionRemindersIndex);
                        Type type = new TypeToken<List<SdkNextConsumptionReminder>>() {
                        }.getType();
                        List<SdkNextConsumptionReminder> ticketItemNextConsumptionReminders = gson.fromJson(ticketItemNextConsumptionRemindersStr, type);
                        ticketAddItem.setTicketItemNextConsumptionReminders(ticketItemNextConsumptionReminders);
                    }

                    items.add(ticketAddItem);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        Logger.debug("searchAddDatas getSdkTicketAddItems.size = " + items.size());
        return items;
    }


    /**
     * @param sdkTicketItem 退货的产品
     */
    public void updateRefundStatus(SdkTicketItem sdkTicketItem) {
        // The item must already have a row: its uid is checked through queryItems, which builds
        // full items, and nothing is written when no row matches.
        if (queryItems("uid=?", new String[]{sdkTicketItem.getUid() + ""}).size() == 0) {
            return;
        }

        ContentValues values = new ContentValues();
        // Stored as "1" or "0", the same form toContentValues uses, so readItem's test for 1 reads
        // it back.
        values.put("hasRefund", sdkTicketItem.isHasRefund() ? "1" : "0");
        database.update(tableName, values, "uid=?", new String[]{sdkTicketItem.getUid() + ""});
    }

    /**
     * Returns what remains of a sale ticket after its refunds, one item per productUid and
     * kitchenOrderItemUid group.
     */
    public synchronized List<SdkTicketItem> queryLastItemsByTicket(long ticketUid) {
        List<SdkTicketItem> items = new ArrayList<SdkTicketItem>();

        // Rows of the sale ticket are taken with quantity, totalAmount and totalProfit cast to
        // numbers, and rows of every ticket whose sellTicketUid is this ticket and whose refund is
        // 1 or 3 are taken with those three negated; grouping sums them into lastQty, lta and ltp.
        // Example: 3 sold for 30.00 and 1 refunded for 10.00 sum to lastQty 2 and lta 20.00.
        String sql = "SELECT *, cast(SUM(qty) AS TEXT) AS lastQty, cast(SUM(ta) AS TEXT) AS lta, cast(SUM(tp) AS TEXT) AS ltp FROM ("
                + "SELECT *,(cast(quantity AS DECIMAL)) AS qty,(cast(totalAmount AS DECIMAL)) AS ta,(cast(totalProfit AS DECIMAL)) AS tp FROM ticketitem WHERE ticketUid="
                + ticketUid
                + " UNION SELECT ticketitem.*,(-cast(quantity AS DECIMAL)) AS qty,(-cast(ticketitem.totalAmount AS DECIMAL)) AS ta,(-cast(ticketitem.totalProfit AS DECIMAL)) AS tp FROM ticketitem JOIN ticket ON ticketitem.ticketUid=ticket.uid WHERE (ticket.sellTicketUid="
                + ticketUid + " AND (ticket.refund=1 OR ticket.refund=3))" + ") GROUP BY productUid,kitchenOrderItemUid HAVING lastQty>0 ORDER BY id ASC";

        // For two app names the union is ordered by id descending before grouping and the outer
        // ORDER BY id ASC is dropped; the sums are computed the same way.
        if ("fuiou".equals(AppSettings.appName) || "landiERP".equals(AppSettings.appName)) {
            sql = "SELECT *, cast(SUM(qty) AS TEXT) AS lastQty, cast(SUM(ta) AS TEXT) AS lta, cast(SUM(tp) AS TEXT) AS ltp FROM ("
                    + "SELECT * FROM" + "(SELECT *,(cast(quantity AS DECIMAL)) AS qty,(cast(totalAmount AS DECIMAL)) AS ta,(cast(totalProfit AS DECIMAL)) AS tp FROM ticketitem WHERE ticketUid="
                    + ticketUid
                    + " UNION SELECT ticketitem.*,(-cast(quantity AS DECIMAL)) AS qty,(-cast(ticketitem.totalAmount AS DECIMAL)) AS ta,(-cast(ticketitem.totalProfit AS DECIMAL)) AS tp FROM ticketitem JOIN ticket ON ticketitem.ticketUid=ticket.uid WHERE (ticket.sellTicketUid="
                    + ticketUid + " AND (ticket.refund=1 OR ticket.refund=3))) ORDER BY id desc) GROUP BY productUid,kitchenOrderItemUid HAVING lastQty>0";
        }


        Cursor cursor = database.rawQuery(sql, null);
        // Writes every row to System.out; reading then starts afresh with moveToFirst below.
        DatabaseUtils.dumpCursor(cursor);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // readItem works on this wider result because the summed columns follow the
                    // ticketitem columns.
                    SdkTicketItem ticketItem = readItem(cursor);

                    BigDecimal netQuantity = NumberUtils.parseDecimal(cursor.getString(cursor.getColumnIndex("lastQty")));
                    BigDecimal netTotalAmount = NumberUtils.parseDecimal(cursor.getString(cursor.getColumnIndex("lta")));
                    BigDecimal netTotalProfit = NumberUtils.parseDecimal(cursor.getString(cursor.getColumnIndex("ltp")));

                    // The row's own totalAmount is kept as oldTotalAmount before quantity, amount
                    // and profit are replaced by the net sums; in the example above the item ends
                    // with quantity 2 and total 20.00.
                    ticketItem.setOldTotalAmount(ticketItem.getTotalAmount());
                    ticketItem.setQuantity(netQuantity);
                    ticketItem.setTotalAmount(netTotalAmount);
                    ticketItem.setTotalProfit(netTotalProfit);

                    items.add(ticketItem);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return items;
    }


    /**
     * Maps an item to column values for insert. getSdkTicket() and getSdkProduct() are
     * dereferenced, so both must be non-null. ticketDiscount is written in place of the item's own
     * discount, which lets insertItems substitute the default. Optional JSON columns are skipped
     * when empty, so they stay NULL or keep their DEFAULT and the readers' null checks apply.
     */
    public ContentValues toContentValues(SdkTicketItem ticketItem, BigDecimal ticketDiscount) {
        ContentValues values = new ContentValues();

        // userId is always written as 0.
        values.put("userId", 0);
        values.put("name", ticketItem.getName());
        values.put("buyPrice", NumberUtils.toAmountString(ticketItem.getBuyPrice()));
        values.put("sellPrice", NumberUtils.toAmountString(ticketItem.getSellPrice()));
        // Skipped when null so the column stays NULL, which both readers test with isNull(5).
        if (ticketItem.getCustomerPrice() != null) {
            values.put("customerPrice", NumberUtils.toAmountString(ticketItem.getCustomerPrice()));
        }
        values.put("quantity", NumberUtils.toAmountString(ticketItem.getQuantity()));
        values.put("discount", NumberUtils.toAmountString(ticketDiscount));
        // no customer discount is stored as "", as the readers take it
        values.put("customerDiscount", ticketItem.getCustomerDiscount() == null ? "" : NumberUtils.toAmountString(ticketItem.getCustomerDiscount()));
        values.put("isCustomerDiscount", ticketItem.getIsCustomerDiscount());
        values.put("datetime", ticketItem.getSdkTicket().getDatetime());
        values.put("totalAmount", NumberUtils.toAmountString(ticketItem.getTotalAmount()));
        values.put("totalProfit", NumberUtils.toAmountString(ticketItem.getTotalProfit()));
        values.put("ticketUid", ticketItem.getSdkTicket().getUid());
        values.put("productUid", ticketItem.getSdkProduct().getUid());
        if (ticketItem.getSdkPromotionRule() != null) {
            values.put("promotionRuleUid", ticketItem.getSdkPromotionRule().getUid());
        } else {
            values.put("promotionRuleUid", 0);
        }

        values.put("uid", ticketItem.getUid());
        values.put("productAttribute1", ticketItem.getProductAttribute1());
        values.put("productAttribute2", ticketItem.getProductAttribute2());

        values.put("remarks", ticketItem.getRemarks());

        List<SdkProductAttribute> sdkProductAttributes = ticketItem.getSdkProductAttributes();
        // "[]" rather than NULL for no attributes, since readItem loops over the parsed list
        // directly.
        String tags = "[]";
        if (sdkProductAttributes != null) {
            tags = gson.toJson(sdkProductAttributes);
        }
        values.put("tags", tags);

        values.put("discountTypes", gson.toJson(ticketItem.getDiscountTypes()));

        if (ticketItem.getSdkCustomerPassProductCost() != null) {
            values.put("passProductCost", gson.toJson(ticketItem.getSdkCustomerPassProductCost()));
        }

        values.put("hasRefund", ticketItem.isHasRefund() ? "1" : "0");
        values.put("kitchenOrderItemUid", ticketItem.getKitchenOrderItemUid());
        values.put("guiders", JsonHelper.getGson().toJson(ticketItem.getSdkGuiders()));
        // Tax and service fees use toPreciseString while amounts use toAmountString; both columns
        // are DECIMAL(10,5).
        values.put("taxFee", NumberUtils.toPreciseString(ticketItem.getTaxFee()));
        values.put("serviceFee", NumberUtils.toPreciseString(ticketItem.getServiceFee()));
        values.put("disableMergeAndSplit", ticketItem.getDisableMergeAndSplit());
        values.put("discountDetails", gson.toJson(ticketItem.getDiscountDetails()));
        values.put("promotionPassProductUid", ticketItem.getPromotionPassProductUid());
        values.put("packageUid", ticketItem.getPackageUid());
        values.put("saleGuiderList", gson.toJson(ticketItem.getSdkSaleGuiders()));
        values.put("productionDate", ticketItem.getProductionDate());
        values.put("shelfLife", ticketItem.getShelfLife());
        //营销信息
        ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList = ticketItem.getMatchSceneMarketingRuleList();
        // Only non-empty rule lists are written; an empty or null list leaves the column NULL, so
        // it reads back as no rules.
        if (ListUtils.isNotEmpty(matchSceneMarketingRuleList)) {
            values.put("matchSceneMarketingRuleList", gson.toJson(matchSceneMarketingRuleList));
        }

        SdkNextConsumptionReminder sdkTicketItemNextConsumptionReminder = ticketItem.getTicketItemNextConsumptionReminder();
        if (sdkTicketItemNextConsumptionReminder != null) {
            values.put("ticketItemNextConsumptionReminder", gson.toJson(sdkTicketItemNextConsumptionReminder));
        }

        values.put("productOrderItemId", ticketItem.getProductOrderItemId());

        //周期购
        SdkTicketCycleProduct sdkTicketCycleProduct = ticketItem.getSdkTicketCycleProduct();
        if (sdkTicketCycleProduct != null) {
            values.put("cycleProduct", gson.toJson(sdkTicketCycleProduct));
        }

        if (ListUtils.isNotEmpty(ticketItem.getProductSns())) {
            values.put("productSns", gson.toJson(ticketItem.getProductSns()));
        }

        if (ticketItem.getProductExtPrice() != null) {
            values.put("productExtPrice", gson.toJson(ticketItem.getProductExtPrice()));
        }

        values.put("originalTicketItemUid", ticketItem.getOriginalTicketItemUid());
        values.put("depositQuantity", NumberUtils.toAmountString(ticketItem.getDepositQuantity()));
        if (ListUtils.isNotEmpty(ticketItem.getBatchCosts())) {
            values.put("batchCosts", gson.toJson(ticketItem.getBatchCosts()));
        }
        // Written with Gson even when null, giving the text "null", which both readers parse back
        // to null.
        values.put("ticketItemNextConsumptionReminders", gson.toJson(ticketItem.getTicketItemNextConsumptionReminders()));

        return values;
    }

    /**
     * Updates only depositQuantity, matched by uid, inside one transaction: endTransaction in
     * finally commits only when setTransactionSuccessful was reached, so an exception from any
     * update rolls all of them back. A uid with no row updates 0 rows, and that count is only
     * logged.
     */
    public void updateDepositQuantities(List<SdkTicketItem> ticketItems) {
        try {
            database.beginTransaction();
            for (SdkTicketItem item : ticketItems) {
                ContentValues cv = new ContentValues();
                cv.put("depositQuantity", NumberUtils.toAmountString(item.getDepositQuantity()));
                int row = database.update("ticketitem", cv, "uid=?", new String[]{item.getUid() + ""});
                Logger.logWithTag("chlll", "row ===", row);
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 获取指定小票中对应商品的单价
     */
    public BigDecimal getUnitPriceBySn(String ticketCode, long productUid) {
        // Takes one row (limit 1) of the ticket with this sn that has the product and returns
        // totalAmount divided by quantity, rounded to 2 places with HALF_EVEN. Example: 10.00 over
        // 3 gives 3.33, and 0.25 over 2 gives 0.12 since the tie goes to the even digit. Returns
        // null when no row matches; a quantity of 0 makes divide throw ArithmeticException.
        BigDecimal unitPrice = null;
        Cursor cursor = database.query("ticketitem ti left join ticket t on ti.ticketUid=t.uid",
                new String[]{"ti.quantity, ti.totalAmount"}, "t.sn=? and ti.productUid=?",
                new String[]{ticketCode + "", productUid + ""}, null, null, null, "1");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                BigDecimal quantity = NumberUtils.parseDecimal(cursor.getString(0));
                BigDecimal totalAmount = NumberUtils.parseDecimal(cursor.getString(1));
                unitPrice = totalAmount.divide(quantity, 2, RoundingMode.HALF_EVEN);
            }
            cursor.close();
        }
        return unitPrice;
    }

    // ---- names other callers use for the methods above ----

    public List<SdkTicketItem> queryList(String condition, String[] args) {
        // Delegates directly, so results and the clearing of currentTicket are those of
        // queryItems.
        return queryItems(condition, args);
    }

    public List<SdkTicketItem> query(String condition, String[] args) {
        // Same delegation as queryList, with identical results.
        return queryItems(condition, args);
    }
}
