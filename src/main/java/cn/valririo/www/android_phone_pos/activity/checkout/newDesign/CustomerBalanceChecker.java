/*
 * Prepares member-related checkout data for one sale and checks whether the member's balance
 * covers a payment. It reads the customer's discount rate, points, the service fee, the commission
 * guider, shopping card costs and the price mode from the static CheckoutSellingState sale data.
 * checkBalance compares the amount to be paid from balance with the available money. When that
 * money falls short, checkBalance shows a CustomerDialogFragment with a recharge message and a
 * credit prompt, and calculateBalanceInfo passes that dialog's results back to the activity.
 * initBalanceState and setPriceMode write the chosen discount behaviour back into the sale data.
 * Most methods read CheckoutSellingState.getSellingData() without a null check, so the sale data
 * must be set first.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2;
import cn.valririo.www.ordernum.promotion.CouponHelper;

import android.content.Intent;

import app.common.util.ViewUtil;
import app.log.Logger;
import app.checkout.sale.CheckoutTicket;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;

import cn.valririo.www.android_phone_pos.activity.customer.CustomerDialogFragment;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.OuterCustomer;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.ShoppingCardCost;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CustomerBalanceChecker {

    /**
     * True by default; this class only stores and returns the value.
     */
    private boolean allowBalance = true;

    private boolean balanceChecked = true;

    /**
     * 会员折扣
     */
    private BigDecimal customerDiscount = NumberUtils.ONE_HUNDRED;

    private boolean enabled;

    private boolean autoRecharge;

    /**
     * Written by calculateShoppingCard from calcShoppingCardCostAll when table orders are off;
     * checkBalance adds it to the customer's money only when no payment with code 19 is in the pay
     * method amounts.
     */
    private BigDecimal equivalentShoppingCardMoney = BigDecimal.ZERO;

    /**
     * Written only in checkBalance, from customer.getCredit() == 1. It is set back to false there
     * when the credit limit cannot cover the needed balance, and calculateBalanceInfo's cancel
     * handler copies it into shoppingCardUsed.
     */
    private boolean creditRequired;

    private boolean shoppingCardUsed;

    /**
     * 会员设置了密码时需要输入密码
     */
    private boolean passwordRequired;

    /**
     * 会员积分
     */
    private BigDecimal customerPoint = BigDecimal.ZERO;

    private OuterCustomer outerCustomer;
    private boolean customerFlag;
    private float shoppingCardRate;
    /**
     * Filled by calculateShoppingCard in table-order mode from
     * CheckoutTicket.buildShoppingCardCosts on the sale's product list.
     */
    private List<ShoppingCardCost> shoppingCards;
    /**
     * Cleared by changePayMethod when a pay method without code 19 is picked, and by
     * calculateShoppingCard in table-order mode; both also clear sellingData.shoppingCard.
     */
    private ShoppingCardCost selectedShoppingCard;

    /**
     * Points the cashier chose to spend on this sale (the "usePoint" result of the point screen).
     */
    private float usePoint;

    /**
     * Set when the member may have changed on another screen; checkout then reloads the member
     * from the server before paying, and the reply clears it.
     */
    private boolean needRefresh;

    /** Filters the member's coupons by the discount result and explains unused ones. */
    private final CouponHelper couponHelper = new CouponHelper();

    /** The dialog listing why coupons were not used, kept so a second one is not stacked. */
    private ConfirmDialog2 confirmDialog;

    public CustomerBalanceChecker() {
    }

    /**
     * Set when the member changed; the next recalculation reloads the pay methods and summary.
     * Cleared by the screen once handled.
     */
    private boolean needsRecalc;

    /** Set when only the summary must be redrawn after the next recalculation. */
    private boolean needsReset;

    public boolean getNeedsRecalc() {
        return needsRecalc;
    }

    public void setNeedsRecalc(boolean needsRecalc) {
        this.needsRecalc = needsRecalc;
    }

    public boolean getNeedsReset() {
        return needsReset;
    }

    public void setNeedsReset(boolean needsReset) {
        this.needsReset = needsReset;
    }

    public CouponHelper getCouponHelper() {
        return couponHelper;
    }

    public ConfirmDialog2 getConfirmDialog() {
        return confirmDialog;
    }

    public void setConfirmDialog(ConfirmDialog2 confirmDialog) {
        this.confirmDialog = confirmDialog;
    }

    public float getUsePoint() {
        return usePoint;
    }

    public void setUsePoint(float usePoint) {
        this.usePoint = usePoint;
    }

    /** The points used on this sale. */
    public float getPoint() {
        // Reads the same field as getUsePoint, and setPointUsed writes the same field as
        // setUsePoint, so each pair can be used interchangeably.
        return usePoint;
    }

    /** Sets the points used on this sale; 0 clears point usage. */
    public void setPointUsed(float point) {
        this.usePoint = point;
    }

    /**
     * The most points the member can spend here: the member's points as last read from the
     * customer (0 without one).
     */
    public BigDecimal getMaxPoint() {
        // customerPoint can be null after restoreOuterCustomer, when the customer's getPoint()
        // returns null; this getter turns that case into 0.
        return customerPoint == null ? BigDecimal.ZERO : customerPoint;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /** Price mode: the retail price, member price (customer discount and product discounts) off. */
    public static final int PRICE_MODE_RETAIL = 0;
    /** Price mode: the member price, the customer discount and product discounts apply. */
    public static final int PRICE_MODE_MEMBER = 1;

    /**
     * Member price by default; assigning this field directly would skip the applyProductDiscount
     * update that setPriceMode performs.
     */
    private int priceMode = PRICE_MODE_MEMBER;

    /** Set when the price mode changed and the sale must be recalculated with it. */
    private boolean priceModeChanged;

    /** The guider the sale's commission goes to, as read by initCommission (null without one). */
    private SdkGuider commissionGuider;

    /** Service fee of the sale's last discount result, as read by initServiceFee. */
    private BigDecimal serviceFee = BigDecimal.ZERO;

    public int getPriceMode() {
        return priceMode;
    }

    /**
     * Sets the price mode and applies it to the sale: product-level (member) discounts apply only
     * in member price mode.
     */
    public void setPriceMode(int priceMode) {
        this.priceMode = priceMode;
        setApplyProductDiscount(priceMode == PRICE_MODE_MEMBER);
    }

    /** Member price with a customer on the sale, else the retail price. */
    public int getDefaultPriceMode() {
        // Throws NullPointerException when no sale data is set, since the sale data's customer
        // field is read without a check.
        return CheckoutSellingState.getSellingData().customer != null ? PRICE_MODE_MEMBER : PRICE_MODE_RETAIL;
    }

    public boolean isPriceModeChanged() {
        return priceModeChanged;
    }

    public void setPriceModeChanged(boolean priceModeChanged) {
        this.priceModeChanged = priceModeChanged;
    }

    public SdkGuider getCommissionGuider() {
        return commissionGuider;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    /** 提成数据: the commission goes to the guider chosen for the sale. */
    public void initCommission() {
        commissionGuider = CheckoutSellingState.getSellingData().guider;
    }

    /** 积分数据: no points used yet; the available points are the customer's (0 without one). */
    public void initPoint() {
        usePoint = 0;
        SdkCustomer customer = CheckoutSellingState.getSellingData().customer;
        // A customer whose getPoint() is null also gives 0, so customerPoint is never null right
        // after initPoint.
        customerPoint = customer != null && customer.getPoint() != null ? customer.getPoint() : BigDecimal.ZERO;
    }

    /** 服务费数据: the service fee of the sale's discount result (0 before one exists). */
    public void initServiceFee() {
        BigDecimal fee = null;
        // discountResult is null until a discount result exists, and its service fee may itself be
        // null; both cases end as zero.
        if (CheckoutSellingState.getSellingData().discountResult != null) {
            fee = CheckoutSellingState.getSellingData().discountResult.getServiceFee();
        }
        serviceFee = fee != null ? fee : BigDecimal.ZERO;
    }

    /**
     * 核对会员余额
     */
    public boolean checkBalance(CheckoutNewActivity activity, BigDecimal needBalance,
                                BaseDialogFragment.DialogListener callBack, boolean forcePrompt) {

        BigDecimal realBalance;
        BigDecimal rechargeAmount;

        Logger.printCheckoutParams("equivalentShoppingCardMoney = " + equivalentShoppingCardMoney);

        // With needBalance null, the needed balance becomes pointsDiscount plus the sum of all pay
        // method amounts; for example, entries of 30 and 20 with pointsDiscount 5 give 55.
        if (needBalance == null) {
            BigDecimal sum = BigDecimal.ZERO;
            for (Map.Entry<SdkCustomerPayMethod, BigDecimal> entry : CheckoutSellingState.getPayMethodAmounts().entrySet()) {
                sum = sum.add(entry.getValue());
            }
            needBalance = CheckoutSellingState.getPointsDiscount().add(sum);
        }

        Logger.printCheckoutParams("needBalance = " + needBalance);
        // The sale must have a customer, and its money must be non-null, because compareTo is
        // called on it below.
        BigDecimal customerMoney = CheckoutSellingState.getSellingData().customer.getMoney();

        LinkedHashMap<SdkCustomerPayMethod, BigDecimal> payMethodAmounts = CheckoutSellingState.getPayMethodAmounts();
        LinkedHashMap<SdkCustomerPayMethod, BigDecimal> shoppingCardPayments = new LinkedHashMap<>();
        // Entries whose pay method code is 19 are collected, and null codes are skipped; whether
        // any are found decides which balance is compared below.
        for (Map.Entry<SdkCustomerPayMethod, BigDecimal> payment : payMethodAmounts.entrySet()) {
            Integer code = payment.getKey().getCode();
            if (code != null && code.intValue() == 19) {
                shoppingCardPayments.put(payment.getKey(), payment.getValue());
            }
        }

        // Example: with no code-19 payment, money 100 and equivalentShoppingCardMoney 40 give
        // realBalance 140, and money -10 gives 40. With a code-19 payment, money 100 gives 100 and
        // money -10 gives 0.
        if (shoppingCardPayments.isEmpty()) {
            //无储值卡付款时，根据实际余额判断
            if (customerMoney.compareTo(BigDecimal.ZERO) > 0) {
                realBalance = customerMoney.add(equivalentShoppingCardMoney);
            } else {
                //当余额不大于0时，取储值卡余额用于核对
                realBalance = equivalentShoppingCardMoney.add(BigDecimal.ZERO);
            }
        } else {
            //有储值卡付款时，根据会员余额来使用
            if (customerMoney.compareTo(BigDecimal.ZERO) > 0) {
                realBalance = customerMoney;
            } else {
                realBalance = BigDecimal.ZERO;
            }
        }

        // While a manual discount is active the shortfall check below is skipped entirely and the
        // method returns true.
        Logger.printCheckoutParams("realBalance = " + realBalance);

        //余额不足
        if (!CheckoutSellingState.isManualDiscount() && needBalance.compareTo(realBalance) > 0) {
            // creditRequired is read from the current customer here and refined further down.
            creditRequired = CheckoutSellingState.getSellingData().customer.getCredit() == 1;
            // Without forcePrompt, credit or cashDrawerEnabled, a shortfall returns false silently
            // and shows no dialog.
            if (!forcePrompt && !creditRequired && !AppSettings.cashDrawerEnabled) {
                return false;
            }
            // Zero or negative money is added back in, which lowers realBalance; for example, in
            // the code-19 case, money -30 takes realBalance from 0 to -30.
            if (customerMoney.compareTo(BigDecimal.ZERO) <= 0) {
                realBalance = realBalance.add(customerMoney);
            }

            // Example continued: a needed balance of 80 against realBalance -30 gives a recharge
            // amount of 110.
            rechargeAmount = needBalance.subtract(realBalance);
            Logger.printCheckoutParams("rechargeAmount = " + rechargeAmount);
            StringBuilder messageBuilder = new StringBuilder(16);
            messageBuilder.append(ViewUtil.getFormattedString(R.string.customer_balance_need_recharge,
                    AppConstants.currencySymbol + NumberUtils.formatDefault(rechargeAmount)));
            SdkCustomer customer = CheckoutSellingState.getSellingData().customer;
            creditRequired = customer.getCredit() == 1;
            // A credit customer keeps the credit prompt only if realBalance plus creditLimit
            // covers the need. For example, limit 100 with realBalance -30 reaches 70, which is
            // below 80, so the message adds limit 100, remaining 70 (100 plus money -30), and the
            // prompt is turned off.
            if (creditRequired) {
                BigDecimal creditLimit = customer.getCreditLimit();
                if (creditLimit != null && needBalance.compareTo(realBalance.add(creditLimit)) > 0) {
                    BigDecimal remainingCreditLimit = creditLimit;
                    if (customerMoney.compareTo(BigDecimal.ZERO) < 0) {
                        remainingCreditLimit = creditLimit.add(customerMoney);
                    }

                    messageBuilder.append("\uff0c\n").append(ViewUtil.getFormattedString(R.string.credit_limit_not_enough,
                            NumberUtils.formatDefault(creditLimit),
                            NumberUtils.formatDefault(remainingCreditLimit)
                    ));
                    creditRequired = false;
                }
            }
            // Once the dialog is shown the method still returns false; the caller learns the
            // outcome only through callBack.
            CustomerDialogFragment messageDialog = CustomerDialogFragment.newMessage(messageBuilder.toString());
            messageDialog.setCreditPrompt(creditRequired);
            messageDialog.setListener(callBack);
            messageDialog.showFromActivity(activity);
            return false;
        }
        return true;
    }

    /**
     * 会员设置了支付密码时，标记需要密码
     */
    public void onMemberChanged() {
        // The flag follows whether the current customer has a password.
        if (RamState.userOption.getCustomerPayAuth() != 1
                || CheckoutSellingState.getSellingData().customer == null) {
            // When customer pay auth is not 1 or there is no customer, passwordRequired keeps its
            // previous value rather than being cleared.
            return;
        }
        SdkCustomer customer = CheckoutSellingState.getSellingData().customer;
        setPasswordRequired(!StringUtil.isBlank(customer.getPassword()));
    }

    /**
     * payMethod is read only when a shopping card is selected; picking a pay method with code 19
     * keeps the current card.
     */
    public void changePayMethod(SdkCustomerPayMethod payMethod) {
        if (selectedShoppingCard != null) {
            Integer code = payMethod.getCode();
            if (code == null || code.intValue() != 19) {
                selectedShoppingCard = null;
                CheckoutSellingState.getSellingData().shoppingCard = null;
            }
        }
    }

    public void setAllowBalance(boolean allowBalance) {
        this.allowBalance = allowBalance;
    }

    public boolean isShoppingCardUsed() {
        return shoppingCardUsed;
    }

    public void setShoppingCardUsed(boolean shoppingCardUsed) {
        this.shoppingCardUsed = shoppingCardUsed;
    }

    public boolean isAutoRecharge() {
        return autoRecharge;
    }

    public void setAutoRecharge(boolean autoRecharge) {
        this.autoRecharge = autoRecharge;
    }

    public BigDecimal getEquivalentShoppingCardMoney() {
        return equivalentShoppingCardMoney;
    }

    public void setEquivalentShoppingCardMoney(BigDecimal equivalentShoppingCardMoney) {
        this.equivalentShoppingCardMoney = equivalentShoppingCardMoney;
    }

    public boolean isCreditRequired() {
        return creditRequired;
    }

    public boolean isBalanceChecked() {
        return balanceChecked;
    }

    public void setBalanceChecked(boolean balanceChecked) {
        this.balanceChecked = balanceChecked;
    }

    public boolean isAllowBalance() {
        return allowBalance;
    }

    public boolean isPasswordRequired() {
        return passwordRequired;
    }

    public void setPasswordRequired(boolean passwordRequired) {
        this.passwordRequired = passwordRequired;
    }

    public BigDecimal getCustomerDiscount() {
        return customerDiscount;
    }

    public BigDecimal getCustomerPoint() {
        return customerPoint;
    }

    public OuterCustomer getOuterCustomer() {
        return outerCustomer;
    }

    public float getShoppingCardRate() {
        return shoppingCardRate;
    }

    public void setShoppingCardRate(float shoppingCardRate) {
        this.shoppingCardRate = shoppingCardRate;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isCustomerFlag() {
        return customerFlag;
    }

    public ShoppingCardCost getSelectedShoppingCard() {
        return selectedShoppingCard;
    }

    public void setSelectedShoppingCard(ShoppingCardCost card) {
        selectedShoppingCard = card;
    }

    public List<ShoppingCardCost> getShoppingCards() {
        return shoppingCards;
    }

    /**
     * Refreshes customerDiscount and customerPoint from the sale's customer; unlike initPoint, a
     * null getPoint() is stored as is.
     */
    public void restoreOuterCustomer() {
        if (CheckoutSellingState.getSellingData().customer != null) {
            updateCustomerDiscount(CheckoutSellingState.getSellingData().customer);
            customerPoint = CheckoutSellingState.getSellingData().customer.getPoint();
        }
    }

    /**
     * With a customer present, the held coupon list is cleared in place, which also empties any
     * list a caller passed to setPromotionCoupons. It is then replaced by a copy of the sale's
     * coupons when those exist, so with no sale coupons the list ends empty.
     */
    public void initPromotions() {
        if (CheckoutSellingState.getSellingData().customer == null) {
            return;
        }
        CheckoutSellingState.getPromotionCoupons().clear();
        if (CheckoutSellingState.getSellingData().promotionCoupons != null) {
            CheckoutSellingState.setPromotionCoupons(
                    new ArrayList<>(CheckoutSellingState.getSellingData().promotionCoupons));
        }
        if (ListUtils.isNotEmpty(CheckoutSellingState.getPromotionCoupons())) {
            CheckoutSellingState.getPromotionCoupons().size();
        }
    }

    /**
     * A category, when present, wins over the customer's own discount, even if the category's
     * discount is null.
     */
    public void updateCustomerDiscount(SdkCustomer sdkCustomer) {
        if (sdkCustomer.getSdkCustomerCategory() != null) {
            SdkCustomerCategory category = sdkCustomer.getSdkCustomerCategory();
            customerDiscount = category.getDiscount();
        } else {
            customerDiscount = sdkCustomer.getDiscount();
        }
    }

    /**
     * Does nothing without a customer or with an empty card list, and in that case leaves
     * equivalentShoppingCardMoney at its previous value. Table-order mode drops the card selection
     * and rebuilds the card list; otherwise the card-equivalent money is recomputed with the
     * current pointsDiscount.
     */
    public void calculateShoppingCard() {
        if (CheckoutSellingState.getSellingData().customer == null) {
            return;
        }

        if (ListUtils.isNotEmpty(CheckoutSellingState.getSellingData().shoppingCards)) {
            if (AppSettings.tableOrderEnabled) {
                selectedShoppingCard = null;
                CheckoutSellingState.getSellingData().shoppingCard = null;
                shoppingCards = CheckoutTicket.buildShoppingCardCosts(CheckoutSellingState.getSellingData().productList);
            } else {
                CheckoutTicket.ShoppingCardCostResult shoppingCardResult = CheckoutTicket.calcShoppingCardCostAll(
                        CheckoutSellingState.getPointsDiscount(),
                        CheckoutSellingState.getSellingData().productList, true
                );
                equivalentShoppingCardMoney = shoppingCardResult.getAmount();
            }
        }
    }

    /**
     * 处理会员余额卡信息
     */
    public void calculateBalanceInfo(CheckoutNewActivity activity) {
        // Runs checkBalance with the needed balance derived from the pay method amounts and with
        // forcePrompt off, and ignores its return value. A dialog result opens the member detail
        // screen, and a cancel copies creditRequired, as checkBalance left it, into
        // shoppingCardUsed.
        this.checkBalance(activity, null, new BaseDialogFragment.DialogListener() {
            @Override
            public void onOpened() {
            }

            @Override
            public void onResult(Intent data) {
                activity.openLoginMemberDetail();
            }

            @Override
            public void onCancelled() {
                setShoppingCardUsed(isCreditRequired());
            }
        }, false);
    }

    public void setTicketAmount(BigDecimal baseAmount) {
        // Writes to RamState.sessionData.saleData, which is a different object from
        // CheckoutSellingState's sale data.
        RamState.sessionData.saleData.minimumAmount = baseAmount;
    }

    public void setApplyProductDiscount(boolean apply) {
        // Requires the sale data to be set; setPriceMode and initBalanceState both route through
        // here.
        CheckoutSellingState.getSellingData().applyProductDiscount = apply;
    }

    /**
     * 按会员折扣设置结算信息
     */
    public boolean initBalanceState(boolean useCustomerBalance) {
        // Returns whether a customer is present; nothing changes without one. Only when
        // shopSettingEnabled is on and useCustomerBalance is false is the ticket amount set to
        // ONE_HUNDRED and the product discount turned off.
        if (CheckoutSellingState.getSellingData().customer != null) {
            if (AppSettings.shopSettingEnabled) {
                if (useCustomerBalance) {
                    // customerDiscount is the value last stored by updateCustomerDiscount or
                    // restoreOuterCustomer, or ONE_HUNDRED if neither has run.
                    setTicketAmount(customerDiscount);
                    setApplyProductDiscount(true);
                } else {
                    setTicketAmount(NumberUtils.ONE_HUNDRED);
                    setApplyProductDiscount(false);
                }
            } else {
                setTicketAmount(customerDiscount);
                setApplyProductDiscount(true);
            }
            return true;
        }
        return false;
    }
}
