/*
 * Contract for one kind of checkout discount: apply adds its discounts for a context to the
 * session, and getModelType names its model.
 */
package app.checkout.discount2;

import app.checkout.discount.DiscountSession;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountModelType;

public abstract interface DiscountStrategy
{
  public abstract void apply(DiscountContext discountContext, DiscountSession discountSession);
  
  public abstract DiscountModelType getModelType();
}
