package com.tencent.smtt.sdk;

/** Stand-in for com.tencent.smtt.sdk.ValueCallback (Tencent TBS/X5 WebView SDK). */
public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
