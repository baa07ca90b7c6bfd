package cn.garravan.valririo.checkout.vo;

/**
 * 优惠主体: the part of a basket item a discount composite reduces.
 */
public enum SubjectType {
	// 商品本身
	Goods,
	// 额外费用 (加料、服务费等)
	Additional
}
