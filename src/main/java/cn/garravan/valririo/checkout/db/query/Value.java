/*
 * Wraps one raw cell value and converts it on request, and every conversion returns null for a
 * null value. Integer and Long values come back as they are, and any other value is parsed from
 * its toString text. So asInteger on the Long 5 gives 5, but on "1.5" it throws
 * NumberFormatException.
 */
package cn.garravan.valririo.checkout.db.query;

import cn.garravan.valririo.checkout.util.DateHelper;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;

public class Value {

    private Object value;

    public Value(Object value) {
        this.value = value;
    }

    public String asString() {
        if (value == null) {
            return null;
        } else {
            return value.toString();
        }
    }

    public Integer asInteger() {
        if (value == null) {
            return null;
        }
        if (value instanceof Integer) {
            return (Integer) value;
        }
        return Integer.valueOf(asString());
    }

    public Long asLong() {
        if (value == null) {
            return null;
        }
        if (value instanceof Long) {
            return (Long) value;
        }
        return Long.valueOf(asString());
    }

    public BigDecimal asBigDecimal() {
        if (value == null) {
            return null;
        } else {
            return new BigDecimal(asString());
        }
    }

    /**
     * Text that DateHelper cannot parse yields null rather than an exception, so null here means
     * either no value or a date that failed to parse.
     */
    public Date asDate() {
        if (value == null) {
            return null;
        } else {
            try {
                return DateHelper.parseDate(asString());
            } catch (ParseException e) {
                return null;
            }
        }
    }
}
