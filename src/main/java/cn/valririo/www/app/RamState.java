/*
 * Keeps the app's in-memory session state in public static fields and rebuilds it from local
 * database tables and settings. reloadRamData is the main loader: it sets rounding, restaurant
 * areas and hang receipt stores, guiders, promotion, printer and ticket tag data, installs the
 * ApiProvider callbacks and finally rebuilds the pay methods through reloadPayMethods. Pay methods
 * flow from built-in, OEM, online, delivery and custom sources into payMethods. They are then
 * copied into activePayMethods, which feeds the scan lists, the checkout and recharge selections
 * and the face pay lookups. The industry and mode checks read user and AppSettings, so user and
 * userOption need loading before reloadRamData, and several sale helpers read sessionData
 * directly.
 */
package cn.valririo.www.app;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LongSparseArray;

import app.api.ApiProvider;
import app.api.impl.ApiImpl;
import app.checkout.promotion.BalanceRecord;
import app.checkout.promotion.PromotionRule;
import app.checkout.promotion.SaleStatistics;
import app.checkout.sale.SellingManager;
import app.cart.CompressConfig;
import app.cart.SettingsStore;
import app.data.dao.CustomPayMethodDao;
import app.data.dao.CustomerPassProductDao;
import app.data.dao.DatabaseHelper;
import app.data.dao.DiscardReasonDao;
import app.data.dao.GuiderDao;
import app.data.dao.HangDataStore;
import app.data.dao.LocalUserPrinterDao;
import app.data.dao.UserFixedPayMethodDao;
import app.data.dao.PassProductDao;
import app.data.dao.PointExchangeAmountTable;
import app.data.dao.PointExchangeProductTable;
import cn.valririo.www.database.PrinterImageDao;
import cn.valririo.www.database.ProductAttributePackageDao;
import cn.valririo.www.database.ProductCustomerPriceDao;
import cn.valririo.www.database.ProductUnitDao;
import app.data.dao.PromotionCache;
import app.data.dao.PromotionCouponDao;
import app.data.dao.RestaurantAreaDao;
import app.data.dao.SecondScreenAdDao;
import app.data.dao.ShopConfigDao;
import app.data.dao.SyncCateDao;
import app.data.dao.UserConfigDao;
import app.data.dao.UserFixedPayMethodDao;
import app.data.dao.UserLabelPrinterDao;
import app.data.dao.UserTicketTagDao;
import app.data.dao.UserTicketTagGroupDao;
import app.data.dao.UsbInfoDao;
import app.db.loyalty.CursorDao;
import app.db.loyalty.ListTransformer;
import device.api.CounterSource;
import device.api.DefaultValueSource;
import device.api.RfidReaderDevice;
import device.api.ValueSource;
import led.display.LedDisplay;
import app.device.queue.NoopTaskQueue;
import app.device.queue.TaskQueue;
import app.image.PrinterImageManager;
import app.log.Logger;
import cn.valririo.www.http.ApiUrls;
import app.print.receipt.TicketLabelPrinter;
import app.res.R;
import app.util.DateUtil;
import app.util.DeviceUtil;
import app.json.JsonHelper;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;

import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.RoundingType;
import cn.garravan.valririo.sync.entity.SyncCate;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeAmount;
import cn.garravan.valririo.sync.entity.SyncCustomerPointRule;
import cn.garravan.valririo.sync.entity.SyncDiscardReason;
import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.garravan.valririo.sync.entity.SyncProductCustomerPrice;
import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.garravan.valririo.sync.entity.SyncPromotionOptionPackage;
import cn.garravan.valririo.sync.entity.SyncSecondScreenAD;
import cn.garravan.valririo.sync.entity.SyncUserConfig;
import cn.garravan.valririo.sync.entity.SyncUser;
import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.garravan.valririo.sync.entity.SyncUserOptionExt;
import cn.garravan.valririo.sync.entity.SyncUserTicketTag;
import cn.garravan.valririo.sync.entity.SyncUserTicketTagGroup;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.ValririoMessageData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkHandover;
import cn.valririo.www.mo.SdkProductCheckHistory;
import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.service.hang.BusService;
import cn.valririo.www.vo.AllianceDistributeInfo;
import cn.valririo.www.vo.CashierTicketPayment;
import cn.valririo.www.vo.ColorSizeProduct;
import cn.valririo.www.vo.DeliverBean;
import cn.valririo.www.vo.ItemAttribute;
import cn.valririo.www.vo.ProduceProductVo;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkPrinterImage;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkPromotionCoupon;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkUser;
import cn.valririo.www.vo.SdkUserLabelPrinter;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class RamState {

    public static List<SdkCategoryOption> categoryOptions = new ArrayList<>(16);
    /** Product list filtering of the selling screens for this session. */
    public static SellingConfig sellingConfig = new SellingConfig();
    public static Map<Long, List<SdkCategoryOption>> categoryOptionMap = new HashMap<>(8);
    public static Map<Long, Long> uidMapping = new HashMap<>(16);
    public static ArrayList<Product> products = new ArrayList<>(16);
    public static boolean loaded = false;
    public static boolean initialized = false;
    /**
     * Starts as ROUNDING_FEN, but applyRoundingOption, run at the start of reloadRamData, first
     * resets it to NONE and then sets it from the user option flags, so after a reload this
     * default no longer applies.
     */
    public static RoundingType roundingType = RoundingType.ROUNDING_FEN;
    /**
     * Every pay method known to the terminal, rebuilt from scratch by reloadPayMethods: built-in
     * defaults, OEM, online, delivery and custom entries, filtered and then sorted by order
     * number. Screens read activePayMethods, the copies taken from this list.
     */
    public static List<SdkCustomerPayMethod> payMethods = new ArrayList<>();
    /**
     * Enabled online (fixed) pay methods as shaped by loadOnlinePayMethods; reloadPayMethods also
     * appends these same objects to payMethods.
     */
    public static List<SdkCustomerPayMethod> onlinePayMethods = new ArrayList<>();
    /**
     * Copies of the payMethods entries made by resetActivePayMethods. reorderPayMethods may then
     * insert the combined code -10004 entry here and hide codes 11 and 13. The face pay lookups
     * and getAvailablePayMethods read this list.
     */
    public static List<SdkCustomerPayMethod> activePayMethods = new ArrayList<>();
    /**
     * Holds the getClientScanMethods result (customer-scans entries) that reloadPayMethods takes
     * from activePayMethods.
     */
    public static List<SdkCustomerPayMethod> normalPayMethods = new ArrayList<>();
    /**
     * Holds the getPosScanMethods result (enabled entries named with posscanclient or InStore);
     * findPayMethodByChannel searches this list for the channel of a scanned code.
     */
    public static List<SdkCustomerPayMethod> clientScanMethods = new ArrayList<>();
    /**
     * Local printer rows, replaced on every reloadRamData.
     */
    public static List<LocalUserPrinter> localUserPrinters = new ArrayList<>(0);
    /**
     * Label printer rows reloaded by reloadRamData; printLabels posts print jobs only for printer
     * uids found here.
     */
    public static List<SdkUserLabelPrinter> labelPrinters = new ArrayList<>(0);
    /** In-memory state kept with the settings, e.g. the label printing list (labelPrintProducts). */
    public static final AppSettings appSettings = new AppSettings();
    /** Posts stock-taking plan changes (e.g. a deleted plan) to the screens that list plans. */
    public static final CheckNotifier checkNotifier = new CheckNotifier();
    /** The Bluetooth RFCOMM socket of the wholesale Bluetooth printer (BluetoothPrinter); null when closed. */
    public static android.bluetooth.BluetoothSocket bluetoothSocket;
    /** The attached RFID (EPC) tag reader used by stock checking; RfidReaderDevice when there is none. */
    public static device.api.RfidReader rfidReader = new RfidReaderDevice();
    /**
     * Latest device and network events. updateNetStatus replaces an equal event in place or puts a
     * new one at index 0, and reloadRamData clears the list at its end. The field is final, so all
     * callers share this one instance.
     */
    public static final List<DeviceEvent> deviceEvents = new ArrayList<>();
    public static Integer defaultVersion = 1;
    public static String pendingSyncKey = null;
    public static long lastRefreshTime = 0;
    /**
     * Pay codes with two roles. For a positive balance, collectRechargePayMethods adds them when
     * enabled even without the recharge flag. getAvailablePayMethods leaves them out of the
     * recharge list.
     */
    public static List<Integer> rechargeExcludedCodes = new ArrayList<>(4);
    /**
     * Codes removed from payMethods by removeExcludedPayMethods; each listed code removes at most
     * one entry.
     */
    public static List<Integer> excludePayCodes = new ArrayList<>(4);
    public static ValueSource printerService = new DefaultValueSource();
    /** The stored settings as last read back (PosSettings.load), after the settings screen. */
    public static java.util.Map<String, ?> loadedSettings;
    /** What the terminal's hardware is, as last read (HardwareInfo.read). */
    public static hardware.info.HardwareInfo hardwareInfo;
    public static CounterSource networkHelper = new RfidReaderDevice();
    public static boolean heartBeatRunning = false;
    public static ValririoMessageData valririoMessageData = new ValririoMessageData();
    /**
     * Copied from SettingsStore once, when this class is first initialized; later changes to that
     * setting do not reach this field.
     */
    public static String productImageSubLocation = SettingsStore.imageSubLocation;
    public static boolean syncEnabled = true;
    public static TaskQueue cacheProvider = new NoopTaskQueue();
    public static int shopMode = 1;
    /**
     * First ShopConfigDao row, set by reloadRamData and left unchanged when that table is empty. A
     * refund count of 1 together with a void count of 2 makes reloadRamData load extraPayments.
     */
    public static SaleStatistics shopConfig;
    /** The customer point rule (customerpointrule table, first row) that DatabaseHelper reloads after a sync. */
    public static SyncCustomerPointRule customerPointRule;
    /** The sales statistics row (saleStatistics table) that DatabaseHelper reloads with the point rule. */
    public static SaleStatistics saleStatistics;
    public static ArrayList<DeliverBean> deliverBeans = new ArrayList<>();
    public static CouponInfo couponInfo = new CouponInfo();
    /**
     * Point exchange products when shopConfig enables them, otherwise an empty list; reloadRamData
     * does not leave it null.
     */
    public static List<BalanceRecord> extraPayments;
    public static List<SyncCustomerPointExchangeAmount> pointExchangeAmounts;
    /**
     * When AppSettings.ticketFunction is not 0, reloadRamData replaces this list, the per-table
     * map and tableGroupMap with new empty collections. Otherwise HangDataStore reloads or clears
     * the stored receipts.
     */
    public static List<HangReceipt> hangReceipts;
    public static Map<Long, List<HangReceipt>> hangReceiptsByTable;
    public static List<PromotionRule> productSets;
    public static List<SyncPromotionOptionPackage> promotionOptionPackages;
    public static List<SyncDiscardReason> discardReasons;
    public static List<SyncProductUnit> productUnits;
    public static List<SdkPromotionCoupon> promotionCoupons;
    /**
     * Terminal fields re-read from SettingsStore by clearCashierData, which parses terminalNumber
     * as an int.
     */
    public static int terminalNumber;
    public static String terminalCode;
    public static int optionFlag;
    public static int decimalDigits;
    /**
     * Holds only ads that are enabled and whose start/end window contains the time of the last
     * reload, so an ad starting later needs another reloadRamData to appear.
     */
    public static List<SyncSecondScreenAD> secondScreenAds;
    public static List<SdkPrinterImage> printerImages;
    public static ArrayList<SyncProductAttributePackage> productAttributePackages;
    public static LedDisplay cacheManager;
    public static List<SdkUsbInfo> usbInfos;
    /**
     * The current sale session. getQuantityStep, checkMinQuantity, the pass product filter and the
     * wholesale checks in getAvailablePayMethods read sessionData.saleData directly, so they need
     * a session in place. isSessionNull tells whether one exists.
     */
    public static SellingManager sessionData;
    public static BluetoothSocket socket;
    public static int syncCount;
    public static List<SdkProductCheckHistory> productCheckHistories;
    public static Map<Long, List<Long>> tableGroupMap;
    public static List<SdkRestaurantArea> restaurantAreas;
    /**
     * Enabled guiders with a placeholder (uid 0) at index 0, added by loadGuiders so a picker can
     * offer a choice of no guider.
     */
    public static List<SdkGuider> guiders;
    public static List<AllianceDistributeInfo> allianceDistributeInfos;
    public static ArrayList<ProduceProductVo> produceProducts;
    public static LongSparseArray<BigDecimal> productDiscounts = null;
    /**
     * Set by updateMacauFlag from the user address.
     */
    public static boolean macauShop = false;
    public static ValririoAccount account;
    public static SyncUserOption userOption;
    public static SyncUserOptionExt userOptionExt;
    /**
     * The logged-in store user. Every industry check returns false while it is null, so those
     * checks answer by industry only after the user is loaded.
     */
    public static SdkUser user;
    /**
     * Cashier shift totals and the logged-in cashier. hasCashierAuth, getCashierName and
     * getCashierUid treat a null value as no cashier, but clearCashierData requires it to be set.
     */
    public static CashierData cashierData;
    public static SdkHandover handover;
    /** Authority function id of the screen in front; screens set it on create. */
    public static long functionId;

    public static void setFunctionId(long id) {
        functionId = id;
    }
    /**
     * Ticket tag groups and enabled tags built by loadTicketTags; groups without an enabled tag
     * are dropped.
     */
    public static List<SyncUserTicketTagGroup> ticketTagGroups;
    public static List<SyncUserTicketTag> ticketTags;
    /**
     * Set by loadLocalLanguage; SIMPLIFIED_CHINESE when the stored code matches none of the
     * checked locales.
     */
    public static Locale language;
    public static String[] paymentLabels;
    public static ArrayList<ColorSizeProduct> colorSizeProducts;
    /** Store user picked as the target of a flow-out; cleared once the flow-out is submitted. */
    public static SyncUser currentUser;
    public static List<HangReceipt> webOrderHangReceipts = new ArrayList<>();
    /** Daily order sequence: orderSeq is the last number given on lastOrderDate (yyyy-MM-dd). */
    public static int orderSeq;
    public static String lastOrderDate;
    public static int orderSequence = 1;
    /** Day (yyyy-MM-dd) orderSequence counts for, and the order-sequence tag read on that day. */
    public static String orderSequenceDate;
    public static String orderSequenceTag;
    public static int markNoSequence;
    public static int hangMarkNoSequence;
    /** Ticket serial number: ticketSnCounter counts the tickets of the day ticketSnDate. */
    public static String ticketSnDate;
    public static int ticketSnCounter;
    /** The serial seed (PosSettings.getTicketSnSeed) read when ticketSnDate last changed. */
    public static int ticketSnSeed;
    public static List<Integer> thirdPartyPayCodes = new ArrayList<>(4);
    public static List<Integer> onlinePayMethodCodes = new ArrayList<>(4);
    public static List<Integer> terminalPayCodes = new ArrayList<>(4);
    public static List<Integer> loadedPayCodeList = new ArrayList<>(8);
    public static List<Integer> loadedExtraPayCodeList = new ArrayList<>(8);
    public static List<String> deliverPlatformCodes;
    public static boolean twInvoiceEnabled = false;
    /** Last call (mark) number given out; restarts from SettingsStore.defaultPosType(). */
    public static int posType;
    /** The main sale screen exists (created and not yet destroyed). */
    public static boolean mainActivityAlive;
    /** The new-style checkout screen has finished its setup (set at the end of its onCreate). */
    public static boolean checkoutNewOpened;
    /** The sale session belongs to the wholesale main screen (set when it starts a new session). */
    public static boolean wholesaleMode;
    /** Working without the cloud (offline login). */
    public static boolean offline;
    /** A cashier is signed in on this screen session; cleared when the cashier signs out. */
    public static boolean cashierLoggedIn;
    /** Network state of the last check: 0 connected, other values not. */
    public static int netState;
    /** Owner tags of the background sync requests started by the sync tasks. */
    public static final String apiTag = "RamState-api";
    public static final String syncTag = "RamState-sync";
    /** The reader screens take scanned codes from; phones scan with the camera. */
    public static cn.valririo.www.hardware.scanner.ScanReader scanner = new cn.valririo.www.hardware.scanner.CameraScanner();

    static {
        new ArrayList<>();
        new LinkedList<>();
        new ArrayList<>(5);
        new ArrayList<>(10);
        new HashMap<>();
    }

    /**
     * Joins attribute names with a comma; joinAttributeNamesWith gives the price suffix rule.
     */
    public static StringBuffer joinAttributeNames(List<SdkProductAttribute> productAttributes, boolean needShowPrice) {
        return joinAttributeNamesWith(productAttributes, needShowPrice, ",");
    }

    /**
     * Builds one line of attribute names in list order, with the separator only between items and
     * never trailing. With needShowPrice, each name gets a '(symbol amount)' suffix formatted by
     * NumberUtils.formatDefault. For example, Large with value 2 and Ice with value 0 give
     * 'Large(<symbol>2),Ice'. An empty list yields an empty buffer.
     */
    public static StringBuffer joinAttributeNamesWith(List<SdkProductAttribute> productAttributes, boolean needShowPrice, String separator) {
        StringBuffer sb = new StringBuffer(20);
        if (ListUtils.isNotEmpty(productAttributes)) {
            int len = productAttributes.size();
            for (int i = 0; i < len; i++) {
                SdkProductAttribute pa = productAttributes.get(i);
                if (needShowPrice) {
                    // 要显示附加属性的价格
                    BigDecimal p = new BigDecimal(pa.getAttributeValue());
                    String addStr = "";

                    //大于0
                    if (p.signum() == 1) {
                        addStr = "(" + AppConstants.currencySymbol + NumberUtils.formatDefault(p) + ")";
                    } else if (p.signum() == -1) {
                        addStr = "(" + AppConstants.currencySymbol + NumberUtils.formatDefault(p) + ")";
                    }
                    sb.append(pa.getAttributeName() + addStr);
                } else {
                    sb.append(pa.getAttributeName());
                }
                if (i != len - 1) {
                    sb.append(separator);
                }
            }
        }
        return sb;
    }

    /**
     * Builds fresh delivery platform entries with codes 39, 40, 41, -193 and -1014, all created
     * with enable 0, so getAvailablePayMethods does not offer them. reloadPayMethods appends them
     * to payMethods on every reload. The capacity of 3 only sizes the list at first; it grows to
     * hold all five entries.
     */
    public static List<SdkCustomerPayMethod> createDeliveryPayMethods() {
        List<SdkCustomerPayMethod> deliveryMethods = new ArrayList<>(3);
        SdkCustomerPayMethod meituan = new SdkCustomerPayMethod();
        meituan.setName("美团外卖");
        meituan.setApiName("美团外卖");
        meituan.setCode(39);
        meituan.setEnable(0);
        deliveryMethods.add(meituan);
        SdkCustomerPayMethod ele = new SdkCustomerPayMethod();
        ele.setName("饿了么外卖");
        ele.setApiName("饿了么外卖");
        ele.setCode(40);
        ele.setEnable(0);
        deliveryMethods.add(ele);
        SdkCustomerPayMethod baidu = new SdkCustomerPayMethod();
        baidu.setName("百度外卖");
        baidu.setApiName("百度外卖");
        baidu.setCode(41);
        baidu.setEnable(0);
        deliveryMethods.add(baidu);
        SdkCustomerPayMethod koubei = new SdkCustomerPayMethod();
        koubei.setName("口碑外卖");
        koubei.setApiName("口碑外卖");
        koubei.setCode(-193);
        koubei.setEnable(0);
        deliveryMethods.add(koubei);
        SdkCustomerPayMethod ebaiRetail = new SdkCustomerPayMethod();
        ebaiRetail.setName("饿百零售");
        ebaiRetail.setApiName("饿百零售");
        ebaiRetail.setCode(-1014);
        ebaiRetail.setEnable(0);
        deliveryMethods.add(ebaiRetail);
        return deliveryMethods;
    }

    /**
     * Item attribute text with prices shown, comma separated.
     */
    public static StringBuffer joinItemAttributeNames(List<ItemAttribute> itemAttributes) {
        return buildItemAttributeText(itemAttributes, true);
    }

    /**
     * Same rules as joinAttributeNamesWith, for ItemAttribute and with a fixed comma separator:
     * when needShowPrice is set, a non-zero value adds a '(symbol amount)' suffix. An empty list
     * gives an empty buffer.
     */
    public static StringBuffer buildItemAttributeText(List<ItemAttribute> itemAttributes, boolean needShowPrice) {
        StringBuffer sb = new StringBuffer(20);
        if (ListUtils.isNotEmpty(itemAttributes)) {
            int len = itemAttributes.size();
            for (int i = 0; i < len; i++) {
                ItemAttribute pa = itemAttributes.get(i);
                if (needShowPrice) {
                    // 要显示附加属性的价格
                    BigDecimal p = new BigDecimal(pa.getAttributeValue());
                    String addStr = "";

                    //大于0
                    if (p.signum() == 1) {
                        addStr = "(" + AppConstants.currencySymbol + NumberUtils.formatDefault(p) + ")";
                    } else if (p.signum() == -1) {
                        addStr = "(" + AppConstants.currencySymbol + NumberUtils.formatDefault(p) + ")";
                    }
                    sb.append(pa.getAttributeName() + addStr);
                } else {
                    sb.append(pa.getAttributeName());
                }
                if (i != len - 1) {
                    sb.append(",");
                }
            }
        }
        return sb;
    }

    /** The WeChat face-pay method the face login uses (as findWxFacePayMethod); null when none. */
    public static SdkCustomerPayMethod getWxFaceConfig() {
        return findWxFacePayMethod();
    }

    /**
     * Returns the first activePayMethods entry that is enabled (enable 1) and reports isWxFacePay,
     * logging each entry it visits. It returns null when none qualifies or before reloadPayMethods
     * has filled the list.
     */
    public static SdkCustomerPayMethod findWxFacePayMethod() {
        for (SdkCustomerPayMethod payMethod : activePayMethods) {
            payMethod.getCode();
            Logger.printChunked("jcs---->" + payMethod.getEnable() + "  name = " + payMethod.getName());
            if (payMethod.getEnable() == 1) {
                if (payMethod.isWxFacePay()) {
                    return payMethod;
                }
            }
        }
        return null;
    }

    /**
     * Fills usbInfos according to login state. Without a correct account it builds the list from
     * the locally known devices only when usbInfos is null, so later calls keep that first list.
     * With an account it re-queries UsbInfoDao on each call and, when that gives no rows, puts the
     * local devices at the front.
     */
    public static void loadUsbInfos() {
        //未登录的时候，只判断是否是硬件的..
        if (account == null || !account.isCorrect()) {
            if (usbInfos == null) {
                usbInfos = new ArrayList<>();
                if (ManagerApp.initHelper.getLocalUsbInfos() != null) {
                    usbInfos.addAll(ManagerApp.initHelper.getLocalUsbInfos());
                }
            }
        } else {
            //登陆以后
            usbInfos = UsbInfoDao.getInstance().query(null, null);
            if (ListUtils.isEmpty(usbInfos)) {
                if (ManagerApp.initHelper.getLocalUsbInfos() != null) {
                    usbInfos.addAll(0, ManagerApp.initHelper.getLocalUsbInfos());
                }
            }
        }
    }

    /**
     * Clears activePayMethods and refills it with the deepCopy() result of each payMethods entry,
     * in the same order. reorderPayMethods and the scan lists then work on these entries.
     */
    private static void resetActivePayMethods() {
        activePayMethods.clear();
        for (SdkCustomerPayMethod run : payMethods) {
            activePayMethods.add(run.deepCopy());
        }
    }

    /**
     * Binds CursorDao to the app database and builds an ApiImpl whose callbacks read user config
     * labels, log events, serialize with Gson and filter pass product promotion rules against the
     * pass products checked in the sale. It installs that instance through ApiProvider.
     * reloadRamData calls this on every reload, so each reload installs a new instance.
     */
    public static void initSdkCallbacks() {
        CursorDao.init(DatabaseHelper.getDatabase());
        ApiImpl impl = new ApiImpl() {
            @Override
            public String getLabel(Integer code, Integer configNumber) {
                // getLabel queries all user config rows on each call and returns the value of the
                // first row whose type number equals configNumber, or an empty string. The code
                // argument is not consulted.
                List<SyncUserConfig> configs = UserConfigDao.getInstance().query(null, null);
                for (SyncUserConfig item : configs) {
                    if (item.getConfigTypeNumber() == configNumber.intValue()) {
                        return item.getConfigValue();
                    }
                }
                return "";
            }

            @Override
            public void logEvent(Object event) {
                // Events are dropped while Logger is disabled, and null events are not printed.
                if (!Logger.enabled) {
                    return;
                }
                if (event != null) {
                    Logger.printChunked(event);
                }
            }

            @Override
            public String serialize(Object obj) {
                if (obj == null) {
                    return null;
                } else {
                    // Non-null objects go through JsonHelper's Gson instance; a null object
                    // returns null rather than the JSON text null.
                    return JsonHelper.getGson().toJson(obj);
                }
            }
        };
        // Rewrites the promotion rules for pass products checked in the current sale. It changes
        // the rule objects it receives and returns a new list, except that with no checked
        // products it returns param itself unchanged.
        impl.setPassProductFilter(new ListTransformer() {

            @Override
            public List<PromotionRule> transform(List<PromotionRule> param) {
                if (ListUtils.isEmpty(sessionData.saleData.checkedPassProducts)) {
                    return param;
                }
                // Rules keep their input order, but a matched rule can be dropped, so the result
                // may be shorter than param.
                ArrayList<PromotionRule> list = new ArrayList<>(param.size());
                for (PromotionRule rule : param) {
                    boolean isChecked = false;
                    for (CheckedPassProduct product : sessionData.saleData.checkedPassProducts) {
                        // A rule belongs to a checked pass product when its expire time equals
                        // that product's uid. Only the first matching product is applied.
                        // The pass product's uid is kept as text in its PromotionRule.
                        long passProductUid = StringUtil.isEmpty(product.getPassProduct().getUid()) ? 0L
                                : Long.parseLong(product.getPassProduct().getUid());
                        // An empty uid becomes 0 above, so such a product matches any rule whose
                        // expire time is 0.
                        if (rule.getExpireTime() == passProductUid) {
                            isChecked = true;
                            // When the customer's pass product row exists, its buy price replaces
                            // the rule's discount amount; otherwise the rule keeps its own amount.
                            SyncCustomerPassProduct syncCustomerPassProduct = CustomerPassProductDao.getInstance().findByUid(passProductUid);
                            if (syncCustomerPassProduct != null) {
                                rule.setDiscountAmount(syncCustomerPassProduct.getBuyPrice());
                            }
                            // A max times of 0 keeps the rule with no use limit and no canUse
                            // check.
                            if (rule.getMaxTimes() == 0) {
                                list.add(rule);
                            } else {
                                // With a use limit, the rule is kept only when the product can be
                                // used (canUse 1); otherwise the rule is left out of the result
                                // entirely.
                                if (product.getCanUse() == 1) {
                                    // minTimes of a pass product rule holds its total uses (as in SellingManager).
                                    int remainingTimes = product.getPassProduct().getMinTimes() - product.getUseTimesFromCountStartTime();
                                    // Caps the quantity limit at the remaining uses. For example,
                                    // 10 total uses with 7 used since the count start leaves 3, so
                                    // a limit of 5 becomes 3 while a limit of 2 stays 2. A
                                    // negative remainder is copied into the limit as well.
                                    if (rule.getQuantityLimit() > remainingTimes) {
                                        rule.setQuantityLimit(remainingTimes);
                                    }
                                    list.add(rule);
                                }
                            }
                            break;
                        }
                    }
                    // A rule that matches no checked product passes through unchanged.
                    if (!isChecked) {
                        list.add(rule);
                    }

                }
                return list;
            }
        });

        // Installed after the filter is set, so the instance is complete by the time it becomes
        // reachable through ApiProvider.
        ApiProvider.setInstance(impl);
    }

    /**
     * Picks one rounding type from the option flags, checked in the order fen, jiao and yuan
     * rounding, then fen and jiao wipe-zero. The first flag equal to 1 wins; for example, jiao and
     * yuan both set give ROUNDING_JIAO. A null option, or one with no flag set, leaves NONE.
     */
    public static void applyRoundingOption(SyncUserOption option) {
        roundingType = RoundingType.NONE;
        if (option != null) {
            if (option.getBalanceRoundingFen() == 1) {
                roundingType = RoundingType.ROUNDING_FEN;
            } else if (option.getBalanceRoundingJiao() == 1) {
                roundingType = RoundingType.ROUNDING_JIAO;
            } else if (option.getBalanceRoundingYuan() == 1) {
                roundingType = RoundingType.ROUNDING_YUAN;
            } else if (option.getBalanceWipeZeroFen() == 1) {
                roundingType = RoundingType.WIPE_ZERO_FEN;
            } else if (option.getBalanceWipeZeroJiao() == 1) {
                roundingType = RoundingType.WIPE_ZERO_JIAO;
            }
        }
    }

    /**
     * Loads all ticket tag groups but only enabled tags, then drops groups that have no enabled
     * tag. It appends a default group (uid 0, not required) when an enabled tag has group uid 0.
     * Example: groups 5 and 6, with tags in groups 5 and 0, leave group 5 followed by the default
     * group.
     */
    public static void loadTicketTags() {
        ticketTagGroups = UserTicketTagGroupDao.getInstance().query(null, null);
        ticketTags = UserTicketTagDao.getInstance().query("enable=?", new String[]{"1"});

        int len = ticketTagGroups.size();
        // Walks backwards so that removing index i does not shift the groups still to be checked.
        for (int i = len - 1; i >= 0; i--) {
            SyncUserTicketTagGroup group = ticketTagGroups.get(i);
            boolean hasTag = false;
            for (SyncUserTicketTag tag : ticketTags) {
                if (tag.getGroupUid().longValue() == group.getUid()) {
                    hasTag = true;
                    break;
                }
            }
            if (!hasTag) {
                ticketTagGroups.remove(i);
            }
        }

        boolean add = false;
        for (SyncUserTicketTag tag : ticketTags) {
            if (tag.getGroupUid() == 0) {
                add = true;
                break;
            }
        }

        if (add) {
            // The default group exists only in memory, takes its name from R.string.default_str
            // and the app's ticket tag group type, and is appended after all stored groups.
            SyncUserTicketTagGroup group = new SyncUserTicketTagGroup();
            group.setUid(Long.valueOf(0));
            group.setName(ManagerApp.getInstance().getString(R.string.default_str));
            group.setIsRequired((short) 0);
            group.setGroupType(AppConstants.ticketTagGroupType);
            ticketTagGroups.add(group);
        }
    }

    /**
     * Rebuilds most in-memory tables from the local database in a fixed order: rounding from
     * userOption, then restaurant areas (which decide how hang receipts load), guiders,
     * promotions, shop config and extra payments. Printers, units, ads, printer images, ticket
     * tags and the SDK callbacks follow, and the pay methods come last. The reinit flag is only
     * logged. userOption and user should be loaded before the call, since rounding and the
     * industry checks inside reloadPayMethods read them.
     */
    public static void reloadRamData(boolean reinit) {
        Logger.printChunked("RamStatic intRamData reInit = " + reinit);
        Context context = ManagerApp.getInstance();
        applyRoundingOption(userOption);
        // Selects areas whose type is null or 0; their count decides below whether stored hang
        // receipts are reloaded or cleared.
        restaurantAreas = RestaurantAreaDao.getInstance().query("areaType is null OR areaType=?", new String[]{"0"});
        // A non-zero ticket function starts with empty in-memory hang collections and leaves
        // HangDataStore untouched.
        if (AppSettings.ticketFunction != 0) {
            //全局hang数据.
            tableGroupMap = new HashMap<>();
            hangReceiptsByTable = new LinkedHashMap<>();
            hangReceipts = new LinkedList<>();
        } else {
            if (restaurantAreas.size() > 0) {
                HangDataStore.getInstance().reloadAll();
            } else {
                HangDataStore.getInstance().clearAll();
            }
        }
        loadGuiders();
        context.getResources().getStringArray(R.array.dst_values);
        productSets = PassProductDao.getInstance().queryAll();
        promotionCoupons = PromotionCouponDao.getInstance().query(null, null);
        List<SaleStatistics> shopConfigs = ShopConfigDao.getInstance().query(null, null);
        // Only the first shop config row counts. With no rows, shopConfig keeps its previous value
        // while extraPayments is reset to an empty list.
        if (shopConfigs.size() > 0) {
            shopConfig = shopConfigs.get(0);
            if (shopConfig.getRefundCount() == 1 && shopConfig.getVoidCount() == 2) {
                extraPayments = PointExchangeProductTable.getInstance().queryPointExchangeProducts(null, null);
            } else {
                extraPayments = new ArrayList<>();
            }
        } else {
            extraPayments = new ArrayList<>();
        }
        pointExchangeAmounts = PointExchangeAmountTable.getInstance().queryAmounts(null, null);
        localUserPrinters = LocalUserPrinterDao.getInstance().query(null, null);
        labelPrinters = UserLabelPrinterDao.getInstance().query(null, null);
        promotionOptionPackages = PromotionCache.getInstance().query(null, null);
        discardReasons = DiscardReasonDao.getInstance().query("enable=?", new String[]{"1"});
        productUnits = ProductUnitDao.getInstance().query(null, null);
        // The same timestamp bounds both ends of the ad window, so stored start and end times must
        // compare correctly against the DateUtil.nowString form.
        String nowStr = DateUtil.nowString();
        secondScreenAds = SecondScreenAdDao.getInstance().query("enabled=? AND (startDateTime IS NULL OR startDateTime<=?) AND (endDateTime IS NULL OR endDateTime>=?)", new String[]{"1", nowStr, nowStr});
        printerImages = PrinterImageDao.getInstance().query(null, null);
        productAttributePackages = ProductAttributePackageDao.getInstance().query(null, null);
        Logger.printChunked("RamStatic.productAttributePackages = " + productAttributePackages);
        // Runs after printerImages is queried, because loadPrinterImages downloads the images from
        // that list that are missing locally.
        loadPrinterImages();
        loadTicketTags();
        initSdkCallbacks();
        // reloadPayMethods reads AppSettings and, through the industry and self-order checks, the
        // loaded user; clearing deviceEvents is the last step.
        reloadPayMethods();
        deviceEvents.clear();
    }

    /**
     * Platform mode means AppSettings.ticketFunction is 6.
     */
    public static boolean isPlatformMode() {
        return AppSettings.ticketFunction == 6;
    }

    /**
     * True for printer types 0, 2 and 4; isStandardMode accepts these plus 3.
     * createDefaultPayMethods adds the code -119 exchange entry only in this mode.
     */
    public static boolean isSelfOrderMode() {
        int selfServiceFormat = AppSettings.printerType;
        return selfServiceFormat == 0 || selfServiceFormat == 4 || selfServiceFormat == 2;
    }

    /**
     * Codes 11 and 13, or any general open pay method; collectRechargePayMethods keeps only these
     * when recharges go to headquarters.
     */
    private static boolean isOpenPayMethod(SdkCustomerPayMethod payMethod) {
        int code = payMethod.getCode();
        return code == 11 || code == 13 || payMethod.isGeneralOpenPay();
    }

    /**
     * Unlike the other industry checks, this one reads the second industry and compares
     * case-sensitively.
     */
    public static boolean isDigitalIndustry() {
        return user != null && user.getSecondIndustry() != null && user.getSecondIndustry().equals("数码家电");
    }

    public static boolean isStandardMode() {
        return AppSettings.printerType == 0
                || AppSettings.printerType == 4
                || AppSettings.printerType == 3
                || AppSettings.printerType == 2;
    }

    public static boolean isBakingIndustry() {
        return user != null && "烘焙行业".equalsIgnoreCase(user.getIndustry());
    }

    /**
     * The clothing, maternity and wholesale checks also require AppSettings.debugEnabled; with it
     * off they return false whatever the industry.
     */
    public static boolean isClothingIndustry() {
        return AppSettings.debugEnabled && user != null && "服装鞋帽".equalsIgnoreCase(user.getIndustry());
    }

    public static boolean isTeaIndustry() {
        return user != null && "茶饮行业".equalsIgnoreCase(user.getIndustry());
    }

    public static boolean isRestaurantIndustry() {
        return user != null && "餐饮行业".equalsIgnoreCase(user.getIndustry());
    }

    public static boolean isFreshIndustry() {
        return user != null && "生鲜称重".equalsIgnoreCase(user.getIndustry());
    }

    public static boolean isLeisureFoodIndustry() {
        return user != null && "美业休闲".equalsIgnoreCase(user.getIndustry());
    }

    public static boolean isMaternityIndustry() {
        return AppSettings.debugEnabled && user != null && "母婴行业".equalsIgnoreCase(user.getIndustry());
    }

    public static boolean isPetIndustry() {
        return user != null && "宠物行业".equalsIgnoreCase(user.getIndustry());
    }

    public static boolean isRetailIndustry() {
        return user != null && "零售行业".equalsIgnoreCase(user.getIndustry());
    }

    /** As hasCashierAuth: the logged-in cashier has the function (auth id) key. */
    public static boolean isFunctionEnabled(long key) {
        return hasCashierAuth(key);
    }

    /** As detectPayChannel: the pay channel ("wexin", "alipay", ... or "other") of a scanned code. */
    public static String parseScanType(String scanCode) {
        return detectPayChannel(scanCode);
    }

    /** As findPayMethodByChannel, for a channel from parseScanType; null when none matches. */
    public static SdkCustomerPayMethod findPayMethodByType(String scanType) {
        return findPayMethodByChannel(scanType);
    }

    /**
     * False when there is no cashier data or no logged-in cashier; otherwise the cashier's own
     * hasAuth decides.
     */
    public static boolean hasCashierAuth(long key) {
        if (cashierData == null || cashierData.getLoginCashier() == null) {
            return false;
        }
        return cashierData.getLoginCashier().hasAuth(key);
    }

    /** True when the logged-in cashier lacks the permission, so another cashier must authorize. */
    public static boolean needAuth(long key) {
        return !hasCashierAuth(key);
    }

    public static boolean isLifeServiceIndustry() {
        return user != null && "生活服务版本".equalsIgnoreCase(user.getIndustry());
    }

    public static boolean isSessionNull() {
        return sessionData == null;
    }

    public static boolean isWholesaleIndustry() {
        return AppSettings.debugEnabled && user != null && "批发行业".equalsIgnoreCase(user.getIndustry());
    }

    /**
     * Resets the shift for a new cashier login: amounts and counters go to zero, the revolving
     * amount comes from SettingsStore, the login time becomes now, and the terminal number, code
     * and decimal digits are re-read. It then saves the cashier data and clears the message data.
     * cashierData and its ticket and recharge payment lists must be non-null; prepay payments may
     * be null or empty.
     */
    public static void clearCashierData() {
        cashierData.setSaleAmount(BigDecimal.ZERO);
        for (CashierTicketPayment ctp : cashierData.getCashierTicketPayments()) {
            ctp.setAmount(BigDecimal.ZERO);
        }
        cashierData.setChargeAmount(BigDecimal.ZERO);
        cashierData.setChargeCashAmount(BigDecimal.ZERO);
        cashierData.setChargeUnionAmount(BigDecimal.ZERO);
        cashierData.setChargeAlipayAmount(BigDecimal.ZERO);
        cashierData.setChargeWxPayAmount(BigDecimal.ZERO);
        //上次签退备用金
        cashierData.setRevolvingAmount(SettingsStore.getRevolvingAmount());
        cashierData.setBackAmount(BigDecimal.ZERO);
        cashierData.setOddNum(0);
        cashierData.setGiftAmount(BigDecimal.ZERO);
        cashierData.setOnlinePayAmount(BigDecimal.ZERO);
        cashierData.setBuyPassProductCashAmount(BigDecimal.ZERO);
        cashierData.setCreditAmount(BigDecimal.ZERO);
        cashierData.setLoginDatetime(DateUtil.nowString());
        // The stored terminal number must be an integer string, or Integer.parseInt throws
        // NumberFormatException.
        terminalNumber = Integer.parseInt(SettingsStore.getTerminalNumber());
        terminalCode = SettingsStore.getTerminalCode();
        decimalDigits = SettingsStore.getDecimalDigits();

        for (CashierTicketPayment ctp : cashierData.getRechargePayments()) {
            ctp.setAmount(BigDecimal.ZERO);
        }

        if (cashierData.getPrepayPayments() != null && cashierData.getPrepayPayments().size() > 0) {
            for (CashierTicketPayment ctp : cashierData.getPrepayPayments()) {
                ctp.setAmount(BigDecimal.ZERO);
            }
        }

        // Saved only after every field is reset, so the save sees the cleared values.
        CashierData.saveCashierData();
        valririoMessageData.clear();
    }

    /**
     * Counts restaurant, tea, pet, baking and life service; fresh, retail, leisure and the
     * debug-only industries do not count.
     */
    public static boolean isConsumerIndustry() {
        return isRestaurantIndustry() || isTeaIndustry() || isPetIndustry() || isBakingIndustry() || isLifeServiceIndustry();
    }

    /**
     * For each printer image with a server path, looks for a cache file at CompressConfig.cacheDir
     * plus that path. When the file is missing, it downloads the store image URL plus the same
     * path into it on a new thread. Existing files are skipped, and a null list does nothing. One
     * thread starts per missing image, and the method returns without waiting for any of them.
     */
    public static void loadPrinterImages() {
        if (printerImages == null) {
            return;
        }
        for (SdkPrinterImage printerImage : printerImages) {
            String serverPath = printerImage.getImagePath();
            if (TextUtils.isEmpty(serverPath)) {
                continue;
            }

            String tempPath = CompressConfig.cacheDir + serverPath;
            Logger.error("chl", " >>> " + tempPath);

            if (!TextUtils.isEmpty(tempPath)) {
                File tempFile = new File(tempPath);
                if (tempFile.exists()) {
                    String name = printerImage.getImageName();
                    Logger.error("chl", name + "has existed!!!");
                    continue;
                }
            }

            String req = ApiUrls.getStoreImageUrl() + serverPath;
            // req and tempPath are captured per iteration, so each thread downloads its own image.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Logger.error("chl", "PicManager load printer image success!!!");
                    PrinterImageManager.download(req, tempPath);
                }
            }).start();
        }

    }

    /**
     * For each excluded code, removes only the first payMethods entry with that code. For example,
     * two code-3 entries with excludePayCodes [3] leave one code-3 entry; listing the code twice
     * removes both.
     */
    public static final void removeExcludedPayMethods() {
        for (int excludePayCode : excludePayCodes) {
            Logger.printChunked("loadCustomerPayments excludePayCode = " + excludePayCode);
            for (int i = 0; i < payMethods.size(); i++) {
                SdkCustomerPayMethod payMethod = payMethods.get(i);
                int code = payMethod.getCode();
                if (code == excludePayCode) {
                    payMethods.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Copies client visibility, recharge use, surcharge and order number from the stored fixed pay
     * method with the same code onto each payMethods entry. Entries with no match get order number
     * 100, so sortPayMethods places them after entries numbered below 100. Only entries already in
     * payMethods are changed: reloadPayMethods adds custom methods, and OEM methods outside mode
     * 0, after this runs.
     */
    public static final void mergeCustomerPayMethodSettings() {
        List<SdkCustomerPayMethod> fixedPayMethods = UserFixedPayMethodDao.getInstance().query(null,null);
        for (SdkCustomerPayMethod method : payMethods) {
            boolean isSet = false;
            for (SdkCustomerPayMethod fixMethod : fixedPayMethods) {
                if (method.getCode().intValue() == fixMethod.getCode().intValue()) {
                    method.setShowInClient(fixMethod.getShowInClient());
                    method.setUseForRecharge(fixMethod.getUseForRecharge());
                    method.setSurcharge(fixMethod.getSurcharge());
                    method.setOrderNum(fixMethod.getOrderNum());
                    isSet = true;
                    break;
                }
            }
            if (!isSet) method.setOrderNum(100);
        }
    }

    /**
     * Enabled guiders from the database, with a placeholder of uid 0 inserted at index 0 whose
     * name and job number come from R.string.null_str, so real guiders start at index 1.
     */
    public static void loadGuiders() {
        guiders = GuiderDao.getInstance().query("enable=?", new String[]{"1"});
        SdkGuider emptyGuider = new SdkGuider(0L);
        emptyGuider.setName(ManagerApp.getInstance().getString(R.string.null_str));
        emptyGuider.setJobNumber(ManagerApp.getInstance().getString(R.string.null_str));
        guiders.add(0, emptyGuider);
    }

    /**
     * Gives the quantity step for a product in the current sale, starting at 1. In the wholesale
     * industry with a customer set, the customer price's base quantity is used when it is above 1
     * (base 5 gives 5, base 0.5 keeps 1), and the found price is stored on the product. Then, when
     * no user option is loaded or stock may go below zero, a stock strictly between 0 and 1
     * replaces the step, e.g. stock 0.4 gives 0.4. Requires sessionData.
     */
    public static BigDecimal getQuantityStep(SdkProduct product) {
        BigDecimal step = BigDecimal.ONE;
        if (sessionData.saleData.customer != null && product != null) {
            if (isWholesaleIndustry()) {
                // getCustomerPrice returns null unless dual display is enabled, in which case this
                // branch leaves the step at 1.
                SyncProductCustomerPrice syncProductCustomerPrice = getCustomerPrice(product, sessionData.saleData.customer);
                product.setProductCustomerPrice(syncProductCustomerPrice);
                if (syncProductCustomerPrice != null && syncProductCustomerPrice.getBaseQuantity() != null) {
                    step = BigDecimal.ONE.compareTo(syncProductCustomerPrice.getBaseQuantity()) < 0 ? syncProductCustomerPrice.getBaseQuantity() : BigDecimal.ONE;
                }
            }
        }

        if (userOption == null || userOption.getStockBelowZero() == 1) {
            BigDecimal qty = product.getStock();
            if (qty != null && qty.compareTo(BigDecimal.ZERO) > 0
                    && qty.compareTo(BigDecimal.ONE) < 0) {
                step = qty;
            }
        }
        return step;
    }

    /**
     * Chooses the app locale from the stored language code, applies it to the context's resources,
     * then sets the currency symbol. The code is compared, ignoring case, with the language plus
     * country of each supported locale: TRADITIONAL_CHINESE gives zhTW, and ENGLISH, which has no
     * country, gives en. No match selects SIMPLIFIED_CHINESE.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void loadLocalLanguage(Context context) {
        Logger.printChunked("loadLocalLanguage context = " + context);
        String currentLanguage = SettingsStore.getLanguageCode();
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        language = Locale.SIMPLIFIED_CHINESE;
        if (currentLanguage.equalsIgnoreCase(Locale.TRADITIONAL_CHINESE.getLanguage() + Locale.TRADITIONAL_CHINESE.getCountry())) {
            language = Locale.TRADITIONAL_CHINESE;
        } else if (currentLanguage.equalsIgnoreCase(AppConstants.hkLocale.getLanguage() + AppConstants.hkLocale.getCountry())) {
            language = AppConstants.hkLocale;
        } else if (currentLanguage.equalsIgnoreCase(Locale.ENGLISH.getLanguage() + Locale.ENGLISH.getCountry())) {
            language = Locale.ENGLISH;
        } else if (currentLanguage.equalsIgnoreCase(AppConstants.ruLocale.getLanguage() + AppConstants.ruLocale.getCountry())) {
            language = AppConstants.ruLocale;
        } else if (currentLanguage.equalsIgnoreCase(AppConstants.brLocale.getLanguage() + AppConstants.brLocale.getCountry())) {
            language = AppConstants.brLocale;
        }
        // API 17 and later use setLocale; older versions set the public locale field. Both are
        // applied through updateConfiguration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(language);
            Logger.printChunked("loadLocalLanguage densityDpi = " + configuration.densityDpi);
        } else {
            configuration.locale = language;
        }
        resources.updateConfiguration(configuration, dm);
        int index = SettingsStore.getCurrencySymbolIndex();
        // Index 0 takes the device's default symbol. Any other index picks from
        // R.array.currency_symbol, so the stored index must be within that array.
        if (index == 0) {
            AppConstants.currencySymbol = DeviceUtil.getDefaultCurrencySymbol(ManagerApp.getInstance());
        } else {
            String[] symbols = resources.getStringArray(R.array.currency_symbol);
            AppConstants.currencySymbol = symbols[index];
        }
    }

    // 根据付款码的长度和开头数字判断支付渠道
    public static String detectPayChannel(String authCode) {
        // Starts as other, which codes that are empty or outside 16 to 24 characters keep.
        String payCode = "other";
        if (StringUtil.isNotEmpty(authCode) && authCode.length() >= 16 && authCode.length() <= 24) {
            // Prefixes 25 to 30 give alipay at any length from 16 to 24. wexin needs exactly 18
            // characters with prefix 10 to 15, and unionpay exactly 19 with prefix 62. For
            // example, an 18-character code starting 13 gives wexin, while a 17-character one
            // gives other. findPayMethodByChannel matches these exact spellings.
            if (authCode.startsWith("25") || authCode.startsWith("26") || authCode.startsWith("27")
                    || authCode.startsWith("28") || authCode.startsWith("29") || authCode.startsWith("30")) {
                //处理支付宝
                payCode = "alipay";
            } else if (authCode.length() == 18 && (authCode.startsWith("10") || authCode.startsWith("11") || authCode.startsWith("12")
                    || authCode.startsWith("13") || authCode.startsWith("14") || authCode.startsWith("15"))) {
                //处理微信
                payCode = "wexin";
            } else if (authCode.length() == 19 && (authCode.startsWith("62"))) {
                //处理银联
                payCode = "unionpay";
            } else {
                //处理其他
                payCode = "other";
            }
        }
        return payCode;
    }

    /**
     * main pay methods 微信 支付宝
     * 调整支付方式..
     */
    private static void reorderPayMethods(List<SdkCustomerPayMethod> payMethods) {
        // Rearranges activePayMethods around the visible entries with codes 13 and 11 and their
        // companion codes 14 and 15; with debugEnabled set it changes nothing. Only entries that
        // are enabled and shown in the client count as visible, and for each code the last such
        // entry in the list is the one recorded.
        if (AppSettings.debugEnabled) {
            return;
        }
        BigDecimal wxSurCharge = BigDecimal.ZERO;
        BigDecimal aliSurCharge = wxSurCharge;
        // The combined surcharge takes the surcharge of whichever of codes 13 and 11 comes later
        // in the list.
        BigDecimal wxAliSurCharge = wxSurCharge;
        boolean aliEnable = false, wxEnable = false;

        int posWx = -1, posAli = -1;
        SdkCustomerPayMethod wxPM = null, aliPM = null;
        SdkCustomerPayMethod tempWx = null, tempAli = null;
        int posTempWx = -1, posTempAli = -1;
        for (int i = 0; i < payMethods.size(); i++) {
            SdkCustomerPayMethod payMethod = payMethods.get(i);
            if (payMethod.getEnable() == 1 && payMethod.getShowInClient() == 1) {
                //显示出来
                if (payMethod.getCode() == 13) {
                    //微信
                    wxAliSurCharge = payMethod.getSurcharge();
                    wxSurCharge = payMethod.getSurcharge();
                    wxEnable = true;
                    wxPM = payMethod;
                    posWx = i;
                } else if (payMethod.getCode() == 11) {
                    //支付宝
                    wxAliSurCharge = payMethod.getSurcharge();
                    aliSurCharge = payMethod.getSurcharge();
                    aliEnable = true;
                    aliPM = payMethod;
                    posAli = i;
                }
            }
            // Codes 14 and 15 are recorded whatever their enable state, keeping the last position
            // of each.
            if (payMethod.getCode() == 14) {
                //微信
                tempWx = payMethod;
                posTempWx = i;
            }
            if (payMethod.getCode() == 15) {
                //支付宝
                tempAli = payMethod;
                posTempAli = i;
            }
        }
        // A visible code 11 enables its companion 15, removes it from recharge use and gives it
        // code 11's surcharge; code 13 does the same for 14 below.
        if (aliEnable) {
            if (tempAli != null) {
                tempAli.setEnable(1);
                tempAli.setUseForRecharge(0);
                tempAli.setSurcharge(aliSurCharge);
            }
        }

        if (wxEnable) {
            if (tempWx != null) {
                tempWx.setEnable(1);
                tempWx.setUseForRecharge(0);
                tempWx.setSurcharge(wxSurCharge);
            }
        }

        // With both visible, a combined entry (code -10004, enable 1) is inserted at code 13's old
        // index, and codes 13 and 11 are hidden with enable 3, so getAvailablePayMethods offers
        // the combined entry in their place.
        if (aliEnable && wxEnable) {
            SdkCustomerPayMethod wxAliPayMethod = new SdkCustomerPayMethod();
            wxAliPayMethod.setDisplayNameId(R.string.wx_ali_pay);
            wxAliPayMethod.setApiName("微信&支付宝");
            wxAliPayMethod.setName("微信&支付宝");
            wxAliPayMethod.setCode(-10004);
            wxAliPayMethod.setEnable(1);
            wxAliPayMethod.setSurcharge(wxAliSurCharge);
            payMethods.add(posWx, wxAliPayMethod);
            wxPM.setEnable(3);
            aliPM.setEnable(3);
            // The recorded positions date from before the insertion, so entries at or after posWx
            // now sit one index higher. Example: 13 at 5, 11 at 6, 14 at 9 and 15 at 10 become the
            // combined entry at 5, 14 at 6, 15 at 7, then the hidden 13 and 11.
            if (posTempWx > 0 && posTempAli > 0) {
                if (posWx < posTempWx - 1) {
                    //将分开的微信和支付宝放到组合的支付方式后面
                    if (posTempWx < posTempAli) {
                        payMethods.remove(tempWx);
                        payMethods.remove(tempAli);
                        payMethods.add(posWx + 1, tempWx);
                        payMethods.add(posWx + 2, tempAli);
                    } else if (posWx < posTempAli - 1 && posTempAli < posTempWx) {
                        //原支付宝在微信的前面，而且在组合的微信和支付宝的前面，将分开的微信和支付宝放到其后面
                        payMethods.remove(tempWx);
                        payMethods.remove(tempAli);
                        payMethods.add(posWx + 1, tempWx);
                        payMethods.add(posWx + 2, tempAli);
                    }
                }
            } else if (posTempWx > 0) {
                //只有微信
                if (posWx < posTempWx - 1) {
                    // With only companion 14 present, 14 moves right after code 13 when it lies
                    // more than one slot behind. When 14 lies more than one slot earlier, code 13
                    // moves right after it instead. 15 and code 11 follow the same rule below.
                    payMethods.remove(tempWx);
                    payMethods.add(posWx + 1, tempWx);
                } else if (posTempWx < posWx - 1) {
                    payMethods.remove(wxPM);
                    payMethods.add(posTempWx + 1, wxPM);
                }
            } else if (posTempAli > 0) {
                //只有支付宝
                if (posAli < posTempAli - 1) {
                    payMethods.remove(tempAli);
                    payMethods.add(posAli + 1, tempAli);
                } else if (posTempAli < posAli - 1) {
                    payMethods.remove(aliPM);
                    payMethods.add(posTempAli + 1, aliPM);
                }
            }
        } else if (wxEnable) {
            //只有微信
            if (posTempWx > -1) {
                // With only code 13 visible, 14 moves right after 13 when it lies more than one
                // slot behind. When 14 lies more than one slot earlier, 13 is reinserted at 14's
                // index and ends just before it. Code 11 and 15 follow the same rule below.
                if (posWx < posTempWx - 1) {
                    payMethods.remove(tempWx);
                    payMethods.add(posWx + 1, tempWx);
                } else if (posTempWx < posWx - 1) {
                    payMethods.remove(wxPM);
                    payMethods.add(posTempWx, wxPM);
                }
            }

        } else if (aliEnable) {
            //只有支付宝
            if (posTempAli > -1) {
                if (posAli < posTempAli - 1) {
                    payMethods.remove(tempAli);
                    payMethods.add(posAli + 1, tempAli);
                } else if (posTempAli < posAli - 1) {
                    payMethods.remove(aliPM);
                    payMethods.add(posTempAli, aliPM);
                }
            }
        }
    }

    ///获取收银员的姓名
    public static String getCashierName() {
        // Null when no cashier is logged in.
        if (cashierData != null && cashierData.getLoginCashier() != null) {
            return cashierData.getLoginCashier().getName();
        } else {
            return null;
        }
    }

    ///打印的时候 需要根据商品分类选择标签打印机
    public static void printLabels(Ticket ticket, List<Product> products, int copies) {
        // Groups the products by label printer. Each product's category rows, read with one query
        // per product, list printer uids as comma-separated text, and the product joins the group
        // of every listed uid. A product can therefore appear in several groups, or twice in one
        // when two categories name the same printer. Each group whose uid is in labelPrinters is
        // posted on the bus as one TicketLabelPrinter job with the given copies, keyed by that
        // uid; other uids are skipped.
        SyncCateDao syncCateDao = SyncCateDao.getInstance();
        Map<Long, List<Product>> groupedProducts = new HashMap<>();
        for (Product product : products) {
            List<SyncCate> categories = syncCateDao.query("productUid=?", new String[]{product.getSdkProduct().getUid() + ""});
            if (categories.size() > 0) {
                for (SyncCate category : categories) {
                    String labelUids = category.getLabelPrinterUids();
                    if (!TextUtils.isEmpty(labelUids)) {
                        String[] labels = labelUids.split(",");
                        for (String labelUid : labels) {
                            // Tokens must be plain integers with no spaces: '3,7' works, while '3,
                            // 7' throws NumberFormatException.
                            long uid = Long.parseLong(labelUid);
                            List<Product> tempProducts = groupedProducts.get(uid);
                            if (tempProducts == null) {
                                tempProducts = new ArrayList<>(5);
                            }
                            tempProducts.add(product);
                            groupedProducts.put(uid, tempProducts);
                        }
                    }
                }
            }
        }

        Set<Long> keys = groupedProducts.keySet();
        for (Long labelPrinterUid : keys) {
            List<Product> groupProducts = groupedProducts.get(labelPrinterUid);
            if (groupProducts == null || groupProducts.size() == 0) {
                continue;
            }
            // 是否有打印机
            boolean hasPrinterto = false;
            for (SdkUserLabelPrinter printer : labelPrinters) {
                if (printer.getUid() == labelPrinterUid.longValue()) {
                    hasPrinterto = true;
                    break;
                }
            }

            if (hasPrinterto) {
                TicketLabelPrinter labelResult = new TicketLabelPrinter(ticket, groupProducts, labelPrinterUid);
                labelResult.setCopies(copies);
                BusService.getBus().post(labelResult, labelPrinterUid);
            }
        }
    }

    public static long getCashierUid() {
        // 0 stands for no logged-in cashier.
        if (cashierData != null && cashierData.getLoginCashier() != null) {
            return cashierData.getLoginCashier().getUid();
        } else {
            return 0L;
        }
    }

    /**
     * Removes, in place, entries whose name contains miniapp (case-sensitive); walking backwards
     * keeps the indices valid during removal. Entries with a null name stay.
     */
    public static void removeMiniAppPayMethods(List<SdkCustomerPayMethod> onlinePayMethods) {
        for (int i = onlinePayMethods.size() - 1; i >= 0; i--) {
            SdkCustomerPayMethod payMethod = onlinePayMethods.get(i);
            String channel = payMethod.getName();
            if (channel != null && channel.contains("miniapp")) {
                onlinePayMethods.remove(i);
            }
        }
    }

    /**
     * Custom pay methods that are enabled and not OEM; reloadPayMethods appends them unless
     * ticketFunction is 4.
     */
    public static List<SdkCustomerPayMethod> loadNonOemPayMethods() {
        String whereClause = "enable=? AND isOem=?";
        String[] whereArgs = {"1", "0"};
        return CustomPayMethodDao.getInstance().queryMethods(whereClause, whereArgs);
    }

    /**
     * indexOf relies on DeviceEvent.equals: an equal event already present is replaced where it
     * stands, and a new one goes to the front.
     */
    public static void updateNetStatus(DeviceEvent event) {
        int status = deviceEvents.indexOf(event);
        Logger.printChunked("sendNetStatusBroadcast pos = " + status);
        if (status > -1) {
            deviceEvents.set(status, event);
        } else {
            deviceEvents.add(0, event);
        }
    }

    /**
     * Appends to rechargeMethods the payMethods entries usable for a recharge and returns that
     * same list, so entries already in it stay. Codes 2, -600, 48, 15, 14 and -1100, face pay
     * entries and clientscanpos names are not added. With checkBackend set and headquarter
     * recharge on, only open pay methods remain, and checkBackend then needs userOption loaded.
     */
    public static List<SdkCustomerPayMethod> collectRechargePayMethods(BigDecimal balance, List<SdkCustomerPayMethod> rechargeMethods, boolean checkBackend) {
        for (SdkCustomerPayMethod method : payMethods) {
            int code = method.getCode();
            Integer mode = method.getUseForRecharge();
            int enabled = method.getEnable();
            if (code == 2 || code == -600 || code == 48 || code == 15 || code == 14 || code == -1100 || method.isWxFacePay()
                    || (checkBackend && (userOption.getCustomerRechargeToHeadquarter() == 1 && !isOpenPayMethod(method)))
                    || method.getName().contains("clientscanpos")) {
                continue;
            }
            // A positive balance also admits enabled codes in rechargeExcludedCodes that lack the
            // recharge flag. For example, with balance 50 an enabled code-20 entry listed there is
            // added, while with balance 0 only enabled entries flagged for recharge are added.
            if (balance.compareTo(BigDecimal.ZERO) > 0) {
                if ((rechargeExcludedCodes.contains(code) || (mode != null && mode == 1)) && enabled == 1) {
                    rechargeMethods.add(method);
                }
            } else if (mode != null && mode == 1 && enabled == 1) {
                rechargeMethods.add(method);
            }
        }
        return rechargeMethods;
    }

    public static boolean isLocalSyncEnabled() {
        // Requires both the express order setting and the stored sync permission.
        return AppSettings.expressOrderEnabled && SettingsStore.isSyncAllowed();
    }

    ///设备名称
    public static String buildDeviceName() {
        // debugEnabled takes precedence over sendToKitchen. Each branch joins a prefix, the app
        // name and the version, e.g. android_pos_pad_<appName>_V<version> when both flags are off.
        if (AppSettings.debugEnabled) {
            return "android_pos_phone_" + AppSettings.appName + "_V" + DeviceUtil.getVersionName();
        } else if (AppSettings.sendToKitchen) {
            return "android_pos_phone_queue_" + AppSettings.appName + "_V" + DeviceUtil.getVersionName();
        } else {
            return "android_pos_pad_" + AppSettings.appName + "_V" + DeviceUtil.getVersionName();
        }
    }

    private static void sortPayMethods() {
        // Sorts payMethods by ascending order number. Collections.sort is stable, so entries with
        // the same number, such as the default 100, keep the order in which they were added.
        Collections.sort(RamState.payMethods, new Comparator<SdkCustomerPayMethod>() {
            @Override
            public int compare(SdkCustomerPayMethod lhs, SdkCustomerPayMethod rhs) {
                return lhs.getOrderNum() - rhs.getOrderNum();
            }
        });
    }

    /**
     * Returns the enabled activePayMethods entries whose name ends with facepay. In debug mode,
     * outside three app names, loadOnlinePayMethods gives such entries enable 3, which leaves them
     * out here.
     */
    public static List<SdkCustomerPayMethod> getFacePayMethods() {
        List<SdkCustomerPayMethod> payMethods = new ArrayList<>();
        for (SdkCustomerPayMethod payMethod : activePayMethods) {
            payMethod.getCode();
            Logger.printChunked("jcs---->" + payMethod.getEnable() + "  name = " + payMethod.getName());
            if (payMethod.getEnable() == 1) {
                if (payMethod.getName() != null && payMethod.getName().endsWith("facepay")) {
                    payMethods.add(payMethod);
                }

            }
        }
        return payMethods;
    }

    public static void updateMacauFlag() {
        // True only when the user's address contains the simplified or traditional spelling of
        // Macau; no user or no address gives false.
        if (RamState.user != null && RamState.user.getAddress() != null) {
            ///查看是否在澳门地区
            if (RamState.user.getAddress().contains("澳门")
                    || RamState.user.getAddress().contains("澳門")) {
                macauShop = true;
            } else {
                macauShop = false;
            }
        } else {
            macauShop = false;
        }
    }

    public static List<SdkCustomerPayMethod> getClientScanMethods(List<SdkCustomerPayMethod> payMethods) {
        // Keeps entries whose name contains clientScan whatever their enable state, while
        // clientscanpos names need enable 1. The result is sorted by order number, and
        // reloadPayMethods stores it in normalPayMethods. Names must be non-null.
        List<SdkCustomerPayMethod> clientScanMethods = new ArrayList<>();
        for (SdkCustomerPayMethod payMethod : payMethods) {
            String name = payMethod.getName();
            int enable = payMethod.getEnable();
            if (name.contains("clientScan") || (name.contains("clientscanpos")
                    && enable == 1)) {
                clientScanMethods.add(payMethod);
            }
        }

        Collections.sort(clientScanMethods, new Comparator<SdkCustomerPayMethod>() {
            @Override
            public int compare(SdkCustomerPayMethod lhs, SdkCustomerPayMethod rhs) {
                return lhs.getOrderNum() - rhs.getOrderNum();
            }
        });
        return clientScanMethods;
    }

    public static List<SdkCustomerPayMethod> getPosScanMethods(List<SdkCustomerPayMethod> payMethods) {
        // Keeps enabled entries whose name contains posscanclient or InStore, sorted by order
        // number; reloadPayMethods stores the result in clientScanMethods.
        List<SdkCustomerPayMethod> posScanMethods = new ArrayList<>();
        for (SdkCustomerPayMethod payMethod : payMethods) {
            String name = payMethod.getName();
            int enable = payMethod.getEnable();
            if (name.contains("posscanclient") || name.contains("InStore")) {
                if (enable == 1) {
                    posScanMethods.add(payMethod);
                }
            }
        }

        Collections.sort(posScanMethods, new Comparator<SdkCustomerPayMethod>() {
            @Override
            public int compare(SdkCustomerPayMethod lhs, SdkCustomerPayMethod rhs) {
                return lhs.getOrderNum() - rhs.getOrderNum();
            }
        });
        return posScanMethods;
    }

    ///校验 购买此商品的数量 是否小于最小数量
    public static boolean checkMinQuantity(Product product) {
        // Returns false and shows a notice when the sale has a customer, the product has a
        // customer price, and the quantity is below that price's minimum, e.g. quantity 2 against
        // minimum 5. No customer, no price (including when dual display is off), or a quantity at
        // or above the minimum returns true. Requires sessionData.
        if (sessionData.saleData.customer != null) {
            SdkProduct sdkProduct = product.getSdkProduct();
            // 判断客户价格的最小发货数量
            BigDecimal quantity = product.getQty();
            SyncProductCustomerPrice syncProductCustomerPrice = getCustomerPrice(sdkProduct, sessionData.saleData.customer);
            if (syncProductCustomerPrice != null && quantity.compareTo(syncProductCustomerPrice.getMinQuantity()) < 0) {
                String msg = ManagerApp.getInstance().getString(R.string.min_quantity_notice, sdkProduct.getName(), syncProductCustomerPrice.getMinQuantity());
                ManagerApp.getInstance().showMessage(msg);
                return false;
            }
        }
        return true;
    }

    /**
     * 取oem支付方式设置
     */
    public static List<SdkCustomerPayMethod> mergeOemPayMethods() {
        // Builds the OEM pay method list from the stored OEM rows merged with initHelper's OEM
        // methods, each of which is marked OEM and usable for recharge. For the one app name
        // checked below, the stored rows are dropped and the helper's list is used as given.
        // Otherwise, a helper entry whose code is already stored only refreshes that row's display
        // name id, API name, show name and pay channel, and new codes are appended.
        List<SdkCustomerPayMethod> oemPayMethods = CustomPayMethodDao.getInstance().queryMethods("isOem=?", new String[]{"1"});
        boolean isLandi = "landiERP".equals(AppSettings.appName);
        if (isLandi) {
            oemPayMethods.clear();
        }
        for (SdkCustomerPayMethod fcm : ManagerApp.initHelper.getOemPayMethods()) {
            fcm.setIsOem(1);
            fcm.setUseForRecharge(1);

            if (isLandi) {
                oemPayMethods.add(fcm);
            } else {
                boolean isDuplicate = false;
                for (SdkCustomerPayMethod om : oemPayMethods) {
                    if (om.getCode().equals(fcm.getCode())) {
                        isDuplicate = true;
                        //更新OEM支付方式的信息
                        om.setDisplayNameId(fcm.getDisplayNameId());
                        om.setApiName(fcm.getApiName());
                        om.setShowName(fcm.getDisplayName());
                        om.setPayChannel(fcm.getPayChannel());
                        break;
                    }
                }
                if (!isDuplicate) {
                    oemPayMethods.add(fcm);
                }
            }
        }
        return oemPayMethods;
    }


    public static List<SdkCustomerPayMethod> loadOnlinePayMethods() {
        // Prepares the enabled fixed pay methods for display: each is marked usable for recharge,
        // and known in-store and scan names get fixed display name ids and API names. Other
        // entries without an API name fall back to their name.
        List<SdkCustomerPayMethod> sdkCustomerPayMethods = UserFixedPayMethodDao.getInstance().query("enable=?", new String[]{"1"});
        for (SdkCustomerPayMethod pm : sdkCustomerPayMethods) {
            pm.setUseForRecharge(1);
            Logger.printChunked("onlinePayMethod = " + pm.getName());
            if (pm.getName().equals("alipayInStore") && pm.getCode() == 11) {
                pm.setDisplayNameId(R.string.alipay);
                pm.setApiName("支付宝");
            }
            if (pm.getName().equals("wxpayInStore") && pm.getCode() == 13) {
                pm.setDisplayNameId(R.string.wxpay);
                pm.setApiName("微信");
            }
            if (pm.getName().equals("jdpayInStore") && pm.getCode() == 12) {
                pm.setDisplayNameId(R.string.jdpay);
                pm.setApiName("京东支付");
            }
            if (pm.getName().equals("posScanJdPay") && pm.getCode() == 16) {
                pm.setDisplayNameId(R.string.jdpay);
                pm.setApiName("京东支付");
            }
            if (pm.getName().equals("clientScanAliPay")) {
                pm.setDisplayNameId(R.string.alipay_csb);
                pm.setApiName("支付宝主扫");
            }
            if (pm.getName().equals("clientScanWxPay")) {
                pm.setDisplayNameId(R.string.wxpay_csb);
                pm.setApiName("微信主扫");
            }
            if (pm.getName().equals("clientScanJdPay")) {
                pm.setDisplayNameId(R.string.jdpay);
                pm.setApiName("京东支付");
            }
            if (pm.getName().equals("wxpay.facepay") && pm.getCode() == -1041) {
                pm.setDisplayNameId(R.string.wxpay_face);
                pm.setApiName("微信刷脸");
            }
            // Open pay names with exactly three dot-separated parts take the middle part as API
            // name, e.g. '<prefix>.Shop.x' gives Shop; other part counts leave the API name as it
            // was.
            if (pm.getName().startsWith("pospalopenpay")) {
                //格式: pospalopenpay.名称.后缀
                String[] names = pm.getName().split("\\.");
                if (names.length == 3) {
                    Logger.error("chl", ">>>> " + names[1]);
                    pm.setApiName(names[1]);
                }
            }
            // Names ending in webpay are disabled (enable 0) and skip the API name fallback.
            if (pm.getName().endsWith("webpay")) {
                pm.setEnable(0);
            } else {
                if (pm.getApiName() == null) {
                    pm.setApiName(pm.getName());
                }
            }
        }

        // In debug mode, except for the three app names listed, client scan and face pay entries
        // are hidden with enable 3, so getAvailablePayMethods and the face pay lookups skip them.
        if (AppSettings.debugEnabled && !"elc".equalsIgnoreCase(AppSettings.appName)
                && !"selfRetail".equalsIgnoreCase(AppSettings.appName)
                && !"selfSale".equalsIgnoreCase(AppSettings.appName)) {
            for (SdkCustomerPayMethod pm : sdkCustomerPayMethods) {
                if (pm.getName().contains("clientScan")) {
                    //处理主扫
                    pm.setEnable(3);
                }
                if (pm.getName().contains("clientscanpos")) {
                    //处理主扫
                    pm.setEnable(3);
                }
                if (pm.getName().endsWith("facepay")) {
                    //处理刷脸
                    pm.setEnable(3);
                }
            }
        }
        // Mini app entries are dropped last, after their fields have already been adjusted.
        removeMiniAppPayMethods(sdkCustomerPayMethods);
        return sdkCustomerPayMethods;
    }

    ///系统中的 支付方式 ...
    public static void reloadPayMethods() {
        // Rebuilds payMethods and every list derived from it, in this order. Defaults, OEM
        // entries, online entries and delivery entries are added, fixed settings are merged, and
        // custom non-OEM entries are appended. Excluded codes are then removed and the list is
        // sorted. OEM entries go in before sorting in OEM mode 0 and are put at the front after
        // sorting otherwise. Finally mini app entries are removed, activePayMethods is copied, the
        // two scan lists are taken, and reorderPayMethods runs on the copies.
        payMethods.clear();

        List<SdkCustomerPayMethod> defaultPayMethods = createDefaultPayMethods();
        payMethods.addAll(defaultPayMethods);

        List<SdkCustomerPayMethod> oemPayMethods = mergeOemPayMethods();
        //存在code为45的OEM支付方式时，隐藏code为3的支付方式
        for (SdkCustomerPayMethod pm : oemPayMethods) {
            if (pm.getCode() == 45) {
                for (SdkCustomerPayMethod payMethod : payMethods) {
                    if (payMethod.getCode() == 3) {
                        if (payMethod.getEnable() != 3) {
                            payMethod.setEnable(3);
                            break;
                        }
                    }
                }
            }
        }
        //保存一份oem的数据
        for (SdkCustomerPayMethod pm : oemPayMethods) {
            CustomPayMethodDao.getInstance().saveMethod(pm);
        }

        if (ManagerApp.initHelper.getOemMode().equals("0")) {
            payMethods.addAll(oemPayMethods);
        }
        // The online entries appear in both payMethods and onlinePayMethods as the same objects.
        onlinePayMethods = loadOnlinePayMethods();
        payMethods.addAll(onlinePayMethods);

        // 外卖付款方式...
        List<SdkCustomerPayMethod> deliverPayMthods = createDeliveryPayMethods();
        payMethods.addAll(deliverPayMthods);


        filterClientScanMethods(onlinePayMethods);
        mergeCustomerPayMethodSettings();
        if (AppSettings.ticketFunction != 4) {
            List<SdkCustomerPayMethod> nonOemPayMethods = loadNonOemPayMethods();
            payMethods.addAll(nonOemPayMethods);
        }
        Logger.printChunked("sdkCustomerPayMethods.size() = " + payMethods.size());
        for (SdkCustomerPayMethod sellType : payMethods) {
            Logger.printChunked("payMethod OrderNum = " + sellType.getOrderNum()
                    + ",name =" + sellType.getName()
                    + ", apiName = " + sellType.getApiName()
                    + ",enable= " + sellType.getEnable());
        }
        removeExcludedPayMethods();
        sortPayMethods();
        if (!ManagerApp.initHelper.getOemMode().equals("0")) {
            payMethods.addAll(0, oemPayMethods);
        }
        removeMiniAppPayMethods(payMethods);
        resetActivePayMethods();
        // Both scan lists are taken before reorderPayMethods runs, so entries it hides afterwards
        // (codes 11 and 13 set to enable 3) remain in them.
        normalPayMethods = getClientScanMethods(activePayMethods);
        clientScanMethods = getPosScanMethods(activePayMethods);
        reorderPayMethods(activePayMethods);
    }

    /**
     * Returns the pay methods to offer, read from activePayMethods in order. An entry needs enable
     * 1 and client visibility, with one exception: code 19 in any other state is offered for sales
     * when table ordering is on and ticketFunction is not 4. Code 48 is never offered. For
     * recharges, online, code 3, general open and rechargeExcludedCodes entries are skipped. For
     * sales with ticketFunction 4 and ignorePrepayment false, only codes 11, 12, 13 and 16 are
     * offered.
     */
    public static List<SdkCustomerPayMethod> getAvailablePayMethods(boolean forRecharge, boolean ignorePrepayment) {
        List<SdkCustomerPayMethod> methods = new ArrayList<>(10);
        for (SdkCustomerPayMethod run : activePayMethods) {
            int code = run.getCode();
            int state = run.getEnable();
            if (state == 1) {
                if (run.getShowInClient() == 0) {
                    //不显示
                    continue;
                }
                if (forRecharge) {
                    if (run.isOnlinePay() || run.getCode() == 3 || run.getCode() == 48
                            || rechargeExcludedCodes.contains(code) || run.isGeneralOpenPay()) {
                        continue;
                    }
                    // In the wholesale industry without a customer, stored value (2) and
                    // on-account (-600) entries are skipped; this check needs sessionData.
                    if (RamState.isWholesaleIndustry()) {
                        if (RamState.sessionData.saleData.customer == null) {
                            if (run.getCode() == -600 || run.getCode() == 2) {
                                continue;
                            }
                        }
                    }
                    methods.add(run);
                } else {
                    if (run.getCode() == 48) {
                        //预付卡不在收银中使用
                        continue;
                    }
                    if (AppSettings.ticketFunction == 4 && !ignorePrepayment) {
                        if (code == 11 || code == 13 || code == 12 || code == 16) {
                            methods.add(run);
                        }
                    } else {
                        if (RamState.isWholesaleIndustry()) {
                            if (RamState.sessionData.saleData.customer == null) {
                                if (run.getCode() == -600 || run.getCode() == 2) {
                                    continue;
                                }
                            }
                        }
                        methods.add(run);
                    }
                }
            } else {
                // The default code 19 entry is created with enable 4, so this branch is how it
                // reaches the sale list.
                if (AppSettings.ticketFunction != 4 && AppSettings.tableOrderEnabled && !forRecharge) {
                    if (code == 19) {
                        methods.add(run);
                    }
                }
            }
        }
        return methods;
    }

    public static SdkCustomerPayMethod findPayMethodByChannel(String channel) {
        // Searches clientScanMethods (the terminal-scans list) for a channel from
        // detectPayChannel. For wexin and alipay it tries the in-store name, then the
        // native-language name, then any posscanclient entry, returning the first hit. unionpay
        // tries its bank-scan names, then posscanclient. Other channels and an empty list give
        // null.
        if (clientScanMethods.size() > 0) {
            if ("wexin".equals(channel)) {
                for (SdkCustomerPayMethod method : clientScanMethods) {
                    if (method.getName().contains("wxpayInStore")) {
                        return method;
                    }
                }
                for (SdkCustomerPayMethod method : clientScanMethods) {
                    if (method.getName().contains("微信")) {
                        return method;
                    }
                }
                for (SdkCustomerPayMethod method : clientScanMethods) {
                    if (method.getName().contains("posscanclient")) {
                        return method;
                    }
                }
            } else if ("alipay".equals(channel)) {
                for (SdkCustomerPayMethod method : clientScanMethods) {
                    if (method.getName().contains("alipayInStore")) {
                        return method;
                    }
                }
                for (SdkCustomerPayMethod method : clientScanMethods) {
                    if (method.getName().contains("支付宝")) {
                        return method;
                    }
                }
                for (SdkCustomerPayMethod method : clientScanMethods) {
                    if (method.getName().contains("posscanclient")) {
                        return method;
                    }
                }
            } else if ("unionpay".equals(channel)) {
                for (SdkCustomerPayMethod method : clientScanMethods) {
                    if (method.getName().contains("银联扫码") || method.getName().contains("银联支付") || method.getName().contains("龙支付")) {
                        return method;
                    }
                }
                for (SdkCustomerPayMethod method : clientScanMethods) {
                    if (method.getName().contains("posscanclient")) {
                        return method;
                    }
                }
            }
        }
        return null;
    }

    public static List<ProduceProductVo> getProduceProducts() {
        // Created on first use, so callers get a non-null list.
        if (produceProducts == null) {
            produceProducts = new ArrayList<>();
        }
        return produceProducts;
    }

    public static SyncProductCustomerPrice getCustomerPrice(SdkProduct sdkProduct, SdkCustomer customer) {
        // Customer prices apply only when AppSettings.dualDisplayEnabled is set. A price for this
        // product and customer is tried first, then one for the customer's category when that
        // category has a non-zero uid; otherwise the result is null.
        if (AppSettings.dualDisplayEnabled) {
            if (sdkProduct != null && customer != null) {
                SdkCustomerCategory sdkCustomerCategory = customer.getSdkCustomerCategory();
                long customerUid = customer.getUid();
                long productUid = sdkProduct.getUid();
                // 商品+客户
                SyncProductCustomerPrice price = ProductCustomerPriceDao.getInstance().queryCustomerPrice(productUid, 0, customerUid);
                if (price != null) {
                    return price;
                }
                if (sdkCustomerCategory != null && sdkCustomerCategory.getUid() != 0) {
                    price = ProductCustomerPriceDao.getInstance().queryCustomerPrice(productUid, sdkCustomerCategory.getUid(), 0);
                    if (price != null) {
                        return price;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The member price of a product for this customer: a price set for the customer (or the
     * customer's category) wins over the product's generic customer price.
     */
    public static BigDecimal getCustomerPrice(SdkCustomer customer, SdkProduct sdkProduct) {
        // The two overloads differ only in argument order and return type. This one falls back to
        // the product's own customer price when no specific price, or one without an amount, is
        // found, and returns null for a null product.
        SyncProductCustomerPrice price = getCustomerPrice(sdkProduct, customer);
        if (price != null && price.getPrice() != null) {
            return price.getPrice();
        }
        return sdkProduct != null ? sdkProduct.getCustomerPrice() : null;
    }

    public static List<SdkCustomerPayMethod> filterClientScanMethods(List<SdkCustomerPayMethod> payMethods) {
        // Returns a new list and leaves the input unchanged; a name containing both clientScan and
        // clientscanpos is added twice.
        List<SdkCustomerPayMethod> methods = new ArrayList<>();
        for (SdkCustomerPayMethod method : payMethods) {
            String name = method.getName();
            if (name.contains("clientScan")) {
                methods.add(method);
            }
            if (name.contains("clientscanpos")) {
                methods.add(method);
            }
        }
        return methods;
    }

    public static List<SdkCustomerPayMethod> createDefaultPayMethods() {
        // Creates fresh built-in entries on every call. Cash (1), stored value (2), bank card (3),
        // prepaid (48) and, in wholesale, on-account (-600) get enable 1 and can be offered. The
        // pass card (4) and shopping card (19) get enable 4, and the online store, point and
        // deposit entries get enable 3, all of which getAvailablePayMethods skips. App-name checks
        // add one app-specific entry, and self-order mode adds the -119 exchange entry.
        List<SdkCustomerPayMethod> payMethods = new ArrayList<>();
        SdkCustomerPayMethod pm = new SdkCustomerPayMethod();
        pm.setName("现金");
        pm.setDisplayNameId(R.string.pay_type_cash);
        pm.setApiName("现金");
        pm.setCode(1);
        pm.setEnable(1);
        pm.setUseForRecharge(1);
        pm.setShowInClient(1);
        payMethods.add(pm);

        pm = new SdkCustomerPayMethod();
        pm.setName("储值卡");
        pm.setDisplayNameId(R.string.pay_type_customer);
        pm.setApiName("储值卡");
        pm.setCode(2);
        pm.setEnable(1);
        pm.setUseForRecharge(1);
        pm.setShowInClient(1);
        payMethods.add(pm);

        pm = new SdkCustomerPayMethod();
        pm.setName("银联卡");
        pm.setDisplayNameId(R.string.pay_type_uion);
        pm.setApiName("银联卡");
        pm.setCode(3);
        pm.setEnable(1);
        pm.setUseForRecharge(1);
        pm.setShowInClient(1);
        payMethods.add(pm);

        //批发行业增加挂账方式
        if (RamState.isWholesaleIndustry()) {
            pm = new SdkCustomerPayMethod();
            pm.setName("挂账");
            pm.setDisplayNameId(R.string.pay_type_hanging);
            pm.setApiName("挂账");
            pm.setCode(-600);
            pm.setEnable(1);
            pm.setUseForRecharge(1);
            pm.setShowInClient(1);
            payMethods.add(pm);
        }

        //预付卡
        pm = new SdkCustomerPayMethod();
        pm.setName("预付卡");
        pm.setDisplayNameId(R.string.pay_type_prepaidcard);
        pm.setApiName("预付卡");
        pm.setCode(48);
        pm.setEnable(1);
        pm.setUseForRecharge(1);
        pm.setShowInClient(1);
        payMethods.add(pm);

        //收银通
        pm = new SdkCustomerPayMethod();
        // The "cesller" branch reuses code 3 for its entry, so the list then holds
        // two code-3 entries.
        if (AppSettings.appName.equals("koolpos")) {
            pm.setName("收银通");
            pm.setDisplayNameId(R.string.pay_type_koolpos);
            pm.setApiName("收银通");
            pm.setCode(20);
            pm.setEnable(1);
            payMethods.add(pm);
        } else if (AppSettings.appName.equals("cesller")) {
            pm.setName("第三方支付");
            pm.setDisplayNameId(R.string.pay_type_tp);
            pm.setApiName("第三方支付");
            pm.setCode(3);
            pm.setEnable(1);
            payMethods.add(pm);
        }

        //次卡...
        pm = new SdkCustomerPayMethod();
        pm.setName("次卡");
        pm.setDisplayNameId(R.string.pay_type_pass_product);
        pm.setApiName("次卡");
        pm.setCode(4);
        // Enable 4 keeps the pass card out of getAvailablePayMethods.
        pm.setEnable(4);
        payMethods.add(pm);

        //购物卡

        pm = new SdkCustomerPayMethod();
        pm.setName("购物卡");
        pm.setDisplayNameId(R.string.pay_type_shopping_card);
        pm.setApiName("购物卡");
        pm.setCode(19);
        pm.setEnable(4);
        payMethods.add(pm);

        pm = new SdkCustomerPayMethod();
        pm.setName("网店现金");
        pm.setDisplayNameId(R.string.pay_type_estore_cash);
        pm.setApiName("网店现金");
        pm.setCode(6);
        pm.setEnable(3);
        payMethods.add(pm);

        pm = new SdkCustomerPayMethod();
        pm.setName("网店会员储值");
        pm.setDisplayNameId(R.string.pay_type_estore_customer);
        pm.setApiName("网店会员储值");
        pm.setCode(7);
        pm.setEnable(3);
        payMethods.add(pm);

        pm = new SdkCustomerPayMethod();
        pm.setName("网店支付宝");
        pm.setDisplayNameId(R.string.pay_type_estore_alipay);
        pm.setApiName("网店支付宝");
        pm.setCode(8);
        pm.setEnable(3);
        payMethods.add(pm);

        pm = new SdkCustomerPayMethod();
        pm.setName("网店微信");
        pm.setDisplayNameId(R.string.pay_type_estore_weixin);
        pm.setApiName("网店微信");
        pm.setCode(17);
        pm.setEnable(3);
        payMethods.add(pm);

        pm = new SdkCustomerPayMethod();
        pm.setName("积分兑换");
        pm.setDisplayNameId(R.string.customer_point_exchange_product_discount);
        pm.setApiName("积分兑换");
        pm.setCode(9);
        pm.setEnable(3);
        payMethods.add(pm);

        pm = new SdkCustomerPayMethod();
        pm.setName("积分抵现");
        pm.setDisplayNameId(R.string.customer_point_exchange_money_discount);
        pm.setApiName("积分抵现");
        pm.setCode(10);
        pm.setEnable(3);
        payMethods.add(pm);

        pm = new SdkCustomerPayMethod();
        pm.setName("预定金");
        pm.setDisplayNameId(R.string.prepay_amount);
        pm.setApiName("预定金");
        pm.setCode(54);
        pm.setEnable(3);
        payMethods.add(pm);

        if (RamState.isSelfOrderMode()) {
            pm = new SdkCustomerPayMethod();
            pm.setName("退换货");
            pm.setDisplayNameId(R.string.refund_exchange);
            pm.setApiName("退换货");
            pm.setCode(-119);
            pm.setEnable(3);
            payMethods.add(pm);
        }
        return payMethods;
    }

    public static StringBuffer joinProductAttributes(List<SdkProductAttribute> productAttributes) {
        // Same as joinItemAttributeNames but for SdkProductAttribute: prices shown, comma
        // separated.
        return joinAttributeNamesWith(productAttributes, true, ",");
    }

    //优惠券信息
    public static class CouponInfo {
        /**
         * Coupon details held in the shared couponInfo instance: the coupon together with the
         * customer, coupon and ticket uids it belongs to.
         */
        public Coupon coupon;
        public long customerUid;
        public long couponUid;
        public long ticketUid;
    }

}
