/*
 * Creates the outerCouponHistory table for consume records of third-party coupons and its lookup
 * index. No read or write methods are declared here.
 */
package cn.valririo.www.database

/**
 * Description:第三方优惠券的核销记录数据
 */
internal object OuterCouponHistoryDao : BaseDao() {

    init {
        tableName = "outerCouponHistory"
    }

    override fun createTable(): Boolean {
        database.execSQL(
            """
            CREATE TABLE IF NOT EXISTS $tableName (
                `id` INTEGER PRIMARY KEY AUTOINCREMENT,
                `ticketUid` BIGINT(19) NOT NULL,
                `code` VARCHAR(64) NOT NULL,
                `type` INT NOT NULL,
                `consumeNum` INT NOT NULL,
                `state` TINYINT(4) NOT NULL
                )
        """.trimIndent()
        )

        // Composite index led by ticketUid, so it serves queries that filter on ticketUid alone or
        // on ticketUid plus code and type.
        database.execSQL("CREATE INDEX IF NOT EXISTS `${tableName}_index` on `$tableName` (`ticketUid`, `code`, `type`);")

        return true
    }
}
