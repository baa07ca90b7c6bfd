/*
 * A serializable record of a supplier's contact details, its timestamps kept as strings, and
 * running amounts and order counts. uid and enable are boxed types, so both can be null when
 * unset.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class WholesaleSupplier implements Serializable {
    public String pinyin;
    public String name;
    public String linkman;
    public String tel;
    public String address;
    public String remarks;
    public String email;
    public String number;
    public String gender;
    public String createdDatetime;
    public String updatedDatetime;
    public BigDecimal totalAmount;
    public BigDecimal unSettlementAmount;
    public BigDecimal orderQuantity;
    public Long uid;
    public Integer enable;
}
