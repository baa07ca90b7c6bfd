/*
 * Creates the couponPaySwitch table, which holds payment method code, display name and enable flag
 * per user. search turns the matching rows into SdkCustomerPayMethod objects for callers.
 */
package cn.valririo.www.database

import app.util.NumberUtils
import cn.valririo.www.vo.SdkCustomerPayMethod
import com.tencent.wcdb.Cursor

/**
 * Description:扫码券支付方式控制开关数据层?
 */
internal object CouponPaySwitchDao : BaseDao() {

    init {
        // Set in init so the inherited BaseDao members use this name before createTable or search
        // runs.
        tableName = "couponPaySwitch"
    }

    override fun createTable(): Boolean {
        database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName +
                " (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT," +//id
                "`userId` INT(10) NOT NULL," +//用户ID
                "`paymethodCode` INT NOT NULL," +//支付方式编码
                "`showName` VARCHAR(50) NOT NULL," +//支付方式展示名
                "`enable` SMALLINT(4) NOT NULL);"//是否支持扫码券支付
        )

        // Always true. A failure in execSQL would surface as an exception, not as false.
        return true
    }

    /**
     * 查询结果集
     */
    fun search(selection: String, selectionArgs: Array<String>): ArrayList<SdkCustomerPayMethod> {
        val result = ArrayList<SdkCustomerPayMethod>()
        // Both selection and selectionArgs are non-null parameters, so callers must always supply
        // a WHERE clause.
        val cursor: Cursor = database.query(
            tableName, null, selection, selectionArgs, null, null,
            null
        )
        if (cursor != null) {

            if (cursor.count > 0) {
                cursor.moveToFirst()

                while (!cursor.isAfterLast) {

                    val sdkCustomerPayMethod = SdkCustomerPayMethod()
                    // The uid comes from NumberUtils.generateUid for each row read, not from
                    // the table's id column.
                    sdkCustomerPayMethod.uid = NumberUtils.generateUid()
                    // Reads by position: 1 is userId and is not read, 2 is paymethodCode, 3 is
                    // showName, 4 is enable.
                    sdkCustomerPayMethod.code = cursor.getInt(2)
                    sdkCustomerPayMethod.name = cursor.getString(3)
                    // showName fills both name and apiName, so the two always match for rows from
                    // this table.
                    sdkCustomerPayMethod.apiName = cursor.getString(3)
                    sdkCustomerPayMethod.enable = cursor.getInt(4)
                    // These three flags are fixed for every row, whatever the table holds.
                    sdkCustomerPayMethod.isOem = 0
                    sdkCustomerPayMethod.useForRecharge = 0
                    sdkCustomerPayMethod.isShowInClient = 1

                    result.add(sdkCustomerPayMethod)
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }

        return result
    }
}
