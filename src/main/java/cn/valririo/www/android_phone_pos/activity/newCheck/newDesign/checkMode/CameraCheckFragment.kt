/*
 * Runs a camera barcode scanner above a list of the current participant's stock-taking check
 * records, inside a host that is always cast to CheckingModeActivity. Each accepted scan pauses
 * the preview, beeps, passes the trimmed text to the activity's searchProduct, and then re-arms
 * single decoding after a delay. The list comes from one of two cursors chosen by the activity's
 * checkMode, built in onViewCreated and rebuilt in onCalculate. The fields scannerDisabled and
 * fragmentVisible control every camera resume and pause done by the lifecycle methods, the
 * visibility hint and the delayed re-arm.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode

import android.database.Cursor
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState
import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.ProductCheckCursorAdapter
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator
import cn.valririo.www.app.RamState
import cn.valririo.www.database.ProductBatchDao
import cn.valririo.www.database.ProductCheckDao
import cn.valririo.www.hardware.scanner.CameraScanner
import app.log.Logger
import app.util.DeviceUtil
import app.util.ListUtils
import com.google.zxing.ResultPoint
import com.google.zxing.client.android.BeepManager
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.Size
import kotlinx.android.synthetic.main.fragemnt_camera_check.*

class CameraCheckFragment : CheckModeFragmentBase() {

    companion object {
        @JvmStatic
        fun newInstance() = CameraCheckFragment()
    }

    private var checkAdapter: ProductCheckCursorAdapter? = null
    // True when a non-camera scanner is attached, so the camera is not used
    private var scannerDisabled = false
    // Mirrors the last setUserVisibleHint value, so a page that is not shown never restarts the
    // camera preview.
    private var fragmentVisible = false
    // The cursor behind the list; onCalculate replaces it and onDestroy closes the current one.
    private var mCursor: Cursor? = null
    private var mHandler: Handler? = null
    // Tracks the torch state itself, because toggleTorch and stopTorchIfOn decide on/off from this
    // flag alone.
    private var torchOn = false
    private var beepManager: BeepManager? = null
    private val dao: ProductCheckDao = ProductCheckDao.getInstance()

    private val barcodeCallback = object : BarcodeCallback {

        // Starts at 0, so the first scan always passes the one-second check.
        private var lastScanTime: Long = 0

        override fun barcodeResult(barcodeResult: BarcodeResult) {
            val current = System.currentTimeMillis()
            // Ignore scans that follow the previous one within a second
            if (current - lastScanTime <= 1000) {
                return
            }

            lastScanTime = current

            // Pausing stops frames from being decoded while the activity handles this barcode;
            // resumeDelayed restarts the preview.
            barcode_v.pause()

            beepManager?.run {
                playBeepSoundAndVibrate()
            }

            val barcode = barcodeResult.text.trim()

            (activity as CheckingModeActivity).searchProduct(barcode)
            Logger.log("chl", "keyCOde === $barcode")

            // decodeSingle delivers only one result, so the callback must be registered again; the
            // 1000 ms wait matches the throttle above.
            resumeDelayed(1000)
        }

        override fun possibleResultPoints(resultPoints: List<ResultPoint>) {
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        contentView = inflater?.inflate(R.layout.fragemnt_camera_check, container, false)

        return contentView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A null scanner counts as camera mode, and only a registered scanner that is not a
        // CameraScanner disables the camera.
        scannerDisabled = RamState.scanner != null && RamState.scanner !is CameraScanner
        // Returning here also skips the beep manager, the row click listener and the list adapter,
        // so this page then shows no check list.
        if (scannerDisabled) return

        beepManager = BeepManager(activity)
        // Arms one decode; after each result, resumeDelayed must register the callback again.
        barcode_v.decodeSingle(barcodeCallback)

        checked_ls.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                // The adapter's row id is used as the check record id for this lookup.
                val list = dao.queryAllChecks("id=?", arrayOf(id.toString() + ""))
                if (ListUtils.isNotEmpty(list)) {
                    // A non-empty batch_no tag on the row view marks the row as one batch of the
                    // product. Such rows open the batch check screen, and all other rows select
                    // the product.
                    val batchNo = view.getTag(R.id.batch_no) as? String
                    if (!batchNo.isNullOrEmpty()) {
                        val checkContent = list[0]
                        val product = checkContent.convertToProduct()
                        val checkBatches = ProductBatchDao.getInstance().queryBatches(
                            "productUid=? AND batchNo=?",
                            arrayOf(product.sdkProduct.uid.toString(), batchNo)
                        )
                        // The first batch that matches both the product uid and the batch number
                        // is passed to the check screen.
                        if (checkBatches.isNotEmpty()) {
                            val productBatch = checkBatches[0]
                            app.common.util.ActivityNavigator.openMultiCheck(
                                activity,
                                product,
                                -1,
                                productBatch,
                                (activity as CheckingModeActivity).checkMode
                            )
                        } else {
                            // Shown when the tagged batch number no longer matches any stored
                            // batch for this product.
                            showTextMessage(getString(R.string.product_batch_error))
                        }
                    } else {
                        (activity as CheckingModeActivity).selectProduct(list[0].sdkProduct, true)
                    }
                }
            }
        }

        mCursor = (activity as CheckingModeActivity).let {
            // checkMode 1 lists batch summaries, and any other mode lists individual batch rows;
            // both queries use the same plan and participant filter.
            if (it.checkMode == 1) {
                dao.queryBatchSummaryCursor(
                    "pc.planUid=? AND pc.participantUid=?",
                    arrayOf(StockTakingPlanState.plan.uid.toString(), StockTakingPlanState.getParticipantUid().toString())
                )
            } else {
                dao.queryBatchCursor(
                    "pc.planUid=? AND pc.participantUid=?",
                    arrayOf(StockTakingPlanState.plan.uid.toString(), StockTakingPlanState.getParticipantUid().toString())
                )
            }
        }
        checkAdapter = ProductCheckCursorAdapter(activity, mCursor, false)
        checkAdapter?.setStockMode((activity as CheckingModeActivity).checkMode)
        checked_ls.adapter = checkAdapter

        // Runs after decoding is armed, so the camera id is set before the first resume.
        configureCamera()
    }

    override fun onResume() {
        // Both flags are required, so resuming the activity does not start the camera behind a
        // page that is not shown; barcode_v is null when no view exists yet.
        if (!scannerDisabled && fragmentVisible) {
            if (barcode_v != null) {
                barcode_v.resume()
            }
        }

        super.onResume()
    }

    override fun onPause() {
        if (!scannerDisabled && fragmentVisible) {
            if (barcode_v != null) {
                barcode_v.pause()
            }
        }

        super.onPause()
    }

    // This can be called before the view exists, which the barcode_v null check covers; the flag
    // is stored first so that later onResume calls see it.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        Logger.debug("CameraCheckFragment setUserVisibleHint:$isVisibleToUser")
        fragmentVisible = isVisibleToUser

        if (scannerDisabled) return

        if (barcode_v != null) {
            if (isVisibleToUser) {
                // Sizes the decode area 4 px smaller than the overlay in each dimension, e.g. a
                // 600×400 overlay gives 596×396.
                barcode_v.barcodeView.setFramingRectSize(
                    Size(scan_rect_iv.width - 4,
                        scan_rect_iv.height - 4)
                )

                barcode_v.resume()

                // Requeries the list each time the page becomes visible.
                onCalculate()
            } else {
                barcode_v.pause()

                // The torch is switched off along with the preview when the page is hidden.
                stopTorchIfOn()
            }
        }
    }

    override fun onDestroy() {
        if (mHandler != null) {
            mHandler?.run {
                removeCallbacksAndMessages(null)
            }
        }

        mCursor?.close()

        super.onDestroy()
    }

    private fun configureCamera() {
        // With more than one camera, requestedCameraId is forced to 0. The preview is paused
        // before the settings are assigned, and it restarts on the next resume call.
        if (DeviceUtil.getCameraCount() > 1) {
            val cs = barcode_v.barcodeView.cameraSettings
            if (cs.requestedCameraId != 0) {
                cs.requestedCameraId = 0
            }

            if (barcode_v.barcodeView.isPreviewActive) {
                barcode_v.pause()
            }

            barcode_v.barcodeView.cameraSettings = cs
        }

    }

    // Runs on the view's message queue after the given delay in milliseconds and does nothing once
    // isSafe is false.
    private fun resumeDelayed(time: Int) {
        barcode_v.postDelayed({
            if (!isSafe) {
                return@postDelayed
            }
            // Decoding is always re-armed here. The preview restarts only if the fragment is
            // resumed and visible, so otherwise onResume or setUserVisibleHint restarts it later.
            barcode_v.decodeSingle(barcodeCallback)

            if (resumed && fragmentVisible) {
                barcode_v.resume()
            }
        }, time.toLong())
    }

    // Runs the same cursor choice as onViewCreated, puts the new cursor in the adapter and scrolls
    // the list back to the first row.
    override fun onCalculate() {
        mCursor = (activity as CheckingModeActivity).let {
            if (it.checkMode == 1) {
                dao.queryBatchSummaryCursor(
                    "pc.planUid=? AND pc.participantUid=?",
                    arrayOf(StockTakingPlanState.plan.uid.toString(), StockTakingPlanState.getParticipantUid().toString())
                )
            } else {
                dao.queryBatchCursor(
                    "pc.planUid=? AND pc.participantUid=?",
                    arrayOf(StockTakingPlanState.plan.uid.toString(), StockTakingPlanState.getParticipantUid().toString())
                )
            }
        }
        checkAdapter?.changeCursor(mCursor)
        checked_ls.setSelection(0)
    }

    // The if-expression returns the new torch state, and also stores that state in torchOn.
    fun toggleTorch() {
        (if (torchOn) {
            barcode_v.setTorchOff()
            false
        } else {
            barcode_v.setTorchOn()
            true
        }).also {
            torchOn = it
        }
    }

    // Leaves the torch and the flag unchanged when the torch is already off.
    private fun stopTorchIfOn() {
        if (torchOn) {
            barcode_v.setTorchOff()
            torchOn = false
        }
    }
}
