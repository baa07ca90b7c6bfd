package cn.garravan.valririo.checkout.vo;

/**
 * 折扣分类
 * 
 */
public enum DiscountModelType {

	//无促销
	NONE,
	//会员积分兑换单品和积分抵现
	CUSTOMER_POINT_EXCHANGE_PRODUCT_AND_MONEY,
	//会员积分兑换商品
	CUSTOMER_POINT_EXCHANGE_PRODUCT,
	//会员积分抵现
	CUSTOMER_POINT_EXCHANGE_MONEY,
	//所有类型的促销赠品
	PROMOTION_GIFT,
	//促销商品兑换
	PROMOTION_PRODUCT_REDEMPTION,
	//促销商品折扣
	PROMOTION_PRODUCT_DISCOUNT,
	//促销商品半价
	PROMOTION_PRODUCT_HALF_PRICE,
	//促销组合
	PROMOTION_COMBO,
	//满返
	PROMOTION_CASH_BACK,
	//渐进折扣
	PROMOTION_GRADIENT_DISCOUNT,
	//应用会员折扣
	CUSTOMER_DISCOUNT,
	//手动商品打折
	MANUAL_DISCOUNT,
	//整单打折促销
	ENTIRE_DISCOUNT,
	//商品使用会员免商品 则原价
	CUSTOMER_PASS_PRODUCT_DISCOUNT,
	//提货券（购物卡）
	SHOPPING_CARD,
	//支付手续费
	PAYMENT_DISCOUNT,
}
