package app.common.util;

import app.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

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
     * Month (1) gives the first of this month and year (2) gives 1 January. Any other value,
     * PERIOD_DAY included, gives today.
     */
    public final String getStartDate(int periodType) {
        Calendar calendar;
        Calendar instance = Calendar.getInstance();
        if (periodType == PERIOD_MONTH) {
            calendar = instance;
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        } else if (periodType == PERIOD_YEAR) {
            calendar = instance;
            calendar.set(Calendar.DAY_OF_YEAR, 1);
        }
        String dateStr = DateUtil.getDateStr(instance);
        return dateStr;
    }

    /**
     * Month (1) gives the last day of this month and year (2) gives 31 December. Other values give
     * today.
     */
    public final String getEndDate(int periodType) {
        Calendar instance = Calendar.getInstance();
        if (periodType == PERIOD_MONTH) {
            Calendar calendar = instance;
            // On 31 January, adding a month clamps to the end of February, setting day 1 gives
            // 1 February, and subtracting a day gives 31 January.
            calendar.add(Calendar.MONTH, 1);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        } else if (periodType == PERIOD_YEAR) {
            Calendar calendar2 = instance;
            calendar2.add(Calendar.YEAR, 1);
            calendar2.set(Calendar.DAY_OF_YEAR, 1);
            calendar2.add(Calendar.DAY_OF_YEAR, -1);
        }
        String dateStr = DateUtil.getDateStr(instance);
        return dateStr;
    }

    public final String getDateYearsAgo(int years) {
        Calendar instance = Calendar.getInstance();
        // On 29 February, going back one year clamps to 28 February.
        instance.add(Calendar.YEAR, -years);
        String dateStr = DateUtil.getDateStr(instance);
        return dateStr;
    }

    public final String getDateDaysAgo(int days) {
        Calendar instance = Calendar.getInstance();
        Calendar calendar = instance;
        // The lenient Calendar carries a day-of-year below 1 into the previous year: day 5 minus
        // 10 lands in late December.
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - days);
        Date time = instance.getTime();
        String format = new SimpleDateFormat("yyyy-MM-dd").format(time);
        return format;
    }

    /**
     * These return the same values that getStartDate and getEndDate compare against.
     */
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
