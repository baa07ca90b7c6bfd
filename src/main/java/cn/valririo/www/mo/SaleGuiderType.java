package cn.valririo.www.mo;

/**
 * How a sale guider was attached to a sale or recharge; its name() is what SdkSaleGuider and
 * SdkSchemeCommission carry as guiderType.
 */
public enum SaleGuiderType {
    /** Chosen freely by the cashier. */
    RANDOM
}
