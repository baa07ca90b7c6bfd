package cn.valririo.www.hangorder;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import app.cart.SettingsStore;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.AreaDomainConfig;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.ValririoTocken;

/**
 * 本机设置（SharedPreferences "pos_settings"）：启动页、打印机、标签、外卖、自助收银、盘点等开关与数值。
 * <p>
 * This is the settings store under the name the start, login, wholesale, label and restaurant
 * screens use. The store-wide state that other code reads through {@link SettingsStore} (account,
 * login state, area domains, invoke token, scan mode, verification switches) is handed on to
 * SettingsStore, so that both names see the same values. Everything else lives here.
 */
public final class PosSettings {

    private static final String PREFS_NAME = "pos_settings";
    private static final Gson GSON = new Gson();

    private PosSettings() {
    }

    private static SharedPreferences prefs() {
        return ManagerApp.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void putJson(String key, Object value) {
        if (value == null) {
            prefs().edit().remove(key).apply();
        } else {
            prefs().edit().putString(key, GSON.toJson(value)).apply();
        }
    }

    private static <T> T getJson(String key, Class<T> type) {
        String json = prefs().getString(key, null);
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
        return prefs().getAll();
    }

    // ------------------------------------------------------------------ account and login (SettingsStore)

    public static void saveAccount(ValririoAccount account) {
        SettingsStore.saveAccount(account);
    }

    /** null logs the store account out. */
    public static void setLoginAccount(ValririoAccount account) {
        SettingsStore.setAccount(account);
    }

    public static void setLoggedIn(boolean loggedIn) {
        SettingsStore.setLoginState(loggedIn);
    }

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
        putJson("token", token);
    }

    public static ValririoTocken getToken() {
        return getJson("token", ValririoTocken.class);
    }

    public static void saveUserId(int userId) {
        prefs().edit().putInt("userId", userId).apply();
    }

    public static int getUserId() {
        return prefs().getInt("userId", 0);
    }

    /** The cashier logged in on this device; null after a logout. */
    public static void saveLoginCashier(Object cashier) {
        putJson("loginCashier", cashier);
    }

    // ------------------------------------------------------------------ wholesale scan mode, verification (SettingsStore)

    public static int getWholesaleScanMode() {
        return SettingsStore.loadScanMode();
    }

    public static void setWholesaleScanMode(int mode) {
        SettingsStore.saveScanMode(mode);
    }

    public static boolean weborderAutoVerification() {
        return SettingsStore.isAutoVerificationEnabled();
    }

    public static void setWeborderAutoVerification(boolean enabled) {
        SettingsStore.setAutoVerificationEnabled(enabled);
    }

    public static boolean weborderVerificationKitchenprint() {
        return SettingsStore.isKitchenPrintEnabled();
    }

    public static void setWeborderVerificationKitchenprint(boolean enabled) {
        SettingsStore.setKitchenPrintEnabled(enabled);
    }

    public static boolean isSelfOrderAutoHang() {
        return SettingsStore.isSelfOrderAutoHang();
    }

    // ------------------------------------------------------------------ splash

    /** Start of the cached splash ad, epoch ms as text ("0" when none). */
    public static String getSplashStartTime() {
        return String.valueOf(prefs().getLong("splashStartTime", 0L));
    }

    public static String getSplashEndTime() {
        return String.valueOf(prefs().getLong("splashEndTime", 0L));
    }

    // ------------------------------------------------------------------ stock taking

    public static void savePlan(SyncStockTakingPlan plan) {
        putJson("checkPlan", plan);
    }

    public static void setCheckPlan(SyncStockTakingPlan plan) {
        putJson("checkPlan", plan);
    }

    public static SyncStockTakingPlan getSavedCheckPlan() {
        return getJson("checkPlan", SyncStockTakingPlan.class);
    }

    public static void saveStockTakingState(Object state) {
        putJson("stockTakingState", state);
    }

    // ------------------------------------------------------------------ labels

    public static void setLabelGap(int gap) {
        prefs().edit().putInt("labelGap", gap).apply();
    }

    // ------------------------------------------------------------------ plain values

    public static boolean autoGenerateMarkNo() {
        return prefs().getBoolean("autoGenerateMarkNo", false);
    }

    public static int getAppointTimeout() {
        return prefs().getInt("appointTimeout", 30);
    }

    public static int getAppointmentRemindTime() {
        return prefs().getInt("appointTimeout", 30);
    }

    public static String getAutoLogin() {
        return prefs().getString("autoLogin", "");
    }

    public static String getBluetoothPrinter() {
        return prefs().getString("btPrinterAddress", "");
    }

    public static String getBluetoothPrinterAddress() {
        return prefs().getString("btPrinterAddress", "");
    }

    public static String getBtAddress() {
        return prefs().getString("btPrinterAddress", "");
    }

    public static boolean getBtEnable() {
        return prefs().getBoolean("btEnable", false);
    }

    public static String getBtPrinterAddress() {
        return prefs().getString("btPrinterAddress", "");
    }

    public static int getCount() {
        return prefs().getInt("count", 0);
    }

    public static String getDbVersion() {
        return prefs().getString("dbVersion", "");
    }

    public static String getDeliveryFee() {
        return prefs().getString("deliveryFee", "");
    }

    public static int getDishesTimeout() {
        return prefs().getInt("servingTimeout", 15);
    }

    public static int getHelpShowTimes() {
        return prefs().getInt("helpShowTimes", 0);
    }

    public static int getHistoryDaysType() {
        return prefs().getInt("historyDaysType", 0);
    }

    public static String getHostIp() {
        return prefs().getString("hostIp", "");
    }

    public static int getInputCutLength() {
        return prefs().getInt("inputCutLength", 0);
    }

    public static int getLabelGap() {
        return prefs().getInt("labelGap", 2);
    }

    public static int getLabelHeight() {
        return prefs().getInt("labelHeight", 30);
    }

    public static int getLabelLeftMargin() {
        return prefs().getInt("labelLeftMargin", 0);
    }

    public static String getLabelSetting() {
        return prefs().getString("printerSetting", "");
    }

    public static int getLabelTextSpace() {
        return prefs().getInt("labelTextSpace", 0);
    }

    public static int getLabelTopMargin() {
        return prefs().getInt("labelTopMargin", 0);
    }

    public static int getLabelType() {
        return prefs().getInt("labelType", 0);
    }

    public static int getLabelWidth() {
        return prefs().getInt("labelWidth", 40);
    }

    public static int getLayoutSetting() {
        return prefs().getInt("layoutSetting", 0);
    }

    public static int getMarkNoBase() {
        return prefs().getInt("markNoBase", 0);
    }

    public static int getMaxMarkNo() {
        return prefs().getInt("maxMarkNo", 999);
    }

    public static int getMinMarkNo() {
        return prefs().getInt("minMarkNo", 1);
    }

    public static String getNetPrinterIp() {
        return prefs().getString("netPrinterIp", "");
    }

    public static String getNetsSerialPort() {
        return prefs().getString("netsSerialPort", "");
    }

    public static int getNewOrderCount() {
        return prefs().getInt("newOrderCount", 1);
    }

    public static String getOrderSequenceTag() {
        return prefs().getString("orderSequenceTag", "");
    }

    public static int getPayCount() {
        return prefs().getInt("payCount", 0);
    }

    public static String getPrinterInfo() {
        return prefs().getString("printerInfo", "");
    }

    public static String getPrinterIp() {
        return prefs().getString("printerIp", "");
    }

    public static String getPrinterName() {
        return prefs().getString("printerName", "");
    }

    public static int getScaleBarcodeIndex() {
        return prefs().getInt("scaleBarcodeIndex", 0);
    }

    public static int getSerialPortIndex() {
        return prefs().getInt("serialPortIndex", 0);
    }

    public static int getServingTimeout() {
        return prefs().getInt("servingTimeout", 15);
    }

    public static String getSplashImageUrl() {
        return prefs().getString("splashImageUrl", "");
    }

    public static String getSplashUrl() {
        return prefs().getString("splashUrl", "");
    }

    public static String getStartNum() {
        return prefs().getString("startNum", "");
    }

    public static int getTicketSnSeed() {
        return prefs().getInt("ticketSnSeed", 1);
    }

    public static boolean isAccurateCheck() {
        return prefs().getBoolean("accurateCheck", false);
    }

    public static boolean isAddToUnpaidReceipt() {
        return prefs().getBoolean("addToUnpaidReceipt", false);
    }

    public static boolean isAppointmentManual() {
        return prefs().getBoolean("appointmentManual", false);
    }

    public static boolean isAutoProcessOrder() {
        return prefs().getBoolean("receive", false);
    }

    public static boolean isAutoReceiveEnabled() {
        return prefs().getBoolean("receive", false);
    }

    public static boolean isAutoRefreshEnabled() {
        return prefs().getBoolean("autoRefreshEnabled", false);
    }

    public static boolean isAutoShipEnabled() {
        return prefs().getBoolean("autoShipEnabled", false);
    }

    public static boolean isBluetoothPrinterOpen() {
        return prefs().getBoolean("bluetoothConnected", false);
    }

    public static boolean isBootAutoLogin() {
        return prefs().getBoolean("bootAutoLogin", false);
    }

    public static boolean isCameraScan() {
        return prefs().getBoolean("cameraScan", false);
    }

    public static boolean isCameraScanEnabled() {
        return prefs().getBoolean("cameraScan", false);
    }

    public static boolean isCardLoginEnabled() {
        return prefs().getBoolean("cardLoginEnabled", false);
    }

    public static boolean isCategoryKitchenPrint() {
        return prefs().getBoolean("categoryKitchenPrint", false);
    }

    public static boolean isCheckout() {
        return prefs().getBoolean("checkout", false);
    }

    public static boolean isCustomer() {
        return prefs().getBoolean("customer", false);
    }

    public static boolean isCustomerPayEnabled() {
        return prefs().getBoolean("customer", false);
    }

    public static boolean isDelivery() {
        return prefs().getBoolean("delivery", false);
    }

    public static boolean isDinnerMode() {
        return prefs().getBoolean("mode", false);
    }

    public static boolean isDiscount() {
        return prefs().getBoolean("discount", false);
    }

    public static boolean isDishesTimeoutEnabled() {
        return prefs().getBoolean("servingTimeoutEnabled", false);
    }

    public static boolean isElemeOrderEnabled() {
        return prefs().getBoolean("receiveEle", false);
    }

    public static boolean isExtraFlag() {
        return prefs().getBoolean("flag", false);
    }

    public static boolean isFnWeight() {
        return prefs().getBoolean("fnWeight", false);
    }

    public static boolean isFoodCard() {
        return prefs().getBoolean("foodCard", false);
    }

    public static boolean isInstorePrintReceipt() {
        return prefs().getBoolean("instorePrintReceipt", false);
    }

    public static boolean isKds() {
        return prefs().getBoolean("kds", false);
    }

    public static boolean isKitchenPrintDelayProduction() {
        return prefs().getBoolean("kitchenPrintDelayProduction", false);
    }

    public static boolean isKoubeiOrderEnabled() {
        return prefs().getBoolean("receiveKoubei", false);
    }

    public static boolean isLabelDeliveryTypeEnabled() {
        return prefs().getBoolean("labelDeliveryTypeEnabled", false);
    }

    public static boolean isLabelPrintBarcode() {
        return prefs().getBoolean("labelPrintBarcode", false);
    }

    public static boolean isLabelPrintDatetime() {
        return prefs().getBoolean("labelPrintDatetime", false);
    }

    public static boolean isLabelPrintDaySeq() {
        return prefs().getBoolean("labelPrintDaySeq", false);
    }

    public static boolean isLabelPrintEndEnabled() {
        return prefs().getBoolean("labelPrintEndEnabled", false);
    }

    public static boolean isLabelShelfLifeEnabled() {
        return prefs().getBoolean("labelShelfLifeEnabled", false);
    }

    public static boolean isLockFlowCount() {
        return prefs().getBoolean("lockFlowCount", false);
    }

    public static boolean isMeituanOrderEnabled() {
        return prefs().getBoolean("receiveMeituan", false);
    }

    public static boolean isMemberPayEnabled() {
        return prefs().getBoolean("customer", false);
    }

    public static boolean isMode() {
        return prefs().getBoolean("mode", false);
    }

    public static boolean isNets() {
        return prefs().getBoolean("nets", false);
    }

    public static boolean isNetsCredit() {
        return prefs().getBoolean("netsCredit", false);
    }

    public static boolean isNetsPayEnabled() {
        return prefs().getBoolean("nets", false);
    }

    public static boolean isOrderPrompt() {
        return prefs().getBoolean("orderPrompt", false);
    }

    public static boolean isOtherOrderEnabled() {
        return prefs().getBoolean("receiveZiying", false);
    }

    public static boolean isPaymentType() {
        return prefs().getBoolean("paymentType", false);
    }

    public static boolean isPermissionDenied() {
        return prefs().getBoolean("permissionRefused", false);
    }

    public static boolean isPhoneLoginEnabled() {
        return prefs().getBoolean("phoneLoginEnabled", false);
    }

    public static boolean isPosMode() {
        return prefs().getBoolean("mode", false);
    }

    public static boolean isPrimaryPrintEnabled() {
        return prefs().getBoolean("printReceipt", false);
    }

    public static boolean isPrintBaseCloud() {
        return prefs().getBoolean("printBaseCloud", false);
    }

    public static boolean isPrintReceipt() {
        return prefs().getBoolean("printReceipt", false);
    }

    public static boolean isPrivacyAgreed() {
        return prefs().getBoolean("privacyAgreed", false);
    }

    public static boolean isReceive() {
        return prefs().getBoolean("receive", false);
    }

    public static boolean isReceiveEle() {
        return prefs().getBoolean("receiveEle", false);
    }

    public static boolean isReceiveKoubei() {
        return prefs().getBoolean("receiveKoubei", false);
    }

    public static boolean isReceiveMeituan() {
        return prefs().getBoolean("receiveMeituan", false);
    }

    public static boolean isReceiveZiying() {
        return prefs().getBoolean("receiveZiying", false);
    }

    public static boolean isRetailVoice() {
        return prefs().getBoolean("retailVoice", false);
    }

    public static boolean isReversePrint() {
        return prefs().getBoolean("reversePrint", false);
    }

    public static boolean isScanCheck() {
        return prefs().getBoolean("scanCheck", false);
    }

    public static boolean isSecondaryPrintEnabled() {
        return prefs().getBoolean("hostPrintClient", false);
    }

    public static boolean isSelfServiceRefreshOnOpen() {
        return prefs().getBoolean("selfServiceRefreshOnOpen", false);
    }

    public static boolean isServingTimeoutEnabled() {
        return prefs().getBoolean("servingTimeoutEnabled", false);
    }

    public static boolean isSettingAuto() {
        return prefs().getBoolean("settingAuto", false);
    }

    public static boolean isStrictCheck() {
        return prefs().getBoolean("strictCheck", false);
    }

    public static boolean isTakeout() {
        return prefs().getBoolean("takeout", false);
    }

    public static boolean isThirdPartyPayEnabled() {
        return prefs().getBoolean("paymentType", false);
    }

    public static boolean isTyro() {
        return prefs().getBoolean("tyro", false);
    }

    public static boolean isTyroCustomerPay() {
        return prefs().getBoolean("tyroCustomerPay", false);
    }

    public static boolean isTyroReceipt() {
        return prefs().getBoolean("tyroReceipt", false);
    }

    public static boolean isTyroSurcharge() {
        return prefs().getBoolean("tyroSurcharge", false);
    }

    public static boolean isWeeboPay() {
        return prefs().getBoolean("weeboPay", false);
    }

    public static boolean isWxFaceLoginEnabled() {
        return prefs().getBoolean("wxfaceLogin", false);
    }

    public static boolean isWxfaceLogin() {
        return prefs().getBoolean("wxfaceLogin", false);
    }

    public static boolean isXjlWxFace() {
        return prefs().getBoolean("xjlWxFace", false);
    }

    public static void saveBtPrinterAddress(String value) {
        prefs().edit().putString("btPrinterAddress", value).apply();
    }

    public static void saveCheckAddMode(int value) {
        prefs().edit().putInt("checkAddMode", value).apply();
    }

    public static void savePrinterInfo(String value) {
        prefs().edit().putString("printerInfo", value).apply();
    }

    public static void savePrinterSetting(String value) {
        prefs().edit().putString("printerSetting", value).apply();
    }

    public static void setAccurateCheck(boolean value) {
        prefs().edit().putBoolean("accurateCheck", value).apply();
    }

    public static void setAppointTimeout(int value) {
        prefs().edit().putInt("appointTimeout", value).apply();
    }

    public static void setAppointmentManual(boolean value) {
        prefs().edit().putBoolean("appointmentManual", value).apply();
    }

    public static void setAutoLogin(String value) {
        prefs().edit().putString("autoLogin", value).apply();
    }

    public static void setBluetoothConnected(boolean value) {
        prefs().edit().putBoolean("bluetoothConnected", value).apply();
    }

    public static void setBlurCount(int value) {
        prefs().edit().putInt("blurCount", value).apply();
    }

    public static void setBootAutoLogin(boolean value) {
        prefs().edit().putBoolean("bootAutoLogin", value).apply();
    }

    public static void setCameraScan(boolean value) {
        prefs().edit().putBoolean("cameraScan", value).apply();
    }

    public static void setCheckout(boolean value) {
        prefs().edit().putBoolean("checkout", value).apply();
    }

    public static void setCustomer(boolean value) {
        prefs().edit().putBoolean("customer", value).apply();
    }

    public static void setDelivery(boolean value) {
        prefs().edit().putBoolean("delivery", value).apply();
    }

    public static void setDeliveryFee(String value) {
        prefs().edit().putString("deliveryFee", value).apply();
    }

    public static void setDiscount(boolean value) {
        prefs().edit().putBoolean("discount", value).apply();
    }

    public static void setFlag(boolean value) {
        prefs().edit().putBoolean("flag", value).apply();
    }

    public static void setFnWeight(boolean value) {
        prefs().edit().putBoolean("fnWeight", value).apply();
    }

    public static void setFoodCard(boolean value) {
        prefs().edit().putBoolean("foodCard", value).apply();
    }

    public static void setHelpShowTimes(int value) {
        prefs().edit().putInt("helpShowTimes", value).apply();
    }

    public static void setHostIp(String value) {
        prefs().edit().putString("hostIp", value).apply();
    }

    public static void setHostPrintClient(boolean value) {
        prefs().edit().putBoolean("hostPrintClient", value).apply();
    }

    public static void setInstorePrintReceipt(boolean value) {
        prefs().edit().putBoolean("instorePrintReceipt", value).apply();
    }

    public static void setKds(boolean value) {
        prefs().edit().putBoolean("kds", value).apply();
    }

    public static void setKitchenPrintDelayProduction(boolean value) {
        prefs().edit().putBoolean("kitchenPrintDelayProduction", value).apply();
    }

    public static void setLabelDeliveryTypeEnabled(boolean value) {
        prefs().edit().putBoolean("labelDeliveryTypeEnabled", value).apply();
    }

    public static void setLabelPrintBarcode(boolean value) {
        prefs().edit().putBoolean("labelPrintBarcode", value).apply();
    }

    public static void setLabelPrintDatetime(boolean value) {
        prefs().edit().putBoolean("labelPrintDatetime", value).apply();
    }

    public static void setLabelPrintDaySeq(boolean value) {
        prefs().edit().putBoolean("labelPrintDaySeq", value).apply();
    }

    public static void setLabelPrintEndEnabled(boolean value) {
        prefs().edit().putBoolean("labelPrintEndEnabled", value).apply();
    }

    public static void setLabelShelfLifeEnabled(boolean value) {
        prefs().edit().putBoolean("labelShelfLifeEnabled", value).apply();
    }

    public static void setLabelType(int value) {
        prefs().edit().putInt("labelType", value).apply();
    }

    public static void setMode(boolean value) {
        prefs().edit().putBoolean("mode", value).apply();
    }

    public static void setNetPrinterAlias(String value) {
        prefs().edit().putString("netPrinterAlias", value).apply();
    }

    public static void setNetPrinterIp(String value) {
        prefs().edit().putString("netPrinterIp", value).apply();
    }

    public static void setNets(boolean value) {
        prefs().edit().putBoolean("nets", value).apply();
    }

    public static void setNetsCredit(boolean value) {
        prefs().edit().putBoolean("netsCredit", value).apply();
    }

    public static void setNetsSerialPort(String value) {
        prefs().edit().putString("netsSerialPort", value).apply();
    }

    public static void setNoDwdh(boolean value) {
        prefs().edit().putBoolean("noDwdh", value).apply();
    }

    public static void setNoInput(boolean value) {
        prefs().edit().putBoolean("noInput", value).apply();
    }

    public static void setOrderPrompt(boolean value) {
        prefs().edit().putBoolean("orderPrompt", value).apply();
    }

    public static void setPayFeatureEnabled(boolean value) {
        prefs().edit().putBoolean("payFeatureEnabled", value).apply();
    }

    public static void setPaymentType(boolean value) {
        prefs().edit().putBoolean("paymentType", value).apply();
    }

    public static void setPermissionRefused(boolean value) {
        prefs().edit().putBoolean("permissionRefused", value).apply();
    }

    public static void setPrintBaseCloud(boolean value) {
        prefs().edit().putBoolean("printBaseCloud", value).apply();
    }

    public static void setPrintReceipt(boolean value) {
        prefs().edit().putBoolean("printReceipt", value).apply();
    }

    public static void setPrinterIp(String value) {
        prefs().edit().putString("printerIp", value).apply();
    }

    public static void setPrivacyAgreed(boolean value) {
        prefs().edit().putBoolean("privacyAgreed", value).apply();
    }

    public static void setReceive(boolean value) {
        prefs().edit().putBoolean("receive", value).apply();
    }

    public static void setReceiveEle(boolean value) {
        prefs().edit().putBoolean("receiveEle", value).apply();
    }

    public static void setReceiveKoubei(boolean value) {
        prefs().edit().putBoolean("receiveKoubei", value).apply();
    }

    public static void setReceiveMeituan(boolean value) {
        prefs().edit().putBoolean("receiveMeituan", value).apply();
    }

    public static void setReceiveZiying(boolean value) {
        prefs().edit().putBoolean("receiveZiying", value).apply();
    }

    public static void setRetailVoice(boolean value) {
        prefs().edit().putBoolean("retailVoice", value).apply();
    }

    public static void setReversePrint(boolean value) {
        prefs().edit().putBoolean("reversePrint", value).apply();
    }

    public static void setScaleBarcodeIndex(int value) {
        prefs().edit().putInt("scaleBarcodeIndex", value).apply();
    }

    public static void setScanCheck(boolean value) {
        prefs().edit().putBoolean("scanCheck", value).apply();
    }

    public static void setSerialPortIndex(int value) {
        prefs().edit().putInt("serialPortIndex", value).apply();
    }

    public static void setServingTimeout(int value) {
        prefs().edit().putInt("servingTimeout", value).apply();
    }

    public static void setServingTimeoutEnabled(boolean value) {
        prefs().edit().putBoolean("servingTimeoutEnabled", value).apply();
    }

    public static void setSettingAuto(boolean value) {
        prefs().edit().putBoolean("settingAuto", value).apply();
    }

    public static void setSplashEndTime(long value) {
        prefs().edit().putLong("splashEndTime", value).apply();
    }

    public static void setSplashImageUrl(String value) {
        prefs().edit().putString("splashImageUrl", value).apply();
    }

    public static void setSplashStartTime(long value) {
        prefs().edit().putLong("splashStartTime", value).apply();
    }

    public static void setSplashUrl(String value) {
        prefs().edit().putString("splashUrl", value).apply();
    }

    public static void setStartNum(String value) {
        prefs().edit().putString("startNum", value).apply();
    }

    public static void setSyncVersion(long value) {
        prefs().edit().putLong("syncVersion", value).apply();
    }

    public static void setTakeout(boolean value) {
        prefs().edit().putBoolean("takeout", value).apply();
    }

    public static void setTyro(boolean value) {
        prefs().edit().putBoolean("tyro", value).apply();
    }

    public static void setTyroCustomerPay(boolean value) {
        prefs().edit().putBoolean("tyroCustomerPay", value).apply();
    }

    public static void setTyroReceipt(boolean value) {
        prefs().edit().putBoolean("tyroReceipt", value).apply();
    }

    public static void setTyroSurcharge(boolean value) {
        prefs().edit().putBoolean("tyroSurcharge", value).apply();
    }

    public static void setUpgradeTime(long value) {
        prefs().edit().putString("upgradeTime", String.valueOf(value)).apply();
    }

    /** Time of the last database upgrade, as the caller formats it. */
    public static void setUpgradeTime(String value) {
        prefs().edit().putString("upgradeTime", value).apply();
    }

    public static void setWeeboPay(boolean value) {
        prefs().edit().putBoolean("weeboPay", value).apply();
    }

    public static void setWxfaceLogin(boolean value) {
        prefs().edit().putBoolean("wxfaceLogin", value).apply();
    }

    public static void setXjlWxFace(boolean value) {
        prefs().edit().putBoolean("xjlWxFace", value).apply();
    }

    public static void setXjlWxFaceConfirmed(boolean value) {
        prefs().edit().putBoolean("xjlWxFaceConfirmed", value).apply();
    }
}
