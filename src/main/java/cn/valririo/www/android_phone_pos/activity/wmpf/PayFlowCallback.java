package cn.valririo.www.android_phone_pos.activity.wmpf;

import cn.valririo.www.mo.WxFaceLoginResult;

/**
 * The end of a WeChat face-login flow (WmpfApiHelper.payByFace / launchWxaApp): the parsed login
 * result, or the reason it failed. onFail is the name the flow reports with; it hands on to
 * onError.
 */
public interface PayFlowCallback {

    void onSuccess(WxFaceLoginResult result);

    void onError(String message);

    default void onFail(String message) {
        onError(message);
    }
}
