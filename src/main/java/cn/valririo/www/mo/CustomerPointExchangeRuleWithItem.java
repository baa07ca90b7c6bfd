/*
 * Pairs a SyncCustomerPointExchangeRule with a SyncCustomerPointExchangeRuleItem so both travel as
 * one serializable object.
 */
package cn.valririo.www.mo;

import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeRule;
import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeRuleItem;
import java.io.Serializable;

public class CustomerPointExchangeRuleWithItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Both are non-transient fields, so Java serialization of this object also requires both
     * entity types to be Serializable.
     */
    private SyncCustomerPointExchangeRule rule;
    private SyncCustomerPointExchangeRuleItem item;

    public CustomerPointExchangeRuleWithItem() {
    }

    public SyncCustomerPointExchangeRule getRule() {
        return rule;
    }

    public void setRule(SyncCustomerPointExchangeRule rule) {
        this.rule = rule;
    }

    public SyncCustomerPointExchangeRuleItem getItem() {
        return item;
    }

    public void setItem(SyncCustomerPointExchangeRuleItem item) {
        this.item = item;
    }
}
