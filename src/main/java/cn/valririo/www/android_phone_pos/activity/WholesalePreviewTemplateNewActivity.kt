/*
 * Shows a wholesale print template preview in an X5 WebView and round-trips it through JavaScript.
 * onCreate configures the WebView, reads the paper and template settings from the intent, then
 * loads a template page. When the page calls listener.loadFinish, previewTemplate evaluates
 * preview() with the settings serialized to JSON. The page answers through renderFinish with
 * rendered HTML, which loadHtml loads into the same WebView. readIntentExtras must run before
 * loadTemplate, because both lateinit settings and paperHeight are read there.
 */
package cn.valririo.www.android_phone_pos.activity

import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.ImageView
import android.widget.TextView
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.WholesalePrintTemplates
import cn.valririo.www.hangorder.ImageConfig
import app.log.Logger
import app.json.JsonHelper as JsonUtil
import cn.valririo.www.vo.WholesaleBillPrintData
import cn.valririo.www.vo.WholesalePrintPaperPage
import cn.valririo.www.vo.WholesalePrintPaperSetting
import cn.valririo.www.vo.WholesalePrintTemplate
import com.tencent.smtt.sdk.WebView

class WholesalePreviewTemplateNewActivity : BaseActivity() {
    private var isNormalTemplate = true
    /**
     * Default height, kept when templateSetting.paperStyle is not "1", "2" or "3"; only used to
     * fill {body_height} for the "241" paper style.
     */
    private var paperHeight = 279.4f
    private var paperPage: WholesalePrintPaperPage? = null
    private lateinit var paperSetting: WholesalePrintPaperSetting
    private lateinit var templateSetting: WholesalePrintTemplate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wholesale_preview_template_new)
        findViewById<TextView>(R.id.titleTv).text = getString(R.string.wholeSale_template_preview)
        findViewById<ImageView>(R.id.rightIv).visibility = View.GONE
        setupWebView()
        readIntentExtras()
        loadTemplate()
    }

    private fun setupWebView() {
        // Starts zoomed out to 40 percent so a wide page fits on the phone screen.
        findViewById<WebView>(R.id.templateWv).setInitialScale(40)
        findViewById<WebView>(R.id.templateWv).isHorizontalScrollBarEnabled = false
        findViewById<WebView>(R.id.templateWv).settings.apply {
            loadWithOverviewMode = false
            useWideViewPort = true
            setAppCacheEnabled(true)
            textZoom = 100
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
            javaScriptEnabled = true
        }
        // Exposes JsBridge to page scripts as window.listener; only its @JavascriptInterface
        // methods are callable.
        findViewById<WebView>(R.id.templateWv).addJavascriptInterface(JsBridge(), "listener")
    }

    private fun readIntentExtras() {
        // Both extras are read unconditionally later, so the launching intent must supply them.
        paperSetting = intent.getParcelableExtra("paperSetting")
        templateSetting = intent.getParcelableExtra("templateSetting")
        // Type 0 counts as normal, which previewTemplate maps to bill templateType 2; any other
        // value maps to 3.
        isNormalTemplate = templateSetting.templateType == 0
        paperPage = paperSetting.page
        WholesalePrintTemplates.localizeTemplateAttributes(templateSetting)
        Logger.debug("devx: paperSettingSrt==", JsonUtil.getGson().toJson(paperSetting))
        // Keys on the template's paperStyle, not the paper setting's; e.g. "2" gives 139.7, and an
        // unmatched value leaves 279.4.
        when (templateSetting.paperStyle) {
            "1" -> paperHeight = 279.4F
            "2" -> paperHeight = 139.7F
            "3" -> paperHeight = 93.0F
        }
    }

    private fun loadTemplate() {
        // For "241", the sale template is read from assets with width fixed at 260 and the height
        // inserted, e.g. "139.7".
        if (paperSetting.paperStyle != "241") {
            findViewById<WebView>(R.id.templateWv).loadUrl("file:///android_asset/template_esc.html")
        } else {
            val template = ImageConfig.readAssetFile(activityRef, "template_w241_sale.html")
                .replace("{body_width}", "260")
                .replace("{body_height}", "$paperHeight")
            // The asset base URL lets relative script and style references in the template resolve
            // against the app's assets.
            findViewById<WebView>(R.id.templateWv).loadDataWithBaseURL(
                "file:///android_asset/",
                template,
                "text/html",
                "UTF-8",
                null
            )
        }
    }

    /**
     * Sends a bill with only templateType set, so the page renders the template itself rather than
     * real bill data.
     */
    private fun previewTemplate() {
        val wholesaleBillPrintData = WholesaleBillPrintData()
        if (isNormalTemplate) {
            wholesaleBillPrintData.templateType = 2
        } else {
            wholesaleBillPrintData.templateType = 3
        }
        var javaScriptCommand = "javascript:preview("
        javaScriptCommand += JsonUtil.getGson().toJson(wholesaleBillPrintData) + ","
        javaScriptCommand += JsonUtil.getGson().toJson(paperSetting) + ","
        javaScriptCommand += JsonUtil.getGson().toJson(templateSetting) + ", true)"
        // Bridge callbacks arrive off the main thread, and the WebView must be driven from the UI
        // thread.
        runOnUiThread {
            findViewById<WebView>(R.id.templateWv).evaluateJavascript(
                javaScriptCommand,
                JsEvaluateCallback
            )
        }
    }

    /**
     * A null result is ignored; otherwise the rendered HTML replaces the loaded template page.
     */
    private fun loadHtml(htmlContent: String?) {
        htmlContent?.let {
            runOnUiThread {
                if (paperSetting.paperStyle != "241") {
                    findViewById<WebView>(R.id.templateWv).loadDataWithBaseURL(
                        "file:///android_asset/",
                        htmlContent,
                        "text/html",
                        "UTF-8",
                        null
                    )
                } else {
                    // The rendered body is wrapped in the final "241" template with the same 260
                    // width and paper height.
                    val wholeStringWebView = ImageConfig.readAssetFile(activityRef, "template_w241_final.html")
                        .replace("{body_content}", htmlContent)
                        .replace("{body_width}", "260")
                        .replace("{body_height}", "$paperHeight")
                    findViewById<WebView>(R.id.templateWv).loadDataWithBaseURL(
                        null,
                        wholeStringWebView,
                        "text/html",
                        "UTF-8",
                        null
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the bridge so the page can no longer call back into this activity.
        findViewById<WebView>(R.id.templateWv).removeJavascriptInterface("listener")
    }

    /**
     * Inner so its callbacks can reach the activity's settings and methods.
     */
    inner class JsBridge {
        @JavascriptInterface
        fun loadFinish() {
            Logger.info("devx load finish !!!")
            previewTemplate()
        }

        @JavascriptInterface
        fun loadError(text: String?) {
            Logger.debug("devx load Error:", text)
        }

        @JavascriptInterface
        fun renderFinish(htmlContent: String?, totalPageCount: Int) {
            Logger.debug("devx render finish: totalPageCount =", totalPageCount);
            loadHtml(htmlContent)
        }

        @JavascriptInterface
        fun log(log: String?) {
            Logger.debug("devx: ", log)
        }

        @JavascriptInterface
        fun callback(width: Long, height: Long) {
            Logger.debug("devx: width=", width, ",height=", height)
        }
    }
}
