/*
 * Holds the current state of one dining table as a mutable, serializable bean. It records the
 * region and table, adult and child counts, a TableInStatus value, the linked pending order and
 * cashier, the guiders, and the order's origin as a PendingOrderSourceType plus source uid and
 * number. Each getter returns the field as last set, with no checks or derived values. Ids default
 * to 0, while objects, strings and Deposit default to null.
 */
package cn.valririo.www.hostclient.objects;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * equals and hashCode are not overridden, so unlike PendingOrderItem, two instances holding the
 * same Uid are equal only if they are the same object.
 */
public class TableStatus implements Serializable {

	/**
	 * Fixed serialization version; changing it makes previously serialized TableStatus data
	 * unreadable by Java deserialization.
	 */
	private static final long serialVersionUID = -5160247353209216931L;

	/**
	 * 桌子状态唯一个标识
	 */
	private long Uid;

	/**
	 * 用户标识
	 */
	private int UserId;

	/**
	 * 区域标识
	 */
	private long RegionUid;

	/**
	 * 桌子标识
	 */
	private long TableUid;

	/**
	 * 大人数
	 */
	private int PeopleCount;

	/**
	 * 小孩数
	 */
	private int ChildrenCount;

	/**
	 * 桌子状态
	 */
	private TableInStatus Status;

	/**
	 * 挂单标识
	 */
	private long PendingOrderUid;

	/**
	 * 收银员标识
	 */
	private long CashierUid;

	/**
	 * 服务员
	 */
	private String Guiders;

	/**
	 * 桌子标识码
	 */
	private String MarkNo;

	/**
	 * 更新时间
	 */
	private String UpdatedDateTime;

	/**
	 * 创建时间
	 */
	private String CreatedDateTime;

	/**
	 * 顾客编号
	 */
	private long CustomerUid;

	/**
	 * 备注
	 */
	private String Remark;

	/**
	 * 是否需要制作
	 */
	private boolean IsPrepare;

	/**
	 * 桌台当前状态信息版本号
	 */
	private String RowVersion;

	/**
	 * 预约点餐定金
	 */
	private BigDecimal Deposit;

	/**
	 * 来源标识
	 */
	private long SourceUid;

	/**
	 * 来源号码
	 */
	private String SourceNumber;

	/**
	 * 来源类型
	 */
	private PendingOrderSourceType SourceType;

	public long getUid() {
		return Uid;
	}

	public void setUid(long uid) {
		Uid = uid;
	}

	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}

	public long getRegionUid() {
		return RegionUid;
	}

	public void setRegionUid(long regionUid) {
		RegionUid = regionUid;
	}

	public long getTableUid() {
		return TableUid;
	}

	public void setTableUid(long tableUid) {
		TableUid = tableUid;
	}

	public int getPeopleCount() {
		return PeopleCount;
	}

	public void setPeopleCount(int peopleCount) {
		PeopleCount = peopleCount;
	}

	public int getChildrenCount() {
		return ChildrenCount;
	}

	public void setChildrenCount(int childrenCount) {
		ChildrenCount = childrenCount;
	}

	public cn.valririo.www.hostclient.objects.TableInStatus getStatus() {
		return Status;
	}

	/**
	 * Status may be null until set, because getTableInStatus is not applied here and no Normal
	 * fallback happens in this class.
	 */
	public void setStatus(TableInStatus status) {
		Status = status;
	}

	public long getPendingOrderUid() {
		return PendingOrderUid;
	}

	public void setPendingOrderUid(long pendingOrderUid) {
		PendingOrderUid = pendingOrderUid;
	}

	public long getCashierUid() {
		return CashierUid;
	}

	public void setCashierUid(long cashierUid) {
		CashierUid = cashierUid;
	}

	public String getGuiders() {
		return Guiders;
	}

	public void setGuiders(String guiders) {
		Guiders = guiders;
	}

	public String getMarkNo() {
		return MarkNo;
	}

	public void setMarkNo(String markNo) {
		MarkNo = markNo;
	}

	public String getUpdatedDateTime() {
		return UpdatedDateTime;
	}

	public void setUpdatedDateTime(String updatedDateTime) {
		UpdatedDateTime = updatedDateTime;
	}

	public String getCreatedDateTime() {
		return CreatedDateTime;
	}

	public void setCreatedDateTime(String createdDateTime) {
		CreatedDateTime = createdDateTime;
	}

	public long getCustomerUid() {
		return CustomerUid;
	}

	public void setCustomerUid(long customerUid) {
		CustomerUid = customerUid;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	/**
	 * Bean introspection sees this as the property prepare, derived from isPrepare and setPrepare.
	 */
	public boolean isPrepare() {
		return IsPrepare;
	}

	public void setPrepare(boolean prepare) {
		IsPrepare = prepare;
	}

	/**
	 * RowVersion is kept as an opaque string that this class never compares or changes.
	 */
	public String getRowVersion() {
		return RowVersion;
	}

	public void setRowVersion(String rowVersion) {
		RowVersion = rowVersion;
	}

	/**
	 * Unlike the money fields of PendingOrderItem, Deposit has no ZERO default and returns null
	 * until set.
	 */
	public BigDecimal getDeposit() {
		return Deposit;
	}

	public void setDeposit(BigDecimal deposit) {
		Deposit = deposit;
	}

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
	 * SourceType stays null until set, rather than the Normal value that getPendingOrderSourceType
	 * returns for unknown codes.
	 */
	public PendingOrderSourceType getSourceType() {
		return SourceType;
	}

	public void setSourceType(PendingOrderSourceType sourceType) {
		this.SourceType = sourceType;
	}
}
