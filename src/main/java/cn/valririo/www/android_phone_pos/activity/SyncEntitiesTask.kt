package cn.valririo.www.android_phone_pos.activity

import cn.garravan.valririo.sync.entity.SyncAuth
import cn.garravan.valririo.sync.entity.SyncCashierExt
import cn.garravan.valririo.sync.entity.SyncEmployeeRoleCashAuth
import cn.valririo.www.app.RamState
import cn.valririo.www.http.FirstApiSync

/**
 * A Runnable that does one sync of the cashier extension, employee role cash auth and auth
 * entities under the current RamState.apiTag.
 */
internal object SyncEntitiesTask : Runnable {
    override fun run() {
        val syncEntityList = arrayListOf(
            SyncCashierExt::class.java,
            SyncEmployeeRoleCashAuth::class.java,
            SyncAuth::class.java
        )

        // All three classes go in a single sync call, in this order.
        FirstApiSync.sync(RamState.apiTag, syncEntityList, true, null)
    }
}
