package app.checkout.util;

import java.math.BigDecimal;

import cn.garravan.valririo.checkout.util.DecimalUtil;

/**
 * The discount engine's money rules under the names the app.checkout strategies use. Every value
 * and rule is DecimalUtil's (two places half-up for money, prices, discounts and points; SCALE
 * places inside divisions), so both engines round alike.
 */
public class MoneyUtils extends DecimalUtil {

	// 除法中间结果保留的小数位数 (used as the scale argument of divide)
	public static final int ROUNDING_MODE = SCALE;
	public static final int roundingMode = SCALE;

	public static final BigDecimal hundred = HUNDRED;
	public static final BigDecimal PERCENT = HUNDRED;
	// 折扣基数: 100 = 不打折
	public static final BigDecimal BASE = HUNDRED;
	public static final BigDecimal ONE = BigDecimal.ONE;
	public static final BigDecimal ZERO = BigDecimal.ZERO;

	private MoneyUtils() {
	}

	/** A percentage (discount) rounded to two places. */
	public static BigDecimal roundPercent(BigDecimal percent) {
		return roundDiscount(percent);
	}

	/** A ratio kept as a discount value, two places. */
	public static BigDecimal toRatio(BigDecimal ratio) {
		return roundDiscount(ratio);
	}

	public static BigDecimal toUnitPrice(BigDecimal price) {
		return roundPrice(price);
	}

	public static BigDecimal roundUnitPrice(BigDecimal price) {
		return roundPrice(price);
	}

	public static BigDecimal roundAmount(BigDecimal money) {
		return roundMoney(money);
	}

	public static BigDecimal roundPoints(BigDecimal points) {
		return roundPoint(points);
	}

	public static BigDecimal roundToScale(BigDecimal value, int scale) {
		return round(value, scale);
	}

	public static int scaleOf(BigDecimal value) {
		return getScale(value);
	}
}
