/*
 * Holds the result of an expected-rule match: the matched rule items, per-item amounts, extra
 * items, and per-batch totals derived from the item amounts. The batch totals are built on the
 * first request and cached.
 */
package cn.garravan.valririo.checkout.discount.chain;

import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;
import lombok.Getter;
import lombok.Setter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscountMatchState {

    // 批次总额
    private Map<Long, BigDecimal> batchTotals;
    // 预期使用的匹配规则项
    @Getter
    @Setter
    private List<ExpectedMatchingRuleItem> expectedRuleItems = new ArrayList<>();
    // 预期商品货品及主档总额
    @Getter
    @Setter
    private Map<BasketItem, BigDecimal> itemAmounts = new HashMap<>();
    // 货品明细
    @Getter
    @Setter
    private List<BasketItem> extraItems = new ArrayList<>();
    // 总收银总额
    private BigDecimal totalMoney = BigDecimal.ZERO;
    // 应用折扣之后的总额
    private BigDecimal totalAmountAfterDiscountAppliedWithAdditionalPrice = BigDecimal.ZERO;


    public Map<Long, BigDecimal> getBatchTotals() {
        if (batchTotals != null) {
            return batchTotals;
        }
        // Sums itemAmounts by batch uid; for example, two items in batch 7 worth 10 and 5 give {7:
        // 15}. The map is built only once, so a later change to itemAmounts, or a replacement of
        // it, is not reflected.
        batchTotals = new HashMap<>();
        for (BasketItem bi : itemAmounts.keySet()) {
            BigDecimal itemAmount = itemAmounts.get(bi);
            BigDecimal batchAmount = batchTotals.get(bi.getBatchUid());
            if (batchAmount == null) {
                batchAmount = BigDecimal.ZERO;
            }
            batchTotals.put(bi.getBatchUid(), batchAmount.add(itemAmount));
        }
        return batchTotals;
    }
}
