package cn.valririo.www.android_phone_pos.activity.wmpf

import com.tencent.wmpf.cli.task.pb.WMPFIPCInvoker
import com.tencent.wmpf.proto.WMPFActivateDeviceByIoTResponse
import com.tencent.wmpf.proto.WMPFActiveStatusResponse
import com.tencent.wmpf.proto.WMPFAuthorizeByWxFacePayResponse
import com.tencent.wmpf.proto.WMPFCloseWxaAppResponse
import com.tencent.wmpf.proto.WMPFInitWxFacePayInfoResponse
import com.tencent.wmpf.proto.WMPFLaunchWxaAppResponse
import com.tencent.wmpf.proto.WMPFPreloadRuntimeResponse
import io.reactivex.Observable

/**
 * The WMPF (WeChat mini-program runtime) calls as RxJava observables. Each call sends one task to
 * the WMPF host app through WMPFIPCInvoker and emits the host's response once, or fails with
 * WmpfBridgeNotFoundException when the host app is not there. Used by WmpfApiHelper (Kotlin names)
 * and WxFaceLoginHelper (WmpfClient.Companion, the other names).
 */
class WmpfClient {

    class WmpfBridgeNotFoundException(task: String) :
        Exception("WMPF host app not found for task $task")

    companion object {

        private fun <R : Any> invoke(task: String, args: Map<String, Any?>, type: Class<R>): Observable<R> =
            Observable.create { emitter ->
                @Suppress("UNCHECKED_CAST")
                WMPFIPCInvoker.invokeAsync(task, args as Map<String, Any>, type,
                    object : WMPFIPCInvoker.IPCInvokeCallback<R> {
                        override fun onBridgeNotFound() {
                            if (!emitter.isDisposed) {
                                emitter.onError(WmpfBridgeNotFoundException(task))
                            }
                        }

                        override fun onCallback(response: R) {
                            if (!emitter.isDisposed) {
                                emitter.onNext(response)
                                emitter.onComplete()
                            }
                        }
                    })
            }

        /** Activates this device for the host app id; the response carries the invoke token. */
        fun activateDevice(hostAppId: String): Observable<WMPFActivateDeviceByIoTResponse> =
            invoke("ActivateDeviceByIoT", mapOf("hostAppId" to hostAppId), WMPFActivateDeviceByIoTResponse::class.java)

        /** Same as activateDevice. */
        fun getApi(hostAppId: String): Observable<WMPFActivateDeviceByIoTResponse> = activateDevice(hostAppId)

        /** Whether the device is activated. */
        fun getActiveStatus(): Observable<WMPFActiveStatusResponse> =
            invoke("ActiveStatus", emptyMap(), WMPFActiveStatusResponse::class.java)

        /** Same as getActiveStatus. */
        fun checkActiveState(): Observable<WMPFActiveStatusResponse> = getActiveStatus()

        /** Hands the face-pay parameters (store, device, sign ...) to the runtime. */
        fun initWxFacePayInfo(params: Map<*, *>): Observable<WMPFInitWxFacePayInfoResponse> {
            val args = HashMap<String, Any?>()
            for ((k, v) in params) {
                args[k.toString()] = v
            }
            return invoke("InitWxFacePayInfo", args, WMPFInitWxFacePayInfoResponse::class.java)
        }

        /** Same as initWxFacePayInfo. */
        fun initAuthInfo(params: Map<*, *>): Observable<WMPFInitWxFacePayInfoResponse> = initWxFacePayInfo(params)

        /** Starts the face authorisation; the response's resultJson is the login result. */
        fun authorizeByWxFacePay(): Observable<WMPFAuthorizeByWxFacePayResponse> =
            invoke("AuthorizeByWxFacePay", emptyMap(), WMPFAuthorizeByWxFacePayResponse::class.java)

        /** Same as authorizeByWxFacePay. */
        fun authorizeFaceLogin(): Observable<WMPFAuthorizeByWxFacePayResponse> = authorizeByWxFacePay()

        /** Opens a mini program at path (empty: its entry page). */
        fun launchWxaApp(appId: String, path: String, versionType: Int, launchType: Int): Observable<WMPFLaunchWxaAppResponse> =
            invoke("LaunchWxaApp",
                mapOf("appId" to appId, "path" to path, "versionType" to versionType, "launchType" to launchType),
                WMPFLaunchWxaAppResponse::class.java)

        /** Loads the runtime ahead of the first launch. */
        fun preloadRuntime(): Observable<WMPFPreloadRuntimeResponse> =
            invoke("PreloadRuntime", emptyMap(), WMPFPreloadRuntimeResponse::class.java)

        /** Closes the mini program's screens. */
        fun closeWxaApp(appId: String): Observable<WMPFCloseWxaAppResponse> =
            invoke("CloseWxaApp", mapOf("appId" to appId), WMPFCloseWxaAppResponse::class.java)
    }
}
