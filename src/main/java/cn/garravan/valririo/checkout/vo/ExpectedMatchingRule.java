/*
 * Holds the expected-match entries that steer which discount rules a checkout applies, and answers
 * lookups against them. Entries are built by the init methods, stored through
 * addExpectMatchIfNotMatch (which deduplicates by match key) and dropped per rule by
 * removeExpectMatch. The three matchExpectedMatch methods each scan expectedRuleItems in list
 * order for one bind type and return the first entry that fits. That first entry comes wrapped
 * with its remaining count, which getMatchCount computes by subtracting what an already-matched
 * list has used. getSelectedExpectedMatch collects all selected entries for one discount type and,
 * per rule uid, keeps only the most specific bind type.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.util.BasketItemSplitter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpectedMatchingRule {

  /**
   * 当前操作的期望匹配项
   */
  private ExpectedMatchingRuleItem operateExpectedRuleItem;
  /**
   * 是否自定义优先级
   */
  private boolean customPriority = false;
  /**
   * 期望匹配的规则列表
   */
  private List<ExpectedMatchingRuleItem> expectedRuleItems = new ArrayList<>();
  /**
   * 商品金额
   */
  private BigDecimal totalAmount;

  public ExpectedMatchingRuleItem getOperateExpectedRuleItem() {
    return operateExpectedRuleItem;
  }

  public void setOperateExpectedRuleItem(ExpectedMatchingRuleItem operateExpectedRuleItem) {
    this.operateExpectedRuleItem = operateExpectedRuleItem;
  }

  public boolean getCustomPriority() {
    return customPriority;
  }

  public void setCustomPriority(boolean customPriority) {
    this.customPriority = customPriority;
  }

  public List<ExpectedMatchingRuleItem> getExpectedRuleItems() {
    return expectedRuleItems;
  }

  public void setExpectedRuleItems(List<ExpectedMatchingRuleItem> expectedRuleItems) {
    this.expectedRuleItems = expectedRuleItems;
  }

  public BigDecimal getTotalAmount() {
    return totalAmount;
  }

  public void setTotalAmount(BigDecimal totalAmount) {
    this.totalAmount = totalAmount;
  }

  /**
   * Builds a ModelType entry bound only to a discount type; it is not put into expectedRuleItems
   * here, addExpectMatchIfNotMatch does that.
   */
  public ExpectedMatchingRuleItem initModelTypeExpect(DiscountContext quoteContext,
                                                      DiscountModelType discountType,
                                                      Integer matchCount) {
    ExpectedMatchingRuleItem expectedMatchingRuleItem = new ExpectedMatchingRuleItem();
    expectedMatchingRuleItem.setBindType(ExpectedMatchingBindType.ModelType);
    expectedMatchingRuleItem.setDiscountType(discountType);
    expectedMatchingRuleItem.setMatchCount(matchCount);
    return expectedMatchingRuleItem;
  }

  /**
   * Builds a RuleType entry, which further narrows the discount type to one rule uid; the entry is
   * not stored by this call.
   */
  public ExpectedMatchingRuleItem initRuleTypeExpect(DiscountContext quoteContext,
                                                     DiscountModelType discountType, long ruleUid,
                                                     Integer matchCount) {
    ExpectedMatchingRuleItem expectedMatchingRuleItem = new ExpectedMatchingRuleItem();
    expectedMatchingRuleItem.setBindType(ExpectedMatchingBindType.RuleType);
    expectedMatchingRuleItem.setDiscountType(discountType);
    expectedMatchingRuleItem.setRuleUid(ruleUid);
    expectedMatchingRuleItem.setMatchCount(matchCount);
    return expectedMatchingRuleItem;
  }

  /**
   * Builds a RuleAndBasketType entry, the most specific kind, which also records the basket items
   * the rule is expected to cover; the entry is not stored by this call.
   */
  public ExpectedMatchingRuleItem initRuleAndBasketTypeExpect(DiscountContext quoteContext,
                                                              DiscountModelType discountType,
                                                              long ruleUid,
                                                              List<BasketItem> basketItems,
                                                              Integer matchCount) {
    ExpectedMatchingRuleItem expectedMatchingRuleItem = new ExpectedMatchingRuleItem();
    expectedMatchingRuleItem.setBindType(ExpectedMatchingBindType.RuleAndBasketType);
    expectedMatchingRuleItem.setDiscountType(discountType);
    expectedMatchingRuleItem.setRuleUid(ruleUid);
    expectedMatchingRuleItem.setBasketItems(basketItems);
    expectedMatchingRuleItem.setMatchCount(matchCount);
    return expectedMatchingRuleItem;
  }

  /**
   * 没有已匹配项加入新期望匹配项
   *
   * @param expectedMatchingRuleItem 新期望匹配项
   * @return 已存在的匹配项,或新加入的期望匹配项
   */
  public ExpectedMatchingRuleItem addExpectMatchIfNotMatch(ExpectedMatchingRuleItem expectedMatchingRuleItem) {
    //已匹配
    ExpectedMatchingRuleItem matchedItem = this.matchByKey(expectedMatchingRuleItem.getMatchKey());
    // When an entry with the same key is already present, the stored instance is returned and the
    // argument is discarded, so callers should keep working on the returned object.
    if (matchedItem == null) {
      //未匹配,加入新的期望匹配的规则
      expectedRuleItems.add(expectedMatchingRuleItem);
      return expectedMatchingRuleItem;
    }
    return matchedItem;
  }

  /**
   * 匹配排除约束项
   * @param excMatchRuleItem 排除约束对象
   * @param matchedList 已匹配列表
   * @return ExpectedMatchedRuleItem
   */
  private ExpectedMatchedRuleItem matchExcludeRuleItem (ExpectedMatchingRuleItem excMatchRuleItem, List<ExpectedMatchedRuleItem> matchedList) {
    ExpectedMatchedRuleItem match = null;
    if ( matchedList!=null && matchedList.size()>0 ) {
      for ( ExpectedMatchedRuleItem item : matchedList ) {
        // Compares by reference, not by match key, so only the very instance wrapped in the
        // matched list counts as excluded.
        if ( item.getExpectedRuleItem() == excMatchRuleItem ) {
          match = item;
          break;
        }
      }
    }
    return match;
  }

  /**
   * 匹配的数量,扣除已匹配列表中该项的数量
   */
  public final Integer getMatchCount(ExpectedMatchingRuleItem operateExpectedRuleItem, List<ExpectedMatchedRuleItem> excludes) {

    ExpectedMatchedRuleItem excRuleItem = matchExcludeRuleItem(operateExpectedRuleItem, excludes);
    // Without an exclusion the raw count is returned, which may be null; callers treat null as
    // "not exhausted" and keep the entry.
    if( excRuleItem==null ) {
      return operateExpectedRuleItem.getMatchCount();
    } else {
      Integer count = operateExpectedRuleItem.getMatchCount();
      if( count==null ) {
        return 0;
      } else {
        // Remaining count, e.g. matchCount 3 with an exclusion whose expected count is 1 gives 2;
        // a result of 0 makes every caller skip the entry.
        return count - excRuleItem.getExpectedCount();
      }
    }

  }

  /**
   * 已存在匹配项
   *
   * @param matchKey "选中对象标识"规则项
   * @return ExpectedMatchingRuleItem
   */
  public ExpectedMatchingRuleItem matchByKey(String matchKey) {

    // Linear scan in insertion order; returns the first entry whose key equals the given one, or
    // null when none does.
    for (ExpectedMatchingRuleItem expectedRuleItem : this.expectedRuleItems) {
      if (expectedRuleItem.getMatchKey().equals(matchKey)) {
        return expectedRuleItem;
      }
    }
    return null;
  }

  /**
   * 匹配指定优惠分类的期望项
   */
  public ExpectedMatchedRuleItem matchExpectedMatchModelType(Boolean selected,
                                                             DiscountModelType discountType, List<ExpectedMatchedRuleItem> matchedList) {
    for (ExpectedMatchingRuleItem expectedRuleItem : this.expectedRuleItems) {
      if (expectedRuleItem.getBindType() != ExpectedMatchingBindType.ModelType) {
        continue;
      }
      if (expectedRuleItem.getDiscountType() != discountType) {
        continue;
      }
      // A null selected means the selection state is not checked; otherwise it must equal the
      // entry's flag.
      if (selected != null && !selected.equals(expectedRuleItem.getSelected())) {
        continue;
      }
      Integer matchCount = getMatchCount(expectedRuleItem, matchedList);
      // Entries whose count is used up are skipped so that a later entry of the same kind can
      // still be returned.
      if (matchCount !=null && matchCount == 0) {
        continue;
      }
      // The returned wrapper carries the remaining count, not the entry's original matchCount.
      return new ExpectedMatchedRuleItem(expectedRuleItem, matchCount);
    }
    return null;
  }

  /**
   * 匹配指定优惠分类的期望项,符合RuleUid
   */
  public ExpectedMatchedRuleItem matchExpectedMatchRuleType(Boolean selected,
                                                            DiscountModelType discountType, long ruleUid, List<ExpectedMatchedRuleItem> matchedList) {
    for (ExpectedMatchingRuleItem expectedRuleItem : this.expectedRuleItems) {
      if (expectedRuleItem.getBindType() != ExpectedMatchingBindType.RuleType) {
        continue;
      }
      if (expectedRuleItem.getDiscountType() != discountType
          || expectedRuleItem.getRuleUid() != ruleUid) {
        continue;
      }
      // Unboxes selected, so this only runs when it is non-null, as the left side guarantees.
      if (selected != null && selected.booleanValue() != expectedRuleItem.getSelected()) {
        continue;
      }
      Integer matchCount = getMatchCount(expectedRuleItem, matchedList);
      if (matchCount !=null && matchCount == 0) {
        continue;
      }
      return new ExpectedMatchedRuleItem(expectedRuleItem, matchCount);
    }
    return null;
  }

  /**
   * 匹配指定优惠分类的期望项,符合RuleUid,包含期望购物车项
   */
  public ExpectedMatchedRuleItem matchExpectedMatchGoodsType(Boolean selected,
                                                             DiscountModelType discountType, long ruleUid,
                                                             List<BasketItem> basketItems, List<ExpectedMatchedRuleItem> matchedList) {
    ExpectedMatchedRuleItem matchedRuleItem = null;

    for (ExpectedMatchingRuleItem expectedRuleItem : this.expectedRuleItems) {
      if (expectedRuleItem.getBindType() != ExpectedMatchingBindType.RuleAndBasketType) {
        continue;
      }
      if (expectedRuleItem.getDiscountType() != discountType
          || expectedRuleItem.getRuleUid() != ruleUid) {
        continue;
      }
      if (selected != null && selected.booleanValue() != expectedRuleItem.getSelected()) {
        continue;
      }
      Integer matchCount = getMatchCount(expectedRuleItem, matchedList);
      if (matchCount !=null && matchCount == 0) {
        continue;
      }
      // The basket check runs last, after the cheaper type, rule, selection and count filters have
      // passed.
      if (containExpectedBasketItems(expectedRuleItem, basketItems)) {
        matchedRuleItem = new ExpectedMatchedRuleItem(expectedRuleItem,
            matchCount);
        break;
      }
    }

    return matchedRuleItem;
  }

  /**
   * 是否包含期望购物车项
   *
   * @param ruleItem 期望匹配项
   * @param basketItems 当前购物车项
   * @return 每个商品的数量都不少于期望数量时为true
   */
  private boolean containExpectedBasketItems(ExpectedMatchingRuleItem ruleItem,
                                             List<BasketItem> basketItems) {
    // For each product uid in the entry's expected items, the current items of that product must
    // sum to at least the expected quantity. For example, expected 2 of product 5 against current
    // lines of 1 and 1.5 of product 5 gives 2.5, which passes.
    for (long productUid : BasketItemSplitter.getProductUids(ruleItem.getBasketItems())) {
      //原始项的总数,含非操作的活动项
      List<BasketItem> originalItems = BasketItemSplitter.getItemsByProductUid(ruleItem.getBasketItems(), productUid);
      //当前计算的总数,含非操作的活动项
      List<BasketItem> currentItems = BasketItemSplitter.getItemsByProductUid(basketItems, productUid);

      BigDecimal aSum = BasketItemSplitter.sumQuantity(originalItems);
      BigDecimal bSum = BasketItemSplitter.sumQuantity(currentItems);

      if (bSum.compareTo(aSum) < 0) {
        return false;
      }
    }

    return true;
  }



  /**
   * 移除期望匹配规则项
   */
  public void removeExpectMatch(long ruleUid) {
    // Walks backwards so removing an element does not shift the indices still to be visited; every
    // entry with this rule uid is removed, whatever its bind type.
    for (int i = expectedRuleItems.size() - 1; i >= 0; i--) {
      ExpectedMatchingRuleItem ruleItem = expectedRuleItems.get(i);
      if (ruleItem.getRuleUid() == ruleUid) {
        expectedRuleItems.remove(ruleItem);
      }
    }
  }

  /**
   * 获取指定优惠分类的已选期望匹配项
   * <p>
   * 同一规则下,按商品绑定的优先于按规则绑定的,按规则绑定的优先于按分类绑定的
   * </p>
   */
  public List<ExpectedMatchedRuleItem> getSelectedExpectedMatch(
      DiscountModelType discountType, List<ExpectedMatchedRuleItem> excludes) {
    Map<String, Boolean> map = new HashMap<>(); // Map<bindType+ruleUid, Boolean>
    List<ExpectedMatchedRuleItem> matchedList = new ArrayList<>();

    //设置为已选项
    for (ExpectedMatchingRuleItem expectRuleItem : expectedRuleItems) {
      //已选项
      if (!expectRuleItem.getSelected()) {
        continue;
      }
      //匹配分类
      if (expectRuleItem.getDiscountType() != discountType) {
        continue;
      }
      //匹配Type
      ExpectedMatchingBindType bindType = expectRuleItem.getBindType();
      // Only these three bind types pass; the empty branch falls through, and any other bind type
      // is skipped.
      if (bindType == ExpectedMatchingBindType.ModelType
          || bindType == ExpectedMatchingBindType.RuleType
          || bindType == ExpectedMatchingBindType.RuleAndBasketType) {

      } else {
        continue;
      }

      Integer matchCount = getMatchCount(expectRuleItem, excludes);
      if (matchCount !=null && matchCount == 0) {
        continue;
      }
      //加入已选项
      ExpectedMatchedRuleItem matchedItem = new ExpectedMatchedRuleItem(expectRuleItem,
          matchCount);
      matchedList.add(matchedItem);
      //记录
      map.put(bindType.toString() + expectRuleItem.getRuleUid(), true);
    }

    //排除差异项目
    for (int i = matchedList.size() - 1; i >= 0; i--) {
      // Backward pass so remove(i) is safe. For example, if rule 7 has both a selected RuleType
      // and a selected RuleAndBasketType entry, the RuleType one is dropped. A ModelType entry is
      // dropped when either of the other two types exists for its rule uid.
      ExpectedMatchedRuleItem matchedItem = matchedList.get(i);
      ExpectedMatchingRuleItem expectRuleItem = matchedItem.getExpectedRuleItem();

      ExpectedMatchingBindType bindType = expectRuleItem.getBindType();
      if (bindType == ExpectedMatchingBindType.ModelType) {
        //匹配规则类型,通用规则
        if (map.containsKey(ExpectedMatchingBindType.RuleAndBasketType.toString()
            + expectRuleItem.getRuleUid())) {
          //存在按商品刷选的,安商品优先
          matchedList.remove(i);
        } else if (map.containsKey(
            ExpectedMatchingBindType.RuleType.toString()
                + expectRuleItem.getRuleUid())) {
          //存在按规则刷选的,安规则优先
          matchedList.remove(i);
        }
      } else if (bindType == ExpectedMatchingBindType.RuleType) {
        //匹配规则类型
        if (map.containsKey(ExpectedMatchingBindType.RuleAndBasketType.toString()
            + expectRuleItem.getRuleUid())) {
          //存在按商品刷选的,安商品优先
          matchedList.remove(i);
        }
      }
    }

    return matchedList;
  }

  /**
   * 获取未选中项
   */
  public final List<ExpectedMatchingRuleItem> getExcludes() {
    // Collects every unselected entry in list order; returns an empty list when all entries are
    // selected.
    List<ExpectedMatchingRuleItem> excludes = new ArrayList<>();

    for (ExpectedMatchingRuleItem expectedRuleItem : expectedRuleItems) {
      if (!expectedRuleItem.getSelected()) {
        excludes.add(expectedRuleItem);
      }
    }
    return excludes;
  }

}
