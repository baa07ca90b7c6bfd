/*
 * Wraps the Store API kiosk customer lookups and the WMPF face-login flow. payByFace boots the
 * WMPF SDK once per process, then starts a face-pay session through WxApiHelper. That session's
 * device-activation request starts a chain: check activation, activate if needed, set up face-pay
 * auth info, then authorize face login and pass the parsed WxFaceLoginResult to the
 * PayFlowCallback. Each failing step reports its error through callback.onFail. The invoke token
 * stored in PosSettings is state shared across the chain, and "0" is handled as no token. The
 * remaining methods start, close or preload the mini-program runtime and log the outcome.
 */
package cn.valririo.www.android_phone_pos.activity.wmpf

import android.content.Context
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import cn.valririo.www.hangorder.PosSettings
import cn.valririo.www.http.ApiUrls
import cn.valririo.www.http.request.ApiCallback
import cn.valririo.www.http.request.ApiClient
import app.log.Logger
import cn.valririo.www.mo.WxFaceLoginResult
import cn.valririo.www.mo.WxFaceMiniAppResult
import cn.valririo.www.service.log.LogService
import app.json.JsonHelper
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.wxfacepay.WxApiHelper
import cn.valririo.www.wxfacepay.WxFacePayCallBack
import com.tencent.wmpf.app.WMPFBoot
import com.tencent.wmpf.cli.task.pb.WMPFIPCInvoker
import com.tencent.wmpf.proto.WMPFActivateDeviceByIoTResponse
import com.tencent.wmpf.proto.WMPFActiveStatusResponse
import com.tencent.wmpf.proto.WMPFAuthorizeByWxFacePayResponse
import com.tencent.wmpf.proto.WMPFCloseWxaAppResponse
import com.tencent.wmpf.proto.WMPFInitWxFacePayInfoResponse
import com.tencent.wmpf.proto.WMPFLaunchWxaAppResponse
import com.tencent.wmpf.proto.WMPFPreloadRuntimeResponse
import io.reactivex.functions.Consumer
import java.math.BigDecimal

object WmpfApiHelper {
    /**
     * Set by the first payByFace and never cleared, so the SDK boot and token setup run at most
     * once.
     */
    private var sdkInitialized = false

    @JvmStatic
    fun findCustomerByOpenId(context: Context, openId: String, apiCallback: ApiCallback) {
        val url: String = ApiUrls.concatUrl(
            ApiUrls.StoreApiUrl, "pos/v1_02/Kiosk/FindCustomerByOpenId"
        )
        // Copying ApiUrls.CachedValues into a new map keeps the added credentials and open id out
        // of the shared map.
        val parameters: MutableMap<String, Any?> =
            HashMap<String, Any?>(ApiUrls.CachedValues)

        // The account name and password from RamState.account go with each kiosk request,
        // alongside the cached values.
        parameters["account"] = RamState.account.account
        parameters["password"] = RamState.account.password
        parameters["faceOpenId"] = openId

        ApiClient.post(
            url, context, parameters, null, 1122, apiCallback
        )
    }

    @JvmStatic
    fun findOrAddCustomer(
        context: Context,
        loginResult: WxFaceLoginResult,
        miniAppResult: WxFaceMiniAppResult,
        apiCallback: ApiCallback
    ) {
        val url: String = ApiUrls.concatUrl(
            ApiUrls.StoreApiUrl, "pos/v1_02/Kiosk/FindOrAddCustomer"
        )
        val parameters: MutableMap<String, Any?> =
            HashMap<String, Any?>(ApiUrls.CachedValues)

        parameters["account"] = RamState.account.account
        parameters["password"] = RamState.account.password
        // The code, iv and encryptedData come from the mini-program result, while the nickname and
        // face open id come from the face-login result.
        parameters["code"] = miniAppResult.code
        parameters["iv"] = miniAppResult.iv
        parameters["encryptedData"] = miniAppResult.encryptedData
        parameters["nickname"] = loginResult.nickname
        parameters["faceOpenId"] = loginResult.openid

        ApiClient.post(
            url, context, parameters, null, 1123, apiCallback
        )
    }
    
    @JvmStatic
    fun payByFace(payMethod: SdkCustomerPayMethod?, callback: PayFlowCallback) {
        // The flag is raised before booting, so later calls skip this block. A stored token other
        // than null or "0" is handed to the IPC invoker and masked as "***" in the log; otherwise
        // the token is left for the activation path to supply.
        if (!sdkInitialized) {
            sdkInitialized = true
            WMPFBoot.attachAppContext(ManagerApp.getAppContext())
            WMPFBoot.init(ManagerApp.getAppContext())
            val invokeToken: String? = PosSettings.loadInvokeToken()
            Logger.debug("jcs----->initInvokeToken = ${if (invokeToken != null && invokeToken != "0") "***" else invokeToken}")
            if (invokeToken != null && invokeToken != "0") {
                WMPFIPCInvoker.initInvokeToken(invokeToken)
            }
        }
        
        // Only payFail and goActivateDevice report back, and the pay and face-scan success
        // callbacks are empty. Success therefore reaches the caller only through the activation
        // chain that ends in authorizeFaceLogin.
        WxApiHelper.goWxFacePay(
            false, BigDecimal.ZERO, payMethod, "0", object : WxFacePayCallBack {
                override fun paySuccess(totalAmount: String?, paymethod: String?, facePayRemark: String?, externalOrderNo: String?) {
                }

                override fun payFail(error: String?) {
                    callback.onFail(error)
                }

                override fun brushFaceSuccess(faceCode: String?) {
                }

                override fun goActivateDevice(params: HashMap<Any?, Any?>) {
                    checkActiveState(params, callback)
                }
            })
    }
    
    /**
     * On success, the returned invoke token is saved to PosSettings and installed in the IPC
     * invoker before auth-info setup continues, so checkActiveState and a later process start find
     * it.
     */
    private fun activateDevice(params: HashMap<Any?, Any?>, callback: PayFlowCallback) {
        WmpfClient.getApi("YOUR_WMPF_APP_ID")
            .subscribe(Consumer { response: WMPFActivateDeviceByIoTResponse ->
                Logger.info("jcs---->", "activateDeviceByIoT..success: ${response.baseResponse.errCode} ${response.baseResponse.errMsg} ")
                Logger.info("jcs---->", "activateDeviceByIoT..success: ${if (response.invokeToken.isNullOrEmpty()) response.invokeToken else "***"} ")
                PosSettings.saveInvokeToken(response.invokeToken)
                WMPFIPCInvoker.initInvokeToken(response.invokeToken)
                initAuthInfo(params, callback)
            }, Consumer { error: Throwable ->
                Logger.info("jcs---->", "activateDeviceByIoT..error: $error")
                callback.onFail(error.toString())
            })
    }

    /**
     * Activation is skipped only when a stored token other than "0" exists and the device also
     * reports active; for example, an active device with a stored "0" still goes through
     * activateDevice.
     */
    private fun checkActiveState(params: HashMap<Any?, Any?>, callback: PayFlowCallback) {
        WmpfClient.checkActiveState().subscribe(Consumer {
                response: WMPFActiveStatusResponse ->
            Logger.info(
                "jcs---->",
                "activeState..success: ${response.baseResponse.errCode} ${response.baseResponse.errMsg} "
            )
            Logger.info(
                "jcs---->", "activeState..success: ${response.isActive} ")
            if (PosSettings.loadInvokeToken() != "0" && response.isActive) {
                initAuthInfo(params, callback)
            } else {
                activateDevice(params, callback)
            }
        }, Consumer { error: Throwable ->
            LogService.getInstance().record("WmpfApiHelper.activeState 失败：$error")
            // On error, the failure is reported to the callback and activation is still attempted
            // afterwards.
            callback.onFail(error.toString())
            activateDevice(params, callback)
            Logger.info("jcs---->", "activeState..error: $error")
        })
    }

    private fun initAuthInfo(params: HashMap<Any?, Any?>, callback: PayFlowCallback) {
        // The flag is written into the caller's own params map before it is logged and sent, so
        // the caller sees the change.
        params["ignore_update_pay_result"] = "1"
        WxApiHelper.showParamsLogs(params)
        WmpfClient.initAuthInfo(params).subscribe(Consumer {
                initAuthInfoResponse: WMPFInitWxFacePayInfoResponse ->
            Logger.info(
                "jcs---->",
                "initAuthInfo..success: ${initAuthInfoResponse.baseResponse.errCode} ${initAuthInfoResponse.baseResponse.errMsg} ")
            authorizeFaceLogin(callback)
        }, Consumer { error: Throwable ->
            LogService.getInstance().record("WmpfApiHelper.initAuthInfo 失败：${error.toString()}")
            callback.onFail(error.toString())
            Logger.info("jcs---->", "initAuthInfo..error: $error")
        })
    }

    private fun authorizeFaceLogin(callback: PayFlowCallback) {
        WmpfClient.authorizeFaceLogin()
            .subscribe(Consumer { response: WMPFAuthorizeByWxFacePayResponse ->
                Logger.info("jcs---->", "authorizeFaceLogin..success: resultJson = ${response.resultJson}")
                Logger.info(
                    "jcs---->",
                    "authorizeFaceLogin..success: ${response.baseResponse.errCode} ${response.baseResponse.errMsg} ")
                // The WxFaceLoginResult parsed here is the only value the payByFace chain passes
                // to onSuccess.
                val loginResult: WxFaceLoginResult = JsonHelper.parse(
                    response.resultJson,
                    WxFaceLoginResult::class.java
                )
                callback.onSuccess(loginResult)
            }, Consumer { error: Throwable ->
                LogService.getInstance().record("WmpfApiHelper.authorizeFaceLogin 失败：${error.toString()}")
                callback.onFail(error.toString())
                Logger.info("jcs---->", "authorizeFaceLogin..error: $error")
            })
    }
    
    @JvmStatic
    fun launchWxaApp(callback: PayFlowCallback) {
        // Only errors reach the callback; success is only logged.
        WmpfClient.launchWxaApp("YOUR_MINI_PROGRAM_APP_ID", "", 0, 2).subscribe(Consumer {
                launchWxaAppResponse: WMPFLaunchWxaAppResponse ->
            Logger.info(
                "jcs---->",
                "launchWxaApp..success: ${launchWxaAppResponse.baseResponse.errCode} ${launchWxaAppResponse.baseResponse.errMsg}")})
        { error: Throwable ->
            LogService.getInstance().record("WmpfApiHelper.launchWxApp 失败：${error.toString()}")
            callback.onFail(error.toString())
            Logger.info("jcs---->", "launchWxaApp..error: $error")
        }
    }

    @JvmStatic
    fun closeWxApp() {
        // Closing reports nothing back; both outcomes are only logged.
        WmpfClient.closeWxaApp("YOUR_MINI_PROGRAM_APP_ID").subscribe(Consumer {
                closeWxaAppResponse: WMPFCloseWxaAppResponse ->
                Logger.info(
                    "jcs---->",
                    "closeWxApp..success: ${closeWxaAppResponse.baseResponse.errCode} ${closeWxaAppResponse.baseResponse.errMsg}")})
        { error: Throwable ->
            Logger.info("jcs---->", "closeWxApp..error: $error")
        }
    }

    @JvmStatic
    fun preloadRuntime() {
        // Preloading reports nothing back; success and error are only logged.
        WmpfClient.preloadRuntime().subscribe(Consumer {
            response: WMPFPreloadRuntimeResponse ->
            Logger.info(
                "jcs---->",
                "preloadRuntime..success: ${response.baseResponse.errCode} ${response.baseResponse.errMsg}")})
        { error: Throwable ->
            Logger.info("jcs---->", "preloadRuntime..error: $error")
        }
    }
}
