/*
 * Models a pending order as a flat, Java-serializable bean of ids, money amounts, counts,
 * references to customer, cashier, table and region, a source, a state and timestamps kept as
 * strings. Most BigDecimal amounts start at BigDecimal.ZERO and State starts at
 * PendingOrderState.Unpaid, while Quantity, Deposit, the tag list, the strings and SourceType
 * start null and primitives start at 0. Accessors store and return references without checks or
 * copies, and no amount is computed from another here, so whoever sets the totals must keep them
 * consistent.
 */
package cn.valririo.www.hostclient.objects;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class PendingOrder implements Serializable {
    /**
     * Serialized forms stay readable after compatible field changes only while this value stays
     * the same; changing it makes previously serialized objects fail to deserialize.
     */
    private static final long serialVersionUID = 7064480214061334959L;
    /// <summary>
    /// 获取或设置唯一标识。
    /// </summary>
    private long Id;
    /// <summary>
    /// 获取或设置全局唯一标识。
    /// </summary>
    private long Uid;
    /// <summary>
    /// 获取或设置用户编号。
    /// </summary>
    private int UserId;
    /// <summary>
    /// 获取或设置抹零金额。
    /// </summary>
    private java.math.BigDecimal WipeZero = BigDecimal.ZERO;
    /// <summary>
    /// 获取或设置折扣金额。
    /// </summary>
    private java.math.BigDecimal Discount = BigDecimal.ZERO;
    /// <summary>
    /// 获取或设置促销折扣金额。
    /// </summary>
    private java.math.BigDecimal PromotionDiscount = BigDecimal.ZERO;
    /// <summary>
    /// 获取或设置手动折扣金额。
    /// </summary>
    private java.math.BigDecimal ManualDiscount = BigDecimal.ZERO;
    /// <summary>
    /// 获取或设置服务费金额。
    /// </summary>
    private java.math.BigDecimal ServiceFee = BigDecimal.ZERO;
    /// <summary>
    /// 获取或设置毛利。
    /// </summary>
    private java.math.BigDecimal TotalProfit = BigDecimal.ZERO;
    /// <summary>
    /// 获取或设置总金额。
    /// </summary>
    private java.math.BigDecimal TotalAmount = BigDecimal.ZERO;
    /// <summary>
    /// 获取或设置未付金额。
    /// </summary>
    private java.math.BigDecimal UnpaidAmount = BigDecimal.ZERO;
    /// <summary>
    /// 获取或设置税额。
    /// </summary>
    private java.math.BigDecimal TaxAmount = BigDecimal.ZERO;
    /// <summary>
    /// 获取或设置原总金额。
    /// </summary>
    private java.math.BigDecimal OriginalTotalAmount = BigDecimal.ZERO;
    /// <summary>
    /// 获取或设置收款金额。
    /// </summary>
    private java.math.BigDecimal ReceivedAmount = BigDecimal.ZERO;
    /// <summary>
    /// 获取或设置客人数量。
    /// </summary>
    private int PeopleCount;
    /// <summary>
    /// 获取或设置备注。
    /// </summary>
    private String Remark;
    /// <summary>
    /// 获取或设置导购编号。
    /// </summary>
    private String Guiders;
    /// <summary>
    /// 获取或设置客户门户编号。
    /// </summary>
    private long CustomerUid;
    /// <summary>
    /// 获取或设置收银员门户编号。
    /// </summary>
    private long CashierUid;
    /// <summary>
    /// 获取或设置桌号门户编号。
    /// </summary>
    private long TableUid;
    /// <summary>
    /// 获取或设置区域门户编号。
    /// </summary>
    private long RegionUid;
    /// <summary>
    /// 获取或设置桌号状态门户编号。
    /// </summary>
    private long TableStatusUid;
    /// <summary>
    /// 获取或设置订单标签门户编号。
    /// </summary>
    private List<Long> OrderTagUids;
    /// <summary>
    /// 获取或设置待支付订单来源方式。
    /// </summary>
    private PendingOrderSourceType SourceType;
    /// <summary>
    /// 获取或设置待支付订单来源方式门户编号。
    /// </summary>
    private long SourceUid;
    /// <summary>
    /// 获取或设置待支付订单来源单号。
    /// </summary>
    private String SourceNumber;
    /// <summary>
    /// 获取或设置待支付订单状态。
    /// </summary>
    private PendingOrderState State = PendingOrderState.Unpaid;
    /// <summary>
    /// 获取或设置创建时间。
    /// </summary>
    private String CreatedDateTime;
    /// <summary>
    /// 获取或设置更新时间。
    /// </summary>
    private String UpdatedDateTime;

    /**
     * 获取或设置整单数量
     */
    private java.math.BigDecimal Quantity;

    /**
     * Opaque version string, stored and returned unchanged; nothing here compares or increments
     * it.
     */
    private String RowVersion;

    /**
     * Unlike the other amounts it has no initializer, so it is null, not zero, until set.
     */
    private BigDecimal Deposit;

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        Id = id;
    }

    public long getUid() {
        return Uid;
    }

    public void setUid(long uid) {
        Uid = uid;
    }

    /**
     * UserId is an int while the other identifiers are long, so values above Integer.MAX_VALUE
     * (2147483647) cannot be stored here.
     */
    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    /**
     * BigDecimal is immutable, so handing out the stored amount cannot let a caller change it.
     */
    public BigDecimal getWipeZero() {
        return WipeZero;
    }

    /**
     * Accepts null, which replaces the zero default, and any later arithmetic on that amount then
     * fails with NullPointerException.
     */
    public void setWipeZero(BigDecimal wipeZero) {
        WipeZero = wipeZero;
    }

    public BigDecimal getDiscount() {
        return Discount;
    }

    public void setDiscount(BigDecimal discount) {
        Discount = discount;
    }

    public BigDecimal getPromotionDiscount() {
        return PromotionDiscount;
    }

    public void setPromotionDiscount(BigDecimal promotionDiscount) {
        PromotionDiscount = promotionDiscount;
    }

    public BigDecimal getManualDiscount() {
        return ManualDiscount;
    }

    public void setManualDiscount(BigDecimal manualDiscount) {
        ManualDiscount = manualDiscount;
    }

    public BigDecimal getServiceFee() {
        return ServiceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        ServiceFee = serviceFee;
    }

    public BigDecimal getTotalProfit() {
        return TotalProfit;
    }

    public void setTotalProfit(BigDecimal totalProfit) {
        TotalProfit = totalProfit;
    }

    /**
     * Returns the stored value as is; it is not derived from the discount, fee or tax fields, so
     * they can disagree if set independently.
     */
    public BigDecimal getTotalAmount() {
        return TotalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        TotalAmount = totalAmount;
    }

    /**
     * Likewise not recomputed from TotalAmount and ReceivedAmount: with a total of 100 and 30
     * received, it still reads whatever was last set, which starts at 0.
     */
    public BigDecimal getUnpaidAmount() {
        return UnpaidAmount;
    }

    public void setUnpaidAmount(BigDecimal unpaidAmount) {
        UnpaidAmount = unpaidAmount;
    }

    public BigDecimal getTaxAmount() {
        return TaxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        TaxAmount = taxAmount;
    }

    public BigDecimal getOriginalTotalAmount() {
        return OriginalTotalAmount;
    }

    public void setOriginalTotalAmount(BigDecimal originalTotalAmount) {
        OriginalTotalAmount = originalTotalAmount;
    }

    public BigDecimal getReceivedAmount() {
        return ReceivedAmount;
    }

    public void setReceivedAmount(BigDecimal receivedAmount) {
        ReceivedAmount = receivedAmount;
    }

    /**
     * Defaults to 0 and accepts any int, including negatives.
     */
    public int getPeopleCount() {
        return PeopleCount;
    }

    public void setPeopleCount(int peopleCount) {
        PeopleCount = peopleCount;
    }

    /**
     * Declared final, so subclasses cannot change how the remark is read, though the setter is not
     * final.
     */
    public final String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        this.Remark = remark;
    }

    public String getGuiders() {
        return Guiders;
    }

    public void setGuiders(String guiders) {
        Guiders = guiders;
    }

    public long getCustomerUid() {
        return CustomerUid;
    }

    public void setCustomerUid(long customerUid) {
        CustomerUid = customerUid;
    }

    public long getCashierUid() {
        return CashierUid;
    }

    public void setCashierUid(long cashierUid) {
        CashierUid = cashierUid;
    }

    /**
     * TableUid and RegionUid default to 0 when not set, which the class does not distinguish from
     * a real id of 0.
     */
    public long getTableUid() {
        return TableUid;
    }

    public void setTableUid(long tableUid) {
        TableUid = tableUid;
    }

    public long getRegionUid() {
        return RegionUid;
    }

    public void setRegionUid(long regionUid) {
        RegionUid = regionUid;
    }

    public long getTableStatusUid() {
        return TableStatusUid;
    }

    public void setTableStatusUid(long tableStatusUid) {
        TableStatusUid = tableStatusUid;
    }

    /**
     * Returns the live list, or null if never set; for Java serialization the actual list instance
     * must itself be serializable, such as an ArrayList.
     */
    public List<Long> getOrderTagUids() {
        return OrderTagUids;
    }

    public void setOrderTagUids(List<Long> orderTagUids) {
        OrderTagUids = orderTagUids;
    }

    /**
     * Null until set, since this field has no initializer, unlike State.
     */
    public PendingOrderSourceType getSourceType() {
        return SourceType;
    }

    public void setSourceType(PendingOrderSourceType sourceType) {
        SourceType = sourceType;
    }

    /**
     * SourceUid and SourceNumber are independent of SourceType, and nothing here keeps the three
     * consistent.
     */
    public long getSourceUid() {
        return SourceUid;
    }

    public void setSourceUid(long sourceUid) {
        SourceUid = sourceUid;
    }

    public String getSourceNumber() {
        return SourceNumber;
    }

    public void setSourceNumber(String sourceNumber) {
        SourceNumber = sourceNumber;
    }

    /**
     * Final, so a new order reports Unpaid until setState is called.
     */
    public final PendingOrderState getState() {
        return State;
    }

    /**
     * Final and unchecked: null is accepted and any state can replace any other.
     */
    public final void setState(PendingOrderState value) {
        State = value;
    }

    /**
     * Timestamps are strings with no parsing here, so their format is whatever the setter
     * received.
     */
    public String getCreatedDateTime() {
        return CreatedDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        CreatedDateTime = createdDateTime;
    }

    public String getUpdatedDateTime() {
        return UpdatedDateTime;
    }

    public void setUpdatedDateTime(String updatedDateTime) {
        UpdatedDateTime = updatedDateTime;
    }

    /**
     * Null until set, unlike the zero-initialized amounts, so callers must check it before
     * arithmetic.
     */
    public BigDecimal getQuantity() {
        return Quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        Quantity = quantity;
    }

    public String getRowVersion() {
        return RowVersion;
    }

    public void setRowVersion(String rowVersion) {
        RowVersion = rowVersion;
    }

    public BigDecimal getDeposit() {
        return Deposit;
    }

    public void setDeposit(BigDecimal deposit) {
        Deposit = deposit;
    }
}
