/*
 * Runs another strategy as if one more expected rule item were present, then undoes that change.
 */
package app.checkout.discount2;

import app.checkout.discount.DiscountSession;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;

public class ExpectedRuleItemStrategy
  implements DiscountStrategy
{
  /**
   * Reports NONE, not the delegate's type.
   */
  public DiscountModelType modelType = DiscountModelType.NONE;
  private DiscountStrategy delegate;
  private ExpectedMatchingRuleItem ruleItem;
  
  public ExpectedRuleItemStrategy(DiscountStrategy strategy, ExpectedMatchingRuleItem item)
  {
    this.delegate = strategy;
    this.ruleItem = item;
  }
  
  // Runs the delegate with the rule item temporarily added to the expected rule
  @Override
  public void apply(DiscountContext discountContext, DiscountSession discountSession)
  {
    // The flag is saved and restored, so a run already marked recalculating stays marked
    // afterwards.
    boolean recalculating = discountSession.isRecalculating();
    discountSession.setRecalculating(true);
    discountContext.getExpectedRule().getExpectedRuleItems()
        .add(ruleItem);
    delegate.apply(discountContext, discountSession);
    discountSession.setRecalculating(recalculating);
    // List.remove(Object) drops the first element equal to ruleItem, taking out the item added
    // above.
    discountContext.getExpectedRule().getExpectedRuleItems()
        .remove(ruleItem);
  }
  
  @Override
  public DiscountModelType getModelType()
  {
    return modelType;
  }
}
