/*
 * Forwards each setting to the system WebView settings object it was built from; the constructor
 * is package-private, so instances come only from this package's WebView.
 */
package com.tencent.smtt.sdk;

/**
 * Stand-in for com.tencent.smtt.sdk.WebSettings (Tencent TBS/X5 WebView SDK): the settings of the
 * system WebView inside the stand-in WebView. The app cache switch no longer exists in the system
 * WebView and is only kept.
 */
public class WebSettings {

    private final android.webkit.WebSettings settings;

    private boolean appCacheEnabled;

    WebSettings(android.webkit.WebSettings settings) {
        this.settings = settings;
    }

    public void setJavaScriptEnabled(boolean enabled) {
        settings.setJavaScriptEnabled(enabled);
    }

    public boolean getJavaScriptEnabled() {
        return settings.getJavaScriptEnabled();
    }

    public void setDomStorageEnabled(boolean enabled) {
        settings.setDomStorageEnabled(enabled);
    }

    public boolean getDomStorageEnabled() {
        return settings.getDomStorageEnabled();
    }

    public void setUseWideViewPort(boolean use) {
        settings.setUseWideViewPort(use);
    }

    public boolean getUseWideViewPort() {
        return settings.getUseWideViewPort();
    }

    public void setLoadWithOverviewMode(boolean overview) {
        settings.setLoadWithOverviewMode(overview);
    }

    public boolean getLoadWithOverviewMode() {
        return settings.getLoadWithOverviewMode();
    }

    public void setSupportZoom(boolean support) {
        settings.setSupportZoom(support);
    }

    public boolean supportZoom() {
        return settings.supportZoom();
    }

    public void setBuiltInZoomControls(boolean enabled) {
        settings.setBuiltInZoomControls(enabled);
    }

    public boolean getBuiltInZoomControls() {
        return settings.getBuiltInZoomControls();
    }

    public void setDisplayZoomControls(boolean enabled) {
        settings.setDisplayZoomControls(enabled);
    }

    public boolean getDisplayZoomControls() {
        return settings.getDisplayZoomControls();
    }

    public void setTextZoom(int textZoom) {
        settings.setTextZoom(textZoom);
    }

    public int getTextZoom() {
        return settings.getTextZoom();
    }

    public void setMixedContentMode(int mode) {
        settings.setMixedContentMode(mode);
    }

    public void setAppCacheEnabled(boolean enabled) {
        appCacheEnabled = enabled;
    }

    public boolean getAppCacheEnabled() {
        return appCacheEnabled;
    }
}
