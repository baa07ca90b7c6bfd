package cn.garravan.valririo.checkout.vo;

/**
 * 销售模式
 */
public enum SalesMode {
	// 零售
	retail,
	// 批发
	wholesale
}
