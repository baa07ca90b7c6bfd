package cn.valririo.www.android_phone_pos.wholesale;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeRule;
import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeRuleItem;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.valririo.www.android_phone_pos.activity.hang.PopMarkNoCommitActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.main.WkMainActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.ProjectCreateActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.mo.CustomerCouponStatus;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.android_phone_pos.activity.chineseFood.PopNumInputActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowListActivity;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.garravan.valririo.sync.entity.SyncUserTicketTag;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.SdkProductColorSize;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkPromotionCombo;
import cn.valririo.www.vo.SdkPromotionCoupon;
import cn.valririo.www.vo.SdkRestaurantTable;

import cn.valririo.www.android_phone_pos.activity.loginout.CashierLoginActivity;
import cn.valririo.www.android_phone_pos.activity.product.CodeSearchActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowSyncOperateActivity;
import cn.valririo.www.android_phone_pos.activity.setting.OemPayMethodSetActivity;
import cn.valririo.www.vo.SdkSupplier;
import cn.valririo.www.vo.SdkSync;
import cn.valririo.www.android_phone_pos.activity.comm.CommWebActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.DemoAccountSelectorActivity;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SelectValue;
import cn.valririo.www.android_phone_pos.activity.comm.PopValueSelectActivity;
import cn.valririo.www.android_phone_pos.activity.product.TagGroupSelectActivity;
import cn.valririo.www.vo.SdkProductTagGroup;

/**
 * Screen hops of the wholesale edition (start, login, home). Where the shared
 * {@link app.common.util.ActivityNavigator} already opens the same screen, the call is handed on
 * to it, so that target and request code stay in one place.
 */
public final class ActivityNavigator {

    /** Request code of the trial-login screen; AccountLoginActivity reads "account"/"password". */
    public static final int REQUEST_TRIAL_LOGIN = 135;

    private ActivityNavigator() {
    }

    // ------------------------------------------------------------------ start and login

    /**
     * The main screen of this edition, through the cashier sign-in that sets the shop's user and
     * cashier it shows and then enters it (the {@code <app id>.entry} action).
     */
    public static void startMainActivity(Context context) {
        Intent intent = new Intent(context, CashierLoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The store-account login. */
    public static void startLoginActivity(Context context) {
        app.common.util.ActivityNavigator.openAccountLogin(context);
    }

    /** After a successful login: the main screen as above, clearing what lies below it. */
    public static void openHome(Context context) {
        Intent intent = new Intent(context, CashierLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /** The cashier (quick) login, for a store account that is already known. */
    public static void openQuickLogin(Context context) {
        app.common.util.ActivityNavigator.openAccountLoginQuick(context);
    }

    /** The in-app registration, when no register web page is configured. */
    public static void openRegister(Context context) {
        app.common.util.ActivityNavigator.openRegist1(context);
    }

    /**
     * The trial accounts to pick from; the picked account and password come back with
     * {@link #REQUEST_TRIAL_LOGIN}.
     */
    public static void openTrialLogin(Activity activity) {
        Intent intent = new Intent(activity, DemoAccountSelectorActivity.class);
        intent.putExtra("accounts", new java.util.ArrayList<cn.valririo.www.mo.DemoAccount>());
        app.common.util.ActivityNavigator.startIntentRequest135(activity, intent);
    }

    // ------------------------------------------------------------------ web pages

    /** Starts a prepared web page intent (CommWebActivity with "args_url"). */
    public static void openWebPage(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens an address in the app's web page. */
    public static void openWebPage(Context context, String url) {
        Intent intent = new Intent(context, CommWebActivity.class);
        intent.putExtra(CommWebActivity.ARGS_URL, url);
        openWebPage(context, intent);
    }

    /** The splash-ad link: the splash web page, which goes on to the app when closed. */
    public static void openUrl(Context context, String url) {
        app.common.util.ActivityNavigator.openSplashWeb(context, url);
    }

    // ------------------------------------------------------------------ helpers

    private static void startForResult(Context context, Intent intent, int requestCode) {
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    // ------------------------------------------------------------------ settings menu

    /** System: the store account and data sync (result 1 when the account was logged out). */
    public static void openSystemSetting(Context context) {
        app.common.util.ActivityNavigator.openAccount(context);
    }

    /** Hardware: the devices (scanner, scale, card reader, customer display). */
    public static void openHardwareSetting(Context context) {
        app.common.util.ActivityNavigator.openDevices(context);
    }

    public static void openPrinterSetting(Context context) {
        app.common.util.ActivityNavigator.openReceiptPrinter(context);
    }

    /** Functions (result 1 asks to close the app). */
    public static void openFunSetting(Context context) {
        app.common.util.ActivityNavigator.openFun(context);
    }

    /** Display: the customer display contents. */
    public static void openDisplaySetting(Context context) {
        app.common.util.ActivityNavigator.openAd(context);
    }

    /** Data: the general data options. */
    public static void openDataSetting(Context context) {
        app.common.util.ActivityNavigator.openGeneral(context);
    }

    /** Sync: choose the data to download again. */
    public static void openSyncSetting(Context context) {
        app.common.util.ActivityNavigator.openManualSync(context);
    }

    public static void openPaymentSetting(Context context) {
        context.startActivity(new Intent(context, OemPayMethodSetActivity.class));
    }

    public static void openAboutSetting(Context context) {
        app.common.util.ActivityNavigator.openAbout(context);
    }

    /** Help: the list of functions with their explanations. */
    public static void openHelpSetting(Context context) {
        app.common.util.ActivityNavigator.openFunList(context);
    }

    // ------------------------------------------------------------------ function settings

    /** The function mode list (request 63). */
    public static void openFunMode(Context context) {
        app.common.util.ActivityNavigator.openFunList(context);
    }

    public static void openPromotion(Context context) {
        app.common.util.ActivityNavigator.openPromotionHideChoose(context);
    }

    /** Tyro terminal: 1 pair, 2 logging, 3 report. */
    public static void openTyro(Context context, int request) {
        app.common.util.ActivityNavigator.openTyroPairTerminal(context, request);
    }

    /** An IP address input (request 65; "uid", "ip" come back). */
    public static void showInputDialog(Context context, long uid, String ip, String name, int deviceType) {
        app.common.util.ActivityNavigator.openIpInput(context, uid, ip, name, deviceType);
    }

    public static void showPrinterDialog(Context context, long uid, String ip, String name, int deviceType) {
        app.common.util.ActivityNavigator.openIpInput(context, uid, ip, name, deviceType);
    }

    /** The mark number to start from (request 234). */
    public static void showStartNumDialog(Context context, String startNum) {
        app.common.util.ActivityNavigator.openMarkStartNum(context, startNum);
    }

    /** One value of a list (request 75; "title" and "defaultPosition" come back). */
    public static void showChoiceDialog(Context context, String title, String[] values, int position) {
        app.common.util.ActivityNavigator.openSingleItemSelector(context, title, values, position);
    }

    public static void showSingleChoiceDialog(Context context, String title, String[] values, int position) {
        app.common.util.ActivityNavigator.openSingleItemSelector(context, title, values, position);
    }

    public static void showTypeDialog(Context context, String title, String[] values, int position) {
        app.common.util.ActivityNavigator.openSingleItemSelector(context, title, values, position);
    }

    /** Label offsets (request 69). */
    public static void showOffsetDialog(Context context) {
        app.common.util.ActivityNavigator.openLabelPrinterSetting(context);
    }

    /** Label size (request 70). */
    public static void showSizeDialog(Context context) {
        app.common.util.ActivityNavigator.openLabelPrinterFormat(context);
    }

    /** Receipt label template (request 156). */
    public static void showTemplateDialog(Context context) {
        app.common.util.ActivityNavigator.openReceiptLabelTemplate(context);
    }

    // ------------------------------------------------------------------ product search and selection

    /** Product detail of a search row (request 9; "product", "position" come back). */
    public static void openProductDetail(Context context, Intent intent) {
        startForResult(context, intent, 9);
    }

    public static void startProductDetail(Context context, Intent intent) {
        startForResult(context, intent, 9);
    }

    /** Label print of one product (request 84; "product" comes back). */
    public static void openLabelPrint(Context context, Intent intent) {
        startForResult(context, intent, 84);
    }

    /** Label printing home of the settings (request 158). */
    public static void openLabelPrint(Context context) {
        app.common.util.ActivityNavigator.openLabelPrintMain(context);
    }

    /** Label template choice for the selected products (request 162). */
    public static void openSellingList(Context context, boolean showQuantity) {
        app.common.util.ActivityNavigator.openLabelPrintTemplateSelect(context, showQuantity);
    }

    /** Product choice for a barcode with several products (request 8). */
    public static void openPopProductSelect(Context context, Intent intent) {
        app.common.util.ActivityNavigator.launchProductSelectIfAllowed(context, intent);
    }

    public static void startPopProductSelect(Context context, Intent intent) {
        app.common.util.ActivityNavigator.launchProductSelectIfAllowed(context, intent);
    }

    public static void toPopProductSelect(Context context, Intent intent) {
        app.common.util.ActivityNavigator.launchProductSelectIfAllowed(context, intent);
    }

    /** New product with the barcode (request 20; needs the add-product permission). */
    public static void openAddProduct(Context context, String barcode) {
        app.common.util.ActivityNavigator.openProductAdd(context, barcode);
    }

    public static void toProductAdd(Context context, String barcode) {
        app.common.util.ActivityNavigator.openProductAdd(context, barcode);
    }

    /** Product search by keyword (request 19; "product" comes back). */
    public static void startKeyboardSearch(Context context, long underCategory, int target) {
        app.common.util.ActivityNavigator.openProductSearch(context, underCategory, target);
    }

    public static void toProductSearch(Context context, long underCategory, int target) {
        app.common.util.ActivityNavigator.openProductSearch(context, underCategory, target);
    }

    public static void openSearch(Context context, long underCategory, int target) {
        app.common.util.ActivityNavigator.openProductSearch(context, underCategory, target);
    }

    /** Camera scan (request 58; "qrCode" comes back). */
    public static void startScan(Context context, int type) {
        app.common.util.ActivityNavigator.openQrCode(context, type);
    }

    // ------------------------------------------------------------------ stock flow (in / out / sync)

    /** Barcode search that returns a product (request 18). */
    public static void openActivity(Context context, Intent intent) {
        startForResult(context, intent, 18);
    }

    public static void startActivity(Context context, Intent intent) {
        startForResult(context, intent, 18);
    }

    /** EAN scan of a transfer: the transfer scan search (request 206). */
    public static void openScanPage(Context context) {
        app.common.util.ActivityNavigator.openFlowTransferScanSearch(context);
    }

    /** Quantity of one flow line (request 22; "product" comes back). */
    public static void openPopActivity(Context context, Intent intent) {
        startForResult(context, intent, 22);
    }

    public static void toPopProductCheck(Context context, Intent intent) {
        startForResult(context, intent, 22);
    }

    /** Remark of a flow (request 107; "remark" comes back). */
    public static void openRemarkInput(Context context, Intent intent) {
        startForResult(context, intent, 107);
    }

    public static void startRemarkInput(Context context, Intent intent) {
        startForResult(context, intent, 107);
    }

    public static void start(Context context, Intent intent) {
        startForResult(context, intent, 107);
    }

    /** Confirmation of the flow-in list (request 112, which FlowListActivity answers). */
    public static void openDiscardList(Context context) {
        app.common.util.ActivityNavigator.openAdvanceCheck(context);
    }

    /** Discard (loss) of one product (request 108). */
    public static void startProductEdit(Context context, Product product) {
        app.common.util.ActivityNavigator.openProductDiscard(context, product);
    }

    /** Supplier type of a stock-in (request 163). */
    public static void toFlowSupplierType(Context context, int typeSupplier) {
        app.common.util.ActivityNavigator.openFlowSupplierSetting(context, typeSupplier);
    }

    /** Scan search of a stock-in (request 165). */
    public static void toScanner(Context context, int typeSupplier) {
        app.common.util.ActivityNavigator.openFlowScanSearch(context, typeSupplier);
    }

    /** Supplier of a stock-in (request 168). */
    public static void toFlowSupplierSelect(Context context, int typeSupplier) {
        app.common.util.ActivityNavigator.openFlowSupplierSelect(context, typeSupplier);
    }

    /** Confirmation of a stock-in (request 112). */
    public static void toFlowInConfirm(Context context) {
        app.common.util.ActivityNavigator.openAdvanceCheck(context);
    }

    /** Supplier of a checked product (request 169). */
    public static void startSupplierSelect(Context context, SdkSupplier supplier) {
        app.common.util.ActivityNavigator.openPopFlowSupplierSelect(context, supplier);
    }

    /** Serial numbers of a checked product (request 270). */
    public static void startForResult(Context context, Intent intent) {
        int requestCode = intent.getComponent() != null
            && intent.getComponent().getClassName().endsWith("ChooseProductCategoryActivity") ? 21 : 270;
        startForResult(context, intent, requestCode);
    }

    /** Photos of a flow (request 79; the picked photos come back). */
    public static void openPhotoPicker(Context context, Intent intent) {
        startForResult(context, intent, 79);
    }

    /** Counted quantity of a synced flow (request 217). */
    public static void openProductCheck(Context context, Intent intent) {
        startForResult(context, intent, 217);
    }

    /**
     * Asks to lower the counted quantity of a synced-flow row by one: a confirm dialog naming the
     * product (request 217); OK answers with the row's "position".
     */
    public static void openCheckedQtyEdit(Context context, cn.valririo.www.vo.SdkProduct product, int position) {
        app.common.util.ActivityNavigator.openCommConfirm(context,
                context.getString(cn.valririo.www.android_phone_pos.newWholesale.R.string.hint),
                product.getName() + "  -1", position);
    }

    /** Accept or refuse a synced flow (request 266). */
    public static void openFlowSyncSettings(Context context, SdkSync sdkSync) {
        Intent intent = new Intent(context, FlowSyncOperateActivity.class);
        intent.putExtra("sdkSync", sdkSync);
        startForResult(context, intent, 266);
    }

    /**
     * Flow-out check of an outgoing synced flow (request 267): the sync, one quantity per row and
     * the rows go in and come back as "sdkSync", "allQtys" and "sdkProductCks".
     */
    public static void openFlowOutCheck(BaseActivity activity, SdkSync sdkSync, List<BigDecimal> allQtys,
                                        List<cn.valririo.www.mo.SdkProductCK> sdkProductCks) {
        Intent intent = new Intent(activity,
                cn.valririo.www.android_phone_pos.activity.product.FlowOutCheckActivity.class);
        intent.putExtra("sdkSync", sdkSync);
        intent.putExtra("allQtys", new java.util.ArrayList<>(allQtys));
        intent.putExtra("sdkProductCks", new java.util.ArrayList<>(sdkProductCks));
        startForResult(activity, intent, 267);
    }

    public static void openFlowSyncDetail(Context context, SdkSync sdkSync) {
        app.common.util.ActivityNavigator.openFlowSyncDetail(context, sdkSync);
    }

    // ------------------------------------------------------------------ label printing

    /** Label printer settings (request 71). */
    public static void openPrinterSettings(Context context) {
        app.common.util.ActivityNavigator.openLabelPrinter(context);
    }

    public static void openStockFlowPrint(Context context) {
        app.common.util.ActivityNavigator.openLabelPrintStockFlowList(context);
    }

    /** Label printing by date: pick the date range, then the products of that time. */
    public static void openModifyDatePrint(Context context) {
        app.common.util.ActivityNavigator.openSelectDateTime(context);
    }

    /** Remark of a label (request 42). */
    public static void openRemarkEdit(Context context, String remark) {
        app.common.util.ActivityNavigator.openRemarkInputDefault(context, remark);
    }

    /** Printing of the selected labels (request 159). */
    public static void startLabelPrint(Context context) {
        app.common.util.ActivityNavigator.openLabelPrinting(context);
    }

    /** Template of the labels (request 158). */
    public static void startListSelect(Context context, ArrayList<String> templateNames, int selectedIndex) {
        app.common.util.ActivityNavigator.openPopupLabelTemplateSelect(context, 0, templateNames, selectedIndex);
    }

    // ------------------------------------------------------------------ shared screens (same as app.common.util.ActivityNavigator)

    /** The coupon screen's disabled-coupons button: its invalid and expired coupons. */
    public static void openMenu(Context context) {
        app.common.util.ActivityNavigator.openCustomerCouponInvalid(context);
    }

    public static void openCustomerSearch(Context context) {
        app.common.util.ActivityNavigator.openCustomerSearch(context);
    }

    public static void startCustomerSearch(Context context) {
        app.common.util.ActivityNavigator.openCustomerSearch(context);
    }

    /** Member detail of the sale's customer, with the caller's extras (request 28). */
    public static void startCustomerDetail(Context context, Intent intent) {
        app.common.util.ActivityNavigator.startIntentRequest28(context, intent);
    }

    /**
     * Multi-choice of values (request 269); the chosen ones come back as "valueSelected", with
     * "type" echoed. Type 1 is the delayed production ("等叫") of restaurant cart lines.
     */
    public static void startSelectValue(Context context, List<SelectValue> values, List<SelectValue> selectedValues, int type) {
        String title = type == 1 ? "等叫" : null;
        Intent intent = PopValueSelectActivity.createIntent(context, values, selectedValues, type, title, true,
                PopValueSelectActivity.DEFAULT_RESULT_KEY);
        startForResult(context, intent, 269);
    }

    /**
     * Values for the product extra form (brand: request 0): the chosen ones come back as
     * "selectedValues". single allows one value only.
     */
    public static void startValueSelect(Context context, List<SelectValue> values, List<SelectValue> selectedValues,
                                        int requestCode, String title, boolean single) {
        Intent intent = PopValueSelectActivity.createIntent(context, values, selectedValues, requestCode, title, !single,
                "selectedValues");
        startForResult(context, intent, requestCode);
    }

    /**
     * Options for the product extra form (tags of a group: 1, kitchen printers: 2, taste
     * packages: 3); the chosen ones come back as "selectedValues". single allows one option only.
     * hint and allowEmpty ride along as extras "hint" and "allowEmpty" for the picker.
     */
    public static void startOptionSelect(Context context, List<SelectValue> values, List<SelectValue> selectedValues,
                                         int requestCode, boolean single, String title, String hint, boolean allowEmpty) {
        Intent intent = PopValueSelectActivity.createIntent(context, values, selectedValues, requestCode, title, !single,
                "selectedValues");
        intent.putExtra("hint", hint);
        intent.putExtra("allowEmpty", allowEmpty);
        startForResult(context, intent, requestCode);
    }

    /** Which tag groups the product extra form shows (request 276; the groups come back as "values"). */
    public static void startTagGroupSelect(Context context, ArrayList<SdkProductTagGroup> tagGroups) {
        startForResult(context, TagGroupSelectActivity.createIntent(context, tagGroups, null), 276);
    }

    /** The cart page of a hang receipt being checked out ("hangCheckout" extra; request 15). */
    public static void startHangCheckout(Context context, Intent intent) {
        app.common.util.ActivityNavigator.startIntentRequest15(context, intent);
    }

    public static void openCouponDetail(Context context, CustomerPromotionCoupon coupon, CustomerCouponStatus status) {
        app.common.util.ActivityNavigator.openCouponDetail(context, coupon, status);
    }

    public static void openCheckout(BaseActivity activity) {
        app.common.util.ActivityNavigator.openCheckout(activity);
    }

    /** Checkout (new or old) with the caller's extras (request 16). */
    public static void startCheckout(BaseActivity activity, Intent intent) {
        app.common.util.ActivityNavigator.openCheckoutWithIntent(activity, intent);
    }

    /** Checkout of a hang receipt, carrying its mark number and remark. */
    public static void openCheckoutWithMarkNo(BaseActivity activity, String markNo, String remark) {
        Intent intent = new Intent();
        intent.putExtra("markNo", markNo);
        intent.putExtra("remark", remark);
        app.common.util.ActivityNavigator.openCheckoutWithIntent(activity, intent);
    }

    /** Checkout answered with result 1 (返回旧版): the checkout opens again with its returned intent. */
    public static void handleReturnIntent(BaseActivity activity, Intent data) {
        app.common.util.ActivityNavigator.openCheckoutWithIntent(activity, data);
    }

    /** Product detail of a cart line (request 9). */
    public static void open(Context context, Intent intent) {
        startForResult(context, intent, 9);
    }

    public static void startIntent(Context context, Intent intent) {
        startForResult(context, intent, 9);
    }

    /** Remark of the sale (request 42). */
    public static void openRemark(Context context, String remark) {
        app.common.util.ActivityNavigator.openCheckoutRemark(context, remark);
    }

    public static void startRemarkEdit(Context context, String remark) {
        app.common.util.ActivityNavigator.openRemarkInputDefault(context, remark);
    }

    /** Edit one quick remark (request 224); -1 adds a new one. */
    public static void openRemarkEdit(Context context, int position) {
        app.common.util.ActivityNavigator.openRemarkQuickInputEdit(context, position);
    }

    /** Tables of a hang order (request 48). */
    public static void openRestaurantTables(Context context, List<SdkRestaurantTable> tables, boolean wait) {
        app.common.util.ActivityNavigator.openTableCommit(context, tables, wait);
    }

    /** Hang the sale under a mark number (request 49). */
    public static void openHang(Context context, String remark) {
        Intent intent = new Intent(context, PopMarkNoCommitActivity.class);
        intent.putExtra("remark", remark);
        app.common.util.ActivityNavigator.launchPopMarkNoCommit(context, intent);
    }

    /** Guider of the sale (request 41). */
    public static void startGuiderChoose(Context context, Intent intent) {
        app.common.util.ActivityNavigator.launchGuiderChoose(context, intent);
    }

    /** Products of a combo (request 10). */
    public static void openComboDetail(Context context, String title, List<SdkPromotionCombo> combos,
                                       BigDecimal minPrice, BigDecimal maxPrice, int position) {
        app.common.util.ActivityNavigator.openComboSelect(context, title, combos, minPrice, maxPrice, position);
    }

    public static void startComboSelect(Context context, String title, List<SdkPromotionCombo> combos,
                                        BigDecimal minPrice, BigDecimal maxPrice, int position) {
        app.common.util.ActivityNavigator.openComboSelect(context, title, combos, minPrice, maxPrice, position);
    }

    public static void startPopSelectedProduct(Context context, String barcode) {
        app.common.util.ActivityNavigator.openPresetProductSelect(context, barcode);
    }

    public static void startNoCodeProduct(Context context) {
        app.common.util.ActivityNavigator.openNoCodeProduct(context);
    }

    public static void startProductSearch(Context context, long underCategory, int target) {
        app.common.util.ActivityNavigator.openProductSearch(context, underCategory, target);
    }

    public static void startShoppingCar(Context context) {
        app.common.util.ActivityNavigator.openChineseFoodShoppingCarList(context);
    }

    /** History order detail (request 56). */
    public static void openOrderDetail(Context context, long uid) {
        app.common.util.ActivityNavigator.openHistoryOrderDetail(context, uid);
    }

    // ------------------------------------------------------------------ payments and customers

    /** Payment method choice (request 39). */
    public static void startPayTypeSelect(Context context, BigDecimal amount, int type, boolean singleChoose,
                                          List<SdkGuider> guiders) {
        app.common.util.ActivityNavigator.openPayInfo(context, amount, type, singleChoose, guiders);
    }

    /** Scan the customer's payment code (request 221). */
    public static void startScanCode(Context context, SdkCustomerPayMethod payMethod, BigDecimal amount, boolean canChange) {
        app.common.util.ActivityNavigator.openCheckoutScanner(context, payMethod, amount, canChange);
    }

    /** Online payment by QR code (request 220). */
    public static void startOnlinePay(Context context, SdkCustomerPayMethod payMethod, BigDecimal amount, boolean canChange) {
        app.common.util.ActivityNavigator.openCheckoutQrCode(context, payMethod, amount, canChange);
    }

    /** Points exchanged for a product (request 237). */
    public static void startPointExchangeProduct(Context context, SdkCustomer customer, SyncCustomerPointExchangeRule rule,
                                                 SyncCustomerPointExchangeRuleItem item) {
        app.common.util.ActivityNavigator.openPointProductWithTag(context, customer, rule, item);
    }

    /** Points exchanged for a coupon (request 254). */
    public static void startPointExchangeCoupon(Context context, SdkCustomer customer, SyncCustomerPointExchangeRule rule,
                                                SdkPromotionCoupon coupon) {
        app.common.util.ActivityNavigator.openPointCoupon(context, customer, rule, coupon);
    }

    // ------------------------------------------------------------------ verification

    /** Which scan-buy verification (request 175). */
    public static void openScanBuy(Context context) {
        app.common.util.ActivityNavigator.openScanBuyType(context);
    }

    /** Scan-buy verification by camera or scanner (request 151). */
    public static void openScanMode(Context context, boolean useCamera) {
        app.common.util.ActivityNavigator.openScanBuy(context, useCamera);
    }

    // ------------------------------------------------------------------ production

    /** Quantity of a production line (request 212). */
    public static void toProduceProductEdit(Context context, int position) {
        app.common.util.ActivityNavigator.openProduceQty(context, position);
    }

    public static void toProducerSelect(Context context) {
        app.common.util.ActivityNavigator.openProducerSelect(context);
    }

    public static void toProduceProductAdd(Context context, List<Long> semiFinishedUids) {
        app.common.util.ActivityNavigator.openProduceAddProduct(context, semiFinishedUids);
    }

    /** Confirmation before commit, with the print option (request 195; "checked" comes back). */
    public static void toConfirm(Context context, String msg) {
        app.common.util.ActivityNavigator.openCheckCommit((Activity) context, msg);
    }

    // ------------------------------------------------------------------ stock taking

    /** The stock-taking home. */
    public static void startCheckMain(Context context) {
        ((Activity) context).startActivityForResult(new Intent(context, WkMainActivity.class), 194);
    }

    /** Back to the stock-taking home, closing the screens above it. */
    public static void backToCheckHome(Activity activity) {
        Intent intent = new Intent(activity, WkMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Ends the check flow after leaving a plan: back to the stock-taking home, closing the check
     * screens above it. The caller sets its result and finishes itself.
     */
    public static void finishCheck(Activity activity) {
        Intent intent = new Intent(activity, WkMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    public static void startSystemMenuItem(Context context) {
        app.common.util.ActivityNavigator.openSettings(context);
    }

    public static void startSetting(Context context) {
        app.common.util.ActivityNavigator.openWkSetting(context);
    }

    public static void startHelp(Context context) {
        app.common.util.ActivityNavigator.openWkHelp(context);
    }

    /** Cashier logout of the stock-taking edition: back to the cashier login. */
    public static void startLogout(Activity activity) {
        Intent intent = new Intent(activity, cn.valririo.www.android_phone_pos.activity.loginout.CashierLoginActivity.class);
        intent.putExtra("from", 1);
        activity.startActivity(intent);
        activity.finish();
    }

    /** New plan of a type (1 whole store, 2 group, -9999 categories, -9998 brands). */
    public static void startCreatePlan(Context context, int planType) {
        app.common.util.ActivityNavigator.openProjectCreate((Activity) context, planType);
    }

    public static void startJoinGroupPlan(Activity activity) {
        app.common.util.ActivityNavigator.openGroupJoinOrCreate(activity);
    }

    public static void startJoinPlan(Activity activity, SyncStockTakingPlan plan) {
        app.common.util.ActivityNavigator.openProjectJoin(activity, plan, false);
    }

    public static void startChecking(Activity activity, SyncStockTakingPlan plan) {
        app.common.util.ActivityNavigator.openProgressWithJoin(activity, plan, false);
    }

    public static void startCheckingAfterJoin(Activity activity, SyncStockTakingPlan plan, boolean fromJoinPlan) {
        app.common.util.ActivityNavigator.openProgressWithJoin(activity, plan, fromJoinPlan);
    }

    /** Group plan: choose the categories of this device (request 187). */
    public static void openSubCheck(Activity activity, String planName) {
        app.common.util.ActivityNavigator.openGroupCheckCtgSelect(activity, planName);
    }

    /**
     * Prepaid card payment (pay method 48) for the amount still to take, given as the shown text;
     * request 275. The result carries the used card costs ("intent_pre_data") and "useAmount".
     */
    public static void toPrepaidCardPay(Activity activity, SdkCustomerPayMethod payMethod, String paidAmount) {
        Intent intent = new Intent(activity,
                cn.valririo.www.android_phone_pos.activity.checkout.newDesign.PrePaidActivity.class);
        intent.putExtra("paid_amount", paidAmount);
        intent.putExtra("payMethod", payMethod);
        activity.startActivityForResult(intent, 275);
    }

    /** Category selection of a new category check (plan type -9999) named planName; request 260. */
    public static void openCategoryCheck(Activity activity, String planName) {
        Intent intent = new Intent(activity,
                cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.ctgCheck.CtgSelectActivity.class);
        intent.putExtra("PLAN_NAME", planName);
        activity.startActivityForResult(intent, 260);
    }

    /** Brand selection and confirmation of a new brand check (plan type -9998) named planName; request 262. */
    public static void openBrandCheck(Activity activity, String planName) {
        Intent intent = new Intent(activity,
                cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.brandCheck.BrandCheckCreateConfirmActivity.class);
        intent.putExtra("PLAN_NAME", planName);
        activity.startActivityForResult(intent, 262);
    }

    public static void showPlanInfo(Activity activity, SyncStockTakingPlan plan) {
        app.common.util.ActivityNavigator.openCheckInfo(activity, plan);
    }

    public static void startCheckExit(Activity activity) {
        app.common.util.ActivityNavigator.openCheckExit(activity);
    }

    public static void startCheckSearch(Activity activity, int intentFrom) {
        app.common.util.ActivityNavigator.openCheckProductSearch(activity, intentFrom);
    }

    public static void startProductSelect(Context context, Intent intent) {
        app.common.util.ActivityNavigator.launchProductSelectIfAllowed(context, intent);
    }

    /** A counted product that is a case (request 134). */
    public static void startCaseProductCheck(Context context, Product product) {
        app.common.util.ActivityNavigator.openIsCaseProduct(context, product);
    }

    /** A counted product outside the plan's scope (request 127). */
    public static void startProductNotInPlan(Context context, Product product, int planType) {
        app.common.util.ActivityNavigator.openProductNotInScope(context, product);
    }

    /** Summary lists of the commit page (request 131). */
    public static void startCheckProductList(Context context, int summaryType) {
        app.common.util.ActivityNavigator.openCtgCheckSummaryProduct(context, summaryType);
    }

    public static void showCheckCommitConfirm(android.app.Fragment fragment, String content) {
        app.common.util.ActivityNavigator.openCheckCommitFromFragment(fragment, content);
    }

    /**
     * The confirmation screen of a new category check for the chosen categories ("ctgs") and the
     * plan name ("PLAN_NAME"); its result returns with code 263.
     */
    public static void startCtgCheck(Activity activity, java.util.List<SdkCategoryOption> ctgs, String planName) {
        Intent intent = new Intent(activity,
                cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.ctgCheck.CtgCheckCreateConfirmActivity.class);
        intent.putExtra("ctgs", new java.util.ArrayList<>(ctgs));
        intent.putExtra("PLAN_NAME", planName);
        activity.startActivityForResult(intent, 263);
    }

    /**
     * The zero-stock commit confirmation (PopCheckCommit) showing content, with its step type
     * (handed back as the "type" result extra) and the OK button text btnRes. The result returns
     * to the fragment with code 195, like showCheckCommitConfirm.
     */
    public static void showZeroCommitConfirm(android.app.Fragment fragment, String content, int type, int btnRes) {
        Intent intent = new Intent(fragment.getActivity(),
                cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.PopCheckCommit.class);
        intent.putExtra("msg", content);
        intent.putExtra("type", type);
        intent.putExtra("btnRes", btnRes);
        fragment.startActivityForResult(intent, 195);
    }

    // ------------------------------------------------------------------ products: categories, colours and sizes

    /** Name of a new category under parentUid (request 118). */
    public static void goToAddCategory(Context context, Long parentUid) {
        app.common.util.ActivityNavigator.openCategoryNameInput(context, parentUid);
    }

    /** Category of the product (request 177). */
    public static void openCategory(Context context, SdkCategoryOption selected) {
        app.common.util.ActivityNavigator.openCategorySelect(context, selected);
    }

    /** Colours (1) or sizes (2) of the product, answered to the fragment (request 178). */
    public static void openSelector(Context context, android.app.Fragment fragment, int settingType,
                                    ArrayList<SdkProductColorSize> selected) {
        app.common.util.ActivityNavigator.openProductColorSizeSettingFromFragment(context, fragment, settingType, selected);
    }

    /** Stock and prices per colour/size (request 179). */
    public static void openColorSizeSetting(Context context, android.app.Fragment fragment, int settingType,
                                            ArrayList<SdkProductColorSize> colors, ArrayList<SdkProductColorSize> sizes) {
        app.common.util.ActivityNavigator.openProductStockAndPriceSettingFromFragment(context, fragment, settingType, colors, sizes);
    }

    /** Labels of the products just added (request 162). */
    public static void openProductList(Context context, boolean showQuantity) {
        app.common.util.ActivityNavigator.openLabelPrintTemplateSelect(context, showQuantity);
    }

    /** Refund quantity of a ticket line (request 22). */
    public static void startPopProductCheck(Context context, Intent intent) {
        startForResult(context, intent, 22);
    }

    /** Stock-out list of a kind (0 by hand, 1 transfer); a done stock-out answers 111. */
    public static void openFlowOutPage(Context context, int type) {
        Intent intent = new Intent(context, FlowListActivity.class);
        intent.putExtra("type", type);
        startForResult(context, intent, 111);
    }

    /** Scan of a distribution code (request 58). */
    public static void openFlowScan(Context context, int type) {
        app.common.util.ActivityNavigator.openQrCode(context, type);
    }

    /** Distribution page of a scanned code: the code is an address, shown in the app's web page under title. */
    public static void openFlowDistribution(Context context, String title, String qrCode) {
        Intent intent = new Intent(context, CommWebActivity.class);
        intent.putExtra(CommWebActivity.ARGS_TITLE, title);
        intent.putExtra(CommWebActivity.ARGS_URL, qrCode);
        openWebPage(context, intent);
    }

    // ------------------------------------------------------------------ checkout

    public static void showPayGuide(Context context) {
        app.common.util.ActivityNavigator.openCheckoutGuide(context);
    }

    /** Customer password before paying by balance (request 43). */
    public static void startCustomerPassword(Context context, SdkCustomer customer) {
        app.common.util.ActivityNavigator.openCustomerPasswordPop(context, customer);
    }

    /** Card swipe of the customer (request 141). */
    public static void startSwipeCard(Activity activity) {
        app.common.util.ActivityNavigator.openSwipingCard(activity);
    }

    /** Payment screen of a pay method (request 222). */
    public static void startPayActivity(Context context, SdkCustomerPayMethod payMethod, BigDecimal amount, boolean canChange) {
        app.common.util.ActivityNavigator.openCheckoutPayment(context, payMethod, amount, canChange);
    }

    /** Amount paid by one pay method (request 217). */
    public static void startPay(Context context, SdkCustomerPayMethod payMethod, BigDecimal amount, BigDecimal leftNeedAmount) {
        app.common.util.ActivityNavigator.openPayInput(context, payMethod, amount, leftNeedAmount);
    }

    public static void startPayMethodInput(Context context, SdkCustomerPayMethod payMethod, BigDecimal amount, BigDecimal leftNeedAmount) {
        app.common.util.ActivityNavigator.openPayInput(context, payMethod, amount, leftNeedAmount);
    }

    public static void startAmountInput(Context context, SdkCustomerPayMethod payMethod, BigDecimal amount, BigDecimal max) {
        app.common.util.ActivityNavigator.openPayInput(context, payMethod, amount, max);
    }

    /** Shopping cards to pay with (request 233). */
    public static void toShoppingCardSelect(Context context, List<ShoppingCardCost> costs, ShoppingCardCost selected) {
        app.common.util.ActivityNavigator.openShoppingCardChoose(context, costs, selected);
    }

    /** Coupons of the customer (request 201). */
    public static void startDiscountSelect(Context context, boolean multiSelect, List<CustomerCoupon> coupons) {
        app.common.util.ActivityNavigator.openCustomerCouponSelect(context, multiSelect, coupons);
    }

    public static void openCouponSelect(Context context, boolean multiSelect, List<CustomerCoupon> coupons) {
        app.common.util.ActivityNavigator.openCustomerCouponSelect(context, multiSelect, coupons);
    }

    /** Whole-sale discount (request 218). */
    public static void startEntireDiscount(Context context, BigDecimal discount) {
        app.common.util.ActivityNavigator.openCheckoutDiscount(context, discount);
    }

    public static void openDiscountInput(Context context, BigDecimal discount) {
        app.common.util.ActivityNavigator.openCheckoutDiscount(context, discount);
    }

    /** Labels of the ticket (request 225). */
    public static void openLabelSelect(Context context, ArrayList<SyncUserTicketTag> tags, int target) {
        app.common.util.ActivityNavigator.openCheckoutLabel(context, tags, target);
    }

    /** Points used as money (request 17). */
    public static void startPointExchange(Context context, float currentPoint, BigDecimal caseUsePointMax, BigDecimal maxPoint) {
        app.common.util.ActivityNavigator.openPointExMoneyNew(context, currentPoint, caseUsePointMax, maxPoint);
    }

    public static void startPointInput(Context context, float currentPoint, BigDecimal caseUsePointMax, BigDecimal maxPoint) {
        app.common.util.ActivityNavigator.openPointExMoneyNew(context, currentPoint, caseUsePointMax, maxPoint);
    }

    public static void openPointExchange(Context context, float currentPoint, BigDecimal caseUsePointMax, BigDecimal maxPoint) {
        app.common.util.ActivityNavigator.openPointExMoneyNew(context, currentPoint, caseUsePointMax, maxPoint);
    }

    // ------------------------------------------------------------------ more settings rows

    /** Sale (checkout) settings (request 219). */
    public static void openSaleSetting(Context context) {
        app.common.util.ActivityNavigator.openCheckoutSetting(context);
    }

    /** Product label settings (request 85). */
    public static void openProductSetting(Context context) {
        app.common.util.ActivityNavigator.openProductLabelSetting(context);
    }

    // ------------------------------------------------------------------ restaurant settings

    /** A whole number (type echoed back with "number"; request 264). */
    public static void startNumInput(Context context, int type, int number, String title) {
        Intent intent = new Intent(context, PopNumInputActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("number", number);
        intent.putExtra("title", title);
        startForResult(context, intent, 264);
    }

    /** Checking mode of a stock-taking plan (see app.common.util.ActivityNavigator). */
    public static void openStockTakingPlan(Activity activity, int intentFrom, SyncStockTakingPlan plan) {
        app.common.util.ActivityNavigator.openStockTakingPlan(activity, intentFrom, plan);
    }

    /** Progress screen of a stock-taking plan (see app.common.util.ActivityNavigator). */
    public static void startStockTaking(Activity activity, SyncStockTakingPlan plan, boolean fromJoinPlan) {
        app.common.util.ActivityNavigator.startStockTaking(activity, plan, fromJoinPlan);
    }
}
