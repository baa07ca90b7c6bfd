package cn.garravan.valririo.checkout.discount.rule.basic;

import app.checkout.discount3.TimeExpression;

import java.util.Date;

/**
 * 时段判断: whether a moment falls in a rule's schedule (its cron-like time expression) and outside
 * its excluded dates. The expressions are read by TimeExpression, as the other rule filters do.
 */
public class ScheduleUtils {

    private ScheduleUtils() {
    }

    /**
     * A rule without a time expression runs at any time; one without excluded dates is never
     * excluded.
     */
    public static boolean isInSchedule(Date date, String cronExpression, String excludeDateTime) {
        if (date == null) {
            return false;
        }
        return TimeExpression.matchesDateRule(date, cronExpression, excludeDateTime);
    }

    /**
     * Same as isInSchedule.
     */
    public static boolean matchesSchedule(Date date, String cronExpression, String excludeDateTime) {
        return isInSchedule(date, cronExpression, excludeDateTime);
    }
}
