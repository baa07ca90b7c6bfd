/*
 * Runnable singleton that passes a one-class list, SyncRetailTemplateInfo, to
 * FirstApiSync.syncTables.
 */
package cn.valririo.www.android_phone_pos.activity

import cn.valririo.www.http.FirstApiSync

import cn.garravan.valririo.sync.entity.SyncRetailTemplateInfo
import cn.valririo.www.app.RamState

import java.util.ArrayList

object RetailTemplateInfoSyncTask : Runnable {
    override fun run() {
        val tables = ArrayList<Class<*>>(1)
        tables.add(SyncRetailTemplateInfo::class.java)

        // RamState.account is read on every run, so each run uses whatever account is set then.
        FirstApiSync.syncTables(RamState.account, tables, true, null)
    }
}
