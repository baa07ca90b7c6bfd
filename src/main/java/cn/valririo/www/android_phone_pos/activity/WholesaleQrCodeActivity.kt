/*
 * Shows a camera scanner and returns the first non-empty decoded text to the caller as "qrCode",
 * together with the caller's "position", and then finishes. The caller's "type" extra picks the
 * title and whether QR codes are read in addition to EAN-13, EAN-8, UPC-A and UPC-E. Camera
 * permission is checked on every resume, and the preview runs only once it is granted. A refusal
 * shows a dialog that offers the app settings or quitting with RESULT_FIRST_USER. The title's
 * right icon toggles the torch.
 */
package cn.valririo.www.android_phone_pos.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.core.app.ActivityCompat
import butterknife.ButterKnife
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.PermissionUtils
import app.log.Logger
import app.util.DeviceUtil
import com.google.zxing.BarcodeFormat
import com.google.zxing.ResultPoint
import com.google.zxing.client.android.BeepManager
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import kotlinx.android.synthetic.main.wholesale_activity_scan_qrcode.*

/**
 * 批发扫码界面
 */
class WholesaleQrCodeActivity : BaseActivity(), DecoratedBarcodeView.TorchListener {

    private lateinit var captureManager: CaptureManager
    private var beepManager: BeepManager? = null
    // Tracks the torch state locally and changes only in onTitleRightClick, since onTorchOn and
    // onTorchOff do nothing.
    private var torchOn = false
    // Starts true so onPause does not pause a preview that onResume never started; onResume
    // recomputes it every time.
    private var lacksCameraPermission = true
    // Set when a permission request comes back refused, so that the next onResume does not ask
    // again. Without it, closing the dialog and resuming would request the permission in a loop. A
    // later successful request clears it.
    private var permissionDenied = false

    // Any value other than 0 or 2 gets the pay title.
    private var type = 0 //默认普通扫码 1：支持扫码获取支付一维码 2：绑定服务器
    // Returned unchanged with the result so the caller can tell which row started the scan; stays
    // -1 when the extra is absent.
    private var position = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wholesale_activity_scan_qrcode)
        ButterKnife.bind(this)
        beepManager = BeepManager(this)
        registerBus()

        type = intent.getIntExtra("type", TYPE_NORMAL)
        position = intent.getIntExtra("position", -1)
        when (type) {
            TYPE_NORMAL -> {
                wholesaleTitleTv.setText(R.string.wholesale_title_scan_code)
            }
            TYPE_BIND -> {
                wholesaleTitleTv.setText(R.string.wholesale_scan_bind_server)
            }
            else -> {
                wholesaleTitleTv.setText(R.string.scan_qr_pay)
            }
        }

        // Without a flash, resource 0 clears the icon, but onTitleRightClick still flips torchOn.
        if (DeviceUtil.hasFlashLight()) {
            rightIv.setImageResource(R.drawable.flash_light_bg)
        } else {
            rightIv.setImageResource(0)
        }
        barcodeV.setTorchListener(this)
        // Continuous decoding keeps delivering results until the activity finishes;
        // barcodeCallback does the throttling.
        barcodeV.decodeContinuous(barcodeCallback)
        captureManager = CaptureManager(this, barcodeV)

        // The intent is never started. It only carries SCAN_FORMATS for initializeFromIntent,
        // which limits the decoders: normal and pay give "EAN_13,EAN_8,UPC_A,UPC_E", and binding
        // appends ",QR_CODE".
        val scanIntent = Intent()
        scanIntent.action = "com.google.zxing.client.android.SCAN"
        val sb = StringBuilder()
        sb.append(BarcodeFormat.EAN_13).append(",")
        sb.append(BarcodeFormat.EAN_8).append(",")
        sb.append(BarcodeFormat.UPC_A).append(",")
        sb.append(BarcodeFormat.UPC_E)
        if (type == TYPE_BIND) {
            sb.append(",").append(BarcodeFormat.QR_CODE) //二维码码制
        }

        scanIntent.putExtra("SCAN_FORMATS", sb.toString())
        barcodeV.initializeFromIntent(scanIntent)
    }

    private val barcodeCallback: BarcodeCallback = object : BarcodeCallback {
        private var lastScanTime: Long = 0
        override fun barcodeResult(result: BarcodeResult) {
            val currentTimeMillis = System.currentTimeMillis()
            // Drops results within 1000 ms of the last accepted one: accepted at t=1000, dropped
            // at t=1800, accepted at t=2100. The beep and the timestamp update happen before the
            // empty-text check.
            if (currentTimeMillis - lastScanTime > 1000) {
                lastScanTime = currentTimeMillis
                beepManager!!.playBeepSoundAndVibrate()
                val strResult = result.text!!
                Logger.debug("BarcodeCallback keyword = $strResult")
                // Empty text beeps but keeps the scanner open.
                if (strResult.isNotEmpty()) {
                    val resultIntent = Intent()
                    // The trim removes spaces and control characters (anything up to ' ') at both
                    // ends.
                    resultIntent.putExtra("qrCode", strResult.trim { it <= ' ' })
                    resultIntent.putExtra("position", position)
                    setResult(Activity.RESULT_OK, resultIntent)
                    finish()
                }
            }
        }

        override fun possibleResultPoints(resultPoints: List<ResultPoint>) {

        }
    }


    // The permission check runs before super.onResume.
    override fun onResume() {
        lacksCameraPermission = PermissionUtils.isPermissionDenied(Manifest.permission.CAMERA)
        Logger.debug("xxxxx--->lacksPermissions===$lacksCameraPermission")
        if (lacksCameraPermission) {
            if (!permissionDenied) {
                requestCameraPermission(Manifest.permission.CAMERA)
            }
        } else {
            barcodeV!!.resume()
        }
        super.onResume()
    }

    private fun requestCameraPermission(vararg permissions: String) {
        // Request code 1009 must match the check in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, permissions, 1009)
    }

    override fun onPause() {
        // Pauses only when the last onResume found the permission and so resumed the preview.
        if (!lacksCameraPermission) {
            barcodeV!!.pause()
        }
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Logger.debug("xxxxx--->onRequestPermissionsResult")
        // A result for any other request code also takes the refused branch.
        if (requestCode == 1009 && allPermissionsGranted(grantResults)) {
            permissionDenied = false
            // applyCameraSettings runs here only if lacksCameraPermission, last set in onResume,
            // is already false.
            onFirstFocus()
        } else {
            permissionDenied = true
            runOnUiThread {
                showPermissionDialog()
            }
        }
    }

    // An empty grantResults array counts as granted.
    private fun allPermissionsGranted(grantResults: IntArray): Boolean {
        for (result in grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false
            }
        }
        return true
    }

    private fun showPermissionDialog() {
        val dialog = ConfirmDialog2.newInstance(getString(R.string.request_permission), getString(R.string.wholesale_camera_permission_denied))
        dialog.setPositiveText(getString(R.string.settings))
        dialog.setNegativeText(getString(R.string.quit))
        dialog.show(this)
        dialog.setListener(object : BaseDialogFragment.ActionListener {
            // Does not finish. On return, onResume rechecks the permission, and if it was granted
            // in settings, the preview resumes without a new request.
            override fun onOpenSettings(intent: Intent?) {
                openAppSettings()
            }

            override fun onQuit() {
                // RESULT_FIRST_USER tells callers this is neither a scan nor a plain back press.
                setResult(Activity.RESULT_FIRST_USER)
                finish()
            }

            // Dismissing the dialog ends the scan the same way as quitting.
            override fun onCancel2() {
                setResult(Activity.RESULT_FIRST_USER)
                finish()
            }
        })
    }

    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            // The package URI points the details screen at this app.
            data = Uri.parse("package:$packageName")
        }
        startActivity(intent)
    }

    override fun onTitleRightClick(v: View) {
        super.onTitleRightClick(v)
        if (torchOn) {
            barcodeV!!.setTorchOff()
            torchOn = false
        } else {
            barcodeV!!.setTorchOn()
            torchOn = true
        }
    }

    override fun onTorchOn() {
    }

    override fun onTorchOff() {
    }

    // Only on devices with more than one camera: it forces camera id 0, pauses an active preview,
    // reassigns the settings and resumes so the camera reopens with them. Single-camera devices
    // are left untouched.
    private fun applyCameraSettings() {
        if (DeviceUtil.getCameraCount() > 1) {
            val cameraSettings = barcodeV!!.getBarcodeView().cameraSettings
            if (cameraSettings.requestedCameraId != 0) {
                cameraSettings.requestedCameraId = 0
            }

            if (barcodeV!!.getBarcodeView().isPreviewActive) {
                barcodeV!!.pause()
            }
            barcodeV!!.getBarcodeView().cameraSettings = cameraSettings
            barcodeV!!.resume()
        }
    }

    override fun onFirstFocus(): Boolean {
        if (!lacksCameraPermission) {
            applyCameraSettings()
        }
        return super.onFirstFocus()
    }

    companion object {
        private const val TYPE_NORMAL = 0
        private const val TYPE_PAY = 1
        private const val TYPE_BIND = 2
        private const val SCAN_INTERVAL_MS = 2000
        private const val SCAN_DEBOUNCE_MS = 500

        /**
         * These getters expose the private type constants to callers that build the launch intent.
         */
        fun getTypeNormal(): Int {
            return TYPE_NORMAL
        }

        fun getTypeBind(): Int {
            return TYPE_BIND
        }
    }
}
