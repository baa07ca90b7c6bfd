/*
 * Turns a customer's pass products into per-use discounts on basket items. apply loads passes
 * through findPassProducts, which may keep only the expected ones and always puts expected passes
 * first, then hands each pass to applyPassProductRule. That method selects candidate items and
 * removes quantities held by expected matching rules. It caps each matching item's uses, splits
 * off that many units, and attaches a composite priced from calculateUnitPrice. A per-pass map of
 * uses per product makes later items see a reduced allowance.
 */
package cn.garravan.valririo.checkout.discount3;

import cn.garravan.valririo.checkout.discount.DiscountModelRegistry;
import cn.garravan.valririo.checkout.discount.DiscountedBasket;
import cn.garravan.valririo.checkout.discount.request.PromotionSnapshot;
import cn.garravan.valririo.checkout.discount.request.CustomerPassProduct;
import cn.garravan.valririo.checkout.discount.request.PassProductItem;
import cn.garravan.valririo.checkout.util.BasketItemSplitter;
import cn.garravan.valririo.checkout.util.DecimalUtil;
import cn.garravan.valririo.checkout.db.QueryHolder;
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

public class CustomerPassProductDiscount
  implements DiscountRule
{
  public CustomerPassProductDiscount()
  {
    DiscountModelRegistry.getInstance().register(this);
  }

  @Override
  public DiscountModelType getDiscountModelType()
  {
    return DiscountModelType.CUSTOMER_PASS_PRODUCT_DISCOUNT;
  }

  public DiscountCompositeGroup createGroup(DiscountContext context, CustomerPassProduct passProduct) {
    DiscountModel discountModel = new DiscountModel(getDiscountModelType());

    PromotionSnapshot snapshot = discountModel.getPromotionRuleConfiguration();
    // A missing promotion rule uid is stored as 0; the snapshot ties the group to this pass and
    // its rule.
    snapshot.getPromotionRule().setUid(passProduct.getPromotionRuleUid() == null ? 0L : passProduct.getPromotionRuleUid().longValue());
    snapshot.getCustomerPassProduct().setUid(passProduct.getCustomerPassProductUid());

    return new DiscountCompositeGroup(discountModel);
  }

  @Override
  public boolean apply(DiscountContext context, DiscountedBasket discountedBasket, boolean fillComposite)
  {
    // Nothing is loaded or applied unless the context allows pass products.
    if (!context.getApplyPassProduct()) {
      return false;
    }
    boolean result = false;

    List<CustomerPassProduct> passProducts = findPassProducts(context);

    for (CustomerPassProduct passproduct : passProducts) {
      if (!applyPassProductRule(context, discountedBasket, passproduct, fillComposite)) {
        continue;
      }
      result = true;

      // When filling, every pass is tried in order; in probe mode the first pass that would apply
      // is enough.
      if (!fillComposite) {
        break;
      }
    }

    return result;
  }

  // Leaves out the quantities already claimed by the expected matching rules.
  private List<SelectBasketItem> buildSelectItems(DiscountContext context, List<BasketItem> items) {
    List selectItems = new ArrayList();

    for (BasketItem item : items) {
      selectItems.add(new SelectBasketItem(item, item.getQuantity()));
    }

    // Each quantity claimed by an expected rule item is taken from entries with the same product
    // uid, scanning from the end. A larger entry shrinks, an equal one is dropped, and a smaller
    // one is dropped with the rest of the claim moving to earlier entries. Example: entries of 2
    // and 3 with a claim of 4 drop the 3 and cut the 2 to 1.
    for (ExpectedMatchingRuleItem ruleItem : context.getExpectedRule().getExpectedRuleItems()) {
      for (BasketItem basketItem : ruleItem.getBasketItems()) {
        BigDecimal quantity = basketItem.getQuantity();

        for (int j = selectItems.size() - 1; j >= 0; j--) {
          SelectBasketItem selectItem = (SelectBasketItem)selectItems.get(j);
          if (selectItem.getBasketItem().getProductUid() != basketItem.getProductUid())
            continue;
          if (selectItem.getUseQuantity().compareTo(quantity) > 0) {
            selectItem.setUseQuantity(selectItem.getUseQuantity().subtract(quantity));
            break;
          }if (selectItem.getUseQuantity().compareTo(quantity) == 0) {
            selectItems.remove(selectItem);
            break;
          }

          // Removing index j leaves lower indices in place, so the backward scan continues
          // correctly; the removed entry still holds its quantity for the subtraction.
          selectItems.remove(selectItem);
          quantity = quantity.subtract(selectItem.getUseQuantity());
        }

      }

    }

    return selectItems;
  }

  private boolean applyPassProductRule(DiscountContext context, DiscountedBasket discountedBasket, CustomerPassProduct passProduct, boolean fillComposite)
  {
    DiscountCompositeGroup compositeGroup = createGroup(context, passProduct);

    List items = context.getHandlerContext().getBasketItemSelector().selectBasketItems(discountedBasket.getBasketItems2(), compositeGroup);

    if (items.size() <= 0) {
      return false;
    }
    boolean result = false;

    List<SelectBasketItem> selectItems = buildSelectItems(context, items);

    // Maps product uid to the uses this pass has given in this call; it limits later items and
    // feeds the price index.
    Map productUseTimesMap = new HashMap();

    for (SelectBasketItem selectItem : selectItems) {
      if (!matchesProduct(selectItem, passProduct)) {
        continue;
      }
      int useTimes = calculateAvailableTimes(selectItem, passProduct, productUseTimesMap);

      if (useTimes <= 0) {
        continue;
      }
      if (!fillComposite) {
        return true;
      }
      // The group's use count grows by the number of uses given, not by one per item.
      compositeGroup.addUseCount(useTimes);

      // The split item, sized to the number of uses, receives the composite, and the pricing below
      // reads its values.
      BasketItem fillItem = BasketItemSplitter.split(discountedBasket, selectItem.getBasketItem(), new BigDecimal(useTimes));

      DiscountComposite composite = new DiscountComposite(compositeGroup);
      composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
      composite.setSubjectType(SubjectType.Goods);
      composite.setDiscountType(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT);
      composite.setQuantity(fillItem.getQuantity());

      // The index counts every use this call has given so far, which tells calculateUnitPrice
      // whether these uses empty the pass. The remainder is then spread over this item's units.
      int usedBefore = 0;
      for (Object usedTimesOfProduct : productUseTimesMap.values()) {
        usedBefore += ((Integer)usedTimesOfProduct).intValue();
      }
      // This averages the last use, at index usedBefore + useTimes and so the one that can carry
      // the remainder, with useTimes - 1 ordinary shares at index usedBefore + 1. Example:
      // ordinary shares of 3.33 and a last share of 3.34 over 3 uses give (3.34 + 6.66) / 3.
      BigDecimal priceOfOneTime = calculateUnitPrice(context, usedBefore + useTimes, passProduct)
        .add(calculateUnitPrice(context, usedBefore + 1, passProduct).multiply(new BigDecimal(useTimes - 1)))
        .divide(new BigDecimal(useTimes), DecimalUtil.DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP);

      if (fillItem.getSellPrice().compareTo(BigDecimal.ZERO) > 0) {
        composite.setCalculateType(CalculateType.Discount);

        // The per-use price becomes a ratio of the original sell price and is then applied to the
        // after-discount price. Example: sell price 20 and 5 per use give 0.25 of PERCENT_BASE; an
        // after-discount price of 16 then yields a unit price of 4 and a reduction of 12.
        BigDecimal discountValue = DecimalUtil.roundDiscount(priceOfOneTime.divide(fillItem.getSellPrice(), DecimalUtil.DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP).multiply(DecimalUtil.PERCENT_BASE));

        BigDecimal basePrice = fillItem.getSellPriceAfterDiscount();
        BigDecimal baseMoney = fillItem.getSellMoneyAfterDiscount();

        BigDecimal discountUnitPrice = DecimalUtil.roundPrice(basePrice.multiply(discountValue).divide(DecimalUtil.PERCENT_BASE, DecimalUtil.DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP));

        BigDecimal discountMoney = DecimalUtil.roundMoney(discountUnitPrice.multiply(fillItem.getQuantity()));

        composite.setDiscount(discountValue);
        composite.setDiscountPrice(basePrice.subtract(discountUnitPrice));
        composite.setDiscountMoney(baseMoney.subtract(discountMoney));
        composite.setCredentialPrice(basePrice);
        composite.setCredentialMoney(baseMoney);

        fillItem.addDiscountComposite(composite);
      } else {
        // Without a positive sell price no ratio can be formed, so the per-use price itself
        // becomes the unit price and the discount is recorded as the full PERCENT_BASE.
        composite.setCalculateType(CalculateType.Price);

        BigDecimal basePrice = fillItem.getSellPriceAfterDiscount();
        BigDecimal baseMoney = fillItem.getSellMoneyAfterDiscount();

        BigDecimal discountUnitPrice = DecimalUtil.roundPrice(priceOfOneTime);
        BigDecimal discountMoney = DecimalUtil.roundMoney(priceOfOneTime.multiply(fillItem.getQuantity()));

        composite.setDiscount(DecimalUtil.PERCENT_BASE);
        composite.setDiscountPrice(basePrice.subtract(discountUnitPrice));
        composite.setDiscountMoney(baseMoney.subtract(discountMoney));
        composite.setCredentialPrice(basePrice);
        composite.setCredentialMoney(baseMoney);

        fillItem.addDiscountComposite(composite);
      }

      // Uses are recorded only after pricing, so the usedBefore sum covers earlier items only.
      Integer usedTimes = (Integer)productUseTimesMap.get(selectItem.getBasketItem().getProductUid());

      if (usedTimes == null) {
        usedTimes = Integer.valueOf(0);
      }
      productUseTimesMap.put(selectItem.getBasketItem().getProductUid(), Integer.valueOf(usedTimes.intValue() + useTimes));

      result = true;
    }

    return result;
  }

  private int calculateAvailableTimes(SelectBasketItem selectItem, CustomerPassProduct passProduct, Map<Long, Integer> productUseTimesMap) {
    // Starts from the pass's available times less every use already given in this call, across all
    // products.
    int availableTimes = passProduct.getAvailableTimes();

    for (Integer usedTimes : productUseTimesMap.values()) {
      availableTimes -= usedTimes.intValue();
    }

    // intValue truncates a fractional quantity, so 2.5 units allow at most 2 uses.
    int offerTimes = Math.min(availableTimes, selectItem.getUseQuantity().intValue());

    // Only the first pass item for this product adds its own cap, its available times less this
    // product's uses. A product matched only through the pass's own product uid gets no item cap,
    // and a result of zero or below is skipped by the caller.
    for (PassProductItem passProductItem : passProduct.getItems()) {
      if (selectItem.getBasketItem().getProductUid() != passProductItem.getProductUid()) {
        continue;
      }

      Integer useTimes = (Integer)productUseTimesMap.get(selectItem.getBasketItem().getProductUid());

      if (useTimes == null) {
        useTimes = Integer.valueOf(0);
      }
      offerTimes = Math.min(offerTimes, passProductItem.getAvailableTimes() - useTimes.intValue());
      break;
    }
    return offerTimes;
  }

  private boolean matchesProduct(SelectBasketItem selectItem, CustomerPassProduct passProduct) {
    for (PassProductItem passProductItem : passProduct.getItems()) {
      if (selectItem.getBasketItem().getProductUid() == passProductItem.getProductUid()) {
        return true;
      }
    }

    // Besides the listed items, the pass's own product uid also counts as a match.
    return selectItem.getBasketItem().getProductUid() == passProduct.getProductUid();
  }

  // Price of one use; when these uses empty the pass, the rounding remainder goes into it.
  private BigDecimal calculateUnitPrice(DiscountContext context, int index, CustomerPassProduct passProduct) {
    BigDecimal price = passProduct.getActualPrice();

    if (price == null) {
      price = passProduct.getPrice();
    }
    int times = passProduct.getTotalTimes(context);

    // The share is price divided by total times; a total of zero makes BigDecimal.divide throw
    // ArithmeticException.
    BigDecimal priceOfOneTime = price.divide(new BigDecimal(times), DecimalUtil.DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP);
    if (passProduct.getRemainTimes() - index == 0)
    {
      // --times makes the count total minus one before the multiply. Example: price 10 over 3
      // times with shares rounding to 3.33 leaves 10 - 6.66 = 3.34.
      return price.subtract(priceOfOneTime.multiply(new BigDecimal(--times)));
    }

    return priceOfOneTime;
  }

  public List<CustomerPassProduct> findPassProducts(DiscountContext context)
  {
    List passProducts = new ArrayList();

    // An empty list returns without a query when the basket, its items or the customer is missing,
    // or the customer uid is 0.
    if ((context.getBasket() == null) || (context.getBasket().getBasketItems() == null) || (context.getBasket().getBasketItems().isEmpty()) || (context.getCustomer() == null) || (context.getCustomer().getUid() == 0L)) {
      return passProducts;
    }

    passProducts.addAll(QueryHolder.getQuery().queryCustomerPassProducts(Long.valueOf(context.getCustomer().getUid()), context.getUserId()));

    // Unless auto matching is on, only passes named in the expected uid list are kept; removing
    // from the end keeps the remaining indices valid.
    if (!context.getPassProductShallAutoMatch()) {
      for (int i = passProducts.size() - 1; i >= 0; i--) {
        if (context.getExpectedCustomerPassProductUids().contains(((CustomerPassProduct)passProducts.get(i)).getCustomerPassProductUid()))
          continue;
        passProducts.remove(i);
      }

    }

    // Expected pass products come first, in their expected order.
    Collections.sort(passProducts, new PassProductComparator(context));

    return passProducts;
  }

  /**
   * Ranks a pass by its position in the expected uid list; unlisted passes all rank at the list
   * size and tie, so the stable Collections.sort keeps them in query order after the listed ones.
   */
  private class PassProductComparator
    implements Comparator
  {
    private DiscountContext context;

    @Override
    public int compare(Object obj1, Object obj2)
    {
      return compareRank((CustomerPassProduct)obj1, (CustomerPassProduct)obj2);
    }

    public PassProductComparator(DiscountContext context) {
      this.context = context;
    }

    private int rankOf(List<Long> rankList, CustomerPassProduct customerPassProduct) {
      long customerPassProductUid = customerPassProduct.getCustomerPassProductUid();
      if (rankList.contains(Long.valueOf(customerPassProductUid))) {
        return rankList.indexOf(Long.valueOf(customerPassProductUid));
      }
      return rankList.size();
    }

    public int compareRank(CustomerPassProduct product1, CustomerPassProduct product2)
    {
      List expectedUids = this.context.getExpectedCustomerPassProductUids();

      return rankOf(expectedUids, product1) - rankOf(expectedUids, product2);
    }
  }
}
