/*
 * Static launchers that route screen changes through one place: each method builds an explicit
 * Intent for one target screen, puts its arguments under fixed extra keys and starts it. Most
 * launches use startActivityForResult with a fixed request code, and the calling Activity or
 * Fragment matches that code in onActivityResult. The class holds no state of its own. A few
 * launchers read AppSettings, RamState or DeviceUtil to choose a screen, or refuse with a toast
 * and open nothing. Most launchers cast their Context to Activity, so callers must pass an
 * Activity, and openComboSelect writes RamState before launching because its list does not travel
 * in the intent.
 */
package app.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.checkout.promotion.PromotionRule;
import app.util.DeviceUtil;
import app.util.ListUtils;
import device.api.DefaultValueSource;

import cn.garravan.valririo.sync.entity.SyncCategoryStockTakingStatistics;
import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeRule;
import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeRuleItem;
import cn.garravan.valririo.sync.entity.SyncProductBatch;
import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncUserTicketTag;
import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.PopOuterCustomerActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.PopPointExMoneyActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.PopQuickShoppingCarListActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.PopShoppingCarListActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.SwipingCardActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutCodeInputActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutGuideActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutQrCodeActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutScannerActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSettingActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CustomerSearchNewActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.PopCheckoutDiscount;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.PopCheckoutLabel;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.PopCheckoutRemark;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.PopGuiderChooseActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.PopPayInputActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.PopPointExMoneyActivityNew;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.PopRemarkQuickInputEdit;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.PopShoppingCardChooseActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.RemarkQuickInputActivity;
import cn.valririo.www.android_phone_pos.activity.chineseFood.ChineseFoodInChargeTablesEditActivity;
import cn.valririo.www.android_phone_pos.activity.chineseFood.ChineseFoodOrderDetailActivity;
import cn.valririo.www.android_phone_pos.activity.chineseFood.ChineseFoodPopDishesOperationActivity;
import cn.valririo.www.android_phone_pos.activity.chineseFood.ChineseFoodPopShoppingCarListActivity;
import cn.valririo.www.android_phone_pos.activity.chineseFood.ChineseFoodTableBookActivity;
import cn.valririo.www.android_phone_pos.activity.chineseFood.ChineseFoodTakeOrderActivity;
import cn.valririo.www.android_phone_pos.activity.comm.CashierAuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.CategoryNameInputActivity;
import cn.valririo.www.android_phone_pos.activity.comm.CommConfirmActivity;
import cn.valririo.www.android_phone_pos.activity.comm.PopupDatePickerActivity;
import cn.valririo.www.android_phone_pos.activity.comm.QrCodeActivity;
import cn.valririo.www.android_phone_pos.activity.customer.BackPassProductActivity;
import cn.valririo.www.android_phone_pos.activity.customer.BuyPassProductActivity;
import cn.valririo.www.android_phone_pos.activity.customer.BuyShoppingCardActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerAddActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerCategoryActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerCouponInvalidActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerCouponSelectActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerEditActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerHistoryOrderDetailActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerHistoryOrderListActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerRechargeActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerTagEditActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerUpgradeActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PassProductActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PayTypeChooseActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PopBackPassProductActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PopCouponDetailActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PopCustomerPasswordActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PopPassProductInputActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PopPayInfoActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PopRemarkInputActivity;
import cn.valririo.www.android_phone_pos.activity.customer.ShoppingCardActivity;
import cn.valririo.www.android_phone_pos.activity.customer.ShoppingCardPayActivity;
import cn.valririo.www.android_phone_pos.activity.customer.UsePassProductActivity;
import cn.valririo.www.android_phone_pos.activity.customer.gift_bag.BuyGiftPackageActivity;
import cn.valririo.www.android_phone_pos.activity.customer.gift_bag.PopGiftPackageDetailActivity;
import cn.valririo.www.android_phone_pos.activity.customer.point_mall.PointCouponActivity;
import cn.valririo.www.android_phone_pos.activity.customer.point_mall.PointMallMainActivity;
import cn.valririo.www.android_phone_pos.activity.customer.point_mall.PointProductWithTagActivity;
import cn.valririo.www.android_phone_pos.activity.customer.point_mall.PointSearchActivity;
import cn.valririo.www.android_phone_pos.activity.customer.v2.CustomerPassProductExpiredOrUsedActivity;
import cn.valririo.www.android_phone_pos.activity.customer.v2.CustomerPassProductUsageActivity;
import cn.valririo.www.android_phone_pos.activity.hang.HangGetActivity;
import cn.valririo.www.android_phone_pos.activity.hang.HangTableActivity;
import cn.valririo.www.android_phone_pos.activity.hang.HangTableGetActivity;
import cn.valririo.www.android_phone_pos.activity.hang.HangTableSearchActivity;
import cn.valririo.www.android_phone_pos.activity.hang.PopHangProductOperateActivity;
import cn.valririo.www.android_phone_pos.activity.hang.PopMarkNoCommitActivity;
import cn.valririo.www.android_phone_pos.activity.hang.PopTableCommitActivity;
import cn.valririo.www.android_phone_pos.activity.history.HistoryOrderDetailActivity;
import cn.valririo.www.android_phone_pos.activity.history.HistoryOrderListActivity;
import cn.valririo.www.android_phone_pos.activity.history.RefundProductActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.AccountLoginActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.AccountLoginQuickActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.CashierLoginActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.HandoverActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.IndustryActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.Regist1Activity;
import cn.valririo.www.android_phone_pos.activity.loginout.Regist2Activity;
import cn.valririo.www.android_phone_pos.activity.loginout.SplashWebActivity;
import cn.valririo.www.android_phone_pos.activity.main.ComboSelectActivity;
import cn.valririo.www.android_phone_pos.activity.main.CurrentPriceActivity;
import cn.valririo.www.android_phone_pos.activity.main.MenuActivity;
import cn.valririo.www.android_phone_pos.activity.main.PopBlindHandover;
import cn.valririo.www.android_phone_pos.activity.main.PopNetWarning;
import cn.valririo.www.android_phone_pos.activity.main.PopNoCodeProduct;
import cn.valririo.www.android_phone_pos.activity.main.PopPresetProductSelectActivity;
import cn.valririo.www.android_phone_pos.activity.main.PopProductDiscountActivity;
import cn.valririo.www.android_phone_pos.activity.main.PopProductSnSelectActivity;
import cn.valririo.www.android_phone_pos.activity.main.PopProductTagsActivity;
import cn.valririo.www.android_phone_pos.activity.main.PopRefundModeActivity;
import cn.valririo.www.android_phone_pos.activity.WholesaleUploadPictureActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.batch.CheckBatchProductActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.batch.PopBatchAddSelectorActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.batch.PopBatchEditSelectorActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.CtgCheckCtgRangeActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.CtgCheckProgressActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.CtgCheckSummaryProductActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.PopHasSubCtgActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.PopProductNotInScope;
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.PopSubCtgRangeActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.lackCheck.PopProductHasChecked;
import cn.valririo.www.android_phone_pos.activity.newCheck.main.WkHelpActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.main.WkSettingActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.CheckCtgProductActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.PopMultiCheckActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.PopMultiCheckSubCategoryActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.CheckDataGetActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.CheckModeSelectActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.CheckProductSearchActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.PopCheckAdjustAffirm;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.PopCheckCommit;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.PopCheckExit;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.PopCheckInfo;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.ProjectCreateActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.ProjectJoinActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode.CheckingModeActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck.GroupCheckCtgSelectActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck.GroupJoinOrCreateActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck.GroupPprojectCreateConfirmActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck.SubCommittedProjectActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress.ProgressActivity;
import cn.valririo.www.android_phone_pos.activity.produce.PopProduceQtyActivity;
import cn.valririo.www.android_phone_pos.activity.produce.ProduceAddProductActivity;
import cn.valririo.www.android_phone_pos.activity.produce.ProduceMainActivity;
import cn.valririo.www.android_phone_pos.activity.produce.ProducerCtgProductActivity;
import cn.valririo.www.android_phone_pos.activity.produce.ProducerSelectActivity;
import cn.valririo.www.android_phone_pos.activity.product.CashIncomeExpenseActivity;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductListActivity;
import cn.valririo.www.android_phone_pos.activity.product.CheckZeroProductListActivity;
import cn.valririo.www.android_phone_pos.activity.product.ColorPictureActivity;
import cn.valririo.www.android_phone_pos.activity.product.DiscardProductListActivity;
import cn.valririo.www.android_phone_pos.activity.product.EditProductSelectActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowListActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowListNewActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowScanSearchActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowSupplierSelectActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowSupplierSettingActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowSyncDetialActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowSyncListActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowTransferScanSearchActivity;
import cn.valririo.www.android_phone_pos.activity.product.LabelPrintMainActivity;
import cn.valririo.www.android_phone_pos.activity.product.LabelPrintProductSelectActivity;
import cn.valririo.www.android_phone_pos.activity.product.LabelPrintStockFlowListActivity;
import cn.valririo.www.android_phone_pos.activity.product.LabelPrintTemplateSelectActivity;
import cn.valririo.www.android_phone_pos.activity.product.LabelPrintingActivity;
import cn.valririo.www.android_phone_pos.activity.product.MultiProductEditActivity;
import cn.valririo.www.android_phone_pos.activity.product.OrderGoodsActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopAdvanceCheckActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopCashIncomeExpenseSelectorActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopCategorySelectActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopColorSelector;
import cn.valririo.www.android_phone_pos.activity.product.PopColorSizeBatchEditActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopFlowSearchActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopFlowSupplierSelectActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopIsCaseProduct;
import cn.valririo.www.android_phone_pos.activity.product.PopLabelTailInputActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopProductDiscardActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopProductGiftActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopProductLabelSettingActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopUnitSelectActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopupLabelTemplateSelectActivity;
import cn.valririo.www.android_phone_pos.activity.product.ProductAddActivity;
import cn.valririo.www.android_phone_pos.activity.product.ProductAddNewActivity;
import cn.valririo.www.android_phone_pos.activity.product.ProductColorSizeSettingActivity;
import cn.valririo.www.android_phone_pos.activity.product.ProductSearchActivity;
import cn.valririo.www.android_phone_pos.activity.product.ProductStockAndPriceSettingActivity;
import cn.valririo.www.android_phone_pos.activity.product.ProductUnitActivity;
import cn.valririo.www.android_phone_pos.activity.product.SelectDateTimeActivity;
import cn.valririo.www.android_phone_pos.activity.product.SingleProductEditActivity;
import cn.valririo.www.android_phone_pos.activity.product.StoreSelectorActivity;
import cn.valririo.www.android_phone_pos.activity.service.ServingActivity;
import cn.valririo.www.android_phone_pos.activity.setting.AboutActivity;
import cn.valririo.www.android_phone_pos.activity.setting.AccountActivity;
import cn.valririo.www.android_phone_pos.activity.setting.AdActivity;
import cn.valririo.www.android_phone_pos.activity.setting.CardReadTypeActivity;
import cn.valririo.www.android_phone_pos.activity.setting.DevicesActivty;
import cn.valririo.www.android_phone_pos.activity.setting.FunActivity;
import cn.valririo.www.android_phone_pos.activity.setting.FunListActivity;
import cn.valririo.www.android_phone_pos.activity.setting.GeneralActivity;
import cn.valririo.www.android_phone_pos.activity.setting.IpInputActivity;
import cn.valririo.www.android_phone_pos.activity.setting.KitchenIpInputActivity;
import cn.valririo.www.android_phone_pos.activity.setting.KitchenPrinterActivity;
import cn.valririo.www.android_phone_pos.activity.setting.LabelPrinterActivity;
import cn.valririo.www.android_phone_pos.activity.setting.LabelPrinterFormatActivity;
import cn.valririo.www.android_phone_pos.activity.setting.LabelPrinterSettingActivity;
import cn.valririo.www.android_phone_pos.activity.setting.MarkStartNumActivity;
import cn.valririo.www.android_phone_pos.activity.WholesaleOrderSettingActivity;
import cn.valririo.www.android_phone_pos.activity.setting.PinPrintSettingActivity;
import cn.valririo.www.android_phone_pos.activity.setting.PopManualSyncActivity;
import cn.valririo.www.android_phone_pos.activity.setting.PopPromotionHideChooseActivity;
import cn.valririo.www.android_phone_pos.activity.setting.PopSingleItemButtonSelectActivity;
import cn.valririo.www.android_phone_pos.activity.setting.PopSingleItemSelectorActivity;
import cn.valririo.www.android_phone_pos.activity.setting.ReceiptLabelTemplateActivity;
import cn.valririo.www.android_phone_pos.activity.WholesalePrinterActivity;
import cn.valririo.www.android_phone_pos.activity.setting.ScaleBarcodeTypeActivity;
import cn.valririo.www.android_phone_pos.activity.setting.ScaleSettingActivity;
import cn.valririo.www.android_phone_pos.activity.setting.SettingActivity;
import cn.valririo.www.android_phone_pos.activity.setting.TableReceiptPrinterActivity;
import cn.valririo.www.android_phone_pos.activity.setting.TwInvoiceSettingActivity;
import cn.valririo.www.android_phone_pos.activity.setting.TyroPairTerminalActivity;
import cn.valririo.www.android_phone_pos.activity.weborder.DeliverDetailActivity;
import cn.valririo.www.android_phone_pos.activity.weborder.SelfOrderGetActivity;
import cn.valririo.www.android_phone_pos.activity.weborder.TakeOutActivity;
import cn.valririo.www.android_phone_pos.activity.weborder.TakeOutDetailActivity;
import cn.valririo.www.android_phone_pos.activity.weborder.TakeOutSelectorActivity;
import cn.valririo.www.android_phone_pos.activity.weborder.TakeOutSettingActivity;
import cn.valririo.www.android_phone_pos.activity.weborder.WebOrderScanSearchActivity;
import cn.valririo.www.android_phone_pos.activity.wholesale.BillingActivity;
import cn.valririo.www.android_phone_pos.activity.wholesale.BrotherStockListActivity;
import cn.valririo.www.android_phone_pos.activity.wholesale.WareHouseSelectorActivity;
import cn.valririo.www.android_phone_pos.activity.wholesale.WebOrderH5Activity;
import cn.valririo.www.android_phone_pos.activity.wholesale.WholeSaleActivity;
import cn.valririo.www.android_phone_pos.activity.wholesale.WholeSaleScanSeachActivity;
import cn.valririo.www.android_phone_pos.activity.wholesale.WholeSaleStockSearchActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.verification.CouponVerificationActivity;
import cn.valririo.www.android_phone_pos.verification.PopScanBuyTypeActivity;
import cn.valririo.www.android_phone_pos.verification.ScanBuyActivity;
import cn.valririo.www.android_phone_pos.verification.ScanBuySuccessActivity;
import cn.valririo.www.android_phone_pos.verification.TuanGouVerificationActivity;
import cn.valririo.www.android_phone_pos.verification.VerificationActivity;
import cn.valririo.www.android_phone_pos.verification.VerificationSettingActivity;
import cn.valririo.www.android_phone_pos.verification.WebOrderVerificationActivity;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.mo.CustomerCouponStatus;
import cn.valririo.www.mo.CustomerTagMapping;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.OuterCustomer;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.RepertoryUser;
import cn.valririo.www.mo.ShoppingCardData;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.CustomerHistoryResult;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.OrderSource;
import cn.valririo.www.vo.OrderState;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCashierAuth;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGiftPackage;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductColorSize;
import cn.valririo.www.vo.SdkPromotionCombo;
import cn.valririo.www.vo.SdkPromotionCoupon;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkStockFlowDetail;
import cn.valririo.www.vo.SdkSupplier;
import cn.valririo.www.vo.SdkSync;
import cn.valririo.www.vo.SdkSyncIncomeExpenseStyle;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.SingleItemSelectBean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Activity/Fragment 跳转的统一入口：选择目标页面并以对应的请求码启动。
 */
public class ActivityNavigator {
    /**
     * Plain start with no request code, so the caller gets no onActivityResult callback when the
     * screen closes; the caller's intent is used exactly as given.
     */
    public static void startActivityDirect(Context context, Intent intent) {
        context.startActivity(intent);
    }

    /**
     * Same body as startActivityDirect: the caller's intent is started as is, with no result code.
     */
    public static void startIntentDirect(Context context, Intent intent) {
        context.startActivity(intent);
    }

    /**
     * The startIntentRequestN family takes an intent the caller has already filled and only
     * supplies request code N. The cast means context must be an Activity; any other Context
     * throws ClassCastException before anything starts. The result reaches that Activity's
     * onActivityResult with requestCode 9.
     */
    public static void startIntentRequest9(Context context, Intent intent) {
        ((Activity) context).startActivityForResult(intent, 9);
    }

    /**
     * Request code 15; the caller's intent is not changed.
     */
    public static void startIntentRequest15(Context context, Intent intent) {
        ((Activity) context).startActivityForResult(intent, 15);
    }

    /**
     * Request code 18.
     */
    public static void startIntentRequest18(Context context, Intent intent) {
        ((Activity) context).startActivityForResult(intent, 18);
    }

    /**
     * Request code 21, which is also the code openChooseCategory produces, because it delegates
     * here.
     */
    public static void startIntentRequest21(Context context, Intent intent) {
        ((Activity) context).startActivityForResult(intent, 21);
    }

    /**
     * Request code 22.
     */
    public static void startIntentRequest22(Context context, Intent intent) {
        ((Activity) context).startActivityForResult(intent, 22);
    }

    /**
     * Request code 25.
     */
    public static void startIntentRequest25(Context context, Intent intent) {
        ((Activity) context).startActivityForResult(intent, 25);
    }

    /**
     * Request code 26.
     */
    public static void startIntentRequest26(Context context, Intent intent) {
        ((Activity) context).startActivityForResult(intent, 26);
    }

    /**
     * Request code 28.
     */
    public static void startIntentRequest28(Context context, Intent intent) {
        ((Activity) context).startActivityForResult(intent, 28);
    }

    /**
     * Request code 33.
     */
    public static void startIntentRequest33(Context context, Intent intent) {
        ((Activity) context).startActivityForResult(intent, 33);
    }

    /**
     * Request code 47. openHangTableOrMarkNo and openHangTable both launch through here, so a
     * table screen opened from either path reports back under 47.
     */
    public static void startIntentRequest47(Context context, Intent intent) {
        ((Activity) context).startActivityForResult(intent, 47);
    }

    /**
     * Request code 48, reached from openTableCommit.
     */
    public static void startIntentRequest48(Context context, Intent intent) {
        ((Activity) context).startActivityForResult(intent, 48);
    }

    /**
     * Request code 52.
     */
    public static void startIntentRequest52(Context context, Intent intent) {
        ((Activity) context).startActivityForResult(intent, 52);
    }

    /**
     * Request code 78.
     */
    public static void startIntentRequest78(Context context, Intent intent) {
        ((Activity) context).startActivityForResult(intent, 78);
    }

    /**
     * Request code 79.
     */
    public static void startIntentRequest79(Context context, Intent intent) {
        ((Activity) context).startActivityForResult(intent, 79);
    }

    /**
     * Request code 82.
     */
    public static void startIntentRequest82(Context context, Intent intent) {
        ((Activity) context).startActivityForResult(intent, 82);
    }

    /**
     * Request code 83.
     */
    public static void startIntentRequest83(Context context, Intent intent) {
        ((Activity) context).startActivityForResult(intent, 83);
    }

    /**
     * Request code 84.
     */
    public static void startIntentRequest84(Context context, Intent intent) {
        ((Activity) context).startActivityForResult(intent, 84);
    }

    /**
     * Request code 97.
     */
    public static void startIntentRequest97(Context context, Intent intent) {
        ((Activity) context).startActivityForResult(intent, 97);
    }

    /**
     * Request code 107.
     */
    public static void startIntentRequest107(Context context, Intent intent) {
        ((Activity) context).startActivityForResult(intent, 107);
    }

    /**
     * Takes an Activity directly, so no cast can fail here; request code 135.
     */
    public static void startIntentRequest135(Activity activity, Intent intent) {
        activity.startActivityForResult(intent, 135);
    }

    /**
     * Request code 207.
     */
    public static void startIntentRequest207(Context context, Intent intent) {
        ((Activity) context).startActivityForResult(intent, 207);
    }

    /**
     * Request code 229.
     */
    public static void startIntentRequest229(Context context, Intent intent) {
        ((Activity) context).startActivityForResult(intent, 229);
    }

    /**
     * Starts from an androidx Fragment, so the result with code 80 is delivered to that fragment's
     * onActivityResult rather than handled only by the host Activity.
     */
    public static void startFragmentIntent80(Fragment fragment, Intent intent) {
        fragment.startActivityForResult(intent, 80);
    }

    /**
     * The four values travel as ip, name, deviceType and uid; deviceInfoType is stored under the
     * shorter key deviceType. uid is a primitive long, so it is always present. The screen answers
     * with request code 65.
     */
    public static void openIpInput(Context context, long uid, String ip, String name, int deviceInfoType) {
        Intent intent = new Intent(context, IpInputActivity.class);
        intent.putExtra("ip", ip);
        intent.putExtra("name", name);
        intent.putExtra("deviceType", deviceInfoType);
        intent.putExtra("uid", uid);
        ((Activity) context).startActivityForResult(intent, 65);
    }

    /**
     * Request code 71.
     */
    public static void openLabelPrinter(Context context) {
        Intent intent = new Intent(context, LabelPrinterActivity.class);
        ((Activity) context).startActivityForResult(intent, 71);
    }

    /**
     * Request code 70.
     */
    public static void openLabelPrinterFormat(Context context) {
        Intent intent = new Intent(context, LabelPrinterFormatActivity.class);
        ((Activity) context).startActivityForResult(intent, 70);
    }

    /**
     * Request code 69.
     */
    public static void openLabelPrinterSetting(Context context) {
        Intent intent = new Intent(context, LabelPrinterSettingActivity.class);
        ((Activity) context).startActivityForResult(intent, 69);
    }

    /**
     * The selected receipt and the product go under selectReceipt and product; request code 54
     * returns to the caller.
     */
    public static void openHangProductOperate(Context context, HangReceipt selectReceipt, Product product) {
        Intent intent = new Intent(context, PopHangProductOperateActivity.class);
        intent.putExtra("selectReceipt", selectReceipt);
        intent.putExtra("product", product);
        ((Activity) context).startActivityForResult(intent, 54);
    }

    /**
     * Request code 68.
     */
    public static void openTableReceiptPrinter(Context context) {
        Intent intent = new Intent(context, TableReceiptPrinterActivity.class);
        ((Activity) context).startActivityForResult(intent, 68);
    }

    /**
     * Plain start with no request code, so the caller is not told when the order-setting screen
     * closes.
     */
    public static void openOrderSetting(Context context) {
        Intent intent = new Intent(context, WholesaleOrderSettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * Request code 7.
     */
    public static void openMenu(Context context) {
        Intent intent = new Intent(context, MenuActivity.class);
        ((Activity) context).startActivityForResult(intent, 7);
    }

    /**
     * Request code 72.
     */
    public static void openAccount(Context context) {
        Intent intent = new Intent(context, AccountActivity.class);
        ((Activity) context).startActivityForResult(intent, 72);
    }

    /**
     * First registration step; request code 3.
     */
    public static void openRegist1(Context context) {
        Intent intent = new Intent(context, Regist1Activity.class);
        ((Activity) context).startActivityForResult(intent, 3);
    }

    /**
     * loginName, password and mobileNumber go under account, password and tel, so the key names
     * differ from the parameter names. Request code 4.
     */
    public static void openRegist2(Context context, String loginName, String password, String mobileNumber) {
        Intent intent = new Intent(context, Regist2Activity.class);
        intent.putExtra("account", loginName);
        intent.putExtra("password", password);
        intent.putExtra("tel", mobileNumber);
        ((Activity) context).startActivityForResult(intent, 4);
    }

    /**
     * Request code 6.
     */
    public static void openHandover(Context context) {
        Intent intent = new Intent(context, HandoverActivity.class);
        ((Activity) context).startActivityForResult(intent, 6);
    }

    /**
     * Plain start; no result is expected.
     */
    public static void openAbout(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    /**
     * Request code 59.
     */
    public static void openSettings(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        ((Activity) context).startActivityForResult(intent, 59);
    }

    /**
     * Plain start; no result is expected.
     */
    public static void openAd(Context context) {
        Intent intent = new Intent(context, AdActivity.class);
        context.startActivity(intent);
    }

    /**
     * Request code 1053 goes back to the caller's onActivityResult.
     */
    public static void openFun(Context context) {
        Intent intent = new Intent(context, FunActivity.class);
        ((Activity) context).startActivityForResult(intent, 1053);
    }

    /**
     * Request code 63.
     */
    public static void openFunList(Context context) {
        Intent intent = new Intent(context, FunListActivity.class);
        ((Activity) context).startActivityForResult(intent, 63);
    }

    /**
     * Builds and starts the intent in one call, with no extras and no result code.
     */
    public static void openGeneral(Context context) {
        context.startActivity(new Intent(context, GeneralActivity.class));
    }

    /**
     * setClass changes the caller's own intent in place, keeping its extras and replacing any
     * component it already named. Request code 172.
     */
    public static void openUploadPicture(Context context, Intent intent) {
        intent.setClass(context, WholesaleUploadPictureActivity.class);
        ((Activity) context).startActivityForResult(intent, 172);
    }

    /**
     * uid is a boxed Long, so putExtra picks the Serializable overload and a null uid is stored as
     * is. useDsp goes under the hyphenated key use-dsp. If the caller is a FragmentActivity,
     * request codes must fit in 16 bits, and 52795 does.
     */
    public static void openKitchenIpInput(Context context, Long uid, String ip, boolean useDsp, String name) {
        Intent intent = new Intent(context, KitchenIpInputActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("ip", ip);
        intent.putExtra("use-dsp", useDsp);
        intent.putExtra("name", name);
        ((Activity) context).startActivityForResult(intent, 52795);
    }

    /**
     * Plain start with no result code.
     */
    public static void openKitchenPrinter(Context context) {
        Intent intent = new Intent(context, KitchenPrinterActivity.class);
        context.startActivity(intent);
    }

    /**
     * Request code 91.
     */
    public static void openShoppingCarList(Context context) {
        Intent intent = new Intent(context, PopShoppingCarListActivity.class);
        ((Activity) context).startActivityForResult(intent, 91);
    }

    /**
     * Request code 176.
     */
    public static void openQuickShoppingCarList(Context context) {
        Intent intent = new Intent(context, PopQuickShoppingCarListActivity.class);
        ((Activity) context).startActivityForResult(intent, 176);
    }

    /**
     * The outer customer goes under OUT_CUSTOMER; request code 174.
     */
    public static void openOuterCustomer(Context context, OuterCustomer oc) {
        Intent intent = new Intent(context, PopOuterCustomerActivity.class);
        intent.putExtra("OUT_CUSTOMER", oc);
        ((Activity) context).startActivityForResult(intent, 174);
    }

    /**
     * Request code 29.
     */
    public static void openCustomerAdd(Context context) {
        Intent intent = new Intent(context, CustomerAddActivity.class);
        ((Activity) context).startActivityForResult(intent, 29);
    }

    /**
     * Request code 27.
     */
    public static void openCustomerSearch(Context context) {
        Intent intent = new Intent(context, CustomerSearchNewActivity.class);
        ((Activity) context).startActivityForResult(intent, 27);
    }

    /**
     * Request code 226.
     */
    public static void openCheckoutGuide(Context context) {
        Intent intent = new Intent(context, CheckoutGuideActivity.class);
        ((Activity) context).startActivityForResult(intent, 226);
    }

    /**
     * Picks one of three payment screens. With AppSettings.payByCodeInput set, the code-input
     * screen gets payMethod and amount with request 222, and canChangeSelectCustomerPayType is not
     * passed. Otherwise, when RamState.printerService is a DefaultValueSource or the app name
     * equals one fixed name ignoring case, the QR-code screen opens with request 220. Every other
     * case goes to the scanner screen with request 221.
     */
    public static void openCheckoutPayment(Context context, SdkCustomerPayMethod sdkCustomerPayMethod, BigDecimal amount, boolean canChangeSelectCustomerPayType) {
        // Tested first, so code input wins even on setups that would otherwise qualify for the QR
        // or scanner screen.
        if (AppSettings.payByCodeInput) {
            Intent intent = new Intent(context, CheckoutCodeInputActivity.class);
            intent.putExtra("payMethod", sdkCustomerPayMethod);
            intent.putExtra("amount", amount);
            ((Activity) context).startActivityForResult(intent, 222);
        } else if (RamState.printerService instanceof DefaultValueSource || AppSettings.appName.equalsIgnoreCase("senRaise")) {
            // Delegates so this branch gets the same extras as openCheckoutQrCode, canChange
            // included.
            openCheckoutQrCode(context, sdkCustomerPayMethod, amount, canChangeSelectCustomerPayType);
        } else {
            // Fallback branch; delegates to openCheckoutScanner, which also carries canChange.
            openCheckoutScanner(context, sdkCustomerPayMethod, amount, canChangeSelectCustomerPayType);
        }
    }

    /**
     * Opens the same screen and request 222 as the first branch of openCheckoutPayment, but with
     * no payMethod or amount extras at all.
     */
    public static void openCheckoutCodeInput(Context context) {
        Intent intent = new Intent(context, CheckoutCodeInputActivity.class);
        ((Activity) context).startActivityForResult(intent, 222);
    }

    /**
     * payMethod, amount and canChange are put unconditionally, so null values are stored as null;
     * request 220.
     */
    public static void openCheckoutQrCode(Context context, SdkCustomerPayMethod sdkCustomerPayMethod, BigDecimal amount, boolean canChangeSelectCustomerPayType) {
        Intent intent = new Intent(context, CheckoutQrCodeActivity.class);
        intent.putExtra("payMethod", sdkCustomerPayMethod);
        intent.putExtra("amount", amount);
        intent.putExtra("canChange", canChangeSelectCustomerPayType);
        ((Activity) context).startActivityForResult(intent, 220);
    }

    /**
     * Same three extras as openCheckoutQrCode, but request 221, so the caller can tell which
     * screen answered by the code alone.
     */
    public static void openCheckoutScanner(Context context, SdkCustomerPayMethod sdkCustomerPayMethod, BigDecimal amount, boolean canChangeSelectCustomerPayType) {
        Intent intent = new Intent(context, CheckoutScannerActivity.class);
        intent.putExtra("payMethod", sdkCustomerPayMethod);
        intent.putExtra("amount", amount);
        intent.putExtra("canChange", canChangeSelectCustomerPayType);
        ((Activity) context).startActivityForResult(intent, 221);
    }

    /**
     * Takes an Activity directly, so no cast is needed; request code 141.
     */
    public static void openSwipingCard(Activity activity) {
        Intent intent = new Intent(activity, SwipingCardActivity.class);
        activity.startActivityForResult(intent, 141);
    }

    /**
     * The BigDecimal discount travels under discount; request code 218.
     */
    public static void openCheckoutDiscount(Context context, BigDecimal selectedDiscount) {
        Intent intent = new Intent(context, PopCheckoutDiscount.class);
        intent.putExtra("discount", selectedDiscount);
        ((Activity) context).startActivityForResult(intent, 218);
    }

    /**
     * The tag list is an ArrayList, so it is put whole under userTicketTagList, with target as an
     * int; request code 225.
     */
    public static void openCheckoutLabel(Context context, ArrayList<SyncUserTicketTag> tags, int target) {
        Intent intent = new Intent(context, PopCheckoutLabel.class);
        intent.putExtra("userTicketTagList", tags);
        intent.putExtra("target", target);
        ((Activity) context).startActivityForResult(intent, 225);
    }

    /**
     * Request code 219.
     */
    public static void openCheckoutSetting(Context context) {
        Intent intent = new Intent(context, CheckoutSettingActivity.class);
        ((Activity) context).startActivityForResult(intent, 219);
    }

    /**
     * Request code 223.
     */
    public static void openRemarkQuickInput(Context context) {
        Intent intent = new Intent(context, RemarkQuickInputActivity.class);
        ((Activity) context).startActivityForResult(intent, 223);
    }

    /**
     * editPosition travels under position; request code 224.
     */
    public static void openRemarkQuickInputEdit(Context context, int editPosition) {
        Intent intent = new Intent(context, PopRemarkQuickInputEdit.class);
        intent.putExtra("position", editPosition);
        ((Activity) context).startActivityForResult(intent, 224);
    }

    /**
     * Request code 42 is also used by openRemarkInput, so a caller that opens both screens
     * receives both results under the same code.
     */
    public static void openCheckoutRemark(Context context, String remark) {
        Intent intent = new Intent(context, PopCheckoutRemark.class);
        intent.putExtra("remark", remark);
        ((Activity) context).startActivityForResult(intent, 42);
    }

    /**
     * The int parameter is stored under type, payType under payType and amount under amount;
     * request code 40.
     */
    public static void openPayTypeChoose(Context context, BigDecimal amount, SdkCustomerPayMethod payType, int payTypeSelectTicketInfo_POP_PAY) {
        Intent intent = new Intent(context, PayTypeChooseActivity.class);
        intent.putExtra("type", payTypeSelectTicketInfo_POP_PAY);
        intent.putExtra("payType", payType);
        intent.putExtra("amount", amount);
        ((Activity) context).startActivityForResult(intent, 40);
    }

    /**
     * leftNeedAmount is stored under restAmount. Request code 217 is also the code used by
     * openCommConfirm.
     */
    public static void openPayInput(Context context, SdkCustomerPayMethod customerPayMethod, BigDecimal amount, BigDecimal leftNeedAmount) {
        Intent intent = new Intent(context, PopPayInputActivity.class);
        intent.putExtra("payMethod", customerPayMethod);
        intent.putExtra("amount", amount);
        intent.putExtra("restAmount", leftNeedAmount);
        ((Activity) context).startActivityForResult(intent, 217);
    }

    /**
     * The guider list is cast to Serializable to select that putExtra overload. The cast throws
     * ClassCastException when the List implementation is not Serializable, for example an
     * ArrayList.subList view; a null list passes. title is added only when non-null, so the screen
     * otherwise sees no title key. The launch goes through launchGuiderChoose.
     */
    public static void openGuiderChoose(Context context, List<SdkGuider> sdkGuiders, boolean singleChoose, int type, String title) {
        Intent intent = new Intent(context, PopGuiderChooseActivity.class);
        intent.putExtra("sdkGuiders", (Serializable) sdkGuiders);
        intent.putExtra("singleSelect", singleChoose);
        intent.putExtra("target", type);
        if (title != null) {
            intent.putExtra("title", title);
        }
        launchGuiderChoose(context, intent);
    }

    /**
     * Shared launcher for request 41, so callers that build their own guider-choice intent report
     * back under the same code as openGuiderChoose.
     */
    public static void launchGuiderChoose(Context context, Intent intent) {
        ((Activity) context).startActivityForResult(intent, 41);
    }

    /**
     * Here the guider list lands under lastGuiders, not sdkGuiders as in openGuiderChoose, and the
     * same Serializable cast rule applies. Request code 39.
     */
    public static void openPayInfo(Context context, BigDecimal amount, int type, boolean singleChoose, List<SdkGuider> sdkGuiders) {
        Intent intent = new Intent(context, PopPayInfoActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("amount", amount);
        intent.putExtra("singleSelect", singleChoose);
        intent.putExtra("lastGuiders", (Serializable) sdkGuiders);
        ((Activity) context).startActivityForResult(intent, 39);
    }

    /**
     * The list is cast to Serializable, so it must be a Serializable List implementation; the
     * current selection goes under shoppingCardSelect. Request code 233.
     */
    public static void openShoppingCardChoose(Context context, List<ShoppingCardCost> shoppingCardCostList, ShoppingCardCost shoppingCardCost) {
        Intent intent = new Intent(context, PopShoppingCardChooseActivity.class);
        intent.putExtra("shoppingCardList", (Serializable) shoppingCardCostList);
        intent.putExtra("shoppingCardSelect", shoppingCardCost);
        ((Activity) context).startActivityForResult(intent, 233);
    }

    /**
     * currentPoint is a float under usePoint. caseUsePointMax is stored under maxPoint, and the
     * parameter named maxPoint under maxMoney, so the keys do not follow the parameter names.
     * Request code 17.
     */
    public static void openPointExMoney(Context context, float currentPoint, BigDecimal caseUsePointMax, BigDecimal maxPoint) {
        Intent intent = new Intent(context, PopPointExMoneyActivity.class);
        intent.putExtra("usePoint", currentPoint);
        intent.putExtra("maxPoint", caseUsePointMax);
        intent.putExtra("maxMoney", maxPoint);
        ((Activity) context).startActivityForResult(intent, 17);
    }

    /**
     * Same keys and same request 17 as openPointExMoney; only the target screen differs, so
     * results from either screen arrive under one code.
     */
    public static void openPointExMoneyNew(Context context, float currentPoint, BigDecimal caseUsePointMax, BigDecimal maxPoint) {
        Intent intent = new Intent(context, PopPointExMoneyActivityNew.class);
        intent.putExtra("usePoint", currentPoint);
        intent.putExtra("maxPoint", caseUsePointMax);
        intent.putExtra("maxMoney", maxPoint);
        ((Activity) context).startActivityForResult(intent, 17);
    }

    /**
     * The int argument is stored under refundTimes; request code 231.
     */
    public static void openPassProductInput(Context context, int passProductType) {
        Intent intent = new Intent(context, PopPassProductInputActivity.class);
        intent.putExtra("refundTimes", passProductType);
        ((Activity) context).startActivityForResult(intent, 231);
    }

    /**
     * Builds an implicit intent from an action string instead of a class, so any installed
     * activity declaring that action can handle it. If none does, startActivityForResult throws
     * ActivityNotFoundException. Request 58 matches openQrCode.
     */
    public static void openInnerScanPay(Context context, int checkPayRequest2) {
        Intent intent = new Intent();
        intent.setAction("cn.valririo.www.innerScanPay");
        intent.putExtra("type", checkPayRequest2);
        ((Activity) context).startActivityForResult(intent, 58);
    }

    /**
     * The int argument goes under args_type; request code 230.
     */
    public static void openTyroPairTerminal(Context context, int pairTerminalRequest) {
        Intent intent = new Intent(context, TyroPairTerminalActivity.class);
        intent.putExtra("args_type", pairTerminalRequest);
        ((Activity) context).startActivityForResult(intent, 230);
    }

    /**
     * The scan type goes under type. Request 58 is shared with openInnerScanPay.
     */
    public static void openQrCode(Context context, int scanRequest2) {
        Intent intent = new Intent(context, QrCodeActivity.class);
        intent.putExtra("type", scanRequest2);
        ((Activity) context).startActivityForResult(intent, 58);
    }

    /**
     * The Calendar is Serializable and travels under calendar. All three extras are put even when
     * title or defaultDate is null. Request code 160.
     */
    public static void openDatePicker(Context context, int type, String title, Calendar defaultDate) {
        Intent intent = new Intent(context, PopupDatePickerActivity.class);
        intent.putExtra("target", type);
        intent.putExtra("title", title);
        intent.putExtra("calendar", defaultDate);
        ((Activity) context).startActivityForResult(intent, 160);
    }

    /**
     * parentUid is a boxed Long, so it is stored as a Serializable and may be null; request code
     * 118.
     */
    public static void openCategoryNameInput(Context context, Long parentUid) {
        Intent intent = new Intent(context, CategoryNameInputActivity.class);
        intent.putExtra("parentUid", parentUid);
        ((Activity) context).startActivityForResult(intent, 118);
    }

    /**
     * Request code 228.
     */
    public static void openCashIncomeExpense(Context context) {
        Intent intent = new Intent(context, CashIncomeExpenseActivity.class);
        ((Activity) context).startActivityForResult(intent, 228);
    }

    /**
     * The current style goes under selectedStyle; request code 119.
     */
    public static void openCashIncomeExpenseSelector(Context context, SdkSyncIncomeExpenseStyle syncIncomeExpenseStyle) {
        Intent intent = new Intent(context, PopCashIncomeExpenseSelectorActivity.class);
        intent.putExtra("selectedStyle", syncIncomeExpenseStyle);
        ((Activity) context).startActivityForResult(intent, 119);
    }

    /**
     * Request code 12.
     */
    public static void openNoCodeProduct(Context context) {
        Intent intent = new Intent(context, PopNoCodeProduct.class);
        ((Activity) context).startActivityForResult(intent, 12);
    }

    /**
     * The product goes under sdkProduct; request code 11.
     */
    public static void openCurrentPrice(Context context, SdkProduct sdkProduct) {
        Intent intent = new Intent(context, CurrentPriceActivity.class);
        intent.putExtra("sdkProduct", sdkProduct);
        ((Activity) context).startActivityForResult(intent, 11);
    }

    /**
     * The barcode goes under preBarcode; request code 170.
     */
    public static void openPresetProductSelect(Context context, String barcode) {
        Intent intent = new Intent(context, PopPresetProductSelectActivity.class);
        intent.putExtra("preBarcode", barcode);
        ((Activity) context).startActivityForResult(intent, 170);
    }

    /**
     * Request code 171.
     */
    public static void openRefundMode(Context context) {
        Intent intent = new Intent(context, PopRefundModeActivity.class);
        ((Activity) context).startActivityForResult(intent, 171);
    }

    /**
     * underCategory is stored as a long and productOnly under target; request code 19.
     */
    public static void openProductSearch(Context context, long underCategory, int productOnly) {
        Intent intent = new Intent(context, ProductSearchActivity.class);
        intent.putExtra("underCategory", underCategory);
        intent.putExtra("target", productOnly);
        ((Activity) context).startActivityForResult(intent, 19);
    }

    /**
     * Request code 253.
     */
    public static void openProductSnSelect(Context context, Product sdkProduct) {
        Intent intent = new Intent(context, PopProductSnSelectActivity.class);
        intent.putExtra("product", sdkProduct);
        ((Activity) context).startActivityForResult(intent, 253);
    }

    /**
     * Request code 111.
     */
    public static void openStoreSelector(Context context) {
        Intent intent = new Intent(context, StoreSelectorActivity.class);
        ((Activity) context).startActivityForResult(intent, 111);
    }

    /**
     * Returns early with a toast when AppSettings.allowAddProduct is false, so no screen opens and
     * no result comes back. Otherwise old style opens ProductAddActivity without the barcode. New
     * style opens ProductAddNewActivity and adds barcode only when it is non-null. Both routes use
     * request 20.
     */
    public static void openProductAdd(Context context, String barcode) {
        if (!AppSettings.allowAddProduct) {
            ManagerApp.getInstance().showToastRes(R.string.store_has_no_add_product_auth);
            return;
        }

        Intent intent = new Intent();
        if (AppSettings.isOldStyle()) {//老的样式
            intent.setClass(context, ProductAddActivity.class);
        } else {
            intent.setClass(context, ProductAddNewActivity.class);
            if (barcode != null) {
                intent.putExtra("barcode", barcode);
            }
        }

        ((Activity) context).startActivityForResult(intent, 20);
    }

    /**
     * intentType and intentSelected carry the setting type and the current list; request 178 is
     * shared with the fragment variant below.
     */
    public static void openProductColorSizeSetting(Context context, int settingType, ArrayList<SdkProductColorSize> sdkProductColorSizeArrayList) {
        Intent intent = new Intent(context, ProductColorSizeSettingActivity.class);
        intent.putExtra("intentType", settingType);
        intent.putExtra("intentSelected", sdkProductColorSizeArrayList);
        ((Activity) context).startActivityForResult(intent, 178);
    }

    /**
     * Uses the framework android.app.Fragment, not the androidx one, so the result returns to that
     * fragment's onActivityResult. context only serves to name the target component.
     */
    public static void openProductColorSizeSettingFromFragment(Context context, android.app.Fragment fragment, int settingType, ArrayList<SdkProductColorSize> sdkProductColorSizeArrayList) {
        Intent intent = new Intent(context, ProductColorSizeSettingActivity.class);
        intent.putExtra("intentType", settingType);
        intent.putExtra("intentSelected", sdkProductColorSizeArrayList);
        fragment.startActivityForResult(intent, 178);
    }

    /**
     * Each list is added only when ListUtils.isNotEmpty accepts it. When it does not, the screen
     * finds no colorSelected or sizeSelected key at all, rather than an empty list. Request code
     * 179.
     */
    public static void openProductStockAndPriceSetting(Context context, int settingType, ArrayList<SdkProductColorSize> colorList, ArrayList<SdkProductColorSize> sizeList) {
        Intent intent = new Intent(context, ProductStockAndPriceSettingActivity.class);
        intent.putExtra("intentTypeSetting", settingType);

        if (ListUtils.isNotEmpty(colorList)) {
            intent.putExtra("colorSelected", colorList);
        }

        if (ListUtils.isNotEmpty(sizeList)) {
            intent.putExtra("sizeSelected", sizeList);
        }
        ((Activity) context).startActivityForResult(intent, 179);
    }

    /**
     * Fragment twin of openProductStockAndPriceSetting, with the same keys and the same
     * conditional adds; the result goes to the framework fragment under 179.
     */
    public static void openProductStockAndPriceSettingFromFragment(Context context, android.app.Fragment fragment, int settingType, ArrayList<SdkProductColorSize> colorList, ArrayList<SdkProductColorSize> sizeList) {
        Intent intent = new Intent(context, ProductStockAndPriceSettingActivity.class);
        intent.putExtra("intentTypeSetting", settingType);

        if (ListUtils.isNotEmpty(colorList)) {
            intent.putExtra("colorSelected", colorList);
        }

        if (ListUtils.isNotEmpty(sizeList)) {
            intent.putExtra("sizeSelected", sizeList);
        }
        fragment.startActivityForResult(intent, 179);
    }

    /**
     * Unlike openProductStockAndPriceSetting, both lists are always added, whatever they hold.
     * initPosition goes under position; request code 180.
     */
    public static void openColorSizeBatchEdit(Context context, int type, ArrayList<SdkProductColorSize> colorList, ArrayList<SdkProductColorSize> sizeList, int initPosition) {
        Intent intent = new Intent(context, PopColorSizeBatchEditActivity.class);
        intent.putExtra("intentTypeSetting", type);
        intent.putExtra("colorSelected", colorList);
        intent.putExtra("sizeSelected", sizeList);
        intent.putExtra("position", initPosition);
        ((Activity) context).startActivityForResult(intent, 180);
    }

    /**
     * categorySelected is present only for a non-null option; request code 177.
     */
    public static void openCategorySelect(Context context, SdkCategoryOption sdkCategoryOption) {
        Intent intent = new Intent(context, PopCategorySelectActivity.class);
        if (sdkCategoryOption != null) {
            intent.putExtra("categorySelected", sdkCategoryOption);
        }
        ((Activity) context).startActivityForResult(intent, 177);
    }

    /**
     * The full list travels under intentData and the current choice under intentSelected; request
     * code 181.
     */
    public static void openColorSelector(Context context, int settingType, ArrayList<SdkProductColorSize> sdkProductColorSizeArrayList, SdkProductColorSize colorSelect) {
        Intent intent = new Intent(context, PopColorSelector.class);
        intent.putExtra("intentType", settingType);
        intent.putExtra("intentData", sdkProductColorSizeArrayList);
        intent.putExtra("intentSelected", colorSelect);
        ((Activity) context).startActivityForResult(intent, 181);
    }

    /**
     * The product goes under product; request code 183.
     */
    public static void openSingleProductEdit(Context context, Product product) {
        Intent intent = new Intent(context, SingleProductEditActivity.class);
        intent.putExtra("product", product);
        ((Activity) context).startActivityForResult(intent, 183);
    }

    /**
     * Same extra key as the single-product editor, but request code 184.
     */
    public static void openMultiProductEdit(Context context, Product product) {
        Intent intent = new Intent(context, MultiProductEditActivity.class);
        intent.putExtra("product", product);
        ((Activity) context).startActivityForResult(intent, 184);
    }

    /**
     * Request code 13.
     */
    public static void openProductDiscount(Context context, Product product) {
        Intent intent = new Intent(context, PopProductDiscountActivity.class);
        intent.putExtra("product", product);
        ((Activity) context).startActivityForResult(intent, 13);
    }

    /**
     * Request code 173.
     */
    public static void openProductGift(Context context, Product product) {
        Intent intent = new Intent(context, PopProductGiftActivity.class);
        intent.putExtra("product", product);
        ((Activity) context).startActivityForResult(intent, 173);
    }

    /**
     * When DeviceUtil.isFastClick returns true for the key showPopProductTags, the method returns
     * and nothing opens. Otherwise the product goes under product with request code 14.
     */
    public static void openProductTagsIfAllowed(Context context, Product product) {
        if (DeviceUtil.isFastClick("showPopProductTags")) {
            return;
        }

        Intent intent = new Intent(context, PopProductTagsActivity.class);
        intent.putExtra("product", product);
        ((Activity) context).startActivityForResult(intent, 14);
    }

    /**
     * Request code 85.
     */
    public static void openProductLabelSetting(Context context) {
        Intent intent = new Intent(context, PopProductLabelSettingActivity.class);
        ((Activity) context).startActivityForResult(intent, 85);
    }

    /**
     * Request code 86.
     */
    public static void openLabelTailInput(Context context) {
        Intent intent = new Intent(context, PopLabelTailInputActivity.class);
        ((Activity) context).startActivityForResult(intent, 86);
    }

    /**
     * Request code 109.
     */
    public static void openDiscardProductList(Context context) {
        Intent intent = new Intent(context, DiscardProductListActivity.class);
        ((Activity) context).startActivityForResult(intent, 109);
    }

    /**
     * Request code 108.
     */
    public static void openProductDiscard(Context context, Product product) {
        Intent intent = new Intent(context, PopProductDiscardActivity.class);
        intent.putExtra("product", product);
        ((Activity) context).startActivityForResult(intent, 108);
    }

    /**
     * Request code 87.
     */
    public static void openTakeOut(Context context) {
        Intent intent = new Intent(context, TakeOutActivity.class);
        ((Activity) context).startActivityForResult(intent, 87);
    }

    /**
     * Request code 89.
     */
    public static void openTakeOutSetting(Context context) {
        Intent intent = new Intent(context, TakeOutSettingActivity.class);
        ((Activity) context).startActivityForResult(intent, 89);
    }

    /**
     * Source and state go under source and state; request code 88.
     */
    public static void openTakeOutSelector(Context context, OrderSource type, OrderState selectVal) {
        Intent intent = new Intent(context, TakeOutSelectorActivity.class);
        intent.putExtra("source", type);
        intent.putExtra("state", selectVal);
        ((Activity) context).startActivityForResult(intent, 88);
    }

    /**
     * Two overloads open the same detail screen with request 90 but under different keys:
     * args_hang_receipt for a HangReceipt, args_order for a ProductOrderAndItems. The screen can
     * tell which kind it got from which key is present.
     */
    public static void openTakeOutDetail(Context context, HangReceipt hangReceipt) {
        Intent intent = new Intent(context, TakeOutDetailActivity.class);
        intent.putExtra("args_hang_receipt", hangReceipt);
        ((Activity) context).startActivityForResult(intent, 90);
    }

    /**
     * Order variant of openTakeOutDetail; openTakeOutDetailByOrder delegates here.
     */
    public static void openTakeOutDetail(Context context, ProductOrderAndItems productOrderAndItems) {
        Intent intent = new Intent(context, TakeOutDetailActivity.class);
        intent.putExtra("args_order", productOrderAndItems);
        ((Activity) context).startActivityForResult(intent, 90);
    }

    /**
     * Request code 51.
     */
    public static void openHangGet(Context context) {
        Intent intent = new Intent(context, HangGetActivity.class);
        ((Activity) context).startActivityForResult(intent, 51);
    }

    /**
     * Request code 50.
     */
    public static void openHangTableGet(Context context) {
        Intent intent = new Intent(context, HangTableGetActivity.class);
        ((Activity) context).startActivityForResult(intent, 50);
    }

    /**
     * Request code 53.
     */
    public static void openHangTableSearch(Context context) {
        Intent intent = new Intent(context, HangTableSearchActivity.class);
        ((Activity) context).startActivityForResult(intent, 53);
    }

    /**
     * Shows car_empty and opens nothing when ListUtils.isNotEmpty does not accept the current
     * sale's product list. With restaurant areas loaded in RamState, the table screen opens
     * through request 47; otherwise the mark-number commit screen opens through request 49. Both
     * get markno under remark.
     */
    public static void openHangTableOrMarkNo(Context context, String markno) {
        if (!ListUtils.isNotEmpty(RamState.sessionData.saleData.products)) {
            ManagerApp.getInstance().showToastRes(R.string.car_empty);
            return;
        }

        if (ListUtils.isNotEmpty(RamState.restaurantAreas)) {//餐饮模式打开台位
            Intent intent = new Intent(context, HangTableActivity.class);
            intent.putExtra("remark", markno);
            startIntentRequest47(context, intent);
        } else {
            Intent intent = new Intent(context, PopMarkNoCommitActivity.class);
            intent.putExtra("remark", markno);
            launchPopMarkNoCommit(context, intent);
        }
    }

    /**
     * Here the default mark number goes under markNo and remark under remark, whereas
     * openHangTableOrMarkNo puts its mark number under remark.
     */
    public static void openMarkNoCommit(Context context, String defaultMarkno, String remark) {
        Intent intent = new Intent(context, PopMarkNoCommitActivity.class);
        intent.putExtra("markNo", defaultMarkno);
        intent.putExtra("remark", remark);
        launchPopMarkNoCommit(context, intent);
    }

    /**
     * Shared launcher for request 49, used by both mark-number entry points so results arrive
     * under one code.
     */
    public static void launchPopMarkNoCommit(Context context, Intent intent) {
        ((Activity) context).startActivityForResult(intent, 49);
    }

    /**
     * isAdd is always true from this method, and appendAutoGenArg is stored under wait. The table
     * list is cast to Serializable, so it must be a Serializable List implementation. The launch
     * goes through startIntentRequest48.
     */
    public static void openTableCommit(Context context, List<SdkRestaurantTable> tableList, boolean appendAutoGenArg) {
        Intent intent = new Intent(context, PopTableCommitActivity.class);
        intent.putExtra("tables", (Serializable) tableList);
        intent.putExtra("isAdd", true);
        intent.putExtra("wait", appendAutoGenArg);
        startIntentRequest48(context, intent);
    }

    /**
     * MarkStartNumActivity.createIntent builds the intent and owns its extra keys; this method
     * only adds request code 234.
     */
    public static void openMarkStartNum(Context context, String markno) {
        Intent intent = MarkStartNumActivity.createIntent(context, markno);
        ((Activity) context).startActivityForResult(intent, 234);
    }

    /**
     * Request code 140.
     */
    public static void openPinPrintSetting(Context context) {
        Intent intent = new Intent(context, PinPrintSettingActivity.class);
        ((Activity) context).startActivityForResult(intent, 140);
    }

    /**
     * Plain start with no result code.
     */
    public static void openScaleSetting(Context context) {
        Intent intent = new Intent(context, ScaleSettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * Request code 175.
     */
    public static void openScanBuyType(Context context) {
        Intent intent = new Intent(context, PopScanBuyTypeActivity.class);
        ((Activity) context).startActivityForResult(intent, 175);
    }

    /**
     * useCamera travels as a boolean; request code 151.
     */
    public static void openScanBuy(Context context, boolean useCamera) {
        Intent intent = new Intent(context, ScanBuyActivity.class);
        intent.putExtra("useCamera", useCamera);
        ((Activity) context).startActivityForResult(intent, 151);
    }

    /**
     * Fixes remarkType at 10. For example, openRemarkInputDefault(ctx, "a") behaves as
     * openRemarkInput(ctx, "a", 10).
     */
    public static void openRemarkInputDefault(Context context, String remark) {
        openRemarkInput(context, remark, 10);
    }

    /**
     * remarkType goes under remark_type. Request 42 is also used by openCheckoutRemark.
     */
    public static void openRemarkInput(Context context, String remark, int remarkType) {
        Intent intent = new Intent(context, PopRemarkInputActivity.class);
        intent.putExtra("remark", remark);
        intent.putExtra("remark_type", remarkType);
        ((Activity) context).startActivityForResult(intent, 42);
    }

    /**
     * Two methods open the recharge screen with request 31. This one adds the card list under
     * shoppingCard; openCustomerRecharge adds a refund amount string under refundMoney. Each
     * leaves the other key absent.
     */
    public static void openCustomerRechargeWithCards(Context context, SdkCustomer sdkCustomer, List<SdkShoppingCard> shoppingCards) {
        Intent intent = new Intent(context, CustomerRechargeActivity.class);
        intent.putExtra("sdkCustomer", sdkCustomer);
        intent.putExtra("shoppingCard", (Serializable) shoppingCards);
        ((Activity) context).startActivityForResult(intent, 31);
    }

    /**
     * refundMoney travels as a String, not a number; same request 31 as
     * openCustomerRechargeWithCards.
     */
    public static void openCustomerRecharge(Context context, SdkCustomer sdkCustomer, String refundMoney) {
        Intent intent = new Intent(context, CustomerRechargeActivity.class);
        intent.putExtra("sdkCustomer", sdkCustomer);
        intent.putExtra("refundMoney", refundMoney);
        ((Activity) context).startActivityForResult(intent, 31);
    }

    /**
     * Request code 30.
     */
    public static void openCustomerEdit(Context context, SdkCustomer sdkCustomer) {
        Intent intent = new Intent(context, CustomerEditActivity.class);
        intent.putExtra("sdkCustomer", sdkCustomer);
        ((Activity) context).startActivityForResult(intent, 30);
    }

    /**
     * Request code 255.
     */
    public static void openCustomerUpgrade(Context context, SdkCustomer sdkCustomer) {
        Intent intent = new Intent(context, CustomerUpgradeActivity.class);
        intent.putExtra("sdkCustomer", sdkCustomer);
        ((Activity) context).startActivityForResult(intent, 255);
    }

    /**
     * Request code 34.
     */
    public static void openUsePassProduct(Context context, CheckedPassProduct checkedPassProduct, SdkCustomer sdkCustomer) {
        Intent intent = new Intent(context, UsePassProductActivity.class);
        intent.putExtra("passProduct", checkedPassProduct);
        intent.putExtra("sdkCustomer", sdkCustomer);
        ((Activity) context).startActivityForResult(intent, 34);
    }

    /**
     * Request code 32.
     */
    public static void openBuyPassProduct(Context context, SdkCustomer sdkCustomer) {
        Intent intent = new Intent(context, BuyPassProductActivity.class);
        intent.putExtra("sdkCustomer", sdkCustomer);
        ((Activity) context).startActivityForResult(intent, 32);
    }

    /**
     * A PromotionRule goes under passProduct; request code 36.
     */
    public static void openBackPassProduct(Context context, PromotionRule promotionPassProduct) {
        Intent intent = new Intent(context, PopBackPassProductActivity.class);
        intent.putExtra("passProduct", promotionPassProduct);
        ((Activity) context).startActivityForResult(intent, 36);
    }

    /**
     * The list is cast to Serializable and must be a Serializable List implementation; request
     * code 35.
     */
    public static void openBackPassProductForCustomer(Context context, SdkCustomer sdkCustomer, List<CheckedPassProduct> passProducts) {
        Intent intent = new Intent(context, BackPassProductActivity.class);
        intent.putExtra("sdkCustomer", sdkCustomer);
        intent.putExtra("passProducts", (Serializable) passProducts);
        ((Activity) context).startActivityForResult(intent, 35);
    }

    /**
     * The four values go into a Bundle stored under bundlename. The screen reaches customer, name,
     * shoppingCardData and sdkShoppingCard only through that Bundle. action is stored under name.
     * Request code 120.
     */
    public static void openShoppingCardPay(Context context, SdkCustomer sdkCustomer, String action, ShoppingCardData cardData, SdkShoppingCard oldShoppingCards) {
        Intent intent = new Intent(context, ShoppingCardPayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("customer", sdkCustomer);
        bundle.putString("name", action);
        bundle.putSerializable("shoppingCardData", cardData);
        bundle.putSerializable("sdkShoppingCard", oldShoppingCards);
        intent.putExtra("bundlename", bundle);
        ((Activity) context).startActivityForResult(intent, 120);
    }

    /**
     * Request code 37.
     */
    public static void openBuyShoppingCard(Context context, SdkCustomer sdkCustomer) {
        Intent intent = new Intent(context, BuyShoppingCardActivity.class);
        intent.putExtra("sdkCustomer", sdkCustomer);
        ((Activity) context).startActivityForResult(intent, 37);
    }

    /**
     * Request code 38.
     */
    public static void openShoppingCard(Context context, SdkCustomer sdkCustomer, List<SdkShoppingCard> shoppingCards) {
        Intent intent = new Intent(context, ShoppingCardActivity.class);
        intent.putExtra("shoppingCards", (Serializable) shoppingCards);
        intent.putExtra("sdkCustomer", sdkCustomer);
        ((Activity) context).startActivityForResult(intent, 38);
    }

    /**
     * Plain start with the customer under customer; no result comes back.
     */
    public static void openCustomerHistoryOrderList(Context context, SdkCustomer sdkCustomer) {
        Intent intent = new Intent(context, CustomerHistoryOrderListActivity.class);
        intent.putExtra("customer", sdkCustomer);
        context.startActivity(intent);
    }

    /**
     * Reads sn and the user id from the ticket, so a null ticket throws NullPointerException
     * before anything starts. The id is boxed with Long.valueOf before it is stored under
     * ticketUserId.
     */
    public static void openCustomerHistoryOrderDetail(Context context, SdkCustomer sdkCustomer, CustomerHistoryResult.CustomerHistoryTicket customerHistoryTicket) {
        Intent intent = new Intent(context, CustomerHistoryOrderDetailActivity.class);
        intent.putExtra("customer", sdkCustomer);
        intent.putExtra("sn", customerHistoryTicket.getSn());
        intent.putExtra("ticketUserId", Long.valueOf(customerHistoryTicket.getUserId()));
        context.startActivity(intent);
    }

    /**
     * Plain start; the list cast requires a Serializable List implementation.
     */
    public static void openPassProductExpiredOrUsed(Context context, int passProductsType, List<CheckedPassProduct> checkedPassProducts) {
        Intent intent = new Intent(context, CustomerPassProductExpiredOrUsedActivity.class);
        intent.putExtra("passProductsType", passProductsType);
        intent.putExtra("passProducts", (Serializable) checkedPassProducts);
        context.startActivity(intent);
    }

    /**
     * The boolean becomes an int under fromCustomerCenter: true gives 1 and false gives 0. Request
     * code 201.
     */
    public static void openCustomerCouponSelect(Context context, boolean enableMultiSelect, List<CustomerCoupon> customerCoupons) {
        Intent intent = new Intent(context, CustomerCouponSelectActivity.class);
        intent.putExtra("fromCustomerCenter", enableMultiSelect ? 1 : 0);
        intent.putExtra("customerCoupons", (Serializable) customerCoupons);
        ((Activity) context).startActivityForResult(intent, 201);
    }

    /**
     * Coupon and status go under args_coupon and args_coupon_status; request code 202.
     */
    public static void openCouponDetail(Context context, CustomerPromotionCoupon customerPromotionCoupon, CustomerCouponStatus couponStatus) {
        Intent intent = new Intent(context, PopCouponDetailActivity.class);
        intent.putExtra("args_coupon", customerPromotionCoupon);
        intent.putExtra("args_coupon_status", couponStatus);
        ((Activity) context).startActivityForResult(intent, 202);
    }

    /**
     * A boxed Long, possibly null, is stored under passProducts, the key other launchers use for
     * lists. showUseBtn carries the flag. Request code 232.
     */
    public static void openPassProductUsage(Context context, Long checkedPassProduct, boolean forceShowUseButton) {
        Intent intent = new Intent(context, CustomerPassProductUsageActivity.class);
        intent.putExtra("passProducts", checkedPassProduct);
        intent.putExtra("showUseBtn", forceShowUseButton);
        ((Activity) context).startActivityForResult(intent, 232);
    }

    /**
     * Plain start with no result code.
     */
    public static void openCustomerCouponInvalid(Context context) {
        Intent intent = new Intent(context, CustomerCouponInvalidActivity.class);
        context.startActivity(intent);
    }

    /**
     * putStringArrayListExtra stores the template names as a string list. Request 158 is also the
     * code of openLabelPrintMain.
     */
    public static void openPopupLabelTemplateSelect(Context context, int type, ArrayList<String> usableTemplates, int positionSelected) {
        Intent intent = new Intent(context, PopupLabelTemplateSelectActivity.class);
        intent.putExtra("target", type);
        intent.putStringArrayListExtra("templateList", usableTemplates);
        intent.putExtra("positionSelected", positionSelected);
        ((Activity) context).startActivityForResult(intent, 158);
    }

    /**
     * Request code 93.
     */
    public static void openOrderGoods(Context context) {
        Intent intent = new Intent(context, OrderGoodsActivity.class);
        ((Activity) context).startActivityForResult(intent, 93);
    }

    /**
     * Request code 56, the same code as openHistoryOrderDetail.
     */
    public static void openHistoryOrderList(Context context) {
        Intent intent = new Intent(context, HistoryOrderListActivity.class);
        ((Activity) context).startActivityForResult(intent, 56);
    }

    /**
     * The order uid is a primitive long under uid; same request 56 as the list screen.
     */
    public static void openHistoryOrderDetail(Context context, long uid) {
        Intent intent = new Intent(context, HistoryOrderDetailActivity.class);
        intent.putExtra("uid", uid);
        ((Activity) context).startActivityForResult(intent, 56);
    }

    /**
     * allRefundedAmount travels as a BigDecimal; request code 57.
     */
    public static void openRefundProduct(Context context, Ticket ticket, BigDecimal allRefundedAmount) {
        Intent intent = new Intent(context, RefundProductActivity.class);
        intent.putExtra("ticket", ticket);
        intent.putExtra("allRefundedAmount", allRefundedAmount);
        ((Activity) context).startActivityForResult(intent, 57);
    }

    /**
     * Request code 94.
     */
    public static void openBlindHandover(Context context) {
        Intent intent = new Intent(context, PopBlindHandover.class);
        ((Activity) context).startActivityForResult(intent, 94);
    }

    /**
     * Request code 241.
     */
    public static void openBuyGiftPackage(Context context, SdkCustomer sdkCustomer) {
        Intent intent = new Intent(context, BuyGiftPackageActivity.class);
        intent.putExtra("sdkCustomer", sdkCustomer);
        ((Activity) context).startActivityForResult(intent, 241);
    }

    /**
     * The package goes under SdkGiftPackage; request code 242.
     */
    public static void openGiftPackageDetail(Context context, SdkGiftPackage sdkGiftPackage) {
        Intent intent = new Intent(context, PopGiftPackageDetailActivity.class);
        intent.putExtra("SdkGiftPackage", sdkGiftPackage);
        ((Activity) context).startActivityForResult(intent, 242);
    }

    /**
     * Request code 254.
     */
    public static void openPointCoupon(Context context, SdkCustomer sdkCustomer, SyncCustomerPointExchangeRule rule, SdkPromotionCoupon coupon) {
        Intent intent = new Intent(context, PointCouponActivity.class);
        intent.putExtra("sdkCustomer", sdkCustomer);
        intent.putExtra("syncCustomerPointExchangeRule", rule);
        intent.putExtra("coupon", coupon);
        ((Activity) context).startActivityForResult(intent, 254);
    }

    /**
     * Request code 235.
     */
    public static void openPointMallMain(Context context, SdkCustomer sdkCustomer) {
        Intent intent = new Intent(context, PointMallMainActivity.class);
        intent.putExtra("sdkCustomer", sdkCustomer);
        ((Activity) context).startActivityForResult(intent, 235);
    }

    /**
     * Request code 237.
     */
    public static void openPointProductWithTag(Context context, SdkCustomer sdkCustomer, SyncCustomerPointExchangeRule rule, SyncCustomerPointExchangeRuleItem ruleItem) {
        Intent intent = new Intent(context, PointProductWithTagActivity.class);
        intent.putExtra("sdkCustomer", sdkCustomer);
        intent.putExtra("syncCustomerPointExchangeRule", rule);
        intent.putExtra("syncCustomerPointExchangeRuleItem", ruleItem);
        ((Activity) context).startActivityForResult(intent, 237);
    }

    /**
     * productMode travels as a boolean; request code 236.
     */
    public static void openPointSearch(Context context, SdkCustomer sdkCustomer, boolean productMode) {
        Intent intent = new Intent(context, PointSearchActivity.class);
        intent.putExtra("sdkCustomer", sdkCustomer);
        intent.putExtra("productMode", productMode);
        ((Activity) context).startActivityForResult(intent, 236);
    }

    /**
     * Request code 55.
     */
    public static void openServing(Context context) {
        Intent intent = new Intent(context, ServingActivity.class);
        ((Activity) context).startActivityForResult(intent, 55);
    }

    /**
     * Request code 110.
     */
    public static void openFlowList(Context context) {
        Intent intent = new Intent(context, FlowListActivity.class);
        ((Activity) context).startActivityForResult(intent, 110);
    }

    /**
     * Request code 134.
     */
    public static void openIsCaseProduct(Context context, Product product) {
        Intent intent = new Intent(context, PopIsCaseProduct.class);
        intent.putExtra("product", product);
        ((Activity) context).startActivityForResult(intent, 134);
    }

    /**
     * Request code 137.
     */
    public static void openProductHasChecked(Context context, Product product) {
        Intent intent = new Intent(context, PopProductHasChecked.class);
        intent.putExtra("product", product);
        ((Activity) context).startActivityForResult(intent, 137);
    }

    /**
     * Request code 127.
     */
    public static void openProductNotInScope(Context context, Product product) {
        Intent intent = new Intent(context, PopProductNotInScope.class);
        intent.putExtra("product", product);
        ((Activity) context).startActivityForResult(intent, 127);
    }

    /**
     * Same as openProgressWithJoin with fromJoinPlan false.
     */
    public static void openProgress(Activity activity, SyncStockTakingPlan plan) {
        openProgressWithJoin(activity, plan, false);
    }

    /**
     * The plan goes under plan and the flag under CHECK_AFTER_JOIN. Request 188 is also reached
     * through openProgress and startStockTaking.
     */
    public static void openProgressWithJoin(Activity activity, SyncStockTakingPlan plan, boolean fromJoinPlan) {
        Intent intent = new Intent(activity, ProgressActivity.class);
        intent.putExtra("plan", plan);
        intent.putExtra("CHECK_AFTER_JOIN", fromJoinPlan);
        activity.startActivityForResult(intent, 188);
    }

    /**
     * cashierHasJoined defaults to false.
     */
    public static void openProjectJoin(Activity activity, SyncStockTakingPlan plan) {
        openProjectJoin(activity, plan, false);
    }

    /**
     * The flag goes under INTENT_CASHIER_HAS_JOINED; request code 189.
     */
    public static void openProjectJoin(Activity activity, SyncStockTakingPlan plan, boolean cashierHasJoined) {
        Intent intent = new Intent(activity, ProjectJoinActivity.class);
        intent.putExtra("plan", plan);
        intent.putExtra("INTENT_CASHIER_HAS_JOINED", cashierHasJoined);
        activity.startActivityForResult(intent, 189);
    }

    /**
     * Passes a null name, so PLAN_NAME is present but null.
     */
    public static void openProjectCreate(Activity activity, int planType) {
        openProjectCreate(activity, planType, null);
    }

    /**
     * Request 185 is also the code of openWebOrderScanSearch.
     */
    public static void openProjectCreate(Activity activity, int planType, String planName) {
        Intent intent = new Intent(activity, ProjectCreateActivity.class);
        intent.putExtra("planType", planType);
        intent.putExtra("PLAN_NAME", planName);
        activity.startActivityForResult(intent, 185);
    }

    /**
     * Request code 191.
     */
    public static void openGroupJoinOrCreate(Activity activity) {
        Intent intent = new Intent(activity, GroupJoinOrCreateActivity.class);
        activity.startActivityForResult(intent, 191);
    }

    /**
     * Request code 197.
     */
    public static void openCheckInfo(Activity activity, SyncStockTakingPlan plan) {
        Intent intent = new Intent(activity, PopCheckInfo.class);
        intent.putExtra("plan", plan);
        activity.startActivityForResult(intent, 197);
    }

    /**
     * Request code 193.
     */
    public static void openCheckExit(Activity activity) {
        Intent intent = new Intent(activity, PopCheckExit.class);
        activity.startActivityForResult(intent, 193);
    }

    /**
     * Request code 194.
     */
    public static void openCheckData(Activity activity) {
        Intent intent = new Intent(activity, CheckDataGetActivity.class);
        activity.startActivityForResult(intent, 194);
    }

    /**
     * Request code 190.
     */
    public static void openCheckModeSelect(Activity activity) {
        Intent intent = new Intent(activity, CheckModeSelectActivity.class);
        activity.startActivityForResult(intent, 190);
    }

    /**
     * intentFrom goes under from; request 192 is also reached through openStockTakingPlan.
     */
    public static void openCheckingMode(Activity activity, int intentFrom, SyncStockTakingPlan plan) {
        Intent intent = new Intent(activity, CheckingModeActivity.class);
        intent.putExtra("from", intentFrom);
        intent.putExtra("plan", plan);
        activity.startActivityForResult(intent, 192);
    }

    /** As openCheckingMode: the checking screen of the plan, opened from intentFrom (request 192). */
    public static void openStockTakingPlan(Activity activity, int intentFrom, SyncStockTakingPlan plan) {
        openCheckingMode(activity, intentFrom, plan);
    }

    /** As openProgressWithJoin: the progress screen of the plan (request 188). */
    public static void startStockTaking(Activity activity, SyncStockTakingPlan plan, boolean fromJoinPlan) {
        openProgressWithJoin(activity, plan, fromJoinPlan);
    }

    /**
     * Request code 195, the same as the fragment variant.
     */
    public static void openCheckCommit(Activity activity, String content) {
        Intent intent = new Intent(activity, PopCheckCommit.class);
        intent.putExtra("msg", content);
        activity.startActivityForResult(intent, 195);
    }

    /**
     * Builds the intent from fragment.getActivity(), so the framework fragment must be attached to
     * a host when called. The result goes to the fragment with code 195.
     */
    public static void openCheckCommitFromFragment(android.app.Fragment fragment, String content) {
        Intent intent = new Intent(fragment.getActivity(), PopCheckCommit.class);
        intent.putExtra("msg", content);
        fragment.startActivityForResult(intent, 195);
    }

    /**
     * Same attachment rule as openCheckCommitFromFragment; request code 245.
     */
    public static void openCheckAdjustAffirm(android.app.Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), PopCheckAdjustAffirm.class);
        fragment.startActivityForResult(intent, 245);
    }

    /**
     * The plan goes under projectPlan, and the result returns to the fragment with code 196.
     */
    public static void openSubCommittedProject(BaseFragment fragment, SyncStockTakingPlan plan) {
        Intent intent = new Intent(fragment.getActivity(), SubCommittedProjectActivity.class);
        intent.putExtra("projectPlan", plan);
        fragment.startActivityForResult(intent, 196);
    }

    /**
     * Request code 198.
     */
    public static void openCheckProductSearch(Activity activity, int intentFrom) {
        Intent intent = new Intent(activity, CheckProductSearchActivity.class);
        intent.putExtra("from", intentFrom);
        activity.startActivityForResult(intent, 198);
    }

    /**
     * Request code 98.
     */
    public static void openCheckCtgProduct(Activity activity, int intentFrom, SdkCategoryOption ctgOption, SyncStockTakingPlan plan) {
        Intent intent = new Intent(activity, CheckCtgProductActivity.class);
        intent.putExtra("from", intentFrom);
        intent.putExtra("ctgOption", ctgOption);
        intent.putExtra("plan", plan);
        activity.startActivityForResult(intent, 98);
    }

    /**
     * Defaults position to -1. For example, openMultiCheck(ctx, p, 3) runs as openMultiCheck(ctx,
     * p, -1, null, 3).
     */
    public static void openMultiCheck(Context context, Product product, int intentFrom) {
        openMultiCheck(context, product, -1, intentFrom);
    }

    /**
     * productBatch defaults to null.
     */
    public static void openMultiCheck(Context context, Product product, int position, int intentFrom) {
        openMultiCheck(context, product, position, null, intentFrom);
    }

    /**
     * The batch object is stored under the key productBatchUid. The request code comes from the
     * getRequestCode() of PopMultiCheckActivity's companion, so the caller must compare against
     * the same call.
     */
    public static void openMultiCheck(Context context, Product product, int position, SyncProductBatch productBatch, int intentFrom) {
        Intent intent = new Intent(context, PopMultiCheckActivity.class);
        intent.putExtra("product", product);
        intent.putExtra("position", position);
        intent.putExtra("productBatchUid", productBatch);
        intent.putExtra("from", intentFrom);
        ((Activity) context).startActivityForResult(intent, PopMultiCheckActivity.Companion.getRequestCode());
    }

    /**
     * defaultPosition is always 0, and the category list must be a Serializable List
     * implementation; request code 104.
     */
    public static void openMultiCheckSubCategory(Context context, List<SdkCategoryOption> categories, int intentFrom) {
        Intent intent = new Intent(context, PopMultiCheckSubCategoryActivity.class);
        intent.putExtra("categories", (Serializable) categories);
        intent.putExtra("defaultPosition", 0);
        intent.putExtra("from", intentFrom);
        ((Activity) context).startActivityForResult(intent, 104);
    }

    /**
     * Request code 240.
     */
    public static void openCheckBatchProduct(Context context, long productUid, int intentFrom) {
        Intent intent = new Intent(context, CheckBatchProductActivity.class);
        intent.putExtra("productUid", productUid);
        intent.putExtra("from", intentFrom);
        ((Activity) context).startActivityForResult(intent, 240);
    }

    /**
     * Request code 238.
     */
    public static void openBatchAddSelector(Context context, SdkProduct sdkProduct, int intentFrom) {
        Intent intent = new Intent(context, PopBatchAddSelectorActivity.class);
        intent.putExtra("sdkProduct", sdkProduct);
        intent.putExtra("from", intentFrom);
        ((Activity) context).startActivityForResult(intent, 238);
    }

    /**
     * Same extras as openBatchAddSelector, but request code 239.
     */
    public static void openBatchEditSelector(Context context, SdkProduct sdkProduct, int intentFrom) {
        Intent intent = new Intent(context, PopBatchEditSelectorActivity.class);
        intent.putExtra("sdkProduct", sdkProduct);
        intent.putExtra("from", intentFrom);
        ((Activity) context).startActivityForResult(intent, 239);
    }

    /**
     * Request code 129.
     */
    public static void openCtgCheckProgress(Context context, SyncStockTakingPlan plan) {
        Intent intent = new Intent(context, CtgCheckProgressActivity.class);
        intent.putExtra("plan", plan);
        ((Activity) context).startActivityForResult(intent, 129);
    }

    /**
     * Request code 131.
     */
    public static void openCtgCheckSummaryProduct(Context context, int summaryType) {
        Intent intent = new Intent(context, CtgCheckSummaryProductActivity.class);
        intent.putExtra("summaryType", summaryType);
        ((Activity) context).startActivityForResult(intent, 131);
    }

    /**
     * Request code 128.
     */
    public static void openCtgCheckCtgRange(Context context, SyncStockTakingPlan plan, List<SdkCategoryOption> subprojectCategories, int intentFrom) {
        Intent intent = new Intent(context, CtgCheckCtgRangeActivity.class);
        intent.putExtra("plan", plan);
        intent.putExtra("subprojectCategories", (Serializable) subprojectCategories);
        intent.putExtra("from", intentFrom);
        ((Activity) context).startActivityForResult(intent, 128);
    }

    /**
     * Request code 130.
     */
    public static void openSubCtgRange(Context context, SyncCategoryStockTakingStatistics statistics, SyncStockTakingPlan plan, int intentFrom) {
        Intent intent = new Intent(context, PopSubCtgRangeActivity.class);
        intent.putExtra("stockTakingStatistics", statistics);
        intent.putExtra("plan", plan);
        intent.putExtra("from", intentFrom);
        ((Activity) context).startActivityForResult(intent, 130);
    }

    /**
     * The parameter named activity is a plain Context and is cast; request code 92.
     */
    public static void openCheckZeroProductList(Context activity) {
        Intent intent = new Intent(activity, CheckZeroProductListActivity.class);
        ((Activity) activity).startActivityForResult(intent, 92);
    }

    /**
     * Request code 199.
     */
    public static void openNetWarning(Context context) {
        Intent intent = new Intent(context, PopNetWarning.class);
        ((Activity) context).startActivityForResult(intent, 199);
    }

    /**
     * Request code 200.
     */
    public static void openVerificationSetting(Context context) {
        Intent intent = new Intent(context, VerificationSettingActivity.class);
        ((Activity) context).startActivityForResult(intent, 200);
    }

    /**
     * Request code 148.
     */
    public static void openVerification(Context context) {
        Intent intent = new Intent(context, VerificationActivity.class);
        ((Activity) context).startActivityForResult(intent, 148);
    }

    /**
     * Request code 149, shared with openTuanGouVerification.
     */
    public static void openWebOrderVerification(Context context, String code) {
        Intent intent = new Intent(context, WebOrderVerificationActivity.class);
        intent.putExtra("code", code);
        ((Activity) context).startActivityForResult(intent, 149);
    }

    /**
     * Same code key and same request 149 as openWebOrderVerification.
     */
    public static void openTuanGouVerification(Context context, String code) {
        Intent intent = new Intent(context, TuanGouVerificationActivity.class);
        intent.putExtra("code", code);
        ((Activity) context).startActivityForResult(intent, 149);
    }

    /**
     * Request code 154.
     */
    public static void openCouponVerification(Context context, String code) {
        Intent intent = new Intent(context, CouponVerificationActivity.class);
        intent.putExtra("code", code);
        ((Activity) context).startActivityForResult(intent, 154);
    }

    /**
     * Request code 152.
     */
    public static void openScanBuySuccess(Context context) {
        Intent intent = new Intent(context, ScanBuySuccessActivity.class);
        ((Activity) context).startActivityForResult(intent, 152);
    }

    /**
     * Request code 204.
     */
    public static void openWkSetting(Context context) {
        Intent intent = new Intent(context, WkSettingActivity.class);
        ((Activity) context).startActivityForResult(intent, 204);
    }

    /**
     * Request code 205.
     */
    public static void openWkHelp(Context context) {
        Intent intent = new Intent(context, WkHelpActivity.class);
        ((Activity) context).startActivityForResult(intent, 205);
    }

    /**
     * Request code 206.
     */
    public static void openFlowTransferScanSearch(Context context) {
        Intent intent = new Intent(context, FlowTransferScanSearchActivity.class);
        ((Activity) context).startActivityForResult(intent, 206);
    }

    public static void openGroupProjectCreateConfirm(Activity activity, @NonNull List<SdkCategoryOption> selectedCategories, @NonNull String newName) {
        Intent intent = new Intent(activity, GroupPprojectCreateConfirmActivity.class);
        intent.putExtra("subprojectCategories", (Serializable) selectedCategories);
        intent.putExtra("PLAN_NAME", newName);
        activity.startActivityForResult(intent, 186);
    }

    /**
     * Request code 187.
     */
    public static void openGroupCheckCtgSelect(Activity activity, String newPlanName) {
        Intent intent = new Intent(activity, GroupCheckCtgSelectActivity.class);
        intent.putExtra("PLAN_NAME", newPlanName);
        activity.startActivityForResult(intent, 187);
    }

    /**
     * Request code 209.
     */
    public static void openProducerSelect(Context context) {
        Intent intent = new Intent(context, ProducerSelectActivity.class);
        ((Activity) context).startActivityForResult(intent, 209);
    }

    /**
     * The keys come from constants on ProducerCtgProductActivity. The uid list is cast to
     * Serializable and must be a Serializable List implementation. Request code 211.
     */
    public static void openProducerCtgProduct(Context context, String producerName, List<Long> uids, long producerCatgUid) {
        Intent intent = new Intent(context, ProducerCtgProductActivity.class);
        intent.putExtra(ProducerCtgProductActivity.ctgNameExtra, producerName);
        intent.putExtra(ProducerCtgProductActivity.produceProductUidsExtra, (Serializable) uids);
        intent.putExtra(ProducerCtgProductActivity.currentCategoryUidExtra, producerCatgUid);
        ((Activity) context).startActivityForResult(intent, 211);
    }

    /**
     * The key comes from PopProduceQtyActivity.EXTRA_POSITION; request code 212.
     */
    public static void openProduceQty(Context context, int position) {
        Intent intent = new Intent(context, PopProduceQtyActivity.class);
        intent.putExtra(PopProduceQtyActivity.EXTRA_POSITION, position);
        ((Activity) context).startActivityForResult(intent, 212);
    }

    /**
     * Request code 210.
     */
    public static void openProduceAddProduct(Context context, List<Long> uids) {
        Intent intent = new Intent(context, ProduceAddProductActivity.class);
        intent.putExtra("produceProducts", (Serializable) uids);
        ((Activity) context).startActivityForResult(intent, 210);
    }

    /**
     * Request code 208.
     */
    public static void openProduceMain(Context context) {
        Intent intent = new Intent(context, ProduceMainActivity.class);
        ((Activity) context).startActivityForResult(intent, 208);
    }

    /**
     * Request code 213.
     */
    public static void openManualSync(Context context) {
        Intent intent = new Intent(context, PopManualSyncActivity.class);
        ((Activity) context).startActivityForResult(intent, 213);
    }

    /**
     * Request code 45.
     */
    public static void openCustomerTagEdit(Context activity, SdkCustomer sdkCustomer, List<CustomerTagMapping> customerTags) {
        Intent intent = new Intent(activity, CustomerTagEditActivity.class);
        intent.putExtra("sdkCustomer", sdkCustomer);
        intent.putExtra("customerTags", (Serializable) customerTags);
        ((Activity) activity).startActivityForResult(intent, 45);
    }

    /**
     * Request code 44.
     */
    public static void openCustomerCategory(Context activity, SdkCustomerCategory customerCategory, SdkCustomerCategory[] customerCategories) {
        Intent intent = new Intent(activity, CustomerCategoryActivity.class);
        intent.putExtra("category", customerCategory);
        intent.putExtra("customerCategories", customerCategories);
        ((Activity) activity).startActivityForResult(intent, 44);
    }

    /**
     * Plain start with no result code.
     */
    public static void openTwInvoiceSetting(Context context) {
        Intent intent = new Intent(context, TwInvoiceSettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * Request code 23.
     */
    public static void openCheckProductList(Context activity, long categoryUid) {
        Intent intent = new Intent(activity, CheckProductListActivity.class);
        intent.putExtra("categoryUid", categoryUid);
        ((Activity) activity).startActivityForResult(intent, 23);
    }

    /**
     * Request code 246.
     */
    public static void openColorPicture(Context context, ArrayList<SdkProductColorSize> colorSpec) {
        Intent intent = new Intent(context, ColorPictureActivity.class);
        intent.putExtra("intentSelected", colorSpec);
        ((Activity) context).startActivityForResult(intent, 246);
    }

    /**
     * typeSupplier is stored under fromMain; request code 168.
     */
    public static void openFlowSupplierSelect(Context context, int typeSupplier) {
        Intent intent = new Intent(context, FlowSupplierSelectActivity.class);
        intent.putExtra("fromMain", typeSupplier);
        ((Activity) context).startActivityForResult(intent, 168);
    }

    /**
     * Request 169; openFlowSupplierSelectPop delegates here.
     */
    public static void openPopFlowSupplierSelect(Context context, SdkSupplier sdkSupplier) {
        Intent intent = new Intent(context, PopFlowSupplierSelectActivity.class);
        intent.putExtra("supplier", sdkSupplier);
        ((Activity) context).startActivityForResult(intent, 169);
    }

    /**
     * supplier is added only when non-null; request code 164.
     */
    public static void openFlowListNew(Context context, int typeSupplier, SdkSupplier sdkSupplier) {
        Intent intent = new Intent(context, FlowListNewActivity.class);
        intent.putExtra("typeSupplier", typeSupplier);
        if (sdkSupplier != null) {
            intent.putExtra("supplier", sdkSupplier);
        }
        ((Activity) context).startActivityForResult(intent, 164);
    }

    /**
     * Request code 165.
     */
    public static void openFlowScanSearch(Context context, int typeSupplier) {
        Intent intent = new Intent(context, FlowScanSearchActivity.class);
        intent.putExtra("typeSupplier", typeSupplier);
        ((Activity) context).startActivityForResult(intent, 165);
    }

    /**
     * Request code 166.
     */
    public static void openPopFlowSearch(Context context, int typeSupplier) {
        Intent intent = new Intent(context, PopFlowSearchActivity.class);
        intent.putExtra("typeSupplier", typeSupplier);
        ((Activity) context).startActivityForResult(intent, 166);
    }

    /**
     * Request code 105.
     */
    public static void openFlowSyncList(Context context) {
        ((Activity) context).startActivityForResult(new Intent(context, FlowSyncListActivity.class), 105);
    }

    /**
     * The sync record is wrapped in a Bundle under mybundle, so the screen must unpack that
     * Bundle; request code 106.
     */
    public static void openFlowSyncDetail(Context context, SdkSync sdkSync) {
        Intent intent = new Intent(context, FlowSyncDetialActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("sdkSync", sdkSync);
        intent.putExtra("mybundle", bundle);
        ((Activity) context).startActivityForResult(intent, 106);
    }

    /**
     * Request code 163.
     */
    public static void openFlowSupplierSetting(Context context, int typeSupplier) {
        Intent intent = new Intent(context, FlowSupplierSettingActivity.class);
        intent.putExtra("fromMain", typeSupplier);
        ((Activity) context).startActivityForResult(intent, 163);
    }

    /**
     * Request 158 is also the code of openPopupLabelTemplateSelect.
     */
    public static void openLabelPrintMain(Context context) {
        Intent intent = new Intent(context, LabelPrintMainActivity.class);
        ((Activity) context).startActivityForResult(intent, 158);
    }

    /**
     * Plain start with no result code.
     */
    public static void openLabelPrintStockFlowList(Context context) {
        Intent intent = new Intent(context, LabelPrintStockFlowListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Three launchers share LabelPrintProductSelectActivity and request 161. intentType names the
     * data source, and each launcher adds only its own keys: productCategory here, stockFlowDetail
     * or startTime and endTime in the other two.
     */
    public static void openLabelPrintProductByCategory(Context context, int receiveDataFromCategory, SdkCategoryOption sdkCategoryOption) {
        Intent intent = new Intent(context, LabelPrintProductSelectActivity.class);
        intent.putExtra("intentType", receiveDataFromCategory);
        intent.putExtra("productCategory", sdkCategoryOption);
        ((Activity) context).startActivityForResult(intent, 161);
    }

    /**
     * Flow variant; adds stockFlowDetail only.
     */
    public static void openLabelPrintProductByFlow(Context context, int receiveDataFromFlow, SdkStockFlowDetail sdkStockFlowDetail) {
        Intent intent = new Intent(context, LabelPrintProductSelectActivity.class);
        intent.putExtra("intentType", receiveDataFromFlow);
        intent.putExtra("stockFlowDetail", sdkStockFlowDetail);
        ((Activity) context).startActivityForResult(intent, 161);
    }

    /**
     * Time variant; the dates travel as Strings under startTime and endTime.
     */
    public static void openLabelPrintProductByTime(Context context, int receiveDataFromTime, String startDate, String endDate) {
        Intent intent = new Intent(context, LabelPrintProductSelectActivity.class);
        intent.putExtra("intentType", receiveDataFromTime);
        intent.putExtra("startTime", startDate);
        intent.putExtra("endTime", endDate);
        ((Activity) context).startActivityForResult(intent, 161);
    }

    /**
     * Request code 162.
     */
    public static void openLabelPrintTemplateSelect(Context context, boolean showQuantity) {
        Intent intent = new Intent(context, LabelPrintTemplateSelectActivity.class);
        intent.putExtra("args_show_qty", showQuantity);
        ((Activity) context).startActivityForResult(intent, 162);
    }

    /**
     * Request code 159.
     */
    public static void openLabelPrinting(Context context) {
        Intent intent = new Intent(context, LabelPrintingActivity.class);
        ((Activity) context).startActivityForResult(intent, 159);
    }

    /**
     * Request 203; toProductUnitSelect delegates here.
     */
    public static void openUnitSelect(Context context, SyncProductUnit productUnit) {
        Intent intent = new Intent(context, PopUnitSelectActivity.class);
        intent.putExtra("args_select_unit", productUnit);
        ((Activity) context).startActivityForResult(intent, 203);
    }

    /**
     * Request code 182.
     */
    public static void openEditProductSelect(Context context, SdkCategoryOption sdkCategoryOption) {
        Intent intent = new Intent(context, EditProductSelectActivity.class);
        intent.putExtra("productCategory", sdkCategoryOption);
        ((Activity) context).startActivityForResult(intent, 182);
    }

    /**
     * Request code 145.
     */
    public static void openProductUnit(Context context, SyncProductUnit unit) {
        Intent intent = new Intent(context, ProductUnitActivity.class);
        intent.putExtra("unit", unit);
        ((Activity) context).startActivityForResult(intent, 145);
    }

    /**
     * Request code 142.
     */
    public static void openBilling(Context context, boolean isRefund) {
        Intent intent = new Intent(context, BillingActivity.class);
        intent.putExtra("isRefund", isRefund);
        ((Activity) context).startActivityForResult(intent, 142);
    }

    /** As openTakeOutDetail(Context, ProductOrderAndItems). */
    public static void openTakeOutDetailByOrder(Context context, ProductOrderAndItems productOrderAndItems) {
        openTakeOutDetail(context, productOrderAndItems);
    }

    /** As openCheckoutWithIntent. */
    public static void checkoutWithIntent(BaseActivity activity, Intent intent) {
        openCheckoutWithIntent(activity, intent);
    }

    /** As openPopFlowSupplierSelect. */
    public static void openFlowSupplierSelectPop(Context context, SdkSupplier sdkSupplier) {
        openPopFlowSupplierSelect(context, sdkSupplier);
    }

    /** As openUnitSelect. */
    public static void toProductUnitSelect(Context context, SyncProductUnit productUnit) {
        openUnitSelect(context, productUnit);
    }

    /** The hang table screen (intent built by the caller), request 47 as from the main screen's menu. */
    public static void openHangTable(Context context, Intent intent) {
        startIntentRequest47(context, intent);
    }

    /** The category choice screen (intent built by the caller), request 21. */
    public static void openChooseCategory(Context context, Intent intent) {
        startIntentRequest21(context, intent);
    }

    /** Wholesale industry: the wholesale home, whose tabs list the products to bill. */
    public static void goWholesaleProductList(Context context) {
        Intent intent = new Intent(context, cn.valririo.www.android_phone_pos.activity.NewWholesaleMainActivity.class);
        // A Context that is not an Activity has no task of its own, so FLAG_ACTIVITY_NEW_TASK is
        // added; without it, startActivity from such a context throws AndroidRuntimeException.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Purchase (stock in from a supplier) of the wholesale edition. */
    public static void openPurchaseIn(Context context) {
        // Plain start with no result code.
        Intent intent = new Intent(context, cn.valririo.www.android_phone_pos.activity.WholesalePurchaseActivity.class);
        context.startActivity(intent);
    }

    /** The wholesale orders (receipts) query; queryType 0 lists them by date, customer and cashier. */
    public static void openWholesaleOrders(Context context) {
        Intent intent = new Intent(context, cn.valririo.www.android_phone_pos.activity.WholesaleReceiptQueryActivity.class);
        intent.putExtra("queryType", 0);
        context.startActivity(intent);
    }

    /**
     * Request code 144.
     */
    public static void openWholeSale(Context context, int stockFlowType, SdkGuider sdkGuider, boolean isRefund) {
        Intent intent = new Intent(context, WholeSaleActivity.class);
        intent.putExtra("stockFlowType", stockFlowType);
        intent.putExtra("selectedGuider", sdkGuider);
        intent.putExtra("isRefund", isRefund);
        ((Activity) context).startActivityForResult(intent, 144);
    }

    /**
     * originRemark is stored under remark and internalRemark under internalRemark; request code
     * 146.
     */
    public static void openWholeSaleScanSearch(Context context, String originRemark, String internalRemark, int stockFlowType, SdkGuider selectedGuider, boolean isRefund) {
        Intent intent = new Intent(context, WholeSaleScanSeachActivity.class);
        intent.putExtra("stockFlowType", stockFlowType);
        intent.putExtra("selectedGuider", selectedGuider);
        intent.putExtra("isRefund", isRefund);
        intent.putExtra("remark", originRemark);
        intent.putExtra("internalRemark", internalRemark);
        ((Activity) context).startActivityForResult(intent, 146);
    }

    /**
     * Request code 157.
     */
    public static void openWholeSaleStockSearch(Context context) {
        Intent intent = new Intent(context, WholeSaleStockSearchActivity.class);
        ((Activity) context).startActivityForResult(intent, 157);
    }

    /**
     * The parameter order puts the user before the context; request code 143.
     */
    public static void openWareHouseSelector(RepertoryUser user, Context context) {
        Intent intent = new Intent(context, WareHouseSelectorActivity.class);
        intent.putExtra("selected_user", user);
        ((Activity) context).startActivityForResult(intent, 143);
    }

    /**
     * Request code 153.
     */
    public static void openBrotherStockList(Context context, Product product) {
        Intent intent = new Intent(context, BrotherStockListActivity.class);
        intent.putExtra("product", product);
        ((Activity) context).startActivityForResult(intent, 153);
    }

    /**
     * Request 185 is also the code of openProjectCreate.
     */
    public static void openWebOrderScanSearch(Context context) {
        Intent intent = new Intent(context, WebOrderScanSearchActivity.class);
        ((Activity) context).startActivityForResult(intent, 185);
    }

    /**
     * webOrderUid is stored under orderNo; request code 147.
     */
    public static void openWebOrderH5(Context context, String webOrderUid) {
        Intent intent = new Intent(context, WebOrderH5Activity.class);
        intent.putExtra("orderNo", webOrderUid);
        ((Activity) context).startActivityForResult(intent, 147);
    }

    /**
     * Request code 155.
     */
    public static void openScaleBarcodeType(Context context, int defaultPosition) {
        Intent intent = new Intent(context, ScaleBarcodeTypeActivity.class);
        intent.putExtra("defaultPosition", defaultPosition);
        ((Activity) context).startActivityForResult(intent, 155);
    }

    /**
     * Request code 112.
     */
    public static void openAdvanceCheck(Context context) {
        Intent intent = new Intent(context, PopAdvanceCheckActivity.class);
        ((Activity) context).startActivityForResult(intent, 112);
    }

    /**
     * Request code 133.
     */
    public static void openHasSubCtg(Context context, SdkCategoryOption sdkCategoryOption, List<SdkCategoryOption> subCategories) {
        Intent intent = new Intent(context, PopHasSubCtgActivity.class);
        intent.putExtra("parentCategory", sdkCategoryOption);
        intent.putExtra("subcategories", (Serializable) subCategories);
        ((Activity) context).startActivityForResult(intent, 133);
    }

    /**
     * The boolean is stored under args_from_chinese_food; request code 244.
     */
    public static void openSelfOrderGet(Context context, boolean enableSplitTable) {
        Intent intent = new Intent(context, SelfOrderGetActivity.class);
        intent.putExtra("args_from_chinese_food", enableSplitTable);
        ((Activity) context).startActivityForResult(intent, 244);
    }

    /**
     * Request code 252.
     */
    public static void openInChargeTablesEdit(Context context, List<SdkRestaurantTable> tables) {
        Intent intent = new Intent(context, ChineseFoodInChargeTablesEditActivity.class);
        intent.putExtra("arg_tables", (Serializable) tables);
        ((Activity) context).startActivityForResult(intent, 252);
    }

    /**
     * Request code 250.
     */
    public static void openChineseFoodOrderDetail(Context context, SdkRestaurantTable table, int tablePosition) {
        Intent intent = new Intent(context, ChineseFoodOrderDetailActivity.class);
        intent.putExtra("argu_table", table);
        intent.putExtra("argu_table_position", tablePosition);
        ((Activity) context).startActivityForResult(intent, 250);
    }

    /**
     * Request code 251.
     */
    public static void openDishesOperation(Context context) {
        Intent intent = new Intent(context, ChineseFoodPopDishesOperationActivity.class);
        ((Activity) context).startActivityForResult(intent, 251);
    }

    /**
     * Request code 249.
     */
    public static void openChineseFoodShoppingCarList(Context context) {
        Intent intent = new Intent(context, ChineseFoodPopShoppingCarListActivity.class);
        ((Activity) context).startActivityForResult(intent, 249);
    }

    /**
     * split defaults to false.
     */
    public static void openTableBook(Context context, SdkRestaurantTable table, int tablePosition) {
        openTableBook(context, table, tablePosition, false);
    }

    /**
     * Request code 247.
     */
    public static void openTableBook(Context context, SdkRestaurantTable table, int tablePosition, boolean split) {
        Intent intent = new Intent(context, ChineseFoodTableBookActivity.class);
        intent.putExtra("argu_table", table);
        intent.putExtra("argu_table_position", tablePosition);
        intent.putExtra("argu_table_split", split);
        ((Activity) context).startActivityForResult(intent, 247);
    }

    /**
     * Request code 248.
     */
    public static void openChineseFoodTakeOrder(Context context) {
        Intent intent = new Intent(context, ChineseFoodTakeOrderActivity.class);
        ((Activity) context).startActivityForResult(intent, 248);
    }

    /**
     * Both the extra key and the request code come from DeliverDetailActivity's companion, so
     * callers must compare against the same getter.
     */
    public static void openDeliverDetail(Context context, ProductOrderAndItems productOrderAndItems) {
        Intent intent = new Intent(context, DeliverDetailActivity.class);
        intent.putExtra(DeliverDetailActivity.Companion.getDeliverEntityKey(), productOrderAndItems);
        ((Activity) context).startActivityForResult(intent, DeliverDetailActivity.Companion.getDeliverRequestCode());
    }

    /**
     * Plain start with no result code.
     */
    public static void openSelectDateTime(Context context) {
        Intent intent = new Intent(context, SelectDateTimeActivity.class);
        context.startActivity(intent);
    }

    /**
     * The combo list is not put in the intent. It is written to
     * RamState.sessionData.sale.promotionCombos just before the launch, replacing whatever list an
     * earlier call left there. Only the title, the price bounds and maxComboPosition travel as
     * extras.
     */
    public static void openComboSelect(Context context, String title, List<SdkPromotionCombo> sdkPromotionCombos, BigDecimal minComboPrice, BigDecimal maxComboPrice, int maxComboPosition) {
        Intent intent = new Intent(context, ComboSelectActivity.class);
        intent.putExtra("groupName", title);
        intent.putExtra("minComboPrice", minComboPrice);
        intent.putExtra("maxComboPrice", maxComboPrice);
        intent.putExtra("maxComboPosition", maxComboPosition);
        // When launched from a UsePassProductActivity, the choose-button label comes from the
        // use_pass_product string.
        if (context instanceof UsePassProductActivity) {
            intent.putExtra("chooseBtnStr", context.getString(R.string.use_pass_product));
        }

        // From a PassProductActivity, the screen also gets passProductSelect 1.
        if (context instanceof PassProductActivity) {
            intent.putExtra("passProductSelect", 1);
        }
        RamState.sessionData.saleData.promotionCombos = sdkPromotionCombos;
        ((Activity) context).startActivityForResult(intent, 10);
    }

    /**
     * The String array goes under values and the preselected index under defaultPosition; request
     * code 75.
     */
    public static void openSingleItemSelector(Context context, String title, String[] values, int position) {
        Intent intent = new Intent(context, PopSingleItemSelectorActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("values", values);
        intent.putExtra("defaultPosition", position);
        ((Activity) context).startActivityForResult(intent, 75);
    }

    /**
     * Request code 215.
     */
    public static void openSingleItemButtonSelect(Context context, String title, ArrayList<SingleItemSelectBean> values, int position, String btnText) {
        Intent intent = new Intent(context, PopSingleItemButtonSelectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("values", values);
        intent.putExtra("defaultPosition", position);
        intent.putExtra("btnText", btnText);
        ((Activity) context).startActivityForResult(intent, 215);
    }

    /**
     * Plain start with no result code.
     */
    public static void openReceiptPrinter(Context context) {
        context.startActivity(new Intent(context, WholesalePrinterActivity.class));
    }

    /**
     * The url goes under url; plain start with no result code.
     */
    public static void openSplashWeb(Context context, String url) {
        context.startActivity(new Intent(context, SplashWebActivity.class).putExtra("url", url));
    }

    /**
     * type is stored under position. Request 217 is also the code of openPayInput.
     */
    public static void openCommConfirm(Context context, String title, String msg, int type) {
        Intent intent = new Intent(context, CommConfirmActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("msg", msg);
        intent.putExtra("position", type);
        ((Activity) context).startActivityForResult(intent, 217);
    }

    /**
     * Request code 43.
     */
    public static void openCustomerPasswordPop(Context context, SdkCustomer sdkCustomer) {
        Intent intent = new Intent(context, PopCustomerPasswordActivity.class);
        intent.putExtra("sdkCustomer", sdkCustomer);
        ((Activity) context).startActivityForResult(intent, 43);
    }

    /**
     * Request code 156.
     */
    public static void openReceiptLabelTemplate(Context context) {
        Intent intent = new Intent(context, ReceiptLabelTemplateActivity.class);
        ((Activity) context).startActivityForResult(intent, 156);
    }

    /**
     * The request code comes from CardReadTypeActivity.requestCode.
     */
    public static void openCardReadType(Context context) {
        Intent intent = new Intent(context, CardReadTypeActivity.class);
        ((Activity) context).startActivityForResult(intent, CardReadTypeActivity.requestCode);
    }

    /**
     * Plain start with no result code.
     */
    public static void openDevices(Context context) {
        context.startActivity(new Intent(context, DevicesActivty.class));
    }

    /**
     * Plain start with no result code.
     */
    public static void openAccountLogin(Context context) {
        context.startActivity(new Intent(context, AccountLoginActivity.class));
    }

    /**
     * Request code 95.
     */
    public static void openAccountLoginQuick(Context context) {
        Intent intent = new Intent(context, AccountLoginQuickActivity.class);
        ((Activity) context).startActivityForResult(intent, 95);
    }

    /**
     * Request code 227.
     */
    public static void openIndustry(Context context) {
        Intent intent = new Intent(context, IndustryActivity.class);
        ((Activity) context).startActivityForResult(intent, 227);
    }

    /**
     * When DeviceUtil.isFastClick returns true for the key PopProductSelect, the method returns
     * and nothing opens; otherwise the caller's intent starts with request code 8.
     */
    public static void launchProductSelectIfAllowed(Context context, Intent intent) {
        if (DeviceUtil.isFastClick("PopProductSelect")) {
            return;
        }
        ((Activity) context).startActivityForResult(intent, 8);
    }

    /**
     * Opens the caller's checkout intent with request 16 only when RamState.getAvailablePayMethods
     * returns a non-empty list. The first argument is true only when saleMode is 2, and the second
     * is the intent's isFromTakeout extra, read as false when absent. For example, saleMode 2 with
     * no extra asks for (true, false); an empty answer shows payment_null_toast and nothing opens.
     */
    public static void launchTakeoutCheckout(Context context, Intent intent) {
        if (RamState.getAvailablePayMethods(RamState.sessionData.saleMode == 2, intent.getBooleanExtra("isFromTakeout", false))
                .size() > 0) {
            ((Activity) context).startActivityForResult(intent, 16);
        } else {
            ManagerApp.getInstance().showToastRes(R.string.payment_null_toast);
        }
    }

    public static void openCashierLogin(Context context) {
        Intent intent = new Intent(context, CashierLoginActivity.class);
        context.startActivity(intent);
    }

    public static void openPromotionHideChoose(Context context) {
        Intent intent = new Intent(context, PopPromotionHideChooseActivity.class);
        context.startActivity(intent);
    }

    /**
     * Authorization is demanded only when both hold: the session is not yet authorized and the
     * logged-in cashier's getAuthFrontend() is not 1. Either one failing opens checkout directly.
     */
    public static void checkCashierAuthThenCheckout(BaseActivity activity) {
        // 收银员没有前台权限时，需先通过授权再进入收银
        if (!RamState.sessionData.authorized && RamState.cashierData.getLoginCashier().getAuthFrontend() != 1) {
            // The dialog is created for SdkCashierAuth.AUTHID_CHECKOUT.
            CashierAuthDialog dialog = CashierAuthDialog.newInstance(SdkCashierAuth.AUTHID_CHECKOUT);
            dialog.setListener(new CashierAuthDialog.Listener() {
                @Override
                public void onSuccess(SdkCashier cashier) {
                    // Checkout opens only after a successful authorization, with the same routing
                    // as the unguarded path.
                    openCheckout(activity);
                }

                // Cancelling leaves the user where they are; nothing opens.
                @Override
                public void onCancel() {}
            });
            // Shown on the calling activity; the listener set above decides what follows.
            dialog.show(activity);
        } else {
            openCheckout(activity);
        }
    }

    /**
     * The new screen needs all three conditions: useNewCheckout on,
     * DeviceUtil.isNewCheckoutSupported() true and the app not in old style. Any one failing falls
     * back to the old screen. Both routes end in the same payment-method check with request 16.
     */
    public static void openCheckout(BaseActivity activity) {
        // useNewCheckout 为 true 时显示新收银，否则显示老收银
        if (AppSettings.useNewCheckout && DeviceUtil.isNewCheckoutSupported() && !AppSettings.isOldStyle()) {
            // Gated by launchCheckoutIfPayments; the fresh intent has no isFromTakeout extra, so
            // the check reads it as false.
            launchCheckoutIfPayments(activity, new Intent(activity, CheckoutNewActivity.class));
        } else {
            // The old screen goes through launchTakeoutCheckout, whose check matches
            // launchCheckoutIfPayments line for line.
            launchTakeoutCheckout(activity, new Intent(activity, CheckoutActivity.class));
        }
    }

    /**
     * Same choice as openCheckout, but setClass retargets the caller's intent and keeps its
     * extras, such as isFromTakeout, which the payment-method check then reads.
     */
    public static void openCheckoutWithIntent(BaseActivity activity, Intent intent) {
        if (AppSettings.useNewCheckout && DeviceUtil.isNewCheckoutSupported() && !AppSettings.isOldStyle()) {
            intent.setClass(activity, CheckoutNewActivity.class);
            launchCheckoutIfPayments(activity, intent);
        } else {
            intent.setClass(activity, CheckoutActivity.class);
            launchTakeoutCheckout(activity, intent);
        }
    }

    /**
     * Gate for the new checkout, with the same logic as launchTakeoutCheckout: a non-empty list of
     * available pay methods starts request 16, and an empty list shows payment_null_toast.
     */
    public static void launchCheckoutIfPayments(Context context, Intent intent) {
        if (RamState.getAvailablePayMethods(RamState.sessionData.saleMode == 2, intent.getBooleanExtra("isFromTakeout", false))
                .size() > 0) {
            ((Activity) context).startActivityForResult(intent, 16);
        } else {
            ManagerApp.getInstance().showToastRes(R.string.payment_null_toast);
        }
    }

}
