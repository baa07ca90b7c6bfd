/*
 * Listens for scanner broadcasts that carry ACTION_RESULT and posts each non-empty scanned text to
 * the Otto bus as an InputEvent. The receiver is registered on the application object, so each
 * registerScanReceiver call needs a matching unregisterScanReceiver. Android throws when a
 * receiver that was never registered is unregistered.
 */
package cn.valririo.www.android_phone_pos.scan

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import cn.valririo.www.app.ManagerApp
import app.log.Logger
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.InputEvent

class ScanResultReceiverManager {

    companion object {
        const val ACTION_RESULT = "android.intent.action.SCANRESULT"
    }

    private val receiver: BroadcastReceiver = ScanResultReceiver()

    fun registerScanReceiver() {
        val filter = IntentFilter()
        filter.addAction(ACTION_RESULT)
        ManagerApp.getInstance().registerReceiver(receiver, filter)
    }

    fun unregisterScanReceiver() {
        ManagerApp.getInstance().unregisterReceiver(receiver)
    }

    private class ScanResultReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            //获取intent中的文本内容
            val scanResult = intent.getStringExtra("value")
            //获得文本长度
            val len = intent.getIntExtra("length", 0)
            Logger.log("xxxx--->scanResult=$scanResult")
            // A broadcast without text posts nothing, so subscribers only ever see events that
            // carry data.
            if (!TextUtils.isEmpty(scanResult)) {
                val event = InputEvent()
                event.type = 0
                event.data = scanResult
                event.resultType = 0
                BusProvider.getInstance().post(event)
            }
        }
    }
}
