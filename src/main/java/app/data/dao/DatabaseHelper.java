/*
 * Keeps one process-wide handle to an encrypted-capable WCDB database and wraps schema work around
 * it: opening and migrating the file, creating every table, dropping them, adding columns, and
 * reading the version. initDatabase must run first, because it stores the Context that getDatabase
 * later needs to reopen the file. Entity classes registered with registerEntity drive three later
 * steps: backupRegisteredTables saves their tables, syncRegisteredEntities hands the list to the
 * sync call, and applySyncedEntities reloads the matching in-memory values in RamState.
 * cleanupRegisteredBackups then either restores or discards the saved copies. Registered listeners
 * can be told when a table's rows were rewritten.
 */
package app.data.dao;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cn.valririo.www.app.AppSettings;
import app.log.Logger;
import cn.valririo.www.http.FirstApiSync;
import app.util.ListUtils;
import cn.garravan.valririo.sync.configuration.MappingCollection;
import cn.garravan.valririo.sync.configuration.SyncConfigurationContainer;
import cn.garravan.valririo.sync.entity.Entity;
import cn.garravan.valririo.sync.entity.SyncCustomPayMethod;
import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeAmount;
import cn.garravan.valririo.sync.entity.SyncCustomerPointRule;
import cn.garravan.valririo.sync.entity.SyncLabelPrintingTemplate;
import cn.garravan.valririo.sync.entity.SyncPassProduct;
import cn.garravan.valririo.sync.entity.SyncPayMethodSwitch;
import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.garravan.valririo.sync.entity.SyncPromotionCoupon;
import cn.garravan.valririo.sync.entity.SyncRestaurantArea;
import cn.garravan.valririo.sync.entity.SyncRestaurantTable;
import cn.garravan.valririo.sync.entity.SyncUserFixedPayMethod;
import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.garravan.valririo.sync.entity.SyncUserTicketTag;
import cn.garravan.valririo.sync.entity.SyncUserTicketTagGroup;
import cn.garravan.valririo.sync.mapping.Mapping;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import app.checkout.promotion.SaleStatistics;
import cn.valririo.www.database.ProductAttributeMappingDao;
import cn.valririo.www.database.ProductAttributeClothingDao;
import cn.valririo.www.database.SyncRecordDao;
import cn.valririo.www.database.ApiConfigDao;
import cn.valririo.www.database.AppointmentDao;
import cn.valririo.www.database.AutoUpgradeRuleDao;
import cn.valririo.www.database.BroadcastVoiceDao;
import cn.valririo.www.database.CategoryDao;
import cn.valririo.www.database.CategoryOptionDao;
import cn.valririo.www.database.CategoryPointRuleDao;
import cn.valririo.www.database.FlowRequestDao;
import cn.valririo.www.database.FlowRequestItemDao;
import cn.valririo.www.database.PetTypeDao;
import cn.valririo.www.database.PointExchangeRuleDao;
import cn.valririo.www.database.PrepaidCardCostDao;
import cn.valririo.www.database.PrepaidCardRuleDao;
import cn.valririo.www.database.PrinterImageDao;
import cn.valririo.www.database.PrinterJobDao;
import cn.valririo.www.database.ProductAttrDao;
import cn.valririo.www.database.ProductAttributePackageDao;
import cn.valririo.www.database.ProductBatchDao;
import cn.valririo.www.database.ProductBrandDao;
import cn.valririo.www.database.ProductCheckDao;
import cn.valririo.www.database.ProductCommonAttributeDao;
import cn.valririo.www.database.ProductCustomerPriceDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.database.ProductOptionDao;
import cn.valririo.www.database.ProductOrderRefundRequestDao;
import cn.valririo.www.database.ProductPriceDao;
import cn.valririo.www.database.ProductQuickAddDao;
import cn.valririo.www.database.ProductReminderDao;
import cn.valririo.www.database.ProductSpecificationAttributeDao;
import cn.valririo.www.database.ProductSpecificationDao;
import cn.valririo.www.database.ProductSpuImageDao;
import cn.valririo.www.database.ProductSupplierRangeDao;
import cn.valririo.www.database.ProductTagDao;
import cn.valririo.www.database.ProductTagExtDao;
import cn.valririo.www.database.ProductTagGroupDao;
import cn.valririo.www.database.ProductTagMappingDao;
import cn.valririo.www.database.ProductUnitDao;
import cn.valririo.www.database.ProductUnitExchangeDao;
import cn.valririo.www.database.SystemBroadcastDao;
import cn.valririo.www.database.TicketItemDao;

import com.tencent.wcdb.DatabaseUtils;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Static-only holder; all state lives in static fields shared by every caller in the process, and
 * the synchronized methods lock on the class object.
 */
public class DatabaseHelper {

    /**
     * Set by initDatabase and read by getDatabase to find the database path, so getDatabase fails
     * with a NullPointerException if it must reopen the file before initDatabase has run.
     */
    private static Context context;
    /**
     * The open handle, or null before initDatabase or after closeDatabase. Several methods use
     * this field directly instead of getDatabase(), so they need the database to be open already.
     */
    private static SQLiteDatabase database;

    public static long lastSyncTime;
    /**
     * Entity classes whose tables take part in backup, sync, restore and reload; registerEntity
     * keeps it free of duplicates.
     */
    public static List<Class<? extends Entity>> registeredEntities = new ArrayList<>(4);

    /**
     * Returns true only when the ALTER TABLE ran. It returns false when the table is missing, the
     * column already exists, or the statement throws. defaultValue is pasted into the SQL as is,
     * so ("ticket", "remark", "TEXT", "NULL") builds "ALTER TABLE ticket ADD COLUMN remark TEXT
     * DEFAULT NULL", and a text default must carry its own SQL quotes.
     */
    public static final boolean addColumnIfMissing(
            String tableName,
            String columnName,
            String type,
            String defaultValue) {
        // Checked outside the try, so a closed or null database gives false here before hasColumn
        // is reached.
        if (!tableExists(tableName))
            return false;

        try {
            if (!hasColumn(tableName, columnName)) {
                String sql = "ALTER TABLE " + tableName
                        + " ADD COLUMN " + columnName + " " + type
                        + " DEFAULT " + defaultValue;
                database.execSQL(sql);
                return true;
            }
        } catch (Exception exception) {
            // The failure is only printed; the caller sees false, the same as for a column that
            // was already present.
            exception.printStackTrace();
        }

        return false;
    }

    /**
     * A class already in the list is not added again, so repeated registration does not cause
     * repeated backup or reload work.
     */
    public static void registerEntity(Class<? extends Entity> entityClass) {
        if (!registeredEntities.contains(entityClass))
            registeredEntities.add(entityClass);
    }

    /**
     * Saves the table's rows as tableName_backup and leaves an empty table with the same schema
     * under the original name. For "product", the rows end up in "product_backup" and a fresh
     * "product" is created from its own CREATE statement. If the table does not exist, only a
     * stale backup is dropped.
     */
    public static final void recreateTableWithBackup(String tableName) {
        // Removes a backup left over from an earlier run, so the rename below does not collide
        // with an existing name.
        getDatabase().execSQL("DROP TABLE IF EXISTS " + tableName + "_backup");
        if (tableExists(tableName)) {
            // Must be read before the rename. After ALTER TABLE RENAME, sqlite_master lists the
            // table under the backup name, and this lookup by the original name would return null.
            String createSql = getTableCreateSql(tableName);
            getDatabase().execSQL("ALTER TABLE " + tableName + " RENAME TO " + tableName + "_backup");
            getDatabase().execSQL(createSql);
        }
    }

    /**
     * Runs recreateTableWithBackup for the first mapped table of each registered entity. Entities
     * with no mapping under their simple class name are skipped.
     */
    public static void backupRegisteredTables() {
        MappingCollection mappingCollection = SyncConfigurationContainer.getInstance().getMappingCollection();
        // Iterates over a copy, so entities registered while the loop runs are not visited and
        // cannot disturb the iteration.
        List<Class<? extends Entity>> entityClasses = new ArrayList<>(registeredEntities.size());
        entityClasses.addAll(registeredEntities);
        for (Class<? extends Entity> entityClass : entityClasses) {
            List<Mapping> mappings = mappingCollection.get(entityClass.getSimpleName());
            if (ListUtils.isNotEmpty(mappings)) {
                // Only the first mapping's table is backed up; any further mappings for the same
                // entity are left alone.
                recreateTableWithBackup(mappings.get(0).getTableName());
            }
        }
    }

    /**
     * Like recreateTableWithBackup, but no new table is created, so afterwards only
     * tableName_backup exists until something creates tableName again.
     */
    public static final void renameTableToBackup(String tableName) {
        getDatabase().execSQL("DROP TABLE IF EXISTS " + tableName + "_backup");
        if (tableExists(tableName)) {
            getDatabase().execSQL("ALTER TABLE " + tableName + " RENAME TO " + tableName + "_backup");
        }
    }

    /**
     * The existence check makes a missing backup a no-op, with no DROP statement issued.
     */
    public static final void dropBackupTable(String tableName) {
        if (tableExists(tableName + "_backup")) {
            getDatabase().execSQL("DROP TABLE IF EXISTS " + tableName + "_backup");
        }
    }

    /**
     * @param restore 是否先恢复再删除 true执行恢复操作 false直接删除
     */
    public static void cleanupRegisteredBackups(boolean restore) {
        // Walks the same snapshot of registered entities and first-mapping table names as
        // backupRegisteredTables, so it undoes exactly the backups that method made.
        MappingCollection mappingCollection = SyncConfigurationContainer.getInstance().getMappingCollection();
        List<Class<? extends Entity>> entityClasses = new ArrayList<>(registeredEntities.size());
        entityClasses.addAll(registeredEntities);
        for (Class<? extends Entity> entityClass : entityClasses) {
            List<Mapping> mappings = mappingCollection.get(entityClass.getSimpleName());
            if (ListUtils.isNotEmpty(mappings)) {
                // With restore true, restoreFromBackup renames the backup onto the live name, so
                // the dropBackupTable call after it finds nothing left to drop. With restore
                // false, the live table is kept and only the backup is removed.
                if (restore)
                    restoreFromBackup(mappings.get(0).getTableName());
                dropBackupTable(mappings.get(0).getTableName());
            }
        }
    }

    /**
     * Clears sales data only when countUnsentTickets reports exactly zero. A positive count, or -1
     * from a failed query, leaves all four tables untouched. For example, 2 unsent tickets means
     * nothing is deleted.
     */
    public static synchronized void clearTicketData() {


        long unsentTicketNum = countUnsentTickets();

        if (unsentTicketNum == 0) {
            // Uses the field directly, so the database must already be open; the four deletes run
            // as separate statements with no enclosing transaction.
            database.delete("ticket", null, null);
            database.delete("ticketitem", null, null);
            database.delete("shoppingcardusage", null, null);
            database.delete("saleProductHistory", null, null);

        }
    }

    /**
     * Setting the field back to null lets getDatabase reopen the file on its next call, and lets
     * tableExists report false meanwhile.
     */
    public static synchronized void closeDatabase() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * 将老的数据库(非加密)转换为加密数据库
     *
     * @param database 需要转换的数据库
     */
    public static void migratePlainDatabase(SQLiteDatabase database) {
        // The plain-text file has a different name from the encrypted "ValririoNew.db" that
        // initDatabase opens, so both files can exist side by side during the move.
        File oldDbFile = ManagerApp.getInstance().getDatabasePath("Valririo.db");
        if (oldDbFile.exists()) {
            Log.i("EncryptedDBHelper", "Migrating plain-text database to encrypted one.");

            // sqlEscapeString quotes the path as an SQL string literal, so a path containing
            // quotes still forms a valid ATTACH statement.
            String attachSql = String.format("ATTACH DATABASE %s AS old KEY '';",
                    DatabaseUtils.sqlEscapeString(oldDbFile.getPath()));

            database.execSQL(attachSql);
            database.beginTransaction();
            // sqlcipher_export copies the schema and data of the attached "old" database into
            // "main", the database that was passed in; the export runs inside a transaction on
            // that database.
            DatabaseUtils.stringForQuery(database, "SELECT sqlcipher_export('main', 'old');", null);
            database.setTransactionSuccessful();
            database.endTransaction();
            // The old file is detached before it is deleted, so the connection no longer holds it
            // open.
            database.execSQL("DETACH DATABASE old;");
            // dispose of old database file
            oldDbFile.delete();
        } else
            Log.i("EncryptedDBHelper", "Creating new encrypted database.");
    }

    /**
     * Calls createTable, or refresh for a few cache-style objects, on each table owner in a fixed
     * order. The first block depends on AppSettings.sendToKitchen. Tables added here should also
     * be listed in dropAllTables if they are meant to be wiped.
     */
    private static void initManagers() {
        if (AppSettings.sendToKitchen) {
            ProductGroupDao.getInstance().createTable();
            ProductSpecDao.getInstance().createTable();
            ProductSetDao.getInstance().createTable();
            StockDao.getInstance().createTable();
            SyncStateDao.getInstance().createTable();
            ProductAttrDao.getInstance().createTable();
        }

        CustomerCache.getInstance().refresh();
        ProductDao.getInstance().createTable();
        SupplierDao.getInstance().createTable();
        ShiftDao.getInstance().createTable();
        OperateLogTable.getInstance().createTable();
        HandoverDao.getInstance().createTable();
        ReceiptDao.getInstance().createTable();
        TicketRepository.getInstance().createTable();
        SyncLogDb.getInstance().createTable();
        TicketExtDao.getInstance().createTable();
        CheckHistoryDao.getInstance().createTable();
        ProductTagDao.getInstance().createTable();
        ProductColorSizeDao.getInstance().createTable();
        ProductPriceDao.getInstance().createTable();
        HangOrderDao.getInstance().createTable();
        HangOrderItemDao.getInstance().createTable();
        FlowRequestDao.getInstance().createTable();
        FlowRequestItemDao.getInstance().createTable();
        PromotionComboGroupDao.getInstance().createTable();
        PromotionComboDao.getInstance().createTable();
        PromotionRuleDao.getInstance().createTable();
        PromotionGiftDao.getInstance().createTable();
        PromotionCouponDao.getInstance().createTable();
        CustomerCategoryDao.getInstance().createTable();
        CustomerTagDao.getInstance().createTable();
        CashierDao.getInstance().createTable();
        HangDataStore.getInstance().createTable();
        ProductImageDao.getInstance().createTable();
        CategoryDao.getInstance().createTable();
        cn.valririo.www.database.CateDao.getInstance().createTable();
        TicketItemDao.getInstance().createTable();
        RestaurantAreaDao.getInstance().createTable();
        RestaurantTableDao.getInstance().createTable();
        DiscountDao.getInstance().createTable();
        CashierAuthDao.getInstance().createTable();
        ProductCheckDao.getInstance().createTable();
        ProductCkDao.getInstance().createTable();
        PromotionProductDiscountDao.getInstance().createTable();
        PromotionSecondProductHalfPriceDao.getInstance().createTable();
        PromotionProductRedemptionDao.getInstance().createTable();
        PromotionSecondProductHalfPriceGroupDao.getInstance().createTable();
        PromotionCashBackDao.getInstance().createTable();
        AuthDao.getInstance().createTable();
        GuiderDao.getInstance().createTable();
        CheckHistoryDao.getInstance().createTable();
        SocketOrderDao.getInstance().createTable();
        PassProductRuleDao.getInstance().createTable();
        SaleStatisticsDao.getInstance().createTable();
        SocketOrderItemDao.getInstance().createTable();
        CategoryOptionDao.getInstance().createTable();
        CreateCouponDao.getInstance().createTable();
        ProductAttributeMappingDao.getInstance().createTable();
        CaseProductItemDao.getInstance().createTable();
        CurrentPriceDao.getInstance().createTable();
        UserOptionDao.getInstance().createTable();
        PaymentDao.getInstance().createTable();
        PaymentSwitchDao.getInstance().createTable();
        PassProductRuleDao.getInstance().createTable();
        ProductAttributePackageDao.getInstance().createTable();
        CustomerPointRuleDao.getInstance().createTable();
        PointExchangeProductTable.getInstance().createTable();
        ProductOptionDao.getInstance().createTable();
        ProductQuickAddDao.getInstance().createTable();
        CustomPayMethodDao.getInstance().createTable();
        CustomerPassProductDao.getInstance().createTable();
        CustomerPassProductItemDao.getInstance().createTable();
        PrinterJobDao.getInstance().createTable();
        PromotionOptionPackageDao.getInstance().createTable();
        SaleProductHistoryDao.getInstance().createTable();
        UserPrinterDao.getInstance().createTable();
        ProductUnitDao.getInstance().createTable();
        ProductUnitExchangeDao.getInstance().createTable();
        ClearCheckDao.getInstance().createTable();
        ChargeRuleDao.getInstance().createTable();
        ShoppingCardBasisDao.getInstance().createTable();
        ShoppingCardRuleDao.getInstance().createTable();
        ShoppingCardCostDao.getInstance().createTable();
        DiscardReasonDao.getInstance().createTable();
        UserConfigDao.getInstance().createTable();
        CustomerTagGroupTable.getInstance().createTable();
        SecondScreenAdDao.getInstance().createTable();
        MessageStatusDao.getInstance().createTable();
        PromotionRedemptionGroupDb.getInstance().createTable();
        IboxPayConfigDao.getInstance().createTable();
        PaymentConfigDao.getInstance().createTable();
        PrinterImageDao.getInstance().createTable();
        RecommendationRuleDao.getInstance().createTable();
        RecommendationProductDao.getInstance().createTable();
        OperateLogTable.getInstance().createTable();
        RecommendationCriteriaDao.getInstance().createTable();
        ProductTagMappingDao.getInstance().createTable();
        PromotionProductSelectionRuleDao.getInstance().createTable();
        PromotionProductSelectionRuleItemDao.getInstance().createTable();
        CategoryPointRuleDao.getInstance().createTable();
        PromotionProductRedemptionNewDao.getInstance().createTable();
        ProductCommonAttributeDao.getInstance().createTable();
        ProductCustomerPriceDao.getInstance().createTable();
        TakeoutOrderDao.getInstance().createTable();
        CashDrawerDao.getInstance().createTable();
        CashierExtDao.getInstance().createTable();
        ProductTagExtDao.getInstance().createTable();
        CategoryCheckCounter.getInstance().refresh();
        ChargeRuleGiftItemDao.getInstance().createTable();
        CaseProductItemForRetailTable.getInstance().createTable();
        ChargeRuleGiftItemDao.getInstance().createTable();
        CaseProductItemForOfflineDao.getInstance().createTable();
        UserTicketTagDao.getInstance().createTable();
        UserTicketTagGroupDao.getInstance().createTable();
        UsbInfoDao.getInstance().createTable();
        CashIncomeExpenseStyleDao.getInstance().createTable();
        CashIncomeExpenseRecordDao.getInstance().createTable();
        UserFixedPayMethodDao.getInstance().createTable();
        HangOrderItemRecordDao.getInstance().createTable();
        cn.valririo.www.database.HangReceiptDao.getInstance().createTable();
        cn.valririo.www.database.LabelCollectManager.getInstance().createTable();
        cn.valririo.www.database.TableForCashierDao.getInstance().createTable();
        cn.valririo.www.database.SyncDao.getInstance().createTable();
        HangOrderItemAttributeDao.getInstance().createTable();
        OperateDtoDao.getInstance().createTable();
        PetTypeDao.getInstance().createTable();
        TempProductDao.getInstance().createTable();
        PassProductPromotionDao.getInstance().createTable();
        LabelPrintTemplateDb.getInstance().createTable();
        ApiConfigDao.getInstance().createTable();
        SyncRecordDao.getInstance().createTable();
        PrepaidCardRuleDao.getInstance().createTable();
        PrepaidCardCostDao.getInstance().createTable();
        CustomerCategoryFestivalPointRuleDao.getInstance().createTable();
        CustomerCategoryPointRuleDao.getInstance().createTable();
        PointExchangeAmountTable.getInstance().createTable();
        CustomerManagementDb.getInstance().createTable();
        PromotionGradientDiscountDao.getInstance().createTable();
        PromotionGradientDiscountItemDao.getInstance().createTable();
        PromotionRuleCustomerCategoryTable.getInstance().createTable();
        NutrientDao.getInstance().createTable();
        ProductNutrientDao.getInstance().createTable();
        ProductColorSizeGroupDao.getInstance().createTable();
        ProductColorSizeBaseDao.getInstance().createTable();
        TempSummaryStockTakingAdjustDao.getInstance().createTable();
        AppointmentDao.getInstance().createTable();
        SystemBroadcastDao.getInstance().createTable();
        SelfServiceOrderTable.getInstance().createTable();
        SelfServiceOrderItemDao.getInstance().createTable();
        SelfServiceOrderItemAttributeDao.getInstance().createTable();
        LogisticsOrderDistributionInfoDao.getInstance().createTable();
        OrderPayInfosDao.getInstance().createTable();
        UserLabelPrinterDao.getInstance().createTable();
        UserCustomerAttributeDao.getInstance().createTable();
        UserOptionExtDao.getInstance().createTable();
        SceneMarketingRuleDao.getInstance().createTable();
        SceneMarketingRuleCustomerCategoryDb.getInstance().createTable();
        SceneMarketingRewardRuleDao.getInstance().createTable();
        SceneMarketingProductSelectionRuleItemDao.getInstance().createTable();
        ProducerDao.getInstance().createTable();
        // Read before PackageLabelModeDb creates its table, because that call makes the table
        // exist, and a check made afterwards could no longer tell a new table from an old one.
        boolean packageLabelModeExists = tableExists("packageLabelMode");
        PackageLabelModeDb.getInstance().createTable();
        PackageLabelTextDao.getInstance().createTable();
        // 表是新建的，写入默认数据
        if (!packageLabelModeExists) {
            PackageLabelModeDb.getInstance().initDefaultData();
        }
        ServiceProjectTypeDao.getInstance().createTable();
        ProductBrandDao.getInstance().createTable();
        ProductOrderRefundRequestDao.getInstance().createTable();
        SelfServiceSettingDao.getInstance().createTable();
        ProductReminderDao.getInstance().createTable();
        GiftPackageDao.getInstance().createTable();
        GiftPackageItemDao.getInstance().createTable();
        QueueNumberRecordDao.getInstance().createTable();
        PickNumberSettingDao.getInstance().createTable();
        QueueNumberTypeSettingTable.getInstance().createTable();
        QueueNumberSettingDao.getInstance().createTable();
        BroadcastVoiceDao.getInstance().createTable();
        QueueNumberTypeSettingRelateProductDao.getInstance().createTable();
        TableAiCalculateRodsDao.getInstance().createTable();
        EmployeeRoleCashAuthDao.getInstance().createTable();
        ProductExtBarcodeDao.getInstance().createTable();
        WholesaleShoppingCartDb.getInstance().createTable();
        NeedAllocationOrderDao.getInstance().createTable();
        NeedAllocationOrderItemTable.getInstance().createTable();
        NotificationTable.getInstance().createTable();
        AdjustProductPriceDao.getInstance().createTable();
        CustomerGroupCateExtDb.getInstance().createTable();
        CouponRecords.getInstance().createTable();
        CustomerPointExchangeRuleDao.getInstance().createTable();
        CustomerPointExchangeRuleItemDao.getInstance().createTable();
        PointExchangeRuleDao.getInstance().createTable();
        EshopRemindDao.getInstance().createTable();
        StoreCommitmentDao.getInstance().createTable();
        StoreInfoDao.getInstance().createTable();
        WholesaleTemplateDao.getInstance().createTable();
        WholesaleTemplateInfoDao.getInstance().createTable();
        ProductSpecificationDao.getInstance().createTable();
        ProductSpecificationAttributeDao.getInstance().createTable();
        ProductBatchDao.getInstance().createTable();
        StockTakingProductBatchItemDao.getInstance().createTable();
        StockTakingPlanProductBatchAdjustStockItemDao.getInstance().createTable();
        StockTakingPlanProductBatchStockItemDao.getInstance().createTable();
        ProductAttributeClothingDao.getInstance().createTable();
        RealCustomerDao.getInstance().createTable();
        ProductTagGroupDao.getInstance().createTable();
        TempParticipantStockTakingDao.getInstance().createTable();
        TempParticipantBatchStockItemTable.getInstance().createTable();
        TempSummaryStockTakingDao.getInstance().createTable();
        VipUserDao.getInstance().createTable();
        AiDetectBindingDao.getInstance().createTable();
        DeliveryRouteDao.getInstance().createTable();
        ProductSpuImageDao.getInstance().createTable();
        ProductSupplierRangeDao.getInstance().createTable();
        CombProductItemDao.getInstance().createTable();
        ProductSnDao.getInstance().createTable();
        AutoUpgradeRuleDao.getInstance().createTable();

        //桌台状态
        TableStatusDao.getInstance().createTable();
        // These owners are reached through a Companion object rather than a static getInstance.
        cn.valririo.www.database.AppointmentTableStatusDao.Companion.getInstance().createTable();
        cn.valririo.www.database.RestaurantOpenTableRuleDao.Companion.getInstance().createTable();
        cn.valririo.www.database.RestaurantOpenTableAreaDao.Companion.getInstance().createTable();
        cn.valririo.www.database.RestaurantOpenTableProductDao.Companion.getInstance().createTable();

        //订单
        OrderDao.getInstance().refresh();
        OrderPaymentDao.getInstance().createTable();
        OrderProductDao.getInstance().createTable();

        ShoppingCardProductSelectionRuleDao.getInstance().createTable();
        ShoppingCardProductSelectionRuleItemDao.getInstance().createTable();
        CustomerCategoryDiscountDao.getInstance().createTable();
        CloudPrinterDao.getInstance().createTable();
        NotifyFlagDao.getInstance().createTable();
    }

    /**
     * Drops a fixed list of table names one by one. DROP TABLE IF EXISTS turns a name that is
     * absent, or already dropped earlier in the loop, into a no-op, so the list may name tables a
     * given build never created.
     */
    public static synchronized void dropAllTables() {
        Logger.error("XXXXXXX dropAllTables");
        List<String> tables = new ArrayList<>(64);

        tables.add("product");
        tables.add("cashier");
        tables.add("category");
        tables.add("productimage");
        tables.add("ticket");
        tables.add("ticketitem");
        tables.add("discount");
        tables.add("customer");
        tables.add("cashierauth");
        tables.add("product_ck");
        tables.add("product_check");

        tables.add("promotionrule");
        tables.add("promotiongift");
        tables.add("promotionproductdiscount");
        tables.add("promotionsecondproducthalfprice");
        tables.add("promotionproductredemption");
        tables.add("promotionsecondproducthalfpricegroup");
        tables.add("promotioncombo");
        tables.add("promotioncombogroup");
        tables.add("promotionCashBack");
        tables.add("promotionCoupon");
        tables.add("auth");
        tables.add("guider");
        tables.add("sync");

        tables.add("socketorder");
        tables.add("socketorderitem");

        tables.add("categoryOption");
        tables.add("hangOrder");
        tables.add("hangOrderItem");

        tables.add("flow_request");
        tables.add("flow_request_item");

        //门店区域 门店桌台
        tables.add("restaurantArea");
        tables.add("restaurantTable");

        tables.add("createCoupon");
        tables.add("productAttr");
        tables.add("productAttr_mapping");

        tables.add("caseproductitem");
        //商品售价
        tables.add("currentPrice");

        tables.add("UserOption");

        tables.add("checkHistory");

        tables.add("handover");
        tables.add("payment");

        tables.add("paymentswitch");
        tables.add("passproduct");
        tables.add("customerpointrule");
        tables.add("CustomerPointExchangeProduct");

        tables.add("productoption");
        tables.add("productquickadd");

        tables.add("custompaymethod");

        tables.add("customerPassProduct");
        tables.add("customerPassProductItem");

        tables.add("printerJob");

        tables.add("printe");

        tables.add("promotionoptionpackage");

        tables.add("saleProductHistory");

        // userprinter survives a full drop when AppSettings.appName is "elc" or "tyro".
        if (!AppSettings.appName.equals("elc") && !"tyro".equals(AppSettings.appName)) {
            tables.add("userprinter");
        }

        tables.add("cate");

        tables.add("productAttributePackage");

        tables.add("productUnit");
        tables.add("productUnitExchange");

        tables.add("clearCheck");

        //充值规则
        tables.add("chargerule");
        //会员卡基本设置表
        tables.add("shoppingcardbasis");
        tables.add("shoppingcardrule");
        tables.add("shoppingcardusage");

        tables.add("discardreason");

        tables.add("userconfig");
        //客户标签及其分组名
        tables.add("customertag");
        tables.add("customerTagGroup");

        tables.add("secondscreenad");

        tables.add("msgStatus");
        //赠品兑换分组
        tables.add("promotionproductredemptiongroup");

        tables.add("iboxPayConfig");

        tables.add("paymentConfig");

        tables.add("printerImage");

        tables.add("recommendationrule");
        tables.add("recommendationproduct");
        tables.add("recommendationcriteria");

        tables.add("producttag");
        tables.add("producttagmapping");

        tables.add("promotionproductselectionrule");
        tables.add("promotionproductselectionruleitem");

        tables.add("categorypointrule");

        tables.add("promotionproductredemptionnew");

        tables.add("productcommonattribute");

        tables.add("productcustomerprice");

        tables.add("takeoutorder");

        tables.add("cashierExt");

        tables.add("operateLogs");
        tables.add("producttagext");
        tables.add("chargeRuleGiftItem");
        tables.add("caseProductItemForRetail");
        tables.add("caseProductItemForOffline");
        tables.add("userTicketTag");
        tables.add("cashIncomeExpenseStyle");
        tables.add("cashIncomeExpenseRecord");
        tables.add("userFixedPayMethod");
        tables.add("hangOrder");
        tables.add("hangOrderItemRecord");
        tables.add("hangOrderItemAttribute");
        tables.add("operateDto");
        tables.add("petType");
        tables.add("tempProduct");
        tables.add("syncLog");

        tables.add("passProductPromotion");
        tables.add("labelPrintTemplate");

        tables.add("apiconfig");
        tables.add("syncRecords");

        tables.add("supplier");

        tables.add("prepaidcardrule");
        tables.add("prepaidcardcost");

        tables.add("customercategoryfestivalpointrule");
        tables.add("customercategorypointrule");

        //自定义客户数据
        tables.add("customermanagement");

        tables.add("promotiongradientdiscount");
        tables.add("promotiongradientdiscountitem");

        tables.add("promotionrulecustomercategory");

        tables.add("CustomerPointExchangeAmount");
        tables.add("nutrient");
        tables.add("productNutrient");
        tables.add("productColorSize");
        tables.add("productColorSizeGroup");

        tables.add("productColorSizeBase");

        tables.add("tempSummaryStockTakingAdjust");
        tables.add("appointment");
        tables.add("systembroadcast");
        tables.add("selfServiceOrder");
        tables.add("selfServiceOrderItem");
        tables.add("selfServiceOrderItemAttribute");

        //销售单物流信息
        tables.add("logisticsorderdistributioninfo");

        tables.add("orderPayInfos");

        //用户标签打印机配置
        tables.add("userlabelprinter");
        tables.add("UserCustomerAttribute");
        tables.add("UserOptionExt");
        //营销活动
        tables.add("SceneMarketingRule");
        tables.add("SceneMarketingRuleCustomerCategory");
        tables.add("SceneMarketingRewardRule");
        tables.add("SceneMarketingProductSelectionRuleItem");
        //生产商表
        tables.add("producer");
        tables.add("serviceProjectType");
        tables.add("productBrand");

        //退款申请
        tables.add("productOrderRefundRequest");

        tables.add("selfServiceSetting");

        //商品标签
        tables.add("packageLabelMode");
        tables.add("packageLabelText");

        //商品提醒
        tables.add("productreminder");

        tables.add("giftPackage");
        tables.add("giftPackageItem");

        //排队叫号
        if (AppSettings.sendToKitchen) {
            tables.add("queuenumberrecord");
            tables.add("pickNumberSetting");
            tables.add("queuenumbertypesetting");
            tables.add("queuenumbersetting");
            tables.add("broadcastvoice");
            tables.add("queuenumbertypesettingrelateproduct");
        }
        tables.add("tableAiCalculateRods");

        tables.add("queuenumberrecord");
        tables.add("employeeRoleCashAuth");

        tables.add("productextbarcodes");

        tables.add("wholesaleShoppingCartRecord");
        tables.add("needAllocationOrder");
        tables.add("needAllocationOrderItem");
        tables.add("notification");
        tables.add("adjustProductPrice");

        tables.add("ticketExt");

        tables.add("customergroupcateext");

        tables.add("usedCoupon");

        tables.add("CustomerPointExchangeRule");
        tables.add("CustomerPointExchangeRuleItem");
        tables.add("PointExchangeRule");

        tables.add("eshopRemind");
        tables.add("storeCommitment");
        tables.add("storeInfo");
        tables.add("wholesaleTemplate");
        tables.add("wholesaleTemplateInfo");
        tables.add("productSpecification");
        tables.add("productSpecificationAttribute");
        //商品批次
        tables.add("productBatch");
        tables.add("StockTakingProductBatchItem");
        tables.add("StockTakingPlanProductBatchAdjustStockItem");
        tables.add("StockTakingPlanProductBatchStockItem");
        //批次服装扩展
        tables.add("productattributeforclothing");
        tables.add("realCustomer");
        //标签与标签分组的关联关系
        tables.add("producttaggroup");
        tables.add("tempParticipantStockTaking");
        tables.add("tempParticipantBatchStockItem");
        // 汇总盘点临时表
        tables.add("tempSummaryStockTaking");
        tables.add("vipuser");

        // 售价
        tables.add("productPrice");

        // AI视觉检测扫描结果绑定
        tables.add("aiDetectBinding");
        // 配送路线
        tables.add("deliveryRoute");
        // 主图
        tables.add("productspuimage");
        tables.add("productsupplierrange");
        tables.add("combproductitem");
        //客户分类
        tables.add("customercategory");

        tables.add("productSn");
        tables.add("autoupgraderule");

        tables.add("shoppingcardproductselectionrule");
        tables.add("shoppingcardproductselectionruleitem");

        //客户分类折扣
        tables.add("customerCategoryDiscount");
        //云打印
        tables.add("cloudPrinter");

        tables.add("pendingOrder");
        tables.add("tablestatus");
        tables.add("pendingOrderItem");

        tables.add("pendingorderpayment");
        tables.add("tableForCashier");

        tables.add("notifyFlag");
        tables.add("notifyRecord");

        tables.add("learnedListManagement");

        tables.add("aiImages");

        // Each DROP is a separate statement with no transaction, so a failure partway through
        // leaves the earlier tables already dropped.
        for (String table : tables) {
            database.execSQL("DROP TABLE IF EXISTS " + table);
        }
        Logger.error("XXXXXXX dropAllTables end");
    }

    /**
     * Unlike the backup helpers, this uses the field rather than getDatabase(), so it fails if the
     * database is closed.
     */
    public static synchronized void dropTable(String tableName) {
        database.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    /** Told when a table's rows were rewritten in bulk (e.g. after a sync). */
    public interface TableChangeListener {
        /**
         * Receives the table name passed to notifyTableChanged, on the thread that called it.
         */
        void onTableChanged(String tableName);
    }

    /**
     * Copy-on-write, so listeners may add or remove themselves while a notification loop runs; the
     * loop keeps walking the snapshot taken when it started.
     */
    private static final List<TableChangeListener> tableChangeListeners =
            new java.util.concurrent.CopyOnWriteArrayList<>();

    public static void addTableChangeListener(TableChangeListener listener) {
        // Duplicates are allowed, so a listener added twice is called twice per change.
        tableChangeListeners.add(listener);
    }

    /**
     * Removes one occurrence; a listener added twice must be removed twice.
     */
    public static void removeTableChangeListener(TableChangeListener listener) {
        tableChangeListeners.remove(listener);
    }

    /** Tells every registered listener, on the calling thread, that the table's rows changed. */
    public static void notifyTableChanged(String tableName) {
        // An exception thrown by a listener propagates to the caller, and the listeners after it
        // in the list are not called.
        for (TableChangeListener listener : tableChangeListeners) {
            listener.onTableChanged(tableName);
        }
    }

    /**
     * Counts rows matching the optional WHERE clause with bound arguments; a null whereClause
     * counts every row in the table.
     */
    public static long countRows(String table, String whereClause, String[] whereArgs) {
        return DatabaseUtils.queryNumEntries(database, table, whereClause, whereArgs);
    }

    /**
     * Lazily reopens the file when the handle is null, with a key only if
     * AppSettings.encryptDatabase is true. Unlike initDatabase, it runs neither the plain-text
     * migration nor setLocale, and it does not create the parent directory.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            byte[] password = AppSettings.encryptDatabase.booleanValue() ? "PpPasswo01".getBytes() : null;
            String path = context.getDatabasePath("ValririoNew.db").getAbsolutePath();
            database = SQLiteDatabase.openOrCreateDatabase(path, password, null, null);
        }

        return database;
    }

    public static final long countUnsentTickets() {
        long unsentTicketNum = 0;

        try {
            // Six OR'd equality tests on sentState, each bound to one of the six string arguments
            // below; a ticket matching any of them is counted.
            String condition = "sentState=? OR sentState=? OR sentState=? OR sentState=? OR sentState=? OR sentState=?";
            unsentTicketNum = DatabaseHelper.countRows("ticket",
                    condition,
                    new String[]{"1", "3", "5", "6", "7", "8"});
        } catch (Exception e) {
            // A failed query returns -1, so it is never taken as having nothing left to send.
            e.printStackTrace();
            unsentTicketNum = -1;
        }

        return unsentTicketNum;
    }

    /**
     * Returns the CREATE statement SQLite stored for the table, or null when no table by that name
     * exists. The name is placed into the selection unescaped, so it must not contain a quote.
     */
    private static String getTableCreateSql(String tableName) {
        String selection = "type='table' AND name='" + tableName + "'";
        String createSql = null;
        Cursor cur = getDatabase().query("sqlite_master", new String[]{"sql"}, selection,
                null, null, null, null);
        // Each guard falls through to a null result: no cursor, no rows, or no "sql" column.
        if (cur != null) {
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                if (!cur.isAfterLast()) {
                    int index = cur.getColumnIndex("sql");
                    if (index > -1) {
                        createSql = cur.getString(index);
                    }
                }
            }
            cur.close();
        }
        // Logged through Logger.error on every call, whether or not a statement was found.
        Logger.error("tableName = " + tableName + ", getTabCreateSql = " + createSql);
        return createSql;
    }

    /**
     * Reads the column list from the result of a query limited by "0,1", meaning offset 0 and at
     * most one row. Column names come from the statement itself, so this works even when the table
     * has no rows.
     */
    public static final boolean hasColumn(String tableName, String columnName) {
        if (tableExists(tableName)) {
            Cursor cursor = database.query(tableName, null, null, null, null, null, null, "0,1");
            int index = cursor.getColumnIndex(columnName);
            cursor.close();
            return index != -1;
        }
        return false;
    }

    /**
     * TableUpgrader runs before the version is written and before initManagers calls the table
     * creators. The version is set to a fixed number regardless of what the file held before.
     */
    public static void upgradeDatabase() {
        TableUpgrader.upgrade();
        database.setVersion(58);
        initManagers();
    }

    /**
     * Does nothing once a handle is open, so a later call with a different Context changes neither
     * the stored context nor the locale.
     */
    public static synchronized void initDatabase(Context c) {
        if (database == null) {
            context = c;
            byte[] password = AppSettings.encryptDatabase ? "PpPasswo01".getBytes() : null;

            File databaseFile = c.getDatabasePath("ValririoNew.db");

            //创建数据库的文件夹
            File dbDir = databaseFile.getParentFile();
            // The databases folder may not exist yet on a fresh install; opening a file inside a
            // missing directory would fail.
            if (!dbDir.exists()) {
                dbDir.mkdirs();
            }

            String path = databaseFile.getAbsolutePath();

            database = SQLiteDatabase.openOrCreateDatabase(path, password, null, null);

            // Runs against the newly opened handle, so rows from the old plain-text file, if
            // present, land in ValririoNew.db before any table setup.
            migratePlainDatabase(database);

            database.setLocale(c.getResources().getConfiguration().locale);

        }
    }

    /**
     * Returns false rather than throwing when the name is null or no open handle exists, which
     * lets callers probe safely after closeDatabase.
     */
    public static boolean tableExists(String tableName) {
        if (tableName == null || database == null || !database.isOpen())
            return false;

        Cursor cursor;
        cursor = database.query(
                "sqlite_master",
                new String[]{"COUNT(*)"},
                "type = ? AND name = ?",
                new String[]{"table", tableName},
                null,
                null,
                null);

        // COUNT(*) yields exactly one row, so this early return only covers an empty cursor, and
        // the answer rests on the count read below.
        if (!cursor.moveToFirst()) {
            return false;
        }

        int count = cursor.getInt(0);
        cursor.close();

        return count > 0;
    }

    /**
     * The four clearData calls commit together. If any of them throws, endTransaction is never
     * reached.
     */
    public static void reloadCachesInTransaction() {
        database.beginTransaction();
        TicketRepository.getInstance().clearData();
        OperateLogTable.getInstance().clearData();
        CashDrawerDao.getInstance().clearData();
        CategoryCheckCounter.getInstance().clearData();
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Drops the live table first. If no backup exists, the call ends with the table gone and
     * nothing in its place, so callers should only restore what was backed up.
     */
    public static final void restoreFromBackup(String tableName) {
        getDatabase().execSQL("DROP TABLE IF EXISTS " + tableName);
        if (tableExists(tableName + "_backup")) {
            getDatabase().execSQL("ALTER TABLE " + tableName + "_backup RENAME TO " + tableName);
        }
    }

    /**
     * Writes the version through the field, so the database must already be open.
     */
    public static void setDatabaseVersion(int version) {
        database.setVersion(version);
    }

    public static void syncRegisteredEntities() {
        // Passes the live registeredEntities list, not a copy, along with the current
        // RamState.account.
        FirstApiSync.sync(RamState.account, registeredEntities, true, null);
    }

    /**
     * After a sync, refreshes only the in-memory RamState and AppSettings values whose entity
     * classes are registered, so unrelated caches are not reloaded. Each check is independent, and
     * several classes can trigger the same reload.
     */
    public static void applySyncedEntities() {
        if (registeredEntities.contains(SyncProductAttributePackage.class))
            RamState.productAttributePackages = ProductAttributePackageDao.getInstance().query(null, null);

        //付款方式
        if (registeredEntities.contains(SyncUserFixedPayMethod.class)
                || registeredEntities.contains(SyncCustomPayMethod.class)
                || registeredEntities.contains(SyncPayMethodSwitch.class)) {
            // Any one of the three pay-method entities triggers a full pay-method reload.
            RamState.reloadPayMethods();
        }

        if (registeredEntities.contains(SyncUserOption.class)) {
            // Printer templates are reloaded before applyRoundingOption, and that call reads
            // RamState.userOption as it stands at this point.
            AppSettings.loadPrinterTemplates();
            RamState.applyRoundingOption(RamState.userOption);
        }

        if (registeredEntities.contains(SyncLabelPrintingTemplate.class))
            AppSettings.loadLabelTemplates();

        if (registeredEntities.contains(SyncPromotionCoupon.class))
            RamState.promotionCoupons = PromotionCouponDao.getInstance().query(null, null);

        if (registeredEntities.contains(SyncPassProduct.class))
            RamState.productSets = PassProductDao.getInstance().queryAll();

        if (registeredEntities.contains(SyncCustomerPointExchangeAmount.class))
            RamState.pointExchangeAmounts = PointExchangeAmountTable.getInstance().query(null, null);

        if (registeredEntities.contains(SyncRestaurantArea.class) || registeredEntities.contains(SyncRestaurantTable.class)) {
            Logger.error("XXXXXX progress = " + "升级SyncRestaurantArea");
            // Keeps areas whose areaType is null or the string "0"; rows of other area types are
            // left out of RamState.restaurantAreas.
            RamState.restaurantAreas = RestaurantAreaDao.getInstance().query("areaType is null OR areaType=?", new String[]{"0"});

            // Tables are refreshed only when at least one such area exists; an empty result leaves
            // the table cache as it was.
            if (RamState.restaurantAreas.size() > 0)
                HangDataStore.getInstance().refreshTables();
        }

        if (registeredEntities.contains(SyncUserTicketTag.class) || registeredEntities.contains(SyncUserTicketTagGroup.class))
            RamState.loadTicketTags();


        if (registeredEntities.contains(SyncCustomerPointRule.class)) {
            // Only the first row is used. A null or empty result leaves the previous
            // customerPointRule (and saleStatistics) in place.
            List<SyncCustomerPointRule> rules = CustomerPointRuleDao.getInstance().query(null, null);
            if (rules != null && !rules.isEmpty())
                RamState.customerPointRule = rules.get(0);
            // Checked separately from the rule, so an empty sale-statistics result keeps the old
            // RamState.saleStatistics even when a new rule was loaded.
            List<SaleStatistics> list = SaleStatisticsDao.getInstance().query(null, null);
            if (list != null && !list.isEmpty())
                RamState.saleStatistics = list.get(0);
        }


    }
}
