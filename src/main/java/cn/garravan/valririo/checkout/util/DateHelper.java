package cn.garravan.valririo.checkout.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具 of the discount engine. Dates are written as "yyyy-MM-dd HH:mm:ss" (to the second),
 * and read from that form, from "yyyy-MM-dd HH:mm", from "yyyy-MM-dd" or (parseTime) from a bare
 * "HH:mm[:ss]". A new SimpleDateFormat is made per call, so the helper is safe across threads.
 */
public class DateHelper {

	public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_PATTERN = "yyyy-MM-dd";

	private static final String[] DATE_PATTERNS = {
			"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd"
	};

	private static final String[] TIME_PATTERNS = {"HH:mm:ss", "HH:mm"};

	private DateHelper() {
	}

	/**
	 * Null gives null.
	 */
	public static String formatDate(Date date) {
		if (date == null) {
			return null;
		}
		return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US).format(date);
	}

	public static String formatDay(Date date) {
		if (date == null) {
			return null;
		}
		return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(date);
	}

	/**
	 * Reads a date or date-time. Text in no known form (or null) throws ParseException.
	 */
	public static Date parseDate(String text) throws ParseException {
		if (text == null) {
			throw new ParseException("null date", 0);
		}
		String value = text.trim();
		for (String pattern : DATE_PATTERNS) {
			Date date = tryParse(value, pattern);
			if (date != null) {
				return date;
			}
		}
		throw new ParseException("Unparseable date: \"" + text + "\"", 0);
	}

	/**
	 * Reads a date-time, or a bare time of day (taken on 1970-01-01).
	 */
	public static Date parseTime(String text) throws ParseException {
		if (text == null) {
			throw new ParseException("null time", 0);
		}
		String value = text.trim();
		for (String pattern : TIME_PATTERNS) {
			Date date = tryParse(value, pattern);
			if (date != null) {
				return date;
			}
		}
		return parseDate(value);
	}

	/**
	 * The whole text must match the pattern.
	 */
	private static Date tryParse(String value, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setLenient(false);
		java.text.ParsePosition position = new java.text.ParsePosition(0);
		Date date = format.parse(value, position);
		if (date == null || position.getIndex() != value.length()) {
			return null;
		}
		return date;
	}
}
