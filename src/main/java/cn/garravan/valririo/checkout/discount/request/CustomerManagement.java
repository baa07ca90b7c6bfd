/*
 * Holds the member day settings as a serializable bean with no logic; values are stored and
 * returned exactly as given.
 */
package cn.garravan.valririo.checkout.discount.request;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 会员日设置: which days are member days and the point multiple on them.
 */
public class CustomerManagement implements Serializable {
	/**
	 * customerDay and customerDayType are primitive ints that read 0 until set.
	 */
	private int customerDay;
	private BigDecimal customerDayPointMultiple;
	private int customerDayType;
	/**
	 * Kept as raw text. No parsing happens here, so its format is fixed by whatever code reads it.
	 */
	private String customerDays;

	public int getCustomerDay() {
		return customerDay;
	}

	public void setCustomerDay(int customerDay) {
		this.customerDay = customerDay;
	}

	public BigDecimal getCustomerDayPointMultiple() {
		return customerDayPointMultiple;
	}

	public void setCustomerDayPointMultiple(BigDecimal customerDayPointMultiple) {
		this.customerDayPointMultiple = customerDayPointMultiple;
	}

	public int getCustomerDayType() {
		return customerDayType;
	}

	public void setCustomerDayType(int customerDayType) {
		this.customerDayType = customerDayType;
	}

	public String getCustomerDays() {
		return customerDays;
	}

	public void setCustomerDays(String customerDays) {
		this.customerDays = customerDays;
	}
}
