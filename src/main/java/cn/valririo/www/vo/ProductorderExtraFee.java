/*
 * A serializable pair of a description string and a BigDecimal fee amount, both null until set;
 * ProductOrderAndItems holds a list of these for each order.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProductorderExtraFee implements Serializable {
    private static final long serialVersionUID = 1L;

    private String desc;
    private BigDecimal fee;

    public ProductorderExtraFee() {
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public BigDecimal getFee() {
        return fee;
    }

    public void setFee(BigDecimal fee) {
        this.fee = fee;
    }
}
