/*
 * Records one past deposit or take-out of a product for a customer. It holds the quantity, time,
 * remarks, operator and charge user ids and companies, and the deposit record uids. It also keeps
 * the unit used and, optionally, the full SdkProduct and SdkCashier objects. depositType is
 * expected to hold one of the two type constants, but the setter accepts any int, so readers
 * should compare against the constants rather than assume a range. Implementing Serializable means
 * its object fields must also be serializable whenever they are non-null.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * @Description 商品寄存历史记录，存放原始操作的数据
 */
public class SdkProductDepositHistory implements Serializable {

    /**
     * 存
     */
    public static final int TYPE_DEPOSIT_ADD = 1;
    /**
     * 取
     */
    public static final int TYPE_DEPOSIT_TAKE = 2;
    /**
     * Keeps Java serialization compatible across recompiles; changing it makes previously
     * serialized history entries fail to deserialize.
     */
    private static final long serialVersionUID = 9095241054393531848L;
    private int chargeUserId;
    private long customerUid;
    private int customerUserId;
    private int operateUserId; // 操作用户id
    private long productUid;
    /**
     * One field serves both directions; depositType tells whether this quantity was stored or
     * taken.
     */
    private BigDecimal depositQuantity; // 寄存、取用数量
    private String depositTime;
    private String depositRemark;
    private long depositUid; // 寄存记录uid
    private long customerDepositUid; // 用户当前寄存记录uid
    private String operateUserCompany;
    private String chargeUserCompany;
    /**
     * Java serialization writes this field with the entry, so SdkProduct must be Serializable
     * whenever it is non-null or writing throws NotSerializableException; the same holds for
     * sdkCashier. productUid is kept separately, and nothing here keeps it in step with this
     * object.
     */
    private SdkProduct sdkProduct;
    private SdkCashier sdkCashier;
    private String remark; // 单据备注
    /**
     * The default 0 matches neither TYPE_DEPOSIT_ADD (1) nor TYPE_DEPOSIT_TAKE (2), so an entry
     * whose type was never set reads as neither a deposit nor a take-out.
     */
    private int depositType;
    private long cashierUid;
    /**
     * A boxed Long, unlike the primitive ids above, so it can be null when no unit was given.
     */
    private Long productUnitUid; // 操作单位

    public long getCashierUid() {
        return cashierUid;
    }

    public String getChargeUserCompany() {
        return chargeUserCompany;
    }

    public int getChargeUserId() {
        return chargeUserId;
    }

    public long getCustomerDepositUid() {
        return customerDepositUid;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public int getCustomerUserId() {
        return customerUserId;
    }

    public BigDecimal getDepositQuantity() {
        return depositQuantity;
    }

    public String getDepositRemark() {
        return depositRemark;
    }

    public String getDepositTime() {
        return depositTime;
    }

    public int getDepositType() {
        return depositType;
    }

    public long getDepositUid() {
        return depositUid;
    }

    public String getOperateUserCompany() {
        return operateUserCompany;
    }

    public int getOperateUserId() {
        return operateUserId;
    }

    public long getProductUid() {
        return productUid;
    }

    public Long getProductUnitUid() {
        return productUnitUid;
    }

    public String getRemark() {
        return remark;
    }

    public SdkCashier getSdkCashier() {
        return sdkCashier;
    }

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public void setChargeUserCompany(String chargeUserCompany) {
        this.chargeUserCompany = chargeUserCompany;
    }

    public void setChargeUserId(int chargeUserId) {
        this.chargeUserId = chargeUserId;
    }

    public void setCustomerDepositUid(long customerDepositUid) {
        this.customerDepositUid = customerDepositUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public void setCustomerUserId(int customerUserId) {
        this.customerUserId = customerUserId;
    }

    public void setDepositQuantity(BigDecimal depositQuantity) {
        this.depositQuantity = depositQuantity;
    }

    public void setDepositRemark(String depositRemark) {
        this.depositRemark = depositRemark;
    }

    public void setDepositTime(String depositTime) {
        this.depositTime = depositTime;
    }

    public void setDepositType(int depositType) {
        this.depositType = depositType;
    }

    public void setDepositUid(long depositUid) {
        this.depositUid = depositUid;
    }

    public void setOperateUserCompany(String operateUserCompany) {
        this.operateUserCompany = operateUserCompany;
    }

    public void setOperateUserId(int operateUserId) {
        this.operateUserId = operateUserId;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public void setProductUnitUid(Long productUnitUid) {
        this.productUnitUid = productUnitUid;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSdkCashier(SdkCashier sdkCashier) {
        this.sdkCashier = sdkCashier;
    }

    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }
}
