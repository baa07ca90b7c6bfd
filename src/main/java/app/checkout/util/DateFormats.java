package app.checkout.util;

import java.text.ParseException;
import java.util.Date;

import cn.garravan.valririo.checkout.util.DateHelper;

/**
 * Day texts of the app.checkout rules: formatDate and format write "yyyy-MM-dd" (birthdays and
 * holiday lists are compared on it), parseDate and parse read a date or date-time as DateHelper
 * does.
 */
public class DateFormats {

    private DateFormats() {
    }

    public static String formatDate(Date date) {
        return DateHelper.formatDay(date);
    }

    public static String format(Date date) {
        return DateHelper.formatDay(date);
    }

    public static Date parseDate(String text) throws ParseException {
        return DateHelper.parseDate(text);
    }

    public static Date parse(String text) throws ParseException {
        return DateHelper.parseDate(text);
    }
}
