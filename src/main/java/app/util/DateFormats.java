package app.util;

import java.text.ParseException;
import java.util.Date;

/**
 * Parses the date texts stored in the database ("yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd").
 */
public final class DateFormats {

    private DateFormats() {
    }

    /** null when the text is null; ParseException when it is not a date. */
    public static Date parse(String text) throws ParseException {
        Date date = DateUtil.parseDateTime(text);
        if (date == null && text != null) {
            throw new ParseException("Unparseable date: \"" + text + "\"", 0);
        }
        return date;
    }
}
