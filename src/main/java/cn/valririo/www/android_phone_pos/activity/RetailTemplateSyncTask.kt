/*
 * Runnable singleton that passes a one-class list, SyncRetailTemplate, to FirstApiSync.syncTables.
 */
package cn.valririo.www.android_phone_pos.activity

import cn.valririo.www.http.FirstApiSync

import cn.garravan.valririo.sync.entity.SyncRetailTemplate
import cn.valririo.www.app.RamState

import java.util.ArrayList

object RetailTemplateSyncTask : Runnable {
    override fun run() {
        val tables = ArrayList<Class<*>>(1)
        tables.add(SyncRetailTemplate::class.java)
        // The account is read from RamState at each run, not fixed when the object is created.
        FirstApiSync.syncTables(RamState.account, tables, true, null)
    }
}
