/*
 * Splits prepaid card balances over the basket lines that each card's rule allows, card by card in
 * the credential's order. For each card, a dry run with the full balance on scratch maps sets what
 * the card could cover. Then the spendable amount is spent into the pay-fee context's shared maps,
 * so lines taken by an earlier card are not open to a later one. Spreading is greedy over the
 * lines in filtered order.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.discount.rule.basic.BasketItemScopeFilter;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.PayFeeContext;
import cn.garravan.valririo.checkout.vo.PrepaidCard;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrepaidCardAllocator {

    private DiscountContext discountContext;
    private DiscountedBasket discountResult;

    public PrepaidCardAllocator(DiscountContext discountContext, DiscountedBasket discountResult) {
        this.discountContext = discountContext;
        this.discountResult = discountResult;
    }

    public void allocatePrepaidCards(PayFeeContext payFeeContext) {
        List<PrepaidCard> prepaidCard = discountContext.getDiscountCredential().getPrepaidCards();
        if (prepaidCard.size() <= 0) {
            return;
        }
        // computeCanUseAmount reads no shared totals, while allocateCard changes the shared maps
        // that the following cards read, so card order decides who fills lines first.
        for (PrepaidCard card : prepaidCard) {
            // 计算储值卡的可用余额
            computeCanUseAmount(payFeeContext, card);

            // 分配储值卡金额
            allocateCard(payFeeContext, card);
        }
    }

    private void allocateCard(PayFeeContext payFeeContext, PrepaidCard card) {
        //1. 最多可以使用多少余额？ （如果没有设置，那么认为是余额能使用到的最大值）
        BigDecimal canAmount = card.getUseAmount();
        if (canAmount == null || canAmount.compareTo(BigDecimal.ZERO) <= 0) {
            canAmount = card.getBalance();
        }

        //2. 必须要消耗的余额
        BigDecimal mustAmount = payFeeContext.getPrepaidCardMustAmount().get(card);
        if (mustAmount == null) {
            mustAmount = BigDecimal.ZERO;
        }

        // 真实还可以使用的余额
        BigDecimal realCanAmount = canAmount.subtract(mustAmount);
        // When the required amount reaches the cap, nothing is spread and the card uses the
        // required amount alone; e.g. a cap of 50 with 60 required gives 60. With no use amount, a
        // balance of 100 and 20 required, 80 is spread.
        if (realCanAmount.compareTo(BigDecimal.ZERO) <= 0) {
            card.setRealUseAmount(mustAmount);
            return;
        }

        //3. 使用余额
        distributeAmount(payFeeContext, payFeeContext.getPrepaidCardAmount(),
                payFeeContext.getBasketItemAmount(), card, realCanAmount);

        // This is the card's running total in the shared map, or zero if no line took anything.
        BigDecimal realAmount = payFeeContext.getPrepaidCardAmount().get(card);
        if (realAmount == null) {
            realAmount = BigDecimal.ZERO;
        }
        card.setRealUseAmount(realAmount);
    }

    /**
     * 计算储值卡的可用余额
     */
    private void computeCanUseAmount(PayFeeContext payFeeContext, PrepaidCard card) {
        BigDecimal maxAmount = card.getBalance();
        // A zero or negative balance marks the card unusable without scanning lines.
        if (maxAmount.compareTo(BigDecimal.ZERO) <= 0) {
            card.setCanUseAmount(BigDecimal.ZERO);
            return;
        }

        // Fresh maps keep this trial out of payFeeContext's totals, so each scoped line counts at
        // its full remaining value; e.g. a balance of 100 over lines of 30 and 50 gives 80.
        Map<PrepaidCard, BigDecimal> cardAmount = new HashMap<>();
        Map<BasketItem, BigDecimal> basketAmount = new HashMap<>();
        distributeAmount(payFeeContext, cardAmount, basketAmount, card, maxAmount);
        BigDecimal amount = cardAmount.get(card);
        if (amount == null) {
            amount = BigDecimal.ZERO;
        }
        card.setCanUseAmount(amount);
    }

    private void distributeAmount(PayFeeContext payFeeContext,
                                  Map<PrepaidCard, BigDecimal> cardAmount,
                                  Map<BasketItem, BigDecimal> basketAmount,
                                  PrepaidCard card, BigDecimal totalAmount) {

        List<BasketItem> basketItems = payFeeContext.getBasketItems();
        basketItems = BasketItemScopeFilter.filterByScope(basketItems, card.getPrepaidCardRule());

        for (BasketItem basketItem : basketItems) {
            BigDecimal currentAmount = remainingItemAmount(payFeeContext.getBasketItemExt(), basketAmount, basketItem);
            if (currentAmount.compareTo(BigDecimal.ZERO) <= 0) {
                continue;
            }
            BigDecimal amount = BigDecimal.ZERO;
            // Each line takes the smaller of what is left to spread and what the line can still
            // absorb; e.g. 70 over lines of 30 and 50 gives 30, then 40, then stops.
            if (totalAmount.compareTo(currentAmount) > 0) {
                amount = currentAmount;
            } else {
                amount = totalAmount;
            }
            addItemAmount(basketAmount, basketItem, amount);
            addCardAmount(cardAmount, card, amount);

            currentAmount = currentAmount.subtract(amount);
            totalAmount = totalAmount.subtract(amount);
            // If the lines run out first, the unspent part is not recorded anywhere.
            if (totalAmount.compareTo(BigDecimal.ZERO) <= 0) {
                break;
            }
        }
    }

    private void addItemAmount(Map<BasketItem, BigDecimal> basketAmount, BasketItem basketItem, BigDecimal amount) {
        BigDecimal currentAmount = basketAmount.get(basketItem);
        if (currentAmount == null) {
            currentAmount = BigDecimal.ZERO;
        }
        currentAmount = currentAmount.add(amount);
        basketAmount.put(basketItem, currentAmount);
    }

    private void addCardAmount(Map<PrepaidCard, BigDecimal> cardAmount, PrepaidCard card, BigDecimal amount) {
        BigDecimal currentAmount = cardAmount.get(card);
        if (currentAmount == null) {
            currentAmount = BigDecimal.ZERO;
        }
        currentAmount = currentAmount.add(amount);
        cardAmount.put(card, currentAmount);
    }

    /**
     * 当前行的还可以抵扣的金额
     */
    private BigDecimal remainingItemAmount(Map<BasketItem, BigDecimal> basketItemExt, Map<BasketItem, BigDecimal> itemAmount, BasketItem basketItem) {
        // 前面分摊已经分摊了的金额
        BigDecimal currentAmount = itemAmount.get(basketItem);
        if (currentAmount == null) {
            currentAmount = BigDecimal.ZERO;
        }
        // 额外可以使用的金额
        BigDecimal extAmount = basketItemExt.get(basketItem);
        if (extAmount == null) {
            extAmount = BigDecimal.ZERO;
        }

        // Taxed line total minus what was already taken, plus the extra, e.g. 50 - 20 + 5 = 35.
        // Zero or less makes distributeAmount skip the line.
        BigDecimal remainingAmount = basketItem.getTotalMoneyWithTax(null).subtract(currentAmount);
        return remainingAmount.add(extAmount);
    }

}
