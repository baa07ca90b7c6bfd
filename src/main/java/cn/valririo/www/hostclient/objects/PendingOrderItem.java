/*
 * Holds one line of a pending order as a mutable, serializable bean. It links the line by uid to
 * its pending order, product, order batch and kitchen display item. It also carries BigDecimal
 * price, discount, tax, profit and subtotal fields, combo-promotion group details, and text such
 * as name, barcodes, reason and remark. No method computes one field from another, so whoever
 * fills the item must keep prices, quantity and totals consistent. Identity through equals and
 * hashCode rests on Uid alone.
 */
package cn.valririo.www.hostclient.objects;

import cn.valririo.www.vo.SdkProductAttribute;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * Every BigDecimal field starts at BigDecimal.ZERO, so a fresh item reads zero rather than null
 * for prices and totals. The String, List, OrderBatch and DishesStatus fields start null, and the
 * long and int identifiers start at 0.
 */
public class PendingOrderItem implements Serializable {

	/**
	 * Fixed serialization version. Changing it makes Java deserialization reject streams written
	 * with the old value.
	 */
	private static final long serialVersionUID = 3179160612483177775L;

	/**
	 * 流水号
	 */
	private long Id;

	/**
	 * 编号
	 */
	private long Uid;

	/**
	 * 用户标识
	 */
	private int UserId;

	/**
	 * 挂单单流水号
	 */
	private long PendingOrderUid;

	/**
	 * 商品标识
	 */
	private long ProductUid;

	/**
	 * 是否临时商品
	 */
	private boolean IsNullCodeProduct;

	/**
	 * 商品买入价
	 */
	private BigDecimal BuyPrice = BigDecimal.ZERO;

	/**
	 * 商品系统价
	 */
	private BigDecimal SystemPrice = BigDecimal.ZERO;

	/**
	 * 商品卖出价【如果启用折扣，则为折扣后的价格】
	 */
	private BigDecimal SellPrice = BigDecimal.ZERO;

	/**
	 * 商品会员价
	 */
	private BigDecimal CustomerPrice = BigDecimal.ZERO;

	/**
	 * 商品会员折扣【0表示没有会员，-1表示会员折扣为整单折扣中的设置】
	 */
	private BigDecimal CustomerDiscount = BigDecimal.ZERO;

	/**
	 * 单品手动折扣【登记的单个商品的折扣】
	 */
	private BigDecimal ManualDiscount = BigDecimal.ZERO;

	/**
	 * 单品促销折扣【登记的单个商品的促销折扣】
	 */
	private BigDecimal PromotionDiscount = BigDecimal.ZERO;

	/**
	 * 促销后的单价
	 */
	private BigDecimal PromotionalPrice = BigDecimal.ZERO;

	/**
	 * 菜品属性价格小计（没有折扣）
	 */
	private BigDecimal ProductAttributeSubtotal = BigDecimal.ZERO;

	/**
	 * 菜品属性价格小计（有折扣）
	 */
	private BigDecimal DiscountedProductAttributeSubtotal = BigDecimal.ZERO;

	/**
	 * 数量
	 */
	private BigDecimal Quantity = BigDecimal.ZERO;

	/**
	 * 不含税单位金额
	 */
	private BigDecimal SellPriceWithoutTax = BigDecimal.ZERO;

	/**
	 * 税费
	 */
	private BigDecimal TaxFee = BigDecimal.ZERO;

	/**
	 * 组合批次标识
	 */
	private String PromotionComboGroupBatchNo;

	/**
	 * 促销组合组合序号
	 */
	private long PromotionComboGroupUid;

	/**
	 * 促销组合购买数量
	 */
	private BigDecimal PromotionComboGroupQuantity = BigDecimal.ZERO;

	/**
	 * 组合名称
	 */
	private String PromotionComboGroupName;

	/**
	 * 整组系统价
	 */
	private BigDecimal PromotionComboGroupSystemPrice = BigDecimal.ZERO;

	/**
	 * 整组卖出价
	 */
	private BigDecimal PromotionComboGroupSellPrice = BigDecimal.ZERO;

	/**
	 * 规则编号
	 */
	private long PromotionComboGroupRuleUid;

	/**
	 * 品名
	 */
	private String ProductName;

	/**
	 * 条码
	 */
	private String Barcode;

	/**
	 * 扫描条码
	 */
	private String ScanBarcode;

	/**
	 * 毛利润
	 */
	private BigDecimal TotalProfit = BigDecimal.ZERO;

	/**
	 * 所有折扣后的实际总额
	 */
	private BigDecimal SubTotal = BigDecimal.ZERO;

	/**
	 * 理由
	 */
	private String GiveReason;

	/**
	 * 订单批次
	 */
	private long OrderBatchUid;

	/**
	 * 订单批次信息
	 */
	private OrderBatch OrderBatch;

	/**
	 * 属性
	 */
	private List<SdkProductAttribute> ProductAttributes;

	/**
	 * 导购
	 */
	private String Guiders;

	/**
	 * 状态
	 */
	private DishesStatus DishesStatus;

	/**
	 * 创建时间
	 */
	private String CreatedDateTime;

	/**
	 * 更新时间
	 */
	private String UpdatedDateTime;

	/**
	 * 挂单商品折扣详细信息
	 */
	private String DiscountDetails;

	/**
	 * 备注
	 */
	private String Remark;

	/**
	 * KDS商品标识
	 */
	private long KdsItemUid;

	/**
	 * Id is separate from Uid, and equals and hashCode ignore Id entirely.
	 */
	public long getId() {
		return Id;
	}

	public void setId(long id) {
		Id = id;
	}

	public long getUid() {
		return Uid;
	}

	public void setUid(long uid) {
		Uid = uid;
	}

	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}

	public long getPendingOrderUid() {
		return PendingOrderUid;
	}

	public void setPendingOrderUid(long pendingOrderUid) {
		PendingOrderUid = pendingOrderUid;
	}

	public long getProductUid() {
		return ProductUid;
	}

	public void setProductUid(long productUid) {
		ProductUid = productUid;
	}

	/**
	 * Bean introspection derives the property name nullCodeProduct from this getter and
	 * setNullCodeProduct, not IsNullCodeProduct.
	 */
	public boolean isNullCodeProduct() {
		return IsNullCodeProduct;
	}

	public void setNullCodeProduct(boolean nullCodeProduct) {
		IsNullCodeProduct = nullCodeProduct;
	}

	public BigDecimal getBuyPrice() {
		return BuyPrice;
	}

	/**
	 * Any setter may store null, which replaces the ZERO default; arithmetic on the getter's
	 * result would then throw NullPointerException.
	 */
	public void setBuyPrice(BigDecimal buyPrice) {
		BuyPrice = buyPrice;
	}

	public BigDecimal getSystemPrice() {
		return SystemPrice;
	}

	public void setSystemPrice(BigDecimal systemPrice) {
		SystemPrice = systemPrice;
	}

	public BigDecimal getSellPrice() {
		return SellPrice;
	}

	public void setSellPrice(BigDecimal sellPrice) {
		SellPrice = sellPrice;
	}

	public BigDecimal getCustomerPrice() {
		return CustomerPrice;
	}

	public void setCustomerPrice(BigDecimal customerPrice) {
		CustomerPrice = customerPrice;
	}

	/**
	 * Compare this value with compareTo rather than equals, because BigDecimal.equals also checks
	 * scale: -1 and -1.0 are unequal by equals, but compareTo returns 0.
	 */
	public BigDecimal getCustomerDiscount() {
		return CustomerDiscount;
	}

	public void setCustomerDiscount(BigDecimal customerDiscount) {
		CustomerDiscount = customerDiscount;
	}

	public BigDecimal getManualDiscount() {
		return ManualDiscount;
	}

	public void setManualDiscount(BigDecimal manualDiscount) {
		ManualDiscount = manualDiscount;
	}

	public BigDecimal getPromotionDiscount() {
		return PromotionDiscount;
	}

	public void setPromotionDiscount(BigDecimal promotionDiscount) {
		PromotionDiscount = promotionDiscount;
	}

	public BigDecimal getQuantity() {
		return Quantity;
	}

	/**
	 * Quantity is a BigDecimal, so fractional amounts such as 0.5 are accepted, and nothing here
	 * rejects zero or negative values.
	 */
	public void setQuantity(BigDecimal quantity) {
		Quantity = quantity;
	}

	public BigDecimal getSellPriceWithoutTax() {
		return SellPriceWithoutTax;
	}

	public void setSellPriceWithoutTax(BigDecimal sellPriceWithoutTax) {
		SellPriceWithoutTax = sellPriceWithoutTax;
	}

	public BigDecimal getTaxFee() {
		return TaxFee;
	}

	public void setTaxFee(BigDecimal taxFee) {
		TaxFee = taxFee;
	}

	public String getPromotionComboGroupBatchNo() {
		return PromotionComboGroupBatchNo;
	}

	public void setPromotionComboGroupBatchNo(String promotionComboGroupBatchNo) {
		PromotionComboGroupBatchNo = promotionComboGroupBatchNo;
	}

	public long getPromotionComboGroupUid() {
		return PromotionComboGroupUid;
	}

	public void setPromotionComboGroupUid(long promotionComboGroupUid) {
		PromotionComboGroupUid = promotionComboGroupUid;
	}

	public BigDecimal getPromotionComboGroupQuantity() {
		return PromotionComboGroupQuantity;
	}

	public void setPromotionComboGroupQuantity(BigDecimal promotionComboGroupQuantity) {
		PromotionComboGroupQuantity = promotionComboGroupQuantity;
	}

	public String getPromotionComboGroupName() {
		return PromotionComboGroupName;
	}

	public void setPromotionComboGroupName(String promotionComboGroupName) {
		PromotionComboGroupName = promotionComboGroupName;
	}

	public BigDecimal getPromotionComboGroupSystemPrice() {
		return PromotionComboGroupSystemPrice;
	}

	public void setPromotionComboGroupSystemPrice(BigDecimal promotionComboGroupSystemPrice) {
		PromotionComboGroupSystemPrice = promotionComboGroupSystemPrice;
	}

	public BigDecimal getPromotionComboGroupSellPrice() {
		return PromotionComboGroupSellPrice;
	}

	public void setPromotionComboGroupSellPrice(BigDecimal promotionComboGroupSellPrice) {
		PromotionComboGroupSellPrice = promotionComboGroupSellPrice;
	}

	public long getPromotionComboGroupRuleUid() {
		return PromotionComboGroupRuleUid;
	}

	public void setPromotionComboGroupRuleUid(long promotionComboGroupRuleUid) {
		PromotionComboGroupRuleUid = promotionComboGroupRuleUid;
	}

	public String getProductName() {
		return ProductName;
	}

	public void setProductName(String productName) {
		ProductName = productName;
	}

	public String getBarcode() {
		return Barcode;
	}

	public void setBarcode(String barcode) {
		Barcode = barcode;
	}

	public String getScanBarcode() {
		return ScanBarcode;
	}

	public void setScanBarcode(String scanBarcode) {
		ScanBarcode = scanBarcode;
	}

	public BigDecimal getTotalProfit() {
		return TotalProfit;
	}

	public void setTotalProfit(BigDecimal totalProfit) {
		TotalProfit = totalProfit;
	}

	/**
	 * SubTotal is stored, not derived: with SellPrice 10 and Quantity 3 it stays 0 until
	 * setSubTotal is called.
	 */
	public BigDecimal getSubTotal() {
		return SubTotal;
	}

	public void setSubTotal(BigDecimal subTotal) {
		SubTotal = subTotal;
	}

	public String getGiveReason() {
		return GiveReason;
	}

	public void setGiveReason(String giveReason) {
		GiveReason = giveReason;
	}

	public long getOrderBatchUid() {
		return OrderBatchUid;
	}

	public void setOrderBatchUid(long orderBatchUid) {
		OrderBatchUid = orderBatchUid;
	}

	/**
	 * OrderBatchUid and OrderBatch are set independently, so nothing here ties the object to the
	 * uid or keeps the object non-null.
	 */
	public cn.valririo.www.hostclient.objects.OrderBatch getOrderBatch() {
		return OrderBatch;
	}

	public void setOrderBatch(cn.valririo.www.hostclient.objects.OrderBatch orderBatch) {
		OrderBatch = orderBatch;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it show in this item; it stays
	 * null until set.
	 */
	public List<SdkProductAttribute> getProductAttributes() {
		return ProductAttributes;
	}

	public void setProductAttributes(List<SdkProductAttribute> productAttributes) {
		ProductAttributes = productAttributes;
	}

	public String getGuiders() {
		return Guiders;
	}

	public void setGuiders(String guiders) {
		Guiders = guiders;
	}

	public cn.valririo.www.hostclient.objects.DishesStatus getDishesStatus() {
		return DishesStatus;
	}

	public void setDishesStatus(cn.valririo.www.hostclient.objects.DishesStatus dishesStatus) {
		DishesStatus = dishesStatus;
	}

	/**
	 * Timestamps are kept as plain strings, and no format is parsed or checked in this class.
	 */
	public String getCreatedDateTime() {
		return CreatedDateTime;
	}

	public void setCreatedDateTime(String createdDateTime) {
		CreatedDateTime = createdDateTime;
	}

	public String getUpdatedDateTime() {
		return UpdatedDateTime;
	}

	public void setUpdatedDateTime(String updatedDateTime) {
		UpdatedDateTime = updatedDateTime;
	}

	public String getDiscountDetails() {
		return DiscountDetails;
	}

	public void setDiscountDetails(String discountDetails) {
		DiscountDetails = discountDetails;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	public BigDecimal getPromotionalPrice() {
		return PromotionalPrice;
	}

	public void setPromotionalPrice(BigDecimal promotionalPrice) {
		PromotionalPrice = promotionalPrice;
	}

	public BigDecimal getProductAttributeSubtotal() {
		return ProductAttributeSubtotal;
	}

	public void setProductAttributeSubtotal(BigDecimal productAttributeSubtotal) {
		ProductAttributeSubtotal = productAttributeSubtotal;
	}

	public BigDecimal getDiscountedProductAttributeSubtotal() {
		return DiscountedProductAttributeSubtotal;
	}

	public void setDiscountedProductAttributeSubtotal(BigDecimal discountedProductAttributeSubtotal) {
		DiscountedProductAttributeSubtotal = discountedProductAttributeSubtotal;
	}

	public long getKdsItemUid() {
		return KdsItemUid;
	}

	public void setKdsItemUid(long kdsItemUid) {
		KdsItemUid = kdsItemUid;
	}

	/**
	 * Equality depends only on Uid: two items with Uid 42 are equal even if price, quantity or
	 * name differ, and null or any non-PendingOrderItem gives false. Because Uid defaults to 0,
	 * items whose Uid was never set all compare equal, so a HashSet would keep only one of them.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof PendingOrderItem) {
			PendingOrderItem item = (PendingOrderItem) o;
			if (this.Uid == item.getUid()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Folds the 64-bit Uid into an int by XORing its high and low 32 bits, the same result as
	 * Long.hashCode; for Uid 4294967297 (high 1, low 1) the hash is 0. It agrees with equals since
	 * both read only Uid, but changing Uid while the item sits in a hash-based collection leaves
	 * it filed under the old hash.
	 */
	@Override
	public int hashCode() {
		return (int) (Uid ^ (Uid >>> 32));
	}
}
