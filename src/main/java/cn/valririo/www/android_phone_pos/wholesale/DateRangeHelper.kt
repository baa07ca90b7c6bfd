/*
 * Builds date strings for report ranges from the current clock: the start or end of this month or
 * year, or a date some days or years back. Each call starts from a fresh Calendar, so results
 * depend on when it runs.
 */
package cn.valririo.www.android_phone_pos.wholesale

import app.util.DateUtil
import java.text.SimpleDateFormat
import java.util.Calendar

object DateRangeHelper {

    @get:JvmName("getTypeDay") val TYPE_DAY = 0
    @get:JvmName("getTypeMonth") val TYPE_MONTH = 1
    @get:JvmName("getTypeYear") val TYPE_YEAR = 2

    /**
     * 获取当月/当年的起始日期
     */
    fun getPeriodStart(type: Int): String {
        val calendar = Calendar.getInstance()
        // Any other type, including TYPE_DAY, leaves the calendar at today.
        if (type == TYPE_MONTH) {
            calendar.set(Calendar.DAY_OF_MONTH, 1)
        } else if (type == TYPE_YEAR) {
            calendar.set(Calendar.DAY_OF_YEAR, 1)
        }
        return DateUtil.getDateStr(calendar)
    }

    /**
     * 获取当月/当年的结束日期
     */
    fun getPeriodEnd(type: Int): String {
        val calendar = Calendar.getInstance()
        if (type == TYPE_MONTH) {
            calendar.add(Calendar.MONTH, 1)
            calendar.set(Calendar.DAY_OF_MONTH, 1)
            // Moving to the first of next month and stepping back one day lands on this month's
            // last day: a day in March goes to April, then April 1, then March 31.
            calendar.add(Calendar.DAY_OF_MONTH, -1)
        } else if (type == TYPE_YEAR) {
            calendar.add(Calendar.YEAR, 1)
            calendar.set(Calendar.DAY_OF_YEAR, 1)
            calendar.add(Calendar.DAY_OF_YEAR, -1)
        }
        return DateUtil.getDateStr(calendar)
    }

    /**
     * 获取指定天数前的日期
     */
    fun getDaysAgoDate(days: Int): String {
        val calendar = Calendar.getInstance()
        // The lenient Calendar carries a negative day into the previous year: day 5 minus 10 gives
        // day -5, which becomes late December of the year before.
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - days)
        val date = calendar.time
        val df = SimpleDateFormat("yyyy-MM-dd")
        return df.format(date)
    }

    /**
     * 获取指定年数前的日期
     */
    fun getYearsAgoDate(years: Int): String {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.YEAR, -years)
        return DateUtil.getDateStr(calendar)
    }

}
