/*
 * Manages the productremindercycle table, whose rows are reminder cycles belonging to a
 * productReminderUid with SMS and WeChat notice settings. query and findByProductUid both build a
 * cursor and hand it to readCycles, which maps each row into a SyncProductReminderCycle by column
 * position. findByProductUid reads the productreminderproduct table too, so that table must be
 * created as well.
 */
package cn.valririo.www.database

import android.database.Cursor
import cn.garravan.valririo.sync.entity.SyncProductReminderCycle
import app.util.DateUtil

internal object ProductReminderCycleDao : BaseDao() {
    init {
        // Assigned in init so createTable and the queries, which use tableName, see this value.
        tableName = "productremindercycle"
    }

    override fun createTable(): Boolean {
        database.execSQL(
            """CREATE TABLE IF NOT EXISTS $tableName (
                `id` INTEGER PRIMARY KEY AUTOINCREMENT,
                `productReminderUserId` INT(10) NOT NULL,
                `productReminderUid` BIGINT(19) NOT NULL,
                `cycleNo` INT(10) NOT NULL,
                `cycleDays` INT(10) NOT NULL,
                `smsNotice` SMALLINT(4) NOT NULL,
                `smsContent` VARCHAR(1024) NULL DEFAULT NULL,
                `wxNotice` SMALLINT(4) NOT NULL,
                `wxContent` VARCHAR(1024) NULL DEFAULT NULL,
                `createDatetime` DATETIME NOT NULL,
                `sysUpdateTime` DATETIME NOT NULL,
                 UNIQUE(`id`));
            """.trimMargin()
        )

        return true
    }

    /**
     * selection and selectionArgs are the WHERE clause and its ? arguments. A null selection
     * returns every row.
     */
    fun query(selection: String?, selectionArgs: Array<String>?): MutableList<SyncProductReminderCycle> {
        return readCycles(database.query(tableName, null, selection, selectionArgs, null, null, null))
    }

    /**
     * Relies on SELECT * returning columns in CREATE TABLE order, 0 to 10. A null cursor or zero
     * rows gives an empty list, and the cursor is closed once read.
     */
    private fun readCycles(cursor: Cursor?): MutableList<SyncProductReminderCycle> {
        val result = ArrayList<SyncProductReminderCycle>()
        if (cursor != null) {
            if (cursor.count > 0) {
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    val id = cursor.getInt(0)
                    val productReminderUserId = cursor.getInt(1)
                    val productReminderUid = cursor.getLong(2)
                    val cycleNo = cursor.getInt(3)
                    val cycleDays = cursor.getInt(4)
                    val smsNotice = cursor.getInt(5)
                    // smsContent and wxContent may be NULL in the table and are passed through as
                    // read.
                    val smsContent = cursor.getString(6)
                    val wxNotice = cursor.getInt(7)
                    val wxContent = cursor.getString(8)
                    val createDatetime = cursor.getString(9)
                    val sysUpdateTime = cursor.getString(10)

                    val cycle = SyncProductReminderCycle()
                    cycle.id = id
                    cycle.productReminderUserId = productReminderUserId
                    cycle.productReminderUid = productReminderUid
                    cycle.cycleNo = cycleNo
                    cycle.cycleDays = cycleDays
                    cycle.smsNotice = smsNotice
                    cycle.smsContent = smsContent
                    cycle.wxNotice = wxNotice
                    cycle.wxContent = wxContent
                    // The DATETIME text columns are turned into date values with
                    // DateUtil.parseDateTime.
                    cycle.createDatetime = DateUtil.parseDateTime(createDatetime)
                    cycle.sysUpdateTime = DateUtil.parseDateTime(sysUpdateTime)

                    result.add(cycle)
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }

        return result
    }

    /**
     * 通过商品Uid查找所有的cycle
     */
    fun findByProductUid(productUid: Long): MutableList<SyncProductReminderCycle> {
        // productUid is a Long, so only digits are spliced into the SQL. For productUid 42, this
        // returns every cycle whose productReminderUid appears in any productreminderproduct row
        // with productUid 42.
        val sql = """
            SELECT * from $tableName WHERE productReminderUid IN 
            (SELECT productReminderUid FROM productreminderproduct WHERE `productUid`=$productUid)
        """.trimIndent()
        return readCycles(database.rawQuery(sql, null))
    }
}
