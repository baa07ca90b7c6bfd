/*
 * Models one checkout line item and performs its per-line discount and tax arithmetic. It keeps a
 * running discounted unit price and line money for the goods part, which initDiscounted starts
 * from sellPrice times quantity. Attached discount composites subtract from those totals, or from
 * the additional price items through shareAdditionalDiscount. addDiscountComposite is the entry
 * point: a composite with no subject type is split into a goods part, prorated by money, and an
 * additional-fee part that takes the remainder, and each part is bound to this item and applied at
 * once. Merging, splitting and removal detach or trim the composite list, call initDiscounted,
 * then re-add or replay composites, and the tax and total getters read the resulting running
 * totals filtered by DiscountMode and by additional item key.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.util.DecimalUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BasketItem implements Serializable, Cloneable {// 商品明细
	private Long productUid;// 商品UID
	private Long batchUid;// 批次UID
	private Long categoryUid;// 商品分类UID
	private BigDecimal quantity;// 零售数量
	private BigDecimal sellPrice;// 售卖价
	private BigDecimal customerPrice;// 会员价
	private BigDecimal manualPrice;// 手动改价价格
	private BigDecimal customerDiscount;// 会员折扣
	private BigDecimal manualDiscount;// 手动改价折扣
	private BigDecimal rewardPoint;// 当前商品的应奖励积分
	/**
	 * splitByQuantity hands this same PropertyBag instance to the new item, and its match key
	 * feeds the cached prefix built in getMatchKey.
	 */
	private PropertyBag propertyBag = new PropertyBag();// 属性包
	private String barcode;// 条码
	private Integer isPoint;// 是否是积分兑换商品
	private Integer disableMergeAndSplit;// 禁止合并与拆分
	private Boolean isGift;// 是否是赠送商品
	private String name;// 商品名称
	/**
	 * When taxFeeRate is set, true means prices already include tax, so tax is extracted from
	 * them; false means tax is added on top, which is what needCollectTax reports.
	 */
	private Boolean sellPriceContainsTaxFee = false;// 售卖价是否包含税费
	/**
	 * splitByQuantity assigns these list references to the new item, so both items share the same
	 * tag and brand list objects.
	 */
	private List<Long> productTagUids = new ArrayList<Long>();
	private List<Long> productBrandUids = new ArrayList<Long>();
	/**
	 * Percent rate, e.g. 13 for 13%. A null value turns off every tax calculation here, so those
	 * methods return zero tax or the untaxed amount.
	 */
	private BigDecimal taxFeeRate;
	private BigDecimal retailPrice;// 零售价
	private BigDecimal rewardPointType;
	/**
	 * fixPrice, manualRecoveryPrice and virtualFixPrice are read in this class only when building
	 * the match key and when copying on split.
	 */
	private boolean fixPrice = false;
	private boolean manualRecoveryPrice = false;
	private boolean virtualFixPrice = false;
	/**
	 * shareAdditionalDiscount weights these items by their original price, and their list order
	 * decides which item absorbs the rounding remainder.
	 */
	private List<AdditionalPriceItem> additionalPriceItems = new ArrayList<AdditionalPriceItem>();// 额外的费用
	/**
	 * Nothing in this class appends to this list directly; merge and split reset it to a new empty
	 * list and then re-add composites through addDiscountComposite.
	 */
	private List<DiscountComposite> discountComposites = new ArrayList<DiscountComposite>();// 优惠凭证集合
	private boolean isScaleWeighing = false;// 是否是电子秤称重的商品
	/**
	 * Running goods-only unit price and line money after discounts. initDiscounted resets them to
	 * sellPrice and sellPrice × quantity, and shareSellDiscount subtracts each goods composite
	 * from them. They stay null until initDiscounted runs, so discounted totals read before that
	 * throw NullPointerException.
	 */
	private BigDecimal discountedSellPrice;
	private BigDecimal discountedSellMoney;

	public BasketItem() {
	}

	/**
	 * Sets only the pricing core and leaves the discounted totals uninitialised, so initDiscounted
	 * must run before discounted totals are read or a composite is added.
	 */
	public BasketItem(long productUid, BigDecimal quantity, BigDecimal sellPrice,
			BigDecimal customerDiscount,
			BigDecimal manualDiscount) {
		this.productUid = productUid;
		this.quantity = quantity;
		this.sellPrice = sellPrice;
		this.customerDiscount = customerDiscount;
		this.manualDiscount = manualDiscount;
	}

	public Long getBatchUid() {
		return batchUid;
	}

	public void setBatchUid(Long batchUid) {
		this.batchUid = batchUid;
	}

	public BigDecimal getCustomerPrice() {
		return customerPrice;
	}

	public void setCustomerPrice(BigDecimal customerPrice) {
		this.customerPrice = customerPrice;
	}

	public BigDecimal getManualDiscount() {
		return manualDiscount;
	}

	public void setManualDiscount(BigDecimal manualDiscount) {
		this.manualDiscount = manualDiscount;
	}

	public BigDecimal getManualPrice() {
		return manualPrice;
	}

	public void setManualPrice(BigDecimal manualPrice) {
		this.manualPrice = manualPrice;
	}

	public BigDecimal getCustomerDiscount() {
		return customerDiscount;
	}

	public void setCustomerDiscount(BigDecimal customerDiscount) {
		this.customerDiscount = customerDiscount;
	}

	/**
	 * Unboxes the Long field, so it throws NullPointerException when productUid was never set.
	 * getDisableMergeAndSplit, isGift and getCategoryUid unbox their fields in the same way.
	 */
	public long getProductUid() {
		return productUid;
	}

	public void setProductUid(long productUid) {
		this.productUid = productUid;
	}

	public BigDecimal getQuantity() {
		return quantity;
	}

	public void setQuantity(BigDecimal quantity) {
		this.quantity = quantity;
	}

	public BigDecimal getSellPrice() {
		return sellPrice;
	}

	public void setSellPrice(BigDecimal sellPrice) {
		this.sellPrice = sellPrice;
	}

	public PropertyBag getPropertyBag() {
		return propertyBag;
	}

	public void setPropertyBag(PropertyBag propertyBag) {
		this.propertyBag = propertyBag;
	}

	public BigDecimal getRewardPoint() {
		return rewardPoint;
	}

	public void setRewardPoint(BigDecimal rewardPoint) {
		this.rewardPoint = rewardPoint;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public Integer getIsPoint() {
		return isPoint;
	}

	public void setIsPoint(Integer isPoint) {
		this.isPoint = isPoint;
	}

	public int getDisableMergeAndSplit() {
		return disableMergeAndSplit;
	}

	public void setDisableMergeAndSplit(int disableMergeAndSplit) {
		this.disableMergeAndSplit = disableMergeAndSplit;
	}

	public boolean isGift() {
		return isGift;
	}

	public void setGift(boolean isGift) {
		this.isGift = isGift;
	}

	public long getCategoryUid() {
		return categoryUid;
	}

	public void setCategoryUid(long categoryUid) {
		this.categoryUid = categoryUid;
	}

	/**
	 * Returns this for chaining. If getMatchKey has already cached its prefix, that prefix does
	 * not include the item added here.
	 */
	public BasketItem addAdditionalPriceItems(String key, BigDecimal money, boolean enjoyDiscount) {
		AdditionalPriceItem additionalPriceItem = new AdditionalPriceItem();
		additionalPriceItem.setPrice(money);
		additionalPriceItem.setEnjoyDiscount(enjoyDiscount);
		additionalPriceItem.setKey(key);
		this.additionalPriceItems.add(additionalPriceItem);
		return this;
	}

	public List<AdditionalPriceItem> getAdditionalPriceItems() {
		return additionalPriceItems;
	}

	public void setAdditionalPriceItems(List<AdditionalPriceItem> additionalPriceItems) {
		this.additionalPriceItems = additionalPriceItems;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public List<Long> getProductTagUids() {
		return productTagUids;
	}

	public void setProductTagUids(List<Long> productTagUids) {
		this.productTagUids = productTagUids;
	}

	public List<Long> getProductBrandUids() {
		return productBrandUids;
	}

	public void setProductBrandUids(List<Long> productBrandUids) {
		this.productBrandUids = productBrandUids;
	}

	public Boolean getSellPriceContainsTaxFee() {
		return sellPriceContainsTaxFee;
	}

	public void setSellPriceContainsTaxFee(Boolean sellPriceContainsTaxFee) {
		this.sellPriceContainsTaxFee = sellPriceContainsTaxFee;
	}

	public BigDecimal getTaxFeeRate() {
		return taxFeeRate;
	}

	public void setTaxFeeRate(BigDecimal taxFeeRate) {
		this.taxFeeRate = taxFeeRate;
	}

	public BigDecimal getRetailPrice() {
		return retailPrice;
	}

	public void setRetailPrice(BigDecimal retailPrice) {
		this.retailPrice = retailPrice;
	}

	public BigDecimal getRewardPointType() {
		return rewardPointType;
	}

	public void setRewardPointType(BigDecimal rewardPointType) {
		this.rewardPointType = rewardPointType;
	}

	public boolean isFixPrice() {
		return fixPrice;
	}

	public void setFixPrice(boolean fixPrice) {
		this.fixPrice = fixPrice;
	}

	public boolean isManualRecoveryPrice() {
		return manualRecoveryPrice;
	}

	public void setManualRecoveryPrice(boolean manualRecoveryPrice) {
		this.manualRecoveryPrice = manualRecoveryPrice;
	}

	public boolean isVirtualFixPrice() {
		return virtualFixPrice;
	}

	public void setVirtualFixPrice(boolean virtualFixPrice) {
		this.virtualFixPrice = virtualFixPrice;
	}

	public boolean isScaleWeighing() {
		return isScaleWeighing;
	}

	public void setScaleWeighing(boolean isScaleWeighing) {
		this.isScaleWeighing = isScaleWeighing;
	}

	/**
	 * A customer price counts as in effect only when it is set and numerically different from
	 * sellPrice. compareTo ignores scale, so 10.0 and 10.00 count as equal. sellPrice must be
	 * non-null once customerPrice is set; isOpenManualPrice follows the same rule.
	 */
	public boolean isOpenCustomerPrice(){
		return this.customerPrice != null && this.customerPrice.compareTo(this.sellPrice) != 0;
	}
	
	/**
	 * A discount of 100 (percent) means no reduction, so only a set value other than 100 counts.
	 * isOpenManualDiscount applies the same rule to the manual discount.
	 */
	public boolean isOpenCustomerDiscount(){
		return this.customerDiscount != null && this.customerDiscount.compareTo(DecimalUtil.HUNDRED) != 0;
	}

	public boolean isOpenManualPrice() {
		return this.manualPrice != null && this.manualPrice.compareTo(this.sellPrice) != 0;
	}

	public boolean isOpenManualDiscount(){
		return this.manualDiscount != null && this.manualDiscount.compareTo(new BigDecimal(100)) != 0;
	}

	/**
	 * Rebuilds the running totals from scratch. Goods money is rounded from sellPrice × quantity,
	 * and each additional item is reset for the current quantity. Every composite already in the
	 * list then has its stored discount money and price subtracted again, in list order. Composite
	 * amounts are replayed as stored and are not recalculated here.
	 */
	public void initDiscounted(){
		this.discountedSellPrice = this.sellPrice;
		// Example: sellPrice 2.50 and quantity 3 give discountedSellMoney 7.50 before any
		// composite is replayed.
		this.discountedSellMoney = DecimalUtil.roundMoney(this.discountedSellPrice.multiply(this.quantity));

		for (AdditionalPriceItem additionalPriceItem : this.additionalPriceItems) {
			additionalPriceItem.initDiscounted(this.quantity);
		}

		for (DiscountComposite discountComposite : this.discountComposites) {
			shareDiscount(
					discountComposite.getDiscountMode(),
					discountComposite.getSubjectType(),
					discountComposite.getDiscountMoney(),
					discountComposite.getDiscountPrice()
			);
		}
	}

	/**
	 * Composites are added in list order. Order matters because each goods part is prorated from
	 * totals that earlier composites have already reduced.
	 */
	public void addDiscountComposites(List<DiscountComposite> discountComposites) {
		for (DiscountComposite discountComposite : discountComposites) {
			addDiscountComposite(discountComposite);
		}
	}
	
	/**
	 * A composite with no subject type covers the whole line: the goods share is computed first,
	 * then the additional part takes what the goods part did not. A composite with a subject type
	 * is bound as it is, and its amounts are applied directly.
	 */
	public void addDiscountComposite(DiscountComposite discountComposite) {
		if(discountComposite.getSubjectType() == null){
			// getTotalMoney is read before addSellDiscountComposite subtracts the goods share, so
			// the proration rate uses the totals from before this composite.
			DiscountComposite dcGoods = addSellDiscountComposite(discountComposite, getTotalMoney(discountComposite.getDiscountMode()));
			addAdditionalDiscountComposite(discountComposite, dcGoods);
		}else{
			discountComposite.setBasketItem(this);
			discountComposite.bind();
			shareDiscount(
					discountComposite.getDiscountMode(),
					discountComposite.getSubjectType(),
					discountComposite.getDiscountMoney(),
					discountComposite.getDiscountPrice()
			);
		}
	}

	/**
	 * Builds the additional-fee part of an unscoped composite. It returns null and applies nothing
	 * when the matching additional items carry zero discounted money. Amounts given as money or
	 * price are taken as the whole composite's value minus the goods part, so the two parts add up
	 * exactly with no rounding loss. A percentage composite is instead applied at its own rate to
	 * the additional credential.
	 */
	private DiscountComposite addAdditionalDiscountComposite(DiscountComposite discountComposite, DiscountComposite dcGoods){
		BigDecimal additionalDiscountMoney = getTotalAdditionalMoney(discountComposite.getDiscountMode(), null);

		if (additionalDiscountMoney.compareTo(BigDecimal.ZERO) == 0) {
			return null;
		}

		DiscountComposite dcProperty = discountComposite.clone();
		dcProperty.setSubjectType(SubjectType.Additional);
		dcProperty.setCredentialMoney(additionalDiscountMoney);
		dcProperty.setCredentialPrice(getTotalAdditionalPrice(discountComposite.getDiscountMode(), null));
		// Money: the per-unit discount is derived back from money. Example: credential money 30,
		// discount money 6 and quantity 3 give (30 − 6) / 3 = 8, so the discount price is
		// credential price 10 − 8 = 2 and the discount is 24 / 30 × 100 = 80. A zero composite
		// quantity makes this divide throw ArithmeticException.
		if(discountComposite.getCalculateType() == CalculateType.Money){
			BigDecimal discountMoney = discountComposite.getDiscountMoney();
			dcProperty.setDiscountMoney(dcGoods != null ? discountMoney.subtract(dcGoods.getDiscountMoney()) : discountMoney);
			dcProperty.setDiscountPrice(dcProperty.getCredentialPrice().subtract(
					DecimalUtil.roundPrice(
						dcProperty.getCredentialMoney().subtract(dcProperty.getDiscountMoney()).divide(dcProperty.getQuantity(), DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP)
					)
			));
			// Zero credential money would make the percent division throw, so the discount is set
			// to 100, which means no reduction.
			if(dcProperty.getCredentialMoney().compareTo(BigDecimal.ZERO) == 0){
				dcProperty.setDiscount(DecimalUtil.HUNDRED);
			}else{
				dcProperty.setDiscount(
					DecimalUtil.roundDiscount(
						dcProperty.getCredentialMoney().subtract(dcProperty.getDiscountMoney()).divide(dcProperty.getCredentialMoney(), DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP).multiply(DecimalUtil.HUNDRED)
					)
				);
			}
		}else if(discountComposite.getCalculateType() == CalculateType.MoneyAfter) {
			// MoneyAfter is computed here exactly as Money is.
			BigDecimal discountMoney = discountComposite.getDiscountMoney();
			dcProperty.setDiscountMoney(dcGoods != null ? discountMoney.subtract(dcGoods.getDiscountMoney()) : discountMoney);
			dcProperty.setDiscountPrice(dcProperty.getCredentialPrice().subtract(
					DecimalUtil.roundPrice(
						dcProperty.getCredentialMoney().subtract(dcProperty.getDiscountMoney()).divide(dcProperty.getQuantity(), DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP)
					)
			));
			if(dcProperty.getCredentialMoney().compareTo(BigDecimal.ZERO) == 0){
				dcProperty.setDiscount(DecimalUtil.HUNDRED);
			}else{
				dcProperty.setDiscount(
					DecimalUtil.roundDiscount(
						dcProperty.getCredentialMoney().subtract(dcProperty.getDiscountMoney()).divide(dcProperty.getCredentialMoney(), DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP).multiply(DecimalUtil.HUNDRED)
					)
				);
			}
		}else if(discountComposite.getCalculateType() == CalculateType.Price){
			// Price: the given per-unit discount, minus the goods part's, is multiplied back into
			// money. Example: credential price 10, discount price 2, quantity 3 and credential
			// money 30 give 30 − round(8 × 3) = 6, and a discount of 80.
			BigDecimal discountPrice = discountComposite.getDiscountPrice();
			dcProperty.setDiscountPrice(dcGoods != null ? discountPrice.subtract(dcGoods.getDiscountPrice()) : discountPrice);
			dcProperty.setDiscountMoney(dcProperty.getCredentialMoney().subtract(
							DecimalUtil.roundMoney(dcProperty.getCredentialPrice().subtract(dcProperty.getDiscountPrice()).multiply(dcProperty.getQuantity()))
				)
			);
			if(dcProperty.getCredentialPrice().compareTo(BigDecimal.ZERO) == 0){
				dcProperty.setDiscount(DecimalUtil.HUNDRED);
			}else{
				dcProperty.setDiscount(DecimalUtil.roundDiscount(
						dcProperty.getCredentialPrice().subtract(dcProperty.getDiscountPrice()).divide(dcProperty.getCredentialPrice(), DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP).multiply(DecimalUtil.HUNDRED)
				));
			}
		}else{
			// Any other calculate type is treated as a percentage held in discount, and
			// discountPrice here is the price after discount, not the reduction. Example:
			// credential price 10 at discount 85 gives 8.50, a reduction of 1.50 per unit; with
			// quantity 2 and credential money 20 the money reduction is 20 − 17 = 3.
			BigDecimal discountPrice = DecimalUtil.roundPrice(
					dcProperty.getCredentialPrice()
							.multiply(dcProperty.getDiscount())
							.divide(DecimalUtil.HUNDRED, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP)
			);
			dcProperty.setDiscountPrice(dcProperty.getCredentialPrice().subtract(discountPrice));
			dcProperty.setDiscountMoney(dcProperty.getCredentialMoney().subtract(
					DecimalUtil.roundMoney(discountPrice.multiply(dcProperty.getQuantity()))));
		}
		// Points and point-funded money follow the same remainder rule: the additional part gets
		// the composite's full amount less what the goods part took.
		BigDecimal moneyFromCustomerPoint = discountComposite.getMoneyFromCustomerPoint();
		dcProperty.setMoneyFromCustomerPoint(
				dcGoods != null ? moneyFromCustomerPoint.subtract(dcGoods.getMoneyFromCustomerPoint()) : moneyFromCustomerPoint
		);
		BigDecimal customerPoint = discountComposite.getCustomerPoint();
		dcProperty.setCustomerPoint(
				dcGoods != null ? customerPoint.subtract(dcGoods.getCustomerPoint()) : customerPoint
		);

		// Binding comes before shareDiscount, and the amounts applied are the ones just computed
		// for this part, not the source composite's totals.
		dcProperty.setBasketItem(this);
		dcProperty.bind();

		shareDiscount(
				dcProperty.getDiscountMode(),
				dcProperty.getSubjectType(),
				dcProperty.getDiscountMoney(),
				dcProperty.getDiscountPrice()
		);

		return dcProperty;
	}

	/**
	 * Builds the goods part of an unscoped composite, but only under Enjoy_Promotion; in any other
	 * mode it returns null and the additional part takes the whole amount. Money, price, points
	 * and point money are scaled by rate = discounted goods money / totalMoney. Example: goods
	 * money 80 and additional money 20 with discount money 10 give rate 0.8, so goods takes 8 and
	 * the additional part 2.
	 */
	private DiscountComposite addSellDiscountComposite(DiscountComposite discountComposite, BigDecimal totalMoney){
		if (!discountComposite.getDiscountMode().equals(DiscountMode.Enjoy_Promotion)) {
			return null;
		}

		DiscountComposite dc = discountComposite.clone();
		dc.setSubjectType(SubjectType.Goods);
		dc.setCredentialMoney(getSellMoneyAfterDiscount());
		dc.setCredentialPrice(getSellPriceAfterDiscount());

		// A zero total keeps the rate at 1 instead of dividing by zero, so the goods part then
		// takes the full amount.
		BigDecimal rate = new BigDecimal(1);
		if(totalMoney.compareTo(BigDecimal.ZERO) != 0) {
			rate = dc.getCredentialMoney().divide(totalMoney, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP);
		}
		if (discountComposite.getCalculateType() == CalculateType.Money) {
			// The money is rounded, and the additional part later takes whatever rounding leaves
			// over. In the example the discount percent becomes (80 − 8) / 80 × 100 = 90.
			dc.setDiscountMoney(DecimalUtil.roundMoney(discountComposite.getDiscountMoney().multiply(rate)));
			dc.setDiscountPrice(dc.getCredentialPrice().subtract(
					DecimalUtil.roundPrice(
						dc.getCredentialMoney().subtract(dc.getDiscountMoney()).divide(dc.getQuantity(), DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP)
					)
			));
			if(dc.getCredentialMoney().compareTo(BigDecimal.ZERO) == 0){
				dc.setDiscount(DecimalUtil.HUNDRED);
			}else{
				dc.setDiscount(
					DecimalUtil.roundDiscount(
						dc.getCredentialMoney().subtract(dc.getDiscountMoney()).divide(dc.getCredentialMoney(), DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP).multiply(DecimalUtil.HUNDRED)
					)
				);
			}
		} else if (discountComposite.getCalculateType() == CalculateType.MoneyAfter) {
			dc.setDiscountMoney(DecimalUtil.roundMoney(discountComposite.getDiscountMoney().multiply(rate)));
			dc.setDiscountPrice(dc.getCredentialPrice().subtract(
					DecimalUtil.roundPrice(
						dc.getCredentialMoney().subtract(dc.getDiscountMoney()).divide(dc.getQuantity(), DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP)
					)
			));
			if(dc.getCredentialMoney().compareTo(BigDecimal.ZERO) == 0){
				dc.setDiscount(DecimalUtil.HUNDRED);
			}else{
				dc.setDiscount(
					DecimalUtil.roundDiscount(
						dc.getCredentialMoney().subtract(dc.getDiscountMoney()).divide(dc.getCredentialMoney(), DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP).multiply(DecimalUtil.HUNDRED)
					)
				);
			}
		} else if (discountComposite.getCalculateType() == CalculateType.Price) {
			// Price composites scale the per-unit discount by the same money-based rate, e.g. 2.00
			// × 0.8 = 1.60.
			dc.setDiscountPrice(DecimalUtil.roundPrice(discountComposite.getDiscountPrice().multiply(rate)));
			dc.setDiscountMoney(dc.getCredentialMoney().subtract(
					DecimalUtil.roundMoney(dc.getCredentialPrice().subtract(dc.getDiscountPrice()).multiply(dc.getQuantity()))
					)
			);
			if(dc.getCredentialPrice().compareTo(BigDecimal.ZERO) == 0){
				dc.setDiscount(DecimalUtil.HUNDRED);
			}else{
				dc.setDiscount(
						DecimalUtil.roundDiscount(dc.getCredentialPrice().subtract(dc.getDiscountPrice()).divide(dc.getCredentialPrice(), DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP).multiply(DecimalUtil.HUNDRED))
				);
			}
		} else {
			// For a percentage the goods part is priced at its own rate rather than prorated, as
			// the additional part is.
			BigDecimal discountPrice = DecimalUtil.roundPrice(
					dc.getCredentialPrice().multiply(dc.getDiscount()).divide(DecimalUtil.HUNDRED, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP)
			);
			dc.setDiscountPrice(dc.getCredentialPrice().subtract(discountPrice));
			dc.setDiscountMoney(dc.getCredentialMoney().subtract(
					DecimalUtil.roundMoney(discountPrice.multiply(dc.getQuantity()))));
		}
		dc.setMoneyFromCustomerPoint(
				DecimalUtil.roundMoney(discountComposite
						.getMoneyFromCustomerPoint()
						.multiply(rate))
		);
		// Points are rounded with roundPoint rather than roundMoney.
		dc.setCustomerPoint(
				DecimalUtil.roundPoint(discountComposite
						.getCustomerPoint()
						.multiply(rate))
		);

		dc.setBasketItem(this);
		dc.bind();

		shareDiscount(
				dc.getDiscountMode(),
				dc.getSubjectType(),
				dc.getDiscountMoney(),
				dc.getDiscountPrice()
		);

		return dc;
	}

	/**
	 * Applies one composite's amounts to the running totals. A zero money amount skips the whole
	 * call, even if price is non-zero, and subject types other than Goods and Additional change
	 * nothing. subjectType must not be null, since equals is called on it.
	 */
	private void shareDiscount(DiscountMode discountMode, SubjectType subjectType, BigDecimal money, BigDecimal price){
		if(money.compareTo(BigDecimal.ZERO) == 0){
			return;
		}

		if(subjectType.equals(SubjectType.Goods)){
			shareSellDiscount(money, price);
		}else if(subjectType.equals(SubjectType.Additional)){
			shareAdditionalDiscount(discountMode, money, price);
		}
	}

	/**
	 * Plain subtraction with no lower bound applied.
	 */
	private void shareSellDiscount(BigDecimal discountMoney, BigDecimal discountPrice){
		this.discountedSellMoney = this.discountedSellMoney.subtract(discountMoney);
		this.discountedSellPrice = this.discountedSellPrice.subtract(discountPrice);
	}

	/**
	 * Spreads an additional-fee discount over matching items in proportion to each item's original
	 * price. It walks the list backwards and skips items priced at zero. The item at which the
	 * running price sum reaches the total takes whatever is left, so the shares sum exactly to the
	 * given money and price. Example: items priced 3 then 1 with a discount of 1.00: the 1-priced
	 * item gets 0.25 and the 3-priced item the remaining 0.75.
	 */
	private void shareAdditionalDiscount(DiscountMode discountMode, BigDecimal discountMoney, BigDecimal discountPrice){
		BigDecimal totalAdditionalOriginalPrice = getTotalOriginalAdditionalPrice(
				discountMode,
				null
		);
		BigDecimal totalDiscountedAdditionalPrice = BigDecimal.ZERO;
		BigDecimal lastDiscountMoney = discountMoney;
		BigDecimal lastDiscountPrice = discountPrice;
		for (int i = this.additionalPriceItems.size() - 1; i >= 0; i--) {
			AdditionalPriceItem additionalPriceItem = this.additionalPriceItems.get(i);
			// Zero-priced items are skipped before they enter the running sum. When every matching
			// price is zero, the proportional division therefore never runs.
			if (additionalPriceItem.getPrice().compareTo(BigDecimal.ZERO) == 0 || !matchAdditionalItem(additionalPriceItem, discountMode, null)) {
				continue;
			}

			totalDiscountedAdditionalPrice = totalDiscountedAdditionalPrice.add(additionalPriceItem.getPrice());

			// With positive prices this is the earliest matching item in list order. It receives
			// lastDiscountMoney and lastDiscountPrice rather than a rounded share.
			if (totalDiscountedAdditionalPrice.compareTo(totalAdditionalOriginalPrice) == 0) {
				additionalPriceItem.setDiscountedMoney(additionalPriceItem.getDiscountedMoney().subtract(lastDiscountMoney));
				additionalPriceItem.setDiscountedPrice(additionalPriceItem.getDiscountedPrice().subtract(lastDiscountPrice));
			} else {
				BigDecimal currentDiscountMoney = DecimalUtil.roundMoney(discountMoney.multiply(
						additionalPriceItem.getPrice().divide(
								totalAdditionalOriginalPrice,
								DecimalUtil.SCALE,
								BigDecimal.ROUND_HALF_UP
						)
				));
				BigDecimal currentDiscountPrice = DecimalUtil.roundPrice(discountPrice.multiply(
						additionalPriceItem.getPrice().divide(
								totalAdditionalOriginalPrice,
								DecimalUtil.SCALE,
								BigDecimal.ROUND_HALF_UP
						)
				));
				additionalPriceItem.setDiscountedMoney(additionalPriceItem.getDiscountedMoney().subtract(currentDiscountMoney));
				additionalPriceItem.setDiscountedPrice(additionalPriceItem.getDiscountedPrice().subtract(currentDiscountPrice));

				lastDiscountMoney = lastDiscountMoney.subtract(currentDiscountMoney);
				lastDiscountPrice = lastDiscountPrice.subtract(currentDiscountPrice);
			}
		}
	}
	
	/**
	 * Removes a discount model's composites and every composite after them, then recomputes
	 * totals. Scanning from the end, composites are dropped until a non-matching one appears after
	 * at least one match. Example: [A, B, M1, M2, C] with M matching loses C, M2 and M1 and keeps
	 * [A, B]. When no composite matches, nothing is removed and the totals stay untouched.
	 */
	public void removeDiscountComposites(DiscountModel discountModel){
		// 删除时临时使用匹配类型2，结束后恢复
		int matchType = discountModel.getMatchType();
		discountModel.setMatchType(2);
		
		// 先判断是否有对应的优惠，再去删除
		if(hasDiscountModel(discountModel)){
			boolean finish = false;
			boolean hasRemove = false;
			for(int i=discountComposites.size() - 1; i >= 0 ; i--){
				DiscountComposite dc = discountComposites.get(i);
				DiscountModel dm = dc.getDiscountCompositeGroup().getDiscountModel();
				
				if(dm.isMatch(discountModel)){
					hasRemove = true;
				}else{
					if(hasRemove){
						finish = true;
					}
				}
				
				if(finish){
					break;
				}
				dc.setBasketItem(null);
				discountComposites.remove(dc);
			}
			
			// Totals are rebuilt by replaying only the remaining composites with their stored
			// amounts.
			initDiscounted();
		}

		discountModel.setMatchType(matchType);
	}
	
	public List<DiscountComposite> getDiscountComposites() {
		return discountComposites;
	}

	public void setDiscountComposites(List<DiscountComposite> discountComposites) {
		this.discountComposites = discountComposites;
	}
	
	/**
	 * Absorbs another item's quantity and discounts into this one. Each of this item's composites
	 * is merged with the first composite in basketItem that has an equal match key:
	 * mergeBaseByQuantity for DiscountType.NONE, mergeByQuantity otherwise. The partner is then
	 * unbound, and the composite is re-added so its amounts are applied again. Composites in
	 * basketItem with no partner here are not carried over.
	 */
	public void mergeByQuantity(BasketItem basketItem) {
		// 数量相加
		this.quantity = this.quantity.add(basketItem.quantity);
		
		// 合并优惠相关
		List<DiscountComposite> groups = this.discountComposites;
		this.discountComposites = new ArrayList<DiscountComposite>();

		// This runs after the quantity is added and while the list is empty, so totals start from
		// sellPrice × the combined quantity without replaying any old amounts.
		initDiscounted();

		for(DiscountComposite dc : groups) {
			for (DiscountComposite dci : basketItem.discountComposites) {
				if(dc.getMatchKey().equals(dci.getMatchKey())){
					if(dc.getDiscountType() == DiscountType.NONE){
						dc.mergeBaseByQuantity(this, dci);
					}else{
						dc.mergeByQuantity(this, dci);
					}
					dci.unbind();
					break;
				}
			}
			addDiscountComposite(dc);
		}
	}

	/**
	 * Moves qtyRow units into a new item and returns it. Scalar fields and the cached matchKey
	 * prefix are copied, propertyBag and the tag and brand lists are shared by reference, and
	 * additional items are cloned. Both items are reinitialised for their new quantities before
	 * the composites are split, so re-adding applies fresh amounts on top of clean totals.
	 * Example: 5 units with qtyRow 2 leave 3 here and 2 in the returned item.
	 */
	public BasketItem splitByQuantity(BigDecimal qtyRow) {
		BasketItem currentBasketItem = new BasketItem();
		currentBasketItem.matchKey = this.matchKey;
		currentBasketItem.customerDiscount = this.customerDiscount;
		currentBasketItem.customerPrice = this.customerPrice;
		currentBasketItem.manualDiscount = this.manualDiscount;
		currentBasketItem.manualPrice = this.manualPrice;
		currentBasketItem.rewardPoint = this.rewardPoint;
		currentBasketItem.propertyBag = this.propertyBag;
		currentBasketItem.barcode = this.barcode;
		currentBasketItem.isPoint= this.isPoint;
		currentBasketItem.disableMergeAndSplit = this.disableMergeAndSplit;
		currentBasketItem.isGift = this.isGift;
		currentBasketItem.categoryUid = this.categoryUid;
		currentBasketItem.name = this.name;
		currentBasketItem.productTagUids = this.productTagUids;
		currentBasketItem.productBrandUids = this.productBrandUids;
		currentBasketItem.sellPriceContainsTaxFee = this.sellPriceContainsTaxFee;
		currentBasketItem.taxFeeRate = this.taxFeeRate;
		currentBasketItem.retailPrice = this.retailPrice;
		currentBasketItem.rewardPointType= this.rewardPointType;
		currentBasketItem.fixPrice = this.fixPrice;
		currentBasketItem.manualRecoveryPrice = this.manualRecoveryPrice;
		currentBasketItem.virtualFixPrice = this.virtualFixPrice;
		currentBasketItem.isScaleWeighing = this.isScaleWeighing;
		currentBasketItem.productUid = this.productUid;
		currentBasketItem.sellPrice = this.sellPrice;
		currentBasketItem.batchUid = this.batchUid;

		for (AdditionalPriceItem additionalPriceItem : this.additionalPriceItems) {
			AdditionalPriceItem cloneAdditionalPriceItem = additionalPriceItem.clone();
			currentBasketItem.additionalPriceItems.add(cloneAdditionalPriceItem);
		}

		currentBasketItem.quantity = qtyRow;
		this.quantity = this.quantity.subtract(qtyRow);
		
		List<DiscountComposite> groups = this.discountComposites;
		this.discountComposites = new ArrayList<DiscountComposite>();

		currentBasketItem.initDiscounted();
		initDiscounted();
		
		for(DiscountComposite dc : groups){
			// dc.splitByQuantity returns the new item's share while dc stays with this item, and
			// each is re-added to its own item.
			DiscountComposite currentDiscountComposite = dc.splitByQuantity(currentBasketItem, this);
			addDiscountComposite(dc);
			currentBasketItem.addDiscountComposite(currentDiscountComposite);
		}

		return currentBasketItem;
	}

	/**
	 * Collapses composites that share the same group instance, discount type and calculate type
	 * into one new composite each. Credential and discount money and price, points and point money
	 * are summed. Quantity and discount come from the first composite of each group. This method
	 * does not change discountComposites.
	 */
	public List<DiscountComposite> groupDiscountComposites() {
		List<DiscountComposite> composites = new ArrayList<DiscountComposite>();
		for (DiscountComposite dc : this.discountComposites) {
			DiscountComposite compositeGroup = null;
			for (DiscountComposite dcGroup : composites) {
				// Groups are compared by reference, so two equal but distinct group objects give
				// separate entries.
				if (dcGroup.getDiscountCompositeGroup() != dc.getDiscountCompositeGroup() ||
						dcGroup.getDiscountType() != dc.getDiscountType() ||
						dcGroup.getCalculateType() != dc.getCalculateType()) {
					continue;
				}
				compositeGroup = dcGroup;
			}

			if (compositeGroup == null) {
				compositeGroup = new DiscountComposite(dc.getDiscountCompositeGroup());
				compositeGroup.setBasketItem(this);
				compositeGroup.setDiscountType(dc.getDiscountType());
				compositeGroup.setCalculateType(dc.getCalculateType());
				compositeGroup.setQuantity(dc.getQuantity());
				compositeGroup.setDiscount(dc.getDiscount());
				composites.add(compositeGroup);
			}

			compositeGroup.setCredentialMoney(compositeGroup.getCredentialMoney().add(dc.getCredentialMoney()));
			compositeGroup.setCredentialPrice(compositeGroup.getCredentialPrice().add(dc.getCredentialPrice()));
			compositeGroup.setDiscountMoney(compositeGroup.getDiscountMoney().add(dc.getDiscountMoney()));
			compositeGroup.setDiscountPrice(compositeGroup.getDiscountPrice().add(dc.getDiscountPrice()));
			compositeGroup.setCustomerPoint(compositeGroup.getCustomerPoint().add(dc.getCustomerPoint()));
			compositeGroup.setMoneyFromCustomerPoint(compositeGroup.getMoneyFromCustomerPoint().add(
					dc.getMoneyFromCustomerPoint())
			);
		}
		return composites;
	}

	/**
	 * Adds tax on top only when needCollectTax holds. The tax is taken on the total money and
	 * rounded as money. Example: 100.00 at rate 13 becomes 113.00.
	 */
	public BigDecimal getTotalMoneyWithTax(DiscountMode discountMode) {
		BigDecimal totalMoney = getTotalMoney(discountMode);
		if (needCollectTax()) {
			BigDecimal taxFee = totalMoney.multiply(taxFeeRate).divide(DecimalUtil.HUNDRED, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP);
			taxFee = DecimalUtil.roundMoney(taxFee);
			totalMoney = totalMoney.add(taxFee);
		}
		return totalMoney;
	}

	/**
	 * Strips included tax only when prices contain it. The amount removed is getTotalTaxMoney,
	 * which is the per-unit tax times quantity rather than tax computed on the money total.
	 */
	public BigDecimal getTotalMoneyWithoutTax(DiscountMode discountMode) {
		BigDecimal totalMoney = getTotalMoney(discountMode);

		if (this.taxFeeRate == null || !sellPriceContainsTaxFee) {
			return totalMoney;
		}

		return totalMoney.subtract(getTotalTaxMoney(discountMode));
	}

	public BigDecimal getTotalPriceWithTax(DiscountMode discountMode) {
		BigDecimal totalPrice = getTotalPrice(discountMode);
		if (needCollectTax()) {
			BigDecimal taxFee = totalPrice.multiply(taxFeeRate).divide(DecimalUtil.HUNDRED, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP);
			taxFee = DecimalUtil.roundPrice(taxFee);
			totalPrice = totalPrice.add(taxFee);
		}
		return totalPrice;
	}

	public BigDecimal getTotalPriceWithoutTax(DiscountMode discountMode) {
		BigDecimal totalMoney = getTotalPrice(discountMode);

		if (this.taxFeeRate == null || !sellPriceContainsTaxFee) {
			return totalMoney;
		}

		return totalMoney.subtract(getTotalTaxPrice(discountMode));
	}

	/**
	 * Null and Enjoy_Promotion both give discounted goods money plus matching additional money
	 * (every item for null, discountable items for Enjoy_Promotion). No_Enjoy_Promotion gives only
	 * the non-discountable additional money, and any other mode gives zero.
	 */
	public BigDecimal getTotalMoney(DiscountMode discountMode){
		if(discountMode == null){
			return this.discountedSellMoney.add(getTotalAdditionalMoney(discountMode, null));
		}else if(discountMode.equals(DiscountMode.Enjoy_Promotion)){
			return this.discountedSellMoney.add(getTotalAdditionalMoney(discountMode, null));
		}else if(discountMode.equals(DiscountMode.No_Enjoy_Promotion)){
			return getTotalAdditionalMoney(discountMode, null);
		}

		return BigDecimal.ZERO;
	}

	/**
	 * Per-unit counterpart of getTotalMoney, with the same mode rules applied to discounted
	 * prices.
	 */
	public BigDecimal getTotalPrice(DiscountMode discountMode){
		if(discountMode == null){
			return this.discountedSellPrice.add(getTotalAdditionalPrice(discountMode, null));
		}else if(discountMode.equals(DiscountMode.Enjoy_Promotion)){
			return this.discountedSellPrice.add(getTotalAdditionalPrice(discountMode, null));
		}else if(discountMode.equals(DiscountMode.No_Enjoy_Promotion)){
			return getTotalAdditionalPrice(discountMode, null);
		}

		return BigDecimal.ZERO;
	}

	public BigDecimal getTotalOriginalMoneyWithTax(DiscountMode discountMode) {
		BigDecimal totalMoney = getTotalOriginalMoney(discountMode);
		if (needCollectTax()) {
			BigDecimal taxFee = totalMoney.multiply(this.taxFeeRate).divide(DecimalUtil.HUNDRED, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP);
			taxFee = DecimalUtil.roundMoney(taxFee);
			totalMoney = totalMoney.add(taxFee);
		}

		return totalMoney;
	}

	public BigDecimal getTotalOriginalMoneyWithoutTax(DiscountMode discountMode) {
		BigDecimal totalMoney = getTotalOriginalMoney(discountMode);

		if (this.taxFeeRate == null || !sellPriceContainsTaxFee) {
			return totalMoney;
		}

		return totalMoney.subtract(getTotalOriginalTaxMoney(discountMode));
	}

	public BigDecimal getTotalOriginalPriceWithTax(DiscountMode discountMode) {
		BigDecimal totalMoney = getTotalOriginalPrice(discountMode);
		if (needCollectTax()) {
			BigDecimal taxFee = totalMoney.multiply(this.taxFeeRate).divide(DecimalUtil.HUNDRED, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP);
			taxFee = DecimalUtil.roundPrice(taxFee);
			totalMoney = totalMoney.add(taxFee);
		}
		return totalMoney;
	}

	public BigDecimal getTotalOriginalPriceWithoutTax(DiscountMode discountMode) {
		BigDecimal totalMoney = getTotalOriginalPrice(discountMode);

		if (this.taxFeeRate == null || !sellPriceContainsTaxFee) {
			return totalMoney;
		}

		return totalMoney.subtract(getTotalOriginalTaxPrice(discountMode));
	}

	/**
	 * Undiscounted money is rounded from the combined unit price times quantity, not summed from
	 * money per part.
	 */
	public BigDecimal getTotalOriginalMoney(DiscountMode discountMode){
		return DecimalUtil.roundMoney(getTotalOriginalPrice(discountMode).multiply(this.quantity));
	}
	
	public BigDecimal getTotalOriginalPrice(DiscountMode discountMode){
		if(discountMode == null){
			return this.sellPrice.add(getTotalOriginalAdditionalPrice(discountMode, null));
		}else if(discountMode.equals(DiscountMode.Enjoy_Promotion)){
			return this.sellPrice.add(getTotalOriginalAdditionalPrice(discountMode, null));
		}else if(discountMode.equals(DiscountMode.No_Enjoy_Promotion)){
			return getTotalOriginalAdditionalPrice(discountMode, null);
		}
		
		return BigDecimal.ZERO;
	}

	public BigDecimal getTotalTaxMoney(DiscountMode discountMode) {
		return DecimalUtil.roundMoney(getTotalTaxPrice(discountMode).multiply(quantity));
	}

	public BigDecimal getTotalOriginalTaxMoney(DiscountMode discountMode) {
		return DecimalUtil.roundMoney(getTotalOriginalTaxPrice(discountMode).multiply(quantity));
	}

	/**
	 * Included tax is extracted as price − price / (1 + rate / 100), and excluded tax is price ×
	 * rate / 100, both rounded as a price. Example: 113 at rate 13 includes 113 − 100 = 13, and
	 * 100 at rate 13 excludes 13.
	 */
	public BigDecimal getTotalTaxPrice(DiscountMode discountMode) {
		if (taxFeeRate == null) {
			return BigDecimal.ZERO;
		}

		BigDecimal taxPrice;
		if (sellPriceContainsTaxFee) {
			BigDecimal price = getTotalPrice(discountMode);
			taxPrice = price.subtract(
					price.divide(
							taxFeeRate.divide(DecimalUtil.HUNDRED, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP).add(BigDecimal.ONE),
							DecimalUtil.SCALE,
							BigDecimal.ROUND_HALF_UP)
			);
			taxPrice = DecimalUtil.roundPrice(taxPrice);
		} else {
			taxPrice = getTotalPrice(discountMode).multiply(taxFeeRate).divide(DecimalUtil.HUNDRED, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP);
			taxPrice = DecimalUtil.roundPrice(taxPrice);
		}

		return taxPrice;
	}

	/**
	 * Same formulas as getTotalTaxPrice, applied to the undiscounted price from
	 * getTotalOriginalPrice.
	 */
	public BigDecimal getTotalOriginalTaxPrice(DiscountMode discountMode) {
		if (taxFeeRate == null) {
			return BigDecimal.ZERO;
		}

		BigDecimal taxPrice;
		if (sellPriceContainsTaxFee) {
			BigDecimal price = getTotalOriginalPrice(discountMode);
			taxPrice = price.subtract(
					price.divide(
							taxFeeRate.divide(DecimalUtil.HUNDRED, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP).add(BigDecimal.ONE),
							DecimalUtil.SCALE,
							BigDecimal.ROUND_HALF_UP
					)
			);
			taxPrice = DecimalUtil.roundPrice(taxPrice);
		} else {
			taxPrice = getTotalOriginalPrice(discountMode).multiply(taxFeeRate).divide(DecimalUtil.HUNDRED, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP);
			taxPrice = DecimalUtil.roundPrice(taxPrice);
		}

		return taxPrice;
	}

	public BigDecimal getTotalAdditionalMoneyWithTax(DiscountMode discountMode, String discountKey) {
		BigDecimal totalMoney = getTotalAdditionalMoney(discountMode, discountKey);
		if (needCollectTax()) {
			BigDecimal taxFee = totalMoney.multiply(this.taxFeeRate).divide(DecimalUtil.HUNDRED, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP);
			taxFee = DecimalUtil.roundMoney(taxFee);
			totalMoney = totalMoney.add(taxFee);
		}
		return totalMoney;
	}

	public BigDecimal getTotalAdditionalPriceWithTax(DiscountMode discountMode, String discountKey) {
		BigDecimal totalPrice = getTotalAdditionalPrice(discountMode, discountKey);
		if (needCollectTax()) {
			BigDecimal taxFee = totalPrice.multiply(this.taxFeeRate).divide(DecimalUtil.HUNDRED, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP);
			taxFee = DecimalUtil.roundPrice(taxFee);
			totalPrice = totalPrice.add(taxFee);
		}
		return totalPrice;
	}

	/**
	 * Sums the discounted money of additional items that pass matchAdditionalItem; a null key
	 * accepts any key.
	 */
	public BigDecimal getTotalAdditionalMoney(DiscountMode discountMode, String discountKey) {
		BigDecimal totalMoney = BigDecimal.ZERO;
		for (AdditionalPriceItem additionalPriceItem : this.additionalPriceItems) {
			if (matchAdditionalItem(additionalPriceItem, discountMode, discountKey)) {
				totalMoney = totalMoney.add(additionalPriceItem.getDiscountedMoney());
			}
		}

		return totalMoney;
	}

	public BigDecimal getTotalAdditionalPrice(DiscountMode discountMode, String discountKey) {
		BigDecimal totalPrice = BigDecimal.ZERO;
		for (AdditionalPriceItem additionalPriceItem : this.additionalPriceItems) {
			if (matchAdditionalItem(additionalPriceItem, discountMode, discountKey)) {
				totalPrice = totalPrice.add(additionalPriceItem.getDiscountedPrice());
			}
		}
		return totalPrice;
	}

	public BigDecimal getTotalOriginalAdditionalMoney(DiscountMode discountMode, String discountKey) {
		return DecimalUtil.roundMoney(getTotalOriginalAdditionalPrice(discountMode, discountKey).multiply(this.quantity));
	}

	/**
	 * Uses each item's original price, which discounts leave unchanged.
	 */
	public BigDecimal getTotalOriginalAdditionalPrice(DiscountMode discountMode, String discountKey){
		BigDecimal totalPrice = BigDecimal.ZERO;
		for (AdditionalPriceItem additionalPriceItem : this.additionalPriceItems) {
			if (matchAdditionalItem(additionalPriceItem, discountMode, discountKey)) {
				totalPrice = totalPrice.add(additionalPriceItem.getPrice());
			}
		}

		return totalPrice;
	}

	/**
	 * A non-null key must equal the item's key. After that, a null mode matches every item,
	 * Enjoy_Promotion matches items that enjoy discount, No_Enjoy_Promotion matches those that do
	 * not, and any other mode matches none.
	 */
	private boolean matchAdditionalItem(AdditionalPriceItem additionalPriceItem, DiscountMode discountMode, String discountKey){
		if(discountKey != null && !additionalPriceItem.getKey().equals(discountKey)){
			return false;
		}

		if(discountMode == null){
			return true;
		}

		if(discountMode.equals(DiscountMode.Enjoy_Promotion) && additionalPriceItem.isEnjoyDiscount()){
			return true;
		}

		return discountMode.equals(DiscountMode.No_Enjoy_Promotion) && !additionalPriceItem.isEnjoyDiscount();
	}

	public BigDecimal getTotalAdditionalTaxMoney(DiscountMode discountMode, String discountKey) {
		return DecimalUtil.roundMoney(getTotalAdditionalTaxPrice(discountMode, discountKey).multiply(this.quantity));
	}

	public BigDecimal getTotalAdditionalTaxPrice(DiscountMode discountMode, String discountKey) {
		if (this.taxFeeRate == null) {
			return BigDecimal.ZERO;
		}

		BigDecimal taxPrice;
		if (this.sellPriceContainsTaxFee) {
			BigDecimal price = getTotalAdditionalPrice(discountMode, discountKey);
			taxPrice = price.subtract(
					price.divide(
							this.taxFeeRate.divide(DecimalUtil.HUNDRED, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP).add(BigDecimal.ONE),
							DecimalUtil.SCALE,
							BigDecimal.ROUND_HALF_UP
					)
			);
			taxPrice = DecimalUtil.roundPrice(taxPrice);
		} else {
			taxPrice = getTotalAdditionalPrice(discountMode, discountKey).multiply(this.taxFeeRate).divide(DecimalUtil.HUNDRED, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP);
			taxPrice = DecimalUtil.roundPrice(taxPrice);
		}

		return taxPrice;
	}

	/**
	 * Works from the running goods money only and leaves out the additional items.
	 */
	public BigDecimal getSellMoneyAfterDiscountWithTax() {
		BigDecimal totalMoney = this.discountedSellMoney;
		if (needCollectTax()) {
			BigDecimal taxFee = totalMoney.multiply(this.taxFeeRate).divide(DecimalUtil.HUNDRED, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP);
			taxFee = DecimalUtil.roundMoney(taxFee);
			totalMoney = totalMoney.add(taxFee);
		}
		return totalMoney;
	}
	
	public BigDecimal getSellPriceAfterDiscountWithTax() {
		BigDecimal discountPrice = this.discountedSellPrice;
		if (needCollectTax()) {
			BigDecimal taxFee = discountPrice.multiply(this.taxFeeRate).divide(DecimalUtil.HUNDRED, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP);
			taxFee = DecimalUtil.roundPrice(taxFee);
			discountPrice = discountPrice.add(taxFee);
		}
		return discountPrice;
	}

	public BigDecimal getSellPriceAfterDiscount() {
		return this.discountedSellPrice;
	}

	public BigDecimal getSellMoneyAfterDiscount() {
		return this.discountedSellMoney;
	}

	public BigDecimal getSellMoney() {
		return DecimalUtil.roundMoney(this.sellPrice.multiply(quantity));
	}

	public BigDecimal getSellTaxMoney() {
		return DecimalUtil.roundMoney(getSellTaxPrice().multiply(quantity));
	}

	/**
	 * Taxes the discounted goods unit price, unlike getSellPriceWithoutTax, which works from the
	 * undiscounted sellPrice.
	 */
	public BigDecimal getSellTaxPrice() {
		if (taxFeeRate == null) {
			return BigDecimal.ZERO;
		}

		BigDecimal taxPrice;
		if (sellPriceContainsTaxFee) {
			BigDecimal discountPrice = discountedSellPrice;
			taxPrice = discountPrice.subtract(
					discountPrice.divide(
							taxFeeRate.divide(DecimalUtil.HUNDRED, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP).add(BigDecimal.ONE),
							DecimalUtil.SCALE,
							BigDecimal.ROUND_HALF_UP)
			);
			taxPrice = DecimalUtil.roundPrice(taxPrice);
		} else {
			taxPrice = discountedSellPrice.multiply(taxFeeRate).divide(DecimalUtil.HUNDRED, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP);
			taxPrice = DecimalUtil.roundPrice(taxPrice);
		}

		return taxPrice;
	}
	
	/**
	 * True only when a rate is set and prices exclude tax; these are the cases in which the
	 * WithTax getters add tax.
	 */
	public boolean needCollectTax(){
		if(this.taxFeeRate == null) {
			return false;
		}
		
		return !sellPriceContainsTaxFee;
	}

	/**
	 * Sums the stored discount money of composites whose match accepts the mode and subject type,
	 * without recalculating anything.
	 */
	public BigDecimal getTotalDiscountMoney(DiscountMode discountMode, SubjectType subjectType){
		BigDecimal discountMoney = BigDecimal.ZERO;
		for (DiscountComposite discountComposite : this.discountComposites) {
			if(discountComposite.match(discountMode, subjectType)){
				discountMoney = discountMoney.add(discountComposite.getDiscountMoney());
			}
		}
		return discountMoney;
	}
	
	public BigDecimal getTotalDiscountPrice(DiscountMode discountMode, SubjectType subjectType){
		BigDecimal discountPrice = BigDecimal.ZERO;
		for (DiscountComposite discountComposite : this.discountComposites) {
			if(discountComposite.match(discountMode, subjectType)){
				discountPrice = discountPrice.add(discountComposite.getDiscountPrice());
			}
		}
		return discountPrice;
	}
	
	/**
	 * Distinct model types in first-seen order.
	 */
	public List<DiscountModelType> getDiscountModelTypes(){
		List<DiscountModelType> discountModelTypes = new ArrayList<DiscountModelType>();
		
		for (DiscountComposite discountComposite : this.discountComposites) {
			DiscountModelType discountModelType = discountComposite.getDiscountCompositeGroup().getDiscountModel().getDiscountModelType();
			if(!discountModelTypes.contains(discountModelType)){
				discountModelTypes.add(discountModelType);
			}
		}
		
		return discountModelTypes;
	}

	/**
	 * removeDiscountComposites calls this after setting the argument's match type to 2.
	 */
	public boolean hasDiscountModel(DiscountModel discountModel){
		for (DiscountComposite discountComposite : this.discountComposites) {
			DiscountModel dm = discountComposite.getDiscountCompositeGroup().getDiscountModel();
			if(dm.isMatch(discountModel)){
				return true;
			}
		}
		return false;
	}

	public boolean hasAnyDiscountModel() {
		return this.discountComposites.size() > 0;
	}
	
	public boolean hasDiscountType(DiscountType discountType) {
		for (DiscountComposite discountComposite : this.discountComposites) {
			if(discountComposite.getDiscountType() == discountType){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Object.clone makes a shallow copy, so the lists, propertyBag and composites are shared with
	 * the original. Because the class implements Cloneable, the catch block is not reached.
	 */
	@Override
	public BasketItem clone()  {
		BasketItem copy = null;
		try {
			copy = (BasketItem) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return copy;
	}

	/**
	 * Caches the part of the key that does not depend on composites. Once built it is not rebuilt
	 * when fields change, unless setMatchKey replaces it.
	 */
	private String matchKey;
	/**
	 * Returns the cached field prefix followed by each current composite's key, so items with
	 * equal fields but different discounts give different keys. Null fields are appended as
	 * "null". Example: productUid 7 and sellPrice 2.50 start the key with "7;2.50;".
	 */
	public String getMatchKey(){
		StringBuilder result = new StringBuilder();
		
		if(this.matchKey == null){
			result.append(this.productUid).append( ";");
			result.append(this.sellPrice).append( ";");
			result.append(this.retailPrice) .append(";");
			result.append(this.customerDiscount).append( ";");
			result.append(this.customerPrice).append(  ";");
			result.append(this.manualDiscount).append(  ";");
			result.append(this.manualPrice).append(  ";");
			result.append(this.fixPrice) .append(";");
			result.append(this.manualRecoveryPrice) .append(";");
			result.append(this.virtualFixPrice).append(";");
			result.append(this.disableMergeAndSplit) .append(";");
			result.append(this.barcode) .append(";");
			result.append(this.categoryUid) .append(";");
			result.append(this.propertyBag.getMatchKey()) .append(";");
			for (AdditionalPriceItem additionalPriceItem : this.getAdditionalPriceItems()) {
				result.append(additionalPriceItem.getMatchKey()) .append(";");
			}
			this.matchKey = result.toString();
		}else{
			result.append(this.matchKey);
		}

		for (DiscountComposite discountComposite : this.discountComposites) {
			result.append(discountComposite.getMatchKey()) .append(";");
		}
		
		return result.toString();
	}

	public void setMatchKey(String matchKey) {
		this.matchKey = matchKey;
	}

	/**
	 * Example: sellPrice 113 at rate 13 gives a tax of 13 and returns 100. Without a rate, or with
	 * tax-exclusive prices, sellPrice is returned unchanged.
	 */
	public BigDecimal getSellPriceWithoutTax() {
		if (taxFeeRate != null && sellPriceContainsTaxFee) {
			BigDecimal taxPrice = this.sellPrice.subtract(
					this.sellPrice.divide(
							taxFeeRate.divide(DecimalUtil.HUNDRED, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP).add(BigDecimal.ONE),
							DecimalUtil.SCALE,
							BigDecimal.ROUND_HALF_UP)
			);
			return this.sellPrice.subtract(DecimalUtil.roundPrice(taxPrice));
		} else {
			return this.sellPrice;
		}
	}

	/**
	 * Whole-line tax money: getTotalTaxPrice with a null mode covers discounted goods and every
	 * additional item, and the result is multiplied by quantity.
	 */
	public BigDecimal getTaxFee() {
		return this.getTotalTaxMoney(null);
	}
}
