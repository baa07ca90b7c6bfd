package com.igexin.sdk;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for com.igexin.sdk.PushManager (Getui push SDK, a vendor SDK with a native push core
 * that talks to Getui's servers). It records the two services the app registers and hands out a
 * client id once initialize has run; no message is ever pushed.
 */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Class<?> pushServiceClass;

    private Class<?> intentServiceClass;

    private String clientId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, Class<?> pushService) {
        this.pushServiceClass = pushService;
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public synchronized void registerPushIntentService(Context context, Class<?> intentService) {
        this.intentServiceClass = intentService;
    }

    /** Null until initialize has been called, as with the real SDK before registration. */
    public synchronized String getClientid(Context context) {
        return clientId;
    }

    public Class<?> getPushServiceClass() {
        return pushServiceClass;
    }

    public Class<?> getIntentServiceClass() {
        return intentServiceClass;
    }
}
