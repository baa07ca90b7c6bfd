package cn.valririo.www.android_phone_pos.activity.chineseFood

import cn.valririo.www.hangorder.HangOrderManager
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder
import java.util.Random

class ChineseFoodMainView {

    private class SettingsRefreshTask internal constructor(private val list: MutableList<SyncSelfServiceOrder>) :
        Runnable {
        override fun run() {
            // Waits 0 to 2900 ms, in 100 ms steps, before handing the list on.
            Thread.sleep((Random().nextInt(30) * 100).toLong())
            HangOrderManager.handleSelfServiceOrders(list)
        }
    }
}
