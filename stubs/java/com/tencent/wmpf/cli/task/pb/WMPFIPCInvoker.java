package com.tencent.wmpf.cli.task.pb;

import java.util.Map;

/**
 * Stand-in for com.tencent.wmpf.cli.task.pb.WMPFIPCInvoker of Tencent's WMPF client library
 * (wmpf-cli.aar, not on a Maven registry). The real one sends each task over IPC to the WMPF host
 * app on the device, authorised by the invoke token the device got when it was activated. There is
 * no WMPF host here: every call reports onBridgeNotFound, as the real one does when the host app is
 * not installed. Tasks are named by a string and carry their arguments in a map.
 */
public final class WMPFIPCInvoker {

    /** The callback of one task. */
    public interface IPCInvokeCallback<R> {
        /** The WMPF host app is not there (not installed or not running). */
        void onBridgeNotFound();

        void onCallback(R response);
    }

    private static volatile String invokeToken;

    private WMPFIPCInvoker() {
    }

    public static void initInvokeToken(String token) {
        invokeToken = token;
    }

    public static String getInvokeToken() {
        return invokeToken;
    }

    public static <R> void invokeAsync(String task, Map<String, Object> args, Class<R> responseType,
                                       IPCInvokeCallback<R> callback) {
        if (callback != null) {
            callback.onBridgeNotFound();
        }
    }
}
