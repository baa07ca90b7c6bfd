/*
 * Gives each device setting a typed getter and setter over KeyValueStore. Values are converted
 * through a few private helpers: getBool/putBool, getInt, getLong, getStr/put and getJson/putJson.
 * Nothing is cached: each getter reads the store and parses on every call, and each setter writes
 * at once, so a value saved on one screen is seen by the next read anywhere in the process.
 * Several accessors under different names share one key, so a value written through one is read
 * back through the others. Bulk clears remove keys by case-insensitive substring through
 * removeMatching, and clearSettings removes every key.
 */
package app.cart;

import cn.valririo.www.mo.AreaDomainConfig;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.vo.SdkUser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's persistent settings. Every value lives in KeyValueStore under the name of its
 * accessor without the get/is/set/save prefix ("isAutoPrintEnabled" -> "autoPrintEnabled");
 * flags are stored as "1"/"0", numbers as decimal text, objects and lists as JSON. A key that was
 * never written reads as the default of its getter, which for the settings that resetAllSettings
 * writes back is that same reset value.
 */
public final class SettingsStore {

    /** Folder under the image host where product images are uploaded. */
    public static String imageSubLocation = "productImages/";

    /**
     * One Gson instance serves every JSON read and write; Gson instances are thread-safe, so
     * sharing one is fine.
     */
    private static final Gson GSON = new Gson();
    /**
     * Key of the first-run flag. As a plain key, clearSettings removes it along with everything
     * else.
     */
    private static final String INITIALIZED = "settingsInitialized";
    /**
     * Key of the persisted counter behind nextMarkNo.
     */
    private static final String MARK_NO = "markNoSequence";

    private SettingsStore() {
    }

    // ---- storage helpers

    private static boolean getBool(String key, boolean def) {
        String v = KeyValueStore.get(key);
        // An empty stored text counts as unset, so the default is returned.
        if (v == null || v.isEmpty()) {
            return def;
        }
        // Only "1", or "true" in any case, reads as true. "0", "false", "yes" or any other text
        // reads as false, not as the default.
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }

    private static void putBool(String key, boolean value) {
        // Flags are always written as "1" or "0"; "true" is accepted only when reading.
        KeyValueStore.put(key, value ? "1" : "0");
    }

    private static int getInt(String key, int def) {
        String v = KeyValueStore.get(key);
        // Unset or empty gives def.
        if (v == null || v.isEmpty()) {
            return def;
        }
        try {
            // Surrounding spaces are trimmed, so " 12 " reads as 12.
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            // Text that is not an int, such as "1.5" or "3000000000" (beyond int range), falls
            // back to def instead of throwing.
            return def;
        }
    }

    private static long getLong(String key, long def) {
        String v = KeyValueStore.get(key);
        if (v == null || v.isEmpty()) {
            return def;
        }
        try {
            // Same rules as getInt but with long range, so "3000000000" parses here.
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String getStr(String key, String def) {
        // Unlike the flag and number readers, an empty stored text is returned as it is; def
        // applies only when the key is absent.
        return KeyValueStore.getOrDefault(key, def);
    }

    private static void put(String key, String value) {
        // A null value removes the key, so the matching getter falls back to its default.
        KeyValueStore.put(key, value);
    }

    /**
     * Overload for generic targets such as List<AreaDomainConfig>, whose element type reaches Gson
     * through a TypeToken.
     */
    private static <T> T getJson(String key, Type type) {
        String v = KeyValueStore.get(key);
        if (v == null || v.isEmpty()) {
            return null;
        }
        try {
            // The result is not checked against T; the caller's declared target decides it.
            return GSON.fromJson(v, type);
        } catch (RuntimeException e) {
            // Malformed JSON, or JSON of another shape, makes Gson throw a JsonSyntaxException,
            // which is a RuntimeException. It becomes null here, so each caller's fallback
            // applies.
            return null;
        }
    }

    private static <T> T getJson(String key, Class<T> type) {
        // The cast to Type selects the other overload. Without it this call would resolve to
        // itself and recurse without end.
        return getJson(key, (Type) type);
    }

    private static void putJson(String key, Object value) {
        // Null removes the key rather than storing the JSON text "null".
        KeyValueStore.put(key, value == null ? null : GSON.toJson(value));
    }

    private static void removeMatching(String... fragments) {
        // keys() returns a copy, so removing keys inside the loop does not disturb the iteration.
        for (String key : KeyValueStore.keys()) {
            // Both sides are lowercased and matched as substrings. For example, the fragment
            // "btAddress" removes posBtAddress, labelBtAddress and scaleBtAddress.
            String lower = key.toLowerCase();
            for (String fragment : fragments) {
                if (lower.contains(fragment.toLowerCase())) {
                    KeyValueStore.remove(key);
                    // A key is removed once even when several fragments match it.
                    break;
                }
            }
        }
    }

    // ---- lifecycle

    public static boolean hasInitialized() {
        // False until initialize has run, and false again after clearSettings removes the flag.
        return getBool(INITIALIZED, false);
    }

    /** Marks the store as set up; later launches skip the first-run defaults. */
    public static void initialize() {
        putBool(INITIALIZED, true);
    }

    /** Writes nothing: unset keys already read as their defaults. Only marks the store set up. */
    public static void initDefaults() {
        initialize();
    }

    public static void loadDefaults() {
        // Same as initDefaults: it only sets the first-run flag.
        initialize();
    }

    /** Values are read through from KeyValueStore on every call, so there is no cache to reload. */
    public static void refreshOptions() {
    }

    /** Next call number of the day's mark numbers, persisted so it survives a restart. */
    public static synchronized int nextMarkNo() {
        // With no stored number this starts at 1 (0 + 1). Unreadable text also restarts the count
        // at 1. At Integer.MAX_VALUE the addition wraps to Integer.MIN_VALUE.
        int next = getInt(MARK_NO, 0) + 1;
        // The new number is written before it is returned, and the method is synchronized, so two
        // callers in this process never get the same number. The write is visible to the next read
        // at once even though it reaches disk later.
        put(MARK_NO, String.valueOf(next));
        return next;
    }

    public static void clearAccount() {
        // Substring matching widens this. "account" also takes lastLoginAccount, demoAccount,
        // syncAccount and accountInfo. "password" takes cardPassword and syncPassword. "user"
        // takes syncUserId and syncUserEnabled as well as user.
        removeMatching("account", "password", "user");
    }

    public static void clearAccountSettings() {
        clearAccount();
        // On top of clearAccount, removes every key containing cashier, store, sync or token.
        // Examples are cashierName, lastCashier, printCashier, storeCode, selectedStore,
        // printStoreContact, lastSyncTime, autoSyncEnabled, invokeToken and syncToken.
        removeMatching("cashier", "store", "sync", "token");
    }

    public static void clearLoginInfo() {
        // Matching ignores case and works on substrings, so "password" here also removes
        // cardPassword and syncPassword.
        removeMatching("loginAccount", "loginFlag", "loginState", "password");
    }

    public static void clearLoginAccount(String account) {
        // A null account clears the remembered account whatever it holds; otherwise it is cleared
        // only when it equals the one remembered.
        if (account == null || account.equals(getStr("lastLoginAccount", null))) {
            KeyValueStore.remove("lastLoginAccount");
        }
        clearLoginInfo();
    }

    public static void clearBluetoothDevices() {
        // "btEnable" takes posBtEnable and labelBtEnable. "bluetooth" takes
        // bluetoothPrinterAddress, bluetoothRetryCount, bluetoothAddress and bluetoothEnabled.
        removeMatching("btAddress", "btEnable", "bluetooth");
    }

    public static void clearCache() {
        // "lastSync" takes lastSyncTime whichever overload wrote it. "syncTimestamp" and
        // "oldTimeStamp" are the exact keys of their setters.
        removeMatching("cache", "lastSync", "syncTimestamp", "oldTimeStamp");
    }

    public static void clearDisplaySettings() {
        // "display" alone already covers guestDisplay* and ledDisplay*. It also takes
        // customerDisplayEnabled, customerDisplayShown, clientDisplayHost, clientDisplayPort,
        // showCustomerDisplay and cashierNameDisplayed.
        removeMatching("display", "guestDisplay", "ledDisplay");
    }

    public static void clearFaceData() {
        // Takes every key holding "face", such as faceApiKey, faceSecretKey, faceGroupId,
        // faceDetectType and facePayment.
        removeMatching("face");
    }

    public static void clearPrintTemplates() {
        removeMatching("template");
    }

    public static void clearPrinters() {
        // "printer" takes every printer* key as well as bluetoothPrinterAddress, labelPrinterPort,
        // cloudPrinterIp, kitchenPrinterIp, wifiPrinterEnabled and showKitchenPrinter. "kitchenIp"
        // takes kitchenIp1 to kitchenIp3 and kitchenIpAll.
        removeMatching("printer", "kitchenIp", "tableIp");
    }

    public static void clearScaleSettings() {
        // Also takes scaleContinueMode and scaleUnitExchange, which isPrinterAutoConnect and
        // isPwdResetEnabled read, so both fall back to false.
        removeMatching("scale");
    }

    /** Removes every stored setting; the next launch runs the first-run path again. */
    public static void clearSettings() {
        // Also removes the first-run flag and the mark number counter, so hasInitialized turns
        // false and nextMarkNo restarts at 1.
        for (String key : KeyValueStore.keys()) {
            KeyValueStore.remove(key);
        }
    }

    // ---- settings

    public static int defaultPosType() {
        // Shares the posType key with getPosType; reads 0 when unset.
        return getInt("posType", 0);
    }

    public static ValririoAccount getAccount() {
        // The same account JSON that getLoginAccount and loadAccount read and saveAccount writes.
        // Null when unset or unreadable.
        return getJson("account", ValririoAccount.class);
    }

    public static boolean getAddProductPrintLabel() {
        // Written by setAddProductPrintLabel; off by default.
        return getBool("addProductPrintLabel", false);
    }

    public static int getAlarmConfigIndex() {
        return getInt("alarmConfigIndex", 0);
    }

    public static List<AreaDomainConfig> getAreaDomainConfigs() {
        // The anonymous TypeToken subclass keeps List<AreaDomainConfig> at run time, so Gson
        // builds AreaDomainConfig elements rather than maps.
        List<AreaDomainConfig> list = getJson("domainConfigs", new TypeToken<List<AreaDomainConfig>>() {}.getType());
        // Never null: a fresh empty list comes back when nothing readable is stored. The list is
        // written by saveDomainConfigs or saveDomains.
        return list != null ? list : new ArrayList<AreaDomainConfig>();
    }

    public static int getBlockIndex() {
        return getInt("blockIndex", 0);
    }

    public static String getBluetoothPrinterAddress() {
        // An empty string, not null, when no address is stored.
        return getStr("bluetoothPrinterAddress", "");
    }

    public static int getBluetoothRetryCount() {
        return getInt("bluetoothRetryCount", 0);
    }

    public static int getCardBlock() {
        return getInt("cardBlock", 0);
    }

    public static int getCardBlockIndex() {
        // Reads the same cardBlock key as getCardBlock, written by setCardBlock.
        return getInt("cardBlock", 0);
    }

    public static int getCardDataType() {
        return getInt("cardDataType", 0);
    }

    /** The card read type screen keeps the card's data type (setCardDataType) as the reader's decode mode. */
    public static int getCardDecodeMode() {
        return getInt("cardDataType", 0);
    }

    public static int getCardKeyType() {
        return getInt("cardKeyType", 0);
    }

    public static String getCardNumberEnd() {
        return getStr("cardNumberEnd", "");
    }

    public static String getCardNumberStart() {
        return getStr("cardNumberStart", "");
    }

    public static String getCardPassword() {
        // Written by setCardPassword. clearAccount and clearLoginInfo also remove it, because the
        // key contains "password".
        return getStr("cardPassword", "");
    }

    public static int getCardSector() {
        return getInt("cardSector", 0);
    }

    public static int getCardSectorIndex() {
        // Reads the same cardSector key as getCardSector, written by setCardSector.
        return getInt("cardSector", 0);
    }

    public static String getCartCode() {
        return getStr("cartCode", "");
    }

    public static int getCashDrawerIndex() {
        return getInt("cashDrawerIndex", 0);
    }

    public static int getCashRoundingMode() {
        return getInt("cashRoundingMode", 0);
    }

    public static int getCheckMode() {
        return getInt("checkMode", 0);
    }

    public static String getClientCode() {
        // Returns "1001" until setClientCode stores another code.
        return getStr("clientCode", "1001");
    }

    public static String getClientDisplayHost() {
        return getStr("clientDisplayHost", "");
    }

    public static String getClientDisplayPort() {
        return getStr("clientDisplayPort", "");
    }

    public static int getColumnCount() {
        return getInt("columnCount", 0);
    }

    public static int getCopyCountIndex() {
        // Defaults to 1 rather than 0.
        return getInt("copyCountIndex", 1);
    }

    public static String getCurrencySymbol() {
        // Also holds the label tail, because saveLabelTail writes this key.
        return getStr("currencySymbol", "");
    }

    public static int getCurrencySymbolIndex() {
        return getInt("currencySymbolIndex", 0);
    }

    public static int getCustomerDisplayIndex() {
        return getInt("customerDisplayIndex", 0);
    }

    public static int getDecimalDigits() {
        // Two digits until a value is stored.
        return getInt("decimalDigits", 2);
    }

    public static String getDefaultCode() {
        // Returns "9315" until setDefaultCode stores another code.
        return getStr("defaultCode", "9315");
    }

    public static String getDemoAccount() {
        // Written by saveDemoAccount. clearAccount removes it, because the key contains "account".
        return getStr("demoAccount", "");
    }

    public static String getDispatchCompanyName() {
        return getStr("dispatchCompanyName", "");
    }

    public static int getEpcPosition() {
        return getInt("epcPosition", 0);
    }

    public static int getExtraConfigIndex() {
        return getInt("extraConfigIndex", 0);
    }

    public static int getFaceDetectType() {
        return getInt("faceDetectType", 0);
    }

    public static int getFontSize() {
        return getInt("fontSize", 0);
    }

    public static String getFooterText() {
        return getStr("footerText", "");
    }

    public static int getFunctionMode() {
        return getInt("functionMode", 0);
    }

    public static String[] getGroupIdList() {
        String[] v = getJson("groupIdList", String[].class);
        // Never null: an empty array when nothing readable is stored.
        return v != null ? v : new String[0];
    }

    public static List<String> getRemarkQuickInputTags() {
        // The TypeToken gives Gson the List<String> type. saveRemarkQuickInputTags writes the list
        // as JSON.
        List<String> v = getJson("remarkQuickInputTags", new TypeToken<List<String>>() {}.getType());
        // An empty, modifiable list when no tags are stored.
        return v != null ? v : new ArrayList<>();
    }

    public static String getHangHostIp() {
        // An empty string when no host address has been stored.
        return getStr("hangHostIp", "");
    }

    public static String getHangPort() {
        return getStr("hangPort", "");
    }

    public static String getHost() {
        return getStr("host", "");
    }

    public static int getIntervalIndex() {
        return getInt("intervalIndex", 0);
    }

    public static String getInvokeToken() {
        // Written by saveInvokeToken. clearAccountSettings removes it, because the key contains
        // "token".
        return getStr("invokeToken", "");
    }

    public static String getKeyText() {
        return getStr("keyText", "");
    }

    public static String getKitchenIp1() {
        return getStr("kitchenIp1", "");
    }

    public static String getKitchenIp2() {
        return getStr("kitchenIp2", "");
    }

    public static String getKitchenIp3() {
        return getStr("kitchenIp3", "");
    }

    public static String getKitchenIpAll() {
        return getStr("kitchenIpAll", "");
    }

    public static int getKitchenPaperMode() {
        return getInt("kitchenPaperMode", 0);
    }

    public static String getLabelBtAddress() {
        return getStr("labelBtAddress", "");
    }

    public static boolean getLabelBtEnable() {
        // Written by saveLabelBtEnable. clearBluetoothDevices removes it through the "btEnable"
        // fragment.
        return getBool("labelBtEnable", false);
    }

    public static String getLanguage() {
        return getStr("language", "");
    }

    public static String getLanguageCode() {
        return getStr("languageCode", "");
    }

    public static boolean getLargePrint() {
        return getBool("largePrint", false);
    }

    public static String getLedPortPath() {
        // ledDisplayPort is the key setLedDisplayPort writes; clearDisplaySettings removes it.
        return getStr("ledDisplayPort", "");
    }

    public static int getLineSpacing() {
        return getInt("lineSpacing", 0);
    }

    public static ValririoAccount getLoginAccount() {
        // The same key and value as getAccount.
        return getJson("account", ValririoAccount.class);
    }

    public static long getMarkNoSeq() {
        // A long counter; 0 when unset or not a whole number.
        return getLong("markNoSeq", 0L);
    }

    public static long getMarkNoSerial() {
        return getLong("markNoSerial", 0L);
    }

    public static String getMenuBarCodes() {
        return getStr("menuBarCodes", "");
    }

    public static int getModeConfigIndex() {
        return getInt("modeConfigIndex", 0);
    }

    public static String getOldTimeStamp() {
        // Written by saveOldTimeStamp; clearCache removes it.
        return getStr("oldTimeStamp", "");
    }

    public static int getPackageLabelModeIndex() {
        // Reads -1 until setPackageLabelModeIndex stores an index.
        return getInt("packageLabelModeIndex", -1);
    }

    public static String getPaperWidth() {
        // Returns "58mm" when no width is stored.
        return getStr("paperWidth", "58mm");
    }

    public static int getPort() {
        return getInt("port", 0);
    }

    public static int getPortIndex() {
        return getInt("portIndex", 0);
    }

    public static String getPosBtAddress() {
        return getStr("posBtAddress", "");
    }

    public static boolean getPosBtEnable() {
        return getBool("posBtEnable", false);
    }

    public static int getPosType() {
        // The same key as defaultPosType.
        return getInt("posType", 0);
    }

    public static int getPriceDecimalIndex() {
        return getInt("priceDecimalIndex", 2);
    }

    public static String getPriceLabelConfig() {
        return getStr("priceLabelConfig", "");
    }

    public static int getPrintAlignment() {
        return getInt("printAlignment", 0);
    }

    public static int getPrintColumns() {
        // Two columns until setPrintColumns stores another count.
        return getInt("printColumns", 2);
    }

    public static int getPrintCount() {
        return getInt("printCount", 0);
    }

    public static int getPrintCutMode() {
        return getInt("printCutMode", 0);
    }

    public static int getPrintDensity() {
        return getInt("printDensity", 0);
    }

    public static int getPrintFeedMode() {
        return getInt("printFeedMode", 0);
    }

    public static int getPrintLang() {
        return getInt("printLang", 0);
    }

    public static int getPrintLineHeight() {
        // 30 until setPrintLineHeight writes a height.
        return getInt("printLineHeight", 30);
    }

    public static int getPrintLineWidth() {
        // 40 until setPrintLineWidth writes a width.
        return getInt("printLineWidth", 40);
    }

    public static int getPrintMargin() {
        return getInt("showScaleUnitIndex", 0);
    }

    public static int getPrintMode() {
        return getInt("printMode", 0);
    }

    public static int getPrintModeOption() {
        return getInt("printModeOption", 0);
    }

    public static int getPrintModeType() {
        return getInt("printModeType", 0);
    }

    public static int getPrintSpeed() {
        return getInt("printSpeed", 0);
    }

    public static int getPrintTimes() {
        return getInt("scaleUnitIndex", 0);
    }

    public static int getPrinterBaudRate() {
        return getInt("printerBaudRate", 0);
    }

    public static String getPrinterBrandName() {
        return getStr("printerBrandName", "");
    }

    public static boolean[] getPrinterCapabilities() {
        // Written by saveLabelContents(boolean[]). A stored array keeps its own length, which need
        // not be 6.
        boolean[] saved = getJson("printerCapabilities", boolean[].class);
        // one flag a label content (R.array.label_content), none on until the label settings save them
        return saved != null ? saved : new boolean[6];
    }

    public static int getPrinterConnectionType() {
        return getInt("printerConnectionType", 0);
    }

    public static String getPrinterDeviceName() {
        return getStr("printerDeviceName", "");
    }

    public static boolean getPrinterDuplicate() {
        return getBool("printerDuplicate", false);
    }

    public static String getPrinterIp() {
        return getStr("printerIp", "");
    }

    public static String getPrinterMacAddress() {
        return getStr("printerMacAddress", "");
    }

    public static int getPrinterMaxPrintWidth() {
        return getInt("printerMaxPrintWidth", 0);
    }

    public static int getPrinterModelIndex() {
        return getInt("printerModelIndex", 0);
    }

    public static String getPrinterModelName() {
        return getStr("printerModelName", "");
    }

    public static int getPrinterPortNumber() {
        return getInt("printerPortNumber", 0);
    }

    public static int getPrinterPortType() {
        return getInt("printerPortType", 0);
    }

    public static int getPrinterSerialNumber() {
        return getInt("printerSerialNumber", 0);
    }

    public static String getPrinterTitle() {
        return getStr("printerTitle", "");
    }

    public static int getPrinterType() {
        // Reads -1 when unset or unreadable.
        return getInt("printerType", -1);
    }

    public static int getReadMode() {
        return getInt("readMode", 0);
    }

    public static int getRecognitionTimes() {
        return getInt("recognitionTimes", 0);
    }

    public static String getReturnExchangeInstructions() {
        return getStr("returnExchangeInstructions", "");
    }

    public static BigDecimal getRevolvingAmount() {
        String v = getStr("revolvingAmount", null);
        // An unset or empty amount is zero. Other text goes to new BigDecimal without a catch, so
        // a non-numeric value throws NumberFormatException to the caller.
        return v == null || v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
    }

    public static int getScaleBaudRateIndex() {
        return getInt("scaleBaudRateIndex", 0);
    }

    public static String getScaleBtAddress() {
        return getStr("scaleBtAddress", "");
    }

    public static int getScaleModelIndex() {
        return getInt("scaleModelIndex", 0);
    }

    public static String getScalePortName() {
        return getStr("scalePortName", "");
    }

    public static int getScanType() {
        // Defaults to 1; setScanType writes it.
        return getInt("scanType", 1);
    }

    public static int getScreenOffTimeout() {
        return getInt("screenOffTimeout", 0);
    }

    public static int getSectorIndex() {
        return getInt("sectorIndex", 0);
    }

    public static String getSerialPortPath() {
        return getStr("serialPortPath", "");
    }

    public static String getShopName() {
        return getStr("shopName", "");
    }

    public static String getShopPhone() {
        return getStr("shopPhone", "");
    }

    public static String getStoreCode() {
        return getStr("storeCode", "");
    }

    public static String getTableIp() {
        return getStr("tableIp", "");
    }

    /** The table printer settings' choice (setTableUseType): 0 the receipt printer, 1 a table printer of its own. */
    public static int getTablePaperMode() {
        return getInt("tableUseType", 0);
    }

    public static int getTablePrintCountIndex() {
        return getInt("tablePrintCountIndex", 0);
    }

    public static String getTerminalCode() {
        return getStr("terminalCode", "");
    }

    public static String getTerminalNumber() {
        // Returns "1" when unset.
        return getStr("terminalNumber", "1");
    }

    public static int getTicketCopiesIndex() {
        // Defaults to 1.
        return getInt("ticketCopiesIndex", 1);
    }

    public static int getTicketSaveTime() {
        return getInt("ticketSaveTime", 0);
    }

    public static SdkUser getUser() {
        // The same user JSON that loadUser and loadUserInfo read. It is written by saveUser or
        // saveUserInfo.
        return getJson("user", SdkUser.class);
    }

    public static String getWxQueueUrlParam() {
        return getStr("wxQueueUrlParam", "");
    }

    public static boolean isAutoCalcEnabled() {
        // On until turned off, because an unset key reads true. A stored "0", or any text other
        // than "1" or "true", turns it off.
        return getBool("autoCalcEnabled", true);
    }

    public static boolean isAutoCompleteOn() {
        return getBool("autoCompleteOn", false);
    }

    public static boolean isAutoDiscountEnabled() {
        // Defaults to true.
        return getBool("autoDiscountEnabled", true);
    }

    public static boolean isAutoHangAddEnabled() {
        return getBool("autoHangAddEnabled", false);
    }

    public static boolean isAutoHangEnabled() {
        return getBool("autoHangEnabled", false);
    }

    public static boolean isAutoKitchenPrintOn() {
        return getBool("autoKitchenPrintOn", false);
    }

    public static boolean isAutoLock() {
        return getBool("autoLock", false);
    }

    public static boolean isAutoPrintEnabled() {
        // Defaults to true when never written.
        return getBool("autoPrintEnabled", true);
    }

    public static boolean isAutoPrintOnPay() {
        return getBool("autoPrintOnPay", false);
    }

    public static boolean isAutoReceiveOn() {
        return getBool("autoReceiveOn", false);
    }

    public static boolean isAutoShipOn() {
        return getBool("autoShipOn", false);
    }

    public static boolean isBackupPrint() {
        return getBool("backupPrint", false);
    }

    public static boolean isBarcodeScanEnabled() {
        // Defaults to true. setBarcodeScanEnabled writes it.
        return getBool("barcodeScanEnabled", true);
    }

    public static boolean isBatchPrintEnabled() {
        return getBool("batchPrintEnabled", false);
    }

    /** The receipt printer's Bluetooth switch, as the printer settings store it (POS_PRINTER). */
    public static boolean isBluetoothPrinterEnabled() {
        return getBool("posBtEnable", false);
    }

    /** The card read type screen keeps its first choice (only the card's number, no sector data) as passwordEnabled. */
    public static boolean isCardDirectRead() {
        return getBool("passwordEnabled", false);
    }

    public static boolean isCardReadTypeNone() {
        // The same passwordEnabled key as isCardDirectRead, written by setPasswordEnabled.
        return getBool("passwordEnabled", false);
    }

    public static boolean isCartConfirmEnabled() {
        // Off by default.
        return getBool("cartConfirmEnabled", false);
    }

    public static boolean isCashDrawerEnabled() {
        return getBool("cashDrawerEnabled", false);
    }

    public static boolean isCashierNameDisplayed() {
        return getBool("cashierNameDisplayed", false);
    }

    public static boolean isCustomerDisplayEnabled() {
        return getBool("customerDisplayEnabled", false);
    }

    public static boolean isCustomerDisplayShown() {
        return getBool("customerDisplayShown", false);
    }

    public static boolean isDbEnabled() {
        return getBool("dbEnabled", false);
    }

    public static boolean isDeliveryEnabled() {
        return getBool("deliveryEnabled", false);
    }

    public static boolean isDualPrintEnabled() {
        return getBool("dualPrintEnabled", false);
    }

    public static boolean isEasyMode() {
        return getBool("easyMode", false);
    }

    public static boolean isEinvoiceEnabled() {
        return getBool("einvoiceEnabled", false);
    }

    public static boolean isElemeAutoConfirm() {
        return getBool("elemeAutoConfirm", false);
    }

    public static boolean isEventLogEnabled() {
        return getBool("eventLogEnabled", false);
    }

    public static boolean isExpressOrderEnabled() {
        return getBool("expressOrderEnabled", false);
    }

    public static boolean isExtraPayEnabled() {
        return getBool("extraPayEnabled", false);
    }

    public static boolean isFingerPrintEnabled() {
        return getBool("fingerPrintEnabled", false);
    }

    public static boolean isFirstLaunch() {
        // True until setFirstLaunch(false) stores "0". clearSettings makes it true again.
        return getBool("firstLaunch", true);
    }

    public static boolean isForceBackupType() {
        return getBool("forceBackupType", false);
    }

    public static boolean isHandwrittenSignEnabled() {
        return getBool("handwrittenSignEnabled", false);
    }

    public static boolean isHangRefreshEnabled() {
        return getBool("hangRefreshEnabled", false);
    }

    public static boolean isHangTableMode() {
        return getBool("hangTableMode", false);
    }

    public static boolean isIclientSimulator() {
        return getBool("iclientSimulator", false);
    }

    public static boolean isInvoiceAllowed() {
        return getBool("invoiceAllowed", false);
    }

    public static boolean isInvoiceEnabled() {
        return getBool("invoiceEnabled", false);
    }

    public static boolean isKitchenShowAmount() {
        return getBool("kitchenShowAmount", false);
    }

    public static void setKitchenShowAmount(boolean value) {
        // Stored as "1" or "0" and read back by isKitchenShowAmount.
        putBool("kitchenShowAmount", value);
    }

    public static boolean isKitchenPrintFeed() {
        return getBool("kitchenPrintFeed", false);
    }

    public static void setKitchenPrintFeed(boolean value) {
        // Read back by isKitchenPrintFeed.
        putBool("kitchenPrintFeed", value);
    }

    public static boolean isShowDeliveryType() {
        return getBool("showDeliveryType", false);
    }

    public static void setShowDeliveryType(boolean value) {
        // Read back by isShowDeliveryType.
        putBool("showDeliveryType", value);
    }

    public static boolean isKitchenShowCustomer() {
        return getBool("kitchenShowCustomer", false);
    }

    public static void setKitchenShowCustomer(boolean value) {
        // Read back by isKitchenShowCustomer.
        putBool("kitchenShowCustomer", value);
    }

    public static boolean isKitchenPrintAll() {
        return getBool("kitchenPrintAll", false);
    }

    public static boolean isKitchenSplitEnabled() {
        return getBool("kitchenSplitEnabled", false);
    }

    public static boolean isKitchenW58() {
        return getBool("kitchenW58", false);
    }

    public static boolean isKoubeiAutoConfirm() {
        return getBool("koubeiAutoConfirm", false);
    }

    public static boolean isLedDisplay() {
        return getBool("ledDisplay", false);
    }

    public static boolean isLedDisplayEnabled() {
        // On by default. setLedDisplayEnabled writes this key, and clearDisplaySettings removes
        // it.
        return getBool("ledDisplayEnabled", true);
    }

    public static boolean isMeituanAutoConfirm() {
        return getBool("meituanAutoConfirm", false);
    }

    public static boolean isMemberDiscountEnabled() {
        return getBool("memberDiscountEnabled", false);
    }

    public static boolean isMemberPointsEnabled() {
        // Defaults to true. setMemberPointsEnabled writes it.
        return getBool("memberPointsEnabled", true);
    }

    public static boolean isMemberPriceEnabled() {
        return getBool("memberPriceEnabled", false);
    }

    public static boolean isModifyHangRefreshEnabled() {
        return getBool("modifyHangRefreshEnabled", false);
    }

    public static boolean isMultiLanguageEnabled() {
        return getBool("multiLanguageEnabled", false);
    }

    public static boolean isNetPrintEnabled() {
        return getBool("netPrintEnabled", false);
    }

    public static boolean isNetsPayEnabled() {
        return getBool("netsPayEnabled", false);
    }

    public static boolean isOfflineModeEnabled() {
        return getBool("offlineModeEnabled", false);
    }

    public static boolean isOrderVerificationEnabled() {
        return getBool("orderVerificationEnabled", false);
    }

    public static boolean isOtherAutoConfirm() {
        return getBool("otherAutoConfirm", false);
    }

    public static boolean isOtherPayEnabled() {
        return getBool("otherPayEnabled", false);
    }

    public static boolean isPackPrintEnabled() {
        return getBool("packPrintEnabled", false);
    }

    public static boolean isPayModeEnabled() {
        return getBool("payModeEnabled", false);
    }

    public static boolean isPayTypeChooseEnabled() {
        return getBool("payTypeChooseEnabled", false);
    }

    public static boolean isPendingOrderEnabled() {
        return getBool("pendingOrderEnabled", false);
    }

    public static boolean isPhoneLoginOnly() {
        return getBool("phoneLoginOnly", false);
    }

    public static boolean isPlatformDeliveryOn() {
        return getBool("platformDeliveryOn", false);
    }

    public static boolean isPreviewFirst() {
        return getBool("previewFirst", false);
    }

    public static boolean isPrintAmountInArrear() {
        return getBool("printAmountInArrear", false);
    }

    public static boolean isPrintBarcode() {
        return getBool("printBarcode", false);
    }

    public static boolean isPrintBarcodeEnabled() {
        return getBool("printBarcodeEnabled", false);
    }

    public static boolean isPrintCashier() {
        return getBool("printCashier", false);
    }

    public static boolean isPrintCustomerAddress() {
        return getBool("printCustomerAddress", false);
    }

    public static boolean isPrintCustomerMoney() {
        return getBool("printCustomerMoney", false);
    }

    public static boolean isPrintCustomerName() {
        return getBool("printCustomerName", false);
    }

    public static boolean isPrintCustomerPhone() {
        return getBool("printCustomerPhone", false);
    }

    public static boolean isPrintCustomerPoint() {
        return getBool("printCustomerPoint", false);
    }

    public static boolean isPrintReturnExchangeInstructions() {
        return getBool("printReturnExchangeInstructions", false);
    }

    public static boolean isPrintStoreContact() {
        return getBool("printStoreContact", false);
    }

    public static boolean isPrintUnit() {
        return getBool("printUnit", false);
    }

    /** AppSettings.initSettings reads the scale settings (ScaleSettingActivity, saved through PosSettings) through these four. */
    public static boolean isPrinterAutoConnect() {
        return getBool("scaleContinueMode", false);
    }

    public static boolean isPwdResetEnabled() {
        return getBool("scaleUnitExchange", false);
    }

    public static boolean isQuickCashEnabled() {
        // Defaults to true. saveQuickCashEnabled and setQuickCashEnabled both write this key.
        return getBool("quickCashEnabled", true);
    }

    public static boolean isQuickSearchEnabled() {
        return getBool("quickSearchEnabled", false);
    }

    public static boolean isReceiptQrEnabled() {
        // Defaults to true. setReceiptQrEnabled writes it.
        return getBool("receiptQrEnabled", true);
    }

    public static boolean isRetailDiscountEnabled() {
        return getBool("retailDiscountEnabled", false);
    }

    public static boolean isRetailModeEnabled() {
        // Defaults to true. setRetailModeEnabled writes it.
        return getBool("retailModeEnabled", true);
    }

    public static boolean isReturnGoodsEnabled() {
        return getBool("returnGoodsEnabled", false);
    }

    public static boolean isRoundingEnabled() {
        // Defaults to true. setRoundingEnabled writes it.
        return getBool("roundingEnabled", true);
    }

    public static boolean isScaleEnabled() {
        // Defaults to true. clearScaleSettings removes the key, which brings the default back.
        return getBool("scaleEnabled", true);
    }

    public static boolean isScaleSerialPort() {
        return getBool("scaleSerialPort", false);
    }

    public static boolean isSelfDeliveryOn() {
        return getBool("selfDeliveryOn", false);
    }

    public static boolean isSelfServiceEnabled() {
        return getBool("selfServiceEnabled", false);
    }

    /**
     * True while the self-order window (SelfOrderGetActivity) is open in this process. Not a
     * stored setting: it is read from the stack of open screens.
     */
    public static boolean isSelfOrderShowing() {
        // Walks the open screens kept by BaseActivity. A screen that is already finishing no
        // longer counts.
        for (android.app.Activity activity : cn.valririo.www.android_phone_pos.base.BaseActivity.activityStack) {
            if (activity instanceof cn.valririo.www.android_phone_pos.activity.weborder.SelfOrderGetActivity
                    && !activity.isFinishing()) {
                return true;
            }
        }
        // False when no such screen is open.
        return false;
    }

    public static boolean isSellerLockEnabled() {
        return getBool("sellerLockEnabled", false);
    }

    public static boolean isSellerSelectEnabled() {
        // Defaults to true. setSellerSelectEnabled writes it.
        return getBool("sellerSelectEnabled", true);
    }

    public static boolean isShiftEndEnabled() {
        return getBool("shiftEndEnabled", false);
    }

    public static boolean isShiftLockEnabled() {
        return getBool("shiftLockEnabled", false);
    }

    public static boolean isShopCodeRequired() {
        return getBool("shopCodeRequired", false);
    }

    public static boolean isShowDateTime() {
        return getBool("showDateTime", false);
    }

    public static boolean isShowDiners() {
        return getBool("showDiners", false);
    }

    public static boolean isShowManualTip() {
        return getBool("showManualTip", false);
    }

    public static boolean isShowQrCode() {
        return getBool("showQrCode", false);
    }

    public static boolean isShowWaiting() {
        return getBool("showWaiting", false);
    }

    public static boolean isSmallLayout() {
        return getBool("smallLayout", false);
    }

    public static boolean isSplitPrintEnabled() {
        return getBool("splitPrintEnabled", false);
    }

    public static boolean isSupplierBarcodeEnabled() {
        return getBool("supplierBarcodeEnabled", false);
    }

    public static boolean isSyncAllowed() {
        return getBool("syncAllowed", false);
    }

    public static boolean isSyncUserEnabled() {
        return getBool("syncUserEnabled", false);
    }

    public static boolean isTableModeEnabled() {
        // Defaults to true. saveTableModeEnabled and setTableModeEnabled both write it.
        return getBool("tableModeEnabled", true);
    }

    public static boolean isTableW58() {
        return getBool("tableW58", false);
    }

    public static boolean isTakeoutEnabled() {
        return getBool("takeoutEnabled", false);
    }

    public static boolean isTestMode() {
        return getBool("testMode", false);
    }

    public static boolean isTicketPreviewEnabled() {
        return getBool("ticketPreviewEnabled", false);
    }

    public static boolean isTicketReprintEnabled() {
        return getBool("ticketReprintEnabled", false);
    }

    public static boolean isTwoColumnProduct() {
        return getBool("twoColumnProduct", false);
    }

    public static boolean isUidMode() {
        return getBool("uidMode", false);
    }

    public static boolean isUseDispatch() {
        return getBool("useDispatch", false);
    }

    public static boolean isUseSimpleTicket() {
        // Defaults to true. setUseSimpleTicket writes it.
        return getBool("useSimpleTicket", true);
    }

    public static boolean isVerboseLogEnabled() {
        return getBool("verboseLogEnabled", false);
    }

    /** Whether web orders go to the worker's queue: the automatic switch that starts the worker. */
    public static boolean isWebExecutorEnabled() {
        return isWebOrderExecutorEnabled();
    }

    public static boolean isWebOrderExecutorEnabled() {
        return getBool("webOrderExecutorEnabled", false);
    }

    public static boolean isWebOrderQueueEnabled() {
        // The same switch as isWebExecutorEnabled.
        return isWebOrderExecutorEnabled();
    }

    public static boolean isWeighItemsEnabled() {
        return getBool("weighItemsEnabled", false);
    }

    public static boolean isWxPayEnabled() {
        return getBool("wxPayEnabled", false);
    }

    public static boolean isX3Enabled() {
        return getBool("x3Enabled", false);
    }

    public static ValririoAccount loadAccount() {
        // The same key and value as getAccount.
        return getJson("account", ValririoAccount.class);
    }

    public static SdkUser loadUser() {
        // The same key and value as getUser.
        return getJson("user", SdkUser.class);
    }

    public static SdkUser loadUserInfo() {
        // The same key and value as getUser.
        return getJson("user", SdkUser.class);
    }

    /** Highest pos type this build accepts. */
    public static int maxPosType() {
        // Returns 4 when unset or unreadable.
        return getInt("maxPosType", 4);
    }

    public static boolean shouldShowCustomerSettingDialog() {
        // Reads customerSettingHint, written by setCustomerSettingHint. It stays true until that
        // is turned off.
        return getBool("customerSettingHint", true);
    }

    public static void saveAccount(ValririoAccount value) {
        // A null account removes the stored one.
        putJson("account", value);
    }

    public static void saveCashDrawerEnabled(boolean value) {
        // Read back by isCashDrawerEnabled.
        putBool("cashDrawerEnabled", value);
    }

    public static void saveCashierName(String value) {
        put("cashierName", value);
    }

    public static void saveChildStoreFlag(boolean value) {
        putBool("childStoreFlag", value);
    }

    public static void saveCustomerDisplayEnabled(boolean value) {
        // Read back by isCustomerDisplayEnabled. clearDisplaySettings removes it.
        putBool("customerDisplayEnabled", value);
    }

    public static void saveDomainConfigs(List<AreaDomainConfig> value) {
        // Writes the list that getAreaDomainConfigs reads; null removes it.
        putJson("domainConfigs", value);
    }

    public static void saveDomains(List<AreaDomainConfig> value) {
        // Does the same as saveDomainConfigs under the same key.
        putJson("domainConfigs", value);
    }

    public static void saveFlowOutAddMode(int value) {
        // Stored as decimal text.
        put("flowOutAddMode", String.valueOf(value));
    }

    public static void saveHost(String value) {
        // Read back by getHost.
        put("host", value);
    }

    public static void saveInvokeToken(String value) {
        put("invokeToken", value);
    }

    public static void saveLabelBtAddress(String value) {
        put("labelBtAddress", value);
    }

    public static void saveLabelBtEnable(boolean value) {
        putBool("labelBtEnable", value);
    }

    public static void saveLabelContents(String value) {
        // Writes plain text under labelContents. The boolean[] overload writes JSON under
        // printerCapabilities instead.
        put("labelContents", value);
    }

    /** The label content flags; AppSettings reads them back through getPrinterCapabilities. */
    public static void saveLabelContents(boolean[] contents) {
        putJson("printerCapabilities", contents);
    }

    /** The label tail; AppSettings reads it back through getCurrencySymbol. */
    public static void saveLabelTail(String value) {
        put("currencySymbol", value);
    }

    /** The trial account picked on the sign-in screen (DemoAccountSelectorActivity), read back by getDemoAccount. */
    public static void saveDemoAccount(String value) {
        put("demoAccount", value);
    }

    public static void saveMemberPriceEnabled(boolean value) {
        // The same key as setMemberPriceEnabled.
        putBool("memberPriceEnabled", value);
    }

    public static void saveNetPrintEnabled(boolean value) {
        putBool("netPrintEnabled", value);
    }

    public static void saveOldTimeStamp(String value) {
        // Read back by getOldTimeStamp; clearCache removes it.
        put("oldTimeStamp", value);
    }

    public static void savePassword(String value) {
        // clearAccount and clearLoginInfo both remove this key.
        put("password", value);
    }

    public static void savePhoneLoginOnly(boolean value) {
        putBool("phoneLoginOnly", value);
    }

    public static void savePort(int value) {
        // Decimal text, read back by getPort.
        put("port", String.valueOf(value));
    }

    public static void savePosBtAddress(String value) {
        // Read back by getPosBtAddress. clearBluetoothDevices removes it.
        put("posBtAddress", value);
    }

    public static void savePosBtEnable(boolean value) {
        // Read by both getPosBtEnable and isBluetoothPrinterEnabled.
        putBool("posBtEnable", value);
    }

    public static void savePrintEnabled(boolean value) {
        putBool("printEnabled", value);
    }

    public static void saveQuickCashEnabled(boolean value) {
        putBool("quickCashEnabled", value);
    }

    public static void saveRemarkQuickInputTags(List<String> value) {
        // Null removes the tags, and getRemarkQuickInputTags then gives an empty list.
        putJson("remarkQuickInputTags", value);
    }

    public static void saveScaleBtAddress(String value) {
        // Read back by getScaleBtAddress. clearBluetoothDevices and clearScaleSettings both remove
        // it.
        put("scaleBtAddress", value);
    }

    public static void saveShiftLockEnabled(boolean value) {
        putBool("shiftLockEnabled", value);
    }

    public static void saveTableModeEnabled(boolean value) {
        putBool("tableModeEnabled", value);
    }

    public static void saveTicketPreviewEnabled(boolean value) {
        putBool("ticketPreviewEnabled", value);
    }

    public static void saveUser(SdkUser value) {
        // The same user key as saveUserInfo; null removes it.
        putJson("user", value);
    }

    public static void saveUserInfo(SdkUser value) {
        // Interchangeable with saveUser.
        putJson("user", value);
    }

    public static void setAccountInfo(String value) {
        put("accountInfo", value);
    }

    public static void setAddProductPrintLabel(boolean value) {
        putBool("addProductPrintLabel", value);
    }

    public static void setAutoAcceptDelay(int value) {
        put("autoAcceptDelay", String.valueOf(value));
    }

    public static void setAutoAcceptOrder(boolean value) {
        putBool("autoAcceptOrder", value);
    }

    public static void setAutoCalcEnabled(boolean value) {
        // Read by isAutoCalcEnabled, which defaults to true once the key is removed.
        putBool("autoCalcEnabled", value);
    }

    public static void setAutoHangAddEnabled(boolean value) {
        putBool("autoHangAddEnabled", value);
    }

    public static void setAutoHangEnabled(boolean value) {
        putBool("autoHangEnabled", value);
    }

    public static void setAutoLogout(boolean value) {
        putBool("autoLogout", value);
    }

    public static void setAutoPrintOnPay(boolean value) {
        putBool("autoPrintOnPay", value);
    }

    public static void setAutoPrintOrder(boolean value) {
        putBool("autoPrintOrder", value);
    }

    public static void setAutoPrintOrderCount(int value) {
        put("autoPrintOrderCount", String.valueOf(value));
    }

    public static void setAutoReconnect(boolean value) {
        putBool("autoReconnect", value);
    }

    public static void setAutoSyncEnabled(boolean value) {
        putBool("autoSyncEnabled", value);
    }

    public static void setAutoSyncInterval(int value) {
        put("autoSyncInterval", String.valueOf(value));
    }

    public static void setAutoUpdateEnabled(boolean value) {
        putBool("autoUpdateEnabled", value);
    }

    public static void setBarcodeScanEnabled(boolean value) {
        putBool("barcodeScanEnabled", value);
    }

    public static void setBatchPrintEnabled(boolean value) {
        putBool("batchPrintEnabled", value);
    }

    public static void setBluetoothAddress(String value) {
        put("bluetoothAddress", value);
    }

    public static void setBluetoothEnabled(boolean value) {
        putBool("bluetoothEnabled", value);
    }

    public static void setCardBlock(int value) {
        // Read by getCardBlock and getCardBlockIndex.
        put("cardBlock", String.valueOf(value));
    }

    public static void setCardDataType(int value) {
        // Read by getCardDataType and getCardDecodeMode.
        put("cardDataType", String.valueOf(value));
    }

    public static void setCardNumberEnd(String value) {
        // Read back by getCardNumberEnd.
        put("cardNumberEnd", value);
    }

    public static void setCardNumberStart(String value) {
        // Read back by getCardNumberStart.
        put("cardNumberStart", value);
    }

    public static void setCardPassword(String value) {
        put("cardPassword", value);
    }

    public static void setCardSector(int value) {
        // Read by getCardSector and getCardSectorIndex.
        put("cardSector", String.valueOf(value));
    }

    public static void setCashierId(int value) {
        put("cashierId", String.valueOf(value));
    }

    public static void setCashierNameDisplayed(boolean value) {
        putBool("cashierNameDisplayed", value);
    }

    public static void setCharsPerLine(int value) {
        put("charsPerLine", String.valueOf(value));
    }

    public static void setCheckUpdateEnabled(boolean value) {
        putBool("checkUpdateEnabled", value);
    }

    public static void setClientCode(String value) {
        // getClientCode reads it; removal brings back its default code.
        put("clientCode", value);
    }

    public static void setClientIp(String value) {
        put("clientIp", value);
    }

    public static void setClientPort(String value) {
        put("clientPort", value);
    }

    public static void setCloudPrinterIp(String value) {
        put("cloudPrinterIp", value);
    }

    public static void setCloudPrinterPort(String value) {
        put("cloudPrinterPort", value);
    }

    public static void setCompanyAddress(String value) {
        put("companyAddress", value);
    }

    public static void setCompanyCode(String value) {
        put("companyCode", value);
    }

    public static void setCompanyName(String value) {
        put("companyName", value);
    }

    public static void setCompanyPhone(String value) {
        put("companyPhone", value);
    }

    public static void setCouponCode(String value) {
        put("couponCode", value);
    }

    public static void setCouponEnabled(boolean value) {
        putBool("couponEnabled", value);
    }

    public static void setCustomerSettingHint(boolean value) {
        // Read by shouldShowCustomerSettingDialog.
        putBool("customerSettingHint", value);
    }

    public static void setDefaultCode(String value) {
        // getDefaultCode reads it; removal brings back its default code.
        put("defaultCode", value);
    }

    public static void setDeliveryEnabled(boolean value) {
        putBool("deliveryEnabled", value);
    }

    public static void setDeviceIndex(int value) {
        put("deviceIndex", String.valueOf(value));
    }

    public static void setDeviceInfo(String value) {
        put("deviceInfo", value);
    }

    public static void setDualPrintEnabled(boolean value) {
        putBool("dualPrintEnabled", value);
    }

    public static void setEpcPosition(int value) {
        // Read back by getEpcPosition.
        put("epcPosition", String.valueOf(value));
    }

    public static void setExpressOrderEnabled(boolean value) {
        putBool("expressOrderEnabled", value);
    }

    public static void setFaceApiKey(String value) {
        put("faceApiKey", value);
    }

    public static void setFaceAppId(String value) {
        put("faceAppId", value);
    }

    public static void setFaceCameraIndex(int value) {
        put("faceCameraIndex", String.valueOf(value));
    }

    public static void setFaceCheckIn(boolean value) {
        putBool("faceCheckIn", value);
    }

    public static void setFaceCheckOut(boolean value) {
        putBool("faceCheckOut", value);
    }

    public static void setFaceConfig(String value) {
        put("faceConfig", value);
    }

    public static void setFaceDetectEnabled(boolean value) {
        putBool("faceDetectEnabled", value);
    }

    public static void setFaceDetectMode(int value) {
        put("faceDetectMode", String.valueOf(value));
    }

    public static void setFaceGroupId(String value) {
        put("faceGroupId", value);
    }

    public static void setFacePayment(boolean value) {
        putBool("facePayment", value);
    }

    public static void setFaceRegisterEnabled(boolean value) {
        putBool("faceRegisterEnabled", value);
    }

    public static void setFaceSecretKey(String value) {
        put("faceSecretKey", value);
    }

    public static void setFirstLaunch(boolean value) {
        // Storing false makes isFirstLaunch return false on later launches.
        putBool("firstLaunch", value);
    }

    public static void setFontSize(int value) {
        // Read back by getFontSize.
        put("fontSize", String.valueOf(value));
    }

    public static void setForceRetail(boolean value) {
        putBool("forceRetail", value);
    }

    public static void setGuestDisplayCode(String value) {
        put("guestDisplayCode", value);
    }

    public static void setGuestDisplayEnabled(boolean value) {
        putBool("guestDisplayEnabled", value);
    }

    public static void setGuestDisplayMode(int value) {
        put("guestDisplayMode", String.valueOf(value));
    }

    public static void setGuestDisplayType(int value) {
        put("guestDisplayType", String.valueOf(value));
    }

    public static void setImageRecognitionRemainingTimes(String value) {
        put("imageRecognitionRemainingTimes", value);
    }

    public static void setInvoiceAllowed(boolean value) {
        putBool("invoiceAllowed", value);
    }

    public static void setKitchenCopies(int value) {
        put("kitchenCopies", String.valueOf(value));
    }

    public static void setKitchenPrinterIndex(long value) {
        // Takes a long and stores it as decimal text.
        put("kitchenPrinterIndex", String.valueOf(value));
    }

    public static void setKitchenPrinterIp(String value) {
        put("kitchenPrinterIp", value);
    }

    public static void setLabelGap(int value) {
        put("labelGap", String.valueOf(value));
    }

    public static void setLabelPrintEnabled(boolean value) {
        putBool("labelPrintEnabled", value);
    }

    public static void setLabelPrinterAddress(String value) {
        put("labelPrinterAddress", value);
    }

    public static void setLabelPrinterEnabled(boolean value) {
        putBool("labelPrinterEnabled", value);
    }

    public static void setLabelPrinterPort(String value) {
        put("labelPrinterPort", value);
    }

    public static void setLastCashier(String value) {
        put("lastCashier", value);
    }

    public static void setLastLoginAccount(String value) {
        // clearLoginInfo, clearLoginAccount and clearAccount all match this key's name and remove
        // it.
        put("lastLoginAccount", value);
    }

    public static void setLastOrderNo(String value) {
        put("lastOrderNo", value);
    }

    public static void setLastSyncTime(long value) {
        // Milliseconds stored as decimal text. The String overload writes text under the same key,
        // and clearCache removes it either way.
        put("lastSyncTime", String.valueOf(value));
    }

    /** Stores a date time text instead of milliseconds (the reset writes a far-future time). */
    public static void setLastSyncTime(String datetime) {
        // Shares lastSyncTime with the long overload, so whichever ran last decides the stored
        // text.
        put("lastSyncTime", datetime);
    }

    public static void setLedDisplayEnabled(boolean value) {
        putBool("ledDisplayEnabled", value);
    }

    public static void setLedDisplayPort(String value) {
        // Read back by getLedPortPath.
        put("ledDisplayPort", value);
    }

    public static void setLoginFlag(boolean value) {
        // clearLoginInfo removes it through the "loginFlag" fragment.
        putBool("loginFlag", value);
    }

    public static void setLoginState(boolean value) {
        // clearLoginInfo removes it through the "loginState" fragment.
        putBool("loginState", value);
    }

    public static void setMemberDiscountEnabled(boolean value) {
        putBool("memberDiscountEnabled", value);
    }

    public static void setMemberPointsEnabled(boolean value) {
        putBool("memberPointsEnabled", value);
    }

    public static void setMemberPriceEnabled(boolean value) {
        // The same key as saveMemberPriceEnabled, read by isMemberPriceEnabled.
        putBool("memberPriceEnabled", value);
    }

    public static void setPackageLabelModeIndex(int value) {
        // getPackageLabelModeIndex reads it back; without it that getter gives -1.
        put("packageLabelModeIndex", String.valueOf(value));
    }

    public static void setPasswordEnabled(boolean value) {
        // Read by isCardDirectRead and isCardReadTypeNone.
        putBool("passwordEnabled", value);
    }

    public static void setPendingOrderEnabled(boolean value) {
        putBool("pendingOrderEnabled", value);
    }

    public static void setPrintBarcodeEnabled(boolean value) {
        putBool("printBarcodeEnabled", value);
    }

    public static void setPrintChitOnPay(boolean value) {
        putBool("printChitOnPay", value);
    }

    public static void setPrintColumns(int value) {
        // Read by getPrintColumns, which gives 2 once the key is removed.
        put("printColumns", String.valueOf(value));
    }

    public static void setPrintCount(int value) {
        // Read back by getPrintCount.
        put("printCount", String.valueOf(value));
    }

    public static void setPrintDensity(int value) {
        // Read back by getPrintDensity.
        put("printDensity", String.valueOf(value));
    }

    public static void setPrintKitchenOnPay(boolean value) {
        putBool("printKitchenOnPay", value);
    }

    public static void setPrintLabelOnPay(boolean value) {
        putBool("printLabelOnPay", value);
    }

    public static void setPrintLineHeight(int value) {
        // Read back by getPrintLineHeight.
        put("printLineHeight", String.valueOf(value));
    }

    public static void setPrintLineWidth(int value) {
        // Read back by getPrintLineWidth.
        put("printLineWidth", String.valueOf(value));
    }

    public static void setPrintModeType(int value) {
        // Read back by getPrintModeType.
        put("printModeType", String.valueOf(value));
    }

    public static void setPrintSpeed(int value) {
        // Read back by getPrintSpeed.
        put("printSpeed", String.valueOf(value));
    }

    public static void setPrintTableOnPay(boolean value) {
        putBool("printTableOnPay", value);
    }

    public static void setPrintTicketOnPay(boolean value) {
        putBool("printTicketOnPay", value);
    }

    public static void setPrinterBrandName(String value) {
        // Read back by getPrinterBrandName. clearPrinters removes it.
        put("printerBrandName", value);
    }

    public static void setQueueEnabled(boolean value) {
        putBool("queueEnabled", value);
    }

    public static void setQuickCashEnabled(boolean value) {
        putBool("quickCashEnabled", value);
    }

    public static void setReceiptQrEnabled(boolean value) {
        putBool("receiptQrEnabled", value);
    }

    public static void setReceiptTitle(String value) {
        put("receiptTitle", value);
    }

    public static void setRetailModeEnabled(boolean value) {
        putBool("retailModeEnabled", value);
    }

    public static void setReturnGoodsEnabled(boolean value) {
        putBool("returnGoodsEnabled", value);
    }

    public static void setRoundingEnabled(boolean value) {
        putBool("roundingEnabled", value);
    }

    public static void setScaleModelIndex(int value) {
        // Read back by getScaleModelIndex.
        put("scaleModelIndex", String.valueOf(value));
    }

    public static void setScalePort(String value) {
        put("scalePort", value);
    }

    public static void setScanType(int value) {
        // Read by getScanType; removal brings back 1.
        put("scanType", String.valueOf(value));
    }

    public static void setSelectedStore(String value) {
        put("selectedStore", value);
    }

    public static void setSelfServiceCode(String value) {
        put("selfServiceCode", value);
    }

    public static void setSelfServiceEnabled(boolean value) {
        // Read back by isSelfServiceEnabled.
        putBool("selfServiceEnabled", value);
    }

    public static void setSellerLockEnabled(boolean value) {
        // Read back by isSellerLockEnabled.
        putBool("sellerLockEnabled", value);
    }

    public static void setSellerSelectEnabled(boolean value) {
        putBool("sellerSelectEnabled", value);
    }

    public static void setSerialPrinterPort(String value) {
        put("serialPrinterPort", value);
    }

    public static void setServerIp(String value) {
        put("serverIp", value);
    }

    public static void setServerPort(String value) {
        put("serverPort", value);
    }

    public static void setServerUrl(String value) {
        put("serverUrl", value);
    }

    public static void setShiftEndEnabled(boolean value) {
        // Read back by isShiftEndEnabled.
        putBool("shiftEndEnabled", value);
    }

    public static void setShiftLockEnabled(boolean value) {
        // The same key as saveShiftLockEnabled.
        putBool("shiftLockEnabled", value);
    }

    public static void setShowChitPrinter(boolean value) {
        putBool("showChitPrinter", value);
    }

    public static void setShowCustomerDisplay(boolean value) {
        putBool("showCustomerDisplay", value);
    }

    public static void setShowKitchenPrinter(boolean value) {
        putBool("showKitchenPrinter", value);
    }

    public static void setShowLabelPrinter(boolean value) {
        putBool("showLabelPrinter", value);
    }

    public static void setShowManualTip(boolean value) {
        // Read back by isShowManualTip.
        putBool("showManualTip", value);
    }

    public static void setShowPrice(boolean value) {
        putBool("showPrice", value);
    }

    public static void setShowStock(boolean value) {
        putBool("showStock", value);
    }

    public static void setShowTablePrinter(boolean value) {
        putBool("showTablePrinter", value);
    }

    public static void setShowTicketPrinter(boolean value) {
        putBool("showTicketPrinter", value);
    }

    public static void setShowWelcome(boolean value) {
        putBool("showWelcome", value);
    }

    public static void setSortType(int value) {
        put("sortType", String.valueOf(value));
    }

    public static void setStockWarning(boolean value) {
        putBool("stockWarning", value);
    }

    public static void setStockWarningLevel(int value) {
        put("stockWarningLevel", String.valueOf(value));
    }

    public static void setStoreId(int value) {
        put("storeId", String.valueOf(value));
    }

    public static void setSyncAccount(String value) {
        put("syncAccount", value);
    }

    public static void setSyncDate(String value) {
        put("syncDate", value);
    }

    public static void setSyncPassword(String value) {
        put("syncPassword", value);
    }

    public static void setSyncRetryEnabled(boolean value) {
        putBool("syncRetryEnabled", value);
    }

    public static void setSyncTimestamp(long value) {
        // Milliseconds as decimal text; clearCache removes it.
        put("syncTimestamp", String.valueOf(value));
    }

    public static void setSyncToken(String value) {
        // clearAccountSettings removes it through both "sync" and "token".
        put("syncToken", value);
    }

    public static void setSyncUserEnabled(boolean value) {
        // Read by isSyncUserEnabled. clearAccount removes it, because the key contains "user".
        putBool("syncUserEnabled", value);
    }

    public static void setSyncUserId(String value) {
        put("syncUserId", value);
    }

    public static void setTableAreaEnabled(boolean value) {
        putBool("tableAreaEnabled", value);
    }

    public static void setTableAreaId(String value) {
        put("tableAreaId", value);
    }

    public static void setTableIp(String value) {
        // Read back by getTableIp. clearPrinters removes it through "tableIp".
        put("tableIp", value);
    }

    public static void setTableUseType(int value) {
        // Read by getTablePaperMode.
        put("tableUseType", String.valueOf(value));
    }

    public static void setTableW58(boolean value) {
        // Read back by isTableW58.
        putBool("tableW58", value);
    }

    public static void setTicketCopies(int value) {
        put("ticketCopies", String.valueOf(value));
    }

    public static void setTicketFooter(String value) {
        put("ticketFooter", value);
    }

    public static void setTicketLogo(String value) {
        put("ticketLogo", value);
    }

    public static void setTicketReprintEnabled(boolean value) {
        // Read back by isTicketReprintEnabled.
        putBool("ticketReprintEnabled", value);
    }

    public static void setTipMode(int value) {
        put("tipMode", String.valueOf(value));
    }

    public static void setTrialExpireTime(String value) {
        put("trialExpireTime", value);
    }

    public static void setTrialMode(boolean value) {
        putBool("trialMode", value);
    }

    public static void setUseSimpleTicket(boolean value) {
        // Read by isUseSimpleTicket, which defaults to true.
        putBool("useSimpleTicket", value);
    }

    public static void setVoicePromptEnabled(boolean value) {
        putBool("voicePromptEnabled", value);
    }

    public static boolean isVoicePromptEnabled() {
        // Off until setVoicePromptEnabled stores "1".
        return getBool("voicePromptEnabled", false);
    }

    public static void setWeighItemsEnabled(boolean value) {
        // Read back by isWeighItemsEnabled.
        putBool("weighItemsEnabled", value);
    }

    public static void setWifiPrinterEnabled(boolean value) {
        putBool("wifiPrinterEnabled", value);
    }

    public static void setWxApiKey(String value) {
        put("wxApiKey", value);
    }

    public static void setWxAppId(String value) {
        put("wxAppId", value);
    }

    public static void setWxMchId(String value) {
        put("wxMchId", value);
    }

    public static boolean isAutoShipOrder() {
        // The same switch as isAutoDeliverOrder; both read autoShipOn.
        return isAutoShipOn();
    }

    /** Web orders are accepted without the cashier (the auto-receive switch). */
    public static boolean isAutoConfirmOrder() {
        return isAutoReceiveOn();
    }

    /** Accepted web orders go to delivering on their own (the auto-ship switch). */
    public static boolean isAutoDeliverOrder() {
        return isAutoShipOn();
    }

    public static boolean isAutoCompleteOrder() {
        // Reads autoCompleteOn, which is off by default.
        return isAutoCompleteOn();
    }

    /** Pre-orders (booked for later) skip the automatic handling. */
    public static boolean isSkipPreOrder() {
        return getBool("skipPreOrder", false);
    }

    /**
     * Interval of the main screen's check-sync timer: 0 off, 1/2/3 minutes, 4 five and 5 ten
     * minutes.
     */
    public static int getCheckSyncTimerType() {
        // Unset or unreadable text reads as 0.
        return getInt("checkSyncTimerType", 0);
    }

    /** Shows the banner for new takeout (web) orders on the main screen. */
    public static boolean isTakeoutNotifyEnabled() {
        // Defaults to true, so the banner shows until the flag is stored as "0".
        return getBool("takeoutNotifyEnabled", true);
    }

    /** Plays a sound when new orders arrive. */
    public static boolean isOrderSoundEnabled() {
        // Defaults to true; only a stored "0" or other non-true text silences it.
        return getBool("orderSoundEnabled", true);
    }
}
