/*
 * Turns the current sale held in the shared session state into a saved sales ticket, then prints
 * it and uploads it. The constructors take a snapshot of the session's sale data and the logged-in
 * cashier. Callers then fill in the setters and applyCustomer, and call checkout. checkout moves
 * the terminal serial number forward and calls createTicket to build the ticket and its items. It
 * rewrites the payment list for pass-card and shopping-card use and inserts the ticket locally,
 * then either stops there or runs saveTicket and submitThirdPartyPayments. uploadTickets posts the
 * stored rows to the server, and on failure discardTicket rolls back pass-card counts, the serial
 * number and the local row. Static helpers work out shopping-card deductions and parse hang-order
 * payment names.
 */
package app.checkout.sale;

import android.text.TextUtils;

import app.checkout.sale.DiscountSession;
import app.checkout.promotion.PromotionGroups;
import app.checkout.promotion.PromotionRule;
import cn.valririo.www.hangorder.TicketStockUpdater;
import app.cart.ErrorReporter;
import app.cart.HangOrderManager;
import app.cart.NetworkUtil;
import app.cart.SettingsStore;
import app.data.dao.BrandDao;
import app.data.dao.CouponRecords;
import app.data.dao.CreateCouponDao;
import app.data.dao.CustomerCache;
import app.data.dao.CustomerPassProductDao;
import app.data.dao.PassProductDao;
import cn.valririo.www.database.ProductReminderDao;
import app.data.dao.PromotionRuleDao;
import app.data.dao.SerializableStub;
import app.data.dao.ShoppingCardBasisDao;
import app.data.dao.ShoppingCardDao;
import app.data.dao.ShoppingCardSelectionRuleDao;
import app.data.dao.SyncCateDao;
import app.data.dao.ThirdPartyPaymentTable;
import app.data.dao.TicketRepository;
import app.guider.GuiderConverter;
import app.log.Logger;
import cn.valririo.www.http.ApiUrls;
import app.http.queue.RequestHelper;
import app.http.queue.ResponseListener;
import app.print.wholesale.SupportPrintType;
import app.print.receipt.EmptyPrintJob;
import app.print.receipt.PassProductReceipt;
import app.print.receipt.PinTicketJob;
import app.print.receipt.PrintJob;
import app.print.receipt.ReceiptDispatcher;
import app.print.receipt.ReceiptPrinter;
import app.print.receipt.TicketLabelPrinter;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.DateUtil;
import app.json.JsonHelper;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;

import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.ShoppingCardBasis;
import cn.garravan.valririo.checkout.vo.ShoppingCardProductSelectionRule;
import cn.garravan.valririo.checkout.vo.ShoppingCardProductSelectionRuleItem;
import cn.garravan.valririo.sync.entity.SyncCate;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.garravan.valririo.sync.entity.SyncProductReminder;
import cn.garravan.valririo.sync.entity.SyncShoppingCardBasis;
import cn.garravan.valririo.sync.entity.SyncShoppingCardRule;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hardware.payment_equipment.PaymentCallback;
import cn.valririo.www.hardware.payment_equipment.PaymentData;
import cn.valririo.www.hardware.payment_equipment.PaymentDevice;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.HangOrderDel;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.MatchSceneMarketingRule;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.PromotionPassProductData;
import cn.valririo.www.mo.SdkCreateCoupon;
import cn.valririo.www.mo.SdkNextConsumptionReminder;
import cn.valririo.www.mo.SdkProductBrand;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.mo.TicketExt;
import cn.valririo.www.mo.TicketUsedCoupon;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.service.hang.BusService;
import cn.valririo.www.service.hang.ClientDisplaySocketClient;
import cn.valririo.www.service.hang.HangSocketClient;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.HangPaymentInfo;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPassProductCost;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkPromotionRule;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkShoppingCardProductSelectionRule;
import cn.valririo.www.vo.SdkShoppingCardProductSelectionRuleItem;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketNextConsumptionReminder;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.TicketCustomerPassProductCostPrint;

import com.android.volley.DefaultRetryPolicy;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * 生成并保存销售单据
 */
public class CheckoutTicket {
    /**
     * Built by checkout through createTicket and reset to null by discardTicket. saveTicket,
     * submitThirdPartyPayments and finishSave read it without a null check, so they depend on
     * checkout having built it first.
     */
    private Ticket soldTicket;
    /**
     * Identifies the ticket throughout. It becomes the SdkTicket uid, it is stamped on used-coupon
     * records, and uploadTickets uses it to find the stored ticket rows.
     */
    private long ticketUid;
    /**
     * saveTicket stamps these rows with the ticket serial and inserts them, and so does
     * submitThirdPartyPayments when sentState is 1. saveTicket returns early for any nonzero
     * sentState, so at most one of the two runs for a given ticket.
     */
    private List<SdkThirdPartyPayment> thirdPartyPayments;
    /**
     * 收银员
     */
    private SdkCashier cashier;
    /**
     * 顾客
     */
    private SdkCustomer customer;
    /**
     * 消费总金额
     */
    private BigDecimal amount = BigDecimal.ZERO;
    /**
     * 找零
     */
    private BigDecimal changePay = BigDecimal.ZERO;
    /**
     * Passed to the Ticket constructor and added to the sum of payment amounts to give the actual
     * paid amount. It stays zero with the three-argument constructor.
     */
    private BigDecimal entireDiscount = BigDecimal.ZERO;
    /**
     * 现金金额
     */
    private BigDecimal cashAmount = BigDecimal.ZERO;
    /**
     * 税费
     */
    private BigDecimal taxFee;
    /**
     * 服务费
     */
    private BigDecimal serviceFee;
    /**
     * Null means not yet chosen. createTicket then fills it from the discount result's basket
     * amount, or zero, unless skipPrint is set. A value from setCustomerRewardPoint is kept as
     * given.
     */
    private BigDecimal customerRewardPoint;

    private String localOrderNo;
    private String externalOrderNo;
    /**
     * When it contains "ZIYING_WHOLESALE" and a web order number is set, createTicket uses the web
     * order number as the ticket serial.
     */
    private String orderSource;
    /**
     * When set, saveTicket still prints the customer receipt but returns before kitchen dispatch
     * and label printing.
     */
    private boolean reprinted;


    /**
     * Copied onto the SdkTicket as it stands, so it may be null when the setter is never called.
     */
    private BigDecimal shippingFee;
    /**
     * 抹零金额
     */
    private BigDecimal rounding;

    /**
     * 消费的顾客 积分
     */
    private BigDecimal customerPoint = BigDecimal.ZERO;
    /**
     * 客户积分金额
     */
    private BigDecimal customerPointAmount = BigDecimal.ZERO;
    /**
     * Starts as the session's additional amount. It is added into the ticket total, and checkout
     * also turns it into the amount of a code-4 payment when it is nonzero.
     */
    private BigDecimal balanceAmount = BigDecimal.ZERO;
    /**
     * 积分抵现的总金额
     */
    private BigDecimal appliedMoneyFromCustomerPoint = BigDecimal.ZERO;

    /**
     * 积分兑换折扣总金额
     */
    private BigDecimal pointExchangeDiscount = BigDecimal.ZERO;
    /**
     * 付款金额
     */
    private BigDecimal paidAmount = BigDecimal.ZERO;
    /**
     * 消费的产品
     */
    private List<Product> products;
    /**
     * 订单项
     */
    private List<SdkTicketItem> soldTicketItems;
    /**
     * 收货方式
     */
    private SdkTicketDeliveryType deliveryType = SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType();
    /**
     * 所收款方式
     */
    private List<SdkTicketPayment> payments;
    /**
     * 标注
     */
    private String markNo = "0";

    /**
     * 退款
     */
    private boolean fullRefund;

    /**
     * 反结账
     */
    private boolean reversed;
    /**
     * 不打印标记
     */
    private boolean noPrint;
    /**
     * 挂单标记
     */
    private boolean hangSaved;

    /**
     * Both totals are reset at the start of each createTicket run and then grown by
     * createTicketItem, one item at a time.
     */
    private BigDecimal attributeAmountTotal;
    private BigDecimal itemAmountTotal;


    /**
     * 退货单
     */
    private boolean refund;
    /**
     * false 时不打印小票，有现金支付时只打开钱箱
     */
    private boolean printEnabled = true;
    /**
     * Print jobs queued while the ticket is built, such as pass-product receipts. saveTicket posts
     * them only when printing is enabled. checkout and discardTicket clear them so jobs never
     * carry over between attempts.
     */
    private List<PrintJob> pendingTasks;
    /**
     * Chooses the path at the end of checkout. When true, the ticket is only inserted with sent
     * state 12. When false, it is saved, printed and its third-party payments are submitted
     * straight away.
     */
    private boolean onlinePayment;
    /**
     * 使用了次卡
     */
    private boolean customerPassUsed;

    /**
     * Defaults to a guider with uid 0. setGuiders replaces it with the first guider of a non-empty
     * list.
     */
    private SdkGuider guider;
    private List<Long> userTicketTagUids;
    private String remark;
    private String remarkSuffix;
    private String webOrderNo;

    /**
     * These three point-exchange values are copied onto the SdkTicket at the end of createTicket.
     */
    private int pointExchangeQuantity;
    private long pointExchangeRuleUid;
    private int pointExchangeRuleUserId;

    /**
     * 自助点餐备注
     */
    private String selfServiceText;
    /**
     * Only used when ticketFunction is 4, where it is added in parentheses to the self-service
     * remark.
     */
    private String thirdPartyOrderNo;

    /**
     * 挂单收据
     */
    private boolean hangReceipt;
    /**
     * 跳过优惠检查和打印
     */
    private boolean skipPrint;

    /**
     * Replaced in checkout by the per-card costs that calcShoppingCardCostAll works out for a
     * code-2 payment. The result is stored on the ticket either way.
     */
    private List<ShoppingCardCost> shoppingCardCosts = new ArrayList<>();
    /**
     * 0 lets saveTicket run. 1 gives the Ticket sync state 10 instead of 1 and makes
     * submitThirdPartyPayments write coupon and third-party rows. Any other nonzero value also
     * makes saveTicket return at once.
     */
    private int sentState;
    /**
     * 附加费
     */
    private BigDecimal surchargeAmount;

    /**
     * 是否使用固定单号
     */
    private boolean useFixedSn;
    /**
     * Set once per createTicket run, before any item is built, so createTicketItem can read it for
     * cycle products. The next-visit reminder date is also counted from it.
     */
    private String ticketDatetime;
    /**
     * Copied onto the ticket first. When an appointment applies, the slot window built from the
     * appointment replaces it on the ticket.
     */
    private String reservationTime;

    private int prePay;
    private long warehouseUserId;
    private String warehouseUserName;
    private int stockFlowType;
    private List<PrepaidCardCost> prepaidCardCostList = new ArrayList<>();


    private BigDecimal changeSave = BigDecimal.ZERO;

    private List<SdkSaleGuider> saleGuiders;
    private BigDecimal gratuity = BigDecimal.ZERO;

    /**
     * Zero or less attaches no reminder. A positive value adds a reminder dated that many days
     * after ticketDatetime.
     */
    private int nextReminderDays = 0;

    private List<Long> hangOrderTempUids;
    private long sellTicketUid;

    private SerializableStub ticketExtPrintInfo;

    private List<SdkRestaurantTable> restaurantTables;

    /**
     * 单据已保存（打印等只做一次）
     */
    private boolean receiptSaved;
    /**
     * 结账进行中
     */
    private boolean processing;

    /**
     * Used by createTicketItem to load the promotion rule for each product with a nonzero
     * promotion uid.
     */
    private PromotionRuleDao promotionRuleService = PromotionRuleDao.getInstance();

    /**
     * Reads the shared session and the logged-in cashier, so both must be set up before a checkout
     * is constructed.
     */
    public CheckoutTicket() {
        taxFee = BigDecimal.ZERO;
        serviceFee = BigDecimal.ZERO;
        customerRewardPoint = null;
        onlinePayment = false;
        selfServiceText = "";
        thirdPartyOrderNo = "";
        sentState = 0;
        surchargeAmount = BigDecimal.ZERO;
        useFixedSn = false;
        prePay = 0;

        attributeAmountTotal = BigDecimal.ZERO;
        itemAmountTotal = BigDecimal.ZERO;

        pendingTasks = new ArrayList<>(4);

        // context and saleState point at live shared objects, not copies. Later reads in
        // createTicket and checkout therefore see whatever the session holds at that moment.
        context = RamState.sessionData;

        saleState = context.saleData;
        cashier = RamState.cashierData.getLoginCashier().deepCopy();
        guider = new SdkGuider(0);
        saleGuiders = new ArrayList<>();
        // Adding zero yields a BigDecimal equal to the session value, so the field does not alias
        // the session's reference.
        balanceAmount = saleState.additionalAmount.add(BigDecimal.ZERO);
        // paidAmount stays zero when the session has no ticket payment. Otherwise it takes that
        // payment's amount and becomes part of the ticket total.
        if (null != saleState.ticketPayment) {
            paidAmount = saleState.ticketPayment.getAmount();
        }
        onlinePayment = false;
    }

    /**
     * Sets the change-pay amount to the full amount and leaves entireDiscount at zero. That makes
     * the ticket total start from the whole amount.
     */
    public CheckoutTicket(long ticketUid, BigDecimal amount, List<SdkTicketPayment> payments) {
        this();
        this.ticketUid = ticketUid;
        this.amount = amount;
        this.changePay = amount;
        this.payments = payments;

        onlinePayment = false;
    }

    /**
     * 计算购物卡抵的价格，只要有任意一个规则命中，并有足够的金额，可以抵现就可以，并非所有规则命中才去抵现
     *
     * @param totalTicketAmount 可抵扣的最大金额
     * @param userProducts      本次销售的商品列表
     * @return ShoppingCardCostResult
     */
    public static ShoppingCardCostResult calcShoppingCardCost(BigDecimal totalTicketAmount, List<Product> userProducts, List<SdkShoppingCard> userShoppingCardList, boolean isRetail) {
        // Holds one cost entry per card uid. Later products charged to the same card are added
        // into the existing entry.
        List<ShoppingCardCost> shoppingCardCosts = new ArrayList<>();
        BigDecimal shoppingCardCostAmount = BigDecimal.ZERO;
        // Tracks each card's remaining balance across products, so a card's balance is shared by
        // all products and not reused for each one. A card not in the map falls back to its stored
        // balance.
        Map<Long, BigDecimal> cardBalancesMap = new HashMap<>(10);
        for (Product product : userProducts) {
            List<DiscountType> discountTypes = product.getDiscountTypes();
            // Lines already paid for by a pass product are never charged to a shopping card.
            if (discountTypes.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                continue;
            }
            if (ListUtils.isNotEmpty(userShoppingCardList)) {
                String nowDateTime = DateUtil.nowDateTime();
                for (SdkShoppingCard sdkShoppingCard : userShoppingCardList) {
                    Logger.printChunked("sdkShoppingCard = " + sdkShoppingCard.getUid() + ", banlance = " + sdkShoppingCard.getBalance());
                    BigDecimal cardBalance = cardBalancesMap.get(sdkShoppingCard.getUid());
                    if (cardBalance == null) {
                        cardBalance = sdkShoppingCard.getBalance();
                    }
                    // Skips a card whose running balance is used up by earlier products in this
                    // loop.
                    if (cardBalance.compareTo(BigDecimal.ZERO) <= 0) {
                        continue;
                    }
                    String startUseTime = sdkShoppingCard.getStartUseDateTime();
                    String endUseTime = sdkShoppingCard.getExpireDateTime();
                    // Rejects disabled cards, cards with no stored balance, cards not yet started
                    // and expired cards. The times are compared as strings, so they only order
                    // correctly when they share the fixed-width format of nowDateTime.
                    if (sdkShoppingCard.getEnable() == 0 || sdkShoppingCard.getBalance().compareTo(BigDecimal.ZERO) <= 0 || (!StringUtil.isEmpty(startUseTime) && startUseTime.compareTo(nowDateTime) > 0) || (!StringUtil.isEmpty(endUseTime) && endUseTime.compareTo(nowDateTime) < 0)) {
                        continue;
                    }
                    // A card needs its rule row. The rule's name labels the cost entry, and
                    // without the row the card is skipped.
                    List<SyncShoppingCardRule> syncShoppingCardRules = ShoppingCardDao.getInstance().queryList("uid=?", new String[]{sdkShoppingCard.getShoppingCardRuleUid() + ""});
                    if (syncShoppingCardRules.size() == 0) {
                        continue;
                    }
                    boolean useShoppingCard = isProductInShoppingCardRule(product.getSdkProduct(), sdkShoppingCard.getShoppingCardRuleUid());
                    Logger.printConcatenated("product Name ==", product.getSdkProduct().getName(), "----sdkShoppingCard balance ==" + sdkShoppingCard.getBalance(), " --- useShoppingCard== ", useShoppingCard);
                    if (useShoppingCard) {
                        // Charge the product amount, then limit it to the card balance and to the
                        // cap. For example, a product of 30 on a card with 20 left gives 20. If 90
                        // is already charged against a cap of 100, the 20 is cut to 10 and
                        // exceedTotal is set.
                        BigDecimal shoppingCardCostAmountOne = product.getAmount();
                        BigDecimal subAmount = cardBalance.subtract(shoppingCardCostAmountOne);
                        if (subAmount.compareTo(BigDecimal.ZERO) < 0) {
                            shoppingCardCostAmountOne = cardBalance;
                        }
                        boolean exceedTotal = false;
                        // The cap is totalTicketAmount, so the sum of all charges can never exceed
                        // the payment amount passed in.
                        if (shoppingCardCostAmount.add(shoppingCardCostAmountOne).compareTo(totalTicketAmount) > 0) {
                            shoppingCardCostAmountOne = totalTicketAmount.subtract(shoppingCardCostAmount);
                            exceedTotal = true;
                        }
                        boolean sameCard = false;
                        for (ShoppingCardCost costOne : shoppingCardCosts) {
                            if (costOne.getUid() == sdkShoppingCard.getUid()) {
                                sameCard = true;
                                costOne.setAmount(costOne.getAmount().add(shoppingCardCostAmountOne));
                                break;
                            }
                        }
                        // A new entry takes the category of the first product charged to this
                        // card. Later products only add to the amount.
                        if (!sameCard) {
                            long productCategoryUid = product.getSdkProduct().getCategoryUid();
                            if (productCategoryUid == 0) {
                                SdkCategory sdkCategory = product.getSdkProduct().getSdkCategory();
                                if (sdkCategory != null) {
                                    productCategoryUid = sdkCategory.getUid();
                                }
                            }
                            ShoppingCardCost shoppingCardCost = new ShoppingCardCost();
                            shoppingCardCost.setUid(sdkShoppingCard.getUid());
                            shoppingCardCost.setAmount(shoppingCardCostAmountOne);
                            shoppingCardCost.setCategoryUid(productCategoryUid);
                            shoppingCardCost.setBalance(sdkShoppingCard.getBalance());
                            shoppingCardCost.setExpireDateTime(sdkShoppingCard.getExpireDateTime());
                            shoppingCardCost.setStartUseDateTime(sdkShoppingCard.getStartUseDateTime());
                            shoppingCardCost.setName(syncShoppingCardRules.get(0).getName());
                            shoppingCardCosts.add(shoppingCardCost);
                        }
                        // Recomputed after the limits are applied. In the example above the card
                        // keeps 20 - 10 = 10 for later products.
                        subAmount = cardBalance.subtract(shoppingCardCostAmountOne);
                        cardBalancesMap.put(sdkShoppingCard.getUid(), subAmount);
                        shoppingCardCostAmount = shoppingCardCostAmount.add(shoppingCardCostAmountOne);
                        // Stops trying further cards for this product once the cap is hit, this
                        // card is used up or the product is covered. The outer loop still goes on
                        // to the next product.
                        if (exceedTotal || subAmount.compareTo(BigDecimal.ZERO) == 0 || shoppingCardCostAmountOne.compareTo(product.getAmount()) >= 0) {
                            break;
                        }
                    }
                }
            }
        }
        Logger.printConcatenated("shoppingCardCostAmount===", NumberUtils.formatDefault(shoppingCardCostAmount));
        ShoppingCardCostResult shoppingCardCostResult = new ShoppingCardCostResult();
        // Only the total is rounded to 2 places with HALF_EVEN. The per-card amounts in costs keep
        // their unrounded scale.
        shoppingCardCostResult.setAmount(shoppingCardCostAmount.setScale(2, RoundingMode.HALF_EVEN));
        shoppingCardCostResult.setCosts(shoppingCardCosts);
        return shoppingCardCostResult;

    }

    /**
     * Uses the shopping cards held in the current session's sale data as the card list.
     */
    public static ShoppingCardCostResult calcShoppingCardCostAll(BigDecimal totalTicketAmount, List<Product> userProducts, boolean isRetail) {
        return calcShoppingCardCost(totalTicketAmount, userProducts, RamState.sessionData.saleData.shoppingCards, isRetail);
    }

    /**
     * Sends the sale to an attached payment device, only when a device can be created and there is
     * exactly one payment with code 1, 2 or 48. Both callbacks are empty, so the device's reply
     * does not change the ticket.
     */
    private void notifyPaymentEquipment(List<SdkTicketPayment> sdkTicketPayments) {
        if (ListUtils.isEmpty(sdkTicketPayments)) {
            return;
        }
        PaymentDevice device = ManagerApp.initHelper.createPaymentEquipment(ManagerApp.getInstance());
        if (null == device || sdkTicketPayments.size() != 1) {
            return;
        }
        final SdkTicketPayment ticketPayment = sdkTicketPayments.get(0);
        Integer payMethRemote = ticketPayment.getPayMethodCode();
        int payMeth = payMethRemote;
        if (payMeth != 1
                && payMeth != 2) {
            if (payMeth != 48) {
                return;
            }
        }
        // The device receives the order JSON that the session builds for third-party pay, the
        // sale's total discount, the session's external order id and the active pay method with
        // the same code.
        String orderJson = context.buildThirdPayOrderJson(ticketPayment.getName());
        PaymentData paymentData = new PaymentData();
        paymentData.setTotalDiscount(saleState.totalDiscount);
        paymentData.setOrderNo(RamState.sessionData.externalOrderId + "");
        for (SdkCustomerPayMethod sdkCustomerPayMethod : RamState.activePayMethods) {
            if (sdkCustomerPayMethod.getCode().equals(payMethRemote)) {
                paymentData.setPayMethod(sdkCustomerPayMethod);
                break;
            }
        }
        paymentData.setPayJson(orderJson);
        device.sendPayment(paymentData, new PaymentCallback() {
            @Override
            public void onQuery(String orderNo, String vendorOrderNo, String state) {
            }

            @Override
            public void onPayment(String orderNo, String vendorOrderNo, String state) {

            }
        });
    }


    /**
     * Builds the Ticket and its items from the fields and the session's sale state. Returns null
     * when discounts are checked (skipPrint unset) and a discount result exists but has no basket
     * item discounts. checkout then rolls back the serial number. Pass-card counts are written to
     * the database here, before the ticket is inserted, and discardTicket reverses them.
     */
    private synchronized Ticket createTicket() {
        Logger.printChunked("createTicketDataNew = " + amount + ", entireDiscount = " + saleState.defaultAmount);
        if (!skipPrint) {
            DiscountSession discountSession = saleState.discountResult;
            if (discountSession != null && discountSession.getBasketItemDiscounts() == null) {
                return null;
            }
        }
        soldTicketItems = new ArrayList<>();

        BigDecimal buyPriceTotal = BigDecimal.ZERO;
        // 1: 现金
        int cashIndex = indexOfPayment(1);
        if (cashIndex > -1) {
            this.cashAmount = payments.get(cashIndex).getAmount().add(BigDecimal.ZERO);
        }
        // The ticket's discount comes from the session's default amount, not from the
        // entireDiscount field.
        BigDecimal ticketDiscount = saleState.defaultAmount;
        attributeAmountTotal = BigDecimal.ZERO;
        itemAmountTotal = BigDecimal.ZERO;
        ticketDatetime = DateUtil.nowDateTime();

        List<Product> actualProducts = new LinkedList<>();
        List<TicketCustomerPassProductCostPrint> ticketCustomerPassProductCostPrints = new ArrayList<>();
        long lastGroupBatchUid = 0;
        // Pass-card and point-exchange handling only runs for a real customer, one with a nonzero
        // uid.
        for (Product product : products) {
            if (customer != null && customer.getUid() != 0) {
                List<DiscountType> discountTypes = product.getDiscountTypes();
                if (discountTypes != null) {
                    if (discountTypes.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                        customerPassUsed = true;
                        // In a combo every line of the same group batch after the first is marked
                        // as using 0 times. Only the first line of a batch touches the stored
                        // count.
                        if (discountTypes.contains(DiscountType.PROMOTION_COMBO) && lastGroupBatchUid != 0 && lastGroupBatchUid == product.getGroupBatchUId()) {
                            SdkCustomerPassProductCost sdkCustomerPassProductCost = product.getSdkCustomerPassProductCost();
                            sdkCustomerPassProductCost.setUseTime(0);
                            product.setSdkCustomerPassProductCost(sdkCustomerPassProductCost);
                        } else {
                            lastGroupBatchUid = product.getGroupBatchUId();

                            CustomerPassProductDao customerPassProductDao = CustomerPassProductDao.getInstance();
                            PassProductDao passProductDao = PassProductDao.getInstance();
                            List<SyncCustomerPassProduct> syncCustomerPassProducts = customerPassProductDao.queryList("uid=?", new String[]{product.getSdkCustomerPassProductCost().getUid() + ""});
                            if (syncCustomerPassProducts != null && syncCustomerPassProducts.size() > 0) {
                                SyncCustomerPassProduct syncCustomerPassProduct = syncCustomerPassProducts.get(0);
                                // A combo uses one per batch, and other lines use their quantity
                                // as a whole number. A sale subtracts and a refund adds back: a
                                // sale of 3 against 10 available leaves 7, while a refund of 3
                                // gives 13.
                                int number = discountTypes.contains(DiscountType.PROMOTION_COMBO) ? 1 : product.getQty().intValue();
                                number = refund ? number : -number;
                                int remainingTimes = syncCustomerPassProduct.getAvailableTimes() + number;
                                syncCustomerPassProduct.setAvailableTimes(remainingTimes);
                                customerPassProductDao.addOrUpdateService(syncCustomerPassProduct);
                                List<PromotionRule> promotionRules = passProductDao.queryList("uid=?", new String[]{syncCustomerPassProduct.getPassProductUid() + ""});
                                if (promotionRules != null && promotionRules.size() > 0) {
                                    PromotionRule promotionRule = promotionRules.get(0);
                                    // In debug mode the usage is kept as print rows on the ticket.
                                    // Otherwise a pass-product receipt is queued in pendingTasks,
                                    // but only when printing is enabled.
                                    if (AppSettings.debugEnabled) {
                                        ticketCustomerPassProductCostPrints.add(new TicketCustomerPassProductCostPrint(passProductDao.queryPassProducts("uid=?", new String[]{syncCustomerPassProduct.getPassProductUid() + ""}).get(0), Math.abs(number), remainingTimes));
                                    } else {
                                        if (printEnabled) {
                                            PassProductReceipt passProductReceipt = new PassProductReceipt(RamState.cashierData.getLoginCashier().deepCopy(), customer, promotionRule, Math.abs(number), remainingTimes);
                                            pendingTasks.add(passProductReceipt);
                                        }
                                    }
                                }
                            }
                        }
                    } else if (discountTypes.contains(DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT)) {
                        // The point-exchange discount leaves out attribute surcharges. For an
                        // amount of 50 with one attribute worth 2 and a quantity of 3, the
                        // attributes come to 6 and the discount grows by 44.
                        BigDecimal tagAmount = BigDecimal.ZERO;
                        List<SdkProductAttribute> sdkProductAttributes = product.getTags();
                        if (sdkProductAttributes != null && sdkProductAttributes.size() > 0) {
                            for (SdkProductAttribute sdkProductAttribute : sdkProductAttributes) {
                                tagAmount = tagAmount.add(new BigDecimal(sdkProductAttribute.getAttributeValue()).multiply(product.getQty()));
                            }
                        }
                        pointExchangeDiscount = pointExchangeDiscount.add(product.getAmount().subtract(tagAmount));
                    }
                }
            }
            // 给挂单的uid
            if (product.getHangItemUid() == 0) {
                product.setHangItemUid(NumberUtils.generateTimestampId());
            }
            actualProducts.add(product);
            // The second argument is 100 for every line. createTicketItem takes the item discount
            // from the product, not from this argument.
            SdkTicketItem item = createTicketItem(product, NumberUtils.ONE_HUNDRED);
            soldTicketItems.add(item);
            // The buy-price total is quantity times buy price for each line, and the ticket's
            // profit is worked out from it further down.
            buyPriceTotal = buyPriceTotal.add(product.getSdkProduct().getBuyPrice().multiply(product.getQty()));
        }
        Logger.printChunked("soldTicketItems.size = " + soldTicketItems.size());
        // From here products refers to a new list holding the same Product objects. Later clearing
        // affects this list and not the one the caller passed in.
        products = actualProducts;
        SdkTicket sdkTicket = new SdkTicket(ticketUid);
        // The cashier stored on the ticket carries no permission list. This cashier is a deep
        // copy, so the login cashier is left as it was.
        cashier.setSdkCashierAuths(new ArrayList<>());
        sdkTicket.setSdkCashier(cashier);
        if (customer != null) {
            sdkTicket.setSdkCustomer(customer);
        } else {
            Logger.printChunked("DDDDDD BBK8888");
            //没有顾客时使用 uid 为 0 的默认顾客
            SdkCustomer defaultCustomer = new SdkCustomer(0L);
            defaultCustomer.setUid(0L);
            defaultCustomer.setCreatedDate("1970-01-01 00:00:00");
            sdkTicket.setSdkCustomer(defaultCustomer);
        }
        sdkTicket.setDatetime(ticketDatetime);
        Logger.printChunked("FFFFFFFF ticketDiscount = " + ticketDiscount);
        sdkTicket.setDiscount(ticketDiscount);
        sdkTicket.setLocked(0);
        // Refund code: a full refund is 3 and a partial refund is 1. A sale is 2 when local sync
        // is on and 0 otherwise.
        int sdkRefund = 0;
        if (refund) {
            sdkRefund = fullRefund ? 3 : 1;
        } else {
            sdkRefund = RamState.isLocalSyncEnabled() ? 2 : 0;
        }
        sdkTicket.setRefund(sdkRefund);
        sdkTicket.setReversed(reversed ? 1 : 0);
        sdkTicket.setWebOrderNo(webOrderNo);
        sdkTicket.setShippingFee(shippingFee);
        BigDecimal totalCardAmount = BigDecimal.ZERO;
        if (prepaidCardCostList != null && prepaidCardCostList.size() > 0) {
            for (PrepaidCardCost prepaidCardCost : prepaidCardCostList) {
                totalCardAmount = totalCardAmount.add(prepaidCardCost.getAmount());
            }
        }
        // Total = change pay + balance + paid + prepaid card total - point-exchange discount. For
        // example, 80 + 10 + 0 + 5 - 20 = 75.
        BigDecimal totalAmount = changePay.add(balanceAmount).add(paidAmount).add(totalCardAmount).subtract(pointExchangeDiscount);

        sdkTicket.setTotalAmount(totalAmount);
        Logger.printChunked("FFFFFFFF amount = " + amount + ", changePay = " + changePay);
        sdkTicket.setRounding(rounding);
        // Profit is the total minus the buy-price total, minus each positive fee. Tax is only
        // taken off when ticket barcodes are disabled.
        BigDecimal totalProfit = totalAmount.subtract(buyPriceTotal);
        if (!AppSettings.ticketBarcodeEnabled && taxFee != null && taxFee.compareTo(BigDecimal.ZERO) > 0) {
            totalProfit = totalProfit.subtract(taxFee);
        }
        if (serviceFee != null && serviceFee.compareTo(BigDecimal.ZERO) > 0) {
            totalProfit = totalProfit.subtract(serviceFee);
        }
        if (surchargeAmount != null && surchargeAmount.compareTo(BigDecimal.ZERO) > 0) {
            totalProfit = totalProfit.subtract(surchargeAmount);
        }
        if (gratuity != null && gratuity.compareTo(BigDecimal.ZERO) > 0) {
            totalProfit = totalProfit.subtract(gratuity);
        }

        sdkTicket.setTotalProfit(totalProfit);
        sdkTicket.setSdkTicketDeliveryType(deliveryType);
        // The serial is the date prefix plus a 4-digit number. Terminal number 12 gives the prefix
        // followed by "0012". Each later rule overrides the earlier ones: a random 0 to 9998 when
        // delivery fees are on, then "9999" for a fixed serial, then the web order number for
        // wholesale orders.
        DecimalFormat decimalFormatter = new DecimalFormat("0000");
        String dateCode = DateUtil.datePrefix();
        String ticketSn = dateCode + decimalFormatter.format(RamState.terminalNumber);
        if (AppSettings.deliveryFeeEnabled) {
            ticketSn = dateCode + decimalFormatter.format(new Random().nextInt(9999));
        }
        if (useFixedSn) {
            ticketSn = dateCode + "9999";
        }

        if (orderSource != null && orderSource.contains("ZIYING_WHOLESALE") && !TextUtils.isEmpty(webOrderNo)) {
            ticketSn = webOrderNo;
        }
        sdkTicket.setSn(ticketSn);
        sdkTicket.setTaxFee(taxFee);
        sdkTicket.setServiceFee(serviceFee);
        sdkTicket.setGratuity(gratuity);
        // Counts as spent outside the store only for the SEND and TAKE delivery types.
        boolean spendOutStore = deliveryType != null && deliveryType != SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType()
                && (deliveryType == SdkTicketDeliveryTypeEnum.SEND.getSdkTicketDeliveryType() || deliveryType == SdkTicketDeliveryTypeEnum.TAKE.getSdkTicketDeliveryType());
        sdkTicket.setSpendOutStore(spendOutStore ? 1 : 0);
        // While selling is locked, the sale data's type field is stored as the number of people.
        if (context.sellingLocked) {
            sdkTicket.setPeopleNum(RamState.sessionData.saleData.type);
        }

        for (SdkTicketItem item : soldTicketItems) {
            item.setSdkTicket(sdkTicket);
        }
        // cashPay comes from the cash payment found above, or from applyCustomer when no cash
        // payment matched.
        BigDecimal cashPay = cashAmount;
        BigDecimal ticketPayTotal = BigDecimal.ZERO;
        for (SdkTicketPayment payment : payments) {
            ticketPayTotal = ticketPayTotal.add(payment.getAmount());
        }
        // The actual paid amount is every payment's amount plus entireDiscount. For payments of 60
        // and 40 with an entireDiscount of 5, it is 105.
        BigDecimal actualPayAmount = ticketPayTotal.add(entireDiscount);

        Logger.printChunked("XXXXXXX333 customerPoint = " + customerPoint);
        // For a web order with no customer set, the customer cached under that order number is
        // placed on the ticket. All cached rows for it are deleted so they are not used again.
        if (!TextUtils.isEmpty(webOrderNo) && customer == null) {
            //查询并清空该网单号对应的顾客信息
            List<TicketCustomer> ticketCustomers = CustomerCache.getInstance().queryList("sn=?", new String[]{webOrderNo});
            Logger.error("chl", ">>>>>>>>>>>>>ticketCustomers size >>>>> " + ticketCustomers.size());
            if (ticketCustomers.size() > 0) {
                SdkCustomer sdkCustomer = ticketCustomers.get(0).getSdkCustomer();
                for (TicketCustomer ticketCustomer : ticketCustomers) {
                    CustomerCache.getInstance().delete(ticketCustomer);
                }
                sdkTicket.setSdkCustomer(sdkCustomer);
            }
        }

        // sentState 1 gives a sync state of 10, and any other value gives 1. Both values are
        // passed to the Ticket constructor.
        int sycState = (sentState == 1) ? 10 : 1;
        Logger.error("chl", "sentState ==== " + sycState);
        Ticket ticket = new Ticket(sdkTicket, actualPayAmount, entireDiscount, cashPay, customerPoint, sycState, -999);
        Logger.printChunked("XXXXX saveTables = " + restaurantTables);
        ticket.setSdkRestaurantTables(restaurantTables);
        ticket.setMarkNO(markNo);

        ticket.setSdkGuider(guider);
        //多导购
        ticket.setSaleGuiderList(saleGuiders);
        ticket.setAlreadyCalculatePointToMoney(1);
        ticket.setSellTicketUid(sellTicketUid);
        Logger.printChunked("222 SellTicketUid = " + ticket.getSellTicketUid());
        // Only filled automatically when discount checks run and no value was set. The basket
        // amount of the session's discount result is used, or zero if there is none.
        if (!skipPrint && customerRewardPoint == null) {
            DiscountSession discountSession = saleState.discountResult;
            if (discountSession != null) {
                customerRewardPoint = saleState.discountResult.getBasketAmount();
            }
            Logger.error("chl", "XXXXXX customerRewardPoint = " + customerRewardPoint);

            if (customerRewardPoint == null) {
                customerRewardPoint = BigDecimal.ZERO;
            }
        }

        ticket.setCustomerRewardPoint(customerRewardPoint);


        ticket.setAppliedMoneyFromCustomerPoint(appliedMoneyFromCustomerPoint);

        Logger.printChunked("QQQQQ sdkTicketpayments set");


        if (StringUtil.isNotEmpty(remarkSuffix)) {
            remark += "(" + remarkSuffix + ")";
        }

        // In ticketFunction 4 the remark is the self-service label from resources, then
        // selfServiceText, then the third-party order number in parentheses when present, then the
        // caller's remark.
        if (AppSettings.ticketFunction == 4) {
            String selfText = ManagerApp.getInstance().getString(R.string.self_service) + selfServiceText;
            if (!StringUtil.isEmpty(thirdPartyOrderNo)) {
                selfText += "(支付平台单号:" + thirdPartyOrderNo + ")";
            }
            if (StringUtil.isNotEmpty(remark)) {
                ticket.setRemark(selfText + remark);
            } else {
                ticket.setRemark(selfText);
            }
        } else {
            ticket.setRemark(remark);
        }
        ticket.setUserTicketTagUids(userTicketTagUids);

        ticket.setSurchargeAmount(surchargeAmount);
        ticket.setReservationTime(reservationTime);
        ticket.setPrePay(prePay);

        ticket.setWarehouseUserName(warehouseUserName);
        ticket.setStockFlowType(stockFlowType);

        ticket.setWarehouseUserId(warehouseUserId);
        ticket.setChangeSave(changeSave);

        ticket.setExternalOrderNo(externalOrderNo);
        ticket.setLocalOrderNo(localOrderNo);
        ticket.setOrderSource(orderSource);

        ticket.setIsHangReceipt(hangReceipt ? 1 : 0);

        // Each prepaid card cost records the ticket serial before the list is attached, which
        // links the deduction to this ticket.
        if (prepaidCardCostList != null && prepaidCardCostList.size() > 0) {
            for (PrepaidCardCost prepaidCardCost : prepaidCardCostList) {
                prepaidCardCost.setSn(sdkTicket.getSn());
            }
            ticket.setPrepaidCardCostList(prepaidCardCostList);
        }

        // For a sent appointment, the pickup type and a slot window replace the reservation time.
        // The window joins the first 16 characters of the begin and end times with "-", which
        // drops the seconds of a "yyyy-MM-dd HH:mm:ss" value. Both strings must be at least 16
        // characters long.
        if (context.sentFlag && context.saleData.appointment != null) {
            ticket.setPickupType(context.saleData.appointment.getPickupType());
            String beginTime = context.saleData.appointment.getBeginDateTime(); // 开始时段
            String endTime = context.saleData.appointment.getEndDateTime();// 结束时段
            if (!TextUtils.isEmpty(beginTime) && !TextUtils.isEmpty(endTime)) {
                String reservationTime = beginTime.substring(0, 16) + "-" + endTime.substring(0, 16);
                ticket.setReservationTime(reservationTime);
            }


        }

        ticket.setHangOrderTempUids(hangOrderTempUids);
        ticket.setTicketCustomerPassProductCostPrints(ticketCustomerPassProductCostPrints);

        //多少天后进行消费提醒
        if (nextReminderDays > 0) {
            // Reminder type 0 marks a reminder for the whole ticket. It reuses the ticket remark
            // already set above, so the remark must be set before this point.
            SdkTicketNextConsumptionReminder reminder = new SdkTicketNextConsumptionReminder();
            reminder.setRemindType(0);
            String nextTime = DateUtil.addDays(ticketDatetime, nextReminderDays);
            reminder.setNextConsumptionTime(nextTime);
            reminder.setRemark(ticket.getRemark());
            sdkTicket.setSdkTicketNextConsumptionReminder(reminder);
        }


        ticket.setTicketExtPrintInfo(ticketExtPrintInfo);

        sdkTicket.setPointExchangeRuleUserId(pointExchangeRuleUserId);
        sdkTicket.setPointExchangeRuleUid(pointExchangeRuleUid);
        sdkTicket.setPointExchangeQuantity(pointExchangeQuantity);

        return ticket;
    }

    //商品明细
    private SdkTicketItem createTicketItem(Product product, BigDecimal ticketDiscount) {
        SdkProduct sdkProduct = product.getSdkProduct();
        // Each item gets its own timestamp-based uid, separate from the product's hang item uid.
        SdkTicketItem ticketItem = new SdkTicketItem(NumberUtils.generateTimestampId());
        ticketItem.setBuyPrice(sdkProduct.getBuyPrice());

        ticketItem.setCustomerDiscount(NumberUtils.ONE_HUNDRED);
        ticketItem.setCustomerPrice(sdkProduct.getCustomerPrice());
        List<DiscountType> discountTypes = product.getDiscountTypes();
        Logger.printChunked("KKKKKK name = " + sdkProduct.getName());
        Logger.printChunked("KKKKKK discountTypes = " + discountTypes);

        Logger.printChunked("KKKKKK product.getManualDiscount() = " + product.getManualDiscount());
        // Products that allow discounts take their promotion discount. A discount-disabled product
        // still takes it when customer points are being used, and otherwise stays at 100.
        if (!product.getSdkProduct().isDisableDiscountProduct()) {
            ticketItem.setDiscount(product.getPromotionDiscount());
        } else {
            if (customerPoint != null && customerPoint.compareTo(BigDecimal.ZERO) > 0) {
                ticketItem.setDiscount(product.getPromotionDiscount());
            } else {
                ticketItem.setDiscount(NumberUtils.ONE_HUNDRED);
            }

        }

        ticketItem.setIsCustomerDiscount(sdkProduct.getIsCustomerDiscount());
        ticketItem.setName(sdkProduct.getName());
        ticketItem.setSdkProduct(sdkProduct);
        ticketItem.setSellPrice(sdkProduct.getSellPrice());

        // The item total is the product amount without attribute values. The attributes go into
        // attributeAmountTotal, and the amount plus attributes into itemAmountTotal. An amount of
        // 20 with one attribute worth 1 at a quantity of 2 adds 2 and 22 to the two totals, while
        // the item total stays 20.
        BigDecimal amount = product.getAmount();

        BigDecimal tagAmount = BigDecimal.ZERO;
        List<SdkProductAttribute> sdkProductAttributes = product.getTags();

        if (null != sdkProductAttributes && sdkProductAttributes.size() > 0) {
            for (SdkProductAttribute sdkProductAttribute : sdkProductAttributes) {
                tagAmount = tagAmount.add(new BigDecimal(sdkProductAttribute.getAttributeValue()).multiply(product.getQty()));
            }
        }
        attributeAmountTotal = attributeAmountTotal.add(tagAmount);
        BigDecimal totalPrice = amount.add(tagAmount);
        itemAmountTotal = itemAmountTotal.add(totalPrice);

        ticketItem.setTotalAmount(amount);
        product.setAmount(amount);

        // Item profit is the amount minus buy price times quantity, with attributes not counted.
        ticketItem.setTotalProfit(amount.subtract(sdkProduct.getBuyPrice().multiply(product.getQty())));
        long promotionUid = product.getPromotionUid();
        // With a promotion uid, the stored rule is attached if found, and the item is left without
        // a rule if the lookup finds nothing. Without a promotion uid, an empty rule with uid 0 is
        // attached.
        if (promotionUid != 0) {
            List<SdkPromotionRule> sdkPromotionRules = promotionRuleService.queryList("uid=?", new String[]{promotionUid + ""});
            if (sdkPromotionRules.size() > 0) {
                SdkPromotionRule promotionRule = sdkPromotionRules.get(0);
                ticketItem.setSdkPromotionRule(promotionRule);
            }
        } else {
            ticketItem.setSdkPromotionRule(new SdkPromotionRule(0));
        }
        ticketItem.setQuantity(product.getQty());
        ticketItem.setProductAttribute1(sdkProduct.getAttribute1());
        ticketItem.setProductAttribute2(sdkProduct.getAttribute2());
        ticketItem.setRemarks(product.getRemarks());
        ticketItem.setSdkProductAttributes(product.getTags());
        List<String> disCountList = new ArrayList<>();
        // The discount types are stored by enum name, so renaming an enum constant changes the
        // stored strings.
        for (DiscountType type : discountTypes) {
            String typeString = type.name();
            disCountList.add(typeString);
        }
        ticketItem.setDiscountTypes(disCountList);
        SdkCustomerPassProductCost sdkCustomerPassProductCost = product.getSdkCustomerPassProductCost();
        ticketItem.setSdkCustomerPassProductCost(sdkCustomerPassProductCost);

        //挂单功能
        ticketItem.setKitchenOrderItemUid(product.getHangItemUid());

        ticketItem.setTaxFee(product.getTaxFee());
        ticketItem.setServiceFee(product.getServiceFee());
        ticketItem.setDisableMergeAndSplit(product.getDisableMergeAndSplit());
        ticketItem.setDiscountDetails(product.getDiscountDetails());

        //计次产品
        ticketItem.setPromotionPassProductUid(product.getPromotionPassProductUid());

        //产品有效期
        ticketItem.setProductionDate(sdkProduct.getProductionDate());
        ticketItem.setShelfLife(sdkProduct.getShelfLife());

        //多导购
        ticketItem.setSdkSaleGuiders(GuiderConverter.toSaleGuidersForProduct(product.getSdkGuiders(), product));

        ticketItem.setPackageUid(product.getPackageUid());
        // In sale mode 1 with printer type 5 and a customer, the item gets the product's own
        // next-visit reminder. Failing that, it gets one built from the stored cycle days counted
        // from now, with reminder type 1.
        if (RamState.sessionData.saleMode == 1 && AppSettings.printerType == 5 && customer != null) {
            SdkNextConsumptionReminder reminderRemote = product.getNextConsumptionReminder();
            if (reminderRemote != null) {
                ticketItem.setTicketItemNextConsumptionReminder(reminderRemote);
            } else {
                SyncProductReminder reminder = ProductReminderDao.getInstance().findByProductUid(product.getSdkProduct().getUid());
                if (reminder != null) {
                    SdkNextConsumptionReminder consumptionReminder = new SdkNextConsumptionReminder();
                    int days = reminder.getCycleDays();
                    String nextTime = DateUtil.addDate(DateUtil.nowDateTime(), "yyyy-MM-dd HH:mm:ss", Calendar.DAY_OF_MONTH, days);
                    consumptionReminder.setNextconsumptiontime(nextTime);
                    consumptionReminder.setRemindType(1);
                    ticketItem.setTicketItemNextConsumptionReminder(consumptionReminder);
                }
            }
        }

        if (RamState.sessionData.saleMode == 1 && AppSettings.printerType == 5) {
            // Passes ticketDatetime, which createTicket sets before building any item.
            ticketItem.setSdkTicketCycleProduct(sdkProduct.getSdkTicketCycleProduct(ticketDatetime));
        }

        ticketItem.setMatchSceneMarketingRuleList(product.getMatchSceneMarketingRuleList());

        // For each promotion group item with the same product uid, a marketing rule entry is added
        // to the item. contains() keeps an equal entry from being added twice when several groups
        // match.
        DiscountSession discountSession = saleState.discountResult;
        if (discountSession != null && discountSession.getPromotionState() != null) {
            PromotionGroups promotionGroups = saleState.discountResult.getPromotionState().getPromotionGroups();
            if (promotionGroups != null) {
                for (PromotionGroups.BasketGroup basketGroup : promotionGroups.getGroups()) {
                    for (BasketItem basketItem : basketGroup.getItems()) {
                        if (basketItem.getProductUid() == sdkProduct.getUid()) {
                            MatchSceneMarketingRule marketingRule = new MatchSceneMarketingRule();
                            marketingRule.setRuleUid(basketGroup.getRule().getMaxDays());
                            marketingRule.setRuleUserId(basketGroup.getRule().getMode());
                            ArrayList<MatchSceneMarketingRule> marketingRuleList = ticketItem.getMatchSceneMarketingRuleList();
                            if (marketingRuleList == null) {
                                marketingRuleList = new ArrayList<>(4);
                                ticketItem.setMatchSceneMarketingRuleList(marketingRuleList);
                            }
                            if (!marketingRuleList.contains(marketingRule)) {
                                marketingRuleList.add(marketingRule);
                            }
                        }
                    }
                }
            }
        }

        ticketItem.setProductOrderItemId(product.getProductOrderItemId());

        // A single product serial number becomes a one-element list. Products without one keep
        // whatever list the item already had.
        if (StringUtil.isNotEmpty(product.getProductSn())) {
            List<String> productSns = new ArrayList<>();
            productSns.add(product.getProductSn());
            ticketItem.setProductSns(productSns);
        }

        return ticketItem;
    }

    /**
     * Linear search of the session pay methods by code. Returns the first match, or null when no
     * method has that code.
     */
    private static SdkCustomerPayMethod findPayMethodByCode(int code) {
        for (SdkCustomerPayMethod payMethod : RamState.payMethods) {
            if (payMethod.getCode().intValue() == code) {
                return payMethod;
            }
        }
        return null;
    }

    /**
     * Accepts either a JSON object with a pay method code or a plain method name. Fixed codes get
     * fixed labels. Any other JSON code takes the label and name of the matching session pay
     * method, or the online-payment label when none matches. Plain names are matched
     * case-insensitively, and an unknown name becomes its own label with code -20000. The argument
     * must not be null.
     */
    public static SdkTicketPayment parseHangPayment(String methorName) {
        Logger.printConcatenated("chl", " ====hangorder methorName ==", methorName);
        SdkTicketPayment payment = new SdkTicketPayment();
        if (methorName.startsWith("{") && methorName.endsWith("}")) {
            HangPaymentInfo paymentExtIfno = JsonHelper.gson().fromJson(methorName, HangPaymentInfo.class);
            payment.setPayMethodCode(paymentExtIfno.getPayMethodCode());
            switch (paymentExtIfno.getPayMethodCode()) {
                case -20000:
                    payment.setPayMethod("在线支付");
                    break;
                case 6:
                    payment.setPayMethod("货到付款");
                    break;
                case 7:
                    payment.setPayMethod("网店会员储值");
                    break;
                case 8:
                    payment.setPayMethod("网店支付宝");
                    break;
                case 17:
                    payment.setPayMethod("网店微信");
                    break;
                default:
                    SdkCustomerPayMethod payMethod = findPayMethodByCode(paymentExtIfno.getPayMethodCode());
                    if (payMethod == null) {
                        payment.setPayMethod("在线支付");
                    } else {
                        payment.setPayMethod(payMethod.getDisplayName());
                        payment.setName(payMethod.getName());
                    }
                    break;
            }
        } else {
            if (methorName.equalsIgnoreCase("Cash")) {
                payment.setPayMethod("货到付款");
                payment.setPayMethodCode(6);
            } else if (methorName.equalsIgnoreCase("CustomerBalance")) {
                payment.setPayMethod("网店会员储值");
                payment.setPayMethodCode(7);
            } else if (methorName.equalsIgnoreCase("AliPay") || methorName.equalsIgnoreCase("FastAliPay")) {
                payment.setPayMethod("网店支付宝");
                payment.setPayMethodCode(8);
            } else if (methorName.equalsIgnoreCase("Wxpay")) {
                payment.setPayMethod("网店微信");
                payment.setPayMethodCode(17);
            } else {
                payment.setPayMethod(methorName);
                payment.setPayMethodCode(-20000);
            }
        }
        return payment;
    }


    /**
     * Both come from RamState in the no-argument constructor, which every other constructor calls
     * first.
     */
    private SellingManager context;
    private SaleState saleState;

    /**
     * Result of calcShoppingCardCost. amount is the total deducted, rounded to 2 places, and costs
     * holds one consumption record per card.
     */
    public static class ShoppingCardCostResult {
        /**
         * 购物卡此次抵扣的金额
         */
        private BigDecimal amount;
        /**
         * 购物卡耗卡记录
         */
        private List<ShoppingCardCost> costs;


        public BigDecimal getAmount() {
            return amount;
        }

        public List<ShoppingCardCost> getCosts() {
            return costs;
        }

        public void setAmount(BigDecimal amount) {
            this.amount = amount;
        }

        public void setCosts(List<ShoppingCardCost> costs) {
            this.costs = costs;
        }
    }


    /**
     * Copies only uid and category uid. A null input gives an empty list, not null.
     */
    public static List<ShoppingCardBasis> toShoppingCardBasises(List<SyncShoppingCardBasis> syncShoppingCardBasises) {
        List<ShoppingCardBasis> shoppingCardBasisList = new ArrayList<>();
        if (syncShoppingCardBasises == null) {
            return shoppingCardBasisList;
        }
        for (SyncShoppingCardBasis syncShoppingCardBasis : syncShoppingCardBasises) {
            ShoppingCardBasis basis = new ShoppingCardBasis();
            basis.setUid(syncShoppingCardBasis.getUid());
            basis.setCategoryUid(syncShoppingCardBasis.getCategoryUid());
            shoppingCardBasisList.add(basis);
        }
        return shoppingCardBasisList;
    }

    /**
     * 列出可用于这些商品的购物卡
     */
    public static ArrayList<ShoppingCardCost> buildShoppingCardCosts(List<Product> products) {
        ArrayList<ShoppingCardCost> costs = new ArrayList<>();
        List<Long> categoryUids = new ArrayList<>();
        List<Long> productUids = new ArrayList<>();
        List<Long> brandUids = new ArrayList<>();
        // Collects the category, product and brand uids of every product. A card qualifies below
        // if any single product matches, not all of them. A category uid of 0 after the fallback
        // is left out.
        for (Product product : products) {
            SdkProduct sdkProduct = product.getSdkProduct();
            long productCategoryUid = sdkProduct.getCategoryUid();
            if (productCategoryUid == 0) {
                SdkCategory sdkCategory = sdkProduct.getSdkCategory();
                if (sdkCategory != null) {
                    productCategoryUid = sdkCategory.getUid();
                }
            }
            if (productCategoryUid != 0) {
                categoryUids.add(productCategoryUid);
            }
            productUids.add(sdkProduct.getUid());
            SdkProductBrand sdkProductBrand = BrandDao.getInstance().findByProduct(sdkProduct.getUid());
            if (sdkProductBrand != null) {
                brandUids.add(sdkProductBrand.getUid());
            }
        }

        List<SdkShoppingCard> userShoppingCardList = RamState.sessionData.saleData.shoppingCards;
        if (ListUtils.isNotEmpty(userShoppingCardList)) {
            ShoppingCardBasisDao shoppingCardBasisDao = ShoppingCardBasisDao.getInstance();
            String nowDateTime = DateUtil.nowDateTime();
            for (SdkShoppingCard sdkShoppingCard : userShoppingCardList) {
                Logger.printChunked("sdkShoppingCard = " + sdkShoppingCard.getUid() + ", banlance = " + sdkShoppingCard.getBalance());
                String startUseTime = sdkShoppingCard.getStartUseDateTime();
                String endUseTime = sdkShoppingCard.getExpireDateTime();
                // Uses the same eligibility filter as calcShoppingCardCost, but checks only the
                // card's stored balance.
                if (sdkShoppingCard.getEnable() == 0 || sdkShoppingCard.getBalance().compareTo(BigDecimal.ZERO) <= 0 || (!StringUtil.isEmpty(startUseTime) && startUseTime.compareTo(nowDateTime) > 0) || (!StringUtil.isEmpty(endUseTime) && endUseTime.compareTo(nowDateTime) < 0)) {
                    continue;
                }
                List<SyncShoppingCardRule> syncShoppingCardRules = ShoppingCardDao.getInstance().queryList("uid=?", new String[]{sdkShoppingCard.getShoppingCardRuleUid() + ""});
                if (syncShoppingCardRules.size() == 0) {
                    continue;
                }
                List<SyncShoppingCardBasis> shoppingCardBasises = shoppingCardBasisDao.queryList("shoppingCardRuleUid=?", new String[]{sdkShoppingCard.getShoppingCardRuleUid() + ""});
                Logger.printChunked("shoppingCardRuleUid = " + sdkShoppingCard.getShoppingCardRuleUid() + ", shoppingCardBasises = " + shoppingCardBasises.size());
                boolean productInRule = false;
                SdkShoppingCardProductSelectionRule sdkShoppingCardProductSelectionRule = null;
                // A basis row whose category is in the collected set qualifies the card. In that
                // case no selection rule is kept.
                for (SyncShoppingCardBasis syncShoppingCardBasis : shoppingCardBasises) {
                    if (categoryUids.contains(syncShoppingCardBasis.getCategoryUid())) {
                        productInRule = true;
                        break;
                    }
                }
                if (!productInRule) {
                    // Otherwise only the first selection rule for the card's rule uid is checked.
                    // Include-all qualifies, or any item whose key appears among the collected
                    // category, brand or product uids, without looking at the item's entity type.
                    List<SdkShoppingCardProductSelectionRule> shoppingCardProductSelectionRuleList = ShoppingCardSelectionRuleDao.getInstance().queryList("shoppingCardRuleUid=?", new String[]{sdkShoppingCard.getShoppingCardRuleUid() + ""});
                    if (shoppingCardProductSelectionRuleList.size() > 0) {
                        SdkShoppingCardProductSelectionRule sdkRule = shoppingCardProductSelectionRuleList.get(0);
                        if (sdkRule.getIsIncludeAll() == 1) {
                            productInRule = true;
                            sdkShoppingCardProductSelectionRule = sdkRule;
                        } else {
                            for (SdkShoppingCardProductSelectionRuleItem item : sdkRule.getItems()) {
                                if (categoryUids.contains(item.getEntityKey())) {
                                    productInRule = true;
                                    sdkShoppingCardProductSelectionRule = sdkRule;
                                    break;
                                } else if (brandUids.contains(item.getEntityKey())) {
                                    productInRule = true;
                                    sdkShoppingCardProductSelectionRule = sdkRule;
                                    break;
                                } else if (productUids.contains(item.getEntityKey())) {
                                    productInRule = true;
                                    sdkShoppingCardProductSelectionRule = sdkRule;
                                    break;
                                }
                            }
                        }
                    }
                }
                if (productInRule) {
                    if (syncShoppingCardRules.size() > 0) {
                        ShoppingCardCost shoppingCardCost = new ShoppingCardCost();
                        shoppingCardCost.setUid(sdkShoppingCard.getUid());
                        // The cost takes the first collected category, or none when no product had
                        // a category.
                        if (categoryUids.size() > 0) {
                            shoppingCardCost.setCategoryUid(categoryUids.get(0));
                        }
                        shoppingCardCost.setBalance(sdkShoppingCard.getBalance());
                        shoppingCardCost.setExpireDateTime(sdkShoppingCard.getExpireDateTime());
                        shoppingCardCost.setStartUseDateTime(sdkShoppingCard.getStartUseDateTime());
                        shoppingCardCost.setShoppingCardRuleUid(sdkShoppingCard.getShoppingCardRuleUid());
                        shoppingCardCost.setShoppingCardBasiss(toShoppingCardBasises(shoppingCardBasises));
                        shoppingCardCost.setName(syncShoppingCardRules.get(0).getName());
                        shoppingCardCost.setProductSelectionRule(sdkShoppingCardProductSelectionRule);
                        costs.add(shoppingCardCost);
                    }
                }
            }
        }
        return costs;
    }


    /**
     * Copies the rule and each of its items into the checkout value types. A null rule gives null.
     */
    public static ShoppingCardProductSelectionRule toProductSelectionRule(SdkShoppingCardProductSelectionRule selectionRule) {
        if (selectionRule != null) {
            ShoppingCardProductSelectionRule shoppingCardProductSelectionRule = new ShoppingCardProductSelectionRule();
            shoppingCardProductSelectionRule.setUid(selectionRule.getUid());
            shoppingCardProductSelectionRule.setIsIncludeAll(selectionRule.getIsIncludeAll());
            List<ShoppingCardProductSelectionRuleItem> ruleItems = new ArrayList<>(selectionRule.getItems().size());
            for (SdkShoppingCardProductSelectionRuleItem sdkShoppingCardProductSelectionRuleItem : selectionRule.getItems()) {
                ShoppingCardProductSelectionRuleItem ruleItem = new ShoppingCardProductSelectionRuleItem();
                ruleItem.setUid(sdkShoppingCardProductSelectionRuleItem.getUid());
                ruleItem.setIncludeType(sdkShoppingCardProductSelectionRuleItem.getIncludeType());
                ruleItem.setEntityType(sdkShoppingCardProductSelectionRuleItem.getEntityType());
                ruleItem.setEntityKey(sdkShoppingCardProductSelectionRuleItem.getEntityKey());
                ruleItem.setProductSelectionRuleUid(sdkShoppingCardProductSelectionRuleItem.getProductSelectionRuleUid());
                ruleItems.add(ruleItem);
            }
            shoppingCardProductSelectionRule.setItems(ruleItems);
            return shoppingCardProductSelectionRule;
        }
        return null;
    }

    /**
     * Holds the terminal number as it was before the last nextSn, so failure paths can put it
     * back.
     */
    private static int savedSnSequence;

    /**
     * Moves the terminal serial forward. On a new date code, or when none is set yet, the counter
     * restarts at 1 and the pos type resets. Otherwise it goes up by one: with the counter at 5 on
     * the same day, 5 is saved and the counter becomes 6, and a rollback restores 5.
     */
    public static synchronized void nextSn() {
        savedSnSequence = RamState.terminalNumber;
        if (RamState.terminalCode == null || !DateUtil.generateDateCode().equals(RamState.terminalCode)) {
            RamState.terminalNumber = 1;
            RamState.terminalCode = DateUtil.generateDateCode();
            RamState.posType = SettingsStore.defaultPosType();
        } else {
            RamState.terminalNumber += 1;
        }
    }

    /**
     * Turns the session's promotion coupons into used-coupon records for this ticket. Returns null
     * when there are none. Repeated coupons are merged by counting. The discount for each coupon
     * is summed from every discount composite tagged with its uid, and this happens once, when the
     * record is first created.
     */
    private ArrayList<TicketUsedCoupon> buildUsedCoupons() {
        ArrayList<TicketUsedCoupon> ticketUsedCoupons = null;
        if (ListUtils.isNotEmpty(saleState.promotionCoupons)) {
            ticketUsedCoupons = new ArrayList<>(saleState.promotionCoupons.size());
            List<BasketItemDiscount> basketItemDiscounts = saleState.discountResult.getBasketItemDiscounts();
            for (CustomerPromotionCoupon customerPromotionCoupon : saleState.promotionCoupons) {
                TicketUsedCoupon ticketUsedCoupon = new TicketUsedCoupon();
                ticketUsedCoupon.setUid(customerPromotionCoupon.getPromotionCouponUid());
                ticketUsedCoupon.setTicketUid(ticketUid);
                // When indexOf is called, the new record holds only its uid and ticket uid. A
                // second use of the same coupon finds the first record, so its count goes from 1
                // to 2.
                int index = ticketUsedCoupons.indexOf(ticketUsedCoupon);
                if (index == -1) {
                    ticketUsedCoupon.setName(customerPromotionCoupon.getPromotionCoupon().getName());
                    ticketUsedCoupon.setCount(1);
                    BigDecimal totalDiscountPrice = BigDecimal.ZERO;
                    if (ListUtils.isNotEmpty(basketItemDiscounts)) {
                        for (BasketItemDiscount basketItemDiscount : basketItemDiscounts) {
                            List<DiscountComposite> discountComposites = basketItemDiscount.getDiscountComposites();
                            if (ListUtils.isNotEmpty(discountComposites)) {
                                for (DiscountComposite discountComposite : discountComposites) {
                                    Long promotionCouponUid = discountComposite.getPromotionCouponUid();
                                    if (promotionCouponUid != null && promotionCouponUid == customerPromotionCoupon.getPromotionCouponUid()) {
                                        totalDiscountPrice = totalDiscountPrice.add(discountComposite.getDiscountMoney());
                                    }
                                }
                            }
                        }
                    }
                    ticketUsedCoupon.setTotalDiscountPrice(totalDiscountPrice);
                    ticketUsedCoupons.add(ticketUsedCoupon);
                } else {
                    ticketUsedCoupon = ticketUsedCoupons.get(index);
                    ticketUsedCoupon.setCount(ticketUsedCoupon.getCount() + 1);
                }
            }
        }
        return ticketUsedCoupons;
    }

    /**
     * Returns the position of the first payment of the same type as the session pay method at
     * position type, or -1 when there are no payments or none match. The argument is a list index,
     * not a pay code.
     */
    private int indexOfPayment(int type) {
        int idx = -1;
        int len = payments.size();
        if (len > 0) {
            SdkCustomerPayMethod payMethod = RamState.payMethods.get(type);
            for (int i = 0; i < len; i++) {
                if (payments.get(i).sameType(payMethod)) {
                    return i;
                }
            }
        }

        return idx;
    }


    /**
     * The fifth argument, cashAmount (the change), ends up as entireDiscount, which createTicket
     * passes on as the ticket's change money.
     */
    public CheckoutTicket(long ticketUid, BigDecimal amount, BigDecimal entireDiscount, BigDecimal changePay, BigDecimal cashAmount,
                          List<SdkTicketPayment> sdkTicketpayments) {
        this();
        this.ticketUid = ticketUid;
        this.amount = amount;
        this.changePay = changePay;
        this.entireDiscount = cashAmount;
        this.payments = sdkTicketpayments;
        Logger.printChunked("TicketUtil uid = " + ticketUid + ", amount = " + amount + ", allDiscount = " + entireDiscount + ", changePay = " +
                changePay + ", chargeMoney = " + cashAmount);
        onlinePayment = false;
    }

    /**
     * Posts a label job for the whole ticket with receiptType as the copy count, then asks
     * RamState to print labels as well.
     */
    private void finishSave(int receiptType) {
        TicketLabelPrinter labelPrinter = new TicketLabelPrinter(soldTicket, products, 0L);
        labelPrinter.setCopies(receiptType);
        final BusService bus = BusService.getInstance();
        bus.post(labelPrinter);
        RamState.printLabels(soldTicket, products, receiptType);
    }

    /**
     * Null or empty messages are not retryable. The listed server messages, about a duplicate
     * order or about coupon state, are treated by uploadTickets as an accepted upload, not as a
     * failure.
     */
    public static boolean isRetryableError(String errorMessage) {
        if (TextUtils.isEmpty(errorMessage)) {
            return false;
        }
        return errorMessage.equals("") || errorMessage.contains("订单重复") || errorMessage.contains("优惠券失效") || errorMessage.contains("优惠券已停用") || errorMessage.contains("优惠券号不足") || errorMessage.contains("优惠券号已经存在");
    }

    /**
     * Builds one entry per product with a nonzero promotion pass product uid, holding its quantity
     * and amount. Returns null for a null or empty list, and an empty list when no product
     * qualifies.
     */
    public static List<PromotionPassProductData> buildPassProductData(List<Product> products) {
        List<PromotionPassProductData> promotionPassProductDatas = null;
        if (ListUtils.isNotEmpty(products)) {
            promotionPassProductDatas = new ArrayList<>(products.size());
            for (Product product : products) {
                Logger.error("chl", ">>>>>> product promotionpassProductUid == " + product.getPromotionPassProductUid());
                if (product.getPromotionPassProductUid() != 0) {
                    PromotionPassProductData passProductData = new PromotionPassProductData();
                    passProductData.totalQty = product.getQty();
                    passProductData.totalAmount = product.getAmount();
                    promotionPassProductDatas.add(passProductData);
                }
            }
        }
        return promotionPassProductDatas;
    }

    /**
     * A basis row for this rule and the product's category qualifies the product at once.
     * Otherwise the first selection rule decides: include-all matches everything, and otherwise
     * any item of entity type productBrand, category or product whose key equals the product's
     * brand, category or uid matches. Other entity types never match. With no selection rule the
     * result is false.
     */
    private static boolean isProductInShoppingCardRule(SdkProduct sdkProduct, long shoppingCardRuleUid) {
        boolean productInRule = true;
        long productCategoryUid = sdkProduct.getCategoryUid();
        if (productCategoryUid == 0) {
            SdkCategory sdkCategory = sdkProduct.getSdkCategory();
            if (sdkCategory != null) {
                productCategoryUid = sdkCategory.getUid();
            }
        }
        List<SyncShoppingCardBasis> shoppingCardBasises = ShoppingCardBasisDao.getInstance().queryList("shoppingCardRuleUid=? and categoryUid=?", new String[]{shoppingCardRuleUid + "", productCategoryUid + ""});
        if (shoppingCardBasises.size() == 0) {
            productInRule = false;
            List<SdkShoppingCardProductSelectionRule> shoppingCardProductSelectionRules = ShoppingCardSelectionRuleDao.getInstance().queryList("shoppingCardRuleUid=?", new String[]{shoppingCardRuleUid + ""});
            if (shoppingCardProductSelectionRules.size() > 0) {
                SdkShoppingCardProductSelectionRule sdkShoppingCardProductSelectionRule = shoppingCardProductSelectionRules.get(0);
                if (sdkShoppingCardProductSelectionRule.getIsIncludeAll() == 1) {
                    productInRule = true;
                } else {
                    for (SdkShoppingCardProductSelectionRuleItem item : sdkShoppingCardProductSelectionRule.getItems()) {
                        long entityKey = item.getEntityKey();
                        String entityType = item.getEntityType();
                        boolean includeProduct = false;
                        switch (entityType) {
                            case "productBrand":
                                SdkProductBrand productBrand = BrandDao.getInstance().findByProduct(sdkProduct.getUid());
                                if (productBrand != null) {
                                    if (productBrand.getUid() == entityKey) {
                                        includeProduct = true;
                                    }
                                }
                                break;
                            case "category":
                                if (productCategoryUid == entityKey) {
                                    includeProduct = true;
                                }
                                break;
                            case "product":
                                long productUid = sdkProduct.getUid();
                                if (productUid == entityKey) {
                                    includeProduct = true;
                                }
                                break;
                        }
                        if (includeProduct) {
                            productInRule = true;
                        }
                    }
                }
            }
        }
        return productInRule;
    }

    /**
     * With sentState 1 it stores the coupon created by the discount result and the third-party
     * payments, which saveTicket skips in that state. Third-party payments get status 0 unless
     * this is a refund. The payment device is notified for every non-refund.
     */
    private void submitThirdPartyPayments() {
        if (sentState == 1) {
            Coupon coupon = saleState.discountResult == null ? null : saleState.discountResult.getCoupon();
            if (coupon != null) {
                SdkCreateCoupon createCoupon = new SdkCreateCoupon();
                createCoupon.setCode(coupon.getCode());
                createCoupon.setTicketUid(soldTicket.getSdkTicket().getUid());
                SdkCustomer sdkCustomer = saleState.customer;
                createCoupon.setCustomerUid(sdkCustomer == null ? 0 : sdkCustomer.getUid());
                createCoupon.setPromotionCouponUid(coupon.getPromotionCoupon().getUid());
                createCoupon.setSendState(0);
                CreateCouponDao.getInstance().insert(createCoupon);
            }
            if (thirdPartyPayments != null && thirdPartyPayments.size() > 0) {
                for (SdkThirdPartyPayment payment : thirdPartyPayments) {
                    payment.setSn(soldTicket.getSdkTicket().getSn());
                    if (!refund) {
                        payment.setStatus(0);
                    }
                    ThirdPartyPaymentTable.getInstance().insertPayment(payment);
                }
            }
        }

        if (!refund) {
            notifyPaymentEquipment(payments);
        }
    }

    /**
     * Same as buildPassProductData, but reads quantity and total amount from saved ticket items.
     * Returns null for a null or empty list.
     */
    public static List<PromotionPassProductData> buildPassProductDataFromItems(List<SdkTicketItem> sdkTicketItems) {
        List<PromotionPassProductData> promotionPassProductDatas = null;
        if (ListUtils.isNotEmpty(sdkTicketItems)) {
            promotionPassProductDatas = new ArrayList<>(sdkTicketItems.size());
            for (SdkTicketItem item : sdkTicketItems) {
                Logger.error("chl", ">>>>>> SdkTicketItem promotionpassProductUid == " + item.getPromotionPassProductUid());
                if (item.getPromotionPassProductUid() != 0) {
                    PromotionPassProductData passProductData = new PromotionPassProductData();
                    passProductData.totalQty = item.getQuantity();
                    passProductData.totalAmount = item.getTotalAmount();
                    promotionPassProductDatas.add(passProductData);
                }
            }
        }
        return promotionPassProductDatas;
    }

    public void setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
    }

    public void setUseFixedSn(boolean useFixedSn) {
        this.useFixedSn = useFixedSn;
    }

    public void setHangOrderTempUids(List<Long> hangOrderTempUids) {
        this.hangOrderTempUids = hangOrderTempUids;
    }

    public void setReprinted(boolean reprinted) {
        this.reprinted = reprinted;
    }

    public void setHangReceipt(boolean hangReceipt) {
        this.hangReceipt = hangReceipt;
    }

    public void setSkipPrint(boolean skipPrint) {
        this.skipPrint = skipPrint;
    }

    public void reserved(boolean reServer){

    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public void setMarkNo(String markNo) {
        this.markNo = markNo;
    }

    public void setPrintEnabled(boolean printEnabled) {
        this.printEnabled = printEnabled;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public void setSentState(int sentState) {
        this.sentState = sentState;
    }

    public void setPointExchangeQuantity(int pointExchangeQuantity) {
        this.pointExchangeQuantity = pointExchangeQuantity;
    }

    public void setPointExchangeRuleUid(long pointExchangeRuleUid) {
        this.pointExchangeRuleUid = pointExchangeRuleUid;
    }

    public void setPointExchangeRuleUserId(int pointExchangeRuleUserId) {
        this.pointExchangeRuleUserId = pointExchangeRuleUserId;
    }

    public void setPrePay(int prePay) {
        this.prePay = prePay;
    }

    public void setRefunded(boolean refunded) {
        this.refund = refunded;
    }

    public void setSelfServiceText(String selfServiceText) {
        this.selfServiceText = selfServiceText;
    }

    public void setThirdPartyOrderNo(String thirdPartyOrderNo) {
        this.thirdPartyOrderNo = thirdPartyOrderNo;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public void setRounding(BigDecimal rounding) {
        this.rounding = rounding;
    }

    public void setSaleGuiders(List<SdkSaleGuider> saleGuiders) {
        this.saleGuiders = saleGuiders;
    }

    /**
     * The first guider of a non-empty list becomes the main guider. The whole list is converted
     * into sale guiders either way.
     */
    public void setGuiders(List<SdkGuider> sdkGuiders) {
        if (ListUtils.isNotEmpty(sdkGuiders)) {
            this.guider = sdkGuiders.get(0);
        }
        this.saleGuiders = GuiderConverter.toSaleGuiders(sdkGuiders);
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public void setRestaurantTables(List<SdkRestaurantTable> sdkRestaurantTables) {
        this.restaurantTables = sdkRestaurantTables;
    }

    public void setGuider(SdkGuider guider) {
        this.guider = guider;
    }

    public void setDeliveryType(SdkTicketDeliveryType deliveryType) {
        this.deliveryType = deliveryType;
    }

    public void setSellTicketUid(long sellTicketUid) {
        this.sellTicketUid = sellTicketUid;
    }

    /**
     * Undoes a built ticket. Pass-card counts are restored, queued prints dropped and the local
     * ticket deleted and reported with code 9. Shared state is reset: the serial goes back to
     * savedSnSequence and a fresh external order id is made. It does nothing when no ticket was
     * built, and it is the only place that clears processing.
     */
    public void discardTicket() {
        if (null != soldTicket) {
            //计次卡次数重新减少或者增加
            if (null != customer && customer.getUid() != 0) {
                long lastGroupBatchUid = 0;
                for (Product product : products) {
                    List<DiscountType> discountTypes = product.getDiscountTypes();
                    if (discountTypes != null) {
                        if (discountTypes.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                            // Skips the combo lines after the first in a group batch, because
                            // createTicket only changed the count once per batch.
                            if (discountTypes.contains(DiscountType.PROMOTION_COMBO) && lastGroupBatchUid != 0 && lastGroupBatchUid == product.getGroupBatchUId()) {
                                continue;
                            }
                            lastGroupBatchUid = product.getGroupBatchUId();
                            CustomerPassProductDao customerPassProductDao = CustomerPassProductDao.getInstance();
                            List<SyncCustomerPassProduct> syncCustomerPassProducts = customerPassProductDao.queryList("uid=?", new String[]{product.getSdkCustomerPassProductCost().getUid() + ""});
                            if (ListUtils.isNotEmpty(syncCustomerPassProducts)) {
                                SyncCustomerPassProduct syncCustomerPassProduct = syncCustomerPassProducts.get(0);
                                int number = discountTypes.contains(DiscountType.PROMOTION_COMBO) ? 1 : product.getQty().intValue();
                                // This runs opposite to createTicket: a sale adds the quantity
                                // back and a refund takes it away again. A combo uses one per
                                // batch, as in createTicket.
                                number = refund ? -number : number;
                                // A sale of 2 that took the count from 8 to 6 adds 2 back here,
                                // giving 8 again.
                                syncCustomerPassProduct.setAvailableTimes(syncCustomerPassProduct.getAvailableTimes() + number);
                                customerPassProductDao.addOrUpdateService(syncCustomerPassProduct);
                            }
                        }
                    }
                }
            }

            pendingTasks.clear();
            TicketRepository.getInstance().deleteTicket(soldTicket);
            ErrorReporter.report(soldTicket, 9);
            soldTicket = null;
            processing = false;
            cashier = null;
            customer = null;
            // Clears the list createTicket built, so the Product objects are no longer held here.
            products.clear();
            RamState.terminalNumber = savedSnSequence;
            RamState.sessionData.externalOrderId = NumberUtils.generateTimestampId();
        }
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public void setShippingFee(BigDecimal shippingFee) {
        this.shippingFee = shippingFee;
    }

    public void setShoppingCardCosts(List<ShoppingCardCost> shoppingCardCosts) {
        this.shoppingCardCosts = shoppingCardCosts;
    }

    /**
     * Uploads the stored ticket rows. An offline device or no stored rows for the ticket discards
     * the ticket and calls onStart. Otherwise it waits for the server, then either marks the rows,
     * submits third-party payments and calls onFinish, or discards and calls onStart.
     */
    public void uploadTickets(final CheckoutListener mCallBack) {

        if (!NetworkUtil.isConnected()) {
            discardTicket();
            mCallBack.onStart();
            return;
        }
        String url = ApiUrls.TicketAddUrl;
        Map<String, Object> params = new HashMap<>();

        final List<SdkTicketAdd> sdkTicketAdds = TicketRepository.getInstance().findTicketAddsByUid(ticketUid);
        if (ListUtils.isEmpty(sdkTicketAdds)) {
            discardTicket();
            mCallBack.onStart();
            return;
        }
        // The rows are adjusted by TicketStockUpdater before they are put into the request,
        // together with the cached common parameters.
        TicketStockUpdater.fixTicketAdds(sdkTicketAdds);
        params.put("tickets", sdkTicketAdds);
        params.putAll(ApiUrls.CachedValues);
        // 15 second timeout, 7 retries and a backoff multiplier of 0, so each retry waits the same
        // timeout.
        DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(15000, 7, 0.0f);
        RequestHelper.postRequestWithHeaders(url, null, ManagerApp.getInstance(), params, null, null, defaultRetryPolicy, new ResponseListener() {
            @Override
            public void error(ApiRespondData respondData) {
                // A retryable error message counts as accepted: each row gets sent state 0 and its
                // upload count reset to 0. Any other error rolls the ticket back.
                if (isRetryableError(respondData.getAllErrorMessage())) {
                    for (SdkTicketAdd sdkTicketAdd : sdkTicketAdds) {
                        TicketRepository.getInstance().updateSentStateAndUploadCount(sdkTicketAdd, 0, 0);
                    }
                    submitThirdPartyPayments();
                    mCallBack.onFinish();
                } else {
                    discardTicket();
                    mCallBack.onStart();
                }
            }

            @Override
            public void success(ApiRespondData respondData) {
                Integer errorCode = respondData.getErrorCode();
                // Accepted when the error code is 9010, when the response succeeds or when the
                // message is retryable. Code 9010 marks the rows with sent state 1, and every
                // other accepted case with 0.
                if ((errorCode != null && errorCode == 9010) || respondData.isSuccess() || isRetryableError(respondData.getAllErrorMessage())) {
                    int state = (null != errorCode && errorCode == 9010) ? 1 : 0;
                    for (SdkTicketAdd sdkTicketAdd : sdkTicketAdds) {
                        TicketRepository.getInstance().updateSentStateAndUploadCount(sdkTicketAdd, state, 0);
                    }
                    submitThirdPartyPayments();
                    mCallBack.onFinish();
                } else {
                    discardTicket();
                    mCallBack.onStart();
                }
            }
        });
    }

    public void setStockFlowType(int stockFlowType) {
        this.stockFlowType = stockFlowType;
    }

    public boolean isOnlinePayment() {
        return onlinePayment;
    }

    public void setHangSaved(boolean hangSaved) {
        this.hangSaved = hangSaved;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public void setThirdPartyPayments(List<SdkThirdPartyPayment> thirdPartyPayments) {
        this.thirdPartyPayments = thirdPartyPayments;
    }

    public void setTicketExt(TicketExt ticketExt) {
        this.ticketExt = ticketExt;
    }

    public void setNoPrint(boolean noPrint) {
        this.noPrint = noPrint;
    }

    public void setUserTicketTagUids(List<Long> userTicketTagUids) {
        this.userTicketTagUids = userTicketTagUids;
    }

    public void setWarehouseUserId(long warehouseUserId) {
        this.warehouseUserId = warehouseUserId;
    }

    public void setWarehouseUserName(String warehouseUserName) {
        this.warehouseUserName = warehouseUserName;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    private TicketExt ticketExt;

    /**
     * Records the sale and prints it, once per instance and only for sentState 0. receiptSaved is
     * set before any work, so a second call returns even if the first one stopped part-way.
     * soldTicket must already be built by checkout.
     */
    public void saveTicket() {
        if (receiptSaved || sentState != 0) {
            return;
        }
        receiptSaved = true;
        //单据保存后数据录入
        RamState.cashierData.saveReceiptData(false, refund, changePay, payments, webOrderNo, taxFee, serviceFee, buildPassProductData(products));

        TicketStockUpdater.updateStock(products, !refund);
        Coupon coupon = null;
        // A coupon made by the promotion is only handled on a plain sale that is not unprinted or
        // hung. In pay mode it goes to the customer display as a lottery event. Otherwise it is
        // stored as a created coupon and printed on the receipt.
        if (!refund && !noPrint && !hangSaved) {
            Coupon createdCoupon = saleState.discountResult == null ? null : saleState.discountResult.getCoupon();
            Logger.printChunked("GGGGGGG saveLocalOrder coupon = " + createdCoupon);
            if (createdCoupon != null) {
                if (AppSettings.payModeEnabled) {
                    RamState.CouponInfo couponInfo = RamState.couponInfo;
                    couponInfo.coupon = createdCoupon;
                    couponInfo.couponUid = soldTicket.getSdkTicket().getUid();
                    couponInfo.customerUid = saleState.customer == null ? 0 : saleState.customer.getUid();
                    ClientDisplayEvent clientDisplayEvent = new ClientDisplayEvent(ClientDisplayEvent.TYPE_COUPON_LOTTERY);
                    BusProvider.getInstance().post(clientDisplayEvent);
                    ClientDisplaySocketClient.offerClientDisplayEvent(clientDisplayEvent);
                } else {
                    SdkCreateCoupon createCoupon = new SdkCreateCoupon();
                    createCoupon.setCode(createdCoupon.getCode());
                    createCoupon.setTicketUid(soldTicket.getSdkTicket().getUid());
                    SdkCustomer sdkCustomer = saleState.customer;
                    createCoupon.setCustomerUid(sdkCustomer == null ? 0 : sdkCustomer.getUid());
                    createCoupon.setPromotionCouponUid(createdCoupon.getPromotionCoupon().getUid());
                    createCoupon.setSendState(0);
                    CreateCouponDao.getInstance().insert(createCoupon);
                    coupon = createdCoupon;
                }
                Logger.printChunked("GGGGGGG has coupon");
            }
        }
        if (thirdPartyPayments != null && thirdPartyPayments.size() > 0) {
            for (SdkThirdPartyPayment payment : thirdPartyPayments) {
                payment.setSn(soldTicket.getSdkTicket().getSn());
                if (!refund) {
                    payment.setStatus(0);
                }
                ThirdPartyPaymentTable.getInstance().insertPayment(payment);
            }
        }
        CashierData.saveCashierData();
        // The used-coupon list may be null. It is stored on the ticket and saved as it is.
        ArrayList<TicketUsedCoupon> ticketUsedCoupons = buildUsedCoupons();
        soldTicket.setTicketUsedCoupons(ticketUsedCoupons);
        CouponRecords.getInstance().save(ticketUsedCoupons);

        final BusService bus = BusService.getInstance();

        // Queued pass-product receipts print before the main receipt. In self-service mode with
        // ticketFunction 4, each printer named by the product categories gets a receipt with only
        // its products. A pin template prints one pin ticket. Otherwise one receipt is printed for
        // the whole ticket.
        if (printEnabled) {
            if (ListUtils.isNotEmpty(pendingTasks)) {
                for (PrintJob task : pendingTasks) {
                    bus.post(task);
                }
                pendingTasks.clear();
            }
            if (AppSettings.ticketFunction == 4 && SettingsStore.isSelfServiceEnabled()) {
                SyncCateDao syncCateDao = SyncCateDao.getInstance();
                Map<Long, List<Product>> productsMap = new HashMap<>();
                for (Product product : products) {
                    List<SyncCate> cates = syncCateDao.queryList("productUid=?", new String[]{product.getSdkProduct().getUid() + ""});
                    if (cates.size() > 0) {
                        for (SyncCate cate : cates) {
                            String printerUids = cate.getPrinterUids();
                            if (printerUids != null && !printerUids.equals("")) {
                                // Printer uids are a comma-separated list of numbers. "3,7" puts
                                // the product in the lists for printers 3 and 7, and a non-numeric
                                // part makes parseLong throw.
                                String[] printUidArray = printerUids.split(",");
                                for (String uid : printUidArray) {
                                    Long printUid = Long.parseLong(uid);
                                    List<Product> tmpProducts = productsMap.get(printUid);
                                    if (tmpProducts == null) {
                                        tmpProducts = new ArrayList<>(5);
                                    }
                                    tmpProducts.add(product);
                                    productsMap.put(printUid, tmpProducts);
                                }
                            }
                        }
                    }
                }
                Set<Long> printUidSet = productsMap.keySet();
                for (Long printerUid : printUidSet) {
                    List<Product> tmpProducts = productsMap.get(printerUid);
                    if (tmpProducts == null || tmpProducts.size() == 0) {
                        continue;
                    }
                    for (LocalUserPrinter localUserPrinter : RamState.localUserPrinters) {
                        if (localUserPrinter.getSyncUserPrinter().getUid() == printerUid) {
                            ReceiptPrinter receiptPrinter = new ReceiptPrinter(soldTicket, tmpProducts, 0, coupon, localUserPrinter.getSyncUserPrinter().getName());
                            bus.post(receiptPrinter);
                            break;
                        }
                    }
                }
            } else if ("针式基础模板".equals(AppSettings.paperWidth)) {
                bus.post(new PinTicketJob(soldTicket, products));
            } else {
                ReceiptPrinter receiptPrinter = new ReceiptPrinter(soldTicket, products, 0, coupon);
                bus.post(receiptPrinter);
            }
        } else {
            // With printing off, only the first payment with code 1 triggers a job.
            for (SdkTicketPayment payment : payments) {
                if (payment.getPayMethodCode().intValue() == 1) {  // 如果有现金支付
                    //只打开钱箱
                    bus.post(EmptyPrintJob.getInstance());
                    break;
                }
            }
        }
        // The early returns below skip kitchen dispatch and labels. They apply to hang receipts,
        // to reversed, skipped or refund tickets unless returning goods is enabled, and to
        // reprints and hung tickets.
        if (hangReceipt) {
            return;
        }
        if (reversed || skipPrint || refund) {
            if (!AppSettings.returnGoodsEnabled) {
                return;
            }
        }

        if (reprinted) {
            return;
        }

        // A refund sends kitchen orders with type -164133 and dispatch receipts with type 1. A
        // sale uses 0 for both, and finishSave reuses receiptType as the label copy count.
        int orderType = refund ? -164133 : 0;
        int receiptType = refund ? 1 : 0;


        if (hangSaved) {
            return;
        }

        // Products are grouped by the printers their categories name. Device type 0 gets a receipt
        // dispatcher and every other device type gets a kitchen order. Printer uids with no
        // matching local printer are skipped.
        if (AppSettings.autoDiscountEnabled) {
            SyncCateDao syncCateDao = SyncCateDao.getInstance();
            Map<Long, List<Product>> productsMap = new HashMap<>();
            for (Product product : products) {
                List<SyncCate> cates = syncCateDao.queryList("productUid=?", new String[]{product.getSdkProduct().getUid() + ""});
                if (cates.size() > 0) {
                    for (SyncCate cate : cates) {
                        String printerUids = cate.getPrinterUids();
                        if (printerUids != null && !printerUids.equals("")) {
                            String[] printUidArray = printerUids.split(",");

                            for (String uid : printUidArray) {
                                Long printUid = Long.parseLong(uid);
                                List<Product> tmpProducts = productsMap.get(printUid);
                                if (tmpProducts == null) {
                                    tmpProducts = new ArrayList<>(5);
                                }
                                tmpProducts.add(product);
                                productsMap.put(printUid, tmpProducts);
                            }

                        }
                    }
                }
            }
            Set<Long> printUidSet = productsMap.keySet();
            for (Long printerUid : printUidSet) {
                List<Product> tmpProducts = productsMap.get(printerUid);
                if (tmpProducts == null || tmpProducts.size() == 0) {
                    continue;
                }

                for (LocalUserPrinter localUserPrinter : RamState.localUserPrinters) {
                    if (localUserPrinter.getSyncUserPrinter().getUid() == printerUid) {
                        Logger.printChunked("localUserPrinter.getDeviceType() = " + localUserPrinter.getDeviceType());
                        if (localUserPrinter.getDeviceType() == 0) {
                            ReceiptDispatcher receiptDispatcher = new ReceiptDispatcher(soldTicket, tmpProducts, printerUid);
                            receiptDispatcher.setReceiptType(receiptType);
                            bus.postDispatcher(receiptDispatcher, printerUid);

                        } else {
                            HangOrderManager.printKitchenOrder(soldTicket, tmpProducts, null, printerUid, orderType, null, null);
                        }
                        break;
                    }
                }


            }
        } else {
            List<Product> allProduct = new ArrayList<>();
            List<Product> attr2PrintProduct = new ArrayList<>();
            List<Product> attr3PrintProduct = new ArrayList<>();
            List<Product> attr4PrintProduct = new ArrayList<>();
            // A product flagged "y" in attribute 2, 3 or 4 goes to printer 1, 2 or 3 for each flag
            // it has. It is added to allProduct once, however many flags it has, and allProduct
            // goes to printer 0.
            for (Product product : products) {
                boolean isDefaultPrinter = false;
                String attribute2 = product.getSdkProduct().getAttribute2();
                if (attribute2 != null && attribute2.equalsIgnoreCase("y")) {
                    isDefaultPrinter = true;
                    allProduct.add(product);
                    attr2PrintProduct.add(product);
                }
                String attribute3 = product.getSdkProduct().getAttribute3();
                if (attribute3 != null && attribute3.equalsIgnoreCase("y")) {
                    if (!isDefaultPrinter) {
                        isDefaultPrinter = true;
                        allProduct.add(product);
                    }
                    attr3PrintProduct.add(product);
                }
                String attribute4 = product.getSdkProduct().getAttribute4();
                if (attribute4 != null && attribute4.equalsIgnoreCase("y")) {
                    if (!isDefaultPrinter) {
                        isDefaultPrinter = true;
                        allProduct.add(product);
                    }
                    attr4PrintProduct.add(product);
                }

            }
            // The two type objects are reused for each printer by changing their value. Each block
            // must therefore set its value before calling isTypeSupported.
            SupportPrintType receiptDispatcherType = new SupportPrintType(ReceiptDispatcher.class, 1L);
            SupportPrintType kitchenOrderType = new SupportPrintType(KitchenOrder.class, 1L);

            if (attr2PrintProduct.size() > 0) {

                if (bus.isTypeSupported(kitchenOrderType)) {
                    HangOrderManager.printKitchenOrder(soldTicket, attr2PrintProduct, null, 1L, orderType, null, null);
                }
                if (bus.isTypeSupported(receiptDispatcherType)) {
                    ReceiptDispatcher receiptDispatcher = new ReceiptDispatcher(soldTicket, attr2PrintProduct, 1L);
                    receiptDispatcher.setReceiptType(receiptType);
                    bus.postDispatcher(receiptDispatcher, 1L);
                }
            }

            if (attr3PrintProduct.size() > 0) {
                receiptDispatcherType.setValue(2L);
                kitchenOrderType.setValue(2L);
                if (bus.isTypeSupported(kitchenOrderType)) {
                    HangOrderManager.printKitchenOrder(soldTicket, attr3PrintProduct, null, 2L, orderType, null, null);
                }
                if (bus.isTypeSupported(receiptDispatcherType)) {
                    ReceiptDispatcher receiptDispatcher = new ReceiptDispatcher(soldTicket, attr3PrintProduct, 2L);
                    receiptDispatcher.setReceiptType(receiptType);
                    bus.postDispatcher(receiptDispatcher, 2L);
                }
            }

            if (attr4PrintProduct.size() > 0) {
                receiptDispatcherType.setValue(3L);
                kitchenOrderType.setValue(3L);
                if (bus.isTypeSupported(kitchenOrderType)) {
                    HangOrderManager.printKitchenOrder(soldTicket, attr4PrintProduct, null, 3L, orderType, null, null);
                }
                if (bus.isTypeSupported(receiptDispatcherType)) {
                    ReceiptDispatcher receiptDispatcher = new ReceiptDispatcher(soldTicket, attr4PrintProduct, 3L);
                    receiptDispatcher.setReceiptType(receiptType);
                    bus.postDispatcher(receiptDispatcher, 3L);
                }
            }

            if (allProduct.size() > 0) {
                receiptDispatcherType.setValue(0L);
                kitchenOrderType.setValue(0L);
                if (bus.isTypeSupported(kitchenOrderType)) {
                    HangOrderManager.printKitchenOrder(soldTicket, allProduct, null, 0L, orderType, null, null);
                }
                if (bus.isTypeSupported(receiptDispatcherType)) {
                    ReceiptDispatcher receiptDispatcher = new ReceiptDispatcher(soldTicket, allProduct, 0L);
                    receiptDispatcher.setReceiptType(receiptType);
                    bus.postDispatcher(receiptDispatcher, 0L);
                }
            }

        }


        // Labels print last, and only when none of the early returns above applied.
        finishSave(receiptType);
    }

    /**
     * Runs one checkout end to end. It takes the next serial number, builds the ticket, rewrites
     * the payment list for pass-card and shopping-card use, and inserts the ticket locally. Online
     * payments stop after the insert, with sent state 12. All other payments also save, print and
     * submit third-party payments straight away. Returns false if a checkout is already running on
     * this instance, if the ticket cannot be built or if the insert fails.
     */
    public synchronized boolean checkout() {
        // Only discardTicket resets this flag. After any attempt, successful or not, this instance
        // refuses further checkouts until it has been discarded.
        if (processing) {
            return false;
        }
        processing = true;

        pendingTasks.clear();
        boolean success = false;
        // With ticketFunction 1 and selling locked, one delete job is sent to the hang socket. It
        // names each distinct hang receipt group once, with kitchen printing turned off.
        if (AppSettings.ticketFunction == 1) {
            if (RamState.sessionData.sellingLocked) {
                HangOrderDel hangOrderDel = new HangOrderDel();
                hangOrderDel.setIsNotKitchenPrint(true);
                List<Long> deleteReceiptUids = new ArrayList<>();
                for (HangReceipt hangReceipt : RamState.sessionData.hangReceipts) {
                    if (!deleteReceiptUids.contains(hangReceipt.getSameId())) {
                        deleteReceiptUids.add(hangReceipt.getSameId());
                    }
                }
                hangOrderDel.setDeleteReceiptUids(deleteReceiptUids);
                HangSocketClient.addJob(hangOrderDel);
            }
        }
        nextSn();
        // When receipt QR is disabled the pos type rotates: it counts up and wraps back to the
        // default after it passes the maximum.
        if (!AppSettings.receiptQrEnabled) {
            RamState.posType += 1;
            if (RamState.posType > SettingsStore.maxPosType()) {
                RamState.posType = SettingsStore.defaultPosType();
            }
        }

        cashier = RamState.cashierData.getLoginCashier().deepCopy();

        // On a sale the session customer's clone replaces any customer from applyCustomer. Nonzero
        // points or point money make the sale take the online path.
        if (!refund) {
            if (null != saleState.customer) {
                try {
                    customer = (SdkCustomer) saleState.customer.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                if (customerPoint.compareTo(BigDecimal.ZERO) != 0 || customerPointAmount.compareTo(BigDecimal.ZERO) != 0) {
                    onlinePayment = true;
                }
            }
        }

        // A null ticket returns the serial to its previous value so the number is not used up.
        // processing stays set.
        soldTicket = createTicket();
        if (soldTicket == null) {
            RamState.terminalNumber = savedSnSequence;
            return false;
        }
        Logger.printChunked("DDDDD soldTicket.profit = " + soldTicket.getSdkTicket().getTotalProfit());
        int index = -1;
        // Pass-card use or a nonzero balance adds a code-4 payment for the balance. With more than
        // one payment, the first zero-amount payment of another code is then removed: for [code 1
        // at 0, code 4 at 10], the code 1 entry goes.
        if (!refund && (customerPassUsed || (null != balanceAmount && balanceAmount.compareTo(BigDecimal.ZERO) != 0))) {
            SdkTicketPayment sdkTicketPayment = new SdkTicketPayment();
            sdkTicketPayment.setPayMethod("次卡");
            sdkTicketPayment.setName("次卡");
            sdkTicketPayment.setPayMethodCode(4);
            sdkTicketPayment.setAmount(balanceAmount);
            payments.add(sdkTicketPayment);

            if (payments.size() > 1) {
                int zeroIndex = -1;
                for (int i = 0; i < payments.size(); i++) {
                    SdkTicketPayment payment = payments.get(i);
                    //去掉第一个金额为 0 的其它支付方式
                    if (!payment.getPayMethodCode().equals(4)) {
                        if (payment.getAmount().compareTo(BigDecimal.ZERO) == 0) {
                            zeroIndex = i;
                            break;
                        }
                    }
                }
                if (zeroIndex > -1) {
                    payments.remove(zeroIndex);
                }
            }
            onlinePayment = true;
        }
        List<SdkTicketPayment> sdkTicketpayments = new ArrayList<>();

        BigDecimal sdkTicketPaymentTotalAmount = BigDecimal.ZERO;
        // sdkTicketpayments copies payments in the same order. The removal below can therefore use
        // the same index in both lists.
        for (int i = 0; i < payments.size(); i++) {
            SdkTicketPayment payment = payments.get(i);
            sdkTicketpayments.add(payment);
            if (payment.getPayMethodCode().intValue() == 2 || payment.getPayMethodCode().intValue() == 19) {
                onlinePayment = true;
            }
            if (!refund) {

                // Without table ordering, the amount of a code-2 payment caps the shopping-card
                // deduction. index records its position, and with several code-2 payments the last
                // one wins.
                if (!AppSettings.tableOrderEnabled) {
                    if (payment.getPayMethodCode().intValue() == 2) {
                        Logger.printChunked("xxxx sdkTicketPayment amount = " + payment.getAmount());
                        ShoppingCardCostResult result = calcShoppingCardCostAll(payment.getAmount(), products, false);
                        sdkTicketPaymentTotalAmount = NumberUtils.scaleThree(result.getAmount());
                        shoppingCardCosts = result.getCosts();
                        index = i;
                    }
                }
                // Each card cost is linked to the customer and the ticket before being stored on
                // the ticket.
                if (shoppingCardCosts != null && customer != null) {
                    for (ShoppingCardCost shoppingCardCost : shoppingCardCosts) {
                        shoppingCardCost.setCustomerUid(customer.getUid());
                        shoppingCardCost.setTicketUid(soldTicket.getSdkTicket().getUid());
                    }
                }
            }


        }

        soldTicket.setShoppingCardCostList(shoppingCardCosts);
        soldTicket.setPrepaidCardCostList(prepaidCardCostList);


        if (!refund) {
            // The card deduction comes out of the code-2 payment and is added as a code-19
            // payment. If a code-2 payment of 50 has 30 deducted, it becomes 20 and a code-19
            // payment of 30 is added. A full 50 deduction removes the code-2 payment.
            if (sdkTicketPaymentTotalAmount.compareTo(BigDecimal.ZERO) > 0) {
                SdkTicketPayment sdkTicketPayment = new SdkTicketPayment();
                sdkTicketPayment.setPayMethod("购物卡");
                sdkTicketPayment.setName("购物卡");
                sdkTicketPayment.setPayMethodCode(19);
                sdkTicketPayment.setAmount(sdkTicketPaymentTotalAmount);
                Logger.printChunked("xxxx 购物卡 = " + sdkTicketPaymentTotalAmount);
                BigDecimal paymentAmount = payments.get(index).getAmount();
                if (sdkTicketPaymentTotalAmount.compareTo(paymentAmount) == 0) {
                    payments.remove(index);
                    sdkTicketpayments.remove(index);
                } else if (sdkTicketPaymentTotalAmount.compareTo(paymentAmount) < 0) {
                    payments.get(index).setAmount(paymentAmount.subtract(sdkTicketPaymentTotalAmount));
                }
                payments.add(sdkTicketPayment);
                sdkTicketpayments.add(sdkTicketPayment);
            }
            // For a code-2 payment, the customer's non-negative money is subtracted. A positive
            // remainder becomes the ticket's credit amount: 100 paid against money of 60 gives a
            // credit of 40.
            if (null != customer) {
                for (SdkTicketPayment sdkTicketPayment : sdkTicketpayments) {
                    if (sdkTicketPayment.getPayMethodCode().intValue() == 2) {
                        BigDecimal creditAmount = sdkTicketPayment.getAmount();
                        if (customer.getMoney().compareTo(BigDecimal.ZERO) >= 0) {
                            creditAmount = creditAmount.subtract(customer.getMoney());
                        }
                        Logger.error("chl", "==========creditAmount ==" + creditAmount);
                        if (creditAmount.compareTo(BigDecimal.ZERO) > 0) {
                            soldTicket.getSdkTicket().setCreditAmount(creditAmount);
                        }
                    }
                }
            }
        }


        soldTicket.setSdkTicketpayments(sdkTicketpayments);
        // Online payments are only inserted, with sent state 12, and saving and printing are left
        // for later. Other payments are saved, printed and submitted right after a successful
        // insert. An insert result below 0 returns false.
        if (onlinePayment) {
            soldTicket.setSentState(12);
            soldTicket.setTicketExt(ticketExt);
            long result = TicketStockUpdater.insertTicket(soldTicket, soldTicketItems, ticketExt);
            if (result > -1L) {
                success = true;
            }
        } else {
            soldTicket.setTicketExt(ticketExt);
            long result = TicketStockUpdater.insertTicket(soldTicket, soldTicketItems, ticketExt);
            if (result > -1L) {
                saveTicket();
                submitThirdPartyPayments();
                success = true;
            }
        }
        return success;
    }

    public void setChangePay(BigDecimal changePay) {
        this.changePay = changePay;
    }

    /**
     * Stores a clone of the customer together with cash and point values. On a sale, checkout
     * later replaces the customer with a clone of the session customer when one is set. The point
     * fields decide the online path in checkout and the item discount rule in createTicketItem.
     */
    public void applyCustomer(SdkCustomer customer,
                              BigDecimal cashAmount, BigDecimal customerPoint, BigDecimal customerPointAmount, BigDecimal appliedMoneyFromCustomerPoint) {
        try {
            this.customer = (SdkCustomer) customer.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        this.cashAmount = cashAmount;
        this.customerPoint = customerPoint;
        this.customerPointAmount = customerPointAmount;
        this.appliedMoneyFromCustomerPoint = appliedMoneyFromCustomerPoint;

        Logger.printChunked("XXXXXXX222 customerPoint = " + customerPoint);
        Logger.printChunked("XXXXXXX222 appliedMoneyFromCustomerPoint = " + appliedMoneyFromCustomerPoint);
    }

    /**
     * A non-null value here stops createTicket from filling in the reward point from the discount
     * result.
     */
    public void setCustomerRewardPoint(BigDecimal customerRewardPoint) {
        this.customerRewardPoint = customerRewardPoint;
    }
}
