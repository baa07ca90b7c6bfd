/*
 * Wraps one untyped value and converts it on request. Every conversion returns null for a null
 * value; otherwise asString, the value's toString, is the text each converter parses.
 */
package app.api.dataset;

import app.util.DateFormats;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;

public class Cell {
    private Object value;

    public Cell(Object value) {
        this.value = value;
    }

    public Date asDate() {
        if (value==null) {
            return null;
        }
        try {
            // Text that DateFormats.parse rejects gives null instead of an exception.
            return DateFormats.parse(asString());
        } catch (ParseException e) {
            return null;
        }
    }

    public BigDecimal asDecimal() {
        if (value==null) {
            return null;
        }
        // Unlike asDate, unparsable text throws NumberFormatException from BigDecimal.
        return new BigDecimal(asString());
    }

    public Integer asInteger() {
        if (value==null) {
            return null;
        }
        // An Integer is returned as is; a Long 5 is parsed from "5".
        if (value instanceof Integer) {
            return (Integer)value;
        }
        return Integer.valueOf(asString());
    }

    public Long asLong() {
        if (value==null) {
            return null;
        }
        if (value instanceof Long) {
            return (Long)value;
        }
        return Long.valueOf(asString());
    }

    public String asString() {
        if (value==null) {
            return null;
        }
        return value.toString();
    }
}
