/*
 * Listens for the scanner's data broadcast on the application context and posts each "data" string
 * as an InputEvent with type 0 and resultType 0 on the bus, the same event shape the decode
 * receiver sends. As with that registry, register must come before unregister, and both act on the
 * one receiver held in the field.
 */
package cn.valririo.www.android_phone_pos.wholesale

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.InputEvent

class SunmiScanReceiverRegistry {

    companion object

    private val receiver: BroadcastReceiver = SunmiScanReceiver()

    fun register() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED")
        ManagerApp.getInstance().registerReceiver(receiver, intentFilter)
    }

    fun unregister() {
        ManagerApp.getInstance().unregisterReceiver(receiver)
    }

    class SunmiScanReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            var scanResult = intent.getStringExtra("data")
            // A broadcast without the data extra, or with an empty one, posts nothing.
            if (!scanResult.isNullOrEmpty()) {
                val inputEvent = InputEvent()
                inputEvent.type = 0
                inputEvent.data = scanResult
                inputEvent.resultType = 0
                BusProvider.getInstance().post(inputEvent)
            }
        }
    }
}
