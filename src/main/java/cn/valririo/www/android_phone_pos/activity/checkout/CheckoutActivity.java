package cn.valririo.www.android_phone_pos.activity.checkout;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.HangOrderManager;
import app.cart.NetworkUtil;
import app.cart.SettingsStore;
import app.checkout.sale.DiscountSession;
import app.checkout.sale.CheckoutListener;
import app.checkout.sale.CheckoutTicket;
import app.checkout.sale.SaleState;
import app.checkout.sale.SellingManager;
import app.common.Defaults;
import app.common.util.ActivityNavigator;
import app.common.util.PrintLauncher;
import app.common.util.ViewUtil;
import app.customer.CustomerHelper;
import app.customer.OnlinePayApi;
import app.customer.WebOrderHelper;
import app.log.Logger;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import app.util.DateUtil;
import app.util.DeviceUtil;
import app.json.JsonHelper;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.android_phone_pos.activity.comm.CashierAuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.CheckoutKeyboardFragment;
import cn.valririo.www.android_phone_pos.activity.comm.CustomerSettingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.NetworkErrorHandler;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog2;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew;
import cn.valririo.www.android_phone_pos.activity.customer.GuiderChooseActivity;
import cn.valririo.www.android_phone_pos.activity.customer.MessageDialogFragment;
import cn.valririo.www.android_phone_pos.activity.customer.PopDeliveryChooseActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PopRemarkAndMarkNoActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PopRemarkInputActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hardware.payment_equipment.PayResultData;
import cn.valririo.www.hardware.payment_equipment.ThirdPayOrderInfo;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.AliPayProductItem;
import cn.valririo.www.mo.OuterCustomer;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.otto.TakeOutPayEvent;
import cn.valririo.www.service.hang.ClientDisplaySocketClient;
import cn.valririo.www.service.log.LogService;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCashierAuth;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkOnlinePayCancelResult;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketPayment;

import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.squareup.otto.Subscribe;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import deadline.statebutton.StateButton;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

import tracker.touch.TouchTracker;

/**
 * 结账Act
 */
public class CheckoutActivity extends BaseActivity {

    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.original_amount_tv)
    TextView originalAmountTv;
    @Bind(R.id.pay_method_rv)
    RecyclerView payMethodRv;
    @Bind(R.id.combine_pay_ll)
    LinearLayout combinePayLl;
    @Bind(R.id.coupon_tv)
    TextView couponTv;
    @Bind(R.id.discount_switch_btn)
    TextView discountSwitchBtn;

    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.amount_symbol_tv)
    TextView amountSymbolTv;
    @Bind(R.id.discount_tv)
    TextView discountTv;
    @Bind(R.id.cancel_ib)
    ImageButton cancelIb;
    @Bind(R.id.real_take_tv)
    TextView realTakeTv;
    @Bind(R.id.real_take_symbol_tv)
    TextView realTakeSymbolTv;
    @Bind(R.id.real_take_str_tv)
    TextView realTakeStrTv;
    @Bind(R.id.second_pay_tv)
    TextView secondPayTv;
    @Bind(R.id.second_pay_symbol_tv)
    TextView secondPaySymbolTv;
    @Bind(R.id.second_str_tv)
    TextView secondStrTv;
    @Bind(R.id.change_tv)
    TextView changeTv;
    @Bind(R.id.change_symbol_tv)
    TextView changeSymbolTv;
    @Bind(R.id.change_ll)
    LinearLayout changeLl;
    @Bind(R.id.ex_money_tv)
    TextView exMoneyTv;
    @Bind(R.id.ex_money_symbol_tv)
    TextView exMoneySymbolTv;
    @Bind(R.id.ex_point_tv)
    TextView exPointTv;
    @Bind(R.id.point_ex_tv)
    TextView pointExTv;
    @Bind(R.id.remark_tv)
    TextView remarkTv;
    @Bind(R.id.guider_tv)
    TextView guiderTv;
    @Bind(R.id.outer_customer_tv)
    TextView outerCustomerTv;
    @Bind(R.id.reverse_tv)
    TextView reverseTv;

    @Bind(R.id.amount_ll)
    LinearLayout amountLl;
    @Bind(R.id.real_take_ll)
    LinearLayout realTakeLl;
    @Bind(R.id.second_pay_ll)
    LinearLayout secondPayLl;

    /**
     * 用于选择的输入UI标志
     * 0：消费金额输入
     * 1：折扣输入
     * 2：优惠券相关
     * 3：支付方式1收款输入
     * 4：支付方式2收款输入
     * 6：不对应输入框，仅刷新
     */
    private int inputType;

    @Bind(R.id.print_cb)
    ImageView printCb;
    @Bind(R.id.check_cb)
    ImageView checkIv;
    @Bind(R.id.number_tv)
    TextView numberTv;
    @Bind(R.id.change_dv)
    View changeDv;
    @Bind(R.id.pay_type_dv)
    View payTypeDv;
    @Bind(R.id.point_ll)
    LinearLayout pointLl;
    @Bind(R.id.point_dv)
    View pointDv;

    @Bind(R.id.amount_cursor)
    ImageView amountCursor;
    @Bind(R.id.print_tv)
    TextView printTv;
    @Bind(R.id.discount_dv)
    View discountDv;
    @Bind(R.id.coupon_discount_btn_ll)
    LinearLayout couponDiscountBtnLl;
    @Bind(R.id.coupon_discount_ll)
    LinearLayout couponDiscountLl;
    @Bind(R.id.coupon_btn)
    TextView couponBtn;
    @Bind(R.id.discount_ll)
    LinearLayout discountLl;
    @Bind(R.id.coupon_ll)
    LinearLayout couponLl;
    @Bind(R.id.print_ll)
    LinearLayout printLl;
    @Bind(R.id.delivery_type_tv)
    TextView deliveryTypeTv;

    @Bind(R.id.discount_switch_empty_ll)
    LinearLayout discountSwitchEmptyLl;

    @Bind(R.id.coupon_empty_ll)
    LinearLayout couponEmptyLl;

    @Bind(R.id.real_take_cursor)
    ImageView realTakeCursor;
    @Bind(R.id.second_pay_cursor)
    ImageView secondPayCursor;
    @Bind(R.id.discount_cursor)
    ImageView discountCursor;
    @Bind(R.id.ex_money_cursor)
    ImageView exMoneyCursor;

    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;
    @Bind(R.id.right_sb)
    StateButton right_sb;

    /**
     * Points the customer chose to redeem, taken from the point screen result (request code 17).
     * Reset to 0 in initPayMethodSelection, and passed back to the point screen when it is opened
     * again.
     */
    private float usedPoint;

    //点击输入框后，标识下一个输入为firstInput（下一个输入会覆盖之前的输入）
    private boolean firstInput;

    /**
     * Set by the title right button. When the next recalculation result (RefreshEvent type 19)
     * arrives, onRerunPromotion clears the flag and finishes the screen with result code 1.
     */
    private boolean finishAfterRerun;

    /**
     * 原始消费金额（未使用积分兑换之前）
     */
    private BigDecimal originalAmount;

    /**
     * 不参与打折的金额
     */
    private BigDecimal cannotDiscountAmount;

    /**
     * 参与打折的金额
     */
    private BigDecimal canDiscountAmount = cannotDiscountAmount = BigDecimal.ZERO;

    /**
     * 折扣后的消费金额
     */
    private BigDecimal discountAmount;

    /**
     * Written only by roundDiscountAmount when no user option is loaded, where it copies
     * originalAmount; in every other place it is only logged.
     */
    private BigDecimal changePayAuto;

    /**
     * 折扣（输入消费金额时改变）
     */
    private BigDecimal discountRate = NumberUtils.ONE_HUNDRED;

    /**
     * 第一种方式收款金额
     */
    private BigDecimal firstPay;

    /**
     * 第二种方式收款金额
     */
    private BigDecimal secondPay;

    /**
     * 兑换完积分之后，仍需要支付的部分金额
     */
    private BigDecimal payAfterPointEx = secondPay = BigDecimal.ZERO;

    /**
     * Coupons chosen for this sale, read from sellingData.promotionCoupons. The OK flow redeems
     * them one at a time from index 0, and each successful use_coupon reply removes the head of
     * the list. Every coupon reset sets this to null.
     */
    private List<CustomerPromotionCoupon> customerCoupons;

    /**
     * Read from the launching intent as a Serializable extra and handed to the ticket unchanged.
     * It stays null when the extra is absent.
     */
    private BigDecimal shippingFee;

    /**
     * 支付方式
     */
    private List<SdkCustomerPayMethod> payMethods = new ArrayList<>(10);

    /**
     * Holds the selection state for payMethods. The order returned by getSelectedPositions()
     * decides which method is first (paid with firstPay) and which is second (paid with
     * secondPay).
     */
    private PayMethodAdapter payMethodAdapter;

    /**
     * Added to keyboard_fl in onCreate; enableUi and disableUi switch its input on and off.
     */
    private CheckoutKeyboardFragment keyboardFragment;

    /**
     * The TextView the keypad currently writes to. selectInputViews sets it and clears it when the
     * selection changes, and handleKeyboardInput ignores every key while it is null.
     */
    private TextView inputTv;

    /**
     * 用来展示输入状态的动画
     */
    private ImageView cursorIv;

    /**
     * Read from the intent with a default of 1 and passed through to the ticket.
     */
    private int stockFlowType;

    /**
     * Warehouse user name and id come from the intent (the id defaults to 0) and are copied onto
     * the ticket at submit.
     */
    private String warehouseUserName;
    private long warehouseUserId;

    /**
     * Read from the intent and copied onto the ticket; it is null when the extra is missing.
     */
    private String orderSource;

    /**
     * 结账时商品的备份
     */
    private List<Product> productsBackup;

    /**
     * Free-text remark. It is replaced by the remark screens, gets the device payment serial
     * appended in brackets, and is replaced by the forced-completion text. At submit it is merged
     * with sourceRemark and the outer customer's mobile.
     */
    private String remark;

    /**
     * 外部客户信息
     */
    private OuterCustomer outerCustomer;

    /**
     * Web order number from the intent. When it is present, initTicketUid derives externalOrderId
     * from it instead of generating a timestamp id.
     */
    private String webOrderNo;
    /**
     * When non-empty, it is put before the remark at submit with two spaces between them.
     */
    private String sourceRemark;
    private String webReservationTime;

    /**
     * Code returned by the scan screen (request 58) and sent with the online payment request.
     */
    private String qrCode;

    /**
     * True when sellingManager.saleMode is 2. It sets the title, filters the offered pay methods,
     * skips the balance shortfall prompt and the customer refresh, and marks the ticket as
     * refunded.
     */
    private boolean isRefund;

    /**
     * Third-party payment records returned by the payment device result; they are attached to the
     * ticket at submit.
     */
    private List<SdkThirdPartyPayment> thirdPayments;

    /**
     * Alias of RamState.sessionData, so changes made through it are visible to anything else that
     * holds that session.
     */
    private SellingManager sellingManager;

    /**
     * The session's saleData. Discount rate, fixed price, points and coupons are written here, and
     * the recalculation reads them from here.
     */
    private SaleState sellingData;

    /**
     * Built on the background thread in submitTicket. onLoadingEvent later calls saveTicket on it
     * once the upload dialog reports success.
     */
    private CheckoutTicket ticketRequest;

    /**
     * Method code and name reported by the payment device. They are only set on one device model
     * and then replace each payment's code and name at submit.
     */
    private int thirdPayCode;
    private String thirdPayName;
    private String payStatusCode;

    /**
     * The cashier's lowest allowed discount. After a successful authorization it is replaced by
     * the authorizing cashier's value, so the re-sent OK compares against that value.
     */
    private Integer lowestDiscount;

    /**
     * The cashier's largest allowed whole-ticket price cut. After an authorization it is replaced
     * the same way as lowestDiscount.
     */
    private BigDecimal lowestPrice;

    //是否需要会员支付密码验证
    private boolean needCustomerAuth;

    /**
     * The most recent payment LoadingDialog. Several handlers post LoadingEvents only while it is
     * non-null.
     */
    private LoadingDialog loadingDialog;

    /**
     * Value of the customer's shopping cards for the current payable, computed by
     * CheckoutTicket.calcShoppingCardCostAll. checkCustomerBalance adds it to the balance.
     */
    private BigDecimal shoppingCardEquivalent = BigDecimal.ZERO;
    /**
     * Clones of the sale's restaurant tables taken in initData and attached to the ticket. If
     * cloning fails, the original table object is stored instead.
     */
    private List<SdkRestaurantTable> tableCopies = new ArrayList<>();
    /**
     * The customer's point total, set in initData; in this class it is only logged.
     */
    private BigDecimal maxPoint = BigDecimal.ZERO;
    /**
     * Set just before submitTicket. From then on, OK and the title left button only close the
     * screen, and the inputs stay disabled unless an online upload reports failure (waitPay
     * callback 2).
     */
    private boolean paymentStarted = false;
    /**
     * Set by finishAfterPay. If the screen was kept open, the next OK or title-left press closes
     * it with RESULT_OK.
     */
    private boolean payFinished;
    /**
     * 是否点击了OK按钮
     */
    private boolean hasClickedOk;

    /**
     * True once an online or device payment is confirmed. It stops the OK flow from starting
     * another online payment, and it lets keyboard events through while the activity is not
     * resumed.
     */
    private boolean onlinePaid = false;

    /**
     * Set when customer pay is tapped alone with a customer attached. After the recalculation that
     * follows the pick, it triggers checkBalanceRecharge.
     */
    private boolean autoCheckBalance;
    /**
     * 优惠券是否使用了
     */
    private boolean couponApplied = false;
    /**
     * Kept so showNetErrorDialog can see that a network dialog is already showing and not open a
     * second one.
     */
    private NetworkErrorHandler netErrorDialog;
    /**
     * Must be true before OK submits. It starts as the opposite of AppSettings.quickSearchEnabled
     * and becomes true once the mark number screen returns RESULT_OK.
     */
    private boolean markNoChecked = !AppSettings.quickSearchEnabled;
    /**
     * Must be true before OK submits. It starts as the opposite of AppSettings.netPrintEnabled and
     * becomes true once a remark screen returns RESULT_OK.
     */
    private boolean remarkChecked = !AppSettings.netPrintEnabled;
    private String markNo;

    /**
     * Set after the customer changes. The next recalculation result then re-runs the pay method
     * selection instead of only refreshing the amounts.
     */
    private boolean needReinitPay = false;

    /**
     * 是否有折扣权限
     */
    private boolean discountAuthorized = false;

    /**
     * Becomes true when the Runnable posted to payMethodRv in onCreate runs. Until then, clicks,
     * keys and recalculation results are ignored.
     */
    private boolean viewReady = false;

    /**
     * Trade-number dialog for forcing an online payment to complete. While it is showing, a
     * successful online pay reply dismisses it and finishes the payment.
     */
    private LoadingDialogFragment forceCheckoutDialog;

    /**
     * 配送方式
     */
    private SdkTicketDeliveryType deliveryType = SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType();

    /**
     * 用户选择的线上支付方式
     */
    private SdkCustomerPayMethod onlinePayMethod = null;

    /**
     * Share of the total to be paid online, chosen in the OK flow together with onlinePayMethod
     * and sent by startOnlinePay.
     */
    private BigDecimal onlinePayAmount = BigDecimal.ZERO;

    /**
     * Result code from the payment device. It is reset to 0 on every pay method tap and sent as
     * the ticket's sent state.
     */
    private int payResultCode;

    private boolean useFixedSn;

    /**
     * Set to 1 when a scanned card code is posted for payment (request 141). It is copied to the
     * ticket, then reset to 0 after checkout or when any request fails.
     */
    private int prePay;

    /**
     * 会员折扣率
     */
    private BigDecimal customerDiscountRate;

    /**
     * Starts with the session's guider, if there is one; replaced by the guider chooser's result
     * (request 41) and attached to the ticket.
     */
    private List<SdkGuider> guiders;

    /**
     * 直接使用的支付方式
     */
    private SdkTicketPayment ticketPayment;

    /**
     * 是否从外卖页面过来的标志
     */
    private boolean fromTakeout;

    /**
     * 自动选择会员支付的流程是否已完成
     */
    private boolean hasInitCustomerPay = true;

    /**
     * Whether the customer may take the current shortfall on credit. checkCustomerBalance computes
     * it, and the recharge dialog listeners read it afterwards.
     */
    private boolean hasCredit;
    /**
     * Views highlighted by selectInputViews, so they can be un-highlighted and their cursor
     * stopped on the next selection.
     */
    private List<View> selectedViews;
    /**
     * True until the customer has been fetched again during OK. The searchCustomers reply sets it
     * to false so the re-sent OK skips the fetch.
     */
    private boolean needCheckCustomer;
    /**
     * Set when the cashier accepts credit in the shortfall dialog; the OK flow then skips the
     * balance check.
     */
    private boolean skipRechargeCheck;
    /**
     * Cleared after the password screen returns OK (request 43), so the long-press password step
     * is not repeated.
     */
    private boolean needCheckAuth;
    /**
     * Cleared after the device payment result, so the re-entered OK flow does not start the device
     * payment again.
     */
    private boolean needThirdPayCheck;
    /**
     * Asks the next recalculation result to redraw every amount field (inputType 6) and then
     * reselect the first payment field.
     */
    private boolean needUpdatePayUI;
    /**
     * Set after a pay method pick that triggered recalculation. The result then only reloads the
     * pay data and, if needed, runs the balance check.
     */
    private boolean reloadPayAfterPick;
    /**
     * This is set when the cashier chooses to wait for the network, and netErrorTime holds the time
     * of that choice.
     */
    private boolean netErrorShow;
    private long netErrorTime;

    /**
     * Why the customer search was opened. 1 means from the points button, so the point screen
     * opens after the customer loads; 0 means any other reason; -1 means it has been handled.
     */
    private int customerTargetType;

    /**
     * Runs before onCreate, so it only reads static state. Discount permission comes from
     * RamState, and the session guider, if any, seeds guiders. inputType 3 makes the first payment
     * field the default keypad target.
     */
    public CheckoutActivity() {
        discountAuthorized = RamState.hasCashierAuth(SdkCashierAuth.AUTHID_MODIFY_RECEIPT_DST);
        if (RamState.sessionData != null && RamState.sessionData.saleData != null && RamState.sessionData.saleData.guider != null) {
            guiders = new ArrayList<>();
            guiders.add(RamState.sessionData.saleData.guider);
        }
        inputType = 3;
        firstInput = true;
        customerTargetType = 0;
        ticketPayment = null;
        fromTakeout = false;
        payResultCode = 0;
        useFixedSn = false;
        prePay = 0;
        customerDiscountRate = NumberUtils.ONE_HUNDRED;
        autoCheckBalance = false;
        reloadPayAfterPick = false;
        skipRechargeCheck = false;
        hasCredit = false;
        selectedViews = new ArrayList<>(2);
        needCheckCustomer = true;
        needCustomerAuth = false;
        needCheckAuth = true;
        needThirdPayCheck = true;
        needUpdatePayUI = false;
        netErrorShow = false;
        netErrorTime = 0L;
    }

    /**
     * Reverses disableUi. It is called when an online upload reports failure (waitPay callback 2),
     * so the cashier can change the payment.
     */
    private void enableUi() {
        keyboardFragment.enableInput();
        payMethodRv.setEnabled(true);
        payMethodAdapter.setEnabledState(true);
        couponBtn.setEnabled(true);
        discountSwitchBtn.setEnabled(true);
        combinePayLl.setEnabled(true);
        combinePayLl.setClickable(true);
        amountLl.setEnabled(true);
        realTakeLl.setEnabled(true);
        secondPayLl.setEnabled(true);
        pointExTv.setEnabled(true);
        remarkTv.setEnabled(true);
        guiderTv.setEnabled(true);
        numberTv.setEnabled(true);
    }

    /**
     * Locks every input once paymentStarted is set, so amounts cannot change while the ticket is
     * being submitted.
     */
    private void disableUi() {
        keyboardFragment.disableInput();
        payMethodRv.setEnabled(false);
        payMethodAdapter.setEnabledState(false);
        couponBtn.setEnabled(false);
        discountSwitchBtn.setEnabled(false);
        combinePayLl.setEnabled(false);
        combinePayLl.setClickable(false);
        amountLl.setEnabled(false);
        realTakeLl.setEnabled(false);
        secondPayLl.setEnabled(false);
        pointExTv.setEnabled(false);
        remarkTv.setEnabled(false);
        guiderTv.setEnabled(false);
        numberTv.setEnabled(false);
    }

    /**
     * Redraws amounts from the fields but skips the field matching inputType, so partial keypad
     * text such as "12." is not replaced by its parsed value. inputType 6 (or 2) matches no field,
     * so every field is redrawn.
     */
    private void updatePayUi() {
        Logger.printChunked("updatePayUI originalAmount = " + originalAmount);
        Logger.printChunked("updatePayUI discountAmount = " + discountAmount);
        Logger.printChunked("updatePayUI discount = " + discountRate);
        Logger.printChunked("updatePayUI firstPay = " + firstPay);
        Logger.printChunked("updatePayUI secondPay = " + secondPay);
        Logger.printChunked("updatePayUI inputType = " + inputType);
        //如果折扣前和折扣后不一样
        if (originalAmount.compareTo(discountAmount) != 0) {
            // The struck-through original total is shown only when discounts have changed the
            // payable amount.
            originalAmountTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(originalAmount));
            originalAmountTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            originalAmountTv.setVisibility(View.VISIBLE);
        } else {
            originalAmountTv.setText("");
            originalAmountTv.setVisibility(View.GONE);
        }

        // With a single selected method the second amount row is hidden.
        if (payMethodAdapter.getSelectedPositions().size() == 1) {
            secondPayLl.setVisibility(View.GONE);
        } else {
            secondPayLl.setVisibility(View.VISIBLE);
        }

        if (inputType != 0) {
            amountTv.setText(NumberUtils.formatDefault(discountAmount));
        }

        if (inputType != 1) {
            discountTv.setText(NumberUtils.formatWithScale(DeviceUtil.toDisplayDiscount(discountRate), "0", 2));
        }

        if (inputType != 3) {
            Logger.printChunked("updatePayUI 111 firstPay = " + firstPay);
            realTakeTv.setText(NumberUtils.formatDefault(firstPay));
        }

        if (inputType != 4) {
            Logger.printChunked("updatePayUI 111 secondPay = " + secondPay);
            secondPayTv.setText(NumberUtils.formatDefault(secondPay));
        }

        // Without combined pay only firstPay counts as received, even if secondPay is non-zero.
        BigDecimal realTake = firstPay;
        //若为混合支付，实收 = 第一种收款 + 第二种收款
        if (combinePayLl.isActivated()) {
            realTake = firstPay.add(secondPay);
        }
        Logger.printChunked("realTake = " + realTake);

        //找零 = 实收 - payAfterPointEx
        BigDecimal change = realTake.subtract(payAfterPointEx);
        // A negative result means underpayment, and the OK flow will not submit while this text
        // parses as negative. Example: firstPay 50 plus secondPay 20 against payAfterPointEx 80
        // gives -10.
        changeTv.setText(NumberUtils.formatDefault(change));
    }

    //***** 使用优惠劵
    private void useCoupon(CustomerPromotionCoupon coupon) {
        // Posts the redemption of one coupon against the current externalOrderId. The reply comes
        // back in onHttpRespond under logTag + "use_coupon", which then redeems the next coupon or
        // resumes OK. customerUid is sent as 0 when the sale has no customer.
        showLoading();
        String url = ApiUrls.buildApiUrl("auth/promotioncouponcode/use/");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("code", coupon.getCode());
        SdkCustomer customer = sellingData.customer;
        params.put("customerUid", customer == null ? 0L : customer.getUid());
        params.put("ticketUid", RamState.sessionData.externalOrderId);
        params.put("promotionCouponUid", coupon.getPromotionCouponUid());

        String tag = logTag + "use_coupon";
        ApiRequest request = new ApiRequest<>(url, params, null, tag);
        ManagerApp.getRequestQueue().add(request);
        // onHttpRespond ignores replies whose tag was not registered through addRequestTag.
        addRequestTag(tag);
    }

    /**
     * Leaves checkout from the back key or the title left button. RESULT_OK is returned when the
     * sale is locked or payment has started. Otherwise resetTicketState undoes discounts, points
     * and coupons and RESULT_CANCELED is returned.
     */
    private void exitCheckout() {
        // Runs before every early return below, including the blocked takeout case.
        HangOrderManager.clearHangCache();

        if (RamState.isWholesaleIndustry()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // 外卖订单未下单时不允许返回
        if (fromTakeout && !paymentStarted) {
            // A takeout checkout cannot leave until payment has started.
            showToastRes(R.string.takeout_order_checkout_back_tip);
            return;
        }

        // In platform mode the ticket is always reset and cancelled, even if the sale is locked.
        if (RamState.isPlatformMode()) {
            resetTicketState();
            setResult(RESULT_CANCELED);
        } else if (sellingManager.sellingLocked || paymentStarted) {
            setResult(RESULT_OK);
        } else {
            resetTicketState();
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    //***** 使用折扣
    private void switchDiscountMode() {
        // With permission, shows the discount row and makes it the keypad target (inputType 1).
        // Without permission, it asks for a cashier who has the modify-discount right; on success
        // the permission is stored and the switch is clicked again, which now takes the first
        // branch.
        if (discountAuthorized) {
            inputType = 1;

            couponDiscountBtnLl.setVisibility(View.GONE);
            couponDiscountLl.setVisibility(View.VISIBLE);

            couponLl.setVisibility(View.GONE);
            discountDv.setVisibility(View.VISIBLE);
            discountLl.setVisibility(View.VISIBLE);
            cancelIb.setVisibility(View.VISIBLE);

            selectInputViews(discountTv, discountCursor);
        } else {
            CashierAuthDialog cashierAuth = CashierAuthDialog.newInstance(SdkCashierAuth.AUTHID_MODIFY_RECEIPT_DST);
            cashierAuth.setAuthCallback(new CashierAuthDialog.AuthCallback() {
                @Override
                public void onAuthSuccess(SdkCashier authCashier) {
                    discountAuthorized = true;
                    onClick(discountSwitchBtn);
                }

                @Override
                public void onCancel() {
                }
            });
            cashierAuth.showFromActivity(this);
        }
    }

    /**
     * Closes the coupon/discount panel and returns the keypad to the first payment. clearInput
     * sets the rate back to 100 and triggers one recalculation; resetCoupon then drops coupons and
     * recalculates again.
     */
    private void resetToRealTake() {
        inputType = 3;
        couponDiscountLl.setVisibility(View.GONE);
        discountLl.setVisibility(View.GONE);
        couponLl.setVisibility(View.GONE);
        discountDv.setVisibility(View.GONE);
        cancelIb.setVisibility(View.GONE);
        couponDiscountBtnLl.setVisibility(View.VISIBLE);
        selectInputViews(realTakeTv, realTakeCursor);
        clearInput();
        resetCoupon(true);
    }

    /**
     * 检查会员余额是否足够
     *
     * @param needBalance 需要的余额，为null时按当前支付金额计算
     * @param listener    充值提示框的回调
     * @return true：余额足够，可以继续
     */
    private boolean checkCustomerBalance(BigDecimal needBalance, BaseDialogFragment.DialogListener listener) {
        // Compares what the customer pay method must cover with the customer's balance plus
        // shopping card value. If that is not enough and the sale is not a refund, it shows a
        // recharge dialog, possibly with a credit option, and returns false. With needBalance
        // null, the amount is derived from the current split.
        Logger.printChunked("equivalentShoppingCardMoney = " + shoppingCardEquivalent);
        if (needBalance == null) {
            needBalance = BigDecimal.ZERO;
            List<Integer> positions = payMethodAdapter.getSelectedPositions();
            //如果为混合支付
            if (combinePayLl.isActivated()) {
                // In combined pay with one selected method, the customer covers whatever firstPay
                // leaves. With two methods, firstPay is taken as the customer's share.
                if (positions.size() == 1) {
                    needBalance = payAfterPointEx.subtract(firstPay);
                } else if (positions.size() == 2) {
                    needBalance = firstPay.add(BigDecimal.ZERO);
                }
            } else {
                //若没有使用混合支付，则直接以应付全额与会员余额加购物卡金额比较
                needBalance = payAfterPointEx.add(BigDecimal.ZERO);
            }
        }
        Logger.printChunked("needBalance = " + needBalance);

        BigDecimal realBalance;
        //若会员余额大于0，则可用金额包括余额，否则仅以购物卡折算金额计算
        BigDecimal money = sellingData.customer.getMoney();
        // A zero or negative balance is not counted; only the card value is. Example: money 50 and
        // cards 20 give 70.
        if (money.compareTo(BigDecimal.ZERO) > 0) {
            realBalance = money.add(shoppingCardEquivalent);
        } else {
            realBalance = shoppingCardEquivalent.add(BigDecimal.ZERO);
        }

        Logger.printChunked("realBalance = " + realBalance);
        if (!isRefund && needBalance.compareTo(realBalance) > 0) {
            // For a negative balance the debt is added back to find the shortfall. Example: money
            // -10, cards 20, need 100: realBalance 20 becomes 10, so the recharge is 90.
            if (money.compareTo(BigDecimal.ZERO) <= 0) {
                realBalance = realBalance.add(money);
            }
            BigDecimal rechargeMoney = needBalance.subtract(realBalance);
            Logger.printChunked("rechargeAmount = " + rechargeMoney);
            StringBuilder msgSb = new StringBuilder(16);
            msgSb.append(ViewUtil.getFormattedString(R.string.customer_balance_need_recharge, AppConstants.currencySymbol + NumberUtils.formatDefault(rechargeMoney)));

            // credit == 1 allows the shortfall on credit unless the need also exceeds balance plus
            // limit. Example: realBalance 10, limit 50, need 100 exceeds 60, so the message adds
            // the limit and the available credit (50 - 10 = 40 for a -10 balance), and credit is
            // refused.
            hasCredit = sellingData.customer.getCredit() == 1;
            if (hasCredit) {
                BigDecimal creditLimit = sellingData.customer.getCreditLimit();
                if ((creditLimit != null) && needBalance.compareTo(realBalance.add(creditLimit)) > 0) {
                    BigDecimal availableCredit = money.compareTo(BigDecimal.ZERO) < 0 ? creditLimit.add(money) : creditLimit;
                    msgSb.append("，\n");
                    msgSb.append(ViewUtil.getFormattedString(R.string.credit_limit_not_enough, NumberUtils.formatDefault(creditLimit), NumberUtils.formatDefault(availableCredit)));
                    hasCredit = false;
                }
            }
            MessageDialogFragment recharge = MessageDialogFragment.newMessage(msgSb.toString());
            // The dialog offers credit only while hasCredit is still true. The listener's
            // onCancelled reads hasCredit to decide whether to skip this check next time.
            recharge.setCreditPrompt(hasCredit);
            recharge.setListener(listener);
            recharge.showFromActivity(this);
            return false;

        } else {
            return true;
        }
    }

    /**
     * Only switches password checking on: the shop option must be 1 and the customer must have a
     * password. It is switched off only after the password screen succeeds (request 43).
     */
    private void checkCustomerPayAuth() {
        if (RamState.userOption.getCustomerPayAuth() == 1
                && sellingData.customer != null
                && !StringUtil.isEmpty(sellingData.customer.getPassword())) {
            needCustomerAuth = true;
        }
    }

    /**
     * 按抹零或舍入设置处理折扣后的金额
     */
    private void roundDiscountAmount() {
        // Only discountAmount changes, and the first enabled option in the order below wins.
        // Example with 12.35: scale 0 DOWN gives 12, scale 1 DOWN 12.3, scale 1 HALF_UP 12.4,
        // scale 2 HALF_UP 12.35, scale 0 HALF_UP 12. With no option set, the value is rounded to 2
        // places.
        SyncUserOption userOption = RamState.userOption;
        if (userOption != null) {
            if (userOption.getBalanceWipeZeroJiao() == 1) {
                discountAmount = discountAmount.setScale(0, RoundingMode.DOWN);
            } else if (userOption.getBalanceWipeZeroFen() == 1) {
                discountAmount = discountAmount.setScale(1, RoundingMode.DOWN);
            } else if (userOption.getBalanceRoundingJiao() == 1) {
                Logger.printChunked("AAAAAAAAA");
                discountAmount = discountAmount.setScale(1, RoundingMode.HALF_UP);
            } else if (userOption.getBalanceRoundingFen() == 1) {
                Logger.printChunked("BBBBBBBBB");
                discountAmount = discountAmount.setScale(2, RoundingMode.HALF_UP);
            } else if (userOption.getBalanceRoundingYuan() == 1) {
                discountAmount = discountAmount.setScale(0, RoundingMode.HALF_UP);
            } else {
                Logger.printChunked("CCCCCCCCC");
                discountAmount = discountAmount.setScale(2, RoundingMode.HALF_UP);
            }
            Logger.printChunked("changePayAuto = " + changePayAuto);
        } else {
            changePayAuto = originalAmount.add(BigDecimal.ZERO);
        }
    }

    /**
     * 重新计算优惠，结果通过RefreshEvent返回
     */
    private void refreshPayData() {
        // Takeout checkouts never recalculate. Otherwise the loading indicator stays up until
        // onRerunPromotion receives the result and calls hideLoading.
        if (fromTakeout) {
            return;
        }
        showLoading();
        sellingManager.delayRecalculateDiscount();
    }

    /**
     * Called from the background submit thread or from onLoadingEvent, so the finish decision is
     * posted to the UI thread. The screen closes now only if the cashier already pressed OK or
     * back during payment, or if the keep-window option is 0. Otherwise payFinished stays set and
     * the next OK or title-left press closes it.
     */
    private void finishAfterPay() {
        HangOrderManager.syncHangReceipts();
        payFinished = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.printChunked("hasClickedOK = " + hasClickedOk);
                Logger.printChunked("getBalanceKeepWindow = " + RamState.userOption.getBalanceKeepWindow());
                if (hasClickedOk || RamState.userOption.getBalanceKeepWindow() == 0) {
                    setResult(RESULT_OK);
                    finish();
                    notifyTakeOutPaid();
                }
            }
        });
    }

    /**
     * A salesMode string other than "0" becomes the mark number directly. In receipt-QR mode the
     * number is 1, unless terminalCode equals today's date, in which case it is terminalNumber +
     * 1. It is padded to two digits for ticketFunction 4 and four digits otherwise; for example,
     * terminalNumber 6 gives "07" or "0007".
     */
    private void initMarkNo() {
        String salesMode = sellingData.salesMode;
        if (salesMode != null && !salesMode.equals("0")) {
            markNo = sellingData.salesMode;
            Logger.error("chl", "markNo == " + markNo);
        } else {
            if (AppSettings.receiptQrEnabled) {
                long maxNumber = 1;
                if (RamState.terminalCode != null && DateUtil.getTodayDate().equals(RamState.terminalCode)) {
                    maxNumber = RamState.terminalNumber + 1;
                }
                if (AppSettings.ticketFunction == 4) {
                    markNo = new DecimalFormat("00").format(maxNumber);
                } else {
                    markNo = new DecimalFormat("0000").format(maxNumber);
                }
            } else {
                // Without receipt-QR the stored sequence is used, replaced by RamState.posType
                // when terminalCode equals today's date, and the number is not padded.
                long maxNumber = SettingsStore.getMarkNoSeq();
                if (RamState.terminalCode != null && DateUtil.getTodayDate().equals(RamState.terminalCode)) {
                    maxNumber = RamState.posType;
                }
                markNo = "" + maxNumber;
            }
            Logger.error("chl", "phone showMarkNo >> " + markNo);
        }
    }

    /**
     * 组装第三方支付的订单信息
     *
     * @param sdkCustomerPayMethod
     */
    private String buildThirdPayOrderJson(SdkCustomerPayMethod sdkCustomerPayMethod) {
        // Serialises the sale into ThirdPayOrderInfo JSON for the device payment. It holds one
        // payment item covering the whole totalDiscount under the method's name, and one product
        // item per product with its discounts and attributes. sellingData.defaultAmount, which
        // holds the whole-ticket rate, goes into setDiscount.
        ThirdPayOrderInfo thirdPayOrderInfo = new ThirdPayOrderInfo();
        thirdPayOrderInfo.setTicketStoreAppIdOrAccount(RamState.account.getAccount());
        thirdPayOrderInfo.setDateTime(DateUtil.getNowDateTime());
        thirdPayOrderInfo.setTotalAmount(sellingData.totalDiscount);
        thirdPayOrderInfo.setExternalOrderNo("" + RamState.sessionData.externalOrderId);
        DiscountSession discountResult = sellingData.discountResult;
        if (discountResult != null) {
            thirdPayOrderInfo.setRounding(discountResult.getRoundingAdjustment());
        }

        thirdPayOrderInfo.setTicketType("SELL");
        thirdPayOrderInfo.setDiscount(sellingData.defaultAmount);

        List<ThirdPayOrderInfo.PaymentItem> paymentItems = new ArrayList<>(1);
        ThirdPayOrderInfo.PaymentItem paymentItem = thirdPayOrderInfo.new PaymentItem();
        paymentItem.setAmount(sellingData.totalDiscount);
        paymentItem.setName(sdkCustomerPayMethod.getName());
        paymentItems.add(paymentItem);
        thirdPayOrderInfo.setThirdPayments(paymentItems);

        List<ThirdPayOrderInfo.ProductItem> productItems = new ArrayList<>(sellingData.productList.size());
        for (Product product : sellingData.productList) {
            SdkProduct sdkProduct = product.getSdkProduct();
            ThirdPayOrderInfo.ProductItem productItem = thirdPayOrderInfo.new ProductItem();
            productItem.setProductName(sdkProduct.getName());
            productItem.setSellPrice(sdkProduct.getSellPrice());
            productItem.setQty(product.getQty());
            List<SdkDiscountDetail> discountDetail = product.getDiscountDetails();
            if (ListUtils.isNotEmpty(discountDetail)) {
                for (SdkDiscountDetail sdkDiscountDetail : discountDetail) {
                    // A customer discount detail sets the customer rate with factor 1. Any other
                    // type overwrites discountRate, so when there are several, the last one wins.
                    if (sdkDiscountDetail.getDiscountType().equals(DiscountType.CUSTOMER_DISCOUNT.name())) {
                        productItem.setCustomerDiscountRate(sdkDiscountDetail.getDiscountRate());
                        productItem.setCustomerDiscountFactor(BigDecimal.ONE);
                    } else {
                        productItem.setDiscountRate(sdkDiscountDetail.getDiscountRate());
                    }
                }
            }
            productItem.setAmount(product.getAmount());
            productItem.setProductUid(sdkProduct.getUid());
            List<SdkProductAttribute> tags = product.getTags();
            if (ListUtils.isNotEmpty(tags)) {
                List<ThirdPayOrderInfo.ProductItem.AttrItem> attrItems = new ArrayList<>(tags.size());
                for (SdkProductAttribute sdkProductAttribute : tags) {
                    ThirdPayOrderInfo.ProductItem.AttrItem attrItem = productItem.new AttrItem();
                    attrItem.setAttrName(sdkProductAttribute.getAttributeName());
                    attrItem.setAttrValue(sdkProductAttribute.getAttributeValue());
                    attrItems.add(attrItem);
                }
                productItem.setAttributes(attrItems);
            }

            productItems.add(productItem);
        }
        thirdPayOrderInfo.setThirdProductItems(productItems);
        return JsonHelper.getGson().toJson(thirdPayOrderInfo);
    }

    /**
     * Opened from the recharge dialog. Its result is handled by the branch in onActivityResult
     * that checks the CustomerDetailActivityNew request code: coupons reload and payment is
     * reinitialised.
     */
    private void openCustomerDetail() {
        Intent intent = new Intent(this, CustomerDetailActivityNew.class);
        intent.putExtra("target", 1);
        ActivityNavigator.startIntentRequest28(this, intent);
    }

    /**
     * 刷新优惠券相关的UI
     */
    private void refreshCouponUi() {
        // Shows the coupon panel only when coupons exist. An empty list clears the count text and
        // leaves the layout to the caller.
        customerCoupons = sellingData.promotionCoupons;
        if (ListUtils.isNotEmpty(customerCoupons)) {
            int couponNum = customerCoupons.size();
            couponTv.setText(getString(R.string.coupon_use_num, couponNum));
            showCouponLayout();
        } else {
            couponTv.setText("");
        }
    }

    /**
     * Must run after ButterKnife.bind, because it hides a bound layout for takeout. It must also
     * run before the keypad and pay list are built, because they read the amounts set here.
     * payAfterPointEx and firstPay are copied from discountAmount only after it has been rounded.
     */
    private void initData() {
        if (null != getIntent()) {
            //是否是从外卖页面过来的付款
            fromTakeout = getIntent().getBooleanExtra("isFromTakeout", false);
            webOrderNo = getIntent().getStringExtra("webOrderNo");
            sourceRemark = getIntent().getStringExtra("sourceRemark");
            webReservationTime = getIntent().getStringExtra("webReservationTime");
            stockFlowType = getIntent().getIntExtra("stockFlowType", 1);
            warehouseUserName = getIntent().getStringExtra("warehouseUserName");
            warehouseUserId = getIntent().getLongExtra("warehouseUserId", 0L);
            orderSource = getIntent().getStringExtra("orderSource");
            shippingFee = (BigDecimal) getIntent().getSerializableExtra("shippingFee");

            // The local deliveryType shadows the field; only a non-null extra replaces the
            // default.
            SdkTicketDeliveryType deliveryType = (SdkTicketDeliveryType) getIntent().getSerializableExtra("webDeliveryType");
            if (deliveryType != null) {
                this.deliveryType = deliveryType;
            }

            //外卖不允许在收银页面重选优惠券
            if (fromTakeout) {
                couponDiscountBtnLl.setVisibility(View.GONE);
            }
        }

        // Each checkout screen sets a new externalOrderId before any coupon or payment request
        // uses it.
        initTicketUid();

        sellingManager = RamState.sessionData;
        sellingData = sellingManager.saleData;

        // Splits the total into discountable and non-discountable parts, which the typed-amount
        // branch of onKeyboardEvent needs.
        calcDiscountableAmount();

        // No manual discount yet, so the payable starts equal to the recalculated total and is
        // then rounded.
        originalAmount = sellingData.totalDiscount.add(BigDecimal.ZERO);
        discountAmount = originalAmount.add(BigDecimal.ZERO);

        roundDiscountAmount();

        payAfterPointEx = discountAmount.add(BigDecimal.ZERO);
        discountRate = NumberUtils.ONE_HUNDRED;
        firstPay = discountAmount.add(BigDecimal.ZERO);
        secondPay = BigDecimal.ZERO;
        // The customer's discount rate and points are read once here; later customer changes go
        // through onActivityResult.
        if (sellingData.customer != null) {
            applyCustomerDiscount(sellingData.customer);
            //设置最大可用积分
            maxPoint = sellingData.customer.getPoint();
        }
        //计算所有购物卡折算后的金额
        if (sellingData.customer != null && ListUtils.isNotEmpty(sellingData.shoppingCards)) {
            // Card value is computed against the payable after rounding; onRerunPromotion repeats
            // this after every recalculation.
            shoppingCardEquivalent = CheckoutTicket.calcShoppingCardCostAll(payAfterPointEx, sellingData.productList, true).getAmount();
        }
        setCurrencySymbol(AppConstants.currencySymbol);

        refreshCouponUi();

        tableCopies.clear();
        if (ListUtils.isNotEmpty(sellingData.restaurantTables)) {
            for (SdkRestaurantTable table : sellingData.restaurantTables) {
                try {
                    tableCopies.add((SdkRestaurantTable) table.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    tableCopies.add(table);
                }
            }
        }

        // Decides whether OK must ask for the customer's password.
        checkCustomerPayAuth();

        Logger.printChunked("initData firstPay = " + firstPay);
        Logger.printChunked("initData maxPoint = " + maxPoint);
    }

    /**
     * 设置会员折扣率
     *
     * @param customer
     */
    private void applyCustomerDiscount(SdkCustomer customer) {
        if (customer != null) {
            // A customer category discount takes precedence over the customer's own discount. A
            // null customer leaves customerDiscountRate unchanged.
            if (customer.getSdkCustomerCategory() != null) {
                customerDiscountRate = customer.getSdkCustomerCategory().getDiscount();
            } else {
                customerDiscountRate = customer.getDiscount();
            }
        }
    }

    /**
     * 初始化订单号
     * 有webOrderNo时由其解析，否则生成新的订单号
     */
    private void initTicketUid() {
        // Also called after a failed online pay request, giving the retry a new timestamp id. When
        // a web order number is set, the id is parsed from that number again instead.
        if (!TextUtils.isEmpty(webOrderNo)) {
            RamState.sessionData.externalOrderId = WebOrderHelper.parseTicketUid(webOrderNo);
        } else {
            RamState.sessionData.externalOrderId = NumberUtils.generateTimestampId();
        }
        Logger.printChunked("onCreateView preTicketUid = " + RamState.sessionData.externalOrderId);
    }

    /**
     * The OK flow opens this with type 0 when both mark number and remark are missing, and type 1
     * when only the mark number is missing. The result comes back as intent_remark and
     * intent_markno.
     */
    private void openRemarkAndMarkNo(int requestCode, int type) {
        Intent intent = new Intent(this, PopRemarkAndMarkNoActivity.class);
        intent.putExtra("intent_type", type);
        intent.putExtra("intent_remark", remark);
        intent.putExtra("intent_markno", markNo);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Request 42 comes from the remark button and 1056 from the OK flow; the 1056 result re-sends
     * OK.
     */
    private void openRemarkInput(int requestCode) {
        Intent intent = new Intent(this, PopRemarkInputActivity.class);
        intent.putExtra("remark", remark);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Entry point for keypad input, and for the synthetic "OK" events sent elsewhere. Events are
     * dropped while not resumed (unless already paid online), during recalculation, before
     * viewReady, or while the automatic customer pay selection is pending. After
     * handleKeyboardInput accepts a key, the branch for inputType turns the edited text into
     * amounts.
     */
    @Subscribe
    public void onKeyboardEvent(InputEvent event) {
        Logger.printChunked("onKeyboardEvent isActive = " + resumed);
        Logger.error("chl", "onKeyboardEvent hasInitCustomerPay===+" + hasInitCustomerPay);
        Logger.error("chl", "onKeyboardEvent viewReady===+" + viewReady);
        if ((!resumed && !onlinePaid) || SellingManager.recalculating || !viewReady || !hasInitCustomerPay) {
            return;
        }

        String keyboardStr = event.getData();
        Logger.printChunked("onKeyboardEvent = " + keyboardStr);
        if (!handleKeyboardInput(keyboardStr)) {
            return;
        }

        //****消费金额输入
        if (inputType == 0) {
            // A typed payable amount gives a rate over the discountable part only. Example:
            // original 100 with 20 not discountable (can 80); typing 84 gives (84 - 20) × 100 / 80
            // = 80. canDiscountAmount of zero never reaches this line, because handleKeyboardInput
            // rejects input types 0 and 1 in that case.
            discountAmount = NumberUtils.parseDecimal(inputTv.getText().toString());
            discountRate = discountAmount.subtract(cannotDiscountAmount).multiply(NumberUtils.ONE_HUNDRED).divide(canDiscountAmount, 9, BigDecimal.ROUND_HALF_EVEN);

            // The typed amount is sent as a fixed price with the rate reset to 100; when it equals
            // the original, no fixed price is set. Points used are cleared in both cases.
            sellingData.defaultAmount = NumberUtils.ONE_HUNDRED;
            if (discountAmount.compareTo(originalAmount) != 0) {
                sellingData.entirePrice = discountAmount;
            } else {
                sellingData.entirePrice = null;
            }

            sellingData.payPoint = BigDecimal.ZERO;
            refreshPayData();
        }

        //折扣输入
        if (inputType == 1) {
            // An empty field parses as 100, meaning no discount.
            discountRate = NumberUtils.parseDecimal(discountTv.getText().toString(), NumberUtils.ONE_HUNDRED);

            //由于折扣是显示的，所以需要转换为实际值来计算
            discountRate = DeviceUtil.toDisplayDiscount(discountRate);
            // A typed rate cancels any fixed price; only one of the two is sent to the
            // recalculation.
            sellingData.entirePrice = null;
            sellingData.defaultAmount = discountRate;

            sellingData.payPoint = BigDecimal.ZERO;
            refreshPayData();
        }

        //第一种方式收款输入
        if (inputType == 3) {
            Logger.printChunked("payAfterPointEx = " + payAfterPointEx);

            // The field text may be partial, such as "5.", and is parsed on every key.
            firstPay = NumberUtils.parseDecimal(inputTv.getText().toString());

            //非现金支付时，若第一种方式支付的金额大于剩余应付的金额，则修正firstPay
            if (firstPay.compareTo(payAfterPointEx) > 0 &&
                    payMethods.get(payMethodAdapter.getSelectedPositions().get(0)).getCode() != 1) {
                // Only cash (code 1) may exceed the amount due, and the excess becomes change.
                // Example: due 80, typing 100 with a non-cash method clamps it to 80 and rewrites
                // the field; with cash, 100 is kept and the change shows 20.
                firstPay = payAfterPointEx;
                String res = NumberUtils.formatDefault(firstPay);
                inputTv.setText(res);
            }

            // In combined pay the second method takes the remainder: due 80 with first 50 gives
            // second 30. If the first already covers the due, the second is 0.
            if (combinePayLl.isActivated()
                    && payMethodAdapter.getSelectedPositions().size() > 1
                    && firstPay.compareTo(payAfterPointEx) < 0) {
                secondPay = payAfterPointEx.subtract(firstPay);

            } else {
                secondPay = BigDecimal.ZERO;
            }

            updatePayUi();
        }

        //第二种方式收款输入
        if (inputType == 4) {
            // Here the second amount drives the first. Due 80 with second 30 gives first 50;
            // second 100 is clamped to 80 and first becomes 0. With fewer than two methods, the
            // whole due goes to the first.
            if (payMethodAdapter.getSelectedPositions().size() == 2) {
                secondPay = NumberUtils.parseDecimal(inputTv.getText().toString());
                //若第二种方式支付的金额大于剩余应付的金额，则修正secondPay
                if (secondPay.compareTo(payAfterPointEx) > 0) {
                    secondPay = payAfterPointEx;
                    firstPay = payAfterPointEx.subtract(secondPay);
                    String res = NumberUtils.formatDefault(secondPay);
                    inputTv.setText(res);

                } else {
                    firstPay = payAfterPointEx.subtract(secondPay);
                }
            } else {
                secondPay = BigDecimal.ZERO;
                firstPay = payAfterPointEx.add(secondPay);
            }

            updatePayUi();
        }
    }

    /**
     * Takes recalculation results (type 19 only) while resumed and ready. The new total is rounded
     * into discountAmount, and the split is reset so the first method covers everything. On the UI
     * thread, one of three follow-ups runs, chosen by flags set before refreshPayData.
     */
    @Subscribe
    public void onRerunPromotion(RefreshEvent event) {
        Logger.printChunked("CheckoutActivity onRerunPromotion type = " + event.getType());
        if (viewReady && event.getType() == 19 && resumed && !isFinishing()) {
            hideLoading();

            // After the title right button reset, the screen finishes with code 1 as soon as the
            // result arrives; the rest of the method still runs.
            if (finishAfterRerun) {
                finishAfterRerun = false;
                setResult(1, getIntent());
                finish();
            }

            Logger.printChunked("onRerunPromotion sellingData.amount = " + sellingData.totalDiscount);

            discountAmount = sellingData.totalDiscount;
            roundDiscountAmount();
            Logger.printChunked("onRerunPromotion discountAmount = " + discountAmount);

            payAfterPointEx = discountAmount.add(BigDecimal.ZERO);
            firstPay = discountAmount.add(BigDecimal.ZERO);
            secondPay = BigDecimal.ZERO;
            Logger.printChunked("onRerunPromotion firstPay = " + firstPay);
            // Card value follows the new payable.
            if (sellingData.customer != null && ListUtils.isNotEmpty(sellingData.shoppingCards)) {
                shoppingCardEquivalent = CheckoutTicket.calcShoppingCardCostAll(payAfterPointEx, sellingData.productList, true).getAmount();
            }
            Logger.printChunked("onRerunPromotion equivalentShoppingCardMoney = " + shoppingCardEquivalent);
            Logger.printChunked("onRerunPromotion appliedMoneyFromCustomerPoint = " + sellingData.serviceAmount);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //会员变更后重新初始化支付
                    if (needReinitPay) {
                        // After a customer change, the new total becomes the original, pay methods
                        // are chosen again (customer pay is clicked automatically), and if the
                        // search started from the points button, the point screen opens.
                        needReinitPay = false;
                        originalAmount = discountAmount.add(BigDecimal.ZERO);
                        initPayMethodSelection();

                        showPayData();

                        Logger.printChunked("customerTargetType = " + customerTargetType);
                        if (customerTargetType == 1) {
                            onClick(pointExTv);
                        }

                        customerTargetType = -1;
                        return;
                    }
                    //选择支付方式后对金额的计算
                    if (reloadPayAfterPick) {
                        // After a pay method pick, only the pay data is reloaded, with the balance
                        // check when customer pay was picked alone.
                        reloadPayAfterPick = false;
                        showPayData();
                        if (autoCheckBalance) {
                            checkBalanceRecharge();
                        }
                        return;
                    }

                    // inputType 6 makes updatePayUi redraw every field, and then the first payment
                    // field is selected again.
                    if (needUpdatePayUI) {
                        inputType = 6;
                    }
                    updatePayUi();
                    if (needUpdatePayUI) {
                        needUpdatePayUI = false;

                        if (combinePayLl.isActivated()) {
                            realTakeLl.performClick();
                            Logger.printChunked("payMethod1Ll.performClick()");
                        } else {
                            realTakeLl.performClick();
                            Logger.printChunked("realTakeLl.performClick()");
                        }
                    }

                    Logger.printChunked("appliedMoneyFromCustomerPoint = " + sellingData.serviceAmount);

                    // The points button looks active only when points actually produced money in
                    // this result.
                    if (sellingData.serviceAmount.compareTo(BigDecimal.ZERO) > 0) {
                        pointExTv.setActivated(true);
                    } else {
                        pointExTv.setActivated(false);
                    }

                    // Coupons the recalculation did not use are dropped, each with a toast. If no
                    // coupon code was used at all, every coupon is dropped and the coupon panel
                    // closes.
                    if (ListUtils.isNotEmpty(customerCoupons) && sellingData.discountResult != null) {
                        //获取可用的券码
                        List<String> couponCodes = sellingData.discountResult.getUsedCouponCodes();
                        if (ListUtils.isNotEmpty(couponCodes)) {
                            Iterator<CustomerPromotionCoupon> iterator = customerCoupons.iterator();
                            while (iterator.hasNext()) {
                                CustomerPromotionCoupon customerPromotionCoupon = iterator.next();
                                if (!couponCodes.contains(customerPromotionCoupon.getCode())) {
                                    couponApplied = false;
                                    showToastText(getString(R.string.coupon_can_not_use, customerPromotionCoupon.getCode()));
                                    iterator.remove();
                                    sellingData.promotionCoupons.remove(customerPromotionCoupon);
                                    int couponNum = sellingData.promotionCoupons.size();
                                    couponTv.setText(getString(R.string.coupon_use_num, couponNum));
                                }
                            }
                        } else {
                            //没有可用的券码
                            Iterator<CustomerPromotionCoupon> iterator = customerCoupons.iterator();
                            while (iterator.hasNext()) {
                                CustomerPromotionCoupon customerPromotionCoupon = iterator.next();
                                couponApplied = false;
                                showToastText(getString(R.string.coupon_can_not_use, customerPromotionCoupon.getCode()));
                                // The iterator keeps walking the list it was taken from, so a
                                // toast still appears for each coupon after the field is nulled on
                                // the first pass.
                                customerCoupons = null;
                                sellingData.promotionCoupons = null;
                            }
                            refreshCouponUi();

                            couponDiscountLl.setVisibility(View.GONE);
                            couponLl.setVisibility(View.GONE);
                            cancelIb.setVisibility(View.GONE);
                            couponDiscountBtnLl.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * During payment, the screen finishes only if the ticket is done; otherwise the click is
     * recorded so finishAfterPay closes the screen when payment ends.
     */
    @Override
    public void onTitleLeftClick(View v) {
        if (paymentStarted) {
            if (payFinished) {
                setResult(RESULT_OK);
                finish();
            } else {
                hasClickedOk = true;
            }
        } else {
            exitCheckout();
        }
    }

    /**
     * Switches the app to retail mode and stores that setting, then resets discounts. The
     * recalculation result finishes the screen with code 1 through finishAfterRerun.
     */
    @Override
    public void onTitleRightClick(View v) {
        // 外卖订单未下单时不允许返回
        if (fromTakeout && !paymentStarted) {
            showToastRes(R.string.takeout_order_checkout_back_tip);
            return;
        }

        SettingsStore.setForceRetail(true);
        AppSettings.retailModeEnabled = true;
        finishAfterRerun = true;
        resetTicketState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When restored from saved state (fromSavedState) nothing is set up. Otherwise the order
        // matters: bind views, register on the bus, read the sale, then build the keypad and pay
        // list. Pay method selection waits for onFirstFocus, when RecyclerView holders exist.
        super.onCreate(savedInstanceState);
        if (fromSavedState) {
            return;
        }
        setContentView(R.layout.activity_checkout);
        ButterKnife.bind(this);
        registerBus();
        initData();

        //***** 设置键盘布局
        keyboardFragment = new CheckoutKeyboardFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName()).commit();

        // Set after initData but before initPayMethodList, which filters pay methods by it.
        isRefund = sellingManager.saleMode == 2;
        if (isRefund) {
            titleTv.setText(R.string.return_goods);
        } else {
            titleTv.setText(R.string.check_out);
        }

        originalAmountTv.getPaint().setAntiAlias(true);

        initMarkNo();

        // Tables take priority: the number button then shows the hang_type_table text. Otherwise
        // it looks active only for a mark number other than "0".
        if (ListUtils.isNotEmpty(sellingData.restaurantTables)) {
            numberTv.setActivated(true);
            numberTv.setText(R.string.hang_type_table);
        } else if (!StringUtil.isEmpty(markNo) && !markNo.equals("0")) {
            numberTv.setActivated(true);
        } else {
            numberTv.setActivated(false);
        }

        numberTv.setVisibility(AppSettings.showMarkNo ? View.VISIBLE : View.GONE);

        if (ListUtils.isNotEmpty(guiders)) {
            guiderTv.setActivated(true);
        } else {
            guiderTv.setActivated(false);
        }

        //设置配送方式
        if (SettingsStore.isDeliveryEnabled() && !fromTakeout) {
            deliveryTypeTv.setVisibility(View.VISIBLE);
            deliveryTypeTv.setActivated(true);
            deliveryType = SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType();
        } else {
            deliveryTypeTv.setVisibility(View.GONE);
        }

        initPayMethodList();

        printLl.setActivated(AppSettings.ticketPreviewEnabled);

        // Limits used by the OK flow's authorization checks.
        lowestDiscount = RamState.cashierData.getLoginCashier().getLowestDiscount();
        lowestPrice = RamState.cashierData.getLoginCashier().getLowestPrice();

        if (AppSettings.maxLoginAttempts > 0) {
            outerCustomerTv.setVisibility(View.VISIBLE);
        } else {
            outerCustomerTv.setVisibility(View.GONE);
        }

        // Posted to the list's message queue, so viewReady turns true only after this setup has
        // finished.
        payMethodRv.post(new Runnable() {
            @Override
            public void run() {
                viewReady = true;
            }
        });

        // With shift lock on and a guider already set, the guider chooser opens at once.
        if (AppSettings.shiftLockEnabled && ListUtils.isNotEmpty(guiders)) {
            openGuiderChoose();
        }

        //有会员时，等自动选择会员支付完成后再处理键盘输入
        if (sellingData.customer != null) {
            // Keypad input is held back until initPayMethodSelection has clicked customer pay in
            // its delayed Runnable.
            hasInitCustomerPay = false;
        }
        if (!DeviceUtil.isSellerMode()) {
            right_sb.setVisibility(View.GONE);
        }
    }

    /**
     * 显示支付金额
     */
    private void showPayData() {
        // Unlike updatePayUi, this writes every field at once, shows firstPay + secondPay as
        // received and shows change as 0. It is used right after the selection is set up or set up
        // again.
        Logger.printChunked("setPayData firstPay = " + firstPay);
        amountTv.setText(NumberUtils.formatDefault(discountAmount));
        realTakeTv.setText(NumberUtils.formatDefault(firstPay.add(secondPay)));

        secondPayTv.setText(NumberUtils.formatDefault(secondPay));

        discountTv.setText(NumberUtils.formatDefault(DeviceUtil.toDisplayDiscount(discountRate)));

        changeTv.setText(NumberUtils.formatDefault(BigDecimal.ZERO));
    }

    private void initPayMethodList() {
        //***** 设置支付布局
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        payMethodRv.setLayoutManager(linearLayoutManager);
        payMethodRv.setHasFixedSize(true);

        // The offered methods depend on refund and takeout. Their list order is the order of
        // getSelectedPositions.
        payMethods = RamState.getAvailablePayMethods(isRefund, fromTakeout);
        payMethodAdapter = new PayMethodAdapter(payMethods, new PayMethodAdapter.PayMethodListener() {
            /**
             * 点击前已选中的支付方式数量
             */
            int selectPayNum = 1;

            // Called after the adapter changes its selection. In combined pay the labels and the
            // split are rebuilt for one or two methods; in single pay the tapped method takes the
            // whole amount. When a customer is attached, the customer-discount flags are reset and
            // a recalculation runs, whose result reloads the pay data.
            @Override
            public boolean onPayMethodSelected(final int position) {
                if (combinePayLl.isActivated()) {

                    List<Integer> selectedPositions = payMethodAdapter.getSelectedPositions();
                    //混合支付，UI重新赋值
                    if (selectedPositions.size() == 1) {
                        SdkCustomerPayMethod sdkCustomerPayMethod = payMethods.get(selectedPositions.get(0));
                        realTakeStrTv.setText(sdkCustomerPayMethod.getDisplayName());

                        inputType = 4;
                        firstInput = true;
                        InputEvent event = new InputEvent();
                        event.setType(4);
                        event.setData("0");
                        onKeyboardEvent(event);

                        secondPayLl.setVisibility(View.GONE);
                        realTakeLl.performClick();
                    } else if (selectedPositions.size() == 2) {
                        SdkCustomerPayMethod firstPayMethod = payMethods.get(selectedPositions.get(0));
                        realTakeStrTv.setText(firstPayMethod.getDisplayName());

                        SdkCustomerPayMethod secondPayMethod = payMethods.get(selectedPositions.get(1));
                        secondStrTv.setText(secondPayMethod.getDisplayName());

                        secondPayLl.setVisibility(View.VISIBLE);

                        // If two methods were already selected before this tap (selectPayNum,
                        // recorded in onItemClick), the two amounts are swapped.
                        if (selectPayNum == 2) {
                            BigDecimal temp = firstPay.add(BigDecimal.ZERO);
                            firstPay = secondPay;
                            secondPay = temp;
                        }

                        // A negative displayed change (underpayment) gives the shortfall to the
                        // second method. Example: due 80, first 50, second 0 shows change -30, so
                        // second becomes 30.
                        BigDecimal change = NumberUtils.parseDecimal(changeTv.getText().toString());
                        if (change.signum() == -1) {
                            secondPay = change.abs();
                            updatePayUi();
                        } else if (firstPayMethod.getCode() == 1) {
                            firstPay = BigDecimal.ZERO;
                            secondPay = payAfterPointEx.add(BigDecimal.ZERO);
                            inputType = 6;
                            updatePayUi();
                            realTakeLl.performClick();
                        } else if (secondPayMethod.getCode() == 1) {
                            firstPay = payAfterPointEx.add(BigDecimal.ZERO);
                            secondPay = BigDecimal.ZERO;
                            inputType = 6;
                            updatePayUi();
                            secondPayLl.performClick();
                        } else {
                            Logger.printChunked("firstPay = " + firstPay + ", payAfterPointEx = " + payAfterPointEx);
                            // When neither method is cash, the first is capped at the due and the
                            // second takes the rest. Example: due 80, first 120 becomes 80 with
                            // second 0.
                            if (firstPay.compareTo(payAfterPointEx) > 0) {
                                firstPay = payAfterPointEx.add(BigDecimal.ZERO);
                                secondPay = BigDecimal.ZERO;
                            } else {
                                secondPay = payAfterPointEx.subtract(firstPay);
                            }

                            Logger.printChunked("secondPay = " + secondPay);
                            inputType = 6;
                            updatePayUi();
                            secondPayLl.performClick();
                        }
                    }
                    if (updateCustomerDiscountFlag()) {
                        reloadPayAfterPick = true;
                        refreshPayData();
                    }

                } else {
                    // In single pay the tapped method always covers the whole due, with no change.
                    firstPay = payAfterPointEx.add(BigDecimal.ZERO);
                    Logger.printChunked("payAfterPointEx = " + payAfterPointEx);
                    secondPay = BigDecimal.ZERO;
                    realTakeTv.setText(NumberUtils.formatDefault(payAfterPointEx));
                    changeTv.setText("0");
                    SdkCustomerPayMethod customerPayMethod = payMethods.get(position);
                    realTakeStrTv.setText(customerPayMethod.getDisplayName());

                    if (updateCustomerDiscountFlag()) {
                        reloadPayAfterPick = true;
                        refreshPayData();
                    }
                }

                return true;
            }

            /**
             * 处理点击会员支付等需要后续操作的支付方式
             */
            @Override
            public boolean onItemClick(final int position) {
                // Runs on every method tap. For ticketFunction 0 or 1 it records how many methods
                // were selected before the tap. For customer pay (code 2) it either asks for a
                // customer (a dialog at position 0 when the hint is on, else the search) or, in
                // single pay without surcharge outside wholesale, marks the balance for checking
                // after recalculation.
                payResultCode = 0;

                if (AppSettings.ticketFunction == 0 || AppSettings.ticketFunction == 1) {
                    selectPayNum = payMethodAdapter.getSelectedPositions().size();
                    autoCheckBalance = false;
                    //选中会员支付
                    if (payMethods.get(position).getCode() == 2) {
                        if (sellingData.customer == null) {
                            if (position == 0 && SettingsStore.shouldShowCustomerSettingDialog()) {
                                showCustomerSettingDialog();
                            } else {
                                customerTargetType = 0;
                                ActivityNavigator.openCustomerSearch(CheckoutActivity.this);
                            }
                        } else if (!RamState.isWholesaleIndustry() && !combinePayLl.isActivated()
                                && !payMethods.get(position).hasSurcharge()) {
                            autoCheckBalance = true;
                        }
                    }
                }

                return true;
            }
        });

        // While an online method is active, combined pay cannot be switched.
        payMethodAdapter.setOnlinePayListener(new PayMethodAdapter.OnlinePayListener() {
            @Override
            public void onOnlinePayEnter() {
                Logger.printChunked("onlinePayEnter");
                combinePayLl.setEnabled(false);
            }

            @Override
            public void onOnlinePayExit() {
                Logger.printChunked("onlinePayExit");
                combinePayLl.setEnabled(true);
            }
        });

        payMethodRv.setAdapter(payMethodAdapter);

        //设置间隔
        VerticalDividerItemDecoration dividerItemDecoration = new VerticalDividerItemDecoration.Builder(this)
                .margin(5, 5)
                .colorResId(R.color.checkout_pay_type_divider)
                .size(1)
                .build();
        payMethodRv.addItemDecoration(dividerItemDecoration);

        // Toggles combined pay. Turning it on enables multi-select, shows the second row and
        // selects the first field. Turning it off returns to single select and gives the whole due
        // to the first method.
        combinePayLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = combinePayLl.isActivated();
                Logger.printChunked("combinePayCb setOnClickListener isChecked = " + isChecked);
                if (!isChecked) {
                    combinePayLl.setActivated(true);
                    payMethodAdapter.setMultiSelect(true);

                    payTypeDv.setVisibility(View.VISIBLE);
                    secondPayLl.setVisibility(View.VISIBLE);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SdkCustomerPayMethod sdkCustomerPayMethod = payMethods.get(payMethodAdapter.getSelectedPositions().get(0));
                            realTakeStrTv.setText(sdkCustomerPayMethod.getDisplayName());
                            realTakeTv.setText(NumberUtils.formatDefault(firstPay));
                            realTakeLl.performClick();
                        }
                    });
                } else {
                    combinePayLl.setActivated(false);
                    payMethodAdapter.setMultiSelect(false);

                    payTypeDv.setVisibility(View.GONE);
                    secondPayLl.setVisibility(View.GONE);

                    SdkCustomerPayMethod sdkCustomerPayMethod = payMethods.get(payMethodAdapter.getSelectedPositions().get(0));
                    realTakeStrTv.setText(sdkCustomerPayMethod.getDisplayName());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            realTakeLl.performClick();
                        }
                    });

                    //取消组合支付后，全部金额由第一种方式支付
                    firstPay = payAfterPointEx;
                    // The second amount is dropped, so the change is recomputed against firstPay
                    // alone.
                    secondPay = BigDecimal.ZERO;

                    inputType = 6;
                    updatePayUi();
                }

                // With a customer, the customer-discount flags follow the new method set, and the
                // result reloads the pay data.
                if (updateCustomerDiscountFlag()) {
                    reloadPayAfterPick = true;
                    refreshPayData();
                }
            }
        });
    }

    /**
     * 根据所选支付方式设置会员折扣
     *
     * @return true：有会员，需要重新计算
     */
    private boolean updateCustomerDiscountFlag() {
        // Returns true whenever a customer is attached, so callers always recalculate then. With
        // customerDiscountOnlyForCustomerPay, the customer rate and product discounts apply only
        // when customer pay (code 2) is the only selected method; otherwise the rate is 100 with
        // no product discount.
        if (sellingData.customer != null) {
            if (AppSettings.customerDiscountOnlyForCustomerPay) {
                List<SdkCustomerPayMethod> selectedMethods = new ArrayList<>(2);
                for (Integer position : payMethodAdapter.getSelectedPositions()) {
                    selectedMethods.add(payMethods.get(position));
                }
                if (selectedMethods.size() == 1 && selectedMethods.get(0).getCode().equals(2)) {
                    setTicketDiscountRate(customerDiscountRate);
                    setApplyProductDiscount(true);
                    return true;
                }
                setTicketDiscountRate(NumberUtils.ONE_HUNDRED);
                setApplyProductDiscount(false);
                return true;
            }
            setTicketDiscountRate(customerDiscountRate);
            setApplyProductDiscount(true);
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Written into the shared saleData, where the recalculation picks it up.
     */
    private void setApplyProductDiscount(boolean apply) {
        RamState.sessionData.saleData.applyProductDiscount = apply;
    }

    /**
     * 重置折扣、积分和优惠券，并重新计算
     */
    private void resetTicketState() {
        // Undoes checkout edits on the shared sale: rate 100, no points or tax amount, no coupons,
        // no fixed price. An attached customer gets their own rate and product discounts back. One
        // recalculation follows, through resetCoupon when a coupon had been applied.
        sellingData.defaultAmount = NumberUtils.ONE_HUNDRED;
        // taxAmount and payPoint both carry the points used (see request 17), so both are cleared.
        sellingData.payPoint = sellingData.taxAmount = BigDecimal.ZERO;
        customerCoupons = null;
        sellingData.promotionCoupons = null;
        sellingData.entirePrice = null;
        if (sellingData.customer != null) {
            setTicketDiscountRate(customerDiscountRate);
            setApplyProductDiscount(true);
        }
        if (couponApplied) {
            resetCoupon(true);
        } else {
            refreshPayData();
        }
    }

    /**
     * Picks the starting pay method by clicking a RecyclerView item, which needs an existing view
     * holder. That is why it runs from onFirstFocus and, after a customer change, from
     * onRerunPromotion. It also decides whether the points button is shown.
     */
    private void initPayMethodSelection() {
        realTakeLl.performClick();

        // Any earlier point exchange is dropped, because the pay selection starts over.
        usedPoint = 0.0F;
        sellingData.serviceAmount = BigDecimal.ZERO;
        pointExTv.setVisibility(View.GONE);
        // The points button is shown only for sales, not refunds, when the shop config has
        // refundCount and voidCount 1, a positive cashTotal or point exchange amounts, and a
        // customer with points.
        if (!isRefund && RamState.shopConfig != null && RamState.shopConfig.getRefundCount() == 1 &&
                RamState.shopConfig.getVoidCount() == 1 && (RamState.shopConfig.getCashTotal().compareTo(BigDecimal.ZERO) > 0 || ListUtils.isNotEmpty(RamState.pointExchangeAmounts))
                && sellingData.customer != null && sellingData.customer.getPoint().signum() > 0) {
            pointExTv.setVisibility(View.VISIBLE);
        } else {
            pointExTv.setVisibility(View.GONE);
        }

        //已有支付记录时，使用其支付方式
        if (sellingManager.batchId != 0L) {
            // With an existing batchId, the first recorded payment's method is scrolled to and
            // clicked. The click waits 150 ms after the scroll so the holder for that position can
            // be found. The list is then locked and combined pay turned off.
            SdkTicketPayment payment = sellingManager.ticketPayments.get(0);
            for (int i = 0; i < payMethods.size(); i++) {
                SdkCustomerPayMethod payMethod = payMethods.get(i);
                if (payMethod.getCode().equals(payment.getPayMethodCode())) {
                    payMethodRv.smoothScrollToPosition(i);
                    int pos = i;
                    payMethodRv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            View payMethodView = payMethodRv.findViewHolderForAdapterPosition(pos).itemView;
                            payMethodView.performClick();
                        }
                    }, 150L);
                    break;
                }
            }

            payMethodRv.setEnabled(false);
            combinePayLl.setActivated(false);
            return;
        }

        if (sellingData.customer != null) {
            //有会员时自动选择会员支付
            if (DeviceUtil.isSellerMode() || !fromTakeout) {
                // Customer pay (code 2) is clicked automatically when present, and
                // hasInitCustomerPay becomes true only after that delayed click, which releases
                // keypad input. Without customer pay, the first method is used.
                int customerPayPos = -1;
                for (int index = 0; index < payMethods.size(); index++) {
                    SdkCustomerPayMethod payMethod = payMethods.get(index);
                    if (payMethod.getCode() == 2) {
                        customerPayPos = index;
                        break;
                    }
                }
                if (customerPayPos > -1) {
                    payMethodRv.smoothScrollToPosition(customerPayPos);
                    int pos = customerPayPos;
                    payMethodRv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (payMethodRv == null) {
                                return;
                            }
                            View payMethodView = payMethodRv.findViewHolderForAdapterPosition(pos).itemView;
                            payMethodView.performClick();
                            Logger.error("chl", "*********hasInitCustomerPay===+" + hasInitCustomerPay);
                            hasInitCustomerPay = true;
                        }
                    }, 150L);
                    return;
                }
                payMethodRv.findViewHolderForAdapterPosition(0).itemView.performClick();
                hasInitCustomerPay = true;
                return;
            }
            // A takeout checkout outside seller mode always starts with the first method, even
            // with a customer.
            hasInitCustomerPay = true;
            payMethodRv.findViewHolderForAdapterPosition(0).itemView.performClick();
        } else {
            // With no customer the first method is clicked. Its holder must exist, which
            // onFirstFocus provides.
            payMethodRv.findViewHolderForAdapterPosition(0).itemView.performClick();
        }
    }

    /**
     * Resets the discount to 100 through the normal keypad path. With firstInput false, an empty
     * key appends nothing, so handleKeyboardInput returns true and the discount branch sends rate
     * 100 for recalculation. needUpdatePayUI makes that result redraw every field, and the
     * caller's inputType is restored afterwards.
     */
    private void clearInput() {
        needUpdatePayUI = true;
        int savedInputType = inputType;
        inputType = 1;
        firstInput = false;
        discountTv.setText(NumberUtils.formatDefault(DeviceUtil.toDisplayDiscount(NumberUtils.ONE_HUNDRED)));
        InputEvent event = new InputEvent();
        event.setData("");
        onKeyboardEvent(event);
        inputType = savedInputType;
        firstInput = true;
    }

    /**
     * Stores the rate in the shared saleData.minimumAmount field.
     */
    private void setTicketDiscountRate(BigDecimal discountRate) {
        RamState.sessionData.saleData.minimumAmount = discountRate;
    }

    /**
     * Takes deep copies of the products on the calling thread, then builds and checks out the
     * CheckoutTicket on a new thread. Each selected method becomes one payment of firstPay or
     * secondPay, by position. Online tickets upload and report through LoadingEvents; all others
     * finish at once.
     */
    private void submitTicket(final SdkTicketPayment ticketPayment) {
        productsBackup = new ArrayList<>(sellingData.productList.size());
        for (Product product : sellingData.productList) {
            productsBackup.add(product.deepCopy());
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                //找零
                BigDecimal change = NumberUtils.parseDecimal(changeTv.getText().toString());
                // The change is read from the displayed text, so it matches what updatePayUi last
                // showed.
                List<SdkTicketPayment> payments = new ArrayList<>(2);
                if (ticketPayment == null) {
                    List<Integer> selectedPositions = payMethodAdapter.getSelectedPositions();
                    for (int index = 0; index < selectedPositions.size(); index++) {
                        Integer position = selectedPositions.get(index);
                        if (position != null) {
                            SdkCustomerPayMethod payMethod = payMethods.get(position);

                            SdkTicketPayment payment = new SdkTicketPayment();
                            payment.setPayMethod(payMethod.getApiName());
                            payment.setName(payMethod.getName());

                            // 第三方支付方式
                            if ("WPOS-MINI".equals(Build.MODEL) && thirdPayName != null) {
                                // On one device model, a method reported by the payment device
                                // replaces the code and name.
                                payment.setPayMethodCode(thirdPayCode);
                                payment.setPayMethod(thirdPayName);
                            } else {
                                payment.setPayMethodCode(payMethod.getCode());
                            }

                            BigDecimal realPay = index == 0 ? firstPay : secondPay;
                            if (payMethod.getCode() == 1) {
                                // Cash payments are reduced by the change so the ticket records
                                // what was kept. Example: cash 100 with change 20 records 80.
                                realPay = realPay.subtract(change);
                            }
                            payment.setAmount(realPay);
                            payments.add(payment);
                        }
                    }
                } else {
                    payments.add(ticketPayment);
                }

                // With no selected method, a zero payment with the first configured method is
                // added, so the ticket always has at least one payment.
                if (payments.size() == 0) {
                    SdkCustomerPayMethod payMethod = RamState.payMethods.get(0);
                    SdkTicketPayment zeroPayment = new SdkTicketPayment();
                    zeroPayment.setPayMethod(payMethod.getName());
                    zeroPayment.setPayMethodCode(payMethod.getCode());
                    zeroPayment.setAmount(BigDecimal.ZERO);
                    payments.add(zeroPayment);
                }

                ticketRequest = new CheckoutTicket(
                        RamState.sessionData.externalOrderId, originalAmount,
                        canDiscountAmount,
                        discountAmount,
                        change,
                        payments
                );

                ticketRequest.setRefunded(isRefund);
                ticketRequest.setReversed(false);
                ticketRequest.setProducts(productsBackup);
                ticketRequest.setThirdPartyPayments(thirdPayments);
                ticketRequest.setHangSaved(fromTakeout);
                ticketRequest.setWebOrderNo(webOrderNo);
                ticketRequest.setReservationTime(webReservationTime);

                // When the only payment's code passes OnlinePayApi's method check, its amount is
                // also set as the ticket's change pay.
                if (ListUtils.isNotEmpty(payments) && payments.size() == 1 && OnlinePayApi.isLandiErpPayMethod(payments.get(0).getPayMethodCode())) {
                    ticketRequest.setChangePay(payments.get(0).getAmount());
                }

                // A clone of the customer is attached with taxAmount (points used) and
                // serviceAmount (money from points). If cloning fails, no customer is attached.
                if (sellingData.customer != null) {
                    SdkCustomer customerClone;
                    try {
                        customerClone = (SdkCustomer) sellingData.customer.clone();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                        customerClone = null;
                    }
                    if (customerClone != null) {
                        BigDecimal taxAmount = sellingData.taxAmount.add(BigDecimal.ZERO);
                        BigDecimal serviceAmount = sellingData.serviceAmount.add(BigDecimal.ZERO);
                        ticketRequest.applyCustomer(customerClone, BigDecimal.ZERO, taxAmount, BigDecimal.ZERO, serviceAmount);
                    }
                }

                ticketRequest.setRestaurantTables(tableCopies);

                ticketRequest.setGuiders(guiders);
                ticketRequest.setDeliveryType(deliveryType);

                // The mark number is prefixed with AppSettings.dispatchCompanyName, and an empty
                // result becomes "0".
                String markNOStr = AppSettings.dispatchCompanyName + markNo;
                Logger.error("chl", "markNOStr == " + markNOStr);
                markNOStr = markNOStr.equals("") ? "0" : markNOStr;
                ticketRequest.setMarkNo(markNOStr);

                //是否自动打印
                boolean isPrintEnable = printLl.isActivated();
                if (AppSettings.ticketPreviewEnabled != isPrintEnable) {
                    SettingsStore.savePrintEnabled(isPrintEnable);
                    AppSettings.ticketPreviewEnabled = isPrintEnable;
                }
                ticketRequest.setPrintEnabled(isPrintEnable);
                ticketRequest.setHangReceipt(sellingManager.sellingLocked);
                ticketRequest.reserved(sellingManager.fromTicket);

                ticketRequest.setReprinted(sellingManager.isHangReceipt);
                String remarks;
                if (!TextUtils.isEmpty(sourceRemark)) {
                    remarks = sourceRemark + (remark != null ? ("  " + remark) : "");
                } else {
                    remarks = remark;
                }

                if (outerCustomer != null) {
                    if (remarks != null) {
                        remarks += "[" + outerCustomer.getMobile() + "]";
                    } else {
                        remarks = "[" + outerCustomer.getMobile() + "]";
                    }
                }

                ticketRequest.setRemark(remarks);
                ticketRequest.setSellTicketUid(sellingManager.batchId);

                if (sellingData.discountResult != null) {
                    ticketRequest.setTaxFee(sellingData.discountResult.getMoneyWithTax());
                    ticketRequest.setServiceFee(sellingData.discountResult.getServiceFee());
                    ticketRequest.setRounding(sellingData.discountResult.getRoundingAdjustment());
                }

                // Device payment result code and prePay travel with the ticket; prePay is cleared
                // once checkout has run.
                ticketRequest.setSentState(payResultCode);
                ticketRequest.setUseFixedSn(useFixedSn);
                ticketRequest.setPrePay(prePay);
                ticketRequest.setStockFlowType(stockFlowType);
                ticketRequest.setWarehouseUserName(warehouseUserName);
                ticketRequest.setWarehouseUserId(warehouseUserId);
                ticketRequest.setOrderSource(orderSource);
                ticketRequest.setShippingFee(shippingFee);
                ticketRequest.checkout();
                prePay = 0;

                // For online tickets a waiting dialog is shown and the upload listener posts
                // LoadingEvents: status 2 with a failure or network message from onStart, and
                // status 1 with success from onFinish. onLoadingEvent turns the dialog's callback
                // into a save and finish, or back into editing.
                if (ticketRequest.isOnlinePayment()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog = LoadingDialog.newInstance(logTag + "waitPay", getString(isRefund ? R.string.refunding : R.string.paying));
                            loadingDialog.showFromActivity(CheckoutActivity.this);
                        }
                    });

                    ticketRequest.uploadTickets(new CheckoutListener() {
                        @Override
                        public void onStart() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        LoadingEvent event = new LoadingEvent();
                                        event.setTag(logTag + "waitPay");
                                        event.setStatus(2);
                                        event.setMsg(ViewUtil.getString2(NetworkUtil.isNetworkOk() ? R.string.pay_fail : R.string.net_error_warning));
                                        BusProvider.getInstance().post(event);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFinish() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        LoadingEvent event = new LoadingEvent();
                                        event.setTag(logTag + "waitPay");
                                        event.setStatus(1);
                                        event.setMsg(ViewUtil.getString2(R.string.pay_success));
                                        BusProvider.getInstance().post(event);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    finishAfterPay();
                }
            }
        };

        // Checkout runs off the UI thread; every UI change inside it is posted with runOnUiThread.
        Thread thread = new Thread(runnable);
        thread.start();
    }

    private void setCurrencySymbol(String symbol) {
        amountSymbolTv.setText(symbol);
        realTakeSymbolTv.setText(symbol);
        secondPaySymbolTv.setText(symbol);
        changeSymbolTv.setText(symbol);
        exMoneySymbolTv.setText(symbol);
    }

    /**
     * 切换选中的输入框，并停止之前输入框的光标动画
     */
    private void selectInputViews(View... views) {
        // Un-highlights the previous views and stops and rewinds any cursor animation (ImageViews
        // tagged "cursor"). Then it highlights the new ones: the TextView becomes inputTv and the
        // cursor ImageView becomes cursorIv. The cursor starts animating only on the first key,
        // and firstInput makes that key replace the old text.
        if (selectedViews.size() > 0) {
            for (View view : selectedViews) {
                view.setSelected(false);
                view.setActivated(false);
                String tag = (String) view.getTag();
                Logger.printChunked("dis select view tag = " + tag);
                if (view instanceof ImageView && tag != null && tag.equals("cursor")) {
                    Drawable background = ((ImageView) view).getBackground();
                    if (background instanceof AnimationDrawable) {
                        Logger.printChunked("setSelectedViews 111 stop");
                        AnimationDrawable animationDrawable = (AnimationDrawable) background;
                        animationDrawable.stop();
                        animationDrawable.selectDrawable(0);
                    }
                }
            }
            selectedViews.clear();
            inputTv = null;
        }
        // A null array only clears the selection, leaving inputTv null so keys are ignored.
        if (views == null) {
            return;
        }
        for (View view : views) {
            view.setSelected(true);
            view.setActivated(true);
            selectedViews.add(view);
            if (view instanceof TextView) {
                inputTv = (TextView) view;
            }
            String tag = (String) view.getTag();
            Logger.printChunked("select view tag = " + tag);
            if (view instanceof ImageView && tag != null && tag.equals("cursor")) {
                cursorIv = (ImageView) view;
                Drawable background = cursorIv.getBackground();
                if (background instanceof AnimationDrawable) {
                    Logger.printChunked("setSelectedViews 222 stop");
                    AnimationDrawable animationDrawable = (AnimationDrawable) background;
                    animationDrawable.stop();
                    animationDrawable.selectDrawable(0);
                }
            }
        }
        firstInput = true;
    }

    @OnClick({R.id.amount_ll, R.id.cancel_ib, R.id.coupon_btn, R.id.coupon_empty_ll, R.id.coupon_ll, R.id.delivery_type_tv, R.id.discount_ll, R.id.discount_switch_btn, R.id.discount_switch_empty_ll, R.id.guider_tv, R.id.number_tv, R.id.outer_customer_tv, R.id.point_ex_tv, R.id.point_ll, R.id.print_ll, R.id.real_take_ll, R.id.remark_tv, R.id.second_pay_ll})
    public void onClick(View v) {

        // Clicks are also triggered by the many performClick calls in this class, and all of them
        // are ignored before viewReady or during recalculation.
        if (!viewReady || SellingManager.recalculating) {
            return;
        }

        switch (v.getId()) {
            case R.id.amount_ll: {
                // Editing the payable amount needs the same permission as the discount switch.
                // After authorization, the row is clicked again and takes this branch.
                if (discountAuthorized) {
                    inputType = 0;
                    selectInputViews(amountTv, amountCursor);
                    break;
                }
                CashierAuthDialog cashierAuth = CashierAuthDialog.newInstance(SdkCashierAuth.AUTHID_MODIFY_RECEIPT_DST);
                cashierAuth.setAuthCallback(new CashierAuthDialog.AuthCallback() {
                    @Override
                    public void onAuthSuccess(SdkCashier authCashier) {
                        discountAuthorized = true;
                        amountLl.performClick();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                cashierAuth.showFromActivity(this);
                break;
            }
            // The coupon chooser's result arrives as request 201.
            case R.id.coupon_empty_ll:
            case R.id.coupon_btn:
            case R.id.coupon_ll:
                //优惠券
                ActivityNavigator.openCustomerCouponSelect(this, false, null);
                break;
            case R.id.real_take_ll:
                inputType = 3;
                selectInputViews(realTakeTv, realTakeCursor);
                break;
            case R.id.second_pay_ll:
                inputType = 4;
                selectInputViews(secondPayTv, secondPayCursor);
                break;
            case R.id.discount_ll:
                inputType = 1;
                selectInputViews(discountTv, discountCursor);
                break;
            case R.id.discount_switch_btn:
            case R.id.discount_switch_empty_ll:
                switchDiscountMode();
                break;
            case R.id.cancel_ib:
                resetToRealTake();
                break;
            case R.id.remark_tv:
                //设置备注
                openRemarkInput(42);
                break;
            // The mark number screen opened with type 1 returns as request 1030.
            case R.id.number_tv:
                //牌号
                openRemarkAndMarkNo(1030, 1);
                break;
            case R.id.guider_tv:
                //导购员
                openGuiderChoose();
                break;
            case R.id.outer_customer_tv:
                //外部客户
                ActivityNavigator.openOuterCustomer(CheckoutActivity.this, outerCustomer);
                break;
            case R.id.print_ll:
                //是否自动打印
                printLl.setActivated(!printLl.isActivated());
                break;
            // Without a customer, the search opens with target 1, so the point screen opens once
            // the customer loads. Otherwise the point screen gets the points already used, the
            // available points and the payable.
            case R.id.point_ll:
            case R.id.point_ex_tv: {
                //积分兑换金额
                SdkCustomer customer = sellingData.customer;
                if (customer == null) {
                    customerTargetType = 1;
                    ActivityNavigator.openCustomerSearch(this);
                    break;
                }
                ActivityNavigator.openPointExMoney(this, usedPoint, customer.getPoint(), discountAmount);
                break;
            }
            // The current delivery type is passed in, and the choice returns as request 78.
            case R.id.delivery_type_tv: {
                //配送方式
                Intent intent = new Intent(CheckoutActivity.this, PopDeliveryChooseActivity.class);
                if (deliveryType != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("deliveryType", deliveryType);
                    intent.putExtras(bundle);
                }
                ActivityNavigator.startIntentRequest78(this, intent);
                break;
            }
            default:
                break;
        }
    }

    private void showCouponLayout() {
        couponDiscountBtnLl.setVisibility(View.GONE);
        couponDiscountLl.setVisibility(View.VISIBLE);
        discountLl.setVisibility(View.GONE);
        discountDv.setVisibility(View.VISIBLE);
        couponLl.setVisibility(View.VISIBLE);
        cancelIb.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on request code, and most branches act only on RESULT_OK. Several results
        // re-enter the OK flow with a synthetic "OK" so the checks that stopped it run again.
        super.onActivityResult(requestCode, resultCode, data);

        //积分兑换
        if (requestCode == 17) {
            // The point screen's choice shows the exchanged money. taxAmount and payPoint both
            // carry the points used with pointMode 1, and needUpdatePayUI redraws everything after
            // the recalculation.
            if (resultCode == RESULT_OK) {
                usedPoint = data.getFloatExtra("usePoint", 0.0F);
                if (usedPoint > 0.0F) {
                    pointExTv.setText(R.string.point_has_ex);
                    pointExTv.setActivated(true);
                    pointDv.setVisibility(View.VISIBLE);
                    pointLl.setVisibility(View.VISIBLE);
                    exPointTv.setText(getString(R.string.point_ex, NumberUtils.formatFloat(usedPoint)));
                    exMoneyTv.setText(NumberUtils.formatDefault(RamState.sessionData.saleData.serviceAmount));
                } else {
                    pointExTv.setText(R.string.use_point);
                    pointExTv.setActivated(false);
                    pointDv.setVisibility(View.GONE);
                    pointLl.setVisibility(View.GONE);
                }
                sellingData.taxAmount = new BigDecimal(usedPoint);
                sellingData.payPoint = new BigDecimal(usedPoint);
                sellingData.pointMode = 1;

                needUpdatePayUI = true;
                refreshPayData();
            }
        } else if (requestCode == 42 || requestCode == 1056) {
            if (resultCode == RESULT_OK) {
                remark = data.getStringExtra("remark");
                if (!StringUtil.isEmpty(remark)) {
                    remarkTv.setActivated(true);
                } else {
                    remarkTv.setActivated(false);
                }
                remarkChecked = true;
                if (requestCode == 1056) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            InputEvent event = new InputEvent();
                            event.setData("OK");
                            onKeyboardEvent(event);
                        }
                    });
                }
            }
        } else if (requestCode == 41) {
            // An empty guider list marks the guider button inactive.
            if (resultCode == RESULT_OK) {
                guiders = (List<SdkGuider>) data.getSerializableExtra("sdkGuiders");
                if (ListUtils.isNotEmpty(guiders)) {
                    guiderTv.setActivated(true);
                } else {
                    guiderTv.setActivated(false);
                }
            }
        } else if (requestCode == 1030 || requestCode == 1058) {
            // Stores both remark and mark number. Request 1058 came from the OK flow, so OK is
            // re-sent after the keypad frame has processed this.
            if (resultCode == RESULT_OK) {
                remark = data.getStringExtra("intent_remark");
                markNo = data.getStringExtra("intent_markno");

                if (!StringUtil.isEmpty(remark)) {
                    remarkTv.setActivated(true);
                } else {
                    remarkTv.setActivated(false);
                }

                markNoChecked = true;
                remarkChecked = true;
                if (requestCode == 1058) {
                    keyboardFl.post(new Runnable() {
                        @Override
                        public void run() {
                            InputEvent event = new InputEvent();
                            event.setData("OK");
                            onKeyboardEvent(event);
                        }
                    });
                }
            }
        }
        //选择会员回调
        else if (requestCode == 27) {
            // The reload is posted on keyboard_fl and runs after this callback returns. The
            // customer's discount rate is applied, and the recalculation result reinitialises
            // payment.
            if (resultCode == RESULT_OK) {
                keyboardFl.post(new Runnable() {
                    @Override
                    public void run() {
                        checkCustomerPayAuth();
                        refreshCouponUi();
                        sellingData.customer = RamState.sessionData.saleData.customer;
                        applyCustomerDiscount(sellingData.customer);

                        needReinitPay = true;
                        refreshPayData();
                    }
                });
            }
        } else if (requestCode == CustomerDetailActivityNew.R.getRequestCode()) {
            // Runs whatever the result code is: coupons reload and payment is reinitialised after
            // the recalculation.
            refreshCouponUi();
            needReinitPay = true;
            refreshPayData();
        } else if (requestCode == 43) {
            // The password was confirmed, so both auth flags are cleared. OK resumes by calling
            // handleKeyboardInput directly, which skips onKeyboardEvent's guards and amount
            // branches.
            if (resultCode == RESULT_OK) {
                needCustomerAuth = false;
                needCheckAuth = false;
                handleKeyboardInput("OK");
            }
        } else if (requestCode == 58) {
            // The scanned code is kept in qrCode and the online payment starts with delay 10.
            if (resultCode == RESULT_OK) {
                qrCode = data.getStringExtra("qrCode");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startOnlinePay(10);
                    }
                });
            }
        } else if (requestCode == 16841) {
            // Device payment result. On RESULT_OK, a non-zero payResultCode shows the device's
            // error or a not-confirmed warning, but the flow still goes on: the returned ticket
            // payment is used directly and the first third-party serial is appended to the remark.
            // OK then resumes with onlinePaid set. On failure a new order id is generated for the
            // next attempt.
            Logger.printChunked("resultCode = " + resultCode);
            PayResultData payResultData = (PayResultData) data.getSerializableExtra("payResultData");
            payResultCode = payResultData.getResultCode();
            if (resultCode == RESULT_OK) {
                if (payResultCode == 0) {
                    showToastRes(R.string.pay_success);
                } else {
                    String errorMsg = payResultData.getErrorMessage();
                    if (errorMsg != null) {
                        showToastText(errorMsg);
                    } else {
                        showUnconfirmedPayDialog(getString(R.string.order_pay_unconfirm_warning));
                    }
                }

                ticketPayment = (SdkTicketPayment) data.getSerializableExtra("pay_type");
                needThirdPayCheck = false;
                thirdPayments = payResultData.getThirdPayments();
                if (ListUtils.isNotEmpty(thirdPayments)) {
                    if ("WPOS-MINI".equals(Build.MODEL)) {
                        thirdPayCode = thirdPayments.get(0).getPayCode();
                        thirdPayName = thirdPayments.get(0).getPayName();
                    }
                    String thirdPaySn = thirdPayments.get(0).getSn();
                    Logger.error("chl", "thirdPaySn >>> " + thirdPaySn);
                    remark = remark != null ? remark + "(" + thirdPaySn + ")" : thirdPaySn;
                }
                onlinePaid = true;
                handleKeyboardInput("OK");
            } else {
                showToastText(payResultData.getErrorMessage());
                RamState.sessionData.externalOrderId = NumberUtils.generateTimestampId();
            }
        }
        //选择配送方式回调
        else if (requestCode == 78) {
            // A null delivery type from the chooser clears the active state.
            if (data != null) {
                deliveryType = (SdkTicketDeliveryType) data.getSerializableExtra("deliveryType");
                Logger.error("chl", "deliveryType = " + (deliveryType == null ? null : deliveryType.getName()));
                if (deliveryType == null) {
                    deliveryTypeTv.setActivated(false);
                } else {
                    deliveryTypeTv.setActivated(true);
                }
            }
        } else if (requestCode == 141) {
            // The scanned card code is posted for firstPay with the first selected method. The
            // reply uses the generalCodeCheckRequest tag, and prePay 1 marks the ticket.
            if (resultCode == RESULT_OK) {
                String scannedCode = data.getStringExtra("card_no");
                Logger.error("chl", ">>>>>>>>>>" + scannedCode + " -------- " + prePay);
                prePay = 1;
                SdkCustomerPayMethod sdkCustomerPayMethod = payMethods.get(payMethodAdapter.getSelectedPositions().get(0));
                String tag = logTag + "generalCodeCheckRequest";
                OnlinePayApi.postScanClientPay(RamState.sessionData.externalOrderId, firstPay, sdkCustomerPayMethod.getName(), scannedCode, tag, ApiRequest.getOnlinePayRetryPolicy());
                addRequestTag(tag);

                loadingDialog = LoadingDialog.newInstanceWithTimeout(tag, ViewUtil.getString2(R.string.online_pay_ing), 3, 10);
                loadingDialog.showFromActivity(this);
            }
        } else if (requestCode == 174) {
            if (resultCode == RESULT_OK) {
                // A null outer customer clears the active state; when present, its mobile is added
                // to the remark at submit.
                outerCustomer = (OuterCustomer) data.getSerializableExtra("OUT_CUSTOMER");
                if (outerCustomer != null) {
                    outerCustomerTv.setActivated(true);
                } else {
                    outerCustomerTv.setActivated(false);
                }
            }
        } else if (requestCode == 201) {
            // With coupons chosen, points are cleared and the amounts are recalculated. With none,
            // an open panel is closed. A cancelled pick only tidies the panel when no coupons
            // remain.
            if (resultCode == RESULT_OK) {
                customerCoupons = sellingData.promotionCoupons;
                inputType = 6;
                if (ListUtils.isNotEmpty(customerCoupons)) {
                    sellingData.payPoint = BigDecimal.ZERO;
                    refreshCouponUi();
                    refreshPayData();
                } else {
                    if (cancelIb.getVisibility() == View.VISIBLE) {
                        resetToRealTake();
                    }

                    refreshCouponUi();
                    refreshPayData();
                }
            } else {
                if (ListUtils.isEmpty(customerCoupons)) {
                    if (cancelIb.getVisibility() == View.VISIBLE) {
                        resetToRealTake();
                    }

                    refreshCouponUi();
                }
            }
        }
    }

    /**
     * 网络异常提示
     */
    private void showNetErrorDialog() {
        // Used for network failures of online pay requests, with at most one shown at a time.
        // Choosing to wait (onResult) cancels every registered request, then onDeviceChange
        // resumes the payment when the network returns or gives up after 5 minutes. Both other
        // choices retry the payment at once with delay 10.
        if (netErrorDialog != null && netErrorDialog.isAdded()) {
            return;
        }
        netErrorShow = false;
        netErrorDialog = NetworkErrorHandler.newInstance();
        netErrorDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onResult(Intent data) {
                // 取消请求
                for (String requestTag : requestTags) {
                    Logger.printChunked("showNetError tag = " + requestTag);
                    ManagerApp.getRequestQueue().cancelAll(requestTag);
                }
                requestTags.clear();

                netErrorShow = true;
                netErrorTime = System.currentTimeMillis();

                netErrorDialog.dismiss();

                showLoadingRes(R.string.checking_network);
            }

            @Override
            public void onCancelled() {
                startOnlinePay(10);
            }

            @Override
            public void onOpened() {
                startOnlinePay(10);
            }
        });
        netErrorDialog.showFromActivity(this);
    }

    /**
     * Shown when the device reports a non-zero result without a message; it has a single button.
     */
    private void showUnconfirmedPayDialog(String message) {
        WarningDialog2 warningDialog2 = WarningDialog2.newInstanceByMsg(message);
        warningDialog2.setSingleButtonMode(true);
        warningDialog2.showFromActivity(this);
    }

    /**
     * Shown when customer pay is tapped at position 0 with no customer. Every choice except
     * searching switches to the method at position 1 when there is more than one method;
     * cancelling also turns the hint off.
     */
    private void showCustomerSettingDialog() {
        CustomerSettingDialog dialog = CustomerSettingDialog.newInstanceByMsgRes(R.string.customer_setting_desc);
        dialog.setNoLongerPromptText(getString(R.string.no_longer_prompt));
        dialog.setUseOtherPayText(getString(R.string.use_other_pay));
        dialog.setSetNowText(getString(R.string.set_now));
        dialog.setListener(new BaseDialogFragment.DialogListener() {

            @Override
            public void onOpened() {
                if (payMethods.size() > 1) {
                    View payMethodView = payMethodRv.findViewHolderForAdapterPosition(1).itemView;
                    payMethodView.performClick();
                }
            }

            @Override
            public void onResult(Intent data) {
                customerTargetType = 0;
                ActivityNavigator.openCustomerSearch(CheckoutActivity.this);
            }

            @Override
            public void onCancelled() {
                SettingsStore.setCustomerSettingHint(false);
                if (payMethods.size() > 1) {
                    View payMethodView = payMethodRv.findViewHolderForAdapterPosition(1).itemView;
                    payMethodView.performClick();
                }
            }
        });

        dialog.setSetNowListener(new CustomerSettingDialog.SetNowListener() {
            @Override
            public void onSetNow() {
                if (payMethods.size() > 1) {
                    View payMethodView = payMethodRv.findViewHolderForAdapterPosition(1).itemView;
                    payMethodView.performClick();
                }
            }
        });

        dialog.showFromActivity(this);
    }

    /**
     * Lets the cashier complete a stuck online payment by entering a trade number. Its onOpened
     * and onCancelled callbacks both cancel the pending request codeKey and restart the payment
     * with no delay. A result marks the payment done, writes the number into the remark and
     * re-sends OK.
     */
    private void showTradeNoDialog(String codeKey) {
        forceCheckoutDialog = new LoadingDialogFragment();
        forceCheckoutDialog.setTitleText(getString(R.string.history_order_pay_input_trade_no));
        forceCheckoutDialog.setHintText(getString(R.string.history_order_pay_input_trade_no_warning));
        forceCheckoutDialog.setMessageText(getString(R.string.history_order_pay_force_complete_confirm_warning));

        forceCheckoutDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onOpened() {
                //取消请求
                ManagerApp.getRequestQueue().cancelAll(codeKey);
                requestTags.remove(codeKey);

                startOnlinePay(0);
            }

            @Override
            public void onResult(Intent data) {
                if (data != null) {
                    showToastRes(R.string.pay_success);

                    String result = data.getStringExtra("input_result");
                    remark = getString(R.string.history_order_pay_force_completed_remark, result);

                    onlinePaid = true;
                    InputEvent event = new InputEvent();
                    event.setData("OK");
                    onKeyboardEvent(event);
                }
            }

            @Override
            public void onCancelled() {
                //取消请求
                ManagerApp.getRequestQueue().cancelAll(codeKey);
                requestTags.remove(codeKey);

                startOnlinePay(0);
            }
        });

        forceCheckoutDialog.showFromActivity(this);
    }

    /**
     * Multi-select chooser preloaded with the current guiders; the result returns as request 41.
     */
    private void openGuiderChoose() {
        Intent intent = new Intent(CheckoutActivity.this, GuiderChooseActivity.class);
        intent.putExtra("sdkGuiders", (Serializable) guiders);
        intent.putExtra("singleSelect", false);
        ActivityNavigator.launchGuiderChoose(this, intent);
    }

    /**
     * 处理键盘输入
     *
     * @param inputStr
     * @return true表示输入已写入当前输入框，需要后续刷新
     */
    private boolean handleKeyboardInput(String inputStr) {
        // Applies one key to inputTv and returns true when the caller should recompute amounts
        // from it. "OK" instead runs the checkout checks in a fixed order, and any check can stop
        // the flow after opening a dialog or request whose result later re-sends "OK". Flags such
        // as needCheckCustomer, needCheckAuth and needThirdPayCheck keep a step from running
        // twice.
        Logger.printChunked("inputText = " + inputStr);

        if (inputTv != null) {
            // With nothing discountable, amount and rate input are rejected. This also keeps the
            // rate formula in onKeyboardEvent from dividing by zero.
            if (canDiscountAmount.compareTo(BigDecimal.ZERO) == 0) {
                if (inputType == 0) {
                    showToastRes(R.string.order_can_not_change_amount);
                    return false;
                } else if (inputType == 1) {
                    showToastRes(R.string.order_can_not_change_amount);
                    return false;
                }
            }

            //****OK按钮点击
            if (inputStr.equals("OK")) {
                // After submit, OK only closes the screen, or records the click until payment
                // finishes.
                if (paymentStarted) {
                    if (payFinished) {
                        setResult(RESULT_OK);
                        finish();
                        notifyTakeOutPaid();

                    } else {
                        hasClickedOk = true;
                    }
                    return false;
                }

                // With no manual rate, the first whole-ticket (ENTIRE_DISCOUNT) rate other than
                // 100 found in the recalculated items is checked instead.
                BigDecimal discount = discountRate;

                // 没有手动折扣时，取整单折扣进行检查
                if (discountRate.compareTo(NumberUtils.ONE_HUNDRED) == 0) {
                    if (sellingData.discountResult != null) {
                        List<BasketItemDiscount> basketItemDiscounts = sellingData.discountResult.getBasketItemDiscounts();
                        if (basketItemDiscounts != null && ListUtils.isNotEmpty(basketItemDiscounts)) {
                            for (BasketItemDiscount basketItemDiscount : basketItemDiscounts) {
                                List<DiscountComposite> composites = basketItemDiscount.getDiscountComposites();
                                if (ListUtils.isNotEmpty(composites)) {
                                    for (DiscountComposite composite : composites) {
                                        if (composite != null && composite.getDiscount().compareTo(NumberUtils.ONE_HUNDRED) != 0
                                                && composite.getDiscountType() == DiscountType.ENTIRE_DISCOUNT) {
                                            discount = composite.getDiscount();
                                            break;
                                        }
                                    }
                                }

                                if (discount.compareTo(NumberUtils.ONE_HUNDRED) != 0) {
                                    break;
                                }
                            }
                        }
                    }
                }

                //低于收银员最低折扣时需要授权
                if (lowestDiscount != null && new BigDecimal(lowestDiscount.intValue()).compareTo(discount) > 0) {
                    // lowestDiscount is compared as an integer: with 80 and a discount of 75,
                    // another cashier must authorize. Their lowest discount replaces the current
                    // one and OK is re-sent.
                    showToastText(getString(R.string.lowest_discount_warning, "" + lowestDiscount, NumberUtils.formatDefault(DeviceUtil.toDisplayDiscount(discount))));

                    CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(222222L);
                    cashierAuthDialog.setAuthAmount(discount);
                    cashierAuthDialog.setAuthCallback(new CashierAuthDialog.AuthCallback() {
                        @Override
                        public void onAuthSuccess(SdkCashier authCashier) {
                            lowestDiscount = authCashier.getLowestDiscount();
                            InputEvent event = new InputEvent();
                            event.setData("OK");
                            onKeyboardEvent(event);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    cashierAuthDialog.showFromActivity(this);

                    return false;
                }

                //整单改价的优惠超过收银员最低价权限时需要授权
                BigDecimal entirePrice = sellingData.entirePrice;
                // The price cut is original minus fixed price. Example: original 100 with fixed
                // price 70 gives 30, which needs authorization when lowestPrice is below 30.
                if (entirePrice != null && lowestPrice != null) {
                    BigDecimal minPrice = originalAmount.subtract(entirePrice);

                    if (lowestPrice.compareTo(minPrice) < 0) {
                        showToastText(getString(R.string.lowest_price_warning, NumberUtils.formatDefault(lowestPrice), NumberUtils.formatDefault(minPrice)));
                        CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(222223L);
                        cashierAuthDialog.setAuthAmount(minPrice);
                        cashierAuthDialog.setAuthCallback(new CashierAuthDialog.AuthCallback() {
                            @Override
                            public void onAuthSuccess(SdkCashier authCashier) {
                                lowestPrice = authCashier.getLowestPrice();
                                InputEvent event = new InputEvent();
                                event.setData("OK");
                                onKeyboardEvent(event);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        cashierAuthDialog.showFromActivity(this);
                        return false;
                    }
                }

                // Customer pay without a customer opens the customer search before anything else.
                List<Integer> positions = payMethodAdapter.getSelectedPositions();
                for (Integer pos : positions) {
                    if (payMethods.get(pos).getCode() == 2 && RamState.sessionData.saleData.customer == null) {
                        //选择会员
                        ActivityNavigator.openCustomerSearch(this);
                        return false;
                    }
                }

                // A negative rate means the typed amount is below the non-discountable part.
                // Example: with 20 not discountable, typing 15 gives (15 - 20) × 100 / 80 < 0.
                if (discountRate.compareTo(BigDecimal.ZERO) < 0) {
                    showToastText(ViewUtil.getString2(R.string.order_can_not_less_than) + NumberUtils.formatDefault(cannotDiscountAmount));
                    return false;
                }

                // A negative displayed change means the payments do not cover the due.
                if (NumberUtils.parseDecimal(changeTv.getText().toString()).signum() == -1) {
                    showToastRes(R.string.ticket_money_less);
                    return false;
                }

                // The remaining checks run only once remark and mark number are settled; otherwise
                // the missing screen opens at the end of this block.
                if (remarkChecked && markNoChecked) {
                    BigDecimal customerPayAmount = BigDecimal.ZERO;
                    int customerNeeded = 0;
                    int customerPayIndex = -1;
                    //找出会员支付方式及其支付金额
                    for (int index = 0; index < positions.size(); index++) {
                        // Finds customer pay (code 2) with a positive amount in its slot, and only
                        // that share is checked against the balance. A zero share does not count.
                        int position = positions.get(index);
                        SdkCustomerPayMethod payMethod = payMethods.get(position);
                        if (payMethod.getCode() == 2) {
                            if (index == 0 && firstPay.compareTo(BigDecimal.ZERO) > 0) {
                                customerPayAmount = firstPay.add(BigDecimal.ZERO);
                                customerNeeded = 1;
                                customerPayIndex = index;
                                break;
                            }
                            if (index == 1 && secondPay.compareTo(BigDecimal.ZERO) > 0) {
                                customerPayAmount = secondPay.add(BigDecimal.ZERO);
                                customerNeeded = 1;
                                customerPayIndex = index;
                                break;
                            }
                        }
                    }

                    //没有会员支付时，检查是否有会员专享商品
                    if (customerNeeded == 0) {
                        // Products with CUSTOMER_PASS_PRODUCT_DISCOUNT also need a customer check,
                        // though no balance is checked for them.
                        for (Product product : sellingData.productList) {
                            if (product.getDiscountTypes().contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                                customerNeeded = 1;
                            }
                        }
                    }

                    // Fetches the customer again once per screen (needCheckCustomer) before a sale
                    // that needs a customer. The reply updates the customer and re-sends OK, so
                    // this returns true and the flow waits.
                    if (!isRefund && customerNeeded != 0 && needCheckCustomer) {
                        showLoadingRes(R.string.customer_refrush);

                        String tag = logTag + "searchCustomers";
                        CustomerHelper.requestCustomerFullInfo("" + sellingData.customer.getUid(), tag);
                        addRequestTag(tag);
                        return true;
                    }

                    // When the balance is short, the dialog stops the flow. Accepting credit sets
                    // skipRechargeCheck and re-sends OK, and recharging opens the customer detail
                    // screen.
                    if (customerNeeded != 0 && customerPayAmount.compareTo(BigDecimal.ZERO) > 0 && !skipRechargeCheck) {
                        if (!checkCustomerBalance(customerPayAmount, new BaseDialogFragment.DialogListener() {
                            @Override
                            public void onOpened() {
                            }

                            @Override
                            public void onResult(Intent data) {
                                openCustomerDetail();
                            }

                            @Override
                            public void onCancelled() {
                                if (hasCredit) {
                                    skipRechargeCheck = true;
                                    InputEvent event = new InputEvent();
                                    event.setData("OK");
                                    onKeyboardEvent(event);
                                }
                            }
                        })) {
                            return false;
                        }
                    }

                    // 批发模式下检查客户信用额度
                    if (RamState.isWholesaleIndustry() && sellingData.customer != null) {
                        // In wholesale, code -600 needs a credit customer whose arrears plus
                        // firstPay stay within the limit. Example: limit 500, arrears 450,
                        // firstPay 60 gives 510, which is refused.
                        for (Integer position : payMethodAdapter.getSelectedPositions()) {
                            if (payMethods.get(position).getCode() == -600) {
                                if (sellingData.customer.getCredit() == 1) {
                                    BigDecimal amountInArrear = BigDecimal.ZERO;
                                    if (sellingData.customer.getAmountInArrear() != null) {
                                        amountInArrear = amountInArrear.add(sellingData.customer.getAmountInArrear());
                                    }
                                    amountInArrear = amountInArrear.add(firstPay);

                                    if (sellingData.customer.getCreditLimit() != null
                                            && sellingData.customer.getCreditLimit().compareTo(amountInArrear) >= 0) {
                                        continue;
                                    }
                                    showToastText(getString(R.string.hanging_credit_notice, NumberUtils.formatDefault(sellingData.customer.getCreditLimit()), NumberUtils.formatDefault(sellingData.customer.getAmountInArrear())));
                                    return false;
                                }
                                showToastText(getString(R.string.hang_not_allowed));
                                return false;
                            }
                        }
                    }

                    //如果需要验证会员密码
                    if (needCustomerAuth && customerNeeded != 0) {
                        // A pending auth (DeviceUtil.hasPendingAuth) keeps the flow waiting
                        // without opening a second password screen. The password result (request
                        // 43) clears the flags and resumes.
                        if (DeviceUtil.hasPendingAuth()) {
                            return true;
                        }

                        ActivityNavigator.openCustomerPasswordPop(this, sellingData.customer);
                        return true;
                    }

                    // With long press enabled, a customer without a customer pay slot must also
                    // confirm the password once.
                    if (AppSettings.longPressEnabled && needCheckAuth && customerPayIndex == -1 && sellingData.customer != null) {
                        if (DeviceUtil.hasPendingAuth()) {
                            return true;
                        }

                        ActivityNavigator.openCustomerPasswordPop(this, sellingData.customer);
                        return true;
                    }

                    //**** 第三方设备支付
                    if (needThirdPayCheck) {
                        // A method goes to the payment device only when Defaults.ALIAS_FALSE_FLAG
                        // is true and its code is 3 or in RamState.rechargeExcludedCodes; every
                        // other method is skipped. The flow then stops, and the device result
                        // re-enters it with needThirdPayCheck false.
                        for (int i = 0; i < positions.size(); i++) {
                            int position = positions.get(i);
                            SdkCustomerPayMethod payMethod = payMethods.get(position);
                            Integer payMethodCode = payMethod.getCode();
                            if ((payMethodCode.intValue() != 3 && !RamState.rechargeExcludedCodes.contains(payMethodCode))
                                    || !Defaults.ALIAS_FALSE_FLAG) {
                                continue;
                            }
                            if (ensureLoggedIn()) {
                                BigDecimal needPayMoney = i == 0 ? firstPay : secondPay;

                                String bankPayExtra;
                                // For one configured app name, the order JSON from
                                // buildThirdPayOrderJson is passed to the device.
                                if (AppSettings.appName.equals("landiERP")) {
                                    bankPayExtra = buildThirdPayOrderJson(payMethod);
                                    Logger.error("chl", "orderInfo = " + bankPayExtra);
                                } else {
                                    bankPayExtra = null;
                                }

                                PayStarter.startPay(
                                        this,
                                        RamState.sessionData.externalOrderId,
                                        needPayMoney,
                                        payMethod,
                                        remark,
                                        bankPayExtra,
                                        16842);
                            }

                            return false;
                        }
                    }

                    //****判断是否有线上支付方式
                    onlinePayMethod = null;
                    // Chosen again on every OK pass, so a changed selection is always used.
                    onlinePayAmount = BigDecimal.ZERO;

                    // With two methods, the first that the adapter reports through isSelected
                    // becomes the online method, with its own share of the due.
                    if (positions.size() == 2) {
                        SdkCustomerPayMethod payMethod1 = payMethods.get(positions.get(0));
                        SdkCustomerPayMethod payMethod2 = payMethods.get(positions.get(1));

                        if (payMethodAdapter.isSelected(payMethod1)) {
                            onlinePayMethod = payMethod1;
                            onlinePayAmount = onlinePayAmount.add(firstPay);
                        } else if (payMethodAdapter.isSelected(payMethod2)) {
                            onlinePayMethod = payMethod2;
                            onlinePayAmount = onlinePayAmount.add(secondPay);
                        }
                    } else if (positions.size() == 1) {
                        // A single method counts as online when its code is in this list or it is
                        // a general open pay method; it then pays the whole firstPay.
                        SdkCustomerPayMethod payMethod = payMethods.get(payMethodAdapter.getSelectedPositions().get(0));
                        int code = payMethod.getCode();
                        if (code == 11 ||
                                code == 13 ||
                                code == 15 ||
                                code == -1100 ||
                                code == 14 ||
                                code == 12 ||
                                code == 16 ||
                                code == -10004 ||
                                payMethod.isGeneralOpenPay()) {
                            onlinePayMethod = payMethod;
                            onlinePayAmount = firstPay;
                        }
                    }
                    Logger.error("chl", "onlinePayAmount >>>>> " + onlinePayAmount);
                    // An online method starts at most once, because onlinePaid blocks it after
                    // success. A due of zero or less is refused. Card-swipe methods open the swipe
                    // screen; others go through PrintLauncher.print(this, 1). Without network, the
                    // error dialog is shown instead.
                    if (onlinePayMethod != null && !onlinePaid) {

                        if (payAfterPointEx.compareTo(BigDecimal.ZERO) <= 0) {
                            showToastRes(R.string.online_pay_more_than_zero);
                            return false;
                        }

                        if (NetworkUtil.isNetworkOk()) {
                            //刷卡支付流程
                            if (onlinePayMethod.needSwipingCard()) {
                                ActivityNavigator.openSwipingCard(this);
                            } else {
                                PrintLauncher.print(this, 1);
                            }
                        } else {
                            NetworkErrorHandler.newInstance().showFromActivity(this);
                        }
                        return false;
                    }

                    // Coupons are redeemed before the ticket is submitted. Each use_coupon reply
                    // triggers the next coupon or re-sends OK once the list is empty; while not
                    // resumed, the first request is posted 30 ms later.
                    SellingManager.filterUsedCoupons(customerCoupons);
                    if (ListUtils.isNotEmpty(customerCoupons)) {
                        if (!resumed) {
                            couponTv.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    useCoupon(customerCoupons.get(0));
                                }
                            }, 30L);
                        } else {
                            useCoupon(customerCoupons.get(0));
                        }

                        return false;
                    }

                    // From here on the ticket is committed: inputs are locked and OK only closes
                    // the screen.
                    paymentStarted = true;
                    disableUi();

                    submitTicket(ticketPayment);
                    return false;
                }

                //需要填写牌号或备注时，弹出未填写的项目
                if (!remarkChecked && !markNoChecked) {
                    // Opens only the items still missing, and each result re-sends OK.
                    openRemarkAndMarkNo(1058, 0);
                } else if (!markNoChecked) {
                    openRemarkAndMarkNo(1058, 1);
                } else if (!remarkChecked) {
                    openRemarkInput(1056);
                }

                return false;
            }

            // For ticketFunction 3 or 4 the first amount field does not accept keys.
            int ticketFunction = AppSettings.ticketFunction;
            if ((ticketFunction == 3 || ticketFunction == 4) && inputType == 3) {
                return false;
            }

            //非混合支付时，只有现金支付可以修改实收
            if (!combinePayLl.isActivated() && inputType == 3) {
                // Without combined pay, only cash accepts a typed received amount.
                SdkCustomerPayMethod payMethod = payMethods.get(payMethodAdapter.getSelectedPositions().get(0));
                if (payMethod.getCode() != 1) {
                    showToastRes(R.string.no_cash_pay_can_not_change);
                    return false;
                }
            }

            //选中输入框后的第一次输入会覆盖之前的内容
            if (firstInput) {
                // The first key after selecting a field clears it and starts the cursor animation.
                Logger.printChunked("firstInput");
                inputTv.setText("");
                firstInput = false;
                inputTv.setSelected(false);

                if (cursorIv != null) {
                    Logger.printChunked("firstInput 222");
                    Drawable drawable = cursorIv.getBackground();
                    if (drawable instanceof AnimationDrawable) {
                        ((AnimationDrawable) drawable).start();
                    }
                }
            }

            // DEL removes the last character, ALL_DEL clears the field, and anything else is
            // appended as typed. Nothing is validated here; onKeyboardEvent parses the result with
            // NumberUtils.parseDecimal.
            if (inputStr.equals("DEL")) {
                //回退操作
                if (inputTv.length() > 0) {
                    inputTv.setText(inputTv.getText().subSequence(0, inputTv.length() - 1));
                }
            } else if (inputStr.equals("ALL_DEL")) {
                inputTv.setText("");
            } else {
                String showStr = inputTv.getText() + inputStr;
                Logger.printChunked("inputText = " + showStr);
                inputTv.setText(showStr);
            }

            // Typing while the coupon input is active drops the chosen coupons and recalculates,
            // keeping the count text.
            if (inputType == 2 && ListUtils.isNotEmpty(customerCoupons)) {
                resetCoupon(false);
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFirstFocus() {
        // First focus is the earliest point where pay method holders exist, so the first selection
        // and amounts are set here.
        initPayMethodSelection();
        showPayData();
        return super.onFirstFocus();
    }

    private void checkBalanceRecharge() {
        // Balance check with the amount taken from the split. Dismissing the dialog skips later
        // checks when credit is allowed, and recharging opens the customer detail screen.
        checkCustomerBalance(null, new BaseDialogFragment.DialogListener() {
            @Override
            public void onOpened() {
            }

            @Override
            public void onResult(Intent data) {
                openCustomerDetail();
            }

            @Override
            public void onCancelled() {
                skipRechargeCheck = hasCredit;
            }
        });
    }

    /**
     * 清除已选的优惠券并重新计算
     *
     * @param resetDisplay 是否同时清除显示
     */
    private void resetCoupon(boolean resetDisplay) {
        // Clears coupons and points on the shared sale, posts SaleEvent type 3 on the bus and
        // recalculates. With resetDisplay, the count text is cleared and the next result redraws
        // every amount.
        Logger.printChunked("resetCoupon");

        couponApplied = false;
        if (resetDisplay) {
            needUpdatePayUI = true;
            couponTv.setText("");
        }
        customerCoupons = null;
        sellingData.promotionCoupons = null;
        sellingData.payPoint = BigDecimal.ZERO;

        SaleEvent saleEvent = new SaleEvent();
        saleEvent.setType(3);
        BusProvider.getInstance().post(saleEvent);

        refreshPayData();
    }

    @Subscribe
    public void onDeviceChange(DeviceEvent event) {
        Logger.printChunked("onDeviceChange event = " + event);
        // Only device 5 events matter here. Type 1 resumes a payment the cashier chose to wait on;
        // any other type gives up once the wait exceeds 300000 ms (5 minutes) and shows the
        // network dialog again.
        if (event.getDevice() == 5) {
            int type = event.getType();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (resumed) {
                        if (type == 1) {
                            if (netErrorShow) {
                                hideLoading();
                                netErrorShow = false;
                                startOnlinePay(10);
                            }
                        } else if (netErrorShow && System.currentTimeMillis() - netErrorTime > 300000L) {
                            hideLoading();
                            showToastRes(R.string.online_pay_fail);
                            if (resumed) {
                                showNetErrorDialog();
                            }
                        }
                    }
                }
            });
        }
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        // Handles replies only for tags this screen registered. Success and failure are split per
        // tag: coupons chain, online pay reports success to its dialog or finishes a pending
        // trade-number dialog, the customer refresh resumes OK, and cancel results set the dialog
        // state.
        String respondTag = respondData.getTag();

        Logger.printChunked("PayFragment respondTag = " + respondTag);

        //不是本页面发出的请求
        if (!requestTags.contains(respondTag)) {
            return;
        }

        Logger.printChunked("data.isSuccess() = " + respondData.isSuccess());

        hideLoading();

        if (respondData.isSuccess()) {
            // Coupons are redeemed in sequence: the head is removed, then the next is sent. When
            // none are left, OK runs again and, with no coupons, goes on to submit.
            if (respondTag.equals(logTag + "use_coupon")) {
                if (customerCoupons.size() > 0) {
                    customerCoupons.remove(0);
                }

                if (customerCoupons.size() > 0) {
                    useCoupon(customerCoupons.get(0));
                } else {
                    couponApplied = false;

                    handleKeyboardInput("OK");
                }
                return;
            }
            // A successful online payment is logged. A still-open trade-number dialog means the
            // payment is finished here; otherwise the loading dialog is told it succeeded (status
            // 1), and its callback resumes OK.
            if (respondTag.equals(logTag + "onlinePay") || respondTag.equals(logTag + "generalCodeCheckRequest")) {
                if (respondData.getResult() != null) {
                    LogService.getInstance().write("在线支付返回成功：" + JsonHelper.getGson().toJson(respondData.getResult()));
                } else {
                    LogService.getInstance().write("在线支付返回成功：" + respondData.getRaw());
                }

                // 手动输入交易号的弹框还在时，直接完成支付
                if (forceCheckoutDialog != null && forceCheckoutDialog.isAdded()) {
                    Logger.error("chl", "forceCheckoutDialog isAdd >>> " + forceCheckoutDialog.isAdded());
                    forceCheckoutDialog.dismissAllowingStateLoss();

                    onlinePaid = true;
                    InputEvent event = new InputEvent();
                    event.setData("OK");
                    onKeyboardEvent(event);
                    return;
                }
                if (loadingDialog != null) {
                    LoadingEvent event = new LoadingEvent();
                    event.setTag(respondTag);
                    event.setStatus(1);
                    event.setMsg(ViewUtil.getString2(R.string.pay_success));
                    BusProvider.getInstance().post(event);
                }
                return;
            }
            // Status polling success needs no action here.
            if (respondTag.equals(logTag + "waitOnlinePayStatus")) {
                return;
            }
            if (respondTag.equals(logTag + "searchCustomers")) {
                hideLoading();
                // An empty reply stops the flow with a toast. Otherwise the fetched customer
                // replaces the sale's customer, gets its discount rate applied, and OK is re-sent
                // with the fetch switched off.
                SdkCustomer sdkCustomer = (SdkCustomer) respondData.getResult();
                if (sdkCustomer == null) {
                    hideLoading();
                    showToastRes(R.string.search_no_customers);
                    return;
                }

                sellingData.customer = sdkCustomer;
                needCheckCustomer = false;
                applyCustomerDiscount(sdkCustomer);

                InputEvent event = new InputEvent();
                event.setData("OK");
                onKeyboardEvent(event);
                return;
            }
            if (respondTag.equals(logTag + "onlinePayCancel")) {
                // The cancel reply says whether the payment went through anyway: paid gives status
                // 3, and not paid or no result gives status 1.
                requestTags.remove(respondTag);

                SdkOnlinePayCancelResult cancelResult = (SdkOnlinePayCancelResult) respondData.getResult();
                Logger.printChunked("cancelResult = " + cancelResult);
                if (cancelResult != null) {
                    LogService.getInstance().write("取消支付的结果：" + JsonHelper.getGson().toJson(cancelResult));
                    if (cancelResult.isPayed()) {
                        if (loadingDialog != null) {
                            LoadingEvent event = new LoadingEvent();
                            event.setTag(respondTag);
                            event.setStatus(3);
                            event.setMsg(ViewUtil.getString2(R.string.pay_success_already));
                            BusProvider.getInstance().post(event);
                        }
                    } else if (loadingDialog != null) {
                        LoadingEvent event = new LoadingEvent();
                        event.setTag(respondTag);
                        event.setStatus(1);
                        event.setMsg(ViewUtil.getString2(R.string.pay_cancel_already));
                        BusProvider.getInstance().post(event);
                    }
                } else {
                    LogService.getInstance().write("取消支付的结果：" + getString(R.string.pay_cancel_already));
                    if (loadingDialog != null) {
                        LoadingEvent event = new LoadingEvent();
                        event.setTag(respondTag);
                        event.setStatus(1);
                        event.setMsg(getString(R.string.pay_cancel_already));
                        BusProvider.getInstance().post(event);
                    }
                }
            }
        } else {
            // Any failed request clears prePay.
            prePay = 0;
            VolleyError volleyError = respondData.getVolleyError();
            Logger.printChunked("volleyError = " + volleyError);
            //请求异常
            if (volleyError != null) {
                // A network failure of an online payment logs the order id and starts a new one
                // for the retry.
                if (respondTag.equals(logTag + "onlinePay") || respondTag.equals(logTag + "generalCodeCheckRequest")) {
                    LogService.getInstance().write("在线支付返回失败：ticketUid: " + RamState.sessionData.externalOrderId + ", VolleyError");
                    initTicketUid();
                }

                // A status poll that times out is sent again; any other failure posts
                // ClientDisplayEvent 6 to the bus and to the client display socket.
                if (respondTag.equals(logTag + "waitOnlinePayStatus")) {
                    if (loadingDialog != null) {
                        loadingDialog.dismissAllowingStateLoss();
                    }

                    // 超时则重新查询支付状态
                    if (volleyError.getClass() == TimeoutError.class) {
                        String tag = logTag + "waitOnlinePayStatus";
                        OnlinePayApi.waitQrCodePayStatus(payStatusCode, tag);
                        addRequestTag(tag);
                    } else {
                        ClientDisplayEvent clientDisplayEvent = new ClientDisplayEvent(6);
                        BusProvider.getInstance().post(clientDisplayEvent);
                        ClientDisplaySocketClient.offerClientDisplayEvent(clientDisplayEvent);
                    }

                    return;
                }

                Logger.printChunked("loadingDialog dismiss");
                hideLoading();
                if (loadingDialog != null) {
                    loadingDialog.dismissAllowingStateLoss();
                }

                // If payment already succeeded online, a failed coupon is dropped and the ticket
                // still goes through; otherwise all coupons are reset.
                if (respondTag.equals(logTag + "use_coupon")) {
                    if (onlinePaid) {
                        couponTv.setText("");
                        customerCoupons = null;
                        sellingData.promotionCoupons = null;

                        InputEvent event = new InputEvent();
                        event.setData("OK");
                        onKeyboardEvent(event);
                        return;
                    }
                    resetCoupon(true);
                }

                // While resumed, online pay failures get the wait-or-retry dialog and other
                // requests the plain network dialog; when paused, only a toast is shown.
                if (resumed) {
                    if (!respondTag.equals(logTag + "onlinePay") && !respondTag.equals(logTag + "generalCodeCheckRequest")) {
                        NetworkErrorHandler.newInstance().showFromActivity(this);
                    } else {
                        showNetErrorDialog();
                    }
                } else {
                    showToastRes(R.string.net_error_warning);
                }
            }
            //请求返回错误信息
            else {
                // A server error ends tracking of this tag.
                requestTags.remove(respondTag);

                // Online payment errors go to the loading dialog as status 2 with the server
                // message, and a failed payment also starts a new order id.
                if (respondTag.equals(logTag + "onlinePay") || respondTag.equals(logTag + "onlinePayCancel") || respondTag.equals(logTag + "generalCodeCheckRequest")) {
                    if (respondTag.equals(logTag + "onlinePay") || respondTag.equals(logTag + "generalCodeCheckRequest")) {
                        LogService.getInstance().write("在线支付返回失败：ticketUid: " + RamState.sessionData.externalOrderId + ", " + respondData.getAllErrorMessage());
                        initTicketUid();
                    }

                    LoadingEvent event = new LoadingEvent();
                    event.setTag(respondTag);
                    event.setStatus(2);
                    event.setMsg(respondData.getAllErrorMessage());
                    BusProvider.getInstance().post(event);
                    return;
                }

                // Other server errors are shown as a toast first, then handled per tag.
                showToastText(respondData.getAllErrorMessage());

                if (respondTag.equals(logTag + "use_coupon")) {
                    if (onlinePaid) {
                        couponTv.setText("");
                        customerCoupons = null;
                        sellingData.promotionCoupons = null;

                        InputEvent event = new InputEvent();
                        event.setData("OK");
                        onKeyboardEvent(event);
                        return;
                    }
                    resetCoupon(true);
                    return;
                }
                if (respondTag.equals(logTag + "waitOnlinePayStatus")) {
                    ClientDisplayEvent clientDisplayEvent = new ClientDisplayEvent(6);
                    BusProvider.getInstance().post(clientDisplayEvent);
                    ClientDisplaySocketClient.offerClientDisplayEvent(clientDisplayEvent);
                    return;
                }
                if (respondTag.equals(logTag + "searchCustomers")) {
                    hideLoading();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is swallowed while loading, before viewReady or during recalculation; back
        // goes through exitCheckout.
        if (isLoading || !viewReady || SellingManager.recalculating) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitCheckout();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        // Reacts to loading dialog outcomes by tag. For waitPay, callback 1 saves the ticket and
        // finishes, and 2 re-enables editing. For online pay, callback 1 marks paid and resumes
        // OK; action 3 retries (or cancels when paused), 5 asks for a trade number, and 1 asks
        // whether to cancel.
        String loadingTag = event.getTag();
        Logger.printChunked("CheckoutActivity onLoadingEvent = " + event);
        if (loadingTag.equals(logTag + "waitPay")) {
            if (event.getCallBackCode() == 1) {
                ticketRequest.saveTicket();
                finishAfterPay();
            } else if (event.getCallBackCode() == 2) {
                paymentStarted = false;
                enableUi();
            }
        } else if (loadingTag.equals(logTag + "onlinePay") || loadingTag.equals(logTag + "generalCodeCheckRequest")) {
            // 支付成功
            if (event.getCallBackCode() == 1) {
                onlinePaid = true;
                InputEvent inputEvent = new InputEvent();
                inputEvent.setData("OK");
                onKeyboardEvent(inputEvent);
                return;
            }
            if (event.getActionCode() == 3) {
                if (resumed) {
                    startOnlinePay(10);
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                return;
            }
            //手动输入交易号
            if (event.getActionCode() == 5) {
                showTradeNoDialog(loadingTag);
                return;
            }
            if (event.getActionCode() == 1) {
                WarningDialog2 warningDialog2 = WarningDialog2.newInstanceByMsgRes(R.string.online_cancel_warning);
                warningDialog2.setCloseVisible(false);
                warningDialog2.setCancelText(getString(R.string.online_pay_cancel));
                warningDialog2.setOkText(getString(R.string.online_pay_continue));
                // Continuing drops the pending request and starts the payment again at once.
                // Cancelling drops it and sends a cancel request, whose reply is shown in an
                // onlinePayCancel dialog.
                warningDialog2.setListener(new BaseDialogFragment.DialogListener() {
                    @Override
                    public void onResult(Intent data) {
                        //取消请求后继续支付
                        ManagerApp.getRequestQueue().cancelAll(loadingTag);
                        requestTags.remove(loadingTag);
                        startOnlinePay(0);
                    }

                    @Override
                    public void onCancelled() {
                        //取消请求并取消支付
                        ManagerApp.getRequestQueue().cancelAll(loadingTag);
                        requestTags.remove(loadingTag);
                        loadingDialog = LoadingDialog.newInstance(logTag + "onlinePayCancel", ViewUtil.getString2(R.string.cancel));
                        loadingDialog.showFromActivity(CheckoutActivity.this);
                        OnlinePayApi.cancelOnlinePay("" + RamState.sessionData.externalOrderId, null, logTag);
                        addRequestTag(logTag + "onlinePayCancel");

                        LogService.getInstance().write("手动取消支付：" + RamState.sessionData.externalOrderId);
                    }

                    @Override
                    public void onOpened() {
                    }
                });

                warningDialog2.showFromActivity(this);
            }
        } else if (loadingTag.equals(logTag + "onlinePayCancel")) {
            Logger.printChunked("TAG_ONLINE_PAY_CANCEL = " + event);
            int callBackCode = event.getCallBackCode();

            // After a confirmed cancel, a new order id is used for the next attempt. Callback 2
            // retries the payment, and 4 treats it as already paid and resumes OK.
            if (callBackCode == 1) {
                RamState.sessionData.externalOrderId = NumberUtils.generateTimestampId();
            }
            //继续支付
            else if (callBackCode == 2) {
                startOnlinePay(10);
            } else if (callBackCode == 4) {
                onlinePaid = true;
                InputEvent inputEvent = new InputEvent();
                inputEvent.setData("OK");
                onKeyboardEvent(inputEvent);
            }
        }
    }

    /**
     * 发起线上支付请求
     */
    private void startOnlinePay(int delay) {
        // Starts or restarts payment with the method and share chosen in the OK flow, and does
        // nothing when none was chosen. delay is passed on to the loading dialog.
        if (onlinePayMethod == null) {
            return;
        }
        Logger.error("chl", "startOnlinePay name = >>> " + onlinePayMethod.getName());
        //通用付款码支付流程
        if (onlinePayMethod.isGeneralOpenPay()) {
            String tag = logTag + "generalCodeCheckRequest";
            OnlinePayApi.postScanClientPay(RamState.sessionData.externalOrderId, onlinePayAmount, onlinePayMethod.getName(), qrCode, tag, ApiRequest.getOnlinePayRetryPolicy());
            addRequestTag(tag);

            loadingDialog = LoadingDialog.newInstanceWithTimeout(tag, ViewUtil.getString2(R.string.online_pay_ing), 3, delay);
            loadingDialog.showFromActivity(this);
        } else {
            startOnlinePayRequest(RamState.sessionData.externalOrderId, qrCode, onlinePayAmount, onlinePayMethod, delay);
        }
    }

    /**
     * 外卖支付通知
     */
    private void notifyTakeOutPaid() {
        // Posted whenever a paid checkout closes, whether or not it came from takeout.
        TakeOutPayEvent event = new TakeOutPayEvent();
        BusProvider.getInstance().post(event);
    }

    /**
     * 计算不参与打折和参与打折的金额
     */
    public void calcDiscountableAmount() {
        // In wholesale both parts stay as they are, zero from the field start, which blocks amount
        // and rate input. Otherwise products flagged as not discountable (and not
        // CUSTOMER_PASS_PRODUCT_DISCOUNT) count fully as not discountable, and so do
        // non-discounted attribute surcharges. The discountable part is the total minus that.
        if (RamState.isWholesaleIndustry()) {
            return;
        }
        Logger.printChunked("KKKKK caculateAmountAboutDiscount");
        canDiscountAmount = cannotDiscountAmount = BigDecimal.ZERO;
        for (Product product : sellingData.productList) {
            // A product excluded here is skipped whole, so its attribute surcharges are not
            // counted a second time.
            if (!product.getDiscountTypes().contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)
                    && product.getSdkProduct().isDisableDiscountProduct()) {
                Logger.printChunked("KKKKKK product = " + product.getSdkProduct().getName() + ", amount = " + product.getAmount());
                cannotDiscountAmount = cannotDiscountAmount.add(product.getAmount());
                continue;
            }
            List<SdkProductAttribute> sdkProductAttributes = product.getTags();
            //不参与打折的口味加价
            if (ListUtils.isNotEmpty(sdkProductAttributes)) {
                BigDecimal tagsPrice = BigDecimal.ZERO;
                for (SdkProductAttribute sdkProductAttribute : sdkProductAttributes) {
                    BigDecimal singlePrice = NumberUtils.parseDecimal(sdkProductAttribute.getAttributeValue());
                    // Each surcharge that does not enjoy discount counts value × quantity; for
                    // example, value 2 with quantity 3 adds 6.
                    if (singlePrice.compareTo(BigDecimal.ZERO) != 0 && !sdkProductAttribute.enjoyDiscount()) {
                        tagsPrice = tagsPrice.add(singlePrice.multiply(product.getQty()));
                    }
                }
                Logger.printChunked("allTagPrice = " + tagsPrice);
                cannotDiscountAmount = cannotDiscountAmount.add(tagsPrice);
            }
        }
        // Without auto cut, service and tax fees from the last recalculation are also not
        // discountable.
        if (!AppSettings.autoCutEnabled && sellingData.discountResult != null) {
            cannotDiscountAmount = cannotDiscountAmount.add(sellingData.discountResult.getServiceFee()).add(sellingData.discountResult.getTaxFee());
        }

        canDiscountAmount = sellingData.totalDiscount.subtract(cannotDiscountAmount);
        Logger.printChunked("KKKKKK cannotDiscountAmount = " + cannotDiscountAmount + ", canDiscountAmount = " + canDiscountAmount);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Every touch is passed to TouchTracker before normal dispatch.
        TouchTracker.getInstance().track(e);
        return super.dispatchTouchEvent(e);
    }

    /**
     * Sends one online payment under the tag logTag + "onlinePay". Codes 79 and 78 use the
     * scan-client API with the scan retry policy; all others post PayOnline with the order id,
     * code, amount and method code. Codes 11 and 13 get the online-pay retry policy, the rest the
     * default one.
     */
    public void startOnlinePayRequest(final long externalOrderId, String code, final BigDecimal amount, SdkCustomerPayMethod payMethod, int delay) {
        int onlinePayMethodCode = payMethod.getCode();
        String onlinePayMethodName = payMethod.getName();
        String tag = logTag + "onlinePay";

        if (onlinePayMethodCode != 79 && onlinePayMethodCode != 78) {
            String url = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "pos/v1/payment/PayOnline/");

            Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
            params.put("ticketUid", externalOrderId);
            params.put("code", code);
            params.put("totalAmount", amount.toPlainString());
            params.put("paymethodCode", onlinePayMethodCode);

            //传递支付宝商品数据
            if (onlinePayMethodCode == 11) {
                // For code 11, product items built by OnlinePayApi are sent when the list is not
                // empty.
                List<AliPayProductItem> products = OnlinePayApi.toAliPayProductItems(sellingData.productList);
                if (ListUtils.isNotEmpty(products)) {
                    params.put("products", products);
                }
            }

            Request request = new ApiRequest<>(url, params, null, tag);
            if (onlinePayMethodCode != 11 && onlinePayMethodCode != 13) {
                request.setRetryPolicy(ApiRequest.getDefaultRetryPolicy());
            } else {
                request.setRetryPolicy(ApiRequest.getOnlinePayRetryPolicy());
            }
            ManagerApp.getRequestQueue().add(request);
            addRequestTag(tag);

            // The request parameters are written to the log service as JSON.
            LogService.getInstance().write("在线支付PayOnline：" + JsonHelper.getGson().toJson(params));
        } else {
            OnlinePayApi.postScanClientPay(externalOrderId, amount, onlinePayMethodName, code, tag, ApiRequest.getScanPayRetryPolicy());
            addRequestTag(tag);
        }
        // Both paths share this dialog tag, so onLoadingEvent handles their outcomes the same way.
        loadingDialog = LoadingDialog.newInstanceWithTimeout(logTag + "onlinePay", ViewUtil.getString2(R.string.online_pay_ing), 3, delay);
        loadingDialog.showFromActivity(this);
    }
}
