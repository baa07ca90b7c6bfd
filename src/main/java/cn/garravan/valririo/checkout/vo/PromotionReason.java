/*
 * Pairs a promotion snapshot with the reason it could not be applied, keeping both the reason
 * category and a display text.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.discount.request.PromotionSnapshot;

public class PromotionReason {

  /**
   * 促销规则
   */
  private PromotionSnapshot configuration;

  /**
   * 不可用的原因类型
   */
  private PromotionReasonType type;

  /**
   * 描述
   */
  private String reason;

  /**
   * Takes the display text from the reason type's fixed description.
   */
  public PromotionReason(PromotionSnapshot configuration, PromotionReasonType reasonType) {
    this.configuration = configuration;
    this.type = reasonType;
    this.reason = reasonType.getReason();
  }

  /**
   * Lets the caller supply its own text, e.g. one with concrete numbers, while keeping the
   * category in type.
   */
  public PromotionReason(PromotionSnapshot configuration, PromotionReasonType reasonType, String reason) {
    this.configuration = configuration;
    this.type = reasonType;
    this.reason = reason;
  }

  public PromotionSnapshot getConfiguration() {
    return configuration;
  }

  public void setConfiguration(PromotionSnapshot configuration) {
    this.configuration = configuration;
  }

  public PromotionReasonType getType() {
    return type;
  }

  public void setType(PromotionReasonType type) {
    this.type = type;
  }

  public String getReason() {
    return reason;
  }

  public void setReason(String reason) {
    this.reason = reason;
  }
}
