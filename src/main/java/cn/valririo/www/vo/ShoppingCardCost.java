/*
 * Serializable record of one shopping card applied to a cost: face amount and balance as
 * BigDecimal, customer, rule, ticket and own uids, an optional category uid, start-use and expiry
 * times, a product selection rule and a list of ShoppingCardBasis entries. Accessors pass values
 * through unchanged, with no check that balance stays within amount or that start comes before
 * expiry.
 */
package cn.valririo.www.vo;

import cn.garravan.valririo.checkout.vo.ShoppingCardBasis;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class ShoppingCardCost implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Amount and balance are BigDecimal, so money is held in decimal without binary rounding; both
     * are null until set.
     */
    private BigDecimal amount;
    private BigDecimal balance;
    /**
     * The only id held as a boxed Long, so it can be null, while the primitive long ids in this
     * class read as 0 when unset.
     */
    private Long categoryUid;
    private long customerUid;
    /**
     * Start-use and expiry times are plain Strings; no format is parsed or checked here.
     */
    private String expireDateTime;
    private String name;
    /**
     * Held by reference, so the rule object is shared with whoever set it.
     */
    private SdkShoppingCardProductSelectionRule productSelectionRule;
    /**
     * Field and accessor names keep the double s; renaming them would change the JavaBeans
     * property name derived from getShoppingCardBasiss.
     */
    private List<ShoppingCardBasis> shoppingCardBasiss;
    private long shoppingCardRuleUid;
    private String startUseDateTime;
    private long ticketUid;
    private long uid;

    public ShoppingCardCost() {
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public Long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(Long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public String getExpireDateTime() {
        return expireDateTime;
    }

    public void setExpireDateTime(String expireDateTime) {
        this.expireDateTime = expireDateTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SdkShoppingCardProductSelectionRule getProductSelectionRule() {
        return productSelectionRule;
    }

    public void setProductSelectionRule(SdkShoppingCardProductSelectionRule productSelectionRule) {
        this.productSelectionRule = productSelectionRule;
    }

    public List<ShoppingCardBasis> getShoppingCardBasiss() {
        return shoppingCardBasiss;
    }

    public void setShoppingCardBasiss(List<ShoppingCardBasis> shoppingCardBasiss) {
        this.shoppingCardBasiss = shoppingCardBasiss;
    }

    public long getShoppingCardRuleUid() {
        return shoppingCardRuleUid;
    }

    public void setShoppingCardRuleUid(long shoppingCardRuleUid) {
        this.shoppingCardRuleUid = shoppingCardRuleUid;
    }

    public String getStartUseDateTime() {
        return startUseDateTime;
    }

    public void setStartUseDateTime(String startUseDateTime) {
        this.startUseDateTime = startUseDateTime;
    }

    public long getTicketUid() {
        return ticketUid;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
