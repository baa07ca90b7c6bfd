/*
 * Applies a customer's own fixed price or percentage discount to basket items. apply first uses
 * isEligible to require a customer with a positive uid and discounts enabled, and a null answer
 * from the expected rule for this model type. It then asks the handler's selector for candidate
 * items under a fresh group. Each candidate that passes isItemApplicable gets a DiscountComposite
 * from fillComposite. With fillDiscountComposite false, the same path only reports whether any
 * item would qualify.
 */
package cn.garravan.valririo.checkout.discount3;

import cn.garravan.valririo.checkout.discount.DiscountModelRegistry;
import cn.garravan.valririo.checkout.discount.DiscountedBasket;
import cn.garravan.valririo.checkout.util.DecimalUtil;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.CalculateType;
import cn.garravan.valririo.checkout.vo.Customer;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountMode;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.SalesMode;
import cn.garravan.valririo.checkout.vo.SubjectType;

import java.math.BigDecimal;
import java.util.List;

public class CustomerDiscount
  implements DiscountRule
{
  public CustomerDiscount()
  {
    // Each new instance registers itself in the shared DiscountModelRegistry as it is built.
    DiscountModelRegistry.getInstance().register(this);
  }

  @Override
  public DiscountModelType getDiscountModelType()
  {
    return DiscountModelType.CUSTOMER_DISCOUNT;
  }

  public DiscountCompositeGroup createGroup(DiscountContext context) {
    DiscountModel discountModel = new DiscountModel(getDiscountModelType());
    return new DiscountCompositeGroup(discountModel);
  }

  @Override
  public boolean apply(DiscountContext context, DiscountedBasket discountedBasket, boolean fillDiscountComposite)
  {
    if (!isEligible(context, discountedBasket)) {
      return false;
    }
    DiscountCompositeGroup group = createGroup(context);
    List items = context.getHandlerContext().getBasketItemSelector().selectBasketItems(discountedBasket.getBasketItems2(), group);

    if (items.size() <= 0) {
      return false;
    }
    boolean result = false;

    // The use count rises by one per call before any item is checked, so it is counted even in
    // probe mode and even when no item turns out applicable.
    group.addUseCount(1);

    // Items are walked from last to first; in probe mode the first applicable item returns true
    // without creating a composite.
    for (int i = items.size() - 1; i >= 0; i--) {
      BasketItem item = (BasketItem)items.get(i);
      if (!isItemApplicable(context, item)) {
        continue;
      }
      if (!fillDiscountComposite)
        return true;
      fillComposite(discountedBasket, item, group);
      result = true;
    }

    return result;
  }

  public void fillComposite(DiscountedBasket discountedBasket, BasketItem item, DiscountCompositeGroup compositeGroup) {
    DiscountComposite composite = new DiscountComposite(compositeGroup);
    composite.setDiscountType(DiscountType.CUSTOMER_DISCOUNT);
    composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
    composite.setQuantity(item.getQuantity());

    // A fixed customer price wins: when both customer price and customer discount are open, this
    // branch is used.
    if (item.isOpenCustomerPrice()) {
      composite.setCalculateType(CalculateType.Price);
      composite.setSubjectType(SubjectType.Goods);

      BigDecimal basePrice = item.getSellPriceAfterDiscount();
      BigDecimal baseMoney = item.getSellMoneyAfterDiscount();

      // Discount price and money hold the reduction, not the new amount. Example: price 10,
      // customer price 8, quantity 3 and money 30 give a discount price of 2, a ratio of 8/10
      // times PERCENT_BASE, and discount money 30 - 24 = 6.
      composite.setDiscountPrice(basePrice.subtract(item.getCustomerPrice()));
      composite.setDiscount(DecimalUtil.roundDiscount(item.getCustomerPrice().divide(basePrice, DecimalUtil.DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP).multiply(DecimalUtil.PERCENT_BASE)));
      composite.setDiscountMoney(baseMoney.subtract(DecimalUtil.roundMoney(item.getCustomerPrice().multiply(composite.getQuantity()))));
      composite.setCredentialPrice(basePrice);
      composite.setCredentialMoney(baseMoney);
    } else {
      composite.setCalculateType(CalculateType.Discount);

      BigDecimal basePrice = item.getTotalPrice(DiscountMode.Enjoy_Promotion);
      BigDecimal baseMoney = item.getTotalMoney(DiscountMode.Enjoy_Promotion);

      // The customer discount is a share of PERCENT_BASE. A base price of 20 with a discount of
      // 0.9 times PERCENT_BASE gives a unit price of 18; with quantity 2 and base money 40, the
      // stored reductions are 2 and 4.
      BigDecimal discountUnitPrice = DecimalUtil.roundPrice(basePrice.multiply(item.getCustomerDiscount().divide(DecimalUtil.PERCENT_BASE, DecimalUtil.DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP)));
      BigDecimal discountMoney = DecimalUtil.roundMoney(discountUnitPrice.multiply(composite.getQuantity()));

      composite.setDiscount(item.getCustomerDiscount());
      composite.setDiscountPrice(basePrice.subtract(discountUnitPrice));
      composite.setDiscountMoney(baseMoney.subtract(discountMoney));
      composite.setCredentialPrice(basePrice);
      composite.setCredentialMoney(baseMoney);
    }

    item.addDiscountComposite(composite);
  }

  public boolean isItemApplicable(DiscountContext context, BasketItem item)
  {
    if ((!item.isOpenCustomerDiscount()) && (!item.isOpenCustomerPrice())) {
      return false;
    }
    if (item.getSellPrice().compareTo(BigDecimal.ZERO) <= 0) {
      return false;
    }
    if ((context.getSalesMode() == SalesMode.wholesale) && (item.isOpenCustomerPrice()) && 
      (item.getSellPrice().compareTo(item.getCustomerPrice()) < 0)) {
      return false;
    }

    // The money checked here is the base that fillComposite subtracts from in the matching branch,
    // so an item already at zero or below gets no composite.
    if (item.isOpenCustomerPrice()) {
      if (item.getSellMoneyAfterDiscount().compareTo(BigDecimal.ZERO) <= 0) {
        return false;
      }
    } else if (item.getTotalMoney(DiscountMode.Enjoy_Promotion).compareTo(BigDecimal.ZERO) <= 0) {
      return false;
    }

    return true;
  }

  public boolean isEligible(DiscountContext context, DiscountedBasket discountedBasket) {
    Customer customer = context.getCustomer();
    if ((customer != null) && (customer.getUid() > 0L) && (customer.isEnableDiscount())) {
      // Any non-null match from the expected rule for this model type makes the customer
      // ineligible.
      if (context.getExpectedRule().matchExpectedMatchModelType(false, getDiscountModelType(), null) == null) {
        return true;
      }
    }

    return false;
  }
}
