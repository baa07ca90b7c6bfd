/*
 * Holds the checkout screen's sale state in static fields that every caller in the process shares.
 * These fields are the SellingManager and SaleState being worked on, the discount figures, the
 * amount per pay method, coupons, the points deduction and a set of flags. Callers read and write
 * them through plain static getters and setters. reset returns most per-sale values to their
 * defaults and also writes into the current SaleState, so setSellingData must run before reset or
 * manualDiscount. In the same way, setTicketInfo must run before initSellingManager. Because the
 * fields are static, one sale's values stay visible until reset is called.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import android.text.TextUtils;

import app.customer.WebOrderHelper;
import app.log.Logger;
import app.checkout.sale.CheckoutTicket;
import app.checkout.sale.SaleState;
import app.checkout.sale.SellingManager;
import app.util.DeviceUtil;
import app.util.NumberUtils;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class CheckoutSellingState {

    /**
     * Ticket holder whose externalOrderId is filled by initSellingManager; reset leaves this
     * reference in place.
     */
    private static SellingManager ticketInfo;

    /**
     * The sale's data object; reset and manualDiscount write its fields directly, so calling
     * either while this is null throws NullPointerException.
     */
    private static SaleState sellingData;
    private static boolean manualDiscount;
    public static BigDecimal originalAmount;
    public static BigDecimal originalProductAmount;
    /**
     * Split of the sale amount into a part a discount may apply to and a part it may not; both
     * start at zero and reset returns them to zero.
     */
    private static BigDecimal canDiscountAmount = BigDecimal.ZERO;
    private static BigDecimal cannotDiscountAmount = BigDecimal.ZERO;
    /**
     * Null means no lowest discount has been set; reset returns it to null, together with
     * lowestPrice.
     */
    private static Integer lowestDiscount = null;
    private static BigDecimal lowestPrice = null;

    public static BigDecimal discountAmount;

    /**
     * Starts at NumberUtils.ONE_HUNDRED and returns to it on reset; manualDiscount replaces it
     * with the converted target rate.
     */
    private static BigDecimal currentDiscount = NumberUtils.ONE_HUNDRED;

    private static BigDecimal pointsDiscount = BigDecimal.ZERO;

    /**
     * Insertion-ordered amount per pay method; CustomerBalanceChecker.checkBalance sums these
     * values plus pointsDiscount when it is given no needed balance. reset assigns a new map
     * instead of clearing this one, so a map obtained earlier from getPayMethodAmounts keeps its
     * old entries.
     */
    private static LinkedHashMap<SdkCustomerPayMethod, BigDecimal> payMethodAmounts = new LinkedHashMap<>();
    /**
     * reset does not touch this list; CustomerBalanceChecker.initPromotions clears it and may
     * replace it with a copy of the sale's coupons.
     */
    private static List<CustomerPromotionCoupon> promotionCoupons = new ArrayList<>();
    private static boolean rewardApplied = false;

    /**
     * True by default and again after every reset.
     */
    private static boolean changeNeeded = true;
    private static boolean skipDiscount = false;
    private static boolean autoDiscount = false;
    private static boolean showDiscount;
    private static BigDecimal realPayment = BigDecimal.ZERO;

    private static SdkCustomerPayMethod selectedPayMethod;
    private static List<Product> productList;

    private static List<? extends SdkThirdPartyPayment> thirdPartyPayments;
    private static CheckoutTicket ticketUtil;
    /**
     * Starts false and returns to false on reset.
     */
    private static boolean checkoutLocked = false;

    static {
        // 读取配置项，但折扣始终显示
        boolean discountDisplay = AppSettings.discountDisplayEnabled;
        showDiscount = true;
    }

    /**
     * Prepares for a new sale by restoring defaults, but keeps originalProductAmount,
     * promotionCoupons, ticketInfo and the sellingData reference itself; sellingData must be
     * non-null because its entirePrice and surchargeAmount are written here.
     */
    public static void reset() {
        manualDiscount = false;

        canDiscountAmount = BigDecimal.ZERO;
        cannotDiscountAmount = BigDecimal.ZERO;
        originalAmount = BigDecimal.ZERO;
        currentDiscount = NumberUtils.ONE_HUNDRED;
        sellingData.entirePrice = null;
        sellingData.surchargeAmount = BigDecimal.ZERO;

        discountAmount = BigDecimal.ZERO;
        ignoredAmount = BigDecimal.ZERO;
        payMethodAmounts = new LinkedHashMap<>();
        pointsDiscount = BigDecimal.ZERO;

        changeNeeded = true;
        skipDiscount = false;

        autoDiscount = false;
        // 读取配置项，但折扣始终显示
        boolean discountDisplay = AppSettings.discountDisplayEnabled;
        showDiscount = true;

        lowestDiscount = null;
        lowestPrice = null;

        selectedPayMethod = null;
        realPayment = BigDecimal.ZERO;

        // These references are set to null, so their getters return null until a caller sets them
        // again for the next sale.
        productList = null;
        thirdPartyPayments = null;
        ticketUtil = null;
        checkoutLocked = false;
        rewardApplied = false;
    }

    public static SellingManager getTicketInfo() {
        return ticketInfo;
    }

    public static void setTicketInfo(SellingManager ticketInfo) {
        CheckoutSellingState.ticketInfo = ticketInfo;
    }

    public static BigDecimal getCanDiscountAmount() {
        return canDiscountAmount;
    }

    public static void setCanDiscountAmount(BigDecimal canDiscountAmount) {
        CheckoutSellingState.canDiscountAmount = canDiscountAmount;
    }

    public static BigDecimal getCannotDiscountAmount() {
        return cannotDiscountAmount;
    }

    public static void setCannotDiscountAmount(BigDecimal cannotDiscountAmount) {
        CheckoutSellingState.cannotDiscountAmount = cannotDiscountAmount;
    }

    public static Integer getLowestDiscount() {
        return lowestDiscount;
    }

    public static void setLowestDiscount(Integer lowestDiscount) {
        CheckoutSellingState.lowestDiscount = lowestDiscount;
    }

    public static BigDecimal getLowestPrice() {
        return lowestPrice;
    }

    public static void setLowestPrice(BigDecimal lowestPrice) {
        CheckoutSellingState.lowestPrice = lowestPrice;
    }

    public static boolean isRewardApplied() {
        return rewardApplied;
    }

    public static void setRewardApplied(boolean rewardApplied) {
        CheckoutSellingState.rewardApplied = rewardApplied;
    }

    public static List<Product> getProductList() {
        return productList;
    }

    public static void setProductList(List<Product> productList) {
        CheckoutSellingState.productList = productList;
    }

    public static boolean isSkipDiscount() {
        return skipDiscount;
    }

    public static void setSkipDiscount(boolean skipDiscount) {
        CheckoutSellingState.skipDiscount = skipDiscount;
    }

    public static BigDecimal getCurrentDiscount() {
        return currentDiscount;
    }

    public static void setCurrentDiscount(BigDecimal currentDiscount) {
        CheckoutSellingState.currentDiscount = currentDiscount;
    }

    /**
     * 手动把折扣率设为 targetDiscount
     * 需要同步更新 sellingData 相关字段
     */
    public static void manualDiscount(BigDecimal targetDiscount) {
        // currentDiscount and sellingData.defaultAmount both hold the rate as converted by
        // DeviceUtil.toDiscount, not targetDiscount as given; the manualDiscount flag is not set
        // here and is changed only through setManualDiscount.
        CheckoutSellingState.currentDiscount = DeviceUtil.toDiscount(targetDiscount);
        sellingData.entirePrice = null;
        sellingData.defaultAmount = CheckoutSellingState.currentDiscount;
        sellingData.payPoint = BigDecimal.ZERO;
    }

    public static BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public static void setDiscountAmount(BigDecimal discountAmount) {
        CheckoutSellingState.discountAmount = discountAmount;
    }

    public static boolean isShowDiscount() {
        return showDiscount;
    }

    public static void setShowDiscount(boolean showDiscount) {
        CheckoutSellingState.showDiscount = showDiscount;
    }

    public static boolean isChangeNeeded() {
        return changeNeeded;
    }

    public static void setChangeNeeded(boolean changeNeeded) {
        CheckoutSellingState.changeNeeded = changeNeeded;
    }

    public static BigDecimal getRealPayment() {
        return realPayment;
    }

    public static void setRealPayment(BigDecimal realPayment) {
        CheckoutSellingState.realPayment = realPayment;
    }

    public static SdkCustomerPayMethod getSelectedPayMethod() {
        return selectedPayMethod;
    }

    public static void setSelectedPayMethod(SdkCustomerPayMethod selectedPayMethod) {
        CheckoutSellingState.selectedPayMethod = selectedPayMethod;
    }

    public static boolean isAutoDiscount() {
        return autoDiscount;
    }

    public static void setAutoDiscount(boolean autoDiscount) {
        CheckoutSellingState.autoDiscount = autoDiscount;
    }

    public static void setShowRound(boolean showRound) {
    }

    public static void setRoundAmount(BigDecimal roundAmount) {
    }

    /**
     * The amount taken as the sale amount when no balance rounding option applies.
     */
    private static BigDecimal ignoredAmount = BigDecimal.ZERO;

    public static BigDecimal getIgnoredAmount() {
        return ignoredAmount;
    }

    /**
     * reset puts this back to zero.
     */
    public static void setIgnoredAmount(BigDecimal ignoredAmount) {
        CheckoutSellingState.ignoredAmount = ignoredAmount;
    }

    public static BigDecimal getOriginalAmount() {
        return originalAmount;
    }

    public static void setOriginalAmount(BigDecimal originalAmount) {
        CheckoutSellingState.originalAmount = originalAmount;
    }

    public static BigDecimal getOriginalProductAmount() {
        return originalProductAmount;
    }

    public static void setOriginalProductAmount(BigDecimal originalProductAmount) {
        CheckoutSellingState.originalProductAmount = originalProductAmount;
    }

    public static BigDecimal getPointsDiscount() {
        return pointsDiscount;
    }

    public static void setPointsDiscount(BigDecimal pointsDiscount) {
        CheckoutSellingState.pointsDiscount = pointsDiscount;
    }

    public static boolean isCheckoutLocked() {
        return checkoutLocked;
    }

    public static void setCheckoutLocked(boolean checkoutLocked) {
        CheckoutSellingState.checkoutLocked = checkoutLocked;
    }

    public static LinkedHashMap<SdkCustomerPayMethod, BigDecimal> getPayMethodAmounts() {
        return payMethodAmounts;
    }

    public static void setPayMethodAmounts(LinkedHashMap<SdkCustomerPayMethod, BigDecimal> payMethodAmounts) {
        // The map is stored by reference, so later changes the caller makes to it show up in
        // checkBalance's sums.
        CheckoutSellingState.payMethodAmounts = payMethodAmounts;
    }

    public static List<CustomerPromotionCoupon> getPromotionCoupons() {
        return promotionCoupons;
    }

    public static void setPromotionCoupons(List<CustomerPromotionCoupon> promotionCoupons) {
        CheckoutSellingState.promotionCoupons = promotionCoupons;
    }

    public static boolean isManualDiscount() {
        return manualDiscount;
    }

    public static void setManualDiscount(boolean manualDiscount) {
        CheckoutSellingState.manualDiscount = manualDiscount;
    }

    public static SaleState getSellingData() {
        return sellingData;
    }

    public static void setSellingData(SaleState sellingData) {
        CheckoutSellingState.sellingData = sellingData;
    }

    public static List<SdkThirdPartyPayment> getThirdPartyPayments() {
        return (List<SdkThirdPartyPayment>) thirdPartyPayments;
    }

    public static void setThirdPartyPayments(List<? extends SdkThirdPartyPayment> thirdPartyPayments) {
        CheckoutSellingState.thirdPartyPayments = thirdPartyPayments;
    }

    public static CheckoutTicket getTicketUtil() {
        return ticketUtil;
    }

    public static void setTicketUtil(CheckoutTicket ticketUtil) {
        CheckoutSellingState.ticketUtil = ticketUtil;
    }

    /**
     * A non-empty preTicketUid is parsed by WebOrderHelper into the external order id; null and ""
     * both count as empty for TextUtils.isEmpty and take the timestamp-id branch. ticketInfo must
     * already be set, or the assignment throws NullPointerException.
     */
    public static void initSellingManager(String preTicketUid) {
        if (!TextUtils.isEmpty(preTicketUid)) {
            ticketInfo.externalOrderId = WebOrderHelper.parseTicketUid(preTicketUid);
        } else {
            ticketInfo.externalOrderId = NumberUtils.generateTimestampId();
        }
        Logger.printCheckoutParams("onCreateView preTicketUid = " + RamState.sessionData.externalOrderId);
    }

}
