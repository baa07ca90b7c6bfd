package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time text in the formats the app stores and sends: "yyyy-MM-dd HH:mm:ss" for a date
 * time, "yyyy-MM-dd" for a date and "yyyyMMdd" for the day codes that prefix serial numbers.
 * Local time unless the name says UTC. A SimpleDateFormat is made per call (it is not
 * thread-safe).
 */
public final class DateUtil {

    public static final String DATETIME = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE = "yyyy-MM-dd";
    public static final String DAY_CODE = "yyyyMMdd";

    private DateUtil() {
    }

    private static String fmt(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static String fmtNow(String pattern) {
        return fmt(pattern, new Date());
    }

    // ---- now, as date time

    public static String now() {
        return fmtNow(DATETIME);
    }

    public static String nowDateTime() {
        return now();
    }

    public static String nowDatetime() {
        return now();
    }

    public static String nowString() {
        return now();
    }

    public static String nowDateTimeStr() {
        return now();
    }

    public static String nowTime() {
        return now();
    }

    public static String getNow() {
        return now();
    }

    public static String getNowStr() {
        return now();
    }

    public static String getNowDatetime() {
        return now();
    }

    public static String getNowDateTime() {
        return now();
    }

    public static String getNowDateTimeStr() {
        return now();
    }

    public static String getNowTime() {
        return now();
    }

    public static String getCurrentDateTime() {
        return now();
    }

    public static String getCurrentDateTimeStr() {
        return now();
    }

    public static String currentDateTime() {
        return now();
    }

    public static String currentTime() {
        return now();
    }

    public static String currentTimeString() {
        return now();
    }

    public static String getDateTimeStr() {
        return now();
    }

    public static String getTimeString() {
        return now();
    }

    /** Now with milliseconds: "yyyy-MM-dd HH:mm:ss.SSS". */
    public static String getCurrentDateTimeExact() {
        return fmtNow(DATETIME + ".SSS");
    }

    public static Date getDateTime() {
        return new Date();
    }

    public static long currentTimestamp() {
        return System.currentTimeMillis();
    }

    // ---- today, as date

    public static String today() {
        return fmtNow(DATE);
    }

    public static String getToday() {
        return today();
    }

    public static String getTodayStr() {
        return today();
    }

    public static String getTodayString() {
        return today();
    }

    public static String getCurrentDate() {
        return today();
    }

    public static String getCurrentDateStr() {
        return today();
    }

    public static String currentDate() {
        return today();
    }

    public static String getNowDate() {
        return today();
    }

    public static String getDateStr() {
        return today();
    }

    public static String getDateStr(Calendar calendar) {
        return fmt(DATE, calendar.getTime());
    }

    public static String getDateStr(Date date) {
        return fmt(DATE, date);
    }

    // ---- day codes and serial numbers

    /** Today's day code, "yyyyMMdd". */
    public static String getDateString() {
        return fmtNow(DAY_CODE);
    }

    public static String datePrefix() {
        return getDateString();
    }

    public static String getOrderNoPrefix() {
        return getDateString();
    }

    public static String getSnDatePrefix() {
        return getDateString();
    }

    public static String getSnPrefix() {
        return getDateString();
    }

    public static String generateDateCode() {
        return getDateString();
    }

    public static String getDeviceCode() {
        return getDateString();
    }

    public static String getTodayDate() {
        return getDateString();
    }

    public static String todayString() {
        return getDateString();
    }

    /** "yyyyMMddHHmmss". */
    public static String getSerialNumber() {
        return fmtNow("yyyyMMddHHmmss");
    }

    public static String getDateTimeSerialNumber() {
        return getSerialNumber();
    }

    /** "yyyyMMddHHmmssSSS", unique enough for a request tag. */
    public static String nowText() {
        return fmtNow("yyyyMMddHHmmssSSS");
    }

    public static String getRequestSeq() {
        return nowText();
    }

    // ---- UTC

    private static String utc(String pattern, Date date) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    /** Now in UTC, "yyyy-MM-dd HH:mm:ss". */
    public static String getUtcDateTime() {
        return utc(DATETIME, new Date());
    }

    public static String currentUtc() {
        return getUtcDateTime();
    }

    public static String getCurrentUtc() {
        return getUtcDateTime();
    }

    /** Milliseconds since the epoch (UTC by definition). */
    public static long getUtcTimestamp() {
        return System.currentTimeMillis();
    }

    /** A UTC instant in milliseconds, shown as local date time. */
    public static String formatUtc(long millis) {
        return fmt(DATETIME, new Date(millis));
    }

    public static String formatUtcTime(long millis) {
        return formatUtc(millis);
    }

    public static String formatUtcSeconds(long seconds) {
        return formatUtc(seconds * 1000L);
    }

    // ---- formatting

    public static String formatMillis(long millis) {
        return fmt(DATETIME, new Date(millis));
    }

    public static String formatDate(long millis) {
        return fmt(DATE, new Date(millis));
    }

    public static String formatDate(Date date) {
        return date == null ? "" : fmt(DATE, date);
    }

    /** The date part of a "yyyy-MM-dd HH:mm:ss" text. */
    public static String formatDate(String datetime) {
        if (datetime == null) {
            return "";
        }
        return datetime.length() >= 10 ? datetime.substring(0, 10) : datetime;
    }

    public static String formatDateTime(Date date) {
        return date == null ? "" : fmt(DATETIME, date);
    }

    public static String formatDateTime(long millis) {
        return formatMillis(millis);
    }

    public static String formatTime(Date date) {
        return formatDateTime(date);
    }

    public static String formatTime(Long millis) {
        return millis == null ? "" : formatMillis(millis);
    }

    public static String formatTime(String datetime) {
        return datetime == null ? "" : datetime;
    }

    /** "yyyy-MM-dd HH:mm:ss" shortened for lists: "MM-dd HH:mm". */
    public static String formatDatetime(String datetime) {
        if (datetime == null || datetime.length() < 16) {
            return datetime == null ? "" : datetime;
        }
        return datetime.substring(5, 16);
    }

    /** Row version stamp of a time in milliseconds: "yyyyMMddHHmmssSSS". */
    public static String formatTimestamp(long millis) {
        return fmt("yyyyMMddHHmmssSSS", new Date(millis));
    }

    public static String toRowVersion(long millis) {
        return formatTimestamp(millis);
    }

    /**
     * Row version of a UTC date time text, in the same "yyyyMMddHHmmssSSS" form: the digits of
     * "yyyy-MM-dd HH:mm:ss" padded with zero milliseconds. Null stays null.
     */
    public static String toRowVersion(String utcDateTime) {
        if (utcDateTime == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(17);
        for (int i = 0; i < utcDateTime.length(); i++) {
            char c = utcDateTime.charAt(i);
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        while (sb.length() < 17) {
            sb.append('0');
        }
        return sb.toString();
    }

    // ---- parsing and arithmetic

    /** Parses "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; null when the text is neither. */
    public static Date parseDateTime(String text) {
        if (text == null) {
            return null;
        }
        String t = text.trim();
        try {
            if (t.length() > 10) {
                return new SimpleDateFormat(t.length() > 16 ? DATETIME : "yyyy-MM-dd HH:mm", Locale.CHINA).parse(t);
            }
            return new SimpleDateFormat(DATE, Locale.CHINA).parse(t);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date parseDate(String text) {
        return parseDateTime(text);
    }

    private static long millisOf(String datetime) {
        Date d = parseDateTime(datetime);
        return d == null ? System.currentTimeMillis() : d.getTime();
    }

    /** True when a is strictly earlier than b (both date time texts). */
    public static boolean isBefore(String a, String b) {
        Date da = parseDateTime(a);
        Date db = parseDateTime(b);
        return da != null && db != null && da.before(db);
    }

    public static boolean compare(String a, String b) {
        return isBefore(a, b);
    }

    /** Whole seconds from the given date time to now. */
    public static int getPassedTime(String datetime) {
        return (int) ((System.currentTimeMillis() - millisOf(datetime)) / 1000L);
    }

    /** Whole minutes from the given date time to now. */
    public static long getMinutesSince(String datetime) {
        return (System.currentTimeMillis() - millisOf(datetime)) / 60000L;
    }

    public static long elapsedMinutes(String datetime) {
        return getMinutesSince(datetime);
    }

    /** Whole days from begin to end; ParseException when either is not a date time text. */
    public static int daysBetween(String begin, String end) throws ParseException {
        Date b = parseDateTime(begin);
        Date e = parseDateTime(end);
        if (b == null || e == null) {
            throw new ParseException("Unparseable date: \"" + (b == null ? begin : end) + "\"", 0);
        }
        long diff = e.getTime() - b.getTime();
        return (int) (diff / (24L * 3600L * 1000L));
    }

    /** datetime (in pattern) moved by amount of the Calendar field, in the same pattern. */
    public static String addTime(String datetime, String pattern, int field, int amount) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.CHINA);
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(f.parse(datetime));
        } catch (ParseException | NullPointerException e) {
            c.setTime(new Date());
        }
        c.add(field, amount);
        return f.format(c.getTime());
    }

    public static String addDate(String datetime, String pattern, int field, int amount) {
        return addTime(datetime, pattern, field, amount);
    }

    public static String addDays(String datetime, int days) {
        return addTime(datetime, DATETIME, Calendar.DAY_OF_MONTH, days);
    }

    /** Today moved by days, as "yyyy-MM-dd". */
    public static String addDays(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return fmt(DATE, c.getTime());
    }

    public static String getDateOffset(int days) {
        return addDays(days);
    }

    public static String getDateOffsetDays(int days) {
        return addDays(days);
    }

    public static String getDateNearStr(int days) {
        return addDays(days);
    }

    /** Now moved by days, as "yyyy-MM-dd HH:mm:ss". */
    public static String getDateTimeOffsetDays(int days) {
        return addDays(now(), days);
    }

    public static String getDateTimeAfterDays(String datetime, Integer days) {
        String base = datetime == null || datetime.isEmpty() ? now() : datetime;
        if (base.length() == 10) {
            base = base + " 00:00:00";
        }
        return addDays(base, days == null ? 0 : days);
    }

    public static String calcNextConsumptionTime(String datetime, Integer cycleDays) {
        return getDateTimeAfterDays(datetime, cycleDays);
    }
}
