package cn.garravan.valririo.checkout.discount;

/**
 * 排序方向, used by the basket item sorter of the handler context.
 */
public enum SortOrder {
	// 升序 (价格低的在前)
	ASC,
	// 降序 (价格高的在前)
	DESC
}
