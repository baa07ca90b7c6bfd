/*
 * Prints a wholesale bill through a cloud printer by first laying it out as HTML in a WebView.
 * Creation reads the bill, paper and template settings and fills in the bill's derived fields.
 * First focus shows a loading dialog and loads a template page. The page reports through the
 * "listener" bridge, which runs the page's preview script and then receives the rendered markup.
 * That markup is shown, written to a file and submitted to the first bound printer. The task is
 * then polled on a Handler until it reports SUCCESS, and the activity finishes through
 * finishWithError or a matching LoadingEvent.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.CloudPrintApi
import cn.valririo.www.android_phone_pos.wholesale.WholesalePrintTemplates
import cn.valririo.www.android_phone_pos.wholesale.WholesaleReceiptPrinter
import cn.valririo.www.android_phone_pos.wholesale.WholesaleSettings
import cn.valririo.www.app.RamState
import app.data.dao.CashierDao
import app.data.dao.CloudPrinterDao
import cn.valririo.www.hangorder.ImageConfig
import cn.valririo.www.http.HttpExecutor
import app.log.Logger
import cn.valririo.www.mo.SdkCloudPrinter
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import app.json.JsonHelper
import cn.valririo.www.vo.WSYLGetPrinterListResponse
import cn.valririo.www.vo.WholesaleBillPrintData
import cn.valririo.www.vo.WholesalePrintPaperPage
import cn.valririo.www.vo.WholesalePrintPaperSetting
import cn.valririo.www.vo.WholesalePrintTemplate
import com.android.volley.VolleyError
import com.squareup.otto.Subscribe
import org.json.JSONObject

class WholesaleCloudPrintingActivity : PopBaseActivity() {

    private lateinit var loadingDialog: LoadingDialog
    private lateinit var templatePrintData: WholesaleBillPrintData
    private lateinit var paperSetting: WholesalePrintPaperSetting
    private lateinit var paperPage: WholesalePrintPaperPage
    private lateinit var templateSetting: WholesalePrintTemplate
    /**
     * Holds the rendered HTML markup itself, not a path; submitPrintJob writes it to
     * print_job.html before sending.
     */
    private var printFilePath: String? = null

    /**
     * True when the paper style is "241"; it selects the page templates, the size calculation and
     * the polling delays used throughout.
     */
    private var isW241 = false

    /**
     * Page body size substituted into the {body_width} and {body_height} template placeholders and
     * sent with the print job; zero unless loadPrintData matches a known paper style.
     */
    private var bodyHeight = 0f
    private var bodyWidth = 0f

    /**
     * When no page marks are configured, renderHtml multiplies bodyHeight by the page count so
     * that one tall body covers every page.
     */
    private var hasPageMarks = false

    /**
     * Created while the activity is constructed on the main thread, so delayed polls run on the
     * main looper; onDestroy clears it.
     */
    private val handler = Handler()

    /**
     * Delay before the first task query; printRetryDelay spaces later queries. Non-241 paper
     * lowers them to 3000 and 5000 ms.
     */
    private var printPollDelay = 5000L
    private var printRetryDelay = 10000L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // enableSlowWholeDocumentDraw must be called before any WebView exists, so it comes before
        // setContentView inflates templateWv.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
           WebView.enableSlowWholeDocumentDraw()
        }

        setContentView(R.layout.activity_wholesale_cloud_printing)

        // Registration lets onLoadingEvent receive the dialog's events; onDestroy unregisters.
        BusProvider.getInstance().register(this)

        initWebView()
        // The order matters: prepareBillData reads templateSetting and templatePrintData, which
        // loadPrintData sets.
        loadPrintData()
        prepareBillData()
    }

    override fun onFirstFocus(): Boolean {
        // The tag built here must match the tag used by notifyPrintSuccess and checked in
        // onLoadingEvent.
        loadingDialog = LoadingDialog.getInstance(tag + "tagPrint", "发送打印中...", 0)
        loadingDialog.show(this)

        // The template is loaded only after the dialog exists, because every later failure path
        // dismisses loadingDialog.
        loadTemplateHtml()

        return super.onFirstFocus()
    }

    private fun initWebView() {
        findViewById<WebView>(cn.valririo.www.android_phone_pos.R.id.templateWv).apply {
            settings.apply {
                loadWithOverviewMode = false
                useWideViewPort = true
                javaScriptEnabled = true
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            }

            // The page calls back into WebBridge under the JavaScript name "listener".
            addJavascriptInterface(WebBridge(), "listener")
        }
    }

    private fun loadPrintData() {
        // The extra is required; a missing "receiptData" throws here.
        templatePrintData = intent.getParcelableExtra<Parcelable>("receiptData")!! as WholesaleBillPrintData
        paperSetting = WholesalePrintTemplates.loadPaperSetting()

        // Bill types fold onto two layouts: 0, 4 and 6 use template 0, while 1, 5 and 7 use
        // template 1. Any other type is used unchanged, so 5 loads template 1.
        var printTemplateType: Int = when (templatePrintData.templateType) {
            0 -> 0
            1 -> 1
            4 -> 0
            5 -> 1
            6 -> 0
            7 -> 1
            else -> templatePrintData.templateType
        }
        templateSetting = WholesalePrintTemplates.loadTemplate(printTemplateType)
        paperPage = paperSetting.page

        WholesalePrintTemplates.localizeTemplateAttributes(templateSetting)

        isW241 = paperSetting.paperStyle == "241"

        if (isW241) {
            // The width is the adjust value plus 204, so an adjust value of 2 gives 206. The
            // height comes from the template's paper style, so "2" gives 139.7, and an unknown
            // style leaves it at 0.
            bodyWidth = WholesaleSettings.printerWidthAdjustValue + 204f
            bodyHeight = when (templateSetting.paperStyle) {
                "1" -> 279.4f
                "2" -> 139.7f
                "3" -> 93.0f
                else -> bodyHeight
            }

            // Page marks are present if any one of page calculation, page number, header or footer
            // is set to 1.
            hasPageMarks = when {
                paperSetting.page.pageCalc == 1 -> true
                paperSetting.page.pageNum == 1 -> true
                paperSetting.page.showHeader == 1 -> true
                paperSetting.page.showFooter == 1 -> true
                else -> false
            }
        } else {
            printPollDelay = 3000L
            printRetryDelay = 5000L

            // Roll paper sets only a width, for example "80" gives 72, and keeps bodyHeight at 0.
            bodyWidth = when (paperSetting.paperStyle) {
                "110" -> 100f
                "80" -> 72f
                "58" -> 50f
                else -> bodyWidth
            }
        }
    }

    private fun prepareBillData() {
        // The store name becomes the company plus the bill title, or only the title when no user
        // is held in RamState.
        val company: String = if (RamState.user != null) RamState.user.company else ""
        val title = when (templatePrintData.templateType) {
            1 -> "采购单"
            4 -> "销售退货单"
            5 -> "采购退货单"
            6, 7 -> "还款单"
            else -> "销售单"
        }
        templatePrintData.storeName = "$company$title"

        // The job number is kept as the display name unless a cashier with that number exists, in
        // which case the first match's name is used.
        var jobName = templatePrintData.jobNumber
        val cashier = CashierDao.getInstance().query("jobNumber=?", arrayOf(templatePrintData.jobNumber))
        if (cashier.size > 0) {
            jobName = cashier[0].name
        }
        templatePrintData.jobName = jobName
        templatePrintData.totalQuantity = templatePrintData.calTotalQuantity()

        // The case-unit text and brand name are computed only if the template shows a
        // conversion-relation column (flag 1).
        var isCaseUnitFound = false
        for (item in templateSetting.bodyList) {
            if (item.flag == 1 && (item.item == "conversionRelation" || item.item == "purchaseConversionRelation")) {
                isCaseUnitFound = true
                break
            }
        }

        if (isCaseUnitFound) {
            templatePrintData.productOrderItems.forEach {
                it.conversionRelation = WholesaleReceiptPrinter.getCaseUnitDescription(it)
                it.brandName = WholesaleReceiptPrinter.getBrandName(it)
            }
        }
    }

    private fun loadTemplateHtml() {
        if (!isW241) {
            // Roll paper loads a fixed asset page directly; bill types 6 and 7 use the settlement
            // layout.
            val fileUrl = when (templatePrintData.templateType) {
                6, 7 -> "file:///android_asset/template_esc_settlement.html"
                else -> "file:///android_asset/template_esc.html"
            }
            findViewById<WebView>(cn.valririo.www.android_phone_pos.R.id.templateWv).loadUrl(fileUrl)

        } else {
            var html = when (templatePrintData.templateType) {
                0, 4 -> ImageConfig.readAsset(activityRef, "template_w241_sale.html")
                1, 5 -> ImageConfig.readAsset(activityRef, "template_w241_purchase.html")
                else -> ImageConfig.readAsset(activityRef, "template_w241_settlement.html")
            }
            // W241 pages are read as text so the size placeholders can be replaced. They are
            // loaded with the asset base URL so relative references inside the page resolve.
            html = html.replace("{body_width}", bodyWidth.toString()).replace("{body_height}", bodyHeight.toString())

            findViewById<WebView>(cn.valririo.www.android_phone_pos.R.id.templateWv).loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null)
        }
    }

    /**
     * Runs after the page signals loadFinish, since preview is defined by the loaded page.
     * runOnUiThread is needed because bridge calls arrive off the main thread.
     */
    private fun evaluatePreview() {
        runOnUiThread {
            // It passes the bill, paper setting and template as Gson JSON, then false and the
            // cloud print offset. The page answers through renderFinish.
            findViewById<WebView>(cn.valririo.www.android_phone_pos.R.id.templateWv).evaluateJavascript("javascript:preview(" +
                JsonHelper.getGson().toJson(templatePrintData) + "," +
                JsonHelper.getGson().toJson(paperSetting) + "," +
                JsonHelper.getGson().toJson(templateSetting) + ", false, " + WholesaleSettings.cloudPrintOffset + ")", PreviewResultCallback)
        }
    }

    /**
     * A null html value causes no action.
     */
    private fun renderHtml(html: String?, totalPageCount: Int) {
        if (html != null) {
            runOnUiThread {
                if (!isW241) {
                    findViewById<WebView>(cn.valririo.www.android_phone_pos.R.id.templateWv).loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null)
                    // For roll paper the page's markup is printed as returned. For W241 it is
                    // wrapped in the final template with the body size substituted.
                    printFilePath = html
                } else {
                    if (!hasPageMarks) {
                        // Example: a height of 139.7 with 3 pages becomes 419.1. The field itself
                        // changes, and the result is later sent with the job.
                        bodyHeight *= totalPageCount
                    }
                    var page = ImageConfig.readAsset(activityRef, "template_w241_final.html")
                    page = page.replace("{body_content}", html).replace("{body_width}", bodyWidth.toString()).replace("{body_height}", bodyHeight.toString())
                    printFilePath = page
                    findViewById<WebView>(cn.valririo.www.android_phone_pos.R.id.templateWv).loadDataWithBaseURL(null, page, "text/html", "UTF-8", null)
                }

                // Called right after the load is queued; the job content comes from printFilePath,
                // not from the WebView.
                verifyPrinterDevice()
            }
        }
    }

    private fun verifyPrinterDevice() {
        // Only printers with bindStatus "1" are considered, and the first one found is used.
        val printer = CloudPrinterDao.getInstance().query("bindStatus=?", arrayOf("1"))

        if (printer.size > 0) {
            // A false return from refreshDeviceInfo means no request was made, and the activity
            // ends with an error.
            if (!CloudPrintApi.refreshDeviceInfo(printer[0].serverId, object : CloudPrintApi.Callback {
                    override fun onSuccess(jsonStr: JSONObject) {
                        val code = jsonStr.get("code")
                        val msg = jsonStr.get("msg") as String
                        Logger.log("xxx", " success!!! , code == ", code, ", msg = ", msg)

                        // Only code 200 moves on to submission; any other code ends the activity
                        // with the server's message.
                        if (code == 200) {
                            submitPrintJob(printer[0].serverId, printer[0].serverSecretKey, printer[0])
                        } else {
                            finishWithError(msg)
                        }
                    }

                    override fun onErrorResponse(error: VolleyError) {
                        Logger.log("xxx", " error!!!")

                        finishWithError("接口出现错误!")
                    }
                })) {
                finishWithError("DeviceId为空!")
            }
        } else {
            showShortMessage("没有可用的打印机!")
        }
    }

    private fun submitPrintJob(serverId: String, serverSecretKey: String, printer: SdkCloudPrinter) {
        val fileName = ImageConfig.rootPath + "print_job.html"
        // The file write and the submission run on HttpExecutor, away from the main thread. The
        // callbacks switch back with runOnUiThread before touching the handler or the UI.
        HttpExecutor.getInstance().execute() {
            ImageConfig.writeFile(printFilePath, fileName)

            CloudPrintApi.submitPrintJob(serverId, serverSecretKey, printer, object : CloudPrintApi.Callback {
                override fun onSuccess(jsonStr: JSONObject) {
                    runOnUiThread {
                        val result = JsonHelper.getGson().fromJson(jsonStr.toString(), WSYLGetPrinterListResponse::class.java)
                        if (result.code == 200) {
                            val taskId = result.data!!.task_id
                            Logger.log("xxx", "  taskId ==", taskId)
                            // The task id from the response starts the polling loop after
                            // printPollDelay.
                            handler.postDelayed({ pollPrintTask(serverId, serverSecretKey, printer.port, taskId!!) }, printPollDelay)
                        } else {
                            // An empty server message is replaced by "!".
                            val msg = if (result.msg.isNullOrEmpty()) "!" else result.msg!!
                            finishWithError(msg)
                        }
                    }
                }

                override fun onErrorResponse(error: VolleyError) {
                    runOnUiThread {
                        finishWithError("发送打印失败!")
                    }
                }
            }, bodyWidth, bodyHeight, paperSetting.paperStyle)
        }
    }

    private fun pollPrintTask(serverId: String, serverSecretKey: String, port: Int, taskId: String) {
        // This stops the loop once the activity is finishing, for example after an error or a
        // successful result.
        if (isFinishing) return

        val callback = object : CloudPrintApi.Callback {
            override fun onSuccess(jsonStr: JSONObject) {
                val result = JsonHelper.getGson().fromJson(jsonStr.toString(), WSYLGetPrinterListResponse::class.java)
                // Polling continues every printRetryDelay on a non-200 reply, on a state other
                // than SUCCESS, or on a network error. For W241 this means a first query after 5
                // s, then one every 10 s.
                if (result.code == 200) {
                    val taskState = result.data!!.task_state
                    if (taskState == "SUCCESS") {
                        val taskResult = result.data!!.task_result
                        // SUCCESS alone is not enough: the nested task result must also carry code
                        // 200, or its message (or a default) ends the activity.
                        if (taskResult != null && taskResult.code == 200) {
                            notifyPrintSuccess()
                        } else {
                            val msg = taskResult?.msg ?: "打印失败!"
                            finishWithError(msg)
                        }
                    } else {
                        handler.postDelayed({ pollPrintTask(serverId, serverSecretKey, port, taskId) }, printRetryDelay)
                    }
                } else {
                    handler.postDelayed({ pollPrintTask(serverId, serverSecretKey, port, taskId) }, printRetryDelay)
                }
            }

            override fun onErrorResponse(error: VolleyError) {
                handler.postDelayed({ pollPrintTask(serverId, serverSecretKey, port, taskId) }, printRetryDelay)
            }
        }

        CloudPrintApi.queryTaskResult(serverId, serverSecretKey, port, taskId, callback)
    }

    /**
     * Success does not finish the activity here. It posts an event with the dialog's tag and
     * status 1, and finishing waits for onLoadingEvent.
     */
    private fun notifyPrintSuccess() {
        val event = LoadingEvent()
        event.tag = tag + "tagPrint"
        event.status = 1
        event.type = 0
        event.msg = "打印成功!"

        BusProvider.getInstance().post(event)
    }

    /**
     * Every failure path ends here: the dialog is dismissed with state loss allowed, the message
     * is shown, and RESULT_CANCELED is returned.
     */
    private fun finishWithError(message: String) {
        loadingDialog.dismissAllowingStateLoss()
        showShortMessage(message)
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    @Subscribe
    fun onLoadingEvent(event: LoadingEvent) {
        // Only events carrying this activity's print tag and callBackCode 1 finish with RESULT_OK.
        if (event.tag == tag + "tagPrint" && event.callBackCode == 1) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing every pending callback stops queued pollPrintTask runs from firing after
        // destruction.
        handler.removeCallbacksAndMessages(null)
        BusProvider.getInstance().unregister(this)
        findViewById<WebView>(cn.valririo.www.android_phone_pos.R.id.templateWv).removeJavascriptInterface("listener")
    }

    /**
     * Its methods are invoked from page JavaScript on a WebView background thread, so any UI work
     * inside them must be posted.
     */
    inner class WebBridge {
        @JavascriptInterface
        fun loadFinish() {
            Logger.debug("chlll load finish !!!")

            evaluatePreview()
        }

        @JavascriptInterface
        fun loadError(errorMsg: String?) {
            Logger.log("chlll load Error:", errorMsg)
            runOnUiThread {
                // An empty or null error message is replaced by "!".
                finishWithError(if (errorMsg.isNullOrEmpty()) "!" else errorMsg)
            }
        }

        @JavascriptInterface
        fun renderFinish(htmlText: String?, totalPageCount: Int) {
            Logger.log("chlll render finish: totalPageCount=", totalPageCount)

            // totalPageCount is used only on W241 pages without page marks.
            renderHtml(htmlText, totalPageCount)
        }

        @JavascriptInterface
        fun log(log: String?) {
            Logger.log("chlll: ", log)
        }

        @JavascriptInterface
        fun callback(width: Long, height: Long) {
            Logger.log("chlll: width=", width, ",height=", height)
        }

        @JavascriptInterface
        fun getHtmlSource(html: String) {
            Logger.log("chlll innerHtml :   ", html)
        }
    }

    /**
     * Receives the value returned by the preview call; the rendered markup itself arrives through
     * WebBridge.renderFinish.
     */
    private object PreviewResultCallback : ValueCallback<String> {

        override fun onReceiveValue(value: String?) {
            onPreviewResult(value)
        }

        private fun onPreviewResult(result: String?) {
        }
    }
}
