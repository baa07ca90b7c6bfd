package cn.garravan.valririo.checkout.discount3;

import cn.garravan.valririo.checkout.discount.DiscountedBasket;
import cn.garravan.valririo.checkout.vo.DiscountContext;

/**
 * 折扣规则接口
 */
public interface DiscountRule extends Discount {

    /**
     * 应用规则；execute 为 false 时只检查是否可用
     *
     * @return true/false
     */
    boolean apply(DiscountContext ctx, DiscountedBasket basket, boolean execute);

}
