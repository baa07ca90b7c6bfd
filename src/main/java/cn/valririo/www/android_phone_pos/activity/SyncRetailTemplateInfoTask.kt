package cn.valririo.www.android_phone_pos.activity

import cn.garravan.valririo.sync.entity.SyncRetailTemplateInfo
import cn.valririo.www.app.RamState
import cn.valririo.www.http.FirstApiSync

/**
 * A Runnable that syncs only the retail template info entity, using the same sync call and
 * arguments as the other sync tasks.
 */
internal object SyncRetailTemplateInfoTask : Runnable {
    override fun run() {
        val syncEntityList = arrayListOf(SyncRetailTemplateInfo::class.java)
        FirstApiSync.sync(RamState.apiTag, syncEntityList, true, null)
    }
}
