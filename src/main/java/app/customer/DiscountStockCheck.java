/*
 * Checks a discard quantity against product stock when the shop option forbids negative stock, and
 * shows a toast giving the reason when it refuses.
 */
package app.customer;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;

/**
 * 库存校验工具类
 */
public class DiscountStockCheck {
    
    /**
     * 库存不允许为负时，检查数量是否超出库存
     * @param discardQty 数量
     * @param product 商品信息
     * @return 无需校验或库存充足时为true，否则为false
     */
    public static boolean checkDiscountStock(BigDecimal discardQty, SdkProduct product) {
        // A null product, or an option value other than 1, skips all checks and returns true.
        if (product != null && RamState.userOption.getStockBelowZero() == 1) {
            // 库存为零或负数
            if (product.getStock().compareTo(BigDecimal.ZERO) <= 0) {
                ManagerApp.getInstance().showToastRes(R.string.stock_below_zero_not_allow_discard);
                return false;
            }
            
            // 数量大于库存
            if (discardQty.compareTo(product.getStock()) > 0) {
                ManagerApp.getInstance().showToastRes(R.string.over_stock_not_allow_discard);
                return false;
            }
        }
        return true;
    }
}
