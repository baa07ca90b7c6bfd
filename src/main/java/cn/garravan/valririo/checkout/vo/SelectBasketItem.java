/*
 * Records how much of one basket item a promotion uses, along with the promotion and the discount
 * and credential money assigned to it. The money getters derive amounts from the basket item's
 * prices times useQuantity and round them with DecimalUtil.roundMoney. Quantities can be
 * accumulated with addUseQuantity as further units of the same item are taken.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.util.DecimalUtil;

import java.math.BigDecimal;

/**
 * 适用的购物车项
 */
public class SelectBasketItem {
  /**
   * 购物车项
   */
  private BasketItem basketItem;

  /**
   * 使用数量
   */
  private BigDecimal useQuantity = BigDecimal.ZERO;

  /**
   * 匹配的优惠配置
   */
  private Object promotion;

  /**
   * 优惠金额
   */
  private BigDecimal discountMoney;

  /**
   * 抵用金额
   */
  private BigDecimal credentialMoney;

  public SelectBasketItem(BasketItem basketItem, BigDecimal useQuantity) {
    this.basketItem = basketItem;
    // Replaces the ZERO default, so a null argument leaves useQuantity null and addUseQuantity
    // would then throw.
    this.useQuantity = useQuantity;
  }

  public BigDecimal getUseQuantity() {
    return useQuantity;
  }

  public void setUseQuantity(BigDecimal useQuantity) {
    this.useQuantity = useQuantity;
  }

  public BasketItem getBasketItem() {
    return basketItem;
  }

  public void setBasketItem(BasketItem basketItem) {
    this.basketItem = basketItem;
  }

  public Object getPromotion() {
    return promotion;
  }

  public void setPromotion(Object promotion) {
    this.promotion = promotion;
  }

  public BigDecimal getDiscountMoney() {
    return discountMoney;
  }

  public void setDiscountMoney(BigDecimal discountMoney) {
    this.discountMoney = discountMoney;
  }

  public BigDecimal getCredentialMoney() {
    return credentialMoney;
  }

  public void setCredentialMoney(BigDecimal credentialMoney) {
    this.credentialMoney = credentialMoney;
  }

  public void addUseQuantity(BigDecimal quantity) {
    this.useQuantity = this.useQuantity.add(quantity);
  }

  /**
   * 原价金额
   */
  public BigDecimal getOriginalSellMoney() {
    // Unit sell price times used quantity, e.g. 12.50 × 3 = 37.50, then rounded as money.
    return DecimalUtil.roundMoney(this.basketItem.getSellPrice().multiply(this.useQuantity));
  }

  /**
   * 已优惠后销售额
   */
  public BigDecimal getDiscountedSellMoney() {
    return DecimalUtil.roundMoney(this.basketItem.getSellPriceAfterDiscount().multiply(this.useQuantity));
  }

  /**
   * 全部使用
   */
  public boolean isUseAll() {
    // Uses compareTo rather than equals so that 2 and 2.00 count as the same quantity.
    return useQuantity.compareTo(this.basketItem.getQuantity()) == 0;
  }

  /**
   * 使用数量对应的金额
   */
  public BigDecimal getUseMoney(DiscountMode discountMode) {
    if (isUseAll()) {
      // When the whole item is used, the item's own total is returned directly, so a full use
      // reports exactly that total instead of a recomputed product.
      return this.basketItem.getTotalMoney(discountMode);
    }
    return DecimalUtil.roundMoney(this.basketItem.getTotalPrice(discountMode).multiply(useQuantity));
  }

}
