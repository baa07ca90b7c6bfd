package cn.garravan.valririo.checkout.util;

import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.RoundingType;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 抹零: how much of an amount the shop's rounding type takes off (or, rounding up, adds as a
 * negative value). The result is amount minus the rounded amount, so 100.37 wiped to the yuan
 * gives 0.37 and amount minus rounding is what the customer pays.
 *
 * ROUNDING_FEN/JIAO/YUAN round half-up to the fen, jiao or yuan; WIPE_ZERO_FEN drops the fen and
 * WIPE_ZERO_JIAO drops jiao and fen; the MEDIAN types work in half yuan (0.5) steps: MEDIAN_DOWN
 * down, MEDIAN_UP up, MEDIAN to the nearest, and THREE_HALF_DOWN drops below 0.3, makes 0.3 to
 * 0.7 a half yuan and rounds 0.8 and more up. NONE takes nothing.
 */
public class RoundingUtil {

	private static final BigDecimal HALF = new BigDecimal("0.5");
	private static final BigDecimal THREE_TENTHS = new BigDecimal("0.3");
	private static final BigDecimal EIGHT_TENTHS = new BigDecimal("0.8");

	private RoundingUtil() {
	}

	public static BigDecimal getRounding(DiscountContext discountContext, BigDecimal amount) {
		RoundingType type = discountContext == null ? null : discountContext.getRoundingType();
		return getRounding(type, amount);
	}

	public static BigDecimal getRounding(RoundingType roundingType, BigDecimal amount) {
		if (amount == null) {
			return BigDecimal.ZERO;
		}
		BigDecimal money = DecimalUtil.roundMoney(amount);
		return DecimalUtil.roundMoney(amount.subtract(round(roundingType, money)));
	}

	/**
	 * The amount as the customer pays it under the rounding type. Negative amounts (refunds) are
	 * rounded like their positive value.
	 */
	public static BigDecimal round(RoundingType roundingType, BigDecimal amount) {
		if (roundingType == null || roundingType == RoundingType.NONE) {
			return amount;
		}
		if (amount.signum() < 0) {
			return round(roundingType, amount.negate()).negate();
		}
		switch (roundingType) {
			case ROUNDING_FEN:
				return amount.setScale(2, RoundingMode.HALF_UP);
			case ROUNDING_JIAO:
				return amount.setScale(1, RoundingMode.HALF_UP);
			case ROUNDING_YUAN:
				return amount.setScale(0, RoundingMode.HALF_UP);
			case WIPE_ZERO_FEN:
				return amount.setScale(1, RoundingMode.DOWN);
			case WIPE_ZERO_JIAO:
				return amount.setScale(0, RoundingMode.DOWN);
			case MEDIAN_DOWN:
				return halfSteps(amount, RoundingMode.DOWN);
			case MEDIAN_UP:
				return halfSteps(amount, RoundingMode.UP);
			case MEDIAN:
				return halfSteps(amount, RoundingMode.HALF_UP);
			case THREE_HALF_DOWN: {
				BigDecimal yuan = amount.setScale(0, RoundingMode.DOWN);
				BigDecimal fraction = amount.subtract(yuan);
				if (fraction.compareTo(THREE_TENTHS) < 0) {
					return yuan;
				}
				if (fraction.compareTo(EIGHT_TENTHS) < 0) {
					return yuan.add(HALF);
				}
				return yuan.add(BigDecimal.ONE);
			}
			default:
				return amount;
		}
	}

	private static BigDecimal halfSteps(BigDecimal amount, RoundingMode mode) {
		return amount.divide(HALF, 0, mode).multiply(HALF);
	}
}
