/*
 * A redemption discount: a deduct amount, a redeem amount and basket text. The text is parsed on
 * first access into RedemptionBasketItem entries. Each entry takes quantity and product uid from
 * one parsed BasketItem. Every entry gets the same promotion rule uid, taken from the product id
 * of this container's product info.
 */
package app.checkout.promotion;

import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.RedemptionBasketItem;

import cn.garravan.valririo.checkout.util.BasketItemSplitter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RedemptionDiscount extends SaleContainer {

    private BigDecimal deductAmount;
    private BigDecimal redeemAmount;
    private String basketText;
    private List<RedemptionBasketItem> redemptionItems;

    public RedemptionDiscount() {
        // null marks the list as not yet built; getRedemptionItems uses that as its trigger.
        this.redemptionItems = null;
    }

    public void setRedeemAmount(BigDecimal redeemAmount) {
        this.redeemAmount = redeemAmount;
    }


    public void setBasketText(String basketText) {
        this.basketText = basketText;
    }

    public void setDeductAmount(BigDecimal deductAmount) {
        this.deductAmount = deductAmount;
    }

    public List<RedemptionBasketItem> getRedemptionItems() {
        if (null == this.redemptionItems) {
            // The list is assigned before parsing begins. If parseBasketItems throws, later calls
            // return the empty list and do not parse again.
            this.redemptionItems = new ArrayList();
            // Parsed only on the first call. A later setBasketText does not change the list that
            // was built.
            List<BasketItem> items = BasketItemSplitter.parseBasketItems(this.basketText);
            Iterator<BasketItem> iterator = items.iterator();

            while (iterator.hasNext()) {
                BasketItem item = iterator.next();
                RedemptionBasketItem redeem = new RedemptionBasketItem();
                redeem.setQuantity(item.getQuantity());
                redeem.setProductUid(item.getProductUid());
                // Read through getProductInfo inherited from SaleContainer. Every entry in this
                // list gets the same value.
                redeem.setPromotionRuleUid(this.getProductInfo().getProductId());
                this.redemptionItems.add(redeem);
            }
        }

        return this.redemptionItems;
    }

    public BigDecimal getRedeemAmount() {
        return this.redeemAmount;
    }

    public BigDecimal getDeductAmount() {
        return this.deductAmount;
    }

    @Override
    public int getKind() {
        return Integer.MAX_VALUE;
    }
}
