/*
 * Builds one sale, refund or exchange ticket from the current checkout session, stores it locally,
 * and then prints it and optionally confirms it with the server. Callers first fill the fields
 * through the setters and constructors, then call saveLocalOrder. That method resolves the order
 * number, calls createTicket, which turns each product into a line item through createTicketItem
 * and spreads coupon discounts with applyCouponDiscounts, then rewrites the payment list for
 * pass-product and shopping-card amounts and saves. Tickets needing server confirmation stop
 * there, and commitCustomerTickets later posts them; on failure clearCurrentTicket undoes the
 * pass-product counts and deletes the ticket. Instances read and write shared RamState session
 * data, so one instance serves one ticket.
 */
package cn.valririo.www.selling;

import android.text.TextUtils;

import app.checkout.sale.SellingManager;
import app.checkout.sale.SaleState;
import cn.garravan.valririo.checkout.discount.DiscountAnalysisBuilder;
import cn.garravan.valririo.checkout.discount.request.CustomerPassProduct;
import cn.garravan.valririo.checkout.discount.request.RuleGroupList;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.DiscountAnalysis;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.sync.entity.SyncCate;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.garravan.valririo.sync.entity.SyncProductReminder;
import cn.garravan.valririo.sync.entity.SyncProductReminderCycle;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.CateDao;
import app.data.dao.CreateCouponDao;
import cn.valririo.www.database.CustomerManager;
import app.data.dao.CustomerPassProductDao;
import app.data.dao.PassProductDao;
import cn.valririo.www.database.ProductReminderDao;
import app.data.dao.PromotionRuleDao;
import cn.valririo.www.database.StringPair;
import app.data.dao.SyncCustomerPassProductDao;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.database.TicketUsedCouponDao;
import cn.valririo.www.database.ThirdPartyPaymentDao;
import cn.valririo.www.hangorder.NetworkUtil;
import cn.valririo.www.hangorder.OperateLogs;
import cn.valririo.www.hangorder.PosSettings;
import cn.valririo.www.hangorder.TicketStockUpdater;
import cn.valririo.www.hardware.payment_equipment.PaymentCallback;
import cn.valririo.www.hardware.payment_equipment.PaymentHandler;
import cn.valririo.www.hardware.payment_equipment.PaymentRequest;
import cn.valririo.www.hardware.printer.TicketPrinter;
import cn.valririo.www.hardware.receipt.CashDrawerTask;
import cn.valririo.www.hardware.printer.receipt.PassProductCostPrint;
import cn.valririo.www.hardware.receipt.PrintTemplate;
import cn.valririo.www.hardware.receipt.SalesReceiptPrinter;
import app.print.receipt.ReceiptPrinter;
import cn.valririo.www.service.hang.BusService;
import cn.valririo.www.hardware.printer.receipt.TemplateReceiptPrinter;
import cn.valririo.www.hardware.printer.receipt.TicketPrintJob;
import cn.valririo.www.http.ApiUrls;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.ApiClient;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.sale.guider.SaleGuiderConverter;
import app.log.Logger;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.HangOrderDel;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.MatchSceneMarketingRule;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.PromotionPassProductData;
import cn.valririo.www.mo.SdkCreateCoupon;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkNextConsumptionReminder;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.ShoppingCardResult;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.mo.TicketDiscountDetailDto;
import cn.valririo.www.mo.TicketExt;
import cn.valririo.www.mo.TicketUsedCoupon;
import cn.valririo.www.mo.couponPaySwitch.ConsumeCouponResponseDTO;
import cn.valririo.www.mo.couponPaySwitch.DiscountInfo;
import cn.valririo.www.mo.couponPaySwitch.PrepareCouponResponseDTO;
import cn.valririo.www.ordernum.promotion.ShoppingCardHelper;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.resource.R;
import cn.valririo.www.service.common.EventPoster;
import cn.valririo.www.service.common.HangOrderService;
import cn.valririo.www.service.hardware.HardwareService;
import cn.valririo.www.service.log.LogService;
import app.util.DateUtil;
import app.json.JsonHelper;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.HangPaymentInfo;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.ProductBatchCost;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPassProductCost;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductBatch;
import cn.valririo.www.vo.SdkPromotionRule;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketNextConsumptionReminder;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.SubsidyAmount;
import cn.valririo.www.vo.TicketCustomerPassProductCostPrint;

import com.android.volley.DefaultRetryPolicy;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 该类用于销售单据构造
 */

public class TicketUtil {

    /**
     * Line products of the sale. createTicket replaces this reference with its own list of the
     * processed products, so after a ticket is built clearCurrentTicket empties that internal list
     * and not the caller's list.
     */
    private List<Product> products;
    /**
     * Refund mode reverses the pass-product count changes, passes false to the stock update, gives
     * refund code 1 or 3, and stops coupon issuing, shopping-card splitting and payment-device
     * hand-off.
     */
    private boolean refund = false;
    //------------------------------------------------
    private SellingManager ticketState = RamState.sessionData;
    /**
     * Deep copy of the cashier taken when the object is built, so a logged-in cashier must exist
     * at construction. saveLocalOrder takes a fresh copy and clearCurrentTicket sets it to null.
     */
    private SdkCashier cashier = RamState.cashierData.getLoginCashier().deepCopy();
    /**
     * Private clone of the customer, set by setCustomerInfo or by saveLocalOrder for a sale. When
     * it is null, createTicket attaches a placeholder customer with uid 0.
     */
    private SdkCustomer customer;
    /**
     * Line items rebuilt on every createTicket call. applyCouponDiscounts changes their amounts in
     * place, and they are passed to TicketStockUpdater.saveTicket together with the ticket.
     */
    private List<SdkTicketItem> sdkTicketItems;
    private List<SdkRestaurantTable> saveTables;
    /**
     * Sale data of the session, captured at construction. Its discountResult supplies coupons,
     * reward points, marketing rule groups and discount analyses, and its customer overrides
     * this.customer in saveLocalOrder.
     */
    private SaleState sellingData = ticketState.saleData;
    /**
     * Set only by saveLocalOrder. saveAndPrint, onTicketCommitted and postTicketEvent read it
     * without a null check, so saveLocalOrder must run first; clearCurrentTicket does nothing
     * while it is null.
     */
    private Ticket soldTicket;
    private TicketExt ticketExt;
    private app.data.dao.SerializableStub ticketExtPrintInfo;
    //------------------------------------------------
    private boolean refundSwitch = false;
    private boolean isReversed = false;
    /**
     * Uid of the new SdkTicket. It is also stamped on subsidies and used coupons, and
     * commitCustomerTickets uses it to look up the stored ticket rows.
     */
    private long ticketUid;
    private long sellTicketUid;
    /**
     * Captured once at the start of createTicket and reused for the ticket time, the cycle-product
     * stamp, the default subsidy time and the ticket-level reminder date, so all of them match.
     */
    private String ticketDatetime;
    /**
     * createTicket declares a local amount (the sum of payments plus chargeMoney) that hides this
     * field there, and only logs the field.
     */
    private BigDecimal amount = BigDecimal.ZERO;
    private BigDecimal allDiscount = BigDecimal.ZERO;
    /**
     * Base of the ticket total in createTicket. The two-argument-amount constructor sets it equal
     * to amount.
     */
    private BigDecimal changePay = BigDecimal.ZERO;
    /**
     * Added to the summed payments to give the paid amount handed to the Ticket.
     */
    private BigDecimal chargeMoney = BigDecimal.ZERO;
    /**
     * Replaced in createTicket by the amount of the payment that matches the pay method found by
     * findPaymentIndex(1), when such a payment exists.
     */
    private BigDecimal customerBalance = BigDecimal.ZERO;
    /**
     * A positive value lets products with discounts disabled keep their promotion discount. For a
     * sale with a session customer, any non-zero value marks the ticket as pending sync.
     */
    private BigDecimal customerPoint = BigDecimal.ZERO;
    private BigDecimal customerMoney = BigDecimal.ZERO;
    /**
     * Starts as a copy of the session's additionalAmount. It is added to the ticket total and
     * becomes the amount of the pass-product payment that saveLocalOrder appends.
     */
    private BigDecimal passProductAmount = BigDecimal.ZERO;
    private BigDecimal appliedMoneyFromCustomerPoint = BigDecimal.ZERO;
    // 积分兑换的金额
    private BigDecimal pointExchangeAmount = BigDecimal.ZERO;
    /**
     * Amount of the session ticketPayment at construction. createTicket adds it to the total
     * together with a local of the same name that holds the prepaid-card sum.
     */
    private BigDecimal initialAmount = BigDecimal.ZERO;
    /**
     * Caller-supplied list that saveLocalOrder changes in place: it appends the pass-product and
     * shopping-card payments, removes a zero entry and may shrink or drop the shopping-card
     * payment, so the caller sees these changes.
     */
    private List<SdkTicketPayment> payments;
    /**
     * Default delivery type NULL. Only SEND or TAKE marks the ticket as spent outside the store.
     */
    private SdkTicketDeliveryType sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType();
    /**
     * When set, saveAndPrint issues no coupon from the discount result.
     */
    private boolean skipCoupon = false;
    /**
     * When set, saveAndPrint issues no coupon and skips the final TicketPrinter print and the
     * print event.
     */
    private boolean skipSave = false;
    /**
     * When set and no customer is attached, createTicket takes the customer from the stored
     * TicketCustomer rows whose sn equals this value and then deletes those rows.
     */
    private String webOrderNo;
    private String markNO = "0";
    private String remark;
    /**
     * When not empty, createTicket appends it to the remark in parentheses, e.g. remark "A" and
     * suffix "B" give "A(B)".
     */
    private String remarkSuffix;
    /**
     * When false, per-use pass-product receipts are not queued, and saveAndPrint only opens the
     * cash drawer for a code-1 payment instead of printing receipts.
     */
    private boolean passProductEnabled = true;
    /**
     * Set by createTicket when a registered customer uses a pass-product discount. It forces
     * saveLocalOrder to add the pass-product payment and mark the ticket as pending sync.
     */
    private boolean hasPassProduct = false;
    //
    private boolean isHangReceipt = false;
    //是否强制创建
    private boolean forceCreate = false;
    /**
     * Replaced in saveLocalOrder by the costs from ShoppingCardHelper when a code-2 payment is
     * split. Each cost is stamped with the customer and ticket uid there.
     */
    private List<ShoppingCardCost> shoppingCardCosts = new ArrayList<>();
    //扩台费
    private BigDecimal surchargeAmount = BigDecimal.ZERO;

    /**
     * Null means createTicket derives the value from the discount result. A value given through
     * the setter is kept as it is.
     */
    private BigDecimal customerRewardPoint = null;

    //增加保存在单据中的用户标签
    private List<Long> userTicketTagUids;

    /**
     * Copied onto the ticket unchanged.
     */
    private List<Long> hangOrderTempUids;

    /**
     * Primary guider with uid 0 until a setter supplies one. setGuiders picks the first of its
     * list.
     */
    private SdkGuider sdkGuider = new SdkGuider(0L);
    private List<SdkSaleGuider> saleGuiderList = new ArrayList<>();

    public void setCustomerRewardPoint(BigDecimal customerRewardPoint) {
        this.customerRewardPoint = customerRewardPoint;
    }

    /**
     * Passed to OrderNoGenerator.resolveOrderNo when saveLocalOrder generates the order number.
     */
    private boolean onlineFlag = false;

    /**
     * Base constructor used by the others. It reads the session sale data captured by the field
     * initialisers, so RamState.sessionData must already hold the current sale.
     */
    public TicketUtil() {
        // BigDecimal is immutable, so adding zero yields a value equal to additionalAmount that is
        // independent of later session reassignments.
        passProductAmount = sellingData.additionalAmount.add(BigDecimal.ZERO);
        if (sellingData.ticketPayment != null) {
            initialAmount = sellingData.ticketPayment.getAmount();
        }
        this.pendingSync = false;
    }

    public void setSelfServiceRemark(String selfServiceRemark) {
        this.selfServiceRemark = selfServiceRemark;
    }

    public void setPlatformOrderNo(String platformOrderNo) {
        this.platformOrderNo = platformOrderNo;
    }

    /**
     * Short form for a sale whose total base is the given amount: changePay is set equal to
     * amount, so createTicket starts the total from it.
     */
    public TicketUtil(long ticketUid, BigDecimal amount, List<SdkTicketPayment> payments) {
        this();
        this.ticketUid = ticketUid;
        this.amount = amount;
        this.changePay = amount;
        this.payments = payments;
        this.pendingSync = false;
    }

    /**
     * Full form used when discount, change and charge money are known. allDiscount is stored only
     * here and is not read elsewhere in this class.
     */
    public TicketUtil(long ticketUid, BigDecimal amount, BigDecimal allDiscount, BigDecimal changePay, BigDecimal chargeMoney, List<SdkTicketPayment> payments) {
        this();
        this.ticketUid = ticketUid;
        this.amount = amount;
        this.allDiscount = allDiscount;
        this.changePay = changePay;
        this.chargeMoney = chargeMoney;
        this.payments = payments;
        Logger.debug("TicketUtil uid = " + ticketUid + ", amount = " + amount + ", allDiscount = " + allDiscount + ", changePay = " + changePay + ", chargeMoney = " + chargeMoney);
        this.pendingSync = false;
    }

    public void setChangePay(BigDecimal changePay) {
        this.changePay = changePay;
    }

    public void setRefund(boolean refund) {
        this.refund = refund;
    }

    /**
     * A reversed ticket is written with reversed = 1, and its final print is skipped unless
     * AppSettings.printReversedReceipt is set.
     */
    public void setReversed(boolean reversed) {
        isReversed = reversed;
    }

    private String sn;

    public void setSdkTicketDeliveryType(SdkTicketDeliveryType sdkTicketDeliveryType) {
        this.sdkTicketDeliveryType = sdkTicketDeliveryType;
    }

    public void setSaveTables(List<SdkRestaurantTable> saveTables) {
        this.saveTables = saveTables;
    }

    public void setMarkNO(String markNO) {
        this.markNO = markNO;
    }

    /**
     * Stores the reference as given. createTicket may change each product (hang item uid,
     * pass-product use time) before replacing this reference with its own list.
     */
    public void setProducts(List<Product> inProducts) {
        this.products = inProducts;
    }

    public void setPassProductEnabled(boolean passProductEnabled) {
        this.passProductEnabled = passProductEnabled;
    }

    public void setHangReceipt(boolean hangReceipt) {
        isHangReceipt = hangReceipt;
    }

    public void setForceCreate(boolean forceCreate) {
        this.forceCreate = forceCreate;
    }

    private boolean skipStock = false;

    public void setSkipStock(boolean skipStock) {
        this.skipStock = skipStock;
    }

    /**
     * Inserted with the ticket sn by saveAndPrint, or by onTicketCommitted when sentState is 1;
     * for a sale each gets status 0.
     */
    public void setThirdPartyPayments(List<SdkThirdPartyPayment> thirdPartyPayments) {
        this.thirdPartyPayments = thirdPartyPayments;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    public void setSellTicketUid(long sellTicketUid) {
        this.sellTicketUid = sellTicketUid;
    }

    /**
     * Subtracted from profit when positive unless AppSettings.taxIncludedInProfit is set, and
     * stored on the ticket.
     */
    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    /**
     * Subtracted from profit when positive and stored on the ticket.
     */
    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    private BigDecimal taxFee = BigDecimal.ZERO;//税费
    private BigDecimal serviceFee = BigDecimal.ZERO;//服务费

    public void setRounding(BigDecimal rounding) {
        this.rounding = rounding;
    }

    private BigDecimal rounding;

    /**
     * Only read by saveAndPrint, which then issues no coupon from the discount result.
     */
    public void setSkipCoupon(boolean skipCoupon) {
        this.skipCoupon = skipCoupon;
    }

    public void setSkipSave(boolean skipSave) {
        this.skipSave = skipSave;
    }

    public void setUserTicketTagUids(List<Long> userTicketTagUids) {
        this.userTicketTagUids = userTicketTagUids;
    }

    private List<SubsidyAmount> subsidyAmounts;

    /**
     * Value 1 turns into ticket send state 10 and makes onTicketCommitted issue coupons and
     * third-party payments. Any non-zero value stops saveAndPrint from running.
     */
    public void setSentState(int sentState) {
        this.sentState = sentState;
    }

    public void setOnlineFlag(boolean onlineFlag) {
        this.onlineFlag = onlineFlag;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }

    public void setPrePay(int prePay) {
        this.prePay = prePay;
    }

    // Sale flags handed over by checkout. The ticket entity has no matching fields, so they are
    // kept here for whoever reads this builder.
    private int stateFlag = 0;
    private int modeFlag = 0;
    private boolean payable = false;
    private String extraInfo;

    public void setStateFlag(int stateFlag) {
        this.stateFlag = stateFlag;
    }

    public int getStateFlag() {
        return stateFlag;
    }

    public void setModeFlag(int modeFlag) {
        this.modeFlag = modeFlag;
    }

    public int getModeFlag() {
        return modeFlag;
    }

    public void setPayable(boolean payable) {
        this.payable = payable;
    }

    public boolean isPayable() {
        return payable;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setWarehouseUserName(String warehouseUserName) {
        this.warehouseUserName = warehouseUserName;
    }

    public void setStockFlowType(int stockFlowType) {
        this.stockFlowType = stockFlowType;
    }

    public void setWarehouseUserId(long warehouseUserId) {
        this.warehouseUserId = warehouseUserId;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public void setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public void setSkipPrint(boolean skipPrint) {
        this.skipPrint = skipPrint;
    }

    public void setShippingFee(BigDecimal shippingFee) {
        this.shippingFee = shippingFee;
    }

    public void setSdkGuider(SdkGuider sdkGuider) {
        this.sdkGuider = sdkGuider;
    }

    public void setSaleGuiderList(List<SdkSaleGuider> saleGuiderList) {
        this.saleGuiderList = saleGuiderList;
    }

    /**
     * The first guider becomes the ticket's primary guider. The converter is called even for an
     * empty or null list, so its handling decides saleGuiderList in that case.
     */
    public void setGuiders(List<SdkGuider> guiders) {
        if (ListUtils.isNotEmpty(guiders)) {
            sdkGuider = guiders.get(0);
        }

        saleGuiderList = SaleGuiderConverter.toSaleGuiders(guiders);
    }

    public void setHangOrderTempUids(List<Long> hangOrderTempUids) {
        this.hangOrderTempUids = hangOrderTempUids;
    }

    public void setTicketExt(TicketExt ticketExt) {
        this.ticketExt = ticketExt;
    }

    // 积分相关时的金额设置
    public void setCustomerInfo(SdkCustomer customer,
                                BigDecimal customerBalance, BigDecimal customerPoint, BigDecimal customerMoney, BigDecimal appliedMoneyFromCustomerPoint) {
        try {
            this.customer = (SdkCustomer) customer.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        this.customerBalance = customerBalance;
        this.customerPoint = customerPoint;
        this.customerMoney = customerMoney;
        this.appliedMoneyFromCustomerPoint = appliedMoneyFromCustomerPoint;

        Logger.debug("XXXXXXX222 customerPoint = " + customerPoint);
        Logger.debug("XXXXXXX222 appliedMoneyFromCustomerPoint = " + appliedMoneyFromCustomerPoint);
    }

    public void setShoppingCardCosts(List<ShoppingCardCost> shoppingCardCosts) {
        this.shoppingCardCosts = shoppingCardCosts;
    }

    public void setPrepaidCardCosts(List<PrepaidCardCost> prepaidCardCosts) {
        this.prepaidCardCosts = prepaidCardCosts;
    }

    /**
     * Scans payments in order and returns the index of the first one whose type matches the pay
     * method at position id of RamState.payMethods, or -1 when none matches or the list is empty.
     * payments must be non-null.
     */
    private int findPaymentIndex(int id) {
        int size = payments.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                if (payments.get(i).sameType(RamState.payMethods.get(id))) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Running totals reset by createTicket and grown by createTicketItem: item amount plus
     * attribute add-ons, and attribute add-ons alone.
     */
    private BigDecimal itemAmountSum = BigDecimal.ZERO;
    private BigDecimal attributeAmountSum = BigDecimal.ZERO;

    /**
     * Builds one line item from a product. It copies prices, quantity and attributes, derives
     * profit, and attaches promotion rule, guiders, reminders, marketing rules, serial number and
     * batch costs. It reads ticketDatetime and customer, so it is only meaningful inside
     * createTicket.
     */
    private SdkTicketItem createTicketItem(Product product, BigDecimal perTicketDiscount) {
        SdkProduct soldProduct = product.getSdkProduct();
        SdkTicketItem sti = new SdkTicketItem(NumberUtils.generateUid());
        sti.setBuyPrice(soldProduct.getBuyPrice());
        sti.setCustomerDiscount(NumberUtils.DISCOUNT_FULL);
        sti.setCustomerPrice(soldProduct.getCustomerPrice());

        List<DiscountType> discountTypes = product.getDiscountTypes();
        Logger.debug("KKKKKK name = " + soldProduct.getName());
        Logger.debug("KKKKKK discountTypes = " + discountTypes);

        Logger.debug("KKKKKK product.getManualDiscount() = " + product.getManualDiscount());

        // Products with discounts disabled keep their promotion discount only when points are in
        // use (customerPoint above zero); otherwise they get the full, undiscounted rate.
        if (product.getSdkProduct().isDisableDiscountProduct()) {
            if (this.customerPoint != null && this.customerPoint.compareTo(BigDecimal.ZERO) > 0) {
                sti.setDiscount(product.getPromotionDiscount());
            } else {
                sti.setDiscount(NumberUtils.DISCOUNT_FULL);
            }
        } else {
            sti.setDiscount(product.getPromotionDiscount());
        }

        sti.setIsCustomerDiscount(soldProduct.getIsCustomerDiscount());

        sti.setName(soldProduct.getName());
        sti.setSdkProduct(soldProduct);
        BigDecimal price = soldProduct.getSellPrice();
        sti.setSellPrice(price);

        BigDecimal quantity = product.getQty();

        BigDecimal itemAmount = product.getAmount();
        BigDecimal attributeAmount = BigDecimal.ZERO;
        List<SdkProductAttribute> tags = product.getTags();
        // Attribute add-ons are each tag's value times quantity, e.g. tags 1.5 and 0.5 at quantity
        // 2 give 4. They go into the running sums but not into the item's own total.
        if (tags != null && tags.size() > 0) {
            for (SdkProductAttribute atb : tags) {
                attributeAmount = attributeAmount.add(new BigDecimal(atb.getAttributeValue()).multiply(product.getQty()));
            }
        }
        attributeAmountSum = attributeAmountSum.add(attributeAmount);
        itemAmountSum = itemAmountSum.add(itemAmount).add(attributeAmount);

        // The item total is the product amount without add-ons. applyCouponDiscounts may later
        // lower it.
        sti.setTotalAmount(itemAmount);
        product.setAmount(itemAmount);

        // Profit is amount minus buy price times quantity, e.g. amount 30, buy price 8, quantity 3
        // gives 6. No-code products always record zero profit.
        BigDecimal totalPrice = soldProduct.getBuyPrice().multiply(quantity);
        BigDecimal totalProfit;
        if (product.getIsNoCode()) {
            totalProfit = BigDecimal.ZERO;
        } else {
            totalProfit = itemAmount.subtract(totalPrice);
        }
        sti.setTotalProfit(totalProfit);

        // A non-zero promotion uid is looked up by uid. If no row is found the rule stays unset,
        // unlike uid 0, which gets a placeholder rule with uid 0.
        long promotionUid = product.getPromotionUid();
        if (promotionUid != 0) {
            String promotionUidStr = "" + promotionUid;
            ArrayList<SdkPromotionRule> promotionRules = promotionRuleDao.query("uid=?", new String[]{promotionUidStr});
            if (promotionRules.size() > 0) {
                sti.setSdkPromotionRule(promotionRules.get(0));
            }
        } else {
            sti.setSdkPromotionRule(new SdkPromotionRule(0L));
        }

        sti.setQuantity(product.getQty());
        sti.setProductAttribute1(soldProduct.getAttribute1());
        sti.setProductAttribute2(soldProduct.getAttribute2());
        sti.setRemarks(product.getRemarks());
        sti.setSdkProductAttributes(product.getTags());

        // Discount types are stored by enum name. getDiscountTypes must not return null here,
        // because the loop reads it directly.
        List<String> discountTypeString = new ArrayList<>();
        for (DiscountType type : discountTypes) {
            discountTypeString.add(type.name());
        }
        sti.setDiscountTypes(discountTypeString);
        sti.setSdkCustomerPassProductCost(product.getSdkCustomerPassProductCost());
        sti.setKitchenOrderItemUid(product.getHangItemUid());

        sti.setTaxFee(product.getTaxFee());
        sti.setServiceFee(product.getServiceFee());

        sti.setDisableMergeAndSplit(product.getDisableMergeAndSplit());
        sti.setDiscountDetails(product.getDiscountDetails());
        sti.setPromotionPassProductUid(product.getPromotionPassProductUid());

        // 生产日期 保质期
        sti.setProductionDate(soldProduct.getProductionDate());
        sti.setShelfLife(soldProduct.getShelfLife());

        sti.setSdkSaleGuiders(SaleGuiderConverter.toProductSaleGuiders(product.getSdkGuiders(), product));

        sti.setPackageUid(product.getPackageUid());

        // 下次消费提醒功能 打开后，根据周期天数，生成 sdkNextConsumptionReminder
        if (RamState.sessionData.saleMode == 1 && AppSettings.isNextConsumptionReminderEnabled() && customer != null) {
            addNextConsumptionReminders(product, sti);
        }

        if (RamState.sessionData.saleMode == 1 && AppSettings.isNextConsumptionReminderEnabled()) {
            sti.setSdkTicketCycleProduct(soldProduct.getSdkTicketCycleProduct(ticketDatetime));
        }

        sti.setMatchSceneMarketingRuleList(product.getMatchSceneMarketingRuleList());
        // For every rule group in the marketing result, any basket item with this product's uid
        // adds that rule's uid and userId once. The contains check relies on
        // MatchSceneMarketingRule equality, and every line with the same product receives the
        // rule.
        if (sellingData.discountResult != null && sellingData.discountResult.getDiscountedBasket().getMarketingResult() != null) {
            RuleGroupList ruleGroupList = sellingData.discountResult.getDiscountedBasket().getMarketingResult().getRuleGroupList();
            if (ruleGroupList != null) {
                for (RuleGroupList.RuleGroupItem ruleGroupItem : ruleGroupList.getItems()) {
                    for (BasketItem basketItem : ruleGroupItem.getBasketItems()) {
                        if (basketItem.getProductUid() == soldProduct.getUid()) {
                            MatchSceneMarketingRule matchSceneMarketingRule = new MatchSceneMarketingRule();
                            matchSceneMarketingRule.setRuleUid(ruleGroupItem.getRule().getUid());
                            matchSceneMarketingRule.setRuleUserId(ruleGroupItem.getRule().getUserId());
                            ArrayList<MatchSceneMarketingRule> matchSceneMarketingRules = sti.getMatchSceneMarketingRuleList();
                            if (matchSceneMarketingRules == null) {
                                matchSceneMarketingRules = new ArrayList<>(4);
                                sti.setMatchSceneMarketingRuleList(matchSceneMarketingRules);
                            }
                            if (!matchSceneMarketingRules.contains(matchSceneMarketingRule)) {
                                matchSceneMarketingRules.add(matchSceneMarketingRule);
                            }
                        }
                    }
                }
            }
        }

        sti.setProductOrderItemId(product.getProductOrderItemId());

        // A single serial number becomes a one-element list. Items without one keep whatever the
        // ticket item holds by default.
        if (StringUtil.isNotEmpty(product.getProductSn())) {
            List<String> sns = new ArrayList<>();
            sns.add(product.getProductSn());
            sti.setProductSns(sns);
        }

        sti.setProductExtPrice(product.getProductExtPrice());
        sti.setOriginalTicketItemUid(product.getOriginalTicketItemUid());

        // One batch cost is recorded for each batch with a positive quantity. Its cost field holds
        // the quantity taken from that batch.
        if (ListUtils.isNotEmpty(product.getProductBatches())) {
            List<ProductBatchCost> productBatchCosts = new ArrayList<>();
            for (SdkProductBatch sdkProductBatch : product.getProductBatches()) {
                if (sdkProductBatch.getQty().compareTo(BigDecimal.ZERO) > 0) {
                    ProductBatchCost productBatchCost = new ProductBatchCost();
                    productBatchCost.setBatchNo(sdkProductBatch.getProductBatch().getBatchNo());
                    productBatchCost.setBatchUid(sdkProductBatch.getProductBatch().getUid());
                    productBatchCost.setCost(sdkProductBatch.getQty());
                    productBatchCost.setProductUid(product.getSdkProduct().getUid());
                    productBatchCosts.add(productBatchCost);
                }
            }
            sti.setBatchCosts(productBatchCosts);
        }
        return sti;
    }

    /**
     * Fills an item's next-consumption reminders. Reminders already on the product are adjusted
     * for quantity; otherwise new ones are built from the product's reminder setup according to
     * AppSettings.productReminderMode.
     */
    private void addNextConsumptionReminders(Product product, SdkTicketItem sti) {
        List<SdkNextConsumptionReminder> sdkNextConsumptionReminders = product.getNextConsumptionReminders();
        if (ListUtils.isNotEmpty(sdkNextConsumptionReminders)) {
            for (SdkNextConsumptionReminder sdkNextConsumptionReminder : sdkNextConsumptionReminders) {
                // Reminders with no reminder id, a non-zero remind type or a quantity of exactly 1
                // keep their existing time and only lose cycleDays.
                if (sdkNextConsumptionReminder.getProductReminderId() == null || (sdkNextConsumptionReminder.getRemindType() != 0 || product.getQty().compareTo(BigDecimal.ONE) == 0)) {
                    sdkNextConsumptionReminder.setCycleDays(null);
                } else {
                    Long reminderId = sdkNextConsumptionReminder.getProductReminderId();
                    List<SyncProductReminder> productReminders = ProductReminderDao.getInstance().query("id=?", new String[]{"" + reminderId});
                    // When the stored cycle length no longer matches the reminder definition, the
                    // reminder keeps its time and moves on without quantity scaling.
                    if (ListUtils.isNotEmpty(productReminders) && sdkNextConsumptionReminder.getCycleDays().intValue() != productReminders.get(0).getCycleDays()) {
                        sdkNextConsumptionReminder.setCycleDays(null);
                        continue;
                    }

                    // The cycle is scaled by quantity and truncated, e.g. 30 days at quantity 2.5
                    // gives 75, and 7 days at quantity 1.5 gives 10.
                    Integer newCycleDays = (int) (sdkNextConsumptionReminder.getCycleDays().intValue() * product.getQty().floatValue());
                    sdkNextConsumptionReminder.setCycleDays(newCycleDays);

                    // The reminder time counts from the current clock, not from ticketDatetime.
                    // cycleDays is then cleared, so the stored reminder carries only the time.
                    String newTime = DateUtil.addTime(DateUtil.getNowDateTime(), "yyyy-MM-dd HH:mm:ss", Calendar.DAY_OF_MONTH, newCycleDays);
                    sdkNextConsumptionReminder.setNextconsumptiontime(newTime);
                    sdkNextConsumptionReminder.setCycleDays(null);
                }
            }

            sti.setTicketItemNextConsumptionReminders(sdkNextConsumptionReminders);
        } else {
            ArrayList<SdkNextConsumptionReminder> list = new ArrayList<>();
            // Mode 5 builds one product reminder. Modes 4 and 8 prefer the product's own cycles,
            // then the cycles of its reminder, then a single reminder. Any other mode builds
            // nothing.
            if (AppSettings.productReminderMode == 5) {
                addSingleReminder(product, list);
            } else if (AppSettings.productReminderMode == 4
                    || AppSettings.productReminderMode == 8) {
                SdkProduct sdkProduct = product.getSdkProduct();
                List<SyncProductReminderCycle> syncProductReminderCycles = sdkProduct.getSyncProductReminderCycles();
                if (ListUtils.isNotEmpty(syncProductReminderCycles)) {
                    addCycleReminders(list, syncProductReminderCycles);
                } else {
                    SyncProductReminder syncProductReminder = product.getSdkProduct().getSyncProductReminder();
                    if (syncProductReminder != null) {
                        List<SyncProductReminderCycle> syncProductReminderCycleList = sdkProduct.getSyncProductReminderCycles(syncProductReminder.getUid());
                        if (ListUtils.isNotEmpty(syncProductReminderCycleList)) {
                            addCycleReminders(list, syncProductReminderCycleList);
                        } else {
                            addSingleReminder(product, list);
                        }
                    }
                }
            }

            if (ListUtils.isNotEmpty(list)) {
                sti.setTicketItemNextConsumptionReminders(list);
            } else {
                // An empty result is stored as null rather than as an empty list.
                sti.setTicketItemNextConsumptionReminders(null);
            }
        }
    }

    /**
     * Adds one reminder from the product's reminder definition, or nothing when the product has
     * none. Its days are multiplied by quantity only when doubleCycleWithQuantity is 1 and
     * quantity is not 1, e.g. 14 days at quantity 3 gives 42.
     */
    private void addSingleReminder(Product product, List<SdkNextConsumptionReminder> sdkNextConsumptionReminders) {
        SyncProductReminder syncProductReminder = product.getSdkProduct().getSyncProductReminder();
        if (syncProductReminder != null) {
            SdkNextConsumptionReminder sdkNextConsumptionReminder = new SdkNextConsumptionReminder();
            int cycleDays = syncProductReminder.getCycleDays();

            if (syncProductReminder.getDoubleCycleWithQuantity() != null
                    && syncProductReminder.getDoubleCycleWithQuantity().intValue() == 1
                    && product.getQty().compareTo(BigDecimal.ONE) != 0) {
                cycleDays = (int) (cycleDays * product.getQty().floatValue());
            }

            String time = DateUtil.addTime(DateUtil.getNowDateTime(), "yyyy-MM-dd HH:mm:ss", Calendar.DAY_OF_MONTH, cycleDays);
            sdkNextConsumptionReminder.setNextconsumptiontime(time);
            sdkNextConsumptionReminder.setRemindType(0);

            sdkNextConsumptionReminder.setProductReminderId(syncProductReminder.getId().longValue());    // 商品提醒
            sdkNextConsumptionReminders.add(sdkNextConsumptionReminder);
        }
    }

    /**
     * Adds one reminder per cycle, each timed from now by that cycle's days with no quantity
     * scaling. They carry the cycle id and no product reminder id.
     */
    private void addCycleReminders(List<SdkNextConsumptionReminder> sdkNextConsumptionReminders, List<SyncProductReminderCycle> syncProductReminderCycleList) {
        for (SyncProductReminderCycle syncProductReminderCycle : syncProductReminderCycleList) {
            SdkNextConsumptionReminder sdkNextConsumptionReminder = new SdkNextConsumptionReminder();

            int cycleDays = syncProductReminderCycle.getCycleDays();
            String time = DateUtil.addTime(DateUtil.getNowDateTime(), "yyyy-MM-dd HH:mm:ss", Calendar.DAY_OF_MONTH, cycleDays);
            sdkNextConsumptionReminder.setNextconsumptiontime(time);
            sdkNextConsumptionReminder.setRemindType(0);

            sdkNextConsumptionReminder.setProductReminderId(null);// 周期提醒
            sdkNextConsumptionReminder.setSyncProductReminderCycleId(syncProductReminderCycle.getId().longValue());
            sdkNextConsumptionReminders.add(sdkNextConsumptionReminder);
        }
    }

    private PromotionRuleDao promotionRuleDao = PromotionRuleDao.getInstance();

    private long warehouseUserId;

    /**
     * Synchronized builder of the Ticket. It returns null, unless forceCreate is set, when a
     * discount result exists but has no basket item discounts. Side effects happen before the
     * ticket exists: pass-product counts are written and receipts are queued.
     */
    private synchronized Ticket createTicket() {
        Logger.debug("createTicketDataNew = " + amount + ", entireDiscount = " + sellingData.defaultAmount);

        if (!forceCreate) {
            if (sellingData.discountResult != null && sellingData.discountResult.getBasketItemDiscounts() == null) {
                return null;
            }
        }

        // Items and cost are rebuilt on each call, so a second call does not duplicate lines.
        sdkTicketItems = new ArrayList<>();
        BigDecimal totalCost = BigDecimal.ZERO;

        // The argument is a position in RamState.payMethods, not a pay method code.
        // When a payment of that type exists, its amount becomes customerBalance.
        int indexofCustomer = findPaymentIndex(1);
        if (indexofCustomer > -1) {
            customerBalance = this.payments.get(indexofCustomer).getAmount().add(BigDecimal.ZERO);
        }

        // Starts at the session's default amount. It is replaced by the computed ratio whenever
        // the pre-coupon total is non-zero.
        BigDecimal perTicketDiscount = sellingData.defaultAmount;
        // 归零，准备用于比较和计算
        itemAmountSum = BigDecimal.ZERO;
        attributeAmountSum = BigDecimal.ZERO;

        ticketDatetime = DateUtil.getNowDateTime();

        List<Product> ticketProducts = new LinkedList<>();
        List<TicketCustomerPassProductCostPrint> ticketCustomerPassProductCostPrints = new ArrayList<>();
        long groupBatchUId = 0;

        // Pass-product and point-exchange handling runs only for a customer with a non-zero uid.
        // Every product becomes a line item either way.
        for (Product product : this.products) {
            if (customer != null && customer.getUid() != 0) {
                List<DiscountType> discountTypes = product.getDiscountTypes();
                if (discountTypes != null) {
                    if (discountTypes.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                        hasPassProduct = true;

                        // A combo group uses a pass product only once. The comparison is with the
                        // last group seen, so only consecutive products of the same non-zero group
                        // get use time 0.
                        if (discountTypes.contains(DiscountType.PROMOTION_COMBO) && groupBatchUId != 0
                                && groupBatchUId == product.getGroupBatchUId()) {
                            // 一个套餐分组只能消耗一次次卡
                            SdkCustomerPassProductCost passProductCost = product.getSdkCustomerPassProductCost();
                            passProductCost.setUseTime(0);
                            product.setSdkCustomerPassProductCost(passProductCost);
                        } else {
                            groupBatchUId = product.getGroupBatchUId();

                            SyncCustomerPassProductDao syncCustomerPassProductDao = SyncCustomerPassProductDao.getInstance();
                            CustomerPassProductDao customerPassProductDao = CustomerPassProductDao.getInstance();
                            List<SyncCustomerPassProduct> spps = syncCustomerPassProductDao.query("uid=?", new String[]{"" + product.getSdkCustomerPassProductCost().getUid()});

                            if (spps != null && spps.size() > 0) {
                                SyncCustomerPassProduct spp = spps.get(0);
                                int usedTimes;
                                // A combo uses one time for the whole group. Other items use their
                                // quantity truncated to an int, e.g. 2.7 uses 2.
                                if (discountTypes.contains(DiscountType.PROMOTION_COMBO)) {
                                    usedTimes = 1;
                                } else {
                                    usedTimes = product.getQty().intValue();
                                }
                                int availableTimes = spp.getAvailableTimes();
                                // A sale subtracts and a refund adds, e.g. 10 available with 2
                                // used gives 8 on a sale and 12 on a refund. The change is stored
                                // at once, and clearCurrentTicket applies the inverse.
                                availableTimes = !refund ? (availableTimes - usedTimes) : (availableTimes + usedTimes);
                                spp.setAvailableTimes(availableTimes);
                                syncCustomerPassProductDao.update(spp);

                                List<CustomerPassProduct> cpps = PassProductDao.getInstance().queryPassProducts("uid=?", new String[]{"" + spp.getPassProductUid()});
                                if (cpps != null && cpps.size() > 0) {
                                    CustomerPassProduct cpp = cpps.get(0);
                                    // With cardCostInTicket the usage goes onto the ticket's own
                                    // print data. Otherwise a separate receipt is queued for
                                    // saveAndPrint, and only while passProductEnabled is set.
                                    if (AppSettings.cardCostInTicket) {
                                        ticketCustomerPassProductCostPrints.add(new TicketCustomerPassProductCostPrint(cpp, usedTimes, availableTimes));
                                    } else {
                                        if (passProductEnabled) {
                                            PassProductCostPrint printer = new PassProductCostPrint(RamState.cashierData.getLoginCashier().deepCopy(), customer, cpp, usedTimes, availableTimes);
                                            pendingPrintTasks.add(printer);
                                        }
                                    }
                                }
                            }
                        }
                    } else if (discountTypes.contains(DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT)) {
                        // Point-exchange value is the product amount less its attribute add-ons,
                        // e.g. amount 20 with add-ons 2 adds 18 to pointExchangeAmount.
                        BigDecimal attributeAmount = BigDecimal.ZERO;
                        List<SdkProductAttribute> tags = product.getTags();
                        if (tags != null && tags.size() > 0) {
                            for (SdkProductAttribute atb : tags) {
                                attributeAmount = attributeAmount.add(new BigDecimal(atb.getAttributeValue()).multiply(product.getQty()));
                            }
                        }
                        pointExchangeAmount = pointExchangeAmount.add(product.getAmount().subtract(attributeAmount));
                    }
                }
            }

            // The hang item uid must be set before createTicketItem, which copies it into the
            // item's kitchen order item uid.
            if (product.getHangItemUid() == 0) {
                product.setHangItemUid(NumberUtils.generateUid());
            }
            ticketProducts.add(product);

            SdkTicketItem sti = createTicketItem(product, NumberUtils.DISCOUNT_FULL);
            sdkTicketItems.add(sti);
            // Cost uses buy price times quantity for every product, including no-code ones whose
            // item profit is zero.
            BigDecimal price = product.getSdkProduct().getBuyPrice();
            BigDecimal quantity = product.getQty();
            totalCost = totalCost.add(price.multiply(quantity));
        }

        // Runs after all items exist, because coupon detail matches items by barcode across the
        // whole ticket and changes their amounts.
        BigDecimal couponDiscount = applyCouponDiscounts();

        Logger.debug("soldTicketItems.size = " + sdkTicketItems.size());
        this.products = ticketProducts;

        SdkTicket sdkTicket = new SdkTicket(ticketUid);
        // The copied cashier's authorities are emptied so they are not stored with the ticket.
        cashier.setSdkCashierAuths(new ArrayList<>());
        sdkTicket.setSdkCashier(cashier);
        if (customer != null) {
            sdkTicket.setSdkCustomer(customer);
        } else {
            // Placeholder customer with uid 0 and an epoch creation date when no customer is
            // attached.
            Logger.debug("DDDDDD BBK8888");
            SdkCustomer sdkCustomer = new SdkCustomer(0L);
            sdkCustomer.setUid(0L);
            sdkCustomer.setCreatedDate("1970-01-01 00:00:00");
            sdkTicket.setSdkCustomer(sdkCustomer);
        }
        sdkTicket.setDatetime(ticketDatetime);
        sdkTicket.setLocked(0);
        // Refund code: 0 normal sale, 1 refund, 2 sale in exchange mode, 3 refund with
        // refundSwitch set.
        int refund = this.refund ? (this.refundSwitch ? 3 : 1) : (RamState.sessionData.exchangeMode ? 2 : 0);
        sdkTicket.setRefund(refund);
        sdkTicket.setReversed(isReversed ? 1 : 0);
        sdkTicket.setWebOrderNo(this.webOrderNo);
        sdkTicket.setShippingFee(shippingFee);


        // The prepaid-card costs are summed only when card costs are not carried on the ticket.
        // This local hides the field of the same name, and both are added below.
        BigDecimal initialAmount = BigDecimal.ZERO;
        if (!AppSettings.cardCostInTicket && (this.prepaidCardCosts != null && this.prepaidCardCosts.size() > 0)) {
            for (PrepaidCardCost cost : this.prepaidCardCosts) {
                initialAmount = initialAmount.add(cost.getAmount());
            }
        }

        // E.g. changePay 100, pass products 20, field initialAmount 0, prepaid 10 and point
        // exchange 5 give 125 before coupons; a coupon discount of 25 leaves a total of 100.
        BigDecimal beforeTotalAmount = changePay.add(passProductAmount).add(this.initialAmount).add(initialAmount).subtract(pointExchangeAmount);
        BigDecimal ticketFinalTotalAmount = beforeTotalAmount.subtract(couponDiscount);
        sdkTicket.setTotalAmount(ticketFinalTotalAmount);

        if (beforeTotalAmount.compareTo(BigDecimal.ZERO) != 0) {
            // The ticket discount is final over pre-coupon total scaled by DISCOUNT_FULL at 9
            // decimals, e.g. 100/125 gives 0.8 times DISCOUNT_FULL.
            perTicketDiscount = ticketFinalTotalAmount.multiply(NumberUtils.DISCOUNT_FULL).divide(beforeTotalAmount, 9, BigDecimal.ROUND_HALF_UP);
        }

        Logger.debug("FFFFFFFF ticketDiscount = " + perTicketDiscount);
        sdkTicket.setDiscount(perTicketDiscount);

        Logger.debug("FFFFFFFF amount = " + amount + ", changePay = " + changePay);
        sdkTicket.setRounding(rounding);

        // Profit is total minus cost, and then each positive fee below is taken out, e.g. total
        // 100, cost 60, service fee 5 and gratuity 3 give 32.
        BigDecimal profit = ticketFinalTotalAmount.subtract(totalCost);

        if (!AppSettings.taxIncludedInProfit) {
            if ((taxFee != null) && (taxFee.compareTo(BigDecimal.ZERO) > 0)) {
                // 税费不计入利润
                profit = profit.subtract(taxFee);
            }
        }

        if ((serviceFee != null) && (serviceFee.compareTo(BigDecimal.ZERO) > 0)) {
            // 服务费不计入利润
            profit = profit.subtract(serviceFee);
        }

        if ((surchargeAmount != null) && (surchargeAmount.compareTo(BigDecimal.ZERO) > 0)) {
            // 扩台不计入利润
            profit = profit.subtract(surchargeAmount);
        }

        if ((gratuity != null) && (gratuity.compareTo(BigDecimal.ZERO) > 0)) {
            // 小费不计入利润
            profit = profit.subtract(gratuity);
        }

        sdkTicket.setTotalProfit(profit);
        sdkTicket.setSdkTicketDeliveryType(this.sdkTicketDeliveryType);
        sdkTicket.setSn(this.sn);
        sdkTicket.setTaxFee(taxFee);
        sdkTicket.setServiceFee(serviceFee);
        sdkTicket.setGratuity(gratuity);

        // SEND and TAKE delivery types count as spending outside the store; the NULL type or a
        // null value does not.
        int spendOutStore = 0;
        if (sdkTicketDeliveryType != null && sdkTicketDeliveryType != SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType()) {
            if (sdkTicketDeliveryType == SdkTicketDeliveryTypeEnum.SEND.getSdkTicketDeliveryType() || sdkTicketDeliveryType == SdkTicketDeliveryTypeEnum.TAKE.getSdkTicketDeliveryType()) {
                spendOutStore = 1;
            }
        }
        sdkTicket.setSpendOutStore(spendOutStore);

        // Uses the session's hang-receipt flag, not the isHangReceipt field, and takes the people
        // count from the sale data type.
        if (ticketState.isHangReceipt) {
            sdkTicket.setPeopleNum(RamState.sessionData.saleData.type);
        }

        // Each item keeps a back reference to its ticket.
        for (SdkTicketItem sti : sdkTicketItems) {
            sti.setSdkTicket(sdkTicket);
        }

        // The paid amount sums the payments as they stand now, before saveLocalOrder appends the
        // pass-product and shopping-card entries, plus chargeMoney.
        BigDecimal customerBalance = this.customerBalance;
        BigDecimal amount = BigDecimal.ZERO;
        for (SdkTicketPayment payment : this.payments) {
            amount = amount.add(payment.getAmount());
        }
        amount = amount.add(this.chargeMoney);

        Logger.debug("XXXXXXX333 customerPoint = " + customerPoint);
        // The web order's customer is only taken when no customer was supplied. The matching
        // TicketCustomer rows are deleted once read, so a rebuild finds none.
        if (!TextUtils.isEmpty(webOrderNo) && customer == null) {
            String sql = "sn=?";
            List<TicketCustomer> ticketCustomers = CustomerManager.getInstance().query(sql, new String[]{webOrderNo});
            Logger.logTag("ticket", ">>>>>>>>>>>>>ticketCustomers size >>>>> " + ticketCustomers.size());
            if (ticketCustomers.size() > 0) {
                SdkCustomer webOrderCustomer = ticketCustomers.get(0).getSdkCustomer();
                for (TicketCustomer ticketCustomer : ticketCustomers) {
                    CustomerManager.getInstance().delete(ticketCustomer);
                }

                sdkTicket.setSdkCustomer(webOrderCustomer);
            }
        }

        // sentState 1 gives ticket send state 10; any other value gives 1.
        int ticketSentState = 1;
        if (this.sentState == 1) {
            ticketSentState = 10;
        }

        Logger.logTag("ticket", "sentState ==== " + ticketSentState);
        Ticket ticket = new Ticket(sdkTicket, amount, chargeMoney, customerBalance, customerPoint, ticketSentState, -999);

        Logger.debug("XXXXX saveTables = " + saveTables);
        ticket.setSdkRestaurantTables(saveTables);
        ticket.setMarkNO(this.markNO);
        ticket.setSdkGuider(sdkGuider);
        ticket.setSaleGuiderList(saleGuiderList);
        ticket.setAlreadyCalculatePointToMoney(1);
        ticket.setSellTicketUid(sellTicketUid);

        Logger.debug("222 SellTicketUid = " + ticket.getSellTicketUid());

        // Without forceCreate and without a preset value, reward points come from the discount
        // result, are zeroed when notNeedRewardPoint is 1, and default to zero when absent.
        if (!forceCreate) {
            if (customerRewardPoint == null) {
                if (sellingData.discountResult != null) {
                    customerRewardPoint = sellingData.discountResult.getCustomerRewardPoint();
                }

                Logger.logTag("ticket", "XXXXXX customerRewardPoint = " + customerRewardPoint);
                if (customerRewardPoint != null) {
                    if ((notNeedRewardPoint != null) && (notNeedRewardPoint == 1)) {
                        customerRewardPoint = BigDecimal.ZERO;
                    }
                } else {
                    customerRewardPoint = BigDecimal.ZERO;
                }
            }
        }
        ticket.setCustomerRewardPoint(customerRewardPoint);
        ticket.setAppliedMoneyFromCustomerPoint(appliedMoneyFromCustomerPoint);
        Logger.debug("QQQQQ sdkTicketpayments set");

        // Changes the remark field itself, so a repeated createTicket call appends the suffix
        // again.
        if (StringUtil.isNotEmpty(remarkSuffix)) {
            remark = remark + "(" + remarkSuffix + ")";
        }

        // In app mode 4 the remark starts with the self-service label and selfServiceRemark, then
        // the platform order number in parentheses when present, then the caller's remark.
        if (AppSettings.appMode == 4) {
            String selfRemark = ManagerApp.getInstance().getString(R.string.self_service) + selfServiceRemark;
            if (!StringUtil.isEmpty(platformOrderNo)) {
                selfRemark = selfRemark + "(支付平台单号:" + platformOrderNo + ")";
            }
            ticket.setRemark(StringUtil.isNotEmpty(remark) ? selfRemark + remark : selfRemark);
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
        ticket.setIsHangReceipt(isHangReceipt ? 1 : 0);

        // Prepaid-card costs take the ticket sn, which saveLocalOrder resolves into this.sn before
        // calling createTicket.
        if (prepaidCardCosts != null && prepaidCardCosts.size() > 0) {
            for (PrepaidCardCost prepaidCardCost : prepaidCardCosts) {
                prepaidCardCost.setSn(sdkTicket.getSn());
            }
            ticket.setPrepaidCardCostList(prepaidCardCosts);
        }

        // Subsidies are tied to this ticket uid, and any without a time get the ticket time.
        if (ListUtils.isNotEmpty(subsidyAmounts)) {
            for (SubsidyAmount subsidyAmount : subsidyAmounts) {
                subsidyAmount.setTicketUid(ticketUid);
                if (StringUtil.isEmpty(subsidyAmount.getSubsidyDateTime())) {
                    subsidyAmount.setSubsidyDateTime(ticketDatetime);
                }
            }
            ticket.setSubsidyAmoutList(subsidyAmounts);
        }

        // For a sent order with an appointment, the reservation time written earlier is replaced
        // by the first 16 characters of begin and end joined by "-", so both strings must be at
        // least that long.
        if (ticketState.sentFlag) {
            if (ticketState.saleData.appointment != null) {
                int pickupType = ticketState.saleData.appointment.getPickupType();
                ticket.setPickupType(pickupType);

                String beginDateTime = ticketState.saleData.appointment.getBeginDateTime();
                String endDateTime = ticketState.saleData.appointment.getEndDateTime();
                if (!TextUtils.isEmpty(beginDateTime) && !TextUtils.isEmpty(endDateTime)) {
                    String reservationTime = beginDateTime.substring(0, 16) + "-" + endDateTime.substring(0, 16);
                    ticket.setReservationTime(reservationTime);
                }
            }
        }

        ticket.setHangOrderTempUids(hangOrderTempUids);

        ticket.setTicketCustomerPassProductCostPrints(ticketCustomerPassProductCostPrints);

        // A ticket-level reminder falls reminderDays after the ticket time and copies the final
        // remark, so it must follow the remark steps above.
        if (reminderDays > 0) {
            SdkTicketNextConsumptionReminder sdkTicketNextConsumptionReminder = new SdkTicketNextConsumptionReminder();
            sdkTicketNextConsumptionReminder.setRemindType(0);

            String time = DateUtil.addDays(ticketDatetime, reminderDays);
            sdkTicketNextConsumptionReminder.setNextConsumptionTime(time);
            sdkTicketNextConsumptionReminder.setRemark(ticket.getRemark());
            sdkTicket.setSdkTicketNextConsumptionReminder(sdkTicketNextConsumptionReminder);
        }

        ticket.setTicketExtPrintInfo(ticketExtPrintInfo);

        sdkTicket.setPointExchangeRuleUserId(pointExchangeRuleUserId);
        sdkTicket.setPointExchangeRuleUid(pointExchangeRuleUid);
        sdkTicket.setPointExchangeQuantity(pointExchangeQuantity);

        // Discount analyses are built only when a discount context exists; the original total with
        // tax is taken from the discounted basket whenever a discount result exists.
        if (sellingData.discountResult != null) {
            if (sellingData.discountResult.getDiscountContext() != null) {
                List<DiscountAnalysis> discountAnalyses = new DiscountAnalysisBuilder(sellingData.discountResult.getDiscountContext(), sellingData.discountResult.getDiscountedBasket()).getAnalyses();
                if (ListUtils.isNotEmpty(discountAnalyses)) {
                    sdkTicket.setDiscountDetails(TicketDiscountDetailDto.discountAnalysisConvert(discountAnalyses));
                }
            }
            sdkTicket.setTotalOriginalMoneyWithTax(sellingData.discountResult.getDiscountedBasket().getTotalOriginalMoneyWithTax(null));
        }

        ticket.setNotNeedRewardPoint(notNeedRewardPoint);
        ticket.setIsSelfCashiering(isSelfCashiering);

        return ticket;
    }

    /**
     * Spreads coupon discounts over matching line items and returns the sum of the goods-coupon
     * discounts taken from the total. Only the first coupon payment's consumed coupons are read,
     * and it returns zero when there are none.
     */
    private BigDecimal applyCouponDiscounts() {
        List<ConsumeCouponResponseDTO> consumeCouponResponseDTOS = null;
        for (SdkTicketPayment payment : payments) {
            if (payment.isCoupon()) {
                consumeCouponResponseDTOS = payment.getConsumeCoupons();
                break;
            }
        }

        if (ListUtils.isEmpty(consumeCouponResponseDTOS))
            return BigDecimal.ZERO;

        BigDecimal couponDiscount = BigDecimal.ZERO;
        for (ConsumeCouponResponseDTO consumeCouponResponseDTO : consumeCouponResponseDTOS) {
            for (PrepareCouponResponseDTO dto : consumeCouponResponseDTO.getPrepareCouponResponseDTOs()) {
                BigDecimal currentAmount = BigDecimal.ZERO;
                List<SdkTicketItem> participation = new ArrayList<>();
                // Only goods coupons with discount detail count toward the returned total. Other
                // coupons leave currentAmount at zero, so nothing is spread for them.
                if (dto.getType().equals("goods") && StringUtil.isNotEmpty(dto.getDiscountInfo())) {
                    couponDiscount = couponDiscount.add(dto.getDiscountAmount());

                    String discountInfo = dto.getDiscountInfo();
                    DiscountInfo[] infos = JsonHelper.getGson().fromJson(discountInfo, DiscountInfo[].class);
                    // Each detail entry with a non-zero discount claims items with its barcode
                    // until its quantity is used up, e.g. quantity 3 against two items of 2 claims
                    // both, whole amounts included.
                    for (DiscountInfo info : infos) {
                        if (info.getDiscountAmount().compareTo(BigDecimal.ZERO) == 0) continue;

                        BigDecimal currentQuantity = info.getQuantity();
                        for (SdkTicketItem sdkTicketItem : sdkTicketItems) {
                            if (info.getBarcode().equals(sdkTicketItem.getSdkProduct().getBarcode())) {
                                if (sdkTicketItem.getQuantity().compareTo(currentQuantity) >= 0 && currentQuantity.signum() > 0) {
                                    currentAmount = currentAmount.add(sdkTicketItem.getTotalAmount());
                                    participation.add(sdkTicketItem);
                                    currentQuantity = BigDecimal.ZERO;
                                } else {
                                    if (currentQuantity.compareTo(BigDecimal.ZERO) > 0) {
                                        currentAmount = currentAmount.add(sdkTicketItem.getTotalAmount());
                                        participation.add(sdkTicketItem);
                                        currentQuantity = currentQuantity.subtract(sdkTicketItem.getQuantity());
                                    }
                                }
                            }
                        }
                    }
                }

                // The coupon is spread pro rata, e.g. 10 over items of 30 and 20 gives a rate of
                // 0.2; the first item gets 6 and the last gets the remaining 4.
                if (currentAmount.signum() > 0) {
                    BigDecimal discountAmount = dto.getDiscountAmount();
                    BigDecimal discountRate = discountAmount.divide(currentAmount, 9, BigDecimal.ROUND_HALF_UP);
                    BigDecimal totalAmount = BigDecimal.ZERO;
                    BigDecimal currentCouponDiscount = BigDecimal.ZERO;
                    for (SdkTicketItem ticketItem : participation) {
                        BigDecimal ticketItemTotalAmount = ticketItem.getTotalAmount();
                        BigDecimal itemQuantity = ticketItem.getQuantity();

                        // Items with no positive amount or zero quantity take no share of the
                        // coupon.
                        if (ticketItemTotalAmount.signum() > 0 && itemQuantity.signum() != 0) {
                            totalAmount = totalAmount.add(ticketItemTotalAmount);
                            BigDecimal discount;
                            // 最后一项用差额分摊，避免精度误差
                            if (totalAmount.compareTo(currentAmount) == 0) {
                                discount = discountAmount.subtract(currentCouponDiscount);
                            } else {
                                discount = discountRate.multiply(ticketItem.getTotalAmount());
                            }

                            currentCouponDiscount = currentCouponDiscount.add(discount);
                            // Amount and profit both fall by the share, and the item discount
                            // becomes new amount over old amount times DISCOUNT_FULL.
                            ticketItem.setTotalAmount(ticketItem.getTotalAmount().subtract(discount));
                            ticketItem.setTotalProfit(ticketItem.getTotalProfit().subtract(discount));
                            ticketItem.setDiscount(ticketItem.getTotalAmount().multiply(NumberUtils.DISCOUNT_FULL).divide(ticketItemTotalAmount, 9, BigDecimal.ROUND_HALF_UP));

                            if (ticketItem.getDiscountDetails() == null) {
                                ticketItem.setDiscountDetails(new ArrayList<SdkDiscountDetail>(4));
                            }
                            // Each share is recorded per unit (share over quantity) and in total
                            // on a new discount detail of the coupon's type.
                            SdkDiscountDetail detail = new SdkDiscountDetail();
                            detail.setDiscountType(dto.getDiscountType());
                            detail.setDiscountRate(ticketItem.getDiscount());
                            detail.setDiscountAmount(discount.divide(itemQuantity, 9, BigDecimal.ROUND_HALF_UP));
                            detail.setCredentialTotalAmount(discount);
                            ticketItem.getDiscountDetails().add(detail);
                        }
                    }
                }
            }
        }

        return couponDiscount;
    }

    private List<SdkThirdPartyPayment> thirdPartyPayments;
    /**
     * Receipts queued by createTicket for pass-product use. saveAndPrint submits and clears them;
     * saveLocalOrder and clearCurrentTicket also clear them.
     */
    private List<PrintTemplate> pendingPrintTasks = new ArrayList<>(4);
    private int stockFlowType;
    private String externalOrderNo;
    private String localOrderNo;
    private String orderSource;
    /**
     * Guard so saveAndPrint acts only once per instance.
     */
    private boolean receiptSaved = false;
    /**
     * Guard so saveLocalOrder acts only once; clearCurrentTicket resets it.
     */
    private boolean localOrderSaved = false;
    private boolean skipPrint;
    private BigDecimal shippingFee;
    private int pointExchangeRuleUserId;
    private long pointExchangeRuleUid;
    private int pointExchangeQuantity;

    /**
     * Finishes a locally completed ticket: saves cashier data, updates stock, issues or displays
     * the coupon, stores third-party payments and used coupons, then prints. It acts only once and
     * only when sentState is 0, and needs soldTicket from saveLocalOrder.
     */
    public void saveAndPrint() {
        if (!receiptSaved && sentState == 0) {
            receiptSaved = true;
            RamState.cashierData.saveReceiptData(false, refund, changePay, payments, webOrderNo, taxFee, serviceFee, promotionDataFromProducts(products));

            // Stock is updated with true for a sale and false for a refund.
            TicketStockUpdater.updateStock(products, !refund);

            Coupon coupon = null;
            // With the client-display setting, the coupon is parked in RamState.couponInfo and
            // announced on both event buses, then cleared so receipts omit it. Otherwise a coupon
            // record with send state 0 is stored and kept for the receipts.
            if (!refund && !skipCoupon && !skipSave && sellingData.discountResult != null) {
                coupon = sellingData.discountResult.getCoupon();

                Logger.debug("GGGGGGG saveLocalOrder coupon = " + coupon);
                if (coupon != null) {
                    // 开启优惠券显示标志
                    if (AppSettings.showCouponOnClientDisplay) {
                        RamState.couponInfo.coupon = coupon;
                        RamState.couponInfo.ticketUid = soldTicket.getSdkTicket().getUid();
                        RamState.couponInfo.customerUid = 0L;

                        if (sellingData.customer != null) {
                            RamState.couponInfo.customerUid = sellingData.customer.getUid();
                        }

                        ClientDisplayEvent clientDisplayEvent = new ClientDisplayEvent(ClientDisplayEvent.TYPE_COUPON_LOTTERY);
                        BusProvider.getInstance().post(clientDisplayEvent);
                        EventPoster.post(clientDisplayEvent);
                        coupon = null;
                    } else {
                        SdkCreateCoupon sdkCreateCoupon = new SdkCreateCoupon();
                        sdkCreateCoupon.setCode(coupon.getCode());
                        sdkCreateCoupon.setTicketUid(soldTicket.getSdkTicket().getUid());
                        long customerUid = 0;
                        if (sellingData.customer != null) {
                            customerUid = sellingData.customer.getUid();
                        }

                        sdkCreateCoupon.setCustomerUid(customerUid);
                        sdkCreateCoupon.setPromotionCouponUid(coupon.getPromotionCoupon().getUid());
                        sdkCreateCoupon.setSendState(0);
                        CreateCouponDao.getInstance().insert(sdkCreateCoupon);
                    }
                    Logger.debug("GGGGGGG has coupon");
                }
            }

            // Third-party payments take the ticket sn. A sale sets their status to 0, while a
            // refund keeps the status they came with.
            if (thirdPartyPayments != null && thirdPartyPayments.size() > 0) {
                for (SdkThirdPartyPayment thirdPartyPayment : thirdPartyPayments) {
                    thirdPartyPayment.setSn(soldTicket.getSdkTicket().getSn());
                    if (!refund) {
                        thirdPartyPayment.setStatus(0);
                    }

                    ThirdPartyPaymentDao.getInstance().insert(thirdPartyPayment);
                }
            }

            CashierData.saveCashierData();

            // May be null when the sale used no promotion coupons; the list is attached to the
            // ticket and saved.
            ArrayList<TicketUsedCoupon> ticketUsedCoupons = getTicketUsedCoupons();
            soldTicket.setTicketUsedCoupons(ticketUsedCoupons);
            TicketUsedCouponDao.getInstance().saveAll(ticketUsedCoupons);
            HardwareService hardwareService = HardwareService.getInstance();
            // Without pass-product printing, only the drawer opens, and only for the first cash
            // (code 1) payment found.
            if (!passProductEnabled) {
                for (SdkTicketPayment payment : payments) {
                    if (payment.getPayMethodCode().intValue() == 1) {
                        hardwareService.submit(CashDrawerTask.openDrawer());
                        break;
                    }
                }
            } else {
                // Queued pass-product receipts are cleared after submission so they cannot be
                // printed twice.
                if (ListUtils.isNotEmpty(pendingPrintTasks)) {
                    for (PrintTemplate printTemplate : pendingPrintTasks) {
                        hardwareService.submit(printTemplate);
                    }
                    pendingPrintTasks.clear();
                }

                // In app mode 4 with category kitchen printing, products are grouped by every
                // printer uid listed on their categories, and each group goes to its printer.
                if (AppSettings.appMode == 4 && PosSettings.isCategoryKitchenPrint()) {
                    CateDao cateDao = CateDao.getInstance();

                    Map<Long, List<Product>> printerProductMap = new HashMap<>();
                    for (Product product : products) {
                        List<SyncCate> sameUidCates = cateDao.queryCates("productUid=?", new String[]{"" + product.getSdkProduct().getUid()});
                        if (sameUidCates.size() > 0) {
                            for (SyncCate syncCate : sameUidCates) {
                                String kitchenPrinterUidString = syncCate.getPrinterUids();
                                if (kitchenPrinterUidString == null || kitchenPrinterUidString.equals("")) {
                                    continue;
                                }

                                String[] printerUidStrings = kitchenPrinterUidString.split(",");
                                for (String uidStr : printerUidStrings) {
                                    // Each comma-separated entry must parse as a long;
                                    // Long.parseLong throws NumberFormatException otherwise.
                                    Long printerUid = Long.parseLong(uidStr);
                                    List<Product> printerProducts = printerProductMap.get(printerUid);
                                    if (printerProducts == null) {
                                        printerProducts = new ArrayList<>(5);
                                    }
                                    printerProducts.add(product);
                                    printerProductMap.put(printerUid, printerProducts);
                                }
                            }
                        }
                    }

                    // One receipt goes to each configured printer named by a category. Printers
                    // not in RamState.localUserPrinters get nothing.
                    Set<Long> keys = printerProductMap.keySet();
                    for (Long printerUid : keys) {
                        List<Product> printerProducts = printerProductMap.get(printerUid);
                        if (printerProducts != null && printerProducts.size() != 0) {
                            for (LocalUserPrinter lup : RamState.localUserPrinters) {
                                if (lup.getSyncUserPrinter().getUid() == printerUid.longValue()) {
                                    hardwareService.submit(new SalesReceiptPrinter(soldTicket, printerProducts, 0, coupon, lup.getSyncUserPrinter().getName()));
                                    break;
                                }
                            }
                        }
                    }
                } else if ("针式基础模板".equals(AppSettings.receiptTemplateName)) {
                    hardwareService.submit(new TemplateReceiptPrinter(soldTicket, products));
                } else {
                    BusService.getInstance().post(new ReceiptPrinter(soldTicket, products, 0, coupon));
                }
            }

            // Hang receipts end here, without the final ticket print.
            if (isHangReceipt) {
                return;
            }

            // Normal sales print; reversed, forced or refund tickets print only when
            // AppSettings.printReversedReceipt is set. skipPrint and skipSave each suppress it.
            if ((!isReversed && !forceCreate && !this.refund) || AppSettings.printReversedReceipt) {
                if (!skipPrint) {
                    // A refund uses its own print type code and refund flag 1; a sale uses 0 and
                    // 0.
                    int printType = refund ? -164133 : 0;
                    int refundFlag = refund ? 1 : 0;
                    if (!skipSave) {
                        TicketPrinter.print(soldTicket, products, printType, refundFlag, null);
                        postTicketEvent(refundFlag);
                    }
                }
            }
        }
    }

    /**
     * Groups the session's promotion coupons by uid into used-coupon rows. The first occurrence
     * sums the discount money of every basket composite for that coupon; repeats only raise the
     * count. It returns null when no coupons were used and needs discountResult set otherwise.
     */
    private ArrayList<TicketUsedCoupon> getTicketUsedCoupons() {
        ArrayList<TicketUsedCoupon> ticketUsedCoupons = null;
        if (ListUtils.isNotEmpty(sellingData.promotionCoupons)) {
            ticketUsedCoupons = new ArrayList<>(sellingData.promotionCoupons.size());
            List<BasketItemDiscount> discounts = sellingData.discountResult.getBasketItemDiscounts();
            for (CustomerPromotionCoupon coupon : sellingData.promotionCoupons) {
                TicketUsedCoupon usedCoupon = new TicketUsedCoupon();
                usedCoupon.setUid(coupon.getPromotionCouponUid());
                usedCoupon.setTicketUid(ticketUid);
                // indexOf relies on TicketUsedCoupon equality over the fields set so far, the uid
                // and the ticket uid.
                int indexOfTicketUsedCoupons = ticketUsedCoupons.indexOf(usedCoupon);
                if (indexOfTicketUsedCoupons == -1) {
                    usedCoupon.setName(coupon.getPromotionCoupon().getName());
                    usedCoupon.setCount(1);
                    BigDecimal totalDiscountPrice = BigDecimal.ZERO;
                    if (ListUtils.isNotEmpty(discounts)) {
                        for (BasketItemDiscount discount : discounts) {
                            List<DiscountComposite> discountComposites = discount.getDiscountComposites();
                            if (ListUtils.isNotEmpty(discountComposites)) {
                                for (DiscountComposite discountComposite : discountComposites) {
                                    Long promotionCouponUid = discountComposite.getPromotionCouponUid();
                                    if (promotionCouponUid != null && promotionCouponUid.longValue() == coupon.getPromotionCouponUid()) {
                                        totalDiscountPrice = totalDiscountPrice.add(discountComposite.getDiscountMoney());
                                    }
                                }
                            }
                        }
                    }
                    usedCoupon.setTotalDiscountPrice(totalDiscountPrice);
                    ticketUsedCoupons.add(usedCoupon);
                } else {
                    TicketUsedCoupon ticketUsedCoupon = ticketUsedCoupons.get(indexOfTicketUsedCoupons);
                    ticketUsedCoupon.setCount(ticketUsedCoupon.getCount() + 1);
                }
            }
        }
        return ticketUsedCoupons;
    }

    /**
     * Undoes a saved ticket: restores pass-product counts, drops queued receipts, deletes the
     * ticket, logs status 9, resets the object and rolls the order number back. It does nothing
     * until saveLocalOrder has built a ticket.
     */
    public void clearCurrentTicket() {
        if (soldTicket != null) {
            if (this.customer != null && this.customer.getUid() != 0) {
                long groupBatchUId = 0;
                for (Product product : products) {
                    List<DiscountType> discountTypes = product.getDiscountTypes();
                    if (discountTypes != null) {
                        if (discountTypes.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                            // Uses the same grouping rule as createTicket, so each deduction made
                            // there is undone exactly once.
                            if (discountTypes.contains(DiscountType.PROMOTION_COMBO) && groupBatchUId != 0
                                    && groupBatchUId == product.getGroupBatchUId()) {
                                continue;
                            }
                            groupBatchUId = product.getGroupBatchUId();
                            SyncCustomerPassProductDao syncCustomerPassProductDao = SyncCustomerPassProductDao.getInstance();
                            List<SyncCustomerPassProduct> spps = syncCustomerPassProductDao.query("uid=?", new String[]{"" + product.getSdkCustomerPassProductCost().getUid()});

                            if (ListUtils.isNotEmpty(spps)) {
                                SyncCustomerPassProduct spp = spps.get(0);

                                int usedTimes = discountTypes.contains(DiscountType.PROMOTION_COMBO) ? 1 : product.getQty().intValue();
                                int availableTimes = spp.getAvailableTimes();
                                // Inverse of the change in createTicket, e.g. a sale that took 10
                                // to 8 brings it back to 10.
                                availableTimes = !refund ? (availableTimes + usedTimes) : (availableTimes - usedTimes);
                                spp.setAvailableTimes(availableTimes);
                                syncCustomerPassProductDao.update(spp);
                            }
                        }
                    }
                }
            }

            pendingPrintTasks.clear();

            TicketDao.getInstance().delete(soldTicket);
            OperateLogs.logTicketStatus(soldTicket, 9);

            soldTicket = null;
            localOrderSaved = false;

            cashier = null;
            customer = null;
            products.clear();

            // Rolls back the advance made in saveLocalOrder, and a new external order id is drawn
            // for the next sale.
            OrderNoGenerator.restoreSequence();
            RamState.sessionData.externalOrderId = NumberUtils.generateUid();
        }

    }

    /**
     * Builds and stores the ticket once per instance. It resolves sn and the mark number, builds
     * the ticket, adds pass-product and shopping-card payments, records credit, then saves;
     * depending on sync needs it also prints and commits or leaves that to commitCustomerTickets.
     */
    public synchronized void saveLocalOrder() {
        LogService.getInstance().info("TicketUtil saveLocalOrder isSaved: " + localOrderSaved);
        if (localOrderSaved)
            return;

        localOrderSaved = true;

        pendingPrintTasks.clear();

        // In app mode 1 with a session hang receipt, the hang receipts are deleted by their same
        // id, each once, without kitchen printing.
        if (AppSettings.appMode == 1 && RamState.sessionData.isHangReceipt) {
            HangOrderDel del = new HangOrderDel();
            del.setIsNotKitchenPrint(true);

            List<Long> deleteReceiptUids = new ArrayList<>();
            for (HangReceipt receipt : RamState.sessionData.hangReceipts) {
                if (!deleteReceiptUids.contains(receipt.getSameId())) {
                    deleteReceiptUids.add(Long.valueOf(receipt.getSameId()));
                }
            }

            del.setDeleteReceiptUids(deleteReceiptUids);

            HangOrderService.delete(del);
        }

        // An order number is generated only when none was given through setSn, and the sequence is
        // advanced before it is resolved.
        if (this.sn == null) {
            OrderNoGenerator.advanceSequence();
            this.sn = OrderNoGenerator.resolveOrderNo(onlineFlag, orderSource, webOrderNo);
        }

        // The mark number wraps from the maximum to the minimum, e.g. with range 1 to 99 it goes
        // from 99 to 1.
        if (!AppSettings.markNoDisabled) {
            ++RamState.markNoSequence;
            if (RamState.markNoSequence > PosSettings.getMaxMarkNo()) {
                RamState.markNoSequence = PosSettings.getMinMarkNo();
            }
        }

        cashier = RamState.cashierData.getLoginCashier().deepCopy();

        // For a sale the session customer replaces any customer set earlier; non-zero points or
        // money used means the ticket needs server sync.
        if (!this.refund) {
            if (sellingData.customer != null) {
                try {
                    customer = (SdkCustomer) sellingData.customer.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                if (customerPoint.compareTo(BigDecimal.ZERO) != 0
                        || customerMoney.compareTo(BigDecimal.ZERO) != 0) {
                    pendingSync = true;
                }
            }
        }

        // The ticket is built after sn, mark number, cashier and customer are settled, because
        // createTicket reads them.
        soldTicket = createTicket();
        Logger.debug("DDDDD soldTicket.profit = " + soldTicket.getSdkTicket().getTotalProfit());

        int shoppingCardIndex = -1;

        // 次卡金额计入订单次卡一档中
        if (!refund && (hasPassProduct || (passProductAmount != null && passProductAmount.compareTo(BigDecimal.ZERO) != 0))) {
            SdkTicketPayment passPayment = new SdkTicketPayment();
            passPayment.setPayMethod("次卡");
            passPayment.setName("次卡");
            passPayment.setPayMethodCode(4);
            passPayment.setAmount(passProductAmount);
            int index = -1;
            payments.add(passPayment);
            if (payments.size() > 1) {
                // 少于2个支付方式不需要移除
                for (int i = 0; i < payments.size(); i++) {
                    SdkTicketPayment sdkTicketPayment = payments.get(i);
                    if (!sdkTicketPayment.getPayMethodCode().equals(4)
                            && sdkTicketPayment.getAmount().compareTo(BigDecimal.ZERO) == 0) {
                        index = i;
                        break;
                    }
                }

                if (index > -1) {
                    payments.remove(index);
                }
            }

            pendingSync = true;
        }
        List<SdkTicketPayment> sdkTicketPayments = new ArrayList<>();

        BigDecimal shoppingCardTotalFee = BigDecimal.ZERO;
        // Payments with codes 2, 19 or -2003 mark the ticket as pending sync.
        for (int i = 0; i < payments.size(); i++) {
            SdkTicketPayment sdkTicketPayment = payments.get(i);
            sdkTicketPayments.add(sdkTicketPayment);
            if (sdkTicketPayment.getPayMethodCode().intValue() == 2 || sdkTicketPayment.getPayMethodCode().intValue() == 19 ||
                    sdkTicketPayment.getPayMethodCode().intValue() == -2003) {
                pendingSync = true;
            }

            if (!this.refund) {
                BigDecimal shoppingCardSum = null;
                // A code-2 payment in a sale is split into shopping-card costs when splitting is
                // enabled. The card fee is capped at that payment, e.g. payment 50 with card cost
                // 80 gives 50, and its index is kept for later.
                if (!AppSettings.shoppingCardSplitDisabled && sdkTicketPayment.getPayMethodCode().intValue() == 2) {
                    Logger.debug("xxxx sdkTicketPayment amount = " + sdkTicketPayment.getAmount());
                    shoppingCardSum = sdkTicketPayment.getAmount();
                    ShoppingCardResult shoppingCardResult = ShoppingCardHelper.buildShoppingCardResult(sellingData.discountResult == null ? null : sellingData.discountResult.getDiscountedBasket());
                    shoppingCardTotalFee = NumberUtils.nullToZero(shoppingCardResult.getShoppingCardCostAmount());
                    if (shoppingCardTotalFee.compareTo(shoppingCardSum) > 0) {
                        shoppingCardTotalFee = shoppingCardSum;
                    }
                    shoppingCardCosts = shoppingCardResult.getShoppingCardCosts();
                    shoppingCardIndex = i;
                }
                // Each card cost is capped at what remains of the payment, e.g. a sum of 50 with
                // costs 30 and 40 gives 30, then 20.
                if (shoppingCardCosts != null && this.customer != null) {
                    for (ShoppingCardCost shoppingCardCost : shoppingCardCosts) {
                        shoppingCardCost.setCustomerUid(customer.getUid());
                        shoppingCardCost.setTicketUid(soldTicket.getSdkTicket().getUid());
                        if (shoppingCardSum != null) {
                            if (shoppingCardSum.compareTo(BigDecimal.ZERO) > 0 && shoppingCardCost.getAmount().compareTo(shoppingCardSum) > 0) {
                                shoppingCardCost.setAmount(shoppingCardSum);
                            }
                            shoppingCardSum = shoppingCardSum.subtract(shoppingCardCost.getAmount());
                        }
                    }
                }
            }

            // 保存优惠券支付信息
            if (sdkTicketPayment.isCoupon()) {
                soldTicket.setCashCouponPaySummary(sdkTicketPayment.getCashCouponPaySummary());
            }
        }

        soldTicket.setShoppingCardCostList(shoppingCardCosts);
        soldTicket.setPrepaidCardCostList(this.prepaidCardCosts);

        if (!this.refund) {
            // The card fee becomes a code-19 payment, taken out of the code-2 payment: an equal
            // fee removes that payment, a smaller fee shrinks it, e.g. 50 paid with fee 30 leaves
            // 20. Both lists share the same order, so one index serves both.
            if (shoppingCardTotalFee.compareTo(BigDecimal.ZERO) > 0) {
                SdkTicketPayment payment = new SdkTicketPayment();
                payment.setPayMethod("购物卡");
                payment.setName("购物卡");
                payment.setPayMethodCode(19);
                payment.setAmount(shoppingCardTotalFee);
                Logger.debug("xxxx 购物卡 = " + shoppingCardTotalFee);
                BigDecimal shoppingCardPaymentAmount = payments.get(shoppingCardIndex).getAmount();
                if (shoppingCardTotalFee.compareTo(shoppingCardPaymentAmount) == 0) {
                    payments.remove(shoppingCardIndex);
                    sdkTicketPayments.remove(shoppingCardIndex);

                } else if (shoppingCardTotalFee.compareTo(shoppingCardPaymentAmount) < 0) {
                    payments.get(shoppingCardIndex).setAmount(shoppingCardPaymentAmount.subtract(shoppingCardTotalFee));

                }
                payments.add(payment);
                sdkTicketPayments.add(payment);
            }

            // 获取实际挂账收的钱
            if (customer != null) {
                for (SdkTicketPayment ticketPayment : sdkTicketPayments) {
                    if (ticketPayment.getPayMethodCode().intValue() == 2) {
                        BigDecimal creditAmount = ticketPayment.getAmount();

                        if (customer.getMoney().compareTo(BigDecimal.ZERO) >= 0) {
                            creditAmount = creditAmount.subtract(customer.getMoney());
                        }
                        Logger.logTag("ticket", "==========creditAmount ==" + creditAmount);
                        if (creditAmount.compareTo(BigDecimal.ZERO) > 0) {
                            soldTicket.getSdkTicket().setCreditAmount(creditAmount);
                        }
                    }
                }
            }
        }

        soldTicket.setSdkTicketpayments(sdkTicketPayments);

        // Tickets needing sync or skipping reminders are saved with state 12 and are neither
        // printed nor committed here; the caller can check isPendingSync and follow up.
        if (pendingSync || skipReminder) {
            soldTicket.setSentState(12);
            soldTicket.setTicketExt(ticketExt);

            TicketStockUpdater.saveTicket(soldTicket, sdkTicketItems, ticketExt);
        } else if (AppSettings.appName.equals("liangpin") && sellingData.outerCustomer != null) {
            soldTicket.setSentState(14);
            soldTicket.setTicketExt(ticketExt);

            TicketStockUpdater.saveTicket(soldTicket, sdkTicketItems, ticketExt);
        } else {
            soldTicket.setTicketExt(ticketExt);
            TicketStockUpdater.saveTicket(soldTicket, sdkTicketItems, ticketExt);
            saveAndPrint();
            onTicketCommitted();
        }


    }

    /**
     * Posts the stored ticket rows to the server. Missing network, missing rows or a rejected
     * reply undo the ticket with clearCurrentTicket and report error; success or an ignorable
     * reply updates the send state and commits.
     */
    public void commitCustomerTickets(SaleResultCallback callback) {
        if (!NetworkUtil.isNetworkAvailable()) {
            clearCurrentTicket();
            callback.error();
            LogService.getInstance().info("customerTicketsCommit 网络异常，清空单据");
            return;
        }

        String tag = ApiUrls.TicketAddUrl;
        Map<String, Object> data = new HashMap<>();

        TicketDao ticketDao = TicketDao.getInstance();
        List<SdkTicketAdd> ticketAdds = ticketDao.queryTicketAdds(ticketUid);
        if (ListUtils.isEmpty(ticketAdds)) {
            clearCurrentTicket();
            callback.error();
            LogService.getInstance().info("customerTicketsCommit 查不到对应的Ticket，清空单据");
            return;
        }

        TicketStockUpdater.fixTicketAdds(ticketAdds);

        data.put("tickets", ticketAdds);
        data.putAll(ApiUrls.CachedValues);

        // Volley retry policy: 15-second timeout, up to 7 retries, and a backoff multiplier of 0,
        // so the timeout does not grow.
        DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(15000, 7, 0f);
        ApiClient.request(
                tag, null, ManagerApp.getInstance(),
                data, null, null, defaultRetryPolicy,
                new ApiCallback() {
                    @Override
                    public void success(ApiRespondData apiRespondData) {
                        Integer errorCode = apiRespondData.getErrorCode();
                        int sendState = 0;
                        // Error code 9010, success or an ignorable message all count as accepted.
                        // 9010 records send state 1; any other accepted reply records 0.
                        if ((errorCode == null || errorCode != 9010) && !apiRespondData.isSuccess() && !isIgnorableError(apiRespondData.getAllErrorMessage())) {
                            clearCurrentTicket();
                            callback.error();
                            LogService.getInstance().info("customerTicketsCommit ticketAdd失败，清空单据");
                        } else {
                            if (errorCode != null && errorCode == 9010) {
                                sendState = 1;
                            }

                            for (SdkTicketAdd ticketAdd : ticketAdds) {
                                TicketDao.getInstance().updateSendState(ticketAdd, sendState, 0);
                            }

                            onTicketCommitted();


                            callback.success();
                        }
                    }

                    @Override
                    public void error(ApiRespondData apiRespondData) {
                        // Failed requests with an ignorable message are treated as sent; any other
                        // failure undoes the ticket.
                        if (isIgnorableError(apiRespondData.getAllErrorMessage())) {
                            for (SdkTicketAdd ticketAdd : ticketAdds) {
                                TicketDao.getInstance().updateSendState(ticketAdd, 0, 0);
                            }

                            onTicketCommitted();
                            callback.success();
                        } else {
                            clearCurrentTicket();
                            callback.error();
                            LogService.getInstance().info("customerTicketsCommit ticketAdd出错，清空单据");
                        }
                    }
                }
        );
    }


    /**
     * True only for a non-empty message that contains one of the listed fragments; null or empty
     * input gives false.
     */
    public static boolean isIgnorableError(String errMsg) {
        return !TextUtils.isEmpty(errMsg) &&
                (
                        errMsg.equals("") ||
                                errMsg.contains("订单重复") ||
                                errMsg.contains("优惠券失效") ||
                                errMsg.contains("优惠券已停用") ||
                                errMsg.contains("优惠券号不足") ||
                                errMsg.contains("优惠券号已经存在")
                );
    }

    /**
     * Run once the ticket is committed. For sentState 1 it issues the coupon and stores
     * third-party payments, the steps saveAndPrint skips for that state, and
     * sellingData.discountResult must then be set. A sale is also handed to the payment device.
     */
    private void onTicketCommitted() {
        if (this.sentState == 1) {
            Coupon coupon = sellingData.discountResult.getCoupon();
            if (coupon != null) {
                SdkCreateCoupon sdkCreateCoupon = new SdkCreateCoupon();
                sdkCreateCoupon.setCode(coupon.getCode());
                sdkCreateCoupon.setTicketUid(soldTicket.getSdkTicket().getUid());
                long customerUid = 0;
                if (sellingData.customer != null) {
                    customerUid = sellingData.customer.getUid();
                }

                sdkCreateCoupon.setCustomerUid(customerUid);
                sdkCreateCoupon.setPromotionCouponUid(coupon.getPromotionCoupon().getUid());
                sdkCreateCoupon.setSendState(0);
                CreateCouponDao.getInstance().insert(sdkCreateCoupon);
            }

            if (thirdPartyPayments != null && thirdPartyPayments.size() > 0) {
                for (SdkThirdPartyPayment thirdPartyPayment : thirdPartyPayments) {
                    thirdPartyPayment.setSn(soldTicket.getSdkTicket().getSn());
                    if (!refund) {
                        thirdPartyPayment.setStatus(0);
                    }

                    ThirdPartyPaymentDao.getInstance().insert(thirdPartyPayment);
                }
            }
        }

        if (!refund) {
            sendToPaymentDevice(payments);
        }
    }

    /**
     * Set when the ticket must be confirmed by the server before printing.
     */
    private boolean pendingSync = false;

    public boolean isPendingSync() {
        return pendingSync;
    }

    /**
     * Returns the first configured pay method with that code, or null when none matches.
     */
    private static SdkCustomerPayMethod findPayMethod(int payMethodCode) {
        for (SdkCustomerPayMethod payMethod : RamState.payMethods) {
            if (payMethod.getCode().intValue() == payMethodCode) {
                return payMethod;
            }
        }

        return null;
    }

    /**
     * Turns a hang-order payment name into a payment. A JSON object gives its code, with labels
     * for known codes and a configured-method lookup for the rest; known plain names map
     * case-insensitively, e.g. "wxpay" gives code 17; any other text becomes code -20000 named by
     * itself. name must not be null.
     */
    public static SdkTicketPayment paymentFromHangMethod(String name) {
        Logger.logTagValue("ticket", " ====hangorder methorName ==", name);
        SdkTicketPayment sdkTicketPayment = new SdkTicketPayment();
        if (name.startsWith("{") && name.endsWith("}")) {
            HangPaymentInfo hangPaymentInfo = JsonHelper.getGson().fromJson(name, HangPaymentInfo.class);
            sdkTicketPayment.setPayMethodCode(hangPaymentInfo.getPayMethodCode());
            sdkTicketPayment.setLocalOrderNo(hangPaymentInfo.getLocalOrderNo());
            switch (hangPaymentInfo.getPayMethodCode()) {
                case 6:
                    sdkTicketPayment.setPayMethod("货到付款");
                    break;
                case 7:
                    sdkTicketPayment.setPayMethod("网店会员储值");
                    break;
                case 8:
                    sdkTicketPayment.setPayMethod("网店支付宝");
                    break;
                case 17:
                    sdkTicketPayment.setPayMethod("网店微信");
                    break;
                case -20000:
                    sdkTicketPayment.setPayMethod("在线支付");
                    break;
                default:

                    SdkCustomerPayMethod payMethod = findPayMethod(hangPaymentInfo.getPayMethodCode());
                    if (payMethod == null) {
                        sdkTicketPayment.setPayMethod("在线支付");
                    } else {
                        sdkTicketPayment.setPayMethod(payMethod.getDisplayName());
                        sdkTicketPayment.setName(payMethod.getName());
                    }
                    break;
            }
        } else if (name.equalsIgnoreCase("Cash")) {
            sdkTicketPayment.setPayMethod("货到付款");
            sdkTicketPayment.setPayMethodCode(6);
        } else if (name.equalsIgnoreCase("CustomerBalance")) {
            sdkTicketPayment.setPayMethod("网店会员储值");
            sdkTicketPayment.setPayMethodCode(7);
        } else if (name.equalsIgnoreCase("AliPay") || name.equalsIgnoreCase("FastAliPay")) {
            sdkTicketPayment.setPayMethod("网店支付宝");
            sdkTicketPayment.setPayMethodCode(8);
        } else if (name.equalsIgnoreCase("Wxpay")) {
            sdkTicketPayment.setPayMethod("网店微信");
            sdkTicketPayment.setPayMethodCode(17);
        } else {
            sdkTicketPayment.setPayMethod(name);
            sdkTicketPayment.setPayMethodCode(-20000);
        }

        return sdkTicketPayment;
    }

    /**
     * Returns null for a null or empty list; otherwise one entry per product with a non-zero
     * promotion pass-product uid, so the list can be empty.
     */
    public static List<PromotionPassProductData> promotionDataFromProducts(List<Product> soldProducts) {
        List<PromotionPassProductData> promotionPassProductDatas = null;
        if (ListUtils.isNotEmpty(soldProducts)) {
            promotionPassProductDatas = new ArrayList<>(soldProducts.size());
            for (Product product : soldProducts) {
                Logger.logTag("ticket", ">>>>>> product promotionpassProductUid == " + product.getPromotionPassProductUid());
                if (product.getPromotionPassProductUid() != 0) {
                    PromotionPassProductData data = new PromotionPassProductData();
                    data.totalQty = product.getQty();
                    data.totalAmount = product.getAmount();
                    promotionPassProductDatas.add(data);
                }
            }
        }
        return promotionPassProductDatas;
    }

    /**
     * Same as the product version, but reads line items' quantity and total amount.
     */
    public static List<PromotionPassProductData> promotionDataFromItems(List<SdkTicketItem> sdkTicketItems) {
        List<PromotionPassProductData> promotionPassProductDatas = null;
        if (ListUtils.isNotEmpty(sdkTicketItems)) {
            promotionPassProductDatas = new ArrayList<>(sdkTicketItems.size());
            for (SdkTicketItem sti : sdkTicketItems) {
                Logger.logTag("ticket", ">>>>>> SdkTicketItem promotionpassProductUid == " + sti.getPromotionPassProductUid());
                if (sti.getPromotionPassProductUid() != 0) {
                    PromotionPassProductData data = new PromotionPassProductData();
                    data.totalQty = sti.getQuantity();
                    data.totalAmount = sti.getTotalAmount();
                    promotionPassProductDatas.add(data);
                }
            }
        }
        return promotionPassProductDatas;
    }

    // 支付设备接收和处理者
    private void sendToPaymentDevice(List<SdkTicketPayment> sdkTicketPayments) {
        if (ListUtils.isEmpty(sdkTicketPayments)) {
            return;
        }

        PaymentHandler paymentHandler = ManagerApp.paymentEquipmentManager.getPaymentHandler(ManagerApp.getInstance());

        if (paymentHandler != null && sdkTicketPayments.size() == 1) {
            SdkTicketPayment payment = sdkTicketPayments.get(0);
            Integer payMethodCode = payment.getPayMethodCode();
            if (!(payMethodCode.intValue() == 1 || payMethodCode.intValue() == 2 || payMethodCode.intValue() == 48)) {
                return;
            }

            String packageName = ticketState.getPackageName(payment.getName());

            PaymentRequest request = new PaymentRequest();
            request.setAmount(sellingData.totalDiscount);
            request.setOrderNo("" + RamState.sessionData.externalOrderId);

            for (SdkCustomerPayMethod payMethod : RamState.activePayMethods) {
                if (payMethod.getCode().equals(payMethodCode)) {
                    request.setPayMethod(payMethod);
                    break;
                }
            }

            request.setPackageName(packageName);
            paymentHandler.process(request, new PaymentCallback() {

            });
        }
    }

    /**
     * Submits the ticket print job and prints labels, both with the refund flag.
     */
    private void postTicketEvent(int refundType) {
        TicketPrintJob ticketPrintJob = new TicketPrintJob(soldTicket, products, 0L);
        ticketPrintJob.setRefundType(refundType);
        HardwareService.getInstance().submit(ticketPrintJob);
        RamState.printLabels(soldTicket, products, refundType);
    }

    public void setPointExchangeRuleUserId(int pointExchangeRuleUserId) {
        this.pointExchangeRuleUserId = pointExchangeRuleUserId;
    }

    public void setPointExchangeRuleUid(long pointExchangeRuleUid) {
        this.pointExchangeRuleUid = pointExchangeRuleUid;
    }

    public void setPointExchangeQuantity(int pointExchangeQuantity) {
        this.pointExchangeQuantity = pointExchangeQuantity;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    /**
     * When set, saveLocalOrder takes the state-12 path even if no sync is pending.
     */
    private boolean skipReminder = false;

    /**
     * A positive value adds a ticket-level next-consumption reminder that many days after the
     * ticket time.
     */
    private int reminderDays = 0;

    private int isSelfCashiering;

    private String selfServiceRemark = "";

    private String platformOrderNo = "";

    /**
     * 0 lets saveAndPrint run; 1 gives ticket send state 10 and commit-time coupon issuing.
     */
    private int sentState = 0;

    private String reservationTime;
    private int prePay = 0;

    /**
     * Value 1 zeroes the reward points derived in createTicket and is stored on the ticket.
     */
    private Integer notNeedRewardPoint;

    /**
     * Empty by default. Their sum is added to the total only when card costs are not carried on
     * the ticket, and each cost is stamped with the sn.
     */
    private List<PrepaidCardCost> prepaidCardCosts = new ArrayList<>();

    private String warehouseUserName;

    private BigDecimal changeSave = BigDecimal.ZERO;

    /**
     * Subtracted from profit when positive and stored on the ticket.
     */
    private BigDecimal gratuity = BigDecimal.ZERO;
}
