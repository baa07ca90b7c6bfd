package cn.garravan.valririo.checkout.vo;

/**
 * 优惠计算方式: which value of a DiscountComposite was given and the others are worked out from.
 */
public enum CalculateType {
	// 按折扣率计算 (discount is a percentage, 100 = no discount)
	Discount,
	// 按优惠金额计算 (discountMoney is given for the whole quantity)
	Money,
	// 按优惠金额计算, 在其他优惠之后 (discountMoney is given, applied after the others)
	MoneyAfter,
	// 按单价优惠计算 (discountPrice is given per unit)
	Price
}
