/*
 * Shows a camera preview that decodes one barcode and returns its text to the caller, alongside
 * the amount due and an optional amount-change button. onCreate reads the pay method, amount and
 * change flag from the launching intent, wires the buttons and starts a single decode.
 * onFirstFocus sizes the scan window to the on-screen frame and picks the camera; onPause and
 * onResume stop and restart the preview. Every path that finishes returns either RESULT_OK with
 * the scanned or typed code under "data", or RESULT_FIRST_USER with a lowered amount.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import app.common.util.ActivityNavigator
import app.common.util.ViewUtil
import app.util.DeviceUtil
import app.util.NumberUtils
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.AppConstants
import cn.valririo.www.vo.SdkCustomerPayMethod
import com.google.zxing.ResultPoint
import com.google.zxing.client.android.BeepManager
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.Size
import java.math.BigDecimal
import kotlinx.android.synthetic.main.activity_checkout_qrcode.*
import me.grantland.widget.AutofitTextView

class CheckoutQrCodeActivity : BaseActivity(), View.OnClickListener {

    /**
     * Created in onCreate before decoding starts, so the scan callback can use it with !!.
     */
    private var beepManager: BeepManager? = null
    private lateinit var payMethod: SdkCustomerPayMethod
    private lateinit var suggestAmount: BigDecimal
    /**
     * Set from the "canChange" extra; it controls both whether mdf_tv is visible and whether
     * clicking it does anything.
     */
    private var canChange: Boolean = false

    // With more than one camera, switch to camera 0 and restart the preview
    private fun applyCameraSettings() {
        // With one camera or none, nothing here runs and the preview keeps its default camera.
        val deviceCount = DeviceUtil.getDeviceCount()
        if (deviceCount > 1) {
            val cameraSettings = barcode_v.barcodeView.cameraSettings
            if (cameraSettings.requestedCameraId != 0) {
                cameraSettings.requestedCameraId = 0
            }
            // The preview is paused first so the reassigned settings take effect when resume
            // reopens the camera.
            if (barcode_v.barcodeView.isPreviewActive) {
                barcode_v.pause()
            }

            barcode_v.barcodeView.cameraSettings = cameraSettings

            barcode_v.resume()
        }
    }

    override fun onFirstFocus(): Boolean {
        barcode_v.barcodeView.apply {
            // The decode window is 4 px smaller than scan_rect_iv in each dimension, so a 600x600
            // frame gives 596x596; this needs the frame already measured, since an unlaid-out view
            // reports 0 and would give a negative size.
            framingRectSize = Size(scan_rect_iv.width - 4, scan_rect_iv.height - 4)
        }
        applyCameraSettings()
        return super.onFirstFocus()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 217) {
            if (resultCode == Activity.RESULT_OK) {
                val changedAmount = data?.getSerializableExtra("amount") as? BigDecimal
                // The new amount is only returned when it is below the current discount amount;
                // for example, with a discount amount of 100, 60 is returned with
                // RESULT_FIRST_USER, while 100 or 120 leaves this screen open.
                if (changedAmount != null && changedAmount < CheckoutSellingState.getDiscountAmount()) {
                    val intent = Intent().apply {
                        putExtra("payMethod", payMethod)
                        putExtra("amount", changedAmount)
                    }
                    setResult(Activity.RESULT_FIRST_USER, intent)
                    finish()
                }
            }
        } else if (requestCode == 222) {
            if (resultCode == Activity.RESULT_OK) {
                // Reusing the launching intent means the result also carries the original
                // payMethod, amount and canChange extras next to "data".
                val intent = getIntent()
                intent.putExtra("data", data?.getStringExtra("data"))
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Hidden buttons can still receive clicks in some cases, so the flag is checked again
            // here.
            R.id.mdf_tv -> if (canChange) {
                ActivityNavigator.openPayInput(this, payMethod, suggestAmount, suggestAmount)
            }
            R.id.manual_input_tv -> ActivityNavigator.openCheckoutCodeInput(this)
        }
    }


    /**
     * Passed to decodeSingle, so it reports one barcode per decode request.
     */
    private val callback = object : BarcodeCallback {
        private var lastScanTime = 0L
        override fun barcodeResult(result: BarcodeResult) {
            val nowTime = System.currentTimeMillis()
            // Results within 1000 ms of the last accepted one are dropped, e.g. a second hit 400
            // ms later is ignored; the isFinishing check stops a late result from setting a second
            // result.
            if (!isFinishing && nowTime - lastScanTime > 1000) {
                lastScanTime = nowTime
                // The preview is paused before finishing so the camera stops delivering frames.
                barcode_v.pause()
                beepManager!!.playBeepSoundAndVibrate()
                val intent = getIntent()
                intent.putExtra("data", result.text.toString())
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        override fun possibleResultPoints(resultPoints: List<ResultPoint>) {

        }
    }

    /**
     * Tracks the torch state for the light_iv toggle; it starts off, matching the camera's state
     * at launch.
     */
    private var lightOn = false
    override fun onCreate(savedInstanceState: Bundle?) {
        // The bar colors are set before super.onCreate and reset in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ViewUtil.getColor2(R.color.checkoutScannerPrimary)
            window.navigationBarColor = ViewUtil.getColor2(R.color.checkoutScannerPrimary)
        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout_qrcode)
        payMethod = intent.getSerializableExtra("payMethod") as SdkCustomerPayMethod
        suggestAmount = intent.getSerializableExtra("amount") as BigDecimal
        canChange = intent.getBooleanExtra("canChange", false)
        mdf_tv.visibility = if (canChange) View.VISIBLE else View.INVISIBLE
        if (payMethod.code == -999999999) {
            hint_ll.visibility = View.VISIBLE
            hint_2_ll.visibility = View.VISIBLE
        }

        title_ll.findViewById<AutofitTextView>(R.id.title_tv).setText(R.string.camera_scanner)
        light_iv.setOnClickListener {
            if (lightOn) {
                barcode_v.setTorchOff()
                light_iv.isActivated = false
            } else {
                barcode_v.setTorchOn()
                light_iv.isActivated = true
            }

            lightOn = !lightOn
        }
        manual_input_tv.setOnClickListener {
            ActivityNavigator.openCheckoutCodeInput(this)
        }

        beepManager = BeepManager(this)

        barcode_v.decodeSingle(callback)
        barcode_v.setStatusText("")

        currency_tv.text = AppConstants.currencySymbol
        amount_tv.text = NumberUtils.formatDefault(suggestAmount)

        mdf_tv.setOnClickListener(this)
        // This replaces the lambda set above, so manual input is handled by onClick.
        manual_input_tv.setOnClickListener(this)
    }

    override fun onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Restores the bar colors to the statebutton library's colorPrimaryDark when the
            // screen closes.
            window.statusBarColor = ViewUtil.getColor2(deadline.statebutton.R.color.colorPrimaryDark)
            window.navigationBarColor = ViewUtil.getColor2(deadline.statebutton.R.color.colorPrimaryDark)
        }

        super.onDestroy()
    }

    override fun onPause() {
        // Releases the preview while the screen is not in the foreground; onResume reopens it.
        barcode_v.pause()
        super.onPause()
    }

    override fun onResume() {
        barcode_v.resume()
        super.onResume()
    }
}
