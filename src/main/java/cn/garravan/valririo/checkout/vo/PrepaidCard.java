/*
 * Carries one stored-value card for a checkout: its uid, the rule uid and rule object, the card
 * balance and three usage amounts. The usage amounts are what the order may use, what an operation
 * actually used, and the amount used. It is a plain holder with no calculations of its own.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.model.PrepaidCardRule;

import java.math.BigDecimal;

public class PrepaidCard {

  /**
   * uid
   */
  private long uid;


  /**
   * 储值规则uid
   */
  private long ruleUid;

  /**
   * 储值规则对象
   */
  private PrepaidCardRule prepaidCardRule;

  /**
   * 储值规则余额
   */
  private BigDecimal balance;

  /**
   * 订单可使用金额
   */
  private BigDecimal canUseAmount;

  /**
   * 操作-实际使用金额
   */
  private BigDecimal realUseAmount;

  /**
   * 使用金额
   */
  private BigDecimal useAmount;

  public long getUid() {
    return uid;
  }

  public void setUid(long uid) {
    this.uid = uid;
  }

  public long getRuleUid() {
    return ruleUid;
  }

  public void setRuleUid(long ruleUid) {
    this.ruleUid = ruleUid;
  }

  public PrepaidCardRule getPrepaidCardRule() {
    return prepaidCardRule;
  }

  public void setPrepaidCardRule(PrepaidCardRule prepaidCardRule) {
    this.prepaidCardRule = prepaidCardRule;
  }

  /**
   * None of the BigDecimal fields has an initial value, so each stays null until its setter is
   * called; code doing arithmetic on them must set them first.
   */
  public BigDecimal getBalance() {
    return balance;
  }

  public void setBalance(BigDecimal balance) {
    this.balance = balance;
  }

  public BigDecimal getUseAmount() {
    return useAmount;
  }

  public void setUseAmount(BigDecimal useAmount) {
    this.useAmount = useAmount;
  }

  public BigDecimal getCanUseAmount() {
    return canUseAmount;
  }

  public void setCanUseAmount(BigDecimal canUseAmount) {
    this.canUseAmount = canUseAmount;
  }

  public BigDecimal getRealUseAmount() {
    return realUseAmount;
  }

  public void setRealUseAmount(BigDecimal realUseAmount) {
    this.realUseAmount = realUseAmount;
  }
}
