/*
 * Describes a product a member has left on deposit: customer, product, quantity, store name,
 * remark, two user ids and an attached SdkProduct. Only sdkProduct has a setter, so the other
 * fields keep their defaults (0 or null) unless something writes the fields directly, such as
 * deserialization.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkProduct;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 会员寄存商品对象
 */
public class SdkCustomerProductDeposit implements Serializable {
    private static final long serialVersionUID = -3103862770901590508L;
    private long uid;
    private long customerUid;
    private long productUid;
    private BigDecimal quantity;
    private int customerUserId;
    private String remark;
    private int chargeUserId;
    private String depositStoreName;
    /**
     * Held by reference: getSdkProduct returns the same object that setSdkProduct received.
     */
    private SdkProduct sdkProduct;

    public SdkCustomerProductDeposit() {
    }

    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }

    public int getChargeUserId() {
        return chargeUserId;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public int getCustomerUserId() {
        return customerUserId;
    }

    public String getDepositStoreName() {
        return depositStoreName;
    }

    public long getProductUid() {
        return productUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public String getRemark() {
        return remark;
    }

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public long getUid() {
        return uid;
    }
}
