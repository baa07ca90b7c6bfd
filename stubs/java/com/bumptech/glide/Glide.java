package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for com.bumptech.glide.Glide (image loading library; not on the class path here). Only
 * the request managers the code pauses and resumes while a photo list scrolls: one per context.
 */
public final class Glide {

    private static final java.util.Map<Context, RequestManager> MANAGERS = new java.util.WeakHashMap<>();

    private Glide() {
    }

    public static RequestManager with(Context context) {
        synchronized (MANAGERS) {
            RequestManager manager = MANAGERS.get(context);
            if (manager == null) {
                manager = new RequestManager();
                MANAGERS.put(context, manager);
            }
            return manager;
        }
    }

    public static RequestManager with(Activity activity) {
        return with((Context) activity);
    }
}
