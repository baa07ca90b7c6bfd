package cn.garravan.valririo.checkout.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 金额计算工具: the scales and rounding rules of the discount engine.
 * Money, unit prices, discounts (percent, 100 = no discount) and points are kept to two places,
 * rounded half-up. Intermediate divisions use SCALE places.
 */
public class DecimalUtil {

	// 中间计算 (除法) 保留的小数位数
	public static final int SCALE = 8;
	public static final int DIVIDE_SCALE = SCALE;
	public static final int DECIMAL_SCALE = SCALE;
	public static final int CALC_SCALE = SCALE;

	// 金额、单价、折扣、积分保留的小数位数
	public static final int MONEY_SCALE = 2;
	public static final int PRICE_SCALE = 2;
	public static final int DISCOUNT_SCALE = 2;
	public static final int POINT_SCALE = 2;

	public static final BigDecimal HUNDRED = new BigDecimal(100);
	public static final BigDecimal ONE_HUNDRED = HUNDRED;
	// 百分比的基数
	public static final BigDecimal PERCENT_BASE = HUNDRED;
	public static final BigDecimal DISCOUNT_BASE = HUNDRED;
	// 费率的基数 (服务费率、税率以百分比存放)
	public static final BigDecimal RATE_BASE = HUNDRED;
	// 不打折 (100%)
	public static final BigDecimal FULL_DISCOUNT = HUNDRED;
	public static final BigDecimal NO_DISCOUNT = HUNDRED;

	private static final AtomicLong UID_SEQ = new AtomicLong();

	protected DecimalUtil() {
	}

	private static BigDecimal orZero(BigDecimal value) {
		return value == null ? BigDecimal.ZERO : value;
	}

	/** 金额: two places, half-up. */
	public static BigDecimal roundMoney(BigDecimal money) {
		return orZero(money).setScale(MONEY_SCALE, RoundingMode.HALF_UP);
	}

	/** 单价: two places, half-up. */
	public static BigDecimal roundPrice(BigDecimal price) {
		return orZero(price).setScale(PRICE_SCALE, RoundingMode.HALF_UP);
	}

	/** 折扣 (百分比): two places, half-up, so 1/6 off gives 83.33. */
	public static BigDecimal roundDiscount(BigDecimal discount) {
		return orZero(discount).setScale(DISCOUNT_SCALE, RoundingMode.HALF_UP);
	}

	/** 积分: two places, half-up. */
	public static BigDecimal roundPoint(BigDecimal point) {
		return orZero(point).setScale(POINT_SCALE, RoundingMode.HALF_UP);
	}

	/** 会员使用的积分: rounded as points. */
	public static BigDecimal roundCustomerPoint(BigDecimal point) {
		return roundPoint(point);
	}

	/** 比率 (0..1 的分摊比例): kept to SCALE places so that shares stay exact enough. */
	public static BigDecimal roundRate(BigDecimal rate) {
		return orZero(rate).setScale(SCALE, RoundingMode.HALF_UP);
	}

	/** A percentage worked out from a ratio times 100, rounded as a discount. */
	public static BigDecimal toPercent(BigDecimal percent) {
		return roundDiscount(percent);
	}

	/** General rounding of an amount: as money. */
	public static BigDecimal round(BigDecimal value) {
		return roundMoney(value);
	}

	/** Rounds to the given number of places, half-up. */
	public static BigDecimal round(BigDecimal value, int scale) {
		return orZero(value).setScale(Math.max(scale, 0), RoundingMode.HALF_UP);
	}

	/** Rounds a quantity to the given number of places (the scale of the quantity held). */
	public static BigDecimal roundQuantity(BigDecimal quantity, int scale) {
		return round(quantity, scale);
	}

	/** Money rounded down to two places (never gives more than was computed). */
	public static BigDecimal roundDown(BigDecimal value) {
		return orZero(value).setScale(MONEY_SCALE, RoundingMode.DOWN);
	}

	/** Rounded up (away from zero) to two places. */
	public static BigDecimal roundUp(BigDecimal value) {
		return orZero(value).setScale(MONEY_SCALE, RoundingMode.UP);
	}

	/**
	 * The number of meaningful decimal places of a value: 2.50 gives 1, 3 gives 0, 1.125 gives 3.
	 */
	public static int getScale(BigDecimal value) {
		if (value == null || value.signum() == 0) {
			return 0;
		}
		int scale = value.stripTrailingZeros().scale();
		return Math.max(scale, 0);
	}

	/** Plain text without trailing zeros, e.g. 2.500 gives "2.5" and 10 gives "10". */
	public static String format(BigDecimal value) {
		if (value == null) {
			return "0";
		}
		if (value.signum() == 0) {
			return "0";
		}
		return value.stripTrailingZeros().toPlainString();
	}

	/** Two amounts are the same when they compare equal whatever their scale (2.0 and 2.00). */
	public static boolean isSameAmount(BigDecimal a, BigDecimal b) {
		if (a == null || b == null) {
			return a == b;
		}
		return a.compareTo(b) == 0;
	}

	public static boolean isEqual(int a, int b) {
		return a == b;
	}

	public static boolean isSameId(Long a, Long b) {
		if (a == null || b == null) {
			return a == b;
		}
		return a.longValue() == b.longValue();
	}

	/**
	 * A fresh uid, unique within the running process: the current time in milliseconds times 1000
	 * plus a sequence, so that uids taken in the same millisecond still differ.
	 */
	public static long nextUid() {
		long seq = UID_SEQ.incrementAndGet() % 1000;
		return System.currentTimeMillis() * 1000 + seq;
	}
}
