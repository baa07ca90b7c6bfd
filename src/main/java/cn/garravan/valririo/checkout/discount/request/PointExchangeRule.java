/*
 * Holds one points-plus-money offer as a serializable bean with plain accessors; nothing here
 * compares the two dates, fills in missing amounts or checks the category list.
 */
package cn.garravan.valririo.checkout.discount.request;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 积分加钱换购规则: a product for requirePoint points plus requireMoney, between two dates, for the
 * listed customer categories (none listed = all).
 */
public class PointExchangeRule implements Serializable {
	private long pointExchangeRuleUid;
	private long productUid;
	private BigDecimal requirePoint;
	private BigDecimal requireMoney;
	/**
	 * The setters store and the getters return the same Date objects, so a caller that changes a
	 * returned Date changes this rule too.
	 */
	private Date beginDateTime;
	private Date endDateTime;
	/**
	 * Starts as an empty ArrayList so readers need no null check; setCustomerCategoryUids keeps
	 * the caller's own list, which may be null or shared.
	 */
	private List<Long> customerCategoryUids = new ArrayList<Long>();

	public long getPointExchangeRuleUid() {
		return pointExchangeRuleUid;
	}

	public void setPointExchangeRuleUid(long pointExchangeRuleUid) {
		this.pointExchangeRuleUid = pointExchangeRuleUid;
	}

	public long getProductUid() {
		return productUid;
	}

	public void setProductUid(long productUid) {
		this.productUid = productUid;
	}

	public BigDecimal getRequirePoint() {
		return requirePoint;
	}

	public void setRequirePoint(BigDecimal requirePoint) {
		this.requirePoint = requirePoint;
	}

	public BigDecimal getRequireMoney() {
		return requireMoney;
	}

	public void setRequireMoney(BigDecimal requireMoney) {
		this.requireMoney = requireMoney;
	}

	public Date getBeginDateTime() {
		return beginDateTime;
	}

	public void setBeginDateTime(Date beginDateTime) {
		this.beginDateTime = beginDateTime;
	}

	public Date getEndDateTime() {
		return endDateTime;
	}

	public void setEndDateTime(Date endDateTime) {
		this.endDateTime = endDateTime;
	}

	public List<Long> getCustomerCategoryUids() {
		return customerCategoryUids;
	}

	public void setCustomerCategoryUids(List<Long> customerCategoryUids) {
		this.customerCategoryUids = customerCategoryUids;
	}
}
