package app.checkout.util;

import java.math.BigDecimal;

import cn.garravan.valririo.checkout.util.RoundingUtil;
import cn.garravan.valririo.checkout.vo.RoundingType;

/**
 * 抹零 of the app.checkout session: the part of the amount the rounding type takes off, worked
 * out as RoundingUtil does, so payable minus this is what the customer pays.
 */
public class RoundingUtils {

    private RoundingUtils() {
    }

    public static BigDecimal round(BigDecimal amount, RoundingType roundingType) {
        return RoundingUtil.getRounding(roundingType, amount);
    }
}
