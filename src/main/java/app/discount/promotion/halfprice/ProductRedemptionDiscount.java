/*
 * Applies a product redemption promotion: for each matching rule it picks basket quantities that
 * fill every rule item's required count, prices those picked quantities so together they total the
 * rule's value, and records the rest of the target-group goods at their own price. apply builds a
 * DiscountRequest per rule and hands it to the session chain along with this filter. It does this
 * first for rules named by expected rule items, then for every rule when the session is not
 * recalculating. matchesCondition takes such a request, repeats the selection until the unpicked
 * target-group goods are worth at least the rule's ratio, and then writes the discount details;
 * picks and reserved quantities are SelectBasketItem lists merged by basket item identity.
 */
package app.discount.promotion.halfprice;

import app.api.ApiProvider;
import app.checkout.discount.DiscountSession;
import app.discount.chain.DiscountRequest;
import app.checkout.discount3.AbstractDiscountFilter;
import app.checkout.discount3.ProductRuleFilter;
import app.checkout.promotion.ProportionalDiscount;
import app.checkout.promotion.PromotionItem;
import app.checkout.promotion.SaleContainer;
import app.checkout.promotion.SaleRecord;
import cn.garravan.valririo.checkout.util.BasketItemSplitter;
import app.checkout.util.MoneyUtils;

import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.CalculateType;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountMode;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchedRuleItem;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;
import cn.garravan.valririo.checkout.vo.SelectBasketItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 商品兑换促销
 */
public class ProductRedemptionDiscount extends AbstractDiscountFilter {
    /**
     * Model type returned by getModelType, used when building this promotion's discount models and
     * when looking up its expected rule items.
     */
    public static final DiscountModelType modelType = DiscountModelType.PROMOTION_PRODUCT_REDEMPTION;

    /**
     * 计算商品是否有剩余，返回剩余的数量<br/>
     *   首先当然要用这商品本身的数量
     *   再从具体的已经被选中的party中减一下此商品相应的被选中数量
     *   最后再减少另外一批在另外party中已经选中的同样是这个商品的数量
     *   因此这里是需要两个参数的
     */
    private BigDecimal remainingQuantity(BasketItem basketItem, List<SelectBasketItem> currentSelected, List<SelectBasketItem> allSelected) {
        // Both lists are subtracted in full, so quantity picked by earlier rule items in this pass
        // and quantity reserved by reduceSelection are both unavailable; the result can reach
        // zero.
        return basketItem.getQuantity().
                subtract(usedQuantity(basketItem, currentSelected)). // 已经在这个商品规则里面选中的
                subtract(usedQuantity(basketItem, allSelected)); // 已经在其他商品规则里面选中的
    }

    /**
     * 计算参与优惠的商品中的剩余(未被使用)商品的金额
     */
    private BigDecimal remainingAmount(List<BasketItem> basketItems, List<SelectBasketItem> selectedBasketItems, ProportionalDiscount proportionalDiscount) {
        // Sums, over the target-group items, price times the quantity the given selections leave
        // untaken, each product rounded as money; e.g. price 10, quantity 3, 1 selected adds 20.
        BigDecimal result = BigDecimal.ZERO;
        for (BasketItem item : basketItems) {
            BigDecimal usedQuantity = usedQuantity(item, selectedBasketItems);
            BigDecimal price = item.getTotalPrice(DiscountMode.Enjoy_Promotion);
                BigDecimal money = MoneyUtils.roundMoney(price.multiply(
                    // 输入的数量，减去已经计算出来应该使用的数量，然后乘以商品的金额，得出剩余金额
                    item.getQuantity().subtract(usedQuantity)));
                result = result.add(money);
        }
        return result;
    }

    /**
     * Each target-group item's quantity not covered by the final selection becomes a new
     * SelectBasketItem, and fully used items are skipped. Reserved quantities are not in that
     * selection, so they land here and are later recorded at their own price.
     */
    private List<SelectBasketItem> remainingSelections(List<BasketItem> allBasketItems, List<SelectBasketItem> currentSelectedBasketItems) {
        List<SelectBasketItem> remainingSelections = new ArrayList<SelectBasketItem>();
        for (BasketItem basketItem : allBasketItems) {
            BigDecimal remainingQty = basketItem.getQuantity().subtract(usedQuantity(basketItem, currentSelectedBasketItems));
            if (remainingQty.compareTo(BigDecimal.ZERO) <= 0) {
                continue;
            }
            remainingSelections.add(new SelectBasketItem(basketItem, remainingQty));
        }
        return remainingSelections;
    }

    /**
     * 按规则选出商品，并检查参与优惠的商品中剩余的金额是否达到规则要求的金额<br/>
     * 不满足时按差额调整已选商品后重新选择，无法满足时返回null
     */
    private List<SelectBasketItem> selectForPromotion(DiscountContext discountContext, DiscountSession discountSession, ProportionalDiscount proportionalDiscount, List<BasketItem> allPromotionItems, List<BasketItem> allRemainingItems) {
        // Holds quantities reserved by reduceSelection; it only grows across rounds and is
        // excluded from every new selection.
        List<SelectBasketItem> allSelected = new ArrayList<SelectBasketItem>();
        List<SelectBasketItem> selectForLevel;
        // Each round reselects with a fresh list. reduceSelection can reserve too little after
        // rounding, e.g. one unit at price 15 against a shortfall of 20, so the next round
        // recomputes the shortfall and reserves more until it is covered or nothing is left to
        // reserve.
        while (true) {
            // 对于每一个规则项，是否都能选择出来
            selectForLevel = selectForLevels(discountContext, discountSession, proportionalDiscount, allPromotionItems, allSelected);
            // Null means some rule item could not reach its required count; an empty list arises
            // only when the rule has no items. Either way the promotion cannot apply.
            if (selectForLevel == null || selectForLevel.size() <= 0) {
                return null;
            }
            // 规则要求的金额减去剩余商品的金额，得到差额
            BigDecimal remainingAmount = remainingAmount(allRemainingItems, selectForLevel, proportionalDiscount);
            // Shortfall between the rule's ratio and what the unpicked target-group goods are
            // worth; e.g. ratio 100 with 80 left gives 20, while 120 left gives -20 and ends the
            // loop.
            BigDecimal minus = proportionalDiscount.getRatio().subtract(remainingAmount);
            if (minus.compareTo(BigDecimal.ZERO) <= 0) {
                break;
            }
            // reduceSelection changes entries of selectForLevel and merges them into allSelected;
            // false means the picked target-group quantities cannot cover the shortfall.
            if (!(reduceSelection(selectForLevel, allSelected, allRemainingItems, minus))) {
                return null;
            }
        }

        return selectForLevel;
    }

    /**
     * Rule items fill one shared list in their listed order, so quantity taken by an earlier rule
     * item is unavailable to later ones; any rule item that fails aborts the whole selection with
     * null.
     */
    private List<SelectBasketItem> selectForLevels(DiscountContext discountContext, DiscountSession discountSession, ProportionalDiscount proportionalDiscount, List<BasketItem> params, List<SelectBasketItem> selectedItems) {
        List<SelectBasketItem> selectedLevelItems = new ArrayList<SelectBasketItem>();
        // 取出该优惠的所有规则项
        List<PromotionItem> levelItems = proportionalDiscount.getItems();
        for (PromotionItem levelItem : levelItems) {
            // 本次匹配的输入是params，之前已经选择的selectedItems不会再被选择
            boolean rs = selectForLevel(discountContext, params, levelItem, selectedLevelItems, selectedItems);
            if (!rs) {
                return null;
            }
        }
        return selectedLevelItems;
    }

    // 计算出来所有的商品中的被选择出来的商品的使用计量
    private BigDecimal sumUseQuantity(List<SelectBasketItem> basketItems) {
        BigDecimal sum = BigDecimal.ZERO;
        if (basketItems == null) {
            return sum;
        }
        for (SelectBasketItem selectedBasketItem : basketItems) {
            sum = sum.add(selectedBasketItem.getUseQuantity());
        }
        return sum;
    }

    /**
     * Matches by reference, not equals, so only selections wrapping this exact BasketItem instance
     * count; several entries for the same item are summed.
     */
    private BigDecimal usedQuantity(BasketItem basketItem, List<SelectBasketItem> selectedBasketItems) {
        BigDecimal usedQuantity = BigDecimal.ZERO;
        for (SelectBasketItem selectedBasketItem : selectedBasketItems) {
            if (selectedBasketItem.getBasketItem() == basketItem) {
                usedQuantity = usedQuantity.add(selectedBasketItem.getUseQuantity());
            }
        }
        return usedQuantity;
    }

    /**
     * 创建该优惠对应的折扣组
     * @param copy 是否使用优惠规则的副本
     */
    private DiscountCompositeGroup createDiscountGroup(DiscountContext discountContext, DiscountSession discountSession, ProportionalDiscount discountModel, boolean copy) {
        // With copy true the group holds discountModel.clone() instead of the rule object itself;
        // matchesCondition passes true, applyExpectedRule passes false.
        DiscountModel curDiscountModel = new DiscountModel(getModelType(), copy ? discountModel.clone() : discountModel);
        // 创建一个DiscountCompositeGroup对象
        DiscountCompositeGroup discountCompositeGroup = new DiscountCompositeGroup(discountSession, curDiscountModel);

        //如果该优惠允许与会员同用则将会员折扣添加到该组中
        if (discountModel.getRule().isCustomerDiscountCombinable()) {
            // Added only when the rule allows combining with member discounts; applyExpectedRule
            // passes these combined models to getItemsForModels when finding eligible items.
            DiscountModel customerDiscountModule = new DiscountModel(DiscountModelType.CUSTOMER_DISCOUNT);
            discountCompositeGroup.addCombinedDiscountModel(customerDiscountModule);
        }
        return discountCompositeGroup;
    }

    /**
     * 从最后一个选中的商品开始，按差额计算所需数量并将商品计入已选列表，差额被抵消时返回true
     * @param selectBasketItems : itemsForLevel
     * @param allSelectedItems : allSelectedBasketItems
     * @param canBeCalcItems : promotionItems
     * @param minus : minus 差额
     */
    private boolean reduceSelection(List<SelectBasketItem> selectBasketItems, List<SelectBasketItem> allSelectedItems,
                                    List<BasketItem> canBeCalcItems, BigDecimal minus) {
        // Walks from the last picked entry backwards and skips entries outside the target group,
        // since only target-group quantity raises the unpicked amount.
        for (int i = selectBasketItems.size() - 1; i >= 0; i--) {
            SelectBasketItem selectBasketItem = selectBasketItems.get(i);
            if (!(canBeCalcItems.contains(selectBasketItem.getBasketItem()))) {
                continue;
            }
            // 差额除以单价，得到抵消差额需要的数量
            BigDecimal price = selectBasketItem.getBasketItem().getTotalPrice(DiscountMode.Enjoy_Promotion);
            int scale = MoneyUtils.getScale(selectBasketItem.getUseQuantity());
            // Needed quantity = shortfall / price, divided with HALF_UP (rounding mode 4), then
            // passed to MoneyUtils.round at the entry's own quantity scale; e.g. shortfall 20 and
            // price 8 give 2.5 before that rounding.
            BigDecimal usedQuantity = price.compareTo(BigDecimal.ZERO) == 0 ?
                    BigDecimal.ONE : // 做除零处理，设置商品的数量为1
                    MoneyUtils.round(
                        minus.divide(price, MoneyUtils.SCALE, 4),
                        scale);
            // A shortfall that rounds to nothing still takes the smallest unit at that scale.
            if (usedQuantity.compareTo(BigDecimal.ZERO) == 0) {
                // movePointLeft gives 1 at scale 0 and 0.01 at scale 2.
                usedQuantity = BigDecimal.ONE.movePointLeft(scale);
            }
            // 选中的数量足够抵消差额时；
            if (selectBasketItem.getUseQuantity().compareTo(usedQuantity) >= 0) {
                // 使用的数量改为所需的数量
                selectBasketItem.setUseQuantity(usedQuantity);
                // 合并已经选择的商品项
                mergeSelection(selectBasketItem, allSelectedItems);
                return true;
            }

            // The entry holds less than needed: reserve all of it, reduce the shortfall by its
            // value and try the next earlier entry; e.g. shortfall 20 and an entry of 1 unit at 8
            // leave 12.
            mergeSelection(selectBasketItem, allSelectedItems);
            
            minus = minus.subtract(MoneyUtils.roundMoney(price.multiply(selectBasketItem.getUseQuantity())));
            if (minus.compareTo(BigDecimal.ZERO) <= 0) {
                return true;
            }

        }
        // Every target-group entry was tried and the shortfall remains, so the caller abandons
        // this promotion.
        return false;
    }

    /**
     * 按商品在购物车中的售价对每个规则项中的商品排序
     */
    private void sortRuleGoods(List<BasketItem> requestBasketGoods, ProportionalDiscount baseProportionalDiscount) {
        // Sorting changes each rule item's adjustment list in place, so selectForLevel tries
        // cheaper basket goods first and goods absent from the basket last.
        List<PromotionItem> promotionItems = baseProportionalDiscount.getItems();
        for (PromotionItem curLevelItem : promotionItems) {
            // 对每一个规则项中的商品进行排序
            Collections.sort(curLevelItem.getAdjustments(), new ProductPriceComparator(requestBasketGoods));
        }
    }

    /**
     * 按选中的数量拆分商品，拆分出来的商品交给请求处理
     */
    private List<BasketItem> splitBasketItems(DiscountRequest discountRequest, List<SelectBasketItem> allSelectednItems) {
        // Each selected quantity is split off its basket item with the session, and the split item
        // is moved to the request's unmatched list. The returned list keeps selection order, which
        // the callers' index-based loops rely on.
        DiscountSession discountSession = discountRequest.getSession();
        List<BasketItem> unDiscountItems = new ArrayList<BasketItem>();
        for (SelectBasketItem selectedBasketItem : allSelectednItems) {
            BasketItem unDiscountItem = BasketItemSplitter.split(discountSession,
                    selectedBasketItem.getBasketItem(),
                    selectedBasketItem.getUseQuantity());
            discountRequest.moveToUnmatched(unDiscountItem);
            unDiscountItems.add(unDiscountItem);
        }
        return unDiscountItems;
    }

    /**
     * 对会话中可以处理的商品应用此优惠，expectedRuleItem为指定的规则项，可以为空
     */
    private void applyExpectedRule(DiscountContext discountContext, DiscountSession discountSession, ProportionalDiscount proportionalDiscount, ExpectedMatchingRuleItem expectedRuleItem) {

        // This group holds the rule itself and only serves to find eligible items;
        // matchesCondition builds its own copied group for the actual discount.
        DiscountCompositeGroup discountGroup = createDiscountGroup(discountContext, discountSession, proportionalDiscount, false);
        //获取可以处理的商品条目列表
        List<BasketItem> findProductItems = discountSession.getItemsForModels(discountGroup.getDiscountModel(), discountGroup.getCombinedDiscountModels());

        //如果查询结果为空，则忽略
        if (findProductItems == null || findProductItems.size() <= 0) {
            return;
        }
        DiscountRequest discountRequest = new DiscountRequest(discountContext, discountSession,
                discountGroup, proportionalDiscount, findProductItems, expectedRuleItem, 1);
        // expectedRuleItem is null on the full pass from apply and set when a chosen rule item is
        // being applied.
        discountSession.getChain().process(discountRequest, this);
    }

    /**
     * 拆分出未参与兑换的剩余商品，并为其添加不打折的折扣明细
     */
    private void applyFullDiscount(DiscountRequest discountRequest, List<SelectBasketItem> allSelectednItems, DiscountCompositeGroup discountGroup) {
        // Each split remainder gets a NONE-type composite with zero discount money and price and
        // FULL_DISCOUNT, keeping its Enjoy_Promotion price and money as the credential values.
        List<BasketItem> unDiscountItems = splitBasketItems(discountRequest, allSelectednItems);

        // 剩余的每个商品原价给出，不打折
        for (int i = unDiscountItems.size() - 1; i >= 0; i--) {
            BasketItem unDiscountItem = unDiscountItems.get(i);
            DiscountComposite discountComposite = new DiscountComposite(discountGroup);
            discountComposite.setDiscountMode(DiscountMode.Enjoy_Promotion);
            discountComposite.setCalculateType(CalculateType.Money);
            discountComposite.setDiscountType(DiscountType.NONE);
            discountComposite.setQuantity(unDiscountItem.getQuantity());
            discountComposite.setDiscountPrice(BigDecimal.ZERO);
            discountComposite.setDiscount(MoneyUtils.FULL_DISCOUNT);
            discountComposite.setDiscountMoney(BigDecimal.ZERO);
            discountComposite.setCredentialPrice(unDiscountItem.getTotalPrice(DiscountMode.Enjoy_Promotion));
            discountComposite.setCredentialMoney(unDiscountItem.getTotalMoney(DiscountMode.Enjoy_Promotion));
            unDiscountItem.addDiscountComposite(discountComposite);
        }
    }

    /**
     * 按比例应用折扣<br/>
     *   选中商品的总金额与规则金额之间的差额，按各商品金额所占比例从最后一项开始分摊，
     *   第0项取分摊后剩余的差额
     * @param request
     * @param baseDiscountItems - 选中的商品
     * @param discountGroup
     */
    private void applyProportionalDiscount(DiscountRequest request, List<SelectBasketItem> baseDiscountItems, DiscountCompositeGroup discountGroup) {
        // 获取已经分拆出去的需要执行此折扣的商品
        List<BasketItem> discountItems = splitBasketItems(request, baseDiscountItems);
        // minus below is the amount taken off so the selected goods end up totalling this rule's
        // value.
        ProportionalDiscount proportionalDiscount = (ProportionalDiscount)request.getConfig();

        // 选中商品的总金额
        BigDecimal total = BasketItemSplitter.sumTotalMoney(DiscountMode.Enjoy_Promotion, discountItems);
        // 需要分摊的差额
        BigDecimal minus = total.subtract(proportionalDiscount.getValue());

        // 剩余待分摊的差额
        BigDecimal remainderDefaultPay = minus;

        // Spreads minus from the last item to the first in proportion to each item's money,
        // rounded, and gives index 0 whatever is left so the shares sum exactly to minus; e.g.
        // items of 10 and 20 (total 30) with value 12 give minus 18, index 1 takes 18*20/30 = 12
        // and index 0 takes 6.
        for (int i = discountItems.size() - 1; i >= 0; i--) {
            BigDecimal itemMoney;
            BigDecimal discount;

            BasketItem discountItem = discountItems.get(i);
            BigDecimal curTotal = discountItem.getTotalMoney(DiscountMode.Enjoy_Promotion);
            BigDecimal curTotalPrice = discountItem.getTotalPrice(DiscountMode.Enjoy_Promotion);

            if (i == 0) {
                // 最后处理的商品取剩余的差额
                itemMoney = remainderDefaultPay;
            }else {
                // A zero total gives the later items no share, leaving the whole difference to
                // index 0.
                if (total.compareTo(BigDecimal.ZERO) == 0) {
                    itemMoney = BigDecimal.ZERO;
                }else {
                    itemMoney = MoneyUtils.roundMoney(
                            minus.multiply(curTotal). // 差额 * 当前商品的金额 / 总金额
                            divide(total, MoneyUtils.SCALE, 4));
                }
                // itemMoney是当前商品分摊的差额; remainderDefaultPay是剩余待分摊的差额；
                remainderDefaultPay = remainderDefaultPay.subtract(itemMoney);
            }

            // 生成折扣明细
            DiscountComposite discountComposite = new DiscountComposite(discountGroup);
            discountComposite.setDiscountMode(DiscountMode.Enjoy_Promotion);
            discountComposite.setCalculateType(CalculateType.Money);
            discountComposite.setDiscountType(DiscountType.PROMOTION_PRODUCT_REDEMPTION);
            discountComposite.setQuantity(discountItem.getQuantity());

            // Rate = FULL_DISCOUNT times (1 - itemMoney / curTotal), so the item of 20 with 12 off
            // gets FULL_DISCOUNT times 0.4; an item with no money keeps FULL_DISCOUNT.
            discount = curTotal.compareTo(BigDecimal.ZERO) == 0 ?
                    MoneyUtils.FULL_DISCOUNT :
                    MoneyUtils.roundDiscount(
                        MoneyUtils.FULL_DISCOUNT.subtract(
                            itemMoney.divide(curTotal, MoneyUtils.SCALE, 4).multiply(MoneyUtils.FULL_DISCOUNT)
                    )
            );
            discountComposite.setDiscount(discount);
            discountComposite.setDiscountMoney(itemMoney);

            // Per-unit discount = unit price minus the money left per unit; e.g. 2 units at 10
            // with 12 off leave 8, which is 4 a unit, so the discount price is 6.
            BigDecimal priceDifference = curTotal.subtract(itemMoney);
            // 分摊后的单价
            BigDecimal lastDiscountUnitPrice = MoneyUtils.roundPrice(priceDifference.divide(discountItem.getQuantity(), MoneyUtils.SCALE, 4));
            // 每单位优惠的价格；
            BigDecimal shouldPrice = curTotalPrice.subtract(lastDiscountUnitPrice);
            discountComposite.setDiscountPrice(shouldPrice);
            discountComposite.setCredentialPrice(curTotalPrice);
            discountComposite.setCredentialMoney(curTotal);

            discountItem.addDiscountComposite(discountComposite);
        }

    }

    /**
     * Candidates come from each rule good in sorted order, taking every matching basket item, last
     * found first, with whatever quantity is not already picked in this pass or reserved; items
     * with zero left are dropped.
     */
    private boolean selectForLevel(DiscountContext discountContext, List<BasketItem> promotionItems,
                                   PromotionItem promotionItem, List<SelectBasketItem> selectedIterms,
                                   List<SelectBasketItem> allSelectedBasketItems) {

        List<SelectBasketItem> selectedGoodsItems = new ArrayList<SelectBasketItem>();

        // 对每一个规则中的商品进行处理
        for (SaleRecord goodsItem : promotionItem.getAdjustments()) {
            // 根据规则商品的版本找出对应的购物车商品
            List<BasketItem> basketItems = BasketItemSplitter.findItems(promotionItems, goodsItem.getRevision());
            if (basketItems.size() <= 0) continue;

            for (int i = basketItems.size() - 1; i >= 0; i--) {
                // 计算该商品尚未被选中的数量
                BasketItem basketItem = basketItems.get(i), remaininBasketItem = basketItem;
                BigDecimal remainingQty = remainingQuantity(basketItem, selectedIterms, allSelectedBasketItems);
                if (remainingQty.compareTo(BigDecimal.ZERO) != 0) {
                    SelectBasketItem selectedGoodsItem = new SelectBasketItem(remaininBasketItem, remainingQty);
                    selectedGoodsItems.add(selectedGoodsItem);
                }
            }
        }

        // 从所有的商品中选择出来对应的商品使用数量; 0<=index<= length-1;
        List<SelectBasketItem> itemsForLevel = pickItemsToReach(promotionItem.getTotalAmount(), selectedGoodsItems);

        // On success the picks are merged into selectedIterms, the shared list of selectForLevels,
        // so later rule items see them as used.
        if (itemsForLevel != null) {
            addSelections(itemsForLevel, selectedIterms);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 按顺序累加商品的使用数量，直到达到规则要求的数量；
     * 超出时减少最后一个商品的使用数量，全部商品都不足时返回null
     */
    private List<SelectBasketItem> pickItemsToReach(BigDecimal discountLimit, List<SelectBasketItem> sourceItems) {

        // Takes candidates in order until their quantities reach the limit exactly; the one that
        // overshoots is cut to the rest on the candidate object itself, e.g. limit 3 with
        // candidates 2 and 2 keeps 2 and 1. Falling short, including with no candidates, returns
        // null.
        List<SelectBasketItem> itemsForLevel = new ArrayList<SelectBasketItem>();
        for (int i = 0; i <= sourceItems.size() - 1; i++) {
            SelectBasketItem sourceSelectItem = sourceItems.get(i);

            BigDecimal totalUseQty = sumUseQuantity(itemsForLevel); // 具体条件规则的已经选择数量；
            BigDecimal targetPrice = totalUseQty.add(sourceSelectItem.getUseQuantity()); // 加上当前商品的使用数量

            if (targetPrice.compareTo(discountLimit) < 0) {
                itemsForLevel.add(sourceSelectItem);
            } else if (targetPrice.compareTo(discountLimit) == 0) {
                itemsForLevel.add(sourceSelectItem);
                return itemsForLevel;
            } else {
                sourceSelectItem.setUseQuantity(discountLimit.subtract(totalUseQty));
                itemsForLevel.add(sourceSelectItem);
                return itemsForLevel;
            }
        }
        return null;
    }

    private void addSelections(List<SelectBasketItem> itemsForLevel, List<SelectBasketItem> allSelectedBasketItems) {
        for (SelectBasketItem selectedBasketItem : itemsForLevel) {
            mergeSelection(selectedBasketItem, allSelectedBasketItems);
        }
    }

    /**
     * 合并到已选择的列表中，同一商品累加选择的数量
     */
    private void mergeSelection(SelectBasketItem selectedBasketItem, List<SelectBasketItem> allSelectedBasketItems) {
        // Matches by BasketItem reference and adds the quantity to the first such entry; otherwise
        // the given object itself is appended, so later changes to it show in the list.
        boolean merged = false;
        for (SelectBasketItem item : allSelectedBasketItems) {
            if (item.getBasketItem() == selectedBasketItem.getBasketItem()) {
                item.setUseQuantity(item.getUseQuantity().add(selectedBasketItem.getUseQuantity()));
                merged = true;
                break;
            }
        }
        if (!merged) {
            allSelectedBasketItems.add(selectedBasketItem);
        }
    }

    @Override
    public void apply(DiscountContext discountContext, DiscountSession discountSession) {
        // No rules found for this context and session means nothing to apply.
        List<ProportionalDiscount> proportionalDiscounts = findDiscountItems(discountContext, discountSession);
        if (proportionalDiscounts.isEmpty())
            return;
        List<ExpectedMatchedRuleItem> expectedRuleItems = discountContext.getExpectedRule().getSelectedExpectedMatchRuleGoodsType(
                getModelType(), discountSession.getExpectedRuleItems2()
        );
        
        //检查有没有已经选择了的此优惠的规则项目,处理已经选择的优惠
        if (expectedRuleItems.size() > 0) {
            for (ProportionalDiscount proportionalDiscount : proportionalDiscounts) {

                // Walks backwards so removing index j leaves the unvisited indexes valid; each
                // expected item whose rule uid matches is applied and removed, so it is applied at
                // most once across all rules.
                for (int j = expectedRuleItems.size() - 1; j >= 0; j--) {
                    ExpectedMatchingRuleItem expectedRuleItem = expectedRuleItems.get(j).getExpectedRuleItem();
                    //如果优惠的规则与选择的项目规则一致
                    if (proportionalDiscount.getRule().getUid() == expectedRuleItem.getRuleUid()) {
                        applyExpectedRule(discountContext, discountSession, proportionalDiscount, expectedRuleItem);
                        //将已经使用的移除掉
                        expectedRuleItems.remove(j);
                    }
                }
                // Stops scanning rules once every expected item has been used.
                if (!(expectedRuleItems.size() > 0)){
                    break;
                }
            }
        }

        // 只有在不在重新计算折扣的情况下才计算一次全量的
        if (!discountSession.isRecalculating()) {
            // Each rule runs once with no expected item; during recalculation only the expected
            // items above are applied.
            for (ProportionalDiscount proportionalDiscount : proportionalDiscounts) {
                applyExpectedRule(discountContext, discountSession, proportionalDiscount, null);
            }
        }

    }

    @Override
    public DiscountModelType getModelType() {
        return modelType;
    }

    @Override
    protected <T extends SaleContainer> List<T> adjustItems(DiscountContext discountContext, DiscountSession discountSession, List<T> matchedDiscountItems) {
        // Each matched item is cast to ProportionalDiscount and given its rule items, loaded for
        // the user and its target id; sortRuleGoods and selectForLevels read these items.
        for (T mathedItem : matchedDiscountItems) {
            ProportionalDiscount config = (ProportionalDiscount) mathedItem;
            // 加载此规则的规则项
            List<PromotionItem> items = ApiProvider.getInstance().loadPromotionItems(discountContext.getUserId(), config.getTargetId());
            config.setItems(items);
        }
        return matchedDiscountItems;
    }

    @Override
    public List<ProportionalDiscount> loadCouponItems(Integer memberId, Date resetDate, Long supplyUnitId) {
        // Delegates to ApiProvider and returns its list unchanged.
        List<ProportionalDiscount> couponItems = ApiProvider.getInstance().loadProportionalDiscounts(memberId, resetDate, supplyUnitId);
        return couponItems;
    }

    @Override
    public boolean matchesCondition(DiscountRequest discountRequest) {

        DiscountContext discountContext = discountRequest.getContext();
        DiscountSession discountSession = discountRequest.getSession();
        ProportionalDiscount baseProportionalDiscount = (ProportionalDiscount) discountRequest.getConfig();

        List<BasketItem> requestBasketGoods = discountRequest.getMatchedItems();
        ExpectedMatchingRuleItem expectedRuleItem = discountRequest.getExpectedItem();

        //对优惠规则中的货品按售价排序
        sortRuleGoods(requestBasketGoods, baseProportionalDiscount);
        // 找出满足该优惠目标分组的所有商品的集合
        List<BasketItem> promotionItems = ProductRuleFilter.filter(requestBasketGoods,
                ApiProvider.getInstance().loadTargetGroup(baseProportionalDiscount.getTargetGroupId(), discountContext.getUserId()));

        // 没有满足条件的商品时不能使用此优惠
        if (promotionItems == null || promotionItems.size() <= 0)
            return false;
        // All request goods feed the selection, while only target-group goods count toward the
        // remaining amount and can be reserved.
        List<SelectBasketItem> allSelectedBasketItems =
                selectForPromotion(discountContext, discountSession, baseProportionalDiscount, requestBasketGoods, promotionItems);
        if (allSelectedBasketItems == null || allSelectedBasketItems.size() <= 0) {
            return false;
        }

        // 创建一个折扣组
        DiscountCompositeGroup discountGroup = createDiscountGroup(discountContext, discountSession, baseProportionalDiscount, true);
        // Each successful match counts as one use of the group and, when the request named an
        // expected item, records it once.
        discountGroup.addUseCount(1);
        if (expectedRuleItem != null) {
            discountGroup.addExpectedRuleItem(new ExpectedMatchedRuleItem(expectedRuleItem, 1));
        }
        List<SelectBasketItem> remaininbasketItems = remainingSelections(promotionItems, allSelectedBasketItems);
        // 对选中的商品分摊优惠
        applyProportionalDiscount(discountRequest, allSelectedBasketItems, discountGroup);
        // 剩余的商品添加不打折的明细
        applyFullDiscount(discountRequest, remaininbasketItems, discountGroup);

        return true;
    }

    /**
     * Fixed numeric code for this filter type.
     */
    public long getTypeCode() {
            return 1000060000;
    }

    /**
     * 按规则商品在购物车中的售价排序，购物车中找不到的商品排在最后
     */
    private class ProductPriceComparator implements Comparator<SaleRecord> {

        /**
         * Basket goods used to look up each rule good's sell price.
         */
        private List<BasketItem> basketItems;

        public ProductPriceComparator(List<BasketItem> basketItems) {
            this.basketItems = basketItems;
        }

        private BigDecimal findSellPrice(long goodsItemId) {
            // 在购物车商品中查找对应的商品;
            BasketItem basketItem = BasketItemSplitter.findItem(basketItems, goodsItemId);
            if (basketItem == null) {
                // Goods missing from the basket get Integer.MAX_VALUE so they sort after any real
                // price.
                return new BigDecimal(Integer.MAX_VALUE);
            } else {
                return basketItem.getSellPrice();
            }
        }

        @Override
        public int compare(SaleRecord o1, SaleRecord o2) {
            long goodsItemId1 = o1.getRevision();
            long goodsItemId2 = o2.getRevision();
            BigDecimal price1 = findSellPrice(goodsItemId1);
            BigDecimal price2 = findSellPrice(goodsItemId2);
            // Ascending by sell price; both prices are looked up again on every comparison.
            return price1.compareTo(price2);
        }
    }

}
