package cn.valririo.www.mo;

import java.io.Serializable;

public class CountCustomerExchangeTimesDto implements Serializable {
    private static final long serialVersionUID = 1L;


    /** Total exchanges the rule allows; null for no limit. */
    private Integer maxQuantity;
    /** Exchanges made under the rule so far, by all customers. */
    private Integer exchangedQuantity;
    /** Exchanges one customer may make; null for no limit. */
    private Integer exchangePersonLimit;
    /** Exchanges this customer has made. */
    private Integer customerExchangeQuantity;

    public CountCustomerExchangeTimesDto() {
    }

    public Integer getMaxQuantity() {
        return maxQuantity;
    }

    public void setMaxQuantity(Integer maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public Integer getExchangedQuantity() {
        return exchangedQuantity;
    }

    public void setExchangedQuantity(Integer exchangedQuantity) {
        this.exchangedQuantity = exchangedQuantity;
    }

    public Integer getExchangePersonLimit() {
        return exchangePersonLimit;
    }

    public void setExchangePersonLimit(Integer exchangePersonLimit) {
        this.exchangePersonLimit = exchangePersonLimit;
    }

    public Integer getCustomerExchangeQuantity() {
        return customerExchangeQuantity;
    }

    public void setCustomerExchangeQuantity(Integer customerExchangeQuantity) {
        this.customerExchangeQuantity = customerExchangeQuantity;
    }
}
