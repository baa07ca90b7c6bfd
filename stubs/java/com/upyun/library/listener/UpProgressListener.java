package com.upyun.library.listener;

/** Stand-in for com.upyun.library.listener.UpProgressListener (UpYun Android SDK). */
public interface UpProgressListener {
    void onRequestProgress(long bytesWrite, long contentLength);
}
