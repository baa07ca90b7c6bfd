/*
 * Stores appointment reminder rows (table uid, appointment uid, time, completed flag) in the
 * AppointmentTableStatus table and reads them back. Each write is keyed by appointmentUid: save
 * checks for an existing row and then either inserts or updates, while markCompleted only flips
 * the flag. findDueAppointments joins with restaurantTable to list the tables whose unfinished
 * appointments fall within the next few minutes. A single lazily created instance is shared
 * through get() or getInstance(), and its database handle is fetched from DatabaseHolder on first
 * use, so createTable must have run before any read or write.
 */
package cn.valririo.www.database

import android.content.ContentValues
import app.log.Logger
import cn.valririo.www.vo.AppointmentTableStatus

class AppointmentTableStatusDao private constructor() {
    companion object {
        private var instance: AppointmentTableStatusDao? = null

        /**
         * Synchronized so two threads calling at once cannot each build an instance; after the
         * first call the same object is always returned.
         */
        @Synchronized
        fun get(): AppointmentTableStatusDao {
            instance = if (instance != null) instance else AppointmentTableStatusDao()
            return instance!!
        }

        /** The same instance as get(), under the name the Java callers use. */
        fun getInstance(): AppointmentTableStatusDao = get()
    }

    /**
     * Resolved on first access, so DatabaseHolder must already hold an open database when the
     * first method here runs.
     */
    private val database by lazy {
        DatabaseHolder.getDatabase()
    }

    /**
     * isCompleted defaults to 0. Only an insert that leaves the column out gets that default;
     * insert here always writes it explicitly.
     */
    fun createTable() {
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS AppointmentTableStatus (id INTEGER PRIMARY KEY AUTOINCREMENT, tableUid INTEGER, appointmentUid INTEGER, appointmentTime TEXT, isCompleted SMALLINT(1) DEFAULT 0);"
        )
    }

    fun insert(appointmentTableStatus: AppointmentTableStatus) {
        val value =
            ContentValues()
        value.put("tableUid", appointmentTableStatus.tableUid)
        value.put("appointmentUid", appointmentTableStatus.appointmentUid)
        value.put("appointmentTime", appointmentTableStatus.appointmentTime)
        // Written as given, so a new row can start out already completed.
        value.put("isCompleted", appointmentTableStatus.isCompleted)
        Logger.log("chlll, appoint table insert>>>", database.insert("AppointmentTableStatus", null, value))
    }

    /**
     * 更新预约预约uid对应预约状态
     */
    fun update(appointmentTableStatus: AppointmentTableStatus) {
        // isCompleted is deliberately left out, so when save updates a row, a completion set by
        // markCompleted is kept. The WHERE clause matches every row with this appointmentUid.
        val value =
            ContentValues()
        value.put("tableUid", appointmentTableStatus.tableUid)
        value.put("appointmentUid", appointmentTableStatus.appointmentUid)
        value.put("appointmentTime", appointmentTableStatus.appointmentTime)
        Logger.log(
            "chlll, appoint table  update>>>",
            database.update("AppointmentTableStatus", value, "appointmentUid=?", arrayOf("${appointmentTableStatus.appointmentUid}"))
        )
    }


    fun save(appointmentTableStatus: AppointmentTableStatus) {
        // A row is treated as existing if any row has the same appointmentUid; tableUid and time
        // are not compared.
        val list = query("appointmentUid=?", arrayOf("${appointmentTableStatus.appointmentUid}"))
        if (list.size == 0) {
            insert(appointmentTableStatus)
        } else {
            update(appointmentTableStatus)
        }
    }

    /** Unfinished appointments whose time is within the next minutes (see findDueAppointments). */
    fun queryUpcoming(minutes: Int): MutableList<AppointmentTableStatus> = findDueAppointments(minutes)

    /** Removes the status rows of one appointment (uid of the appointment). */
    fun deleteByUid(appointmentUid: Long) = deleteByAppointmentUid(appointmentUid)

    fun deleteByAppointmentUid(appointmentUid:Long) {
        database.delete("AppointmentTableStatus", "appointmentUid=?", arrayOf("$appointmentUid"))
    }

    /**
     * Only the flag changes, for all rows of this appointment. Completed rows are skipped by
     * findDueAppointments.
     */
    fun markCompleted(appointmentUid: Long) {
        val value =
            ContentValues()
        value.put("isCompleted", 1)
        Logger.log(
                "chlll, appointmentCompleted  update>>>",
                database.update("AppointmentTableStatus", value, "appointmentUid=?", arrayOf("$appointmentUid"))
        )
    }


    /**
     * 根据条件查询数据
     */
    fun query(selection: String?, selectionArgs: Array<String>?): MutableList<AppointmentTableStatus> {
        // Columns are read by position in CREATE TABLE order, skipping id at 0. A null selection
        // returns all rows.
        val result =
            ArrayList<AppointmentTableStatus>()
        // All columns are selected (the columns argument is null), which is what lets the
        // positional reads below work.
        val cursor = database.query("AppointmentTableStatus", null, selection, selectionArgs, null, null, null)
        if (cursor != null) {
            if (cursor.count > 0) {
                // moveToFirst runs only when count > 0, so an empty result skips the loop and just
                // closes the cursor.
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    val tableUid = cursor.getLong(1)
                    val appointmentUid = cursor.getLong(2)
                    val appointmentTime = cursor.getString(3)
                    val isCompleted= cursor.getInt(4)
                    val appointmentTableStatus = AppointmentTableStatus(tableUid, appointmentUid, appointmentTime,isCompleted)
                    result.add(appointmentTableStatus)
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return result
    }


    /**
     * 查询符合时间区间（即将预约时间的区间）下的所有预约信息
     */
    fun findDueAppointments(startMinute: Int): MutableList<AppointmentTableStatus> {
        // The window is open at both ends, in seconds. With startMinute = 30 the bound is 1800: at
        // 10:00, a 10:20 appointment gives 1200 and is kept, 10:45 gives 2700 and is dropped, and
        // 9:50 gives -600 and is dropped. A time SQLite cannot parse makes strftime return NULL,
        // so that row fails both comparisons.
        val result =
            ArrayList<AppointmentTableStatus>()
        // Because the ats conditions are in WHERE, the LEFT JOIN keeps only tables that have a
        // matching status row. DISTINCT collapses duplicate table/time pairs.
        val sql = ("SELECT DISTINCT t.uid, ats.appointmentTime FROM restaurantTable t LEFT JOIN AppointmentTableStatus ats ON t.uid=ats.tableUid WHERE "
                + "ats.isCompleted=0 AND (strftime('%s', ats.appointmentTime) - strftime('%s', datetime('now', 'localtime'))) < " + startMinute * 60 + " AND (strftime('%s', ats.appointmentTime) - strftime('%s', datetime('now', 'localtime'))) > 0")
        val cursor = database.rawQuery(sql, null)
        if (cursor != null) {
            if (cursor.count > 0) {
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    val tableUid = cursor.getLong(0)
                    val appointmentTime = cursor.getString(1)
                    Logger.log("HostClient", " 预约提醒的桌台Uid: ", tableUid)
                    // Only the table uid and time are selected, so appointmentUid and isCompleted
                    // are set to 0 here whatever the stored row holds.
                    val appointmentTableStatus = AppointmentTableStatus(tableUid, 0, appointmentTime,0)
                    result.add(appointmentTableStatus)
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return result
    }

}
