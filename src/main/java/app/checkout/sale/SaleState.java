package app.checkout.sale;

import android.util.LongSparseArray;

import app.checkout.sale.DiscountSession;
import app.util.NumberUtils;

import cn.garravan.valririo.checkout.vo.ExpectedMatchingRule;
import cn.garravan.valririo.checkout.vo.Paymethod;
import cn.garravan.valririo.checkout.vo.ShoppingCard;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.mo.CustomerPets;
import cn.valririo.www.mo.CustomerTagMapping;
import cn.valririo.www.mo.OuterCustomer;
import cn.valririo.www.mo.Product;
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

public class SaleState implements Serializable {
    /**
     * Keep this value fixed so that previously serialized sale states still deserialize.
     */
    private static final long serialVersionUID = -6891101554783502879L;
    public SdkCustomer customer;
    public SdkCustomer originalCustomer;
    /**
     * 0 means no exchange product. The second uid is read only when this one is non-zero.
     */
    public long pointExchangeProductUid; // 积分兑换的商品
    public long secondPointExchangeProductUid; // 第二积分兑换的商品
    public int type;
    public SdkGuider guider;
    public List<CustomerPets> customerPets; // 客户宠物
    public boolean selected; // 积分兑换是否选中
    public List<Product> products = new LinkedList<>();
    public List<Product> productList = new LinkedList<>();
    public List<Product> discountedProducts = new LinkedList<>();
    public List<SdkPromotionCombo> promotionCombos;
    public String salesMode = "0";
    public BigDecimal totalAmount;
    public BigDecimal receivedAmount;
    public BigDecimal paidAmount;
    public BigDecimal totalDiscount = BigDecimal.ZERO;
    public BigDecimal dueAmount = BigDecimal.ZERO;
    /**
     * Percent units. The default of 100 means no whole-order discount.
     */
    public BigDecimal defaultAmount = NumberUtils.ONE_HUNDRED; // 默认折扣
    public BigDecimal taxAmount = BigDecimal.ZERO;
    public BigDecimal serviceAmount = BigDecimal.ZERO;
    public String orderNumber;
    public long orderUid;
    /**
     * -1 disables pass products. Any other value, including the default 0, enables them.
     */
    public int passMode = 0; // 通通卡模式 -1 无
    public int pointMode = 0; // 积分模式 1抵扣
    public int number;
    public int roundingMode = 0;
    public Product currentProduct;
    public BigDecimal additionalAmount = BigDecimal.ZERO;
    public List<CustomerPromotionCoupon> promotionCoupons; // 优惠券组合
    public List<Long> customerPassProductUids = new ArrayList<>(4); // 当前顾客激活的 通通卡商品
    /**
     * Only a positive amount overrides the customer's point balance during calculation.
     */
    public BigDecimal payPoint = BigDecimal.ZERO; // 当前单据自定义积分抵扣金额
    public List<ComboGroup> comboGroups = new ArrayList<>(8); // 组合套餐组合
    /**
     * This rule is shared across calculations, and combo match counts on it only grow.
     */
    public ExpectedMatchingRule expectedRule = new ExpectedMatchingRule(); // 当前促销限制条件
    public BigDecimal surchargeAmount = BigDecimal.ZERO; // 单据附加收费
    public BigDecimal extraCharge = BigDecimal.ZERO;
    public BigDecimal entirePrice;
    /**
     * This is the customer discount used when no category discount exists; 100 means none.
     */
    public BigDecimal minimumAmount = NumberUtils.ONE_HUNDRED; // 默认顾客折扣
    public boolean applyProductDiscount = true; //是否应用商品级别的折扣
    /** Set when the customer (and so the discounts) changed and the sale must be recalculated. */
    public boolean needRecalculate;
    public List<Product> mergedProducts = new LinkedList<>();
    public List<Product> splitProducts = new LinkedList<>();
    public transient LongSparseArray<ArrayList<Product>> productsByUid = new LongSparseArray<ArrayList<Product>>();
    public Appointment appointment; // 预约
    public List<Appointment> appointments;

    /**
     * Transient, so after deserialization this is null until recalculated.
     */
    public transient DiscountSession discountResult;

    public ShoppingCard shoppingCard;
    public List<SdkShoppingCard> shoppingCards;

    public List<CheckedPassProduct> checkedPassProducts;

    public String note;
    public String memo;
    public SyncSelfServiceOrder selfServiceOrder; // 自助点餐单
    public List<SdkRestaurantTable> restaurantTables;
    public List<CustomerTagMapping> customerTagMappings; // 客户Tag标签
    public List<Paymethod> paymethods = new ArrayList<>();

    public boolean enabled;
    public TaiwanReplyResult.BookeInvNumberResult invoiceNumberResult;
    public SdkTicketPayment ticketPayment;

    public String remarkText;
    public List<CustomerCoupon> customerCoupons;
    // 厨房延迟出品 (hang orders): items go to the kitchen only when the order is called up.
    public boolean delayedProduction;
    // 券数量 of the order (a quantity, set from the order's total quantity).
    public BigDecimal couponAmount = BigDecimal.ZERO;
    // 订单抵扣奖赏金
    public BigDecimal customerRewardPoint = BigDecimal.ZERO;
    // 找零 text shown after payment.
    public String changeText = "0";
    // Amount preset for a member balance payment; DEFAULT_AMOUNT means none.
    public BigDecimal presetPayAmount;
    // Whether the member balance is used to pay this sale.
    public boolean memberPayFlag;
    // Customer of an outside membership system (liangpin), when the sale has one.
    public OuterCustomer outerCustomer;
    // 待销商品: products picked on the order screen, waiting to go into the cart.
    public List<Product> pendingProducts = new LinkedList<>();
    // Combo items of the combo group opened for detail selection.
    public List<?> selectedComboProducts;

    /**
     * Static, so it is shared by all sale states and never serialized.
     */
    public static int sequenceNumber;

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        productsByUid = new LongSparseArray<ArrayList<Product>>();
    }
}
