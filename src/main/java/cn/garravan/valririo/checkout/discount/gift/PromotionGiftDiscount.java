/*
 * Applies gift promotions at checkout: each matched share of a rule charges some basket quantity
 * in full and takes the whole amount off other quantity as the gift. executePromotion runs the
 * cycle for one rule in a fixed order: matchRuleItems fills a fresh RuleAllocation,
 * allocateBasketItems splits those quantities off the basket, and applyGroupDiscount attaches
 * discount composites to the split items. A rule is matched in one of three modes: selection
 * counts over two scopes, a require/gift quorum, or fixed per-product quantities. sortRules orders
 * candidate rules by quorum, largest first, and prepareRules drops rules that selectBasketItems
 * finds nothing for.
 */
package cn.garravan.valririo.checkout.discount.gift;

import cn.garravan.valririo.checkout.discount.DiscountModelRegistry;
import cn.garravan.valririo.checkout.discount.DiscountedBasket;
import cn.garravan.valririo.checkout.discount.SortOrder;
import cn.garravan.valririo.checkout.discount.chain.DiscountChainState;
import cn.garravan.valririo.checkout.discount.request.GiftPromotionRule;
import cn.garravan.valririo.checkout.discount.request.PromotionSnapshot;
import cn.garravan.valririo.checkout.discount.rule.basic.AbstractPromotionStrategy;
import cn.garravan.valririo.checkout.discount.rule.basic.BasketItemAllTagScopeFilter;
import cn.garravan.valririo.checkout.discount.rule.basic.BasketItemComparator;
import cn.garravan.valririo.checkout.db.QueryHolder;
import cn.garravan.valririo.checkout.util.BasketItemSplitter;
import cn.garravan.valririo.checkout.util.DecimalUtil;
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
import cn.garravan.valririo.checkout.vo.ExpectedMatchingBindType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;
import cn.garravan.valririo.checkout.vo.PromotionReason;
import cn.garravan.valririo.checkout.vo.PromotionReasonType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 赠品促销
 */
public class PromotionGiftDiscount extends AbstractPromotionStrategy {
    
    /**
     * 构造函数，注册到折扣模型
     */
    public PromotionGiftDiscount() {
        // Each construction calls register on the registry singleton, so creating this strategy is
        // also what hands it to the registry. A second instance would call register again.
        DiscountModelRegistry.getInstance().register(this);
    }
    
    @Override
    public DiscountModelType getDiscountModelType() {
        // This type tags the main DiscountModel that createCompositeGroup builds for every gift
        // share.
        return DiscountModelType.PROMOTION_GIFT;
    }
    
    @Override
    public List<GiftPromotionRule> queryRules(Integer timeControl, Date currentTime, Long userId) {
        // The query object is looked up through QueryHolder on every call, and the arguments are
        // passed on unchanged.
        return QueryHolder.getQuery().queryGiftRules(timeControl, currentTime, userId);
    }
    
    @Override
    public DiscountCompositeGroup createCompositeGroup(DiscountContext context, PromotionSnapshot rule, boolean addRecord) {
        // With addRecord true the model keeps rule.copySnapshot() instead of the shared rule.
        // applyGroupDiscount passes true when recording an applied share. selectBasketItems passes
        // false because its group is only used for scope filtering.
        DiscountModel discountModel = new DiscountModel(getDiscountModelType(), addRecord ? rule.copySnapshot() : rule);
        DiscountCompositeGroup compositeGroup = new DiscountCompositeGroup(discountModel);
        // When the rule allows the customer discount, a CUSTOMER_DISCOUNT model is added to the
        // same group as a combined model.
        if (rule.getPromotionRule().isEnjoyCustomerDiscount()) {
            DiscountModel customerDiscount = new DiscountModel(DiscountModelType.CUSTOMER_DISCOUNT);
            compositeGroup.addCombinedDiscountModel(customerDiscount);
        }
        return compositeGroup;
    }
    
    @Override
    public boolean executePromotion(DiscountChainState chainState) {
        DiscountContext discountContext = chainState.getDiscountContext();
        DiscountedBasket discountedBasket = chainState.getDiscountResult();
        GiftPromotionRule rule = (GiftPromotionRule)chainState.getPromotionRule();
        List<BasketItem> basketItems = chainState.getBasketItems();
        ExpectedMatchingRuleItem expectedRuleItem = chainState.getExpectedRuleItem();
        // The pass count for the loop below comes from chainState.getRuleIndex(). Each pass tries
        // to match exactly one share of the rule.
        int computeQuota = chainState.getRuleIndex();
        
        // The allocators below walk the list forward or backward, so item order decides which
        // lines are gifted or charged. The sorter's ascending order is skipped only when the
        // expected item is bound with the RuleAndBasketType bind type; then the list keeps its
        // incoming order.
        if (expectedRuleItem == null || expectedRuleItem.getBindType() != ExpectedMatchingBindType.RuleAndBasketType) {
            discountContext.getHandlerContext().getBasketItemSorter().sort(basketItems, SortOrder.ASC);
        }
        
        // 规则是否已经被使用
        boolean isRuleUsed = false;
        // Each pass builds a new RuleAllocation with use count 1, so every applied share is
        // recorded as its own composite group. If the count is zero or less, no pass runs and the
        // rule is reported as unused below.
        for (int i = 0; i < computeQuota; i++) {
            
            // 组装内容
            RuleAllocation allocation = new RuleAllocation(rule, 1);
            // 计算份额
            if (!matchRuleItems(discountContext, allocation, basketItems, expectedRuleItem)) {
                // The first share that cannot be matched ends the loop. Shares already split and
                // recorded in earlier passes stay applied.
                break;
            }
            
            // When the chain does not proceed, only the fact that one share matches matters. The
            // method returns true right away, before anything is split off or recorded.
            if (chainState.isProceed()) {
                // 拆分小票项
                this.allocateBasketItems(chainState, allocation);
                
                // 添加至活动组合
                applyGroupDiscount(discountContext, discountedBasket, allocation, expectedRuleItem);
                // Splitting has to happen before applyGroupDiscount. The composites must attach to
                // the split items that allocateBasketItems puts into the allocation maps, not to
                // the original lines.
                isRuleUsed = true;
            } else {
                // 已匹配但不再继续计算时视为成功
                return true;
            }
            
        }
        
        // 规则没有被使用
        if (!isRuleUsed) {
            // The BasketItem reason is recorded on the result only when no share at all was
            // applied in this call.
            discountContext.getHandlerContext().addResultPromotionReason(discountedBasket,
            new PromotionReason(rule, PromotionReasonType.BasketItem));
        }
        
        return isRuleUsed;
        
    }
    
    /**
     * 根据活动份额拆分小票项
     * 
     * @param chainState 当前计算状态
     * @param allocation 规则份额
     */
    private void allocateBasketItems(DiscountChainState chainState, RuleAllocation allocation) {
        // Both loops rebuild their map keyed by the items returned from BasketItemSplitter.split.
        // Each split item is also handed to chainState.moveToRemoved. After this call the
        // allocation's maps refer only to split items, with the same quantities as before.
        DiscountedBasket discountedBasket = chainState.getDiscountResult();

        // 拆分参与活动商品
        Map<BasketItem, BigDecimal> primaryAllocations = new HashMap<BasketItem, BigDecimal>();
        for (BasketItem primaryBasketItem : allocation.getPrimaryAllocations().keySet()) {
            BigDecimal quantity = allocation.getPrimaryAllocations().get(primaryBasketItem);
            BasketItem splited = BasketItemSplitter.split(discountedBasket, primaryBasketItem, quantity);
            primaryAllocations.put(splited, quantity);
            chainState.moveToRemoved(splited);
        }
        // The map reference is replaced rather than edited in place, so the key-set iteration
        // above never sees its own map change.
        allocation.setPrimaryAllocations(primaryAllocations);
        
        // 拆分送赠商品
        Map<BasketItem, BigDecimal> secondaryAllocations = new HashMap<BasketItem, BigDecimal>();
        for (BasketItem secondBasketItem : allocation.getSecondaryAllocations().keySet()) {
            BigDecimal quantity = allocation.getSecondaryAllocations().get(secondBasketItem);
            BasketItem splited = BasketItemSplitter.split(discountedBasket, secondBasketItem, quantity);
            secondaryAllocations.put(splited, quantity);
            chainState.moveToRemoved(splited);
        }
        allocation.setSecondaryAllocations(secondaryAllocations);
    }
    
    @Override
    public int computeQuota(DiscountContext discountContext, DiscountedBasket discountedBasket, PromotionSnapshot currentRule,
            ExpectedMatchingRuleItem expectedRuleItem) {
        
        GiftPromotionRule rule = (GiftPromotionRule)currentRule;
        
        // 规则限制的次数
        Integer limitUsedCount = rule.getLimitTimes();
        // A null limit counts as unlimited, and Integer.MAX_VALUE then serves as the marker for
        // that.
        int maxUsedCount = limitUsedCount == null ? Integer.MAX_VALUE : limitUsedCount.intValue();
        // A coupon rule takes the limit per coupon: each held coupon allows limitTimes uses, e.g.
        // 2 coupons with limitTimes 3 give 6; no limit stays unlimited. No coupon gives 0 uses.
        if (rule.hasPromotionCoupon()) {
            
            // 根据优惠劵的数量计算可用次数
            int couponSize = discountContext.getDiscountCredential().getCouponSize(rule.getPromotionCoupon().getUid());
            
            if (couponSize > 0) {
                int couponUsedCount = maxUsedCount;
                // The unlimited marker is kept as is instead of being multiplied.
                maxUsedCount = couponUsedCount == Integer.MAX_VALUE ? Integer.MAX_VALUE : (couponSize * couponUsedCount);
            } else {
                maxUsedCount = 0;
            }
        }
        
        // 扣除已使用促销的次数
        maxUsedCount = maxUsedCount - discountedBasket.getPromotionUseCount(rule);
        
        // 按预期的匹配
        if (expectedRuleItem == null || expectedRuleItem.getMatchCount() == null) {
            // Without an expected match count, the result is the allowed count minus this rule's
            // use count already in the result. For example, limitTimes 3 with one earlier use
            // gives 2. This value can be zero or negative.
            return maxUsedCount;
        }
        int expectMatchCount = expectedRuleItem.getMatchCount() == null ? 0 : expectedRuleItem.getMatchCount().intValue();
        // An expected match count caps the result. For example, 5 remaining uses with an expected
        // count of 2 gives 2.
        return Math.min(maxUsedCount, expectMatchCount);
    }
    
    /**
     * 创建活动组合并添加到已分配的小票项
     * 
     * @param discountContext 折扣上下文
     * @param discountedBasket 折扣结果
     * @param allocation 规则份额
     * @param expectedRuleItem 预期匹配项，可为空
     */
    private void applyGroupDiscount(DiscountContext discountContext, DiscountedBasket discountedBasket, RuleAllocation allocation,
            ExpectedMatchingRuleItem expectedRuleItem) {
        
        // 创建活动组合
        DiscountCompositeGroup compositeGroup = this.createCompositeGroup(discountContext, allocation.getRule(), true);
        // The group's use count goes up by the allocation's use count, which executePromotion
        // always sets to 1.
        compositeGroup.addUseCount(allocation.getUseCount());
        if (expectedRuleItem != null) {
            // The expected item is recorded on the group together with the number of uses it
            // consumed.
            compositeGroup.addExpectedRuleItem(new ExpectedMatchedRuleItem(expectedRuleItem, allocation.getUseCount()));
        }
        
        // 添加不打折的组合\添加需要打折的组合
        addNoneComposites(discountContext, discountedBasket, allocation.getRule(), compositeGroup, allocation.getPrimaryAllocations());
        addEnjoyComposites(discountContext, discountedBasket, allocation.getRule(), compositeGroup, allocation.getSecondaryAllocations());
    }
    
    /**
     * 添加赠送的组合
     */
    private void addEnjoyComposites(DiscountContext discountContext, DiscountedBasket discountedBasket, GiftPromotionRule rule,
            DiscountCompositeGroup compositeGroup, Map<BasketItem, BigDecimal> selectedAllocations) {
        
        // The keys are copied into a list so they can be walked by index. Because they come from a
        // HashMap, their order carries no meaning.
        List<BasketItem> composite = new ArrayList<>();
        for (BasketItem sharedItem : selectedAllocations.keySet()) {
            composite.add(sharedItem);
        }
        
        for (int i = composite.size() - 1; i >= 0; i--) {
            
            // 享受折扣的小票项
            BasketItem basketItem = composite.get(i);
            
            // Price and money are read in Enjoy_Promotion mode, the same mode the composite is
            // tagged with below.
            BigDecimal enjoyDiscountPrice = basketItem.getTotalPrice(DiscountMode.Enjoy_Promotion);
            BigDecimal enjoyDiscountMoney = basketItem.getTotalMoney(DiscountMode.Enjoy_Promotion);
            
            // 创建活动组合
            DiscountComposite discountComposite = new DiscountComposite(compositeGroup);
            discountComposite.setDiscountMode(DiscountMode.Enjoy_Promotion);
            discountComposite.setCalculateType(CalculateType.Money);
            discountComposite.setDiscountType(DiscountType.PROMOTION_GIFT);
            discountComposite.setQuantity(basketItem.getQuantity());
            discountComposite.setDiscountPrice(enjoyDiscountPrice);
            // The discount rate is zero while the discount money equals the line's whole total
            // money, so the full amount of this line is taken off. The credential values record
            // the same amounts.
            discountComposite.setDiscount(BigDecimal.ZERO);
            discountComposite.setDiscountMoney(enjoyDiscountMoney);
            discountComposite.setCredentialPrice(enjoyDiscountPrice);
            discountComposite.setCredentialMoney(enjoyDiscountMoney);
            basketItem.addDiscountComposite(discountComposite);
        }
    }
    
    /**
     * 添加不打折的组合
     */
    private void addNoneComposites(DiscountContext discountContext, DiscountedBasket discountedBasket, GiftPromotionRule rule,
            DiscountCompositeGroup compositeGroup, Map<BasketItem, BigDecimal> selectedAllocations) {
        
        // The same index walk over HashMap keys as in addEnjoyComposites, so the order carries no
        // meaning here either.
        List<BasketItem> composite = new ArrayList<>();
        for (BasketItem sharedItem : selectedAllocations.keySet()) {
            composite.add(sharedItem);
        }
        
        for (int i = composite.size() - 1; i >= 0; i--) {
            
            // 不享受折扣的小票项
            BasketItem basketItem = composite.get(i);
            
            // These values go only into the credential fields. The discount money stays zero, so
            // the line keeps its full amount while still belonging to the gift group.
            BigDecimal disablePrice = basketItem.getTotalPrice(DiscountMode.Enjoy_Promotion);
            BigDecimal disableMoney = basketItem.getTotalMoney(DiscountMode.Enjoy_Promotion);
            
            // 创建活动组合
            DiscountComposite discountComposite = new DiscountComposite(compositeGroup);
            discountComposite.setDiscountMode(DiscountMode.Enjoy_Promotion);
            discountComposite.setCalculateType(CalculateType.Money);
            discountComposite.setDiscountType(DiscountType.NONE);
            discountComposite.setQuantity(basketItem.getQuantity());
            discountComposite.setDiscountPrice(BigDecimal.ZERO);
            // This composite takes nothing off. It carries the FULL_DISCOUNT rate, a zero discount
            // price and zero discount money.
            discountComposite.setDiscount(DecimalUtil.FULL_DISCOUNT);
            discountComposite.setDiscountMoney(BigDecimal.ZERO);
            discountComposite.setCredentialPrice(disablePrice);
            discountComposite.setCredentialMoney(disableMoney);
            basketItem.addDiscountComposite(discountComposite);
        }
    }
    
    @Override
    public void sortRules(DiscountContext context, List<PromotionSnapshot> rules) {
        // The sort key is computed once per rule, before sorting, so the comparator only has to
        // look it up in the map.
        Map<GiftPromotionRule, BigDecimal> ruleQuorums = collectRuleQuorums(rules);
        // Every rule in the list has an entry in the map because both are built from the same
        // list, so the comparator's lookups always find a value.
        Collections.sort(rules, new RuleQuorumComparator(context, rules, ruleQuorums));
    }
    
    /**
     * 收集每条规则用于排序的数量
     * 
     * @param rules 规则
     * @return 规则与排序数量的对应
     */
    private Map<GiftPromotionRule, BigDecimal> collectRuleQuorums(List<PromotionSnapshot> rules) {
        Map<GiftPromotionRule, BigDecimal> ruleQuorums = new HashMap<GiftPromotionRule, BigDecimal>();
        for (PromotionSnapshot promotionSnapshot : rules) {
            GiftPromotionRule rule = (GiftPromotionRule)promotionSnapshot;
            
            // A missing quorum becomes Long.MAX_VALUE, which puts the rule first in the descending
            // order.
            BigDecimal bestQuorum = rule.getQuorumQuantity();
            bestQuorum = bestQuorum == null ? new BigDecimal(Long.MAX_VALUE) : bestQuorum;
            
            // 有要求数量时优先使用
            if (rule.getRequireItemsQuorumQuantity() != null) {
                // The require quorum takes precedence over the plain quorum. For example, quorum 5
                // with require quorum 3 sorts by 3, quorum 5 with no require quorum sorts by 5,
                // and neither sorts by Long.MAX_VALUE.
                bestQuorum = rule.getRequireItemsQuorumQuantity();
            }
            
            ruleQuorums.put(rule, bestQuorum);
        }
        return ruleQuorums;
    }
    
    /**
     * 是否满足规则
     * 
     * @param discountContext 折扣上下文
     * @param allocation 规则份额
     * @param basketItems 小票项
     * @param expectedRuleItem 预期匹配项
     * @return 是否满足
     */
    private boolean matchRuleItems(DiscountContext discountContext, RuleAllocation allocation, List<BasketItem> basketItems,
            ExpectedMatchingRuleItem expectedRuleItem) {
        
        // The modes are checked in a fixed order. A rule that has both selection counts set uses
        // selection matching even if its quorum quantities are also set. Only a rule with neither
        // pair complete falls through to per-product quantities.
        GiftPromotionRule rule = allocation.getRule();
        
        // 按选数策略匹配
        if (rule.getBasketSelectionAndCount() != null && rule.getGiftSelectionAndCount() != null) {
            // Selection mode needs both the basket-side and the gift-side selection counts to be
            // non-null.
            return matchBasketSelection(discountContext, allocation, basketItems);
        }
        
        // 按份额数量匹配
        if (rule.getGiftItemsQuorumQuantity() != null && rule.getRequireItemsQuorumQuantity() != null) {
            return matchQuorumItems(discountContext, allocation, basketItems);
        }
        
        // 按商品数量匹配
        return matchProductQuantities(discountContext, allocation, basketItems);
    }
    
    /**
     * 按选数策略匹配
     * 
     * @param discountContext 折扣上下文
     * @param allocation 规则份额
     * @param basketItems 小票项
     * @return 是否满足
     */
    private boolean matchBasketSelection(DiscountContext discountContext, RuleAllocation allocation, List<BasketItem> basketItems) {
        
        GiftPromotionRule rule = allocation.getRule();
        
        // requireItems come from filterRequireItems, which filters by the rule's gift scope.
        // giftItems come from filterGiftItems, which filters by the basket scope. Either list
        // being empty fails the match at once.
        List<BasketItem> requireItems = filterRequireItems(discountContext, rule, basketItems);
        if (requireItems.size() <= 0) {
            return false;
        }
        
        List<BasketItem> giftItems = filterGiftItems(discountContext, rule, basketItems);
        if (giftItems.size() <= 0) {
            return false;
        }
        
        // 分配初始数量
        if (!allocateRemainingItems(allocation, requireItems, giftItems)) {
            return false;
        }
        
        // 按选数策略选品
        if (!allocateSelectedItems(allocation, requireItems, giftItems)) {
            return false;
        }
        
        // Reaching this point already means both counts were filled. This check only adds the
        // requirement that at least one entry exists.
        return hasAllocations(allocation);
    }
    
    /**
     * 按规则的购买范围筛选小票项
     * 
     * @param discountContext 折扣上下文
     * @param rule 规则
     * @param basketItems 小票项
     * @return 范围内的小票项
     */
    private List<BasketItem> filterGiftItems(DiscountContext discountContext, GiftPromotionRule rule, List<BasketItem> basketItems) {
        // The filter is applied to the scope products returned for the rule's basket scope uid and
        // the current user.
        return BasketItemAllTagScopeFilter.filterByScope(basketItems,
                QueryHolder.getQuery().queryScopeProducts(rule.getBasketScopeUid(), discountContext.getUserId()));
    }
    
    /**
     * 按规则的赠送范围筛选小票项
     * 
     * @param discountContext 折扣上下文
     * @param rule 规则
     * @param basketItems 小票项
     * @return 范围内的小票项
     */
    private List<BasketItem> filterRequireItems(DiscountContext discountContext, GiftPromotionRule rule, List<BasketItem> basketItems) {
        // The filter is applied to the scope products returned for the rule's gift scope uid and
        // the current user.
        return BasketItemAllTagScopeFilter.filterByScope(basketItems,
                QueryHolder.getQuery().queryScopeProducts(rule.getGiftScopeUid(), discountContext.getUserId()));
    }
    
    /**
     * 从最后一项开始分配不打折的份额，先分配不在 requireItems 中的小票项
     * 
     * @param allocation 规则份额
     * @param requireItems 另一组小票项
     * @param giftItems 要分配的小票项
     * @return 是否分配足够
     */
    private boolean allocateSelectedItems(RuleAllocation allocation, List<BasketItem> requireItems, List<BasketItem> giftItems) {
        
        // 要选的数量
        BigDecimal selectRemaining = allocation.getRule().getBasketSelectCount();
        
        // 先分配不在另一组中的小票项
        for (int i = giftItems.size() - 1; i >= 0; i--) {
            // Lines are walked from the end of the list. The first pass takes only lines that are
            // not also in requireItems, so lines claimable as gifts are used for the charged side
            // last.
            BasketItem giftItem = giftItems.get(i);
            if (requireItems.contains(giftItem)) {
                continue;
            }
            
            // 可分配的数量
            BigDecimal allocatableQuantity = giftItem.getQuantity().subtract(allocation.getAllocatedQuantity(giftItem));
            if (allocatableQuantity.compareTo(BigDecimal.ZERO) == 0) {
                continue;
            }
            
            // The step takes the smaller of the line's free quantity and what is still needed. For
            // example, with basketSelectCount 3, a free quantity of 2 takes 2 and leaves 1 for the
            // next line.
            BigDecimal allocateQuantity = allocatableQuantity.compareTo(selectRemaining) > 0 ? selectRemaining : allocatableQuantity;
            
            // 添加份额,并更新剩余可以分配的
            selectRemaining = selectRemaining.subtract(allocateQuantity);
            allocation.addPrimaryAllocation(giftItem, allocateQuantity);
            
            // Success returns as soon as the count is filled, so no later line is touched.
            if (selectRemaining.compareTo(BigDecimal.ZERO) == 0) {
                return true;
            }
        }
        
        // 再分配两组都包含的小票项
        for (int i = giftItems.size() - 1; i >= 0; i--) {
            // The second pass takes lines in both lists, still from the end. Their free quantity
            // already excludes units gifted by allocateRemainingItems.
            BasketItem giftItem = giftItems.get(i);
            if (!requireItems.contains(giftItem)) {
                continue;
            }
            
            // 可分配的数量
            BigDecimal allocatableQuantity = giftItem.getQuantity().subtract(allocation.getAllocatedQuantity(giftItem));
            if (allocatableQuantity.compareTo(BigDecimal.ZERO) == 0) {
                continue;
            }
            
            BigDecimal allocateQuantity = allocatableQuantity.compareTo(selectRemaining) > 0 ? selectRemaining : allocatableQuantity;
            
            // 添加份额,并更新剩余可以分配的
            selectRemaining = selectRemaining.subtract(allocateQuantity);
            allocation.addPrimaryAllocation(giftItem, allocateQuantity);
            
            if (selectRemaining.compareTo(BigDecimal.ZERO) == 0) {
                return true;
            }
            
        }
        
        // Both passes ran out before the count was filled, so this share cannot be formed.
        return false;
        
    }
    
    /**
     * 按顺序分配赠送的份额，先分配不在 giftItems 中的小票项
     * 
     * @param allocation 规则份额
     * @param requireItems 要分配的小票项
     * @param giftItems 另一组小票项
     * @return 是否分配足够
     */
    private boolean allocateRemainingItems(RuleAllocation allocation, List<BasketItem> requireItems, List<BasketItem> giftItems) {
        
        // 还要选的数量
        BigDecimal remaining = allocation.getRule().getGiftSelectCount();
        
        // Lines are walked from the front of the list. Lines that are also in giftItems are
        // skipped here, so the gifted quantity comes first from lines only the gift scope covers.
        for (BasketItem requireItem : requireItems) {
            
            // 先跳过两组都包含的小票项
            if (giftItems.contains(requireItem)) {
                continue;
            }
            
            // 可分配的数量
            BigDecimal allocatableQuantity = requireItem.getQuantity().subtract(allocation.getAllocatedQuantity(requireItem));
            if (allocatableQuantity.compareTo(BigDecimal.ZERO) == 0) {
                continue;
            }
            
            // The step takes the smaller of the free quantity and the remaining gift count. For
            // example, with giftSelectCount 1 and a line with 4 free, 1 is gifted and the method
            // returns.
            BigDecimal allocateQuantity = allocatableQuantity.compareTo(remaining) > 0 ? remaining : allocatableQuantity;
            
            // 添加份额,并更新剩余可以分配的
            remaining = remaining.subtract(allocateQuantity);
            allocation.addSecondaryAllocation(requireItem, allocateQuantity);
            if (remaining.compareTo(BigDecimal.ZERO) == 0) {
                return true;
            }
            
        }
        
        // The second pass uses only overlapping lines, in front-to-back order, for any gift count
        // still left.
        for (BasketItem requireItem : requireItems) {
            
            // 只处理两组都包含的小票项
            if (!giftItems.contains(requireItem)) {
                continue;
            }
            
            // 可分配的数量
            BigDecimal allocatableQuantity = requireItem.getQuantity().subtract(allocation.getAllocatedQuantity(requireItem));
            if (allocatableQuantity.compareTo(BigDecimal.ZERO) == 0) {
                continue;
            }
            
            BigDecimal allocateQuantity = allocatableQuantity.compareTo(remaining) > 0 ? remaining : allocatableQuantity;
            
            // 添加份额,并更新剩余可以分配的
            remaining = remaining.subtract(allocateQuantity);
            allocation.addSecondaryAllocation(requireItem, allocateQuantity);
            if (remaining.compareTo(BigDecimal.ZERO) == 0) {
                return true;
            }
            
        }
        
        // There was not enough quantity in gift scope to cover giftSelectCount.
        return false;
    }
    
    /**
     * 是否已经有小票项分配
     * 
     * @param allocation 规则份额
     * @return 是否有分配
     */
    private boolean hasAllocations(RuleAllocation allocation) {
        // A share counts as matched only if at least one of its two maps has an entry.
        return allocation.getPrimaryAllocations().size() > 0 || allocation.getSecondaryAllocations().size() > 0;
    }
    
    /**
     * 按商品数量匹配
     * 
     * @param discountContext 折扣上下文
     * @param allocation 规则份额
     * @param basketItems 小票项
     * @return 是否满足
     */
    private boolean matchProductQuantities(DiscountContext discountContext, RuleAllocation allocation, List<BasketItem> basketItems) {
        
        // 按商品分组小票项
        Map<Long, List<BasketItem>> basketItemMap = BasketItemSplitter.groupByProductUid(basketItems);
        
        // Gift quantities are allocated before the charged quantities. When a product appears in
        // both maps, the charged side can then use only what is left after the gift.
        if (!allocateRequiredProducts(allocation, basketItemMap)) {
            return false;
        }
        
        if (!allocateSelectedProducts(allocation, basketItemMap)) {
            return false;
        }
        
        return hasAllocations(allocation);
    }
    
    /**
     * 按商品数量分配不打折的份额，扣除已占用的数量
     * 
     * @param allocation 规则份额
     * @param basketItemMap 按商品分组的小票项
     * @return 是否分配足够
     */
    private boolean allocateSelectedProducts(RuleAllocation allocation, Map<Long, List<BasketItem>> basketItemMap) {
        
        // 要选的数量
        Map<Long, BigDecimal> selection = allocation.getRule().getBasketProductQuantities();
        
        // Every product in the rule's basket quantity map must be fully covered. An empty map
        // returns true without allocating anything.
        for (Long productUid : selection.keySet()) {
            
            // 商品要求的数量
            BigDecimal selectRemaining = selection.get(productUid);
            
            // 当前商品的小票项
            List<BasketItem> basketItems = basketItemMap.get(productUid);
            // A product with no lines in the basket fails the rule only if its required quantity
            // is above zero.
            if (basketItems == null) {
                
                // 数量不足则不满足规则
                if (selectRemaining.compareTo(BigDecimal.ZERO) > 0) {
                    return false;
                }
                continue;
            }
            
            for (BasketItem item : basketItems) {
                
                // 商品不一致则跳过
                if (item.getProductUid() != productUid) {
                    continue;
                }
                
                // 当前小票项可用的数量
                BigDecimal allocatedQuantity = allocation.getAllocatedQuantity(item);
                BigDecimal itemUsableQuantity = item.getQuantity().subtract(allocatedQuantity);
                if (itemUsableQuantity.compareTo(BigDecimal.ZERO) <= 0) {
                    continue;
                }
                
                // 份额够用
                if (selectRemaining.compareTo(itemUsableQuantity) >= 0) {
                    // A line is taken whole while the need is at least its free quantity. For
                    // example, needing 3 with lines of 2 and 5 free takes 2, then 1 from the
                    // second line in the branch below.
                    allocation.addPrimaryAllocation(item, itemUsableQuantity);
                    selectRemaining = selectRemaining.subtract(itemUsableQuantity);
                    if (selectRemaining.compareTo(BigDecimal.ZERO) <= 0) {
                        break;
                    }
                    continue;
                }
                
                // 份额不够
                if (selectRemaining.compareTo(itemUsableQuantity) < 0) {
                    allocation.addPrimaryAllocation(item, selectRemaining);
                    // Subtracting the value from itself sets the remaining quantity to zero, which
                    // ends this product successfully.
                    selectRemaining = selectRemaining.subtract(selectRemaining);
                    break;
                }
            }
            
            // 数量不足则不满足规则
            if (selectRemaining.compareTo(BigDecimal.ZERO) > 0) {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * 按商品数量分配赠送的份额，扣除已占用的数量
     * 
     * @param allocation 规则份额
     * @param basketItemMap 按商品分组的小票项
     * @return 是否分配足够
     */
    private boolean allocateRequiredProducts(RuleAllocation allocation, Map<Long, List<BasketItem>> basketItemMap) {
        
        // 要求的数量
        Map<Long, BigDecimal> requires = allocation.getRule().getGiftProductQuantities();
        
        // This mirrors allocateSelectedProducts, but reads the rule's gift quantities and records
        // secondary (gifted) allocations.
        for (Long productUid : requires.keySet()) {
            
            // 商品要求的数量
            BigDecimal requireRemaining = requires.get(productUid);
            
            // 当前商品的小票项
            List<BasketItem> basketItems = basketItemMap.get(productUid);
            if (basketItems == null) {
                
                // 数量不足则不满足规则
                if (requireRemaining.compareTo(BigDecimal.ZERO) > 0) {
                    return false;
                }
                continue;
            }
            
            for (BasketItem item : basketItems) {
                
                // 商品不一致则跳过
                if (item.getProductUid() != productUid) {
                    continue;
                }
                
                // 当前小票项可用的数量
                BigDecimal allocatedQuantity = allocation.getAllocatedQuantity(item);
                BigDecimal itemUsableQuantity = item.getQuantity().subtract(allocatedQuantity);
                if (itemUsableQuantity.compareTo(BigDecimal.ZERO) <= 0) {
                    continue;
                }
                
                // 份额够用
                if (requireRemaining.compareTo(itemUsableQuantity) >= 0) {
                    // The whole free quantity of the line is gifted when the need is at least that
                    // large. For example, needing 2 against a line with 1 free takes 1 and moves
                    // on.
                    allocation.addSecondaryAllocation(item, itemUsableQuantity);
                    requireRemaining = requireRemaining.subtract(itemUsableQuantity);
                    if (requireRemaining.compareTo(BigDecimal.ZERO) <= 0) {
                        break;
                    }
                    continue;
                }
                
                // 份额不够
                if (requireRemaining.compareTo(itemUsableQuantity) < 0) {
                    // Only the remaining need is taken from a larger line, and the need drops to
                    // zero.
                    allocation.addSecondaryAllocation(item, requireRemaining);
                    requireRemaining = requireRemaining.subtract(requireRemaining);
                    break;
                }
            }
            
            // 数量不足则不满足规则
            if (requireRemaining.compareTo(BigDecimal.ZERO) > 0) {
                return false;
            }
        }
        
        // Returns true once every product in the gift quantity map has been covered. An empty map
        // also returns true.
        return true;
    }
    
    /**
     * 按要求数量和赠送数量匹配
     * 
     * @param discountContext 折扣上下文
     * @param allocation 规则份额
     * @param basketItems 小票项
     * @return 是否满足
     */
    private boolean matchQuorumItems(DiscountContext discountContext, RuleAllocation allocation, List<BasketItem> basketItems) {
        
        // 找出适用的小票项
        List<BasketItem> quorumItems = filterQuorumItems(discountContext, allocation.getRule(), basketItems);
        // Without applicable lines, neither quorum part can be allocated.
        if (quorumItems.size() <= 0) {
            return false;
        }
        
        // 根据赠送份额来分配
        if (!allocateGiftQuorum(allocation, quorumItems)) {
            return false;
        }
        
        // 根据剩余要求份额来分配
        if (!allocateQuorumSurplus(allocation, quorumItems)) {
            // Reaching this point means both quorum parts were filled.
            return false;
        }
        
        return hasAllocations(allocation);
    }
    
    /**
     * 找出按数量匹配时适用的小票项
     * 
     * @param discountContext 折扣上下文
     * @param rule 规则
     * @param basketItems 小票项
     * @return 适用的小票项
     */
    private List<BasketItem> filterQuorumItems(DiscountContext discountContext, GiftPromotionRule rule, List<BasketItem> basketItems) {
        
        // An explicit product map takes priority over the scope. Lines are kept when their product
        // uid is a key of the map.
        Map<Long, BigDecimal> selection = rule.getBasketProductQuantities();
        if (selection.size() > 0) {
            
            // 按指定商品筛选
            List<BasketItem> quorumItems = new ArrayList<BasketItem>();
            for (BasketItem item : basketItems) {
                if (selection.containsKey(item.getProductUid())) {
                    quorumItems.add(item);
                }
            }
            return quorumItems;
        }
        
        // A null or zero scope uid means no scope, and then no lines apply.
        if (rule.getBasketScopeUid() != null && rule.getBasketScopeUid().longValue() != 0) {
            
            // 按范围筛选
            return BasketItemAllTagScopeFilter.filterByScope(basketItems,
                    QueryHolder.getQuery().queryScopeProducts(rule.getBasketScopeUid(), discountContext.getUserId()));
        }
        
        return new ArrayList<BasketItem>();
    }
    
    /**
     * 从最后一项开始分配要求数量减去赠送数量的份额
     * 
     * @param allocation 规则份额
     * @param giftItems 适用的小票项
     * @return 是否分配足够
     */
    private boolean allocateQuorumSurplus(RuleAllocation allocation, List<BasketItem> giftItems) {
        
        GiftPromotionRule rule = allocation.getRule();
        // Only the part of the require quorum that the gift does not already cover is charged. For
        // example, require 3 minus gift 1 leaves 2.
        BigDecimal remaining = rule.getRequireItemsQuorumQuantity().subtract(rule.getGiftItemsQuorumQuantity());
        for (int i = giftItems.size() - 1; i >= 0; i--) {
            BasketItem giftItem = giftItems.get(i);
            
            // 可分配的数量
            BigDecimal allocatableQuantity = giftItem.getQuantity().subtract(allocation.getAllocatedQuantity(giftItem));
            if (allocatableQuantity.compareTo(BigDecimal.ZERO) <= 0) {
                continue;
            }
            
            // The step takes the smaller of the line's free quantity and what remains, and it
            // skips lines whose free quantity is already used up.
            BigDecimal allocateQuantity = allocatableQuantity.compareTo(remaining) >= 0 ? remaining : allocatableQuantity;
            
            // 添加份额
            allocation.addPrimaryAllocation(giftItem, allocateQuantity);
            remaining = remaining.subtract(allocateQuantity);
            if (remaining.compareTo(BigDecimal.ZERO) <= 0) {
                break;
            }
            
        }
        
        // Success means the charged remainder was fully covered before the list ran out.
        return remaining.compareTo(BigDecimal.ZERO) <= 0;
    }
    
    /**
     * 从第一项开始分配赠送份额
     * 
     * @param allocation 规则份额
     * @param giftItems 适用的小票项
     * @return 是否分配足够
     */
    private boolean allocateGiftQuorum(RuleAllocation allocation, List<BasketItem> giftItems) {
        
        // 需要赠送的份额
        BigDecimal giftRemaining = allocation.getRule().getGiftItemsQuorumQuantity();
        // Lines are walked from the front, and each one gives as much as it can until the gift
        // quorum is reached.
        for (int i = 0; i < giftItems.size(); i++) {
            
            BasketItem giftItem = giftItems.get(i);
            BigDecimal allocatableQuantity = giftItem.getQuantity().subtract(allocation.getAllocatedQuantity(giftItem));
            if (allocatableQuantity.compareTo(BigDecimal.ZERO) <= 0) {
                continue;
            }
            
            // 取剩余份额与可分配数量的较小值
            BigDecimal allocateQuantity = giftRemaining.compareTo(allocatableQuantity) >= 0 ? allocatableQuantity : giftRemaining;
            allocation.addSecondaryAllocation(giftItem, allocateQuantity);
            
            giftRemaining = giftRemaining.subtract(allocateQuantity);
            
            // 满足要求了即可退出
            if (giftRemaining.compareTo(BigDecimal.ZERO) <= 0) {
                break;
            }
        }
        
        // Returns false when the whole list together held less than the gift quorum.
        return giftRemaining.compareTo(BigDecimal.ZERO) <= 0;
    }
    
    @Override
    public void prepareRules(DiscountContext discountContext, List<PromotionSnapshot> availableRules) {
        
        // 剔除没有适用小票项的规则
        for (int i = availableRules.size() - 1; i >= 0; i--) {
            // The walk runs from the end so that remove(i) never shifts a rule not yet visited.
            // Each rule is checked against the whole basket with no expected item. A rule with no
            // applicable line gets a context reason and is dropped.
            GiftPromotionRule currentRule = (GiftPromotionRule)availableRules.get(i);
            List<BasketItem> giftItems = selectBasketItems(discountContext, currentRule, discountContext.getBasket().getBasketItems(),
                    null);
            if (giftItems.size() == 0) {
                discountContext.getHandlerContext().addContextPromotionReason(new PromotionReason(currentRule, PromotionReasonType.BasketItem));
                availableRules.remove(i);
            }
        }
    }
    
    /**
     * 筛选规则适用的小票项
     * 
     * @param discountContext 折扣上下文
     * @param rule 规则
     * @param basketItems 小票项
     * @param expectedRuleItem 预期匹配项
     * @return 适用的小票项
     */
    @Override
    public List<BasketItem> selectBasketItems(DiscountContext discountContext, PromotionSnapshot rule, List<BasketItem> basketItems,
            ExpectedMatchingRuleItem expectedRuleItem) {
        
        // 促销组合
        GiftPromotionRule giftRule = (GiftPromotionRule)rule;
        // The group is built without a snapshot copy because it is only needed to drive the scope
        // filter.
        DiscountCompositeGroup compositeGroup = createCompositeGroup(discountContext, giftRule, false);
        
        // 按活动组合范围筛选小票项
        List<BasketItem> sortedItems = discountContext.getHandlerContext().getScopeFilter().filter(basketItems, compositeGroup);
        if (sortedItems.size() == 0) {
            return sortedItems;
        }
        
        // 按选数策略的范围筛选
        if (giftRule.getBasketSelectionAndCount() != null && giftRule.getGiftSelectionAndCount() != null) {
            
            // Matching is by product uid, so any line whose product appears in either scope result
            // is kept, including other lines of that product.
            List<Long> productUids = new ArrayList<Long>();
            for (BasketItem basketItem : filterRequireItems(discountContext, giftRule, sortedItems)) {
                productUids.add(basketItem.getProductUid());
            }
            
            for (BasketItem basketItem : filterGiftItems(discountContext, giftRule, sortedItems)) {
                productUids.add(basketItem.getProductUid());
            }
            
            // 只保留范围内的商品
            for (int i = sortedItems.size() - 1; i >= 0; i--) {
                BasketItem item = sortedItems.get(i);
                if (!productUids.contains(item.getProductUid())) {
                    sortedItems.remove(i);
                }
            }
            return sortedItems;
            
        }
        
        // 按数量匹配的小票项
        if (giftRule.getGiftItemsQuorumQuantity() != null && giftRule.getRequireItemsQuorumQuantity() != null) {
            // Quorum mode returns the same lines that matchQuorumItems would work on.
            return filterQuorumItems(discountContext, giftRule, sortedItems);
        }
        
        // 按指定商品的小票项
        List<Long> productUids = new ArrayList<Long>();
        // In product mode, a line is kept if its product is in either the gift quantity map or the
        // basket quantity map.
        productUids.addAll(giftRule.getGiftProductQuantities().keySet());
        productUids.addAll(giftRule.getBasketProductQuantities().keySet());
        
        // 只保留指定的商品
        for (int i = sortedItems.size() - 1; i >= 0; i--) {
            BasketItem item = sortedItems.get(i);
            if (!productUids.contains(item.getProductUid())) {
                sortedItems.remove(i);
            }
        }
        
        return sortedItems;
    }
    
    /**
     * 规则份额
     */
    private static class RuleAllocation {
        
        /**
         * 本次计算占用的次数
         */
        private int useCount = 0;
        
        /**
         * 不打折的小票项及数量
         */
        private Map<BasketItem, BigDecimal> primaryAllocations = new HashMap<BasketItem, BigDecimal>();
        
        /**
         * 赠送的小票项及数量
         */
        private Map<BasketItem, BigDecimal> secondaryAllocations = new HashMap<BasketItem, BigDecimal>();
        
        /**
         * 当前的规则
         */
        private GiftPromotionRule rule;
        
        /**
         * 构造函数
         * 
         * @param rule 规则
         * @param useCount 占用次数
         */
        public RuleAllocation(GiftPromotionRule rule, int useCount) {
            // The use count is set only here, since the class has no setter for it.
            this.rule = rule;
            this.useCount = useCount;
        }
        
        /**
         * 获取小票项已分配的总数量
         * 
         * @param basketItem 小票项
         */
        public final BigDecimal getAllocatedQuantity(BasketItem basketItem) {
            // Primary and secondary quantities are summed, so every allocator sees what the other
            // side of the same share has already taken from a line.
            BigDecimal primaryAllocated = getPrimaryAllocated(basketItem);
            BigDecimal secondaryAllocated = getSecondaryAllocated(basketItem);
            BigDecimal totalAllocated = BigDecimal.ZERO.add(primaryAllocated).add(secondaryAllocated);
            return totalAllocated;
        }
        
        /**
         * 累加不打折的分配数量
         * 
         * @param item 小票项
         * @param quantity 数量
         */
        public final void addPrimaryAllocation(BasketItem item, BigDecimal quantity) {
            // Repeated allocations to the same line add up instead of replacing each other.
            BigDecimal itemAllocated = primaryAllocations.get(item);
            itemAllocated = itemAllocated == null ? quantity : itemAllocated.add(quantity);
            primaryAllocations.put(item, itemAllocated);
        }
        
        /**
         * 累加赠送的分配数量
         * 
         * @param item 小票项
         * @param quantity 数量
         */
        public final void addSecondaryAllocation(BasketItem item, BigDecimal quantity) {
            BigDecimal itemAllocated = secondaryAllocations.get(item);
            // Repeated gift allocations to the same line also add up.
            itemAllocated = itemAllocated == null ? quantity : itemAllocated.add(quantity);
            
            secondaryAllocations.put(item, itemAllocated);
        }
        
        /**
         * 获取小票项不打折的分配数量
         * 
         * @param basketItem 小票项
         */
        public final BigDecimal getPrimaryAllocated(BasketItem basketItem) {
            // A line with no primary entry reads as zero, which the allocators' subtractions rely
            // on.
            BigDecimal value = primaryAllocations.get(basketItem);
            return value == null ? BigDecimal.ZERO : value;
        }
        
        /**
         * 获取小票项赠送的分配数量
         * 
         * @param basketItem 小票项
         */
        public final BigDecimal getSecondaryAllocated(BasketItem basketItem) {
            // A line with no secondary entry reads as zero.
            BigDecimal value = secondaryAllocations.get(basketItem);
            return value == null ? BigDecimal.ZERO : value;
        }
        
        /**
         * 设置secondaryAllocations字段
         * 
         * @param secondaryAllocations 为secondaryAllocations赋值
         */
        public final void setSecondaryAllocations(Map<BasketItem, BigDecimal> secondaryAllocations) {
            // allocateBasketItems uses this setter to swap in a map keyed by the split items.
            this.secondaryAllocations = secondaryAllocations;
        }
        
        /**
         * 获取 secondaryAllocations 字段
         * 
         * @return 返回 secondaryAllocations
         */
        public final Map<BasketItem, BigDecimal> getSecondaryAllocations() {
            return secondaryAllocations;
        }
        
        /**
         * 设置primaryAllocations字段
         * 
         * @param primaryAllocations 为primaryAllocations赋值
         */
        public final void setPrimaryAllocations(Map<BasketItem, BigDecimal> primaryAllocations) {
            // allocateBasketItems also uses this setter for the charged side.
            this.primaryAllocations = primaryAllocations;
        }
        
        /**
         * 获取 primaryAllocations 字段
         * 
         * @return 返回 primaryAllocations
         */
        public final Map<BasketItem, BigDecimal> getPrimaryAllocations() {
            return primaryAllocations;
        }
        
        /**
         * 获取 useCount 字段
         * 
         * @return 返回 useCount
         */
        public final int getUseCount() {
            // applyGroupDiscount adds this count to the group's use count.
            return useCount;
        }
        
        /**
         * 获取 rule 字段：当前的规则
         * 
         * @return 返回 rule
         */
        public final GiftPromotionRule getRule() {
            return rule;
        }
        
    }
    
    /**
     * 按规则的排序数量从大到小排序的比较器
     */
    private class RuleQuorumComparator<T extends PromotionSnapshot> extends BasketItemComparator {
        
        /**
         * 规则的排序数量
         */
        private Map<T, BigDecimal> ruleQuorums;
        
        @Override
        public int compare(Object o1, Object o2) {
            // Both arguments are cast to the rule type and compared only by their stored quorum
            // values.
            return this.compareRules((T)o1, (T)o2);
        }
        
        /**
         * 构造函数
         * 
         * @param discountContext 折扣上下文
         * @param rules 规则
         * @param ruleQuorums 规则的排序数量
         */
        public RuleQuorumComparator(DiscountContext discountContext, List<T> rules, Map<T, BigDecimal> ruleQuorums) {
            // The context and rules go to the BasketItemComparator base. The quorum map is kept
            // for compareRules.
            super(discountContext, rules);
            this.ruleQuorums = ruleQuorums;
        }
        
        @Override
        public int compareRules(PromotionSnapshot rule1, PromotionSnapshot rule2) {
            // The comparison is negated to give descending order, so a rule with quorum 5 sorts
            // before one with 3.
            return ruleQuorums.get(rule1).compareTo(ruleQuorums.get(rule2)) * -1;
        }
    }
}
