/*
 * Splits shopping-card balances across discounted basket items. For each result item that still
 * owes money and carries a payment rule, it draws from the credential's cards bound to that rule,
 * in list order, until the item is covered or those cards run out. The PayFeeContext holds two
 * running totals, paid per item and spent per card. Each item's remainder and card's available
 * balance are therefore computed against earlier allocations in the same run. allocate starts from
 * a fresh PayFeeContext and returns only the per-item totals.
 */
package app.checkout.discount;

import cn.garravan.valririo.checkout.request.PromotionRuleConfiguration;

import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.PayFeeContext;
import cn.garravan.valririo.checkout.vo.ShoppingCard;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShoppingCardAllocator {
    private DiscountContext context;
    private DiscountSession discountResult;
    public ShoppingCardAllocator(DiscountContext context, DiscountSession discountResult) {
        this.context = context;
        this.discountResult = discountResult;
    }

    private void addItemAmount(Map<BasketItem, BigDecimal> map, BasketItem item, BigDecimal amount) {
        BigDecimal origin = map.get(item);
        origin = origin == null ? BigDecimal.ZERO : origin;
        origin = origin.add(amount);
        map.put(item, origin);
    }

    private void addCardAmount(Map<ShoppingCard, BigDecimal> map, ShoppingCard card, BigDecimal amount) {
        BigDecimal origin = map.get(card);
        origin = origin == null ? BigDecimal.ZERO : origin;
        origin = origin.add(amount);
        map.put(card, origin);
    }

    /**
     * The item's total minus what cards have already covered; e.g. a total of 100 with 30
     * allocated leaves 70.
     */
    private BigDecimal remainingItemAmount(Map<BasketItem, BigDecimal> payments, BasketItem item) {
        BigDecimal amount = payments.get(item);
        amount = amount == null ? BigDecimal.ZERO : amount;
        return item.getTotalMoney(null).subtract(amount);
    }

    /**
     * Example: use amount 0 and balance 50 with 20 already spent gives 30; use amount 40 with 20
     * spent gives 20.
     */
    private BigDecimal remainingCardBalance(Map<ShoppingCard, BigDecimal> payments, ShoppingCard card) {
        BigDecimal amount = payments.get(card);
        amount = amount == null ? BigDecimal.ZERO : amount;

        // A positive use amount caps the card, otherwise its whole balance is usable.
        BigDecimal balance = card.getUseAmount();
        balance = balance == null || balance.compareTo(BigDecimal.ZERO) <= 0 ? card.getBalance() : balance;

        return balance.subtract(amount);
    }

    /**
     * Returns the rule uid of the first composite whose configuration has a payment amount, or
     * null when none does; the caller then skips the item.
     */
    private Long findCardRuleUid(BasketItem basketItem) {
        Iterator compositeIterator = basketItem.getDiscountComposites().iterator();

        while(compositeIterator.hasNext()) {
            DiscountComposite discountComposite = (DiscountComposite)compositeIterator.next();
            PromotionRuleConfiguration ruleConfiguration = discountComposite.getDiscountCompositeGroup().getDiscountModel().getPromotionRuleConfiguration();
            if (ruleConfiguration.hasPaymentAmount()) {
                return ruleConfiguration.getPayment().getRuleUid();
            }
        }

        return null;
    }

    /**
     * Continues from any totals the given PayFeeContext already holds, and returns at once when
     * the credential has no cards.
     */
    public void allocateToItems(PayFeeContext payFeeContext) {
        List<ShoppingCard> cards = this.context.getDiscountCredential().getShoppingCards();
        if (cards.size() <= 0) {
            return;
        }

        for (BasketItem basketItem : this.discountResult.getResultBasketItems()) {
            BigDecimal remaining = this.remainingItemAmount(payFeeContext.getBasketItemAmount(), basketItem);
            if (remaining.compareTo(BigDecimal.ZERO) <= 0) {
                continue;
            }

            Long ruleUid = this.findCardRuleUid(basketItem);
            if (ruleUid == null) {
                continue;
            }

            // Pays the item from the cards bound to its payment rule, in order.
            for (ShoppingCard card : cards) {
                if (!ruleUid.equals(card.getShoppingCardRuleUid())) {
                    continue;
                }

                BigDecimal balance = this.remainingCardBalance(payFeeContext.getShoppingCardAmount(), card);
                if (balance.compareTo(BigDecimal.ZERO) <= 0) {
                    continue;
                }

                BigDecimal amount = BigDecimal.ZERO;
                // Takes the smaller of the card's balance and the item's remainder. Example:
                // balance 30 against 70 owed allocates 30 and moves on with 40 left; balance 80
                // allocates 70 and ends the item.
                if (balance.compareTo(remaining) > 0) {
                    amount = remaining;
                } else {
                    amount = balance;
                }

                // Both maps grow by the same amount, so the total paid to items always equals the
                // total spent from cards.
                this.addItemAmount(payFeeContext.getBasketItemAmount(), basketItem, amount);
                this.addCardAmount(payFeeContext.getShoppingCardAmount(), card, amount);

                remaining = remaining.subtract(amount);
                balance.subtract(amount);
                if (remaining.compareTo(BigDecimal.ZERO) <= 0) {
                    break;
                }
            }
        }

    }

    public Map<BasketItem, BigDecimal> allocate() {
        PayFeeContext payFeeContext = new PayFeeContext();
        this.allocateToItems(payFeeContext);
        return payFeeContext.getBasketItemAmount();
    }
}
