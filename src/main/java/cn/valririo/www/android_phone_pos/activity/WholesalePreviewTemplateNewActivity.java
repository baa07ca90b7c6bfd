/*
 * Shows a print-template preview in a WebView and drives a two-step render through a JavaScript
 * bridge. onCreate sets up the WebView and registers the bridge as "listener". It then reads the
 * paper and template settings from the intent and loads a template page from the app's assets.
 * When that page calls loadFinish, previewBill sends a bill object and both settings to the page's
 * preview function. When the page answers with renderFinish, loadPreviewHtml loads the rendered
 * HTML, wrapped in a second asset for paper style "241". paperSetting, templateSetting and
 * paperWidth are shared by these steps, so readIntentExtras must run before any bridge callback.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import app.cart.CompressConfig;
import app.log.Logger;
import app.common.util.WholesalePrintManager;
import app.util.JsonUtil;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.WholesaleBillPrintData;
import cn.valririo.www.vo.WholesalePrintPaperPage;
import cn.valririo.www.vo.WholesalePrintPaperSetting;
import cn.valririo.www.vo.WholesalePrintTemplate;

import com.google.gson.Gson;

import g.f0.d.j;

import java.util.HashMap;

public final class WholesalePreviewTemplateNewActivity extends BaseActivity {
    /**
     * Created on first use by findCachedView, which is the only code that reads or writes it.
     */
    private HashMap viewCache;
    /**
     * Set from the template type read from the intent; previewBill uses it to choose between bill
     * template types 2 and 3.
     */
    private boolean isStandardType = true;
    /**
     * Text of this value fills the {body_height} placeholder of the "241" assets; readIntentExtras
     * overrides it for paper styles "1" to "3" and keeps it for any other style.
     */
    private float paperWidth = 279.4f;

    /**
     * Static accessors let the anonymous Runnables and PreviewJsBridge reach this class's private
     * state; this one is read by loadPreviewHtml's Runnable.
     */
    public static final float access$getPaperWidth$p(WholesalePreviewTemplateNewActivity wholesalePreviewTemplateNewActivity) {
        return wholesalePreviewTemplateNewActivity.paperWidth;
    }

    /**
     * If paperSetting is still null, j.k is called with the field name and the method then throws,
     * so it only works after readIntentExtras.
     */
    public static final WholesalePrintPaperSetting access$getPaperSetting$p(WholesalePreviewTemplateNewActivity wholesalePreviewTemplateNewActivity) {
        WholesalePrintPaperSetting wholesalePrintPaperSetting = wholesalePreviewTemplateNewActivity.paperSetting;
        if (wholesalePrintPaperSetting == null) {
            j.k("paperSetting");
            throw null;
        }
        return wholesalePrintPaperSetting;
    }

    /**
     * Same guard as the paper-setting accessor, applied to templateSetting.
     */
    public static final WholesalePrintTemplate access$getTemplateSetting$p(WholesalePreviewTemplateNewActivity wholesalePreviewTemplateNewActivity) {
        WholesalePrintTemplate wholesalePrintTemplate = wholesalePreviewTemplateNewActivity.templateSetting;
        if (wholesalePrintTemplate == null) {
            j.k("templateSetting");
            throw null;
        }
        return wholesalePrintTemplate;
    }

    /**
     * Hands activeInstance to loadPreviewHtml's Runnable, which passes it to
     * CompressConfig.readAsset.
     */
    public static final BaseActivity access$getBaseActivity(WholesalePreviewTemplateNewActivity wholesalePreviewTemplateNewActivity) {
        return wholesalePreviewTemplateNewActivity.activeInstance;
    }

    /**
     * This accessor and the next one forward bridge callbacks to the private loadPreviewHtml and
     * previewBill.
     */
    public static final void access$loadPreviewHtml(WholesalePreviewTemplateNewActivity wholesalePreviewTemplateNewActivity, String str) {
        wholesalePreviewTemplateNewActivity.loadPreviewHtml(str);
    }

    public static final void access$previewBill(WholesalePreviewTemplateNewActivity wholesalePreviewTemplateNewActivity) {
        wholesalePreviewTemplateNewActivity.previewBill();
    }

    /**
     * Assigned only in readIntentExtras and read by loadTemplate, previewBill and loadPreviewHtml.
     */
    private WholesalePrintPaperSetting paperSetting;
    private WholesalePrintPaperPage paperPage;
    private WholesalePrintTemplate templateSetting;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_wholesale_preview_template_new);
        // Sets the screen title and hides the right icon; 8 is View.GONE.
        TextView titleTv = (TextView) findCachedView(R.id.titleTv);
        j.b(titleTv, "titleTv");
        titleTv.setText(getString(R.string.wholeSale_template_preview));
        ImageView rightIv = (ImageView) findCachedView(R.id.rightIv);
        j.b(rightIv, "rightIv");
        rightIv.setVisibility(8);
        // The bridge is added before any page loads because an added JavaScript interface is only
        // visible to pages loaded after it.
        setupWebView();
        // The extras must be read before loadTemplate, which reads paperSetting and would throw if
        // it were still null.
        readIntentExtras();
        loadTemplate();
    }

    @Override
    protected void onDestroy() {
        // Unregistering "listener" means the page can no longer call into this activity once it is
        // destroyed.
        super.onDestroy();
        ((WebView) findCachedView(R.id.templateWv)).removeJavascriptInterface("listener");
    }

    private final void readIntentExtras() {
        // Each Parcelable extra is passed to j.b with a message naming it and then cast; later
        // reads go through guards that throw if either field is null.
        Parcelable parcelableExtra = getIntent().getParcelableExtra("paperSetting");
        j.b(parcelableExtra, "intent.getParcelableExtr\u2026ivity.ARGS_PAPER_SETTING)");
        this.paperSetting = (WholesalePrintPaperSetting) parcelableExtra;
        Parcelable parcelableExtra2 = getIntent().getParcelableExtra("templateSetting");
        j.b(parcelableExtra2, "intent.getParcelableExtr\u2026ty.ARGS_TEMPLATE_SETTING)");
        WholesalePrintTemplate wholesalePrintTemplate = (WholesalePrintTemplate) parcelableExtra2;
        this.templateSetting = wholesalePrintTemplate;
        if (wholesalePrintTemplate == null) {
            j.k("templateSetting");
            throw null;
        }
        // Only template type 0 counts as standard; any other value makes previewBill mark the bill
        // as template type 3 instead of 2.
        this.isStandardType = wholesalePrintTemplate.getTemplateType() == 0;
        WholesalePrintPaperSetting wholesalePrintPaperSetting = this.paperSetting;
        if (wholesalePrintPaperSetting == null) {
            j.k("paperSetting");
            throw null;
        }
        this.paperPage = wholesalePrintPaperSetting.getPage();
        WholesalePrintManager wholesalePrintManager = WholesalePrintManager.instance;
        WholesalePrintTemplate wholesalePrintTemplate2 = this.templateSetting;
        if (wholesalePrintTemplate2 == null) {
            j.k("templateSetting");
            throw null;
        }
        // The template is handed to localizeTemplateItems before previewBill serializes this same
        // object for the page.
        wholesalePrintManager.localizeTemplateItems(wholesalePrintTemplate2);
        Gson gson = JsonUtil.getGson();
        WholesalePrintPaperSetting wholesalePrintPaperSetting2 = this.paperSetting;
        if (wholesalePrintPaperSetting2 == null) {
            j.k("paperSetting");
            throw null;
        }
        // Logs the paper setting after serializing it with the shared Gson instance.
        Logger.log("chlll: paperSettingSrt==", gson.toJson(wholesalePrintPaperSetting2));
        WholesalePrintTemplate wholesalePrintTemplate3 = this.templateSetting;
        if (wholesalePrintTemplate3 == null) {
            j.k("templateSetting");
            throw null;
        }
        // Any other paper style keeps the current value.
        switch (wholesalePrintTemplate3.getPaperStyle()) {
            // Example: style "2" sets 139.7, which later becomes the text "139.7" for
            // {body_height}. A null style makes this string switch throw a NullPointerException.
            case "1":
                this.paperWidth = 279.4f;
                return;
            case "2":
                this.paperWidth = 139.7f;
                return;
            case "3":
                this.paperWidth = 93.0f;
                return;
            default:
                return;
        }
    }

    /**
     * Also sets a 40 percent initial scale. Pinch zoom is allowed without on-screen controls, and
     * JavaScript is enabled so the page can call the bridge.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private final void setupWebView() {
        ((WebView) findCachedView(R.id.templateWv)).setInitialScale(40);
        WebView webView = (WebView) findCachedView(R.id.templateWv);
        j.b(webView, "templateWv");
        webView.setHorizontalScrollBarEnabled(false);
        WebView webView2 = (WebView) findCachedView(R.id.templateWv);
        j.b(webView2, "templateWv");
        WebSettings settings = webView2.getSettings();
        j.b(settings, "templateWv.settings");
        // With overview mode off, the page is not zoomed out to fit the screen. The wide viewport
        // honours the page's own viewport width, and the initial scale of 40 sets the starting
        // zoom instead.
        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(true);
        settings.setAppCacheEnabled(true);
        // Fixing text zoom at 100 keeps the system font-size setting from resizing the rendered
        // template.
        settings.setTextZoom(100);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);
        ((WebView) findCachedView(R.id.templateWv)).addJavascriptInterface(new PreviewJsBridge(), "listener");
    }

    /**
     * Branches on paperSetting's style, not the template's. Style "241" gets the w241 sale asset
     * with its size placeholders filled; any other style loads template_esc.html directly.
     */
    private final void loadTemplate() {
        WholesalePrintPaperSetting wholesalePrintPaperSetting = this.paperSetting;
        if (wholesalePrintPaperSetting == null) {
            j.k("paperSetting");
            throw null;
        }
        if (j.a(wholesalePrintPaperSetting.getPaperStyle(), "241")) {
            String html = CompressConfig.readAsset(this.activeInstance, "template_w241_sale.html");
            j.b(html, "html");
            // g.l0.j.v is called with {body_width} and "260", then with {body_height} and
            // paperWidth as text. Appending an empty string after the float gives, for example,
            // "93.0" for 93.0f.
            String widthFilled = g.l0.j.v(html, "{body_width}", "260", false, 4, null);
            StringBuilder sb = new StringBuilder();
            sb.append(this.paperWidth);
            sb.append("");
            ((WebView) findCachedView(R.id.templateWv)).loadDataWithBaseURL("file:///android_asset/", g.l0.j.v(widthFilled, "{body_height}", sb.toString(), false, 4, null), "text/html", "UTF-8", null);
            return;
        }
        ((WebView) findCachedView(R.id.templateWv)).loadUrl("file:///android_asset/template_esc.html");
    }

    /**
     * Only the template type is set on the new WholesaleBillPrintData here. The page's preview
     * function gets the bill, paperSetting and templateSetting as JSON, plus true.
     * evaluateJavascript needs API 19 and the UI thread, and this runs from a bridge callback on
     * another thread, hence runOnUiThread. The result is discarded through NoOpValueCallback.
     */
    @RequiresApi(19)
    private final void previewBill() {
        final WholesaleBillPrintData wholesaleBillPrintData = new WholesaleBillPrintData();
        if (this.isStandardType) {
            wholesaleBillPrintData.setTemplateType(2);
        } else {
            wholesaleBillPrintData.setTemplateType(3);
        }
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                ((WebView) WholesalePreviewTemplateNewActivity.this.findCachedView(R.id.templateWv)).evaluateJavascript("javascript:preview(" + JsonUtil.getGson().toJson(wholesaleBillPrintData) + "," + JsonUtil.getGson().toJson(WholesalePreviewTemplateNewActivity.access$getPaperSetting$p(WholesalePreviewTemplateNewActivity.this)) + "," + JsonUtil.getGson().toJson(WholesalePreviewTemplateNewActivity.access$getTemplateSetting$p(WholesalePreviewTemplateNewActivity.this)) + ", true)", NoOpValueCallback.INSTANCE);
            }
        });
    }

    /**
     * Receives the HTML the page produced in renderFinish, and a null string is ignored. For style
     * "241" the final asset goes through g.l0.j.v three times, with {body_content} and the HTML,
     * {body_width} and "260", then {body_height} and paperWidth, and is loaded with a null base
     * URL.
     */
    private final void loadPreviewHtml(final String str) {
        if (str != null) {
            // The WebView is only touched on the UI thread because bridge methods run on the
            // WebView's JavaScript thread.
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (!j.a(WholesalePreviewTemplateNewActivity.access$getPaperSetting$p(WholesalePreviewTemplateNewActivity.this).getPaperStyle(), "241")) {
                        ((WebView) WholesalePreviewTemplateNewActivity.this.findCachedView(R.id.templateWv)).loadDataWithBaseURL("file:///android_asset/", str, "text/html", "UTF-8", null);
                        return;
                    }
                    String html = CompressConfig.readAsset(WholesalePreviewTemplateNewActivity.access$getBaseActivity(WholesalePreviewTemplateNewActivity.this), "template_w241_final.html");
                    j.b(html, "bodyTemplate");
                    String finalHtml = g.l0.j.v(g.l0.j.v(g.l0.j.v(html, "{body_content}", str, false, 4, null), "{body_width}", "260", false, 4, null), "{body_height}", WholesalePreviewTemplateNewActivity.access$getPaperWidth$p(WholesalePreviewTemplateNewActivity.this) + "", false, 4, null);
                    ((WebView) WholesalePreviewTemplateNewActivity.this.findCachedView(R.id.templateWv)).loadDataWithBaseURL(null, finalHtml, "text/html", "UTF-8", null);
                }
            });
        }
    }

    // Callbacks invoked from the template page's JavaScript.
    public final class PreviewJsBridge {
        public PreviewJsBridge() {
        }

        /**
         * Only logs the width and height the page reports; nothing here uses them.
         */
        @JavascriptInterface
        public final void callback(long width, long height) {
            Logger.log("chlll: width=", width, ",height=", height);
        }

        @JavascriptInterface
        public final void loadError(String str) {
            Logger.log("chlll load Error:", str);
        }

        @JavascriptInterface
        public final void log(String str) {
            Logger.log("chlll: ", str);
        }

        /**
         * The page's signal that it has loaded; this starts the render by calling previewBill.
         */
        @JavascriptInterface
        @RequiresApi(19)
        public final void loadFinish() {
            Logger.logMessage("chlll load finish !!!");
            WholesalePreviewTemplateNewActivity.access$previewBill(WholesalePreviewTemplateNewActivity.this);
        }

        /**
         * The page count is only logged, while the rendered HTML goes to loadPreviewHtml to
         * replace the current page.
         */
        @JavascriptInterface
        public final void renderFinish(String str, int pageCount) {
            Logger.log("chlll render finish: totalPageCount =", pageCount);
            WholesalePreviewTemplateNewActivity.access$loadPreviewHtml(WholesalePreviewTemplateNewActivity.this, str);
        }
    }

    // Looks up a view by id, caching the result.
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        // A null findViewById result is stored as well, but it reads back as a miss, so that id is
        // searched again on the next call.
        if (view == null) {
            View findViewById = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), findViewById);
            return findViewById;
        }
        return view;
    }
}
