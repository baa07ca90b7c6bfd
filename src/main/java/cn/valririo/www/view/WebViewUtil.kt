@file:JvmName("WebViewUtilKt")

package cn.valririo.www.view

import android.webkit.WebView

/**
 * Removes the JavaScript interfaces that older WebViews add by themselves and that pages could
 * use to reach the app ("searchBoxJavaBridge_", "accessibility", "accessibilityTraversal").
 */
fun removeUnsafeInterfaces(webView: WebView?) {
    if (webView == null) {
        return
    }
    webView.removeJavascriptInterface("searchBoxJavaBridge_")
    webView.removeJavascriptInterface("accessibility")
    webView.removeJavascriptInterface("accessibilityTraversal")
}

/** The same for the X5 (Tencent) WebView. */
fun removeUnsafeInterfaces(webView: com.tencent.smtt.sdk.WebView?) {
    if (webView == null) {
        return
    }
    webView.removeJavascriptInterface("searchBoxJavaBridge_")
    webView.removeJavascriptInterface("accessibility")
    webView.removeJavascriptInterface("accessibilityTraversal")
}
