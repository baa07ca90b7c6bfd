/*
 * Serializable pair of a company name and its stock quantity, the quantity kept as BigDecimal so
 * fractional stock can be carried.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class StockInBrotherStore implements Serializable {
    private static final long serialVersionUID = 1L;

    private String company;
    /**
     * Null until set, not zero, so a reader of getStock() has to handle null.
     */
    private BigDecimal stock;

    public StockInBrotherStore() {
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public BigDecimal getStock() {
        return stock;
    }

    public void setStock(BigDecimal stock) {
        this.stock = stock;
    }
}
