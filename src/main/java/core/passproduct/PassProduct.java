package core.passproduct;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 次卡 (pass product) as a receipt prints it: its name, price, the times it gives and its limit
 * type (1 = limited times; any other value = no limit on times).
 */
public class PassProduct implements Serializable {

    private static final long serialVersionUID = 1L;

    private long uid;
    private String name;
    private BigDecimal price;
    private Integer times;
    private Integer limitType;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public Integer getTimes() {
        return times;
    }

    public void setTimes(Integer times) {
        this.times = times;
    }

    public Integer getLimitType() {
        return limitType;
    }

    public void setLimitType(Integer limitType) {
        this.limitType = limitType;
    }
}
