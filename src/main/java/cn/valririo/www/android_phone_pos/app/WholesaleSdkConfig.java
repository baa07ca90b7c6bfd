package cn.valririo.www.android_phone_pos.app;

import cn.garravan.valririo.sync.entity.Entity;
import cn.garravan.valririo.sync.entity.SyncCashier;
import cn.garravan.valririo.sync.entity.SyncCashierExt;
import cn.garravan.valririo.sync.entity.SyncCategory;
import cn.garravan.valririo.sync.entity.SyncCustomercategory;
import cn.garravan.valririo.sync.entity.SyncLabelPrintingTemplate;
import cn.garravan.valririo.sync.entity.SyncPassProduct;
import cn.garravan.valririo.sync.entity.SyncProduct;
import cn.garravan.valririo.sync.entity.SyncProductBrand;
import cn.garravan.valririo.sync.entity.SyncProductCustomerPrice;
import cn.garravan.valririo.sync.entity.SyncProductExtBarcodes;
import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.garravan.valririo.sync.entity.SyncProductUnitExchange;
import cn.garravan.valririo.sync.entity.SyncPromotionCashBack;
import cn.garravan.valririo.sync.entity.SyncRestaurantArea;
import cn.garravan.valririo.sync.entity.SyncRestaurantTable;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderItem;
import cn.garravan.valririo.sync.entity.SyncUserConfig;
import cn.garravan.valririo.sync.entity.SyncUserFixedPayMethod;
import cn.garravan.valririo.sync.entity.SyncUserPrinter;
import cn.valririo.www.mo.SdkUsbInfo;

import sdk.base.SdkBaseConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Config of the mobile wholesale edition (ManagerApp.initHelper, set by the edition's Application):
 * a phone, so no payment terminal and no extra USB devices; the wholesale register page; and the
 * entities its first data sync downloads at sign-in (FirstApiSync.startSync registers them).
 */
public class WholesaleSdkConfig extends SdkBaseConfig {

    public WholesaleSdkConfig() {
        registerUrl = "http://beta.shop.example/mWholesaleRegister.html#/tel?source=ZSPF";
    }

    /** A phone has no USB devices to match besides the configured printers. */
    @Override
    public List<SdkUsbInfo> getUsbDevices() {
        return new ArrayList<>(0);
    }

    /** In sync order: categories before the products that refer to them, then cashiers, label templates,
     * the shop's printers and the amounts of its 满减 rules (the other promotion tables are registered by DbUpgrader),
     * then the shop's pay methods, restaurant areas and tables, and the self-service orders (their items first, so
     * that an order is announced with its items stored); last the shop's settings (userconfig, read by
     * AppSettings.loadUserConfigs once the sync is done, e.g. 146 the delivery platforms). */
    @Override
    public List<Class<? extends Entity>> getEntityClasses() {
        return new ArrayList<Class<? extends Entity>>(Arrays.<Class<? extends Entity>>asList(
                SyncCategory.class,
                SyncProductUnit.class,
                SyncProductBrand.class,
                SyncProduct.class,
                SyncProductUnitExchange.class,
                SyncProductExtBarcodes.class,
                SyncProductCustomerPrice.class,
                SyncPassProduct.class,
                SyncCustomercategory.class,
                SyncCashier.class,
                SyncCashierExt.class,
                SyncLabelPrintingTemplate.class,
                SyncUserPrinter.class,
                SyncPromotionCashBack.class,
                SyncUserFixedPayMethod.class,
                SyncRestaurantArea.class,
                SyncRestaurantTable.class,
                SyncSelfServiceOrderItem.class,
                SyncSelfServiceOrder.class,
                SyncUserConfig.class));
    }
}
