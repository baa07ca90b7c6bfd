/*
 * Links a customer category to a promotion rule by uid. It is a plain holder whose three long
 * fields stay 0 until their setters are called.
 */
package cn.garravan.valririo.checkout.discount.request;

public class CustomerCategoryRule {
    private long uid;
    private long customerCategoryUid;
    private long promotionRuleUid;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getCustomerCategoryUid() {
        return customerCategoryUid;
    }

    public void setCustomerCategoryUid(long customerCategoryUid) {
        this.customerCategoryUid = customerCategoryUid;
    }

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }
}
