package cn.garravan.valririo.checkout.vo;

/**
 * 销售类型
 */
public enum SalesType {
	// 销售
	SALE,
	// 退货
	REFUND
}
