/*
 * Holds the state of a sale as public fields that other code reads and writes directly: selected,
 * pending, gift and cash products, payment methods, amounts and discounts, customer and member
 * data, guider, warehouse, invoice and order details. Several lists start empty, while others and
 * most object fields start null and must be checked before use. The class is Serializable: its two
 * transient fields are skipped on write, readObject gives productsByUid a fresh empty map after
 * reading, and discountResult comes back null.
 */
package cn.valririo.www.selling;

import android.util.LongSparseArray;

import cn.garravan.valririo.checkout.discount.DiscountedBasket;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRule;
import cn.garravan.valririo.checkout.vo.Paymethod;
import cn.garravan.valririo.checkout.vo.ShoppingCard;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.CustomerBaby;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.mo.CustomerPets;
import cn.valririo.www.mo.CustomerTagMapping;
import cn.valririo.www.mo.OuterCustomer;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.customerDiscountTime.CustomerDiscountTimeDto;
import app.util.NumberUtils;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkPromotionCombo;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.TaiwanReplyResult;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SellingData implements Serializable {

    /**
     * Fixed value so that instances written earlier still deserialize after compatible changes to
     * the class.
     */
    private static final long serialVersionUID = -6891101554783502879L;

    /**
     * Static, so one value is shared by all instances and is never written with an instance.
     */
    public static int sellingSequence;

    public boolean memberPriceFlag;

    /**
     * 已选商品
     */
    public List<Product> selectedProducts = new LinkedList<>();

    /**
     * 赠品和折扣品
     */
    public List<Product> resultPlus = new LinkedList<>();

    /**
     * 待销商品
     */
    public List<Product> pendingProducts = new LinkedList<>();

    public List<Paymethod> paymethods = new ArrayList<>();
    /**
     * Starts null, unlike paymethods above, which starts as an empty list.
     */
    public List<Paymethod> choosePaymethods;
    /**
     * Kept as text rather than a number, starting at "0".
     */
    public String changeText = "0";
    public BigDecimal amount = BigDecimal.ZERO;
    public BigDecimal couponAmount = BigDecimal.ZERO;
    /**
     * Starts at NumberUtils.DEFAULT_DISCOUNT rather than zero, as promotionDiscount does.
     */
    public BigDecimal entireDiscount = NumberUtils.DEFAULT_DISCOUNT;
    public String orderCode;
    // 订单抵扣奖赏金
    public BigDecimal customerRewardPoint = BigDecimal.ZERO;

    // 抵扣点数
    public BigDecimal pointAmount = BigDecimal.ZERO;

    // 积分抵扣的金额
    public BigDecimal appliedMoneyFromCustomerPoint = BigDecimal.ZERO;

    public int usePassProductOption = 0;

    public int usePointEx = 0;

    public int payMode = 0;

    public BigDecimal passProductAmount = BigDecimal.ZERO;

    /**
     * The capacity of 4 only sizes the initial array; the list grows past it.
     */
    public List<Long> removedUids = new ArrayList<>(4);

    public CustomerDiscountTimeDto customerDiscountTimeDto;

    /**
     * Transient, so it is not serialized and is null after an instance is read back; readObject
     * does not rebuild it.
     */
    public transient DiscountedBasket discountResult;

    public BigDecimal payPoint = BigDecimal.ZERO;
    /** Balance left on the customer's stored-value card after this sale; null until known. */
    public BigDecimal restBalance;
    /** Manual adjustment of the payable amount (rounding or price change at checkout). */
    public BigDecimal adjustPrice = BigDecimal.ZERO;

    public List<ExpectPromotion> expectPromotions = new ArrayList<>(8);

    public ExpectedMatchingRule expectedRule = new ExpectedMatchingRule();

    public OuterCustomer outerCustomer;
    public long customerPointExchangeRuleUid;

    public BigDecimal bookingDiscount = BigDecimal.ZERO;

    /**
     * Starts null, while lastWeightAmount below starts at zero.
     */
    public BigDecimal weightPrice;

    public BigDecimal weightAmount;

    public SdkCustomer sdkCustomer;

    public SdkCustomer loginMember;

    public BigDecimal lastWeightAmount = BigDecimal.ZERO;

    public BigDecimal promotionDiscount = NumberUtils.DEFAULT_DISCOUNT;

    public List<SdkPromotionCombo> promotionCombos;

    public boolean isAutoApply = true;

    public List<Product> cashProducts = new LinkedList<>();

    public List<Product> giftProducts = new LinkedList<>();

    public int cnt;

    public String showName;

    public List<CustomerPromotionCoupon> promotionCoupons;

    /**
     * Field initializers do not run during deserialization, so without readObject this map would
     * be null after reading.
     */
    public transient LongSparseArray<ArrayList<Product>> productsByUid = new LongSparseArray<>();

    public List<CustomerCoupon> customerCoupons;

    /**
     * Starts null, unlike the zeroed amounts above.
     */
    public BigDecimal balance;

    public List<CustomerBaby> customerBabies;

    public List<CustomerPets> customerPets;

    public List<CustomerTagMapping> customerTagMappings;

    public SdkGuider guider;

    public int stockFlowType;

    public long warehouseUserId;

    // 仓管账号
    public String warehouseUserName;

    public String remark;

    public ShoppingCard shoppingCard;

    public SdkTicketPayment ticketPayment;

    public List<SdkRestaurantTable> sdkRestaurantTables;

    public BigDecimal scaleWeight;

    public Appointment appointment;

    public List<Appointment> appointments;

    public List<CheckedPassProduct> checkedPassProducts;

    // 发票相关
    public TaiwanReplyResult.BookeInvNumberResult bookeInvNumberResult;
    public boolean isInvoiceBooked;
    public long orderUid;

    public SyncSelfServiceOrder selfServiceOrder;

    public Product product;

    public List<SdkShoppingCard> sdkShoppingCards;

    /**
     * Reads every non-transient field with the default mechanism, then gives productsByUid an
     * empty map so callers can add to it without a null check; its earlier contents are not kept.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        productsByUid = new LongSparseArray<>();
    }
}
