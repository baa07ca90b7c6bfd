/*
 * Turns a customer's pass products into per-unit prices on matching basket lines. apply runs only
 * when the context allows pass products, and getRules fetches the customer's rules from
 * ApiProvider. getRules keeps only the listed ones when auto match is off, then sorts them by the
 * expected uid list. applyRule handles each rule in turn: it gets the session's items for a model
 * keyed by the rule and removes quantities already held by expected rule items. For each matching
 * line it works out how many units the rule can still cover, splits those units off and attaches a
 * composite bringing them to the rule's per-use share of its amount. The per-product counts of
 * covered units last for one rule only.
 */
package app.checkout.discount2;

import app.api.ApiProvider;
import app.checkout.discount.DiscountSession;
import app.checkout.promotion.PromotionLevel;
import app.checkout.promotion.PromotionRule;
import cn.garravan.valririo.checkout.util.BasketItemSplitter;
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
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;
import cn.garravan.valririo.checkout.vo.SelectBasketItem;
import cn.garravan.valririo.checkout.vo.SubjectType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerPassProductStrategy
  implements DiscountStrategy
{
  public static final DiscountModelType modelType = DiscountModelType.CUSTOMER_PASS_PRODUCT_DISCOUNT;
  
  private void applyRule(DiscountContext discountContext, DiscountSession discountSession, PromotionRule promotionRule)
  {
    DiscountModel discountModel = new DiscountModel(getModelType());
    // The model carries the rule's group id (0 when absent) and, as pass product uid, the rule's
    // getExpireTime value. The session returns the items for this model.
    discountModel.getPromotionRuleConfiguration().getRuleGroup().setGroupUid(promotionRule.getGroupId() == null ? 0L : promotionRule.getGroupId().longValue());
    
    discountModel.getPromotionRuleConfiguration().getPassProduct().setUid(promotionRule.getExpireTime());
    
    List<BasketItem> itemsForModel = discountSession.getItemsForModel(discountModel);
    if (itemsForModel.size() <= 0) {
      return;
    }
    // Working copies with quantities net of expected rule items, so units reserved there are not
    // covered again.
    List<SelectBasketItem> selectBasketItems = selectBasketItems(discountContext, itemsForModel);
    
    DiscountCompositeGroup discountCompositeGroup = new DiscountCompositeGroup(discountSession, discountModel);
    
    // Quantity already discounted per product uid
    HashMap<Long, Integer> usedQuantities = new HashMap<Long, Integer>();
    for (SelectBasketItem selectBasketItem : selectBasketItems)
    {
      if (!isRuleItem(selectBasketItem, promotionRule)) {
        continue;
      }
      
      // Zero or less means the rule limit or the level tier is already used up for this line.
      int availableQuantity = getAvailableQuantity(selectBasketItem, promotionRule, usedQuantities);
      if (availableQuantity <= 0) {
        continue;
      }
      // Counts one use per covered unit, unlike the customer discount's single use per basket.
      discountCompositeGroup.addUseCount(availableQuantity);
      // The composite is attached to the item returned by the split for availableQuantity units,
      // not to the original line.
      BasketItem basketItem = BasketItemSplitter.split(discountSession, selectBasketItem.getBasketItem(), new BigDecimal(availableQuantity));
      
      DiscountComposite discountComposite = new DiscountComposite(discountCompositeGroup);
      discountComposite.setDiscountMode(DiscountMode.Enjoy_Promotion);
      discountComposite.setSubjectType(SubjectType.Goods);
      discountComposite.setDiscountType(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT);
      discountComposite.setQuantity(basketItem.getQuantity());
      
      // The index counts every use given so far, and the remainder price goes to one unit only.
      int usedBefore = 0;
      for (Integer count : usedQuantities.values()) {
        usedBefore += count.intValue();
      }
      // One unit is priced at index usedBefore + availableQuantity and the others at usedBefore +
      // 1, then averaged. With usedBefore 0, three units and getPriority 3, the first call gives
      // the remainder r and the second the plain share u, so the price is (r + 2u) / 3. With one
      // unit, both calls use the same index.
      BigDecimal perUnitPrice = getPerUnitPrice(discountContext, usedBefore + availableQuantity, promotionRule)
        .add(getPerUnitPrice(discountContext, usedBefore + 1, promotionRule).multiply(new BigDecimal(availableQuantity - 1)))
        .divide(new BigDecimal(availableQuantity), MoneyUtils.DIVIDE_SCALE, 4);
      // With a positive list price, the per-unit price becomes a rate on that price, and the rate
      // is then applied to the price left after earlier discounts. For sell price 20, per-unit 5,
      // price after discount 16, money after discount 32 and quantity 2: rate 25, new price 4, so
      // 12 off per unit and 32 - 8 = 24 off in money.
      if (basketItem.getSellPrice().compareTo(BigDecimal.ZERO) > 0)
      {
        discountComposite.setCalculateType(CalculateType.Discount);
        BigDecimal discountRate = MoneyUtils.roundDiscount(perUnitPrice.divide(basketItem.getSellPrice(), MoneyUtils.DIVIDE_SCALE, 4)
          .multiply(MoneyUtils.HUNDRED));
        BigDecimal skuSellPriceAfterDiscount = basketItem.getSellPriceAfterDiscount();
        BigDecimal discountPrice = basketItem.getSellMoneyAfterDiscount();
        
        BigDecimal skuProductSellDiscount = MoneyUtils.roundPrice(skuSellPriceAfterDiscount.multiply(discountRate).divide(MoneyUtils.HUNDRED, MoneyUtils.DIVIDE_SCALE, 4));
        
        BigDecimal moneyAfterDiscount = MoneyUtils.roundMoney(skuProductSellDiscount.multiply(basketItem.getQuantity()));
        
        discountComposite.setDiscount(discountRate);
        discountComposite.setDiscountPrice(skuSellPriceAfterDiscount.subtract(skuProductSellDiscount));
        discountComposite.setDiscountMoney(discountPrice.subtract(moneyAfterDiscount));
        discountComposite.setCredentialPrice(skuSellPriceAfterDiscount);
        
        discountComposite.setCredentialMoney(discountPrice);
        basketItem.addDiscountComposite(discountComposite);
      }
      else
      {
        // A line without a positive sell price cannot give a rate, so the per-unit price is set
        // directly and the rate is recorded as 100.
        discountComposite.setCalculateType(CalculateType.Price);
        
        BigDecimal skuSellPriceAfterDiscount = basketItem.getSellPriceAfterDiscount();
        BigDecimal discountPrice = basketItem.getSellMoneyAfterDiscount();
        
        BigDecimal skuProductSellDiscount = MoneyUtils.roundPrice(perUnitPrice);
        
        BigDecimal moneyAfterDiscount = MoneyUtils.roundMoney(perUnitPrice.multiply(basketItem.getQuantity()));
        
        discountComposite.setDiscount(MoneyUtils.HUNDRED);
        discountComposite.setDiscountPrice(skuSellPriceAfterDiscount.subtract(skuProductSellDiscount));
        discountComposite.setDiscountMoney(discountPrice.subtract(moneyAfterDiscount));
        discountComposite.setCredentialPrice(skuSellPriceAfterDiscount);
        
        discountComposite.setCredentialMoney(discountPrice);
        basketItem.addDiscountComposite(discountComposite);
      }
      
      // Recorded after the composite, so getAvailableQuantity and the next usedBefore sum see
      // these units. Several lines of one product add to the same entry.
      Integer count = usedQuantities.get(Long.valueOf(selectBasketItem
        .getBasketItem().getProductUid()));
      if (count == null) {
        count = Integer.valueOf(0);
      }
      usedQuantities.put(Long.valueOf(selectBasketItem
        .getBasketItem().getProductUid()), 
        Integer.valueOf(count.intValue() + availableQuantity));
    }
  }
  
  private int getAvailableQuantity(SelectBasketItem selectBasketItem, PromotionRule promotionRule, Map<Long, Integer> map)
  {
    // The rule's quantity limit less the units already covered for every product, capped by what
    // the line still has free. For limit 5, 2 covered and 4 free, the result is 3.
    int quantity = promotionRule.getQuantityLimit();
    
    for (Integer count : map.values()) {
      quantity -= count.intValue();
    }
    quantity = Math.min(quantity, selectBasketItem.getUseQuantity().intValue());
    
    // If the line's product is a level's reward, the first such level also caps it at its tier
    // less this product's covered units. With tier 2 and 1 covered, the 3 above becomes 1.
    for (PromotionLevel promotionLevel : promotionRule.getLevels()) {
      if (selectBasketItem.getBasketItem().getProductUid() != promotionLevel.getReward()) {
        continue;
      }
      Integer count = map.get(Long.valueOf(selectBasketItem
        .getBasketItem().getProductUid()));
      if (count == null) {
        count = Integer.valueOf(0);
      }
      quantity = Math.min(quantity, promotionLevel.getTier() - count.intValue());
      break;
    }
    return quantity;
  }
  
  // The last use takes the remainder so the total matches the rule amount
  private BigDecimal getPerUnitPrice(DiscountContext discountContext, int quantity, PromotionRule promotionRule)
  {
    // getDiscountAmount is used first; getBaseAmount is the fallback when it is null.
    BigDecimal money = promotionRule.getDiscountAmount();
    if (money == null) {
      money = promotionRule.getBaseAmount();
    }
    int effectiveDays = promotionRule.calcEffectiveDays(discountContext);
    // The plain share is the amount over calcEffectiveDays at DIVIDE_SCALE, rounded half up. Zero
    // days makes divide throw ArithmeticException.
    BigDecimal unitPrice = money.divide(new BigDecimal(effectiveDays), MoneyUtils.DIVIDE_SCALE, 4);
    // The pre-decrement multiplies the share by one day fewer. For amount 10 and 3 days, the
    // result is 10 minus twice the rounded share, so the shares add back to exactly 10.
    if (promotionRule.getPriority() - quantity == 0) {
      money = money.subtract(unitPrice.multiply(new BigDecimal(--effectiveDays)));
    } else {
      money = unitPrice;
    }
    return money;
  }
  
  // Basket items minus the quantities already taken by expected rule items
  private List<SelectBasketItem> selectBasketItems(DiscountContext discountContext, List<BasketItem> itemsForModel)
  {
    // Each line starts with its whole quantity free.
    ArrayList<SelectBasketItem> selectItems = new ArrayList<SelectBasketItem>();
    for (BasketItem basketItem : itemsForModel)
    {
      selectItems.add(new SelectBasketItem(basketItem, basketItem
        .getQuantity()));
    }
    
    // Every basket item of every expected rule item takes its quantity off lines of the same
    // product, walking backwards from the end of the list.
    for (ExpectedMatchingRuleItem ruleItem : discountContext.getExpectedRule().getExpectedRuleItems()) {
      for (BasketItem basketItem : ruleItem.getBasketItems()) {
        BigDecimal quantity = basketItem.getQuantity();
        for (int i = selectItems.size() - 1; i >= 0; i--) {
          SelectBasketItem selectBasketItem = selectItems.get(i);
          if (selectBasketItem.getBasketItem().getProductUid() != basketItem
            .getProductUid()) {
            continue;
          }
          // More free than needed: reduce it and stop. Equal: drop the line and stop. Less: drop
          // the line and carry the rest to earlier lines. For lines of 2 and 3 and an expected 4,
          // the 3 is dropped, leaving 1, and the 2 becomes 1.
          if (selectBasketItem.getUseQuantity().compareTo(quantity) > 0)
          {
            selectBasketItem.setUseQuantity(selectBasketItem.getUseQuantity().subtract(quantity));
            break; }
          if (selectBasketItem.getUseQuantity().compareTo(quantity) == 0)
          {
            selectItems.remove(selectBasketItem);break;
          }
          // Removing at i and moving on to i - 1 keeps the backward walk in step. The dropped
          // line's quantity is still readable through the held reference.
          selectItems.remove(selectBasketItem);
          quantity = quantity.subtract(selectBasketItem.getUseQuantity());
        }
      }
    }
    
    return selectItems;
  }
  
  private boolean isRuleItem(SelectBasketItem selectBasketItem, PromotionRule promotionRule)
  {
    // A line belongs to the rule if its product is any level's reward or equals the rule's
    // getModifiedTime value.
    for (PromotionLevel promotionLevel : promotionRule.getLevels()) {
      if (selectBasketItem.getBasketItem().getProductUid() == promotionLevel.getReward()) {
        return true;
      }
    }
    return selectBasketItem.getBasketItem().getProductUid() == promotionRule.getModifiedTime();
  }
  
  @Override
  public void apply(DiscountContext discountContext, DiscountSession discountSession)
  {
    if (!discountContext.getApplyPassProduct()) {
      return;
    }
    List<PromotionRule> rules = getRules(discountContext);
    // Rules are applied in getRules order, each with its own covered-unit counts.
    for (PromotionRule promotionRule : rules) {
      applyRule(discountContext, discountSession, promotionRule);
    }
  }
  
  @Override
  public DiscountModelType getModelType()
  {
    return modelType;
  }
  
  public List<PromotionRule> getRules(DiscountContext discountContext)
  {
    ArrayList<PromotionRule> rules = new ArrayList<PromotionRule>();
    // Without basket items, or without a customer whose uid is nonzero, nothing is fetched and the
    // empty list is returned.
    if ((discountContext.getBasket() == null) || 
      (discountContext.getBasket().getBasketItems() == null) || 
      (discountContext.getBasket().getBasketItems().isEmpty()) || (discountContext
      .getCustomer() == null) || (discountContext.getCustomer()
      .getUid() == 0L)) {
      return rules;
    }
    
    rules.addAll(
      ApiProvider.getInstance().getCustomerPassProducts(Long.valueOf(discountContext.getCustomer().getUid()), discountContext.getUserId()));
    // When auto match is off, only rules whose getExpireTime is among the expected pass product
    // uids stay. The loop runs backwards so removal by index skips nothing.
    if (!discountContext.getPassProductShallAutoMatch())
    {
      for (int i = rules.size() - 1; i >= 0; i--) {
        if (!discountContext
          .getExpectedCustomerPassProductUids().contains(Long.valueOf(((PromotionRule)rules
          .get(i)).getExpireTime()))) {
          rules.remove(i);
        }
      }
    }
    // Collections.sort is stable, so rules with equal rank keep the order the API returned.
    Collections.sort(rules, new PassProductComparator(discountContext));
    return rules;
  }
  
  /**
   * Fixed id; not part of DiscountStrategy.
   */
  public long getTypeId()
  {
    return 24576L;
  }
  
  // Orders rules by their position in the expected pass product uids; unlisted ones go last
  private class PassProductComparator
    implements Comparator<PromotionRule>
  {
    /**
     * The expected uid list is read from this context at each compare.
     */
    private DiscountContext context;
    
    public PassProductComparator(DiscountContext discountContext)
    {
      context = discountContext;
    }
    
    private int rankOf(List<Long> expectedCustomerPassProductUids, PromotionRule promotionRule)
    {
      long expireTime = promotionRule.getExpireTime();
      // A listed rule ranks by its index, and an unlisted one by the list size, after every listed
      // one. For the list [7, 3], a rule with 3 ranks 1 and one with 9 ranks 2.
      if (expectedCustomerPassProductUids.contains(Long.valueOf(expireTime))) {
        return expectedCustomerPassProductUids.indexOf(Long.valueOf(expireTime));
      }
      return expectedCustomerPassProductUids.size();
    }
    
    @Override
    public int compare(PromotionRule promotionRule, PromotionRule otherRule)
    {
      List<Long> expectedCustomerPassProductUids = context.getExpectedCustomerPassProductUids();
      // Ranks are list indexes, small enough that the subtraction cannot overflow.
      return rankOf(expectedCustomerPassProductUids, promotionRule) - 
        rankOf(expectedCustomerPassProductUids, otherRule);
    }
  }
}
