/*
 * A serializable record of one purchase line: product and unit uids, purchase and sell prices,
 * quantity and remark, all held in public fields.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class WholesalePurchaseOrderItem  implements Serializable{
    public long productUid;
    public long productUnitUid;
    public BigDecimal purchasePrice;
    public BigDecimal quantity;
    public BigDecimal sellPrice;
    public String remark;
}
