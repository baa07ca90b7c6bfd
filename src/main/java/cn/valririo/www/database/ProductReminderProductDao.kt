/*
 * Creates the productreminderproduct table, which links reminders to products and which
 * ProductReminderCycleDao.findByProductUid searches by productUid.
 */
package cn.valririo.www.database

internal object ProductReminderProductDao : BaseDao() {
    init {
        tableName = "productreminderproduct"
    }


    /**
     * The UNIQUE constraint rejects a second row with the same user, reminder and product, so each
     * link can be stored only once.
     */
    override fun createTable(): Boolean {
        database.execSQL(
            """CREATE TABLE IF NOT EXISTS $tableName (
                `id` INTEGER PRIMARY KEY AUTOINCREMENT,
                `productReminderUserId` INT(10) NOT NULL,
                `productReminderUid` BIGINT(19) NOT NULL,
                `productUid` BIGINT(19) NOT NULL,
                 UNIQUE(`productReminderUserId`, `productReminderUid`, `productUid`));
            """.trimMargin()
        )

        return true
    }
}
