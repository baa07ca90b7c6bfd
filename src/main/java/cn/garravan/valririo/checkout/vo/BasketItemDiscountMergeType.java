package cn.garravan.valririo.checkout.vo;

/**
 * 商品优惠明细的输出方式
 */
public enum BasketItemDiscountMergeType {
	// 同一商品的明细合并为一行 (简单小票)
	MERGE,
	// 每份优惠拆分为单独一行
	SPLIT
}
