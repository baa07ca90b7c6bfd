package cn.garravan.valririo.checkout.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 按比例收取的附加费 (如服务费、附加费): a named rate in percent applied to the whole basket.
 */
public class AdditionalRatePriceItem implements Serializable {
	private String name;
	private BigDecimal rate;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BigDecimal getRate() {
		return rate;
	}

	public void setRate(BigDecimal rate) {
		this.rate = rate;
	}
}
