/*
 * Builds date strings for ranges around the current moment, using Calendar.getInstance() in the
 * default time zone each time it is called. getStartDate and getEndDate take one of three period
 * codes exposed by the getters. Any other code leaves the date as today. Results go through
 * DateUtil.getDateStr, except getDateDaysAgo, which formats as yyyy-MM-dd itself.
 */
package app.common.util;

import app.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class DateRangeHelper {
    private static final int PERIOD_DAY = 0;
    private static final int PERIOD_MONTH = 1;
    private static final int PERIOD_YEAR = 2;
    public static final DateRangeHelper instance;

    static {
        instance = new DateRangeHelper();
    }

    private DateRangeHelper() {
    }

    /**
     * For a month this gives day 1 of the current month, and for a year 1 January. For PERIOD_DAY
     * or an unknown code it gives today.
     */
    public final String getStartDate(int periodType) {
        Calendar calendar = Calendar.getInstance();
        if (periodType == PERIOD_MONTH) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        } else if (periodType == PERIOD_YEAR) {
            calendar.set(Calendar.DAY_OF_YEAR, 1);
        }
        return DateUtil.getDateStr(calendar);
    }

    public final String getEndDate(int periodType) {
        Calendar calendar = Calendar.getInstance();
        if (periodType == PERIOD_MONTH) {
            // On 31 January, adding a month clamps to the end of February, setting day 1 gives
            // 1 February, and subtracting a day gives 31 January.
            calendar.add(Calendar.MONTH, 1);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        } else if (periodType == PERIOD_YEAR) {
            // Adding a year, setting day 1 and stepping back one day gives 31 December of the
            // current year.
            calendar.add(Calendar.YEAR, 1);
            calendar.set(Calendar.DAY_OF_YEAR, 1);
            calendar.add(Calendar.DAY_OF_YEAR, -1);
        }
        return DateUtil.getDateStr(calendar);
    }

    public final String getDateYearsAgo(int years) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add clamps the day, so 29 February minus one year gives 28 February. A negative
        // years value moves forward.
        calendar.add(Calendar.YEAR, -years);
        return DateUtil.getDateStr(calendar);
    }

    public final String getDateDaysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        // The lenient Calendar normalizes out-of-range values, so day-of-year 5 with days 10
        // becomes -5 and rolls back into December of the previous year. A negative days value
        // gives a future date.
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - days);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    public final int getPeriodDay() {
        return PERIOD_DAY;
    }

    public final int getPeriodMonth() {
        return PERIOD_MONTH;
    }

    public final int getPeriodYear() {
        return PERIOD_YEAR;
    }
}
