package cn.valririo.www.android_phone_pos.newHys;

import android.app.Activity;
import android.content.Intent;

import java.math.BigDecimal;
import java.util.List;

import app.util.NumberUtils;
import cn.valririo.www.android_phone_pos.activity.checkout.ExtPayLauncher;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutGuideActivity;
import cn.valririo.www.android_phone_pos.activity.hang.PopMarkNoCommitActivity;
import cn.valririo.www.android_phone_pos.activity.main.ProductDetailActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkPromotionCombo;
import cn.valririo.www.vo.SdkTicketDeliveryType;

/**
 * Screens the self-service (Hys) pages open.
 */
public final class HysPayNavigator {

    private HysPayNavigator() {
    }

    /**
     * The product detail (tags, quantity, remark) for a product that needs a choice before it goes
     * to the cart. groupPosition is the combo group (-1 for the main product grid) and position the
     * cell; both come back with the edited "product" under requestCode.
     */
    public static void toProductDetail(Activity activity, Product product, int groupPosition, int position, int requestCode) {
        Intent intent = new Intent(activity, ProductDetailActivity.class);
        intent.putExtra("product", product);
        intent.putExtra("position", position);
        intent.putExtra("groupPosition", groupPosition);
        intent.putExtra("group_position", groupPosition);
        activity.startActivityForResult(intent, requestCode);
    }

    // Request codes the Hys screens handle in onActivityResult.
    public static final int REQUEST_PAY = 2004;
    public static final int REQUEST_NETS_PAY = 2010;
    public static final int REQUEST_PAY_SUCCESS = 2002;
    public static final int REQUEST_CART_CONFIRM = 2005;
    public static final int REQUEST_MARK_NO = 2013;
    public static final int REQUEST_COUPON_CHOOSE = 2016;
    public static final int REQUEST_CUSTOMER_LOGIN = 2015;
    public static final int REQUEST_COMBO_SELECT = 12;

    /**
     * The QR code / scan payment. choosePaymentType names the chosen pay channel (null: the
     * screen's default); deliveryType is null for dine-in. Paid comes back as RESULT_OK.
     */
    public static void openPay(Activity activity, SdkTicketDeliveryType deliveryType, String choosePaymentType) {
        Intent intent = new Intent(activity, HysNewPayQrcodeActivity.class);
        intent.putExtra("deliveryType", deliveryType);
        intent.putExtra("choosePaymentType", choosePaymentType);
        activity.startActivityForResult(intent, REQUEST_PAY);
    }

    public static void startPay(Activity activity, SdkTicketDeliveryType deliveryType, String choosePaymentType) {
        openPay(activity, deliveryType, choosePaymentType);
    }

    /**
     * The NETS terminal payment; choosePaymentType is "nets", "nets_flash", "nets_qr" or
     * "cardit_card".
     */
    public static void openNetsPay(Activity activity, SdkTicketDeliveryType deliveryType, String choosePaymentType) {
        Intent intent = new Intent(activity, HysNetsPayActivity.class);
        intent.putExtra("deliveryType", deliveryType);
        intent.putExtra("choosePaymentType", choosePaymentType);
        activity.startActivityForResult(intent, REQUEST_NETS_PAY);
    }

    public static void startNetsPay(Activity activity, SdkTicketDeliveryType deliveryType, String choosePaymentType) {
        openNetsPay(activity, deliveryType, choosePaymentType);
    }

    /**
     * Payment on the external payment device with the first customer pay method, for the sale's
     * total under a new external order id.
     */
    public static void openOtherPay(BaseActivity activity, SdkTicketDeliveryType deliveryType, int requestCode) {
        List payMethods = ManagerApp.initHelper.getCustomerPayMethods();
        SdkCustomerPayMethod payMethod = (SdkCustomerPayMethod) payMethods.get(0);
        RamState.sessionData.externalOrderId = NumberUtils.generateOrderNo();
        BigDecimal amount = RamState.sessionData.saleData.totalDiscount;
        if (deliveryType != null) {
            ExtPayLauncher.startPaymentWithDelivery(activity, RamState.sessionData.externalOrderId, amount, payMethod, null, null, requestCode, deliveryType);
        } else {
            ExtPayLauncher.startPayment(activity, RamState.sessionData.externalOrderId, amount, payMethod, null, null, requestCode);
        }
    }

    public static void startDevicePay(BaseActivity activity, SdkTicketDeliveryType deliveryType, int requestCode) {
        openOtherPay(activity, deliveryType, requestCode);
    }

    /** The pay success screen; its close comes back under REQUEST_PAY_SUCCESS. */
    public static void openPaySuccess(Activity activity) {
        activity.startActivityForResult(new Intent(activity, HysPaySuccessActivity.class), REQUEST_PAY_SUCCESS);
    }

    public static void toPaySuccess(Activity activity) {
        openPaySuccess(activity);
    }

    /**
     * The pay type popup; type is "nets" or "normal" (the pay channels), "login" lists the ways
     * to log in.
     */
    public static void openPayTypeChooser(Activity activity, int requestCode, String type) {
        Intent intent = new Intent(activity, HysPopChooseActivity.class);
        intent.putExtra("intentType", type);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void showPayTypeChooser(Activity activity, int requestCode, String type) {
        openPayTypeChooser(activity, requestCode, type);
    }

    /** The member login popup (intentType "login"). */
    public static void openCustomerLogin(Activity activity, String intentType) {
        openPayTypeChooser(activity, REQUEST_CUSTOMER_LOGIN, intentType);
    }

    /** The member's coupons for this sale. */
    public static void openCouponChoose(Activity activity) {
        activity.startActivityForResult(new Intent(activity, HysPopCouponChooseActivity.class), REQUEST_COUPON_CHOOSE);
    }

    /** The cart confirmation with recommended products, before paying. */
    public static void openCartConfirm(Activity activity) {
        activity.startActivityForResult(new Intent(activity, HysRecommendActivity.class), REQUEST_CART_CONFIRM);
    }

    /** The mark number (table card) input; the number comes back as "markNo". */
    public static void openMarkNoInput(Activity activity) {
        Intent intent = new Intent(activity, PopMarkNoCommitActivity.class);
        intent.putExtra("markNo", "");
        intent.putExtra("remark", "");
        activity.startActivityForResult(intent, REQUEST_MARK_NO);
    }

    /**
     * The combo popup of one combo group. The combos travel through the sale state, which the
     * popup reads; maxComboPosition -1 means a new combo.
     */
    public static void openComboSelect(Activity activity, String groupImgPath, String groupName, List combos,
                                       BigDecimal minComboPrice, BigDecimal maxComboPrice, int maxComboPosition) {
        Intent intent = new Intent(activity, HysComboSelectActivity.class);
        intent.putExtra("groupName", groupName);
        intent.putExtra("groupImgPath", groupImgPath);
        intent.putExtra("minComboPrice", minComboPrice);
        intent.putExtra("maxComboPrice", maxComboPrice);
        intent.putExtra("maxComboPosition", maxComboPosition);
        RamState.sessionData.saleData.promotionCombos = (List<SdkPromotionCombo>) combos;
        activity.startActivityForResult(intent, REQUEST_COMBO_SELECT);
    }

    /**
     * After the idle timeout: the full-screen guide (pictures and video) shows until a customer
     * touches the screen.
     */
    public static void openScreenSaver(Activity activity) {
        activity.startActivity(new Intent(activity, CheckoutGuideActivity.class));
    }
}
