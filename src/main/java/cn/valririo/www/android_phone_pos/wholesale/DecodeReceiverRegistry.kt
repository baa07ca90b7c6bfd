/*
 * Registers one broadcast receiver on the application for the decode action, turns each
 * broadcast's barcode bytes into text and posts that text as an InputEvent on the bus. register
 * and unregister act on the same held receiver instance, so calls must be paired with register
 * first; Android throws if a receiver that is not registered is unregistered.
 */
package cn.valririo.www.android_phone_pos.wholesale

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import cn.valririo.www.app.ManagerApp
import app.log.Logger
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.InputEvent

class DecodeReceiverRegistry {

    companion object

    private val receiver: BroadcastReceiver = DecodeDataReceiver()

    fun register() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("android.intent.ACTION_DECODE_DATA")
        ManagerApp.getInstance().registerReceiver(receiver, intentFilter)
    }

    fun unregister() {
        ManagerApp.getInstance().unregisterReceiver(receiver)
    }

    class DecodeDataReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val barcode = intent.getByteArrayExtra("barcode") ?: return
            val barcodeLen = intent.getIntExtra("length", 0)
            // A missing length extra gives 0, which yields an empty string and no event. A
            // negative length, or one beyond the array, would make the String constructor throw,
            // so those broadcasts are dropped.
            if (barcodeLen < 0 || barcodeLen > barcode.size) {
                return
            }
            var scanResult = String(barcode, 0, barcodeLen)
            Logger.log("xxxx--->scanResult=$scanResult")
            if (!TextUtils.isEmpty(scanResult)) {
                val inputEvent = InputEvent()
                inputEvent.type = 0
                inputEvent.data = scanResult
                inputEvent.resultType = 0
                BusProvider.getInstance().post(inputEvent)
            }
        }
    }
}
