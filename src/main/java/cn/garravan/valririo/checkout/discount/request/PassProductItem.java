/*
 * Records one product covered by a customer pass, with its own use counts, as a serializable bean
 * with no logic. It carries customerPassProductUid alongside its own uid.
 */
package cn.garravan.valririo.checkout.discount.request;

import java.io.Serializable;

/**
 * A product a customer's pass (次卡) covers, and its times.
 */
public class PassProductItem implements Serializable {
	private long uid;
	private long customerPassProductUid;
	private long productUid;
	/**
	 * The three counts are primitive ints that read 0 until set. Unlike CustomerPassProduct,
	 * nothing here derives a usable count, so callers read the raw values.
	 */
	private int times;
	private int availableTimes;
	private int remainingTimes;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getCustomerPassProductUid() {
		return customerPassProductUid;
	}

	public void setCustomerPassProductUid(long customerPassProductUid) {
		this.customerPassProductUid = customerPassProductUid;
	}

	public long getProductUid() {
		return productUid;
	}

	public void setProductUid(long productUid) {
		this.productUid = productUid;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public int getAvailableTimes() {
		return availableTimes;
	}

	public void setAvailableTimes(int availableTimes) {
		this.availableTimes = availableTimes;
	}

	public int getRemainingTimes() {
		return remainingTimes;
	}

	public void setRemainingTimes(int remainingTimes) {
		this.remainingTimes = remainingTimes;
	}
}
