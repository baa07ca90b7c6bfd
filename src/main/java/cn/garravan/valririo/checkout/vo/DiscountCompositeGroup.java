/*
 * Gathers the discount records that share one DiscountModel, together with a use count, the rule
 * items the discount expects and any combined models. The getters hand out the live lists, and
 * DiscountComposite edits these directly in bind, unbind and mergeGroup, so changes made through
 * them show up in the group. The totals sum over whatever records the list holds when they are
 * called.
 */
package cn.garravan.valririo.checkout.vo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DiscountCompositeGroup implements Cloneable {
    /** DiscountComposite 列表 */
    private List<DiscountComposite> discountComposites = new ArrayList<DiscountComposite>();
    /** 组合折扣组合 */
    private List<DiscountModel> combinedDiscountModels = new ArrayList<DiscountModel>();
    /** 当前折扣访问使用次数 */
    private int useCount = 0;
    /** 期望匹配的规则项 */
    private List<ExpectedMatchedRuleItem> expectedRuleItems = new ArrayList<ExpectedMatchedRuleItem>();
    /** 当前 DiscountModel */
    private DiscountModel discountModel;

    public DiscountCompositeGroup(DiscountModel discountModel) {
        this.discountModel = discountModel;
    }

    public List<DiscountComposite> getDiscountComposites() {
        return discountComposites;
    }

    public void setDiscountComposites(List<DiscountComposite> discountComposites) {
        this.discountComposites = discountComposites;
    }

    public DiscountModel getDiscountModel() {
        return discountModel;
    }

    public void setDiscountModel(DiscountModel discountModel) {
        this.discountModel = discountModel;
    }

    public List<DiscountModel> getCombinedDiscountModels() {
        return combinedDiscountModels;
    }

    public void setCombinedDiscountModels(List<DiscountModel> combinedDiscountModels) {
        this.combinedDiscountModels = combinedDiscountModels;
    }

    public int getUseCount() {
        return useCount;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    public List<ExpectedMatchedRuleItem> getExpectedRuleItems() {
        return expectedRuleItems;
    }

    public void setExpectedRuleItems(List<ExpectedMatchedRuleItem> expectedRuleItems) {
        this.expectedRuleItems = expectedRuleItems;
    }

    public void addExpectedRuleItem(ExpectedMatchedRuleItem expectedMathedRuleItem) {
        // Entries are matched by the identity of their expected rule item. A match gets the
        // incoming count added (2 plus 3 gives 5) and the incoming object is dropped; with no
        // match, the object is appended as is.
        boolean findit = false;
        for (ExpectedMatchedRuleItem emri : this.expectedRuleItems) {
            if (emri.getExpectedRuleItem() == expectedMathedRuleItem.getExpectedRuleItem()) {
                emri.setExpectedCount(emri.getExpectedCount().intValue() + expectedMathedRuleItem.getExpectedCount().intValue());
                findit = true;
                break;
            }
        }
        if (findit == false) {
            this.expectedRuleItems.add(expectedMathedRuleItem);
        }
    }

    public void addCombinedDiscountModel(DiscountModel combinedDiscountModel) {
        this.combinedDiscountModels.add(combinedDiscountModel);
    }

    public void addUseCount(int useCount) {
        this.useCount += useCount;
    }

    public void addDiscountComposite(DiscountComposite discountComposite) {
        // Appends without a duplicate check. bind() does its own contains check first, while
        // mergeGroup calls this directly.
        this.discountComposites.add(discountComposite);
    }

    public BigDecimal getTotalDiscountMoney() {
        // Sums discountMoney over the listed records; an empty group gives zero.
        BigDecimal totalDiscountMoney = BigDecimal.ZERO;
        for (DiscountComposite dc : this.discountComposites) {
            totalDiscountMoney = totalDiscountMoney.add(dc.getDiscountMoney());
        }
        return totalDiscountMoney;
    }

    public BigDecimal getTotalCredentialMoney() {
        BigDecimal totalCredentialMoney = BigDecimal.ZERO;
        for (DiscountComposite dc : this.discountComposites) {
            totalCredentialMoney = totalCredentialMoney.add(dc.getCredentialMoney());
        }
        return totalCredentialMoney;
    }

    @Override
    public DiscountCompositeGroup clone () {
        // Shallow copy: the clone shares all three lists and the model with this group, so
        // additions through either show in both. Only useCount is independent.
        DiscountCompositeGroup discountCompositeGroup = null;
        try {
            discountCompositeGroup = (DiscountCompositeGroup) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return discountCompositeGroup;
    }
}
