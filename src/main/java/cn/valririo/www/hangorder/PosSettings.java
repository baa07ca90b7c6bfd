/*
 * Reads and writes the device's local settings as text in KeyValueStore. Private helpers turn
 * flags, numbers, strings and JSON objects into stored text and back, and give a per-accessor
 * default when a key is missing, empty or does not parse. Most public accessors are one-line
 * wrappers that pass a fixed key to these helpers, and several differently named accessors share
 * one key, so writing through one changes what the others read. Account, login state, sync time,
 * domains and invoke token go to SettingsStore instead. Nothing is cached: every read asks
 * KeyValueStore and sees the latest write.
 */
package cn.valririo.www.hangorder;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.cart.KeyValueStore;
import app.cart.SettingsStore;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.valririo.www.mo.AreaDomainConfig;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.ValririoTocken;

/**
 * 本机设置：启动页、打印机、标签、外卖、自助收银、盘点等开关与数值。
 * <p>
 * This is the settings store under the name the start, login, wholesale, label and restaurant
 * screens use; it keeps its values in {@link KeyValueStore} with the conventions of
 * {@link SettingsStore} (key = accessor name without get/is/set/save, flags "1"/"0", numbers as
 * text, objects as JSON), so both names read and write the same settings. Account, login state,
 * area domains and invoke token go through SettingsStore's own methods. The takeout settings'
 * switches for the automatic web-order steps use the keys the worker and the main screen read
 * through SettingsStore: settingAuto is webOrderExecutorEnabled (also whether synced orders go to
 * the worker), delivery autoShipOn, checkout autoCompleteOn, appointmentManual skipPreOrder.
 */
public final class PosSettings {

    /**
     * One Gson serves putJson and getJson, so every object setting is stored and read as Gson JSON
     * text.
     */
    private static final Gson GSON = new Gson();

    /** Schema version of this build: the newest step DbUpgrader knows (its last compareTo). */
    public static final String currentVersion = "1.1.8.2";

    private PosSettings() {
    }

    /**
     * A missing or empty key gives def; any other value counts as set only when it is "1" or
     * "true" in any case, so "0", "yes" or "2" read as false even when def is true.
     */
    private static boolean getBool(String key, boolean def) {
        String v = KeyValueStore.get(key);
        if (v == null || v.isEmpty()) {
            return def;
        }
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }

    /**
     * Flags are written as "1" or "0", which getBool reads back as true and false.
     */
    private static void putBool(String key, boolean value) {
        KeyValueStore.put(key, value ? "1" : "0");
    }

    /**
     * The text is trimmed before parsing, so " 15 " reads as 15; text that is not a whole int,
     * such as "4.5" or a number past Integer.MAX_VALUE, gives def instead of throwing.
     */
    private static int getInt(String key, int def) {
        String v = KeyValueStore.get(key);
        if (v == null || v.isEmpty()) {
            return def;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static void putInt(String key, int value) {
        KeyValueStore.put(key, String.valueOf(value));
    }

    /**
     * Same rules as getInt for long values: trimmed, and def for missing, empty or unparsable
     * text.
     */
    private static long getLong(String key, long def) {
        String v = KeyValueStore.get(key);
        if (v == null || v.isEmpty()) {
            return def;
        }
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static void putLong(String key, long value) {
        KeyValueStore.put(key, String.valueOf(value));
    }

    /**
     * Unlike the number and flag helpers, an empty stored string comes back as "" here; only a
     * missing key gives def.
     */
    private static String getStr(String key, String def) {
        String v = KeyValueStore.get(key);
        return v == null ? def : v;
    }

    /**
     * A null value removes the key, so the next read gives that accessor's default rather than the
     * text "null".
     */
    private static void putStr(String key, String value) {
        if (value == null) {
            KeyValueStore.remove(key);
        } else {
            KeyValueStore.put(key, value);
        }
    }

    /**
     * null removes the key, after which getJson returns null for it; any other object is stored as
     * its Gson JSON.
     */
    private static void putJson(String key, Object value) {
        if (value == null) {
            KeyValueStore.remove(key);
        } else {
            KeyValueStore.put(key, GSON.toJson(value));
        }
    }

    /**
     * Missing, empty or malformed JSON all give null, since Gson's parse errors are
     * RuntimeExceptions, so callers must handle null whatever was saved.
     */
    private static <T> T getJson(String key, Class<T> type) {
        String json = KeyValueStore.get(key);
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** All local settings, for a reload of the services after the settings screen. */
    public static Map<String, ?> load() {
        // Copies each key's raw text in the order KeyValueStore.keys() gives them; nothing is
        // converted, so flags appear as "1"/"0" and objects as JSON, and changing the returned map
        // changes no setting.
        Map<String, String> all = new LinkedHashMap<>();
        for (String key : KeyValueStore.keys()) {
            all.put(key, KeyValueStore.get(key));
        }
        return all;
    }

    // ------------------------------------------------------------------ account and login (SettingsStore)

    public static void saveAccount(ValririoAccount account) {
        SettingsStore.saveAccount(account);
    }

    /** null logs the store account out. */
    public static void setLoginAccount(ValririoAccount account) {
        // A null account removes the "account" key directly; any other account goes through
        // SettingsStore.saveAccount, the same as saveAccount.
        if (account == null) {
            KeyValueStore.remove("account");
        } else {
            SettingsStore.saveAccount(account);
        }
    }

    public static void setLoggedIn(boolean loggedIn) {
        SettingsStore.setLoginState(loggedIn);
    }

    /**
     * Besides clearing the login flag this removes the stored login cashier, because
     * saveLoginCashier(null) removes its key.
     */
    public static void clearLoginState() {
        SettingsStore.setLoginState(false);
        saveLoginCashier(null);
    }

    public static void clearLoginInfo() {
        SettingsStore.clearLoginInfo();
    }

    /** The sync restarts from the given time (0: a full first sync). */
    public static void resetSyncTime(long time) {
        SettingsStore.setLastSyncTime(time);
    }

    public static void saveAreaDomains(List<AreaDomainConfig> configs) {
        SettingsStore.saveDomains(configs);
    }

    public static void saveAreaDomainConfigs(List<AreaDomainConfig> configs) {
        SettingsStore.saveDomainConfigs(configs);
    }

    public static void saveInvokeToken(String invokeToken) {
        SettingsStore.saveInvokeToken(invokeToken);
    }

    public static String loadInvokeToken() {
        return SettingsStore.getInvokeToken();
    }

    /** The access/refresh token of the store account, kept after a re-sign-in. */
    public static void saveToken(ValririoTocken token) {
        // Stored as JSON under "token"; null removes it, and getToken then returns null, as it
        // also does when the stored text no longer parses.
        putJson("token", token);
    }

    public static ValririoTocken getToken() {
        return getJson("token", ValririoTocken.class);
    }

    public static void saveUserId(int userId) {
        putInt("userId", userId);
    }

    /**
     * 0 when no user id has been saved or the stored text is not a number.
     */
    public static int getUserId() {
        return getInt("userId", 0);
    }

    /** The cashier logged in on this device; null after a logout. */
    public static void saveLoginCashier(Object cashier) {
        // Any object is stored as its JSON text without its type, so whoever reads "loginCashier"
        // back must name the class; null removes the key.
        putJson("loginCashier", cashier);
    }

    // ------------------------------------------------------------------ wholesale scan mode, verification (SettingsStore)

    /** Same key as SettingsStore.loadScanMode / saveScanMode. */
    public static int getWholesaleScanMode() {
        // 0 when no scan mode has been saved.
        return getInt("scanMode", 0);
    }

    public static void setWholesaleScanMode(int mode) {
        putInt("scanMode", mode);
    }

    /** Same key as SettingsStore.isOrderVerificationEnabled, which starts the verification dispatcher. */
    public static boolean weborderAutoVerification() {
        return getBool("orderVerificationEnabled", false);
    }

    public static void setWeborderAutoVerification(boolean enabled) {
        putBool("orderVerificationEnabled", enabled);
    }

    /** Same key as SettingsStore.isKitchenPrintEnabled. */
    public static boolean weborderVerificationKitchenprint() {
        return getBool("kitchenPrintEnabled", false);
    }

    public static void setWeborderVerificationKitchenprint(boolean enabled) {
        putBool("kitchenPrintEnabled", enabled);
    }

    /**
     * Off unless the selfOrderAutoHang key holds "1" or "true"; this class only reads it.
     */
    public static boolean isSelfOrderAutoHang() {
        return getBool("selfOrderAutoHang", false);
    }

    // ------------------------------------------------------------------ splash

    /** Start of the cached splash ad, epoch ms as text ("0" when none). */
    public static String getSplashStartTime() {
        // The value is parsed as a long and turned back into text, so a missing or non-numeric
        // value comes back as "0" and " 1500 " comes back as "1500".
        return String.valueOf(getLong("splashStartTime", 0L));
    }

    public static String getSplashEndTime() {
        return String.valueOf(getLong("splashEndTime", 0L));
    }

    // ------------------------------------------------------------------ stock taking

    public static void savePlan(SyncStockTakingPlan plan) {
        // savePlan and setCheckPlan both store the plan as JSON under "checkPlan", the key
        // getSavedCheckPlan reads; null removes it.
        putJson("checkPlan", plan);
    }

    public static void setCheckPlan(SyncStockTakingPlan plan) {
        putJson("checkPlan", plan);
    }

    /**
     * null when no plan is stored or the stored JSON does not parse as SyncStockTakingPlan.
     */
    public static SyncStockTakingPlan getSavedCheckPlan() {
        return getJson("checkPlan", SyncStockTakingPlan.class);
    }

    public static void saveStockTakingState(Object state) {
        putJson("checkPlan", state);
    }

    // ------------------------------------------------------------------ labels

    public static void setLabelGap(int gap) {
        putInt("labelGap", gap);
    }

    // ------------------------------------------------------------------ plain values

    public static boolean autoGenerateMarkNo() {
        return getBool("autoGenerateMarkNo", false);
    }

    /**
     * getAppointTimeout and getAppointmentRemindTime both read appointTimeout with default 30, so
     * they return the same value; setAppointTimeout writes it.
     */
    public static int getAppointTimeout() {
        return getInt("appointTimeout", 30);
    }

    public static int getAppointmentRemindTime() {
        return getInt("appointTimeout", 30);
    }

    public static String getAutoLogin() {
        return getStr("autoLogin", "");
    }

    /**
     * getBluetoothPrinter, getBluetoothPrinterAddress, getBtAddress and getBtPrinterAddress all
     * read bluetoothPrinterAddress, written by saveBtPrinterAddress; "" means none saved or the
     * saved address was removed with null.
     */
    public static String getBluetoothPrinter() {
        return getStr("bluetoothPrinterAddress", "");
    }

    public static String getBluetoothPrinterAddress() {
        return getStr("bluetoothPrinterAddress", "");
    }

    public static String getBtAddress() {
        return getStr("bluetoothPrinterAddress", "");
    }

    /**
     * Reads posBtEnable, a different key from the bluetoothConnected flag behind
     * isBluetoothPrinterOpen and setBluetoothConnected, so the two can disagree.
     */
    public static boolean getBtEnable() {
        return getBool("posBtEnable", false);
    }

    public static String getBtPrinterAddress() {
        return getStr("bluetoothPrinterAddress", "");
    }

    public static int getCount() {
        return getInt("count", 0);
    }

    public static String getDbVersion() {
        return getStr("dbVersion", "");
    }

    /**
     * Kept as text with default "0" for the caller to parse; a saved empty string comes back as ""
     * rather than "0".
     */
    public static String getDeliveryFee() {
        return getStr("deliveryFee", "0");
    }

    /**
     * getDishesTimeout and getServingTimeout both read servingTimeout, default 15, written by
     * setServingTimeout; isDishesTimeoutEnabled and isServingTimeoutEnabled likewise share
     * servingTimeoutEnabled.
     */
    public static int getDishesTimeout() {
        return getInt("servingTimeout", 15);
    }

    public static int getHelpShowTimes() {
        return getInt("helpShowTimes", 0);
    }

    public static int getHistoryDaysType() {
        return getInt("historyDaysType", 0);
    }

    /**
     * The host address lives under hangHostIp, which setHostIp writes; "" when none is set.
     */
    public static String getHostIp() {
        return getStr("hangHostIp", "");
    }

    public static int getInputCutLength() {
        return getInt("inputCutLength", 0);
    }

    /**
     * Label defaults when nothing is saved: gap 2, height 30, width 40, top and left margin and
     * text space 0, type 0; each has a setter with the same key.
     */
    public static int getLabelGap() {
        return getInt("labelGap", 2);
    }

    public static int getLabelHeight() {
        return getInt("labelHeight", 30);
    }

    public static int getLabelLeftMargin() {
        return getInt("labelLeftMargin", 0);
    }

    /**
     * Reads printerSetting, the key savePrinterSetting writes, so the label setting and the
     * printer setting are one stored string.
     */
    public static String getLabelSetting() {
        return getStr("printerSetting", "");
    }

    public static int getLabelTextSpace() {
        return getInt("labelTextSpace", 0);
    }

    public static int getLabelTopMargin() {
        return getInt("labelTopMargin", 0);
    }

    public static int getLabelType() {
        return getInt("labelType", 0);
    }

    public static int getLabelWidth() {
        return getInt("labelWidth", 40);
    }

    public static int getLayoutSetting() {
        return getInt("layoutSetting", 0);
    }

    /**
     * With nothing saved, mark numbers run from getMinMarkNo 1 to getMaxMarkNo 999 on a base of 0;
     * this class has no setters for these three keys.
     */
    public static int getMarkNoBase() {
        return getInt("markNoBase", 0);
    }

    public static int getMaxMarkNo() {
        return getInt("maxMarkNo", 999);
    }

    public static int getMinMarkNo() {
        return getInt("minMarkNo", 1);
    }

    public static String getNetPrinterIp() {
        return getStr("netPrinterIp", "");
    }

    public static String getNetsSerialPort() {
        return getStr("netsSerialPort", "");
    }

    /**
     * Defaults to 1, not 0, when unset.
     */
    public static int getNewOrderCount() {
        return getInt("newOrderCount", 1);
    }

    public static String getOrderSequenceTag() {
        return getStr("orderSequenceTag", "");
    }

    /** The pay guide counts as seen once it has been closed (setBlurCount). */
    public static int getPayCount() {
        return getBlurCount();
    }

    /** How many times the blurred pay guide has been closed (written by setBlurCount). */
    public static int getBlurCount() {
        return getInt("blurCount", 0);
    }

    public static String getPrinterInfo() {
        return getStr("printerInfo", "");
    }

    public static String getPrinterIp() {
        return getStr("printerIp", "");
    }

    public static String getPrinterName() {
        return getStr("printerName", "");
    }

    public static int getScaleBarcodeIndex() {
        return getInt("scaleBarcodeIndex", 0);
    }

    public static int getSerialPortIndex() {
        return getInt("serialPortIndex", 0);
    }

    public static int getServingTimeout() {
        return getInt("servingTimeout", 15);
    }

    public static String getSplashImageUrl() {
        return getStr("splashImageUrl", "");
    }

    public static String getSplashUrl() {
        return getStr("splashUrl", "");
    }

    public static String getStartNum() {
        return getStr("startNum", "");
    }

    /**
     * Defaults to 1 when unset or when the stored text is not a number.
     */
    public static int getTicketSnSeed() {
        return getInt("ticketSnSeed", 1);
    }

    public static boolean isAccurateCheck() {
        return getBool("accurateCheck", false);
    }

    public static boolean isAddToUnpaidReceipt() {
        return getBool("addToUnpaidReceipt", false);
    }

    /**
     * The web-order switches use keys that differ from their names: skipPreOrder here and in
     * setAppointmentManual; webOrderExecutorEnabled in isAutoProcessOrder, isSettingAuto and
     * setSettingAuto; autoShipOn in isAutoShipEnabled, isDelivery and setDelivery; autoCompleteOn
     * in isCheckout and setCheckout.
     */
    public static boolean isAppointmentManual() {
        return getBool("skipPreOrder", false);
    }

    public static boolean isAutoProcessOrder() {
        return getBool("webOrderExecutorEnabled", false);
    }

    /**
     * isAutoReceiveEnabled and isReceive share autoReceiveOn, which setReceive writes.
     */
    public static boolean isAutoReceiveEnabled() {
        return getBool("autoReceiveOn", false);
    }

    public static boolean isAutoRefreshEnabled() {
        return getBool("autoRefreshEnabled", false);
    }

    public static boolean isAutoShipEnabled() {
        return getBool("autoShipOn", false);
    }

    public static boolean isBluetoothPrinterOpen() {
        return getBool("bluetoothConnected", false);
    }

    public static boolean isBootAutoLogin() {
        return getBool("bootAutoLogin", false);
    }

    public static boolean isCameraScan() {
        return getBool("cameraScan", false);
    }

    public static boolean isCameraScanEnabled() {
        return getBool("cameraScan", false);
    }

    public static boolean isCardLoginEnabled() {
        return getBool("cardLoginEnabled", false);
    }

    public static boolean isCategoryKitchenPrint() {
        return getBool("categoryKitchenPrint", false);
    }

    public static boolean isCheckout() {
        return getBool("autoCompleteOn", false);
    }

    /**
     * isCustomer, isCustomerPayEnabled and isMemberPayEnabled all read customer, so setCustomer
     * turns all three on or off together.
     */
    public static boolean isCustomer() {
        return getBool("customer", false);
    }

    public static boolean isCustomerPayEnabled() {
        return getBool("customer", false);
    }

    public static boolean isDelivery() {
        return getBool("autoShipOn", false);
    }

    /**
     * isDinnerMode, isMode and isPosMode all read the single mode flag that setMode writes.
     */
    public static boolean isDinnerMode() {
        return getBool("mode", false);
    }

    public static boolean isDiscount() {
        return getBool("discount", false);
    }

    public static boolean isDishesTimeoutEnabled() {
        return getBool("servingTimeoutEnabled", false);
    }

    /**
     * Each order-receiving switch has two readers on one key with one setter, such as
     * isElemeOrderEnabled and isReceiveEle on receiveEle, written by setReceiveEle.
     */
    public static boolean isElemeOrderEnabled() {
        return getBool("receiveEle", false);
    }

    public static boolean isExtraFlag() {
        return getBool("flag", false);
    }

    public static boolean isFnWeight() {
        return getBool("fnWeight", false);
    }

    public static boolean isFoodCard() {
        return getBool("foodCard", false);
    }

    public static boolean isInstorePrintReceipt() {
        return getBool("instorePrintReceipt", false);
    }

    /**
     * isKds reads autoKitchenPrintOn, the key setKds writes, not a key named after the accessor.
     */
    public static boolean isKds() {
        return getBool("autoKitchenPrintOn", false);
    }

    public static boolean isKitchenPrintDelayProduction() {
        return getBool("kitchenPrintDelayProduction", false);
    }

    public static boolean isKoubeiOrderEnabled() {
        return getBool("receiveKoubei", false);
    }

    public static boolean isLabelDeliveryTypeEnabled() {
        return getBool("labelDeliveryTypeEnabled", false);
    }

    public static boolean isLabelPrintBarcode() {
        return getBool("labelPrintBarcode", false);
    }

    public static boolean isLabelPrintDatetime() {
        return getBool("labelPrintDatetime", false);
    }

    public static boolean isLabelPrintDaySeq() {
        return getBool("labelPrintDaySeq", false);
    }

    public static boolean isLabelPrintEndEnabled() {
        return getBool("labelPrintEndEnabled", false);
    }

    public static boolean isLabelShelfLifeEnabled() {
        return getBool("labelShelfLifeEnabled", false);
    }

    public static boolean isLockFlowCount() {
        return getBool("lockFlowCount", false);
    }

    public static boolean isMeituanOrderEnabled() {
        return getBool("receiveMeituan", false);
    }

    public static boolean isMemberPayEnabled() {
        return getBool("customer", false);
    }

    /** Same key as SettingsStore.isPayTypeChooseEnabled. */
    public static boolean isPayTypeChooseEnabled() {
        return getBool("payTypeChooseEnabled", false);
    }

    public static boolean isMode() {
        return getBool("mode", false);
    }

    public static boolean isNets() {
        return getBool("netsPayEnabled", false);
    }

    public static boolean isNetsCredit() {
        return getBool("netsCredit", false);
    }

    public static boolean isNetsPayEnabled() {
        return getBool("netsPayEnabled", false);
    }

    public static boolean isOrderPrompt() {
        return getBool("orderPrompt", false);
    }

    public static boolean isOtherOrderEnabled() {
        return getBool("receiveZiying", false);
    }

    /**
     * isPaymentType and isThirdPartyPayEnabled both read paymentType, written by setPaymentType.
     */
    public static boolean isPaymentType() {
        return getBool("paymentType", false);
    }

    /**
     * Reads permissionRefused, the key setPermissionRefused writes.
     */
    public static boolean isPermissionDenied() {
        return getBool("permissionRefused", false);
    }

    public static boolean isPhoneLoginEnabled() {
        return getBool("phoneLoginEnabled", false);
    }

    public static boolean isPosMode() {
        return getBool("mode", false);
    }

    /**
     * isPrimaryPrintEnabled and isPrintReceipt share printReceipt, written by setPrintReceipt;
     * isSecondaryPrintEnabled reads hostPrintClient, written by setHostPrintClient.
     */
    public static boolean isPrimaryPrintEnabled() {
        return getBool("printReceipt", false);
    }

    public static boolean isPrintBaseCloud() {
        return getBool("printBaseCloud", false);
    }

    public static boolean isPrintReceipt() {
        return getBool("printReceipt", false);
    }

    public static boolean isPrivacyAgreed() {
        return getBool("privacyAgreed", false);
    }

    public static boolean isReceive() {
        return getBool("autoReceiveOn", false);
    }

    public static boolean isReceiveEle() {
        return getBool("receiveEle", false);
    }

    public static boolean isReceiveKoubei() {
        return getBool("receiveKoubei", false);
    }

    public static boolean isReceiveMeituan() {
        return getBool("receiveMeituan", false);
    }

    public static boolean isReceiveZiying() {
        return getBool("receiveZiying", false);
    }

    public static boolean isRetailVoice() {
        return getBool("retailVoice", false);
    }

    public static boolean isReversePrint() {
        return getBool("reversePrint", false);
    }

    public static boolean isScanCheck() {
        return getBool("scanCheck", false);
    }

    public static boolean isSecondaryPrintEnabled() {
        return getBool("hostPrintClient", false);
    }

    /**
     * Both self-service refresh flags are only read here and are off until "1" or "true" is
     * stored.
     */
    public static boolean isSelfServiceRefreshOnOpen() {
        return getBool("selfServiceRefreshOnOpen", false);
    }

    public static boolean isSelfServiceRefreshOnAppend() {
        return getBool("selfServiceRefreshOnAppend", false);
    }

    public static boolean isServingTimeoutEnabled() {
        return getBool("servingTimeoutEnabled", false);
    }

    public static boolean isSettingAuto() {
        return getBool("webOrderExecutorEnabled", false);
    }

    public static boolean isStrictCheck() {
        return getBool("strictCheck", false);
    }

    public static boolean isTakeout() {
        return getBool("takeout", false);
    }

    public static boolean isThirdPartyPayEnabled() {
        return getBool("paymentType", false);
    }

    public static boolean isTyro() {
        return getBool("tyro", false);
    }

    public static boolean isTyroCustomerPay() {
        return getBool("tyroCustomerPay", false);
    }

    public static boolean isTyroReceipt() {
        return getBool("tyroReceipt", false);
    }

    public static boolean isTyroSurcharge() {
        return getBool("tyroSurcharge", false);
    }

    public static boolean isWeeboPay() {
        return getBool("weeboPay", false);
    }

    public static boolean isWxFaceLoginEnabled() {
        return getBool("wxfaceLogin", false);
    }

    /**
     * isWxFaceLoginEnabled and isWxfaceLogin share wxfaceLogin, which setWxfaceLogin writes.
     */
    public static boolean isWxfaceLogin() {
        return getBool("wxfaceLogin", false);
    }

    public static boolean isXjlWxFace() {
        return getBool("xjlWxFace", false);
    }

    public static void saveBtPrinterAddress(String value) {
        putStr("bluetoothPrinterAddress", value);
    }

    public static void saveCheckAddMode(int value) {
        putInt("checkAddMode", value);
    }

    public static void savePrinterInfo(String value) {
        putStr("printerInfo", value);
    }

    public static void savePrinterSetting(String value) {
        putStr("printerSetting", value);
    }

    public static void setAccurateCheck(boolean value) {
        putBool("accurateCheck", value);
    }

    public static void setAppointTimeout(int value) {
        putInt("appointTimeout", value);
    }

    public static void setAppointmentManual(boolean value) {
        putBool("skipPreOrder", value);
    }

    /**
     * A null value removes autoLogin, after which getAutoLogin returns "".
     */
    public static void setAutoLogin(String value) {
        putStr("autoLogin", value);
    }

    public static void setBluetoothConnected(boolean value) {
        putBool("bluetoothConnected", value);
    }

    /**
     * Counts how often the blurred pay guide was closed; getBlurCount and getPayCount read it
     * back, 0 when unset.
     */
    public static void setBlurCount(int value) {
        putInt("blurCount", value);
    }

    public static void setBootAutoLogin(boolean value) {
        putBool("bootAutoLogin", value);
    }

    public static void setCameraScan(boolean value) {
        putBool("cameraScan", value);
    }

    public static void setCheckout(boolean value) {
        putBool("autoCompleteOn", value);
    }

    public static void setCustomer(boolean value) {
        putBool("customer", value);
    }

    public static void setDelivery(boolean value) {
        putBool("autoShipOn", value);
    }

    /**
     * Stored as given; null removes the key, so getDeliveryFee falls back to "0".
     */
    public static void setDeliveryFee(String value) {
        putStr("deliveryFee", value);
    }

    public static void setDiscount(boolean value) {
        putBool("discount", value);
    }

    public static void setFlag(boolean value) {
        putBool("flag", value);
    }

    public static void setFnWeight(boolean value) {
        putBool("fnWeight", value);
    }

    public static void setFoodCard(boolean value) {
        putBool("foodCard", value);
    }

    public static void setHelpShowTimes(int value) {
        putInt("helpShowTimes", value);
    }

    public static void setHostIp(String value) {
        putStr("hangHostIp", value);
    }

    public static void setHostPrintClient(boolean value) {
        putBool("hostPrintClient", value);
    }

    public static void setInstorePrintReceipt(boolean value) {
        putBool("instorePrintReceipt", value);
    }

    public static void setKds(boolean value) {
        putBool("autoKitchenPrintOn", value);
    }

    public static void setKitchenPrintDelayProduction(boolean value) {
        putBool("kitchenPrintDelayProduction", value);
    }

    public static void setLabelDeliveryTypeEnabled(boolean value) {
        putBool("labelDeliveryTypeEnabled", value);
    }

    public static void setLabelPrintBarcode(boolean value) {
        putBool("labelPrintBarcode", value);
    }

    public static void setLabelPrintDatetime(boolean value) {
        putBool("labelPrintDatetime", value);
    }

    public static void setLabelPrintDaySeq(boolean value) {
        putBool("labelPrintDaySeq", value);
    }

    public static void setLabelPrintEndEnabled(boolean value) {
        putBool("labelPrintEndEnabled", value);
    }

    public static void setLabelShelfLifeEnabled(boolean value) {
        putBool("labelShelfLifeEnabled", value);
    }

    public static void setLabelType(int value) {
        putInt("labelType", value);
    }

    public static void setMode(boolean value) {
        putBool("mode", value);
    }

    public static void setNetPrinterAlias(String value) {
        putStr("netPrinterAlias", value);
    }

    public static void setNetPrinterIp(String value) {
        putStr("netPrinterIp", value);
    }

    public static void setNets(boolean value) {
        putBool("netsPayEnabled", value);
    }

    public static void setNetsCredit(boolean value) {
        putBool("netsCredit", value);
    }

    public static void setNetsSerialPort(String value) {
        putStr("netsSerialPort", value);
    }

    public static void setNoDwdh(boolean value) {
        putBool("noDwdh", value);
    }

    public static void setNoInput(boolean value) {
        putBool("noInput", value);
    }

    public static void setOrderPrompt(boolean value) {
        putBool("orderPrompt", value);
    }

    public static void setPayFeatureEnabled(boolean value) {
        putBool("payFeatureEnabled", value);
    }

    public static void setPaymentType(boolean value) {
        putBool("paymentType", value);
    }

    public static void setPermissionRefused(boolean value) {
        putBool("permissionRefused", value);
    }

    public static void setPrintBaseCloud(boolean value) {
        putBool("printBaseCloud", value);
    }

    public static void setPrintReceipt(boolean value) {
        putBool("printReceipt", value);
    }

    public static void setPrinterIp(String value) {
        putStr("printerIp", value);
    }

    public static void setPrivacyAgreed(boolean value) {
        putBool("privacyAgreed", value);
    }

    public static void setReceive(boolean value) {
        putBool("autoReceiveOn", value);
    }

    public static void setReceiveEle(boolean value) {
        putBool("receiveEle", value);
    }

    public static void setReceiveKoubei(boolean value) {
        putBool("receiveKoubei", value);
    }

    public static void setReceiveMeituan(boolean value) {
        putBool("receiveMeituan", value);
    }

    public static void setReceiveZiying(boolean value) {
        putBool("receiveZiying", value);
    }

    public static void setRetailVoice(boolean value) {
        putBool("retailVoice", value);
    }

    public static void setReversePrint(boolean value) {
        putBool("reversePrint", value);
    }

    /**
     * The scale flags default to off and the two unit indexes to 0 when nothing has been saved.
     */
    public static void setScaleContinueMode(boolean value) {
        putBool("scaleContinueMode", value);
    }

    public static boolean isScaleContinueMode() {
        return getBool("scaleContinueMode", false);
    }

    public static void setScaleUnitExchange(boolean value) {
        putBool("scaleUnitExchange", value);
    }

    public static boolean isScaleUnitExchange() {
        return getBool("scaleUnitExchange", false);
    }

    public static void setScaleUnitIndex(int value) {
        putInt("scaleUnitIndex", value);
    }

    public static int getScaleUnitIndex() {
        return getInt("scaleUnitIndex", 0);
    }

    public static void setShowScaleUnitIndex(int value) {
        putInt("showScaleUnitIndex", value);
    }

    public static int getShowScaleUnitIndex() {
        return getInt("showScaleUnitIndex", 0);
    }

    public static void setScaleBarcodeIndex(int value) {
        putInt("scaleBarcodeIndex", value);
    }

    public static void setScanCheck(boolean value) {
        putBool("scanCheck", value);
    }

    public static void setSerialPortIndex(int value) {
        putInt("serialPortIndex", value);
    }

    public static void setServingTimeout(int value) {
        putInt("servingTimeout", value);
    }

    public static void setServingTimeoutEnabled(boolean value) {
        putBool("servingTimeoutEnabled", value);
    }

    public static void setSettingAuto(boolean value) {
        putBool("webOrderExecutorEnabled", value);
    }

    /**
     * Stored as decimal epoch-millisecond text; getSplashEndTime gives it back as text.
     */
    public static void setSplashEndTime(long value) {
        putLong("splashEndTime", value);
    }

    public static void setSplashImageUrl(String value) {
        putStr("splashImageUrl", value);
    }

    public static void setSplashStartTime(long value) {
        putLong("splashStartTime", value);
    }

    public static void setSplashUrl(String value) {
        putStr("splashUrl", value);
    }

    public static void setStartNum(String value) {
        putStr("startNum", value);
    }

    public static void setSyncVersion(long value) {
        putLong("syncVersion", value);
    }

    public static void setTakeout(boolean value) {
        putBool("takeout", value);
    }

    public static void setTyro(boolean value) {
        putBool("tyro", value);
    }

    public static void setTyroCustomerPay(boolean value) {
        putBool("tyroCustomerPay", value);
    }

    public static void setTyroReceipt(boolean value) {
        putBool("tyroReceipt", value);
    }

    public static void setTyroSurcharge(boolean value) {
        putBool("tyroSurcharge", value);
    }

    /**
     * Writes the number as decimal text under the same upgradeTime key as the String overload, so
     * a later call of either replaces the other's value.
     */
    public static void setUpgradeTime(long value) {
        putStr("upgradeTime", String.valueOf(value));
    }

    /** Time of the last database upgrade, as the caller formats it. */
    public static void setUpgradeTime(String value) {
        putStr("upgradeTime", value);
    }

    public static void setWeeboPay(boolean value) {
        putBool("weeboPay", value);
    }

    public static void setWxfaceLogin(boolean value) {
        putBool("wxfaceLogin", value);
    }

    public static void setXjlWxFace(boolean value) {
        putBool("xjlWxFace", value);
    }

    public static void setXjlWxFaceConfirmed(boolean value) {
        putBool("xjlWxFaceConfirmed", value);
    }

    /**
     * Label setters store the value as given, so what getLabelTopMargin and the other label
     * getters return is exactly the last int written.
     */
    public static void setLabelTopMargin(int value) {
        putInt("labelTopMargin", value);
    }

    public static void setLabelLeftMargin(int value) {
        putInt("labelLeftMargin", value);
    }

    public static void setLabelTextSpace(int value) {
        putInt("labelTextSpace", value);
    }

    public static void setLabelWidth(int value) {
        putInt("labelWidth", value);
    }

    public static void setLabelHeight(int value) {
        putInt("labelHeight", value);
    }
}
