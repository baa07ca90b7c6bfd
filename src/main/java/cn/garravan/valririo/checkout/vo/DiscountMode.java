package cn.garravan.valririo.checkout.vo;

/**
 * 优惠模式: whether the goods and fees take part in promotions.
 */
public enum DiscountMode {
	// 参与促销
	Enjoy_Promotion,
	// 不参与促销
	No_Enjoy_Promotion
}
