package com.upyun.library.listener;

/** Stand-in for com.upyun.library.listener.UpCompleteListener (UpYun Android SDK). */
public interface UpCompleteListener {
    void onComplete(boolean isSuccess, String result);
}
