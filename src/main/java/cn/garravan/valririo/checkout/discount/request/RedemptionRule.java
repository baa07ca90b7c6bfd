/*
 * Extends PromotionSnapshot with a redemption price, a required total amount, and a text listing
 * products with their counts. That text is turned into RedemptionBasketItem entries on first
 * request and then cached.
 */
package cn.garravan.valririo.checkout.discount.request;

import cn.garravan.valririo.checkout.util.BasketItemSplitter;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.RedemptionBasketItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RedemptionRule extends PromotionSnapshot {

    private BigDecimal redemptionPrice;
    private String redemptionProductsAndCount;
    private BigDecimal requireTotalAmount;
    private List<RedemptionBasketItem> redemptionBasketItems;

    public BigDecimal getRequireTotalAmount() {
        return requireTotalAmount;
    }

    public void setRequireTotalAmount(BigDecimal requireTotalAmount) {
        this.requireTotalAmount = requireTotalAmount;
    }

    public BigDecimal getRedemptionPrice() {
        return redemptionPrice;
    }

    public void setRedemptionPrice(BigDecimal redemptionPrice) {
        this.redemptionPrice = redemptionPrice;
    }

    public void setRedemptionProductsAndCount(String redemptionProductsAndCount) {
        this.redemptionProductsAndCount = redemptionProductsAndCount;
    }

    /**
     * Builds the list once. BasketItemSplitter splits the text into basket items, and each becomes
     * a RedemptionBasketItem with the same product uid and quantity, stamped with this snapshot's
     * promotion rule uid. Later calls return the cached list, so setting new text or a new
     * promotion rule afterwards changes nothing.
     */
    public List<RedemptionBasketItem> getRedemptionBasketItems() {
        if (redemptionBasketItems == null) {
            redemptionBasketItems = new ArrayList<>();
            for (BasketItem product : BasketItemSplitter.splitProductsAndCount(redemptionProductsAndCount)) {
                RedemptionBasketItem redemptionBasketItem = new RedemptionBasketItem();
                redemptionBasketItem.setQuantity(product.getQuantity());
                redemptionBasketItem.setProductUid(product.getProductUid());
                redemptionBasketItem.setPromotionRuleUid(getPromotionRule().getUid());
                redemptionBasketItems.add(redemptionBasketItem);
            }
        }
        return redemptionBasketItems;
    }

    /**
     * Returns Integer.MAX_VALUE, as PromotionLimitRule does, in place of the default of 1.
     */
    @Override
    public int getPriority() {
        return Integer.MAX_VALUE;
    }
}
