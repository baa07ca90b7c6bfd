package cn.garravan.valririo.checkout.discount.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 促销规则: the common part of every promotion (when, for whom, how it may be paid, and its type).
 * A uid of 0 marks an empty rule.
 */
public class PromotionRule implements Cloneable, Serializable {
	private long uid;
	private String name;
	private String type;// promotion type code, parsed by DiscountModelTypeParser
	private int useType;// 使用方式: 3 = 次卡 (pass product), 4 = 权益卡 (privilege card)
	private int forCustomer;// 1 = only for members
	private Date startDateTime;
	private Date endDateTime;
	private String cronExpression;
	private String excludeDateTime;
	private String paymethods;// comma-separated pay method codes
	private List<String> modes = new ArrayList<String>();
	private boolean enjoyCustomerDiscount;
	private int enable = 1;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getUseType() {
		return useType;
	}

	public void setUseType(int useType) {
		this.useType = useType;
	}

	public int getForCustomer() {
		return forCustomer;
	}

	public void setForCustomer(int forCustomer) {
		this.forCustomer = forCustomer;
	}

	public Date getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(Date startDateTime) {
		this.startDateTime = startDateTime;
	}

	public Date getEndDateTime() {
		return endDateTime;
	}

	public void setEndDateTime(Date endDateTime) {
		this.endDateTime = endDateTime;
	}

	public String getCronExpression() {
		return cronExpression;
	}

	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}

	public String getExcludeDateTime() {
		return excludeDateTime;
	}

	public void setExcludeDateTime(String excludeDateTime) {
		this.excludeDateTime = excludeDateTime;
	}

	public String getPaymethods() {
		return paymethods;
	}

	public void setPaymethods(String paymethods) {
		this.paymethods = paymethods;
	}

	public List<String> getModes() {
		return modes;
	}

	public void setModes(List<String> modes) {
		this.modes = modes;
	}

	public boolean isEnjoyCustomerDiscount() {
		return enjoyCustomerDiscount;
	}

	public void setEnjoyCustomerDiscount(boolean enjoyCustomerDiscount) {
		this.enjoyCustomerDiscount = enjoyCustomerDiscount;
	}

	public int getEnable() {
		return enable;
	}

	public void setEnable(int enable) {
		this.enable = enable;
	}

	/**
	 * A rule of use type 4 only applies to holders of a privilege card of that rule.
	 */
	public boolean requiresPrivilegeCard() {
		return useType == 4;
	}

	/**
	 * Shallow copy; the modes list is copied, so filtering modes on the copy keeps the original.
	 */
	public PromotionRule copyPromotionRule() {
		try {
			PromotionRule copy = (PromotionRule) super.clone();
			copy.modes = modes == null ? new ArrayList<String>() : new ArrayList<String>(modes);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public Object clone() {
		return copyPromotionRule();
	}
}
