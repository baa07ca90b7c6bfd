/*
 * Brings the local database schema forward from the version stored in PosSettings to
 * PosSettings.currentVersion in a single static pass. The stored version string is compared with a
 * series of rising version thresholds, and every block whose threshold sorts after it runs in file
 * order, so an old install replays each later step in turn. Each step does one of three things:
 * adds a column with a declared type and default to an existing table, creates a table through a
 * DAO singleton, or drops a table and rebuilds it through its DAO, usually followed by
 * DatabaseHolder.createTable for the matching Sync entity class. Some steps add entity classes
 * straight to the shared DatabaseHolder.syncEntityClasses list, and at the end that list decides
 * whether the upgrade time and sync version are written back to PosSettings.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncAutoUpgradeRule;
import cn.garravan.valririo.sync.entity.SyncCate;
import cn.garravan.valririo.sync.entity.SyncChargeRule;
import cn.garravan.valririo.sync.entity.SyncChargeRuleCustomerCategory;
import cn.garravan.valririo.sync.entity.SyncCombProductItem;
import cn.garravan.valririo.sync.entity.SyncCouponPaySwitch;
import cn.garravan.valririo.sync.entity.SyncCustomerCategoryDiscount;
import cn.garravan.valririo.sync.entity.SyncCustomerCategoryPointRule;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeAmount;
import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeRule;
import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeRuleItem;
import cn.garravan.valririo.sync.entity.SyncCustomerPointRule;
import cn.garravan.valririo.sync.entity.SyncCustomerTag;
import cn.garravan.valririo.sync.entity.SyncCustomerTagGroup;
import cn.garravan.valririo.sync.entity.SyncCustomercategory;
import cn.garravan.valririo.sync.entity.SyncEshopRemind;
import cn.garravan.valririo.sync.entity.SyncLabelPrintingTemplate;
import cn.garravan.valririo.sync.entity.SyncPayMethodSwitch;
import cn.garravan.valririo.sync.entity.SyncPointExchangeRule;
import cn.garravan.valririo.sync.entity.SyncProductAttributeForClothing;
import cn.garravan.valririo.sync.entity.SyncProductAttributeMapping;
import cn.garravan.valririo.sync.entity.SyncProductBrand;
import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;
import cn.garravan.valririo.sync.entity.SyncProductExtBarcodes;
import cn.garravan.valririo.sync.entity.SyncProductReminder;
import cn.garravan.valririo.sync.entity.SyncProductSN;
import cn.garravan.valririo.sync.entity.SyncProductSpecification;
import cn.garravan.valririo.sync.entity.SyncProductSpecificationAttribute;
import cn.garravan.valririo.sync.entity.SyncProductSpuImage;
import cn.garravan.valririo.sync.entity.SyncProductSupplierRange;
import cn.garravan.valririo.sync.entity.SyncProductTag;
import cn.garravan.valririo.sync.entity.SyncProductTagGroup;
import cn.garravan.valririo.sync.entity.SyncPromotionComboGroup;
import cn.garravan.valririo.sync.entity.SyncPromotionCoupon;
import cn.garravan.valririo.sync.entity.SyncPromotionGift;
import cn.garravan.valririo.sync.entity.SyncPromotionGradientDiscount;
import cn.garravan.valririo.sync.entity.SyncPromotionProductRedemptionGroup;
import cn.garravan.valririo.sync.entity.SyncPromotionProductSelectionRule;
import cn.garravan.valririo.sync.entity.SyncPromotionProductSelectionRuleItem;
import cn.garravan.valririo.sync.entity.SyncPromotionRule;
import cn.garravan.valririo.sync.entity.SyncPromotionSecondProductHalfPriceGroup;
import cn.garravan.valririo.sync.entity.SyncRestaurantOpenTableArea;
import cn.garravan.valririo.sync.entity.SyncRestaurantOpenTableProduct;
import cn.garravan.valririo.sync.entity.SyncRestaurantOpenTableRule;
import cn.garravan.valririo.sync.entity.SyncRestaurantTable;
import cn.garravan.valririo.sync.entity.SyncSceneMarketingRule;
import cn.garravan.valririo.sync.entity.SyncSettlementRule;
import cn.garravan.valririo.sync.entity.SyncSettlementRuleSelect;
import cn.garravan.valririo.sync.entity.SyncShoppingCardProductSelectionRule;
import cn.garravan.valririo.sync.entity.SyncShoppingCardProductSelectionRuleItem;
import cn.garravan.valririo.sync.entity.SyncShoppingCardRule;
import cn.garravan.valririo.sync.entity.SyncStoreCommitment;
import cn.garravan.valririo.sync.entity.SyncStoreInfo;
import cn.garravan.valririo.sync.entity.SyncSubsidyRule;
import cn.garravan.valririo.sync.entity.SyncSubsidyRuleItem;
import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.garravan.valririo.sync.entity.SyncVipUser;
import app.log.Logger;
import app.data.dao.ShoppingCardProductSelectionRuleDao;
import app.data.dao.CustomerAccountDao;
import app.data.dao.CustomerCategoryDao;
import app.data.dao.CustomerLevelDao;
import app.data.dao.CustomerLevelItemDao;
import app.data.dao.ProductCategoryDao;
import app.data.dao.ProductGroupDao;
import app.data.dao.ProductGroupItemDao;
import app.data.dao.PromotionOptionDao;
import app.data.dao.RestaurantOrderDao;
import app.data.dao.RestaurantOrderItemDao;
import app.data.dao.ShoppingCardSubsidyDao;
import app.data.dao.ShoppingCardSubsidyItemDao;
import app.data.dao.SubsidyRecordDao;
import app.data.dao.SubsidyRecordItemDao;
import app.data.dao.TicketExtraDao;
import app.data.dao.WanYouPayDao;
import app.data.dao.WanyouSyncDataDao;
import app.data.dao.ChargeRuleDao;
import app.data.dao.CustomerPassProductDao;
import app.data.dao.PromotionComboGroupDao;
import app.data.dao.PromotionCouponDao;
import app.data.dao.PromotionRuleDao;
import app.data.dao.RestaurantTableDao;
import app.data.dao.TicketExtDao;
import app.data.dao.ChargeRuleCustomerCategoryDao;
import app.data.dao.CombProductItemDao;
import app.data.dao.CustomerCategoryDiscountDao;
import app.data.dao.CustomerCategoryPointRuleDao;
import app.data.dao.CustomerGroupCateExtDb;
import app.data.dao.CustomerManagementDb;
import app.data.dao.CustomerPointExchangeRuleDao;
import app.data.dao.CustomerPointExchangeRuleItemDao;
import app.data.dao.CustomerPointRuleDao;
import app.data.dao.CustomerTagDao;
import app.data.dao.LabelPrintTemplateDb;
import app.data.dao.PaymentSwitchDao;
import app.data.dao.PointExchangeAmountTable;
import app.data.dao.PromotionGiftDao;
import app.data.dao.PromotionGradientDiscountDao;
import app.data.dao.PromotionOptionPackageDao;
import app.data.dao.PromotionProductSelectionRuleDao;
import app.data.dao.PromotionProductSelectionRuleItemDao;
import app.data.dao.PromotionRedemptionGroupDb;
import app.data.dao.PromotionSecondProductHalfPriceGroupDao;
import app.data.dao.RestaurantAreaDao;
import app.data.dao.SceneMarketingRuleDao;
import app.data.dao.SettlementRuleSelectDao;
import app.data.dao.SettlementRuleTable;
import app.data.dao.ShoppingCardProductSelectionRuleItemDao;
import app.data.dao.ShoppingCardRuleDao;
import app.data.dao.SubsidyRuleDao;
import app.data.dao.UserOptionDao;
import app.data.dao.VipUserDao;
import cn.valririo.www.hangorder.PosSettings;
import app.util.DeviceUtil;
import app.util.ListUtils;

/**
 * @Description 数据库升级
 */
public class DbUpgrader {
    /**
     * Works only through side effects: schema changes made through DatabaseHolder and the DAO
     * singletons, plus writes to PosSettings. The method catches no exceptions, so if any call
     * throws, the pass stops at that step. The later blocks and the closing settings writes are
     * then not reached.
     */
    public static void upgradeDatabase() {
        // 版本相同时不再重建，只更新upgradeTime
        String oldVersion = PosSettings.getDbVersion();
        // Logged before any branch, so the starting version is recorded even when the early return
        // below is taken.
        Logger.info("oldVersion = " + oldVersion);

        // oldVersion must be non-null, because equals is called on it. On this path the sync
        // version is reset to 0. A real upgrade instead ends by storing
        // DatabaseHolder.syncVersion, so the two outcomes leave different sync versions behind.
        if (oldVersion.equals(PosSettings.currentVersion)) {
            PosSettings.setUpgradeTime(DeviceUtil.getCurrentTime());
            PosSettings.setSyncVersion(0L);
            // Returning here also skips the syncEntityClasses check at the end of the method, so
            // that list plays no part when the versions match.
            return;
        }

        // Thresholds are compared as plain strings with String.compareTo, character by character.
        // Example: stored "1.1.1" against "1.1.2" first differs at the last character, where '1' <
        // '2', so the result is negative and this block runs. Stored "1.1.2" gives 0, which is not
        // below zero, so the block is skipped. Blocks are independent ifs, not else-ifs, so one
        // old install can run many of them in a row.
        if (oldVersion.compareTo("1.1.2") < 0) {
            PrintTemplateDao.getInstance().createTable();
            PrintPaperSettingDao.getInstance().createTable();
            // addColumn takes the table name, column name, declared column type and a default
            // literal. A quoted "'0'" gives rows that already exist a zero value, while "NULL"
            // leaves them empty.
            DatabaseHolder.addColumn("wholesaleShoppingCartRecord", "mode", "INT", "'0'");
            ProductExtBarcodesDao.getInstance().createTable();
            WholesaleCartRecordDao.getInstance().createTable();
            // The column is added before ProductBrandDao.createTable runs, so a productBrand table
            // that already exists gains createdDateTime in this step.
            DatabaseHolder.addColumn("productBrand", "createdDateTime", "TEXT", "NULL");
            DatabaseHolder.createTable(SyncProductBrand.class);
            ProductBrandDao.getInstance().createTable();
            DatabaseHolder.addColumn("customerPassProduct", "buyPrice", "DECIMAL(10,5)", "NULL");
            DatabaseHolder.addColumn("takeoutorder", "activityFeeShopPart", "DECIMAL(10,2)", "'0'");
            DatabaseHolder.addColumn("takeoutorder", "activityFeePlatFormPart", "DECIMAL(10,2)", "'0'");
            // Every orderPayInfos column in this run defaults to the quoted literal '0'. That
            // includes the text columns extendOrderNo, comment and paymentNo, so pay records saved
            // before the upgrade hold the text 0 there rather than NULL.
            DatabaseHolder.addColumn("orderPayInfos", "shoppingCardUserId", "INT(19)", "'0'");
            DatabaseHolder.addColumn("orderPayInfos", "shoppingCardUid", "INTEGER", "'0'");
            DatabaseHolder.addColumn("orderPayInfos", "customerPassProductUserId", "INT(19)", "'0'");
            DatabaseHolder.addColumn("orderPayInfos", "customerPassProductUid", "INTEGER", "'0'");
            DatabaseHolder.addColumn("orderPayInfos", "useCustomerPassProductTimes", "INT(19)", "'0'");
            DatabaseHolder.addColumn("orderPayInfos", "prePayCardUserId", "INT(19)", "'0'");
            DatabaseHolder.addColumn("orderPayInfos", "prePayCardUid", "INTEGER", "'0'");
            DatabaseHolder.addColumn("orderPayInfos", "extendOrderNo", "VARCHAR(128)", "'0'");
            DatabaseHolder.addColumn("orderPayInfos", "comment", "VARCHAR(200)", "'0'");
            DatabaseHolder.addColumn("orderPayInfos", "cashCouponCodeTotalCashAmount", "DECIMAL(13,5)", "'0'");
            DatabaseHolder.addColumn("orderPayInfos", "paymentNo", "VARCHAR(50)", "'0'");
            DatabaseHolder.addColumn("orderPayInfos", "usedGiftMoney", "DECIMAL(10,2)", "'0'");
            DatabaseHolder.addColumn("orderPayInfos", "afterUsedGiftMoney", "DECIMAL(10,2)", "'0'");
            TicketExtDao.getInstance().createTable();
            DatabaseHolder.addColumn("needAllocationOrderItem", "productUnitName", "TEXT", "NULL");
            // The gift pass-product uid is added both to chargeRuleGiftItem and to chargerule.
            // Existing rows in both tables default to 0.
            DatabaseHolder.addColumn("chargeRuleGiftItem", "giftPassProductUid", "INTEGER", "'0'");
            DatabaseHolder.addColumn("chargerule", "giftPassProductUid", "INTEGER", "'0'");
            DatabaseHolder.addColumn("chargerule", "rewardTimes", "INTEGER", "'0'");
            DatabaseHolder.addColumn("chargerule", "startDate", "CHAR(19)", "NULL");
            DatabaseHolder.addColumn("flow_request", "specifiedDeliveryTime", "TEXT", "NULL");
            DatabaseHolder.addColumn("flow_request", "specifiedArriveTime", "TEXT", "NULL");
            DatabaseHolder.addColumn("promotionoptionpackage", "packageOrder", "INTEGER", "NULL");
            DatabaseHolder.addColumn("promotioncombo", "sortValue", "INTEGER", "NULL");
            // uploadCount is added with a zero default to four tables in turn: ticket,
            // operateLogs, hangOrderRecord and operateDto. Records stored before the upgrade
            // therefore start their count at 0.
            DatabaseHolder.addColumn("ticket", "uploadCount", "INT", "'0'");
            DatabaseHolder.addColumn("operateLogs", "uploadCount", "INT", "'0'");
            DatabaseHolder.addColumn("hangOrderRecord", "uploadCount", "INT", "'0'");
            DatabaseHolder.addColumn("operateDto", "uploadCount", "INT", "'0'");
        }

        // From this block on, most steps follow a drop-then-rebuild pattern. The old table and all
        // its rows are removed, the DAO creates the table again, and the matching Sync entity
        // class is handed to DatabaseHolder.createTable.
        if (oldVersion.compareTo("1.1.3") < 0) {
            DatabaseHolder.createTable(SyncEshopRemind.class);
            DatabaseHolder.createTable(SyncStoreCommitment.class);
            DatabaseHolder.createTable(SyncStoreInfo.class);
            // 删除old promotiongift
            String promotiongift = "DROP TABLE IF EXISTS promotiongift";
            // DROP TABLE IF EXISTS does nothing when the table is absent, so this step also works
            // on installs that never had promotiongift. When the table does exist, its rows are
            // discarded before PromotionGiftDao creates it again.
            DatabaseHolder.getDatabase().execSQL(promotiongift);
            PromotionGiftDao.getInstance().createTable();
            // The Sync entity class is passed right after its table is rebuilt, so the local table
            // and its synced counterpart are handled together in the same step.
            DatabaseHolder.createTable(SyncPromotionGift.class);
            // 删除old customerPassProduct
            String customerPassProduct = "DROP TABLE IF EXISTS customerPassProduct";
            DatabaseHolder.getDatabase().execSQL(customerPassProduct);
            CustomerPassProductDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncCustomerPassProduct.class);
            // 删除old customerpointrule
            String customerpointrule = "DROP TABLE IF EXISTS customerpointrule";
            DatabaseHolder.getDatabase().execSQL(customerpointrule);
            CustomerPointRuleDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncCustomerPointRule.class);
            // 删除old customercategorypointrule
            String customercategorypointrule = "DROP TABLE IF EXISTS customercategorypointrule";
            DatabaseHolder.getDatabase().execSQL(customercategorypointrule);
            CustomerCategoryPointRuleDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncCustomerCategoryPointRule.class);
            // 删除old promotionrule
            String promotionrule = "DROP TABLE IF EXISTS promotionrule";
            DatabaseHolder.getDatabase().execSQL(promotionrule);
            PromotionRuleDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncPromotionRule.class);
            // 删除old promotiongradientdiscount
            String promotiongradientdiscount = "DROP TABLE IF EXISTS promotiongradientdiscount";
            DatabaseHolder.getDatabase().execSQL(promotiongradientdiscount);
            PromotionGradientDiscountDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncPromotionGradientDiscount.class);
            // 删除old paymentswitch
            String paymentswitch = "DROP TABLE IF EXISTS paymentswitch";
            DatabaseHolder.getDatabase().execSQL(paymentswitch);
            PaymentSwitchDao.getInstance().createTable();
            // The paymentswitch table is paired with SyncPayMethodSwitch. The entity name differs
            // from the table name, so the pairing is set by this line rather than by matching
            // names.
            DatabaseHolder.createTable(SyncPayMethodSwitch.class);
        }

        // These specification tables are created with no drop beforehand. Both DAOs run first, and
        // their Sync entity classes follow.
        if (oldVersion.compareTo("1.1.5") < 0) {
            // 增加规格类型，属性表相关信息
            ProductSpecificationDao.getInstance().createTable();
            ProductSpecificationAttributeDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncProductSpecification.class);
            DatabaseHolder.createTable(SyncProductSpecificationAttribute.class);
        }

        if (oldVersion.compareTo("1.1.5.1") < 0) {
            // 删除old chargerule
            String chargerule = "DROP TABLE IF EXISTS chargerule";
            DatabaseHolder.getDatabase().execSQL(chargerule);
            ChargeRuleDao.getInstance().createTable();
            // Unlike most rebuilt tables here, chargerule's entity class goes straight into
            // DatabaseHolder.syncEntityClasses instead of through DatabaseHolder.createTable. An
            // entry in that list makes the check at the end of the method true.
            DatabaseHolder.syncEntityClasses.add(SyncChargeRule.class);
            CustomerGroupCateExtDb.getInstance().createTable();
            // residentCardUid is added right after CustomerGroupCateExtDb.createTable, so the
            // table exists when addColumn runs, whether it was just created or already there.
            DatabaseHolder.addColumn("customergroupcateext", "residentCardUid", "VARCHAR(50)", "NULL");

            DatabaseHolder.addColumn("productcommonattribute", "pluCode", "VARCHAR(16)", "NULL");
            DatabaseHolder.createTable(SyncProductCommonAttribute.class);

            ProductAttributeClothingDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncProductAttributeForClothing.class);

            // groupUid links product tags to the product tag groups whose table is created a few
            // steps below. Existing tags get 0.
            DatabaseHolder.addColumn("producttag", "groupUid", "BIGINT(19)", "'0'");
            DatabaseHolder.createTable(SyncProductTag.class);

            // adjustType is added to product_check with a zero default. No table or Sync class is
            // created for it in this block.
            DatabaseHolder.addColumn("product_check", "adjustType", "TINYINT", "'0'");

            String labelPrintTemplateTable = "DROP TABLE IF EXISTS labelPrintTemplate";
            DatabaseHolder.getDatabase().execSQL(labelPrintTemplateTable);
            LabelPrintTemplateDb.getInstance().createTable();
            DatabaseHolder.createTable(SyncLabelPrintingTemplate.class);

            // The customertag rebuild is paired with two Sync entity classes, one for tags and one
            // for tag groups.
            String customertag = "DROP TABLE IF EXISTS customertag";
            DatabaseHolder.getDatabase().execSQL(customertag);
            CustomerTagDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncCustomerTag.class);
            DatabaseHolder.createTable(SyncCustomerTagGroup.class);

            DatabaseHolder.addColumn("cate", "isAllowUpdateSaleQuantity", "INT", "'0'");
            DatabaseHolder.createTable(SyncCate.class);

            ProductTagGroupDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncProductTagGroup.class);

            String promotionCoupon = "DROP TABLE IF EXISTS promotionCoupon";
            DatabaseHolder.getDatabase().execSQL(promotionCoupon);
            PromotionCouponDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncPromotionCoupon.class);

            String promotionrule = "DROP TABLE IF EXISTS promotionrule";
            DatabaseHolder.getDatabase().execSQL(promotionrule);
            PromotionRuleDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncPromotionRule.class);

            String promotionsecondproducthalfpricegroup = "DROP TABLE IF EXISTS promotionsecondproducthalfpricegroup";
            DatabaseHolder.getDatabase().execSQL(promotionsecondproducthalfpricegroup);
            PromotionSecondProductHalfPriceGroupDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncPromotionSecondProductHalfPriceGroup.class);

            String promotiongift = "DROP TABLE IF EXISTS promotiongift";
            DatabaseHolder.getDatabase().execSQL(promotiongift);
            PromotionGiftDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncPromotionGift.class);

            VipUserDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncVipUser.class);

            ProductPriceDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncVipUser.class);

            // ProductUnitDao creates its table with no Sync entity class paired in this block.
            ProductUnitDao.getInstance().createTable();

        }

        if (oldVersion.compareTo("1.1.5.2") < 0) {
            String promotionproductselectionrule = "DROP TABLE IF EXISTS promotionproductselectionrule";
            DatabaseHolder.getDatabase().execSQL(promotionproductselectionrule);
            PromotionProductSelectionRuleDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncPromotionProductSelectionRule.class);

            String scenemarketingrule = "DROP TABLE IF EXISTS SceneMarketingRule";
            DatabaseHolder.getDatabase().execSQL(scenemarketingrule);
            SceneMarketingRuleDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncSceneMarketingRule.class);

            String promotionrule = "DROP TABLE IF EXISTS promotionrule";
            DatabaseHolder.getDatabase().execSQL(promotionrule);
            PromotionRuleDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncPromotionRule.class);

            String settlementrule = "DROP TABLE IF EXISTS settlementrule";
            DatabaseHolder.getDatabase().execSQL(settlementrule);
            SettlementRuleTable.getInstance().createTable();
            DatabaseHolder.createTable(SyncSettlementRule.class);

            String settlementruleselect = "DROP TABLE IF EXISTS settlementruleselect";
            DatabaseHolder.getDatabase().execSQL(settlementruleselect);
            SettlementRuleSelectDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncSettlementRuleSelect.class);

            // customerPassProduct is rebuilt for the second time across blocks, after 1.1.3, and
            // again in 1.1.6. Each rebuild leaves the table as CustomerPassProductDao creates it.
            String customerPassProduct = "DROP TABLE IF EXISTS customerPassProduct";
            DatabaseHolder.getDatabase().execSQL(customerPassProduct);
            CustomerPassProductDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncCustomerPassProduct.class);
            //税务相关信息
            DatabaseHolder.addColumn("ticketExt", "twInvoiceNo", "VARCHAR", "NULL");
            // These columns use unsized VARCHAR or INT and default to NULL, so tickets saved
            // before the upgrade carry no invoice data. isTwInvoiceUploadSuccess is NULL for them,
            // not 0.
            DatabaseHolder.addColumn("ticketExt", "twInvoiceSequenceNumber", "INT", "NULL");
            DatabaseHolder.addColumn("ticketExt", "twInvoicePeriod", "VARCHAR", "NULL");
            DatabaseHolder.addColumn("ticketExt", "twInvoiceDatetime", "VARCHAR", "NULL");
            DatabaseHolder.addColumn("ticketExt", "twInvoiceRandomNumber", "VARCHAR", "NULL");
            DatabaseHolder.addColumn("ticketExt", "twInvoiceEncryptData", "VARCHAR", "NULL");
            DatabaseHolder.addColumn("ticketExt", "twInvoiceBuyer", "VARCHAR", "NULL");
            DatabaseHolder.addColumn("ticketExt", "isTwInvoiceUploadSuccess", "INT", "NULL");

            String productAttributeMapping = "DROP TABLE IF EXISTS productAttr_mapping";
            // The dropped name productAttr_mapping is the table that ProductAttributeMappingDao
            // then creates again, paired with SyncProductAttributeMapping.
            DatabaseHolder.getDatabase().execSQL(productAttributeMapping);
            ProductAttributeMappingDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncProductAttributeMapping.class);

        }

        if (oldVersion.compareTo("1.1.5.3") < 0) {
            // The unit price column has five decimal places declared and defaults to NULL for
            // request items stored earlier.
            DatabaseHolder.addColumn("flow_request_item", "productUnitPrice", "DECIMAL(10,5)", "NULL");

            // Only the Sync entity class is handled here. The product ext barcode table itself was
            // created through ProductExtBarcodesDao in the 1.1.2 block.
            DatabaseHolder.createTable(SyncProductExtBarcodes.class);

            ProductSpuImageDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncProductSpuImage.class);
        }
        if (oldVersion.compareTo("1.1.6") < 0) {
            // Existing take-out orders receive the literal '[]', an empty list in text form,
            // instead of NULL for their refund log list.
            DatabaseHolder.addColumn("takeoutorder", "productOrderPayInfoRefundLogList", "TEXT", "'[]'");

            // 供应商
            ProductSupplierRangeDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncProductSupplierRange.class);
            // 组合商品
            CombProductItemDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncCombProductItem.class);
            // 客户分类
            CustomerCategoryDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncCustomercategory.class);

            ProductSnDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncProductSN.class);

            // 删除old productcommonattribute
            String productcommonattribute = "DROP TABLE IF EXISTS productcommonattribute";
            DatabaseHolder.getDatabase().execSQL(productcommonattribute);
            ProductCommonAttributeDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncProductCommonAttribute.class);
            // productSns is added to ticketitem in the same block that creates the product SN
            // table. Tickets stored earlier get NULL.
            DatabaseHolder.addColumn("ticketitem", "productSns", "TEXT", "NULL");

            String customerPassProduct = "DROP TABLE IF EXISTS customerPassProduct";
            DatabaseHolder.getDatabase().execSQL(customerPassProduct);
            CustomerPassProductDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncCustomerPassProduct.class);
            // 删除old customerpointrule
            String customerpointrule = "DROP TABLE IF EXISTS customerpointrule";
            DatabaseHolder.getDatabase().execSQL(customerpointrule);
            CustomerPointRuleDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncCustomerPointRule.class);

            // 积分兑换
            String customerPointExchangeAmount = "DROP TABLE IF EXISTS CustomerPointExchangeAmount";
            DatabaseHolder.getDatabase().execSQL(customerPointExchangeAmount);
            // The table dropped as CustomerPointExchangeAmount is rebuilt by
            // PointExchangeAmountTable, whose name differs from the table name, and is paired with
            // SyncCustomerPointExchangeAmount.
            PointExchangeAmountTable.getInstance().createTable();
            DatabaseHolder.createTable(SyncCustomerPointExchangeAmount.class);

        }

        if (oldVersion.compareTo("1.1.6.1") < 0) {
            String customermanagement = "DROP TABLE IF EXISTS customermanagement";
            DatabaseHolder.getDatabase().execSQL(customermanagement);
            // customermanagement is rebuilt with no Sync entity class. CustomerAccountDao below is
            // likewise created without one.
            CustomerManagementDb.getInstance().createTable();
            // 兑换规则
            PointExchangeRuleDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncPointExchangeRule.class);
            // The customer account table is created without a drop, so this code removes none of
            // its rows.
            CustomerAccountDao.getInstance().createTable();
            // 购物卡规则
            ShoppingCardProductSelectionRuleDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncShoppingCardProductSelectionRule.class);
            ShoppingCardProductSelectionRuleItemDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncShoppingCardProductSelectionRuleItem.class);
            // 顾客分类折扣
            CustomerCategoryDiscountDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncCustomerCategoryDiscount.class);
            // 自动升级规则
            AutoUpgradeRuleDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncAutoUpgradeRule.class);
            // 积分兑换商品/券
            CustomerPointExchangeRuleItemDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncCustomerPointExchangeRuleItem.class);

        }

        if (oldVersion.compareTo("1.1.6.4") < 0) {
            // The three point-exchange columns on ticket all default to 0, so tickets from before
            // the upgrade read as having no exchange rule and a zero quantity.
            DatabaseHolder.addColumn("ticket", "pointExchangeRuleUserId", "INT(10)", "'0'");
            DatabaseHolder.addColumn("ticket", "pointExchangeRuleUid", "BIGINT(19)", "'0'");
            DatabaseHolder.addColumn("ticket", "pointExchangeQuantity", "INT", "'0'");

            // Table status, restaurant order, order item, cashier table and area tables are
            // created here without drops or Sync classes. Only restaurantTable, below, is dropped
            // first and paired with a Sync entity.
            TableStatusDao.getInstance().createTable();
            RestaurantOrderDao.getInstance().createTable();
            RestaurantOrderItemDao.getInstance().createTable();
            TableForCashierDao.getInstance().createTable();
            RestaurantAreaDao.getInstance().createTable();

            // 桌台
            String restaurantTable = "DROP TABLE IF EXISTS restaurantTable";
            DatabaseHolder.getDatabase().execSQL(restaurantTable);
            RestaurantTableDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncRestaurantTable.class);

        }

        if (oldVersion.compareTo("1.1.6.4.1") < 0) {
            // 删除old productcommonattribute
            String productcommonattribute = "DROP TABLE IF EXISTS productcommonattribute";
            DatabaseHolder.getDatabase().execSQL(productcommonattribute);
            ProductCommonAttributeDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncProductCommonAttribute.class);

            // customerUpgradePayments defaults to the literal '[]', so existing handover rows
            // start with an empty list in text form.
            DatabaseHolder.addColumn("handover", "customerUpgradePayments", "VARCHAR(1024)", "'[]'");

            String scenemarketingrule = "DROP TABLE IF EXISTS SceneMarketingRule";
            DatabaseHolder.getDatabase().execSQL(scenemarketingrule);
            SceneMarketingRuleDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncSceneMarketingRule.class);

            // 删除老的子数据重建
            String promotionproductselectionruleitem = "DROP TABLE IF EXISTS promotionproductselectionruleitem";
            // The child rule-item table is dropped and rebuilt on its own here. Its parent,
            // promotionproductselectionrule, was rebuilt in 1.1.5.2.
            DatabaseHolder.getDatabase().execSQL(promotionproductselectionruleitem);
            PromotionProductSelectionRuleItemDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncPromotionProductSelectionRuleItem.class);

            // 会员充值总金额
            DatabaseHolder.addColumn("handover", "customerUpdateAmount", "DECIMAL(10,4)", "'0'");

            String productcommonattribute2 = "DROP TABLE IF EXISTS productcommonattribute";
            DatabaseHolder.getDatabase().execSQL(productcommonattribute2);
            ProductCommonAttributeDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncProductCommonAttribute.class);

            // isCounting is added to cate before DatabaseHolder.createTable(SyncCate.class) runs
            // again. This is the same ordering used for isAllowUpdateSaleQuantity in 1.1.5.1.
            DatabaseHolder.addColumn("cate", "isCounting", "INTEGER", "'0'");
            DatabaseHolder.createTable(SyncCate.class);

            // 重建老表
            ShoppingCardProductSelectionRuleDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncShoppingCardProductSelectionRule.class);
            ShoppingCardProductSelectionRuleItemDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncShoppingCardProductSelectionRuleItem.class);
            CustomerCategoryDiscountDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncCustomerCategoryDiscount.class);
            AutoUpgradeRuleDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncAutoUpgradeRule.class);
            CustomerPointExchangeRuleItemDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncCustomerPointExchangeRuleItem.class);

        }

        if (oldVersion.compareTo("1.1.7") < 0) {
            // Here the default is the unquoted literal 1, so cloud printers stored earlier get
            // port 1 instead of NULL.
            DatabaseHolder.addColumn("cloudPrinter", "port", "INT(4)", "1");

            // The table name is written in mixed case as CustomerPointExchangeRule and is rebuilt
            // through CustomerPointExchangeRuleDao.
            String customerpointexchangerule = "DROP TABLE IF EXISTS CustomerPointExchangeRule";
            DatabaseHolder.getDatabase().execSQL(customerpointexchangerule);
            CustomerPointExchangeRuleDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncCustomerPointExchangeRule.class);
        }

        if (oldVersion.compareTo("1.1.7.4") < 0) {
            // discountDetails defaults to '[]' and originalTotalAmount to NULL, so old tickets
            // have an empty discount list but no original total.
            DatabaseHolder.addColumn("ticket", "discountDetails", "TEXT", "'[]'");

            DatabaseHolder.addColumn("ticket", "originalTotalAmount", "DECIMAL(10,5)", "NULL");

            // sourceType and businessType use the unquoted default 0, unlike most other zero
            // defaults in this file, which are quoted.
            DatabaseHolder.addColumn("takeoutorder", "sourceType", "INT", "0");
            DatabaseHolder.addColumn("takeoutorder", "businessType", "INT", "0");
            DatabaseHolder.addColumn("takeoutorder", "discountInfo", "TEXT", "NULL");

            DatabaseHolder.addColumn("ticketitem", "productExtPrice", "TEXT", "NULL");

            DatabaseHolder.addColumn("ticket", "totalOriginalMoneyWithTax", "DECIMAL(10,5)", "NULL");
            DatabaseHolder.addColumn("ticket", "shippingFeeOrign", "DECIMAL(10,5)", "NULL");
            // originalTicketItemUid defaults to '0' on existing ticket items, so for them no
            // original item uid is set.
            DatabaseHolder.addColumn("ticketitem", "originalTicketItemUid", "INT(10)", "'0'");
        }

        if (oldVersion.compareTo("1.1.7.8") < 0) {
            // seq orders wholesale templates, and existing templates all start at 0.
            DatabaseHolder.addColumn("wholesaleTemplate", "seq", "INT", "0");

            DatabaseHolder.addColumn("aiOperateLogs", "pictureId", "TEXT", "NULL");

            String scenemarketingrule = "DROP TABLE IF EXISTS SceneMarketingRule";
            DatabaseHolder.getDatabase().execSQL(scenemarketingrule);
            SceneMarketingRuleDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncSceneMarketingRule.class);

            String promotionproductredemptiongroup = "DROP TABLE IF EXISTS promotionproductredemptiongroup";
            DatabaseHolder.getDatabase().execSQL(promotionproductredemptiongroup);
            PromotionRedemptionGroupDb.getInstance().createTable();
            DatabaseHolder.createTable(SyncPromotionProductRedemptionGroup.class);

            // 积分规则
            String customerpointrule = "DROP TABLE IF EXISTS customerpointrule";
            DatabaseHolder.getDatabase().execSQL(customerpointrule);
            CustomerPointRuleDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncCustomerPointRule.class);

            // 历史打印
            PrintHistoryDao.getInstance().createTable();

            // Both printer routing columns are nullable. Printers stored earlier keep NULL for
            // restaurant area and order print type rule.
            DatabaseHolder.addColumn("userprinter", "restaurantArea", "VARCHAR", "NULL");
            DatabaseHolder.addColumn("userprinter", "orderPrintTypeRule", "VARCHAR", "NULL");

            // rowVersion is added as TEXT to both tablestatus and pendingOrder, and existing rows
            // default to NULL.
            DatabaseHolder.addColumn("tablestatus", "rowVersion", "TEXT", "NULL");
            DatabaseHolder.addColumn("pendingOrder", "rowVersion", "TEXT", "NULL");
        }

        if (oldVersion.compareTo("1.1.8.2") < 0) {
            DatabaseHolder.addColumn("ticketExt", "containWanYouPay", "INT", "NULL");
            DatabaseHolder.addColumn("ticketExt", "wanYouPayType", "VARCHAR", "NULL");
            DatabaseHolder.addColumn("ticketExt", "wanYouCustCardNo", "VARCHAR", "NULL");

            WanYouPayDao.getInstance().createTable();
            DatabaseHolder.addColumn("ticketExt", "containWanYouPay", "INT", "NULL");
            DatabaseHolder.addColumn("ticketExt", "wanYouPayType", "VARCHAR", "NULL");
            DatabaseHolder.addColumn("ticketExt", "wanYouCustCardNo", "VARCHAR", "NULL");

            ChainStoreReceiveSheetDao.getInstance().createTable();
            //降级
            DatabaseHolder.addColumn("takeoutorder", "downgraded", "SMALLINT(2)", "'0'");
            DatabaseHolder.addColumn("takeoutorder", "downgraded", "SMALLINT(2)", "'0'");
            //补贴
            SubsidyRecordDao.getInstance().createTable();
            SubsidyRecordItemDao.getInstance().createTable();
            ShoppingCardSubsidyDao.getInstance().createTable();
            ShoppingCardSubsidyItemDao.getInstance().createTable();
            SubsidyRuleDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncSubsidyRule.class);
            DatabaseHolder.createTable(SyncSubsidyRuleItem.class);
            DatabaseHolder.addColumn("takeoutorder", "rewardPoint", "DECIMAL(10,5)", "NULL");
            //定金
            TicketExtraDao.getInstance().createTable();
            // depositQuantity defaults to '0' on existing ticket items. The deposit columns on
            // pendingOrder and tablestatus further down default to NULL instead.
            DatabaseHolder.addColumn("ticketitem", "depositQuantity", "DECIMAL(10,5)", "'0'");
            //上传图片表
            AiUploadImageDao.getInstance().createTable();

            //云打印机增加字段
            DatabaseHolder.addColumn("cloudPrinter", "brand", "TINYINT(2)", "'0'");
            // cardNo is the only nullable cloudPrinter column in this group. brand, printType and
            // uid start at 0 for printers stored earlier.
            DatabaseHolder.addColumn("cloudPrinter", "cardNo", "VARCHAR(128)", "NULL");
            DatabaseHolder.addColumn("cloudPrinter", "printType", "TINYINT(2)", "'0'");
            DatabaseHolder.addColumn("cloudPrinter", "uid", "INTEGER", "'0'");

            DatabaseHolder.addColumn("pendingOrder", "deposit", "DECIMAL(10,4)", "NULL");
            DatabaseHolder.addColumn("tablestatus", "deposit", "DECIMAL(10,4)", "NULL");

            //tableStatus 增加sourceUid ，sourceNumber
            DatabaseHolder.addColumn("tablestatus", "sourceUid", "INTEGER", "'0'");
            DatabaseHolder.addColumn("tablestatus", "sourceNumber", "VARCHAR(50)", "NULL");

            //标签宽度和标签高度
            DatabaseHolder.addColumn("cloudPrinter", "labelWidth", "INTEGER", "'0'");
            DatabaseHolder.addColumn("cloudPrinter", "labelHeight", "INTEGER", "'0'");

            // Price schedule, product group, product category and customer level tables are all
            // created here with no drops and no Sync entity classes.
            ProductPriceScheduleDao.getInstance().createTable();
            ProductPriceScheduleDetailDao.getInstance().createTable();
            ProductGroupDao.getInstance().createTable();
            ProductGroupItemDao.getInstance().createTable();
            ProductCategoryDao.getInstance().createTable();
            CustomerLevelDao.getInstance().createTable();
            CustomerLevelItemDao.getInstance().createTable();

            //打印机增加vendorName productName
            DatabaseHolder.addColumn("printer", "vendorName", "TEXT", "NULL");
            DatabaseHolder.addColumn("printer", "productName", "TEXT", "NULL");

            //不参加回馈活动的标记
            DatabaseHolder.addColumn("ticket", "notNeedRewardPoint", "INTEGER", "NULL");

            //小票商品明细上的成本信息
            DatabaseHolder.addColumn("ticketitem", "batchCosts", "TEXT", "NULL");

            //标准灵活套餐对应表
            PromotionOptionDao.getInstance().createTable();
            // The option table and the option package table are created together, with no drop and
            // no Sync class.
            PromotionOptionPackageDao.getInstance().createTable();

            // 积分规则
            String customerpointrule = "DROP TABLE IF EXISTS customerpointrule";
            DatabaseHolder.getDatabase().execSQL(customerpointrule);
            CustomerPointRuleDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncCustomerPointRule.class);

            String promotionproductredemptiongroup = "DROP TABLE IF EXISTS promotionproductredemptiongroup";
            DatabaseHolder.getDatabase().execSQL(promotionproductredemptiongroup);
            PromotionRedemptionGroupDb.getInstance().createTable();
            DatabaseHolder.createTable(SyncPromotionProductRedemptionGroup.class);

            //组合优惠
            String promotioncombogroup = "DROP TABLE IF EXISTS promotioncombogroup";
            // promotioncombogroup is dropped and rebuilt through PromotionComboGroupDao, paired
            // with SyncPromotionComboGroup.
            DatabaseHolder.getDatabase().execSQL(promotioncombogroup);
            PromotionComboGroupDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncPromotionComboGroup.class);

            //餐厅开台规则表
            DatabaseHolder.syncEntityClasses.add(SyncRestaurantOpenTableArea.class);
            DatabaseHolder.syncEntityClasses.add(SyncRestaurantOpenTableProduct.class);
            DatabaseHolder.syncEntityClasses.add(SyncRestaurantOpenTableRule.class);

            //阶梯优惠
            String promotiongradientdiscount = "DROP TABLE IF EXISTS promotiongradientdiscount";
            DatabaseHolder.getDatabase().execSQL(promotiongradientdiscount);
            PromotionGradientDiscountDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncPromotionGradientDiscount.class);

            //自助收银增加字段
            DatabaseHolder.addColumn("ticket", "isSelfCashiering", "INT", "'0'");


            // 代金券
            DatabaseHolder.syncEntityClasses.add(SyncCouponPaySwitch.class);

            // 支付方式增加关联订单号
            DatabaseHolder.addColumn("payment", "localOrderNo", "VARCHAR(64)", "NULL");

            // 代金券支付汇总
            DatabaseHolder.addColumn("ticket", "cashCouponPaySummary", "TEXT", "NULL");

            // Both merchant and terminal fields on xmsmkTicket are TEXT columns and default to
            // NULL.
            DatabaseHolder.addColumn("xmsmkTicket", "terminalMerchants", "TEXT", "NULL");
            DatabaseHolder.addColumn("xmsmkTicket", "terminalNumber", "TEXT", "NULL");

            WanyouSyncDataDao.getInstance().createTable();
            String wanyousyncdata = "DROP TABLE IF EXISTS wanyousyncdata";
            DatabaseHolder.getDatabase().execSQL(wanyousyncdata);
            WanyouSyncDataDao.getInstance().createTable();

            //ticketItem增加下次消费提醒字段
            DatabaseHolder.addColumn("ticketitem", "ticketItemNextConsumptionReminders", "TEXT", "NULL");

            // 弹屏提醒
            String productreminder = "DROP TABLE IF EXISTS productreminder";
            // productreminder is dropped and rebuilt through ProductReminderDao, paired with
            // SyncProductReminder.
            DatabaseHolder.getDatabase().execSQL(productreminder);
            ProductReminderDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncProductReminder.class);

            // ChargeRuleCustomerCategory
            ChargeRuleCustomerCategoryDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncChargeRuleCustomerCategory.class);

            //UserOption 删除原表后重建，新增字段 balanceWipeLimitPayMethods
            DatabaseHolder.dropTable("UserOption");
            UserOptionDao.getInstance().createTable();
            // SyncUserOption is added to syncEntityClasses straight after UserOptionDao recreates
            // the table, before the new column is added.
            DatabaseHolder.syncEntityClasses.add(SyncUserOption.class);
            DatabaseHolder.addColumn("UserOption", "balanceWipeLimitPayMethods", "VARCHAR(32)", "''");

            //caseProductItemForOffline 盘点新增字段
            DatabaseHolder.addColumn("caseProductItemForOffline", "operateType", "VARCHAR(64)", "NULL");
            DatabaseHolder.addColumn("caseProductItemForOffline", "operateUid", "INTEGER", "NULL");

            // 标签任务池
            LabelCollectManager.getInstance().createTable();

            //订单提醒次数
            DatabaseHolder.addColumn("takeoutorder", "orderRemindCount", "TINYINT(2)", "0");

            //购物卡领卡规则
            String shoppingcardrule = "DROP TABLE IF EXISTS shoppingcardrule";
            // shoppingcardrule is dropped and rebuilt through ShoppingCardRuleDao, paired with
            // SyncShoppingCardRule.
            DatabaseHolder.getDatabase().execSQL(shoppingcardrule);
            ShoppingCardRuleDao.getInstance().createTable();
            DatabaseHolder.createTable(SyncShoppingCardRule.class);

            // Three reserve printer templates are added to UserOptionExt, each declared
            // VARCHAR(2048) and defaulting to NULL.
            DatabaseHolder.addColumn("UserOptionExt", "reservePrinterTemplate", "VARCHAR(2048)", "NULL");
            DatabaseHolder.addColumn("UserOptionExt", "reservePrinterTemplate80", "VARCHAR(2048)", "NULL");
            DatabaseHolder.addColumn("UserOptionExt", "reservePrinterTemplate110", "VARCHAR(2048)", "NULL");

            // 增加端口字段
            DatabaseHolder.addColumn("cloudPrinter", "port", "INT(4)", "1");
        }

        // Reached only when the stored and current versions differ. If syncEntityClasses holds any
        // entry at this point, the current time and DatabaseHolder.syncVersion are stored. With an
        // empty list, this pass leaves both settings unchanged. Example: a stored version that
        // sorts after every threshold but differs from currentVersion runs no block, and then
        // writes here only if the list is already non-empty.
        if (ListUtils.isNotEmpty(DatabaseHolder.syncEntityClasses)) {
            PosSettings.setUpgradeTime(DeviceUtil.getCurrentTime());
            PosSettings.setSyncVersion(DatabaseHolder.syncVersion);
        }
    }
}
