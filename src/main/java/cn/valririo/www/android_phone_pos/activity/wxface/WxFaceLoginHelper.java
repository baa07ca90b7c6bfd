/*
 * Runs a face-based login through the WMPF runtime and then finds or creates the matching store
 * member over HTTP. startFacePay boots WMPF once per process and starts WxApiHelper's face flow;
 * when that flow asks for device activation, the chain goes through checkActiveState,
 * activateDevice if needed, initAuthInfo and authorizeFaceLogin, which parses the authorization
 * JSON into a WxFaceLoginResult for onLoginSuccess. Errors at the steps reach onLoginFail as the
 * error text. The invoke token stored in SettingsStore is shared state across these steps, with
 * "0" meaning none yet. The member methods post account credentials with face data and answer
 * through the given ResponseListener.
 */
package cn.valririo.www.android_phone_pos.activity.wxface;

import android.content.Context;

import app.cart.SettingsStore;

import app.log.Logger;

import cn.valririo.www.http.ApiUrls;
import app.http.queue.RequestHelper;
import app.http.queue.ResponseListener;

import app.json.JsonHelper;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.WxFaceLoginResult;
import cn.valririo.www.mo.WxFaceMiniAppResult;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.wxfacepay.WxApiHelper;
import cn.valririo.www.wxfacepay.WxFacePayCallBack;

import cn.valririo.www.android_phone_pos.activity.wmpf.WmpfClient;
import com.tencent.wmpf.app.WMPFBoot;
import com.tencent.wmpf.cli.task.pb.WMPFIPCInvoker;
import com.tencent.wmpf.proto.WMPFActivateDeviceByIoTResponse;
import com.tencent.wmpf.proto.WMPFActiveStatusResponse;
import com.tencent.wmpf.proto.WMPFAuthorizeByWxFacePayResponse;
import com.tencent.wmpf.proto.WMPFCloseWxaAppResponse;
import com.tencent.wmpf.proto.WMPFInitWxFacePayInfoResponse;
import com.tencent.wmpf.proto.WMPFLaunchWxaAppResponse;
import com.tencent.wmpf.proto.WMPFPreloadRuntimeResponse;

import io.reactivex.functions.Consumer;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 刷脸登录的帮助类
 */
public class WxFaceLoginHelper {

    /**
     * WMPF 是否已初始化
     */
    private static boolean initialized = false;

    /**
     * 触发刷脸登陆
     */
    public static void startFacePay(final SdkCustomerPayMethod facePayMethod, final WxFaceLoginCallback callback ) {
        // The static flag is set once and never reset, so attach and init run only on the first
        // call in the process; a stored token other than "0" is applied then so this process's IPC
        // calls carry it.
        if (!initialized) {
            initialized = true;
            WMPFBoot.attachAppContext(ManagerApp.getInstance());
            WMPFBoot.init(ManagerApp.getInstance());
            String invokeToken = SettingsStore.getInvokeToken();
            // Logs only whether a token exists, never its value.
            Logger.printChunked("wmpf----->initInvokeToken loaded = " + (invokeToken != null));
            // "0" 表示尚未获取 invokeToken
            if (invokeToken != null && !invokeToken.equals("0")) {
                WMPFIPCInvoker.initInvokeToken(invokeToken);
            }
        }

        // Starts the flow with a zero amount. payFail is forwarded as a login failure, and
        // goActivateDevice hands its params on to the login chain.
        WxApiHelper.goWxFacePay(false, BigDecimal.ZERO, facePayMethod, "0", new WxFacePayCallBack(){
            @Override
            public void brushFaceSuccess(String faceCode) {

            }

            @Override
            public void paySuccess(String totalAmount, String payMethod, String remark, String externalOrderNo) {

            }

            @Override
            public void payFail(final String error) {
                callback.onLoginFail(error);
            }

            @Override
            public void goActivateDevice(final HashMap params) {
                checkActiveState(params, callback);
            }

        });
    }

    private static void checkActiveState(final HashMap params,final WxFaceLoginCallback callback){
        // Activates when no token has been stored (it still reads "0") or WMPF reports the device
        // inactive; otherwise goes straight to initAuthInfo.
        WmpfClient.Companion.getActiveStatus().subscribe(new Consumer<WMPFActiveStatusResponse>() {
            @Override
            public void accept(WMPFActiveStatusResponse response) {
                Logger.printConcatenated("wmpf---->", "activeState..success: " + response.getBaseResponse().errCode + " " + response.getBaseResponse().errMsg + " ");
                Logger.printConcatenated("wmpf---->", "activeState..success: " + response.isActive + " ");
                if ("0".equals(SettingsStore.getInvokeToken()) || !response.isActive) {
                    activateDevice(params, callback);
                } else {
                    initAuthInfo(params, callback);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // On error the failure is reported and activation is still attempted, so the
                // callback can get onLoginFail before a later outcome of the same attempt.
                callback.onLoginFail(throwable.toString());
                activateDevice(params, callback);
                Logger.printConcatenated("wmpf---->", "activeState..error: " + throwable);
            }
        });
    }

    private static void activateDevice(final HashMap params, final WxFaceLoginCallback callback){
        WmpfClient.Companion.activateDevice("YOUR_HOST_APP_ID").subscribe(new Consumer<WMPFActivateDeviceByIoTResponse>() {
            @Override
            public void accept(WMPFActivateDeviceByIoTResponse response) {
                Logger.printConcatenated("wmpf---->", "activateDeviceByIoT..success: " + response.getBaseResponse().errCode + " " + response.getBaseResponse().errMsg + " ");
                Logger.printConcatenated("wmpf---->", "activateDeviceByIoT..success: invokeToken received ");
                String invokeToken = response.invokeToken;
                // Saved before use, so a later checkActiveState no longer sees "0" and a later
                // process start picks the token up in startFacePay.
                SettingsStore.saveInvokeToken(invokeToken);

                // 获取 invokeToken 后，对当前进程执行初始化
                WMPFIPCInvoker.initInvokeToken(invokeToken);

                initAuthInfo(params, callback);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Logger.printConcatenated("wmpf---->", "activateDeviceByIoT..error: " + throwable);
                callback.onLoginFail(throwable.toString());
            }
        });

    }

    /**
     * Adds the flag to the caller's map itself, so the params handed over by goActivateDevice
     * carry it afterwards; authorization starts only once WMPF accepts these params.
     */
    private static void initAuthInfo(HashMap params, final WxFaceLoginCallback callback) {
        params.put("ignore_update_pay_result","1"); //忽略刷脸结果
        WxApiHelper.showParamsLogs(params);
        WmpfClient.Companion.initWxFacePayInfo(params)
                .subscribe(new Consumer<WMPFInitWxFacePayInfoResponse>() {
                    @Override
                    public void accept(WMPFInitWxFacePayInfoResponse wmpfInitWxFacePayInfoResponse) {
                        Logger.printConcatenated("wmpf---->", "initAuthInfo..success: " + wmpfInitWxFacePayInfoResponse.getBaseResponse().errCode + " " + wmpfInitWxFacePayInfoResponse.getBaseResponse().errMsg + " ");
                        authorizeFaceLogin(callback);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        callback.onLoginFail(throwable.toString());
                        Logger.printConcatenated("wmpf---->", "initAuthInfo..error: " + throwable);
                    }
                });
    }

    private static void authorizeFaceLogin(final WxFaceLoginCallback callback) {
        WmpfClient.Companion.authorizeByWxFacePay()
                .subscribe(new Consumer<WMPFAuthorizeByWxFacePayResponse>() {
                    @Override
                    public void accept(WMPFAuthorizeByWxFacePayResponse wmpfAuthorizeByWxFacePayResponse) {
                        Logger.printConcatenated("wmpf---->", "authorizeFaceLogin..success: resultJson = " + wmpfAuthorizeByWxFacePayResponse.resultJson);
                        Logger.printConcatenated("wmpf---->", "authorizeFaceLogin..success: " + wmpfAuthorizeByWxFacePayResponse.getBaseResponse().errCode + " " + wmpfAuthorizeByWxFacePayResponse.getBaseResponse().errMsg + " ");

                        // The nickname and openid of this result are the values findOrAddCustomer
                        // later sends.
                        WxFaceLoginResult result = JsonHelper.parse(wmpfAuthorizeByWxFacePayResponse.resultJson, WxFaceLoginResult.class);
                        callback.onLoginSuccess(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        callback.onLoginFail(throwable.toString());
                        Logger.printConcatenated("wmpf---->", "authorizeFaceLogin..error: " + throwable);
                    }
                });
    }

    /**
     * 根据刷脸 openId 查询会员
     */
    public static void findCustomerByOpenId(Context context, String faceOpenId, final ResponseListener responseListener) {
        // Sends the account credentials with the face openId; the reply goes to responseListener,
        // not to a WxFaceLoginCallback.
        String url = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "pos/v1_02/Kiosk/FindCustomerByOpenId");

        // This is a copy of the shared default params, so the keys added below never end up in
        // ApiUrls.CachedValues.
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("account", RamState.account.getAccount());
        params.put("password", RamState.account.getPassword());
        params.put("faceOpenId", faceOpenId);

        RequestHelper.postRequest(
                url,
                context,
                params,
                null,
                1122,
                responseListener);
    }

    /**
     * 查找或新增会员
     * @param context
     * @param wxFaceLoginResult
     * @param responseListener
     */
    public static void findOrAddCustomer(Context context, WxFaceLoginResult wxFaceLoginResult, WxFaceMiniAppResult wxFaceMiniAppResult, final ResponseListener responseListener) {
        // Both results must be non-null: code, iv and encryptedData come from the mini-program
        // result, nickname and faceOpenId from the login result, all added to a copy of the shared
        // defaults as in findCustomerByOpenId.
        String url = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "pos/v1_02/Kiosk/FindOrAddCustomer");

        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("account", RamState.account.getAccount());
        params.put("password", RamState.account.getPassword());
        params.put("code", wxFaceMiniAppResult.getCode());
        params.put("iv", wxFaceMiniAppResult.getIv());
        params.put("encryptedData", wxFaceMiniAppResult.getEncryptedData());

        params.put("nickname", wxFaceLoginResult.getNickname());
        params.put("faceOpenId", wxFaceLoginResult.getOpenid());

        RequestHelper.postRequest(
                url,
                context,
                params,
                null,
                1123,
                responseListener);
    }


    /**
     * 启动唤醒一个微信小程序
     */
    public static void launchWxaApp(final WxFaceLoginCallback callback) {
        // 启动小程序的入口页面
        WmpfClient.Companion.launchWxaApp("YOUR_MINI_PROGRAM_APP_ID", "", 0, 2)
                .subscribe(new Consumer<WMPFLaunchWxaAppResponse>() {
                    @Override
                    public void accept(WMPFLaunchWxaAppResponse launchResponse) {
                        // Success is only logged; the callback hears from this call only on error,
                        // through onLoginFail.
                        Logger.printConcatenated("wmpf---->", "launchWxaApp..success: " + launchResponse.getBaseResponse().errCode +
                                " " + launchResponse.getBaseResponse().errMsg);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        callback.onLoginFail(throwable.toString());
                        Logger.printConcatenated("wmpf---->", "launchWxaApp..error: " + throwable);
                    }
                });
    }

    /**
     * 预加载运行环境
     */
    public static void preloadRuntime() {
        // Both outcomes are only logged, with nothing reported to a caller, so a preload failure
        // shows up only in the log.
        WmpfClient.Companion.preloadRuntime()
                .subscribe(new Consumer<WMPFPreloadRuntimeResponse>() {
                    @Override
                    public void accept(WMPFPreloadRuntimeResponse response) {
                        Logger.printConcatenated("wmpf---->", "preloadRuntime..success: " + response.getBaseResponse().errCode + " " + response.getBaseResponse().errMsg);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.printConcatenated("wmpf---->", "preloadRuntime..error: " + throwable);
                    }
                });
    }

    /**
     * 关闭小程序activity
     */
    public static void closeWxApp() {
        // 关闭某个小程序
        WmpfClient.Companion.closeWxaApp("YOUR_MINI_PROGRAM_APP_ID")
                .subscribe(new Consumer<WMPFCloseWxaAppResponse>() {
                    @Override
                    public void accept(WMPFCloseWxaAppResponse response) {
                        // As with preloadRuntime, success and failure are only logged.
                        Logger.printConcatenated("wmpf---->", "closeWxApp..success: " + response.getBaseResponse().errCode + " " + response.getBaseResponse().errMsg);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.printConcatenated("wmpf---->", "closeWxApp..error: " + throwable);
                    }
                });
    }
}
