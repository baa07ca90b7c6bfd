/*
 * Carries a total shopping card cost amount alongside a list of ShoppingCardCost entries; nothing
 * here keeps the total equal to the sum of the entries.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.ShoppingCardCost;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class ShoppingCardResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private BigDecimal shoppingCardCostAmount;
    private List<ShoppingCardCost> shoppingCardCosts;

    public ShoppingCardResult() {
    }

    public BigDecimal getShoppingCardCostAmount() {
        return shoppingCardCostAmount;
    }

    public void setShoppingCardCostAmount(BigDecimal shoppingCardCostAmount) {
        this.shoppingCardCostAmount = shoppingCardCostAmount;
    }

    public List<ShoppingCardCost> getShoppingCardCosts() {
        return shoppingCardCosts;
    }

    public void setShoppingCardCosts(List<ShoppingCardCost> shoppingCardCosts) {
        this.shoppingCardCosts = shoppingCardCosts;
    }

    /**
     * Sets only the amount; shoppingCardCosts stays null until setShoppingCardCosts is called, so
     * readers of the list must allow for null.
     */
    public ShoppingCardResult(BigDecimal shoppingCardCostAmount) {
        this.shoppingCardCostAmount = shoppingCardCostAmount;
    }

}
