package app.util;

import java.util.Date;

/**
 * Parses the date texts stored in the database ("yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd").
 */
public final class DateFormats {

    private DateFormats() {
    }

    /** null when the text is null or not a date. */
    public static Date parse(String text) {
        return DateUtil.parseDateTime(text);
    }
}
