package cn.garravan.valririo.checkout.vo;

/**
 * 期望匹配规则的绑定方式
 */
public enum ExpectedMatchingBindType {
	// 绑定到优惠模型类型
	ModelType,
	// 绑定到促销规则
	RuleType,
	// 绑定到促销规则和购物车商品
	RuleAndBasketType
}
