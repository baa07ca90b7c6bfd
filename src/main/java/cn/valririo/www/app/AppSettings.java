/*
 * Holds the terminal's settings as static fields and fills them from three sources: the
 * SettingsStore preferences, the synced user-config rows in UserConfigDb (each keyed by a numeric
 * config type), and the synced option rows that carry the receipt, kitchen, pre-ticket and
 * delivery templates. initSettings is the main entry point. It reads the preferences, then calls
 * the template, label, printer and user-config loaders in a fixed order, and some values it sets
 * late depend on earlier steps, such as printerType being forced by syncRetryEnabled after
 * loadUserConfigs. The template loaders put built-in layouts in place of empty stored ones.
 * resetAllSettings writes defaults back to SettingsStore, drops the database tables and restarts
 * services, while stopTakeOutService and stopPollingServices shut down the order workers; shared
 * state also reaches RamState and FaceController.
 */
package cn.valririo.www.app;

import android.content.Context;

import app.cart.KeyValueStore;
import app.cart.SettingsStore;
import app.customer.WebOrderHelper;
import app.data.dao.DatabaseHelper;
import app.data.dao.LabelPrintTemplateDb;
import app.data.dao.PackageLabelModeDb;
import app.data.dao.UserConfigDb;
import app.data.dao.UserOptionDb;
import app.data.dao.UserOptionExtDb;
import app.einvoice.InvoiceConfig;
import app.log.Logger;
import cn.valririo.www.http.ApiUrls;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.takeout.verify.OrderVerificationDispatcher;
import app.takeout.verify.WebOrderExecutor;
import app.util.DeviceUtil;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.ProductFactory;
import app.util.StringUtil;

import cn.garravan.valririo.sync.entity.SyncUserConfig;
import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.garravan.valririo.sync.entity.SyncUserOptionExt;
import cn.valririo.www.http.faceDetect.FaceController;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.service.SystemService;
import cn.valririo.www.service.TakeOutPollingService;
import cn.valririo.www.service.socket.NotifyStampCache;
import cn.valririo.www.service.socket.NotifySyncService;
import cn.valririo.www.vo.DeliverBean;
import cn.valririo.www.vo.PackageLabelMode;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Every setting is a static field shared by the whole process, so a value written by one screen is
 * seen everywhere; only labelPrintProducts and clientScanMethods belong to an instance. Fields
 * keep their initializer values until initSettings, loadUserConfigs or another loader assigns
 * them.
 */
public class AppSettings {
    /**
     * The products waiting on the label printing list (LabelPrintingActivity); the label product
     * selection adds to it. Held in memory only, on the instance RamState.appSettings.
     */
    public final List<cn.valririo.www.mo.Product> labelPrintProducts = new ArrayList<>();

    /**
     * Products that the product edit screens hand to label printing (each with quantity one);
     * the screen that set it clears it when the label print result comes back (request 162).
     */
    public List<cn.valririo.www.mo.Product> clientScanMethods = new ArrayList<>();

    public static boolean autoPrintEnabled = true;
    public static boolean orderConfirmEnabled = true;
    public static boolean retailModeEnabled = true;
    /**
     * True when table receipts use 58 mm paper. When the saved table paper mode is 0 it follows
     * paperWidth ("58mm" gives true, "80mm" false); any other mode uses the separately saved table
     * flag. resetAllSettings sets it to false in memory.
     */
    public static boolean isW58Table;
    public static boolean printCopyEnabled = true;
    public static boolean tableModeEnabled = true;
    /**
     * initSettings stores the saved index plus one, so index 0 gives 1 copy and index 2 gives 3.
     */
    public static int copyCount = 1;
    public static boolean reprintEnabled = true;
    public static boolean quickCashEnabled = true;
    public static boolean memberPriceEnabled;
    public static boolean discountEnabled = true;
    /** Show the discount on the checkout screen (read by CheckoutSellingState, which shows it anyway). */
    public static boolean discountDisplayEnabled = true;
    public static boolean shiftLockEnabled;
    /**
     * Same rule as isW58Table, but driven by the kitchen paper mode and the saved kitchen width
     * flag.
     */
    public static boolean isW58Kitchen;
    /**
     * Set from user config 506 (value "1"). loadUserConfigs does not reset it; resetAllSettings
     * does.
     */
    public static boolean kitchenPrintEnabled;
    public static String[] groupIdList;
    public static boolean autoDiscountEnabled;
    public static boolean stockAlertEnabled;
    public static boolean cashDrawerEnabled;
    public static boolean sellerSelectEnabled = true;
    public static boolean tableOrderEnabled;
    public static boolean pointExchangeEnabled;
    public static boolean barcodeScanEnabled = true;
    /**
     * Parsed with NumberUtils.parseDecimal from user config 565; it stays null until such a row
     * has been read.
     */
    public static BigDecimal maxDiscountAmount;
    /**
     * Milliseconds taken from user config 602. loadUserConfigs resets it to 500 first and falls
     * back to 500 when the value is not an integer, so "800" gives 800 and "fast" gives 500.
     */
    public static int refreshIntervalMs = 500;
    public static boolean autoCalcEnabled = true;
    /**
     * Raw value of user config 1004. hasKitchenPrinter treats both null (no row ever read) and "0"
     * as no kitchen printer. loadUserConfigs does not reset it, so a row that disappears leaves
     * the earlier name in place.
     */
    public static String kitchenPrinterName;
    public static boolean takeoutEnabled;
    public static boolean roundingEnabled = true;
    /**
     * User config 161, reset to false at the start of every loadUserConfigs and logged at the end
     * of the loop.
     */
    public static boolean useNewPointRuler;
    public static boolean handwrittenSignEnabled;
    public static boolean scaleEnabled = true;
    /**
     * Whole number from user config 502; an empty value keeps the previous count.
     */
    public static int maxPrintRetry;
    public static String printerBrandName;
    public static boolean returnGoodsEnabled;
    public static int lineSpacing;
    public static boolean faceDetectEnabled;
    /**
     * Internal function code that initSettings derives from the stored function mode through a
     * fixed table, where the two numberings differ (stored 2 gives 3, stored 4 gives 2). A stored
     * value outside 0 to 5 leaves the previous code, which starts at 0.
     */
    public static int ticketFunction;
    public static int cashRoundingMode;
    public static boolean quickPayEnabled;
    public static boolean multiLanguageEnabled;
    /**
     * resetAllSettings writes this path and the three other serial paths back to SettingsStore.
     * They therefore act as reset defaults only while nothing has reassigned these fields.
     */
    public static String serialPrinterPort = "/dev/ttySerialPrinter";
    public static boolean sensorEnabled;
    public static boolean receiptQrEnabled = true;
    public static String labelPrinterPort = "/dev/ttySerialLabelPrinter";
    /**
     * Filled by loadPrinterPorts together with bluetoothRetryCount, printerDeviceName and
     * printerTitle.
     */
    public static int printerBaudRate;
    public static boolean ledDisplayEnabled = true;
    public static String ledDisplayPort = "/dev/ttySerialLedDisplay";
    public static int bluetoothRetryCount;
    public static boolean eventLogEnabled;
    public static String scalePort = "/dev/ttySerialScale";
    public static String printerDeviceName = "";
    public static boolean x3Enabled;
    public static String ledDisplayBrand = "0";
    public static String printerTitle = "";
    public static boolean cloudPrintEnabled;
    public static String scalePortName = "";
    public static boolean advancedSearchEnabled;
    public static boolean tableFeeEnabled;
    /**
     * Looked up by position in ProductFactory.getScaleModelNames() using the saved scale model
     * index, so that index must lie inside the array; resetAllSettings saves index 0.
     */
    public static String scaleModelName = "";
    public static boolean deliveryFeeEnabled;
    public static int printModeType;
    /**
     * Stays -1 until initSettings reads the saved printer type. initSettings then overrides it
     * with 1 whenever syncRetryEnabled (user config 1065) is on.
     */
    public static int printerType = -1;
    /**
     * Integer value of user config 197, filled only by loadConfig197. It is null when the row is
     * absent or its value is not a whole number.
     */
    public static Integer userConfig197Value;
    /**
     * The defaults 40 (line width), 30 (line height) and 2 (columns) are the same numbers
     * resetAllSettings saves, so a reset terminal reads back its initializer values.
     */
    public static int printLineWidth = 40;
    public static boolean quickSearchEnabled;
    public static boolean offlineModeEnabled;
    public static int printLineHeight = 30;
    /**
     * Holds the saved table paper mode, the same value that chooses how isW58Table is set, not the
     * printer type itself.
     */
    public static int printerTypeIndex;
    public static boolean customerDisplayEnabled;
    public static int printColumns = 2;
    public static boolean dualPrintEnabled;
    public static boolean scanCodeFilterEnabled;
    public static boolean cashierNameDisplayed;
    public static boolean ticketPreviewEnabled;
    public static boolean syncRetryEnabled;
    public static boolean memberDiscountEnabled;
    public static boolean[] printerCapabilities;
    public static String appName = "Demosoft";
    public static int printDensity;
    /**
     * Read from SettingsStore. It is separate from AppConstants.currencySymbol, which initSettings
     * sets from the device locale or from the currency_symbol array.
     */
    public static String currencySymbol;
    public static boolean debugEnabled = true;
    public static int printSpeed;
    public static int checkMode;
    /**
     * While this is true (its initial value), resetAllSettings also clears the saved
     * face-recognition settings.
     */
    public static boolean sendToKitchen = true;
    public static int fontSize;
    public static int printAlignment;
    /**
     * Replaced by DeviceUtil.getLanguageCode() early in initSettings; "zh_CN" holds only until
     * then.
     */
    public static String languageCode = "zh_CN";
    public static boolean weighItemsEnabled;
    public static boolean shopCodeRequired;
    public static String printerName;
    public static boolean shiftEndEnabled;
    public static boolean invoiceEnabled;
    public static String companyName;
    public static boolean memberPointsEnabled = true;
    public static boolean payModeEnabled;
    /**
     * Gate for loadDispatchAreas: while it is false, the stored area domain configs are not passed
     * to ApiUrls.
     */
    public static boolean isUseDispatch;
    public static boolean autoPrintOnPay;
    public static boolean supplierBarcodeEnabled;
    /**
     * resetAllSettings sets it to true both here and in SettingsStore, and initSettings reads it
     * back from the store.
     */
    public static boolean useSimpleTicket = true;
    public static boolean kitchenReprintEnabled = true;
    public static boolean pendingOrderEnabled;
    public static boolean verboseLogEnabled;
    public static boolean tableTicketEnabled;
    /**
     * Raw string of user config 159. loadUserConfigs resets it to "0" first, so a terminal without
     * that row reads "0".
     */
    public static String sellerCode = "0";
    /**
     * Compared as the exact string "58mm" when isW58Kitchen and isW58Table are derived.
     */
    public static String paperWidth = "58mm";
    public static String dispatchCompanyName;
    /**
     * Set by user config 151 with the meaning inverted: a stored "0" turns cutting on and any
     * other value turns it off. Without that row it stays true, the value loadUserConfigs resets
     * it to.
     */
    public static boolean autoCutEnabled = true;
    /**
     * Together with ticketTemplate and ticketTemplate110 it is never empty after
     * loadPrinterTemplates, which puts a built-in layout in place of each empty stored one.
     */
    public static String ticketTemplate80;
    public static boolean sellerLockEnabled;
    public static boolean ticketTailEnabled;
    public static String ticketTemplate;
    public static boolean printBarcodeEnabled;
    /**
     * Set only from user config 169 values that pass its string check; otherwise it stays at the 0
     * that loadUserConfigs resets it to.
     */
    public static int maxLoginAttempts;
    public static String ticketTemplate110;
    public static boolean ticketReprintEnabled;
    public static boolean wxPayEnabled;
    /**
     * Kitchen templates come from the user option row with no built-in fallback, so they can be
     * null or empty. They are not reassigned when no option row exists.
     */
    public static String kitchenTemplate80;
    public static boolean syncUserEnabled;
    public static boolean shopSettingEnabled;
    public static String kitchenTemplate;
    public static boolean kitchenPrintAll;
    /** Kitchen tickets also show amounts (prices and totals). */
    public static boolean kitchenShowAmount;
    /** Kitchen tickets end with a paper feed. */
    public static boolean kitchenPrintFeed;
    /** Tickets show the delivery type (dine-in, take-away, ...). */
    public static boolean showDeliveryType;
    /** Kitchen tickets show the customer. */
    public static boolean kitchenShowCustomer;
    /** The store lets this terminal add products (user config 163). */
    public static boolean allowAddProduct = true;
    /**
     * Chit templates follow the kitchen rule: taken from the option row as they are, with no
     * built-in fallback.
     */
    public static String chitTemplate80;
    public static boolean retailDiscountEnabled;
    public static boolean printerAutoConnect;
    public static String chitTemplate;

    /**
     * Built-in restaurant table receipt layouts (58 mm and wider paper), used by TableReceiptJob2
     * when no chit template is configured; same markup as the ticket templates.
     */
    public static String tableTemplateNarrow = "[[          #{店名}]]\r\n"
            + "牌号：#{牌号}  人数：#{就餐人数}\r\n"
            + "单号：#{单据号}\r\n"
            + "收银：#{收银员姓名}(#{收银员工号})\r\n"
            + "时间：#{下单时间}\r\n"
            + "--------------------------------\r\n"
            + "商品名称      单价  数量  小计\r\n"
            + "#item\r\n"
            + "#{商品名称}  #{单价} #{数量} #{小计}\r\n"
            + "#item\r\n"
            + "--------------------------------\r\n"
            + "总数：#{总数}    总计：#{总计}\r\n"
            + "应收：#{应收}\r\n"
            + "备注：#{备注}\r\n"
            + "打印时间：#{打印时间}\r\n";

    /**
     * Wider counterpart of tableTemplateNarrow, with longer separators and padded columns. Both
     * have header lines, the product row placed between the two #item lines, then totals, remark
     * and print time.
     */
    public static String tableTemplate = "[[                #{店名}]]\r\n"
            + "\r\n"
            + "牌号：#{牌号}          人数：#{就餐人数}\r\n"
            + "单号：#{单据号}\r\n"
            + "收银：#{收银员姓名}(#{收银员工号})\r\n"
            + "时间：#{下单时间}\r\n"
            + "-----------------------------------------------\r\n"
            + "商品名称               单价    数量    小计\r\n"
            + "#item\r\n"
            + "#{商品名称}  #{单价}  #{数量}  #{小计}\r\n"
            + "#item\r\n"
            + "-----------------------------------------------\r\n"
            + "总数：#{总数}                 总计：#{总计}\r\n"
            + "应收：#{应收}\r\n"
            + "备注：#{备注}\r\n"
            + "打印时间：#{打印时间}\r\n";
    /**
     * Saved index plus two: index 0 gives 2 places and index 1 gives 3.
     */
    public static int priceDecimalPlaces = 2;
    public static boolean bookingEnabled;
    /**
     * Product label template (labelType 1) chosen by loadLabelTemplates. defaultKitchenLabel takes
     * labelType 0 and defaultTableLabel labelType 2, and each is null when no template of its type
     * is stored.
     */
    public static SdkLabelPrintingTemplate defaultLabelTemplate;
    public static boolean netPrintEnabled;
    public static boolean longPressEnabled;
    public static SdkLabelPrintingTemplate defaultKitchenLabel;
    public static boolean isPhoneLoginOnly;
    public static String wxQueueUrlParam;
    public static SdkLabelPrintingTemplate defaultTableLabel;
    public static int scanType;
    /**
     * Built by formatting the wx_queue_qrcode_url string resource with wxQueueUrlParam, so it goes
     * stale if the parameter changes and initSettings is not run again.
     */
    public static String wxQueueQrUrl;
    public static String preTicketTemplate;
    /**
     * Set from user config 101 but, unlike most flags handled there, not reset at the start of
     * loadUserConfigs.
     */
    public static boolean autoOrderEnabled;
    public static boolean pwdResetEnabled;
    public static String preTicketTemplate80;
    public static boolean memberCardEnabled;
    public static int printTimes;
    public static String deliveryTemplate;
    public static boolean ticketBarcodeEnabled;
    public static int printMargin;
    public static String deliveryTemplate80;
    public static boolean dualDisplayEnabled;
    public static boolean kitchenSplitEnabled;
    /**
     * Saved index plus one, so index 0 means a single copy.
     */
    public static int ticketCopies = 1;
    /**
     * Turned on by a "1" in any of user configs 113, 114, 115, 171, 501 or 208 and never turned
     * off inside the loop, so the order of the rows does not matter. loadUserConfigs and
     * resetAllSettings set it to false first.
     */
    public static boolean kitchenTicketEnabled;
    public static boolean expressOrderEnabled;
    public static boolean customerDisplayShown;
    /**
     * User config 126. loadUserConfigs does not reset it; resetAllSettings clears it in memory.
     */
    public static boolean bluetoothEnabled;
    public static boolean batchPrintEnabled;

    /**
     * Applies the synced user-config rows. It first resets a fixed set of flags to their defaults,
     * so a row that has disappeared since the last call does not leave its old value, then walks
     * every row and switches on its numeric config type. Flags outside that reset, such as
     * autoOrderEnabled, bluetoothEnabled or kitchenPrinterName, keep their previous value when
     * their row is absent. Rows of unknown types are skipped. initSettings calls it after its
     * SettingsStore reads.
     */
    public static void loadUserConfigs() {
        orderConfirmEnabled = true;
        printCopyEnabled = true;
        reprintEnabled = true;
        discountEnabled = true;
        sellerCode = "0";
        autoCutEnabled = true;
        ticketTailEnabled = false;
        maxLoginAttempts = 0;
        shopSettingEnabled = false;
        allowAddProduct = true;
        kitchenTicketEnabled = false;
        bookingEnabled = false;
        longPressEnabled = false;
        stockAlertEnabled = false;
        pointExchangeEnabled = false;
        refreshIntervalMs = 500;
        tableOrderEnabled = false;
        quickPayEnabled = false;
        useNewPointRuler = false;
        scanCodeFilterEnabled = false;
        syncRetryEnabled = false;

        // Rebuilds the delivery types from scratch: type 0 always comes first, and config 146 can
        // only append further types after it.
        RamState.deliverBeans.clear();
        RamState.deliverBeans.add(new DeliverBean(WebOrderHelper.getDeliverNameByType(0), 0));

        // Null selection and arguments read every stored config row. When the list is empty, the
        // defaults set above stand.
        List<SyncUserConfig> userConfigs = UserConfigDb.getInstance().query(null, null);
        if (ListUtils.isNotEmpty(userConfigs)) {
            for (SyncUserConfig config : userConfigs) {
                String value = config.getConfigValue();
                // Most cases compare the value with "1". Three are inverted (151, 128 and 1067
                // compare with "0"), and 174 checks only the last character.
                switch (config.getConfigTypeNumber()) {
                    case 101:
                        autoOrderEnabled = value.equals("1");
                        break;
                    case 102:
                        orderConfirmEnabled = value.equals("1");
                        break;
                    case 106:
                        value.equals("1");
                        break;
                    case 151:
                        autoCutEnabled = value.equals("0");
                        break;
                    case 113:
                    case 114:
                    case 115:
                    case 171:
                    case 501:
                        if (value.equals("1")) { kitchenTicketEnabled = true; }
                        break;
                    case 117:
                        value.equals("1");
                        break;
                    case 120:
                        printCopyEnabled = value.equals("1");
                        break;
                    case 122:
                        longPressEnabled = value.equals("1");
                        break;
                    case 174:
                        // endsWith accepts any value whose last character is 1, such as "1" or
                        // "01".
                        tableOrderEnabled = value.endsWith("1");
                        break;
                    case 126:
                        bluetoothEnabled = value.equals("1");
                        break;
                    case 128:
                        discountEnabled = value.equals("0");
                        break;
                    case 147:
                        stockAlertEnabled = value.equals("1");
                        break;
                    case 130:
                        dualDisplayEnabled = value.equals("1");
                        break;
                    case 132:
                        memberCardEnabled = value.equals("1");
                        break;
                    case 133:
                        ticketBarcodeEnabled = value.equals("1");
                        break;
                    case 137:
                        value.equals("1");
                        break;
                    case 139:
                        shopSettingEnabled = value.equals("1");
                        break;
                    case 506:
                        kitchenPrintEnabled = value.equals("1");
                        break;
                    case 146:
                        // Comma-separated delivery type numbers. Type 0 is skipped because it was
                        // added before the loop; for example "0,2,3" appends types 2 and 3, giving
                        // 0, 2, 3 in that order. A part that is not a plain integer, such as " 2"
                        // with a space, makes parseInt throw.
                        if (StringUtil.isNotEmpty(value)) {
                            String[] deliverTypes = value.split(",");
                            for (String dt : deliverTypes) {
                                int type = Integer.parseInt(dt);
                                if (type != 0) {
                                    RamState.deliverBeans.add(new DeliverBean(WebOrderHelper.getDeliverNameByType(type), type));
                                }
                            }
                        }
                        break;
                    case 148:
                        reprintEnabled = value.equals("1");
                        break;
                    case 150:
                        ticketTailEnabled = value.equals("1");
                        break;
                    case 159:
                        sellerCode = value;
                        break;
                    case 161:
                        useNewPointRuler = value.equals("1");
                        break;
                    case 163:
                        allowAddProduct = value.equals("1");
                        break;
                    case 181:
                        value.equals("1");
                        break;
                    case 185:
                        bookingEnabled = value.equals("1");
                        break;
                    case 169:
                        // compareTo is a string comparison. "5" and "12" pass, while "0" and "-3"
                        // fail because '-' sorts before '0'. A non-numeric value that sorts above
                        // "0", such as "x", reaches parseInt and throws.
                        if (StringUtil.isNotEmpty(value) && value.compareTo("0") > 0) {
                            maxLoginAttempts = Integer.parseInt(value);
                        }
                        break;
                    case 175:
                        if (StringUtil.isNotEmpty(value)) {
                            // RamState.paymentLabels is replaced only when the value is non-empty;
                            // an empty value keeps the earlier array.
                            RamState.paymentLabels = value.split(",");
                        }
                        break;
                    case 952:
                        value.equals("1");
                        break;
                    case 208:
                        // Config 208 turns on both kitchen tickets and quick pay; it never turns
                        // either off.
                        if (value.equals("1")) {
                            kitchenTicketEnabled = true;
                            quickPayEnabled = true;
                        }
                        break;
                    case 951:
                        value.equals("1");
                        break;
                    case 502:
                        // An empty value keeps the previous retry count, while a non-numeric one
                        // throws out of loadUserConfigs and so out of initSettings.
                        if (StringUtil.isNotEmpty(value)) {
                            maxPrintRetry = Integer.parseInt(value);
                        }
                        value.equals("1");
                        break;
                    case 1004:
                        kitchenPrinterName = value;
                        break;
                    case 565:
                        maxDiscountAmount = NumberUtils.parseDecimal(value);
                        break;
                    case 567:
                        faceDetectEnabled = value.equals("1");
                        break;
                    case 601:
                        pointExchangeEnabled = value.equals("1");
                        break;
                    case 602:
                        // Unlike the other numeric configs, this parse is guarded: a bad value
                        // restores the 500 ms default and the loop goes on with the next row.
                        try {
                            refreshIntervalMs = Integer.parseInt(config.getConfigValue());
                        } catch (NumberFormatException e) {
                            refreshIntervalMs = 500;
                            e.printStackTrace();
                        }
                        break;
                    case 1044:
                        value.equals("0");
                        break;
                    case 820:
                        advancedSearchEnabled = value.equals("1");
                        break;
                    case 822:
                        value.equals("1");
                        break;
                    case 823:
                        deliveryFeeEnabled = value.equals("1");
                        break;
                    case 1069:
                        value.equals("1");
                        break;
                    case 1065:
                        syncRetryEnabled = value.equals("1");
                        break;
                    case 1067:
                        scanCodeFilterEnabled = value.equals("0");
                        break;
                }
            }
            Logger.error("dev", "useNewPointRuler >>> " + useNewPointRuler);
        }
    }

    /**
     * True only when user config 1004 supplied a name other than "0": null gives false, "0" gives
     * false and "KP1" gives true.
     */
    public static boolean hasKitchenPrinter() {
        return kitchenPrinterName != null && !"0".equals(kitchenPrinterName);
    }

    /**
     * Loads every setting in one pass and has to run before screens read these fields. Order
     * matters: paperWidth is read before the kitchen and table paper flags that may follow it, the
     * template loaders fill RamState.userOption and userOptionExt, and loadUserConfigs runs before
     * the final syncRetryEnabled check that can force printerType.
     */
    public static void initSettings() {
        // Gives the default code a value before anything else reads it.
        ensureDefaultCode();
        Context ctx = ManagerApp.getInstance();

        languageCode = DeviceUtil.getLanguageCode();
        // Index 0 means follow the device locale; any other index picks from the currency_symbol
        // string array, so the saved index must lie within that array.
        int csIndex = SettingsStore.getCurrencySymbolIndex();
        if (csIndex == 0) {
            AppConstants.currencySymbol = DeviceUtil.getCurrencySymbol(ctx);
        } else {
            AppConstants.currencySymbol = ctx.getResources().getStringArray(R.array.currency_symbol)[csIndex];
        }

        // Stored function mode differs from the internal function code
        int funcMode = SettingsStore.getFunctionMode();
        // Stored 0 gives 0, 1 gives 1, 2 gives 3, 3 gives 4, 4 gives 2 and 5 gives 6; any other
        // stored value keeps the earlier ticketFunction.
        if (funcMode == 0) {
            ticketFunction = 0;
        } else if (funcMode == 1) {
            ticketFunction = 1;
        } else if (funcMode == 2) {
            ticketFunction = 3;
        } else if (funcMode == 3) {
            ticketFunction = 4;
        } else if (funcMode == 4) {
            ticketFunction = 2;
        } else if (funcMode == 5) {
            ticketFunction = 6;
        }
        // mode mirrors ticketFunction, so callers reading either name see the same code.
        mode = ticketFunction;

        multiLanguageEnabled = SettingsStore.isMultiLanguageEnabled();
        // Receipt templates are loaded before the pre-ticket and delivery ones; the two loaders
        // fill separate RamState rows and separate template fields.
        loadPrinterTemplates();
        loadPreTicketTemplates();
        useSimpleTicket = SettingsStore.isUseSimpleTicket();
        // This flag is read from PosSettings rather than SettingsStore.
        savedHostPrintClient = cn.valririo.www.hangorder.PosSettings.isSecondaryPrintEnabled();
        AppSettings.paperWidth = SettingsStore.getPaperWidth();

        // Kitchen paper mode 0 follows the receipt paper width just read; any other mode uses the
        // separately saved kitchen width flag.
        if (SettingsStore.getKitchenPaperMode() == 0) {
            isW58Kitchen = AppSettings.paperWidth.equals("58mm");
        } else {
            isW58Kitchen = SettingsStore.isKitchenW58();
        }
        Logger.printChunked("XXXX isW58Kichen = " + isW58Kitchen);

        if (SettingsStore.getTablePaperMode() == 0) {
            isW58Table = AppSettings.paperWidth.equals("58mm");
        } else {
            isW58Table = SettingsStore.isTableW58();
        }
        takeoutEnabled = SettingsStore.isTakeoutEnabled();
        Logger.printChunked("XXXX isW58Table = " + isW58Table);

        autoPrintEnabled = SettingsStore.isAutoPrintEnabled();
        autoCalcEnabled = SettingsStore.isAutoCalcEnabled();
        roundingEnabled = SettingsStore.isRoundingEnabled();
        // Saved indexes are zero-based, so one is added: index 0 gives 1 copy and index 1 gives 2.
        ticketCopies = SettingsStore.getTicketCopiesIndex() + 1;
        returnGoodsEnabled = SettingsStore.isReturnGoodsEnabled();
        copyCount = SettingsStore.getCopyCountIndex() + 1;
        ledDisplayEnabled = SettingsStore.isLedDisplayEnabled();

        SettingsStore.getCustomerDisplayIndex();
        printLineWidth = SettingsStore.getPrintLineWidth();
        printLineHeight = SettingsStore.getPrintLineHeight();
        printColumns = SettingsStore.getPrintColumns();

        cashierNameDisplayed = SettingsStore.isCashierNameDisplayed();
        memberDiscountEnabled = SettingsStore.isMemberDiscountEnabled();
        weighItemsEnabled = SettingsStore.isWeighItemsEnabled();
        shiftEndEnabled = SettingsStore.isShiftEndEnabled();
        memberPointsEnabled = SettingsStore.isMemberPointsEnabled();
        autoPrintOnPay = SettingsStore.isAutoPrintOnPay();

        Logger.printChunked("ManagerComm.fun = " + ticketFunction);
        SettingsStore.getModeConfigIndex();
        SettingsStore.getCashDrawerIndex();

        sellerSelectEnabled = SettingsStore.isSellerSelectEnabled();
        cashRoundingMode = SettingsStore.getCashRoundingMode();
        SettingsStore.getScaleBaudRateIndex();
        SettingsStore.isScaleSerialPort();
        scalePortName = SettingsStore.getScalePortName();
        scaleModelName = ProductFactory.getScaleModelNames()[SettingsStore.getScaleModelIndex()];
        Logger.printChunked("XXXXXX scalePort = " + scalePortName);
        scaleEnabled = SettingsStore.isScaleEnabled();
        AppSettings.verboseLogEnabled = SettingsStore.isVerboseLogEnabled();
        autoDiscountEnabled = SettingsStore.isAutoDiscountEnabled();
        memberPriceEnabled = SettingsStore.isMemberPriceEnabled();

        retailDiscountEnabled = SettingsStore.isRetailDiscountEnabled();
        printBarcodeEnabled = SettingsStore.isPrintBarcodeEnabled();
        lineSpacing = SettingsStore.getLineSpacing();
        ticketReprintEnabled = SettingsStore.isTicketReprintEnabled();
        syncUserEnabled = SettingsStore.isSyncUserEnabled();
        kitchenPrintAll = SettingsStore.isKitchenPrintAll();
        kitchenShowAmount = SettingsStore.isKitchenShowAmount();
        kitchenPrintFeed = SettingsStore.isKitchenPrintFeed();
        showDeliveryType = SettingsStore.isShowDeliveryType();
        kitchenShowCustomer = SettingsStore.isKitchenShowCustomer();
        SettingsStore.isDbEnabled();
        printModeType = SettingsStore.getPrintModeType();
        printDensity = SettingsStore.getPrintDensity();
        printSpeed = SettingsStore.getPrintSpeed();
        fontSize = SettingsStore.getFontSize();
        // Example: a saved price decimal index of 1 gives 3 decimal places.
        priceDecimalPlaces = SettingsStore.getPriceDecimalIndex() + 2;

        customerDisplayShown = SettingsStore.isCustomerDisplayShown();
        sellerLockEnabled = SettingsStore.isSellerLockEnabled();
        SettingsStore.getPrinterModelIndex();

        barcodeScanEnabled = SettingsStore.isBarcodeScanEnabled();
        // loadExtraSettings reads only SettingsStore and is public, so it can also be called alone
        // to refresh those switches.
        loadExtraSettings();

        SettingsStore.getPortIndex();

        printerType = SettingsStore.getPrinterType();
        SettingsStore.getTablePrintCountIndex();
        // The table paper mode is stored under a printer-type name here; see the note on
        // printerTypeIndex.
        printerTypeIndex = SettingsStore.getTablePaperMode();
        dualPrintEnabled = SettingsStore.isDualPrintEnabled();
        // User configs are applied after all the SettingsStore reads above. They must come before
        // the syncRetryEnabled check at the end, which reads the flag that config 1065 sets.
        loadUserConfigs();

        printerCapabilities = SettingsStore.getPrinterCapabilities();
        currencySymbol = SettingsStore.getCurrencySymbol();
        checkMode = SettingsStore.getCheckMode();
        printAlignment = SettingsStore.getPrintAlignment();
        Logger.printChunked("checkMode = " + checkMode);
        shopCodeRequired = SettingsStore.isShopCodeRequired();
        invoiceEnabled = SettingsStore.isInvoiceEnabled();
        payModeEnabled = SettingsStore.isPayModeEnabled();
        SettingsStore.isUseDispatch();
        supplierBarcodeEnabled = SettingsStore.isSupplierBarcodeEnabled();
        pendingOrderEnabled = SettingsStore.isPendingOrderEnabled();
        SettingsStore.getStoreCode();
        wxPayEnabled = SettingsStore.isWxPayEnabled();
        AppSettings.wxQueueUrlParam = SettingsStore.getWxQueueUrlParam();
        // The QR URL is formatted only after the parameter is read, because it embeds that
        // parameter.
        AppSettings.wxQueueQrUrl = ManagerApp.getInstance().getString(
                R.string.wx_queue_qrcode_url, AppSettings.wxQueueUrlParam);
        Logger.error("dev", "isScaleAccurateSearch === " + wxPayEnabled);
        printerAutoConnect = SettingsStore.isPrinterAutoConnect();
        SettingsStore.refreshOptions();
        pwdResetEnabled = SettingsStore.isPwdResetEnabled();
        printTimes = SettingsStore.getPrintTimes();
        printMargin = SettingsStore.getPrintMargin();
        kitchenSplitEnabled = SettingsStore.isKitchenSplitEnabled();
        retailModeEnabled = SettingsStore.isRetailModeEnabled();
        tableModeEnabled = SettingsStore.isTableModeEnabled();
        quickCashEnabled = SettingsStore.isQuickCashEnabled();
        shiftLockEnabled = SettingsStore.isShiftLockEnabled();
        groupIdList = SettingsStore.getGroupIdList();
        remarkQuickInputTags = SettingsStore.getRemarkQuickInputTags();
        int redeliver = SettingsStore.getPackageLabelModeIndex();
        // A saved index of -1, the value resetAllSettings stores, skips the package label mode
        // lookup.
        if (redeliver > -1) {
            ArrayList<PackageLabelMode> list = PackageLabelModeDb.getInstance().query("index_=?", new String[]{String.valueOf(redeliver)});
            if (ListUtils.isNotEmpty(list)) {
                PackageLabelMode plm = list.get(0);
            }
        }
        // loadDispatchAreas acts only if isUseDispatch is already true when this line runs.
        loadDispatchAreas();
        scanType = SettingsStore.getScanType();
        Logger.printChunked("scanType = " + scanType);
        ticketPreviewEnabled = SettingsStore.isTicketPreviewEnabled();

        // A terminal without a client code gets "1001", so later reads find a code.
        if (StringUtil.isEmpty(SettingsStore.getClientCode())) {
            SettingsStore.setClientCode("1001");
        }

        // Rebuilds the three default label templates from the label table.
        loadLabelTemplates();
        expressOrderEnabled = SettingsStore.isExpressOrderEnabled();
        batchPrintEnabled = SettingsStore.isBatchPrintEnabled();
        SettingsStore.isForceBackupType();
        SettingsStore.getPrintMode();
        SettingsStore.getLargePrint();
        // Sets the photo count FaceController uses from the saved face detect type.
        setFaceDetectCount();
        handwrittenSignEnabled = SettingsStore.isHandwrittenSignEnabled();
        printerBrandName = SettingsStore.getPrinterBrandName();
        loadPrinterPorts();
        SettingsStore.isPreviewFirst();
        applyPrintOptions();
        offlineModeEnabled = SettingsStore.isOfflineModeEnabled();
        SettingsStore.isEasyMode();
        SettingsStore.isBackupPrint();
        SettingsStore.isAutoLock();

        // Done last so the forced value wins over the printerType read earlier: with config 1065
        // set to "1", printerType becomes 1 whatever was saved.
        if (syncRetryEnabled) {
            printerType = 1;
        }
        customerDisplayEnabled = SettingsStore.isCustomerDisplayEnabled();
    }

    /**
     * Reads the secondary switches, such as the event log, quick search, network printing,
     * phone-only login, receipt QR, dispatch company name and cash drawer, straight from
     * SettingsStore with no derivation.
     */
    public static void loadExtraSettings() {
        eventLogEnabled = SettingsStore.isEventLogEnabled();
        SettingsStore.getIntervalIndex();
        SettingsStore.getExtraConfigIndex();
        SettingsStore.getAlarmConfigIndex();
        x3Enabled = SettingsStore.isX3Enabled();
        quickSearchEnabled = SettingsStore.isQuickSearchEnabled();
        netPrintEnabled = SettingsStore.isNetPrintEnabled();
        isPhoneLoginOnly = SettingsStore.isPhoneLoginOnly();
        receiptQrEnabled = SettingsStore.isReceiptQrEnabled();
        dispatchCompanyName = SettingsStore.getDispatchCompanyName();
        SettingsStore.isFingerPrintEnabled();
        cashDrawerEnabled = SettingsStore.isCashDrawerEnabled();
        SettingsStore.isPackPrintEnabled();
    }

    /**
     * Maps the saved face detect type to the number of photos FaceController takes: 0 gives 0, 1
     * gives 3, 2 gives 5, and any other value falls back to 3.
     */
    private static void setFaceDetectCount() {
        int type = SettingsStore.getFaceDetectType();
        switch (type) {
            case 0: FaceController.DETECT_PHOTO_CNT = 0; break;
            case 1: FaceController.DETECT_PHOTO_CNT = 3; break;
            case 2: FaceController.DETECT_PHOTO_CNT = 5; break;
            default: FaceController.DETECT_PHOTO_CNT = 3; break;
        }
    }

    public static void applyPrintOptions() {
        SettingsStore.getPrinterModelName();
        SettingsStore.getPrinterSerialNumber();
        SettingsStore.getPrinterMacAddress();
        SettingsStore.getPrinterPortType();
        SettingsStore.getPrinterConnectionType();
        SettingsStore.getPrintLang();
        SettingsStore.getPrintFeedMode();
        SettingsStore.getPrintCutMode();
        SettingsStore.getPrinterDuplicate();
        SettingsStore.getPrinterPortNumber();
        SettingsStore.getPrinterMaxPrintWidth();
        SettingsStore.getPrintModeOption();
    }

    /**
     * Reads user config 197 on its own, outside loadUserConfigs, and initSettings does not call
     * it, so code that needs userConfig197Value must call it. The field is cleared first: a
     * missing row or a value like "2.5" leaves null (the parse failure is printed), while "3"
     * gives 3.
     */
    public static void loadConfig197() {
        userConfig197Value = null;
        List<SyncUserConfig> list = UserConfigDb.getInstance().query("configTypeNumber=?", new String[]{"197"});
        if (ListUtils.isNotEmpty(list)) {
            try {
                userConfig197Value = Integer.parseInt(list.get(0).getConfigValue());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the printer connection details (baud rate, bluetooth retry count, device name and
     * title) from SettingsStore.
     */
    public static void loadPrinterPorts() {
        printerBaudRate = SettingsStore.getPrinterBaudRate();
        bluetoothRetryCount = SettingsStore.getBluetoothRetryCount();
        printerDeviceName = SettingsStore.getPrinterDeviceName();
        printerTitle = SettingsStore.getPrinterTitle();
    }

    /**
     * For each label type, the template flagged isDefault wins; without one the first template of
     * that type is used, and without any the field stays null because all three are cleared first.
     * The results are used through size(), so the database helper has to return a list, possibly
     * an empty one.
     */
    public static void loadLabelTemplates() {
        defaultLabelTemplate = null;
        defaultKitchenLabel = null;
        defaultTableLabel = null;

        List<SdkLabelPrintingTemplate> templates = LabelPrintTemplateDb.getInstance().query("labelType=1 AND isDefault=1", null);
        if (templates.size() == 0) {
            templates = LabelPrintTemplateDb.getInstance().query("labelType=1", null);
        }
        if (templates.size() > 0) { defaultLabelTemplate = templates.get(0); }

        templates = LabelPrintTemplateDb.getInstance().query("labelType=0 AND isDefault=1", null);
        if (templates.size() == 0) {
            templates = LabelPrintTemplateDb.getInstance().query("labelType=0", null);
        }
        if (templates.size() > 0) { defaultKitchenLabel = templates.get(0); }

        templates = LabelPrintTemplateDb.getInstance().query("labelType=2 AND isDefault=1", null);
        if (templates.size() == 0) {
            templates = LabelPrintTemplateDb.getInstance().query("labelType=2", null);
        }
        if (templates.size() > 0) { defaultTableLabel = templates.get(0); }
    }

    /**
     * When dispatch is on and the stored area domain list has entries, ApiUrls.applyAreaDomains
     * receives them; when the list is empty, applyAreaDomains is not called.
     */
    public static void loadDispatchAreas() {
        Logger.printChunked("isUseDispatch = " + isUseDispatch);
        if (isUseDispatch) {
            List list = SettingsStore.getAreaDomainConfigs();
            if (ListUtils.isNotEmpty(list)) {
                Logger.printChunked("GGGGGG areaDomainConfigs:" + list);
                ApiUrls.applyAreaDomains(list);
            }
        }
    }

    /**
     * Takes the first user-option row into RamState.userOption, then copies its receipt, kitchen
     * and chit templates. Receipt templates that are empty in the row, or all three when there is
     * no option at all, get built-in layouts for 58, 80 and 110 mm paper. With an empty table,
     * RamState.userOption is not cleared, so a row loaded by an earlier call still supplies the
     * templates.
     */
    public static void loadPrinterTemplates() {
        List<SyncUserOption> list = UserOptionDb.getInstance().query(null, null);
        if (list.size() > 0) { RamState.userOption = list.get(0); }

        if (RamState.userOption != null) {
            ticketTemplate = RamState.userOption.getTicketPrinterTemplate();
            ticketTemplate80 = RamState.userOption.getTicketPrinterTemplate80();
            ticketTemplate110 = RamState.userOption.getTicketPrinterTemplate110();
            kitchenTemplate = RamState.userOption.getKitchenPrinterTemplate();
            kitchenTemplate80 = RamState.userOption.getKitchenPrinterTemplate80();
            chitTemplate = RamState.userOption.getChitPrinterTemplate();
            chitTemplate80 = RamState.userOption.getChitPrinterTemplate80();

            // The built-in layouts in this branch are the same strings as those in the else branch
            // below, so a change to one layout has to be made in both places.
            if (StringUtil.isEmpty(ticketTemplate)) {
                ticketTemplate = "[[          #{店名}]]\r\n"
                        + "收银：#{收银员姓名}(#{收银员工号})  导购：#{导购员}\r\n"
                        + "牌号：#{牌号} 点送方式：#{点送方式}\r\n"
                        + "单号：#{单据号}\r\n"
                        + "时间：#{下单时间}\r\n"
                        + "--------------------------------\r\n"
                        + "商品名称      折后价  数量  小计\r\n"
                        + "#item\r\n"
                        + "#{商品名称}  #{折后价} #{数量} #{小计}\r\n"
                        + "#item\r\n"
                        + "--------------------------------\r\n"
                        + "原价：#{总计}      总数：#{总数}\r\n"
                        + "现价：#{应收}      支付：#{支付方式}\r\n"
                        + "实收：#{实收}      找零：#{找零}\r\n"
                        + "--------------------------------\r\n"
                        + "#{会员姓名} #{会员号}\r\n"
                        + "#{余额} #{积分}\r\n"
                        + "[[          欢迎光临]]\r\n";
            }

            if (StringUtil.isEmpty(ticketTemplate80)) {
                ticketTemplate80 = "[[                #{店名}]]\r\n"
                        + "\r\n"
                        + "收银：#{收银员姓名}(#{收银员工号})  导购：#{导购员}\r\n"
                        + "单号：#{单据号}\r\n"
                        + "牌号：#{牌号}  点送方式：#{点送方式}\r\n"
                        + "时间：#{下单时间}\r\n"
                        + "-----------------------------------------------\r\n"
                        + "商品名称          原价   折后价  数量  小计\r\n"
                        + "#item\r\n"
                        + "#{商品名称}  #{单价} #{折后价}  #{数量} #{小计}\r\n"
                        + "#item\r\n"
                        + "-----------------------------------------------\r\n"
                        + "原价：#{总计}                 总数：#{总数}\r\n"
                        + "现价：#{应收}                 支付：#{支付方式}\r\n"
                        + "实收：#{实收}                 找零：#{找零}\r\n"
                        + "-----------------------------------------------\r\n"
                        + "#{会员姓名} #{会员号}\r\n"
                        + "#{余额}               #{积分}\r\n"
                        + "[[                  欢迎光临]]\r\n";
            }

            // The 110 mm layout is the widest of the three, with longer separators and extra
            // customer, barcode and address lines.
            if (StringUtil.isEmpty(ticketTemplate110)) {
                ticketTemplate110 = "[[                       #{店名}]]\r\n"
                        + "单号：#{单据号}      日期：#{下单时间}\r\n"
                        + "开单人：#{收银员姓名}(#{收银员工号})               导购：#{导购员}\r\n"
                        + "#{客户姓名}\r\n"
                        + "#{会员电话}\r\n"
                        + "#{积分}\r\n"
                        + "#{欠款金额}\r\n"
                        + "#{预付款余额}\r\n"
                        + "----------------------------------------------------------------\r\n"
                        + "商品名称        货号        描述      单价      数量      小计\r\n"
                        + "#item\r\n"
                        + "#{商品名称}（#{条码})    #{颜色尺码}     #{折后价}    #{数量}    #{小计}\r\n"
                        + "#item\r\n"
                        + "----------------------------------------------------------------\r\n"
                        + "应收：#{应收}                            总数：#{总数}\r\n"
                        + "实收：#{实收}    找零：#{找零}          支付：#{支付方式}\r\n"
                        + "----------------------------------------------------------------\r\n"
                        + "地址：#{店址}\r\n"
                        + "----------------------------------------------------------------\r\n"
                        + "退换货说明：如有数量或价格有误，请在收到货后三天内与本店联系，\r\n"
                        + "否则概不负责；包装完好，不脏不影响二次销售的，可凭本单在7个日内\r\n"
                        + "调换，感谢您的支持与配合！\r\n"
                        + "----------------------------------------------------------------\r\n"
                        + "全国技术支持：400-000-0000                            Demosoft\r\n"
                        + "----------------------------------------------------------------\r\n";
            }
        } else {
            // No option row: all three receipt templates take the built-ins and replace any
            // earlier values, while the kitchen and chit templates keep whatever they held.
            ticketTemplate = "[[          #{店名}]]\r\n"
                    + "收银：#{收银员姓名}(#{收银员工号})  导购：#{导购员}\r\n"
                    + "牌号：#{牌号} 点送方式：#{点送方式}\r\n"
                    + "单号：#{单据号}\r\n"
                    + "时间：#{下单时间}\r\n"
                    + "--------------------------------\r\n"
                    + "商品名称      折后价  数量  小计\r\n"
                    + "#item\r\n"
                    + "#{商品名称}  #{折后价} #{数量} #{小计}\r\n"
                    + "#item\r\n"
                    + "--------------------------------\r\n"
                    + "原价：#{总计}      总数：#{总数}\r\n"
                    + "现价：#{应收}      支付：#{支付方式}\r\n"
                    + "实收：#{实收}      找零：#{找零}\r\n"
                    + "--------------------------------\r\n"
                    + "#{会员姓名} #{会员号}\r\n"
                    + "#{余额} #{积分}\r\n"
                    + "[[          欢迎光临]]\r\n";

            ticketTemplate80 = "[[                #{店名}]]\r\n"
                    + "\r\n"
                    + "收银：#{收银员姓名}(#{收银员工号})  导购：#{导购员}\r\n"
                    + "单号：#{单据号}\r\n"
                    + "牌号：#{牌号}  点送方式：#{点送方式}\r\n"
                    + "时间：#{下单时间}\r\n"
                    + "-----------------------------------------------\r\n"
                    + "商品名称          原价   折后价  数量  小计\r\n"
                    + "#item\r\n"
                    + "#{商品名称}  #{单价} #{折后价}  #{数量} #{小计}\r\n"
                    + "#item\r\n"
                    + "-----------------------------------------------\r\n"
                    + "原价：#{总计}                 总数：#{总数}\r\n"
                    + "现价：#{应收}                 支付：#{支付方式}\r\n"
                    + "实收：#{实收}                 找零：#{找零}\r\n"
                    + "-----------------------------------------------\r\n"
                    + "#{会员姓名} #{会员号}\r\n"
                    + "#{余额}               #{积分}\r\n"
                    + "[[                  欢迎光临]]\r\n";

            ticketTemplate110 = "[[                       #{店名}]]\r\n"
                    + "单号：#{单据号}      日期：#{下单时间}\r\n"
                    + "开单人：#{收银员姓名}(#{收银员工号})               导购：#{导购员}\r\n"
                    + "#{客户姓名}\r\n"
                    + "#{会员电话}\r\n"
                    + "#{积分}\r\n"
                    + "#{欠款金额}\r\n"
                    + "#{预付款余额}\r\n"
                    + "----------------------------------------------------------------\r\n"
                    + "商品名称        货号        描述      单价      数量      小计\r\n"
                    + "#item\r\n"
                    + "#{商品名称}（#{条码})    #{颜色尺码}     #{折后价}    #{数量}    #{小计}\r\n"
                    + "#item\r\n"
                    + "----------------------------------------------------------------\r\n"
                    + "应收：#{应收}                            总数：#{总数}\r\n"
                    + "实收：#{实收}    找零：#{找零}          支付：#{支付方式}\r\n"
                    + "----------------------------------------------------------------\r\n"
                    + "地址：#{店址}\r\n"
                    + "----------------------------------------------------------------\r\n"
                    + "退换货说明：如有数量或价格有误，请在收到货后三天内与本店联系，\r\n"
                    + "否则概不负责；包装完好，不脏不影响二次销售的，可凭本单在7个日内\r\n"
                    + "调换，感谢您的支持与配合！\r\n"
                    + "----------------------------------------------------------------\r\n"
                    + "全国技术支持：400-000-0000                            Demosoft\r\n"
                    + "----------------------------------------------------------------\r\n";
        }
    }

    /**
     * Same pattern for the extended option row: its pre-ticket and delivery templates are used
     * when non-empty and built-ins otherwise. RamState.userOptionExt is set only when a row exists
     * and is not cleared otherwise. The delivery layouts end lines with "\n" where the others use
     * "\r\n", and the 58 mm and 80 mm delivery built-ins are the same text.
     */
    public static void loadPreTicketTemplates() {
        List<SyncUserOptionExt> list = UserOptionExtDb.getInstance().query(null, null);
        if (list.size() > 0) {
            RamState.userOptionExt = list.get(0);
            preTicketTemplate = RamState.userOptionExt.getPreTicketPrinterTemplate();
            preTicketTemplate80 = RamState.userOptionExt.getPreTicketPrinterTemplate80();
            deliveryTemplate = RamState.userOptionExt.getDeliveryPrinterTemplate();
            deliveryTemplate80 = RamState.userOptionExt.getDeliveryPrinterTemplate80();

            // In the pre-ticket layouts, the product row and its remark line sit between the two
            // #item lines.
            if (StringUtil.isEmpty(preTicketTemplate)) {
                preTicketTemplate = "   [[ #{店名}]]\r\n"
                        + "牌号：[%#{牌号}%]  人数：#{人数}\r\n"
                        + "--------------------------------\r\n"
                        + "商品名称     单价  数量   小计\r\n"
                        + "#item\r\n"
                        + "#{商品名称} #{单价}  #{数量} #{小计}\r\n"
                        + "#{备注}\r\n"
                        + "#item\r\n"
                        + "--------------------------------\r\n"
                        + "原价：#{总计}      总数：#{总数}\r\n"
                        + "现价：#{应收}      \r\n"
                        + "--------------------------------\r\n"
                        + "打印时间：#{打印时间}";
            }

            if (StringUtil.isEmpty(preTicketTemplate80)) {
                preTicketTemplate80 = "     [[ #{店名}]]\r\n"
                        + "牌号：[%#{牌号}%]           人数：#{人数}\r\n"
                        + "-----------------------------------------------\r\n"
                        + "商品名称            单价    数量      小计\r\n"
                        + "#item\r\n"
                        + "#{商品名称}        #{单价}    #{数量}     #{小计}\r\n"
                        + "#{备注}\r\n"
                        + "#item\r\n"
                        + "----------------------------------------------\r\n"
                        + "原价：#{总计}      总数：#{总数}\r\n"
                        + "现价：#{应收}                                  \r\n"
                        + "-----------------------------------------------\r\n"
                        + "打印时间：#{打印时间}";
            }

            if (StringUtil.isEmpty(deliveryTemplate)) {
                deliveryTemplate = "     [[ #{店名}]]\n"
                        + "#{外卖平台}\n"
                        + "#{派单序号}\n"
                        + "收银员：#{收银员}\n"
                        + "流水号：#{流水号}\n"
                        + "#{外卖单号}\n"
                        + "打印时间：#{打印时间}\n"
                        + "#{商品信息}\n"
                        + "#{打包费}\n"
                        + "#{配送费}\n"
                        + "#{商家优惠}\n"
                        + "#{平台优惠}\n"
                        + "#{其他费用}\n"
                        + "#{积分抵扣}\n"
                        + "实付金额：[[#{合计金额=总金额}]]\n"
                        + "总数量：#{总数量}\n"
                        + "付款方式：[[#{付款方式}]]\n"
                        + "#{分割线}\n"
                        + "#{送达时间}\n"
                        + "#{备注}\n"
                        + "收货人：[%#{收货人}%]\n"
                        + "[%#{客户电话}%]\n"
                        + "[%#{客户地址}%]\n";
            }

            if (StringUtil.isEmpty(deliveryTemplate80)) {
                deliveryTemplate80 = "     [[ #{店名}]]\n"
                        + "#{外卖平台}\n"
                        + "#{派单序号}\n"
                        + "收银员：#{收银员}\n"
                        + "流水号：#{流水号}\n"
                        + "#{外卖单号}\n"
                        + "打印时间：#{打印时间}\n"
                        + "#{商品信息}\n"
                        + "#{打包费}\n"
                        + "#{配送费}\n"
                        + "#{商家优惠}\n"
                        + "#{平台优惠}\n"
                        + "#{其他费用}\n"
                        + "#{积分抵扣}\n"
                        + "实付金额：[[#{合计金额=总金额}]]\n"
                        + "总数量：#{总数量}\n"
                        + "付款方式：[[#{付款方式}]]\n"
                        + "#{分割线}\n"
                        + "#{送达时间}\n"
                        + "#{备注}\n"
                        + "收货人：[%#{收货人}%]\n"
                        + "[%#{客户电话}%]\n"
                        + "[%#{客户地址}%]\n";
            }
        } else {
            // These built-ins repeat the strings in the branch above; keep both copies in step.
            preTicketTemplate = "   [[ #{店名}]]\r\n"
                    + "牌号：[%#{牌号}%]  人数：#{人数}\r\n"
                    + "--------------------------------\r\n"
                    + "商品名称     单价  数量   小计\r\n"
                    + "#item\r\n"
                    + "#{商品名称} #{单价}  #{数量} #{小计}\r\n"
                    + "#{备注}\r\n"
                    + "#item\r\n"
                    + "--------------------------------\r\n"
                    + "原价：#{总计}      总数：#{总数}\r\n"
                    + "现价：#{应收}      \r\n"
                    + "--------------------------------\r\n"
                    + "打印时间：#{打印时间}";

            preTicketTemplate80 = "     [[ #{店名}]]\r\n"
                    + "牌号：[%#{牌号}%]           人数：#{人数}\r\n"
                    + "-----------------------------------------------\r\n"
                    + "商品名称            单价    数量      小计\r\n"
                    + "#item\r\n"
                    + "#{商品名称}        #{单价}    #{数量}     #{小计}\r\n"
                    + "#{备注}\r\n"
                    + "#item\r\n"
                    + "----------------------------------------------\r\n"
                    + "原价：#{总计}      总数：#{总数}\r\n"
                    + "现价：#{应收}                                  \r\n"
                    + "-----------------------------------------------\r\n"
                    + "打印时间：#{打印时间}";

            deliveryTemplate = "     [[ #{店名}]]\n"
                    + "#{外卖平台}\n"
                    + "#{派单序号}\n"
                    + "收银员：#{收银员}\n"
                    + "流水号：#{流水号}\n"
                    + "#{外卖单号}\n"
                    + "打印时间：#{打印时间}\n"
                    + "#{商品信息}\n"
                    + "#{打包费}\n"
                    + "#{配送费}\n"
                    + "#{商家优惠}\n"
                    + "#{平台优惠}\n"
                    + "#{其他费用}\n"
                    + "#{积分抵扣}\n"
                    + "实付金额：[[#{合计金额=总金额}]]\n"
                    + "总数量：#{总数量}\n"
                    + "付款方式：[[#{付款方式}]]\n"
                    + "#{分割线}\n"
                    + "#{送达时间}\n"
                    + "#{备注}\n"
                    + "收货人：[%#{收货人}%]\n"
                    + "[%#{客户电话}%]\n"
                    + "[%#{客户地址}%]\n";

            deliveryTemplate80 = "     [[ #{店名}]]\n"
                    + "#{外卖平台}\n"
                    + "#{派单序号}\n"
                    + "收银员：#{收银员}\n"
                    + "流水号：#{流水号}\n"
                    + "#{外卖单号}\n"
                    + "打印时间：#{打印时间}\n"
                    + "#{商品信息}\n"
                    + "#{打包费}\n"
                    + "#{配送费}\n"
                    + "#{商家优惠}\n"
                    + "#{平台优惠}\n"
                    + "#{其他费用}\n"
                    + "#{积分抵扣}\n"
                    + "实付金额：[[#{合计金额=总金额}]]\n"
                    + "总数量：#{总数量}\n"
                    + "付款方式：[[#{付款方式}]]\n"
                    + "#{分割线}\n"
                    + "#{送达时间}\n"
                    + "#{备注}\n"
                    + "收货人：[%#{收货人}%]\n"
                    + "[%#{客户电话}%]\n"
                    + "[%#{客户地址}%]\n";
        }
    }

    /**
     * Only an empty stored default code is replaced. resetAllSettings stores the same value, so a
     * reset terminal and a first start agree.
     */
    private static void ensureDefaultCode() {
        if (StringUtil.isEmpty(SettingsStore.getDefaultCode())) {
            SettingsStore.setDefaultCode("9315");
        }
    }

    /**
     * Stops the polling workers first, then the SystemService. An exception from the service is
     * logged and swallowed, so the InitEvent below is posted anyway.
     */
    public static void stopTakeOutService() {
        stopPollingServices();
        try {
            if (SystemService.getInstance() != null) {
                SystemService.getInstance().stopSelf();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        // type 6: the services are stopped, so the screen clearing the account goes on (onInitEvent)
        InitEvent stopped = new InitEvent();
        stopped.setType(6);
        BusProvider.getInstance().post(stopped);
    }

    /**
     * Returns the terminal to a first-launch state. It clears account, login, server, printer,
     * scale, face and payment settings in SettingsStore, drops all database tables and restarts
     * services. In memory it resets only useSimpleTicket, the two paper flags, the kitchen and
     * bluetooth flags, two label templates, syncRetryEnabled and scanCodeFilterEnabled; the other
     * fields keep their values until initSettings runs again and reads the new stored values.
     */
    public static void resetAllSettings() {
        SettingsStore.setFirstLaunch(true);
        SettingsStore.setSyncAccount("");
        SettingsStore.setSyncPassword("");
        SettingsStore.setSyncToken("");
        SettingsStore.setSyncUserId("");

        SettingsStore.clearLoginInfo();
        SettingsStore.setStoreId(0);
        SettingsStore.setCashierId(0);
        SettingsStore.setLastCashier("");
        SettingsStore.setServerUrl("");
        SettingsStore.setCompanyCode("");
        SettingsStore.setCompanyName("");
        SettingsStore.setCompanyAddress("");
        SettingsStore.setCompanyPhone("");
        SettingsStore.setTicketFooter("");
        SettingsStore.setShowWelcome(true);
        SettingsStore.clearPrinters();
        SettingsStore.setWifiPrinterEnabled(false);

        SettingsStore.setDeviceInfo(null);
        SettingsStore.setDeviceIndex(0);
        SettingsStore.setKitchenPrinterIp("");
        SettingsStore.setServerIp("");
        SettingsStore.setServerPort("9315");
        SettingsStore.setDefaultCode("9315");
        SettingsStore.setClientIp("");
        SettingsStore.setClientPort("9602");
        SettingsStore.setTableAreaId("-1");
        SettingsStore.setTableAreaEnabled(false);
        SettingsStore.setCloudPrinterIp("");
        SettingsStore.setCloudPrinterPort("8899");
        SettingsStore.setSelectedStore(null);
        SettingsStore.setBluetoothAddress("");
        SettingsStore.setBluetoothEnabled(false);
        SettingsStore.setLabelPrinterAddress("");
        SettingsStore.setLabelPrinterEnabled(false);

        // Set in memory as well, so code running before the next initSettings already sees the
        // reset values.
        AppSettings.useSimpleTicket = true;
        AppSettings.isW58Kitchen = false;
        AppSettings.isW58Table = false;

        SettingsStore.clearBluetoothDevices();
        KeyValueStore.put("clerk_serial", "0");
        KeyValueStore.put("clerk_last", "");
        SettingsStore.setTicketLogo(null);
        SettingsStore.setCashierNameDisplayed(false);
        SettingsStore.setMemberDiscountEnabled(false);
        SettingsStore.setMemberPointsEnabled(true);
        // Print layout defaults of 2, 40 and 30 match the initializers of printColumns,
        // printLineWidth and printLineHeight.
        SettingsStore.setPrintColumns(2);
        SettingsStore.setPrintLineWidth(40);
        SettingsStore.setPrintLineHeight(30);
        SettingsStore.setLabelGap(2);
        SettingsStore.setSellerSelectEnabled(true);
        SettingsStore.setReceiptTitle("");
        SettingsStore.setReceiptQrEnabled(true);
        SettingsStore.setAutoCalcEnabled(true);
        SettingsStore.setRoundingEnabled(true);
        SettingsStore.setReturnGoodsEnabled(false);
        SettingsStore.setPrintModeType(0);
        SettingsStore.setUseSimpleTicket(true);
        SettingsStore.setPrintDensity(0);
        SettingsStore.setPrintSpeed(0);
        SettingsStore.setFontSize(0);
        SettingsStore.setCharsPerLine(28);
        SettingsStore.clearPrintTemplates();
        SettingsStore.setLedDisplayEnabled(true);
        SettingsStore.setWeighItemsEnabled(false);
        SettingsStore.setShiftEndEnabled(false);
        SettingsStore.setAutoPrintOnPay(false);
        SettingsStore.setBarcodeScanEnabled(true);
        SettingsStore.setMemberPriceEnabled(false);
        // The port paths are taken from the static fields, so whatever those fields hold at reset
        // time is saved; that is the initializer path unless something reassigned it.
        SettingsStore.setSerialPrinterPort(serialPrinterPort);
        SettingsStore.setLabelPrinterPort(labelPrinterPort);
        SettingsStore.setLedDisplayPort(ledDisplayPort);
        SettingsStore.setScalePort(scalePort);
        SettingsStore.setScaleModelIndex(0);
        SettingsStore.clearScaleSettings();
        SettingsStore.clearDisplaySettings();

        SettingsStore.setTrialExpireTime("3099-01-01 00:00:00");
        SettingsStore.setAccountInfo(null);
        SettingsStore.setTrialMode(false);
        SettingsStore.clearAccount();

        SettingsStore.setLastLoginAccount("");
        SettingsStore.setTicketCopies(1);
        SettingsStore.setKitchenCopies(1);
        SettingsStore.setSellerLockEnabled(false);
        SettingsStore.setPrintBarcodeEnabled(false);
        SettingsStore.setAutoSyncEnabled(false);
        SettingsStore.setAutoSyncInterval(100);
        SettingsStore.setTicketReprintEnabled(false);
        SettingsStore.setSyncUserEnabled(false);
        // Caches and all tables are cleared before ManagerApp.initServices runs, so the restarted
        // services see empty tables; the SettingsStore writes that follow complete the reset
        // afterwards.
        SettingsStore.clearCache();
        DatabaseHelper.dropAllTables();
        ManagerApp.initServices();
        SettingsStore.setPrinterBrandName("");
        SettingsStore.setPrintTicketOnPay(false);
        SettingsStore.setPrintKitchenOnPay(false);
        SettingsStore.setPrintTableOnPay(false);
        SettingsStore.setPrintLabelOnPay(false);
        SettingsStore.setPrintChitOnPay(false);
        SettingsStore.setShowTicketPrinter(true);
        SettingsStore.setShowKitchenPrinter(true);
        SettingsStore.setShowTablePrinter(true);
        SettingsStore.setShowLabelPrinter(true);
        SettingsStore.setShowChitPrinter(true);
        SettingsStore.setShowCustomerDisplay(true);
        SettingsStore.setDeliveryEnabled(false);
        AppSettings.kitchenTicketEnabled = false;
        AppSettings.bluetoothEnabled = false;
        SettingsStore.setAutoAcceptOrder(false);
        SettingsStore.setAutoAcceptDelay(0);
        SettingsStore.setAutoPrintOrder(false);
        SettingsStore.setAutoPrintOrderCount(0);
        SettingsStore.setVoicePromptEnabled(false);
        AppSettings.kitchenPrintEnabled = false;
        SettingsStore.setSelfServiceCode("");
        SettingsStore.setScanType(1);
        SettingsStore.setShowStock(true);
        SettingsStore.setShowPrice(true);
        SettingsStore.setAutoLogout(false);
        SettingsStore.setStockWarning(false);
        SettingsStore.setStockWarningLevel(0);
        SettingsStore.setSortType(0);
        SettingsStore.setDualPrintEnabled(false);
        SettingsStore.setRetailModeEnabled(true);
        SettingsStore.setPendingOrderEnabled(false);
        SettingsStore.setLastOrderNo(null);
        SettingsStore.setPackageLabelModeIndex(-1);

        SettingsStore.setBatchPrintEnabled(false);
        SettingsStore.setQuickCashEnabled(true);
        SettingsStore.setShiftLockEnabled(false);
        SettingsStore.setExpressOrderEnabled(false);
        SettingsStore.setFaceDetectEnabled(false);

        // In-memory face state is dropped along with the saved face data.
        FaceController.faceConfigModel = null;
        FaceController.group_ids = new ArrayList<>();

        // The saved face configuration is cleared only while sendToKitchen is true; clearFaceData
        // below runs either way.
        if (AppSettings.sendToKitchen) {
            SettingsStore.setFaceDetectMode(2);
            SettingsStore.setFaceGroupId(null);
            SettingsStore.setFaceAppId(null);
            SettingsStore.setFaceApiKey(null);
            SettingsStore.setFaceSecretKey(null);
            SettingsStore.setFaceCheckIn(true);
            SettingsStore.setFaceCheckOut(true);
            SettingsStore.setFacePayment(true);
            SettingsStore.setFaceCameraIndex(-1);
            SettingsStore.setFaceConfig(null);
            SettingsStore.setFaceRegisterEnabled(false);
        }

        SettingsStore.clearFaceData();
        SettingsStore.setLabelPrintEnabled(false);

        // Only the kitchen and table labels are cleared here; defaultLabelTemplate keeps its value
        // until loadLabelTemplates rebuilds all three.
        defaultKitchenLabel = null;
        defaultTableLabel = null;

        SettingsStore.setLastSyncTime("3099-01-01 00:00:00");
        SettingsStore.setAutoUpdateEnabled(false);
        SettingsStore.setSelfServiceEnabled(false);
        SettingsStore.setQueueEnabled(false);
        SettingsStore.setWxAppId("");
        SettingsStore.setWxMchId("");
        SettingsStore.setWxApiKey("");

        SettingsStore.setGuestDisplayEnabled(false);
        SettingsStore.setGuestDisplayType(0);
        SettingsStore.setGuestDisplayCode("382460");
        SettingsStore.setGuestDisplayMode(0);
        SettingsStore.setTipMode(0);
        SettingsStore.setCouponEnabled(false);
        SettingsStore.setCouponCode("");
        InvoiceConfig.clearAll();
        SettingsStore.setAutoReconnect(true);
        SettingsStore.setCheckUpdateEnabled(true);

        // Cleared both in memory and in the store, so the printerType override in initSettings no
        // longer applies.
        syncRetryEnabled = false;
        SettingsStore.setSyncRetryEnabled(false);
        scanCodeFilterEnabled = false;

        // The cached notify server URLs and stamps are dropped, so the next account starts without
        // them.
        NotifySyncService.serverUrls.clear();
        NotifyStampCache.clearCache();
    }

    /**
     * TakeOutPollingService is always stopped. After that, at most one worker is stopped: the web
     * order executor when it is enabled, otherwise the verification dispatcher when that is
     * enabled. With both flags on, only the executor is stopped.
     */
    public static void stopPollingServices() {
        TakeOutPollingService.stop(ManagerApp.getInstance());
        if (SettingsStore.isWebOrderExecutorEnabled()) {
            WebOrderExecutor.getInstance().stop();
        } else if (SettingsStore.isOrderVerificationEnabled()) {
            OrderVerificationDispatcher.getInstance().stopWorker();
        }
    }

    /**
     * Returns false in every case.
     */
    public static boolean isDisabled() { return false; }

    // ---- Settings read by the callers that knew this class as AppConfig. They keep their
    // initializer value until a settings screen or the loaders below assign them.
    public static boolean allowHang;
    public static boolean allowNegativeStock;
    public static boolean authEnabled;
    public static boolean autoUseBalance;
    public static boolean cardCostInTicket;
    public static boolean customerUseM1Card;
    public static boolean deliveryPrinterNarrow;
    public static boolean eleBeEnabled;
    public static boolean enableAttribute4Search;
    public static boolean enableImageClick;
    public static boolean enlargeMarkNo;
    public static boolean fnWeightEnabled;
    public static boolean guiderEnabled;
    public static boolean hangOrderTempEnabled;
    public static boolean hangRemarkRequired;
    public static boolean hideNetLabelPrinters;
    public static boolean hideRefuse;
    public static boolean hideStockFlow;
    public static boolean hysAdvanced;
    public static boolean hysEnabled;
    public static boolean industryModeEnabled;
    public static boolean isComboATE;
    public static boolean isNewWholesale;
    public static boolean isNormalDiscount;
    public static boolean isSelfOrderMode;
    public static boolean keepLastWeight;
    public static boolean kitchenPrintBeep;
    public static boolean kitchenPrintEachProduct;
    public static boolean koubeiDisabled;
    public static boolean labelBline;
    public static boolean labelDeliveryTypeEnabled;
    public static boolean labelPrintBarcode;
    public static boolean labelPrintDatetime;
    public static boolean labelPrintDaySeq;
    public static boolean labelPrintEndEnabled;
    public static boolean labelReversePrint;
    public static boolean labelShelfLifeEnabled;
    public static boolean markNoDisabled;
    public static boolean noRepeatPay;
    public static boolean otherPrintEachProduct;
    public static boolean printFeedbackQrCode;
    public static boolean printPassProductCost;
    public static boolean printReversedReceipt;
    public static boolean printUnknownProductLabel;
    public static boolean remarkEnabled;
    public static boolean repeatPayDisabled;
    public static boolean reversePrint;
    public static boolean savedCheckout;
    /**
     * Set by initSettings from PosSettings.isSecondaryPrintEnabled().
     */
    public static boolean savedHostPrintClient;
    public static boolean savedNoDwdh;
    public static boolean savedNoInput;
    public static boolean serviceFeeDiscountable;
    public static boolean serviceFeeTaxable;
    public static boolean shoppingCardSplitDisabled;
    public static boolean showCouponOnClientDisplay;
    public static boolean showHiddenCategories;
    public static boolean tablePrinterNarrow;
    public static boolean taxIncludedInProfit;
    public static boolean useDailyMarkNo;
    public static boolean useFixedMarkNo;
    public static boolean useRandomOrderNo;
    public static boolean useServiceFeeTax;
    public static boolean useSnAsTableNo;
    /** Receipts list the customer's pass products used, with their remaining times. */
    public static boolean customerPassProductEnabled;
    /** Table number print mode (4: table number in its own large line). */
    public static int tableNoMode;
    /** Queue-number mode of the store (1: restaurant, party size printed; 4: service projects). */
    public static int queueMode;
    /** The table number prints in large font. */
    public static boolean tableNoLargeFont;
    public static boolean useTaxFee;
    public static boolean xe;
    public static boolean onlinePayMode;
    public static boolean shortScaleBarcode;
    public static boolean nextConsumptionReminderEnabled;
    public static boolean taxIncluded = true;
    public static int appMode;
    public static int businessKind;
    public static int checkAddMode;
    public static int customerInfoMaskMode;
    public static int deviceMode;
    public static int editionType;
    public static int hangMode;
    public static int industryKind;
    public static int industryType;
    public static int initStage;
    public static int kdsMode;
    public static int kitchenPrintMode;
    public static int labelAlignOffset;
    public static int labelBlineHeight;
    public static int labelBlineMargin;
    public static int labelStartY;
    public static int labelTypeIndex;
    public static int machineType;
    public static int markNoPrintMode;
    public static int markNoType;
    /**
     * Set by initSettings as a copy of ticketFunction.
     */
    public static int mode;
    public static int printBufferKb;
    public static int productOrder;
    public static int productReminderMode;
    public static int reservationAdvanceMinutes;
    public static int runState;
    public static int screenMode;
    public static int terminalType;
    public static int uiMode;
    public static int versionVariant;
    /**
     * 2 matches the label gap that resetAllSettings saves.
     */
    public static int labelGap = 2;
    public static int labelWidth = 40;
    public static int labelHeight = 30;
    public static int tableReceiptCopies = 1;
    public static int retryIntervalMs = 3000;
    public static String daySeqPrefix;
    public static String markNoPrefix;
    public static String receiptTemplateName;
    public static String reservePrinterTemplate;
    public static String reservePrinterTemplate80;
    public static String startNumValue;
    public static String template32;
    public static String template48;
    public static String template64;
    public static String takeoutAmountMode = "0";
    public static BigDecimal takeoutDiscount;
    public static SdkLabelPrintingTemplate labelTemplate;
    public static SdkLabelPrintingTemplate labelSpec;
    public static SdkLabelPrintingTemplate labelTemplateConfig;
    public static SdkLabelPrintingTemplate receiptLabelTemplate;
    /**
     * Starts as an empty list, which initSettings replaces with the stored quick-input tags.
     */
    public static List<String> remarkQuickInputTags = new ArrayList<>();

    /** Scale barcodes carry a 5-digit product code instead of 7 digits. */
    public static boolean isShortScaleBarcode() {
        return shortScaleBarcode;
    }

    public static boolean isNextConsumptionReminderEnabled() {
        return nextConsumptionReminderEnabled;
    }

    /**
     * Delegates to RamState; no field of this class holds the answer.
     */
    public static boolean isWholesaleIndustry() {
        return RamState.isWholesaleIndustry();
    }

    // ---- Read by the callers that knew this class as app.config / common.pos.core.config /
    // app.core.base.config AppConfig.

    /** The local database is opened with a key. */
    public static Boolean encryptDatabase = Boolean.TRUE;
    /** Extra protocol logging of the host-client link. */
    public static boolean debug;
    /** Payments of the self-service screen go to an external payment app. */
    public static boolean useExternalPay;
    public static boolean autoVerifyWebOrderEnabled;
    public static boolean printAfterVerificationEnabled;

    /** Web orders scanned for verification are verified without asking. */
    public static boolean autoVerifyWebOrder() {
        // stored by the verification settings (VerificationSettingActivity)
        return cn.valririo.www.hangorder.PosSettings.weborderAutoVerification();
    }

    /** A kitchen ticket is printed after a web order is verified. */
    public static boolean printAfterVerification() {
        // Read from PosSettings on every call rather than cached in a field here, so a change in
        // the verification settings applies without running initSettings again.
        return cn.valririo.www.hangorder.PosSettings.weborderVerificationKitchenprint();
    }

    public static boolean showMarkNo = true;
    public static boolean markNoEnabled = true;
    /** The self-service (hys) main screen is the one in use. */
    public static boolean isHysMain;
    public static boolean customerDiscountOnlyForCustomerPay;
    /** Custom (store-defined) pay methods are offered. */
    public static boolean customPayEnabled = true;
    /** The redesigned checkout screen is used where the device supports it. */
    public static boolean useNewCheckout = true;

    /**
     * Inverse of useNewCheckout: true only when the redesigned checkout is turned off.
     */
    public static boolean isOldStyle() {
        return !useNewCheckout;
    }

    /** Online payments take the customer's pay code typed in, instead of scanning it. */
    public static boolean payByCodeInput;
    /** The store lets this terminal add customers (menu "add customer"). */
    public static boolean allowAddCustomer = true;
    /** The store lets this terminal edit products (menu "edit product"). */
    public static boolean allowEditProduct = true;
    /** Scale weights (kg) are shown in the product's own unit (斤, 两, g, lb; ProductFactory.convertUnit). */
    public static boolean weightUnitConversion;
    /** The scale weight of a line is counted from the last recorded weight, not from zero. */
    public static boolean receiptMode;

    /** How a flow-out adds scanned products: 0 one line per scan, 1 merged into the same line. */
    public static int flowOutAddMode;
    /** The 80mm (alternative) receipt template is used instead of the 58mm one. */
    public static boolean useAltPrintTemplate;
    /** Kitchen tickets are split by product category. */
    public static boolean printByCategory;

    // ---- Checkout flags read by the new checkout screen (CheckoutNewActivity knew them as AppConfig).
    /** A payment has been started on the checkout screen and not yet reset. */
    public static boolean payStarted;
    /** The entire-order discount is applied before an online pay request is built. */
    public static boolean discountApplied;
    /** Checkout stops until a guider is chosen. */
    public static boolean guiderRequired;
    /** A member paying with balance must enter the member password. */
    public static boolean customerPasswordEnabled;
    /** The paid amount is spoken out at checkout. */
    public static boolean isCallVoiceCheckout;
    /** Shopping cards can be used as a cost (pay method) at checkout. */
    public static boolean shoppingCardCostEnabled;
}
