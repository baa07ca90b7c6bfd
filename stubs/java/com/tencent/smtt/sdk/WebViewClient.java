package com.tencent.smtt.sdk;

/**
 * Stand-in for com.tencent.smtt.sdk.WebViewClient (Tencent TBS/X5 WebView SDK): the page callbacks
 * of the stand-in WebView, fed from the system WebView inside it.
 */
public class WebViewClient {

    /** False lets the WebView load the URL itself. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }
}
