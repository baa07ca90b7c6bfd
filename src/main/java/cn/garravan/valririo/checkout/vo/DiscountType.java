package cn.garravan.valririo.checkout.vo;

/**
 * 折扣分类
 * 
 */
public enum DiscountType {

    // 无折扣
    NONE(0),
    // 促销赠品
    PROMOTION_GIFT(1),
    // 促销换购
    PROMOTION_PRODUCT_REDEMPTION(2),
    // 促销商品折扣
	PROMOTION_PRODUCT_DISCOUNT(3),
	// 促销半价菜
	PROMOTION_PRODUCT_HALF_PRICE(4),
	// 会员折扣
	CUSTOMER_DISCOUNT(5),
	// 手动商品打折
	ITEM_MANUAL_DISCOUNT(6),
	// 组合促销
    PROMOTION_COMBO(7),
	//满返
	PROMOTION_CASH_BACK(8),
	//商品使用会员免商品 则原价
	CUSTOMER_PASS_PRODUCT_DISCOUNT(9),
	//积分兑换抵现折扣
	CUSTOMER_POINT_EXCHANGE_MONEY_DISCOUNT(10),
	//积分兑换商品抵现
	CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT(11),
	//整单折扣
	ENTIRE_DISCOUNT(12),
	//渐进折扣
	PROMOTION_GRADIENT_DISCOUNT(13),

	// 从上层优惠项中蹭满返和会员折扣
	ENJOY_CUSTOMER_DISCOUNT(100),
	// 从上层优惠项中蹭满返和会员折扣中 的满返
	ENJOY_CASH_BACK_DISCOUNT(101);

    /**
     * The code is set per constant and is not the ordinal. The last two jump to 100 and 101, so
     * store and compare getTypeValue(), never ordinal().
     */
    int typeValue;
    
    private DiscountType(int typeValue) {
        this.typeValue = typeValue;
    }

    public int getTypeValue() {
        return typeValue;
    }
}
