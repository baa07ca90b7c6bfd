/*
 * Describes one expected match: a bind type, a discount type, an optional rule uid and name, and
 * an expected count. It can also hold basket items and nested entries, plus the selected, display
 * and effect flags shown to the user. getMatchKey turns the identifying part into a string that
 * ExpectedMatchingRule uses to tell entries apart.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.util.DecimalUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 期望匹配的规则
 */
public class ExpectedMatchingRuleItem implements Cloneable {

  /**
   * 匹配的绑定类型
   */
  private ExpectedMatchingBindType bindType;

  /**
   * 匹配的优惠分类
   */
  private DiscountModelType discountType;
  /**
   * 绑定的优惠规则
   */
  private long ruleUid;
  /**
   * 绑定的优惠规则名称
   */
  private String ruleName;
  /**
   * 绑定的优先级
   */
  private Integer priority;
  /**
   * 期望匹配的计数
   */
  private Integer matchCount;
  /**
   * 期望匹配规则
   */
  private List<ExpectedMatchingRuleItem> items = new ArrayList<>();
  /**
   * 期望匹配购物车项
   */
  private List<BasketItem> basketItems = new ArrayList<>();
  /**
   * 标识对象
   */
  private String matchKey;
  /**
   * 是否选中
   */
  private boolean selected = false;
  /**
   * 是否显示
   */
  private boolean display = false;
  /**
   * 是否生效
   */
  private boolean effect = false;

  /**
   * 优惠金额
   */
  private BigDecimal discountMoney = BigDecimal.ZERO;

  public BigDecimal getDiscountMoney() {
    return discountMoney;
  }

  public void setDiscountMoney(BigDecimal discountMoney) {
    this.discountMoney = discountMoney;
  }

  public void setBindType(ExpectedMatchingBindType bindType) {
    this.bindType = bindType;
  }

  public ExpectedMatchingBindType getBindType() {
    return bindType;
  }

  public Integer getPriority() {
    return priority;
  }

  public void setPriority(Integer priority) {
    this.priority = priority;
  }

  public String getRuleName() {
    return ruleName;
  }

  public void setRuleName(String ruleName) {
    this.ruleName = ruleName;
  }

  public long getRuleUid() {
    return ruleUid;
  }

  public void setRuleUid(long ruleUid) {
    this.ruleUid = ruleUid;
  }

  public List<BasketItem> getBasketItems() {
    return basketItems;
  }

  public void setBasketItems(List<BasketItem> basketItems) {
    this.basketItems = basketItems;
  }

  public Integer getMatchCount() {
    return matchCount;
  }

  public void setMatchCount(Integer matchCount) {
    this.matchCount = matchCount;
  }

  /**
   * 匹配的优惠分类
   */
  public DiscountModelType getDiscountType() {
    return discountType;
  }

  /**
   * 匹配的优惠分类
   */
  public void setDiscountType(DiscountModelType discountType) {
    this.discountType = discountType;
  }

  public boolean getSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public boolean getDisplay() {
    return display;
  }

  public void setDisplay(boolean display) {
    this.display = display;
  }

  public boolean getEffect() {
    return effect;
  }

  public void setEffect(boolean effect) {
    this.effect = effect;
  }

  public List<ExpectedMatchingRuleItem> getItems() {
    return items;
  }

  public void setItems(List<ExpectedMatchingRuleItem> items) {
    this.items = items;
  }

  public void addBasketItem(BasketItem basketItem) {
    this.basketItems.add(basketItem);
  }

  /**
   * 标识对象,由bindType + discountType + ruleUid + basketItems + items组成
   */
  public String getMatchKey() {
    // Returns a preset key when one is present; the key built below is not stored in matchKey, so
    // each call rebuilds it from the current fields.
    if (this.matchKey != null) {
      return this.matchKey;
    }
    StringBuilder key = new StringBuilder();
    key.append(bindType);
    key.append(";");
    key.append(discountType);
    key.append(";");
    key.append(ruleUid);
    key.append(";");
    //构造对象+数量组
    Map<String, BigDecimal> children = new HashMap<>();
    // Sums quantities per product uid, so two lines of product 5 with quantities 2 and 1 become
    // one entry of 3 and line order or splitting does not change the key.
    for (BasketItem item : basketItems) {
      String productKey = String.valueOf(item.getProductUid());
      BigDecimal count = children.get(productKey);
      if (count == null) {
        count = BigDecimal.ZERO;
      }
      children.put(productKey, count.add(item.getQuantity()));
    }

    //内部排序列表
    Object[] keys = children.keySet().toArray();
    // Keys are strings, so the order is textual: product "10" sorts before product "9".
    Arrays.sort(keys);

    //构造内部购物车对象
    for (Object keyItem : keys) {
      String productKey = (String) keyItem;
      BigDecimal count = children.get(keyItem);
      // Each product contributes its formatted total quantity followed by its uid, e.g. product 3
      // with 1 and product 5 with 3 give "<1>;3;<3>;5;" after the "bindType;discountType;ruleUid;"
      // prefix.
      key.append(DecimalUtil.format(count));
      key.append(";");
      key.append(productKey);
      key.append(";");
    }
    //构造期望匹配规则
    for (ExpectedMatchingRuleItem item : this.items) {
      // Nested entries add their own keys recursively, in list order, so reordering items changes
      // the key.
      key.append(item.getMatchKey());
      key.append(";");
    }
    return key.toString();
  }

  @Override
  public ExpectedMatchingRuleItem clone() {
    // Object.clone makes a shallow copy: the copy shares the items and basketItems lists with the
    // original, so adding to one list is seen by both. It returns null only if the clone call
    // throws.
    ExpectedMatchingRuleItem copy = null;
    try {
      copy = (ExpectedMatchingRuleItem) super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    return copy;
  }

}
