package cn.valririo.www.mo;

/**
 * What a commission was earned on; its name() is what SdkSchemeCommission carries as
 * commissionRuleSourceType.
 */
public enum CommissionRuleSourceType {
    /** A member's balance recharge. */
    CUSTOMER_RECHARGE,
    /** A shopping card bought or recharged. */
    SHOPPINGCARD_RECHARGE
}
