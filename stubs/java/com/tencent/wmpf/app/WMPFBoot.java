package com.tencent.wmpf.app;

import android.content.Context;

/**
 * Stand-in for com.tencent.wmpf.app.WMPFBoot of Tencent's WMPF client library (wmpf-cli.aar, a
 * download from the WMPF docs, not a Maven artifact). The real one binds this process to the WMPF
 * host app (the WeChat mini-program runtime installed on the device); here it only keeps the
 * application context, and the IPC calls (WMPFIPCInvoker) find no host.
 */
public final class WMPFBoot {

    private static Context appContext;

    private static boolean initialized;

    private WMPFBoot() {
    }

    public static void attachAppContext(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }

    public static void init(Context context) {
        if (appContext == null) {
            attachAppContext(context);
        }
        initialized = true;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
