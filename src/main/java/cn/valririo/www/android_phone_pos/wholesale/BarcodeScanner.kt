/*
 * Turns scanner broadcasts into bus events. Registering puts the single ScanReceiver on the
 * application context for the scanner result action. Each broadcast is read for two barcode
 * extras, a type and a state, and a successful scan is posted on the shared bus as an InputEvent.
 * Unregistering removes that same receiver instance, so the two calls are meant to be paired.
 */
package cn.valririo.www.android_phone_pos.wholesale

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import cn.valririo.www.app.ManagerApp
import app.log.Logger
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.InputEvent

/**
 * PDA 条码扫描广播封装。
 *
 * 监听 `nlscan.action.SCANNER_RESULT` 广播，并将扫码结果投递到 OTTO Bus。
 */
class BarcodeScanner {

    companion object {
        private const val SCANNER_ACTION = "nlscan.action.SCANNER_RESULT"
    }

    /**
     * One receiver per scanner, kept so that unregisterScanReceiver passes the same object that
     * was registered.
     */
    private val receiver: BroadcastReceiver = ScanReceiver()

    class ScanReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val scanResult1 = intent.getStringExtra("SCAN_BARCODE1")
            val scanResult2 = intent.getStringExtra("SCAN_BARCODE2")
            val barcodeType = intent.getIntExtra("SCAN_BARCODE_TYPE", -1)
            val scanStatus = intent.getStringExtra("SCAN_STATE")

            // Every broadcast is logged, including failed or empty scans that post nothing.
            Logger.log("xxxx--->scanResult_1=$scanResult1  scanResult_2=$scanResult2 barcodeType=$barcodeType scanStatus=$scanStatus")

            // A scan is forwarded only when the state is exactly "ok" and at least one barcode is
            // non-empty; otherwise nothing is posted.
            if ("ok" == scanStatus && (!scanResult1.isNullOrEmpty() || !scanResult2.isNullOrEmpty())) {
                val inputEvent = InputEvent()
                inputEvent.setType(0)
                // The first barcode is used whenever it is non-empty. The second one is used only
                // when the first is absent or empty.
                inputEvent.setData(if (scanResult1.isNullOrEmpty()) scanResult2 else scanResult1)
                inputEvent.setResultType(0)
                BusProvider.getInstance().post(inputEvent)
            }
        }
    }

    /**
     * 注册扫码广播接收器。
     */
    fun registerScanReceiver() {
        val filter = IntentFilter()
        filter.addAction(SCANNER_ACTION)
        ManagerApp.getAppContext().registerReceiver(receiver, filter)
    }

    /**
     * 反注册扫码广播接收器。
     */
    fun unregisterScanReceiver() {
        // Must follow registerScanReceiver, because Android throws IllegalArgumentException for a
        // receiver that is not registered.
        ManagerApp.getAppContext().unregisterReceiver(receiver)
    }
}
