/*
 * Applies a customer's own price or discount rate to basket items. It runs only when a customer
 * with a positive uid is set and the expected rule has no match for this model type. apply checks
 * isApplicable, builds one composite group, gets the session's items for that group's model and
 * counts one use for the whole basket. It then runs applyToItem on each item, which checks
 * isEligible and attaches a DiscountComposite built from either the customer price or the customer
 * discount rate.
 */
package app.checkout.discount2;

import app.checkout.discount.DiscountSession;
import app.checkout.util.MoneyUtils;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.CalculateType;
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

public class CustomerDiscountStrategy
  implements DiscountStrategy
{
  /**
   * Public and not final: getModelType returns whatever is stored here, so reassigning it changes
   * both the model built by createGroup and the type looked up in isApplicable.
   */
  public DiscountModelType modelType = DiscountModelType.CUSTOMER_DISCOUNT;
  
  @Override
  public void apply(DiscountContext discountContext, DiscountSession discountSession)
  {
    if (!isApplicable(discountContext, discountSession)) {
      return;
    }
    DiscountCompositeGroup discountCompositeGroup = createGroup(discountContext, discountSession);
    List<BasketItem> itemsForModel = discountSession.getItemsForModel(discountCompositeGroup.getDiscountModel());
    // With no items the method returns before addUseCount, so the group records no use.
    if (itemsForModel.size() <= 0) {
      return;
    }
    // One use per apply call, however many items end up discounted.
    discountCompositeGroup.addUseCount(1);
    
    // Items are visited from last to first. An item that fails isEligible or has no money left is
    // skipped, and the rest still run.
    for (int i = itemsForModel.size() - 1; i >= 0; i--) {
      applyToItem(discountSession, itemsForModel.get(i), discountCompositeGroup);
    }
  }
  
  @Override
  public DiscountModelType getModelType()
  {
    return modelType;
  }
  
  public boolean isEligible(DiscountContext discountContext, BasketItem basketItem)
  {
    // An item with neither customer flag open gets nothing. When both are open, the customer price
    // branch in applyToItem takes precedence.
    if ((!basketItem.isOpenCustomerDiscount()) && 
      (!basketItem.isOpenCustomerPrice()))
    {
      return false;
    }
    
    // A zero or negative sell price gets no customer discount.
    if (basketItem.getSellPrice().compareTo(BigDecimal.ZERO) <= 0)
    {
      return false;
    }
    
    // In wholesale mode, a customer price above the sell price would raise the price, so such
    // items are left out. Other sales modes skip this check.
    if ((discountContext.getSalesMode() == SalesMode.wholesale) && 
      (basketItem.isOpenCustomerPrice()) && (basketItem.getSellPrice()
      .compareTo(basketItem.getCustomerPrice()) < 0))
    {
      return false;
    }
    return true;
  }
  
  public DiscountCompositeGroup createGroup(DiscountContext discountContext, DiscountSession discountSession)
  {
    DiscountModel discountModel = new DiscountModel(getModelType());
    return new DiscountCompositeGroup(discountSession, discountModel);
  }
  
  public boolean isApplicable(DiscountContext discountContext, DiscountSession discountSession)
  {
    if ((discountContext.getCustomer() == null) || (discountContext.getCustomer().getUid() <= 0L))
    {
      return false;
    }
    // The strategy runs only when the match call returns null, meaning the expected rule has
    // nothing for this model type with the false flag.
    return 
      discountContext.getExpectedRule().matchExpectedMatchDiscountType(Boolean.valueOf(false), getModelType(), null) == null;
  }
  
  public boolean applyToItem(DiscountSession discountSession, BasketItem basketItem, DiscountCompositeGroup discountCompositeGroup)
  {
    if (!isEligible(discountSession.getDiscountContext(), basketItem))
    {
      return false;
    }
    DiscountComposite discountComposite = new DiscountComposite(discountCompositeGroup);
    discountComposite.setDiscountType(DiscountType.CUSTOMER_DISCOUNT);
    discountComposite.setDiscountMode(DiscountMode.Enjoy_Promotion);
    discountComposite.setQuantity(basketItem.getQuantity());
    
    // The customer price replaces the price left after earlier discounts. For
    // sellPriceAfterDiscount 50, sellMoneyAfterDiscount 150, customer price 40 and quantity 3: the
    // discount price is 10, the rate is 80, and the discount money is 150 - 120 = 30. Rounding
    // mode 4 is BigDecimal.ROUND_HALF_UP.
    if (basketItem.isOpenCustomerPrice())
    {
      discountComposite.setCalculateType(CalculateType.Price);
      discountComposite.setSubjectType(SubjectType.Goods);
      BigDecimal sellPriceAfterDiscount = basketItem.getSellPriceAfterDiscount();
      BigDecimal sellMoneyAfterDiscount = basketItem.getSellMoneyAfterDiscount();
      // With no money left to discount, the method returns false and no composite is added.
      if (sellMoneyAfterDiscount.compareTo(BigDecimal.ZERO) <= 0)
      {
        return false;
      }
      discountComposite.setDiscountPrice(sellPriceAfterDiscount.subtract(basketItem
        .getCustomerPrice()));
      discountComposite
      
        .setDiscount(MoneyUtils.roundDiscount(basketItem.getCustomerPrice().divide(sellPriceAfterDiscount, MoneyUtils.DIVIDE_SCALE, 4)
          .multiply(MoneyUtils.HUNDRED)));
      discountComposite.setDiscountMoney(sellMoneyAfterDiscount.subtract(MoneyUtils
        .roundMoney(basketItem.getCustomerPrice().multiply(discountComposite.getQuantity()))));
      discountComposite.setCredentialPrice(sellPriceAfterDiscount);
      discountComposite.setCredentialMoney(sellMoneyAfterDiscount);
    }
    else
    {
      discountComposite.setCalculateType(CalculateType.Discount);
      BigDecimal totalPrice = basketItem.getTotalPrice(DiscountMode.Enjoy_Promotion);
      BigDecimal totalMoney = basketItem.getTotalMoney(DiscountMode.Enjoy_Promotion);
      if (totalMoney.compareTo(BigDecimal.ZERO) <= 0)
      {
        return false;
      }
      // discountPrice here holds the price after the rate, not the amount taken off. For
      // totalPrice 20, rate 85, quantity 2 and totalMoney 40, it is 17 and the money is 34, so the
      // composite records 3 off per unit and 6 in all.
      BigDecimal discountPrice = MoneyUtils.roundPrice(totalPrice.multiply(basketItem.getCustomerDiscount().divide(MoneyUtils.HUNDRED, MoneyUtils.DIVIDE_SCALE, 4)));
      BigDecimal discountMoney = MoneyUtils.roundMoney(discountPrice.multiply(discountComposite.getQuantity()));
      discountComposite.setDiscount(basketItem.getCustomerDiscount());
      discountComposite.setDiscountPrice(totalPrice.subtract(discountPrice));
      discountComposite.setDiscountMoney(totalMoney.subtract(discountMoney));
      discountComposite.setCredentialPrice(totalPrice);
      discountComposite.setCredentialMoney(totalMoney);
    }
    
    basketItem.addDiscountComposite(discountComposite);
    return true;
  }
  
  /**
   * Fixed id; not part of DiscountStrategy.
   */
  public long getTypeId()
  {
    return 2000010000L;
  }
}
