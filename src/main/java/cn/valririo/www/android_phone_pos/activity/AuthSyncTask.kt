/*
 * Runnable singleton whose run builds a list of three sync entity classes and passes it, with the
 * account read from RamState at that moment, to FirstApiSync.syncTables.
 */
package cn.valririo.www.android_phone_pos.activity

import cn.valririo.www.http.FirstApiSync

import cn.garravan.valririo.sync.entity.SyncAuth
import cn.garravan.valririo.sync.entity.SyncCashierExt
import cn.garravan.valririo.sync.entity.SyncEmployeeRoleCashAuth
import cn.valririo.www.app.RamState

import java.util.ArrayList

object AuthSyncTask : Runnable {
    override fun run() {
        // Capacity 4 only presizes the list; three entries are added.
        val tables = ArrayList<Class<*>>(4)
        tables.add(SyncCashierExt::class.java)
        tables.add(SyncEmployeeRoleCashAuth::class.java)
        tables.add(SyncAuth::class.java)
        FirstApiSync.syncTables(RamState.account, tables, true, null)
    }
}
