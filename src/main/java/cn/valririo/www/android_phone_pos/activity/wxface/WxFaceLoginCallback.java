/*
 * Receives the face-login flow's parsed result or its failure message.
 */
package cn.valririo.www.android_phone_pos.activity.wxface;

import cn.valririo.www.mo.WxFaceLoginResult;

/**
 * 回调接口
 */
public interface WxFaceLoginCallback {
    void onLoginSuccess(WxFaceLoginResult result);

    void onLoginFail(String msg);

}
